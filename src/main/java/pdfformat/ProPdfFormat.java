package pdfformat;

import android.app.Activity;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;

/**
 * The pro invoice PDF: the business layout with coloured column heads, payments and amount due,
 * and bank details.
 */
public class ProPdfFormat extends InvoicePdf {

    public ProPdfFormat(Activity activity) {
        super(activity);
    }

    @Override
    String name() {
        return "Pro";
    }

    @Override
    void write(Document document) throws DocumentException {
        heading(document);
        parties(document);
        lines(document, true, true, false, new BaseColor(0xBB, 0xDE, 0xFB));
        totals(document);
        payments(document);
        bank(document);
        notes(document);
    }
}
