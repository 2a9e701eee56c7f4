/*
 * Binds an editable list of quotation line items to RecyclerView rows, each with a name, quantity,
 * price and description field, a computed total and a delete button. onBindViewHolder fills the
 * fields from the NewQuoItem at that position and shows quantity times price rounded by round. It
 * then attaches text watchers that recompute the total while typing and, after every change, write
 * the whole row back through NewQuoItemPreference at the bound position. Leaving the quantity or
 * price field with both filled, or pressing delete, clears the QuoSaveAndContinue preferences and
 * starts the NewQuotation activity again. The context passed in must be an Activity, because
 * binding casts it to one.
 */
package com.talvaza.invoice.quotationmgmt.quotationnew.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.talvaza.invoice.R;
import com.talvaza.invoice.quotationmgmt.quotationhistory.activity.NewQuotation;
import com.talvaza.invoice.quotationmgmt.quotationnew.temp.NewQuoItemPreference;

import java.util.List;

public class NewQuoItemAdapter extends RecyclerView.Adapter<NewQuoItemAdapter.MyViewHolder> {


    /**
     * Only read for display; edits and deletions go to NewQuoItemPreference and never change this
     * list.
     */
    private List<NewQuoItem> newQuoItemsList;
    /**
     * Replaced with a fresh instance on every bind; watchers read this field when they fire, so
     * they use whichever instance the latest bind created.
     */
    private NewQuoItemPreference newQuoItemPreference;
    private Context mContext;
    /**
     * Highest position animated so far; starting at -1 lets row 0 animate on its first bind.
     */
    private int lastPosition = -1;
    /**
     * Scratch values shared by the quantity and price watchers of every row; each onTextChanged
     * overwrites both before using them.
     */
    String strQuantity,strPrice;
    /**
     * Set from mContext on each bind and used for the slide transition after starting
     * NewQuotation.
     */
    private Activity activity;

    public NewQuoItemAdapter(Context context,List<NewQuoItem> list) {
        mContext=context;
        this.newQuoItemsList =list;
    }

