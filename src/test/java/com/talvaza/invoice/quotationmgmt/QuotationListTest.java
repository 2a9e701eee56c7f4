/*
 * Tests the quotation list: duplicating and deleting through a row's popup menu, searching by
 * client name, and showing a quotation whose client id matches no client. Duplicating and deleting
 * each end with the list screen starting again, so the test waits for that start and calls next()
 * to see the refreshed rows. Results are checked in InvoiceDb, in the server's quotation rows and
 * in the adapter's item count.
 */
package com.talvaza.invoice.quotationmgmt;

import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.TextView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.database.InvoiceDb;
import com.talvaza.invoice.quotationmgmt.quotationhistory.activity.ManageQuotation;
import com.talvaza.invoice.quotationmgmt.quotationhistory.adapter.quotation.QuoHistoryItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.InvApiServer;
import testing.BackEnd;

import static com.talvaza.invoice.quotationmgmt.QuotationScreens.next;
import static com.talvaza.invoice.quotationmgmt.QuotationScreens.popup;
import static com.talvaza.invoice.quotationmgmt.QuotationScreens.rowWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuotationListTest {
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
    public void duplicateThenDeleteFromListMenu() throws Exception {
        String id = QuotationScreens.seedQuotation(server, db, "Q-7", "5");
        ManageQuotation manage = Robolectric.buildActivity(ManageQuotation.class).setup().get();
        rowWith((RecyclerView) manage.findViewById(R.id.manage_quotation), "Quotation#Q-7")
                .findViewById(R.id.action_quotation).performClick();
        // Duplicating runs asynchronously and then starts a new list screen, which the wait
        // detects.
        popup().findViewById(R.id.duplicate_quotation).performClick();
        ManageQuotation start = manage;
        assertTrue(BackEnd.waitFor(() -> shadowOf(start).peekNextStartedActivity() != null));

        List<QuoHistoryItem> stored = db.getAllQuotationHistory("1");
        assertEquals(2, stored.size());
        // The test does not rely on the order of the history, so the copy is taken as the row
        // whose id is not the seeded one.
        QuoHistoryItem copy = stored.get(0).getId() == Integer.parseInt(id) ? stored.get(1) : stored.get(0);
        // The copy gets serial 8 rather than Q-7, keeps the total 27.5 and both lines, and is also
        // posted to the server.
        assertEquals("8", copy.getQuoHistorySerialNum());
        assertEquals("27.5", copy.getQuoHistoryTotalAmount());
        assertEquals(2, db.getAllQuotationProduct(String.valueOf(copy.getId())).size());
        assertEquals(2, server.rows("quotation").size());

        manage = next(manage, ManageQuotation.class);
        RecyclerView list = manage.findViewById(R.id.manage_quotation);
        assertEquals(2, list.getAdapter().getItemCount());
        // The copy is found by its title, Quotation#8, and deleted through the same row menu.
        rowWith(list, "Quotation#8").findViewById(R.id.action_quotation).performClick();
        popup().findViewById(R.id.delete_quotation).performClick();
        ManageQuotation deleting = manage;
        assertTrue(BackEnd.waitFor(() -> shadowOf(deleting).peekNextStartedActivity() != null));

        stored = db.getAllQuotationHistory("1");
        assertEquals(1, stored.size());
        assertEquals(id, String.valueOf(stored.get(0).getId()));
        // Deleting removes the copy's local lines and its server row, leaving only the original
        // id.
        assertEquals(0, db.getAllQuotationProduct(String.valueOf(copy.getId())).size());
        assertEquals(1, server.rows("quotation").size());
        manage = next(manage, ManageQuotation.class);
        // A new list screen shows the one remaining quotation.
        assertEquals(1, ((RecyclerView) manage.findViewById(R.id.manage_quotation)).getAdapter().getItemCount());
    }

    @Test
    public void searchFiltersListByClient() throws Exception {
        QuotationScreens.seedQuotation(server, db, "Q-7", "5");
        QuotationScreens.seedQuotation(server, db, "Q-8", "6");
        ManageQuotation manage = Robolectric.buildActivity(ManageQuotation.class).setup().get();
        RecyclerView list = manage.findViewById(R.id.manage_quotation);
        assertEquals(2, list.getAdapter().getItemCount());

        // A MenuBuilder lets the test build the options menu without a toolbar and reach the
        // SearchView.
        MenuBuilder menu = new MenuBuilder(manage);
        manage.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
        // Passing false sets the query text without submitting it, so filtering is driven by the
        // text change alone.
        search.setQuery("crest", false);
        // the adapter's Filter works on its own thread, then publishes on the main looper
        assertTrue(BackEnd.waitFor(() -> list.getAdapter().getItemCount() == 1));
        // Crest Mart is client 6, the only match for "crest".
        rowWith(list, "Crest Mart");
    }

    @Test
    public void quotationOfDeletedClientShowsNoOtherClientsName() throws Exception {
        // Client id 9 matches no client, while Q-8 belongs to client 5; the row for Q-7 must show
        // an empty client line rather than another client's name.
        QuotationScreens.seedQuotation(server, db, "Q-7", "9");
        QuotationScreens.seedQuotation(server, db, "Q-8", "5");
        ManageQuotation manage = Robolectric.buildActivity(ManageQuotation.class).setup().get();
        RecyclerView list = manage.findViewById(R.id.manage_quotation);
        TextView client = rowWith(list, "Quotation#Q-7").findViewById(R.id.quo_hist_line_2);
        assertEquals("", client.getText().toString());
    }
}
