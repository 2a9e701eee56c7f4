package producttax;

/**
 * A tax on a line or a document: its name, percent (rate) and amount, and the line's product name
 * when it belongs to one line. The get*Tax* and getPercent names read the same values.
 */
public class ProductTax {

    private String productName;
    private String name;
    private String rate;
    private String amount;

    public ProductTax(String name, String rate, String amount) {
        this("", name, rate, amount);
    }

    public ProductTax(String productName, String name, String rate, String amount) {
        this.productName = productName;
        this.name = name;
        this.rate = rate;
        this.amount = amount;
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

    public String getTaxName() {
        return name;
    }

    public String getTaxRate() {
        return rate;
    }

    public String getTaxAmount() {
        return amount;
    }

    public String getPercent() {
        return rate;
    }
}
