package paymentlist;

/**
 * Hears the rows of a payment list across documents: a tapped payment and a delete.
 */
public interface PaymentActionListener {
    void onPaymentClick(PaymentItem item);

    void onDeleteClick(String paymentId);
}
