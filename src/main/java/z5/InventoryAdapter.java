/*
 * Turns the inventory report's list of InventoryItem into table rows. For each position,
 * onBindViewHolder builds five texts: the name, then the opening, in, out and balance amounts,
 * each formatted by AppUtils.formatAmount. It passes them to Holder.show, which fits the row's
 * cells to that count and fills them. The list given to the constructor is held by reference, so
 * its size is the row count.
 */
package z5;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvaza.invoice.R;

import util.AppUtils;

import java.util.List;

/** The inventory report: product, opening quantity, quantity in, quantity out, balance. */
public class InventoryAdapter extends RecyclerView.Adapter<InventoryAdapter.Holder> {

    private final Context context;
    /**
     * Not copied: the adapter reads the caller's list at bind time.
     */
    private final List<InventoryItem> items;

    public InventoryAdapter(Context context, java.util.ArrayList<InventoryItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.r_report_row, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        InventoryItem item = items.get(position);
        // The balance comes from InventoryItem as opening + in − out, so 10 opening, 5 in and 3
        // out show a balance of 8.
        holder.show(item.getName(), AppUtils.formatAmount(item.getOpening()), AppUtils.formatAmount(item.getQuantityIn()),
                AppUtils.formatAmount(item.getQuantityOut()), AppUtils.formatAmount(item.getBalance()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** One row: a cell of equal width per text, the views reused when the row is rebound. */
    static class Holder extends RecyclerView.ViewHolder {
        final LinearLayout cells;

        Holder(View view) {
            super(view);
            cells = view.findViewById(R.id.report_cells);
        }

        /**
         * Every child of report_cells must be a TextView, because each one is cast. Surplus cells
         * are removed from the end first. Then a cell is appended only when index i reaches the
         * child count, so a rebind with the same five texts reuses all five cells.
         */
        void show(String... texts) {
            while (cells.getChildCount() > texts.length) {
                cells.removeViewAt(cells.getChildCount() - 1);
            }
            for (int i = 0; i < texts.length; i++) {
                if (i == cells.getChildCount()) {
                    TextView cell = new TextView(cells.getContext());
                    cell.setPadding(6, 6, 6, 6);
                    // Width 0 with weight 1 splits the row's width equally among the cells.
                    cells.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                }
                ((TextView) cells.getChildAt(i)).setText(texts[i]);
            }
        }
    }
}
