package d6;

/** One tax line of a document: the tax name and its amount. */
public class TaxRecord {

    private final String name;
    private final double amount;

    public TaxRecord(String name, double amount) {
        this.name = name;
        this.amount = amount;
    }

    public String getName() {
        return name;
    }

    public double getAmount() {
        return amount;
    }
}
