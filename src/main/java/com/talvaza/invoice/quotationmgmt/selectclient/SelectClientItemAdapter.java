/*
 * Lists clients in a RecyclerView with a name search, and turns a tap into the client choice for
 * the new-quotation screen. A tap empties the "QuoSaveAndContinue" preferences, writes the
 * client's id and name into "QuoSelectedClient", then opens NewQuotation. The Filter switches the
 * shown list between the full list and a name-matched subset, and then rebinds the rows.
 */
package com.talvaza.invoice.quotationmgmt.selectclient;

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
import com.talvaza.invoice.quotationmgmt.quotationhistory.activity.NewQuotation;

import java.util.ArrayList;
import java.util.List;

public class SelectClientItemAdapter extends RecyclerView.Adapter<SelectClientItemAdapter.MyViewHolder> implements Filterable {

    private Context mContext;
    /**
     * These are the rows on screen. Each filter result replaces this list, and getItemCount and
     * onBindViewHolder follow it.
     */
    private List<ClientItem> clientItemList;
    /**
     * This is the full list every search runs over. It must be an ArrayList, because an empty
     * query hands back this very list and publishResults casts it to ArrayList.
     */
    private List<ClientItem> mArrayList;
    private Activity activity;

    public SelectClientItemAdapter(Context mContext, List<ClientItem> clientItems, List<ClientItem> arrayList) {
        this.mContext = mContext;
        this.clientItemList = clientItems;
        this.mArrayList = arrayList;
    }

    @Override
    public int getItemCount() {
        return clientItemList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.select_client_menu, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // mContext must be an Activity or this cast throws. The activity is kept for the slide
        // transition after a tap.
        activity = (Activity) mContext;

        // The final rowItem is captured by the listener, so a tap acts on the client bound here
        // until the row is bound again.
        final ClientItem rowItem = clientItemList.get(position);

        holder.clientLine_1.setText(rowItem.getClientName());
        holder.clientLine_2.setText(rowItem.getClientFname() + " " + rowItem.getClientLname());

        holder.selectClient.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

            // clear shared preferences before inserting new data

            SharedPreferences sharedPreferences = mContext.getSharedPreferences("QuoSaveAndContinue", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.clear();
            // apply empties the in-memory preferences at once and writes them to disk in the
            // background.
            editor.apply();
            
            SharedPreferences sharedPreferences_2 = mContext.getSharedPreferences("QuoSelectedClient", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sharedPreferences_2.edit();

            edit.putString("clientId", String.valueOf(rowItem.getId()));
            edit.putString("clientName", rowItem.getClientName());
            
            // commit writes the id and name together as one batch before NewQuotation is started.
            edit.commit();

            Intent resume = new Intent(mContext, NewQuotation.class);
            mContext.startActivity(resume);
            activity.overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
            }
        });
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                
                // Filter runs this on a worker thread and runs publishResults on the UI thread.
                // Only publishResults touches the adapter.
                String charString = charSequence.toString();
                List<ClientItem> resultList;
                
                if (charString.isEmpty()) {
                    
                    resultList = mArrayList;
                    
                } else {
                    
                    ArrayList<ClientItem> filteredList = new ArrayList<>();

                    for (ClientItem clientItem : mArrayList) {
                        
                        // This is a substring match that ignores case, so "ann" matches "JoAnne".
                        // Only getClientName is searched, not the first and last names on the
                        // second line.
                        if (clientItem.getClientName().toUpperCase().contains(charString.toUpperCase())
                                || clientItem.getClientName().toLowerCase().contains(charString.toLowerCase())){

                            filteredList.add(clientItem);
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
                
                // clientItemList now refers to the result, and notifyDataSetChanged rebinds every
                // visible row.
                clientItemList = (ArrayList<ClientItem>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**  View holder class */

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout selectClient;
        public TextView clientLine_1;
        public TextView clientLine_2;

        public MyViewHolder(View view) {
            super(view);

            // These ids must exist in select_client_menu, or findViewById returns null and binding
            // fails.
            selectClient = (LinearLayout) view.findViewById(R.id.select_client);
            clientLine_1 = (TextView) view.findViewById(R.id.client_line_1);
            clientLine_2 = (TextView) view.findViewById(R.id.client_line_2);
        }
    }
}
