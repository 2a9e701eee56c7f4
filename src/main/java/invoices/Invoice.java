package invoices;

/**
 * One row of an invoice list: a manage_invoice row with the c_name of its manage_cv client. Every
 * value is kept as the text stored in the database; the number parts are not joined here.
 */
public class Invoice {

    private String id;
    private String header;
    private String number;
    private String prefix;
    private String separator;
    private String suffix;
    private String date;
    private String total;
    private String currency;
    private String clientName;

    /**
     * Placeholder row, e.g. new Invoice("ads") for the ad slot of a list: only id is set, every
     * other value stays null.
     */
    public Invoice(String id) {
        this.id = id;
    }

    public Invoice(String id, String header, String number, String prefix, String separator, String suffix,
                   String date, String total, String currency, String clientName) {
        this.id = id;
        this.header = header;
        this.number = number;
        this.prefix = prefix;
        this.separator = separator;
        this.suffix = suffix;
        this.date = date;
        this.total = total;
        this.currency = currency;
        this.clientName = clientName;
    }

    public String getId() {
        return id;
    }

    public String getHeader() {
        return header;
    }

    public String getNumber() {
        return number;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getSeparator() {
        return separator;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getDate() {
        return date;
    }

    public String getTotal() {
        return total;
    }

    public String getCurrency() {
        return currency;
    }

    public String getClientName() {
        return clientName;
    }
}
