/*
 * Shows a list of LedgerRow items in a RecyclerView, one r_report_row per item. Binding passes
 * each row's seven strings to Holder.show, which keeps one equal-width text cell per string and
 * reuses existing cells.
 */
package a6;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvaza.invoice.R;

import java.util.List;

/** The lines of the account ledger: date, particulars, voucher type and number, debit, credit and Dr/Cr. */
public class LedgerAdapter extends RecyclerView.Adapter<LedgerAdapter.Holder> {

    private final Context context;
    /**
     * Kept as passed, not copied; the item count and binding read it live.
     */
    private final List<LedgerRow> items;

    public LedgerAdapter(Context context, List<LedgerRow> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.r_report_row, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        LedgerRow item = items.get(position);
        // The argument order is the column order; the Dr/Cr type comes last.
        holder.show(item.getDate(), item.getParticulars(), item.getVoucherType(), item.getVoucherNo(),
                item.getDebit(), item.getCredit(), item.getType());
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
         * Trims surplus cells from the end, then creates missing ones; for example, a reused row
         * with 9 cells and 7 texts loses 2, and a fresh row with none gains 7.
         */
        void show(String... texts) {
            while (cells.getChildCount() > texts.length) {
                cells.removeViewAt(cells.getChildCount() - 1);
            }
            for (int i = 0; i < texts.length; i++) {
                // A cell is created only at the next free index, so child i always matches
                // texts[i].
                if (i == cells.getChildCount()) {
                    TextView cell = new TextView(cells.getContext());
                    cell.setPadding(6, 6, 6, 6);
                    // Width 0 with weight 1 splits the row's width equally among cells.
                    cells.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                }
                ((TextView) cells.getChildAt(i)).setText(texts[i]);
            }
        }
    }
}
