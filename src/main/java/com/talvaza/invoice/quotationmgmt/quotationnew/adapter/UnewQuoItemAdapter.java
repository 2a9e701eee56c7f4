/*
 * Shows a list of quotation line items as editable rows in a RecyclerView. Each row has name,
 * quantity, price, description and a computed total. Every edit rebuilds the row's item from its
 * four input fields and writes it through NewQuoItemPreference at the row's bound position. The
 * quantity and price watchers also recompute the total. Deleting a row, or leaving quantity or
 * price while both are filled, clears the "QuoUSaveAndContinue" preferences and starts
 * UpdateQuotation. Watchers are kept on the view holder so a recycled row can drop the previous
 * binding's listeners before new text is set.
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
import com.talvaza.invoice.quotationmgmt.quotationhistory.activity.UpdateQuotation;
import com.talvaza.invoice.quotationmgmt.quotationnew.temp.NewQuoItemPreference;

import java.util.List;

/**
 * The constructor keeps the caller's list reference rather than a copy, so getItemCount reflects
 * later changes made to that list by whoever holds it. The context passed in must be an Activity,
 * because onBindViewHolder casts it.
 */
public class    UnewQuoItemAdapter extends RecyclerView.Adapter<UnewQuoItemAdapter.MyViewHolder> {
    private Context mContext;
    /**
     * Starts at -1 so the first row bound, position 0, counts as new and is animated; it is never
     * reset, so only first appearances animate.
     */
    private int lastPosition = -1;
    private List<NewQuoItem> newQuoItemsList;
    /**
     * These are shared by every row's watchers and overwritten at the start of each onTextChanged,
     * so they hold nothing meaningful between calls.
     */
    String strPrice, strQuantity;
    /**
     * Replaced on every bind, and the watchers read this field when they fire, so every row's
     * writes go through whichever instance the latest bind created.
     */
    private NewQuoItemPreference newQuoItemPreference;
    /**
     * Set from mContext on each bind; it is used only for overridePendingTransition after starting
     * UpdateQuotation.
     */
    private Activity activity;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public EditText productLine_1, productLine_2, productLine_3, productLine_5;
        public TextView productLine_4;
        public ImageButton productDelete;
        /**
         * Held here so the next bind of this holder can detach them; each is null until the
         * holder's first bind.
         */
        public TextWatcher nameWatcher, quantityWatcher, priceWatcher, descriptionWatcher;

