/*
 * Robolectric tests for the company list rows of user 7: picking a row's radio button and deleting
 * a company from its row menu. The first test checks that the pick is saved in the SelectedCompany
 * preferences and then changes which products a newly built product screen lists. The second seeds
 * seven local tables for two companies, deletes one from the list, and checks that only the
 * other's rows remain locally and only one company remains on the server. OldGen supplies the
 * local database, seeded rows, column reads and the row-action click.
 */
package com.talvaza.invoice.companymgmt;

import android.content.SharedPreferences;

import com.talvaza.invoice.R;
import com.talvaza.invoice.companymgmt.activity.ManageCompany;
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

import static com.talvaza.invoice.companymgmt.OldGen.DELETE;
import static com.talvaza.invoice.companymgmt.OldGen.column;
import static com.talvaza.invoice.companymgmt.OldGen.company;
import static com.talvaza.invoice.companymgmt.OldGen.db;
import static com.talvaza.invoice.companymgmt.OldGen.insert;
import static com.talvaza.invoice.companymgmt.OldGen.row;
import static com.talvaza.invoice.companymgmt.OldGen.rowAction;
import static com.talvaza.invoice.companymgmt.OldGen.serverCompany;
import static com.talvaza.invoice.companymgmt.OldGen.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CompanyItemAdapterTest {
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
    public void radioButtonSelectsTheCompanyForTheOtherScreens() {
        // Products 11 and 12 belong to companies 1 and 2, so the product list after the pick shows
        // whether it follows the chosen company.
        db().addCompany(company(1, "Asha Traders", "7"));
        db().addCompany(company(2, "Bharat Stores", "7"));
        db().addProduct(new ProductItem(11, "1", "Pen", "Blue", "1", "10", "0"));
        db().addProduct(new ProductItem(12, "2", "Rice", "5 kg", "1", "400", "0"));
        ManageCompany activity = Robolectric.buildActivity(ManageCompany.class).setup().get();

        // Row 1 is Bharat Stores.
        OldGen.row(activity, R.id.manage_company_rec_view, 1).findViewById(R.id.rb_select).performClick();

        // companyId holds the picked company's id and position its row index, both stored as
        // strings.
        SharedPreferences selected = activity.getSharedPreferences("SelectedCompany", 0);
        assertEquals("2", selected.getString("companyId", ""));
        assertEquals("1", selected.getString("position", ""));
        // A product screen built after the click must list only company 2's single product.
        ManageProduct products = Robolectric.buildActivity(ManageProduct.class).setup().get();
        assertEquals("Rice", ((android.widget.TextView) OldGen.row(products, R.id.manage_product_rec_view, 0)
                .findViewById(R.id.product_line_1)).getText().toString());
        assertEquals(1, ((android.support.v7.widget.RecyclerView) products.findViewById(R.id.manage_product_rec_view)).getAdapter().getItemCount());
    }

    @Test
    public void deleteRemovesTheCompanyWithItsRowsAndNoOtherCompanysRows() throws Exception {
        // Companies are stored on the server first and their generated ids reused locally, so the
        // delete on both sides addresses the same ids.
        String a = server.insert("company", serverCompany("7", "Asha Traders")).get("id");
        String b = server.insert("company", serverCompany("7", "Bharat Stores")).get("id");
        db().addCompany(company(Integer.parseInt(a), "Asha Traders", "7"));
        db().addCompany(company(Integer.parseInt(b), "Bharat Stores", "7"));
        // Company a has invoice 5 and quotation 6; company b has invoice and quotation number a (the
        // company id of a), which a delete by the wrong id would hit.
        for (String[] r : new String[][]{{a, "5", "6"}, {b, a, a}}) {
            // Ids are built as strings from the company id plus a digit, so with a = 1 the client
            // id is "11" and the product id "12".
            insert("inv_manage_client", "id", r[0] + "1", "com_id", r[0], "c_name", "Client of " + r[0]);
            insert("inv_manage_product", "id", r[0] + "2", "com_id", r[0], "p_name", "Product of " + r[0]);
            insert("inv_manage_history", "id", r[1], "com_id", r[0], "inv_num", "INV-" + r[0]);
            insert("inv_product_history", "inv_id", r[1], "com_id", r[0], "inv_p_name", "Item of " + r[0]);
            insert("inv_payment_history", "inv_id", r[1], "com_id", r[0], "inv_p_amount", "10");
            insert("quo_manage_history", "id", r[2], "com_id", r[0], "quo_snum", "QUO-" + r[0]);
            insert("quo_product_history", "quo_id", r[2], "com_id", r[0], "quo_p_name", "Quoted item of " + r[0]);
        }
        ManageCompany activity = Robolectric.buildActivity(ManageCompany.class).setup().get();

        // Row 0 is Asha Traders.
        rowAction(activity, R.id.manage_company_rec_view, 0, R.id.action_address, DELETE);

        // The delete finishes after the click returns, so the test waits for the local company
        // table to drop to one row before checking the rest.
        assertTrue(BackEnd.waitFor(() -> column("inv_manage_company", "id", null).size() == 1));
        assertEquals(List.of(b), column("inv_manage_company", "id", null));
        assertEquals(1, server.rows("company").size());
        // Each table must keep exactly the row whose com_id is b; any other result means rows of a
        // survived or rows of b were removed.
        for (String table : new String[]{"inv_manage_client", "inv_manage_product", "inv_manage_history", "inv_product_history",
                "inv_payment_history", "quo_manage_history", "quo_product_history"}) {
            assertEquals(table, List.of(b), column(table, "com_id", null));
        }
    }
}
