/*
 * Pulls companies, clients, products, invoices with their line items and payments, and quotations
 * with their line items from a server, and writes them into the local SQLite database through
 * InvoiceDb. Each list sync shows a progress dialog and sends a Volley array request on one static
 * queue. It reads a "trash" flag from element 0, compares the server count with the local list,
 * and after a 3000 ms delay may drop the local rows of the same owner before a save method walks
 * the array. The save methods parse each element into instance fields that are reused for every
 * record, build an item, pass it on and start the screen whose class name they were given. A
 * company sync also picks a default company in the "SelectedCompany" preferences and then starts
 * client and product syncs for it without a screen, while invoice line items chain into a payment
 * fetch before their screen opens.
 */
package com.talvaza.invoice.syncData;

import com.talvaza.invoice.helper.AppUrl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.util.Base64;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.talvaza.invoice.R;
import com.talvaza.invoice.clientmgmt.adapter.ClientItem;
import com.talvaza.invoice.companymgmt.adapter.CompanyItem;
import com.talvaza.invoice.database.InvoiceDb;
import com.talvaza.invoice.invoicemgmt.invoicehistory.adapter.invoice.InvHistoryItem;
import com.talvaza.invoice.invoicemgmt.invoicehistory.adapter.product.InvProductItem;
import com.talvaza.invoice.invoicemgmt.invoicenew.adapter.NewInvItem;
import com.talvaza.invoice.invoicemgmt.invoicenew.temp.NewInvItemPreference;
import com.talvaza.invoice.invoicemgmt.invoicepaymentrecord.adapter.InvPaymentItem;
import com.talvaza.invoice.productmgmt.adapter.ProductItem;
import com.talvaza.invoice.quotationmgmt.quotationhistory.adapter.product.QuoProductItem;
import com.talvaza.invoice.quotationmgmt.quotationhistory.adapter.quotation.QuoHistoryItem;
import com.talvaza.invoice.quotationmgmt.quotationnew.adapter.NewQuoItem;
import com.talvaza.invoice.quotationmgmt.quotationnew.temp.NewQuoItemPreference;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Public sync methods return as soon as the request is queued, and all database writes and
 * navigation happen later in Volley callbacks. A caller must not expect local tables to have
 * changed when a call returns.
 */
public class AppSyncData {

    /**
     * Used for preferences, intents and the database helper, and also cast to the Activity below,
     * so it must be an Activity.
     */
    private Context mContext;

    private InvoiceDb invoiceDb;

    private SpotsDialog syncDialog;

    NewInvItemPreference newInvItemPreference;

    NewQuoItemPreference newQuoItemPreference;

    private Activity activity;

    public AppSyncData(Context context) {

        mContext = context;

        // The cast throws ClassCastException for any non-Activity context. The Activity is needed
        // after every screen start to call overridePendingTransition.
        activity = ((Activity) context);

        invoiceDb = new InvoiceDb(mContext);

        newInvItemPreference = new NewInvItemPreference();

        newQuoItemPreference = new NewQuoItemPreference();

        // One dialog per instance, shared by every sync on this object. When the company sync
        // queues client and product syncs together, whichever callback runs first dismisses the
        // dialog for both.
        syncDialog = new SpotsDialog(mContext, R.style.dialogSyncTheme);

    }

    /**
     * Static, so every instance of this class queues on the same Volley queue. It is created
     * lazily on first use by getRequestQueue.
     */
    private static RequestQueue sharedRequestQueue;

