/*
 * Shows one of four lists for the selected company: invoice payments, bill payments, invoice dues
 * or bill dues, chosen by the "event" extra. Each list comes with a total amount and optional
 * vendor/client, year and month filters. onCreate reads the event, company and currency, then
 * fills the vendor/client spinner. Choosing a vendor rebuilds the year spinner, choosing a year
 * rebuilds the month spinner, and only a month choice reloads the list through reloadDocuments,
 * where "00" means "all" in every filter. Each loader rebuilds paymentList or dueList and total
 * from DatabaseHelper and hands them to showResults, which swaps the RecyclerView adapter; a
 * payment delete reloads with the saved filters after the server reports success.
 */
package com.talvaza.invoice.dashboard.mdata.activity;

import com.talvaza.invoice.helper.AppUrl;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talvaza.invoice.R;
import com.talvaza.invoice.dashboard.activity.Dashboard;
import com.talvaza.invoice.helper.CSSpinner;
import com.talvaza.invoice.payment.activity.UPayment;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import database.DatabaseHelper;

import util.ActivityTitleHelper;
import util.AppUtils;

import com.talvaza.invoice.other.JSONParserVolley;

import paymentlist.PaymentActionListener;
import paymentlist.PaymentItem;
import paymentlist.PaymentListAdapter;

import duelist.DueListAdapter;

import bill.BillDueItem;
import paymentrecord.PaymentRecord;
import model.Vendor;

/**
 * Passes itself as the PaymentActionListener to every PaymentListAdapter it creates in
 * showResults, so taps and deletes on payment rows come back to onPaymentClick and onDeleteClick.
 */
public class MMData extends AppCompatActivity implements PaymentActionListener {

    // ── Database ───────────────────────────────────────────────────────────────
    DatabaseHelper dbHelper;

    // ── Labels ─────────────────────────────────────────────────────────────────
    TextView resultsText;   // result count label inside filter row
    TextView titleText;     // filter panel column header (e.g. "Vendor")

    // ── Saved data ─────────────────────────────────────────────────────────────
    String title        = "";
    /**
     * Set from the "event" extra. Only ipayment, bpayment, dinvoice and dbill are handled; they
     * pick the tables, loaders, labels and adapter. Any other value leaves the title empty and
     * loads nothing, and it is null if the intent has extras but no "event".
     */
    String eventType    = "";
    String headerLabel  = "";
    String subId        = "";
    /**
     * subId and subStatus are read only to decide, through AppUtils.getActiveSubscription, whether
     * the ad area is hidden.
     */
    String subStatus    = "";
    /**
     * Read from the SelectedCompany preferences, defaulting to empty. Every query below is scoped
     * to it, and an empty value skips spinner setup, so no list is ever loaded.
     */
    String companyId    = "";
    String currency     = "";
    /**
     * Sum of the amounts shown in amountText. Every loader resets it to 0.0 before adding, so a
     * reload never carries over the previous filter's sum.
     */
    Double total        = 0.0;

    // ── Header controls ────────────────────────────────────────────────────────
    CSSpinner cvSpinner;        // vendor / client selector

    // ── Document list ──────────────────────────────────────────────────────────
    RecyclerView.LayoutManager layoutManager;
    RecyclerView    docList;
    /**
     * Only one of paymentList and dueList is shown for a given eventType. Both are still passed to
     * every showResults call, which reads just the one named by its type argument.
     */
    List<PaymentItem> paymentList;
    PaymentListAdapter paymentAdapter;

    List<BillDueItem> dueList;
    DueListAdapter dueAdapter;
    TextView amountText;    // total amount label

    // ── Filter state ───────────────────────────────────────────────────────────
    Spinner yearSpinner;
    Spinner monthSpinner;
    /**
     * Each values list is index-aligned with its names list: a spinner position picks the shown
     * name, and the same index picks the filter value. Index 0 is always "00" with the "All"
     * label.
     */
    ArrayList<String> yearValues;
    ArrayList<String> yearNames;
    ArrayList<String> monthValues;
    ArrayList<String> monthNames;
    ArrayList<String> cvIds;
    ArrayList<String> cvNames;

    /**
     * The current filter choices, reused by the month listener and after a delete. "00" means no
     * filter on that field; they stay empty until a spinner listener sets them.
     */
    String selectedCvId = "";
    String selectedMonth = "";
    String selectedYear  = "";


    /**
     * Runs an existence query on the table for the current eventType and company. When rows exist,
     * the matching loader builds the list; otherwise the list and total are reset and an empty
     * result is shown. An eventType outside the four cases changes nothing on screen.
     */
    private void loadAllDocuments() {
        String selQuery;
        switch (eventType) {
            case "ipayment":
                selQuery = "SELECT * FROM inv_payment WHERE com_id = '"+companyId+"'";
                // Only emptiness is checked here; the rows that are shown come from the
                // DatabaseHelper call inside the loader.
                if (!AppUtils.queryRecords(MMData.this, selQuery).isEmpty()) {
                    loadInvoicePayments();
                } else {
                    total = 0.0;
                    paymentList = new ArrayList<>();
                    showResults(paymentList, dueList, "payment", total);
                }
                break;
            case "bpayment":
                selQuery = "SELECT * FROM bp_payment WHERE com_id = '"+companyId+"'";
                if (!AppUtils.queryRecords(MMData.this, selQuery).isEmpty()) {
                    loadBillPayments();
                } else {
                    total = 0.0;
                    paymentList = new ArrayList<>();
                    showResults(paymentList, dueList, "payment", total);
                }
                break;
            case "dinvoice":
                selQuery = "SELECT * FROM manage_invoice WHERE com_id = '"+companyId+"'";
                if (!AppUtils.queryRecords(MMData.this, selQuery).isEmpty()) {
                    loadInvoiceDues();
                } else {
                    total = 0.0;
                    dueList = new ArrayList<>();
                    showResults(paymentList, dueList, "due", total);
                }
                break;
            case "dbill":
                selQuery = "SELECT * FROM manage_bp WHERE com_id = '"+companyId+"'";
                if (!AppUtils.queryRecords(MMData.this, selQuery).isEmpty()) {
                    loadBillDues();
                } else {
                    total = 0.0;
                    dueList = new ArrayList<>();
                    showResults(paymentList, dueList, "due", total);
                }
                break;
        }
    }

