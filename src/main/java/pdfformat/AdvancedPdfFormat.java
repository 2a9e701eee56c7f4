package pdfformat;

import android.app.Activity;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;

/**
 * The advanced invoice PDF: the pro layout with each line's taxes itemised and the delivery
 * details.
 */
public class AdvancedPdfFormat extends InvoicePdf {

    public AdvancedPdfFormat(Activity activity) {
        super(activity);
    }

    @Override
    String name() {
        return "Advanced";
    }

    @Override
    void write(Document document) throws DocumentException {
        heading(document);
        parties(document);
        lines(document, true, false, true, new BaseColor(0xC8, 0xE6, 0xC9));
        totals(document);
        payments(document);
        delivery(document);
        bank(document);
        notes(document);
    }
}
