/*
 * Covers the ManageInvoice list: the duplicate and delete actions reached from a row's action
 * popup, and the search box in the options menu. The duplicate and delete test checks rows both on
 * the InvApiServer and in InvoiceDb. It treats a started activity, seen through
 * peekNextStartedActivity, as the sign that the screen has finished its work. The search test
 * sends queries through the SearchView and reads the row titles, waiting for the adapter's filter
 * to publish before comparing. The helpers open a row's popup action and collect the titles of the
 * shown rows.
 */
package com.talvaza.invoice.invoicemgmt;

import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.TextView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.clientmgmt.adapter.ClientItem;
import com.talvaza.invoice.database.InvoiceDb;
import com.talvaza.invoice.invoicemgmt.invoicehistory.activity.ManageInvoice;
import com.talvaza.invoice.invoicemgmt.invoicehistory.adapter.invoice.InvHistoryItem;
import com.talvaza.invoice.invoicemgmt.invoicepaymentrecord.adapter.InvPaymentItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.InvApiServer;
import testing.BackEnd;

import static com.talvaza.invoice.invoicemgmt.InvoiceScreens.idle;
import static com.talvaza.invoice.invoicemgmt.InvoiceScreens.next;
import static com.talvaza.invoice.invoicemgmt.InvoiceScreens.popup;
import static com.talvaza.invoice.invoicemgmt.InvoiceScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InvoiceListTest {
    private InvApiServer server;
    private InvoiceDb db;

    @Before
    public void setUp() throws Exception {
        server = BackEnd.start();
        db = InvoiceScreens.seed();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void duplicateGetsNextNumberAndDeleteRemovesInvoiceItemsAndPayments() throws Exception {
        String id = InvoiceScreens.seedInvoice(server, db);
        // This payment exists only locally, so the test can check that deleting the invoice
        // removes payments as well as lines.
        db.addInvoicePaymentData(new InvPaymentItem(1, id, InvoiceScreens.COMPANY, "06/12/2020", "5", "Cash", "", "0"));

        ManageInvoice manage = Robolectric.buildActivity(ManageInvoice.class).setup().get();
        // Row 0 holds the only invoice at this point.
        action(manage, 0, R.id.lin_duplicate_invoice);
        ManageInvoice shown = manage;
        assertTrue(BackEnd.waitFor(() -> shadowOf(shown).peekNextStartedActivity() != null));
        // The copy is the second row on the server and is given the number 8.
        assertEquals("8", server.rows("invoice").get(1).get("inv_no"));
        List<InvHistoryItem> stored = db.getAllInvoiceHistory(InvoiceScreens.COMPANY);
        assertEquals(2, stored.size());
        // newest first
        String copyId = String.valueOf(stored.get(0).getId());
        assertEquals("8", stored.get(0).getInvHistoryNum());
        // The copy carries over the single seeded line.
        assertEquals(1, db.getAllInvoiceProduct(copyId).size());

        // After the duplicate, ManageInvoice is started again; in the new list the copy is on row
        // 0 and the original on row 1.
        manage = next(manage, ManageInvoice.class);
        // Row 1 is the original, so deleting it must leave only the copy.
        action(manage, 1, R.id.lin_delete_invoice);
        ManageInvoice deleting = manage;
        assertTrue(BackEnd.waitFor(() -> shadowOf(deleting).peekNextStartedActivity() != null));
        assertEquals(1, server.rows("invoice").size());
        assertEquals(1, db.getAllInvoiceHistory(InvoiceScreens.COMPANY).size());
        assertEquals(copyId, String.valueOf(db.getAllInvoiceHistory(InvoiceScreens.COMPANY).get(0).getId()));
        // The original's line and payment are gone, while the copy's line is kept.
        assertEquals(0, db.getAllInvoiceProduct(id).size());
        assertEquals(0, db.getAllInvoicePaymentDetails(id).size());
        assertEquals(1, db.getAllInvoiceProduct(copyId).size());
    }

    @Test
    public void searchFindsByClientNumberDateAndTotal() throws Exception {
        InvoiceScreens.seedInvoice(server, db);
        // A second client and invoice (id 20, number INV-9, total 50) are added, so each query
        // below matches exactly one of the two invoices.
        db.addClient(new ClientItem(6, InvoiceScreens.COMPANY, "Cedar Mart", "", "", "", "", "", "", "", "", "", "", "", "India", "", "", "0"));
        db.addInvoiceHistoryData(new InvHistoryItem(20, InvoiceScreens.COMPANY, "6", "INV-9", "", "11/01/2021", "11/02/2021",
                "", "", "", "", "", "", "50", InvoiceScreens.CURRENCY, "", "0"));
        ManageInvoice manage = Robolectric.buildActivity(ManageInvoice.class).setup().get();
        MenuBuilder menu = new MenuBuilder(manage);
        // The test builds its own MenuBuilder and passes it to onCreateOptionsMenu, which gives
        // the test a handle on the SearchView that the screen puts in the search item.
        manage.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
        RecyclerView list = manage.findViewById(R.id.manage_inv_history_rec_view);

        // The query "cedar" is lower case while the client name is not, so matching ignores case;
        // it also shows that the search reaches the client name.
        assertEquals(List.of("Invoice#INV-9"), shownFor(search, list, "cedar", List.of("Invoice#INV-9")));
        assertEquals(List.of("Invoice#INV-7"), shownFor(search, list, "INV-7", List.of("Invoice#INV-7")));
        assertEquals(List.of("Invoice#INV-9"), shownFor(search, list, "11/01/2021", List.of("Invoice#INV-9")));
        // 23.6 is the seeded invoice's total, so this query finds an invoice by its amount.
        assertEquals(List.of("Invoice#INV-7"), shownFor(search, list, "23.6", List.of("Invoice#INV-7")));
        // An empty query must bring both rows back.
        search.setQuery("", false);
        assertTrue(BackEnd.waitFor(() -> list.getAdapter().getItemCount() == 2));
    }

    /**
     * Opens the action popup of the row at index and clicks the given item in it.
     */
    private static void action(ManageInvoice manage, int index, int actionId) {
        row((RecyclerView) manage.findViewById(R.id.manage_inv_history_rec_view), index).findViewById(R.id.action_invoice).performClick();
        popup().findViewById(actionId).performClick();
    }

    /** The rows shown once the search has published what it expects (at most 10 s), else the rows shown then. */
    private static List<String> shownFor(SearchView search, RecyclerView list, String query, List<String> expected) throws Exception {
        // Passing false sets the text without submitting it; the text change alone drives the
        // filter.
        search.setQuery(query, false);
        // the adapter's Filter works on its own thread, then publishes on the main looper
        BackEnd.waitFor(() -> expected.equals(shown(list)));
        // The rows are returned even when the wait times out, so the caller's assertEquals reports
        // what was actually shown.
        return shown(list);
    }

    private static List<String> shown(RecyclerView list) {
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each title reads "Invoice#" followed by the invoice number.
            numbers.add(((TextView) row(list, i).findViewById(R.id.inv_hist_line_1)).getText().toString());
        }
        return numbers;
    }
}
