package b6;

/** Told which client was chosen in the ledger's client list. */
public interface ClientSelectListener {
    void onClientSelected(String id, String name);
}
