/*
 * Tests the AddProduct screen against a local back end with company 1 selected. A valid product is
 * posted to the server and stored locally with the id the server echoed, after which the screen
 * returns to ManageProduct. A blank price, or a name already used in the company, is refused with
 * a snackbar and nothing reaches the server. Typing a name suggests only the selected company's
 * products, and picking a suggestion copies its fields into the form. Static helpers fill the four
 * fields, read a view's text and read the snackbar.
 */
package com.talvaza.invoice.productmgmt;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.productmgmt.activity.AddProduct;
import com.talvaza.invoice.productmgmt.activity.ManageProduct;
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

import static com.talvaza.invoice.companymgmt.OldGen.column;
import static com.talvaza.invoice.companymgmt.OldGen.db;
import static com.talvaza.invoice.companymgmt.OldGen.idle;
import static com.talvaza.invoice.companymgmt.OldGen.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddProductTest {
    private InvApiServer server;

    @Before
    public void setUp() throws Exception {
        server = BackEnd.start();
        select("1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newProductIsStoredOnTheBackEndAndLocallyFromItsEcho() throws Exception {
        ManageProduct list = Robolectric.buildActivity(ManageProduct.class).setup().get();
        list.findViewById(R.id.add_product).performClick();
        // The screen is reached through ManageProduct's add button, with the intent that button
        // starts.
        AddProduct activity = Robolectric.buildActivity(AddProduct.class, shadowOf(list).getNextStartedActivity()).setup().get();

        fill(activity, "Pen", "Blue ink", "10", "12.50");
        activity.findViewById(R.id.submit_product).performClick();

        // The local row appears only after the server replies, so the test polls for it.
        assertTrue(BackEnd.waitFor(() -> db().getAllProduct("1").size() == 1));
        Map<String, String> stored = server.rows("product").get(0);
        // All five fields are compared as one list, so a failure shows every stored value at once.
        assertEquals(List.of("1", "Pen", "Blue ink", "10", "12.50"),
                List.of(stored.get("c_id"), stored.get("p_name"), stored.get("p_description"), stored.get("p_quantity"), stored.get("p_price")));
        ProductItem local = db().getAllProduct("1").get(0);
        // The local id is an int and is compared with the server's id as text.
        assertEquals(stored.get("id"), String.valueOf(local.getId()));
        assertEquals(ManageProduct.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void blankFieldIsRefused() {
        // Built without an intent, unlike the first test, because only validation is exercised.
        AddProduct activity = Robolectric.buildActivity(AddProduct.class).setup().get();

        fill(activity, "Pen", "Blue ink", "10", "");
        activity.findViewById(R.id.submit_product).performClick();

        assertEquals("Product Price is Blank.", snackbar(activity));
        // Waiting lets any background request run, so the empty server check cannot pass merely
        // because the request had not arrived yet.
        idle(500);
        assertTrue(server.rows("product").isEmpty());
    }

    @Test
    public void nameAlreadyUsedInTheSameCompanyIsRefused() {
        // The existing product in company 1 has the same name, Pen.
        db().addProduct(new ProductItem(5, "1", "Pen", "Blue ink", "10", "12.50", "0"));
        AddProduct activity = Robolectric.buildActivity(AddProduct.class).setup().get();

        fill(activity, "Pen", "Red ink", "5", "11");
        activity.findViewById(R.id.submit_product).performClick();

        assertEquals("This name of product already added!", snackbar(activity));
        idle(500);
        assertTrue(server.rows("product").isEmpty());
        // A null selection reads every row, so exactly one product remains, with its original
        // description.
        assertEquals(List.of("Blue ink"), column("inv_manage_product", "p_description", null));
    }

    @Test
    public void typingSuggestsTheCompanysProductsAndPickingOneFillsTheForm() {
        db().addProduct(new ProductItem(5, "1", "Pencil", "HB", "12", "5", "0"));
        // Both names start with "Pen", so only the company filter keeps the company 2 product out
        // of the suggestions.
        db().addProduct(new ProductItem(6, "2", "Pen drive", "16 GB", "1", "450", "0"));
        AddProduct activity = Robolectric.buildActivity(AddProduct.class).setup().get();
        AutoCompleteTextView name = activity.findViewById(R.id.add_product_name);

        name.setText("Pen");
        // Idling lets the adapter's filter publish its results.
        idle(100);
        ListAdapter suggestions = name.getAdapter();
        List<Object> shown = new ArrayList<>();
        for (int i = 0; i < suggestions.getCount(); i++) {
            shown.add(suggestions.getItem(i));
        }
        assertEquals(List.of("Pencil"), shown);
        // Selecting the first suggestion and completing it acts like a tap on that row.
        name.setListSelection(0);
        name.performCompletion();

        assertEquals(List.of("Pencil", "HB", "12", "5"), List.of(text(activity, R.id.add_product_name),
                text(activity, R.id.add_product_desc), text(activity, R.id.add_product_quantity), text(activity, R.id.add_product_price)));
    }

    /**
     * Fields are filled in the order name, description, quantity, price; an empty string leaves a
     * field blank.
     */
    static void fill(android.app.Activity activity, String name, String description, String quantity, String price) {
        ((EditText) activity.findViewById(R.id.add_product_name)).setText(name);
        ((EditText) activity.findViewById(R.id.add_product_desc)).setText(description);
        ((EditText) activity.findViewById(R.id.add_product_quantity)).setText(quantity);
        ((EditText) activity.findViewById(R.id.add_product_price)).setText(price);
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String snackbar(android.app.Activity activity) {
        // Idling first lets the snackbar appear; null is returned when no snackbar text view is
        // found in the window.
        idle(100);
        View text = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }
}