    /**
     * Takes the unfiltered path only when vendor, month and year are all "00"; any single real
     * value goes through loadFilteredDocuments. For example ("00", "03", "00") is filtered by
     * month alone, while ("00", "00", "00") loads everything.
     */
    private void reloadDocuments(String vendorId, String month, String year) {
        if (vendorId.equals("00") && month.equals("00") && year.equals("00")) {
            loadAllDocuments();
        } else {
            loadFilteredDocuments(vendorId, month, year);
        }
    }

    /**
     * Fills cvIds and cvNames with an "All" entry ("00") at index 0 followed by the company's
     * vendors or clients, then binds them to cvSpinner. Both lists are cleared first so a repeat
     * call does not duplicate entries. The listener stores the chosen id and rebuilds the year
     * spinner.
     */
    private void setupCvSpinner(String companyId1) {
        List<Vendor> vendors = new ArrayList<>();
        cvIds.clear();
        cvNames.clear();
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // Uses a bound argument to test whether the company has any manage_cv rows. getVendors is
        // called only when it does, so a company with none gets just the "All" entry.
        Cursor cursor = database.rawQuery("SELECT * FROM manage_cv WHERE com_id = ?", new String[]{companyId1});
        if (cursor != null && cursor.getCount() > 0) {
            // getVendors takes the companyId field rather than companyId1; in the only call, from
            // onCreate, both hold the same value.
            vendors = new ArrayList<>(dbHelper.getVendors(companyId));
        }
        // Closed whether or not it had rows, before the spinner lists are built.
        if (cursor != null) {
            cursor.close();
        }
        // Position 0 must stay "00" because reloadDocuments and loadFilteredDocuments read that
        // value as "every vendor or client".
        cvIds.add("00");
        cvNames.add(getString(R.string.pro_common_all));
        for (Vendor vendor : vendors) {
            cvIds.add(String.valueOf(vendor.getId()));
            cvNames.add(vendor.getName());
        }

        ArrayAdapter<String> cvAdapter = new ArrayAdapter<>(MMData.this, R.layout.d_spinner_item_1, cvNames);
        cvAdapter.setDropDownViewResource(R.layout.s_spinner_item_2);
        cvSpinner.setAdapter(cvAdapter);
        cvSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A vendor choice does not reload directly. Rebuilding the year spinner leads,
                // through that spinner's listener, to the month spinner and then the reload.
                selectedCvId = "";
                selectedCvId = cvIds.get(position);
                setupYearSpinner();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    /**
     * Created on the first delete and reused for later ones. onDestroy stops it so its dispatchers
     * do not keep running after the activity is gone.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Posts selTable and id to the delete endpoint while a non-cancelable progress dialog is
     * shown, and dismisses it on both success and error. Only a JSON reply whose "error" field is
     * the string "false" removes the local payment and reloads. Any other reply, a JSONException
     * or a network error leaves the local data and the list as they were.
     */
    private void deleteRecord(String delTable, String delID) {
        ProgressDialog progressDialog = ProgressDialog.show(this,
                getString(R.string.pro_payment_history),
                getString(R.string.pro_payment_dmsg), false, false);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppUrl.Base_Url + AppUrl.Api + AppUrl.Delete_Api, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                JSONParserVolley jrs = new JSONParserVolley(response);
                JSONObject object = jrs.JSONParseVolley();
                try {
                    if (object.has("error")) {
                        String error = object.getString("error");
                        if (error.equals("false")) {
                            // Only payment events appear here because onDeleteClick returns before
                            // sending a request for the due lists.
                            switch (eventType) {
                                case "ipayment":
                                    dbHelper.deleteInvoicePayment(delID);
                                    break;
                                case "bpayment":
                                    dbHelper.deleteBillPayment(delID);
                                    break;
                            }
                            // Reloading with the stored filters keeps the user's current view and
                            // recomputes total without the deleted payment.
                            reloadDocuments(selectedCvId,selectedMonth,selectedYear);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        }) {
            // Volley sends these as form fields of the POST body. selTable is "Payment" or
            // "PaymentB", as chosen in onDeleteClick.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> deleteID = new HashMap<>();
                deleteID.put("selTable", delTable);
                deleteID.put("id", delID);
                return deleteID;
            }
        };
        // retry rethrows the error it gets, so Volley gives up after the first failed attempt and
        // calls the error listener. That attempt uses Volley's default timeout.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
            }
            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }
            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        // One queue is made lazily and kept in the field so onDestroy can stop it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(stringRequest);
    }

    /**
     * Builds a date substring from month and year, then an existence query for the current
     * eventType that combines it with the vendor or client. If that query finds rows, the filtered
     * loader fetches them through DatabaseHelper with the same vendor, month and year; otherwise
     * the list and total are reset to empty.
     */
    private void loadFilteredDocuments(String vendorId, String month, String year) {
        String filterDate = "";

        String selQuery;
        // Month "03" with year "00" gives "-03-", month "00" with year "2020" gives "2020-", and
        // both give "2020-03". Both at "00" leave it "", so no date condition is added. Dates are
        // matched with LIKE '%…%', which finds the substring anywhere in the stored date.
        if (!month.equals("00") && year.equals("00")) {
            filterDate = "-" + month + "-";
        } else if (month.equals("00") && !year.equals("00")) {
            filterDate = year + "-";
        } else if (!month.equals("00") && !year.equals("00")) {
            filterDate = year + "-" + month;
        }

        switch (eventType) {
            case "ipayment":
                // Three branches per type: every vendor with a date, one vendor with no date, and
                // the rest. The rest could also mean a vendor of "00" with no date, but
                // reloadDocuments never sends all three as "00" here, so it always has both a
                // vendor and a date.
                if (vendorId.equals("00") && !filterDate.equals("")) {
                    selQuery = "SELECT * FROM inv_payment WHERE com_id = '"+companyId+"' AND inv_p_date LIKE '%"+filterDate+"%'";
                } else if (!vendorId.equals("00") && filterDate.equals("")) {
                    // Payment rows are filtered by document id. DatabaseHelper returns the
                    // client's invoice ids as one string, which is placed inside IN (...) and
                    // matched against inv_id.
                    String invoiceIDs = dbHelper.getInvoiceIdsForClient(vendorId);
                    selQuery = "SELECT * FROM inv_payment WHERE com_id = '"+companyId+"' AND inv_id in ("+invoiceIDs+")";
                } else {
                    String invoiceIDs = dbHelper.getInvoiceIdsForClient(vendorId);
                    selQuery = "SELECT * FROM inv_payment WHERE com_id = '"+companyId+"' AND inv_id in ("+invoiceIDs+") AND inv_p_date LIKE '%"+filterDate+"%'";
                }
                if (!AppUtils.queryRecords(MMData.this, selQuery).isEmpty()) {
                    loadInvoicePaymentsFiltered(vendorId, month, year);
                } else {
                    total = 0.0;
                    paymentList = new ArrayList<>();
                    showResults(paymentList, dueList, "payment", total);
                }
                break;
            case "bpayment":
                if (vendorId.equals("00") && !filterDate.equals("")) {
                    selQuery = "SELECT * FROM bp_payment WHERE com_id = '"+companyId+"' AND bp_p_date LIKE '%"+filterDate+"%'";
                } else if (!vendorId.equals("00") && filterDate.equals("")) {
                    // Same id lookup for bill payments: the vendor's bill ids go inside IN (...)
                    // and are matched against bp_id.
                    String billIds = dbHelper.getBillIdsForVendor(vendorId);
                    selQuery = "SELECT * FROM " + "bp_payment" + " WHERE " + "com_id" + " = '" + companyId + "' AND " + "bp_id" + " in (" + billIds + ")";
                } else {
                    String billIds = dbHelper.getBillIdsForVendor(vendorId);
                    selQuery = "SELECT * FROM " + "bp_payment" + " WHERE " + "com_id" + " = '" + companyId + "' AND " + "bp_id" + " in (" + billIds + ") AND " + "bp_p_date" + " LIKE '%" + filterDate + "%'";
                }
                if (!AppUtils.queryRecords(MMData.this, selQuery).isEmpty()) {
                    loadBillPaymentsFiltered(vendorId, month, year);
                } else {
                    total = 0.0;
                    paymentList = new ArrayList<>();
                    showResults(paymentList, dueList, "payment", total);
                }
                break;
            case "dinvoice":
                if (vendorId.equals("00") && !filterDate.equals("")) {
                    selQuery = "SELECT * FROM " + "manage_invoice" + " WHERE " + "com_id" + " = '" + companyId + "' AND " + "inv_date" + " LIKE '%"+filterDate+"%'";
                } else if (!vendorId.equals("00") && filterDate.equals("")) {
                    // Due queries filter the document table on its own cli_id column, so no id
                    // lookup is needed.
                    selQuery = "SELECT * FROM " + "manage_invoice" + " WHERE " + "com_id" + " = '" + companyId + "' AND " + "cli_id" + " = '" + vendorId + "'";
                } else {
                    selQuery = "SELECT * FROM " + "manage_invoice" + " WHERE " + "com_id" + " = '" + companyId + "' AND " + "cli_id" + " = '" + vendorId + "' AND " + "inv_date" + " LIKE '%"+filterDate+"%'";
                }

                if (!AppUtils.queryRecords(MMData.this, selQuery).isEmpty()) {
                    loadInvoiceDuesFiltered(vendorId, month, year);
                } else {
                    total = 0.0;
                    dueList = new ArrayList<>();
                    showResults(paymentList, dueList, "due", total);
                }
                break;
            case "dbill":
                if (vendorId.equals("00") && !filterDate.equals("")) {
                    selQuery = "SELECT * FROM " + "manage_bp" + " WHERE " + "com_id" + " = '" + companyId + "' AND " + "bp_date" + " LIKE '%"+filterDate+"%'";
                } else if (!vendorId.equals("00") && filterDate.equals("")) {
                    // Bill dues filter on manage_bp.ven_id the same way.
                    selQuery = "SELECT * FROM " + "manage_bp" + " WHERE " + "com_id" + " = '" + companyId + "' AND " + "ven_id" + " = '" + vendorId + "'";
                } else {
                    selQuery = "SELECT * FROM " + "manage_bp" + " WHERE " + "com_id" + " = '" + companyId + "' AND " + "ven_id" + " = '" + vendorId + "' AND " + "bp_date" + " LIKE '%"+filterDate+"%'";
                }

                if (!AppUtils.queryRecords(MMData.this,selQuery).isEmpty()) {
                    loadBillDuesFiltered(vendorId, month, year);
                } else {
                    total = 0.0;
                    dueList = new ArrayList<>();
                    showResults(paymentList, dueList, "due", total);
                }
                break;
        }
    }

    /**
     * Builds 13 month values, "00" to "12", alongside "All" and Jan to Dec, so position 3 gives
     * "03" and "Mar". Its listener is the only one that reloads the list, passing the current
     * vendor and year with the chosen month.
     */
    private void setupMonthSpinner() {
        monthValues.clear();
        monthNames.clear();
        // Zero-pads single digits: i = 3 gives "03" and i = 11 gives "11". This keeps the values
        // two characters long for the date substring built in loadFilteredDocuments.
        for (int i=0; i<=12; i++) {
            String numVal;
            if (i < 10) {
                numVal = "0" + i;
            } else {
                numVal = "" + i;
            }
            monthValues.add(numVal);
        }
        monthNames.add(getString(R.string.pro_common_all));
        monthNames.add("Jan");
        monthNames.add("Feb");
        monthNames.add("Mar");
        monthNames.add("Apr");
        monthNames.add("May");
        monthNames.add("Jun");
        monthNames.add("Jul");
        monthNames.add("Aug");
        monthNames.add("Sep");
        monthNames.add("Oct");
        monthNames.add("Nov");
        monthNames.add("Dec");

        ArrayAdapter<String> blAdapter = new ArrayAdapter<>(MMData.this, R.layout.d_spinner_item_1, monthNames);
        blAdapter.setDropDownViewResource(R.layout.s_spinner_item_1);
        monthSpinner.setAdapter(blAdapter);
        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedMonth = "";
                selectedMonth = monthValues.get(position);
                reloadDocuments(selectedCvId, selectedMonth, selectedYear);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    /**
     * Offers a fixed set of years: "00" (All) and 2018 to 2021, with names aligned to values. Each
     * year choice stores the value and rebuilds the month spinner with a fresh adapter.
     */
    private void setupYearSpinner() {
        yearValues.clear();
        yearNames.clear();
        yearValues.add("00");
        yearValues.add("2018");
        yearValues.add("2019");
        yearValues.add("2020");
        yearValues.add("2021");
        yearNames.add(getString(R.string.pro_common_all));
        yearNames.add("2018");
        yearNames.add("2019");
        yearNames.add("2020");
        yearNames.add("2021");

        ArrayAdapter<String> blAdapter = new ArrayAdapter<>(MMData.this, R.layout.d_spinner_item_1, yearNames);
        blAdapter.setDropDownViewResource(R.layout.s_spinner_item_1);
        yearSpinner.setAdapter(blAdapter);
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedYear = "";
                selectedYear = yearValues.get(position);
                setupMonthSpinner();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    /**
     * Replaces the RecyclerView adapter rather than updating the current one, then sets the result
     * count and the amount label. "payment" uses payList, with this activity as the row listener.
     * "due" uses dueList1 with a type code of "INV" or "BP" taken from eventType, or "" for other
     * events. Any other type leaves the screen unchanged.
     */
    @SuppressLint("SetTextI18n")
    private void showResults(List<PaymentItem> payList, List<BillDueItem> dueList1, String type, double total1) {
        if (type.equals("payment")) {
            resultsText.setVisibility(View.VISIBLE);
            resultsText.setText(getString(R.string.pro_common_results) + " ("+payList.size()+")");
            paymentAdapter = new PaymentListAdapter(MMData.this, payList, MMData.this);
            docList.setAdapter(paymentAdapter);
            // Shows the currency symbol of the company's currency code, then total1 as formatted
            // by AppUtils.formatAmount.
            amountText.setText(AppUtils.currencySymbol(currency) + " " + AppUtils.formatAmount(total1));
        } else if (type.equals("due")) {
            String ieqType = "";
            switch (eventType) {
                case "dinvoice":
                    ieqType = "INV";
                    break;
                case "dbill":
                    ieqType = "BP";
                    break;
            }
            resultsText.setVisibility(View.VISIBLE);
            resultsText.setText(getString(R.string.pro_common_results) + " ("+dueList1.size()+")");
            dueAdapter = new DueListAdapter(MMData.this, dueList1, ieqType);
            docList.setAdapter(dueAdapter);
            amountText.setText(AppUtils.currencySymbol(currency) + " " + AppUtils.formatAmount(total1));
        }
    }


    /**
     * Shows an empty list and a zero total first, then builds one PaymentItem per bill payment of
     * the company. Each item joins the payment record with its bill's header, formatted number,
     * date, total and currency read through getBillCursor. The filled list is shown only if at
     * least one row was added; otherwise the empty view from the start stays.
     */
    public void loadBillPayments() {
        paymentList = new ArrayList<>();
        total = 0.0;
        showResults(paymentList, dueList, "payment", total);
        List<PaymentRecord> records = new ArrayList<>(dbHelper.getBillPayments(companyId));
        for (PaymentRecord rec : records) {
            try {
                // Strips everything except digits and dots before parsing, so "$1,250.50" adds
                // 1250.5. An amount with nothing left adds nothing, but its row is still listed.
                // Text such as "1.2.3" makes parseDouble throw, and the catch below skips the
                // whole row, so it is neither summed nor shown.
                if (!rec.getAmount().replaceAll("[^.0-9]", "").isEmpty()) {
                    total += Double.parseDouble(rec.getAmount().replaceAll("[^.0-9]", ""));
                }

                String bpId = rec.getId();
                String bpComId = rec.getCompanyId();
                String bpCvName = dbHelper.getBillVendorName(bpId);
                String bpHead = "";
                String bpNum = "";
                String bpDate = "";
                String bpTAmount = "";
                String bpCurrency = "";
                Cursor crs = dbHelper.getBillCursor(bpId);
                // The bill fields stay as empty strings when the bill has no row or a column is
                // null; only the first row of the cursor is read.
                if (crs != null && crs.getCount() > 0) {
                    crs.moveToNext();
                    if(crs.getString(crs.getColumnIndex("bp_header")) != null) { bpHead = crs.getString(crs.getColumnIndex("bp_header")); }
                    if(crs.getString(crs.getColumnIndex("bp_num")) != null) {
                        // The shown number is built by AppUtils.formatDocumentNumber from the
                        // number, date, prefix, separator and suffix columns, and only when the
                        // number column itself is non-null.
                        bpNum = AppUtils.formatDocumentNumber(
                                crs.getString(crs.getColumnIndex("bp_num")),
                                crs.getString(crs.getColumnIndex("bp_date")),
                                crs.getString(crs.getColumnIndex("bp_prefix")),
                                crs.getString(crs.getColumnIndex("bp_seperator")),
                                crs.getString(crs.getColumnIndex("bp_suffix"))
                        );
                    }
                    if(crs.getString(crs.getColumnIndex("bp_date")) != null) { bpDate = crs.getString(crs.getColumnIndex("bp_date")); }
                    if(crs.getString(crs.getColumnIndex("bp_t_amount")) != null) { bpTAmount = crs.getString(crs.getColumnIndex("bp_t_amount")); }
                    if(crs.getString(crs.getColumnIndex("bp_currency")) != null) { bpCurrency = crs.getString(crs.getColumnIndex("bp_currency")); }
                }
                // Closed on every pass of the loop, since a new cursor is opened for each payment.
                if (crs != null) { crs.close(); }

                String bpPId = rec.getPaymentId();
                String bpPAmount = rec.getAmount();
                String bpPDate = rec.getDate();
                String bpPMethod = rec.getMethod();
                String bpPNote = rec.getNote();

                // Argument order matters: the document's id, company, name, header, number, date,
                // total and currency come first, then the payment's own id, amount, date, method
                // and note.
                PaymentItem obj = new PaymentItem(bpId, bpComId, bpCvName, bpHead, bpNum, bpDate, bpTAmount, bpCurrency, bpPId, bpPAmount, bpPDate, bpPMethod, bpPNote);
                paymentList.add(obj);
            } catch (NumberFormatException e) { }
        }

        // Skipped when every row failed to parse, leaving the empty list and zero total from the
        // first showResults call.
        if (paymentList.size() > 0) {
            showResults(paymentList, dueList, "payment", total);
        }
    }

    /**
     * Same steps as loadBillPayments, but it reads invoice payments and the inv_ columns of each
     * payment's invoice through getInvoiceCursor.
     */
    @SuppressLint("SetTextI18n")
    public void loadInvoicePayments() {
        paymentList = new ArrayList<>();
        total = 0.0;
        showResults(paymentList, dueList, "payment", total);
        List<PaymentRecord> recordList = new ArrayList<>(dbHelper.getInvoicePayments(companyId));
        for (PaymentRecord rec : recordList) {
            try {
                if (!rec.getAmount().replaceAll("[^.0-9]", "").isEmpty()) {
                    total += Double.parseDouble(rec.getAmount().replaceAll("[^.0-9]", ""));
                }

                String invId = rec.getId();
                String invComId = rec.getCompanyId();
                String invCvName = dbHelper.getInvoiceVendorName(invId);
                String invHead = "";
                String invNum = "";
                String invDate = "";
                String invTAmount = "";
                String invCurrency = "";
                Cursor crs = dbHelper.getInvoiceCursor(invId);
                if (crs != null && crs.getCount() > 0) {
                    crs.moveToNext();
                    if(crs.getString(crs.getColumnIndex("inv_header")) != null) { invHead = crs.getString(crs.getColumnIndex("inv_header")); }
                    if(crs.getString(crs.getColumnIndex("inv_num")) != null) {
                        invNum = AppUtils.formatDocumentNumber(
                                crs.getString(crs.getColumnIndex("inv_num")),
                                crs.getString(crs.getColumnIndex("inv_date")),
                                crs.getString(crs.getColumnIndex("inv_prefix")),
                                crs.getString(crs.getColumnIndex("inv_seperator")),
                                crs.getString(crs.getColumnIndex("inv_suffix"))
                        );
                    }
                    if(crs.getString(crs.getColumnIndex("inv_date")) != null) { invDate = crs.getString(crs.getColumnIndex("inv_date")); }
                    if(crs.getString(crs.getColumnIndex("inv_t_amount")) != null) { invTAmount = crs.getString(crs.getColumnIndex("inv_t_amount")); }
                    if(crs.getString(crs.getColumnIndex("inv_currency")) != null) { invCurrency = crs.getString(crs.getColumnIndex("inv_currency")); }
                }
                if (crs != null) { crs.close(); }

                String invPId = rec.getPaymentId();
                String invPAmount = rec.getAmount();
                String invPDate = rec.getDate();
                String invPMethod = rec.getMethod();
                String invPNote = rec.getNote();

                PaymentItem obj = new PaymentItem(invId, invComId, invCvName, invHead, invNum, invDate, invTAmount, invCurrency, invPId, invPAmount, invPDate, invPMethod, invPNote);
                paymentList.add(obj);
            } catch (NumberFormatException e) { }
        }

        if (paymentList.size() > 0) {
            showResults(paymentList, dueList, "payment", total);
        }
    }

    /**
     * Same as loadBillPayments, except the payments come from getBillPaymentsFiltered with the
     * vendor, month and year passed in.
     */
    @SuppressLint("SetTextI18n")
    public void loadBillPaymentsFiltered(String vendorId, String month, String year) {
        paymentList = new ArrayList<>();
        total = 0.0;
        showResults(paymentList, dueList, "payment", total);
        List<PaymentRecord> payments = new ArrayList<>(dbHelper.getBillPaymentsFiltered(companyId, vendorId, month, year));
        for (PaymentRecord p : payments) {
            try {
                if (!p.getAmount().replaceAll("[^.0-9]", "").isEmpty()) {
                    total += Double.parseDouble(p.getAmount().replaceAll("[^.0-9]", ""));
                }

                String billId = p.getId();
                String billComId = p.getCompanyId();
                String billCvName = dbHelper.getBillVendorName(p.getId());
                String billHead = "";
                String billNum = "";
                String billDate = "";
                String billTAmount = "";
                String billCurrency = "";
                Cursor crs = dbHelper.getBillCursor(p.getId());
                if (crs != null && crs.getCount() > 0) {
                    crs.moveToNext();
                    if(crs.getString(crs.getColumnIndex("bp_header")) != null) { billHead = crs.getString(crs.getColumnIndex("bp_header")); }
                    if(crs.getString(crs.getColumnIndex("bp_num")) != null) {
                        billNum = AppUtils.formatDocumentNumber(
                                crs.getString(crs.getColumnIndex("bp_num")),
                                crs.getString(crs.getColumnIndex("bp_date")),
                                crs.getString(crs.getColumnIndex("bp_prefix")),
                                crs.getString(crs.getColumnIndex("bp_seperator")),
                                crs.getString(crs.getColumnIndex("bp_suffix"))
                        );
                    }
                    if(crs.getString(crs.getColumnIndex("bp_date")) != null) { billDate = crs.getString(crs.getColumnIndex("bp_date")); }
                    if(crs.getString(crs.getColumnIndex("bp_t_amount")) != null) { billTAmount = crs.getString(crs.getColumnIndex("bp_t_amount")); }
                    if(crs.getString(crs.getColumnIndex("bp_currency")) != null) { billCurrency = crs.getString(crs.getColumnIndex("bp_currency")); }
                }
                if (crs != null) { crs.close(); }


                String payId = p.getPaymentId();
                String payAmount = p.getAmount();
                String payDate = p.getDate();
                String payMethod = p.getMethod();
                String payNote = p.getNote();

                PaymentItem obj = new PaymentItem(billId, billComId, billCvName, billHead, billNum, billDate, billTAmount, billCurrency, payId, payAmount, payDate, payMethod, payNote);
                paymentList.add(obj);
            } catch (NumberFormatException e) { }
        }

        if (paymentList.size() > 0) {
            showResults(paymentList, dueList, "payment", total);
        }
    }

    /**
     * Same as loadInvoicePayments, except the payments come from getInvoicePaymentsFiltered with
     * the vendor, month and year passed in.
     */
    @SuppressLint("SetTextI18n")
    public void loadInvoicePaymentsFiltered(String vendorId, String month, String year) {
        paymentList = new ArrayList<>();
        total = 0.0;
        showResults(paymentList, dueList, "payment", total);
        List<PaymentRecord> iInvoices = new ArrayList<>(dbHelper.getInvoicePaymentsFiltered(companyId, vendorId, month, year));
        for (PaymentRecord p : iInvoices) {
            try {
                if (!p.getAmount().replaceAll("[^.0-9]", "").isEmpty()) {
                    total += Double.parseDouble(p.getAmount().replaceAll("[^.0-9]", ""));
                }

                String invId = p.getId();
                String invComId = p.getCompanyId();
                String invCvName = dbHelper.getInvoiceVendorName(p.getId());
                String invHead = "";
                String invNum = "";
                String invDate = "";
                String invTAmount = "";
                String invCurrency = "";
                Cursor crs = dbHelper.getInvoiceCursor(p.getId());
                if (crs != null && crs.getCount() > 0) {
                    crs.moveToNext();
                    if(crs.getString(crs.getColumnIndex("inv_header")) != null) { invHead = crs.getString(crs.getColumnIndex("inv_header")); }
                    if(crs.getString(crs.getColumnIndex("inv_num")) != null) {
                        invNum = AppUtils.formatDocumentNumber(
                                crs.getString(crs.getColumnIndex("inv_num")),
                                crs.getString(crs.getColumnIndex("inv_date")),
                                crs.getString(crs.getColumnIndex("inv_prefix")),
                                crs.getString(crs.getColumnIndex("inv_seperator")),
                                crs.getString(crs.getColumnIndex("inv_suffix"))
                        );
                    }
                    if(crs.getString(crs.getColumnIndex("inv_date")) != null) { invDate = crs.getString(crs.getColumnIndex("inv_date")); }
                    if(crs.getString(crs.getColumnIndex("inv_t_amount")) != null) { invTAmount = crs.getString(crs.getColumnIndex("inv_t_amount")); }
                    if(crs.getString(crs.getColumnIndex("inv_currency")) != null) { invCurrency = crs.getString(crs.getColumnIndex("inv_currency")); }
                }
                if (crs != null) { crs.close(); }


                String payId = p.getPaymentId();
                String payAmount = p.getAmount();
                String payDate = p.getDate();
                String payMethod = p.getMethod();
                String payNote = p.getNote();

                PaymentItem obj = new PaymentItem(invId, invComId, invCvName, invHead, invNum, invDate, invTAmount, invCurrency, payId, payAmount, payDate, payMethod, payNote);
                paymentList.add(obj);
            } catch (NumberFormatException e) { }
        }

        if (paymentList.size() > 0) {
            showResults(paymentList, dueList, "payment", total);
        }
    }

    /**
     * Opens UPayment for the tapped payment. The document's fields go in the ibp* extras and the
     * payment's own fields in the pay* extras, and "activity" carries the Dashboard class name.
     */
    @Override
    public void onPaymentClick(PaymentItem item) {

        // Payment rows exist only in the ipayment and bpayment lists, so the document type is taken
        // from those (it was mapped from dinvoice/dbill, which left it "" and sent a bill payment to
        // the invoice endpoint and tables).
        String errorCode = "";
        switch (eventType) {
            case "ipayment":
                errorCode = "INV";
                break;
            case "bpayment":
                errorCode = "BP";
                break;
        }
        Intent editIntent = new Intent(MMData.this, UPayment.class);
        editIntent.putExtra("activity", "com.talvaza.invoice.dashboard.activity.Dashboard");
        editIntent.putExtra("ibpId", item.getId());
        editIntent.putExtra("ibpHeader", item.getHeader());
        editIntent.putExtra("ibpNum", item.getNumber());
        editIntent.putExtra("ibpComId", item.getCompanyId());
        editIntent.putExtra("ibpTAmt", item.getAmount());
        editIntent.putExtra("ibpCurrency", item.getCurrency());
        editIntent.putExtra("ibpDate", item.getDate());
        editIntent.putExtra("ibpCVName", item.getCvName());
        editIntent.putExtra("ibpType", errorCode);
        editIntent.putExtra("payId", item.getPaymentId());
        // the payment's own amount (getAmount is the document's total, sent above as ibpTAmt)
        editIntent.putExtra("payAmt", item.getPaymentAmount());
        editIntent.putExtra("payDate", item.getPaymentDate());
        editIntent.putExtra("payMethod", item.getPaymentMethod());
        editIntent.putExtra("payNote", item.getPaymentNote());
        startActivity(editIntent);
        // Replaces the default transition with a bottom-up slide.
        overridePendingTransition(R.anim.bottom_up_2, R.anim.bottom_up_1);
    }

    /**
     * Rebuilds dueList from getBillDues, adding each item's amount to total with the same
     * strip-and-parse rule as the payment loaders. Every field is copied into a new BillDueItem,
     * so the shown list holds new objects rather than those DatabaseHelper returned. A row whose
     * amount fails to parse is skipped entirely.
     */
    public void loadBillDues() {
        dueList = new ArrayList<>();
        total = 0.0;
        showResults(paymentList, dueList, "due", total);
        List<BillDueItem> dList = new ArrayList<>(dbHelper.getBillDues(companyId));
        for (BillDueItem b : dList) {
            try {
                if (!b.getAmount().replaceAll("[^.0-9]", "").isEmpty()) {
                    total += Double.parseDouble(b.getAmount().replaceAll("[^.0-9]", ""));
                }

                String billId = b.getId();
                String billCvName = b.getVendorName();
                String billDate = b.getDate();
                String billHeader = b.getHeader();
                String billNum = b.getNumber();
                String billCurrency = b.getCurrency();
                String billTotal = b.getTotal();
                String billAmount = b.getAmount();
                String billComId = b.getCompanyId();

                BillDueItem obj = new BillDueItem(billId, billCvName, billDate, billHeader, billNum, billCurrency, billTotal, billAmount, billComId);
                dueList.add(obj);
            } catch (NumberFormatException e) { }
        }

        if (dueList.size() > 0) {
            showResults(paymentList, dueList, "due", total);
        }
    }

    /**
     * Same as loadBillDues for the company's invoice dues from getInvoiceDues.
     */
    public void loadInvoiceDues() {

        dueList = new ArrayList<>();
        total = 0.0;
        showResults(paymentList, dueList, "due", total);
        List<BillDueItem> iDueList = new ArrayList<>(dbHelper.getInvoiceDues(companyId));

        for (BillDueItem b : iDueList) {
            try {
                if (!b.getAmount().replaceAll("[^.0-9]", "").isEmpty()) {
                    total += Double.parseDouble(b.getAmount().replaceAll("[^.0-9]", ""));
                }

                String invId = b.getId();
                String invCvName = b.getVendorName();
                String invDate = b.getDate();
                String invHeader = b.getHeader();
                String invNum = b.getNumber();
                String invCurrency = b.getCurrency();
                String invTotal = b.getTotal();
                String invAmount = b.getAmount();
                String invComId = b.getCompanyId();

                BillDueItem obj = new BillDueItem(invId, invCvName, invDate, invHeader, invNum, invCurrency, invTotal, invAmount, invComId);
                dueList.add(obj);
            } catch (NumberFormatException e) { }
        }

        if (dueList.size() > 0) {
            showResults(paymentList, dueList, "due", total);
        }
    }

    /**
     * Same as loadBillDues, except the items come from getBillDuesFiltered with the vendor, month
     * and year passed in.
     */
    public void loadBillDuesFiltered(String vendorId, String month, String year) {
        dueList = new ArrayList<>();
        total = 0.0;
        showResults(paymentList, dueList, "due", total);
        List<BillDueItem> dList = new ArrayList<>(dbHelper.getBillDuesFiltered(companyId, vendorId, month, year));
        for (BillDueItem b : dList) {
            try {
                if (!b.getAmount().replaceAll("[^.0-9]", "").isEmpty()) {
                    total += Double.parseDouble(b.getAmount().replaceAll("[^.0-9]", ""));
                }

                String billId = b.getId();
                String billCvName = b.getVendorName();
                String billDate = b.getDate();
                String billHeader = b.getHeader();
                String billNum = b.getNumber();
                String billCurrency = b.getCurrency();
                String billTotal = b.getTotal();
                String billAmount = b.getAmount();
                String billComId = b.getCompanyId();

                BillDueItem obj = new BillDueItem(billId, billCvName, billDate, billHeader, billNum, billCurrency, billTotal, billAmount, billComId);
                dueList.add(obj);
            } catch (NumberFormatException e) { }
        }

        if (dueList.size() > 0) {
            showResults(paymentList, dueList, "due", total);
        }
    }

    /**
     * Same as loadInvoiceDues, except the items come from getInvoiceDuesFiltered with the vendor,
     * month and year passed in.
     */
    public void loadInvoiceDuesFiltered(String vendorId, String month, String year) {
        dueList = new ArrayList<>();
        total = 0.0;
        showResults(paymentList, dueList, "due", total);
        List<BillDueItem> iDueList = new ArrayList<>(dbHelper.getInvoiceDuesFiltered(companyId, vendorId, month, year));

        for (BillDueItem b : iDueList) {
            try {
                if (!b.getAmount().replaceAll("[^.0-9]", "").isEmpty()) {
                    total += Double.parseDouble(b.getAmount().replaceAll("[^.0-9]", ""));
                }

                String invId = b.getId();
                String invCvName = b.getVendorName();
                String invDate = b.getDate();
                String invHeader = b.getHeader();
                String invNum = b.getNumber();
                String invCurrency = b.getCurrency();
                String invTotal = b.getTotal();
                String invAmount = b.getAmount();
                String invComId = b.getCompanyId();

                BillDueItem obj = new BillDueItem(invId, invCvName, invDate, invHeader, invNum, invCurrency, invTotal, invAmount, invComId);
                dueList.add(obj);
            } catch (NumberFormatException e) { }
        }

        if (dueList.size() > 0) {
            showResults(paymentList, dueList, "due", total);
        }
    }

    /**
     * Maps the event to the server table name: "Payment" for invoice payments and "PaymentB" for
     * bill payments. Any other event returns without sending a request.
     */
    @Override
    public void onDeleteClick(String id) {
        String delTable;
        switch (eventType) {
            case "ipayment":
                delTable = "Payment";
                break;
            case "bpayment":
                delTable = "PaymentB";
                break;
            default:
                return;
        }
        deleteRecord(delTable, id);
    }

    // back to the dashboard
    @Override
    public void onBackPressed() {
        /* This code is for back Intent */
        Intent intent9 = new Intent(getBaseContext(), Dashboard.class);
        // Opens the Dashboard with a slide transition. super.onBackPressed is not called, so the
        // default back handling does not run.
        startActivity(intent9);
        overridePendingTransition(R.anim.right_out, R.anim.right_in);
    }

    /**
     * Order matters here. eventType, companyId and currency must be set, and every view and list
     * created, before setupCvSpinner, because its listener chain ends in a reload that uses all of
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_multiple_module_data);

        dbHelper = new DatabaseHelper(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getStringExtra returns null when "event" is absent. The null checks below keep that
            // case away from the switch statements, since a switch on a null String throws.
            eventType = getIntent().getStringExtra("event");
        }

        if (eventType != null && !eventType.isEmpty()) {
            switch (eventType) {
                case "ipayment":
                    title = getString(R.string.pro_dash_pinv);
                    headerLabel = getString(R.string.pro_ieqbpp_client);
                    break;
                case "bpayment":
                    title = getString(R.string.pro_dash_pbill);
                    headerLabel = getString(R.string.pro_ieqbpp_vendor);
                    break;
                case "dinvoice":
                    title = getString(R.string.pro_dash_dinv);
                    headerLabel = getString(R.string.pro_ieqbpp_client);
                    break;
                case "dbill":
                    title = getString(R.string.pro_dash_dbill);
                    headerLabel = getString(R.string.pro_ieqbpp_vendor);
                    break;
            }
        }

        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setTitle(title);
        ActivityTitleHelper.applyTitleFont(MMData.this, title,
                tv -> tv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/app_font.otf")));

        /* signed-in user details */
        SharedPreferences prefs = getSharedPreferences("App_Session", MODE_PRIVATE);
        prefs.getString("user_Id", "");
        prefs.getString("user_MUId", "");
        // Read only for the subscription check at the end of onCreate.
        subId = prefs.getString("user_Sub_Id", "");
        subStatus = prefs.getString("user_Sub_Status", "");

        // Last selected company
        SharedPreferences prefCompany = getSharedPreferences("SelectedCompany", MODE_PRIVATE);
        // An empty default here makes the check before setupCvSpinner skip all loading.
        companyId = prefCompany.getString("companyId", "");
        /* currency code */
        currency = AppUtils.getCurrency(dbHelper, companyId);

        /* Recycler view */
        docList = findViewById(R.id.doc_list);
        amountText = findViewById(R.id.doc_amt);
        // Fixed size lets the RecyclerView skip relayout of its own bounds when the adapter's
        // contents change.
        docList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getBaseContext(), RecyclerView.VERTICAL, false);
        docList.setLayoutManager(layoutManager);
        // Both lists start empty rather than null, because every loader passes both to
        // showResults.
        paymentList = new ArrayList<>();
        dueList = new ArrayList<>();

        /* Vendor/Client */
        LinearLayout filterSpinners = findViewById(R.id.lin_filter);
        resultsText = findViewById(R.id.total_item);
        titleText = findViewById(R.id.cv_title);
        cvSpinner = findViewById(R.id.cv_spinner);
        cvSpinner.setTitle("");
        cvSpinner.setPositiveButton("OK");
        cvIds = new ArrayList<>();
        cvNames = new ArrayList<>();
        // The column header shows "Client" or "Vendor" as chosen from eventType above.
        titleText.setText(headerLabel);

        /* Year filter */
        yearSpinner = findViewById(R.id.year_spinner);
        yearValues = new ArrayList<>();
        yearNames = new ArrayList<>();
        /* Month filter */
        monthSpinner = findViewById(R.id.month_spinner);
        monthNames = new ArrayList<>();
        monthValues = new ArrayList<>();

        // The spinners, and so every list load, are set up only when both an event and a company
        // are known. Otherwise the list stays empty.
        if (eventType != null && !eventType.isEmpty() && !companyId.isEmpty()) {
            setupCvSpinner(companyId);
        }

        // admob intervention
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // subscription condition
        if (!AppUtils.getActiveSubscription(subId, subStatus).isEmpty()) {
            findViewById(R.id.lin_ads).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        /* This code is for back Intent */
        int id = menuItem.getItemId();
        // The action bar's home button leads to the Dashboard with the same transition as the back
        // key.
        if (id == android.R.id.home) {
            Intent intent99 = new Intent(getBaseContext(), Dashboard.class);
            startActivity(intent99);
            overridePendingTransition(R.anim.right_out, R.anim.right_in);
        }
        // The result of the superclass handler is returned for every item, including home.
        return super.onOptionsItemSelected(menuItem);
    }

}
