/*
 * Tests Dashboard's start and its date search. The first test follows the launcher intent and
 * checks that a screenshot is not blank; the others seed clients and invoices for two companies
 * through DatabaseHelper, select company 1, type a year-month into the search box and check which
 * of the list, empty view and load-more view are visible and which rows the list draws. The search
 * ends on a worker thread, so every step waits in waitForSearch before reading the screen, and the
 * tests read Dashboard's views through its fields.
 */
package com.talvaza.invoice.dashboard.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talvaza.invoice.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import database.DatabaseHelper;
import testing.Screenshots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DashboardTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void launcherIntentOpensDashboard() throws Exception {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher intent from the manifest must name Dashboard.
        assertEquals(Dashboard.class.getName(), intent.getComponent().getClassName());

        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, intent).setup().get();
        waitForSearch(dashboard);

        File png = Screenshots.capture(dashboard, "dashboard-start");
        // More than 10 distinct colors shows the screen drew content rather than a blank or
        // single-color frame.
        assertTrue(Screenshots.distinctColors(png) > 10);
    }

    @Test
    public void dateSearchListsOnlySelectedCompanysMatches() throws Exception {
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        // Client 1 belongs to company 1 and client 2 to company 2.
        addClient(db, 1, "1", "Asha Traders");
        addClient(db, 2, "2", "Bharat Stores");
        addInvoice(db, "1", 1, "101", "2023-03-05");
        addInvoice(db, "1", 1, "102", "2023-04-10");
        addInvoice(db, "2", 2, "201", "2023-03-07");
        Dashboard dashboard = openFor("1");

        search(dashboard, "2023-03");

        assertEquals(View.VISIBLE, dashboard.recyclerView.getVisibility());
        assertEquals(View.GONE, dashboard.emptyView.getVisibility());
        assertEquals(View.GONE, dashboard.loadMoreView.getVisibility());
        // Of the three invoices only 101 is company 1's and dated March 2023; 102 is April and 201
        // is company 2's.
        assertEquals(List.of("101 Asha Traders 2023-03-05"), rows(dashboard));
    }

    @Test
    public void dateSearchWithoutMatchShowsEmptyView() throws Exception {
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        addInvoice(db, "1", 1, "101", "2023-03-05");
        addInvoice(db, "2", 2, "201", "2023-05-07");
        Dashboard dashboard = openFor("1");

        // The only May invoice, 201, belongs to company 2, so company 1 has no match.
        search(dashboard, "2023-05");

        assertEquals(View.VISIBLE, dashboard.emptyView.getVisibility());
        assertEquals(View.GONE, dashboard.recyclerView.getVisibility());
    }

    @Test
    public void dateSearchWithMoreThanTenMatchesShowsLoadMore() throws Exception {
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        // Eleven invoices, numbers 101 to 111, dated 2024-01-01 to 2024-01-11: one more than ten.
        for (int i = 1; i <= 11; i++) {
            addInvoice(db, "1", 1, String.valueOf(100 + i), String.format("2024-01-%02d", i));
        }
        Dashboard dashboard = openFor("1");

        search(dashboard, "2024-01");

        assertEquals(View.VISIBLE, dashboard.loadMoreView.getVisibility());
        assertEquals(View.VISIBLE, dashboard.recyclerView.getVisibility());
    }

    private Dashboard openFor(String companyId) throws InterruptedException {
        context.getSharedPreferences("SelectedCompany", Context.MODE_PRIVATE).edit()
                .putString("companyId", companyId).commit();
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        waitForSearch(dashboard);
        return dashboard;
    }

    private static void search(Dashboard dashboard, String text) throws InterruptedException {
        ((TextView) dashboard.findViewById(R.id.search_invoice)).setText(text);
        waitForSearch(dashboard);
    }

    /** The search runs on a worker thread and posts back to the main looper; the progress bar goes when it is done. */
    private static void waitForSearch(Dashboard dashboard) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 s: the sleep gives the worker thread time and idle
        // runs what it posted back; the assertion fails the test if the bar still shows.
        for (int i = 0; i < 500 && dashboard.progressBar.getVisibility() != View.GONE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, dashboard.progressBar.getVisibility());
    }

    /** The list rows as drawn: number, client and date. */
    private static List<String> rows(Dashboard dashboard) throws Exception {
        Screenshots.capture(dashboard, "dashboard-search");
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < dashboard.recyclerView.getChildCount(); i++) {
            View row = dashboard.recyclerView.getChildAt(i);
            // Strips the labels, so "Invoice#101", "Asha Traders" and "Date: 2023-03-05" give "101
            // Asha Traders 2023-03-05".
            rows.add(text(row, R.id.inv_number).replace("Invoice#", "") + " " + text(row, R.id.inv_client)
                    + " " + text(row, R.id.inv_date).replace("Date: ", ""));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * com_id ties the client to a company; an invoice's cli_id refers to this id.
     */
    private static void addClient(SQLiteDatabase db, int id, String companyId, String name) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("com_id", companyId);
        values.put("c_name", name);
        db.insert("manage_cv", null, values);
    }

    private static void addInvoice(SQLiteDatabase db, String companyId, int clientId, String number, String date) {
        ContentValues values = new ContentValues();
        values.put("com_id", companyId);
        values.put("cli_id", clientId);
        values.put("inv_num", number);
        values.put("inv_date", date);
        // Every invoice gets the same amount and currency; only company, client, number and date
        // vary.
        values.put("inv_t_amount", "100.00");
        values.put("inv_currency", "Indian Rupee (\u20b9)");
        db.insert("manage_invoice", null, values);
    }
}
