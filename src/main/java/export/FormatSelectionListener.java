package export;

/**
 * Hears the PDF format chosen in FormatChooser: the format's label and the document's id.
 */
public interface FormatSelectionListener {
    void onFormatSelected(String format, String documentId);
}
