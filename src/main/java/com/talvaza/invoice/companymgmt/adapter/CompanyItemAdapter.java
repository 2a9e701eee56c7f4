/*
 * Shows companies in a RecyclerView list, one selectable row each, and lets the user pick, edit or
 * delete a company. Each row shows the name plus optional address, mobile and tax-number lines,
 * and the radio choice is saved as "position" and "companyId" in the "SelectedCompany" shared
 * preferences. The row's action button opens a popup. Edit starts UpdateCompany for a result.
 * Delete posts to the server's delete endpoint and, on success, calls InvoiceDb's delete methods
 * for the company's invoices, quotations, clients, products and the company itself, then opens
 * ManageCompany. The activity, progress dialog and database fields are assigned in
 * onBindViewHolder, so the popup and delete callbacks rely on at least one bind having run.
 */
package com.talvaza.invoice.companymgmt.adapter;

import com.talvaza.invoice.helper.AppUrl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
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
import com.talvaza.invoice.companymgmt.activity.ManageCompany;
import com.talvaza.invoice.companymgmt.activity.UpdateCompany;
import com.talvaza.invoice.database.InvoiceDb;
import com.talvaza.invoice.invoicemgmt.invoicehistory.adapter.invoice.InvHistoryItem;
import com.talvaza.invoice.other.JSONParserVolley;
import com.talvaza.invoice.quotationmgmt.quotationhistory.adapter.quotation.QuoHistoryItem;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyItemAdapter extends RecyclerView.Adapter<CompanyItemAdapter.MyViewHolder> {

    private Context mContext;
    private List<CompanyItem> companyItemList;
    /**
     * Replaced on every bind; deleteDetails shows and dismisses whichever instance was created
     * last.
     */
    SpotsDialog progressDialog;
    /**
     * Set each time a popup opens; the edit and delete listeners read this field, so they act on
     * the row of the most recently opened popup.
     */
    CompanyItem rowItem;
    /**
     * Cast from mContext, so the adapter must be built with an Activity context.
     */
    Activity activity;
    List<InvHistoryItem> invHistoryArrayList;
    InvoiceDb invoiceDb;
    /**
     * Static, so every adapter instance shares one queue once it has been created.
     */
    private static RequestQueue requestQueue;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView addressLine_1, addressLine_2, addressLine_3, addressLine_4, addressLine_5;
        public ImageButton actionAddress;
        public LinearLayout actionLinear;
        RadioButton rbSelect;

        public MyViewHolder(View view) {
            super(view);
            rbSelect = (RadioButton) view.findViewById(R.id.rb_select);
            addressLine_1 = (TextView) view.findViewById(R.id.address_line_1);
            addressLine_2 = (TextView) view.findViewById(R.id.address_line_2);
            addressLine_3 = (TextView) view.findViewById(R.id.address_line_3);
            addressLine_4 = (TextView) view.findViewById(R.id.address_line_4);
            addressLine_5 = (TextView) view.findViewById(R.id.address_line_5);
            actionAddress = (ImageButton) view.findViewById(R.id.action_address);
            actionLinear = (LinearLayout) view.findViewById(R.id.actionLinear);

        }
    }

    /**
     * Starts at -1 and is overwritten from the saved "position" preference on bind and by radio
     * clicks.
     */
    private int lastCheckedPosition = -1;

    /**
     * The list is kept by reference, and getItemCount reads its current size.
     */
    public CompanyItemAdapter(Context mContext, List<CompanyItem> companyItemList) {
        this.mContext = mContext;
        this.companyItemList = companyItemList;
    }

    @Override
    public int getItemCount() {
        return companyItemList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.company_menu, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        activity = (Activity) mContext;
        progressDialog = new SpotsDialog(mContext);
        invoiceDb = new InvoiceDb(mContext);
        final CompanyItem rowItem = companyItemList.get(position);
        holder.addressLine_1.setText(rowItem.getCompanyName());
        // Holders are recycled, so all optional lines are hidden first; otherwise a previous
        // company's text would stay visible on this row.
        holder.addressLine_2.setVisibility(View.GONE);
        holder.addressLine_3.setVisibility(View.GONE);
        holder.addressLine_4.setVisibility(View.GONE);
        holder.addressLine_5.setVisibility(View.GONE);
        // The street line appears only when all three parts are non-empty, e.g. "12 Main St",
        // "Block B", "Old Town" gives "12 Main St, Block B, Old Town". The getters must not return
        // null, or isEmpty throws.
        if (!rowItem.getCompanyAddrLine_1().isEmpty() && !rowItem.getCompanyAddrLine_2().isEmpty() && !rowItem.getCompanyAddrLocality().isEmpty()) {
            holder.addressLine_2.setVisibility(View.VISIBLE);
            holder.addressLine_2.setText(rowItem.getCompanyAddrLine_1() + ", " + rowItem.getCompanyAddrLine_2() + ", " + rowItem.getCompanyAddrLocality());
        }
        // Likewise all three must be present, e.g. city "Springfield", state "ST", zip "12345"
        // gives "Springfield, ST - 12345".
        if (!rowItem.getCompanyAddrCity().isEmpty() && !rowItem.getCompanyAddrState().isEmpty() && !rowItem.getCompanyAddrZipcode().isEmpty()) {
            holder.addressLine_3.setVisibility(View.VISIBLE);
            holder.addressLine_3.setText(rowItem.getCompanyAddrCity() + ", " + rowItem.getCompanyAddrState() + " - " + rowItem.getCompanyAddrZipcode());
        }
        if (!rowItem.getCompanyMobile().isEmpty()) {
            holder.addressLine_4.setVisibility(View.VISIBLE);
            holder.addressLine_4.setText("Mobile : " + rowItem.getCompanyMobile());
        }
        final SharedPreferences selectedComPreferences = mContext.getSharedPreferences("SelectedCompany", Context.MODE_PRIVATE);
        String posStr = selectedComPreferences.getString("position", "");
        // A stored value that is not a number would make parseInt throw NumberFormatException.
        if (!posStr.isEmpty()) {
            lastCheckedPosition = Integer.parseInt(posStr);
        }

        // The check is made by company id rather than by position, so the radio mark follows the
        // saved company and not a list slot.
        if (String.valueOf(rowItem.getId()).equals(selectedComPreferences.getString("companyId", ""))) {
            holder.rbSelect.setChecked(true);
        } else {
            holder.rbSelect.setChecked(false);
        }
        holder.rbSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rebinding every row lets the id comparison above uncheck the previous choice.
                // The rebind runs in a later layout pass, after commit has stored the new id.
                lastCheckedPosition = position;
                notifyItemRangeChanged(0, companyItemList.size());
                SharedPreferences.Editor editor = selectedComPreferences.edit();
                editor.putString("position", String.valueOf(position));
                editor.putString("companyId", String.valueOf(rowItem.getId()));
                editor.commit();
            }

        });

        holder.actionAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                actionAdrressDialog(mContext, holder.actionAddress, rowItem, position);
            }
        });
        // The tax line needs a non-empty id that is not "0" and a non-empty country.
        if (!rowItem.getCompanyCgtId().isEmpty() && !rowItem.getCompanyCgtId().equals("0") && !rowItem.getCompanyAddrCountry().isEmpty()) {
            // matches tests the whole lowercased country: "India" and "IND" both match and show
            // "Gst No.", while "Indonesia" fails because "onesia" is not "ia..." and so shows "Tax
            // No.".
            if (rowItem.getCompanyAddrCountry().toLowerCase().matches("ind(ia.*)?")) {
                holder.addressLine_5.setVisibility(View.VISIBLE);
                holder.addressLine_5.setText("Gst No. : " + rowItem.getCompanyCgtId());
            } else {

                holder.addressLine_5.setVisibility(View.VISIBLE);
                holder.addressLine_5.setText("Tax No. : " + rowItem.getCompanyCgtId());
            }
        }

    }

    private PopupWindow actionAdrressDialog(final Context context, final ImageButton menuButton, final CompanyItem rowItem, final Integer position) {
        this.rowItem = rowItem;
        // This replaces the argument just stored with the list entry at the clicked position.
        this.rowItem = companyItemList.get(position);
        final PopupWindow popup = new PopupWindow(context);
        final View layout = View.inflate(context, R.layout.common_action_popup, null);
        popup.setContentView(layout);
        popup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        // A focusable popup needs a background drawable for outside touches to dismiss it on older
        // platform versions.
        popup.setBackgroundDrawable(new BitmapDrawable());
        // The button's screen bounds provide the y offset for placing the popup.
        final Rect location = locateView(menuButton);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Showing a window for a finishing activity would fail, so the popup is skipped in
                // that case.
                if (!activity.isFinishing()) {
                    // show the popup just below the action button after a short delay
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // With TOP gravity and y = location.bottom, the full-width popup's top
                            // edge sits at the button's bottom screen coordinate.
                            popup.showAtLocation(layout, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, location.bottom);
                        }
                    }, 100L);
                }

            }
        });

        ImageButton edit = (ImageButton) layout.findViewById(R.id.edit);
        ImageButton delete = (ImageButton) layout.findViewById(R.id.delete);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent editCompany = new Intent(mContext, UpdateCompany.class);
                // putExtra with a CompanyItem requires the class to be Serializable or Parcelable.
                editCompany.putExtra("CompanyDetails", CompanyItemAdapter.this.rowItem);
                ((Activity) mContext).startActivityForResult(editCompany, position);
                activity.overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);

            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDetails("Company", String.valueOf(CompanyItemAdapter.this.rowItem.getId()));

            }
        });
        return popup;

    }

    /**
     * Sends selTable and id as POST form fields. The progress dialog stays up until either the
     * response or the error callback runs.
     */
    private void deleteDetails(final String selTable, final String id) {
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppUrl.Base_Url + AppUrl.Api + AppUrl.Delete_Api,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        JSONObject obj = new JSONParserVolley(response).JSONParseVolley();

                        try {
                            // getString also turns a JSON boolean false into "false", so both
                            // forms count as success.
                            if (obj.getString("error").equals("false")) {
                                obj.getString("msg");
                                SharedPreferences selectedComPreferences = mContext.getSharedPreferences("SelectedCompany", Context.MODE_PRIVATE);
                                String companyId = selectedComPreferences.getString("companyId", "");
                                // Deleting the selected company clears the whole preferences file,
                                // both the position and the id, so no row is left marked.
                                if (id.equals(companyId)) {
                                    SharedPreferences.Editor editor = selectedComPreferences.edit();
                                    editor.clear();
                                    editor.commit();
                                }
                                SQLiteDatabase db = invoiceDb.getWritableDatabase();
                                // Counts every row in inv_manage_history, not just this company's.
                                // Invoice lines are only looked up when the table has at least one
                                // row.
                                Cursor cursorHis = db.rawQuery("SELECT count(*) FROM inv_manage_history ", null);
                                cursorHis.moveToFirst();
                                int mhCount = cursorHis.getInt(0);
                                cursorHis.close();
                                if (mhCount > 0) {
                                    // The invoice ids are read before
                                    // deleteInvoiceHistoryByCompanyId runs; deleting the history
                                    // first would leave no ids to find the products and payments
                                    // by.
                                    invHistoryArrayList = new ArrayList<InvHistoryItem>(invoiceDb.getAllInvoiceHistory(id));
                                    // Each invoice's items and payments are keyed by that invoice's
                                    // id, not by the company id.
                                    for (InvHistoryItem invHistoryItem : invHistoryArrayList) {
                                        invoiceDb.deleteInvoiceProductByInvoiceId(invHistoryItem.getId());
                                        invoiceDb.deleteInvoicePaymentByInvoiceId(invHistoryItem.getId());
                                    }
                                }
                                invoiceDb.deleteInvoiceHistoryByCompanyId(String.valueOf(id));
                                // The company's quotations and their items go with it as well.
                                for (QuoHistoryItem quoHistoryItem : invoiceDb.getAllQuotationHistory(id)) {
                                    invoiceDb.deleteQuotationProductByQuotationId(quoHistoryItem.getId());
                                }
                                invoiceDb.deleteQuotationHistoryByCompanyId(String.valueOf(id));
                                invoiceDb.deleteClientByCompanyId(String.valueOf(id));
                                invoiceDb.deleteProductByCompanyId(String.valueOf(id));
                                // id came from String.valueOf of the company's id, so parsing it
                                // back gives the same number.
                                invoiceDb.deleteCompany(Integer.parseInt(id));
                                // The screen is refreshed by starting ManageCompany rather than by
                                // changing companyItemList.
                                Intent manageCompany = new Intent(mContext, ManageCompany.class);
                                mContext.startActivity(manageCompany);
                                activity.overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);

                            } else {
                                // When the server reports an error, its message is shown and
                                // nothing local is deleted.
                                Toast.makeText(mContext, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // The dialog was already dismissed at the start of onResponse, so a
                            // parse failure only logs.
                            e.printStackTrace();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Runs for network failures and error HTTP responses; no local data is
                        // touched.
                        progressDialog.dismiss();
                        Toast.makeText(mContext, "Unable to delete. Please check your connection and try again.", Toast.LENGTH_SHORT).show();

                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Volley encodes these pairs as the form body of the POST.
                Map<String, String> map = new HashMap<String, String>();
                map.put("selTable", selTable);
                map.put("id", id);
                return map;
            }
        };

        if (requestQueue == null) {
            // The queue is built from the application context, so the shared static reference does
            // not hold on to an activity.
            requestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        }
        requestQueue.add(stringRequest);

    }

    /**
     * Returns the on-screen bounds of the given view, or null if they can't be determined.
     *
     * @param v
     * @return
     */

    public static Rect locateView(View v) {
        // Example: a 48x48 view at screen position (40, 300) gives the rect left 40, top 300,
        // right 88, bottom 348.
        int location[] = new int[2];

        if (v == null) return null;

        try {
            v.getLocationOnScreen(location);
        } catch (NullPointerException npe) {
            return null;
        }

        Rect rect = new Rect();
        rect.left = location[0];
        rect.top = location[1];
        rect.right = rect.left + v.getWidth();
        rect.bottom = rect.top + v.getHeight();
        return rect;
    }

}
