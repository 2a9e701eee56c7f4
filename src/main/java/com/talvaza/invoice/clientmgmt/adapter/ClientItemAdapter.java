/*
 * Binds a list of client records to RecyclerView rows, showing the name, optional address lines,
 * mobile and tax number. Each row's action button opens a popup with edit and delete buttons. Edit
 * starts UpdateClient with the selected record. Delete sends a POST to the server through Volley;
 * after the server confirms, it removes the client from the local InvoiceDb and starts
 * ManageClient. The popup handlers read the record from the shared rowItem field, which is set
 * each time a popup opens. The activity, progress dialog and database helper are created again on
 * every bind.
 */
package com.talvaza.invoice.clientmgmt.adapter;

import com.talvaza.invoice.helper.AppUrl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talvaza.invoice.R;
import com.talvaza.invoice.clientmgmt.activity.ManageClient;
import com.talvaza.invoice.clientmgmt.activity.UpdateClient;
import com.talvaza.invoice.database.InvoiceDb;
import com.talvaza.invoice.other.JSONParserVolley;

import dmax.dialog.SpotsDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientItemAdapter extends RecyclerView.Adapter<ClientItemAdapter.MyViewHolder> {
    private Context mContext;
    private List<ClientItem> clientItemList;
    /**
     * These three are assigned only in onBindViewHolder, so they stay null until the first row is
     * bound; the popup and delete code depend on that having happened.
     */
    SpotsDialog progressDialog;
    Activity activity;
    InvoiceDb invoiceDb;
    /**
     * The record whose popup was opened last; the edit and delete handlers read this field when
     * clicked, not a value captured when the popup was built.
     */
    ClientItem rowItem;
    /**
     * One queue is created lazily with the application context and shared by every adapter
     * instance, so it does not keep a particular activity alive.
     */
    private static RequestQueue requestQueue;
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView addressLine_1, addressLine_2, addressLine_3, addressLine_4, addressLine_5;
        public ImageButton actionAddress;
        public LinearLayout actionLinear;

        public MyViewHolder(View view) {
            super(view);
            addressLine_1 = (TextView) view.findViewById(R.id.address_line_1);
            addressLine_2 = (TextView) view.findViewById(R.id.address_line_2);
            addressLine_3 = (TextView) view.findViewById(R.id.address_line_3);
            addressLine_4= (TextView) view.findViewById(R.id.address_line_4);
            addressLine_5= (TextView) view.findViewById(R.id.address_line_5);
            actionAddress= (ImageButton) view.findViewById(R.id.action_address);
            actionLinear= (LinearLayout) view.findViewById(R.id.actionLinear);
        }
    }

    /**
     * The context must be an Activity, because binding casts it; the list is kept as the same
     * object, and getItemCount reads its size.
     */
    public ClientItemAdapter(Context mContext, List<ClientItem> clientItemList) {
        this.mContext = mContext;
        this.clientItemList = clientItemList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.client_menu, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Throws ClassCastException if the adapter was built with a context that is not an
        // Activity.
        activity=(Activity)mContext;
        progressDialog=new SpotsDialog(mContext);
        invoiceDb=new InvoiceDb(mContext);

        final ClientItem rowItem_1 = clientItemList.get(position);

        holder.addressLine_1.setText(rowItem_1.getClientName());
        holder.addressLine_2.setVisibility(View.GONE);
        holder.addressLine_3.setVisibility(View.GONE);
        holder.addressLine_4.setVisibility(View.GONE);
        holder.addressLine_5.setVisibility(View.GONE);

        if(!rowItem_1.getClientAddrLine_1().isEmpty() && !rowItem_1.getClientAddrLine_2().isEmpty() && !rowItem_1.getClientAddrLocality().isEmpty()){
            holder.addressLine_2.setVisibility(View.VISIBLE);
            holder.addressLine_2.setText(rowItem_1.getClientAddrLine_1()+", "+rowItem_1.getClientAddrLine_2()+", "+rowItem_1.getClientAddrLocality());
        }

        // Gives text such as "City, State - 12345", and only when city, state and zip are all
        // present.
        if(!rowItem_1.getClientAddrCity().isEmpty() && !rowItem_1.getClientAddrState().isEmpty() && !rowItem_1.getClientAddrZipcode().isEmpty()){
            holder.addressLine_3.setVisibility(View.VISIBLE);
            holder.addressLine_3.setText(rowItem_1.getClientAddrCity()+", "+rowItem_1.getClientAddrState()+" - "+rowItem_1.getClientAddrZipcode());
        }

        if(!rowItem_1.getClientMobile().isEmpty()){
            holder.addressLine_4.setVisibility(View.VISIBLE);
            holder.addressLine_4.setText("Mobile : "+rowItem_1.getClientMobile());
        }

        // The listener captures this holder and the position it had at bind time; that position
        // later becomes the request code for the edit screen.
        holder.actionAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionAdrressDialog(mContext,holder.actionAddress,rowItem_1,position);
            }
        });

        if(!rowItem_1.getClientCgtId().isEmpty() && !rowItem_1.getClientCgtId().equals("0") && !rowItem_1.getClientAddrCountry().isEmpty()){

            // Indian clients show a GST number, all others a generic tax number
            String country=rowItem_1.getClientAddrCountry().toLowerCase();
            // The check is case-insensitive, so "IND", "India" and "INDIA" all match.
            if(country.equals("ind") || country.startsWith("india")){
                holder.addressLine_5.setVisibility(View.VISIBLE);
                holder.addressLine_5.setText("Gst No. : "+rowItem_1.getClientCgtId());
            }else {
                holder.addressLine_5.setVisibility(View.VISIBLE);
                holder.addressLine_5.setText("Tax No. : "+rowItem_1.getClientCgtId());
            }
        }
    }

    @Override
    public int getItemCount() {
        return clientItemList.size();
    }

    private PopupWindow actionAdrressDialog(Context context, final ImageButton actionBtn, ClientItem rowItem, final Integer position){
        this.rowItem = rowItem;
        this.rowItem = clientItemList.get(position);
        final PopupWindow dialog_AllergiesSelect = new PopupWindow(context);
        final View v = View.inflate(context, R.layout.common_action_popup, null);

        dialog_AllergiesSelect.setContentView(v);
        dialog_AllergiesSelect.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        dialog_AllergiesSelect.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Being focusable, together with a non-null background, lets a touch outside the popup or
        // the back key dismiss it.
        dialog_AllergiesSelect.setFocusable(true);
        dialog_AllergiesSelect.setBackgroundDrawable(new BitmapDrawable());

        final Rect location = locateView(actionBtn);

        // The show is delayed by 100 ms and skipped if the activity is finishing, because showing
        // a window on an activity that is going away throws.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (!activity.isFinishing()) {
                            // locateView returns screen coordinates, so the popup's top edge lands
                            // at the button's bottom edge.
                            dialog_AllergiesSelect.showAtLocation(v, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, location.bottom);

                        }
                    }
                });
            }
        }, 100L);

        ImageButton editBtn = (ImageButton) v.findViewById(R.id.edit);
        ImageButton delBtn = (ImageButton) v.findViewById(R.id.delete);
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext,UpdateClient.class);
                // The whole record is passed as a Serializable extra; the adapter position is the
                // request code, so onActivityResult can tell which row was edited.
                intent.putExtra("ClientDetails",ClientItemAdapter.this.rowItem);
                ((Activity)mContext).startActivityForResult(intent,position);
                activity.overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
            }
        });
        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Client" becomes the selTable value on the server; the id is the int id of the
                // current rowItem, turned into a string.
                deleteDetails("Client",String.valueOf(ClientItemAdapter.this.rowItem.getId()));
            }
        });
        return dialog_AllergiesSelect;
    }

    /**
     * Shows the progress dialog, then posts selTable and id as form fields. Each path (success,
     * server-reported failure and network error) dismisses the dialog before acting on the result.
     */
    private void deleteDetails(final String selTable, final String clientId){
        progressDialog.show();
        final String url=AppUrl.Base_Url + AppUrl.Api + AppUrl.Delete_Api;

        StringRequest stringRequest=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                JSONParserVolley jsonParserVolley =new JSONParserVolley(response);
                JSONObject jsonObject=jsonParserVolley.JSONParseVolley();
                try {
                    String error=jsonObject.getString("error");
                    // The flag is compared as a string, so any value other than "false" counts as
                    // failure and shows the server's msg.
                    if(error.equals("false")){
                        // The value is not used, but getString throws JSONException if msg is
                        // missing, which skips the local delete and the screen change.
                        jsonObject.getString("msg");
                        // The local row is removed only after the server confirms; clientId is
                        // parsed back into the int it was built from.
                        invoiceDb.deleteClient(Integer.parseInt(clientId));
                        mContext.startActivity(new Intent(mContext,ManageClient.class));
                        activity.overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                    }else{
                        Toast.makeText(mContext, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(mContext, "Unable to delete client", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String,String> hashMap=new HashMap<>();
                hashMap.put("selTable",selTable);
                hashMap.put("id",clientId);
                return hashMap;
            }
        };
        if(requestQueue==null) requestQueue= Volley.newRequestQueue(mContext.getApplicationContext());
        requestQueue.add(stringRequest);
    }

    /**
     * Returns the view's bounds in screen pixels, or null if the view is null or its location
     * cannot be read. For example, a 48×48 button at (40, 300) yields left 40, top 300, right 88
     * and bottom 348.
     */
    public static Rect locateView(View v)
    {
        int[] loc_int = new int[2];
        if (v == null) return null;
        try
        {
            v.getLocationOnScreen(loc_int);
        } catch (NullPointerException npe)
        {
            return null;
        }
        Rect location = new Rect();
        location.left = loc_int[0];
        location.top = loc_int[1];
        location.right = location.left + v.getWidth();
        location.bottom = location.top + v.getHeight();
        return location;
    }

}
