package util;

/**
 * What a document screen hears from its line list and its client and item pickers.
 */
public interface ItemListener {
    /** A line was changed or removed; the screen reloads its lines. */
    void onItemsChanged();

    /** The item picker stored a new line. */
    void onItemSaved();

    /** The client picker chose (or added) the client with this id. */
    void onClientSelected(String clientId);

    void onItemValuesChanged(String price, String quantity, String amount);

    /** A line was entered by its name only. */
    void onItemNameEntered(String itemName);
}
