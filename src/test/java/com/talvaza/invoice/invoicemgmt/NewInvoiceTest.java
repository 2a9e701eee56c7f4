/*
 * Creates invoices from the ManageInvoice create button through NewInvoice under Robolectric. The
 * main test picks a client and a product from popups, adds a typed line, sets the tax and saves.
 * It then checks the rows posted to the InvApiServer, those in InvoiceDb, and the ViewInvoice
 * shown afterwards. Picking from a popup starts a new NewInvoice, so each pick is followed by
 * next, while a typed line stays on the same screen. The other tests check how the product picker
 * shows prices and that saving without a client is refused with nothing posted.
 */
package com.talvaza.invoice.invoicemgmt;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.database.InvoiceDb;
import com.talvaza.invoice.invoicemgmt.invoicehistory.activity.ManageInvoice;
import com.talvaza.invoice.invoicemgmt.invoicehistory.activity.NewInvoice;
import com.talvaza.invoice.invoicemgmt.invoicehistory.activity.ViewInvoice;
import com.talvaza.invoice.invoicemgmt.invoicehistory.adapter.invoice.InvHistoryItem;
import com.talvaza.invoice.invoicemgmt.invoicehistory.adapter.product.InvProductItem;
import com.talvaza.invoice.productmgmt.adapter.ProductItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.InvApiServer;
import testing.BackEnd;

