package bill;

/**
 * One purchase bill in a list (the due lists hold invoices too): the bill, its vendor's name, its
 * formatted number, its total and what is still due on it. new BillDueItem("ads") is the ad slot
 * of a list (only id is set).
 */
public class BillDueItem {

    private String id;
    private String header;
    private String number;
    private String date;
    private String vendorName;
    private String currency;
    private String total;
    private String amount;

    public BillDueItem(String id) {
        this.id = id;
    }

    public BillDueItem(String id, String header, String number, String date, String vendorName, String currency,
                       String total, String amount) {
        this.id = id;
        this.header = header;
        this.number = number;
        this.date = date;
        this.vendorName = vendorName;
        this.currency = currency;
        this.total = total;
        this.amount = amount;
    }

    public String getId() {
        return id;
    }

    public String getHeader() {
        return header;
    }

    /** The formatted bill number (prefix, number and suffix). */
    public String getNumber() {
        return number;
    }

    public String getDate() {
        return date;
    }

    public String getVendorName() {
        return vendorName;
    }

    public String getCurrency() {
        return currency;
    }

    public String getTotal() {
        return total;
    }

    /** The amount still due: the total less the bill's payments. */
    public String getAmount() {
        return amount;
    }

    private String companyId;

    /** A document in a due list, with its company (the order the due lists pass). */
    public BillDueItem(String id, String vendorName, String date, String header, String number, String currency,
                       String total, String amount, String companyId) {
        this(id, header, number, date, vendorName, currency, total, amount);
        this.companyId = companyId;
    }

    public String getCompanyId() {
        return companyId;
    }
}
