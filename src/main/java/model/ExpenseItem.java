package model;

/**
 * A line of the expense view: name, detail, rate and amount.
 */
public class ExpenseItem {
    private final String name, detail, rate, amount;

    public ExpenseItem(String name, String detail, String rate, String amount) {
        this.name = name;
        this.detail = detail;
        this.rate = rate;
        this.amount = amount;
    }

    public String getName() {
        return name;
    }

    public String getDetail() {
        return detail;
    }

    public String getAmount() {
        return amount;
    }
}
