package pdfformat;

import android.app.Activity;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;

/**
 * The business invoice PDF: heading, company and client, lines with code and tax percent, totals
 * and notes.
 */
public class BusinessPdfFormat extends InvoicePdf {

    public BusinessPdfFormat(Activity activity) {
        super(activity);
    }

    @Override
    String name() {
        return "Business";
    }

    @Override
    void write(Document document) throws DocumentException {
        heading(document);
        parties(document);
        lines(document, true, true, false, BaseColor.LIGHT_GRAY);
        totals(document);
        notes(document);
    }
}
