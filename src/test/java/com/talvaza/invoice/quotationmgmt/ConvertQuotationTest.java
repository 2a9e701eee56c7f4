/*
 * Checks that converting a seeded quotation into an invoice, from the row menu of the quotation
 * list, opens the invoice form filled from the quotation, and that saving it posts and stores the
 * invoice. setUp prepares the server and the InvoiceDb, and seedQuotation adds quotation Q-7 for
 * client 6. After the save the form restarts, so the test takes the new instance, idles, and waits
 * for the screen it opens next before reading the results.
 */
package com.talvaza.invoice.quotationmgmt;

import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;

import com.talvaza.invoice.R;
import com.talvaza.invoice.database.InvoiceDb;
import com.talvaza.invoice.invoicemgmt.invoicehistory.activity.NewInvoice;
import com.talvaza.invoice.invoicemgmt.invoicehistory.activity.ViewInvoice;
import com.talvaza.invoice.invoicemgmt.invoicehistory.adapter.invoice.InvHistoryItem;
import com.talvaza.invoice.quotationmgmt.quotationhistory.activity.ManageQuotation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import backend.InvApiServer;
import testing.BackEnd;

import static com.talvaza.invoice.quotationmgmt.QuotationScreens.idle;
import static com.talvaza.invoice.quotationmgmt.QuotationScreens.next;
import static com.talvaza.invoice.quotationmgmt.QuotationScreens.popup;
import static com.talvaza.invoice.quotationmgmt.QuotationScreens.row;
import static com.talvaza.invoice.quotationmgmt.QuotationScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConvertQuotationTest {
    private InvApiServer server;
    private InvoiceDb db;

    @Before
    public void setUp() throws Exception {
        server = BackEnd.start();
        db = QuotationScreens.seed();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void changeToInvoiceOpensInvoiceFormFilledFromQuotationAndSavesIt() throws Exception {
        QuotationScreens.seedQuotation(server, db, "Q-7", "6");
        ManageQuotation manage = Robolectric.buildActivity(ManageQuotation.class).setup().get();
        // Only one quotation is seeded, so row 0 is Q-7; its action button opens the popup menu
        // whose change-to-invoice item starts the invoice form.
        row((RecyclerView) manage.findViewById(R.id.manage_quotation), 0).findViewById(R.id.action_quotation).performClick();
        popup().findViewById(R.id.chng_invoice).performClick();

        NewInvoice invoice = next(manage, NewInvoice.class);
        assertEquals("Crest Mart", text(invoice, R.id.client_line_1));
        assertEquals(2, ((RecyclerView) invoice.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals("VAT", text(invoice, R.id.ed_gst_tax_header_1));
        assertEquals("10.0", text(invoice, R.id.ed_gst_tax_1));
        // 27.5 is a 25 subtotal plus 10 percent VAT, that is 2.5, which is the tax amount stored
        // below.
        assertEquals("27.5", text(invoice, R.id.total_price));
        assertEquals(QuotationScreens.CURRENCY, ((Spinner) invoice.findViewById(R.id.select_currency)).getSelectedItem());
        assertEquals("Valid 15 days", text(invoice, R.id.ed_invoice_note));

        invoice.findViewById(R.id.save_and_continue).performClick();
        // The save click leads to a new NewInvoice instance; the test carries on with that one,
        // and idle(1000) gives it time to finish saving.
        invoice = next(invoice, NewInvoice.class);
        idle(1000);
        NewInvoice saved = invoice;
        assertTrue(BackEnd.waitFor(() -> shadowOf(saved).peekNextStartedActivity() != null));

        List<Map<String, String>> posted = server.rows("invoice");
        assertEquals(1, posted.size());
        assertEquals("6", posted.get(0).get("cli_id"));
        assertEquals("27.5", posted.get(0).get("inv_t_amount"));
        assertEquals("Valid 15 days", posted.get(0).get("inv_note"));
        // The stored invoice keeps the quotation's currency and both item lines, which are read
        // back by the stored row's id.
        List<InvHistoryItem> stored = db.getAllInvoiceHistory("1");
        assertEquals(1, stored.size());
        assertEquals("2.5", stored.get(0).getInvHistoryTGst_1());
        assertEquals(QuotationScreens.CURRENCY, stored.get(0).getInvHistoryCurrency());
        assertEquals(2, db.getAllInvoiceProduct(String.valueOf(stored.get(0).getId())).size());
        // The saved form's next screen must be the invoice view.
        next(saved, ViewInvoice.class);
    }
}
