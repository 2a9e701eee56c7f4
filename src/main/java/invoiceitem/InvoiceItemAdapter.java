/*
 * Shows the draft lines of a document and lets the user delete them. onBindViewHolder builds each
 * row's text and amount from its line, and the delete button calls removeLine. removeLine rewrites
 * both the stored draft lines and the stored line taxes; the click handler then drops the line
 * from the list the adapter was given and calls the listener. The adapter shows that same list
 * object, so the caller sees each removal.
 */
package invoiceitem;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvaza.invoice.R;

import java.util.ArrayList;
import java.util.List;

import items.InvoiceItemStore;
import taxes.TaxStore;
import taxitem.TaxItem;
import util.AppUtils;
import util.ItemListener;

/**
 * The draft lines of a document: name, "quantity x price" and the line amount. The delete button
 * drops the line and its taxes from the drafts, numbers the remaining lines 1..n again (their
 * taxes follow), drops it from the shown list too (the expense screen keeps no drafts) and tells
 * the listener (onItemsChanged).
 */
public class InvoiceItemAdapter extends RecyclerView.Adapter<InvoiceItemAdapter.LineHolder> {

    private final Context context;
    private final List<InvoiceItem> items;
    private final ItemListener listener;
    private final String source;
    private final String itemMode;

    public InvoiceItemAdapter(Context context, List<InvoiceItem> items, ItemListener listener, String source, String itemMode) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.source = source;
        this.itemMode = itemMode;
    }

    @Override
    public LineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LineHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_doc_line, parent, false));
    }

    @Override
    public void onBindViewHolder(LineHolder holder, int position) {
        // Example: description "Pen", quantity "2", price "10", tax "5" gives "Pen\n2 x 10 (5%)";
        // with quantity and price both empty it gives only "Pen (5%)".
        final InvoiceItem item = items.get(position);
        String text = item.getDescription();
        if (!item.getQuantity().isEmpty() || !item.getPrice().isEmpty()) {
            text += "\n" + item.getQuantity() + " x " + item.getPrice();
        }
        if (!item.getTax().isEmpty()) {
            text += " (" + item.getTax() + "%)";
        }
        holder.title.setText(text);
        // The line amount goes through the same totalling helper as a whole document, fed a
        // one-line list.
        holder.value.setText(AppUtils.formatAmount(AppUtils.itemsTotal(java.util.Collections.singletonList(item))));
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // item is captured at bind time, so the button deletes the line this row shows
                // even after positions shift; the stores are rewritten before the in-memory list
                // changes.
                removeLine(item.getId());
                items.remove(item);
                notifyDataSetChanged();
                listener.onItemsChanged();
            }
        });
    }

    private void removeLine(String itemId) {
        InvoiceItemStore itemStore = new InvoiceItemStore();
        TaxStore taxStore = new TaxStore();
        List<InvoiceItem> lines = new ArrayList<>();
        List<TaxItem> taxes = new ArrayList<>();
        // Loaded once, before the loop, because it is read for every kept line.
        List<TaxItem> storedTaxes = taxStore.load(context);
        for (InvoiceItem line : itemStore.load(context)) {
            if (line.getId().equals(itemId)) {
                continue;
            }
            // Computed before the line is added, so the first kept line gets "1".
            String newId = String.valueOf(lines.size() + 1);
            for (TaxItem tax : storedTaxes) {
                if (tax.getItemId().equals(line.getId())) {
                    taxes.add(new TaxItem(newId, tax.getProductName(), tax.getName(), tax.getRate(), tax.getAmount()));
                }
            }
            // Each kept line is stamped with this adapter's source, whatever it had before.
            lines.add(new InvoiceItem(newId, line.getDescription(), line.getCode(), line.getUnit(), line.getPrice(),
                    line.getQuantity(), line.getTax(), source));
        }
        // Both lists are written whole, replacing what was stored.
        itemStore.save(context, lines);
        taxStore.save(context, taxes);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class LineHolder extends RecyclerView.ViewHolder {
        final TextView title, value;
        final View delete;

        LineHolder(View view) {
            super(view);
            title = view.findViewById(R.id.row_title);
            value = view.findViewById(R.id.row_value);
            delete = view.findViewById(R.id.row_delete);
        }
    }

    /** The expense screen's list (no item mode). */
    public InvoiceItemAdapter(Context context, List<InvoiceItem> items, ItemListener listener, String source) {
        this(context, items, listener, source, "");
    }

    /** The list grew or was reloaded to count lines. */
    public void notifyItemsChanged(int count) {
        notifyDataSetChanged();
    }

    /** Drops every line. */
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }
}
