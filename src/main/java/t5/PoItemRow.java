/*
 * Carries the six display texts of one purchase order line, set once in the constructor and read
 * through getters. Quantity and price stay text; PoItemAdapter parses them only to compute the
 * line amount.
 */
package t5;

/**
 * One line as the purchase order view shows it.
 */
public class PoItemRow {

    private String name;
    private String code;
    private String unit;
    private String hsn;
    /**
     * May hold units or symbols, such as "2 pcs"; the adapter keeps only digits and dots when
     * multiplying.
     */
    private String quantity;
    private String price;

    public PoItemRow(String name, String code, String unit, String hsn, String quantity, String price) {
        this.name = name;
        this.code = code;
        this.unit = unit;
        this.hsn = hsn;
        this.quantity = quantity;
        this.price = price;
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

    public String getHsn() {
        return hsn;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getPrice() {
        return price;
    }
}
