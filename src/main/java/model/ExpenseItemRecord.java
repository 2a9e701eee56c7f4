package model;

/**
 * One exp_item row: a line of an expense (name, description, amount). Its number is its place in
 * the expense (1, 2, ...), given as the rows are read back.
 */
public class ExpenseItemRecord {
    private final String expenseId, muId, companyId, name, description, amount;
    private String number = "";

    public ExpenseItemRecord(String expenseId, String muId, String companyId, String name, String description, String amount) {
        this.expenseId = expenseId;
        this.muId = muId;
        this.companyId = companyId;
        this.name = name;
        this.description = description;
        this.amount = amount;
    }

    public String getExpenseId() {
        return expenseId;
    }

    public String getMuId() {
        return muId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /** The description, as the view screen names it. */
    public String getDetail() {
        return description;
    }

    public String getAmount() {
        return amount;
    }

    /** An expense line has no quantity, so its rate is its amount. */
    public String getRate() {
        return amount;
    }
}
