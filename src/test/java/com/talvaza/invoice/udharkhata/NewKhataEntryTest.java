/*
 * Fills in NKhata, the new udhar khata entry form opened from the Dashboard, by picking a client
 * from a dialog, setting a date and adding products through the item dialog. The first test saves
 * two items and checks that each becomes its own khata row, both on the backend and locally with
 * the same ids, and that the form then reopens. The second test checks the tax line shown for a
 * client with a tax number. setUp seeds the session, client 3 and products Rice at 50 and Sugar at
 * 40, which are list positions 0 and 1 for addItem.
 */
package com.talvaza.invoice.udharkhata;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.dashboard.activity.Dashboard;
import com.talvaza.invoice.udharkhata.activity.NKhata;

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
public class NewKhataEntryTest {
    private InvApiServer server;

    @Before
    public void setUp() throws Exception {
        server = BackEnd.start();
        Khata.session();
        Khata.client("3", "Bright Stores");
        Khata.row("manage_product", "id", "11", "m_u_id", "5", "com_id", "1", "p_name", "Rice", "p_price", "50");
        Khata.row("manage_product", "id", "12", "m_u_id", "5", "com_id", "1", "p_name", "Sugar", "p_price", "40");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newEntryWithTwoItemsIsStoredOnTheBackEndAndLocally() throws Exception {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.dash_uk_new));
        Intent toForm = shadowOf(dashboard).getNextStartedActivity();
        final NKhata form = Robolectric.buildActivity(NKhata.class, toForm).setup().get();

        form.findViewById(R.id.add_client).performClick();
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.client_list)).performItemClick(0);
        assertEquals("Bright Stores", ((TextView) form.findViewById(R.id.client_line_1)).getText().toString());
        ((TextView) form.findViewById(R.id.inv_date)).setText("05/06/2024");

        // The date typed above as 05/06/2024 is stored as 2024-06-05, so the field is read as
        // day/month/year.
        addItem(form, 0, "2", "");
        addItem(form, 1, "3", "18"); // the khata keeps no tax, so the total stays the line sum
        RecyclerView lines = form.findViewById(R.id.recycler_view);
        assertEquals(2, lines.getAdapter().getItemCount());
        // The total is 2 × 50 + 3 × 40 = 220.00, and the 21.60 that 18% of Sugar's 120 would add
        // is left out.
        assertEquals("220.00", ((TextView) form.findViewById(R.id.total_price)).getText().toString());
        Screenshots.capture(form, "khata-new-entry");

        form.findViewById(R.id.save_and_continue).performClick();
        // Saving posts the rows and finishes the form, so the test waits until the form is
        // finishing.
        assertTrue(BackEnd.waitFor(() -> form.isFinishing()));

        List<Map<String, String>> posted = server.rows("khata");
        // One row is posted per item, not one per save.
        assertEquals(2, posted.size());
        assertEquals("3|2024-06-05|Rice|2|50", line(posted.get(0)));
        assertEquals("3|2024-06-05|Sugar|3|40", line(posted.get(1)));
        // The local rows carry the ids of the posted rows, in the same order.
        assertEquals(posted.get(0).get("id") + "|" + posted.get(1).get("id"),
                Khata.column("SELECT id FROM manage_udhar_khata WHERE cli_id = '3' AND uk_date = '2024-06-05' ORDER BY id"));
        assertEquals("Rice 2 50|Sugar 3 40", Khata.column(
                "SELECT uk_item_name || ' ' || uk_item_qty || ' ' || uk_item_price FROM manage_udhar_khata ORDER BY id"));
        // the form opens again, empty
        assertEquals(NKhata.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void clientWithTaxNumberAndTwoLetterCountryShowsTaxLine() {
        // This client is second in the client list after Bright Stores, hence item position 1
        // below.
        Khata.row("manage_cv", "id", "4", "com_id", "1", "c_name", "Dover Supplies", "c_addr_country", "UK",
                "c_gst_tax_num", "GB123456789");
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.dash_uk_new));
        NKhata form = Robolectric.buildActivity(NKhata.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();

        form.findViewById(R.id.add_client).performClick();
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.client_list)).performItemClick(1);
        assertEquals("Dover Supplies", ((TextView) form.findViewById(R.id.client_line_1)).getText().toString());
        assertEquals("Tax No. GB123456789", ((TextView) form.findViewById(R.id.client_line_7)).getText().toString());
    }

    private static void addItem(NKhata form, int product, String quantity, String taxRate) {
        // The tax name is set to "GST" only when a rate is given, so an empty rate leaves both tax
        // fields blank.
        form.findViewById(R.id.add_item).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf((ListView) dialog.findViewById(R.id.product_list)).performItemClick(product);
        ((EditText) dialog.findViewById(R.id.item_quantity)).setText(quantity);
        ((EditText) dialog.findViewById(R.id.item_tax_name)).setText(taxRate.isEmpty() ? "" : "GST");
        ((EditText) dialog.findViewById(R.id.item_tax_rate)).setText(taxRate);
        dialog.findViewById(R.id.item_save).performClick();
    }

    private static String line(Map<String, String> row) {
        // Joins the posted fields in the order the assertions spell them out, for example
        // "3|2024-06-05|Rice|2|50".
        return row.get("cli_id") + "|" + row.get("uk_date") + "|" + row.get("uk_item_name") + "|"
                + row.get("uk_item_qty") + "|" + row.get("uk_item_price");
    }
}
