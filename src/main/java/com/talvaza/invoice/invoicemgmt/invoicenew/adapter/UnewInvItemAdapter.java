/*
 * Binds a list of invoice line items to editable rows in a RecyclerView, each showing a name,
 * quantity, price, computed total and description. When a row is bound, the watchers from its
 * previous binding are removed and the item's values are written into the fields. Fresh watchers
 * are then attached: they recompute the total as quantity or price change, and after any edit they
 * pass all of the row's values, with its position, to newInvItemPreference.updateInvoiceData.
 * Tapping delete clears the "SaveAndContinue" preferences, calls removeInvoiceData and starts
 * UpdateInvoice. Leaving the quantity or price field also clears those preferences, but starts
 * UpdateInvoice only when both fields have text.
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
import com.talvaza.invoice.invoicemgmt.invoicehistory.activity.UpdateInvoice;
import com.talvaza.invoice.invoicemgmt.invoicenew.temp.NewInvItemPreference;

import java.util.ArrayList;
import java.util.List;

public class UnewInvItemAdapter extends RecyclerView.Adapter<UnewInvItemAdapter.MyViewHolder> {

    /**
     * Also used for toasts, SharedPreferences and starting activities; every bind casts it to
     * Activity, so it must be one.
     */
    private Context mContext;
    /**
     * Highest position animated so far; starting at -1 lets position 0 animate on its first bind.
     */
    private int lastPosition = -1;

    /**
     * Kept by reference from the constructor; getItemCount and each bind read it directly, and
     * nothing in this class adds or removes entries.
     */
    private List<NewInvItem> newInvItemsList;
    /**
     * Reassigned from mContext on every bind and used only for overridePendingTransition after
     * UpdateInvoice is started.
     */
    private Activity activity;



    /**
     * Replaced with a new instance on every bind; watchers read this field when they fire, so
     * watchers attached in earlier binds also use the newest instance.
     */
    private NewInvItemPreference newInvItemPreference;



    /**
     * Scratch values shared by the quantity and price watchers of all rows; each onTextChanged
     * overwrites both before reading them.
     */
    String strQuantity;
    String strPrice;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        /** The watchers bound to this row's fields, removed again at its next bind. */
        public List<TextWatcher> watchers = new ArrayList<>();
        /**
         * Bound as name (1), quantity (2), price (3) and description (5); productLine_4 is a plain
         * TextView that only shows the computed total.
         */
        public EditText productLine_1, productLine_2, productLine_3, productLine_5;
        public TextView productLine_4;
        public ImageButton productDelete;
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


    public UnewInvItemAdapter(Context mContext, List<NewInvItem> newInvItemsList) {
        this.mContext = mContext;
        this.newInvItemsList = newInvItemsList;

    }

    @Override
    public int getItemCount() {
        return newInvItemsList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent still
        // supplies the layout params.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.new_common_menu, parent, false);

        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        activity = (Activity) mContext;

        newInvItemPreference = new NewInvItemPreference();

        setAnimation(holder.itemView, position);
        final NewInvItem newInvItem = newInvItemsList.get(position);

        // A recycled row still carries the watchers of the row it showed before, each writing to
        // that row's position; they are removed, and the fields emptied, before this row is shown.
        // (They piled up on every bind, and this bind's setText wrote a mix of both rows into the
        // old position.)
        for (TextWatcher watcher : holder.watchers) {
            holder.productLine_1.removeTextChangedListener(watcher);
            holder.productLine_2.removeTextChangedListener(watcher);
            holder.productLine_3.removeTextChangedListener(watcher);
            holder.productLine_5.removeTextChangedListener(watcher);
        }
        holder.watchers.clear();
        // Emptying every field makes sure an item with an empty value does not show the text left
        // over from the row this holder showed before.
        holder.productLine_1.setText("");
        holder.productLine_2.setText("");
        holder.productLine_3.setText("");
        holder.productLine_4.setText("");
        holder.productLine_5.setText("");

        // Values are written before any new watcher is attached, so filling the row never calls
        // updateInvoiceData. The empty-string checks leave an empty value as the blank field
        // cleared above.
        if (!newInvItem.getProductName().equals(""))
            holder.productLine_1.setText(newInvItem.getProductName());

        if (!newInvItem.getProductQuantity().equals(""))
            holder.productLine_2.setText(newInvItem.getProductQuantity());

        if (!newInvItem.getProductPrice().equals(""))
            holder.productLine_3.setText(newInvItem.getProductPrice());

        // The initial total keeps only digits and dots, so minus signs and separators are dropped:
        // quantity "2" and price "1,250" give 2 × 1250 = 2500.0. If either value still fails to
        // parse, such as "1.2.3", the exception is swallowed and the total stays empty.
        if (!newInvItem.getProductQuantity().isEmpty() && !newInvItem.getProductPrice().isEmpty()) {
            try {
                double quantity = Double.parseDouble(newInvItem.getProductQuantity().replaceAll("[^.0-9]", ""));
                double price = Double.parseDouble(newInvItem.getProductPrice().replaceAll("[^.0-9]", ""));
                double total = quantity * price;
                String totalStg = String.valueOf(round(total, 2));
                holder.productLine_4.setText(totalStg);


            } catch (NumberFormatException ne) {

            }


        }

        if(!newInvItem.getProductDescription().equals(""))
            holder.productLine_5.setText(newInvItem.getProductDescription());


        // Quantity watcher: recalculates the total on every change and, once the edit is applied,
        // reports the whole row.
        holder.productLine_2.addTextChangedListener(watch(holder, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                strQuantity = holder.productLine_2.getText().toString().trim();
                strPrice = holder.productLine_3.getText().toString().trim();

                // A lone dot is replaced with "0.0"; that setText fires the field's watchers
                // again, this one included, for the new text.
                if(strQuantity.equals("."))
                    holder.productLine_2.setText("0.0");

                double quantity = 0, price = 0;

                // An empty remainder after stripping leaves that factor at 0; a malformed one such
                // as "1.2.3" also leaves it at 0, after a toast.
                if (strQuantity.replaceAll("[^.0-9]", "").length() > 0) {
                    try {

                        quantity = Double.parseDouble(strQuantity.replaceAll("[^.0-9]", ""));
                    } catch (NumberFormatException ne) {

                        Toast.makeText(mContext, "Not a valid value", Toast.LENGTH_SHORT).show();

                    }
                }
                if (strPrice.replaceAll("[^.0-9]", "").length() > 0) {
                    try {
                        price = Double.parseDouble(strPrice.replaceAll("[^.0-9]", ""));
                    } catch (NumberFormatException ne) {
                        Toast.makeText(mContext, "Not a valid value", Toast.LENGTH_SHORT).show();
                    }
                }
                // The total shows whenever the quantity text is non-empty, even with no price:
                // quantity "3" and an empty price give 3 × 0 = "0.0". Clearing the quantity
                // empties the total.
                if (!(strQuantity.length() == 0)) {
                    double total = quantity * price;
                    String totalStg = String.valueOf(round(total, 2));
                    holder.productLine_4.setText(totalStg);
                }
                else {

                    holder.productLine_4.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String productName = "";
                String productPrice = "";


                String productNameStg = holder.productLine_1.getText().toString().trim();
                String productDescriptionStg = holder.productLine_5.getText().toString().trim();
                try {
                    // productName here carries the quantity and productPrice carries the price.
                    // Quantity and price drop grouping separators and other characters before
                    // parsing (a minus sign is kept), so "1,250" is stored as "1250.0". A valid
                    // number is stored in Double's form, so "5" becomes "5.0".
                    productName = String.valueOf(Double.parseDouble(holder.productLine_2.getText().toString().trim().replaceAll("[^-.0-9]", "")));
                } catch (NumberFormatException ne) {

                }
                try {
                    productPrice = String.valueOf(Double.parseDouble(holder.productLine_3.getText().toString().trim().replaceAll("[^-.0-9]", "")));
                } catch (NumberFormatException ne) {

                }

                // The position is the one captured when this row was bound.
                newInvItemPreference.updateInvoiceData(mContext, new NewInvItem(productNameStg, productDescriptionStg, productName, productPrice), position);


            }
        }));
        // Price watcher: the same as the quantity watcher, except that the dot check and the
        // show-or-clear choice look at the price text. Price "4" with an empty quantity shows
        // "0.0", and an empty price clears the total.
        holder.productLine_3.addTextChangedListener(watch(holder, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                strQuantity = holder.productLine_2.getText().toString().trim();
                strPrice = holder.productLine_3.getText().toString().trim();

                if(strPrice.equals("."))
                    holder.productLine_3.setText("0.0");
                double quantity = 0, price = 0;

                if (strQuantity.replaceAll("[^.0-9]", "").length() > 0) {
                    try {

                        quantity = Double.parseDouble(strQuantity.replaceAll("[^.0-9]", ""));
                    } catch (NumberFormatException ne) {

                        Toast.makeText(mContext, "Not a valid value", Toast.LENGTH_SHORT).show();

                    }
                }

                if (strPrice.replaceAll("[^.0-9]", "").length() > 0) {
                    try {
                        price = Double.parseDouble(strPrice.replaceAll("[^.0-9]", ""));
                    } catch (NumberFormatException ne) {
                        Toast.makeText(mContext, "Not a valid value", Toast.LENGTH_SHORT).show();
                    }
                }
                if (!(strPrice.length() == 0)) {
                    double total = quantity * price;

                    String totalStg = String.valueOf(round(total, 2));
                    holder.productLine_4.setText(totalStg);
                }
                else {

                    holder.productLine_4.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String productName = "";
                String productPrice = "";


                String productNameStg = holder.productLine_1.getText().toString().trim();
                String productDescriptionStg = holder.productLine_5.getText().toString().trim();
                try {
                    productName = String.valueOf(Double.parseDouble(holder.productLine_2.getText().toString().trim().replaceAll("[^-.0-9]", "")));
                } catch (NumberFormatException ne) {

                }
                try {
                    productPrice = String.valueOf(Double.parseDouble(holder.productLine_3.getText().toString().trim().replaceAll("[^-.0-9]", "")));
                } catch (NumberFormatException ne) {

                }

                // The same record the quantity watcher sends: name, description, parsed quantity
                // and parsed price, in that argument order. Any number that fails to parse, such
                // as an empty field, is sent as "".
                newInvItemPreference.updateInvoiceData(mContext, new NewInvItem(productNameStg, productDescriptionStg, productName, productPrice), position);


            }
        }));
        // The description and name watchers never touch the total; after each edit they only
        // report the row, parsing the numbers as above.
        holder.productLine_5.addTextChangedListener(watch(holder, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String productName = "";
                String productPrice = "";


                String productNameStg = holder.productLine_1.getText().toString().trim();
                String productDescriptionStg = holder.productLine_5.getText().toString().trim();
                try {
                    productName = String.valueOf(Double.parseDouble(holder.productLine_2.getText().toString().trim().replaceAll("[^-.0-9]", "")));
                } catch (NumberFormatException ne) {

                }
                try {
                    productPrice = String.valueOf(Double.parseDouble(holder.productLine_3.getText().toString().trim().replaceAll("[^-.0-9]", "")));
                } catch (NumberFormatException ne) {

                }

                newInvItemPreference.updateInvoiceData(mContext, new NewInvItem(productNameStg, productDescriptionStg, productName, productPrice), position);

            }
        }));
        holder.productLine_1.addTextChangedListener(watch(holder, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {


                String productName = "";
                String productPrice = "";


                String productNameStg = holder.productLine_1.getText().toString().trim();
                String productDescriptionStg = holder.productLine_5.getText().toString().trim();
                try {
                    productName = String.valueOf(Double.parseDouble(holder.productLine_2.getText().toString().trim().replaceAll("[^-.0-9]", "")));
                } catch (NumberFormatException ne) {

                }
                try {
                    productPrice = String.valueOf(Double.parseDouble(holder.productLine_3.getText().toString().trim().replaceAll("[^-.0-9]", "")));
                } catch (NumberFormatException ne) {

                }

                newInvItemPreference.updateInvoiceData(mContext, new NewInvItem(productNameStg, productDescriptionStg, productName, productPrice), position);

            }
        }));


        // The adapter's list and the row itself are not changed here; the entry goes through
        // removeInvoiceData for the bound position, and UpdateInvoice is then started with a slide
        // transition.
        holder.productDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // shared preference to  Clear Data
                SharedPreferences sharedPreferences = mContext.getSharedPreferences("SaveAndContinue", Context.MODE_PRIVATE);
                final SharedPreferences.Editor editor = sharedPreferences.edit();
                // clear() removes every key in "SaveAndContinue", not only this row's; apply()
                // updates memory at once and writes to disk in the background.
                editor.clear();
                editor.apply();

                newInvItemPreference.removeInvoiceData(mContext, position);
                mContext.startActivity(new Intent(mContext, UpdateInvoice.class));
                activity.overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
            }
        });

        // Runs whenever quantity loses focus: the preferences are always cleared, but
        // UpdateInvoice starts only when both quantity and price have text, so with either empty
        // the user stays on this screen.
        holder.productLine_2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if(!hasFocus ){


                        // shared preference to  Clear Data
                        SharedPreferences sharedPreferences = mContext.getSharedPreferences("SaveAndContinue", Context.MODE_PRIVATE);
                        final SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.clear();
                        editor.apply();


                    if(!holder.productLine_2.getText().toString().trim().isEmpty() &&
                            !holder.productLine_3.getText().toString().trim().isEmpty()) {
                        mContext.startActivity(new Intent(mContext, UpdateInvoice.class));
                        activity.overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                    }
                }

            }
        });

        // Same handling as the quantity field when price loses focus.
        holder.productLine_3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if(!hasFocus){

                    SharedPreferences sharedPreferences = mContext.getSharedPreferences("SaveAndContinue", Context.MODE_PRIVATE);
                    final SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.clear();
                    editor.apply();

                    if(!holder.productLine_2.getText().toString().trim().isEmpty() &&
                            !holder.productLine_3.getText().toString().trim().isEmpty()) {
                        mContext.startActivity(new Intent(mContext, UpdateInvoice.class));
                        activity.overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                    }
                }

            }
        });


        // Focus goes to the name if it is empty, otherwise to the description if that is empty; a
        // row with both filled requests nothing.
        if(holder.productLine_1.getText().toString().trim().isEmpty()){
            holder.productLine_1.setCursorVisible(true);
            holder.productLine_1.requestFocus();
        }
        else if(holder.productLine_5.getText().toString().trim().isEmpty()){
            holder.productLine_5.setCursorVisible(true);
            holder.productLine_5.requestFocus();
        }



    }

    /**
     * Scales by 10^places, rounds with Math.round and scales back: round(7.4567, 2) gives 745.67,
     * then 746, then 7.46. Places 0 gives a whole number, and a negative places throws. Math.round
     * rounds halves upward, so round(-0.125, 2) gives -12.5, then -12, then -0.12.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    /**
     * Records the watcher on the holder before returning it, so the holder's next bind can detach
     * it. A watcher attached without passing through here would stay on the field after the row is
     * recycled.
     */
    private TextWatcher watch(MyViewHolder holder, TextWatcher watcher) {
        holder.watchers.add(watcher);
        return watcher;
    }

    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            // Only a row at a position beyond any animated so far gets the bottom_up animation.
            // lastPosition never goes down, so scrolling back to earlier rows, or rebinding a row
            // already shown, does not animate.
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.bottom_up);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }


}
