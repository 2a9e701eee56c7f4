package r6;

import android.support.v7.widget.CardView;

import khata.KhataEntry;

/**
 * What the udhar khata screen hears from its entry list and the entry options.
 */
public interface KhataListener {
    void onListCleared();

    /** The entry with this id is to be deleted. */
    void onDeleteRequested(String id);

    void onEntriesChanged();

    /** The options of an entry were asked for on its card. */
    void onEntryOptions(KhataEntry entry, CardView card);
}
