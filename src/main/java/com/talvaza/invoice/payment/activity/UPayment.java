/*
 * Edits an existing invoice or bill payment: onCreate reads the payment and its invoice from the
 * launching Intent, fills the form, and works out the highest amount allowed. The submit button
 * validates the form, then submitPayment posts it to the server with Volley. On a success reply
 * the returned payment is saved locally and the user is sent on to MPayment or Dashboard. The Up
 * button and Back go to the same screen, carrying the same invoice extras so that screen can
 * rebuild itself. invoiceType "BP" switches the server endpoint, the local table and the balance
 * lookup to bill payments.
 */
package com.talvaza.invoice.payment.activity;

import com.talvaza.invoice.helper.AppUrl;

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

import com.talvaza.invoice.R;
import com.talvaza.invoice.dashboard.activity.Dashboard;

import database.DatabaseHelper;

import android.support.v7.app.AppCompatActivity;

import android.support.v7.content.res.AppCompatResources;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import paymentrecord.PaymentRecord;

import com.talvaza.invoice.other.JSONParserVolley;

import org.json.JSONException;
import org.json.JSONObject;

import com.talvaza.invoice.helper.CSSpinner;

import util.ActivityTitleHelper;
import util.AppUtils;
import util.ToastHelper;

import com.android.volley.Response;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class UPayment extends AppCompatActivity {

    TextView payDateView,invoiceAmountView;
    EditText payAmountInput,payNoteInput;
    CSSpinner payMethodSpinner;
    Button submitButton;
    ProgressBar submitProgress;
    List<String> paymentMethods;
    String payDateText,payAmountText,payNoteText;
    DatabaseHelper paymentStore;
    /**
     * Options for the method spinner, deduplicated in onCreate; the prompt string is appended
     * after them.
     */
    String[] methodOptions = {"Bank payment","Cash","Cheque","Credit card","PayPal","PayU","Other"};
    /**
     * Scratch counter for the deduplication loop in onCreate, reset to 0 after each option.
     */
    int duplicateCount = 0;
    /**
     * payMethod stays empty until the user picks a real method, so the submit check can reject a
     * missing method.
     */
    String payMethod = "",muId = "",activityName = "",invoiceType= "";
    String invoiceId = "",invoiceHeader= "",invoiceNumber= "",companyId= "",invoiceTotalAmount= "",currency= "",invoiceDate= "",customerName= "";
    /**
     * Largest amount this payment may be set to: the invoice's remaining balance plus the amount
     * this payment already holds.
     */
    Double maxPayable = 0.0;
    String paymentId = "",paymentAmount = "",paymentDate = "",paymentMethodName = "",paymentNote = "";
    String currencySymbol = "";
    private RequestQueue requestQueue;
    /**
     * Removes every character that is not a digit or a dot, then parses what is left. For example
     * "1,250.50" becomes "1250.50", giving 1250.5. Input such as "abc" (which leaves "") or
     * "1.2.3" fails to parse and returns 0, so the submit check treats it as a zero amount.
     */
    private static double parseAmount(String text) {
        try {
            return Double.parseDouble(text.replaceAll("[^.0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
    private void hideKeyboard() {
        // Hide only when a view has focus
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * Rounds half-up to the given number of decimal places by scaling, rounding to a long, and
     * scaling back. For example roundTo(7.456, 2) gives 745.6, then 746, then 7.46. Negative
     * places throw.
     */
    public static double roundTo(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();
        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }
    /**
     * Must run only after the submit click handler has filled payDateText, payAmountText and
     * payNoteText, because getParams reads those fields when Volley builds the request body.
     */
    private void submitPayment() {

        // The button is hidden while the request is in flight so it cannot be tapped twice. Both
        // listeners show it again.
        submitButton.setVisibility(View.GONE);
        submitProgress.setVisibility(View.VISIBLE);
        String url_payment = AppUrl.Base_Url + AppUrl.Api + AppUrl.Update_Payment_Api;
        if(invoiceType.equals("BP")){
            url_payment = AppUrl.Base_Url + AppUrl.Api + AppUrl.Update_Bill_Payment_Api;
        }
        // 1 = POST
        StringRequest submitPayment = new StringRequest(Request.Method.POST, url_payment,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        submitButton.setVisibility(View.VISIBLE);
                        submitProgress.setVisibility(View.GONE);

                        JSONParserVolley jsonResponse = new JSONParserVolley(response);
                        JSONObject json_obj = jsonResponse.JSONParseVolley();

                        try {
                            // The server's "error" field is a string, and only the exact value
                            // "false" counts as success; anything else shows the server's "msg".
                            if(json_obj.has("error") && json_obj.getString("error").equals("false")) {
                                String iId = json_obj.getString("inv_id");
                                String cId = companyId;
                                String muId2 = muId;

                                // The server's payment id (jId) becomes the key under which the
                                // local copy is saved.
                                String jId = json_obj.getString("id"),lPDate,pAmount,pMethod,pNote;
                                lPDate = json_obj.getString("inv_p_date");
                                // dd/MM/yyyy to the stored yyyy-MM-dd, once for both kinds (invoice
                                // payments were converted a second time below)
                                lPDate = AppUtils.formatDate(lPDate);
                                pAmount = json_obj.getString("inv_p_amount");
                                pMethod = json_obj.getString("inv_p_method");
                                pNote = json_obj.getString("inv_p_note");
                                if(invoiceType.equals("BP")) {
                                    // The local record is built from the server's echoed values,
                                    // not from the form, so the stored payment matches what the
                                    // server accepted.
                                    paymentStore.saveBillPayment(new PaymentRecord(muId2,cId,iId,jId,lPDate,pAmount,pMethod,pNote),jId);
                                } else{
                                    paymentStore.saveInvoicePayment(new PaymentRecord(muId2,cId,iId,jId,lPDate,pAmount,pMethod,pNote),jId);
                                }
                                Intent invoiceDetails = new Intent(UPayment.this, MPayment.class);
                                // A caller whose activity name contains "Dashboard" is returned to
                                // Dashboard; every other caller goes to MPayment.
                                if(activityName.contains("Dashboard")){
                                    invoiceDetails = new Intent(UPayment.this, Dashboard.class);
                                }
                                invoiceDetails.putExtra("activity",activityName);
                                invoiceDetails.putExtra("ibpId",invoiceId);
                                invoiceDetails.putExtra("ibpHeader",invoiceHeader);
                                invoiceDetails.putExtra("ibpNum",invoiceNumber);
                                invoiceDetails.putExtra("ibpComId",companyId);
                                invoiceDetails.putExtra("ibpTAmt",invoiceTotalAmount);
                                invoiceDetails.putExtra("ibpCurrency",currency);
                                invoiceDetails.putExtra("ibpDate",invoiceDate);
                                invoiceDetails.putExtra("ibpCVName",customerName);
                                invoiceDetails.putExtra("ibpType",invoiceType);
                                startActivity(invoiceDetails);
                                UPayment.this.overridePendingTransition(R.anim.right_out,R.anim.right_in);
                            }else {
                                ToastHelper.makeToast(UPayment.this, json_obj.getString("msg"), ToastHelper.DEFAULT_DURATION, 3).show();
                            }
                        } catch (JSONException e) {
                            // A missing key in a success reply lands here: nothing is saved and no
                            // navigation happens, but the button is already visible again.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        submitButton.setVisibility(View.VISIBLE);
                        submitProgress.setVisibility(View.GONE);
                        // Network failures and timeouts end here with a generic connection
                        // message.
                        ToastHelper.makeToast(UPayment.this, getString(R.string.pro_conn_data), ToastHelper.DEFAULT_DURATION, 3).show();
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError{
                Map<String, String> params = new HashMap<>();
                params.put("mu_id", muId);
                params.put("c_id", companyId);
                params.put("id", paymentId);
                params.put("inv_id", invoiceId);
                params.put("inv_p_date", payDateText);
                params.put("inv_p_amount", payAmountText);
                params.put("inv_p_method", payMethod);
                params.put("inv_p_note", payNoteText);
                return params;
            }
        };
        // Each attempt waits 50 seconds, and retry rethrows the error at once, so any failure goes
        // straight to the error listener without a second attempt.
        submitPayment.setRetryPolicy(new RetryPolicy() {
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
                throw error;
            }
        });
        // The queue is created on first submit and kept for later submits, then stopped in
        // onDestroy.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(submitPayment);
    }
    @Override
    protected void onDestroy() {
        // Stopping the queue when the activity is destroyed means pending requests are not
        // processed afterward.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }
    @Override
    public void onBackPressed(){
        Intent invoiceDetails = new Intent(this, MPayment.class);
        if(activityName.contains("Dashboard")){
            invoiceDetails = new Intent(this, Dashboard.class);
        }
        invoiceDetails.putExtra("activity",activityName);
        invoiceDetails.putExtra("ibpId",invoiceId);
        invoiceDetails.putExtra("ibpHeader",invoiceHeader);
        invoiceDetails.putExtra("ibpNum",invoiceNumber);
        invoiceDetails.putExtra("ibpComId",companyId);
        invoiceDetails.putExtra("ibpTAmt",invoiceTotalAmount);
        invoiceDetails.putExtra("ibpCurrency",currency);
        invoiceDetails.putExtra("ibpDate",invoiceDate);
        invoiceDetails.putExtra("ibpCVName",customerName);
        invoiceDetails.putExtra("ibpType",invoiceType);
        startActivity(invoiceDetails);
        UPayment.this.overridePendingTransition(R.anim.right_out,R.anim.right_in);
    }
    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.a_record_update_payment);
        // The session store supplies the user id sent as mu_id with each request.
        SharedPreferences sharedpreferences = getSharedPreferences("App_Session", Context.MODE_PRIVATE);

        String uId = sharedpreferences.getString("user_Id", "");
        muId = sharedpreferences.getString("user_MUId", "");
        String tilePayment = getString(R.string.pro_u_payment);
        this.getSupportActionBar().setTitle(tilePayment);
        ActivityTitleHelper.applyTitleFont(this, tilePayment, textView -> {
            textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/app_font.otf"));
        });

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        paymentStore = new DatabaseHelper(this);
        // Without extras every field keeps its "" default, so the later equals and isEmpty checks
        // still run on non-null strings.
        if (getIntent().getExtras() != null) {
            paymentId = getIntent().getStringExtra("payId");
            paymentAmount = getIntent().getStringExtra("payAmt");
            paymentDate = getIntent().getStringExtra("payDate");
            paymentMethodName = getIntent().getStringExtra("payMethod");
            paymentNote = getIntent().getStringExtra("payNote");

            activityName = getIntent().getStringExtra("activity");

            invoiceId = getIntent().getStringExtra("ibpId");
            invoiceHeader = getIntent().getStringExtra("ibpHeader");
            invoiceNumber = getIntent().getStringExtra("ibpNum");
            companyId = getIntent().getStringExtra("ibpComId");
            // The total is stripped to digits and dots, so "$1,200.00" becomes "1200.00". It is
            // used in that form both for the balance lookup and when passed back to the next
            // screen.
            invoiceTotalAmount = getIntent().getStringExtra("ibpTAmt").replaceAll("[^.0-9]", "");;
            currency = getIntent().getStringExtra("ibpCurrency");
            invoiceDate = getIntent().getStringExtra("ibpDate");
            customerName = getIntent().getStringExtra("ibpCVName");
            invoiceType = getIntent().getStringExtra("ibpType");
        }
        RelativeLayout payRelLayout = (RelativeLayout)findViewById(R.id.rel_main);
        payDateView = (TextView)findViewById(R.id.pay_date);
        payAmountInput = (EditText)findViewById(R.id.pay_amount);
        payMethodSpinner = (CSSpinner)findViewById(R.id.pay_method);
        payNoteInput = (EditText)findViewById(R.id.pay_note);
        submitButton = (Button)findViewById(R.id.bttn_submit);
        submitProgress = (ProgressBar)findViewById(R.id.pbar_submit);
        invoiceAmountView = (TextView)findViewById(R.id.invoice_ammt);
// Find the initial payable
        if(invoiceType.equals("BP")) {
            maxPayable = paymentStore.getBpBalance(invoiceId,invoiceTotalAmount);
        }else{
            maxPayable = paymentStore.getInvBalance(invoiceId,invoiceTotalAmount);
        }
// Add back the payment being edited to get the new payable
        maxPayable = maxPayable+Double.valueOf(paymentAmount);

        // Take the currency symbol from between the brackets and show it with the balance due
        Matcher matcher = Pattern.compile("\\(.*?\\)").matcher(currency);
        if (matcher.find()) {
            currencySymbol = String.valueOf(matcher.group().subSequence(1, matcher.group().length()-1));
        }
        // The displayed balance is rounded to 2 places, but validation compares against the
        // unrounded maxPayable.
        invoiceAmountView.setText(currencySymbol+roundTo(maxPayable,2));
        //Setup date for todays date as initial value
        Drawable calendarImg = AppCompatResources.getDrawable(this, R.drawable.ic_date_1);
        // The date starts as today in dd/MM/yyyy, the same shape the picker writes. It is replaced
        // by the stored date (yyyy-MM-dd) when editing, shown and sent in that same dd/MM/yyyy shape.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        String formattedDate = df.format(c.getTime());
        payDateView.setCompoundDrawablesWithIntrinsicBounds(calendarImg,null,null,null);
        payDateView.setText(formattedDate);

        // An existing payment date overrides the default today value.
        if(!paymentDate.isEmpty()){
            payDateView.setText(AppUtils.convertDateFormat("yyyy-MM-dd", "dd/MM/yyyy", paymentDate));
        }
        if(!paymentAmount.isEmpty()){
            payAmountInput.setText(paymentAmount);
        }

        if(!paymentNote.isEmpty()){
            payNoteInput.setText(paymentNote);
        }

        payDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker always opens on today's date, not on the date currently shown.
                Calendar calendar = Calendar.getInstance() ;
                int cYear = calendar.get(Calendar.YEAR) ;
                int cMonth = calendar.get(Calendar.MONTH) ;
                int cDay = calendar.get(Calendar.DAY_OF_MONTH) ;
                DatePickerDialog dialog = new DatePickerDialog(UPayment.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker months are 0-based, hence the +1. Day and month are
                        // zero-padded to two digits, so day 5 with month index 2 gives "05/03/"
                        // followed by the year.
                        month = month+1;
                        String dateDay = "";
                        String dateMonth = "";
                        String dateYear = "";
                        if(dayOfMonth < 10){
                            dateDay = "0";
                        }
                        dateDay += dayOfMonth;
                        if(month < 10){
                            dateMonth = "0";
                        }
                        dateMonth += month;
                        dateYear += year;

                        payDateView.setText(dateDay+"/"+dateMonth+"/"+dateYear);
                    }
                }, cYear, cMonth, cDay);
                dialog.show();
            }
        });
        payMethodSpinner.setTitle("");
        payMethodSpinner.setPositiveButton("OK");

        // For each option, later equal entries are counted, and the option is added only if none
        // follow. The last occurrence of a duplicate is therefore kept, and order is otherwise
        // preserved.
        paymentMethods = new ArrayList<>();
        for (int i = 0; i < methodOptions.length; i++){
            for (int j = i + 1; j < methodOptions.length; j++){
                if (methodOptions[i].equals(methodOptions[j])) {
                    duplicateCount++;
                }
            }
            if(duplicateCount < 1) {
                paymentMethods.add(methodOptions[i]);
            }
            duplicateCount = 0;
        }
        // The prompt is appended as the last item, so its index equals the size before it was
        // added.
        paymentMethods.add(getString(R.string.pro_payment_smethod));
        // Initializing an ArrayAdapter
        int lastItem = paymentMethods.size() - 1;
        // getCount reports one fewer than the list size, so the dropdown never offers the trailing
        // prompt, while its index stays valid for setSelection.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_item_3,paymentMethods) {
            // Keep the trailing prompt item out of the list
            @Override
            public int getCount() {
                return lastItem;
            }
        };
        adapter.setDropDownViewResource(R.layout.spinner_item_1);
        payMethodSpinner.setAdapter(adapter);

        // The selection starts on the prompt. When editing, it moves to the stored method's
        // position from getPosition.
        int posMethod = lastItem;
        if(!paymentMethodName.isEmpty()){
            posMethod = adapter.getPosition(paymentMethodName);
        }
        payMethodSpinner.setSelection(posMethod);

        payMethodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Choosing the prompt leaves payMethod unchanged, so a previously chosen method
                // stays in effect.
                if(!payMethodSpinner.getSelectedItem().toString().equals(getString(R.string.pro_payment_smethod))){
                    payMethod = payMethodSpinner.getSelectedItem().toString().trim();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These three values are stored in fields, not locals, because getParams reads
                // them later when the request is built.
                payDateText = payDateView.getText().toString().trim();
                payAmountText = payAmountInput.getText().toString().trim();
                payNoteText = payNoteInput.getText().toString().trim();
                // Checks run in order and the first failing one shows its message: date, amount
                // present, amount nonzero, amount within maxPayable, method chosen.
                if(payDateText.isEmpty()){
                    ToastHelper.makeToast(UPayment.this, getString(R.string.pro_payment_fdate), ToastHelper.DEFAULT_DURATION, 3).show();
                }else if(payAmountText.isEmpty()){
                    ToastHelper.makeToast(UPayment.this, getString(R.string.pro_payment_famount), ToastHelper.DEFAULT_DURATION, 3).show();
                }else if (parseAmount(payAmountText) == 0){
                    ToastHelper.makeToast(UPayment.this, getString(R.string.pro_payment_fgzero), ToastHelper.DEFAULT_DURATION, 3).show();
                }else if (parseAmount(payAmountText) > maxPayable){
                    ToastHelper.makeToast(UPayment.this, getString(R.string.pro_payment_flamount), ToastHelper.DEFAULT_DURATION, 3).show();
                }else if(payMethod.isEmpty()){
                    ToastHelper.makeToast(UPayment.this, getString(R.string.pro_payment_fmethod), ToastHelper.DEFAULT_DURATION, 3).show();
                }else{
                    // The keyboard is closed before the request starts so the progress bar is
                    // visible.
                    hideKeyboard();
                    submitPayment();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow repeats the Back navigation, then still hands the item to the superclass.
        if(item.getItemId() == android.R.id.home){
            Intent invoiceDetails = new Intent(this, MPayment.class);
            if(activityName.contains("Dashboard")){
                invoiceDetails = new Intent(this, Dashboard.class);
            }
            invoiceDetails.putExtra("activity",activityName);
            invoiceDetails.putExtra("ibpId",invoiceId);
            invoiceDetails.putExtra("ibpHeader",invoiceHeader);
            invoiceDetails.putExtra("ibpNum",invoiceNumber);
            invoiceDetails.putExtra("ibpComId",companyId);
            invoiceDetails.putExtra("ibpTAmt",invoiceTotalAmount);
            invoiceDetails.putExtra("ibpCurrency",currency);
            invoiceDetails.putExtra("ibpDate",invoiceDate);
            invoiceDetails.putExtra("ibpCVName",customerName);
            invoiceDetails.putExtra("ibpType",invoiceType);
            startActivity(invoiceDetails);
            UPayment.this.overridePendingTransition(R.anim.right_out,R.anim.right_in);
        }
        return super.onOptionsItemSelected(item);
    }
}
