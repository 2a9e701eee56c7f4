/*
 * Robolectric tests that open a seeded quotation in ViewQuotation, export it to PDF and read the
 * file back with iText's text extractor. Each test seeds the backend and InvoiceDb before it runs
 * and stops the server after it. The first test also shares the PDF from the options menu and
 * checks the content URI it is offered under. The second test adds a client whose country is a
 * two-letter value and checks the PDF still shows the client's tax-number line.
 */
package com.talvaza.invoice.quotationmgmt;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.talvaza.invoice.R;
import com.talvaza.invoice.clientmgmt.adapter.ClientItem;
import com.talvaza.invoice.database.InvoiceDb;
import com.talvaza.invoice.quotationmgmt.quotationhistory.activity.ViewQuotation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;

import backend.InvApiServer;
import testing.BackEnd;
import testing.Screenshots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics lets the screenshot show real pixels, and the fixed qualifiers keep the screen
 * at 360dp by 640dp at xhdpi for every run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class QuotationPdfTest {
    private InvApiServer server;
    private InvoiceDb db;

    @Before
    public void setUp() throws Exception {
        // The server is started before seeding because seedQuotation inserts the quotation row
        // through it.
        server = BackEnd.start();
        db = QuotationScreens.seed();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void viewExportAndShareQuotationPdf() throws Exception {
        // Client 5 comes from QuotationScreens.seed; the returned id is the one ViewQuotation
        // receives as its "quotationId" extra.
        String id = QuotationScreens.seedQuotation(server, db, "Q-7", "5");
        ViewQuotation view = Robolectric.buildActivity(ViewQuotation.class,
                new Intent().putExtra("quotationId", id).putExtra("quotationHeader", "Quotation")).setup().get();
        assertEquals("Bright Stores", QuotationScreens.text(view, R.id.client_line_1));
        // More than two distinct colours means the screen rendered content, not just a background
        // and one other colour.
        assertTrue(Screenshots.distinctColors(Screenshots.capture(view, "view-quotation")) > 2);

        view.findViewById(R.id.export_pdf).performClick();

        // The export writes under the app's external files directory, into Invoice/Quotation, with
        // the serial in the file name.
        File pdf = new File(view.getExternalFilesDir(null), "Invoice/Quotation/Quotation_Q-7.pdf");
        assertTrue(pdf.getPath(), pdf.isFile());
        // The reader is closed before the file is read again after the share, which exports to the
        // same path a second time.
        PdfReader reader = new PdfReader(pdf.getPath());
        String text = PdfTextExtractor.getTextFromPage(reader, 1);
        reader.close();
        System.out.println("PDF " + pdf + "\n" + text);
        assertTrue(text, text.contains("Acme Traders"));
        assertTrue(text, text.contains("Bright Stores"));
        assertTrue(text, text.contains("Blue Pen"));
        assertTrue(text, text.contains("Ink"));
        // 27.5 is the seeded total: 2 × 10 + 1 × 5 = 25, plus 2.5 tax.
        assertTrue(text, text.contains("27.5"));
        // getNextStartedActivity removes the intent it returns, so the chooser from the export is
        // consumed here and the next call sees only the share.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(view).getNextStartedActivity().getAction());

        // share from the menu: a second export of the same file, offered through the FileProvider
        MenuItem share = new RoboMenuItem(R.id.menu_share_invoice);
        view.onOptionsItemSelected(share);
        // The share is also wrapped in a chooser, so the real send intent is read from its
        // EXTRA_INTENT.
        Intent shared = shadowOf(view).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        // The PDF is offered as a content URI from the app's FileProvider, not as a file path.
        assertEquals("content", uri.getScheme());
        assertEquals("com.talvaza.invoice.fileProvider", uri.getAuthority());
        reader = new PdfReader(pdf.getPath());
        text = PdfTextExtractor.getTextFromPage(reader, 1);
        reader.close();
        // The contact's first and last name must appear once, not printed twice back to back after
        // the repeated export.
        assertTrue(text, text.contains("Ann Lee") && !text.contains("Ann LeeAnn Lee"));
    }

    @Test
    public void exportQuotationForClientWithTwoLetterCountry() throws Exception {
        // The client is stored directly in InvoiceDb under id 7 and company 1, then used as the
        // quotation's client below.
        db.addClient(new ClientItem(7, QuotationScreens.COMPANY, "Dune Ltd", "GB123", "", "", "", "", "",
                "", "", "", "Leeds", "", "UK", "", "", "0"));
        String id = QuotationScreens.seedQuotation(server, db, "Q-9", "7");
        ViewQuotation view = Robolectric.buildActivity(ViewQuotation.class,
                new Intent().putExtra("quotationId", id).putExtra("quotationHeader", "Quotation")).setup().get();

        view.findViewById(R.id.export_pdf).performClick();

        File pdf = new File(view.getExternalFilesDir(null), "Invoice/Quotation/Quotation_Q-9.pdf");
        assertTrue(pdf.getPath(), pdf.isFile());
        PdfReader reader = new PdfReader(pdf.getPath());
        String text = PdfTextExtractor.getTextFromPage(reader, 1);
        reader.close();
        // The label and the number are expected on one line, separated by " : ".
        assertTrue(text, text.contains("Tax No. : GB123"));
    }
}
