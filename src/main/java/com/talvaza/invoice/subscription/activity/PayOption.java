/*
 * Runs the checkout screen for a subscription plan: it shows the plan's price with an optional
 * coupon, registers the subscription with the server, and then starts a UPI or Razorpay payment.
 * onCreate reads the plan extras and session preferences, works out the validity window from the
 * plan id, wires the click handlers and draws the price through updatePriceDisplay. Pressing
 * subscribe posts the plan with Volley. A trial is reported as a success at once, while a paid
 * plan opens a contact dialog that starts checkout. Fields such as txnRefId, o_planId, o_enddate,
 * coupcode, planPrice and final_amt are filled before checkout and read by the payment callbacks,
 * which pass the outcome to SubscriptionReporter.
 */
package com.talvaza.invoice.subscription.activity;

import com.talvaza.invoice.helper.AppUrl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talvaza.invoice.R;
import com.talvaza.invoice.coupon.activity.MCoupon;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;
import com.shreyaspatil.EasyUpiPayment.EasyUpiPayment;
import com.shreyaspatil.EasyUpiPayment.listener.PaymentStatusListener;
import com.shreyaspatil.EasyUpiPayment.model.TransactionDetails;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import com.talvaza.invoice.other.JSONParserVolley;

import org.json.JSONException;
import org.json.JSONObject;

import report.SubscriptionReporter;

import util.AppUtils;
import util.ToastHelper;

/**
 * Implements both payment listener interfaces, so this activity receives the result callbacks from
 * the UPI library and from Razorpay.
 */
public class PayOption extends AppCompatActivity implements PaymentStatusListener, PaymentResultListener {

    TextView title, description, appliedcpText, removecpText, discountText;

    LinearLayout lrazor_Pay, lpayu_Pay, lupi_Pay, memailsupportteam, mwhatsapsupportteam, llcodeapplied;
    RadioButton rbtnrazor, rbtnpayu, rbtnupi;

    Button mSubscription;
    ProgressBar dialog;

    /**
     * Money values are kept as decimal strings: final_amt is planPrice minus the coupon discount,
     * and distamt and coupondistamt hold "0" while no coupon is applied.
     */
    String planId = "", planType = "", startDate = "", endDate = "", planPrice = "", planDetails = "", subsid = "",
            payment_mode = "Online Payment(Razorpay)", user_id = "", final_amt = "", coupondistamt = "0", distamt = "0", coupcode = "";

    SubscriptionReporter reporter;
    String validity = "";
    LinearLayout llcode;

    String pay_country = "", currsymbol = "", ComId = "", paymentType;

    /**
     * Pairs the MCoupon launch in the llcode click handler with the check in onActivityResult.
     */
    final int REQUEST_CODE = 707;

