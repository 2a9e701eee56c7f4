/*
 * Robolectric test that runs the invoice and quotation export buttons to write two PDFs, then
 * opens the PDF list from the main drawer and checks both rows and the intent for opening one of
 * them. setUp clears FileProvider's static root cache before the back end starts, and tearDown
 * clears it again after the server stops, so the provider resolves paths against this test's own
 * files folder. Both export clicks come before the list screen is built, so the files already
 * exist when that screen loads.
 */
package com.talvaza.invoice.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.database.InvoiceDb;
import com.talvaza.invoice.invoicemgmt.invoicehistory.activity.ViewInvoice;
import com.talvaza.invoice.invoicemgmt.invoicehistory.adapter.product.InvProductItem;
import com.talvaza.invoice.pdfmgmt.activity.ManagePdf;
import com.talvaza.invoice.quotationmgmt.quotationhistory.activity.ViewQuotation;
import com.talvaza.invoice.quotationmgmt.quotationhistory.adapter.product.QuoProductItem;
import com.talvaza.invoice.quotationmgmt.quotationhistory.adapter.quotation.QuoHistoryItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.InvApiServer;
import testing.BackEnd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ManagePdfTest {
    private InvApiServer server;

    @Before
    public void setUp() throws Exception {
        forgetFileProviderRoots();
        server = BackEnd.start();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        forgetFileProviderRoots();
    }

    /**
     * FileProvider keeps the roots it resolved for an authority in a static cache; each test has
     * its own external files folder, so a root cached by another test would not contain this
     * test's files (and ours would not contain the next test's).
     */
    private static void forgetFileProviderRoots() throws Exception {
        // getDeclaredField throws NoSuchFieldException if the support library has no field by this
        // name, which fails setUp at once; get(null) works because the field is static, and the
        // result is cast to a Map before it is cleared.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void listsThePdfsTheExportScreensWroteAndOpensOne() {
        // Invoice 11 and quotation 21 are stored with one product line each before their screens
        // are built; their ids match the invoiceId and quotationId extras passed to the view
        // screens below.
        InvoiceDb db = MainScreens.seed();
        MainScreens.selectCompany();
        MainScreens.invoice(db, 11, "1", "5", "10/01/2018", "20");
        db.addInvoiceProductData(new InvProductItem("11", "1", "Blue Pen", "", "2", "10", "0"));
        db.addQuotationHistoryData(new QuoHistoryItem(21, "1", "6", "Quotation", "Q-21", "", "10/01/2018", "20/01/2018",
                "", "", "", "", "", "", "5", MainScreens.CURRENCY, "", "0"));
        db.addQuotationProductData(new QuoProductItem("21", "1", "Ink", "", "1", "5", "0"));
        // Each view screen is built and its export button clicked in turn; the expected names
        // later show the files are named by document type and number, Invoice_INV-11 and
        // Quotation_Q-21.
        Robolectric.buildActivity(ViewInvoice.class, new Intent().putExtra("invoiceId", "11")).setup().get()
                .findViewById(R.id.export_pdf).performClick();
        Robolectric.buildActivity(ViewQuotation.class, new Intent().putExtra("quotationId", "21").putExtra("quotationHeader", "Quotation"))
                .setup().get().findViewById(R.id.export_pdf).performClick();

        // The drawer item for old PDFs must start ManagePdf, and the intent it started is reused
        // to build that screen so any extras it carries reach it.
        MainActivity main = MainScreens.start();
        MainScreens.drawer(main, R.id.nav_old_pdf);
        Intent open = MainScreens.next(main);
        assertEquals(ManagePdf.class.getName(), open.getComponent().getClassName());
        ManagePdf pdfs = Robolectric.buildActivity(ManagePdf.class, open).setup().get();
        ListView list = pdfs.findViewById(R.id.pdf_list);
        // A ListView only creates child rows after measure and layout; an exact width of 720 px
        // and up to 2000 px of height leave room for both rows, so getChildCount covers every
        // file.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        // Sorting makes the check independent of the order the screen lists the files in; natural
        // string order puts the Invoices row before the Quotation row.
        rows.sort(null);
        assertEquals("[Invoices / Invoice_INV-11.pdf, Quotation / Quotation_Q-21.pdf]", rows.toString());

        // The quotation's row index comes from the unsorted view: 0 if row 0 starts with
        // Quotation, otherwise 1, and the same index is passed as both position and id.
        int quotation = ((TextView) list.getChildAt(0)).getText().toString().startsWith("Quotation") ? 0 : 1;
        list.performItemClick(list.getChildAt(quotation), quotation, quotation);
        // The click is expected to start a chooser wrapping an ACTION_VIEW intent typed
        // application/pdf whose data is a content URI from the app's FileProvider authority,
        // ending in the quotation's file name.
        Intent chooser = shadowOf(pdfs).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        Uri uri = view.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("com.talvaza.invoice.fileProvider", uri.getAuthority());
        assertEquals("Quotation_Q-21.pdf", uri.getLastPathSegment());
    }
}
