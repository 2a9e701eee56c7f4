// Stand-in for EasyUpiPayment (com.shreyaspatil.EasyUpiPayment.model): the details of a finished
// UPI transaction; the app reads nothing from them and the stand-in never makes one.
package com.shreyaspatil.EasyUpiPayment.model;

public class TransactionDetails {

    private TransactionDetails() {
    }
}
