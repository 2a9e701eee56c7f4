package j4;

/** Told after a date of the ledger's range was picked. */
public interface DatePickedListener {
    void refreshLedger();
}
