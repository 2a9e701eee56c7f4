/*
 * Covers editing quotations from the quotation list: changing an item quantity and the tax rates,
 * and reopening quotations whose item lines exist on the server but not in the local database.
 * Each test seeds through QuotationScreens, follows the screens with next() and synced(), and
 * checks the posted server rows, the InvoiceDb tables and the totals shown on screen. An update
 * keeps the seeded quotation's id, so results are looked up by that id.
 */
package com.talvaza.invoice.quotationmgmt;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.talvaza.invoice.R;
import com.talvaza.invoice.database.InvoiceDb;
import com.talvaza.invoice.quotationmgmt.quotationhistory.activity.ManageQuotation;
import com.talvaza.invoice.quotationmgmt.quotationhistory.activity.UpdateQuotation;
import com.talvaza.invoice.quotationmgmt.quotationhistory.activity.ViewQuotation;
import com.talvaza.invoice.quotationmgmt.quotationhistory.adapter.product.QuoProductItem;
import com.talvaza.invoice.quotationmgmt.quotationhistory.adapter.quotation.QuoHistoryItem;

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

import static com.talvaza.invoice.quotationmgmt.QuotationScreens.idle;
import static com.talvaza.invoice.quotationmgmt.QuotationScreens.next;
import static com.talvaza.invoice.quotationmgmt.QuotationScreens.popup;
import static com.talvaza.invoice.quotationmgmt.QuotationScreens.row;
import static com.talvaza.invoice.quotationmgmt.QuotationScreens.rowWith;
import static com.talvaza.invoice.quotationmgmt.QuotationScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditQuotationTest {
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
    public void editItemQuantityAndTaxFromListMenu() throws Exception {
        String id = QuotationScreens.seedQuotation(server, db, "Q-7", "5");
        ManageQuotation manage = Robolectric.buildActivity(ManageQuotation.class).setup().get();
        row((RecyclerView) manage.findViewById(R.id.manage_quotation), 0).findViewById(R.id.action_quotation).performClick();
        popup().findViewById(R.id.edit_quotation).performClick();
        UpdateQuotation update = next(manage, UpdateQuotation.class);
        assertEquals("Q-7", text(update, R.id.quo_serial_num));
        assertEquals("Bright Stores", text(update, R.id.client_line_1));
        // The form opens with the seeded Q-7 data: client 5, shown as Bright Stores, and a first
        // tax rate of 10.
        assertEquals("10.0", text(update, R.id.ed_gst_tax_1));

        ((EditText) row((RecyclerView) update.findViewById(R.id.recycler_view), 0).findViewById(R.id.product_line_2)).setText("3");
        // a second tax, set and then cleared, is left out of the total
        ((EditText) update.findViewById(R.id.ed_gst_tax_2)).setText("5");
        ((EditText) update.findViewById(R.id.ed_gst_tax_1)).setText("30");
        ((EditText) update.findViewById(R.id.ed_gst_tax_2)).setText("");
        ((EditText) update.findViewById(R.id.ed_gst_tax_1)).setText("20");
        // Before saving, the total is the seeded 25 subtotal with the 20 percent rate, 25 + 5 =
        // 30.0; the cleared second tax adds nothing.
        assertEquals("30.0", text(update, R.id.total_price));

        update.findViewById(R.id.save_and_continue).performClick();
        update = next(update, UpdateQuotation.class);
        // After the restart the quantity of 3 is counted: 42.0 is a 35 subtotal plus 20 percent,
        // 7.0, which is the tax amount posted below.
        assertEquals("42.0", text(update, R.id.total_price));
        idle(1000);
        UpdateQuotation saved = update;
        assertTrue(BackEnd.waitFor(() -> shadowOf(saved).peekNextStartedActivity() != null));

        Map<String, String> posted = server.rows("quotation").get(0);
        // The post carries the seeded id, and locally the serial stays Q-7.
        assertEquals(id, posted.get("id"));
        assertEquals("7.0", posted.get("inv_tgst_1"));
        assertEquals("42.0", posted.get("inv_t_amount"));

        QuoHistoryItem stored = db.getAllQuotationHistory("1").get(0);
        assertEquals("42.0", stored.getQuoHistoryTotalAmount());
        assertEquals("Q-7", stored.getQuoHistorySerialNum());
        List<QuoProductItem> items = db.getAllQuotationProduct(id);
        assertEquals(2, items.size());
        // Only row 0 changed its quantity; the line count stays at 2.
        assertEquals("3.0", items.get(0).getQuoProductQyantity());

        ViewQuotation view = next(saved, ViewQuotation.class);
        // The view puts the currency symbol in front of the total.
        assertEquals("$42.0", text(view, R.id.total_price));
    }

    /** A fresh install holds the headers alone: each quotation, edited or viewed first, syncs its own lines. */
    @Test
    public void freshInstallBringsBackEachQuotationsLinesAndTax() throws Exception {
        String first = QuotationScreens.seedQuotation(server, db, "Q-7", "5");
        String second = QuotationScreens.seedQuotation(server, db, "Q-8", "6");
        for (String id : new String[]{first, second}) {
            // The local lines are removed while the server keeps one Blue Pen line per quotation,
            // 2 at 12.5, so the device holds only the quotation headers.
            db.deleteQuotationProductByQuotationId(Integer.parseInt(id));
            server.insert("quotation_item", new HashMap<>(Map.of("inv_id", id, "inv_p_name", "Blue Pen",
                    "inv_p_description", "Gel pen, blue", "inv_p_quty", "2", "inv_p_price", "12.5")));
        }
        ManageQuotation manage = Robolectric.buildActivity(ManageQuotation.class).setup().get();
        rowWith((RecyclerView) manage.findViewById(R.id.manage_quotation), "Quotation#Q-8").findViewById(R.id.action_quotation).performClick();
        popup().findViewById(R.id.edit_quotation).performClick();
        // Opening the edit form fetches Q-8's lines and then restarts the form, which synced()
        // waits for.
        UpdateQuotation update = synced(next(manage, UpdateQuotation.class), UpdateQuotation.class);
        assertEquals("10.0", text(update, R.id.ed_gst_tax_1));
        // The fetched line gives a 25 subtotal, and 10 percent tax on it is 2.5, so the total is
        // 27.5.
        assertEquals("27.5", text(update, R.id.total_price));

        update.findViewById(R.id.save_and_continue).performClick();
        update = next(update, UpdateQuotation.class);
        idle(1000);
        // Row 1 of the server's quotations is Q-8, the second one seeded.
        assertEquals("2.5", server.rows("quotation").get(1).get("inv_tgst_1"));
        assertEquals("27.5", server.rows("quotation").get(1).get("inv_t_amount"));
        assertEquals("$25.0", text(synced(update, ViewQuotation.class), R.id.subtotal_price));
        // Dropping Q-8's lines again means the later view of Q-8 has to fetch them a second time.
        db.deleteQuotationProductByQuotationId(Integer.parseInt(second));

        manage = Robolectric.buildActivity(ManageQuotation.class).setup().get();
        rowWith((RecyclerView) manage.findViewById(R.id.manage_quotation), "Quotation#Q-7").findViewById(R.id.lin_view).performClick();
        // Viewing Q-7, whose lines were never fetched, also restarts once the lines arrive and
        // shows a subtotal of 25.0.
        assertEquals("$25.0", text(synced(next(manage, ViewQuotation.class), ViewQuotation.class), R.id.subtotal_price));
        rowWith((RecyclerView) manage.findViewById(R.id.manage_quotation), "Quotation#Q-8").findViewById(R.id.lin_view).performClick();
        ViewQuotation view = synced(next(manage, ViewQuotation.class), ViewQuotation.class);
        assertEquals("$25.0", text(view, R.id.subtotal_price));
        // The lookup's result is unused; finding a row with the fetched description is the check.
        rowWith((RecyclerView) view.findViewById(R.id.recycler_view), "Gel pen, blue");
    }

    /** The activity the given one restarts once the stand-in has answered. */
    private static <T extends Activity> T synced(Activity from, Class<T> type) throws Exception {
        // Polls until the given activity has queued a start, then hands that start to next() as
        // the expected type.
        assertTrue(BackEnd.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
        return next(from, type);
    }
}
