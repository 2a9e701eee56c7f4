package a6;

/**
 * One line of the account ledger. Lines sort by date (yyyy-MM-dd); on one date the opening
 * balance comes first and the closing balance last, since their dates are those of the range's
 * ends, which real entries may share.
 */
public class LedgerRow implements Comparable<LedgerRow> {

    private String date = "";
    private String particulars = "";
    private String voucherType = "";
    private String voucherNo = "";
    private String type = "";
    private String debit = "";
    private String credit = "";

    public LedgerRow() {
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setParticulars(String particulars) {
        this.particulars = particulars;
    }

    public void setVoucherType(String voucherType) {
        this.voucherType = voucherType;
    }

    public void setVoucherNo(String voucherNo) {
        this.voucherNo = voucherNo;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDebit(String debit) {
        this.debit = debit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public String getDate() {
        return date;
    }

    public String getParticulars() {
        return particulars;
    }

    public String getVoucherType() {
        return voucherType;
    }

    public String getVoucherNo() {
        return voucherNo;
    }

    public String getType() {
        return type;
    }

    public String getDebit() {
        return debit;
    }

    public String getCredit() {
        return credit;
    }

    /** 0 for the opening balance, 2 for the closing balance, 1 for an entry. */
    private int rank() {
        if (particulars.equals("Opening Balance")) {
            return 0;
        }
        return particulars.equals("Closing Balance") ? 2 : 1;
    }

    @Override
    public int compareTo(LedgerRow other) {
        int byDate = date.compareTo(other.date);
        return byDate != 0 ? byDate : Integer.compare(rank(), other.rank());
    }
}
