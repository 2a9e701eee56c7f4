/*
 * Robolectric test of adding a company: it opens the form from the company list's add button,
 * fills name, city, email, mobile, currency and country, submits, and checks that the back end
 * stored the row under user 7 and that the local company row reuses the id the server returned.
 * session, db and idle come from OldGen, and session("7") in setUp makes 7 the user the company is
 * filed under, as the u_id and getAllCompany("7") checks show. The choose helper selects spinner
 * entries by their exact text and fails on unknown ones.
 */
package com.talvaza.invoice.companymgmt;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.talvaza.invoice.R;
import com.talvaza.invoice.companymgmt.activity.AddCompany;
import com.talvaza.invoice.companymgmt.activity.ManageCompany;
import com.talvaza.invoice.companymgmt.adapter.CompanyItem;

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

import static com.talvaza.invoice.companymgmt.OldGen.db;
import static com.talvaza.invoice.companymgmt.OldGen.idle;
import static com.talvaza.invoice.companymgmt.OldGen.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddCompanyTest {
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
    public void newCompanyIsStoredOnTheBackEndAndLocallyFromItsEcho() throws Exception {
        ManageCompany list = Robolectric.buildActivity(ManageCompany.class).setup().get();
        // With no company stored, the add button starts the form, unlike ManageCompanyTest where
        // one stored company leads to the subscription screen.
        list.findViewById(R.id.add_company).performClick();
        Intent form = shadowOf(list).getNextStartedActivity();
        AddCompany activity = Robolectric.buildActivity(AddCompany.class, form).setup().get();

        ((EditText) activity.findViewById(R.id.add_comp_name)).setText("Asha Traders");
        ((EditText) activity.findViewById(R.id.add_comp_addr_city)).setText("Pune");
        ((EditText) activity.findViewById(R.id.add_comp_emailid)).setText("office@asha.example");
        ((EditText) activity.findViewById(R.id.add_comp_mobile)).setText("98765 43210");
        choose(activity.findViewById(R.id.select_currency), "INR (₹) - Indian rupee");
        choose(activity.findViewById(R.id.select_country), "India");
        activity.findViewById(R.id.submit).performClick();

        // The test waits on the local row, then reads the server row and expects the local id to
        // equal the server's generated id.
        assertTrue(BackEnd.waitFor(() -> db().getAllCompany("7").size() == 1));
        Map<String, String> stored = server.rows("company").get(0);
        assertEquals("Asha Traders", stored.get("c_name"));
        assertEquals("7", stored.get("u_id"));
        assertEquals("India", stored.get("c_addr_country"));
        CompanyItem local = db().getAllCompany("7").get(0);
        assertEquals(stored.get("id"), String.valueOf(local.getId()));
        assertEquals(List.of("Asha Traders", "Pune", "INR (₹) - Indian rupee"),
                List.of(local.getCompanyName(), local.getCompanyAddrCity(), local.getCompanyCurrency()));
        assertEquals(ManageCompany.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Selects the first adapter item equal to the entry and idles for 100 ms so the selection's
     * posted work runs; an entry not in the adapter fails the test with an AssertionError naming
     * it.
     */
    static void choose(Spinner spinner, String entry) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).equals(entry)) {
                spinner.setSelection(i);
                idle(100);
                return;
            }
        }
        throw new AssertionError("no spinner entry " + entry);
    }
}
