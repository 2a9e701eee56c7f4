package com.talvaza.invoice.profile;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import backend.InvApiServer;
import database.DatabaseHelper;
import testing.BackEnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MAppSyncTest {
    private InvApiServer server;
    private Context context;
    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        server = BackEnd.start();
        context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("App_Session", Context.MODE_PRIVATE).edit()
                .putString("user_Id", "7").putString("user_MUId", "7").commit();
        db = new DatabaseHelper(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void syncFillsLocalTablesFromTheBackEndAndReachesCompletion() throws Exception {
        server.insert("company", row("u_id", "7", "mu_id", "7", "c_name", "Asha Traders"));
        server.insert("user", row("mu_id", "7", "name", "Ravi Kumar", "email", "ravi@example.com", "mobile", "5550100001"));
        server.insert("client", row("c_id", "1", "c_name", "Bharat Stores"));
        server.insert("product", row("c_id", "1", "p_name", "Pen", "p_price", "10"));
        server.insert("invoice", row("comp_id", "1", "cli_id", "1", "inv_num", "101", "inv_date", "2024-01-05", "inv_t_amount", "500"));
        server.insert("invoice_item", row("inv_id", "1", "inv_item_name", "Pen", "inv_item_quty", "50"));
        server.insert("payment", row("inv_id", "1", "inv_p_date", "2024-01-09", "inv_p_amount", "200"));
        localCompany(1);
        selectCompany("1");
        SQLiteDatabase sql = db.getWritableDatabase();
        sql.insert("manage_cv", null, values("id", "99", "com_id", "1", "c_name", "Stale client"));

        MAppSync sync = Robolectric.buildActivity(MAppSync.class).setup().get();

        assertTrue(BackEnd.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("Sync Completed, Back to home page.", ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        assertEquals(100, sync.allProgress.getProgress());
        assertEquals("7/7", sync.allCount.getText().toString());
        assertEquals(1, db.countUsers("7"));
        assertEquals(1, db.countClients("1"));
        assertEquals(1, db.countProducts("1"));
        assertEquals(1, db.countInvoices("1"));
        assertEquals(1, db.countInvoiceItems("1"));
        assertEquals(1, db.countInvoicePayments("1"));
        assertEquals(View.GONE, sync.dialogLayout.getVisibility());
    }

    @Test
    public void companyWithNoDataOnTheBackEndEndsInsteadOfLooping() throws Exception {
        localCompany(5);
        selectCompany("5");

        MAppSync sync = Robolectric.buildActivity(MAppSync.class).setup().get();

        assertTrue(BackEnd.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        assertEquals(View.VISIBLE, sync.contentLayout.getVisibility());
        assertEquals(View.GONE, sync.dialogLayout.getVisibility());
        assertEquals("1/0", sync.allCount.getText().toString());
    }

    @Test
    public void nothingToSyncWithoutCompanyEnds() throws Exception {
        MAppSync sync = Robolectric.buildActivity(MAppSync.class).setup().get();

        // no default data on the back end: the default step reports, and with no company it ends
        assertTrue(BackEnd.waitFor(() -> sync.contentLayout.getVisibility() == View.GONE
                && sync.dialogLayout.getVisibility() == View.GONE));
        assertEquals(0, db.countDefaultData());
    }

    @Test
    public void offlineVisitKeepsLocalData() {
        localCompany(1);
        selectCompany("1");
        db.getWritableDatabase().insert("manage_cv", null, values("id", "3", "com_id", "1", "c_name", "Kept client"));
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);

        Robolectric.buildActivity(MAppSync.class).setup();

        assertEquals(1, db.countClients("1"));
    }

    private void localCompany(int id) {
        db.getWritableDatabase().insert("manage_company", null, values("id", String.valueOf(id), "m_u_id", "7", "c_name", "Asha Traders"));
    }

    private void selectCompany(String id) {
        context.getSharedPreferences("SelectedCompany", Context.MODE_PRIVATE).edit().putString("companyId", id).commit();
    }

    private static Map<String, String> row(String... pairs) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) row.put(pairs[i], pairs[i + 1]);
        return row;
    }

    private static ContentValues values(String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) values.put(pairs[i], pairs[i + 1]);
        return values;
    }
}
