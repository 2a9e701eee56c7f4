/*
 * Shows a searchable list of clients in a RecyclerView and, on tap, records the chosen client and
 * opens NewInvoice. Two lists are kept: mArrayList is the full source that every search runs over,
 * and clientItemList is what is currently displayed, replaced by each filter result. Binding fills
 * two text lines per client and attaches a click handler. That handler first clears the
 * "SaveAndContinue" preferences, then stores the client's id and name in "SelectedClient" before
 * starting the next screen.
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
import com.talvaza.invoice.invoicemgmt.invoicehistory.activity.NewInvoice;

import java.util.ArrayList;
import java.util.List;

public class SelectClientItemAdapter extends RecyclerView.Adapter<SelectClientItemAdapter.MyViewHolder> implements Filterable {

    private Context mContext;
    /**
     * Rows currently shown; getItemCount and onBindViewHolder read it, and publishResults swaps it
     * for the filtered list.
     */
    private List<ClientItem> clientItemList;
    /**
     * Full unfiltered list; filtering never changes it, and an empty query shows it again.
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
     * The context must be an Activity, since binding casts it to call overridePendingTransition.
     */
    public SelectClientItemAdapter(Context mContext, List<ClientItem> clientItemList, List<ClientItem> mArrayList) {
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

        activity = (Activity) mContext;
        final ClientItem rowItem = clientItemList.get(position);
        holder.clientLine_1.setText(rowItem.getClientName());
        // The second line joins first and last name with one space, e.g. "Ana" and "Ruiz" give
        // "Ana Ruiz".
        holder.clientLine_2.setText(rowItem.getClientFname()+" "+rowItem.getClientLname());

        holder.selectClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences preferences = mContext.getSharedPreferences("SaveAndContinue", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // Wipes every key in "SaveAndContinue" before the new client is recorded; apply
                // writes in the background.
                editor.clear();
                editor.apply();

                SharedPreferences selectedClient = mContext.getSharedPreferences("SelectedClient", Context.MODE_PRIVATE);
                SharedPreferences.Editor sharedClient = selectedClient.edit();
                // The id is turned into text by concatenation, so id 42 is stored as "42".
                sharedClient.putString("clientId",rowItem.getId()+"");
                sharedClient.putString("clientName",rowItem.getClientName());
                // commit writes synchronously, so the selection is saved before NewInvoice is
                // launched.
                sharedClient.commit();

                mContext.startActivity(new Intent(mContext, NewInvoice.class));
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
                final List<ClientItem> result;
                // An empty query returns the full list object itself rather than a copy.
                if (charString.isEmpty()) {
                    result = mArrayList;
                } else {
                    List<ClientItem> filteredList = new ArrayList<>();
                    for (ClientItem row : mArrayList) {

                        // Matches when the name contains the query with case ignored, e.g. "ac"
                        // and "AC" both match "Acme Ltd".
                        if (row.getClientName().toUpperCase().contains(charString.toUpperCase()) || row.getClientName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }
                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the UI thread after filtering; notifyDataSetChanged redraws all rows
                // from the new list.
                clientItemList = (ArrayList<ClientItem>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