        /**
         * productLine_4 is the read-only total, so it is a TextView while the other four are
         * editable.
         */
        public MyViewHolder(View view) {
            super(view);
            productLine_1 = (EditText) view.findViewById(R.id.product_line_1);
            productLine_2 = (EditText) view.findViewById(R.id.product_line_2);
            productLine_3 = (EditText) view.findViewById(R.id.product_line_3);
            productLine_4 = (TextView) view.findViewById(R.id.product_line_4);
            productLine_5 = (EditText) view.findViewById(R.id.product_line_5);
            productDelete = (ImageButton) view.findViewById(R.id.product_delete);
        }
    }
    public UnewQuoItemAdapter(Context mContext, List<NewQuoItem> itemsList) {
        this.mContext = mContext;
        this.newQuoItemsList = itemsList;
    }

    @Override
    public int getItemCount() {
        // A null list given to the constructor makes this throw.
        return newQuoItemsList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.new_common_menu, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Throws ClassCastException if the adapter was built with a context that is not an
        // Activity.
        activity = (Activity) mContext;
        newQuoItemPreference = new NewQuoItemPreference();
        setAnimation(holder.itemView, position);

        NewQuoItem item = newQuoItemsList.get(position);

        // Watchers must be removed before the setText calls below. Otherwise those calls would
        // fire the previous binding's watchers, which would store this item's text under the old
        // row's position.
        holder.productLine_1.removeTextChangedListener(holder.nameWatcher);
        holder.productLine_2.removeTextChangedListener(holder.quantityWatcher);
        holder.productLine_3.removeTextChangedListener(holder.priceWatcher);
        holder.productLine_5.removeTextChangedListener(holder.descriptionWatcher);

        // Each getter must return non-null, or equals throws. An empty field clears the view's
        // text.
        if (!item.getProductName().equals("")) {
            holder.productLine_1.setText(item.getProductName());
        } else {
            holder.productLine_1.setText("");
        }

        if (!item.getProductQuantity().equals("")) {
            holder.productLine_2.setText(item.getProductQuantity());
        } else {
            holder.productLine_2.setText("");
        }

        if (!item.getProductPrice().equals("")) {
            holder.productLine_3.setText(item.getProductPrice());
        } else {
            holder.productLine_3.setText("");
        }

        // The total is computed from the stored strings after removing every character but digits
        // and dots, so "-3" counts as 3. For example, "2.0" and "12.50" give 25.0. If parsing
        // fails, as with "1.2.3", the total field keeps its previous text.
        if (!(item.getProductQuantity().isEmpty()) && !(item.getProductPrice().isEmpty())) {
            try {
                double strQ = Double.parseDouble(item.getProductQuantity().replaceAll("[^.0-9]", ""));
                double strP = Double.parseDouble(item.getProductPrice().replaceAll("[^.0-9]", ""));

                double result = (strQ) * (strP);
                // Concatenating a double gives its shortest form, so 25 shows as "25.0", not
                // "25.00".
                holder.productLine_4.setText("" + round(result, 2));
            } catch (NumberFormatException nfe) {
            }
        } else {
            holder.productLine_4.setText("");
        }

        if (!item.getProductDescription().equals("")) {
            holder.productLine_5.setText(item.getProductDescription());
        } else {
            holder.productLine_5.setText("");
        }


        // This quantity watcher recomputes the row total on each keystroke in onTextChanged, then
        // stores the whole row in afterTextChanged.
        holder.productLine_2.addTextChangedListener(holder.quantityWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                strQuantity = holder.productLine_2.getText().toString().trim();
                strPrice = holder.productLine_3.getText().toString().trim();

                // A lone "." is replaced by "0.0". That setText fires this watcher again while it
                // is still attached, and the nested call sees "0.0" and computes normally.
                if (strQuantity.equals(".")) {
                    holder.productLine_2.setText("0.0");
                }

                // This stays 0 when the field has no digits or the parse fails, so a quantity of
                // "3" with an empty price shows a total of "0.0".
                double strQ = 0;
                if (strQuantity.replaceAll("[^.0-9]", "").length() > 0) {
                    try {
                        strQ = Double.parseDouble(strQuantity.replaceAll("[^.0-9]", ""));
                    } catch (NumberFormatException nfe) {
                        // Reached when the stripped text is not one number, for example "1..2".
                        // The value then stays 0 for this keystroke.
                        Toast.makeText(mContext, "Not a valid value", Toast.LENGTH_SHORT).show();
                    }
                }

                double strP = 0;
                if (strPrice.replaceAll("[^.0-9]", "").length() > 0) {
                    try {
                        strP = Double.parseDouble(strPrice.replaceAll("[^.0-9]", ""));
                    } catch (NumberFormatException nfe) {
                        Toast.makeText(mContext, "Not a valid value", Toast.LENGTH_SHORT).show();
                    }
                }

                // Only a quantity with no digits blanks the total; an empty price alone still
                // yields a product of 0.
                if (strQuantity.replaceAll("[^.0-9]", "").length() != 0) {
                    double result = (strQ) * (strP);
                    holder.productLine_4.setText("" + round(result, 2));
                } else {
                    holder.productLine_4.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs after onTextChanged for the same edit and reads all four inputs
                // afresh, so the stored item matches the screen whichever field changed.
                String productLine1 = "";
                String productLine2 = "";
                String productLine3 = "";
                String productLine5 = "";

                productLine1 = holder.productLine_1.getText().toString().trim();
                productLine5 = holder.productLine_5.getText().toString().trim();

                try {
                    // Grouping separators and other characters are dropped before parsing (a minus
                    // sign is kept), so an entry with no number, including empty, is stored as "".
                    // Valid input is stored in Double form, e.g. "2" becomes "2.0".
                    productLine2 = String.valueOf(Double.parseDouble(holder.productLine_2.getText().toString().trim().replaceAll("[^-.0-9]", "")));
                } catch (NumberFormatException nfe) {
                }
                try {
                    productLine3 = String.valueOf(Double.parseDouble(holder.productLine_3.getText().toString().trim().replaceAll("[^-.0-9]", "")));
                } catch (NumberFormatException nfe) {
                }

                // Constructor argument order is name, description, quantity, price, which differs
                // from the order of the fields on screen.
                NewQuoItem newQuoItem = new NewQuoItem(productLine1, productLine5, productLine2, productLine3);
                // position is the value captured when this row was bound, not the adapter position
                // at the moment of the edit.
                newQuoItemPreference.updateQuotationData(mContext, newQuoItem,position);
            }
        });

        // This mirrors the quantity watcher, except that here the total is blanked when the price,
        // not the quantity, has no digits.
        holder.productLine_3.addTextChangedListener(holder.priceWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                strQuantity = holder.productLine_2.getText().toString().trim();
                strPrice = holder.productLine_3.getText().toString().trim();

                // Same handling of a lone "." as in the quantity field; the re-entrant call then
                // sees "0.0".
                if (strPrice.equals(".")) {
                    holder.productLine_3.setText("0.0");
                }

                double strQ = 0;
                if (strQuantity.replaceAll("[^.0-9]", "").length() > 0) {
                    try {
                        strQ = Double.parseDouble(strQuantity.replaceAll("[^.0-9]", ""));
                    } catch (NumberFormatException nfe) {
                        Toast.makeText(mContext, "Not a valid value", Toast.LENGTH_SHORT).show();
                    }
                }

                double strP = 0;
                if (strPrice.replaceAll("[^.0-9]", "").length() > 0) {
                    try {
                        strP = Double.parseDouble(strPrice.replaceAll("[^.0-9]", ""));
                    } catch (NumberFormatException nfe) {
                        Toast.makeText(mContext, "Not a valid value", Toast.LENGTH_SHORT).show();
                    }
                }

                // With price "4" and empty quantity, strQ stays 0 and the total shows "0.0".
                if (strPrice.replaceAll("[^.0-9]", "").length() != 0) {
                    double result = strQ * strP;
                    holder.productLine_4.setText("" + round(result, 2));
                } else {
                    holder.productLine_4.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String productLine1 = "";
                String productLine2 = "";
                String productLine3 = "";
                String productLine5 = "";

                productLine1 = holder.productLine_1.getText().toString().trim();
                productLine5 = holder.productLine_5.getText().toString().trim();

                try {
                    productLine2 = String.valueOf(Double.parseDouble(holder.productLine_2.getText().toString().trim().replaceAll("[^-.0-9]", "")));
                } catch (NumberFormatException nfe) {
                }
                try {
                    // Unlike the total calculation, this keeps a minus sign, so "-4" is stored as
                    // "-4.0".
                    productLine3 = String.valueOf(Double.parseDouble(holder.productLine_3.getText().toString().trim().replaceAll("[^-.0-9]", "")));
                } catch (NumberFormatException nfe) {
                }

                NewQuoItem newQuoItem = new NewQuoItem(productLine1, productLine5, productLine2, productLine3);
                newQuoItemPreference.updateQuotationData(mContext, newQuoItem,position);
            }
        });

        // The description needs no total update, so only afterTextChanged stores the row, using
        // the same rebuild as the other watchers.
        holder.productLine_5.addTextChangedListener(holder.descriptionWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String productLine1 = "";
                String productLine2 = "";
                String productLine3 = "";
                String productLine5 = "";

                productLine1 = holder.productLine_1.getText().toString().trim();
                productLine5 = holder.productLine_5.getText().toString().trim();

                try {
                    productLine2 = String.valueOf(Double.parseDouble(holder.productLine_2.getText().toString().trim().replaceAll("[^-.0-9]", "")));
                } catch (NumberFormatException nfe) {
                }
                try {
                    productLine3 = String.valueOf(Double.parseDouble(holder.productLine_3.getText().toString().trim().replaceAll("[^-.0-9]", "")));
                } catch (NumberFormatException nfe) {
                }

                NewQuoItem newQuoItem = new NewQuoItem(productLine1, productLine5, productLine2, productLine3);
                newQuoItemPreference.updateQuotationData(mContext, newQuoItem,position);
            }
        });

        // The name watcher is attached last, but it stores the same full row as the others on each
        // change.
        holder.productLine_1.addTextChangedListener(holder.nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String productLine1 = "";
                String productLine2 = "";
                String productLine3 = "";
                String productLine5 = "";

                productLine1 = holder.productLine_1.getText().toString().trim();
                productLine5 = holder.productLine_5.getText().toString().trim();

                try {
                    productLine2 = String.valueOf(Double.parseDouble(holder.productLine_2.getText().toString().trim().replaceAll("[^-.0-9]", "")));
                } catch (NumberFormatException nfe) {
                }
                try {
                    productLine3 = String.valueOf(Double.parseDouble(holder.productLine_3.getText().toString().trim().replaceAll("[^-.0-9]", "")));
                } catch (NumberFormatException nfe) {
                }

                NewQuoItem newQuoItem = new NewQuoItem(productLine1, productLine5, productLine2, productLine3);
                newQuoItemPreference.updateQuotationData(mContext, newQuoItem,position);
            }
        });

        // A new listener replaces the previous one on every bind, so the position captured is
        // always the latest binding's.
        holder.productDelete.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Mode 0 is MODE_PRIVATE. Every key in
                                                        // "QuoUSaveAndContinue", UpdateQuotation's save flag, is
                                                        // cleared, not just this row's. (It cleared "SaveAndContinue",
                                                        // the invoice editors' flag, so a pending quotation save
                                                        // went on.)
                                                        SharedPreferences.Editor editor1 = mContext.getSharedPreferences("QuoUSaveAndContinue", Context.MODE_PRIVATE).edit();
                                                        editor1.clear();
                                                        editor1.apply();
                                                        // The stored item is removed before UpdateQuotation
                                                        // starts, so the deletion is already written when
                                                        // that screen opens.
                                                        newQuoItemPreference.removeQuotationData(mContext, position);
                                                        mContext.startActivity(new Intent(mContext, UpdateQuotation.class));
                                                        // Called straight after startActivity so the slide
                                                        // animations replace the default transition for that
                                                        // launch.
                                                        activity.overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                                                    }
                                                }

        );

        // Leaving the quantity field with both quantity and price non-empty clears
        // "QuoUSaveAndContinue" and starts UpdateQuotation. This happens even if nothing was edited.
        holder.productLine_2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!holder.productLine_2.getText().toString().trim().isEmpty() && !holder.productLine_3.getText().toString().trim().isEmpty()) {

                        SharedPreferences.Editor editor = mContext.getSharedPreferences("QuoUSaveAndContinue", Context.MODE_PRIVATE).edit();
                        editor.clear();
                        editor.apply();

                        mContext.startActivity(new Intent(mContext, UpdateQuotation.class));
                        activity.overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                    }
                }
            }
        });

        // Same rule as the quantity field: losing focus with both quantity and price non-empty
        // clears the flag and restarts UpdateQuotation.
        holder.productLine_3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Both fields are checked only for non-empty trimmed text, so a value like
                    // "abc" still passes and triggers the launch.
                    if (!holder.productLine_2.getText().toString().trim().isEmpty() && !holder.productLine_3.getText().toString().trim().isEmpty()) {

                        SharedPreferences.Editor editor = mContext.getSharedPreferences("QuoUSaveAndContinue", Context.MODE_PRIVATE).edit();
                        editor.clear();
                        editor.apply();

                        mContext.startActivity(new Intent(mContext, UpdateQuotation.class));
                        activity.overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                    }
                }
            }
        });

        // Focus goes to an empty name field, otherwise to an empty description. Since this runs on
        // every bind, a later row can take focus from an earlier one. Taking focus from a filled
        // quantity or price field runs that field's focus listener.
        if (holder.productLine_1.getText().toString().trim().isEmpty()) {
            holder.productLine_1.setCursorVisible(true);
            holder.productLine_1.requestFocus();
        } else if (holder.productLine_5.getText().toString().trim().isEmpty()) {
            holder.productLine_5.setCursorVisible(true);
            holder.productLine_5.requestFocus();
        }

    }

    /**
     * Scales by 10^places, rounds half up to a long and scales back. For example, 37.497 with 2
     * places gives 3749.7, then 3750, then 37.5. Negative places throw. Past 18 places the factor
     * no longer fits in a long.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    /**
     * Only a position beyond every one seen before is animated, so scrolling back to earlier rows
     * does not replay bottom_up.
     */
    private void setAnimation(View viewToAnimate, int position) {
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.bottom_up);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }
}
