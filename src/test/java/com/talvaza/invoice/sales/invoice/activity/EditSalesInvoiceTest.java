/*
 * Edits a stored sales invoice end to end. The invoice exists both on the back end from
 * BackEnd.start() and in the local tables, and the view first shows 30.00 with no discount. In the
 * edit form a company logo is picked, the form reopens itself, and a 10 % discount is saved. The
 * test then checks the single back-end invoice row and a new view showing 3.00 off and 27.00, and
 * waits for that view to store the logo again after the local copy is cleared.
 */
package com.talvaza.invoice.sales.invoice.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talvaza.invoice.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.HashMap;
import java.util.Map;

import backend.InvApiServer;
import testing.BackEnd;
import testing.Pictures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditSalesInvoiceTest {
    private InvApiServer server;

    @Before
    public void setUp() throws Exception {
        server = BackEnd.start();
        Sales.session();
        Sales.client("3", "Bright Stores");
        Map<String, String> posted = new HashMap<>();
        posted.put("muid", "5");
        posted.put("comp_id", "1");
        posted.put("cli_id", "3");
        posted.put("inv_header", "Invoice");
        posted.put("from_date", "0000-00-00");
        posted.put("to_date", "0000-00-00");
        // The back end's id for the posted invoice is reused as the local id, so both records
        // describe one invoice; the view below opens invId "1", so this id must be 1.
        String id = server.insert("invoice", posted).get("id");
        // One line of 3 at 10, which matches the stored total of 30.00.
        Sales.invoice(id, "3", "7", "2024-06-01", "30.00", new String[]{"Blue Pen", "10", "3", "18", "{,CGST@18@5.40,"});
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void editAddsDiscountAndTheViewShowsIt() throws Exception {
        VInvoice before = Robolectric.buildActivity(VInvoice.class,
                new Intent().putExtra("invId", "1").putExtra("invHeader", "Invoice")).setup().get();
        assertEquals("30.00", ((TextView) before.findViewById(R.id.total_amount)).getText().toString());
        assertEquals(View.GONE, before.findViewById(R.id.lin_discount).getVisibility());

        before.onOptionsItemSelected(new RoboMenuItem(R.id.menu_edit));
        Intent toForm = shadowOf(before).getNextStartedActivity();
        assertEquals("1", toForm.getStringExtra("invId"));
        NUInvoice editing = Robolectric.buildActivity(NUInvoice.class, toForm).setup().get();
        // a logo picked while editing goes to the back end, and the edit reopens in place of this one
        server.insert("company", new HashMap<>(Map.of("u_id", "5", "c_name", "Acme Traders")));
        Pictures.pick(editing, R.id.attach_c_logo);
        // Picking the logo makes the form start a new NUInvoice and finish itself; the replacement
        // is built from that intent below.
        assertTrue(BackEnd.waitForStart(editing, NUInvoice.class));
        assertTrue(editing.isFinishing());
        assertEquals(8, Pictures.width(server.rows("company").get(0).get("c_logo")));
        assertEquals("1", server.rows("company").get(0).get("c_logo_status"));
        final NUInvoice form = Robolectric.buildActivity(NUInvoice.class, shadowOf(editing).getNextStartedActivity()).setup().get();
        Sales.idle();
        assertEquals(8, Pictures.shownWidth(form.findViewById(R.id.avl_c_logo)));
        assertEquals("Bright Stores", ((TextView) form.findViewById(R.id.client_line_1)).getText().toString());
        // 10 % of 30.00 is 3.00, so the total falls to 27.00, as checked on the new view.
        form.findViewById(R.id.rb_percent).performClick();
        ((EditText) form.findViewById(R.id.ed_d_wise_discount)).setText("10");
        form.findViewById(R.id.save_and_continue).performClick();
        assertTrue(BackEnd.waitForStart(form, VInvoice.class));

        // Still one row: the save updated the invoice instead of posting a second one.
        assertEquals(1, server.rows("invoice").size());
        assertEquals("10", server.rows("invoice").get(0).get("inv_dis_per"));
        Sales.db().execSQL("UPDATE manage_company SET c_logo = NULL"); // a fresh install: the view brings it back
        VInvoice after = Robolectric.buildActivity(VInvoice.class, shadowOf(form).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, after.findViewById(R.id.lin_discount).getVisibility());
        assertEquals("(-) 3.00", ((TextView) after.findViewById(R.id.discount_price)).getText().toString());
        assertEquals("27.00", ((TextView) after.findViewById(R.id.total_amount)).getText().toString());
        assertTrue(Sales.texts(after.findViewById(R.id.root)).stream().anyMatch(t -> t.startsWith("Blue Pen")));
        // The view fetches the logo in the background, so this polls until company 1's stored logo
        // is 8 wide again.
        assertTrue(BackEnd.waitFor(() -> Pictures.width(Sales.logo()) == 8));
    }
}
