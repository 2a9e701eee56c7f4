/*
 * Robolectric tests of the company list for user 7: the add button with one company stored, and
 * the sync menu item. The first checks that the add button, laid out without the ad strip, does
 * not overlap the first row, and that it leads to the subscription screen. The second seeds the
 * back end and the local database with overlapping and unrelated rows, syncs, and checks which
 * local rows are replaced, kept or added, which company ends up selected, and that the list screen
 * is started again exactly once.
 */
package com.talvaza.invoice.companymgmt;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talvaza.invoice.R;
import com.talvaza.invoice.companymgmt.activity.ManageCompany;
import com.talvaza.invoice.subscription.activity.Subscription;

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

import static com.talvaza.invoice.companymgmt.OldGen.column;
import static com.talvaza.invoice.companymgmt.OldGen.company;
import static com.talvaza.invoice.companymgmt.OldGen.db;
import static com.talvaza.invoice.companymgmt.OldGen.idle;
import static com.talvaza.invoice.companymgmt.OldGen.insert;
import static com.talvaza.invoice.companymgmt.OldGen.row;
import static com.talvaza.invoice.companymgmt.OldGen.serverCompany;
import static com.talvaza.invoice.companymgmt.OldGen.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ManageCompanyTest {
    private InvApiServer server;

    @Before
    public void setUp() throws Exception {
        server = BackEnd.start();
        session("7");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void addButtonWithOneCompanyStoredOpensTheProScreen() {
        db().addCompany(company(1, "Asha Traders", "7"));
        ManageCompany activity = Robolectric.buildActivity(ManageCompany.class).setup().get();
        // without the ad strip the button drops to the bottom, clear of the first row
        activity.findViewById(R.id.lin_ads).setVisibility(View.GONE);
        // idle(0) lets the visibility change be laid out before the rectangles are read.
        idle(0);
        // getGlobalVisibleRect gives bounds in window coordinates; Rect.intersects is true when
        // they overlap, and the failure message prints both rectangles.
        Rect button = new Rect(), first = new Rect();
        activity.findViewById(R.id.add_company).getGlobalVisibleRect(button);
        ((RecyclerView) activity.findViewById(R.id.manage_company_rec_view)).getChildAt(0).getGlobalVisibleRect(first);
        assertFalse(button + " over " + first, Rect.intersects(button, first));

        // With one company already stored, the add button starts Subscription instead of the form.
        activity.findViewById(R.id.add_company).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Subscription.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void syncFillsTheUsersCompaniesAndTheSelectedCompanysClientsAndProducts() throws Exception {
        // The server holds two companies of user 7 and one of user 8, plus a client and a product
        // for the first of them; only user 7's companies should reach the local user 7 list.
        Map<String, String> asha = server.insert("company", serverCompany("7", "Asha Traders"));
        server.insert("company", serverCompany("7", "Bharat Stores"));
        server.insert("company", serverCompany("8", "Not user 7's"));
        server.insert("client", row("c_id", asha.get("id"), "c_name", "Ravi", "c_taxid", "", "c_email", "", "c_phone", "",
                "c_mobile", "", "c_fname", "", "c_lname", "", "c_addr_line_1", "", "c_addr_line_2", "", "c_addr_locality", "",
                "c_addr_city", "", "c_addr_zip", "", "c_addr_country", "India", "c_addr_state", "", "c_website", ""));
        server.insert("product", row("c_id", asha.get("id"), "p_name", "Pen", "p_description", "Blue", "p_quantity", "1", "p_price", "10"));
        // Stored locally already: the first company of user 7 (stale name), another user's company and
        // another company's client and product.
        db().addCompany(company(Integer.parseInt(asha.get("id")), "Old name", "7"));
        db().addCompany(company(50, "Other user's company", "8"));
        insert("inv_manage_client", "id", "60", "com_id", "50", "c_name", "Other client");
        insert("inv_manage_product", "id", "70", "com_id", "50", "p_name", "Other product");

        ManageCompany activity = Robolectric.buildActivity(ManageCompany.class).setup().get();
        // The wait ends on the product row, the last kind of data the sync brings; idle(500)
        // inside the condition lets posted main-looper work run between checks.
        shadowOf(activity).clickMenuItem(R.id.sync);

        assertTrue(BackEnd.waitFor(() -> {
            idle(500);
            return column("inv_manage_product", "p_name", "com_id = ?", asha.get("id")).size() == 1;
        }));
        // The stale local name is replaced by the server's and the second company added, while
        // user 8's local company and company 50's client and product are left alone.
        assertEquals(List.of("Asha Traders", "Bharat Stores"), column("inv_manage_company", "c_name", "usr_id = ?", "7"));
        assertEquals(List.of("Other user's company"), column("inv_manage_company", "c_name", "usr_id = ?", "8"));
        assertEquals(List.of("Ravi"), column("inv_manage_client", "c_name", "com_id = ?", asha.get("id")));
        assertEquals(List.of("Other client"), column("inv_manage_client", "c_name", "com_id = ?", "50"));
        assertEquals(List.of("Other product"), column("inv_manage_product", "p_name", "com_id = ?", "50"));
        // The sync selects the first of user 7's companies, under its server-generated id.
        assertEquals(asha.get("id"), activity.getSharedPreferences("SelectedCompany", 0).getString("companyId", ""));
        // the screen opens again once, though the client and product syncs brought new rows too
        int reopened = 0;
        // Drains every started intent in order until getNextStartedActivity returns null, counting
        // each start of ManageCompany.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            reopened += next.getComponent().getClassName().equals(ManageCompany.class.getName()) ? 1 : 0;
        }
        assertEquals(1, reopened);
    }
}
