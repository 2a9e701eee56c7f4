package com.talvaza.invoice.invoicemgmt.invoicehistory.activity;

import com.talvaza.invoice.helper.AppUrl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.talvaza.invoice.invoicemgmt.invoicehistory.adapter.invoice.InvHistoryItem;
import com.talvaza.invoice.invoicemgmt.invoicehistory.adapter.product.InvProductItem;
import com.talvaza.invoice.invoicemgmt.invoicenew.adapter.NewInvItem;
import com.talvaza.invoice.invoicemgmt.invoicenew.adapter.NewInvItemAdapter;
import com.talvaza.invoice.invoicemgmt.selectclient.SelectClientItemAdapter;
import com.talvaza.invoice.invoicemgmt.selectproduct.SelectProductItemAdapter;
import com.talvaza.invoice.other.JSONParserVolley;
import com.talvaza.invoice.productmgmt.adapter.ProductItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for writing a new invoice for the selected company. It is UpdateInvoice's screen and
 * flow with the new-invoice draft files: "SelectedClient" holds the chosen client,
 * "InvDateFormat" the date pattern and "GstVisibilty" the hidden tax rows, while
 * "ManageInvoiceData", "InvGstDetails" and "SaveAndContinue" are shared with editing. Its openers
 * clear the draft first; every restart (client or item picked, item edited, first save pass)
 * rebuilds the screen from those files. The invoice is posted to the add-invoice endpoint and
 * stored locally from the server's echo.
 */
public class NewInvoice extends UpdateInvoice {

    {
        prefSelectedClient = "SelectedClient";
        prefDateFormat = "InvDateFormat";
        prefGstVisibility = "GstVisibilty";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("New Invoice");
    }

