/*
 * Shows editable invoice line rows in a RecyclerView and writes every edit back through
 * NewInvItemPreference, keyed by the row's adapter position. onBindViewHolder fills a row's five
 * fields from a NewInvItem and shows quantity times price in the read-only amount field. It then
 * attaches text watchers that recompute that amount and pass the row's current values to
 * updateInvoiceData. Leaving the quantity or price field with both filled, or tapping delete,
 * clears the SaveAndContinue preferences and starts NewInvoice. The context given to the
 * constructor must be an Activity, since each bind casts it.
 */
package com.talvaza.invoice.invoicemgmt.invoicenew.adapter;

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
import com.talvaza.invoice.invoicemgmt.invoicehistory.activity.NewInvoice;
import com.talvaza.invoice.invoicemgmt.invoicenew.temp.NewInvItemPreference;

import java.util.ArrayList;
import java.util.List;

public class NewInvItemAdapter extends RecyclerView.Adapter<NewInvItemAdapter.MyViewHolder>{

    /**
     * Rows in display order; an index into this list is also the position passed to
     * updateInvoiceData and removeInvoiceData.
     */
    private List<NewInvItem> newInvItemsList;
    private Context mContext;
    /**
     * Set from mContext on each bind and used only for overridePendingTransition after NewInvoice
     * is started.
     */
    private Activity activity;
    /**
     * Recreated on each bind; a row's listeners read this field when they fire, so they use the
     * latest instance rather than the one made at their own bind.
     */
    private NewInvItemPreference newInvItemPreference;

    /**
     * Scratch values shared by the quantity and price watchers of every row; each onTextChanged
     * reads both fields into them before using them, so no value carries over between calls.
     */
    String strQuantity;
    String strPrice;

    /**
     * Highest position animated so far; starting at -1 lets the row at position 0 animate on its
     * first bind.
     */
    private int lastPosition = -1;

    /**
     * Holds one row's views: fields 1, 2, 3 and 5 are editable, while field 4 is a TextView that
     * only shows the computed amount.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        /** The watchers bound to this row's fields, removed again at its next bind. */
        public List<TextWatcher> watchers = new ArrayList<>();
        public EditText productLine_1,productLine_2,productLine_3;
        public TextView productLine_4;
        public EditText productLine_5;

        public ImageButton productDelete;

