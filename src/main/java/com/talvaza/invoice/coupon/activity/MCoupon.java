/*
 * Lets the user pick or type a coupon, checks it against the order amount passed in by the caller,
 * and returns the discount through the activity result. onCreate reads the amount, the coupon
 * type, today's date and the company's country into fields, then calls loadCoupons to fill the
 * list. From there, a tap on a listed coupon goes to onCouponClick, and the apply button sends the
 * typed code to applyCoupon. Both paths apply the same percentage and flat rules and the same
 * minimum-order rule, then set RESULT_OK with "code,discount" and finish. A coupon that fails a
 * check only shows a toast and leaves the screen open.
 */
package com.talvaza.invoice.coupon.activity;

import com.talvaza.invoice.helper.AppUrl;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.talvaza.invoice.R;

import android.support.v7.app.AppCompatActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import coupons.Coupon;
import coupons.CouponAdapter;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import network.JsonArrayPostRequest;
import com.talvaza.invoice.other.JSONParserVolley;

import util.ActivityTitleHelper;
import util.AppUtils;
import util.ToastHelper;

@SuppressLint("Registered")
public class MCoupon extends AppCompatActivity implements CouponAdapter.CouponClickListener {

    /**
     * The list is shown while coupons load and hidden again if the list request fails.
     */
    RecyclerView couponList;
    TextView applyView;
    EditText couponCodeInput;
    CouponAdapter adapter;
    List<Coupon> coupons;
    ProgressDialog progressDialog;
    /**
     * Today's date in yyyy-MM-dd, set in onCreate, so it parses with the same pattern
     * isDateOnOrBefore uses.
     */
    String today;
    private RequestQueue requestQueue;

    /**
     * Creates the Volley queue on first use and keeps it, so both requests share one queue;
     * onDestroy stops it.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        return requestQueue;
    }
    /**
     * Filled in onCreate and read by every discount path and both getParams overrides; amount must
     * parse as a number before any coupon is evaluated, since each path calls Double.parseDouble
     * on it.
     */
    String amount = "", couponType = "", companyId = "", country= "";

    // True when date1 is the same day as date2 or earlier; false if either cannot be parsed.
    private boolean isDateOnOrBefore(String date1, String date2) {
        boolean x = false;
        // The pattern keeps only the date, so both values parse to midnight of their day and
        // equals matches two values on the same day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date d1 = sdf.parse(date1);
            Date d2 = sdf.parse(date2);
            if (d1.before(d2) || d1.equals(d2))
                x = true;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return x;
    }