    /**
     * Builds the queue from the application context rather than mContext, so the static queue,
     * which outlives any instance, does not keep this Activity reachable.
     */
    private RequestQueue getRequestQueue() {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        }
        return sharedRequestQueue;
    }

    //for sync company data from server to device

    String st_userId;

    /**
     * These are scratch fields. Each save loop overwrites them for every JSON element before
     * building an item, so after a sync they hold the values of the last record parsed.
     */
    String st_addCompId;

    String st_addCgtId;
    String st_addCompName;
    String st_addCompAddrLine_1;
    String st_addCompAddrLine_2;
    String st_addCompAddrLocality;
    String st_addCompAddrCity;
    String st_addCompAddrZipcode;
    String st_addCompAddrCountry;
    String st_addCompAddrState;
    String st_addCompEmailid;
    String st_addCompPhone;
    String st_addCompMobile;
    String st_addCompWebsite;

    /**
     * Raw logo bytes decoded from the current record's Base64 c_logo text, or null when that text
     * is empty.
     */
    private byte[] cbyteLogo;

    String st_addCurrency;

    /**
     * count is the number of local company rows for this user and only decides whether those rows
     * are deleted before saving. companyArrayList is used only for its size, actName is the fully
     * qualified class name of the screen to open after saving, and mRelativeLayout anchors the
     * snackbars.
     */
    public void syncCompanyData(String userId, final int count, List<CompanyItem> companyArrayList, final RelativeLayout mRelativeLayout, final String actName) {

        // Shown before the request is queued, and dismissed first thing in both the success and
        // the error callback.
        syncDialog.show();

        // With no request body this JsonArrayRequest is sent as a GET, and the raw user id is
        // appended to the end of the sync path.
        JsonArrayRequest syncCompanyRequest = new JsonArrayRequest(AppUrl.Base_Url + AppUrl.Api + AppUrl.Sync_Company_Api + userId,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {

                        syncDialog.dismiss();

                        JSONObject mJsonObject;

                        try {

                            // Element 0 carries the "trash" flag. An empty array makes
                            // getJSONObject(0) throw JSONException, which ends in the catch below
                            // with no snackbar and no change to the database.
                            mJsonObject = response.getJSONObject(0);

                            String trashStatus = mJsonObject.getString("trash");

                            // A "full" flag means the server has nothing to send, so the local
                            // table is left exactly as it is.
                            if (trashStatus.equals("full")) {

                                Snackbar.make(mRelativeLayout, "No data for sync", Snackbar.LENGTH_SHORT).show();

                            } else {

                                // The sync runs only when the server sends more elements than the
                                // local list holds. For example, 3 remote against 2 local goes
                                // ahead, while 2 against 2 or 1 against 2 shows the snackbar and
                                // changes nothing. Element 0 counts as one of the records, both
                                // here and in the save loop.
                                if (response.length() > companyArrayList.size()) {

                                    // Shown again after the dismiss at the top of the callback, so
                                    // the dialog stays visible during the delay before saving.
                                    syncDialog.show();

                                    Handler handler = new Handler();

                                    // Handler() binds to the looper of the thread running
                                    // onResponse, which Volley makes the main thread. The
                                    // runnable, with its database and UI work, therefore runs on
                                    // that thread 3000 ms later.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {

                                            syncDialog.dismiss();

                                            // When count is 0 there are no local rows to drop, so
                                            // the two branches differ only by the delete and the
                                            // preference reset.
                                            if (count > 0) {

                                                //delete this user's records from company table for sync (other users' companies stay)

                                                SQLiteDatabase db = invoiceDb.getWritableDatabase();
                                                // The delete is keyed on the userId argument of
                                                // syncCompanyData, not on the u_id values carried in
                                                // the response.
                                                db.delete("inv_manage_company", "usr_id = ?", new String[]{userId});
                                                db.close();

                                                //clear share preference data for selected company

                                                SharedPreferences preferences = mContext.getSharedPreferences("SelectedCompany", Context.MODE_PRIVATE);

                                                SharedPreferences.Editor prefEditor = preferences.edit();

                                                // clear removes every key, including "position".
                                                // That empty position is what lets the save loop
                                                // make the first saved company the new selection.
                                                prefEditor.clear();

                                                // commit writes synchronously, so the save that
                                                // follows sees the cleared preferences.
                                                prefEditor.commit();

                                                saveSyncCompanyDataInDb(response, mRelativeLayout, actName);

                                            } else {
                                                saveSyncCompanyDataInDb(response, mRelativeLayout, actName);
                                            }

                                        }
                                    }, 3000L);

                                } else {

                                    // Reached when the server count is equal to or below the local
                                    // count; the local table is left untouched.
                                    Snackbar.make(mRelativeLayout, "No new data for sync", Snackbar.LENGTH_SHORT).show();
                                }
                            }

                        } catch (JSONException e) {
                            // A missing "trash" key, or a non-object at index 0, also ends here
                            // after the dialog was already dismissed, so the user gets no message.
                            e.printStackTrace();
                        }


                    }
                },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // On any network or parse failure the dialog is closed and nothing else
                        // happens: no message and no local change.
                        syncDialog.dismiss();
                    }

                });

        // Custom policy with a fixed timeout and no retries. retry() rethrows the error it
        // receives, so Volley gives up after the first failure and reports it to the error
        // listener.
        syncCompanyRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                // 500 * 1000 = 500000 ms, about 8 minutes 20 seconds, for the single attempt.
                return 500 * 1000;
            }

            @Override
            public int getCurrentRetryCount() {
                // Only reported to Volley. The number of attempts is set by retry() below, which
                // ends the request on its first error.
                return 500 * 1000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });

        RequestQueue jsonObjectRequestQueue;

        jsonObjectRequestQueue = getRequestQueue();

        // Queued asynchronously, so syncCompanyData returns before any response has arrived.
        jsonObjectRequestQueue.add(syncCompanyRequest);


    }

    /**
     * Runs on the main thread from the delayed runnable. It stores every element as a company,
     * sets a default selection if none is stored, and opens actName. It then queues the client and
     * product syncs for whichever company is selected in the preferences.
     */
    private void saveSyncCompanyDataInDb(JSONArray responseArray, RelativeLayout mRelativeLayout, String actName) {

        for (int i = 0; i < responseArray.length(); i++) {

            JSONObject mdataObject = null;

            try {

                // A JSONException from any getString in this try skips only the current element;
                // the loop carries on with the next one.
                mdataObject = responseArray.getJSONObject(i);

                st_addCompId = mdataObject.getString("id");
                st_userId = mdataObject.getString("u_id");

                String logoData = mdataObject.getString("c_logo");

                // An empty logo string stores a null logo and skips decoding.
                if (!logoData.isEmpty()) {

                    cbyteLogo = Base64.decode(logoData, Base64.DEFAULT);

                } else {

                    cbyteLogo = null;
                }

                st_addCgtId = mdataObject.getString("c_id");
                st_addCompName = mdataObject.getString("c_name");
                st_addCompAddrLine_1 = mdataObject.getString("c_addr_line_1");
                st_addCompAddrLine_2 = mdataObject.getString("c_addr_line_2");
                st_addCompAddrLocality = mdataObject.getString("c_addr_locality");
                st_addCompAddrCity = mdataObject.getString("c_addr_city");
                st_addCompAddrZipcode = mdataObject.getString("c_addr_zip");
                st_addCompAddrCountry = mdataObject.getString("c_addr_country");
                st_addCompAddrState = mdataObject.getString("c_addr_state");
                st_addCompEmailid = mdataObject.getString("c_email");
                st_addCompPhone = mdataObject.getString("c_phone");
                st_addCompMobile = mdataObject.getString("c_mobile");
                st_addCompWebsite = mdataObject.getString("c_website");
                st_addCurrency = mdataObject.getString("c_currency");

                // id must be a decimal integer string. parseInt throws NumberFormatException,
                // which the JSONException catch does not absorb, so such a value leaves this
                // method before the screen start and the chained syncs.
                invoiceDb.addCompany(new CompanyItem(Integer.parseInt(st_addCompId), st_addCgtId, st_addCompName, st_addCompAddrLine_1, st_addCompAddrLine_2, st_addCompAddrLocality, st_addCompAddrCity, st_addCompAddrZipcode, st_addCompAddrCountry,
                        st_addCompAddrState, st_addCompEmailid, st_addCompPhone, st_addCompMobile, st_addCompWebsite, cbyteLogo, st_addCurrency, st_userId, "0"));


                //save selected company id in share preference of selected company if none is set yet

                SharedPreferences preferences = mContext.getSharedPreferences("SelectedCompany", Context.MODE_PRIVATE);

                // An absent or empty position means no company is selected yet. After the clear in
                // syncCompanyData this holds for the first record: with records A then B, A is
                // stored as position "0" and B leaves it alone. When count was 0 nothing was
                // cleared, so an earlier selection survives.
                String spinPosition = preferences.getString("position", "");

                if (spinPosition.isEmpty()) {

                    SharedPreferences.Editor prefEditor = preferences.edit();
                    prefEditor.putString("position", "0");
                    prefEditor.putString("companyId", st_addCompId);
                    prefEditor.putString("companyName", st_addCompName);
                    // commit is synchronous, so the companyId read after the loop sees this value.
                    prefEditor.commit();
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // actName is resolved by reflection as a fully qualified class name; a
        // ClassNotFoundException is only printed.
        Class ourClass = null;

        try {
            ourClass = Class.forName(actName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // The screen is started before the client and product syncs below are queued, so their
        // rows may arrive after the new screen is already showing.
        mContext.startActivity(new Intent(mContext, ourClass));

        activity.overridePendingTransition(R.anim.bottom_up,R.anim.bottom_up);

        //get currently selected company id from share preference

        SharedPreferences preferences = mContext.getSharedPreferences("SelectedCompany", Context.MODE_PRIVATE);

        // Falls back to "" when no companyId is stored, for example when the preferences were
        // cleared and no element could be parsed.
        String selectedCompanyId = preferences.getString("companyId", "");


        //sync client data of selected company

        SQLiteDatabase db = invoiceDb.getWritableDatabase();
        // Counts only the selected company's clients. syncClientData deletes that company's client
        // rows only when this count is above 0.
        Cursor cursor = db.rawQuery("SELECT count(*) FROM inv_manage_client WHERE com_id = ?", new String[]{selectedCompanyId});
        cursor.moveToFirst();
        int icount = cursor.getInt(0);
        cursor.close();

        // Stays empty when there are no local clients. Its size of 0 then lets any server reply
        // that is not marked "full" go ahead.
        List clientArrayList = new ArrayList<>();

        if (icount > 0) {

            List clientArrayData = invoiceDb.getAllClient(selectedCompanyId);
            clientArrayList = new ArrayList(clientArrayData);
        }

        //call sync method; no screen is handed on, as this sync has started actName already

        syncClientData(selectedCompanyId, icount, clientArrayList, mRelativeLayout, null);

        //sync product data

        SQLiteDatabase mydb = invoiceDb.getWritableDatabase();

        // This count has no WHERE clause, so it covers product rows of every company, while the
        // list below is loaded for the selected company only. The count decides whether
        // syncProductData deletes, and the list size drives its comparison.
        Cursor mcursor = mydb.rawQuery("SELECT count(*) FROM inv_manage_product ", null);
        mcursor.moveToFirst();
        int icountProduct = mcursor.getInt(0);
        mcursor.close();

        List productArrayList = new ArrayList<>();

        if (icountProduct > 0) {

            // Loaded for the selected company, and only when the table is not empty overall.
            List produtArrayData = invoiceDb.getAllProduct(selectedCompanyId);
            productArrayList = new ArrayList<>(produtArrayData);
        }


        //call sync method

        syncProductData(selectedCompanyId, icountProduct, productArrayList, mRelativeLayout, null);

    }


    // for sync client data from server to device

    String st_addCliId;
    String st_addCliComCusNm;
    String st_addCliTaxNo;
    String st_addCliCntEmail;
    String st_addCliCntPhone;
    String st_addCliCntMobile;

    String st_addCliCntFname;
    String st_addCliCntLname;
    String st_addCliAddrLine_1;
    String st_addCliAddrLine_2;
    String st_addCliAddrLocality;
    String st_addCliAddrCity;
    String st_addCliAddrZipcode;
    String st_addCliAddrCountry;
    String st_addCliAddrState;
    String st_addCliWebsite;

    /**
     * Same flow as syncCompanyData, but keyed by company id and writing the client table. A null
     * actName saves without opening a screen, which is how the company sync calls it.
     */
    public void syncClientData(final String stCompanyId, final int count, List<ClientItem> clientArrayList, final RelativeLayout mRelativeLayout, final String actName) {

        syncDialog.show();

        JsonArrayRequest syncClientRequest = new JsonArrayRequest(AppUrl.Base_Url + AppUrl.Api + AppUrl.Sync_Client_Api + stCompanyId,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {

                        syncDialog.dismiss();

                        JSONObject mJsonObject;

                        try {

                            mJsonObject = response.getJSONObject(0);

                            String trashStatus = mJsonObject.getString("trash");

                            if (trashStatus.equals("full")) {

                                Snackbar.make(mRelativeLayout, "No data for sync", Snackbar.LENGTH_SHORT).show();

                            } else {

                                // For example, 4 local clients and 5 returned elements runs the
                                // sync, while 4 returned elements shows "No new data for sync".
                                if (response.length() > clientArrayList.size()) {

                                    syncDialog.show();

                                    Handler handler = new Handler();

                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {

                                            syncDialog.dismiss();

                                            if (count > 0) {

                                                //delete this company's records from client table for sync (other companies' clients stay)

                                                SQLiteDatabase db = invoiceDb.getWritableDatabase();
                                                // Only rows with this com_id are removed; when count
                                                // is 0 this delete is skipped.
                                                db.delete("inv_manage_client", "com_id = ?", new String[]{stCompanyId});
                                                db.close();

                                                // The company id of the request, not any value from
                                                // the records, is the one the saved clients are
                                                // stored under.
                                                saveSyncCientDataInDb(response, actName, stCompanyId);

                                            } else {

                                                saveSyncCientDataInDb(response, actName, stCompanyId);

                                            }

                                        }
                                    }, 3000L);

                                } else {

                                    Snackbar.make(mRelativeLayout, "No new data for sync", Snackbar.LENGTH_SHORT).show();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }

                },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        syncDialog.dismiss();


                    }
                });

        syncClientRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 500 * 1000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500 * 1000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });

        RequestQueue jsonObjectRequestQueue;

        jsonObjectRequestQueue = getRequestQueue();

        jsonObjectRequestQueue.add(syncClientRequest);

    }

    /**
     * Writes each element as a client of companyID, then opens actName unless it is null. A bad
     * element is skipped through the catch inside the loop.
     */
    private void saveSyncCientDataInDb(JSONArray responseArray, String actName, String companyID) {

        for (int i = 0; i < responseArray.length(); i++) {

            JSONObject mdataObject = null;

            try {
                mdataObject = responseArray.getJSONObject(i);

                st_addCliId = mdataObject.getString("id");
                st_addCliComCusNm = mdataObject.getString("c_name");
                st_addCliTaxNo = mdataObject.getString("c_taxid");
                st_addCliCntEmail = mdataObject.getString("c_email");
                st_addCliCntPhone = mdataObject.getString("c_phone");
                st_addCliCntMobile = mdataObject.getString("c_mobile");

                st_addCliCntFname = mdataObject.getString("c_fname");
                st_addCliCntLname = mdataObject.getString("c_lname");

                st_addCliAddrLine_1 = mdataObject.getString("c_addr_line_1");
                st_addCliAddrLine_2 = mdataObject.getString("c_addr_line_2");
                st_addCliAddrLocality = mdataObject.getString("c_addr_locality");
                st_addCliAddrCity = mdataObject.getString("c_addr_city");
                st_addCliAddrZipcode = mdataObject.getString("c_addr_zip");
                st_addCliAddrCountry = mdataObject.getString("c_addr_country");
                st_addCliAddrState = mdataObject.getString("c_addr_state");
                st_addCliWebsite = mdataObject.getString("c_website");

                // Same rule as for companies: a non-numeric id throws NumberFormatException, which
                // the catch here does not absorb.
                invoiceDb.addClient(new ClientItem(Integer.parseInt(st_addCliId), companyID, st_addCliComCusNm, st_addCliTaxNo, st_addCliCntEmail,
                        st_addCliCntPhone, st_addCliCntMobile, st_addCliCntFname, st_addCliCntLname, st_addCliAddrLine_1,
                        st_addCliAddrLine_2, st_addCliAddrLocality, st_addCliAddrCity, st_addCliAddrZipcode,
                        st_addCliAddrCountry, st_addCliAddrState, st_addCliWebsite, "0"));


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


        if (actName == null) return; // a company sync has started its screen

        Class ourClass = null;

        try {
            ourClass = Class.forName(actName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // This is the same reflective screen start as in the company sync, using the bottom_up
        // animation for both enter and exit.
        mContext.startActivity(new Intent(mContext, ourClass));

        activity.overridePendingTransition(R.anim.bottom_up,R.anim.bottom_up);

    }


    //for sync product data form server to device

    String stProductId;
    String stProductCompanyId;
    String st_addProductName;
    String st_addProductDescription;
    String st_addProductQuantity;
    String st_addProductPrice;

    /**
     * Same flow as syncClientData, but for the product table. count decides whether this company's
     * products are deleted first, and a null actName saves without opening a screen.
     */
    public void syncProductData(final String stCompanyId, final int count, List<ProductItem> productArrayList, final RelativeLayout mRelativeLayout, final String actName) {

        syncDialog.show();

        JsonArrayRequest syncProductRequest = new JsonArrayRequest(AppUrl.Base_Url + AppUrl.Api + AppUrl.Sync_Product_Api + stCompanyId,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {

                        syncDialog.dismiss();


                        JSONObject mJsonObject;

                        try {

                            mJsonObject = response.getJSONObject(0);

                            String trashStatus = mJsonObject.getString("trash");

                            if (trashStatus.equals("full")) {

                                Snackbar.make(mRelativeLayout, "No data for sync", Snackbar.LENGTH_SHORT).show();

                            } else {

                                // For example, 2 local products and 3 returned elements runs the
                                // sync; 2 or fewer returned shows the "no new data" snackbar.
                                if (response.length() > productArrayList.size()) {

                                    syncDialog.show();

                                    Handler handler = new Handler();

                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {

                                            syncDialog.dismiss();


                                            if (count > 0) {

                                                //delete this company's records from product table for sync (other companies' products stay)

                                                SQLiteDatabase db = invoiceDb.getWritableDatabase();
                                                // Removes only the rows of the requested company,
                                                // and only when count is above 0.
                                                db.delete("inv_manage_product", "com_id = ?", new String[]{stCompanyId});
                                                db.close();

                                                saveSyncProductDataInDb(response, actName);

                                            } else {
                                                saveSyncProductDataInDb(response, actName);
                                            }


                                        }
                                    }, 3000L);

                                } else {

                                    Snackbar.make(mRelativeLayout, "No new data for sync", Snackbar.LENGTH_SHORT).show();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        syncDialog.dismiss();


                    }

                });


        syncProductRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 500 * 1000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500 * 1000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });

        RequestQueue jsonObjectRequestQueue;

        jsonObjectRequestQueue = getRequestQueue();

        jsonObjectRequestQueue.add(syncProductRequest);


    }

    /**
     * Saves each element as a product. Unlike the client save, each product's company id comes
     * from the record's own c_id field rather than from the request.
     */
    private void saveSyncProductDataInDb(JSONArray responseArray, String actName) {

        for (int i = 0; i < responseArray.length(); i++) {

            JSONObject mdataObject = null;

            try {
                mdataObject = responseArray.getJSONObject(i);

                stProductId = mdataObject.getString("id");
                stProductCompanyId = mdataObject.getString("c_id");
                st_addProductName = mdataObject.getString("p_name");
                st_addProductDescription = mdataObject.getString("p_description");
                st_addProductQuantity = mdataObject.getString("p_quantity");
                st_addProductPrice = mdataObject.getString("p_price");

                // A non-numeric id throws NumberFormatException, which this JSONException catch
                // does not absorb.
                invoiceDb.addProduct(new ProductItem(Integer.parseInt(stProductId), stProductCompanyId,
                        st_addProductName, st_addProductDescription, st_addProductQuantity, st_addProductPrice, "0"));


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        if (actName == null) return; // a company sync has started its screen

        Class ourClass = null;

        try {
            ourClass = Class.forName(actName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // Reached only when actName is not null; it uses the bottom_up transition like the other
        // history saves.
        mContext.startActivity(new Intent(mContext, ourClass));

        activity.overridePendingTransition(R.anim.bottom_up,R.anim.bottom_up);

    }


    // for sync invoice history data from server to device

    String stInvId;
    String stInvCompanyId;
    String stInvClientId;
    String stInvNum; //sr_num
    String stInvPoSoNum; //po_so_num
    String stInvDate;
    String stInvPymntDueDate;
    String stInvGst_1 = "";
    String stInvGst_2 = "";
    String stInvGst_3 = "";
    String stInvTGst_1;
    String stInvTGst_2;
    String stInvTGst_3;
    String stInvTotalAmount;
    String stInvCurrency;
    String stInvNote;

    /**
     * Invoice history sync with the same count check and delayed delete as the client sync.
     * actName is always resolved and started after saving here, because this path has no null
     * shortcut.
     */
    public void syncInvoiceData(final String stCompanyId, final int count, List<InvHistoryItem> invHistoryArrayList, final RelativeLayout mRelativeLayout, final String actName) {

        syncDialog.show();

        JsonArrayRequest syncInvRequest = new JsonArrayRequest(AppUrl.Base_Url + AppUrl.Api + AppUrl.Sync_Invoice_Api + stCompanyId,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {

                        syncDialog.dismiss();

                        JSONObject mJsonObject;

                        try {

                            mJsonObject = response.getJSONObject(0);

                            String trashStatus = mJsonObject.getString("trash");

                            if (trashStatus.equals("full")) {

                                Snackbar.make(mRelativeLayout, "No data for sync", Snackbar.LENGTH_SHORT).show();

                            } else {

                                // For example, 10 local invoices and 11 returned elements runs the
                                // sync; 10 or fewer returned shows "No new data for sync".
                                if (response.length() > invHistoryArrayList.size()) {

                                    syncDialog.show();

                                    Handler handler = new Handler();

                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {

                                            syncDialog.dismiss();

                                            if (count > 0) {

                                                //delete this company's records from invoice history table for sync (other companies' invoices stay)

                                                SQLiteDatabase db = invoiceDb.getWritableDatabase();
                                                // Drops only the requested company's invoice history
                                                // rows, and only when count is above 0.
                                                db.delete("inv_manage_history", "com_id = ?", new String[]{stCompanyId});
                                                db.close();


                                                //save sync data in db

                                                saveSyncInvoiceDataInDb(response, stCompanyId, mRelativeLayout, actName);

                                            } else {

                                                saveSyncInvoiceDataInDb(response, stCompanyId, mRelativeLayout, actName);
                                            }


                                        }
                                    }, 3000L);


                                } else {

                                    Snackbar.make(mRelativeLayout, "No new data for sync", Snackbar.LENGTH_SHORT).show();

                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        syncDialog.dismiss();

                    }
                });

        syncInvRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 500 * 1000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500 * 1000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });

        RequestQueue jsonObjectRequestQueue;

        jsonObjectRequestQueue = getRequestQueue();

        jsonObjectRequestQueue.add(syncInvRequest);

    }

    /**
     * Stores each element as an invoice history row, then opens actName. Each invoice's company
     * and client ids come from the record's comp_id and cli_id fields.
     */
    private void saveSyncInvoiceDataInDb(JSONArray responseArray, String stCompanyId, RelativeLayout mRelativeLayout, String actName) {

        for (int i = 0; i < responseArray.length(); i++) {

            JSONObject mdataObject = null;

            try {

                mdataObject = responseArray.getJSONObject(i);

                stInvId = mdataObject.getString("id");
                stInvCompanyId = mdataObject.getString("comp_id");
                stInvClientId = mdataObject.getString("cli_id");

                stInvNum = mdataObject.getString("inv_no");
                stInvPoSoNum = mdataObject.getString("inv_poso_no");
                stInvDate = mdataObject.getString("inv_date");
                stInvPymntDueDate = mdataObject.getString("inv_payment_due");

                // GST values and totals are read and stored as strings exactly as sent; no
                // arithmetic is done on them here.
                stInvGst_1 = mdataObject.getString("inv_gst_1");
                stInvGst_2 = mdataObject.getString("inv_gst_2");
                stInvGst_3 = mdataObject.getString("inv_gst_3");

                stInvTGst_1 = mdataObject.getString("inv_tgst_1");
                stInvTGst_2 = mdataObject.getString("inv_tgst_2");
                stInvTGst_3 = mdataObject.getString("inv_tgst_3");

                stInvTotalAmount = mdataObject.getString("inv_t_amount");
                stInvCurrency = mdataObject.getString("inv_currency");
                stInvNote = mdataObject.getString("inv_note");

                // A non-numeric id throws NumberFormatException, which the JSONException catch
                // does not absorb.
                invoiceDb.addInvoiceHistoryData(new InvHistoryItem(Integer.parseInt(stInvId), stInvCompanyId, stInvClientId, stInvNum, stInvPoSoNum,
                        stInvDate, stInvPymntDueDate, stInvGst_1, stInvGst_2, stInvGst_3, stInvTGst_1, stInvTGst_2, stInvTGst_3,
                        stInvTotalAmount, stInvCurrency, stInvNote, "0"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // The screen opens once the whole loop has finished, whether or not any element was
        // skipped.
        Class ourClass = null;

        try {
            ourClass = Class.forName(actName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        mContext.startActivity(new Intent(mContext, ourClass));

        activity.overridePendingTransition(R.anim.bottom_up,R.anim.bottom_up);
    }


    //for sync invoice product data from server to device

    String prdInvId;
    String prdInvComId;
    String invPrdNam;
    String invPrdDesc;
    String invPrdQuan;
    String invPrdPrice;

    /**
     * Fetches the line items of one invoice, keyed by InvId at the end of the URL. On success it
     * chains into the payment fetch, which is the step that opens actName. This path shows no
     * dialog and does no count check or delete.
     */
    public void syncInvoiceProductData(final String comId, final String InvId, final String actName) {

        JsonArrayRequest syncInvRequest = new JsonArrayRequest(AppUrl.Base_Url + AppUrl.Api + AppUrl.Sync_Invoice_Product_Api + InvId,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {

                        JSONObject mJsonObject = null;

                        try {

                            mJsonObject = response.getJSONObject(0);

                            String trashStatus = mJsonObject.getString("trash");

                            // A "full" flag ends the chain here: no items are saved, the payment
                            // fetch does not run and the screen is not opened. An empty array
                            // throws at getJSONObject(0) and ends the same way.
                            if (!trashStatus.equals("full")) {
                                saveSyncInvoiceProductDataInDb(response, comId, InvId, actName);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failure shows a toast and stops the chain, so neither payments nor the
                        // screen follow.
                        Toast.makeText(mContext, "Unable to load invoice data", Toast.LENGTH_SHORT).show();
                    }
                });

        syncInvRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 500 * 1000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500 * 1000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });

        syncInvRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 500 * 1000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500 * 1000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });

        RequestQueue jsonObjectRequestQueue;

        jsonObjectRequestQueue = getRequestQueue();

        // Queued on the same static queue as every other sync, and answered asynchronously.
        jsonObjectRequestQueue.add(syncInvRequest);

    }

    /**
     * Each item goes to two places: the new-invoice item preference through addInvoiceData, and
     * the invoice product table through addInvoiceProductData. After the loop the payment fetch is
     * queued with the same company, invoice and screen.
     */
    private void saveSyncInvoiceProductDataInDb(JSONArray responseArray, String prdInvComId, String InvId, String actName) {

        for (int i = 0; i < responseArray.length(); i++) {

            JSONObject mdataObject = null;

            try {
                mdataObject = responseArray.getJSONObject(i);

                // Items are keyed by the record's inv_id. The company id is the comId passed down
                // from syncInvoiceProductData and copied into the field of the same name, which
                // the parameter shadows.
                prdInvId = mdataObject.getString("inv_id");
                this.prdInvComId = prdInvComId;
                invPrdNam = mdataObject.getString("inv_p_name");
                invPrdDesc = mdataObject.getString("inv_p_description");
                invPrdQuan = mdataObject.getString("inv_p_quty");
                invPrdPrice = mdataObject.getString("inv_p_price");


                newInvItemPreference.addInvoiceData(mContext, new NewInvItem(invPrdNam, invPrdDesc, invPrdQuan, invPrdPrice));

                invoiceDb.addInvoiceProductData(new InvProductItem(prdInvId, this.prdInvComId, invPrdNam, invPrdDesc, invPrdQuan, invPrdPrice, "0"));

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        //get invoice payment data from server and start the activity

        syncInvoicePaymentData(prdInvComId, InvId, actName);

    }


    //for sync invoice payment data from server to device

    String payId;
    String payInvId;
    String payInvComId;
    String invPayDate;
    String invPayAmt;
    String invPayMethod;
    String invPayNote;


    /**
     * Last step of the invoice chain: it fetches the payments of InvId, saves them under comId and
     * opens actName.
     */
    public void syncInvoicePaymentData(final String comId, final String InvId, final String actName) {

        JsonArrayRequest syncInvRequest = new JsonArrayRequest(AppUrl.Base_Url + AppUrl.Api + AppUrl.Sync_Invoice_Payment_Api + InvId,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {

                        JSONObject mJsonObject = null;

                        try {
                            mJsonObject = response.getJSONObject(0);

                            String trashStatus = mJsonObject.getString("trash");

                            // Unlike the list syncs, a "full" flag here still opens the screen.
                            // The line items were already saved, so the invoice opens with no
                            // payments.
                            if (trashStatus.equals("full")) {

                                Class ourClass = null;

                                try {
                                    ourClass = Class.forName(actName);
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }

                                mContext.startActivity(new Intent(mContext, ourClass));

                                // Screens reached through the line-item fetches use the slide-in
                                // and slide-out pair, while the list syncs use bottom_up.
                                activity.overridePendingTransition(R.anim.slide_in_right_1,R.anim.slide_out_left_1);

                            } else {
                                // The save method opens the screen itself after storing the
                                // payments.
                                saveSyncInvoicePaymentDataInDb(response, comId, actName);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A toast is the only result of a failure: the screen is not opened, and
                        // the line items already saved stay.
                        Toast.makeText(mContext, "Unable to load invoice data", Toast.LENGTH_SHORT).show();
                    }
                });


        syncInvRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 500 * 1000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500 * 1000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });

        RequestQueue jsonObjectRequestQueue;

        jsonObjectRequestQueue = getRequestQueue();

        jsonObjectRequestQueue.add(syncInvRequest);

    }

    /**
     * Saves each payment under payInvComId, which is copied into the field it shadows, then opens
     * actName with the slide transition.
     */
    private void saveSyncInvoicePaymentDataInDb(JSONArray responseArray, String payInvComId, String actName) {

        for (int i = 0; i < responseArray.length(); i++) {

            JSONObject mdataObject = null;

            try {
                mdataObject = responseArray.getJSONObject(i);

                payId = mdataObject.getString("id");
                // Each payment keeps the invoice id sent by the server in inv_id, and its own id
                // from the id key.
                payInvId = mdataObject.getString("inv_id");
                this.payInvComId = payInvComId;
                invPayDate = mdataObject.getString("inv_p_date");
                invPayAmt = mdataObject.getString("inv_p_amount");
                invPayMethod = mdataObject.getString("inv_p_method");
                invPayNote = mdataObject.getString("inv_p_note");


                // A non-numeric id throws NumberFormatException, which the JSONException catch
                // does not absorb.
                invoiceDb.addInvoicePaymentData(new InvPaymentItem(Integer.parseInt(payId), payInvId, this.payInvComId, invPayDate, invPayAmt, invPayMethod, invPayNote, "0"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        Class ourClass = null;

        try {
            ourClass = Class.forName(actName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        mContext.startActivity(new Intent(mContext, ourClass));

        activity.overridePendingTransition(R.anim.slide_in_right_1,R.anim.slide_out_left_1);
    }


    //for sync estimate/quotation history data from server to device

    String stQuoId;
    String stQuoCompanyId;
    String stQuoClientId;
    String stQuoEstHdr;
    String stQuoSrNum; //sr_num
    String stQuoPoSoNum; //po_so_num
    String stQuoDate; //quo. date
    String stQuoExpireson;
    String stQuoGst_1 = "";
    String stQuoGst_2 = "";
    String stQuoGst_3 = "";
    String stQuoTGst_1;
    String stQuoTGst_2;
    String stQuoTGst_3;
    String stQuoTotalAmount;
    String stQuoCurrency;
    String stQuoNote;

    /**
     * Quotation history sync that follows the invoice history flow: "trash" check, size
     * comparison, a 3000 ms delay, an optional delete for this company, then save and open
     * actName.
     */
    public void syncEstimatesQuotationsData(final String stCompanyId, final int count, List<QuoHistoryItem> quoHistoryArrayList, final RelativeLayout mRelativeLayout, final String actName) {

        syncDialog.show();

        JsonArrayRequest syncQuoRequest = new JsonArrayRequest(AppUrl.Base_Url + AppUrl.Api + AppUrl.Sync_EstQuo_Api + stCompanyId,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {

                        syncDialog.dismiss();

                        JSONObject mJsonObject = null;

                        try {
                            mJsonObject = response.getJSONObject(0);

                            String trashStatus = mJsonObject.getString("trash");

                            if (trashStatus.equals("full")) {

                                Snackbar.make(mRelativeLayout, "No data for sync", Snackbar.LENGTH_SHORT).show();

                            } else {

                                // For example, 5 local quotations and 6 returned elements runs the
                                // sync; 5 or fewer returned leaves the table as it is.
                                if (response.length() > quoHistoryArrayList.size()) {

                                    syncDialog.show();

                                    Handler handler = new Handler();

                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {

                                            syncDialog.dismiss();

                                            if (count > 0) {

                                                //delete this company's records from quotation history table for sync (other companies' quotations stay)

                                                SQLiteDatabase db = invoiceDb.getWritableDatabase();
                                                // Removes only the requested company's quotation
                                                // history rows, and only when count is above 0.
                                                db.delete("quo_manage_history", "com_id = ?", new String[]{stCompanyId});
                                                db.close();


                                                saveSyncEstimatesQuotationsDataInDb(response, stCompanyId, mRelativeLayout, actName);

                                            } else {
                                                saveSyncEstimatesQuotationsDataInDb(response, stCompanyId, mRelativeLayout, actName);
                                            }


                                        }
                                    }, 3000L);


                                } else {

                                    Snackbar.make(mRelativeLayout, "No new data for sync", Snackbar.LENGTH_SHORT).show();

                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        syncDialog.dismiss();

                    }
                });

        syncQuoRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 500 * 1000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500 * 1000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });

        RequestQueue jsonObjectRequestQueue;

        jsonObjectRequestQueue = getRequestQueue();

        jsonObjectRequestQueue.add(syncQuoRequest);

    }

    /**
     * Stores each element as a quotation history row, with company and client ids taken from the
     * record, then opens actName.
     */
    private void saveSyncEstimatesQuotationsDataInDb(JSONArray responseArray, String stCompanyId, RelativeLayout mRelativeLayout, String actName) {

        for (int i = 0; i < responseArray.length(); i++) {

            JSONObject mdataObject = null;

            try {

                mdataObject = responseArray.getJSONObject(i);

                stQuoId = mdataObject.getString("id");
                stQuoCompanyId = mdataObject.getString("comp_id");
                stQuoClientId = mdataObject.getString("cli_id");

                stQuoEstHdr = mdataObject.getString("quo_header");

                // A non-empty quo_header is kept as sent, and an empty one falls back to
                // "Quotation".
                if (!stQuoEstHdr.isEmpty()) {
                    stQuoEstHdr = stQuoEstHdr;
                } else {

                    stQuoEstHdr = "Quotation";
                }


                // Quotation records use the same inv_ prefixed keys as invoices, and
                // inv_payment_due fills the expiry field.
                stQuoSrNum = mdataObject.getString("inv_no");
                stQuoPoSoNum = mdataObject.getString("inv_poso_no");
                stQuoDate = mdataObject.getString("inv_date");
                stQuoExpireson = mdataObject.getString("inv_payment_due");

                stQuoGst_1 = mdataObject.getString("inv_gst_1");
                stQuoGst_2 = mdataObject.getString("inv_gst_2");
                stQuoGst_3 = mdataObject.getString("inv_gst_3");

                stQuoTGst_1 = mdataObject.getString("inv_tgst_1");
                stQuoTGst_2 = mdataObject.getString("inv_tgst_2");
                stQuoTGst_3 = mdataObject.getString("inv_tgst_3");

                stQuoTotalAmount = mdataObject.getString("inv_t_amount");
                stQuoCurrency = mdataObject.getString("inv_currency");
                stQuoNote = mdataObject.getString("inv_note");

                // A non-numeric id throws NumberFormatException, which the JSONException catch
                // does not absorb.
                invoiceDb.addQuotationHistoryData(new QuoHistoryItem(Integer.parseInt(stQuoId), stQuoCompanyId, stQuoClientId, stQuoEstHdr, stQuoSrNum, stQuoPoSoNum,
                        stQuoDate, stQuoExpireson, stQuoGst_1, stQuoGst_2, stQuoGst_3, stQuoTGst_1, stQuoTGst_2, stQuoTGst_3,
                        stQuoTotalAmount, stQuoCurrency, stQuoNote, "0"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        Class ourClass = null;

        try {
            ourClass = Class.forName(actName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // Started once the loop ends, using the bottom_up transition like the invoice history
        // save.
        mContext.startActivity(new Intent(mContext, ourClass));

        activity.overridePendingTransition(R.anim.bottom_up,R.anim.bottom_up);
    }


    //for sync estimate/quotation product data from server to device

    String prdQuoId;
    String prdQuoComId;
    String quoPrdNam;
    String quoPrdDesc;
    String quoPrdQuan;
    String quoPrdPrice;

    /**
     * Mirrors syncInvoiceProductData for quotation line items but has no payment step, so the save
     * opens actName directly. InvId holds the quotation id that ends the URL.
     */
    public void syncEstimatesQuotationsProductData(final String comId, final String InvId, final String actName) {

        JsonArrayRequest syncInvRequest = new JsonArrayRequest(AppUrl.Base_Url + AppUrl.Api + AppUrl.Sync_EstQuo_Product_Api + InvId,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {

                        JSONObject mJsonObject = null;

                        try {

                            mJsonObject = response.getJSONObject(0);

                            String trashStatus = mJsonObject.getString("trash");

                            // A "full" flag or an empty array means nothing is saved and no screen
                            // opens.
                            if (!trashStatus.equals("full")) {
                                saveSyncEstimatesQuotationsProductDataInDb(response, comId, actName);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failure shows a toast only; no items are saved and no screen opens.
                        Toast.makeText(mContext, "Unable to load quotation data", Toast.LENGTH_SHORT).show();
                    }
                });

        syncInvRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 500 * 1000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500 * 1000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });

        RequestQueue jsonObjectRequestQueue;

        jsonObjectRequestQueue = getRequestQueue();

        jsonObjectRequestQueue.add(syncInvRequest);

    }

    /**
     * Each item goes both to the new-quotation item preference and to the quotation product table,
     * and the screen opens after the loop.
     */
    private void saveSyncEstimatesQuotationsProductDataInDb(JSONArray responseArray, String prdQuoComId, String actName) {

        for (int i = 0; i < responseArray.length(); i++) {

            JSONObject mdataObject = null;

            try {
                mdataObject = responseArray.getJSONObject(i);

                // Items are keyed by the record's inv_id, and the company id is the comId passed
                // in from syncEstimatesQuotationsProductData.
                prdQuoId = mdataObject.getString("inv_id");
                this.prdQuoComId = prdQuoComId;
                quoPrdNam = mdataObject.getString("inv_p_name");
                quoPrdDesc = mdataObject.getString("inv_p_description");
                quoPrdQuan = mdataObject.getString("inv_p_quty");
                quoPrdPrice = mdataObject.getString("inv_p_price");

                newQuoItemPreference.addQuotationData(mContext, new NewQuoItem(quoPrdNam, quoPrdDesc, quoPrdQuan, quoPrdPrice));

                invoiceDb.addQuotationProductData(new QuoProductItem(prdQuoId, this.prdQuoComId, quoPrdNam, quoPrdDesc, quoPrdQuan, quoPrdPrice, "0"));

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        Class ourClass = null;

        try {
            ourClass = Class.forName(actName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        mContext.startActivity(new Intent(mContext, ourClass));

        // This uses the same slide transition pair as the invoice payment step.
        activity.overridePendingTransition(R.anim.slide_in_right_1,R.anim.slide_out_left_1);
    }

}
