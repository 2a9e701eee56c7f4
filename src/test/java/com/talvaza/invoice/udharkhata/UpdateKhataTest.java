/*
 * Runs the udhar khata ledger end to end against a back end started for each test. setUp stores
 * four lines on the server and in the local table under the same ids, so a delete can be checked
 * in both places. The test opens the ledger from Dashboard and picks a client and a date through
 * the two spinners. It waits on each worker-thread load with BackEnd.waitFor and checks the day's
 * total. Then it deletes one line from its row's popup menu and compares the server rows with the
 * local rows.
 */
package com.talvaza.invoice.udharkhata;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.dashboard.activity.Dashboard;
import com.talvaza.invoice.udharkhata.activity.UKhata;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.LinkedHashMap;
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
public class UpdateKhataTest {
    private InvApiServer server;

    @Before
    public void setUp() throws Exception {
        server = BackEnd.start();
        Khata.session();
        Khata.client("3", "Bright Stores");
        Khata.client("4", "Crest Mart");
        // Client 4 has two dates (05 and 07 June) and client 3 has one, so the date spinner's
        // count shows which client's dates have loaded.
        String[][] lines = {{"4", "2024-06-05", "Rice", "2", "50"}, {"4", "2024-06-05", "Sugar", "3", "40"},
                {"4", "2024-06-07", "Salt", "1", "20"}, {"3", "2024-06-05", "Tea", "1", "90"}};
        for (String[] line : lines) {
            Map<String, String> row = new LinkedHashMap<>();
            row.put("mu_id", "5");
            row.put("com_id", "1");
            row.put("cli_id", line[0]);
            row.put("uk_date", line[1]);
            row.put("uk_item_name", line[2]);
            row.put("uk_item_qty", line[3]);
            row.put("uk_item_price", line[4]);
            // The server assigns the id, and the local row reuses it, so the deleted line can
            // later be matched on both sides.
            String id = server.insert("khata", row).get("id");
            Khata.entry(id, line[0], line[1], line[2], line[3], line[4]);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void clientThenDateListsThatDaysEntriesAndTotalAndDeleteRemovesOne() throws Exception {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.dash_uk));
        Intent toLedger = shadowOf(dashboard).getNextStartedActivity();
        final UKhata ledger = Robolectric.buildActivity(UKhata.class, toLedger).setup().get();

        // clients by name: Bright Stores, Crest Mart; the first one's dates load first (one date)
        final Spinner dates = ledger.findViewById(R.id.dt_spinner);
        assertTrue(BackEnd.waitFor(() -> dates.getAdapter() != null && dates.getAdapter().getCount() == 1));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // its date is selected on layout
        ((Spinner) ledger.findViewById(R.id.cv_spinner)).setSelection(1);
        // Waiting for exactly two dates tells Crest Mart's dates apart from the single date Bright
        // Stores had loaded before.
        assertTrue(BackEnd.waitFor(() -> dates.getAdapter() != null && dates.getAdapter().getCount() == 2));
        // Dates come newest first, so position 1 is 05 Jun 2024.
        assertEquals("07 Jun 2024", dates.getAdapter().getItem(0));
        dates.setSelection(1);
        final RecyclerView history = ledger.findViewById(R.id.khata_history);
        assertTrue(BackEnd.waitFor(() -> history.getAdapter().getItemCount() == 2 && history.isShown()));
        // Rice 2 × 50 = 100 plus Sugar 3 × 40 = 120 gives 220; Tea has the same date but belongs
        // to the other client, so it is left out.
        assertEquals("₹ 220.00", ((TextView) ledger.findViewById(R.id.doc_amt)).getText().toString());
        // Lays the list out by hand so its rows exist as children for getChildAt and for the
        // screenshot.
        history.measure(0, 0);
        history.layout(0, 0, 720, 1200);
        Screenshots.capture(ledger, "khata-update-day");

        // the newest entry of the day (Sugar) is listed first; delete it
        TextView firstTitle = history.getChildAt(0).findViewById(R.id.kh_title);
        assertEquals("Sugar", firstTitle.getText().toString());
        String sugarId = Khata.column("SELECT id FROM manage_udhar_khata WHERE uk_item_name = 'Sugar'");
        history.getChildAt(0).performClick();
        PopupMenu options = ShadowPopupMenu.getLatestPopupMenu();
        // Item 1 of the row's popup is the delete entry; its listener is called directly instead
        // of through a shown menu.
        shadowOf(options).getOnMenuItemClickListener().onMenuItemClick(options.getMenu().getItem(1));
        // The ledger finishing marks that the delete has been answered, so the checks below see
        // its result.
        assertTrue(BackEnd.waitFor(() -> ledger.isFinishing()));

        // Four lines minus Sugar leaves three on the server.
        assertEquals(3, server.rows("khata").size());
        assertTrue(server.rows("khata").stream().noneMatch(row -> row.get("id").equals(sugarId)));
        assertEquals("Rice|Salt|Tea", Khata.column("SELECT uk_item_name FROM manage_udhar_khata ORDER BY uk_item_name"));
    }
}
