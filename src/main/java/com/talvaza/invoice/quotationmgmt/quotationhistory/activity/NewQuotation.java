package com.talvaza.invoice.quotationmgmt.quotationhistory.activity;

import com.talvaza.invoice.helper.AppUrl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.talvaza.invoice.R;
import com.talvaza.invoice.clientmgmt.adapter.ClientItem;
import com.talvaza.invoice.invoicemgmt.invoicehistory.activity.NewInvoice;
import com.talvaza.invoice.other.JSONParserVolley;
import com.talvaza.invoice.productmgmt.adapter.ProductItem;
import com.talvaza.invoice.quotationmgmt.quotationhistory.adapter.quotation.QuoHistoryItem;
import com.talvaza.invoice.quotationmgmt.quotationnew.adapter.NewQuoItem;
import com.talvaza.invoice.quotationmgmt.quotationnew.adapter.NewQuoItemAdapter;
import com.talvaza.invoice.quotationmgmt.selectclient.SelectClientItemAdapter;
import com.talvaza.invoice.quotationmgmt.selectproduct.SelectProductItemAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for writing a new estimate/quotation for the selected company. It is UpdateQuotation's
 * screen and flow with the new-quotation draft files: "QuoSelectedClient" holds the chosen client,
 * "QuoGstDetails" the form values, "QuoGstVisibilty" the hidden tax rows, "EstQuoDateFormat" the
 * date pattern and "QuoSaveAndContinue" the save flag, while "ManageQuotationData" holds the items
 * as for editing. Its openers clear the draft first; every restart (client or item picked, item
 * edited, first save pass) rebuilds the screen from those files. The quotation is posted to the
 * add-quotation endpoint and stored locally from the server's echo.
 */
public class NewQuotation extends UpdateQuotation {

    {
        prefSelectedClient = "QuoSelectedClient";
        prefGstDetails = "QuoGstDetails";
        prefGstVisibility = "QuoGstVisibilty";
        prefDateFormat = "EstQuoDateFormat";
        prefSaveAndContinue = "QuoSaveAndContinue";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("New Estimate/Quotation");
    }