        public MyViewHolder(View view) {
            super(view);
            productLine_1=view.findViewById(R.id.product_line_1);
            productLine_2=view.findViewById(R.id.product_line_2);
            productLine_3=view.findViewById(R.id.product_line_3);
            productLine_4=view.findViewById(R.id.product_line_4);
            productLine_5=view.findViewById(R.id.product_line_5);
            productDelete=view.findViewById(R.id.product_delete);
        }
    }

    /**
     * The list is stored as given, so getItemCount and binding read whatever the caller's list
     * holds at that time.
     */
    public NewInvItemAdapter(Context mContext, List<NewInvItem> newInvItemsList) {
        this.mContext = mContext;
        this.newInvItemsList = newInvItemsList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
       // Inflates new_common_menu without attaching it, because RecyclerView adds the row to the
       // parent itself.
       View itemView= LayoutInflater.from(parent.getContext())
                .inflate(R.layout.new_common_menu, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Throws ClassCastException unless the adapter was built with an Activity context.
        activity=(Activity) mContext;
        newInvItemPreference=new NewInvItemPreference();
        setAnimation(holder.itemView, position);
        final NewInvItem newInvItem = newInvItemsList.get(position);

        // A recycled row still carries the watchers of the row it showed before, each writing to
        // that row's position; they are removed, and the fields emptied, before this row is shown.
        // (They piled up on every bind, and this bind's setText wrote a mix of both rows into the
        // old position.)
        for (TextWatcher watcher : holder.watchers) {
            // Each watcher was added to only one field, but removal is tried on all four, so no
            // field keeps a watcher from an earlier bind.
            holder.productLine_1.removeTextChangedListener(watcher);
            holder.productLine_2.removeTextChangedListener(watcher);
            holder.productLine_3.removeTextChangedListener(watcher);
            holder.productLine_5.removeTextChangedListener(watcher);
        }
        holder.watchers.clear();
        holder.productLine_1.setText("");
        holder.productLine_2.setText("");
        holder.productLine_3.setText("");
        // The amount is reset as well, because it is set again below only when both quantity and
        // price parse.
        holder.productLine_4.setText("");
        holder.productLine_5.setText("");

        // Fields are filled before the new watchers are attached, so populating a row never calls
        // updateInvoiceData.
        if(!newInvItem.getProductName().equals("")) {
            holder.productLine_1.setText(newInvItem.getProductName());
        }
        if(!newInvItem.getProductQuantity().equals("")) {
            holder.productLine_2.setText(newInvItem.getProductQuantity());
        }
        if(!newInvItem.getProductPrice().equals("")) {
            holder.productLine_3.setText(newInvItem.getProductPrice());
        }
        // Anything other than digits and dots is stripped, so a minus sign is dropped and "-2"
        // counts as 2. For example, quantity "3" and price "2.499" give 7.497, which is shown as
        // 7.5. A value such as "1.2.3" throws, and the amount stays empty.
        if(!newInvItem.getProductQuantity().isEmpty() && !newInvItem.getProductPrice().isEmpty()) {
            double quantity;
            double price;
            try {
                quantity = Double.parseDouble(newInvItem.getProductQuantity().replaceAll("[^.0-9]", ""));
                price = Double.parseDouble(newInvItem.getProductPrice().replaceAll("[^.0-9]", ""));
                double amount = quantity * price;
                holder.productLine_4.setText(round(amount, 2) + "");
            } catch (NumberFormatException e) {

            }
        }
        if(!newInvItem.getProductDescription().equals("")) {
            holder.productLine_5.setText(newInvItem.getProductDescription());
        }
        // Quantity watcher: it recomputes the amount on every change and then writes the whole row
        // back.
        holder.productLine_2.addTextChangedListener(watch(holder, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                strQuantity = holder.productLine_2.getText().toString().trim();
                strPrice = holder.productLine_3.getText().toString().trim();

                // A lone dot becomes "0.0"; this setText runs this row's watchers again, and the
                // shared fields are overwritten, before the lines below continue.
                if (strQuantity.equals(".")) {
                    holder.productLine_2.setText("0.0");
                }
                double quantity = 0;
                // Empty or symbol-only input leaves quantity at 0; a parse failure such as "1.2.3"
                // shows a toast and also leaves 0.
                if (strQuantity.replaceAll("[^.0-9]", "").length() > 0) {
                    try {
                        quantity = Double.parseDouble(strQuantity.replaceAll("[^.0-9]", ""));
                    } catch (NumberFormatException e) {
                        Toast.makeText(mContext, "Not a valid input", Toast.LENGTH_SHORT).show();
                    }
                 }

                double price = 0;
                if (strPrice.replaceAll("[^.0-9]", "").length() > 0) {
                    try {
                        price = Double.parseDouble(strPrice.replaceAll("[^.0-9]", ""));
                    } catch (NumberFormatException e) {
                        Toast.makeText(mContext, "Not a valid input", Toast.LENGTH_SHORT).show();
                    }
                 }

                // The amount shows only while the quantity field has text, so quantity "3" with an
                // empty price shows 0.0, and clearing the quantity empties the amount.
                if (strQuantity.length() != 0) {
                    double amount = quantity * price;
                    holder.productLine_4.setText(round(amount, 2) + "");
                } else {
                    holder.productLine_4.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Builds a fresh NewInvItem from all four editable fields, so each keystroke
                // writes the full row and not just the changed field.
                String strProductLine1 = holder.productLine_1.getText().toString().trim();
                String strProductLine2 = holder.productLine_5.getText().toString().trim();
                String strProductLine3 = "";
                String strProductLine4 = "";
                try {
                    // Grouping separators and other characters are dropped before parsing (a minus
                    // sign is kept), and "5" is stored as "5.0".
                    strProductLine3 = String.valueOf(Double.parseDouble(holder.productLine_2.getText().toString().trim().replaceAll("[^-.0-9]", "")));
                } catch (NumberFormatException e) {
                }
                // An empty or unparsable price stays "" instead of failing the write.
                try {
                    strProductLine4 = String.valueOf(Double.parseDouble(holder.productLine_3.getText().toString().trim().replaceAll("[^-.0-9]", "")));
                } catch (NumberFormatException e) {
                }
                // position is the value captured at this bind and is not read again if rows shift
                // before the watcher fires.
                newInvItemPreference.updateInvoiceData(mContext,new NewInvItem(strProductLine1,strProductLine2,strProductLine3,strProductLine4),position);
            }
        }));
        // Price watcher: the same steps as the quantity watcher, except that the amount is shown
        // only while the price field has text.
        holder.productLine_3.addTextChangedListener(watch(holder, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                strQuantity = holder.productLine_2.getText().toString().trim();
                strPrice = holder.productLine_3.getText().toString().trim();
                //Prevent Input field from having a . as first character
                if (strPrice.equals(".")) {
                    holder.productLine_3.setText("0.0");
                }
                double quantity = 0;
                if (strQuantity.replaceAll("[^.0-9]", "").length() > 0) {
                    try {
                        quantity = Double.parseDouble(strQuantity.replaceAll("[^.0-9]", ""));
                    } catch (NumberFormatException e) {
                        Toast.makeText(mContext, "Not a valid value", Toast.LENGTH_SHORT).show();
                    }
                }
                double price = 0;
                if (strPrice.replaceAll("[^.0-9]", "").length() > 0) {
                    try {
                        price = Double.parseDouble(strPrice.replaceAll("[^.0-9]", ""));
                    } catch (NumberFormatException e) {
                        Toast.makeText(mContext, "Not a valid value", Toast.LENGTH_SHORT).show();
                    }
                }
                // For example, price "4" with an empty quantity shows 0.0, because the quantity
                // defaults to 0.
                if (strPrice.length() != 0) {
                    double amount = quantity * price;
                    holder.productLine_4.setText(round(amount, 2) + "");
                } else {
                    holder.productLine_4.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String strProductLine1 = holder.productLine_1.getText().toString().trim();
                String strProductLine2 = holder.productLine_5.getText().toString().trim();
                String strProductLine3 = "";
                String strProductLine4 = "";
                try {
                    strProductLine3 = String.valueOf(Double.parseDouble(holder.productLine_2.getText().toString().trim().replaceAll("[^-.0-9]", "")));
                } catch (NumberFormatException e) {
                }
                try {
                    strProductLine4 = String.valueOf(Double.parseDouble(holder.productLine_3.getText().toString().trim().replaceAll("[^-.0-9]", "")));
                } catch (NumberFormatException e) {
                }
                newInvItemPreference.updateInvoiceData(mContext,new NewInvItem(strProductLine1,strProductLine2,strProductLine3,strProductLine4),position);
            }
        }));

        // Description field: there is no amount to recompute, only the row write-back.
        holder.productLine_5.addTextChangedListener(watch(holder, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String strProductLine1 = holder.productLine_1.getText().toString().trim();
                String strProductLine2 = holder.productLine_5.getText().toString().trim();
                String strProductLine3 = "";
                String strProductLine4 = "";
                try {
                    strProductLine3 = String.valueOf(Double.parseDouble(holder.productLine_2.getText().toString().trim().replaceAll("[^-.0-9]", "")));
                } catch (NumberFormatException e) {
                }
                try {
                    strProductLine4 = String.valueOf(Double.parseDouble(holder.productLine_3.getText().toString().trim().replaceAll("[^-.0-9]", "")));
                } catch (NumberFormatException e) {
                }
                newInvItemPreference.updateInvoiceData(mContext,new NewInvItem(strProductLine1,strProductLine2,strProductLine3,strProductLine4),position);
            }
        }));

        // Product name field: it does the same write-back as the description field.
        holder.productLine_1.addTextChangedListener(watch(holder, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String strProductLine1 = holder.productLine_1.getText().toString().trim();
                String strProductLine2 = holder.productLine_5.getText().toString().trim();
                String strProductLine3 = "";
                String strProductLine4 = "";
                try {
                    strProductLine3 = String.valueOf(Double.parseDouble(holder.productLine_2.getText().toString().trim().replaceAll("[^-.0-9]", "")));
                } catch (NumberFormatException e) {
                }
                try {
                    strProductLine4 = String.valueOf(Double.parseDouble(holder.productLine_3.getText().toString().trim().replaceAll("[^-.0-9]", "")));
                } catch (NumberFormatException e) {
                }
                newInvItemPreference.updateInvoiceData(mContext,new NewInvItem(strProductLine1,strProductLine2,strProductLine3,strProductLine4),position);
            }
        }));

        // Runs only when focus leaves the quantity field, and only if quantity and price are both
        // non-empty; the product name is not checked.
        holder.productLine_2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(!b) {
                    if(!holder.productLine_2.getText().toString().trim().isEmpty() &&
                            !holder.productLine_3.getText().toString().trim().isEmpty()) {
                        SharedPreferences preferences = mContext.getSharedPreferences("SaveAndContinue", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.clear();
                        editor.apply();
                        Intent intent = new Intent(mContext, NewInvoice.class);
                        mContext.startActivity(intent);
                        activity.overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                    }
                }
            }
        });

        // Same behaviour for the price field: losing focus with both values present clears the
        // preferences and reopens NewInvoice.
        holder.productLine_3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(!b) {
                    if(!holder.productLine_2.getText().toString().trim().isEmpty() &&
                            !holder.productLine_3.getText().toString().trim().isEmpty()) {
                        SharedPreferences preferences = mContext.getSharedPreferences("SaveAndContinue", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.clear();
                        editor.apply();
                        Intent intent = new Intent(mContext, NewInvoice.class);
                        mContext.startActivity(intent);
                        activity.overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                    }
                }
            }
        });

        // After binding, the first empty field among product name and then description takes
        // focus; a row with both filled requests none.
        if(holder.productLine_1.getText().toString().trim().isEmpty()) {
            holder.productLine_1.setCursorVisible(true);
            holder.productLine_1.requestFocus();
        } else {
            if(holder.productLine_5.getText().toString().trim().isEmpty()) {
                holder.productLine_5.setCursorVisible(true);
                holder.productLine_5.requestFocus();
            }
        }

        // The preferences are cleared first, then the stored item at the bind-time position is
        // removed, then NewInvoice is started; the list held by this adapter is left as it is.
        holder.productDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences preferences = mContext.getSharedPreferences("SaveAndContinue", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.clear();
                editor.apply();
                newInvItemPreference.removeInvoiceData(mContext,position);
                Intent intent = new Intent(mContext, NewInvoice.class);
                mContext.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the list given to the constructor, not the data held by NewInvItemPreference.
        return newInvItemsList.size();
    }

    /**
     * Records the watcher on the holder so the next bind of that holder can detach it, and returns
     * the same watcher for addTextChangedListener.
     */
    private TextWatcher watch(MyViewHolder holder, TextWatcher watcher) {
        holder.watchers.add(watcher);
        return watcher;
    }

    private void setAnimation(View viewToAnimate, int position)
    {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition)
        {
            // lastPosition only ever rises, so each position slides in at most once and scrolling
            // back to rows already shown does not replay bottom_up.
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.bottom_up);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * Rounds by scaling, rounding to a long and dividing back, with halves going toward positive
     * infinity as in Math.round; round(7.497, 2) gives 749.7, then 750, then 7.5. Negative places
     * throw IllegalArgumentException.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        // Math.round clamps to the long range, so a scaled value above about 9.2e18 becomes
        // Long.MAX_VALUE instead of the true product.
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }
}