    //--------------------UPI---------------------------
    String upiPayeeVpa = "", upiPayeeName = "", txnRefId = "", tr = "", description1 = "", amount = "";
    /**
     * Copies of the plan id and end date, taken when checkout starts, so the callbacks report the
     * plan that was actually being paid for.
     */
    String o_planId = "", o_enddate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_payment_option);

        // Default one-year window; it is replaced below by the intent extras and then recomputed
        // from the current time.
        startDate = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault()).format(new Date());
        endDate = addDaysToDate(startDate, 365);

        SharedPreferences prefs = getSharedPreferences("App_Session", 0);
        user_id = prefs.getString("user_MUId", "");
        // Registering Subscription Reporter
        reporter = new SubscriptionReporter(this, "com.talvaza.invoice.dashboard.activity.Dashboard");

        Intent intent = getIntent();
        if (intent != null) {
            // planId must be present, because the switch below runs on it and a null string would
            // throw there.
            planId = intent.getStringExtra("planId");
            planType = intent.getStringExtra("planType");
            planPrice = intent.getStringExtra("planPrice");
            planDetails = intent.getStringExtra("planDetails");
            // These extras are replaced at once for every plan id the switch knows; for any other
            // id, endDate keeps the eDate value passed in.
            startDate = intent.getStringExtra("cDate");
            endDate = intent.getStringExtra("eDate");
        }

        SharedPreferences preferences = getSharedPreferences("SelectedCompany", 0);
        ComId = preferences.getString("companyId", "");
        pay_country = AppUtils.getCountry(PayOption.this, ComId);

        // An empty country gives no symbol, "India" in any letter case gives the rupee sign, and
        // every other country gives a dollar sign.
        if (pay_country.isEmpty()) {
            currsymbol = "";
        } else {
            if (pay_country.equalsIgnoreCase("India")) {
                currsymbol = "₹";
            } else {
                if (!pay_country.equalsIgnoreCase("India")) {
                    currsymbol = "$";
                }
            }
        }

        // The start is always the moment the screen opens, whatever cDate was passed.
        startDate = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault()).format(new Date());
        // Sets the validity label and the end date. addDaysToDate counts the start day itself, so
        // the 7-day trial adds 6 days and a 180-day plan adds 179.
        switch (planId){
            case "trial":
                validity = "7 Days";
                endDate = addDaysToDate(startDate, 7);
                break;
            case "basic_one_year":
            case "advance_one_year":
                endDate = addDaysToDate(startDate, 365);
                validity = "1 Year";
                break;
            case "basic_six_month":
            case "advance_six_month":
                validity = "6 Months";
                endDate = addDaysToDate(startDate, 180);
                break;
            case "advance_five_year":
                validity = "5 Years";
                endDate = addDaysToDate(startDate, 1825);
                break;
            case "advance_ten_year":
                validity = "10 Years";
                endDate = addDaysToDate(startDate, 3650);
                break;
        }

        title = (TextView) findViewById(R.id.title);
        description = (TextView) findViewById(R.id.description);

        CardView cv_razor_payment = (CardView) findViewById(R.id.cv_razor_payment);
        CardView cv_payu_payment = (CardView) findViewById(R.id.cv_payu_payment);
        CardView cv_upi_payment = (CardView) findViewById(R.id.cv_upi_payment);

        lrazor_Pay = (LinearLayout) findViewById(R.id.lin_razor_payment);
        lpayu_Pay = (LinearLayout) findViewById(R.id.lin_payu_payment);
        lupi_Pay = (LinearLayout) findViewById(R.id.lin_upi_payment);

        rbtnrazor = (RadioButton) findViewById(R.id.rb_razor_payment);
        rbtnpayu = (RadioButton) findViewById(R.id.rb_payu_payment);
        rbtnupi = (RadioButton) findViewById(R.id.rb_upi_payment);

        memailsupportteam = (LinearLayout) findViewById(R.id.email_support_team);
        mwhatsapsupportteam = (LinearLayout) findViewById(R.id.whatsapp_support_team);
        mSubscription = (Button) findViewById(R.id.subscribe);

        // Starts without a discount; updatePriceDisplay at the end of onCreate recomputes it.
        final_amt = planPrice;
        description.setText(planDetails);

        // Both country branches show only the Razorpay card, so payment_mode keeps its Razorpay
        // default while the PayU and UPI rows stay hidden.
        if (pay_country.equalsIgnoreCase("India")) {
            cv_razor_payment.setVisibility(View.VISIBLE);

            cv_payu_payment.setVisibility(View.GONE);
            cv_upi_payment.setVisibility(View.GONE);
        } else {
            if (!pay_country.equalsIgnoreCase("India")) {
                cv_razor_payment.setVisibility(View.VISIBLE);

                cv_payu_payment.setVisibility(View.GONE);
                cv_upi_payment.setVisibility(View.GONE);
            }
        }
        // The three row handlers work as one radio group. Each checks its own button, clears the
        // other two and sets the exact payment_mode string that showContactDialog later compares
        // against.
        lrazor_Pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbtnrazor.setChecked(true);
                rbtnpayu.setChecked(false);
                rbtnupi.setChecked(false);
                payment_mode = "Online Payment(Razorpay)";
            }
        });
        lpayu_Pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbtnrazor.setChecked(false);
                rbtnpayu.setChecked(true);
                rbtnupi.setChecked(false);
                payment_mode = "Online Payment(PayU)";
            }
        });

        lupi_Pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbtnrazor.setChecked(false);
                rbtnpayu.setChecked(false);
                rbtnupi.setChecked(true);
                payment_mode = "Online Payment(Upi)";
            }
        });
        dialog = (ProgressBar) findViewById(R.id.d_dialog);
        mwhatsapsupportteam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWhatsAppSupport();
            }
        });

        memailsupportteam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", getString(R.string.pro_s_email_id), null));
                startActivity(Intent.createChooser(emailIntent, getString(R.string.pro_chos_eclient)));
            }
        });
        mSubscription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the fields at click time, so a coupon applied or a date computed earlier
                // is what gets sent.
                subscribePlan(user_id, planId, planType, startDate, endDate, payment_mode);
            }
        });

