/*
 * Holds one invoice line as the database text, with no parsing or arithmetic. The two constructors
 * differ only in whether the row id is known, and several getters return the same field under two
 * names.
 */
package item;

/**
 * One inv_item row: a line of a stored invoice. taxPercent is the line's tax percent
 * (inv_item_tax_ids), taxes the line's tax payload (inv_item_taxes, "{," + name@rate@amount + ","
 * per tax). itemId is the row's own id, "" until it is stored.
 */
public class InvoiceItemRecord {

    /**
     * Starts as "" so a line built with the ten-argument constructor reports an empty id until
     * stored; the eleven-argument constructor overwrites it after delegating.
     */
    private String itemId = "";
    private String invoiceId;
    private String muId;
    private String companyId;
    private String name;
    private String unit;
    private String code;
    private String price;
    private String quantity;
    private String taxPercent;
    private String taxes;

    public InvoiceItemRecord(String invoiceId, String muId, String companyId, String name, String unit, String code,
                             String price, String quantity, String taxPercent, String taxes) {
        this.invoiceId = invoiceId;
        this.muId = muId;
        this.companyId = companyId;
        this.name = name;
        this.unit = unit;
        this.code = code;
        this.price = price;
        this.quantity = quantity;
        this.taxPercent = taxPercent;
        this.taxes = taxes;
    }

    /** A stored row with its id. */
    public InvoiceItemRecord(String itemId, String invoiceId, String muId, String companyId, String name, String unit,
                             String code, String price, String quantity, String taxPercent, String taxes) {
        // The this(...) call has to come first, so itemId is set afterwards, over its "" default.
        this(invoiceId, muId, companyId, name, unit, code, price, quantity, taxPercent, taxes);
        this.itemId = itemId;
    }

    public String getItemId() {
        return itemId;
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    public String getMuId() {
        return muId;
    }

    public String getCompanyId() {
        return companyId;
    }

    /**
     * getDescription and getItemName both return name; getCode/getItemCode and getUnit/getItemUnit
     * are the same kind of pair.
     */
    public String getDescription() {
        return name;
    }

    public String getItemName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getItemCode() {
        return code;
    }

    public String getUnit() {
        return unit;
    }

    public String getItemUnit() {
        return unit;
    }

    public String getPrice() {
        return price;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getAmount() {
        return taxPercent;
    }

    public String getTaxPercent() {
        return taxPercent;
    }

    public String getTaxes() {
        return taxes;
    }
}
