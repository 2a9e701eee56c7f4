package d6;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One document row of the tax report (an invoice for tax out, a bill for tax in): its number,
 * its party and the amount of each tax by name. Not doctax.TaxEntry, which is one tax of a
 * document form.
 */
public class TaxEntry {

    private final String number;
    private final String party;
    private final Map<String, Double> amounts = new LinkedHashMap<String, Double>();

    public TaxEntry(String number, String party) {
        this.number = number;
        this.party = party;
    }

    public String getNumber() {
        return number;
    }

    public String getParty() {
        return party;
    }

    /** Adds amount to the document's total of the tax name. */
    public void addTax(String name, double amount) {
        Double sum = amounts.get(name);
        amounts.put(name, (sum == null ? 0 : sum) + amount);
    }

    /** The document's amount of the tax name, 0 when it has none. */
    public double getAmount(String name) {
        Double sum = amounts.get(name);
        return sum == null ? 0 : sum;
    }

    public boolean hasTaxes() {
        return !amounts.isEmpty();
    }
}
