package expenselist;

/**
 * One row of the expense list: a manage_exp row (number already formatted with its prefix,
 * separator and suffix), or an ad row made with Expense("ads").
 */
public class Expense {
    private final String id, header, number, date, total, currency;

    public Expense(String id) {
        this(id, "", "", "", "", "");
    }

    public Expense(String id, String header, String number, String date, String total, String currency) {
        this.id = id;
        this.header = header;
        this.number = number;
        this.date = date;
        this.total = total;
        this.currency = currency;
    }

    public String getId() {
        return id;
    }

    public String getHeader() {
        return header;
    }

    public String getNumber() {
        return number;
    }

    public String getDate() {
        return date;
    }

    public String getTotal() {
        return total;
    }

    public String getCurrency() {
        return currency;
    }
}
