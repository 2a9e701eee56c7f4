/*
 * A RecyclerView adapter that shows each InvProductItem of a list as one row built from
 * common_product_menu. onCreateViewHolder inflates the row, MyViewHolder looks up its five
 * TextViews once, and onBindViewHolder fills them with name, quantity, price, a computed line
 * total and an optional description. The total is quantity times price, rounded to two places by
 * round. lastPosition is kept across binds so that setAnimation animates only rows at positions
 * higher than any bound before. The list is held by reference, so the caller owns it and changes
 * to it appear in the item count.
 */
package com.talvaza.invoice.invoicemgmt.invoicehistory.adapter.product;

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

public class InvProductItemAdapter extends RecyclerView.Adapter<InvProductItemAdapter.MyViewHolder> {

    private Context mContext;
    private List<InvProductItem> invoiceProductList;
    /**
     * Starting at -1 makes position 0 count as new, so the first row is animated on its first
     * bind.
     */
    private int lastPosition = -1;


    public InvProductItemAdapter(Context mContext, List<InvProductItem> invoiceProductList) {
        this.mContext = mContext;
        this.invoiceProductList = invoiceProductList;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView productLine_1,productLine_2,productLine_3, productLine_4, productLine_5;
        public MyViewHolder(View view) {
            super(view);
            productLine_1 = (TextView) view.findViewById(R.id.product_line_1);
            productLine_2 = (TextView) view.findViewById(R.id.product_line_2);
            productLine_3 = (TextView) view.findViewById(R.id.product_line_3);
            productLine_4 = (TextView) view.findViewById(R.id.product_line_4);
            productLine_5 = (TextView) view.findViewById(R.id.product_line_5);

        }

    }
    @Override
    public int getItemCount() {
        return invoiceProductList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is passed only so
        // the row gets its layout params.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_product_menu, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        // The cast requires mContext to be an Activity; any other Context throws
        // ClassCastException on every bind.
        final Activity activity = (Activity) mContext;
        setAnimation(holder.itemView, position);
        InvProductItem invProductItem = invoiceProductList.get(position);

        if(!invProductItem.getInvProductName().equals("")){
            holder.productLine_1.setText(invProductItem.getInvProductName());
        } else {
            holder.productLine_1.setText("");
        }
        // Holders are recycled, so VISIBLE must be set again here; a row that hid its description
        // earlier would otherwise keep it hidden. GONE also removes the empty line's space.
        if(!invProductItem.getInvProductDescription().equals("")){
            holder.productLine_5.setVisibility(View.VISIBLE);
            holder.productLine_5.setText(invProductItem.getInvProductDescription());
        } else {
            holder.productLine_5.setText("");
            holder.productLine_5.setVisibility(View.GONE);
        }
        if(!invProductItem.getInvProductQyantity().equals("")){
            holder.productLine_2.setText(invProductItem.getInvProductQyantity());
        } else {
            holder.productLine_2.setText("");
        }
        if(!invProductItem.getInvProductPrice().equals("")){
            holder.productLine_3.setText(invProductItem.getInvProductPrice());
        } else {
            holder.productLine_3.setText("");
        }
        // Only characters other than digits and dots are stripped. "$1,200.50" becomes 1200.50 and
        // "-3" becomes 3. A value left with no digits, or with two dots, makes parseDouble throw
        // NumberFormatException, and the total is left blank. For example, quantity "3" and price
        // "19.999" give 59.997, which rounds to 60.0 and is shown as "60.0".
        holder.productLine_4.setText("");
        // The line total is computed only when both raw strings are non-empty. The blank set just
        // above keeps a recycled row from showing an earlier row's total when this check fails or
        // parsing throws.
        if(!invProductItem.getInvProductQyantity().equals("") && !invProductItem.getInvProductPrice().equals("")){
            try {
                double tottalAmt = Double.parseDouble(invProductItem.getInvProductQyantity().replaceAll("[^.0-9]","")) * Double.parseDouble(invProductItem.getInvProductPrice().replaceAll("[^.0-9]",""));
                tottalAmt = round(tottalAmt,2);
                // Concatenation uses Double.toString, so 12.5 shows as "12.5" and not "12.50", and
                // values of 10,000,000 or more appear in exponent form, such as "1.0E7".
                holder.productLine_4.setText(tottalAmt+"");
            } catch (NumberFormatException e) {
                holder.productLine_4.setText("");
            }
        }

    }


    /*
          Round Method
           */
    public static double round(double value, int places) {
        // A negative places value is rejected, because Math.pow would give a fraction that the
        // cast to long turns into 0.
        if (places < 0) throw new IllegalArgumentException();

        // For example, places 2 gives factor 100: 1.236 becomes 123.6, Math.round gives 124, and
        // 124 / 100 returns 1.24. Halves round up toward positive infinity. A product too large
        // for a long makes Math.round return Long.MAX_VALUE.
        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    /*
       Animation Function
     */
    private void setAnimation(View viewToAnimate, int position)
    {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition)
        {
            // A new Animation is loaded for each newly reached position and started on the row's
            // root view.
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.bottom_up);
            viewToAnimate.startAnimation(animation);
            // lastPosition only grows and is never reset, so rows scrolled back into view, or rows
            // of a replaced list at positions already reached, are shown without animation.
            lastPosition = position;
        }
    }

}
