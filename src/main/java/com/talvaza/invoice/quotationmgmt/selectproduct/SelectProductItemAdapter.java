/*
 * Lists products with a name search for the new-quotation screen. Each row shows the name, the
 * description and a price cleaned to a plain number. A tap empties "QuoSaveAndContinue", appends
 * the product to the item list kept by NewQuoItemPreference, and opens NewQuotation. The Filter
 * switches between the full list and a name-matched subset.
 */
package com.talvaza.invoice.quotationmgmt.selectproduct;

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
import com.talvaza.invoice.productmgmt.adapter.ProductItem;
import com.talvaza.invoice.quotationmgmt.quotationhistory.activity.NewQuotation;
import com.talvaza.invoice.quotationmgmt.quotationnew.adapter.NewQuoItem;
import com.talvaza.invoice.quotationmgmt.quotationnew.temp.NewQuoItemPreference;

import java.util.ArrayList;
import java.util.List;

public class SelectProductItemAdapter extends RecyclerView.Adapter<SelectProductItemAdapter.MyViewHolder> implements Filterable {

    private Context mContext;
    private List<ProductItem> productItemList;
    /**
     * This is the full list every search scans. It must be an ArrayList, because an empty query
     * returns it unchanged and publishResults casts that result to ArrayList.
     */
    private List<ProductItem> mArrayList;
    Activity activity;
    NewQuoItemPreference newQuoItemPreference;

    public SelectProductItemAdapter(Context mContext, List<ProductItem> productItems, List<ProductItem> arrayList) {
        this.mContext = mContext;
        this.productItemList = productItems;
        this.mArrayList = arrayList;
    }

    @Override
    public int getItemCount() {
        return productItemList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.select_product_menu, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // mContext must be an Activity or this cast throws. The activity is only used for the
        // slide animation.
        activity = (Activity) mContext;

        // A new instance is made on every bind, which works because it keeps no state of its own
        // and all item data lives in its preferences file.
        newQuoItemPreference = new NewQuoItemPreference();

        final ProductItem rowItem = productItemList.get(position);

        holder.productLine_1.setText(rowItem.getProductName());
        holder.productLine_2.setText(rowItem.getProductDescription());
		// Keeps only digits and dots before parsing. For example, "INR 1,250.50" becomes "1250.50"
		// and is shown as "1250.5". A dot right after a letter, as in "Rs.", is dropped first.
		// If nothing parsable is left, the third line is cleared.
		String price = rowItem.getProductPrice().replaceAll("(?<=[A-Za-z])\\.", "").replaceAll("[^.0-9]", "");
		// For example, "Rs. 99" loses the dot after "s" and then the letters and space, leaving
		// "99", which is shown as "99.0". Values of ten million or more print in exponent form, so
		// "12500000" shows as "1.25E7".
		try {
			holder.productLine_3.setText(price.isEmpty() ? "" : ""+Double.parseDouble(price));
		} catch (NumberFormatException e) {
			// This is reached when the leftover digits and dots are not one number, as with
			// "1.2.3" or a lone ".".
			holder.productLine_3.setText("");
		}

        holder.selectProduct.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

            // clear shared preferences before inserting new data

            SharedPreferences sharedPreferences = mContext.getSharedPreferences("QuoSaveAndContinue", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.clear();
            // apply clears the in-memory values immediately and writes the change to disk later.
            editor.apply();

            // Insert data into shared preferences

            newQuoItemPreference.addQuotationData(mContext, new NewQuoItem(rowItem.getProductName(), rowItem.getProductDescription(), rowItem.getProductQuantity(), rowItem.getProductPrice()));

            // By now the product is in the "ManageQuotationData" list with its raw price text and
            // quantity, and the write is committed, so NewQuotation can load it.
            Intent resume = new Intent(mContext, NewQuotation.class);
            mContext.startActivity(resume);
            // overridePendingTransition has to be called right after startActivity for the slide
            // to replace the default animation.
            activity.overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
            }
        });
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                String charString = charSequence.toString();
                List<ProductItem> results;

                // An empty query shows the full list again, as the same object.
                if (charString.isEmpty()) {

                    results = mArrayList;

                } else {

                    ArrayList<ProductItem> filteredList = new ArrayList<>();

                    for (ProductItem productItem : mArrayList) {

                        // This matches any product whose name contains the query, ignoring case.
                        // For example, "pen" matches "Pencil" and "OPEN BOX".
                        if (productItem.getProductName().toUpperCase().contains(charString.toUpperCase())
                                || productItem.getProductName().toLowerCase().contains(charString.toLowerCase())){

                            filteredList.add(productItem);
                        }
                    }

                    results = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = results;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

                // The shown list becomes the result, and notifyDataSetChanged rebinds every
                // visible row.
                productItemList = (ArrayList<ProductItem>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**  View holder class */

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout selectProduct;
        public TextView productLine_1;
        public TextView productLine_2;
        public TextView productLine_3;

        public MyViewHolder(View view) {
            super(view);

            // These ids must exist in select_product_menu, or findViewById returns null and
            // binding throws.
            selectProduct = (LinearLayout) view.findViewById(R.id.select_product);
            productLine_1 = (TextView) view.findViewById(R.id.product_line_1);
            productLine_2 = (TextView) view.findViewById(R.id.product_line_2);
            productLine_3 = (TextView) view.findViewById(R.id.product_line_3);
        }
    }
}
