package taxitem;

/**
 * One tax of one draft line: itemId is the line's position id ("1", "2", ...), name the tax name,
 * rate the percent and amount the plain tax amount of the line.
 */
public class TaxItem {

    private String itemId;
    private String productName;
    private String name;
    private String rate;
    private String amount;

    public TaxItem(String itemId, String productName, String name, String rate, String amount) {
        this.itemId = itemId;
        this.productName = productName;
        this.name = name;
        this.rate = rate;
        this.amount = amount;
    }

    public String getItemId() {
        return itemId;
    }

    public String getProductName() {
        return productName;
    }

    public String getName() {
        return name;
    }

    public String getRate() {
        return rate;
    }

    public String getAmount() {
        return amount;
    }

    /**
     * The tax's token in a line's tax payload ("{," + token + "," per tax, the item's last field of
     * prodDetails and the inv_item tax column): name@rate@amount. The name loses the characters
     * that separate the payload (~ | { , @).
     */
    public String getDetails() {
        return name.replaceAll("[~|{,@]", "") + "@" + rate + "@" + amount;
    }
}
