/*
 * Checks the sync menu action of ManageProduct. The server holds two products for company 1 and
 * one for company 2. Locally, company 1 has an outdated copy of one of them and company 2 has a
 * product of its own. After syncing with company 1 selected, company 1's local rows must match the
 * server's descriptions, while company 2's local rows stay as they were and the server's company 2
 * product is not pulled in.
 */
package com.talvaza.invoice.productmgmt;

import com.talvaza.invoice.R;
import com.talvaza.invoice.productmgmt.activity.ManageProduct;
import com.talvaza.invoice.productmgmt.adapter.ProductItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.InvApiServer;
import testing.BackEnd;

import static com.talvaza.invoice.companymgmt.OldGen.column;
import static com.talvaza.invoice.companymgmt.OldGen.db;
import static com.talvaza.invoice.companymgmt.OldGen.idle;
import static com.talvaza.invoice.companymgmt.OldGen.row;
import static com.talvaza.invoice.companymgmt.OldGen.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ManageProductTest {
    private InvApiServer server;

    @Before
    public void setUp() throws Exception {
        server = BackEnd.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void syncFillsTheSelectedCompanysProductsAndKeepsOtherCompanysProducts() throws Exception {
        String pen = server.insert("product", row("c_id", "1", "p_name", "Pen", "p_description", "Blue", "p_quantity", "1", "p_price", "10")).get("id");
        server.insert("product", row("c_id", "1", "p_name", "Ink", "p_description", "Black", "p_quantity", "1", "p_price", "40"));
        server.insert("product", row("c_id", "2", "p_name", "Rice", "p_description", "5 kg", "p_quantity", "1", "p_price", "400"));
        // Same id as the server's Pen but a different description, so the check below shows
        // whether sync replaced it rather than keeping or duplicating it.
        db().addProduct(new ProductItem(Integer.parseInt(pen), "1", "Pen", "stale", "1", "10", "0"));
        // Id 90 in company 2 exists only locally; it must survive a company 1 sync.
        db().addProduct(new ProductItem(90, "2", "Oil", "1 l", "1", "150", "0"));
        select("1");
        ManageProduct activity = Robolectric.buildActivity(ManageProduct.class).setup().get();

        // clickMenuItem passes the sync item to the activity's options-item handling.
        shadowOf(activity).clickMenuItem(R.id.sync);

        assertTrue(BackEnd.waitFor(() -> {
            // Idling inside the poll drains the main looper, so callbacks posted after the network
            // reply get to run.
            idle(500);
            return column("inv_manage_product", "p_name", "com_id = ?", "1").size() == 2;
        }));
        // Expected in the order the server rows were inserted, with the outdated description
        // replaced.
        assertEquals(List.of("Blue", "Black"), column("inv_manage_product", "p_description", "com_id = ?", "1"));
        // The server's company 2 product is not added, and the local company 2 product is kept.
        assertEquals(List.of("Oil"), column("inv_manage_product", "p_name", "com_id = ?", "2"));
    }
}
