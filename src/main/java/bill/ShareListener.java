package bill;

/**
 * What a screen using BillHelper hears from it. The screens implement different parts, so each
 * callback does nothing unless the screen overrides it.
 */
public interface ShareListener {
    /** The entry with this id is to be deleted (chosen in the entry options). */
    default void onDeleteRequested(String id) {
    }
}
