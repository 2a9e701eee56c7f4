/*
 * Drives the invoice edit and view screens under Robolectric against the InvApiServer from
 * BackEnd.start() and the InvoiceDb filled by InvoiceScreens.seed. Each test seeds the two-pen
 * invoice on both sides and opens it from the ManageInvoice list through the row's action popup.
 * It then edits fields, saves, and checks the posted server rows, the local rows and the
 * ViewInvoice that follows. Saving takes two passes: the click starts a fresh UpdateInvoice, and
 * that one starts the next screen only after a delay, so tests idle and then wait on
 * peekNextStartedActivity before reading any rows. The two private helpers wait for such a restart
 * and check what a synced ViewInvoice shows.
 */
package com.talvaza.invoice.invoicemgmt;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.database.InvoiceDb;
import com.talvaza.invoice.invoicemgmt.invoicehistory.activity.ManageInvoice;
import com.talvaza.invoice.invoicemgmt.invoicehistory.activity.UpdateInvoice;
import com.talvaza.invoice.invoicemgmt.invoicehistory.activity.ViewInvoice;
import com.talvaza.invoice.invoicemgmt.invoicehistory.adapter.invoice.InvHistoryItem;
import com.talvaza.invoice.invoicemgmt.invoicehistory.adapter.product.InvProductItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
public class EditInvoiceTest {
    private InvApiServer server;
    private InvoiceDb db;

    @Before
    public void setUp() throws Exception {
        server = BackEnd.start();
        db = InvoiceScreens.seed();
    }

    @After
    public void tearDown() {
        // A new server is started in each setUp, so stopping it here keeps each test's posted rows
        // apart.
        server.stop();
    }

    @Test
    public void quantityAndTaxChangeReachStandInDatabaseAndView() throws Exception {
        String id = InvoiceScreens.seedInvoice(server, db);
        ManageInvoice manage = Robolectric.buildActivity(ManageInvoice.class).setup().get();
        row((RecyclerView) manage.findViewById(R.id.manage_inv_history_rec_view), 0).findViewById(R.id.action_invoice).performClick();
        popup().findViewById(R.id.lin_edit_invoice).performClick();
        UpdateInvoice edit = next(manage, UpdateInvoice.class);
        // The field holds the rate, 18.0, which matches the seeded tax of 3.6 on a 20 subtotal (2
        // pens at 10).
        assertEquals("18.0", ((EditText) edit.findViewById(R.id.ed_gst_tax_1)).getText().toString());

        // Row 0 is the only line, the two pens at 10; its quantity becomes 3 and the rate becomes
        // 5.
        View item = row((RecyclerView) edit.findViewById(R.id.recycler_view), 0);
        ((EditText) item.findViewById(R.id.product_line_2)).setText("3");
        ((EditText) edit.findViewById(R.id.ed_gst_tax_1)).setText("5");

        // Worked example: 3 × 10 = 30 subtotal, 5% of 30 = 1.5 tax, total 31.5; the server rows,
        // InvoiceDb and ViewInvoice must each show these figures.
        edit.findViewById(R.id.save_and_continue).performClick();
        edit = next(edit, UpdateInvoice.class);
        // The restarted screen saves only after a delay, so the main looper is advanced a second
        // before waiting for the screen it starts.
        idle(1000);
        // edit is reassigned above, so the lambda needs this effectively final copy.
        UpdateInvoice saved = edit;
        assertTrue(BackEnd.waitFor(() -> shadowOf(saved).peekNextStartedActivity() != null));

        // Figures are posted as decimals, so the typed quantity "3" arrives as "3.0".
        Map<String, String> posted = server.rows("invoice").get(0);
        assertEquals("1.5", posted.get("inv_tgst_1"));
        assertEquals("31.5", posted.get("inv_t_amount"));
        assertEquals("3.0", server.rows("invoice_item").get(0).get("inv_p_quty"));

        // A single history row shows that the edit replaced the invoice and did not add a second
        // one.
        List<InvHistoryItem> stored = db.getAllInvoiceHistory(InvoiceScreens.COMPANY);
        assertEquals(1, stored.size());
        assertEquals("31.5", stored.get(0).getInvHistoryTotalAmount());
        List<InvProductItem> items = db.getAllInvoiceProduct(id);
        assertEquals(1, items.size());
        assertEquals("3.0", items.get(0).getInvProductQyantity());

        // next takes the intent that waitFor only peeked at, so it is still there to build from.
        ViewInvoice view = next(saved, ViewInvoice.class);
        assertTrue(((TextView) view.findViewById(R.id.total_price)).getText().toString().contains("31.5"));
        assertTrue(((TextView) view.findViewById(R.id.gst_tax_1)).getText().toString().contains("1.5"));
    }

