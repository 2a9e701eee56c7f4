/*
 * Shows one TaxEntry per RecyclerView row as a line of text cells: the entry's document number and
 * party, then one formatted amount for each tax name. onBindViewHolder turns an entry into a
 * String array in taxNames order and passes it to Holder.show, which grows or trims the row's
 * LinearLayout of TextViews to that length and sets each text.
 */
package d6;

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

/** The tax report: document number, party and one column per tax name, in the order of taxNames. */
public class TaxReportAdapter extends RecyclerView.Adapter<TaxReportAdapter.Holder> {

    private final Context context;
    private final List<TaxEntry> items;
    private final List<String> taxNames;

    public TaxReportAdapter(Context context, List<TaxEntry> items, List<String> taxNames) {
        this.context = context;
        this.items = items;
        this.taxNames = taxNames;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.r_report_row, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        TaxEntry item = items.get(position);
        // There are two fixed cells plus one per tax, so taxNames ["CGST", "SGST"] gives 4 texts.
        // A tax the document lacks shows the formatted 0 that getAmount returns.
        String[] texts = new String[taxNames.size() + 2];
        texts[0] = item.getNumber();
        texts[1] = item.getParty();
        for (int i = 0; i < taxNames.size(); i++) {
            texts[i + 2] = AppUtils.formatAmount(item.getAmount(taxNames.get(i)));
        }
        holder.show(texts);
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
            // Cells are trimmed from the end, so a recycled row that showed more taxes keeps only
            // as many cells as there are texts.
            while (cells.getChildCount() > texts.length) {
                cells.removeViewAt(cells.getChildCount() - 1);
            }
            for (int i = 0; i < texts.length; i++) {
                // A cell is added only when i reaches the current child count. A width of 0 with
                // weight 1 splits the row evenly among the cells.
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
