/*
 * Immutable row of the trash list; the six strings are set once by the constructor and read
 * through getters.
 */
package p6;

/**
 * One row of the trash list: a deleted record's id, title, number, date, amount and type.
 */
public class DataItem {
    private final String id;
    private final String title;
    private final String number;
    private final String date;
    private final String amount;
    /**
     * Shown as given in the row's type label, with no lookup or translation.
     */
    private final String type;

    public DataItem(String id, String title, String number, String date, String amount, String type) {
        this.id = id;
        this.title = title;
        this.number = number;
        this.date = date;
        this.amount = amount;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getNumber() {
        return number;
    }

    public String getDate() {
        return date;
    }

    public String getAmount() {
        return amount;
    }

    public String getType() {
        return type;
    }
}
