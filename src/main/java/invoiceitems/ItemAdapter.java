/*
 * Shows the lines of a saved document, read-only: each row gets a multi-line title and the
 * quantity-times-price amount, and the delete button is hidden.
 */
package invoiceitems;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvaza.invoice.R;

import java.util.List;

import item.ItemRow;
import producttax.ProductTax;
import util.AppUtils;

/**
 * The lines of a stored document: name (code, unit), "quantity x price", each tax of the line,
 * and the line amount (quantity x price).
 */
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.RowHolder> {

    private final Context context;
    private final List<ItemRow> rows;

    public ItemAdapter(Context context, List<ItemRow> rows) {
        this.context = context;
        this.rows = rows;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_doc_line, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        ItemRow row = rows.get(position);
        StringBuilder text = new StringBuilder(row.getName());
        // Code and unit share one pair of parentheses, with a comma only when both are set: "Pen
        // (A1, kg)" or "Pen (kg)"; with neither, nothing is added.
        if (!row.getCode().isEmpty() || !row.getUnit().isEmpty()) {
            text.append(" (").append(row.getCode()).append(row.getCode().isEmpty() || row.getUnit().isEmpty() ? "" : ", ")
                    .append(row.getUnit()).append(")");
        }
        text.append("\n").append(row.getQuantity()).append(" x ").append(row.getPrice());
        for (ProductTax tax : row.getTaxes()) {
            text.append("\n").append(tax.getName()).append("@").append(tax.getRate()).append("%: ").append(tax.getAmount());
        }
        holder.title.setText(text);
        double amount = 0;
        try {
            // Both texts are stripped to digits and dots before parsing, so "1,200.50" reads as
            // 1200.50. If either becomes empty or holds two dots, parseDouble throws and the
            // amount stays 0; taxes are not added in.
            amount = Double.parseDouble(row.getQuantity().replaceAll("[^.0-9]", ""))
                    * Double.parseDouble(row.getPrice().replaceAll("[^.0-9]", ""));
        } catch (NumberFormatException e) {
            // no amount
        }
        holder.value.setText(AppUtils.formatAmount(amount));
        // Set on every bind because the row layout is shared with the draft list, where this
        // button deletes.
        holder.delete.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView title, value;
        final View delete;

        RowHolder(View view) {
            super(view);
            title = view.findViewById(R.id.row_title);
            value = view.findViewById(R.id.row_value);
            delete = view.findViewById(R.id.row_delete);
        }
    }
}
