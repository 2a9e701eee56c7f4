/*
 * Holds one tax as three strings set once in the constructor; there are no setters, and the rate
 * and amount are never parsed or rounded.
 */
package doctax;

/**
 * A document-wide tax: its name, percent and amount (text).
 */
public class TaxEntry {

    private String name;
    private String rate;
    private String amount;

    public TaxEntry(String name, String rate, String amount) {
        this.name = name;
        this.rate = rate;
        this.amount = amount;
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
}
