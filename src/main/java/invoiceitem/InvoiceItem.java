package invoiceitem;

/**
 * One line of a document being written (the draft kept by items.InvoiceItemStore). Every value is
 * the text the user entered; tax is the line's tax percent. source names the screen that made it
 * ("NInv" for an invoice).
 */
public class InvoiceItem {

    private String id;
    private String description;
    private String code;
    private String unit;
    private String price;
    private String quantity;
    private String tax;
    private String source;

    public InvoiceItem(String id, String description, String code, String unit, String price, String quantity,
                       String tax, String source) {
        this.id = id;
        this.description = description;
        this.code = code;
        this.unit = unit;
        this.price = price;
        this.quantity = quantity;
        this.tax = tax;
        this.source = source;
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getCode() {
        return code;
    }

    public String getUnit() {
        return unit;
    }

    public String getPrice() {
        return price;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getTax() {
        return tax;
    }
}
