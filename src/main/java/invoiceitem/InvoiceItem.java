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

    /** An expense line (NUExpense), filled by its setters: number, name, detail and amount. */
    public InvoiceItem() {
        this("", "", "", "", "", "", "", "");
    }

    private String detail = "";

    public void setNumber(String number) {
        this.id = number;
    }

    public void setName(String name) {
        this.description = name;
    }

    /** The item's name (the description of an invoice line). */
    public String getName() {
        return description;
    }

    /** An expense line's description. */
    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getDetail() {
        return detail;
    }

    /** An expense line's amount: its price, for a quantity of one. */
    public void setAmount(String amount) {
        this.price = amount;
        this.quantity = "1";
    }

    public String getAmount() {
        return price;
    }

    public void setType(String type) {
        this.source = type;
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
