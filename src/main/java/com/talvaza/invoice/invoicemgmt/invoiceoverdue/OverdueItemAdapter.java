/*
 * Shows a RecyclerView list of overdue invoices, with each row built from the overdue_menu layout.
 * Binding a row extracts a short currency code, writes the client name and a due amount rounded to
 * two decimals, and wires two click targets. Both click targets start RecordPayment with the
 * invoice id, company id, total amount and full currency text as extras. The Context given to the
 * constructor must be an Activity, because binding casts it so that the launch can use a custom
 * transition.
 */
package com.talvaza.invoice.invoicemgmt.invoiceoverdue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.invoicemgmt.invoicepaymentrecord.activity.RecordPayment;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OverdueItemAdapter extends RecyclerView.Adapter<OverdueItemAdapter.MyViewHolder> {
    private Context mContext;
    Activity activity;
    private List<OverdueItem> overdueItemList;
    /**
     * Shared across all binds: each bind overwrites it and reads it back at once, so it never
     * carries a value between rows.
     */
    String invCurrency;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView Line_1, Line_2, Line_3;
        public LinearLayout linRecordPayment;
        public ImageButton recordPayment;

        public MyViewHolder(View view) {
            super(view);
            Line_1 = (TextView) view.findViewById(R.id.line_1);
            Line_2 = (TextView) view.findViewById(R.id.line_2);
            Line_3 = (TextView) view.findViewById(R.id.line_3);
            linRecordPayment = (LinearLayout) view.findViewById(R.id.lin_record_payment);
            recordPayment = (ImageButton) view.findViewById(R.id.record_payment);
        }
    }

    public OverdueItemAdapter(Context mContext, List<OverdueItem> overdueItemList) {
        this.mContext = mContext;
        this.overdueItemList = overdueItemList;
    }

    @Override
    public int getItemCount() {
        return overdueItemList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.overdue_menu, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Throws ClassCastException when the adapter was built with a Context that is not an
        // Activity.
        activity = (Activity) mContext;
        final OverdueItem rowItem = overdueItemList.get(position);
        // Takes the text inside the first pair of parentheses in the currency string, so "Euro
        // (EUR)" gives "EUR". With no parentheses, the whole currency string is used.
        Pattern MY_PATTERN = Pattern.compile("\\(.*?\\)");
        Matcher mat = MY_PATTERN.matcher(rowItem.getOverdueInvCurrency());
        if (mat.find()) {
            // The matched group still includes both parentheses, and subSequence(1, length-1)
            // strips them.
            invCurrency = String.valueOf(mat.group().subSequence(1, mat.group().length() - 1));
        } else {
            invCurrency = rowItem.getOverdueInvCurrency();
        }
        holder.Line_1.setText("\u25A1 " + rowItem.getOverdueClientName());
        holder.Line_2.setText("Amount Due : ");
        double amtPaid = Double.parseDouble(rowItem.getOverdueInvDAmount());
        // Example: a due amount of "120.456" with currency "Euro (EUR)" shows "EUR 120.46".
        // Because a double is printed, 120 shows as "120.0".
        holder.Line_3.setText(invCurrency + " " + round(amtPaid, 2));
        holder.linRecordPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RecordPayment.class);
                intent.putExtra("invoiceId", String.valueOf(rowItem.getOverdueInvId()));
                intent.putExtra("invoiceComId", String.valueOf(rowItem.getOverdueInvComId()));
                // The total is sent rather than the due amount, because RecordPayment subtracts
                // the locally recorded payments itself.
                intent.putExtra("invoiceTAmt", rowItem.getOverdueInvTAmount());
                // The full currency text is passed on, and RecordPayment repeats the parenthesis
                // extraction.
                intent.putExtra("invoiceCurrency", rowItem.getOverdueInvCurrency());
                mContext.startActivity(intent);
                activity.overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
            }
        });
        // The image button launches the same screen with the same extras as a tap on the
        // record-payment area.
        holder.recordPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RecordPayment.class);
                intent.putExtra("invoiceId", String.valueOf(rowItem.getOverdueInvId()));
                intent.putExtra("invoiceComId", String.valueOf(rowItem.getOverdueInvComId()));
                intent.putExtra("invoiceTAmt", rowItem.getOverdueInvTAmount());
                intent.putExtra("invoiceCurrency", rowItem.getOverdueInvCurrency());
                mContext.startActivity(intent);
                activity.overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
            }
        });


    }

    /**
     * Scales the value by 10^places, rounds half up with Math.round, then scales back. Example:
     * 7.126 with places 2 gives 712.6, then 713, then 7.13. A negative places value throws
     * IllegalArgumentException.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }
}