    /**
     * Posts the typed code and shows a progress dialog until the server answers. A reply whose
     * error field is the string "false" is checked for expiry and then priced; any other reply
     * shows the server's msg, if it has one.
     */
    private void applyCoupon(String code) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.pro_coupon_plz_wait));
        progressDialog.show();
        // Sends a POST to the coupon endpoint; the form fields come from the getParams override
        // below.
        StringRequest request = new StringRequest(Request.Method.POST, AppUrl.Base_Url + AppUrl.Coupon_Api, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                // Every field read below uses getString, so a reply missing any of them throws
                // JSONException, which is only logged, and the screen stays open.
                JSONParserVolley jsonResponse = new JSONParserVolley(response);
                JSONObject jsonResult = jsonResponse.JSONParseVolley();
                try {
                    if (jsonResult.has("error") && jsonResult.getString("error").equals("false")) {
                        String id = jsonResult.getString("id");
                        String name = jsonResult.getString("name");
                        String ccode = jsonResult.getString("code");
                        String desc = jsonResult.getString("description");
                        String type = jsonResult.getString("type");
                        String value = jsonResult.getString("value");
                        String maxuser = jsonResult.getString("max_user");
                        String upto = jsonResult.getString("upto");
                        String sdate = jsonResult.getString("start_date");
                        String edate = jsonResult.getString("expiry_date");
                        String fclose = jsonResult.getString("force_close");
                        String ampLimit = jsonResult.getString("get_upto");

                        // An empty expiry date leaves x false, so the coupon is treated as never
                        // expiring. An expiry date equal to today counts as expired, because the
                        // check includes the same day.
                        boolean x = false;
                        if (!edate.equals(""))
                            x = isDateOnOrBefore(edate, today);

                        if (x) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MCoupon.this)
                                    .setTitle(getString(R.string.pro_coupon_exp_ttl))
                                    .setMessage(getString(R.string.pro_coupon_exp_msg))
                                    .setPositiveButton(getString(R.string.pro_coupon_try_ant), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .setCancelable(false);
                            builder.show();
                        } else {
                            // A non-empty get_upto adds a minimum-order check; without it, the
                            // branch below prices the coupon with no minimum.
                            if (ampLimit != null && !ampLimit.isEmpty()) {
                                // Minimum order amount depends on the company's country and the coupon's limit
                                String stringVal = "";
                                // In the India branch a non-numeric get_upto is caught and treated
                                // as 0, which picks the "_5" minimum; the branch below parses it
                                // with no such catch.
                                if (country.equalsIgnoreCase("India")) {
                                    double amtValue = 0;
                                    try {
                                        amtValue = Double.valueOf(ampLimit);
                                    } catch (NumberFormatException ignored) {}
                                    if (amtValue > 500)
                                        stringVal = getString(R.string.pro_subs_min_price_inside_6);
                                    else
                                        stringVal = getString(R.string.pro_subs_min_price_inside_5);
                                } else if (!country.equalsIgnoreCase("India")) {
                                    if (Double.valueOf(ampLimit) > 500)
                                        stringVal = getString(R.string.pro_subs_min_price_outside_6);
                                    else
                                        stringVal = getString(R.string.pro_subs_min_price_outside_5);
                                }
                                // The minimum order amount comes from a string resource and must
                                // hold a number, or Double.valueOf throws here.
                                Double uptoAmt = Double.valueOf(stringVal);
                                // An empty cap becomes "0", which the checks below read as no cap.
                                if (upto.equals("")) upto = "0";

                                // The type is matched ignoring case; any type other than
                                // "percentage" is priced as a flat amount.
                                if (type.equalsIgnoreCase("percentage")) {
                                    // For example, an amount of 1000 and a value of 20 give a
                                    // computed discount of 200.
                                    double amt = Double.parseDouble(amount);
                                    double value1 = Double.valueOf(value);
                                    final double subTotamt = value1 * amt / 100;

                                    // Rejected when the discount would exceed the amount (value
                                    // above 100), when the cap exceeds the amount, or when the
                                    // amount is below the minimum from the resource.
                                    if (subTotamt > Double.parseDouble(amount) || Double.parseDouble(upto) > Double.parseDouble(amount) || amt < uptoAmt) {
                                        Toast.makeText(MCoupon.this, "Sorry! Coupon Not Applicable", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // Returns the smaller of the cap and the computed
                                        // discount, truncated to int. With 200 computed, a cap of
                                        // 150 gives "code,150" and a cap of 300 gives "code,200".
                                        // A cap of 0 (none) gives the full discount, as in the
                                        // list path. upto must be a whole number here because it
                                        // goes through Integer.parseInt.
                                        if (Double.valueOf(upto) > subTotamt || Double.valueOf(upto) == 0) {
                                            Intent intent = new Intent();
                                            intent.putExtra("result", ccode + "," + (int) subTotamt);
                                            setResult(RESULT_OK, intent);
                                        } else {
                                            Intent intent = new Intent();
                                            intent.putExtra("result", ccode + "," + Integer.parseInt(upto));
                                            setResult(RESULT_OK, intent);
                                        }
                                        finish();
                                    }
                                } else {
                                    // Flat coupons reject when the face value or the cap exceeds
                                    // the amount, or when the amount is below the minimum.
                                    double amt = Double.parseDouble(amount);
                                    if (Double.parseDouble(value) > Double.parseDouble(amount) || Double.parseDouble(upto) > Double.parseDouble(amount) || amt < uptoAmt) {
                                        Toast.makeText(MCoupon.this, "Sorry! Coupon Not Applicable, Try Another", Toast.LENGTH_LONG).show();
                                    } else {
                                        // Flat coupons return the value, capped by upto when upto
                                        // is set (not 0), as the raw strings. For example, value
                                        // 100 gives "code,100" with upto 150 or 0, and "code,80"
                                        // with upto 80.
                                        if (Double.valueOf(upto) > 0 && Double.valueOf(upto) < Double.valueOf(value)) {
                                            Intent intent = new Intent();
                                            intent.putExtra("result", ccode + "," + upto);
                                            setResult(RESULT_OK, intent);
                                        } else {
                                            Intent intent = new Intent();
                                            intent.putExtra("result", ccode + "," + value);
                                            setResult(RESULT_OK, intent);
                                        }
                                        finish();
                                    }
                                }
                            } else {
                                // Same pricing as above without the minimum-order check; an empty
                                // cap is again read as 0.
                                if (upto.equals("")) upto = "0";
                                if (type.equalsIgnoreCase("percentage")) {
                                    double amt = Double.parseDouble(amount);
                                    double value1 = Double.valueOf(value);
                                    final double subTotamt = value1 * amt / 100;
                                    if (subTotamt > Double.parseDouble(amount) || Double.parseDouble(upto) > Double.parseDouble(amount)) {
                                        Toast.makeText(MCoupon.this, "Sorry! Coupon Not Applicable", Toast.LENGTH_SHORT).show();
                                    } else {
                                        if (Double.valueOf(upto) > subTotamt || Double.valueOf(upto) == 0) {
                                            Intent intent = new Intent();
                                            intent.putExtra("result", ccode + "," + (int) subTotamt);
                                            setResult(RESULT_OK, intent);
                                        } else {
                                            Intent intent = new Intent();
                                            intent.putExtra("result", ccode + "," + Integer.parseInt(upto));
                                            setResult(RESULT_OK, intent);
                                        }
                                        finish();
                                    }
                                } else {
                                    if (Double.parseDouble(value) > Double.parseDouble(amount) || Double.parseDouble(upto) > Double.parseDouble(amount)) {
                                        Toast.makeText(MCoupon.this, "Sorry! Coupon Not Applicable, Try Another", Toast.LENGTH_LONG).show();
                                    } else {
                                        if (Double.valueOf(upto) > 0 && Double.valueOf(upto) < Double.valueOf(value)) {
                                            Intent intent = new Intent();
                                            intent.putExtra("result", ccode + "," + upto);
                                            setResult(RESULT_OK, intent);
                                        } else {
                                            Intent intent = new Intent();
                                            intent.putExtra("result", ccode + "," + value);
                                            setResult(RESULT_OK, intent);
                                        }
                                        finish();
                                    }
                                }
                            }
                        }
                    } else {
                        // A failure reply without a msg field closes the progress dialog and shows
                        // nothing else.
                        if (!jsonResult.has("msg")) return;
                        AlertDialog.Builder builder = new AlertDialog.Builder(MCoupon.this)
                                .setTitle(getString(R.string.pro_coupon_sorry))
                                .setMessage(jsonResult.getString("msg"))
                                .setPositiveButton(getString(R.string.pro_coupon_try_again), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setCancelable(false);
                        builder.show();
                    }
                } catch (JSONException e) {
                    // A malformed reply only logs here; the progress dialog was already dismissed
                    // at the top of onResponse.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only closes the progress dialog and shows no message.
                progressDialog.dismiss();
            }
        }) {
            // Volley calls this when it builds the body, so the form carries the field values at
            // that moment. Companies outside India also send type=other.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("code", code);
                params.put("apply", couponType);
                if (!country.equalsIgnoreCase("India")) {
                    params.put("type", "other");
                }
                return params;
            }
        };

        // The timeout is 50000 ms. retry rethrows the error, so Volley does not try again and the
        // first failure goes straight to the error listener.
        request.setRetryPolicy(new RetryPolicy() {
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
        // The activity's single request queue is reused on every call.
        getRequestQueue().add(request);
    }

    /**
     * Fetches the coupons that apply to couponType and shows them in the RecyclerView. A fresh
     * list is created on each call, and the adapter is rebuilt when the reply arrives.
     */
    private void loadCoupons() {
        couponList.setVisibility(View.VISIBLE);
        coupons = new ArrayList<>();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.pro_coupon_plz_wait));
        progressDialog.show();
        Uri uri = Uri.parse(AppUrl.Base_Url + AppUrl.Coupon_Api);
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("app", "Einvoice");
        builder.appendQueryParameter("apply", couponType);
        String url = builder.toString();
        // JsonArrayPostRequest posts the fields from getParams below and hands the reply to the
        // listener as a JSONArray.
        JsonArrayPostRequest request = new JsonArrayPostRequest(AppUrl.Base_Url + AppUrl.Coupon_Api,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        progressDialog.dismiss();
                        // Builds one Coupon for each array element, in server order.
                        for (int i = 0; i < response.length(); i++) {
                            Coupon couponObj = new Coupon();
                            try {
                                JSONObject jcoupon = response.getJSONObject(i);
                                couponObj.setId(jcoupon.getString("id"));
                                couponObj.setName(jcoupon.getString("name"));
                                couponObj.setCode(jcoupon.getString("code"));
                                couponObj.setDescription(jcoupon.getString("description"));
                                couponObj.setType(jcoupon.getString("type"));
                                couponObj.setValue(jcoupon.getString("value"));
                                couponObj.setMaxUser(jcoupon.getString("max_user"));
                                couponObj.setStartDate(jcoupon.getString("start_date"));
                                couponObj.setExpiryDate(jcoupon.getString("expiry_date"));
                                couponObj.setForceClose(jcoupon.getString("force_close"));
                                couponObj.setUpto(jcoupon.getString("upto"));
                                couponObj.setApplied(jcoupon.getString("applied"));
                                couponObj.setGetUpto(jcoupon.getString("get_upto"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            coupons.add(couponObj);
                        }
                        // The activity is passed both as the context and as the click listener, so
                        // a tap on a row calls onCouponClick.
                        adapter = new CouponAdapter(MCoupon.this, coupons, MCoupon.this);
                        couponList.setAdapter(adapter);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // A failed list request hides the list and shows a not-found toast; typing a code
                // is still possible.
                couponList.setVisibility(View.GONE);
                ToastHelper.makeToast(MCoupon.this, getString(R.string.pro_coupon_n_found), ToastHelper.DEFAULT_DURATION, 2).show();
            }

        }) {
            // The same form as applyCoupon, except that it sends app=Einvoice instead of a code.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("app", "Einvoice");
                params.put("apply", couponType);
                if (!country.equalsIgnoreCase("India")) {
                    params.put("type", "other");
                }
                return params;
            }
        };
        getRequestQueue().add(request);
    }

    /**
     * Prices a coupon tapped in the list. In this method upTo is used as the coupon's value (the
     * percentage or flat amount), uptoOnceUsed as the cap and getUpTo as the minimum-order limit;
     * name is not used in the math.
     */
    @Override
    public void onCouponClick(String name, String code, String type, String upTo, String uptoOnceUsed, String getUpTo) {
        Log.e("CouponLog", ":M:"+getUpTo);
        // Only null skips the minimum check; an empty getUpTo goes to the else branch, fails to
        // parse, and is treated as 0.
        if (getUpTo == null) {
            String value = "0";
            // An empty cap stays "0", which means no cap below.
            if (!uptoOnceUsed.equals("")) value = uptoOnceUsed;
            // For example, amount 1000 with a 15 percent coupon gives 150. A cap of 100 returns
            // "code,100"; a cap of 0 or 200 returns "code,150".
            if (type.equalsIgnoreCase("percentage")) {
                double amt = Double.parseDouble(amount);
                double value1 = Double.valueOf(upTo);
                final double subTotamt = value1 * amt / 100;
                // Rejected when the percentage is over 100, so the discount would exceed the
                // amount, or when the cap exceeds the amount.
                if (subTotamt > Double.parseDouble(amount) || Double.parseDouble(value) > Double.parseDouble(amount)) {
                    Toast.makeText(MCoupon.this, "Sorry! Coupon Not Applicable", Toast.LENGTH_SHORT).show();
                } else {
                    if (Double.valueOf(value) > subTotamt || Double.valueOf(value) == 0) {
                        Intent intent = new Intent();
                        intent.putExtra("result", code + "," + (int) subTotamt);
                        setResult(RESULT_OK, intent);
                    } else {
                        Intent intent = new Intent();
                        // The cap goes through Integer.parseInt, so it must be a whole number
                        // here.
                        intent.putExtra("result", code + "," + Integer.parseInt(value));
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                }
            } else {
                // A flat coupon whose value or cap exceeds the order amount is refused.
                if (Double.parseDouble(upTo) > Double.parseDouble(amount) || Double.parseDouble(value) > Double.parseDouble(amount)) {
                    Toast.makeText(MCoupon.this, "Sorry! Coupon Not Applicable, Try Another", Toast.LENGTH_LONG).show();
                } else {
                    // Flat coupons return the value, capped by the cap when it is set (not 0), as
                    // the raw strings.
                    if (Double.valueOf(value) > 0 && Double.valueOf(value) < Double.valueOf(upTo)) {
                        Intent intent = new Intent();
                        intent.putExtra("result", code + "," + value);
                        setResult(RESULT_OK, intent);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("result", code + "," + upTo);
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                }
            }
        } else {
            // Minimum order amount depends on the company's country and the coupon's limit
            String stringVal = "";
            // Picks the minimum-order resource by country and by whether the limit is above 500; a
            // limit that does not parse counts as 0.
            if (country.equalsIgnoreCase("India")) {
                double amtValue = 0;
                try {
                    amtValue = Double.valueOf(getUpTo);
                } catch (NumberFormatException ignored) {}
                if (amtValue > 500)
                    stringVal = getString(R.string.pro_subs_min_price_inside_6);
                else
                    stringVal = getString(R.string.pro_subs_min_price_inside_5);
            } else if (!country.equalsIgnoreCase("India")) {
                double amtValue = 0;
                try {
                    amtValue = Double.valueOf(getUpTo);
                } catch (NumberFormatException ignored) {}
                if (amtValue > 500)
                    stringVal = getString(R.string.pro_subs_min_price_outside_6);
                else
                    stringVal = getString(R.string.pro_subs_min_price_outside_5);
            }
            // The chosen resource must hold a number; an order below it is rejected in both
            // branches below.
            Double uptoAmt = Double.valueOf(stringVal);

            // Pricing from here matches the null-limit branch above, plus the amount < uptoAmt
            // check.
            String value = "0";
            if (!uptoOnceUsed.equals("")) value = uptoOnceUsed;
            if (type.equalsIgnoreCase("percentage")) {
                double amt = Double.parseDouble(amount);
                double value1 = Double.valueOf(upTo);
                final double subTotamt = value1 * amt / 100;
                // Same three rejection tests as applyCoupon's percentage path: discount over the
                // amount, cap over the amount, or amount under the minimum.
                if (subTotamt > Double.parseDouble(amount) || Double.parseDouble(value) > Double.parseDouble(amount) || amt < uptoAmt) {
                    Toast.makeText(MCoupon.this, "Sorry! Coupon Not Applicable", Toast.LENGTH_SHORT).show();
                } else {
                    if (Double.valueOf(value) > subTotamt || Double.valueOf(value) == 0) {
                        Intent intent = new Intent();
                        intent.putExtra("result", code + "," + (int) subTotamt);
                        setResult(RESULT_OK, intent);
                    } else {
                        Intent intent = new Intent();
                        // As above, a cap with a fraction would make Integer.parseInt throw.
                        intent.putExtra("result", code + "," + Integer.parseInt(value));
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                }
            } else {
                double amt = Double.parseDouble(amount);
                // Flat coupons are rejected for a value or cap above the amount, or for an amount
                // under the minimum.
                if (Double.parseDouble(upTo) > Double.parseDouble(amount) || Double.parseDouble(value) > Double.parseDouble(amount) || amt < uptoAmt) {
                    Toast.makeText(MCoupon.this, "Sorry! Coupon Not Applicable, Try Another", Toast.LENGTH_LONG).show();
                } else {
                    // With value 100 and cap 80 this returns "code,80"; with cap 0 or 120 it
                    // returns "code,100".
                    if (Double.valueOf(value) > 0 && Double.valueOf(value) < Double.valueOf(upTo)) {
                        Intent intent = new Intent();
                        intent.putExtra("result", code + "," + value);
                        setResult(RESULT_OK, intent);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("result", code + "," + upTo);
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                }
            }
        }
    }

    /**
     * The toolbar's up arrow takes the same path as the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Finishing without setResult leaves the activity's default result, RESULT_CANCELED, so
        // the caller gets no coupon.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the shared queue so requests still pending do not deliver to a destroyed activity.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_manage_coupon);
        // Sets the action bar title, then hands it to ActivityTitleHelper, which calls back so the
        // title can use the app font.
        getSupportActionBar().setTitle(getString(R.string.pro_coupon_hdr));
        ActivityTitleHelper.applyTitleFont(this, getString(R.string.pro_coupon_hdr), new ActivityTitleHelper.FontCallback() {
            @Override
            public void applyFont(TextView textView) {
                Typeface font = Typeface.createFromAsset(getAssets(), "fonts/app_font.otf");
                textView.setTypeface(font);
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Formats the current date with the same pattern isDateOnOrBefore parses, which keeps the
        // expiry check working.
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        today = sdf.format(date);
        // Without extras, amount and couponType stay "", and any pricing path would fail to parse
        // the empty amount.
        if (getIntent().getExtras() != null) {
            Intent intents = getIntent();
            amount = intents.getStringExtra("finalAmt");
            couponType = intents.getStringExtra("ctype");
        }
        // Reads the selected company's id and looks up its country. That country picks the
        // minimum-order resource and adds type=other to the requests outside India.
        SharedPreferences sp = getSharedPreferences("SelectedCompany", MODE_PRIVATE);
        companyId = sp.getString("companyId", "");
        country = AppUtils.getCountry(this, companyId);
        LinearLayout mainll = (LinearLayout) findViewById(R.id.mainll);
        applyView = (TextView) findViewById(R.id.tv_apply);
        couponCodeInput = (EditText) findViewById(R.id.et_ccode);

        // Nested scrolling is off, and a vertical LinearLayoutManager lays the coupons out one per
        // row.
        couponList = (RecyclerView) findViewById(R.id.rv_coupans);
        couponList.setNestedScrollingEnabled(false);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        couponList.setLayoutManager(mLayoutManager);
        // The list request starts only after amount, couponType and country are set, because its
        // getParams reads couponType and country.
        loadCoupons();

        applyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a blank entry is rejected here; a non-empty code is trimmed and sent, and
                // the server decides whether it exists.
                if (couponCodeInput.getText().toString().trim().equals("")) {
                    ToastHelper.makeToast(MCoupon.this, getString(R.string.pro_coupon_ecode_msg), ToastHelper.DEFAULT_DURATION, 3).show();
                    return;
                }
                applyCoupon(couponCodeInput.getText().toString().trim());
            }
        });
    }
}
