/*
 * Lists ProductTax entries in the row_doc_line layout, one read-only row each. It does no summing
 * itself, so any grouping by name must already be in the list it is given.
 */
package producttax;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvaza.invoice.R;

import java.util.List;

/**
 * The line taxes summed by name: "name@rate%" and the amount.
 */
public class ProductTaxAdapter extends RecyclerView.Adapter<ProductTaxAdapter.TaxHolder> {

    private final Context context;
    private final List<ProductTax> taxes;

    public ProductTaxAdapter(Context context, List<ProductTax> taxes) {
        this.context = context;
        this.taxes = taxes;
    }

    @Override
    public TaxHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TaxHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_doc_line, parent, false));
    }

    @Override
    public void onBindViewHolder(TaxHolder holder, int position) {
        ProductTax tax = taxes.get(position);
        // The rate is printed as stored, so name "GST" with rate "18" reads "GST@18%".
        holder.title.setText(tax.getName() + "@" + tax.getRate() + "%");
        holder.value.setText(tax.getAmount());
        // The layout's delete control is hidden on every bind, so none of these rows offers a
        // delete.
        holder.delete.setVisibility(View.GONE);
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
