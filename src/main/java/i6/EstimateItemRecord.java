package i6;

/**
 * One eq_item row: a line of a stored estimate, read as an invoice line when an estimate becomes an
 * invoice. getAmount is the line's tax percent, as on an invoice line.
 */
public class EstimateItemRecord {

    private String itemId;
    private String description;
    private String code;
    private String unit;
    private String price;
    private String quantity;
    private String amount;

    public EstimateItemRecord(String itemId, String description, String code, String unit, String price,
                              String quantity, String amount) {
        this.itemId = itemId;
        this.description = description;
        this.code = code;
        this.unit = unit;
        this.price = price;
        this.quantity = quantity;
        this.amount = amount;
    }

    public String getItemId() {
        return itemId;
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

    public String getAmount() {
        return amount;
    }
}
