package pdfformat;

import android.app.Activity;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;

/**
 * The plain invoice PDF: heading, client, lines (item, quantity, price, amount) and totals.
 */
public class BasicPdfFormat extends InvoicePdf {

    public BasicPdfFormat(Activity activity) {
        super(activity);
    }

    @Override
    String name() {
        return "Basic";
    }

    @Override
    void write(Document document) throws DocumentException {
        heading(document);
        clientLine(document);
        lines(document, false, false, false, null);
        totals(document);
    }
}
