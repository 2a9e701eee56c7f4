/*
 * Tests the edit and delete actions on ManageProduct's product rows. Each test starts with Pen and
 * then Ink, stored on the server and locally under the server's ids by store. rowAction opens a
 * row's action control and picks EDIT or DELETE. Editing the pen's price through UpdateProduct
 * changes that product locally and on the server and leaves the ink alone. Deleting the pen
 * removes it from both stores.
 */
package com.talvaza.invoice.productmgmt;

import android.widget.EditText;

import com.talvaza.invoice.R;
import com.talvaza.invoice.productmgmt.activity.ManageProduct;
import com.talvaza.invoice.productmgmt.activity.UpdateProduct;
import com.talvaza.invoice.productmgmt.adapter.ProductItem;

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

import static com.talvaza.invoice.companymgmt.OldGen.DELETE;
import static com.talvaza.invoice.companymgmt.OldGen.EDIT;
import static com.talvaza.invoice.companymgmt.OldGen.column;
import static com.talvaza.invoice.companymgmt.OldGen.db;
import static com.talvaza.invoice.companymgmt.OldGen.row;
import static com.talvaza.invoice.companymgmt.OldGen.rowAction;
import static com.talvaza.invoice.companymgmt.OldGen.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProductItemAdapterTest {
    private InvApiServer server;
    /**
     * Server-assigned ids as text, used in the local id = ? queries.
     */
    private String pen, ink;

    @Before
    public void setUp() throws Exception {
        server = BackEnd.start();
        select("1");
        // Insertion order fixes the ids, and with them the row positions the tests click.
        pen = store("Pen", "12.50");
        ink = store("Ink", "40");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void editedProductIsStoredOnTheBackEndAndLocally() throws Exception {
        ManageProduct list = Robolectric.buildActivity(ManageProduct.class).setup().get();
        // Newest id first: row 1 is the pen.
        rowAction(list, R.id.manage_product_rec_view, 1, R.id.action_product, EDIT);
        // UpdateProduct is opened with the intent that the row's edit action started.
        UpdateProduct activity = Robolectric.buildActivity(UpdateProduct.class, shadowOf(list).getNextStartedActivity()).setup().get();

        ((EditText) activity.findViewById(R.id.add_product_price)).setText("13");
        // Only the price is changed; the other fields keep what the form loaded.
        activity.findViewById(R.id.submit_product).performClick();

        // The local row is updated after the server replies, so the test polls for the new price.
        assertTrue(BackEnd.waitFor(() -> column("inv_manage_product", "p_price", "id = ?", pen).equals(List.of("13"))));
        // Server row 0 is the pen, inserted first.
        assertEquals("13", server.rows("product").get(0).get("p_price"));
        assertEquals(List.of("40"), column("inv_manage_product", "p_price", "id = ?", ink));
    }

    @Test
    public void deletedProductLeavesTheBackEndAndTheList() throws Exception {
        ManageProduct list = Robolectric.buildActivity(ManageProduct.class).setup().get();

        rowAction(list, R.id.manage_product_rec_view, 1, R.id.action_product, DELETE);

        // A null selection counts all local rows; one remains once the delete has finished.
        assertTrue(BackEnd.waitFor(() -> column("inv_manage_product", "id", null).size() == 1));
        assertEquals(List.of(ink), column("inv_manage_product", "id", null));
        assertEquals(List.of("Ink"), List.of(server.rows("product").get(0).get("p_name")));
    }

    /**
     * Inserts on the server, stores the same product locally under the returned id, and returns
     * that id.
     */
    private String store(String name, String price) {
        Map<String, String> stored = server.insert("product", row("c_id", "1", "p_name", name, "p_description", "", "p_quantity", "1", "p_price", price));
        db().addProduct(new ProductItem(Integer.parseInt(stored.get("id")), "1", name, "-", "1", price, "0"));
        return stored.get("id");
    }
}
