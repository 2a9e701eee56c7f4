/*
 * Exports the seeded invoice to PDF from a ViewInvoice opened directly with the "invoiceId" extra.
 * The test reads page 1 back with iText's PdfTextExtractor and checks the printed names, line and
 * total. It also checks that export starts a chooser, that sharing from the options menu passes a
 * content URI with the app's FileProvider authority, and that a price with a thousands separator
 * prints as a plain number. tearDown clears FileProvider's private static sCache by reflection
 * after each test.
 */
package com.talvaza.invoice.invoicemgmt;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.MenuItem;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.talvaza.invoice.R;
import com.talvaza.invoice.database.InvoiceDb;
import com.talvaza.invoice.invoicemgmt.invoicehistory.activity.ViewInvoice;
import com.talvaza.invoice.invoicemgmt.invoicehistory.adapter.product.InvProductItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import backend.InvApiServer;
import testing.BackEnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InvoicePdfTest {
    private InvApiServer server;
    private InvoiceDb db;

    @Before
    public void setUp() throws Exception {
        server = BackEnd.start();
        db = InvoiceScreens.seed();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // FileProvider caches the roots of its authority; the next test has another files folder
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void exportWritesPdfInAppFolderAndShareUsesFileProvider() throws Exception {
        String id = InvoiceScreens.seedInvoice(server, db);
        ViewInvoice view = Robolectric.buildActivity(ViewInvoice.class, new Intent().putExtra("invoiceId", id)).setup().get();

        view.findViewById(R.id.export_pdf).performClick();

        // The file name comes from the invoice number INV-7.
        File pdf = new File(view.getExternalFilesDir(null), "Invoice/Invoices/Invoice_INV-7.pdf");
        assertTrue(pdf.getPath(), pdf.isFile());
        PdfReader reader = new PdfReader(pdf.getPath());
        String text = PdfTextExtractor.getTextFromPage(reader, 1);
        reader.close();
        // Printing the path and the extracted text lets a failing run show what was actually read.
        System.out.println("PDF " + pdf + "\n" + text);
        assertTrue(text, text.contains("Acme Traders"));
        assertTrue(text, text.contains("Bright Stores"));
        assertTrue(text, text.contains("Blue Pen"));
        // 23.6 is the seeded invoice's total.
        assertTrue(text, text.contains("23.6"));
        // getNextStartedActivity removes the chooser from the queue, so the share step below reads
        // its own intent.
        Intent chooser = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        MenuItem share = new RoboMenuItem(R.id.menu_share_invoice);
        view.onOptionsItemSelected(share);
        // The share intent sits inside the chooser as EXTRA_INTENT and carries the file as
        // EXTRA_STREAM.
        Intent shared = shadowOf(view).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.talvaza.invoice.fileProvider", uri.getAuthority());

        // a second export from the same screen prints the client's contact once
        view.findViewById(R.id.export_pdf).performClick();
        // The same path is read again after the second export has written it.
        reader = new PdfReader(pdf.getPath());
        text = PdfTextExtractor.getTextFromPage(reader, 1);
        reader.close();
        assertTrue(text, text.contains("Ravi Kumar") && !text.contains("Ravi KumarRavi Kumar"));
    }

    @Test
    public void priceWithThousandsSeparatorIsPrinted() throws Exception {
        String id = InvoiceScreens.seedInvoice(server, db);
        // The extra line is one Desk at "1,250".
        db.addInvoiceProductData(new InvProductItem(id, InvoiceScreens.COMPANY, "Desk", "", "1", "1,250", "0"));
        ViewInvoice view = Robolectric.buildActivity(ViewInvoice.class, new Intent().putExtra("invoiceId", id)).setup().get();

        view.findViewById(R.id.export_pdf).performClick();

        PdfReader reader = new PdfReader(new File(view.getExternalFilesDir(null), "Invoice/Invoices/Invoice_INV-7.pdf").getPath());
        String text = PdfTextExtractor.getTextFromPage(reader, 1);
        reader.close();
        // The price must print as 1250.0, without the separator.
        assertTrue(text, text.contains("Desk") && text.contains("1250.0"));
    }
}
