// Stand-in for Razorpay checkout (com.razorpay): the result callback an activity implements.
// The stand-in Checkout only ever calls onPaymentError.
package com.razorpay;

public interface PaymentResultListener {
    void onPaymentSuccess(String razorpayPaymentID);

    void onPaymentError(int code, String response);
}
