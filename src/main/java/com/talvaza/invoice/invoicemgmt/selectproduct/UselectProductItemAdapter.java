/*
 * Lets the user pick a product while updating an invoice. A tap clears "SaveAndContinue", passes a
 * NewInvItem made from the product's name, description, quantity and price to
 * NewInvItemPreference.addInvoiceData, and opens UpdateInvoice. The full list from the
 * constructor, mArrayList, is the search source. The displayed list, productItemList, is swapped
 * for each filter result and drives getItemCount and onBindViewHolder. Rows show the name, the
 * description and a price reduced to digits and dots.
 */
package com.talvaza.invoice.invoicemgmt.selectproduct;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.invoicemgmt.invoicehistory.activity.UpdateInvoice;
import com.talvaza.invoice.invoicemgmt.invoicenew.adapter.NewInvItem;
import com.talvaza.invoice.invoicemgmt.invoicenew.temp.NewInvItemPreference;
import com.talvaza.invoice.productmgmt.adapter.ProductItem;

import java.util.ArrayList;
import java.util.List;

public class UselectProductItemAdapter extends RecyclerView.Adapter<UselectProductItemAdapter.MyViewHolder> implements Filterable {

    private Context mContext;
    /**
     * List actually displayed; positions in onBindViewHolder index into it.
     */
    private List<ProductItem> productItemList;
    /**
     * Unfiltered source; searches read it and never modify it.
     */
    private List<ProductItem> mArrayList;
    Activity activity;
    NewInvItemPreference newInvItemPreference;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView productLine_1, productLine_2, productLine_3;
        public LinearLayout selectProduct;

        public MyViewHolder(View view) {
            super(view);

            selectProduct = (LinearLayout) view.findViewById(R.id.select_product);
            productLine_1 = (TextView) view.findViewById(R.id.product_line_1);
            productLine_2 = (TextView) view.findViewById(R.id.product_line_2);
            productLine_3 = (TextView) view.findViewById(R.id.product_line_3);
        }
    }

    /**
     * Keeps the given list references as they are; mContext must be an Activity because binding
     * casts it.
     */
    public UselectProductItemAdapter(Context mContext, List<ProductItem> productItemList, List<ProductItem> mArrayList) {
        this.mContext = mContext;
        this.productItemList = productItemList;
        this.mArrayList = mArrayList;
    }

    @Override
    public int getItemCount() {
        return productItemList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.select_product_menu, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(UselectProductItemAdapter.MyViewHolder holder, final int position) {

        activity = (Activity) mContext;

        // A fresh NewInvItemPreference is stored on each bind, and the click handler reads this
        // field at click time.
        newInvItemPreference = new NewInvItemPreference();

        final ProductItem rowItem = productItemList.get(position);
        holder.productLine_1.setText(rowItem.getProductName());
        holder.productLine_2.setText(rowItem.getProductDescription());
        // Strips every character except digits and dots before parsing: "Rs 99.90" becomes
        // "99.90", displayed as "99.9". An empty result leaves the price line blank.
        holder.productLine_3.setText("");
        // Holders are reused, which is why the price line was just blanked; a product with no
        // digits would otherwise show an earlier row's price.
        if (!rowItem.getProductPrice().replaceAll("[^.0-9]", "").isEmpty()) {
            try {
                holder.productLine_3.setText("" + Double.parseDouble(rowItem.getProductPrice().replaceAll("[^.0-9]", "")));
            } catch (NumberFormatException e) {
                holder.productLine_3.setText(rowItem.getProductPrice());
            }
        }

        holder.selectProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences preferences = mContext.getSharedPreferences("SaveAndContinue", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // Drops every key in "SaveAndContinue" asynchronously before the product is handed
                // on.
                editor.clear();
                editor.apply();

                // The quantity and the unmodified price string go into NewInvItem; the cleaned
                // value is only for display.
                newInvItemPreference.addInvoiceData(mContext, new NewInvItem(rowItem.getProductName(), rowItem.getProductDescription(), rowItem.getProductQuantity(), rowItem.getProductPrice()));

                // Opens UpdateInvoice rather than NewInvoice, then applies the right-to-left slide
                // on the calling Activity.
                mContext.startActivity(new Intent(mContext, UpdateInvoice.class));
                activity.overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
            }
        });
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                final String charString;
                charString = charSequence.toString();
                List<ProductItem> shownList;
                // With no query text, the complete list object is shown again.
                if (charString.isEmpty()) {
                    shownList = mArrayList;
                } else {
                    List<ProductItem> filteredList = new ArrayList<>();
                    for (ProductItem row : mArrayList) {

                        // Case-insensitive substring match on the product name only; "bolt" keeps
                        // "Hex BOLT M8" but descriptions are never searched.
                        if (row.getProductName().toUpperCase().contains(charString.toUpperCase()) || row.getProductName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }
                    shownList = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = shownList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replaces the shown list and redraws every row.
                productItemList = (ArrayList<ProductItem>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