//------------------Coupon Code-----------------------------------------

        llcode = findViewById(R.id.llcode);
        // The applied-coupon row stays hidden until MCoupon returns a result.
        llcodeapplied = findViewById(R.id.llcodeapplied);
        llcodeapplied.setVisibility(View.GONE);

        appliedcpText = findViewById(R.id.tv_appliedcp);
        removecpText = findViewById(R.id.tv_removecp);
        discountText = findViewById(R.id.tv_DistValue);

        removecpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty result with the "coupon" type clears the coupon code and resets the
                // discount to zero.
                updatePriceDisplay("","coupon");
            }
        });

        llcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent nextPage = new Intent(PayOption.this, MCoupon.class);
                // MCoupon is given the undiscounted plan price.
                nextPage.putExtra("finalAmt", planPrice);
                nextPage.putExtra("ctype", "validity");
                startActivityForResult(nextPage, REQUEST_CODE);

            }
        });
        // With a blank ctype, the current distamt (initially "0") is reused, so this call only
        // draws the title.
        updatePriceDisplay("","");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The "result" extra is expected in the form "code,discount" and is handed to
        // updatePriceDisplay.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            String resp_desc = data.getStringExtra("result");
            updatePriceDisplay(resp_desc,"coupon");
        }
    }

    /**
     * Parses the date, moves it forward by days - 1 and formats it again; for example, 365 days
     * adds 364. If parsing fails, the input string is returned unchanged.
     */
    private String addDaysToDate(String startDate, int days) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        Date date = null;
        try {
            date = sdf.parse(startDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.DAY_OF_MONTH, days - 1); // the start day counts as the first day
            return sdf.format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return startDate;
    }

    private void openWhatsAppSupport() {
        Intent i;
        // If WhatsApp is installed, the support chat link is opened in that app; otherwise a toast
        // is shown and the store listing is opened instead.
        if (isPackageInstalled("com.whatsapp")) {
            i = new Intent("android.intent.action.MAIN");
            i.setAction(Intent.ACTION_VIEW);
            i.setPackage("com.whatsapp");
            i.setData(Uri.parse("https://api.whatsapp.com/send?phone=" + "+91 5550100000"));
        } else {
            Toast.makeText(PayOption.this,
                    "WhatsApp not Installed",
                    Toast.LENGTH_SHORT).show();
            Uri uri = Uri.parse("market://details?id=com.whatsapp");
            i = new Intent(Intent.ACTION_VIEW, uri);
        }
        startActivity(i);
    }

    /**
     * With ctype "coupon", the coupon fields are set or cleared first; any other ctype keeps the
     * current distamt. Example: planPrice "999" with result "SAVE10,100" gives coupcode SAVE10,
     * distamt "100.0" and final_amt "899.0", and the title ends "₹999.0-₹100.0 = ₹899.0".
     */
    private void updatePriceDisplay(String couponResult, String ctype) {
        final_amt = "";
        if(ctype.equalsIgnoreCase("coupon")) {
            if (couponResult.equals("")) {
                llcode.setVisibility(View.VISIBLE);
                llcodeapplied.setVisibility(View.GONE);

                distamt = "0";
                coupcode = "";
            } else {
                // The result needs at least two comma-separated parts, or reading components[1]
                // throws.
                String[] components = couponResult.split(",");

                coupcode = components[0];
                String discountFromCoupon = components[1];

                llcode.setVisibility(View.GONE);
                llcodeapplied.setVisibility(View.VISIBLE);
                appliedcpText.setText(coupcode);

                discountText.setText("-Rs" + discountFromCoupon);

                double parsedDiscount = Double.valueOf(discountFromCoupon);
                distamt = String.valueOf(parsedDiscount);
            }
        }
        coupondistamt = "" + Double.parseDouble(distamt);
        // planPrice must parse as a number; if it is null or empty, the parse throws here.
        double finaldiscountamt = Double.parseDouble(planPrice) - Double.parseDouble(coupondistamt);
        final_amt = String.valueOf(finaldiscountamt);

        // The cast truncates, so a discount below 1, such as 0.5, is treated as no discount and
        // only the final amount is shown.
        if((int)Double.parseDouble(coupondistamt) == 0)
        {
            title.setText(planType + " | " + validity + " | " + currsymbol + Double.parseDouble(final_amt));
        }
        else
        {
            title.setText(planType + " | " + validity + " | " + currsymbol + Double.parseDouble(planPrice) +"-"+ currsymbol + Double.parseDouble(coupondistamt) +" = "+ currsymbol + final_amt);
        }
    }

    /* ------------------------------------------Subscribe Start---------------------------------------------------------- */
    private void subscribePlan(final String auth_userid, final String planid, final String planname, final String startDate,
                               final String endDate, final String Paymentmode) {
        // Cleared so that an id from an earlier attempt cannot be passed on if this request fails.
        subsid = "";
        dialog.setVisibility(View.VISIBLE);
        Request<String> request = new StringRequest(Request.Method.POST, AppUrl.Base_Url + AppUrl.Api + AppUrl.New_Subscription_Api, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.setVisibility(View.GONE);

                JSONObject json = new JSONParserVolley(response).JSONParseVolley();

                try {
                    // Success is marked by the string "false" in the error field, and the server
                    // returns the new subscription id as subs_id.
                    if (json.has("error") && json.getString("error").equals("false")) {
                        subsid = json.getString("subs_id");

                        // A trial needs no payment, so it is reported as a success right away with
                        // both amounts set to "0".
                        if (planid.equals("trial")) {
                            reporter.sendStatus(subsid,subsid,"success",planid,user_id,endDate,"Online Payment","","0","0");
                        } else {
                            // Paid plans pass the activity's own planId, endDate and discounted
                            // final_amt to the contact dialog.
                            showContactDialog(subsid,subsid,"pending",planId.trim(),PayOption.this.endDate, Double.parseDouble(final_amt), planType, Paymentmode);
                        }
                    } else if (json.has("msg")) {
                        // On failure, the server's msg is shown as a toast; a response with
                        // neither field gives no feedback.
                        ToastHelper.makeToast(PayOption.this, json.getString("msg"), ToastHelper.DEFAULT_DURATION, 3).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only hides the spinner, and no message is shown.
                dialog.setVisibility(View.GONE);
            }
        }

        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", auth_userid);
                params.put("subs_id", planid);
                params.put("payment_mode", Paymentmode);
                params.put("subs_type", planname);
                params.put("cur_date", startDate);
                params.put("exp_date", endDate);
                return params;
            }
        };

        // The request gets a fixed 50000 ms timeout, and retry() leaves the policy's state
        // unchanged.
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
            public void retry(VolleyError error) {

            }
        });
        // A new request queue is created for each subscribe press.
        Volley.newRequestQueue(this).add(request);
    }

    /* ------------------------------------------Subscribe End---------------------------------------------------------- */

    @SuppressLint("SetTextI18n")
    private void showContactDialog(String id, String subsid, String status, String planId, String enddate, double amt, String planname, String Paymentmode) {
        // Clears the payment fields from any earlier attempt before a new one is set up.
        upiPayeeVpa = "";
        upiPayeeName = "";
        txnRefId = "";
        tr = "";
        description1 = "";
        amount = "";
        o_planId = "";
        o_enddate = "";

        // For example, 899.0 becomes "899.0"; this string is used as the UPI amount.
        String finalamount = String.valueOf(amt);

        View view = View.inflate(this, R.layout.popup_mobile_emial, null);
        final Dialog mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(view);

        SharedPreferences prefs = getSharedPreferences("App_Session", 0);

        final EditText mobile = (EditText) mDialog.findViewById(R.id.subs_mobile);
        final EditText email = (EditText) mDialog.findViewById(R.id.subs_email);
        Button submit = (Button) mDialog.findViewById(R.id.subs_submit);
        Button cancel = (Button) mDialog.findViewById(R.id.subs_cancel);
        TextView subs_title = (TextView) mDialog.findViewById(R.id.subs_title);

        subs_title.setText(getString(R.string.pro_app_name) + " : " + planname);

        final String mail = prefs.getString("user_Email", "");
        Pattern p = Pattern.compile("[a-zA-Z0-9._-]+@[a-zA-Z0-9._-]+.[a-z]+");
        // Stored email is prefilled only if it matches the pattern that the submit check uses.
        if (mail.matches(p.pattern())) {
            email.setText(mail);
        }

        final String mbl = prefs.getString("user_Mobile", "");
        // Strips everything but digits; for example, "12-34 56" becomes "123456".
        String DigitMobile = mbl.replaceAll("[^0-9]", "");
        if (!DigitMobile.isEmpty()) {
            mobile.setText(DigitMobile);
        }
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String finalmobile = mobile.getText().toString().trim();
                String finalemail = email.getText().toString().trim();

                // The mobile number must have at least 10 characters after trimming, and only then
                // is the email checked.
                if (finalmobile.length() < 10) {
                    mobile.setError("Invalid Mobile Number");
                } else if (!finalemail.matches(p.pattern())) {
                    email.setError("Invalid Email Address");
                } else {
                    mDialog.dismiss();

                    // The UPI branch stores the server subscription id as txnRefId and a reference
                    // built from the current date text with spaces removed. The callbacks read
                    // these fields later.
                    if (Paymentmode.equals("Online Payment(Upi)")) {
                        Date date = Calendar.getInstance().getTime();
                        upiPayeeVpa = "5550100000@okbizaxis";
                        upiPayeeName = "Example Payee";
                        txnRefId = subsid;
                        tr = date.toString().replace(" ","");
                        description1 = getString(R.string.app_name)+" : " + planname;
                        amount = "" + String.valueOf(finalamount);

                        o_planId = PayOption.this.planId;
                        o_enddate = enddate;
                        paymentType = Paymentmode;

                        EasyUpiPayment upiPaymentRequest = new EasyUpiPayment.Builder()
                                .with(PayOption.this)
                                .setPayeeVpa(upiPayeeVpa)
                                .setPayeeName(upiPayeeName)
                                .setTransactionId(txnRefId)
                                .setTransactionRefId(tr)
                                .setDescription(description1)
                                .setAmount(amount)
                                .build();
                        // Status events go back to this activity's onTransaction* methods.
                        upiPaymentRequest.setPaymentStatusListener(PayOption.this);
                        upiPaymentRequest.startPayment();

                    } else if (Paymentmode.equals("Online Payment(Razorpay)")) {
                        // Sets the same shared fields as the UPI branch, so the Razorpay callbacks
                        // report the matching subscription.
                        txnRefId = subsid;
                        o_planId = PayOption.this.planId;
                        o_enddate = enddate;
                        paymentType = Paymentmode;
                        startRazorpayPayment(txnRefId, amt, finalemail, finalmobile);
                    }
                }

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        // The dialog is anchored to the bottom, full width and as tall as its content.
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams wlp = Objects.requireNonNull(window).getAttributes();
        wlp.windowAnimations = R.style.DialogAnimation;
        wlp.gravity = Gravity.BOTTOM;

        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_3));
        mDialog.getWindow();


        mDialog.show();
        // Back presses and outside touches do not close the dialog; only the submit and cancel
        // buttons dismiss it.
        mDialog.setCancelable(false);
    }


    //-------------------------Razor Pay----------------------------------------------
    private void startRazorpayPayment(String id, Double pricee, String email, String mobile) {

        // Converts to the smallest currency unit, so 899.0 becomes 89900.0 and is passed on as the
        // string "89900.0".
        double paiseprice = pricee * 100.00;

        // Puts the app name, plan, user id and subscription reference into the checkout
        // description, one per line.
        String Product_info = getString(R.string.app_name) + "\n" + planType + " #" + planId + "\nUser Id." + " #" + user_id + "\nReference No." + " #" + id;
        String Finalprice = "" + paiseprice;

        openCheckout(Product_info, Finalprice, email, mobile);
    }


    /**
     * A NameNotFoundException from the package lookup means the app is not installed.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getApplicationContext().getPackageManager();
        boolean installed;
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    // UPI payment cancelled
    @Override
    public void onTransactionCancelled() {
        // Each UPI callback reports the same subscription id, plan, end date, coupon code, full
        // price and discounted amount, and differs only in the status string.
        reporter.sendStatus(txnRefId,txnRefId,"cancel", o_planId,user_id,o_enddate, "Online Payment", coupcode, planPrice, final_amt);
    }

    // UPI payment submitted
    @Override
    public void onTransactionSubmitted() {
        // Submitted is reported as pending, the same status the dialog flow starts from.
        reporter.sendStatus(txnRefId,txnRefId,"pending", o_planId,user_id,o_enddate, "Online Payment", coupcode, planPrice, final_amt);
    }

    // UPI payment failed
    @Override
    public void onTransactionFailed() {
        // Reported as failed, which is kept apart from a user cancel.
        reporter.sendStatus(txnRefId,txnRefId,"failed", o_planId,user_id,o_enddate, "Online Payment", coupcode, planPrice, final_amt);
    }

    // UPI payment succeeded
    @Override
    public void onTransactionSuccess() {
        // Reported as success with the shared fields set in the UPI branch of the dialog.
        reporter.sendStatus(txnRefId,txnRefId,"success", o_planId,user_id,o_enddate, "Online Payment", coupcode, planPrice, final_amt);
    }

    @Override
    public void onBackPressed() {
        // Opens the plan list instead of finishing; super is not called, so this screen stays on
        // the back stack.
        Intent i = new Intent(PayOption.this, Subscription.class);
        startActivity(i);
        overridePendingTransition(R.anim.right_out, R.anim.right_in);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // This is the last case, so execution continues to the super call after starting the
            // plan list.
            case android.R.id.home:
                Intent i = new Intent(PayOption.this, Subscription.class);
                startActivity(i);
                overridePendingTransition(R.anim.right_out, R.anim.right_in);
        }
        return super.onOptionsItemSelected(menuItem);
    }


    // --------------------------------Razor Pay-----------------------------------------
    public void openCheckout(String productinfo, String price, String email, String mobile) {
        // Builds the Razorpay options: currency is INR for India and USD for any other country,
        // the amount is the string in the smallest unit, and email and mobile prefill the form.
        final Activity activity = this;
        Checkout checkout = new Checkout();

        // Any exception while building the options or opening checkout is swallowed, and checkout
        // then does not appear.
        try {
            JSONObject options = new JSONObject();
            options.put("name", getString(R.string.app_name));
            options.put("description", productinfo);
            options.put("image", "https://s3.amazonaws.com/rzp-mobile/images/rzp.png");
            String currency = "";
            if(pay_country.equalsIgnoreCase("India")){
                currency = "INR";
            } else {
                currency = "USD";
            }
            options.put("currency", currency);
            options.put("amount", price);

            JSONObject preFill = new JSONObject();
            preFill.put("email", email);
            preFill.put("contact", mobile);

            options.put("prefill", preFill);
            checkout.open(activity, options);
        } catch (Exception e) {
        }
    }

//--------------------------------------Razor Pay----------------------------------------------

    @Override
    public void onPaymentSuccess(String razorpayPaymentID) {
        try {
            // A Razorpay success is reported using the fields that the dialog's Razorpay branch
            // set.
            reporter.sendStatus(txnRefId,txnRefId,"success", o_planId,user_id,o_enddate, "Online Payment", coupcode, planPrice, final_amt);
        } catch (Exception e) {
        }
    }

    @Override
    public void onPaymentError(int i, String s) {
        try {
            // Every Razorpay error code is reported as "cancel".
            reporter.sendStatus(txnRefId,txnRefId,"cancel", o_planId,user_id,o_enddate, "Online Payment", coupcode, planPrice, final_amt);
        } catch (Exception e) {
        }
    }

    /**
     * The transaction details are not used; the status comes from the four specific UPI callbacks
     * above.
     */
    @Override
    public void onTransactionCompleted(TransactionDetails details) {

    }
}
