/*
 * Exports one seeded invoice to PDF in each of the four formats offered by VInvoice's export
 * chooser. For each PDF it checks the first page's text for the items, tax lines and totals, and
 * counts the embedded images. setUp stores two items, a 10% discount and the seal and signature
 * switches. The test adds the company's logo, seal and signature before opening the screen, then
 * removes them to show that no image is drawn without them.
 */
package com.talvaza.invoice.sales.invoice.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.talvaza.invoice.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import database.DatabaseHelper;
import testing.BackEnd;
import testing.Pdfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SalesInvoicePdfTest {

    @Before
    public void setUp() {
        Sales.session();
        Sales.client("3", "Bright Stores");
        // The line sums are 10 × 3 = 30 and 50 × 2 = 100. The taxes are 18% of 30 = 5.40 and 5% of
        // 100 = 5.00, and the total 117.00 is 130 minus the 13.00 discount.
        Sales.invoice("1", "3", "7", "2024-06-01", "117.00",
                new String[]{"Blue Pen", "10", "3", "18", "{,CGST@18@5.40,"},
                new String[]{"Red Ink", "50", "2", "5", "{,VAT@5@5.00,"});
        // A 10% discount on the 130 line sum gives the 13.00 expected in every format.
        Sales.db().execSQL("UPDATE manage_invoice SET inv_dis_per = '10', inv_show_seal = '1', inv_show_sign = '1' WHERE id = 1");
    }

    @Test
    public void eachFormatWritesAPdfWithTheItemsAndTotals() throws Exception {
        ContentValues pictures = new ContentValues();
        pictures.put("c_logo", Pdfs.picture(0x1565C0));
        pictures.put("c_seal", Pdfs.picture(0xC62828));
        pictures.put("c_sign", Pdfs.picture(0x2E7D32));
        // The pictures are stored before VInvoice is built, so they are in place for every export.
        new DatabaseHelper(Sales.context()).updateCompany(pictures, "1");
        VInvoice view = Robolectric.buildActivity(VInvoice.class,
                new Intent().putExtra("invId", "1").putExtra("invHeader", "Invoice")).setup().get();
        String[] formats = {"Basic", "Business", "Pro", "Advanced"};
        // Index i is the format's position in the chooser list, and its name forms the file name
        // that export waits for.
        for (int i = 0; i < formats.length; i++) {
            File pdf = export(view, i, formats[i]);
            PdfReader reader = new PdfReader(pdf.getPath());
            String text = PdfTextExtractor.getTextFromPage(reader, 1);
            reader.close();
            for (String expected : new String[]{"Blue Pen", "Red Ink", "Subtotal", "119.60", "CGST@18%", "5.40",
                    "VAT@5%", "5.00", "Discount", "13.00", "117.00"}) {
                assertTrue(formats[i] + " lacks " + expected + ":\n" + text, text.contains(expected));
            }
            // The logo, and the seal and signature the invoice's switches turn on.
            assertEquals(formats[i], 3, Pdfs.images(pdf));
        }
        // The seal and signature switches stay on here, so the zero count shows that the images
        // depend on the stored pictures and not only on the switches.
        Sales.db().execSQL("UPDATE manage_company SET c_logo = NULL, c_seal = NULL, c_sign = NULL WHERE id = 1");
        assertEquals(0, Pdfs.images(export(view, 3, "Advanced")));
    }

    /** Exports the invoice shown in the chooser's format; returns the PDF once written. */
    private static File export(VInvoice view, int format, String name) throws InterruptedException {
        // The file is deleted first, so Pdfs.written cannot be satisfied by an earlier export to
        // the same path, such as the Advanced file written in the loop.
        final File pdf = new File(view.getExternalFilesDir(null), "Invoice/Invoice/Invoice_7_" + name + ".pdf");
        pdf.delete();
        view.findViewById(R.id.export_pdf).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(chooser.getListView()).performItemClick(format);
        // The PDF is written off the main thread, so this polls until the file is complete.
        assertTrue(pdf.getPath(), BackEnd.waitFor(() -> Pdfs.written(pdf)));
        return pdf;
    }
}
