/*
 * Drives BGenerate, which turns a client's udhar khata entries within a date range into a bill,
 * through the three outcomes of its action button. setUp starts the local backend, grants storage,
 * and seeds client 4 with entries on June 5, 7 and 20 of 2024. openWithRange goes from the
 * Dashboard to BGenerate, picks the from date and then the to date, and chooses the client,
 * checking the action label as it changes. A range with entries is saved as an invoice on the
 * backend and locally, then shown in VInvoice. A range that encloses an existing bill of the
 * client offers that bill, and a range without entries offers a new entry.
 */
package com.talvaza.invoice.udharkhata;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.dashboard.activity.Dashboard;
import com.talvaza.invoice.sales.invoice.activity.VInvoice;
import com.talvaza.invoice.udharkhata.activity.BGenerate;
import com.talvaza.invoice.udharkhata.activity.NKhata;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import backend.InvApiServer;
import testing.BackEnd;
import testing.Screenshots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h900dp-xhdpi")
public class KhataBillTest {
    private InvApiServer server;

    @Before
    public void setUp() throws Exception {
        server = BackEnd.start();
        // storage granted, so the screen asks for nothing as it opens
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Khata.session();
        Khata.client("4", "Crest Mart");
        Khata.entry("21", "4", "2024-06-05", "Rice", "2", "50");
        Khata.entry("22", "4", "2024-06-07", "Sugar", "3", "40");
        Khata.entry("23", "4", "2024-06-20", "Salt", "1", "20");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Dashboard -> BGenerate, range from..to (day of June 2024), client Crest Mart picked. */
    private BGenerate openWithRange(int from, int to) {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.dash_uk_bill));
        Intent toBill = shadowOf(dashboard).getNextStartedActivity();
        BGenerate bill = Robolectric.buildActivity(BGenerate.class, toBill).setup().get();
        assertEquals("Select Date", action(bill));
        bill.findViewById(R.id.d_action).performClick();
        // The first picker sets the start of the range and the second sets the end. Khata.pickDate
        // idles the looper after OK, so the second picker is open before it is read.
        Khata.pickDate(2024, 6, from);
        Khata.pickDate(2024, 6, to);
        assertEquals("Add a customer.", action(bill));
        bill.findViewById(R.id.d_action).performClick();
        // Crest Mart is the only seeded client, so it is position 0.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.client_list)).performItemClick(0);
        return bill;
    }

    private static String action(BGenerate bill) {
        return ((TextView) bill.findViewById(R.id.d_action)).getText().toString();
    }

    @Test
    public void rangeWithEntriesBecomesABillSavedAsAnInvoiceAndShown() throws Exception {
        final BGenerate bill = openWithRange(1, 10);
        RecyclerView lines = bill.findViewById(R.id.recycler_view);
        // Days 1 to 10 hold Rice (June 5) and Sugar (June 7) but not Salt (June 20), so the total
        // is 2 × 50 + 3 × 40 = 220.00.
        assertEquals(2, lines.getAdapter().getItemCount());
        assertEquals("220.00", ((TextView) bill.findViewById(R.id.total_price)).getText().toString());
        Screenshots.capture(bill, "khata-bill-form");

        bill.findViewById(R.id.save_and_continue).performClick();
        // Saving posts to the backend in the background, so the test waits for VInvoice to be
        // started.
        assertTrue(BackEnd.waitFor(() -> shadowOf(bill).peekNextStartedActivity() != null));
        Intent toView = shadowOf(bill).getNextStartedActivity();
        assertEquals(VInvoice.class.getName(), toView.getComponent().getClassName());

        List<Map<String, String>> posted = server.rows("invoice");
        assertEquals(1, posted.size());
        // The posted invoice carries the client and the chosen range as yyyy-MM-dd dates.
        assertEquals("4|2024-06-01|2024-06-10", posted.get(0).get("cli_id") + "|" + posted.get(0).get("from_date")
                + "|" + posted.get(0).get("to_date"));
        String invId = toView.getStringExtra("invId");
        // The local invoice with the id passed to VInvoice holds the same client, range and total
        // as the posted one.
        assertEquals("4|2024-06-01|2024-06-10|220.00", Khata.column(
                "SELECT cli_id || '|' || inv_from_date || '|' || inv_to_date || '|' || inv_t_amount FROM manage_invoice WHERE id = ?", invId));
        // Each entry in the range becomes one invoice item, in entry order, with name, price and
        // quantity.
        assertEquals("Rice 50 2|Sugar 40 3", Khata.column(
                "SELECT inv_item_name || ' ' || inv_item_price || ' ' || inv_item_quty FROM inv_item WHERE inv_id = ? ORDER BY id", invId));

        VInvoice view = Robolectric.buildActivity(VInvoice.class, toView).setup().get();
        // Lets the view's queued loading finish before the screenshot and before the total is
        // read.
        Khata.idle();
        Screenshots.capture(view, "khata-bill-view");
        assertEquals("220.00", ((TextView) view.findViewById(R.id.total_amount)).getText().toString());
    }

    @Test
    public void rangeEnclosingAnExistingBillOfTheClientIsRefusedAndOffersThatBill() {
        // Bill 70 of client 4 covers June 6 to 8, which lies inside the range of days 1 to 10
        // picked below.
        Khata.row("manage_invoice", "id", "70", "m_u_id", "5", "com_id", "1", "cli_id", "4", "inv_header", "Invoice",
                "inv_num", "1", "inv_date", "2024-06-10", "inv_t_amount", "120.00",
                "inv_from_date", "2024-06-06", "inv_to_date", "2024-06-08");
        BGenerate bill = openWithRange(1, 10);

        assertEquals("View Bill", action(bill));
        // When the range is refused, the product and tax details are hidden.
        assertEquals(android.view.View.GONE, bill.findViewById(R.id.lin_prd_tax_details).getVisibility());
        bill.findViewById(R.id.d_action).performClick();
        Intent toView = shadowOf(bill).getNextStartedActivity();
        assertEquals(VInvoice.class.getName(), toView.getComponent().getClassName());
        // The action opens the existing bill 70 instead of creating a new one.
        assertEquals("70", toView.getStringExtra("invId"));
    }

    @Test
    public void rangeWithoutEntriesOffersANewEntry() {
        // No entry falls within days 11 to 19, since the entries sit on days 5, 7 and 20.
        BGenerate bill = openWithRange(11, 19);

        assertEquals("New Entry", action(bill));
        bill.findViewById(R.id.d_action).performClick();
        assertEquals(NKhata.class.getName(), shadowOf(bill).getNextStartedActivity().getComponent().getClassName());
    }
}
