/*
 * Creates a sales invoice the way a user would: Dashboard, then the invoice list, New, and the
 * form. In the form a new client is added through its dialog, one stored product and one new item
 * become lines, and a 10 % discount is set before saving. The result is checked in three places:
 * the rows the back end received, manage_invoice and inv_item in the local database, and the texts
 * of the view screen opened from the form's intent. Native graphics and fixed screen qualifiers
 * give the captured view a set size.
 */
package com.talvaza.invoice.sales.invoice.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.dashboard.activity.Dashboard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
public class NewSalesInvoiceTest {
    private InvApiServer server;

    @Before
    public void setUp() throws Exception {
        server = BackEnd.start();
        Sales.session();
        Sales.client("3", "Bright Stores");
        // The only stored product, so it is entry 0 of the product list picked below.
        Sales.row("manage_product", "id", "11", "m_u_id", "5", "com_id", "1", "p_code", "BP1", "p_name", "Blue Pen", "p_price", "10");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newInvoiceWithNewClientTwoTaxedItemsAndDiscountIsStoredAndShown() throws Exception {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.dash_invoice));
        Intent toList = shadowOf(dashboard).getNextStartedActivity();
        MInvoice list = Robolectric.buildActivity(MInvoice.class, toList).setup().get();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_new));
        Intent toForm = shadowOf(list).getNextStartedActivity();
        assertEquals(NUInvoice.class.getName(), toForm.getComponent().getClassName());
        final NUInvoice form = Robolectric.buildActivity(NUInvoice.class, toForm).setup().get();
        Sales.idle();

        // a new client: posted, stored, picked
        form.findViewById(R.id.add_client).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.new_client_name)).setText("Crest Mart");
        dialog.findViewById(R.id.new_client_save).performClick();
        final TextView clientName = form.findViewById(R.id.client_line_1);
        // The form shows the client's name only after the save finishes, so the test polls for it.
        assertTrue(BackEnd.waitFor(() -> clientName.getText().toString().equals("Crest Mart")));

        // a stored product, 3 at 10 with CGST 18 %
        form.findViewById(R.id.add_item).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ListView products = dialog.findViewById(R.id.product_list);
        // Entry 0 is Blue Pen at 10; with quantity 3 and CGST 18 % the line is 30 plus 5.40 tax.
        shadowOf(products).performItemClick(0);
        fill(dialog, R.id.item_quantity, "3", R.id.item_tax_name, "CGST", R.id.item_tax_rate, "18");
        dialog.findViewById(R.id.item_save).performClick();
        // a new item, posted as a product: 2 at 50 with VAT 5 %
        form.findViewById(R.id.add_item).performClick();
        // Red Ink: 2 × 50 = 100 plus 5.00 VAT.
        dialog = ShadowDialog.getLatestDialog();
        fill(dialog, R.id.item_name, "Red Ink", R.id.item_price, "50", R.id.item_quantity, "2",
                R.id.item_tax_name, "VAT", R.id.item_tax_rate, "5");
        dialog.findViewById(R.id.item_save).performClick();
        final RecyclerView lines = form.findViewById(R.id.recycler_view);
        // The list fills only after the new product is posted, so this polls until both lines are
        // listed.
        assertTrue(BackEnd.waitFor(() -> lines.getAdapter().getItemCount() == 2));

        form.findViewById(R.id.rb_percent).performClick();
        ((EditText) form.findViewById(R.id.ed_d_wise_discount)).setText("10");
        // Lines of 30 and 100 make 130; 10 % of that is 13.00, and 130 − 13 = 117.00.
        assertEquals("117.00", ((TextView) form.findViewById(R.id.total_price)).getText().toString());

        form.findViewById(R.id.save_and_continue).performClick();
        // The view is started only after the save completes, so the test waits for it.
        assertTrue(BackEnd.waitForStart(form, VInvoice.class));
        Intent toView = shadowOf(form).getNextStartedActivity();
        assertEquals(VInvoice.class.getName(), toView.getComponent().getClassName());

        // on the stand-in and in manage_invoice / inv_item
        List<Map<String, String>> posted = server.rows("invoice");
        assertEquals(1, posted.size());
        String clientId = server.rows("client").get(0).get("id");
        assertEquals(clientId, posted.get(0).get("cli_id"));
        // Only the typed item was posted as a product; Blue Pen was already stored.
        assertEquals("1", server.rows("product").size() + "");
        // The invId that the form passed to the view is the local id of the saved invoice.
        Cursor invoice = Sales.db().rawQuery("SELECT cli_id, inv_t_amount, inv_dis_per FROM manage_invoice WHERE id = ?",
                new String[]{toView.getStringExtra("invId")});
        assertTrue(invoice.moveToFirst());
        assertEquals(clientId, invoice.getString(0));
        assertEquals("117.00", invoice.getString(1));
        assertEquals("10", invoice.getString(2));
        invoice.close();
        Cursor items = Sales.db().rawQuery("SELECT inv_item_name, inv_item_price, inv_item_quty, inv_item_taxes FROM inv_item WHERE inv_id = ? ORDER BY id",
                new String[]{toView.getStringExtra("invId")});
        assertEquals(2, items.getCount());
        items.moveToFirst();
        // Lines come back in id order; each payload gives tax name, rate and amount separated by
        // @, here 18 % of 30 = 5.40.
        assertEquals("Blue Pen|10|3|{,CGST@18@5.40,", items.getString(0) + "|" + items.getString(1) + "|" + items.getString(2) + "|" + items.getString(3));
        items.moveToNext();
        assertEquals("Red Ink|50|2|{,VAT@5@5.00,", items.getString(0) + "|" + items.getString(1) + "|" + items.getString(2) + "|" + items.getString(3));
        items.close();

        VInvoice view = Robolectric.buildActivity(VInvoice.class, toView).setup().get();
        Sales.idle();
        // Only visible TextViews are collected, so hidden rows do not count.
        List<String> shown = Sales.texts(view.findViewById(R.id.root));
        Screenshots.capture(view, "sales-new-invoice-view");
        assertTrue(shown.toString(), shown.contains("Crest Mart"));
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.startsWith("Blue Pen")));
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.startsWith("Red Ink")));
        assertTrue(shown.toString(), shown.contains("CGST") && shown.contains("(+) 5.40"));
        assertTrue(shown.toString(), shown.contains("VAT") && shown.contains("(+) 5.00"));
        // The discount line: 10 % of 130.
        assertTrue(shown.toString(), shown.contains("(-) 13.00"));
        assertEquals("117.00", ((TextView) view.findViewById(R.id.total_amount)).getText().toString());
    }

    /**
     * Arguments alternate an R.id Integer and its text; an odd count runs past the end.
     */
    private static void fill(Dialog dialog, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) dialog.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }
}
