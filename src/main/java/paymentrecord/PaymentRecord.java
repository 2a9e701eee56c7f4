package paymentrecord;

/**
 * One payment of an invoice or bill: an inv_payment or bp_payment row. parentId is the invoice or
 * bill it pays.
 */
public class PaymentRecord {

    private String muId;
    private String companyId;
    private String parentId;
    private String paymentId;
    private String date;
    private String amount;
    private String method;
    private String note;

    public PaymentRecord(String muId, String companyId, String parentId, String paymentId, String date,
                         String amount, String method, String note) {
        this.muId = muId;
        this.companyId = companyId;
        this.parentId = parentId;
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

    public String getMethod() {
        return method;
    }
}
