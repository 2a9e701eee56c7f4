/*
 * Holds one saved expense as immutable strings plus the receipt bytes, set once by the constructor
 * and read through getters.
 */
package a4;

/**
 * One manage_exp row as the expense form saves it (the server's answer). image is the receipt,
 * or null when there is none.
 */
public class ExpenseRecord {
    private final String id, muId, companyId, header, number, date, dateFormat, totalAmount, currency, note,
            prefix, separator, suffix;
    /**
     * The array is stored and returned as passed, not copied, so a change to it through any
     * reference is seen by every reader.
     */
    private final byte[] image;

    /**
     * The parameter order differs from the field order: image comes fourth, right after companyId,
     * so positional calls must follow this list.
     */
    public ExpenseRecord(String id, String muId, String companyId, byte[] image, String header, String number,
                         String date, String dateFormat, String totalAmount, String currency, String note,
                         String prefix, String separator, String suffix) {
        this.id = id;
        this.muId = muId;
        this.companyId = companyId;
        this.image = image;
        this.header = header;
        this.number = number;
        this.date = date;
        this.dateFormat = dateFormat;
        this.totalAmount = totalAmount;
        this.currency = currency;
        this.note = note;
        this.prefix = prefix;
        this.separator = separator;
        this.suffix = suffix;
    }

    public String getId() {
        return id;
    }

    public String getMuId() {
        return muId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public byte[] getImage() {
        return image;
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

    public String getDateFormat() {
        return dateFormat;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getNote() {
        return note;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getSeparator() {
        return separator;
    }

    public String getSuffix() {
        return suffix;
    }
}
