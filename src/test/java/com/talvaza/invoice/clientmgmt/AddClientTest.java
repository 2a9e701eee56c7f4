/*
 * Robolectric tests for the add-client form, with company 1 selected in setUp and a back-end
 * server started for each test and stopped after it. Each test fills the name and city fields and
 * the country spinner through the static helpers, clicks submit, then checks the server's client
 * rows, the local inv_manage_client rows read through Clients, and either the Snackbar text or the
 * next started screen. fill, chooseCountry, text and names are also used by the other client tests
 * in this package. The class runs with native graphics on a fixed 360x640 dp xhdpi screen so the
 * captured list screenshot is actually drawn.
 */
package com.talvaza.invoice.clientmgmt;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.clientmgmt.activity.AddClient;
import com.talvaza.invoice.clientmgmt.activity.ManageClient;
import com.talvaza.invoice.database.InvoiceDb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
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
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AddClientTest {
    private InvApiServer server;

    @Before
    public void setUp() throws Exception {
        server = BackEnd.start();
        Clients.selectCompany("1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void addedClientIsStoredInBothPlacesAndListedForTheSelectedCompanyOnly() throws Exception {
        // A client of company 2 is stored on the server and locally first, so both stores start
        // with one row and the new client makes two; only the company 1 client should then be
        // listed.
        Clients.localCopy(server.insert("client", Clients.serverRow("2", "Other Company Client", "Pune", "India")));
        AddClient form = Robolectric.buildActivity(AddClient.class).setup().get();

        fill(form, "Asha Traders", "Mumbai");
        chooseCountry(form, "India");
        form.findViewById(R.id.submit_client).performClick();

        // Both stores are written after the click returns, so the test waits until each holds two
        // rows before reading them.
        assertTrue(BackEnd.waitFor(() -> server.rows("client").size() == 2 && Clients.localRows().size() == 2));
        Map<String, String> stored = server.rows("client").get(1);
        assertEquals("Asha Traders", stored.get("c_name"));
        assertEquals("India", stored.get("c_addr_country"));
        // c_id on the server row is the selected company's id, not the client's own id.
        assertEquals("1", stored.get("c_id"));
        // Local rows read as id, company id, name and city; taking the id from the server row
        // shows the local copy reuses the server's generated id.
        assertEquals(stored.get("id") + " 1 Asha Traders Mumbai", Clients.localRows().get(1));

        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(ManageClient.class.getName(), next.getComponent().getClassName());
        ManageClient list = Robolectric.buildActivity(ManageClient.class, next).setup().get();
        assertEquals(List.of("Asha Traders"), names(list));
        // The list is rendered to a PNG; more than five distinct colours is taken as evidence that
        // more than a plain background was drawn.
        File png = Screenshots.capture(list, "manage-client");
        assertTrue(Screenshots.distinctColors(png) > 5);
    }

    @Test
    public void emptyNameOrNoCountryIsRefusedWithTheFormsMessage() throws Exception {
        AddClient form = Robolectric.buildActivity(AddClient.class).setup().get();

        // Two spaces are refused with the blank-name message, so whitespace-only input counts as
        // empty even with a country chosen.
        fill(form, "  ", "Mumbai");
        chooseCountry(form, "India");
        form.findViewById(R.id.submit_client).performClick();
        assertEquals("Company/Customer Name Field is Blank.", Clients.snackbar(form));

        // A fresh form is built so the second case starts with no country selected.
        form = Robolectric.buildActivity(AddClient.class).setup().get();
        fill(form, "Asha Traders", "Mumbai");
        form.findViewById(R.id.submit_client).performClick();
        assertEquals("Country is not selected.", Clients.snackbar(form));

        Thread.sleep(300); // a request, had one been sent, would have reached the stand-in by now
        // Idling the main looper runs any callback a response would have posted before the stores
        // are counted; both must still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, server.rows("client").size());
        assertEquals(0, Clients.localRows().size());
    }

    @Test
    public void nameAlreadyStoredIsRefusedAsDuplicate() throws Exception {
        // The same name is stored first in both stores; after the refusal each still holds exactly
        // that one row, so nothing was added.
        Clients.localCopy(server.insert("client", Clients.serverRow("1", "Asha Traders", "Pune", "India")));
        AddClient form = Robolectric.buildActivity(AddClient.class).setup().get();

        fill(form, "Asha Traders", "Mumbai");
        chooseCountry(form, "India");
        form.findViewById(R.id.submit_client).performClick();

        assertEquals("This name of client already added!", Clients.snackbar(form));
        assertEquals(1, server.rows("client").size());
        assertEquals(1, Clients.localRows().size());
    }

    @Test
    public void pickingAStoredClientFromTheSuggestionsFillsTheForm() throws Exception {
        Map<String, String> row = Clients.serverRow("1", "Asha Traders", "Mumbai", "India");
        // A non-empty tax id is set so the tax field's fill can be told apart from its blank
        // default.
        row.put("c_taxid", "27ABCDE1234F1Z5");
        Clients.localCopy(server.insert("client", row));
        AddClient form = Robolectric.buildActivity(AddClient.class).setup().get();
        AutoCompleteTextView name = form.findViewById(R.id.add_cli_com_cusnm);

        // Typing three letters and idling lets the autocomplete adapter filter; a throwaway
        // ListView then hosts that adapter so the item click listener can be called with position
        // 0 without showing the dropdown.
        name.setText("Ash");
        shadowOf(Looper.getMainLooper()).idle();
        ListView suggestions = new ListView(form);
        suggestions.setAdapter(name.getAdapter());
        assertEquals(1, suggestions.getCount());
        name.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);

        assertEquals("Asha Traders", text(form, R.id.add_cli_com_cusnm));
        assertEquals("27ABCDE1234F1Z5", text(form, R.id.add_cli_tax_no));
        // The email, mobile and first name come from the name-derived and fixed values
        // Clients.serverRow puts in every row.
        assertEquals("info@ashatraders.example", text(form, R.id.add_cli_cnt_email));
        assertEquals("9800000001", text(form, R.id.add_cli_cnt_mobile));
        assertEquals("Ravi", text(form, R.id.add_cli_cnt_fname));
        assertEquals("Mumbai", text(form, R.id.add_cli_addr_city));
        assertEquals("India", text(form, R.id.add_cli_addr_country));
    }

    @Test
    public void pickingAClientStoredBeforeTheTaxIdColumnFillsTheForm() throws Exception {
        Clients.localCopy(server.insert("client", Clients.serverRow("1", "Asha Traders", "Mumbai", "India")));
        // Clearing c_comgsttaxid on every local row gives a stored client with a null tax id; the
        // pick must still fill name and city and show an empty tax field.
        new InvoiceDb(Clients.context()).getWritableDatabase().execSQL("UPDATE inv_manage_client SET c_comgsttaxid = NULL");
        AddClient form = Robolectric.buildActivity(AddClient.class).setup().get();
        AutoCompleteTextView name = form.findViewById(R.id.add_cli_com_cusnm);

        name.setText("Ash");
        shadowOf(Looper.getMainLooper()).idle();
        ListView suggestions = new ListView(form);
        suggestions.setAdapter(name.getAdapter());
        name.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);

        assertEquals("Asha Traders", text(form, R.id.add_cli_com_cusnm));
        assertEquals("", text(form, R.id.add_cli_tax_no));
        assertEquals("Mumbai", text(form, R.id.add_cli_addr_city));
    }

    /**
     * Sets both text fields, then idles the main looper so any work the text changes posted has
     * run before the next step.
     */
    static void fill(android.app.Activity form, String name, String city) {
        ((TextView) form.findViewById(R.id.add_cli_com_cusnm)).setText(name);
        ((TextView) form.findViewById(R.id.add_cli_addr_city)).setText(city);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Selects every spinner entry equal to the country, so with duplicates the last match wins;
     * with no match the selection is left as it was and no error is raised.
     */
    static void chooseCountry(android.app.Activity form, String country) {
        Spinner spinner = form.findViewById(R.id.select_country);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (country.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Idles first so the RecyclerView has bound its rows, then reads the address_line_1 view of
     * each child, which holds the client name; only children that are laid out are counted.
     */
    static List<String> names(ManageClient list) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = list.findViewById(R.id.manage_client_rec_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.address_line_1)).getText().toString());
        }
        return names;
    }
}
