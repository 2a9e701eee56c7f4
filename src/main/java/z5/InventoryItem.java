package z5;

/**
 * One product of the inventory report: its opening quantity (the product's stored quantity),
 * the quantity bought on stockable bills, the quantity sold on invoices and what is left.
 */
public class InventoryItem {

    private final String code;
    private final String name;
    private final double opening;
    private final double quantityIn;
    private final double quantityOut;

    public InventoryItem(String code, String name, double opening, double quantityIn, double quantityOut) {
        this.code = code;
        this.name = name;
        this.opening = opening;
        this.quantityIn = quantityIn;
        this.quantityOut = quantityOut;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public double getOpening() {
        return opening;
    }

    public double getQuantityIn() {
        return quantityIn;
    }

    public double getQuantityOut() {
        return quantityOut;
    }

    public double getBalance() {
        return opening + quantityIn - quantityOut;
    }
}
