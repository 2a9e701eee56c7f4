/*
 * Tests the company screens against the back end that MastersTestBase starts for each test. Each
 * test first adds a company through Dashboard, the company list and the form, then checks the
 * server rows, the local DatabaseHelper tables and the SelectedCompany preferences. The tests
 * cover selecting a company, the refusal of a second company, editing a company and clearing its
 * local data.
 */
package com.talvaza.invoice.master.company.activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.master.MastersTestBase;
import com.talvaza.invoice.profile.MAppSync;
import com.talvaza.invoice.subscription.activity.Subscription;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import database.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompaniesTest extends MastersTestBase {

    /** Dashboard -> Companies -> New: the form posts the company, stores the answer, the list shows it. */
    private MCompany addCompany(String name) throws Exception {
        MCompany list = fromDashboard(R.id.dash_company, MCompany.class);
        shadowOf(list).clickMenuItem(R.id.menu_new);
        NUCompany form = open(list, NUCompany.class);
        type(form, R.id.et_c_name, name);
        type(form, R.id.et_c_country, "India");
        form.findViewById(R.id.btn_submit).performClick();
        // started only peeks at the next intent, so open can still consume it and check that it is
        // MCompany.
        started(form);
        return open(form, MCompany.class);
    }

    @Test
    public void addedCompanyIsStoredAndTappingItSelectsIt() throws Exception {
        session("5", "5");
        MCompany list = addCompany("Asha Traders");

        List<Map<String, String>> onServer = server.rows("company");
        assertEquals(1, onServer.size());
        assertEquals("Asha Traders", onServer.get(0).get("c_name"));
        String id = onServer.get(0).get("id");
        Cursor stored = new DatabaseHelper(context).getCompanyById(id);
        assertTrue(stored.moveToFirst());
        // m_u_id holds the muId given to session, here 5, the owner.
        assertEquals("5", stored.getString(stored.getColumnIndex("m_u_id")));
        assertEquals("India", stored.getString(stored.getColumnIndex("c_addr_country")));
        stored.close();

        RecyclerView rows = rows(list, R.id.com_list, 1);
        assertFalse(list.findViewById(R.id.add_company).isShown()); // the older screen's button, not wired here
        rows.getChildAt(0).performClick();
        testing.Screenshots.capture(list, "company-selected");
        android.content.SharedPreferences selected = context.getSharedPreferences("SelectedCompany", Context.MODE_PRIVATE);
        assertEquals(id, selected.getString("companyId", ""));
        // The position stored is the index of the tapped row, which is 0 because it is the only
        // row.
        assertEquals("0", selected.getString("position", ""));
        assertEquals("Asha Traders", selected.getString("companyName", ""));
    }

    @Test
    public void secondCompanyWithoutPaidPlanOpensSubscription() throws Exception {
        session("5", "5");
        MCompany list = addCompany("Asha Traders");
        rows(list, R.id.com_list, 1);

        // With one company already listed, asking for a new one shows the pro_cu_pmsg toast and
        // starts Subscription instead of the form.
        shadowOf(list).clickMenuItem(R.id.menu_new);

        assertEquals(context.getString(R.string.pro_cu_pmsg), ShadowToast.getTextOfLatestToast());
        Subscription plans = open(list, Subscription.class);
        // The refusal posts nothing, so the server still holds one company.
        assertEquals(1, server.rows("company").size());
        RecyclerView cards = plans.findViewById(R.id.manage_rec_view);
        assertEquals(8, cards.getAdapter().getItemCount());
    }

    @Test
    public void editChangesTheCompanyOnTheServerAndLocally() throws Exception {
        session("5", "5");
        MCompany list = addCompany("Asha Traders");
        RecyclerView rows = rows(list, R.id.com_list, 1);

        row(rows, 0, R.id.com_edit).performClick();
        NUCompany form = open(list, NUCompany.class);
        assertEquals("Asha Traders", ((android.widget.EditText) form.findViewById(R.id.et_c_name)).getText().toString());
        type(form, R.id.et_c_name, "Asha Traders Ltd");
        form.findViewById(R.id.btn_submit).performClick();
        started(form);

        assertEquals("Asha Traders Ltd", server.rows("company").get(0).get("c_name"));
        assertEquals("Asha Traders Ltd", new DatabaseHelper(context).getCompanies("5", "").get(0).getName());
    }

    @Test
    public void clearDataEmptiesTheCompanysLocalTablesAndOpensSync() throws Exception {
        session("5", "5");
        MCompany list = addCompany("Asha Traders");
        RecyclerView rows = rows(list, R.id.com_list, 1);
        String id = server.rows("company").get(0).get("id");
        ContentValues product = new ContentValues();
        // Inserts a product straight into the local table under the new company's id, so the clear
        // action has something to remove.
        product.put("id", 7);
        product.put("com_id", id);
        product.put("p_name", "Rice");
        new DatabaseHelper(context).getWritableDatabase().insert("manage_product", null, product);

        row(rows, 0, R.id.com_clear).performClick();

        assertEquals(0, new DatabaseHelper(context).getProductsByCompany(id).size());
        // Clearing removes the company's related rows but keeps the company itself in the local
        // list.
        assertEquals(1, new DatabaseHelper(context).getCompanies("5", "").size());
        // the company's row is synced again from the back end, then the sync screen opens
        started(list);
        open(list, MAppSync.class);
    }
}
