package com.talvaza.invoice.sales.invoice.activity;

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

import testing.BackEnd;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SalesInvoicePdfTest {

    @Before
    public void setUp() {
        Sales.session();
        Sales.client("3", "Bright Stores");
        Sales.invoice("1", "3", "7", "2024-06-01", "117.00",
                new String[]{"Blue Pen", "10", "3", "18", "{,CGST@18@5.40,"},
                new String[]{"Red Ink", "50", "2", "5", "{,VAT@5@5.00,"});
        Sales.db().execSQL("UPDATE manage_invoice SET inv_dis_per = '10' WHERE id = 1");
    }

    @Test
    public void eachFormatWritesAPdfWithTheItemsAndTotals() throws Exception {
        VInvoice view = Robolectric.buildActivity(VInvoice.class,
                new Intent().putExtra("invId", "1").putExtra("invHeader", "Invoice")).setup().get();
        String[] formats = {"Basic", "Business", "Pro", "Advanced"};
        for (int i = 0; i < formats.length; i++) {
            view.findViewById(R.id.export_pdf).performClick();
            AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
            shadowOf(chooser.getListView()).performItemClick(i);
            final File pdf = new File(view.getExternalFilesDir(null), "Invoice/Invoice/Invoice_7_" + formats[i] + ".pdf");
            assertTrue(pdf.getPath(), BackEnd.waitFor(() -> testing.Pdfs.written(pdf)));
            PdfReader reader = new PdfReader(pdf.getPath());
            String text = PdfTextExtractor.getTextFromPage(reader, 1);
            reader.close();
            for (String expected : new String[]{"Blue Pen", "Red Ink", "Subtotal", "119.60", "CGST@18%", "5.40",
                    "VAT@5%", "5.00", "Discount", "13.00", "117.00"}) {
                assertTrue(formats[i] + " lacks " + expected + ":\n" + text, text.contains(expected));
            }
        }
    }
}
