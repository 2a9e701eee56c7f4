/*
 * Exercises creating a quotation from the quotation list: choosing a client, adding one product
 * from the list and one typed in, setting a tax and saving, then reading the posted rows, the
 * local tables and the view screen. A second test saves a blank form and expects a refusal, with
 * no screen started and nothing posted. Each popup choice or restart yields a new activity through
 * next(), and the test reassigns its variable each time so later lookups reach the live screen.
 */
package com.talvaza.invoice.quotationmgmt;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.talvaza.invoice.R;
import com.talvaza.invoice.database.InvoiceDb;
import com.talvaza.invoice.quotationmgmt.quotationhistory.activity.ManageQuotation;
import com.talvaza.invoice.quotationmgmt.quotationhistory.activity.NewQuotation;
import com.talvaza.invoice.quotationmgmt.quotationhistory.activity.ViewQuotation;
import com.talvaza.invoice.quotationmgmt.quotationhistory.adapter.product.QuoProductItem;
import com.talvaza.invoice.quotationmgmt.quotationhistory.adapter.quotation.QuoHistoryItem;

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
import static com.talvaza.invoice.quotationmgmt.QuotationScreens.rowWith;
import static com.talvaza.invoice.quotationmgmt.QuotationScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewQuotationTest {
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
    public void newQuotationWithClientTwoItemsAndTaxIsStoredAndShown() throws Exception {
        ManageQuotation manage = Robolectric.buildActivity(ManageQuotation.class).setup().get();
        // The create button starts a blank NewQuotation, which next() picks up.
        manage.findViewById(R.id.create_quotation).performClick();
        NewQuotation quotation = next(manage, NewQuotation.class);
        // With no quotations seeded, the first serial number is 1.
        assertEquals("1", text(quotation, R.id.quo_serial_num));

        // pick the client
        quotation.findViewById(R.id.choose_diff_client).performClick();
        // Bright Stores is posted below as client id 5.
        rowWith((RecyclerView) popup().findViewById(R.id.recycler_view), "Bright Stores").performClick();
        quotation = next(quotation, NewQuotation.class);
        assertEquals("Bright Stores", text(quotation, R.id.client_line_1));

        // one product from the list
        quotation.findViewById(R.id.add_item).performClick();
        // Row 0 of the product list is the Blue Pen that is stored as the first line.
        row((RecyclerView) popup().findViewById(R.id.recycler_view), 0).performClick();
        quotation = next(quotation, NewQuotation.class);

        // one typed: "create new item" takes the search text; quantity and price typed in its row
        quotation.findViewById(R.id.add_item).performClick();
        View products = popup();
        ((EditText) products.findViewById(R.id.search_item)).setText("Notebook");
        // Lets 50 ms pass so the typed search text is taken in before create_new_item reads it.
        idle(50);
        products.findViewById(R.id.create_new_item).performClick();
        // The new item lands in row 1, after Blue Pen, where its quantity and price are typed.
        View typed = row((RecyclerView) quotation.findViewById(R.id.recycler_view), 1);
        ((EditText) typed.findViewById(R.id.product_line_2)).setText("2");
        ((EditText) typed.findViewById(R.id.product_line_3)).setText("45");

        ((EditText) quotation.findViewById(R.id.ed_gst_tax_header_1)).setText("VAT");
        ((EditText) quotation.findViewById(R.id.ed_gst_tax_1)).setText("10");

        // Save: the first pass restarts the screen, which saves itself a second later
        quotation.findViewById(R.id.save_and_continue).performClick();
        quotation = next(quotation, NewQuotation.class);
        // Notebook is 2 × 45 = 90, and a total of 110.0 with 10 percent tax means a 100 subtotal,
        // so the Blue Pen line is 10.
        assertEquals("110.0", text(quotation, R.id.total_price));
        idle(1000);
        NewQuotation saved = quotation;
        // Results are read only after the saved form has queued its next screen.
        assertTrue(BackEnd.waitFor(() -> shadowOf(saved).peekNextStartedActivity() != null));

        List<Map<String, String>> posted = server.rows("quotation");
        assertEquals(1, posted.size());
        assertEquals("1", posted.get(0).get("comp_id"));
        assertEquals("5", posted.get(0).get("cli_id"));
        assertEquals("VAT", posted.get(0).get("inv_gst_1"));
        // inv_tgst_1 holds the tax amount, 10 percent of 100, which here equals the rate.
        assertEquals("10.0", posted.get(0).get("inv_tgst_1"));
        assertEquals("110.0", posted.get(0).get("inv_t_amount"));
        assertEquals(QuotationScreens.CURRENCY, posted.get(0).get("inv_currency"));
        // Both lines are posted as separate quotation_item rows.
        assertEquals(2, server.rows("quotation_item").size());

        List<QuoHistoryItem> stored = db.getAllQuotationHistory("1");
        assertEquals(1, stored.size());
        assertEquals("Quotation", stored.get(0).getQuoHistoryHeader());
        assertEquals("1", stored.get(0).getQuoHistorySerialNum());
        assertEquals("110.0", stored.get(0).getQuoHistoryTotalAmount());
        List<QuoProductItem> items = db.getAllQuotationProduct(String.valueOf(stored.get(0).getId()));
        assertEquals(2, items.size());
        assertEquals("Blue Pen", items.get(0).getQuoProductName());
        // Local lines keep the order they were added in: the listed product first, the typed one
        // second.
        assertEquals("Notebook", items.get(1).getQuoProductName());

        ViewQuotation view = next(saved, ViewQuotation.class);
        assertEquals("Bright Stores", text(view, R.id.client_line_1));
        // The view shows money with the currency symbol in front.
        assertEquals("$110.0", text(view, R.id.total_price));
        assertEquals("$10.0", text(view, R.id.gst_tax_1));
        assertEquals(2, ((RecyclerView) view.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void saveWithoutClientIsRefused() throws Exception {
        ManageQuotation manage = Robolectric.buildActivity(ManageQuotation.class).setup().get();
        manage.findViewById(R.id.create_quotation).performClick();
        NewQuotation quotation = next(manage, NewQuotation.class);

        quotation.findViewById(R.id.save_and_continue).performClick();

        // Without a client the save shows this message, starts no screen and posts nothing.
        assertTrue(QuotationScreens.shows(quotation, "Before Save & Continue, Please add client & select client!"));
        // getNextStartedActivity returns null when no start was queued.
        assertNull(shadowOf(quotation).getNextStartedActivity());
        assertEquals(0, server.rows("quotation").size());
    }
}
