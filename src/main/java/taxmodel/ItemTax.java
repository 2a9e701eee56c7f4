package taxmodel;

/**
 * One tax on one line of a document being edited: itemIndex is the line's 1-based position,
 * taxId the manage_tax id, rate the percent and amount the tax on that line.
 */
public class ItemTax {

    private String itemIndex;
    private String amount;
    private String name;
    private String taxId;
    private String rate;

    public ItemTax(String itemIndex, String amount, String name, String taxId, String rate) {
        this.itemIndex = itemIndex;
        this.amount = amount;
        this.name = name;
        this.taxId = taxId;
        this.rate = rate;
    }

    public String getItemIndex() {
        return itemIndex;
    }

    public String getAmount() {
        return amount;
    }

    public String getName() {
        return name;
    }

    public String getTaxId() {
        return taxId;
    }

    public String getRate() {
        return rate;
    }
}
