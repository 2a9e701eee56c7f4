package paymentrecord;

/**
 * One payment of a document (inv_payment or bp_payment): the document's id, the payment's own id,
 * its date, amount, method and note.
 */
public class PaymentRecord {

    private String muId;
    private String companyId;
    private String documentId;
    private String paymentId;
    private String date;
    private String amount;
    private String method;
    private String note;

    public PaymentRecord(String muId, String companyId, String documentId, String paymentId, String date,
                         String amount, String method, String note) {
        this.muId = muId;
        this.companyId = companyId;
        this.documentId = documentId;
        this.paymentId = paymentId;
        this.date = date;
        this.amount = amount;
        this.method = method;
        this.note = note;
    }

    public String getDate() {
        return date;
    }

    public String getAmount() {
        return amount;
    }

    public String getPaymentMode() {
        return method;
    }

    public String getMuId() {
        return muId;
    }

    public String getCompanyId() {
        return companyId;
    }

    /** The document's (invoice's or bill's) id. */
    public String getId() {
        return documentId;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getMethod() {
        return method;
    }

    public String getNote() {
        return note;
    }

    /** The payment's own id. */
    public String id() {
        return paymentId;
    }

    public String amount() {
        return amount;
    }

    public String amountText() {
        return amount;
    }

    public String date() {
        return date;
    }

    public String method() {
        return method;
    }

    public String note() {
        return note;
    }

    /** No payment state is stored: "". */
    public String status() {
        return "";
    }
}
