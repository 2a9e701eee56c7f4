/*
 * Plain holder for one purchase bill line as text: values are stored exactly as given, with no
 * parsing or checks, and each getter returns its field unchanged.
 */
package billitems;

/**
 * One line of a purchase bill: a bp_item row. taxIds is the line's tax payload: "{," then
 * name@rate@amount and a comma per tax (taxitem.TaxItem.getDetails()), "{," when it has none.
 */
public class BillItem {

    /**
     * Null for a line built with the ten-argument constructor; only the stored-row constructor
     * sets it.
     */
    private String id;
    private String billId;
    private String muId;
    private String companyId;
    private String name;
    private String unit;
    private String code;
    /**
     * Quantity, price and discount are kept as text and never converted here, so "2" and "2.00"
     * stay distinct values.
     */
    private String quantity;
    private String price;
    private String discount;
    private String taxIds;

    public BillItem(String billId, String muId, String companyId, String name, String unit, String code,
                    String quantity, String price, String discount, String taxIds) {
        this.billId = billId;
        this.muId = muId;
        this.companyId = companyId;
        this.name = name;
        this.unit = unit;
        this.code = code;
        this.quantity = quantity;
        this.price = price;
        this.discount = discount;
        this.taxIds = taxIds;
    }

    /** A stored line, with its own row id. */
    public BillItem(String id, String billId, String muId, String companyId, String name, String unit, String code,
                    String quantity, String price, String discount, String taxIds) {
        // Delegating first fills the ten shared fields, so the two constructors cannot drift
        // apart; the id is then the only extra.
        this(billId, muId, companyId, name, unit, code, quantity, price, discount, taxIds);
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Same field as getId, so both return null for a line that has not been stored.
     */
    public String getItemId() {
        return id;
    }

    public String getBillId() {
        return billId;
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

    public String getQuantity() {
        return quantity;
    }

    public String getPrice() {
        return price;
    }

    public String getDiscount() {
        return discount;
    }

    public String getTaxIds() {
        return taxIds;
    }
}
