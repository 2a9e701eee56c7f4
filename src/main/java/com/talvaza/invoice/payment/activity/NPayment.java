/*
 * Shows a form for recording one payment against an invoice, or against a bill when ibpType is
 * "BP", and posts it to the server. onCreate reads the caller's extras and session, works out the
 * remaining balance from the local database, and wires up the date picker, the method spinner and
 * the submit button. A submit click validates the inputs into the payDate, payAmount, payMethod
 * and payNote fields, and getParams reads those fields when the request is built. When the server
 * accepts the payment, the returned record is stored locally and the calling screen is reopened.
 * Back, the up arrow and a successful save all return by resolving the caller's class from the
 * "activity" extra.
 */
package com.talvaza.invoice.payment.activity;

import com.talvaza.invoice.helper.AppUrl;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.talvaza.invoice.R;
import com.talvaza.invoice.helper.CSSpinner;

import paymentrecord.PaymentRecord;

import util.ActivityTitleHelper;
import util.AppUtils;
import util.ToastHelper;

import com.talvaza.invoice.other.JSONParserVolley;

import database.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class NPayment extends AppCompatActivity {
    TextView payDateView, invoiceAmountView;
    EditText payAmountInput, payNoteInput;
    CSSpinner payMethodSpinner;
    Button submitButton;
    ProgressBar submitProgressBar;
    List<String> methodList;
    DatabaseHelper paymentRepository;
    private RequestQueue requestQueue;
    /**
     * Upper limit for an accepted amount: the remaining balance computed in onCreate, compared
     * against the cleaned amount at submit.
     */
    Double maxAmount = 0.0;
    /**
     * Context handed over by the calling screen; it is echoed back in the extras of every return
     * intent so that screen can rebuild itself.
     */
    String muId = "",
            activityName = "", ibpType = "", ibpId = "", ibpHeader = "", ibpNum = "",
            ibpComId = "", ibpTotalAmount = "", ibpCurrency = "", ibpDate = "", ibpCvName = "", currencySymbol = "";
    /**
     * Stays empty until the user picks a real method, which makes the method check at submit fail
     * while only the hint is shown.
     */
    String selectedMethod = "";
    /**
     * Raw method options; onCreate copies them into methodList, dropping any entry that appears
     * again later in the array.
     */
    String[] dList = new String[]{"Bank payment", "Cash", "Cheque", "Credit card", "PayPal", "PayU", "Other"};
    int dCount = 0;
    /**
     * Snapshot of the form taken on each submit click; getParams reads these fields rather than
     * the views.
     */
    String payDate = "", payAmount = "", payMethod = "", payNote = "";

    private void hideKeyboard() {
        // Hide the keyboard of the focused view, if any
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void submitPayment() {
        submitButton.setVisibility(View.GONE);
        submitProgressBar.setVisibility(View.VISIBLE);

        String url;
        // Bills and invoices post to different endpoints but send the same parameter names.
        if (ibpType.equals("BP")) {
            url = AppUrl.Base_Url + AppUrl.Api + AppUrl.Bill_Payment_Entry_Api;
        } else {
            url = AppUrl.Base_Url + AppUrl.Api + AppUrl.Payment_Entry_Api;
        }
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // Restored on both outcomes so the user can submit again after a refusal
                        // or a bad reply.
                        submitButton.setVisibility(View.VISIBLE);
                        submitProgressBar.setVisibility(View.GONE);

                        JSONParserVolley jsonResponse = new JSONParserVolley(response);
                        JSONObject jsonObject = jsonResponse.JSONParseVolley();

                        try {
                            // Success needs an "error" key whose string value is exactly "false";
                            // any other reply falls through to showing the server's "msg".
                            if (jsonObject.has("error") && jsonObject.getString("error").equals("false")) {
                                String payInvId = jsonObject.getString("inv_id");
                                String payCId = jsonObject.getString("c_id");
                                String payMuId = jsonObject.getString("mu_id");
                                String payId = jsonObject.getString("id");
                                String apiPayDate = jsonObject.getString("inv_p_date");
                                // the server's dd/MM/yyyy in the stored form yyyy-MM-dd, once for both
                                // kinds (invoice payments were converted a second time below)
                                String payDate = AppUtils.formatDate(apiPayDate);
                                String payAmount = jsonObject.getString("inv_p_amount");
                                String payMethod = jsonObject.getString("inv_p_method");
                                String payNote = jsonObject.getString("inv_p_note");

                                // store the saved payment in the local database
                                if (ibpType.equals("BP")) {
                                    PaymentRecord bp = new PaymentRecord(payMuId, payCId, payInvId, payId,
                                            payDate, payAmount, payMethod, payNote);
                                    paymentRepository.insertBillPayment(bp);
                                } else {
                                    PaymentRecord cpw = new PaymentRecord(payMuId, payCId, payInvId, payId,
                                            payDate, payAmount, payMethod, payNote);
                                    paymentRepository.insertPayment(cpw);
                                }
                                Class ourClass = null;
                                try {
                                    // The caller's class is resolved by its fully qualified name
                                    // from the "activity" extra.
                                    ourClass = Class.forName(activityName);
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }
                                // Unlike the back paths, this return intent carries no ibpHeader
                                // extra.
                                Intent dIntent = new Intent(NPayment.this, ourClass);
                                dIntent.putExtra("activity", activityName);
                                dIntent.putExtra("ibpId", ibpId);
                                dIntent.putExtra("ibpNum", ibpNum);
                                dIntent.putExtra("ibpComId", ibpComId);
                                dIntent.putExtra("ibpTAmt", ibpTotalAmount);
                                dIntent.putExtra("ibpCurrency", ibpCurrency);
                                dIntent.putExtra("ibpDate", ibpDate);
                                dIntent.putExtra("ibpCVName", ibpCvName);
                                dIntent.putExtra("ibpType", ibpType);
                                startActivity(dIntent);
                                overridePendingTransition(R.anim.right_out, R.anim.right_in);
                            } else {
                                String msg = jsonObject.getString("msg");
                                ToastHelper.makeToast(NPayment.this, msg, ToastHelper.DEFAULT_DURATION, 3).show();
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        submitButton.setVisibility(View.VISIBLE);
                        submitProgressBar.setVisibility(View.GONE);
                        ToastHelper.makeToast(NPayment.this, getString(R.string.pro_conn_data), ToastHelper.DEFAULT_DURATION, 3).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Keys must match what the server echoes back in onResponse; the date goes out in
                // the dd/MM/yyyy form shown on screen.
                Map<String, String> params = new HashMap<>();
                params.put("mu_id", muId);
                params.put("c_id", ibpComId);
                params.put("inv_id", ibpId);
                params.put("inv_p_date", payDate);
                params.put("inv_p_amount", payAmount);
                params.put("inv_p_method", payMethod);
                params.put("inv_p_note", payNote);
                return params;
            }
        };
        // Volley reads the timeout in milliseconds, so each attempt waits up to 50 seconds.
        postRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }
            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }
            @Override
            public void retry(VolleyError error) throws VolleyError {
                // Rethrowing ends the attempt at once, so a failed request is not retried and goes
                // straight to onErrorResponse.
                throw error;
            }
        });
        // One request queue is created on the first submit and reused.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(postRequest);
    }

    @Override
    public void onBackPressed() {
        Class ourClass = null;
        try {
            ourClass = Class.forName(activityName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        Intent dIntent = new Intent(NPayment.this, ourClass);
        dIntent.putExtra("activity", activityName);
        dIntent.putExtra("ibpId", ibpId);
        dIntent.putExtra("ibpHeader", ibpHeader);
        dIntent.putExtra("ibpNum", ibpNum);
        dIntent.putExtra("ibpComId", ibpComId);
        dIntent.putExtra("ibpTAmt", ibpTotalAmount);
        dIntent.putExtra("ibpCurrency", ibpCurrency);
        dIntent.putExtra("ibpDate", ibpDate);
        dIntent.putExtra("ibpCVName", ibpCvName);
        dIntent.putExtra("ibpType", ibpType);
        startActivity(dIntent);
        overridePendingTransition(R.anim.right_out, R.anim.right_in);
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue stops further dispatch after the screen is gone; nulling it lets a
        // new queue be built if submitPayment runs again.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_record_update_payment);

        // Session values saved elsewhere; muId is sent as "mu_id" with every payment.
        SharedPreferences  sp = getSharedPreferences("App_Session", Context.MODE_PRIVATE);
        String uId = sp.getString("user_Id", "");
        muId = sp.getString("user_MUId", "");
        String uSId = sp.getString("user_Sub_ID", "");

        getSupportActionBar().setTitle(getString(R.string.pro_n_payment));
        ActivityTitleHelper.applyTitleFont(this, getString(R.string.pro_n_payment), new ActivityTitleHelper.FontCallback() {
            @Override
            public void applyFont(TextView titleView) {
                titleView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/app_font.otf"));
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        paymentRepository = new DatabaseHelper(this);

        // Without extras every context field keeps its empty default.
        if (getIntent().getExtras() != null) {
            activityName = getIntent().getStringExtra("activity");
            ibpId = getIntent().getStringExtra("ibpId");
            ibpHeader = getIntent().getStringExtra("ibpHeader");
            ibpNum = getIntent().getStringExtra("ibpNum");
            ibpComId = getIntent().getStringExtra("ibpComId");
            ibpTotalAmount = getIntent().getStringExtra("ibpTAmt");
            // Strips currency text and separators, so "$1,200.00" becomes "1200.00" before the
            // balance lookup.
            ibpTotalAmount = ibpTotalAmount.replaceAll("[^.0-9]","");
            ibpCurrency = getIntent().getStringExtra("ibpCurrency");
            ibpDate = getIntent().getStringExtra("ibpDate");
            ibpCvName = getIntent().getStringExtra("ibpCVName");
            ibpType = getIntent().getStringExtra("ibpType");
        }
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rel_main);
        payDateView = (TextView) findViewById(R.id.pay_date);
        payAmountInput = (EditText) findViewById(R.id.pay_amount);
        payMethodSpinner = (CSSpinner) findViewById(R.id.pay_method);
        payNoteInput = (EditText) findViewById(R.id.pay_note);
        submitButton = (Button) findViewById(R.id.bttn_submit);
        submitProgressBar = (ProgressBar) findViewById(R.id.pbar_submit);
        invoiceAmountView = (TextView) findViewById(R.id.invoice_ammt);

        // The balance comes from locally stored payments for this invoice or bill, measured
        // against its total.
        if (ibpType.equals("BP")) {
            maxAmount = paymentRepository.getBpBalance(ibpId, ibpTotalAmount);
        } else {
            maxAmount = paymentRepository.getInvBalance(ibpId, ibpTotalAmount);
        }
        // Passing the balance through formatAmount and parsing it back makes the limit the same
        // value that is displayed below.
        maxAmount = Double.valueOf(AppUtils.formatAmount(maxAmount));

        String regex = "\\(.*?\\)";
        Pattern p = Pattern.compile(regex);
        // Takes the first parenthesised part of the currency label as the symbol, so "Euro (€)"
        // gives "€"; without parentheses the symbol stays empty.
        Matcher m = p.matcher(ibpCurrency);
        if(m.find()) {
            currencySymbol = String.valueOf(m.group().subSequence(1, m.group().length()-1));
        }
        invoiceAmountView.setText(currencySymbol+ AppUtils.formatAmount(maxAmount));

        Drawable dIcon1 = AppCompatResources.getDrawable(this, R.drawable.ic_date_1);
        // The date defaults to today in the same dd/MM/yyyy form that the picker writes.
        SimpleDateFormat dToday = new SimpleDateFormat("dd/MM/yyyy");
        Date todayDate = new Date();
        String sTodayDate = dToday.format(todayDate);
        payDateView.setCompoundDrawablesWithIntrinsicBounds(dIcon1, null, null, null);
        payDateView.setText(sTodayDate);
        payDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker always opens on today, not on the date currently shown.
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(NPayment.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // DatePicker months are zero-based; day 5 with month index 2 is padded to
                        // "05/03/" followed by the four-digit year.
                        month = month + 1;
                        String formattedDay = day < 10 ? "0" + day : day + "";
                        String formattedMonth = month < 10 ? "0" + month : month + "";
                        String formattedYear = year + "";
                        payDateView.setText(formattedDay + "/" + formattedMonth + "/" + formattedYear);
                    }
                }, year, month, day);
                datePickerDialog.show();
            }
        });
        payMethodSpinner.setTitle("");
        payMethodSpinner.setPositiveButton("OK");
        methodList = new ArrayList<String>();
        // For each entry, counts identical entries after it and keeps it only when there are none,
        // so the last copy of a duplicate survives; the current seven names are all distinct and
        // all kept.
        for(int i = 0; i < dList.length; i++) {
            dCount = 0;
            for(int j = i+1; j < dList.length; j++) {
                if(dList[i].equals(dList[j])) {
                    dCount++;
                }
            }
            if(dCount < 1) {
                methodList.add(dList[i]);
            }
        }
        // The hint text is appended last so the adapter can hide it.
        methodList.add(getString(R.string.pro_payment_smethod));
        // Index of the hint, which is also the number of real methods.
        final int mListSize = methodList.size() - 1;
        ArrayAdapter methodListAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_3, methodList) {
            @Override
            public int getCount() {
                // Reporting one fewer item keeps the hint out of the drop-down while it can still
                // be shown as the selected value.
                return(mListSize); // Truncate the list
            }
        };
        methodListAdapter.setDropDownViewResource(R.layout.spinner_item_1);
        payMethodSpinner.setAdapter(methodListAdapter);
        // Starts on the hidden hint so no method appears chosen.
        payMethodSpinner.setSelection(mListSize);  // display hint
        payMethodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                // Selecting the hint, which happens on the initial setSelection, leaves
                // selectedMethod unchanged.
                if (!payMethodSpinner.getSelectedItem().toString().equals(getString(R.string.pro_payment_smethod))) {
                    selectedMethod = payMethodSpinner.getSelectedItem().toString().trim();
                }
            }
            @Override
            public void onNothingSelected(AdapterView parent) {
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fields are refreshed on every click, so a corrected form is re-validated from
                // scratch.
                payDate = payDateView.getText().toString().trim();
                payAmount = payAmountInput.getText().toString().trim();
                payMethod = selectedMethod;
                payNote = payNoteInput.getText().toString().trim();

                if (payDate.isEmpty()) {
                    ToastHelper.makeToast(NPayment.this, getString(R.string.pro_payment_fdate), ToastHelper.DEFAULT_DURATION, 3).show();
                } else if (!payAmount.replaceAll("[^.0-9]","").matches("\\d+\\.?\\d*|\\.\\d+")) {
                    ToastHelper.makeToast(NPayment.this, getString(R.string.pro_payment_famount), ToastHelper.DEFAULT_DURATION, 3).show();
                } else if (Double.parseDouble(payAmount.replaceAll("[^.0-9]","")) == 0.0) {
                    ToastHelper.makeToast(NPayment.this, getString(R.string.pro_payment_fgzero), ToastHelper.DEFAULT_DURATION, 3).show();
                } else if (Double.parseDouble(payAmount.replaceAll("[^.0-9]","")) > maxAmount) {
                    ToastHelper.makeToast(NPayment.this, getString(R.string.pro_payment_flamount), ToastHelper.DEFAULT_DURATION, 3).show();
                } else if (payMethod.isEmpty()) {
                    ToastHelper.makeToast(NPayment.this, getString(R.string.pro_payment_fmethod), ToastHelper.DEFAULT_DURATION, 3).show();
                } else {
                    // The keyboard is hidden only once every check passes, just before sending.
                    hideKeyboard();
                    submitPayment();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow returns the same way as back, with the same extras.
        if (item.getItemId() == android.R.id.home) {
            Class ourClass = null;
            try {
                ourClass = Class.forName(activityName);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            Intent dIntent = new Intent(NPayment.this, ourClass);
            dIntent.putExtra("activity", activityName);
            dIntent.putExtra("ibpId", ibpId);
            dIntent.putExtra("ibpHeader", ibpHeader);
            dIntent.putExtra("ibpNum", ibpNum);
            dIntent.putExtra("ibpComId", ibpComId);
            dIntent.putExtra("ibpTAmt", ibpTotalAmount);
            dIntent.putExtra("ibpCurrency", ibpCurrency);
            dIntent.putExtra("ibpDate", ibpDate);
            dIntent.putExtra("ibpCVName", ibpCvName);
            dIntent.putExtra("ibpType", ibpType);
            startActivity(dIntent);
            overridePendingTransition(R.anim.right_out, R.anim.right_in);
        }
        // Every item is still passed on, including home after its intent has been started.
        return super.onOptionsItemSelected(item);
    }
}
