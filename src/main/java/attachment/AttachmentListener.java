package attachment;

/**
 * What a document screen hears from the AttachmentHelper dialogs and its document tax list.
 */
public interface AttachmentListener {
    /** A picked file (its uri text). */
    void onFileSelected(String attachment);

    /** A document tax was added ("new") or removed ("delete"). */
    void onTaxAction(String tax, String rate, String action);

    void onTaxesChanged();
}
