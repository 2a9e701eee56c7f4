/*
 * Plain holder for one purchase order in the order list. A constructor sets it once and it is only
 * read afterwards.
 */
package order;

/**
 * One row of the purchase order list: a manage_po row with its vendor's name. new
 * PurchaseOrder("ads") is the ad slot of the list (only id is set).
 */
public class PurchaseOrder {

    private String id;
    private String header;
    /**
     * The bare number; prefix, separator and suffix are kept apart and joined only when the
     * adapter formats the row.
     */
    private String number;
    private String prefix;
    private String separator;
    private String suffix;
    private String date;
    private String total;
    /**
     * Stored currency value, passed through AppUtils.currencySymbol only for display.
     */
    private String currency;
    private String vendorName;

    /**
     * Ad-slot constructor: every field but id stays null, so every getter but getId returns null.
     */
    public PurchaseOrder(String id) {
        this.id = id;
    }

    public PurchaseOrder(String id, String header, String number, String prefix, String separator, String suffix,
                         String date, String total, String currency, String vendorName) {
        this.id = id;
        this.header = header;
        this.number = number;
        this.prefix = prefix;
        this.separator = separator;
        this.suffix = suffix;
        this.date = date;
        this.total = total;
        this.currency = currency;
        this.vendorName = vendorName;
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

    public String getVendorName() {
        return vendorName;
    }
}
