// Stand-in for EasyUpiPayment (com.shreyaspatil.EasyUpiPayment): billing with no UPI app. The
// builder takes the payment's details; startPayment() opens nothing and tells the listener the
// transaction failed; it never reports a payment as made.
package com.shreyaspatil.EasyUpiPayment;

import android.app.Activity;

import com.shreyaspatil.EasyUpiPayment.listener.PaymentStatusListener;

/**
 * The Builder stores the payee, transaction and amount details, but build() ignores them and
 * returns a payment with no listener. startPayment reports failure only if
 * setPaymentStatusListener was called first; otherwise it does nothing.
 */
public final class EasyUpiPayment {

    private PaymentStatusListener listener;

    private EasyUpiPayment() {
    }

    public void setPaymentStatusListener(PaymentStatusListener listener) {
        this.listener = listener;
    }

    public void startPayment() {
        if (listener != null) {
            listener.onTransactionFailed();
        }
    }

    public static class Builder {
        private Activity activity;
        private String payeeVpa;
        private String payeeName;
        private String transactionId;
        private String transactionRefId;
        private String description;
        private String amount;

        public Builder with(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setPayeeVpa(String payeeVpa) {
            this.payeeVpa = payeeVpa;
            return this;
        }

        public Builder setPayeeName(String payeeName) {
            this.payeeName = payeeName;
            return this;
        }

        public Builder setTransactionId(String transactionId) {
            this.transactionId = transactionId;
            return this;
        }

        public Builder setTransactionRefId(String transactionRefId) {
            this.transactionRefId = transactionRefId;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setAmount(String amount) {
            this.amount = amount;
            return this;
        }

        public EasyUpiPayment build() {
            return new EasyUpiPayment();
        }
    }
}
