/*
 * Shows the payment history of one invoice or "BP" document whose details arrive as intent extras:
 * header lines with customer, number, date, amount due and total, plus a RecyclerView of its
 * payments read from the local database. reloadPayments rebuilds the header and the list; it runs
 * in onCreate and again after each successful delete. A delete is first sent to the server as a
 * Volley POST, and the local row is removed only when the reply reports error "false". The ibpType
 * value, "BP" or anything else, picks the local tables, the balance method and the server table
 * name used throughout.
 */
package com.talvaza.invoice.payment.activity;

import com.talvaza.invoice.helper.AppUrl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.talvaza.invoice.R;
import com.google.android.gms.ads.AdView;

import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import payments.PaymentAdapter;
import payments.PaymentListener;
import paymentrecord.PaymentRecord;
import payments.PaymentRow;

import util.ActivityTitleHelper;
import util.AppUtils;

import com.talvaza.invoice.other.JSONParserVolley;

import com.android.volley.Response;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;

import sync.DataSyncTask;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import database.DatabaseHelper;

/**
 * Acts as the PaymentListener for its own adapter, so edit and delete taps on a row come back to
 * onEditClicked and onDeleteClicked here.
 */
public class MPayment extends AppCompatActivity implements PaymentListener {

    DatabaseHelper dbHelper;
    /**
     * balance is overwritten on each reload from the database helper, using the document id and
     * its total text.
     */
    Double balance = 0.0, totalPaid = 0.0;
    String currency;
    /**
     * Both come from the App_Session preferences and only decide whether the ad container is
     * hidden.
     */
    String userSubId = "", userSubStatus = "";
    List<PaymentRow> paymentRows;
    List<PaymentRecord> payments;

