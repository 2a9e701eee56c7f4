/*
 * Shows a mixed list of products and ad rows. getItemViewType picks the row kind from the item's
 * id, and onCreateViewHolder inflates the matching layout. onBindViewHolder fills only product
 * rows and leaves ad rows as they were inflated. Tapping a product starts NUProduct with that
 * product's id.
 */
package product;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.master.product.activity.NUProduct;

import java.util.List;

/**
 * The product list. Tapping a product opens its form to edit it (extra "pId"). An "ads" item is
 * an ad row.
 */
public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_PRODUCT = 0;
    private static final int TYPE_AD = 1;

    private final Context context;
    private final List<Product> products;

    public ProductAdapter(Context context, List<Product> products) {
        this.context = context;
        this.products = products;
    }

    @Override
    public int getItemViewType(int position) {
        // Any id other than "ads", null included, counts as a product row.
        return "ads".equals(products.get(position).getId()) ? TYPE_AD : TYPE_PRODUCT;
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_AD) {
            // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract and the ad
            // row needs no view fields.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.ad_list_item, parent, false)) {
            };
        }
        return new ProductHolder(inflater.inflate(R.layout.product_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Ad rows leave here, so their views are never filled or given a click.
        if (!(holder instanceof ProductHolder)) {
            return;
        }
        final Product item = products.get(position);
        ProductHolder row = (ProductHolder) holder;
        row.name.setText(item.getName());
        row.code.setText(item.getCode());
        // Quantity and price go into the prd_row_details format string as given, without parsing.
        row.details.setText(context.getString(R.string.prd_row_details, item.getQuantity(), item.getPrice()));
        row.itemView.setOnClickListener(v -> {
            // item is captured for each bind, so a recycled row opens the product last bound to
            // it, sent as the "pId" extra.
            Intent intent = new Intent(context, NUProduct.class);
            intent.putExtra("pId", item.getId());
            context.startActivity(intent);
        });
    }

    static class ProductHolder extends RecyclerView.ViewHolder {
        final TextView name, code, details;

        ProductHolder(View view) {
            super(view);
            name = view.findViewById(R.id.prd_name);
            code = view.findViewById(R.id.prd_code);
            details = view.findViewById(R.id.prd_details);
        }
    }
}
