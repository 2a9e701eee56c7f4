/*
 * Lists clients for selection while an invoice is being updated. Tapping a row clears the
 * "SaveAndContinue" preferences, saves the client's id and name under "USelectedClient" and opens
 * UpdateInvoice. The adapter displays clientItemList and searches mArrayList, the complete list
 * passed in. getFilter builds a Filter whose result replaces the displayed list and refreshes the
 * view. Each row shows the client name on its first line and the contact's first and last name on
 * the second.
 */
package com.talvaza.invoice.invoicemgmt.selectclient;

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
import com.talvaza.invoice.clientmgmt.adapter.ClientItem;
import com.talvaza.invoice.invoicemgmt.invoicehistory.activity.UpdateInvoice;

import java.util.ArrayList;
import java.util.List;

public class UselectClientItemAdapter extends RecyclerView.Adapter<UselectClientItemAdapter.MyViewHolder> implements Filterable {

    private Context mContext;
    /**
     * Displayed rows; publishResults replaces this list wholesale after each search, so positions
     * refer to the latest filtered list.
     */
    private List<ClientItem> clientItemList;
    /**
     * Source for every search; filtering reads it but never alters it.
     */
    private List<ClientItem> mArrayList;
    private Activity activity;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView clientLine_1, clientLine_2;
        public LinearLayout selectClient;

        public MyViewHolder(View view) {
            super(view);

            selectClient = (LinearLayout) view.findViewById(R.id.select_client);
            clientLine_1 = (TextView) view.findViewById(R.id.client_line_1);
            clientLine_2 = (TextView) view.findViewById(R.id.client_line_2);
        }
    }

    /**
     * Both list references are kept as given, and mContext has to be an Activity for the cast in
     * onBindViewHolder.
     */
    public UselectClientItemAdapter(Context mContext, List<ClientItem> clientItemList, List<ClientItem> mArrayList) {
        this.mContext = mContext;
        this.clientItemList = clientItemList;
        this.mArrayList = mArrayList;
    }

    @Override
    public int getItemCount() {
        return clientItemList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.select_client_menu, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // The cast is repeated on every bind and throws ClassCastException if the adapter was
        // built with a context that is not an Activity.
        activity = (Activity) mContext;
        final ClientItem rowItem = clientItemList.get(position);
        holder.clientLine_1.setText(rowItem.getClientName());
        holder.clientLine_2.setText(rowItem.getClientFname() + " " + rowItem.getClientLname());

        holder.selectClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing "SaveAndContinue" first drops every key stored there before a client is
                // chosen.
                SharedPreferences preferences = mContext.getSharedPreferences("SaveAndContinue", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.clear();
                editor.apply();

                // Uses a separate "USelectedClient" file, so this selection does not overwrite the
                // one kept in "SelectedClient".
                SharedPreferences selectedClient = mContext.getSharedPreferences("USelectedClient", Context.MODE_PRIVATE);
                SharedPreferences.Editor sharedClient = selectedClient.edit();
                sharedClient.putString("clientId", rowItem.getId() + "");
                sharedClient.putString("clientName", rowItem.getClientName());
                // Synchronous commit, so the id (e.g. 9 stored as "9") and the name are on disk
                // before UpdateInvoice starts.
                sharedClient.commit();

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
                final List<ClientItem> resultList;
                // With an empty query, the full list object is shown again, not a copy.
                if (charString.isEmpty()) {
                    resultList = mArrayList;
                } else {
                    List<ClientItem> filteredList = new ArrayList<>();
                    for (ClientItem row : mArrayList) {

                        // Case-insensitive substring test on the client name only; query "smi"
                        // keeps "Smith & Co" but not a client whose contact person is named Smith.
                        if (row.getClientName().toUpperCase().contains(charString.toUpperCase()) || row.getClientName().toLowerCase().contains(charString.toLowerCase())) {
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
                // Swaps the displayed list and redraws every row via notifyDataSetChanged.
                clientItemList = (ArrayList<ClientItem>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
