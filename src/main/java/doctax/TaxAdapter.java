/*
 * Shows each TaxEntry in a shared row layout and turns a delete tap into a change to the caller's
 * list plus a listener callback. The adapter works on the list it was given rather than a copy, so
 * removals made here are visible to whoever passed the list in.
 */
package doctax;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvaza.invoice.R;

import java.util.List;

import attachment.AttachmentListener;

/**
 * The document-wide taxes: "name@rate%" and the amount. Delete removes the tax from the list it was
 * given and reports onTaxAction(name, rate, "delete").
 */
public class TaxAdapter extends RecyclerView.Adapter<TaxAdapter.TaxHolder> {

    private final List<TaxEntry> taxes;
    private final AttachmentListener listener;

    public TaxAdapter(List<TaxEntry> taxes, AttachmentListener listener) {
        this.taxes = taxes;
        this.listener = listener;
    }

    @Override
    public TaxHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TaxHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_doc_line, parent, false));
    }

    @Override
    public void onBindViewHolder(final TaxHolder holder, int position) {
        final TaxEntry tax = taxes.get(position);
        // A name "VAT" with rate "5" gives "VAT@5%"; the rate is text and is printed exactly as
        // given.
        holder.title.setText(tax.getName() + "@" + tax.getRate() + "%");
        holder.value.setText(tax.getAmount());
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TaxEntry has no equals of its own, so this removes this exact object, never a
                // different entry with the same values.
                taxes.remove(tax);
                notifyDataSetChanged();
                // Runs after the list has changed, so the listener is told once the tax is already
                // gone.
                listener.onTaxAction(tax.getName(), tax.getRate(), "delete");
            }
        });
    }

    @Override
    public int getItemCount() {
        return taxes.size();
    }

    static class TaxHolder extends RecyclerView.ViewHolder {
        final TextView title, value;
        final View delete;

        TaxHolder(View view) {
            super(view);
            title = view.findViewById(R.id.row_title);
            value = view.findViewById(R.id.row_value);
            delete = view.findViewById(R.id.row_delete);
        }
    }
}
