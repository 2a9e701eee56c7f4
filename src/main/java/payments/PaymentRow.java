/*
 * Holds one payment as the payment list shows it, with all ten values kept as strings. The
 * constructor sets every field and nothing here changes them afterwards. Only id, amount, date,
 * method and note have accessors; the other five values are stored but never read in this class.
 */
package payments;

/**
 * One payment as the payment list shows it, with its document's number, total and currency.
 */
public class PaymentRow {

    private String id;
    private String amount;
    private String documentNumber;
    private String documentTotal;
    private String currency;
    private String note;
    private String amountText;
    private String date;
    private String method;
    private String status;

    /**
     * Arguments are kept exactly as given, nulls included. No value is parsed or checked, so
     * amount stays text.
     */
    public PaymentRow(String id, String amount, String documentNumber, String documentTotal, String currency,
                      String note, String amountText, String date, String method, String status) {
        this.id = id;
        this.amount = amount;
        this.documentNumber = documentNumber;
        this.documentTotal = documentTotal;
        this.currency = currency;
        this.note = note;
        this.amountText = amountText;
        this.date = date;
        this.method = method;
        this.status = status;
    }

    public String id() {
        return id;
    }

    public String amount() {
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
}
