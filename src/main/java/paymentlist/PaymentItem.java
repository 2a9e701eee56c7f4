package paymentlist;

/**
 * One payment in a list of a company's payments, with its document (invoice or bill): the
 * document's id, company, party name, header, formatted number, date, total and currency, then the
 * payment's own id, amount, date, method and note.
 */
public class PaymentItem {

    private String id;
    private String companyId;
    private String cvName;
    private String header;
    private String number;
    private String date;
    private String amount;
    private String currency;
    private String paymentId;
    private String paymentAmount;
    private String paymentDate;
    private String paymentMethod;
    private String paymentNote;

    public PaymentItem(String id, String companyId, String cvName, String header, String number, String date,
                       String amount, String currency, String paymentId, String paymentAmount, String paymentDate,
                       String paymentMethod, String paymentNote) {
        this.id = id;
        this.companyId = companyId;
        this.cvName = cvName;
        this.header = header;
        this.number = number;
        this.date = date;
        this.amount = amount;
        this.currency = currency;
        this.paymentId = paymentId;
        this.paymentAmount = paymentAmount;
        this.paymentDate = paymentDate;
        this.paymentMethod = paymentMethod;
        this.paymentNote = paymentNote;
    }

    /** The document's id. */
    public String getId() {
        return id;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getCvName() {
        return cvName;
    }

    public String getHeader() {
        return header;
    }

    public String getNumber() {
        return number;
    }

    /** The document's date. */
    public String getDate() {
        return date;
    }

    /** The document's total. */
    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getPaymentAmount() {
        return paymentAmount;
    }

    public String getPaymentDate() {
        return paymentDate;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getPaymentNote() {
        return paymentNote;
    }
}
