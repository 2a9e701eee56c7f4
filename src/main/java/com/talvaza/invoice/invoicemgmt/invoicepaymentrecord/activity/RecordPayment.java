/*
 * Screen for recording one payment against an invoice. The intent extras supply the invoice id,
 * company id, total and currency. The screen subtracts payments already stored in the local
 * InvoiceDb for that invoice, which gives the amount still due. The user picks a date, enters an
 * amount, chooses a method and adds a note. After validation the payment is posted with Volley. On
 * success the row returned by the server is saved locally and ManageInvoice is opened. Back and
 * home both open ManageInvoice as well.
 */
package com.talvaza.invoice.invoicemgmt.invoicepaymentrecord.activity;

import com.talvaza.invoice.helper.AppUrl;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talvaza.invoice.R;
import com.talvaza.invoice.database.InvoiceDb;
import com.talvaza.invoice.invoicemgmt.invoicehistory.activity.ManageInvoice;
import com.talvaza.invoice.invoicemgmt.invoicepaymentrecord.adapter.InvPaymentItem;
import com.talvaza.invoice.helper.CSSpinner;
import com.talvaza.invoice.other.JSONParserVolley;

import dmax.dialog.SpotsDialog;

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

public class RecordPayment extends AppCompatActivity {
    RelativeLayout relMain;
    TextView payDate, invoiceAmmt;
    EditText payAmount, payNote;
    List<String> sList;
    CSSpinner payMethod;
    Button submit;
    /**
     * The last entry is a hint. The adapter hides it from the dropdown but keeps it as the initial
     * selection.
     */
    String[] sPaymentMehod = {"Bank payment", "Cash", "Cheque", "Credit card", "PayPal", "PayU", "Other", "Select a payment method"};
    /**
     * Scratch counter for the duplicate check while the method list is built; it is reset after
     * each entry.
     */
    int cnt = 0;
    String st_invoiceId;
    String st_paymentId;
    String st_invoiceComId;
    String st_payDate;
    String st_payAmount;
    /**
     * Stays empty until a real method is picked, and the submit check relies on that.
     */
    String st_payMethod = "";
    String st_payNote;
    SpotsDialog progressDialog;
    InvoiceDb invoiceDb;
    /**
     * tinvPayment starts at zero and is only accumulated by InvoicePayAmountDetails, which runs
     * once in onCreate. invAmt then holds the total minus that sum.
     */
    Double invAmt = 0.0, tinvPayment = 0.0;
    String st_inv_T_Amt, invCurrency, st_inv_currency;
    List<InvPaymentItem> invPaymentArrayList;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_record_payment);
        getSupportActionBar().setTitle("Record Payment");//Title Bar
        invoiceDb = new InvoiceDb(this);
        progressDialog = new SpotsDialog(this);
        // These four extras match those put by the overdue list adapter. The total and currency
        // are parsed further down with no null check, so both must be present.
        if (getIntent().getExtras() != null) {
            st_invoiceId = getIntent().getStringExtra("invoiceId");
            st_invoiceComId = getIntent().getStringExtra("invoiceComId");
            st_inv_T_Amt = getIntent().getStringExtra("invoiceTAmt");
            st_inv_currency = getIntent().getStringExtra("invoiceCurrency");
        }
        relMain = (RelativeLayout) findViewById(R.id.rel_main);
        payDate = (TextView) findViewById(R.id.pay_date);
        payAmount = (EditText) findViewById(R.id.pay_amount);
        payMethod = (CSSpinner) findViewById(R.id.pay_method);
        payNote = (EditText) findViewById(R.id.pay_note);
        submit = (Button) findViewById(R.id.submit);
        invoiceAmmt = (TextView) findViewById(R.id.invoice_ammt);

        // Must run before the subtraction below, because it fills tinvPayment. Example: a total of
        // "500" with stored payments of 120 and 80.5 gives a due amount of 299.5.
        InvoicePayAmountDetails(String.valueOf(st_invoiceId));

        invAmt = Double.valueOf(st_inv_T_Amt) - tinvPayment;

        // Same extraction as the overdue list: "Euro (EUR)" shows as "EUR". Without parentheses
        // the whole currency text is used.
        Pattern MY_PATTERN = Pattern.compile("\\(.*?\\)");
        Matcher mat = MY_PATTERN.matcher(st_inv_currency);
        if (mat.find()) {
            invCurrency = String.valueOf(mat.group().subSequence(1, mat.group().length() - 1));
        } else {
            invCurrency = st_inv_currency;
        }
        // No space separates the code from the amount, so the text reads, for example, "EUR299.5".
        invoiceAmmt.setText(invCurrency + round(invAmt, 2));
        Drawable favoriteDrawable = AppCompatResources.getDrawable(this, R.drawable.ic_date);
        String currentDate = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        payDate.setCompoundDrawablesWithIntrinsicBounds(favoriteDrawable, null, null, null);
        payDate.setText(currentDate);
        payDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker always opens at today, not at the date currently shown.
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(RecordPayment.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, hence +1. This text has no zero padding,
                        // unlike the initial dd/MM/yyyy value, and it is sent to the server as is.
                        payDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                    }
                }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });
        payMethod.setTitle("");
        payMethod.setPositiveButton("OK");
        sList = new ArrayList<>();
        // An entry is added only when no later entry equals it, so for a duplicate the last copy
        // survives. The fixed array has no duplicates, so all eight entries go in, with the hint
        // last.
        for (int i = 0; i < sPaymentMehod.length; i++) {
            for (int j = i + 1; j < sPaymentMehod.length; j++) {
                if (sPaymentMehod[i].equals(sPaymentMehod[j])) {
                    cnt++;
                }
            }
            if (cnt < 1) {
                sList.add(sPaymentMehod[i]);
            }
            cnt = 0;
        }
        // Index of the hint. Returning it from getCount shows only the first seven methods, while
        // setSelection can still display the hint.
        int listSize = sList.size() - 1;
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_3, sList) {
            @Override
            public int getCount() {
                return (listSize); // Hide the trailing hint entry
            }
        };
        arrayAdapter.setDropDownViewResource(R.layout.spinner_item_1);
        payMethod.setAdapter(arrayAdapter);
        payMethod.setSelection(listSize);
        payMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selection also fires for the initial hint, and this check keeps st_payMethod
                // empty in that case. Once a real method is picked, the field is never cleared
                // again.
                if (!payMethod.getSelectedItem().toString().equals("Select a payment method")) {
                    st_payMethod = payMethod.getSelectedItem().toString().trim();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                st_payDate = payDate.getText().toString().trim();
                st_payAmount = payAmount.getText().toString().trim();
                st_payNote = payNote.getText().toString().trim();
                if (st_payDate.isEmpty()) {
                    Snackbar.make(relMain, "Before Submit, Please select payment date", Snackbar.LENGTH_LONG).show();
                } else if (!st_payAmount.replaceAll("[^.0-9]", "").matches("\\d+\\.?\\d*|\\.\\d+")) {
                    Snackbar.make(relMain, "Before Submit, Please enter amount", Snackbar.LENGTH_LONG).show();
                } else if (Double.parseDouble(st_payAmount.replaceAll("[^.0-9]", "")) > (round(invAmt, 2))) {
                    Snackbar.make(relMain, "Please enter less than due amount", Snackbar.LENGTH_LONG).show();
                } else if (st_payMethod.isEmpty()) {
                    Snackbar.make(relMain, "Before Submit, Select a payment method", Snackbar.LENGTH_LONG).show();
                } else {
                    // The company id does not go to the server. It is stored with the local
                    // payment row on success.
                    recordPayment(st_invoiceComId);
                }
            }
        });

    }

    //Post Payment Details
    private void recordPayment(final String invoiceComId) {//Post all payment details
        // Both the success and the error listener dismiss this dialog.
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppUrl.Base_Url + AppUrl.Api + AppUrl.Payment_Entry_Api,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        JSONObject jObj = new JSONParserVolley(response).JSONParseVolley();
                        try {
                            if (jObj.getString("error").equals("false")) {
                                jObj.getString("msg");
                                // The server's echoed values replace the form values, so the local
                                // row holds what the server saved.
                                st_paymentId = jObj.getString("id");
                                st_invoiceId = jObj.getString("inv_id");
                                st_payDate = jObj.getString("inv_p_date");
                                st_payAmount = jObj.getString("inv_p_amount");
                                st_payMethod = jObj.getString("inv_p_method");
                                st_payNote = jObj.getString("inv_p_note");
                                invoiceDb.addInvoicePaymentData(new InvPaymentItem(Integer.parseInt(st_paymentId), st_invoiceId, invoiceComId, st_payDate, st_payAmount, st_payMethod, st_payNote, "0"));
                                startActivity(new Intent(getBaseContext(), ManageInvoice.class));
                                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                            } else {
                                // When the server reports an error, its message appears in a
                                // dialog that cannot be cancelled. Ok only closes it, and the form
                                // keeps its input.
                                String st_msg = jObj.getString("msg");
                                AlertDialog.Builder builder = new AlertDialog.Builder(RecordPayment.this);
                                builder.setCancelable(false);
                                builder.setMessage(st_msg);
                                builder.setPositiveButton("Ok",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                            }
                                        });

                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                            }

                        } catch (JSONException e) {
                            // A malformed response is logged and reported to the user. The
                            // dialog was already dismissed, so the form stays usable.
                            e.printStackTrace();
                            Snackbar.make(relMain, "Could not read the server response", Snackbar.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() { //Connection error
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP failure: the request is not retried, and the user sees
                        // the connection message from the string resources.
                        progressDialog.dismiss();
                        AlertDialog.Builder builder = new AlertDialog.Builder(RecordPayment.this);
                        builder.setCancelable(false);
                        builder.setMessage(R.string.conn_data);
                        builder.setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();

                    }

                }
        ) {
            // Volley calls this when it builds the request body, so the fields are read at send
            // time, not when the request is created.
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                {
                    //send parameters to server
                    params.put("inv_id", st_invoiceId);
                    params.put("inv_p_date", st_payDate);
                    params.put("inv_p_amount", st_payAmount);
                    params.put("inv_p_method", st_payMethod);
                    params.put("inv_p_note", st_payNote);
                }
                return params;
            }
        };
        // One request queue is created on first submission and reused until destroy.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(stringRequest);
    }

    // Sums the payments already recorded for the invoice in the local database
    private void InvoicePayAmountDetails(String invId) {
        // The count covers the whole payment table, and the per-invoice lookup runs only when at
        // least one row exists.
        SQLiteDatabase db = invoiceDb.getWritableDatabase();
        Cursor cursor1 = db.rawQuery("SELECT count(*) FROM " + "inv_payment_history ", null);
        cursor1.moveToFirst();
        int paymentRows = cursor1.getInt(0);
        cursor1.close();
        if (paymentRows > 0) { //Paid amount calculation
            invPaymentArrayList = new ArrayList<>(invoiceDb.getAllInvoicePaymentDetails(invId));//get all invoice payment details
            for (InvPaymentItem list : invPaymentArrayList) {
                // Stored amounts have everything except digits and dots removed before parsing.
                // Example: "1,200.00" is parsed as 1200.00.
                tinvPayment = tinvPayment + Double.parseDouble(list.getInvPaymentAmount().replaceAll("[^.0-9]", ""));
            }

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Opens ManageInvoice instead of simply going up. The super call still runs
                // afterwards.
                startActivity(new Intent(getBaseContext(), ManageInvoice.class));
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back opens ManageInvoice and does not finish this screen
        // directly.
        startActivity(new Intent(getBaseContext(), ManageInvoice.class));
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onDestroy() {
        // The queue is null if nothing was submitted. Stopping it halts its dispatchers, so no
        // queued request is processed after the activity is destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    // Rounds a value to the given number of decimal places
    public static double round(double value, int places) {
        // Same scaling as the overdue adapter: 299.456 becomes 29945.6, rounds to 29946, and gives
        // 299.46. A negative places value throws IllegalArgumentException.
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }
}