    @Test
    public void priceWithThousandsSeparatorKeepsItsValueWhenItsLineIsEdited() throws Exception {
        String id = InvoiceScreens.seedInvoice(server, db);
        // The added line is the Desk priced "1,250", with a thousands separator; as the second
        // line it becomes row 1, after the pens.
        db.addInvoiceProductData(new InvProductItem(id, InvoiceScreens.COMPANY, "Desk", "", "1", "1,250", "0"));
        ManageInvoice manage = Robolectric.buildActivity(ManageInvoice.class).setup().get();
        row((RecyclerView) manage.findViewById(R.id.manage_inv_history_rec_view), 0).findViewById(R.id.action_invoice).performClick();
        popup().findViewById(R.id.lin_edit_invoice).performClick();
        UpdateInvoice edit = next(manage, UpdateInvoice.class);

        ((EditText) row((RecyclerView) edit.findViewById(R.id.recycler_view), 1).findViewById(R.id.product_line_2)).setText("2");
        // Typing quantity 2 on the Desk row makes the screen take that line from its row again,
        // and its price must still post as 1250.0.
        edit.findViewById(R.id.save_and_continue).performClick();
        UpdateInvoice saved = next(edit, UpdateInvoice.class);
        idle(1000);
        assertTrue(BackEnd.waitFor(() -> shadowOf(saved).peekNextStartedActivity() != null));

        // The Desk line is looked up by name, so the test does not depend on the order of the
        // posted item rows.
        Map<String, String> desk = server.rows("invoice_item").stream().filter(r -> "Desk".equals(r.get("inv_p_name"))).findFirst().get();
        assertEquals("2.0|1250.0", desk.get("inv_p_quty") + "|" + desk.get("inv_p_price"));
    }

    /** A fresh install holds the headers alone: each invoice, edited or viewed first, syncs its own lines and payments. */
    @Test
    public void freshInstallBringsBackEachInvoicesLinesPaymentsAndTax() throws Exception {
        // Both invoices start with identical contents. Their lines are then removed locally while
        // the server keeps them, and a payment is added only on the server: 5 for the first
        // invoice and 7 for the second.
        String first = InvoiceScreens.seedInvoice(server, db);
        String second = InvoiceScreens.seedInvoice(server, db);
        for (String id : new String[]{first, second}) {
            db.deleteInvoiceProductByInvoiceId(Integer.parseInt(id));
            server.insert("payment", new HashMap<>(Map.of("inv_id", id, "inv_p_date", "06/12/2020",
                    "inv_p_amount", id.equals(first) ? "5" : "7", "inv_p_method", "Cash", "inv_p_note", "")));
        }
        ManageInvoice manage = Robolectric.buildActivity(ManageInvoice.class).setup().get();
        // Row 0 is the newest invoice, the second one, whose payment is 7.
        row((RecyclerView) manage.findViewById(R.id.manage_inv_history_rec_view), 0).findViewById(R.id.action_invoice).performClick();
        popup().findViewById(R.id.lin_edit_invoice).performClick();
        // The edit screen is missing its lines locally; synced waits until it starts its
        // replacement and then builds it.
        UpdateInvoice edit = synced(next(manage, UpdateInvoice.class), UpdateInvoice.class);
        assertEquals("18.0", ((EditText) edit.findViewById(R.id.ed_gst_tax_1)).getText().toString());
        // 2 × 10 = 20 subtotal plus 18% tax of 3.6 gives the 23.6 total.
        assertEquals("23.6", ((TextView) edit.findViewById(R.id.total_price)).getText().toString());

        edit.findViewById(R.id.save_and_continue).performClick();
        edit = next(edit, UpdateInvoice.class);
        idle(1000);
        // Server row 1 is the second invoice; saving it unchanged posts the same tax and total
        // back.
        assertEquals("3.6", server.rows("invoice").get(1).get("inv_tgst_1"));
        assertEquals("23.6", server.rows("invoice").get(1).get("inv_t_amount"));
        // Its amount due is 23.6 − 7 = 16.6.
        assertShows(synced(edit, ViewInvoice.class), "₹16.6");
        // The second invoice's local lines are removed again, so viewing it later has to bring
        // them back a second time.
        db.deleteInvoiceProductByInvoiceId(Integer.parseInt(second));

        manage = Robolectric.buildActivity(ManageInvoice.class).setup().get();
        // Row 1 is the first invoice, with a due of 23.6 − 5 = 18.6.
        row((RecyclerView) manage.findViewById(R.id.manage_inv_history_rec_view), 1).findViewById(R.id.lin_view).performClick();
        assertShows(synced(next(manage, ViewInvoice.class), ViewInvoice.class), "₹18.6");
        // Row 0 is the second invoice again; with its lines removed once more, it must still come
        // back with a due of 16.6.
        row((RecyclerView) manage.findViewById(R.id.manage_inv_history_rec_view), 0).findViewById(R.id.lin_view).performClick();
        assertShows(synced(next(manage, ViewInvoice.class), ViewInvoice.class), "₹16.6");
    }

    /** The activity the given one restarts once the stand-in has answered. */
    private static <T extends Activity> T synced(Activity from, Class<T> type) throws Exception {
        // waitFor only peeks, so next still finds the intent to build from.
        assertTrue(BackEnd.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
        return next(from, type);
    }

    private static void assertShows(ViewInvoice view, String due) {
        // Exactly one line and one payment row show that the sync did not duplicate lines or
        // payments; the 20.0 subtotal is the same for both invoices.
        assertEquals(1, ((RecyclerView) view.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals("Gel pen, blue", ((TextView) row((RecyclerView) view.findViewById(R.id.recycler_view), 0)
                .findViewById(R.id.product_line_5)).getText().toString());
        assertEquals("₹20.0", ((TextView) view.findViewById(R.id.subtotal_price)).getText().toString());
        assertEquals(1, ((ViewGroup) view.findViewById(R.id.lin_inv_payment)).getChildCount());
        assertEquals(due, ((TextView) view.findViewById(R.id.amount_due)).getText().toString());
    }
}