    /**
     * A new quotation has no stored row: the company is the selected one, and the serial number
     * and dates default to the company's next number and today, as for a new invoice. The
     * defaults are stored in QuoGstDetails so that later restarts keep them; values already there
     * are kept.
     */
    @Override
    void quotationHistoryDetails(String stQuoId) {
        stHisQuoComId = getSharedPreferences("SelectedCompany", Context.MODE_PRIVATE).getString("companyId", "");

        companyDetails(stHisQuoComId, "");

        SharedPreferences quoGstDetails = getSharedPreferences(prefGstDetails, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = quoGstDetails.edit();
        String dateFormat = getSharedPreferences(prefDateFormat, Context.MODE_PRIVATE).getString("Format", "");
        if (quoGstDetails.getString("quoSrNum", "").isEmpty()) {
            Cursor cursor = invoiceDb.getWritableDatabase().rawQuery(
                    "SELECT * FROM quo_manage_history WHERE com_id = ?", new String[]{stHisQuoComId});
            editor.putString("quoSrNum", NewInvoice.nextNumber(cursor, "quo_snum"));
        }
        if (quoGstDetails.getString("quoDate", "").isEmpty()) {
            editor.putString("quoDate", NewInvoice.today(dateFormat));
        }
        if (quoGstDetails.getString("quoExpireson", "").isEmpty()) {
            editor.putString("quoExpireson", NewInvoice.today(dateFormat));
        }
        editor.commit();
    }

    @Override
    RecyclerView.Adapter itemAdapter(List<NewQuoItem> items) {
        return new NewQuoItemAdapter(NewQuotation.this, items);
    }

    @Override
    RecyclerView.Adapter productPicker(List<ProductItem> products) {
        return new SelectProductItemAdapter(NewQuotation.this, products, products);
    }

    @Override
    RecyclerView.Adapter clientPicker(List<ClientItem> clients) {
        return new SelectClientItemAdapter(NewQuotation.this, clients, clients);
    }

    /** The items of a new quotation are only the ones in the draft; there is nothing to fetch. */
    @Override
    void syncQuotationItems() {
    }

    /** The draft files are the new quotation itself, so they are restored on every open. */
    @Override
    boolean draftSeeded() {
        return true;
    }

    /**
     * The tax labels, rates, header and currency stay for the next new quotation, as the openers
     * keep them; this quotation's own values go.
     */
    @Override
    void clearFormValues(SharedPreferences.Editor formValues) {
        formValues.remove("quoSrNum");
        formValues.remove("quoPoSo");
        formValues.remove("quoDate");
        formValues.remove("quoExpireson");
        formValues.remove("quoNote");
    }

    /**
     * Edit falls back to the quotation's own client; a new quotation has none, so a client must be
     * chosen before either save pass.
     */
    @Override
    public void saveandcontinue(View view) {
        if (stSelectedCliId.isEmpty()) {
            Snackbar.make(relMain, "Before Save & Continue, Please add client & select client!", Snackbar.LENGTH_LONG).show();
        } else {
            super.saveandcontinue(view);
        }
    }

    /**
     * Posts the new quotation (the same fields as an edit, without an id). Only a response whose
     * "error" is exactly "false" counts as success; the quotation and its items are then stored
     * locally under the server's id and echoed values, and ViewQuotation opens it.
     */
    @Override
    void updateQuotationDetails(final List<NewQuoItem> nQuoArrayList, final String QuoEstHdr, final String quoId) {
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppUrl.Base_Url + AppUrl.Api + AppUrl.New_Quotation_Api,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        JSONObject jsonObject = new JSONParserVolley(response).JSONParseVolley();
                        try {
                            String res = "";
                            if (jsonObject.has("error")) {
                                res = jsonObject.getString("error");
                            }
                            if (res.equals("false")) {
                                stQuoId = jsonObject.getString("id");
                                stCompanyId = jsonObject.getString("comp_id");
                                stClientId = jsonObject.getString("cli_id");
                                stQuoSrNum = jsonObject.getString("inv_no");
                                stQuoPoSoNum = jsonObject.getString("inv_poso_no");
                                stQuoDate = jsonObject.getString("inv_date");
                                stQuoExpireson = jsonObject.getString("inv_payment_due");
                                stGst_1 = jsonObject.getString("inv_gst_1");
                                stGst_2 = jsonObject.getString("inv_gst_2");
                                stGst_3 = jsonObject.getString("inv_gst_3");
                                stTGst_1 = jsonObject.getString("inv_tgst_1");
                                stTGst_2 = jsonObject.getString("inv_tgst_2");
                                stTGst_3 = jsonObject.getString("inv_tgst_3");
                                stTotalAmount = jsonObject.getString("inv_t_amount");
                                stInvCurrency = jsonObject.getString("inv_currency");
                                stNote = jsonObject.getString("inv_note");

                                invoiceDb.addQuotationHistoryData(new QuoHistoryItem(Integer.parseInt(stQuoId), stCompanyId, stClientId, QuoEstHdr, stQuoSrNum, stQuoPoSoNum,
                                        stQuoDate, stQuoExpireson, stGst_1, stGst_2, stGst_3, stTGst_1, stTGst_2, stTGst_3, stTotalAmount, stInvCurrency, stNote, "0"));
                                getAllItemOfQuotationSaveInDatabase(nQuoArrayList, stQuoId, QuoEstHdr, stCompanyId);
                            } else {
                                String resmsg = res;
                                if (jsonObject.has("msg")) {
                                    resmsg = jsonObject.getString("msg");
                                }
                                AlertDialog.Builder builder = new AlertDialog.Builder(NewQuotation.this);
                                builder.setCancelable(false);
                                builder.setMessage(resmsg);
                                builder.setPositiveButton(
                                        "Ok",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                            }
                                        });
                                builder.create().show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(NewQuotation.this);
                builder.setCancelable(false);
                builder.setMessage(R.string.conn_data);
                builder.setPositiveButton(
                        "Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                builder.create().show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("comp_id", stCompanyId);
                params.put("cli_id", stClientId);
                params.put("inv_no", stQuoSrNum);
                params.put("inv_poso_no", stQuoPoSoNum);
                params.put("inv_date", stQuoDate);
                params.put("inv_payment_due", stQuoExpireson);
                params.put("inv_gst_1", stGst_1);
                params.put("inv_gst_2", stGst_2);
                params.put("inv_gst_3", stGst_3);
                params.put("inv_tgst_1", stTGst_1);
                params.put("inv_tgst_2", stTGst_2);
                params.put("inv_tgst_3", stTGst_3);
                params.put("inv_t_amount", stTotalAmount);
                params.put("inv_currency", selectedCurrency);
                params.put("inv_note", stNote);
                params.put("prodDetails", stQuoProdDetails);
                return params;
            }
        };
        getRequestQueue().add(stringRequest);
    }
}
