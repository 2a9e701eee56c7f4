/*
 * Carries one document line for display: its name, code, unit, quantity and price as text, plus
 * the list of that line's taxes. Values are kept as given, and only some of them have getters.
 */
package item;

import java.util.List;

import producttax.ProductTax;

/**
 * A line of a stored document as the view screen lists it, with the line's taxes.
 */
public class ItemRow {

    private String id;
    private String name;
    private String code;
    private String unit;
    private String quantity;
    private String price;
    private String taxPercent;
    private List<ProductTax> taxes;
    private String style;

    public ItemRow(String id, String name, String code, String unit, String quantity, String price, String taxPercent,
                   List<ProductTax> taxes, String style) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.unit = unit;
        this.quantity = quantity;
        this.price = price;
        this.taxPercent = taxPercent;
        this.taxes = taxes;
        this.style = style;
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

    public String getQuantity() {
        return quantity;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Returns the list passed to the constructor itself, so changes made through it show in this
     * row.
     */
    public List<ProductTax> getTaxes() {
        return taxes;
    }
}
