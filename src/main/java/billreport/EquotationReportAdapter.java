/*
 * Lists report rows of document number, date, party name and total, each bound into a row whose
 * text cells are built in code rather than in the layout. Holder.show resizes the row's cells to
 * the number of texts and then sets each cell's text in order.
 */
package billreport;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvaza.invoice.R;

import java.util.List;

/** The document rows of the invoice, quotation, bill and purchase order reports: number, date, party, total. */
public class EquotationReportAdapter extends RecyclerView.Adapter<EquotationReportAdapter.Holder> {

    private final Context context;
    private final List<EquotationItem> items;

    public EquotationReportAdapter(Context context, List<EquotationItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.r_report_row, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        EquotationItem item = items.get(position);
        // Passes four texts, so each row ends up with exactly four cells in this order.
        holder.show(item.getNumber(), item.getDate(), item.getPartyName(), item.getTotal());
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

        void show(String... texts) {
            // Trims surplus cells from the end first; a reused row that held five cells keeps
            // four.
            while (cells.getChildCount() > texts.length) {
                cells.removeViewAt(cells.getChildCount() - 1);
            }
            for (int i = 0; i < texts.length; i++) {
                // A missing cell is appended only when i has reached the current count, so cells
                // grow one at a time; zero width with weight 1 gives every cell an equal share of
                // the row.
                if (i == cells.getChildCount()) {
                    TextView cell = new TextView(cells.getContext());
                    cell.setPadding(6, 6, 6, 6);
                    cells.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                }
                ((TextView) cells.getChildAt(i)).setText(texts[i]);
            }
        }
    }
}
