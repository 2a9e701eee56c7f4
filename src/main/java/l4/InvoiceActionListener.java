package l4;

/**
 * Hears the document settings dialog (SettingsHelper).
 */
public interface InvoiceActionListener {
    /** Numbering parts, the five column headings and the tax mode ("prd" or "doc"). */
    void onSettingsChanged(String suffix, String prefix, String separator, String col2, String col1, String col3,
                           String col4, String col5, String itemMode);
}
