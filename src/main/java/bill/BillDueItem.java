package bill;

/**
 * One purchase bill in a list: the bill, its vendor's name, its formatted number, its total and what
 * is still due on it. new BillDueItem("ads") is the ad slot of a list (only id is set).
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
}
