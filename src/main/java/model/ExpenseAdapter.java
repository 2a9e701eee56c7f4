/*
 * Shows ExpenseItem lines in a RecyclerView, one expense_item_row per item, with name, optional
 * detail and amount.
 */
package model;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvaza.invoice.R;

import java.util.List;

/**
 * The lines of one expense on its view screen: name, detail and amount.
 */
public class ExpenseAdapter extends RecyclerView.Adapter<ExpenseAdapter.LineHolder> {

    private final Context context;
    /**
     * Kept as given, not copied, so the owner must call a notify method after changing it.
     */
    private final List<ExpenseItem> items;

    public ExpenseAdapter(Context context, List<ExpenseItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public LineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent for its layout params but not attached; RecyclerView attaches
        // it.
        return new LineHolder(LayoutInflater.from(context).inflate(R.layout.expense_item_row, parent, false));
    }

    @Override
    public void onBindViewHolder(LineHolder holder, int position) {
        ExpenseItem item = items.get(position);
        holder.name.setText(item.getName());
        holder.detail.setText(item.getDetail());
        // A null or empty detail is hidden with GONE, so it takes no space. Visibility is set both
        // ways because holders are reused; otherwise a row recycled from a line with no detail
        // would stay hidden.
        holder.detail.setVisibility(item.getDetail() == null || item.getDetail().isEmpty() ? View.GONE : View.VISIBLE);
        holder.amount.setText(item.getAmount());
    }

    static class LineHolder extends RecyclerView.ViewHolder {
        final TextView name, detail, amount;

        LineHolder(View view) {
            super(view);
            name = view.findViewById(R.id.exp_item_name);
            detail = view.findViewById(R.id.exp_item_detail);
            amount = view.findViewById(R.id.exp_item_amount);
        }
    }
}
