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

    /** Purchase lines: the line discount percent; on a bill made from an order, the order line and what is left of it. */
    private String discount;
    private String stockQuantity;
    private String poItemId;

    /** A purchase order or bill line; poItemId and stockQuantity are "" unless the bill is made from an order. */
    public InvoiceItem(String id, String name, String code, String unit, String poItemId, String stockQuantity,
                       String quantity, String price, String discount, String source) {
        this(id, name, code, unit, price, quantity, "", source);
        this.poItemId = poItemId;
        this.stockQuantity = stockQuantity;
        this.discount = discount;
    }

    /** The item's name (the description of an invoice line). */
    public String getName() {
        return description;
    }

    public String getDiscount() {
        return discount == null ? "" : discount;
    }

    public String getStockQuantity() {
        return stockQuantity == null ? "" : stockQuantity;
    }

    public String getPoItemId() {
        return poItemId == null ? "" : poItemId;
    }
}
