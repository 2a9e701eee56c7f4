package attachment;

/**
 * What a document screen hears from the AttachmentHelper dialogs and its document tax list.
 */
public interface AttachmentListener {
    /** A picked image, Base64-encoded (AttachmentHelper.encodeBitmap). */
    void onFileSelected(String attachment);

    /** A document tax was added ("new") or removed ("delete"). */
    void onTaxAction(String tax, String rate, String action);

    void onTaxesChanged();

    /** The picked image, Base64-encoded (AttachmentHelper.encodeBitmap), to be posted with the document. */
    default void setEncodedImage(String encodedImage) {
    }

    /** A bill's date range was chosen (from and to); the khata bill screen starts its checks. */
    default void onBillStart() {
    }

    /** The end of a bill's date range was changed. */
    default void onBillChanged() {
    }
}