    /**
     * Needs the ibp fields from the intent and the five header views to be set first, which
     * onCreate does before calling it.
     */
    private void reloadPayments() {

        line1.setText(ibpCustomerName);
        line2.setText(ibpNum);
        currency = AppUtils.currencySymbol(ibpCurrency);
        if (ibpType.equals("BP")) {
            balance = dbHelper.getBpBalance(ibpId, ibpTotalAmount);
        } else {
            balance = dbHelper.getInvBalance(ibpId, ibpTotalAmount);
        }
        line3.setText(getString(R.string.pro_ieqbpp_date) + " " + ibpDate);
        line4.setText(getString(R.string.pro_ieqbpp_due) + " " + currency + AppUtils.formatAmount(balance));
        // Everything except digits and dots is stripped before parsing, so a total of "$1,250.50"
        // becomes "1250.50" and shows as the formatted value of 1250.5.
        line5.setText(getString(R.string.pro_ieqbpp_total) + " " + currency + AppUtils.formatAmount(Double.parseDouble(ibpTotalAmount.replaceAll("[^.0-9]", ""))));
        // A fresh list on each call means a reload after a delete never keeps rows that are no
        // longer in the database.
        paymentRows = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (ibpType.equals("BP")) {
            query = "SELECT * FROM bp_payment WHERE bp_id = ?";
        } else {
            query = "SELECT * FROM inv_payment WHERE inv_id = ?";
        }
        // This query only counts the matching rows to decide whether to load payments at all; the
        // cursor is closed at once and the rows themselves come from the helper.
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(ibpId)});
        int count = cursor.getCount();
        cursor.close();
        if (count > 0) {
            // The helper's result is copied into a new ArrayList, one method for BP payments and
            // one for invoice payments.
            payments = ibpType.equals("BP") ? new ArrayList<>(dbHelper.getBpPayments(ibpId)) : new ArrayList<>(dbHelper.getPayments(ibpId));
            for (PaymentRecord rec : payments) {
                try {
                    // The same stripping as the total is applied, so "40.00 USD" adds 40.0, while
                    // text with no digits becomes empty and is skipped.
                    String num = rec.amountText().replaceAll("[^.0-9]", "");
                    if (!num.isEmpty()) totalPaid += Double.parseDouble(num);
                } catch (NumberFormatException ex) {
                    // amounts that cannot be parsed are left out of the total
                }
                // Each row pairs the payment's own fields with the document's number, total and
                // currency, which the adapter can then show beside every payment.
                PaymentRow row = new PaymentRow(
                        rec.id(),
                        rec.amount(),
                        ibpNum,
                        ibpTotalAmount,
                        ibpCurrency,
                        rec.note(),
                        rec.amountText(),
                        rec.date(),
                        rec.method(),
                        rec.status()
                );
                paymentRows.add(row);
            }
        }
        // A new adapter is built on every reload, with this activity passed as its listener.
        adapter = new PaymentAdapter(this, paymentRows, this);
        recycler.setAdapter(adapter);
    }

    private void deletePayment(String table, String id) {
        // The dialog cannot be cancelled by the user, so it stays up until either the success or
        // the error callback dismisses it.
        ProgressDialog dialog = ProgressDialog.show(this, getString(R.string.pro_payment_history), getString(R.string.pro_payment_dmsg), false, false);
        StringRequest request = new StringRequest(Request.Method.POST, AppUrl.Base_Url + AppUrl.Api + AppUrl.Delete_Api,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        // The raw response text is turned into a JSONObject by the project's
                        // parser before the error flag is checked.
                        JSONObject jsonObject = new JSONParserVolley(response).JSONParseVolley();
                        try {
                            // Only a reply whose "error" value is the string "false" counts as
                            // success; any other reply just closes the dialog and leaves the local
                            // data and the list unchanged.
                            if (jsonObject.has("error") && jsonObject.getString("error").equals("false")) {
                                if (ibpType.equals("BP")) {
                                    dbHelper.deleteBpPayment(id);
                                } else {
                                    dbHelper.deleteInvPayment(id);
                                }
                                // The local row is deleted before reloading so that the new list
                                // and the due amount no longer include that payment.
                                reloadPayments();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, error -> {
                    // On a network or server failure the local payment is kept and only a short
                    // toast is shown.
                    dialog.dismiss();
                    Toast.makeText(MPayment.this, "Payment could not be deleted", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("selTable", table);
                params.put("id", id);
                return params;
            }
        };

        // Each attempt may wait 500000 ms, and retry rethrows the error straight away, so a failed
        // request goes to the error listener without being sent again.
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 500000;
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
        // The queue is created on the first delete and reused for later ones; onDestroy stops it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(request);
    }

    public TextView line1, line2, line3, line4, line5;
    RecyclerView recycler;
    RecyclerView.LayoutManager layoutManager;
    PaymentAdapter adapter;
    private RequestQueue requestQueue;
    /**
     * These stay as empty strings when the intent has no extras; when extras exist but a key is
     * missing, getStringExtra gives null for that field.
     */
    String activityClass = "", ibpType = "", query = "", ibpId = "", ibpHeader = "", ibpNum = "", ibpComId = "";
    String ibpTotalAmount = "", ibpCurrency = "", ibpDate = "", ibpCustomerName = "";

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_manage_payment);
        getSupportActionBar().setTitle(getString(R.string.pro_payment));
        ActivityTitleHelper.applyTitleFont(this, getString(R.string.pro_payment), textView -> {
            textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/app_font.otf"));
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SharedPreferences sp = getSharedPreferences("App_Session", Activity.MODE_PRIVATE);
        userSubId = sp.getString("user_Sub_Id", "");
        userSubStatus = sp.getString("user_Sub_Status", "");
        dbHelper = new DatabaseHelper(MPayment.this);
        RelativeLayout rel_main = findViewById(R.id.rel_main);
        line1 = findViewById(R.id.line_1);
        line2 = findViewById(R.id.line_2);
        line3 = findViewById(R.id.line_3);
        line4 = findViewById(R.id.line_4);
        line5 = findViewById(R.id.line_5);

        // All ten values are read here and later forwarded unchanged to the new and edit screens.
        if (getIntent().getExtras() != null) {
            activityClass = getIntent().getStringExtra("activity");
            ibpId = getIntent().getStringExtra("ibpId");
            ibpHeader = getIntent().getStringExtra("ibpHeader");
            ibpNum = getIntent().getStringExtra("ibpNum");
            ibpComId = getIntent().getStringExtra("ibpComId");
            ibpTotalAmount = getIntent().getStringExtra("ibpTAmt");
            ibpCurrency = getIntent().getStringExtra("ibpCurrency");
            ibpDate = getIntent().getStringExtra("ibpDate");
            ibpCustomerName = getIntent().getStringExtra("ibpCVName");
            ibpType = getIntent().getStringExtra("ibpType");
        }

        recycler = findViewById(R.id.manage_payment);
        recycler.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(layoutManager);

        // Called only after the intent values and the layout manager are set, since it reads both
        // the ibp fields and the RecyclerView.
        reloadPayments();

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {
                // Do nothing
            }
        });

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The ad is requested before this check, and a non-empty active subscription then hides
        // the whole ads container.
        String userSub = AppUtils.getActiveSubscription(userSubId, userSubStatus);
        if (!userSub.isEmpty()) {
            LinearLayout lin_ads = findViewById(R.id.lin_ads);
            lin_ads.setVisibility(View.GONE);
        }
        new DataSyncTask(this, "");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The shared menu's search item is hidden here, which leaves the new-payment item handled
        // in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_new_search, menu);
        menu.findItem(R.id.menu_search).setVisible(false);
        return true;
    }

    @Override
    public void onBackPressed() {
        // The screen to go back to is the class named in the "activity" extra, so that extra must
        // be a fully qualified class name for Class.forName to find it.
        Class c = null;
        try {
            c = Class.forName(activityClass);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(getBaseContext(), c);
        // A new activity is started instead of calling super, with a slide-out animation.
        startActivity(intent);
        overridePendingTransition(R.anim.right_out, R.anim.right_in);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow takes the same path as the back button.
        if (item.getItemId() == android.R.id.home) {
            Class c = null;
            try {
                c = Class.forName(activityClass);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(getBaseContext(), c);
            startActivity(intent);
            overridePendingTransition(R.anim.right_out, R.anim.right_in);
        }
        if (item.getItemId() == R.id.menu_new) {
            // The new-payment screen receives the same document extras this screen got, so it can
            // return to the same caller.
            Intent nNew = new Intent(this, NPayment.class);
            nNew.putExtra("activity", activityClass);
            nNew.putExtra("ibpId", ibpId);
            nNew.putExtra("ibpHeader", ibpHeader);
            nNew.putExtra("ibpNum", ibpNum);
            nNew.putExtra("ibpComId", ibpComId);
            nNew.putExtra("ibpTAmt", ibpTotalAmount);
            nNew.putExtra("ibpCurrency", ibpCurrency);
            nNew.putExtra("ibpDate", ibpDate);
            nNew.putExtra("ibpCVName", ibpCustomerName);
            nNew.putExtra("ibpType", ibpType);
            startActivity(nNew);
            overridePendingTransition(R.anim.bottom_up_2, R.anim.bottom_up_1);
        }

        // The superclass result is returned for every item, including the two handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onEditClicked(PaymentRow payment) {
        // Edit forwards all document extras plus the chosen payment's id, amount, date, method and
        // note.
        Intent nNew = new Intent(this, UPayment.class);
        nNew.putExtra("activity", activityClass);
        nNew.putExtra("ibpId", ibpId);
        nNew.putExtra("ibpHeader", ibpHeader);
        nNew.putExtra("ibpNum", ibpNum);
        nNew.putExtra("ibpComId", ibpComId);
        nNew.putExtra("ibpTAmt", ibpTotalAmount);
        nNew.putExtra("ibpCurrency", ibpCurrency);
        nNew.putExtra("ibpDate", ibpDate);
        nNew.putExtra("ibpCVName", ibpCustomerName);
        nNew.putExtra("ibpType", ibpType);
        nNew.putExtra("payId", payment.id());
        nNew.putExtra("payAmt", payment.amount());
        nNew.putExtra("payDate", payment.date());
        nNew.putExtra("payMethod", payment.method());
        nNew.putExtra("payNote", payment.note());
        startActivity(nNew);
        overridePendingTransition(R.anim.bottom_up_2, R.anim.bottom_up_1);
    }

    @Override
    public void onDeleteClicked(String paymentID) {
        // The server uses its own table names, "PaymentB" for BP payments and "Payment" otherwise,
        // which differ from the local table names in reloadPayments.
        String table = ibpType.equals("BP") ? "PaymentB" : "Payment";
        deletePayment(table, paymentID);
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue here keeps a pending delete from calling back into a destroyed
        // activity.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

}