    @Override
    public int getItemCount() {
        return newQuoItemsList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.new_common_menu, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Throws ClassCastException if the adapter was built with a non-Activity context such as
        // the application context.
        activity = (Activity) mContext;
        newQuoItemPreference = new NewQuoItemPreference();
        setAnimation(holder.itemView, position);
        final NewQuoItem items =newQuoItemsList.get(position);
        // Watchers from an earlier bind must come off before the setText calls below, otherwise
        // filling a recycled row would fire them and save this item's text under that row's old
        // position; new watchers are attached only after the fields are filled.
        holder.productLine_1.removeTextChangedListener(holder.nameWatcher);
        holder.productLine_2.removeTextChangedListener(holder.qtyWatcher);
        holder.productLine_3.removeTextChangedListener(holder.priceWatcher);
        holder.productLine_5.removeTextChangedListener(holder.descWatcher);
        // The item's getters must not return null, since equals and isEmpty are called on them
        // directly. An empty value clears the field.
        if (!items.getProductName().equals("")) {
            holder. productLine_1.setText(items.getProductName());
        } else {
            holder. productLine_1.setText("");
        }
        if (!items.getProductQuantity().equals("")) {
            holder.productLine_2.setText(items.getProductQuantity());
        } else {
            holder.productLine_2.setText("");
        }
        if (!items.getProductPrice().equals("")) {
            holder.productLine_3.setText(items.getProductPrice());
        } else {
            holder.productLine_3.setText("");
        }
        // Characters other than digits and dots are stripped before parsing, so quantity "2 pcs"
        // and price "$3.255" give 2 × 3.255 = 6.51 after rounding. If stripping leaves something
        // unparseable such as "1.2.3", the catch leaves the total view showing its previous text.
        if (!items.getProductQuantity().isEmpty() && !items.getProductPrice().isEmpty()) {
            try {
                double a = (Double.parseDouble(items.getProductQuantity().replaceAll("[^.0-9]", "")) *
                        Double.parseDouble(items.getProductPrice().replaceAll("[^.0-9]", "")));
                holder.productLine_4.setText(""+ round(a,2));
            } catch (NumberFormatException e) {
            }
        } else {
            holder.productLine_4.setText("");
        }
        if (!items.getProductDescription().equals("")) {
            holder. productLine_5.setText(items.getProductDescription());
        } else {
            holder. productLine_5.setText("");
        }
        // Recomputes the total on every keystroke in the quantity field, reading the price from
        // its field rather than from the item.
        holder. productLine_2.addTextChangedListener(holder.qtyWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                strQuantity= holder. productLine_2.getText().toString().trim();
                strPrice= holder.productLine_3.getText().toString().trim();
                // A lone "." is replaced with "0.0"; this setText fires this same watcher again
                // with the new text.
                if(strQuantity.equals(".")){
                    holder. productLine_2.setText("0.0");
                }

                // An empty or unparseable field counts as 0, so quantity "4" with an empty price
                // shows "0.0" rather than a blank total.
                double nQty = 0.0;
                if(strQuantity.replaceAll("[^.0-9]", "").length()>0) {
                    try {
                        nQty = Double.parseDouble(strQuantity.replaceAll("[^.0-9]", ""));
                    } catch (NumberFormatException e) {
                        Toast.makeText(mContext, "Not a valid value", Toast.LENGTH_SHORT).show();
                    }
                }
                double nAmt = 0.0;
                if(strPrice.replaceAll("[^.0-9]", "").length()>0) {
                    try {
                        nAmt = Double.parseDouble(strPrice.replaceAll("[^.0-9]", ""));
                    } catch (NumberFormatException e) {
                        Toast.makeText(mContext, "Not a valid value", Toast.LENGTH_SHORT).show();
                    }
                }
                // Here only the quantity decides whether the total is blank: clearing the quantity
                // blanks it even when a price is present.
                if (strQuantity.replaceAll("[^.0-9]", "").length() != 0 ) {
                    holder.productLine_4.setText("" + round(nQty * nAmt,2));
                }  else {
                    holder.productLine_4.setText("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Runs after every change to the quantity and saves the complete row (name,
                // description, quantity and price) at the position captured when the row was
                // bound, not just the changed field.
                double dQty=0;
                String  strQty="";
                double dPrice=0;
                String  strPrice="";

                String strPN=holder. productLine_1.getText().toString().trim();
                String strPD=holder.productLine_5.getText().toString().trim();
                try{
                    // Like the total, this parse drops other characters, but keeps a minus sign,
                    // so "2 pcs" is saved as "2.0". Parsed values are normalised by String.valueOf,
                    // so "5" is saved as "5.0".
                    dQty = Double.parseDouble(holder. productLine_2.getText().toString().trim().replaceAll("[^-.0-9]", ""));
                    strQty=String.valueOf(dQty);
                } catch (NumberFormatException ignored){

                }
                try{
                    dPrice = Double.parseDouble(holder. productLine_3.getText().toString().trim().replaceAll("[^-.0-9]", ""));
                    strPrice=String.valueOf(dPrice);
                } catch (NumberFormatException ignored){

                }


                // A field that fails to parse is saved as an empty string, so quantity "abc"
                // stores "" while the other three values are still saved.
                newQuoItemPreference.updateQuotationData(mContext,new NewQuoItem(strPN,strPD,strQty,strPrice),position);


            }
        });

        // Mirrors the quantity watcher, except the total is blanked only when the price has no
        // digits or dots; for example, clearing the price while the quantity is "3" gives an empty
        // total.
        holder. productLine_3.addTextChangedListener(holder.priceWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                strQuantity= holder. productLine_2.getText().toString().trim();
                strPrice= holder.productLine_3.getText().toString().trim();

                if(strPrice.equals(".")){
                    holder. productLine_3.setText("0.0");
                }
                double nQty = 0.0;
                if(strQuantity.replaceAll("[^.0-9]", "").length()>0) {
                    try {
                        nQty = Double.parseDouble(strQuantity.replaceAll("[^.0-9]", ""));
                    } catch (NumberFormatException e) {
                        Toast.makeText(mContext, "Not a valid value", Toast.LENGTH_SHORT).show();

                    }
                }
                double nAmt = 0.0;
                if(strPrice.replaceAll("[^.0-9]", "").length()>0) {
                    try {
                        nAmt = Double.parseDouble(strPrice.replaceAll("[^.0-9]", ""));
                    } catch (NumberFormatException e) {
                        Toast.makeText(mContext, "Not a valid value", Toast.LENGTH_SHORT).show();

                    }
                }
                if (strPrice.replaceAll("[^.0-9]", "").length()!= 0) {
                    holder. productLine_4.setText("" + round(nQty * nAmt,2));
                }
                else {
                    holder. productLine_4.setText("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                double dQty=0;
                String  strQty="";
                double dPrice=0;
                String  strPrice="";

                String strPN=holder. productLine_1.getText().toString().trim();
                String strPD=holder.productLine_5.getText().toString().trim();
                try{
                    dQty = Double.parseDouble(holder. productLine_2.getText().toString().trim().replaceAll("[^-.0-9]", ""));
                    strQty=String.valueOf(dQty);
                } catch (NumberFormatException ignored){

                }
                try{
                    dPrice = Double.parseDouble(holder. productLine_3.getText().toString().trim().replaceAll("[^-.0-9]", ""));
                    strPrice=String.valueOf(dPrice);
                } catch (NumberFormatException ignored){

                }
                // Same whole-row save as the quantity watcher, so an edit to either field saves
                // both.
                newQuoItemPreference.updateQuotationData(mContext,new NewQuoItem(strPN,strPD,strQty,strPrice),position);

            }

        });

        // Description changes leave the total alone and only trigger the whole-row save.
        holder. productLine_5.addTextChangedListener(holder.descWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                double dQty=0;
                String  strQty="";
                double dPrice=0;
                String  strPrice="";

                String strPN=holder. productLine_1.getText().toString().trim();
                String strPD=holder.productLine_5.getText().toString().trim();

                try{
                    dQty = Double.parseDouble(holder. productLine_2.getText().toString().trim().replaceAll("[^-.0-9]", ""));
                    strQty=String.valueOf(dQty);
                } catch (NumberFormatException ignored){

                }
                try{
                    dPrice = Double.parseDouble(holder. productLine_3.getText().toString().trim().replaceAll("[^-.0-9]", ""));
                    strPrice=String.valueOf(dPrice);
                } catch (NumberFormatException ignored){

                }

                newQuoItemPreference.updateQuotationData(mContext,new NewQuoItem(strPN,strPD,strQty,strPrice),position);
            }
        });

        // The name watcher, like the description watcher, only saves the row; it is attached after
        // the fields are filled so binding does not fire it.
        holder. productLine_1.addTextChangedListener(holder.nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {


                double dQty=0;
                String  strQty="";
                double dPrice=0;
                String  strPrice="";


                String strPN=holder. productLine_1.getText().toString().trim();
                String strPD=holder.productLine_5.getText().toString().trim();


                try{
                    dQty = Double.parseDouble(holder. productLine_2.getText().toString().trim().replaceAll("[^-.0-9]", ""));
                    strQty=String.valueOf(dQty);
                } catch (NumberFormatException ignored){

                }
                try{
                    dPrice = Double.parseDouble(holder. productLine_3.getText().toString().trim().replaceAll("[^-.0-9]", ""));
                    strPrice=String.valueOf(dPrice);
                } catch (NumberFormatException ignored){

                }


                newQuoItemPreference.updateQuotationData(mContext,new NewQuoItem(strPN,strPD,strQty,strPrice ),position);
            }

        });

        // When the quantity loses focus with both quantity and price non-empty, the
        // QuoSaveAndContinue preferences are wiped and NewQuotation is started again. If either
        // field is empty, losing focus does nothing.
        holder. productLine_2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {

                    if(!holder. productLine_2.getText().toString().trim().isEmpty()&&!holder. productLine_3.getText().toString().trim().isEmpty()) {

                        SharedPreferences settings = mContext.getSharedPreferences("QuoSaveAndContinue", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        // apply updates the in-memory preferences immediately and writes to disk
                        // in the background, so the activity started next already reads the
                        // cleared values.
                        editor.clear();
                        editor.apply();

                        mContext.startActivity(new Intent(mContext, NewQuotation.class));
                        activity.overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);


                    }
                }
            }
        });
        // Same check and restart for the price field, so leaving either of the two fields can
        // trigger it.
        holder. productLine_3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if(!holder. productLine_2.getText().toString().trim().isEmpty()&&!holder. productLine_3.getText().toString().trim().isEmpty()) {

                        SharedPreferences settings = mContext.getSharedPreferences("QuoSaveAndContinue", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.clear();
                        editor.apply();

                        mContext.startActivity(new Intent(mContext, NewQuotation.class));
                        activity.overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);


                    }
                }

            }
        });

        // Focus goes to the name if it is empty, otherwise to the description if that is empty;
        // because this runs on every bind, the row bound most recently with such an empty field
        // can take focus from earlier rows.
        if(holder. productLine_1.getText().toString().trim().isEmpty()) {
            holder. productLine_1.setCursorVisible(true);
            holder. productLine_1.requestFocus();

        }else if(holder. productLine_5.getText().toString().trim().isEmpty()){
            holder. productLine_5.setCursorVisible(true);
            holder. productLine_5.requestFocus();
        }

        // Removes the entry at the bound position from NewQuoItemPreference, not from this
        // adapter's list, after wiping QuoSaveAndContinue, then restarts NewQuotation.
        holder.productDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences settings = mContext.getSharedPreferences("QuoSaveAndContinue", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.clear();
                editor.apply();
                newQuoItemPreference.removeQuotationData(mContext,position);

                mContext.startActivity(new Intent(mContext, NewQuotation.class));
                activity.overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
            }
        });

    }

    /**
     * Scales by 10^places, rounds to the nearest whole number with Math.round, where halves go
     * toward positive infinity, and scales back; for example round(7.497, 2) gives 749.7 → 750 →
     * 7.5. A negative places is rejected with IllegalArgumentException.
     */
    static public double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    /**
     * Plays bottom_up only for positions beyond lastPosition, so rows animate the first time they
     * appear while scrolling down; after rows 0 to 4 are bound, rebinding row 2 plays nothing.
     */
    private void setAnimation(View viewToAnimate, int position) {
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.bottom_up);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }
    /**
     * Inner class holding a row's views together with the four watchers currently attached, so the
     * next bind can detach exactly those.
     */
    public  class MyViewHolder extends RecyclerView.ViewHolder {

        public EditText productLine_1,productLine_2,productLine_3,productLine_5;
        public TextView productLine_4;
        public ImageButton productDelete;
        /**
         * Null until this holder is first bound; each bind replaces all four with new watchers.
         */
        public TextWatcher nameWatcher, qtyWatcher, priceWatcher, descWatcher;
        public MyViewHolder(View view) {
            super(view);
            productLine_1 = view.findViewById(R.id.product_line_1);
            productLine_2 = view.findViewById(R.id.product_line_2);
            productLine_3 = view.findViewById(R.id.product_line_3);
            productLine_4 = view.findViewById(R.id.product_line_4);
            productLine_5 = view.findViewById(R.id.product_line_5);
            productDelete = view.findViewById(R.id.product_delete);
        }
    }
}
