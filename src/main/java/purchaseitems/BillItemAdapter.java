/*
 * Binds BillItemRow lines to po_item_row views. onBindViewHolder multiplies the quantity and price
 * texts through lineAmount. It takes off the percent discount only when one is present and
 * non-zero, then formats the result with AppUtils.formatAmount. joinNonEmpty joins code, unit and
 * taxes into one line.
 */
package purchaseitems;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvaza.invoice.R;

import java.util.List;

import util.AppUtils;

/**
 * The lines of the purchase bill view: name, code and unit, quantity × price with the line
 * discount and taxes, and the amount after the discount.
 */
public class BillItemAdapter extends RecyclerView.Adapter<BillItemAdapter.MyViewHolder> {
    private Context mContext;
    private List<BillItemRow> itemList;

    public BillItemAdapter(Context mContext, List<BillItemRow> itemList) {
        this.mContext = mContext;
        this.itemList = itemList;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.po_item_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        BillItemRow row = itemList.get(position);
        double amount = lineAmount(row.getQuantity(), row.getPrice());
        // Keeping only digits and dots turns "10%" into "10", so the discount reads the same with
        // or without its sign.
        String discount = row.getDiscount() == null ? "" : row.getDiscount().replaceAll("[^.0-9]", "");
        String details = row.getQuantity() + " × " + row.getPrice();
        // A zero discount such as "0" or "0.00" is left out of the details, so the line never
        // shows "- 0%".
        if (!discount.isEmpty() && Double.parseDouble(discount) != 0.0) {
            // Example: quantity 2 × price 50 gives 100, and a 10% discount gives 100 - 100 × 10 /
            // 100 = 90.
            amount = amount - amount * Double.parseDouble(discount) / 100.0;
            details = details + " - " + discount + "%";
        }
        holder.name.setText(row.getName());
        holder.code.setText(joinNonEmpty(row.getCode(), row.getUnit(), row.getTaxes()));
        holder.quantityPrice.setText(details);
        holder.amount.setText(AppUtils.formatAmount(amount));
    }

    private static double lineAmount(String quantity, String price) {
        // A quantity or price that is null or has no digits left after stripping gives an amount
        // of 0 instead of a parse; "2 kg" becomes "2".
        String q = quantity == null ? "" : quantity.replaceAll("[^.0-9]", "");
        String p = price == null ? "" : price.replaceAll("[^.0-9]", "");
        return q.isEmpty() || p.isEmpty() ? 0.0 : Double.parseDouble(q) * Double.parseDouble(p);
    }

    private static String joinNonEmpty(String... parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (part != null && !part.trim().isEmpty()) {
                // The separator goes only before the second and later non-empty parts, so code
                // "A1", unit "" and taxes "GST" read "A1 · GST".
                text.append(text.length() > 0 ? " · " : "").append(part.trim());
            }
        }
        return text.toString();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name, code, quantityPrice, amount;

        MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.item_name);
            code = view.findViewById(R.id.item_code);
            quantityPrice = view.findViewById(R.id.item_qty_price);
            amount = view.findViewById(R.id.item_amount);
        }
    }
}
