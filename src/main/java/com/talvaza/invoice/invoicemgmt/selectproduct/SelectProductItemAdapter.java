/*
 * Presents a searchable product list and, on tap, hands the chosen product to the new-invoice flow
 * and opens NewInvoice. Searching runs over mArrayList, the full list given to the constructor,
 * and the match set replaces productItemList, which drives item count and binding. Each bind shows
 * name, description and a cleaned numeric price, then sets a click handler. That handler clears
 * "SaveAndContinue", passes a NewInvItem built from the product to
 * NewInvItemPreference.addInvoiceData, and starts NewInvoice with a slide animation.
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
import com.talvaza.invoice.invoicemgmt.invoicehistory.activity.NewInvoice;
import com.talvaza.invoice.invoicemgmt.invoicenew.adapter.NewInvItem;
import com.talvaza.invoice.invoicemgmt.invoicenew.temp.NewInvItemPreference;
import com.talvaza.invoice.productmgmt.adapter.ProductItem;

import java.util.ArrayList;
import java.util.List;

public class SelectProductItemAdapter extends RecyclerView.Adapter<SelectProductItemAdapter.MyViewHolder> implements Filterable {

    private Context mContext;
    /**
     * Rows on screen; publishResults replaces this list with each filter result.
     */
    private List<ProductItem> productItemList;
    /**
     * Complete product list that every query is matched against.
     */
    private List<ProductItem> mArrayList;
    /**
     * Set from mContext on each bind; used only for the transition animation after launching
     * NewInvoice.
     */
    Activity activity;
    /**
     * Created anew on every bind; the click handler reads this field at the moment it is clicked.
     */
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

    public SelectProductItemAdapter(Context mContext, List<ProductItem> productItemList, List<ProductItem> mArrayList) {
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
    public void onBindViewHolder(SelectProductItemAdapter.MyViewHolder holder, final int position) {

        activity = (Activity) mContext;

        newInvItemPreference = new NewInvItemPreference();

        final ProductItem rowItem = productItemList.get(position);
        holder.productLine_1.setText(rowItem.getProductName());
        holder.productLine_2.setText(rowItem.getProductDescription());
        // Only digits and dots are kept, e.g. "$1,250.50" gives "1250.50", shown as "1250.5". If
        // nothing remains, the price line is left empty; if the rest is no number, the raw text is shown.
        holder.productLine_3.setText("");
        // The blank set just above matters because holders are reused: without it, a row with no
        // usable price would keep the previous row's price.
        if(!rowItem.getProductPrice().replaceAll("[^.0-9]","").isEmpty()) {
            try {
                // Parsing through Double normalises the text, so "0100" shows as "100.0" and "3"
                // as "3.0".
                holder.productLine_3.setText("" + Double.parseDouble(rowItem.getProductPrice().replaceAll("[^.0-9]","")));
            } catch (NumberFormatException e) {
                holder.productLine_3.setText(rowItem.getProductPrice());
            }
        }

        holder.selectProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // "SaveAndContinue" is cleared of all keys before the product is recorded; apply
                // saves in the background.
                SharedPreferences preferences = mContext.getSharedPreferences("SaveAndContinue", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.clear();
                editor.apply();

                // The NewInvItem gets the raw product price, not the cleaned display value,
                // together with the stored quantity.
                newInvItemPreference.addInvoiceData(mContext, new NewInvItem(rowItem.getProductName(), rowItem.getProductDescription(), rowItem.getProductQuantity(), rowItem.getProductPrice()));

                mContext.startActivity(new Intent(mContext, NewInvoice.class));
                // Plays the slide-in-from-right transition on the calling Activity after the start
                // request.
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
                List<ProductItem> resultList;
                // An empty query returns the full list object itself, which restores every
                // product.
                if (charString.isEmpty()) {
                    resultList = mArrayList;
                } else {
                    List<ProductItem> filteredList = new ArrayList<>();
                    for (ProductItem row : mArrayList) {

                        // Keeps products whose name contains the query regardless of case; "tea"
                        // matches "Green TEA Pack".
                        if (row.getProductName().toUpperCase().contains(charString.toUpperCase()) || row.getProductName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }
                    resultList = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = resultList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Applied on the UI thread; the view then rebinds all rows from the new list.
                productItemList = (ArrayList<ProductItem>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
