/*
 * Carries one bill line's values as text, set once in the constructor and read through getters.
 * BillItemAdapter parses quantity, price and discount itself when it binds the row.
 */
package purchaseitems;

/**
 * One line as the purchase bill view shows it; taxes is the line's taxes as one text ("" when none).
 */
public class BillItemRow {

    private String itemId;
    private String name;
    private String code;
    private String unit;
    private String price;
    private String quantity;
    private String discount;
    private String taxes;

    /**
     * Price comes before quantity here; swapping them leaves the amount unchanged but reverses the
     * "quantity × price" text.
     */
    public BillItemRow(String itemId, String name, String code, String unit, String price, String quantity,
                       String discount, String taxes) {
        this.itemId = itemId;
        this.name = name;
        this.code = code;
        this.unit = unit;
        this.price = price;
        this.quantity = quantity;
        this.discount = discount;
        this.taxes = taxes;
    }

    public String getItemId() {
        return itemId;
    }

    public String getName() {
        return name;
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

    public String getDiscount() {
        return discount;
    }

    public String getTaxes() {
        return taxes;
    }
}
