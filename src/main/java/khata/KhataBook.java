package khata;

/**
 * One party of the khata book: its manage_cv id and name and its balance, what was given
 * (invoices, bills, "payout" entries) less what was received (payments, "payin" entries). Parties
 * sort by balance, lowest first.
 */
public class KhataBook implements Comparable<KhataBook> {

    private String clientId;
    private String name;
    private double balance;

    public KhataBook(String clientId, String name, double balance) {
        this.clientId = clientId;
        this.name = name;
        this.balance = balance;
    }

    public String getClientId() {
        return clientId;
    }

    public String getName() {
        return name;
    }

    public double getBalance() {
        return balance;
    }

    @Override
    public int compareTo(KhataBook other) {
        return Double.compare(balance, other.balance);
    }
}