    /**
     * A new invoice has no stored row: the company is the selected one, and the number and dates
     * default to the company's next number and today. The defaults are stored in InvGstDetails so
     * that later restarts keep them; values already there (a restart, or a quotation being
     * converted) are kept.
     */
    @Override
    void invoiceHistoryDetails(String stInvId) {
        SharedPreferences preferencesCompany = getSharedPreferences("SelectedCompany", Context.MODE_PRIVATE);
        stHisInvComId = preferencesCompany.getString("companyId", "");

        companyDetails(stHisInvComId, "");

        SharedPreferences pref_InvGst = getSharedPreferences("InvGstDetails", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref_InvGst.edit();
        String dateFormat = getSharedPreferences(prefDateFormat, Context.MODE_PRIVATE).getString("Format", "");
        if (pref_InvGst.getString("invNo", "").isEmpty()) {
            Cursor cursor = invoiceDb.getWritableDatabase().rawQuery(
                    "SELECT * FROM inv_manage_history WHERE com_id = ?", new String[]{stHisInvComId});
            editor.putString("invNo", nextNumber(cursor, "inv_num"));
            cursor.close();
        }
        if (pref_InvGst.getString("invDate", "").isEmpty()) {
            editor.putString("invDate", today(dateFormat));
        }
        if (pref_InvGst.getString("invPaymentDate", "").isEmpty()) {
            editor.putString("invPaymentDate", today(dateFormat));
        }
        editor.commit();
    }

    /**
     * The number after the last row's number: its digits + 1, as Duplicate numbers a copy, so
     * "INV-0012" gives "13". "1" when there is no row or the last number has no digits.
     */
    public static String nextNumber(Cursor rows, String numberColumn) {
        String digits = "";
        if (rows != null && rows.moveToLast()) {
            digits = rows.getString(rows.getColumnIndex(numberColumn)).replaceAll("[^0-9]", "");
        }
        return digits.isEmpty() ? "1" : String.valueOf(Long.parseLong(digits) + 1);
    }

    /** Today's date in the chosen pattern, or in the pickers' default dd/MM/yyyy. */
    public static String today(String format) {
        return new SimpleDateFormat(format.trim().isEmpty() ? "dd/MM/yyyy" : format.trim()).format(new Date());
    }

    @Override
    RecyclerView.Adapter itemAdapter(List<NewInvItem> items) {
        return new NewInvItemAdapter(NewInvoice.this, items);
    }

    @Override
    RecyclerView.Adapter productPicker(List<ProductItem> products) {
        return new SelectProductItemAdapter(NewInvoice.this, products, products);
    }

    @Override
    RecyclerView.Adapter clientPicker(List<ClientItem> clients) {
        return new SelectClientItemAdapter(NewInvoice.this, clients, clients);
    }

    /** The items of a new invoice are only the ones in the draft; there is nothing to fetch. */
    @Override
    void syncInvoiceItems() {
    }

    /** The draft files are the new invoice itself, so they are restored on every open. */
    @Override
    boolean draftSeeded() {
        return true;
    }

    /**
     * Edit falls back to the invoice's own client; a new invoice has none, so a client must be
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
     * Posts the new invoice (the same fields as an edit, without an id). Only a response whose
     * "error" is exactly "false" counts as success; the invoice and its items are then stored
     * locally under the server's id and echoed values.
     */
    @Override
    void updateInvoiceDetails(final List<NewInvItem> nInvArrayList) {
        /* Show the progress dialog */
        progressDialog.show();

        StringRequest request = new StringRequest(Request.Method.POST, AppUrl.Base_Url + AppUrl.Api + AppUrl.New_Invoice_Api, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                /* Hide the progress dialog */
                progressDialog.dismiss();

                JSONParserVolley jsonParser = new JSONParserVolley(response);
                JSONObject json_cli = jsonParser.JSONParseVolley();

                String error = "";
                try {
                    if (json_cli.has("error")) {
                        error = json_cli.getString("error");
                    }
                    if (error.equals("false")) {
                        stInvoiceId = json_cli.getString("id");
                        stCompanyId = json_cli.getString("comp_id");
                        stClientId = json_cli.getString("cli_id");
                        stInvNum = json_cli.getString("inv_no");
                        stInvPoSoNum = json_cli.getString("inv_poso_no");
                        stInvDate = json_cli.getString("inv_date");
                        stInvPymntDueDate = json_cli.getString("inv_payment_due");
                        stGst_1 = json_cli.getString("inv_gst_1");
                        stGst_2 = json_cli.getString("inv_gst_2");
                        stGst_3 = json_cli.getString("inv_gst_3");
                        stTGst_1 = json_cli.getString("inv_tgst_1");
                        stTGst_2 = json_cli.getString("inv_tgst_2");
                        stTGst_3 = json_cli.getString("inv_tgst_3");
                        stTotalAmount = json_cli.getString("inv_t_amount");
                        stInvCurrency = json_cli.getString("inv_currency");
                        stNote = json_cli.getString("inv_note");

                        invoiceDb.addInvoiceHistoryData(
                                new InvHistoryItem(
                                        Integer.parseInt(stInvoiceId.trim()), stCompanyId, stClientId,
                                        stInvNum, stInvPoSoNum, stInvDate, stInvPymntDueDate,
                                        stGst_1, stGst_2, stGst_3,
                                        stTGst_1, stTGst_2, stTGst_3,
                                        stTotalAmount, stInvCurrency, stNote, "0"));

                        saveNewInvoiceItems(nInvArrayList);
                    } else {
                        String msg = error;
                        if (json_cli.has("msg")) {
                            msg = json_cli.getString("msg");
                        }

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(NewInvoice.this);
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setMessage(msg);
                        alertDialogBuilder.setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {

                                    }
                                });
                        alertDialogBuilder.create().show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                /* Hide the progress dialog */
                progressDialog.dismiss();

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(NewInvoice.this);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setMessage(R.string.conn_data);
                alertDialogBuilder.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {

                            }
                        });
                alertDialogBuilder.create().show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("comp_id", stCompanyId);
                params.put("cli_id", stClientId);
                params.put("inv_no", stInvNum);
                params.put("inv_poso_no", stInvPoSoNum);
                params.put("inv_date", stInvDate);
                params.put("inv_payment_due", stInvPymntDueDate);
                params.put("inv_gst_1", stGst_1);
                params.put("inv_gst_2", stGst_2);
                params.put("inv_gst_3", stGst_3);
                params.put("inv_tgst_1", stTGst_1);
                params.put("inv_tgst_2", stTGst_2);
                params.put("inv_tgst_3", stTGst_3);
                params.put("inv_t_amount", stTotalAmount);
                params.put("inv_currency", selectedCurrency);
                params.put("inv_note", stNote);
                params.put("prodDetails", stInvProdDetails);
                return params;
            }
        };

        volleyQueue().add(request);
    }

    /**
     * Stores the items under the new invoice and clears this invoice's draft. The tax labels,
     * rates and currency stay in InvGstDetails for the next new invoice, as the openers keep them.
     * Then ViewInvoice opens the invoice.
     */
    private void saveNewInvoiceItems(List<NewInvItem> nInvArrayList) {

        for (NewInvItem invItem : nInvArrayList) {
            invoiceDb.addInvoiceProductData(
                    new InvProductItem(stInvoiceId, stCompanyId,
                            invItem.getProductName(), invItem.getProductDescription(),
                            invItem.getProductQuantity(), invItem.getProductPrice(), "0"));
        }

        getSharedPreferences("ManageInvoiceData", Context.MODE_PRIVATE).edit().clear().commit();
        getSharedPreferences(prefSelectedClient, Context.MODE_PRIVATE).edit().clear().commit();
        getSharedPreferences(prefGstVisibility, Context.MODE_PRIVATE).edit().clear().commit();
        getSharedPreferences("SaveAndContinue", Context.MODE_PRIVATE).edit().clear().commit();

        SharedPreferences.Editor pref_InvGst_ed = getSharedPreferences("InvGstDetails", Context.MODE_PRIVATE).edit();
        pref_InvGst_ed.remove("invNo");
        pref_InvGst_ed.remove("invPoSo");
        pref_InvGst_ed.remove("invDate");
        pref_InvGst_ed.remove("invPaymentDate");
        pref_InvGst_ed.remove("invNote");
        pref_InvGst_ed.commit();

        getSharedPreferences("PrefViewInvoice", Context.MODE_PRIVATE).edit().clear().commit();

        Intent intent = new Intent(getBaseContext(), ViewInvoice.class);
        intent.putExtra("invoiceId", stInvoiceId);
        startActivity(intent);
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
