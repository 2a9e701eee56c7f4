// Stand-in for Razorpay checkout (com.razorpay): billing with no payment service. open() takes no
// payment and tells the activity (when it is a PaymentResultListener) that the payment failed;
// it never reports a payment as made.
package com.razorpay;

import android.app.Activity;

import org.json.JSONObject;

public class Checkout {

    private static final int PAYMENT_UNAVAILABLE = 0;

    public void open(Activity activity, JSONObject options) {
        if (activity instanceof PaymentResultListener) {
            ((PaymentResultListener) activity).onPaymentError(PAYMENT_UNAVAILABLE, "Payment is not available");
        }
    }
}
