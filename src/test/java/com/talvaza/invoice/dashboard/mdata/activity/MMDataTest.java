/*
 * Tests MMData's lists of payments and of amounts due, opened from Dashboard's menu. setUp logs in
 * user "5", selects company 1 and fills DatabaseHelper's tables with a company, clients, invoices,
 * bills and their payments, plus a client, invoice and payment of company 2 that no list may
 * count. Each test reads the "Results (n)" count and the total after picking client, year and
 * month in the spinners. The last one edits a bill payment through UPayment and checks both the
 * fake back end's payment_b row and the local bp_payment row.
 */
package com.talvaza.invoice.dashboard.mdata.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.dashboard.activity.Dashboard;
import com.talvaza.invoice.payment.activity.UPayment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.util.HashMap;
import java.util.Map;

import backend.InvApiServer;
import database.DatabaseHelper;
import testing.BackEnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MMDataTest {
    private static final String INR = "INR (₹) - Indian rupee";
    private InvApiServer server;
    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        server = BackEnd.start();
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("App_Session", Context.MODE_PRIVATE).edit()
                .putString("user_Id", "5").putString("user_MUId", "5").commit();
        context.getSharedPreferences("SelectedCompany", Context.MODE_PRIVATE).edit().putString("companyId", "1").commit();
        db = new DatabaseHelper(context).getWritableDatabase();
        // Client 21, invoice 9 and payment 4 belong to company 2.
        row("manage_company", "id", "1", "m_u_id", "5", "c_name", "Acme Traders", "c_currency", INR);
        row("manage_cv", "id", "3", "com_id", "1", "c_name", "Bright Stores");
        row("manage_cv", "id", "4", "com_id", "1", "c_name", "Delta Mart");
        row("manage_cv", "id", "11", "com_id", "1", "c_name", "Bright Supplies");
        row("manage_cv", "id", "21", "com_id", "2", "c_name", "Other Company Client");
        // invoices: 1 paid in full, 2 part paid, 3 unpaid; 9 belongs to company 2
        invoice("1", "1", "3", "2021-03-10", "100.00");
        invoice("2", "1", "4", "2020-07-01", "250.00");
        invoice("3", "1", "3", "2021-04-20", "80.00");
        invoice("9", "2", "21", "2021-03-10", "500.00");
        payment("inv", "1", "1", "1", "2021-03-15", "40");
        payment("inv", "2", "1", "1", "2021-04-02", "60");
        payment("inv", "3", "1", "2", "2020-07-05", "50");
        payment("inv", "4", "2", "9", "2021-03-12", "500");
        // bills: 5 part paid, 6 paid in full
        bill("5", "11", "2021-02-01", "300.00");
        bill("6", "11", "2021-05-01", "75.00");
        payment("bp", "1", "1", "5", "2021-02-10", "120");
        payment("bp", "2", "1", "6", "2021-05-02", "75");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void row(String table, String... pairs) {
        // LIMIT 0 reads no rows, only the table's column names.
        Cursor columns = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
        ContentValues values = new ContentValues();
        for (String column : columns.getColumnNames()) {
            // Every column except id and the image, logo, seal and sign ones starts as an empty
            // string, so unset text columns are not null; the pairs then override.
            if (!column.equals("id") && !column.endsWith("_image") && !column.equals("c_logo") && !column.equals("c_seal") && !column.equals("c_sign")) {
                values.put(column, "");
            }
        }
        columns.close();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        // insertOrThrow makes a failed seed fail the test at once.
        db.insertOrThrow(table, null, values);
    }

    private void invoice(String id, String companyId, String clientId, String date, String total) {
        row("manage_invoice", "id", id, "m_u_id", "5", "com_id", companyId, "cli_id", clientId, "inv_header", "Invoice",
                "inv_num", id, "inv_date", date, "inv_t_amount", total, "inv_currency", INR);
    }

    private void bill(String id, String vendorId, String date, String total) {
        row("manage_bp", "id", id, "m_u_id", "5", "com_id", "1", "ven_id", vendorId, "bp_header", "Bill",
                "bp_num", id, "bp_date", date, "bp_t_amount", total, "bp_currency", INR);
    }

    /**
     * kind prefixes table and columns: "inv" writes inv_payment with inv_id, inv_p_date and so on,
     * "bp" writes bp_payment.
     */
    private void payment(String kind, String id, String companyId, String documentId, String date, String amount) {
        row(kind + "_payment", "id", id, "m_u_id", "5", "com_id", companyId, kind + "_id", documentId,
                kind + "_p_date", date, kind + "_p_amount", amount, kind + "_p_method", "Cash", kind + "_p_note", "");
    }

    /** MMData as Dashboard's menu entry opens it. */
    private MMData open(int menuId, String event) {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        // Selecting the menu item starts MMData; the intent must name it and carry the expected
        // event.
        dashboard.onOptionsItemSelected(new RoboMenuItem(menuId));
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(MMData.class.getName(), intent.getComponent().getClassName());
        assertEquals(event, intent.getStringExtra("event"));
        MMData screen = Robolectric.buildActivity(MMData.class, intent).setup().get();
        // Runs the main looper tasks the new screen posted before the test reads it.
        idle();
        return screen;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pick(Activity screen, int spinnerId, String name) {
        Spinner spinner = screen.findViewById(spinnerId);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // Matches the spinner item equal to name, selects it and idles so the list refilters;
            // a missing name throws AssertionError.
            if (name.equals(spinner.getAdapter().getItem(i))) {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no " + name);
    }

    /** "Results (n)" and the total text. */
    private static String shown(Activity screen) {
        return ((TextView) screen.findViewById(R.id.total_item)).getText() + " / " + ((TextView) screen.findViewById(R.id.doc_amt)).getText();
    }

    @Test
    public void invoicePaymentsOfTheCompanyFilteredByClientYearAndMonth() throws Exception {
        MMData screen = open(R.id.dash_pinv, "ipayment");
        // Company 1's invoice payments are 40, 60 and 50, total 150; payment 4 is company 2's.
        assertEquals("Results (3) / ₹ 150.00", shown(screen));
        testing.Screenshots.capture(screen, "mmdata-invoice-payments");
        pick(screen, R.id.cv_spinner, "Bright Stores");
        // Bright Stores is client 3, paid through invoice 1: 40 + 60 = 100.
        assertEquals("Results (2) / ₹ 100.00", shown(screen));
        pick(screen, R.id.year_spinner, "2021");
        pick(screen, R.id.month_spinner, "Apr");
        // Of those, only the 60 on 2021-04-02 falls in April 2021.
        assertEquals("Results (1) / ₹ 60.00", shown(screen));
        pick(screen, R.id.cv_spinner, "All");
        pick(screen, R.id.year_spinner, "2020");
        // Only payment 3, 50 on 2020-07-05, is dated 2020.
        assertEquals("Results (1) / ₹ 50.00", shown(screen));
    }

    @Test
    public void unpaidInvoicesAndBillsWithWhatIsDue() {
        MMData invoices = open(R.id.dash_dinv, "dinvoice");
        // Invoice 2 has 200 due and invoice 3 has 80, total 280; invoice 1 is paid.
        assertEquals("Results (2) / ₹ 280.00", shown(invoices));
        pick(invoices, R.id.year_spinner, "2020");
        // Invoice 2, dated 2020-07-01, is the only one left for 2020.
        assertEquals("Results (1) / ₹ 200.00", shown(invoices));
        pick(invoices, R.id.cv_spinner, "Bright Stores");
        // Invoice 3, Bright Stores' unpaid 80.
        assertEquals("Results (1) / ₹ 80.00", shown(invoices));

        MMData bills = open(R.id.dash_dbill, "dbill");
        // Only bill 5 has anything due, 300 - 120 = 180.
        assertEquals("Results (1) / ₹ 180.00", shown(bills));
    }

    @Test
    public void billPaymentEditedFromTheListGoesToTheBillEndpointAndBackToDashboard() throws Exception {
        Map<String, String> posted = new HashMap<>();
        posted.put("mu_id", "5");
        posted.put("c_id", "1");
        posted.put("inv_id", "5");
        posted.put("inv_p_amount", "120");
        // The back-end row the edit updates, kept under payment_b with inv_ keys although it is
        // the 120 paid on bill 5.
        server.insert("payment_b", posted);
        MMData screen = open(R.id.dash_pbill, "bpayment");
        // Bill payments 120 and 75 total 195.
        assertEquals("Results (2) / ₹ 195.00", shown(screen));
        RecyclerView list = screen.findViewById(R.id.doc_list);
        // Measure specs of 0 are UNSPECIFIED; with the fixed layout after them the list binds view
        // holders for its rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // newest first: the bill 5 payment is the second row
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent toEdit = shadowOf(screen).getNextStartedActivity();
        assertEquals("BP", toEdit.getStringExtra("ibpType"));
        assertEquals("300.00", toEdit.getStringExtra("ibpTAmt"));
        // The extras carry the type, bill 5's total of 300.00 and the payment's own 120.
        assertEquals("120", toEdit.getStringExtra("payAmt"));

        final UPayment edit = Robolectric.buildActivity(UPayment.class, toEdit).setup().get();
        idle();
        // due 180 + this payment's own 120
        assertEquals("₹300.0", ((TextView) edit.findViewById(R.id.invoice_ammt)).getText().toString());
        ((android.widget.EditText) edit.findViewById(R.id.pay_amount)).setText("150");
        edit.findViewById(R.id.bttn_submit).performClick();
        assertTrue(BackEnd.waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null));
        assertEquals(Dashboard.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        // The 150 went to payment_b only; the server's invoice payment table stays empty.
        assertEquals("150", server.rows("payment_b").get(0).get("inv_p_amount"));
        assertTrue(server.rows("payment").isEmpty());
        Cursor stored = db.rawQuery("SELECT bp_p_amount, bp_p_date FROM bp_payment WHERE id = 1", null);
        stored.moveToFirst();
        assertEquals("150", stored.getString(0));
        // Locally the amount is now 150 while the payment date keeps 2021-02-10.
        assertEquals("2021-02-10", stored.getString(1));
        stored.close();
    }
}
