package t5;

/**
 * One line of a purchase order: a po_item row. The remaining quantity (po_item_r_quty) is what is
 * still to be billed; it starts as the ordered quantity.
 */
public class PurchaseOrderItem {

    private String id;
    private String poId;
    private String muId;
    private String companyId;
    private String name;
    private String unit;
    private String code;
    private String quantity;
    private String remainingQuantity;
    private String price;

    public PurchaseOrderItem(String poId, String muId, String companyId, String name, String unit, String code,
                             String quantity, String remainingQuantity, String price) {
        this.poId = poId;
        this.muId = muId;
        this.companyId = companyId;
        this.name = name;
        this.unit = unit;
        this.code = code;
        this.quantity = quantity;
        this.remainingQuantity = remainingQuantity;
        this.price = price;
    }

    /** A stored line, with its own row id. */
    public PurchaseOrderItem(String id, String poId, String muId, String companyId, String name, String unit, String code,
                             String quantity, String remainingQuantity, String price) {
        this(poId, muId, companyId, name, unit, code, quantity, remainingQuantity, price);
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getPoId() {
        return poId;
    }

    public String getMuId() {
        return muId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getName() {
        return name;
    }

    public String getUnit() {
        return unit;
    }

    public String getCode() {
        return code;
    }

    /** The line's code doubles as its HSN code on the order view. */
    public String getHsn() {
        return code;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getRemainingQuantity() {
        return remainingQuantity;
    }

    public String getPrice() {
        return price;
    }
}
