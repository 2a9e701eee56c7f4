package billreport;

/**
 * One document row of the invoice, quotation, bill and purchase order reports: its number as
 * shown, date (yyyy-MM-dd), party name and total, as the list and both exporters show them.
 */
public class EquotationItem {

    private final String id;
    private final String number;
    private final String date;
    private final String partyName;
    private final String total;
    private final String currency;

    public EquotationItem(String id, String number, String date, String partyName, String total, String currency) {
        this.id = id;
        this.number = number;
        this.date = date;
        this.partyName = partyName;
        this.total = total;
        this.currency = currency;
    }

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getDate() {
        return date;
    }

    public String getPartyName() {
        return partyName;
    }

    public String getTotal() {
        return total;
    }

    public String getCurrency() {
        return currency;
    }
}