import static com.talvaza.invoice.invoicemgmt.InvoiceScreens.idle;
import static com.talvaza.invoice.invoicemgmt.InvoiceScreens.next;
import static com.talvaza.invoice.invoicemgmt.InvoiceScreens.popup;
import static com.talvaza.invoice.invoicemgmt.InvoiceScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewInvoiceTest {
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
    public void newInvoiceWithListedAndTypedItemAndTaxIsStoredAndShown() throws Exception {
        ManageInvoice manage = Robolectric.buildActivity(ManageInvoice.class).setup().get();
        manage.findViewById(R.id.create_invoice).performClick();
        NewInvoice invoice = next(manage, NewInvoice.class);
        // With no invoices yet, the number field starts at 1.
        assertEquals("1", ((TextView) invoice.findViewById(R.id.inv_num)).getText().toString());

        // pick the client
        invoice.findViewById(R.id.choose_diff_client).performClick();
        // Row 0 of the client popup is the only seeded client; picking it starts a new NewInvoice.
        row((RecyclerView) popup().findViewById(R.id.recycler_view), 0).performClick();
        invoice = next(invoice, NewInvoice.class);
        assertEquals("Bright Stores", ((TextView) invoice.findViewById(R.id.client_line_1)).getText().toString());

        // one product from the list
        invoice.findViewById(R.id.add_item).performClick();
        // Row 0 of the product popup is the seeded pen at 10, which is added with quantity 1.
        row((RecyclerView) popup().findViewById(R.id.recycler_view), 0).performClick();
        invoice = next(invoice, NewInvoice.class);

        // one typed: "create new item" takes the search text; quantity and price typed in its row
        invoice.findViewById(R.id.add_item).performClick();
        View products = popup();
        ((EditText) products.findViewById(R.id.search_item)).setText("Notebook");
        // The idle lets the typed search text reach the popup before the button reads it.
        idle(50);
        products.findViewById(R.id.create_new_item).performClick();
        // The typed line lands on row 1 of the same screen, with no restart.
        View typed = row((RecyclerView) invoice.findViewById(R.id.recycler_view), 1);
        ((EditText) typed.findViewById(R.id.product_line_2)).setText("2");
        ((EditText) typed.findViewById(R.id.product_line_3)).setText("45");

        ((EditText) invoice.findViewById(R.id.ed_gst_tax_header_1)).setText("GST");
        ((EditText) invoice.findViewById(R.id.ed_gst_tax_1)).setText("18");

        // Save: the first pass restarts the screen, which saves itself a second later
        invoice.findViewById(R.id.save_and_continue).performClick();
        // Worked example: 1 × 10 + 2 × 45 = 100 subtotal, 18% of 100 = 18.0 tax, total 118.0.
        invoice = next(invoice, NewInvoice.class);
        assertEquals("118.0", ((TextView) invoice.findViewById(R.id.total_price)).getText().toString());
        idle(1000);
        NewInvoice saved = invoice;
        // invoice is reassigned above, so the lambda needs this effectively final copy.
        assertTrue(BackEnd.waitFor(() -> shadowOf(saved).peekNextStartedActivity() != null));

        List<Map<String, String>> posted = server.rows("invoice");
        assertEquals(1, posted.size());
        assertEquals("1", posted.get(0).get("comp_id"));
        assertEquals("5", posted.get(0).get("cli_id"));
        assertEquals("GST", posted.get(0).get("inv_gst_1"));
        // inv_tgst_1 holds the tax amount; it equals the rate 18 here only because the subtotal is
        // 100.
        assertEquals("18.0", posted.get(0).get("inv_tgst_1"));
        assertEquals("118.0", posted.get(0).get("inv_t_amount"));
        assertEquals(2, server.rows("invoice_item").size());

        List<InvHistoryItem> stored = db.getAllInvoiceHistory("1");
        assertEquals(1, stored.size());
        assertEquals("118.0", stored.get(0).getInvHistoryTotalAmount());
        assertEquals("18.0", stored.get(0).getInvHistoryTGst_1());
        // The lines are stored under the new invoice's local id, in the order they were added.
        List<InvProductItem> items = db.getAllInvoiceProduct(String.valueOf(stored.get(0).getId()));
        assertEquals(2, items.size());
        assertEquals("Blue Pen", items.get(0).getInvProductName());
        assertEquals("Notebook", items.get(1).getInvProductName());

        ViewInvoice view = next(saved, ViewInvoice.class);
        assertEquals("Bright Stores", ((TextView) view.findViewById(R.id.client_line_1)).getText().toString());
        assertTrue(((TextView) view.findViewById(R.id.total_price)).getText().toString().contains("118"));
        assertEquals(2, ((RecyclerView) view.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void productPickerShowsPriceWithAbbreviatedCurrency() throws Exception {
        // This price is text with a currency abbreviation rather than a plain number.
        db.addProduct(new ProductItem(4, InvoiceScreens.COMPANY, "Ink Pot", "", "1", "Rs. 99.90", "0"));
        ManageInvoice manage = Robolectric.buildActivity(ManageInvoice.class).setup().get();
        manage.findViewById(R.id.create_invoice).performClick();
        NewInvoice invoice = next(manage, NewInvoice.class);

        invoice.findViewById(R.id.add_item).performClick();
        RecyclerView products = popup().findViewById(R.id.recycler_view);

        List<String> prices = new ArrayList<>();
        for (int i = 0; i < products.getAdapter().getItemCount(); i++) {
            prices.add(((TextView) row(products, i).findViewById(R.id.product_line_3)).getText().toString());
        }
        // The text price is shown as stored, while the plain "10" is shown as 10.0.
        assertTrue(prices.toString(), prices.contains("Rs. 99.90") && prices.contains("10.0"));
    }

    @Test
    public void saveWithoutClientIsRefused() throws Exception {
        ManageInvoice manage = Robolectric.buildActivity(ManageInvoice.class).setup().get();
        manage.findViewById(R.id.create_invoice).performClick();
        NewInvoice invoice = next(manage, NewInvoice.class);

        invoice.findViewById(R.id.save_and_continue).performClick();

        // The refusal appears as text in the window; InvoiceScreens.shownText finds it anywhere in
        // the view tree.
        assertNotNull(InvoiceScreens.shownText(invoice, "Before Save & Continue, Please add client & select client!"));
        // No screen is started and no invoice reaches the server.
        assertEquals(null, shadowOf(invoice).getNextStartedActivity());
        assertEquals(0, server.rows("invoice").size());
    }
}
