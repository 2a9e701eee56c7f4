package payments;

/**
 * Hears the payment list's row actions.
 */
public interface PaymentListener {
    void onEditClicked(PaymentRow payment);

    void onDeleteClicked(String paymentId);
}
