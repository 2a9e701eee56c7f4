/*
 * Tests the product screens for the owner's session against the back end that MastersTestBase
 * starts. The first test checks that an empty name is refused, adds a product, checks that the
 * list shows only the selected company's products, edits a product through its row and checks the
 * server and local copies. The second test checks that, with no company selected, asking for a new
 * product is refused.
 */
package com.talvaza.invoice.master.product.activity;

import android.content.ContentValues;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.master.MastersTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import database.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProductsTest extends MastersTestBase {

    /**
     * Writes a product straight into the local manage_product table and skips the back end.
     */
    private void storedProduct(String id, String companyId, String name) {
        ContentValues row = new ContentValues();
        row.put("id", id);
        row.put("com_id", companyId);
        row.put("p_name", name);
        new DatabaseHelper(context).getWritableDatabase().insert("manage_product", null, row);
    }

    @Test
    public void addEditAndListForTheSelectedCompanyOnly() throws Exception {
        session("5", "5");
        selectCompany("1");
        // Belongs to company 2 while company 1 is selected; the list's single row shows that it is
        // filtered out.
        storedProduct("90", "2", "Other company's oil");
        MProduct list = fromDashboard(R.id.dash_product, MProduct.class);
        shadowOf(list).clickMenuItem(R.id.menu_new);
        NUProduct form = open(list, NUProduct.class);

        // An empty form is refused with the pro_prd_fn_blank toast and starts nothing, so the next
        // submit is still on the same form.
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals(context.getString(R.string.pro_prd_fn_blank), ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_name, "Rice");
        type(form, R.id.et_price, "40");
        form.findViewById(R.id.btn_submit).performClick();
        started(form);
        list = open(form, MProduct.class);

        RecyclerView rows = rows(list, R.id.prd_list, 1);
        assertFalse(list.findViewById(R.id.add_product).isShown()); // the older screen's button, not wired here
        assertEquals("Rice", ((TextView) row(rows, 0, R.id.prd_name)).getText().toString());
        // Tapping a row opens NUProduct for that product, the same form used to create it.
        rows.getChildAt(0).performClick();
        form = open(list, NUProduct.class);
        type(form, R.id.et_name, "Basmati rice");
        form.findViewById(R.id.btn_submit).performClick();
        started(form);

        assertEquals("Basmati rice", server.rows("product").get(0).get("p_name"));
        // c_id on the server comes from the selected company, 1.
        assertEquals("1", server.rows("product").get(0).get("c_id"));
        assertEquals("Basmati rice", new DatabaseHelper(context).getProductsByCompany("1").get(0).getName());
    }

    @Test
    public void newIsRefusedWithoutASelectedCompany() {
        session("5", "5");
        MProduct list = fromDashboard(R.id.dash_product, MProduct.class);

        shadowOf(list).clickMenuItem(R.id.menu_new);

        assertEquals(context.getString(R.string.pro_pc_pmsg), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
    }
}
