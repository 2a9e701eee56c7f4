/*
 * Holds one report row as fourteen display strings set one by one through setters. getMonths
 * gathers the month fields in financial-year order for the adapter's cells.
 */
package profitloss;

/**
 * One row of the profit and loss report: its title, one amount per month of the financial year
 * (April to March) and the year's total, as display texts.
 */
public class ProfitLossRow {

    /**
     * Every field starts as "", so an unset month or total reads as empty text rather than null.
     */
    private String title = "";
    private String april = "";
    private String may = "";
    private String june = "";
    private String july = "";
    private String august = "";
    private String september = "";
    private String october = "";
    private String november = "";
    private String december = "";
    private String january = "";
    private String february = "";
    private String march = "";
    private String total = "";

    public void setTitle(String title) {
        this.title = title;
    }

    public void setApril(String april) {
        this.april = april;
    }

    public void setMay(String may) {
        this.may = may;
    }

    public void setJune(String june) {
        this.june = june;
    }

    public void setJuly(String july) {
        this.july = july;
    }

    public void setAugust(String august) {
        this.august = august;
    }

    public void setSeptember(String september) {
        this.september = september;
    }

    public void setOctober(String october) {
        this.october = october;
    }

    public void setNovember(String november) {
        this.november = november;
    }

    public void setDecember(String december) {
        this.december = december;
    }

    public void setJanuary(String january) {
        this.january = january;
    }

    public void setFebruary(String february) {
        this.february = february;
    }

    public void setMarch(String march) {
        this.march = march;
    }

    public void setTotal(String total) {
        // The total is stored as given; nothing here checks that it equals the sum of the months.
        this.total = total;
    }

    public String getTitle() {
        return title;
    }

    /** The twelve month amounts, April first. */
    public String[] getMonths() {
        // This order fixes the column order: index 0 is April, 8 December, 9 January and 11 March.
        // The array is new on each call, so changing it leaves the row as it was.
        return new String[]{april, may, june, july, august, september, october, november, december, january, february, march};
    }

    public String getTotal() {
        return total;
    }
}
