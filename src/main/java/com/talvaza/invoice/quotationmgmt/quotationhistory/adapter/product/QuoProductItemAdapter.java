/*
 * Binds a list of QuoProductItem entries to rows of the common_product_menu layout, showing name,
 * quantity, price, description and a computed line total. onBindViewHolder reads the item at the
 * given position and sets or clears every text view, so reused rows carry no old values. It
 * multiplies the cleaned quantity and price and rounds the result to two places with round.
 * setAnimation plays the bottom_up animation only for positions beyond the highest one bound so
 * far.
 */
package com.talvaza.invoice.quotationmgmt.quotationhistory.adapter.product;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.talvaza.invoice.R;

import java.util.List;

public class QuoProductItemAdapter extends RecyclerView.Adapter<QuoProductItemAdapter.MyViewHolder> {
    private List<QuoProductItem> invoiceProductList;
    private Context mContext;
    /**
     * Highest position animated so far; starting at -1 lets position 0 animate on its first bind.
     */
    private int lastPosition = -1;

    @Override
    public int getItemCount() {
        // The list is kept by reference from the constructor and must not be null.
        return invoiceProductList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView productLine_1, productLine_2, productLine_3, productLine_4, productLine_5;

        public MyViewHolder(View view) {
            super(view);

            productLine_1 = (TextView) view.findViewById(R.id.product_line_1);
            productLine_2 = (TextView) view.findViewById(R.id.product_line_2);
            productLine_3 = (TextView) view.findViewById(R.id.product_line_3);
            productLine_4 = (TextView) view.findViewById(R.id.product_line_4);
            productLine_5 = (TextView) view.findViewById(R.id.product_line_5);
        }
    }

    public QuoProductItemAdapter(Context mContext, List<QuoProductItem> invoiceProductList) {
        this.mContext = mContext;
        this.invoiceProductList = invoiceProductList;
    }

    @Override
    public QuoProductItemAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_product_menu, parent, false);
        return new QuoProductItemAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final QuoProductItemAdapter.MyViewHolder holder, int position) {

        final Activity activity = (Activity) mContext;

        setAnimation(holder.itemView, position);

        QuoProductItem mProductItem = invoiceProductList.get(position);
        // Every branch writes the view, even with empty text, because holders are reused for other
        // positions.
        if(!mProductItem.getQuoProductName().equals("")) {
            holder.productLine_1.setText(mProductItem.getQuoProductName());
        } else {
            holder.productLine_1.setText("");
        }
        if(!mProductItem.getQuoProductDescription().equals("")) {
            // The description row is collapsed when empty and made visible again here, since a
            // reused holder may have been hidden by an earlier bind.
            holder.productLine_5.setVisibility(View.VISIBLE);
            holder.productLine_5.setText(mProductItem.getQuoProductDescription());
        } else {
            holder.productLine_5.setText("");
            holder.productLine_5.setVisibility(View.GONE);
        }
        if(!mProductItem.getQuoProductQyantity().equals("")) {
            holder.productLine_2.setText(mProductItem.getQuoProductQyantity());
        } else {
            holder.productLine_2.setText("");
        }
        if(!mProductItem.getQuoProductPrice().equals("")) {
            holder.productLine_3.setText(mProductItem.getQuoProductPrice());
        } else {
            holder.productLine_3.setText("");
        }
        // A total is shown only when both quantity and price are non-empty; otherwise the total
        // line is cleared.
        if(!mProductItem.getQuoProductQyantity().equals("") && !mProductItem.getQuoProductPrice().equals("")) {
            // Everything except digits and dots is dropped, including a minus sign. For example,
            // "2 pcs" becomes 2 and "1,250.50" becomes 1250.50, giving 2501.0. Text with no digits
            // left, or with two dots, leaves the line total empty.
            try {
                double stSerOne = Double.parseDouble(mProductItem.getQuoProductQyantity().replaceAll("[^.0-9]", ""));
                double stSerTwo = Double.parseDouble(mProductItem.getQuoProductPrice().replaceAll("[^.0-9]", ""));
                double add = stSerOne * stSerTwo;
                double roundoffTotal = round(add, 2);
                // The concatenation uses Double's default text form, so 2501.0 prints with one
                // decimal digit and is not padded to two.
                holder.productLine_4.setText("" + roundoffTotal);
            } catch (NumberFormatException e) {
                holder.productLine_4.setText("");
            }
        } else {
            holder.productLine_4.setText("");
        }
    }

    /**
     * Scales by 10^places, rounds half up with Math.round and scales back: round(2.469, 2) gives
     * 246.9, then 247, then 2.47. Negative places throw, and scaled values beyond the long range
     * clamp to Long.MAX_VALUE or Long.MIN_VALUE.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    /**
     * Because lastPosition only grows, rows scrolled back into view are not animated again.
     */
    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.bottom_up);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }
}
