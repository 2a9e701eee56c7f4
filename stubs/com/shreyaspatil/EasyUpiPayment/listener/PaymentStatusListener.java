// Stand-in for EasyUpiPayment (com.shreyaspatil.EasyUpiPayment.listener): the status callbacks of
// a UPI payment. The stand-in EasyUpiPayment only ever calls onTransactionFailed.
package com.shreyaspatil.EasyUpiPayment.listener;

import com.shreyaspatil.EasyUpiPayment.model.TransactionDetails;

public interface PaymentStatusListener {
    void onTransactionCompleted(TransactionDetails transactionDetails);

    void onTransactionSuccess();

    void onTransactionSubmitted();

    void onTransactionFailed();

    void onTransactionCancelled();
}
