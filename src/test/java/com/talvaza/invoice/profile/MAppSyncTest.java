/*
 * Tests MAppSync, the screen that pulls a user's data from the back end into local tables. Setup
 * signs in user 7 and opens a DatabaseHelper. Tests seed the server with insert and the local
 * database with localCompany and raw inserts, then select a company in preferences before building
 * the activity. They cover a full sync ending in a completion dialog and counts, and a round trip
 * in which documents made through the app's own screens must come back unchanged. They also cover
 * a company with no server data, an unreachable server, no selected company and an offline visit.
 */
package com.talvaza.invoice.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.expense.activity.NUExpense;
import com.talvaza.invoice.expense.activity.VExpense;
import com.talvaza.invoice.payment.activity.NPayment;
import com.talvaza.invoice.purchase.PurchaseScreens;
import com.talvaza.invoice.purchase.billpurmgmt.activity.NUBillPurchase;
import com.talvaza.invoice.purchase.billpurmgmt.activity.VBillPurchase;
import com.talvaza.invoice.sales.invoice.activity.MInvoice;
import com.talvaza.invoice.sales.invoice.activity.NUInvoice;
import com.talvaza.invoice.sales.invoice.activity.VInvoice;
import com.talvaza.invoice.udharkhata.Khata;
import com.talvaza.invoice.udharkhata.activity.BGenerate;
import com.talvaza.invoice.udharkhata.activity.NKhata;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import backend.InvApiServer;
import database.DatabaseHelper;
import testing.BackEnd;
import testing.Pictures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MAppSyncTest {
    private InvApiServer server;
    private Context context;
    /**
     * Shared with the activity through the same application context, so counts read here see what
     * sync stored.
     */
    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        server = BackEnd.start();
        context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, before any activity reads the session.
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
        // One server row each for company, user, client, product, invoice, invoice line and
        // payment.
        server.insert("company", row("u_id", "7", "mu_id", "7", "c_name", "Asha Traders"));
        server.insert("user", row("mu_id", "7", "name", "Ravi Kumar", "email", "ravi@example.com", "mobile", "5550100001"));
        server.insert("client", row("c_id", "1", "c_name", "Bharat Stores"));
        server.insert("product", row("c_id", "1", "p_name", "Pen", "p_price", "10"));
        server.insert("invoice", row("comp_id", "1", "cli_id", "1", "inv_num", "101", "inv_date", "2024-01-05", "inv_t_amount", "500"));
        server.insert("invoice_item", row("inv_id", "1", "inv_item_name", "Pen", "inv_item_quty", "50"));
        server.insert("payment", row("inv_id", "1", "inv_p_date", "2024-01-09", "inv_p_amount", "200"));
        localCompany(1);
        // Company 1 is selected, so the client, product and document counts below are taken for
        // company 1.
        selectCompany("1");
        SQLiteDatabase sql = db.getWritableDatabase();
        // A local client missing from the server; the client count of 1 afterwards shows that sync
        // replaced company 1's local clients rather than adding to them.
        sql.insert("manage_cv", null, values("id", "99", "com_id", "1", "c_name", "Stale client"));

        MAppSync sync = Robolectric.buildActivity(MAppSync.class).setup().get();

        // The completion dialog is the signal that sync has ended.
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
        // The overlay is hidden once sync completes.
        assertEquals(View.GONE, sync.dialogLayout.getVisibility());
    }

    /**
     * Documents are created through the app's own screens, and eleven queries snapshot the local
     * rows. After a sync, every query must return the same rows, so sync has to store dates, lines
     * and pictures in the same form the screens did. Native graphics make picked pictures decode
     * into real bitmaps, which shows relies on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void syncStoresTheDatesAndLinesAsTheScreensStoredThem() throws Exception {
        server.insert("company", row("u_id", "7", "mu_id", "7", "c_name", "Acme Traders"));
        SQLiteDatabase sql = PurchaseScreens.seed();
        sql.execSQL("UPDATE manage_company SET c_currency = 'INR (₹) - Indian rupee'");
        // an invoice of 12/03/2020 with two taxed lines and a payment of 20/03/2020 on it
        NUInvoice invoice = Robolectric.buildActivity(NUInvoice.class).setup().get();
        ((TextView) invoice.findViewById(R.id.inv_date)).setText("12/03/2020");
        PurchaseScreens.pickVendor(invoice, R.id.add_client, "Bright Supplies");
        // Ten fields split into two lines of five: name, price, quantity, tax name and tax rate.
        lines(invoice, R.id.add_item, R.id.recycler_view, "Cotton Saree", "450", "2", "CGST", "9", "Silk Scarf", "120", "3", "SGST", "9");
        invoice.findViewById(R.id.save_and_continue).performClick();
        // The invoice view opens after the save, and a payment is recorded on it.
        pay(next(invoice, VInvoice.class), "20/03/2020", "500");
        // a bill with a picture and a payment, of a vendor added through its client picker; expenses of two lines, one with a receipt
        NUBillPurchase bill = Robolectric.buildActivity(NUBillPurchase.class).setup().get();
        bill.findViewById(R.id.new_vendor).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        int[] fields = {R.id.new_client_name, R.id.new_client_tax_no, R.id.new_client_address, R.id.new_client_city};
        String[] vendor = {"Crest Mills", "29CCCCC9012", "4 Mill Road", "Mysuru"};
        // The new vendor's name, tax number, address and city are typed into the picker dialog in
        // field order.
        for (int i = 0; i < fields.length; i++) ((EditText) picker.findViewById(fields[i])).setText(vendor[i]);
        picker.findViewById(R.id.new_client_save).performClick();
        // The picker closes only after the vendor is saved, so the bill can use it.
        assertTrue(BackEnd.waitFor(() -> !picker.isShowing()));
        Pictures.pick(bill, R.id.a_bill);
        lines(bill, R.id.new_item, R.id.new_item_recycler_view, "Steel Bolt", "12.50", "4", "GST", "18", "Hex Nut", "2", "10", "GST", "5");
        ((Spinner) bill.findViewById(R.id.select_currency)).setSelection(0);
        bill.findViewById(R.id.bttn_s_and_c).performClick();
        List<Intent> views = new ArrayList<>();
        // Each view's intent is kept so that the bill and the expenses can be reopened after sync.
        views.add(pay(next(bill, VBillPurchase.class), "21/03/2020", "40").getIntent());
        // receipt runs 1 then 0, so the first expense gets a receipt and the second gets none;
        // they become views 1 and 2.
        for (int receipt = 1; receipt >= 0; receipt--) {
            NUExpense expense = Robolectric.buildActivity(NUExpense.class).setup().get();
            if (receipt == 1) Pictures.pick(expense, R.id.att_receipt);
            // Expense lines ask only for a name and a price: four fields give two lines of two.
            lines(expense, R.id.new_item, R.id.new_item_recycler_view, "Taxi", "25", "Lunch", "12.50");
            expense.findViewById(R.id.bttn_s_and_c).performClick();
            views.add(next(expense, VExpense.class).getIntent());
        }
        // the vendor's khata: an entry of two lines, then its bill of 1-10/03/2020 (an invoice dated 10/04/2020)
        NKhata khata = Robolectric.buildActivity(NKhata.class).setup().get();
        PurchaseScreens.pickVendor(khata, R.id.add_client, "Crest Mills");
        ((TextView) khata.findViewById(R.id.inv_date)).setText("05/03/2020");
        // Khata lines take a name, a price and a quantity: six fields give two lines of three.
        lines(khata, R.id.add_item, R.id.recycler_view, "Steel Bolt", "12.50", "4", "Hex Nut", "2", "10");
        khata.findViewById(R.id.save_and_continue).performClick();
        // The khata screen finishes once its entry is saved.
        assertTrue(BackEnd.waitFor(khata::isFinishing));
        BGenerate khataBill = Robolectric.buildActivity(BGenerate.class).setup().get();
        khataBill.findViewById(R.id.d_action).performClick();
        Khata.pickDate(2020, 3, 1);
        Khata.pickDate(2020, 3, 10);
        PurchaseScreens.pickVendor(khataBill, R.id.d_action, "Crest Mills");
        ((TextView) khataBill.findViewById(R.id.inv_date)).setText("10/04/2020");
        khataBill.findViewById(R.id.save_and_continue).performClick();
        next(khataBill, VInvoice.class);
        // quote turns each picture blob into a text literal, so picture bytes compare as plain
        // strings.
        String[] stored = {"SELECT * FROM manage_udhar_khata", "SELECT * FROM manage_cv WHERE id NOT IN (11, 12)", // the seeded rows aside
                "SELECT * FROM manage_product WHERE id <> 31", "SELECT * FROM inv_item", "SELECT * FROM bp_item", "SELECT * FROM exp_item",
                "SELECT * FROM manage_invoice", "SELECT * FROM inv_payment", "SELECT *, quote(bp_image) FROM manage_bp",
                "SELECT * FROM bp_payment", "SELECT *, quote(exp_image) FROM manage_exp"};
        List<List<Map<String, String>>> before = new ArrayList<>();
        for (String query : stored) before.add(PurchaseScreens.query(sql, query));
        // The sizes follow the order of the queries. For example, exp_item holds 4 rows, two
        // expenses of two lines each, and manage_invoice holds 2, the invoice plus the khata
        // bill's invoice.
        assertEquals("[2, 1, 3, 4, 2, 4, 2, 1, 1, 1, 2]", before.stream().map(List::size).collect(Collectors.toList()).toString());
        // Typed as day/month/year on the screen, the invoice date is stored as year-month-day.
        assertEquals("2020-03-12", before.get(6).get(0).get("inv_date"));

        // The latest dialog so far is remembered so that the wait below detects the new one sync
        // shows.
        Dialog last = ShadowDialog.getLatestDialog();
        MAppSync sync = Robolectric.buildActivity(MAppSync.class).setup().get();
        assertTrue(BackEnd.waitFor(() -> ShadowDialog.getLatestDialog() != last));
        assertEquals(100, sync.allProgress.getProgress());
        // The query text is the failure message, so a mismatch names its table.
        for (int i = 0; i < stored.length; i++) assertEquals(stored[i], before.get(i), PurchaseScreens.query(sql, stored[i]));
        // the bill and the expenses open again, each showing its picture (the second expense has none)
        assertTrue(shows(Robolectric.buildActivity(VBillPurchase.class, views.get(0)).setup().get().findViewById(R.id.bill_preview)));
        assertTrue(shows(Robolectric.buildActivity(VExpense.class, views.get(1)).setup().get().findViewById(R.id.exp_image)));
        // The second expense had no receipt, so its image view must not show a picture.
        assertFalse(shows(Robolectric.buildActivity(VExpense.class, views.get(2)).setup().get().findViewById(R.id.exp_image)));

        // MInvoice's month filter finds the invoice in March again
        MInvoice list = Robolectric.buildActivity(MInvoice.class).setup().get();
        View progress = list.findViewById(R.id.prg_bar);
        // Loading must finish before the filter changes and again after it, or the count would
        // come from a stale list.
        assertTrue(BackEnd.waitFor(() -> progress.getVisibility() == View.GONE));
        ((Spinner) list.findViewById(R.id.month_spinner)).setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BackEnd.waitFor(() -> progress.getVisibility() == View.GONE));
        // The khata bill's invoice is dated in the following month, so only one invoice is
        // counted.
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.inv_history)).getAdapter().getItemCount());
    }

    @Test
    public void companyWithNoDataOnTheBackEndEndsInsteadOfLooping() throws Exception {
        // A local company with nothing for it on the server.
        localCompany(5);
        selectCompany("5");

        MAppSync sync = Robolectric.buildActivity(MAppSync.class).setup().get();

        assertTrue(BackEnd.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        assertEquals(View.VISIBLE, sync.contentLayout.getVisibility());
        assertEquals(View.GONE, sync.dialogLayout.getVisibility());
        assertEquals("1/0", sync.allCount.getText().toString());
    }

    @Test
    public void unreachableBackEndHidesTheOverlay() throws Exception {
        localCompany(1);
        selectCompany("1");
        // Stopped before the activity is built, so every request fails.
        server.stop();

        MAppSync sync = Robolectric.buildActivity(MAppSync.class).setup().get();

        // The overlay must be hidden even though no reply ever arrives.
        assertTrue(BackEnd.waitFor(() -> sync.dialogLayout.getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, sync.contentLayout.getVisibility());
    }

    @Test
    public void nothingToSyncWithoutCompanyEnds() throws Exception {
        // No company is selected and the server has no data for this test.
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
        // A local client that an offline visit must keep.
        db.getWritableDatabase().insert("manage_cv", null, values("id", "3", "com_id", "1", "c_name", "Kept client"));
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the activity sees itself as offline.
        shadowOf(manager).setActiveNetworkInfo(null);

        // Only setup is run; no request is expected, so nothing is waited for.
        Robolectric.buildActivity(MAppSync.class).setup();

        assertEquals(1, db.countClients("1"));
    }

    /** Lines through a form's item dialog (name, price, then quantity and a tax where the form asks them), shown in its list. */
    private static void lines(Activity form, int openId, int listId, String... fields) throws InterruptedException {
        // Each line takes the first each ids, so 2 fields per line give name and price, 3 add
        // quantity, and 5 add tax name and rate.
        int[] ids = {R.id.item_name, R.id.item_price, R.id.item_quantity, R.id.item_tax_name, R.id.item_tax_rate};
        // Always exactly two lines. With 10 fields, each is 5 and the second line takes fields 5
        // to 9.
        int each = fields.length / 2;
        for (int line = 0; line < 2; line++) {
            form.findViewById(openId).performClick();
            // The latest dialog is the item dialog the click just opened.
            Dialog dialog = ShadowDialog.getLatestDialog();
            for (int i = 0; i < each; i++) ((EditText) dialog.findViewById(ids[i])).setText(fields[line * each + i]);
            dialog.findViewById(R.id.item_save).performClick();
        }
        RecyclerView list = form.findViewById(listId);
        // Waits until the form's list shows both lines.
        assertTrue(BackEnd.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2));
    }

    /** A payment through a document view's record payment (date, amount), saved. */
    private static <T extends Activity> T pay(T view, String date, String amount) throws InterruptedException {
        // Records through NPayment with the first payment method, then waits for the form to start
        // its next screen, which marks the save as done. It returns the document view so the
        // caller can keep its intent.
        view.findViewById(R.id.record_payment).performClick();
        NPayment payment = next(view, NPayment.class);
        ((TextView) payment.findViewById(R.id.pay_date)).setText(date);
        ((Spinner) payment.findViewById(R.id.pay_method)).setSelection(0);
        ((EditText) payment.findViewById(R.id.pay_amount)).setText(amount);
        payment.findViewById(R.id.bttn_submit).performClick();
        assertTrue(BackEnd.waitFor(() -> shadowOf(payment).peekNextStartedActivity() != null));
        return view;
    }

    /** Whether an image view is shown with a picture in it. */
    private static boolean shows(ImageView view) {
        // A visible view holding a drawable of another type, or a bitmap drawable with no bitmap,
        // does not count as showing a picture.
        return view.getVisibility() == View.VISIBLE && view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap() != null;
    }

    /** The screen form starts once the back end has answered (other starts passed over), opened. */
    private static <T extends Activity> T next(Activity form, Class<T> screen) throws InterruptedException {
        // Fails the test if the screen is never started, and otherwise builds it from the intent
        // that started it.
        assertTrue(BackEnd.waitForStart(form, screen));
        return Robolectric.buildActivity(screen, shadowOf(form).getNextStartedActivity()).setup().get();
    }

    private void localCompany(int id) {
        // A local company owned by user 7, the signed-in user.
        db.getWritableDatabase().insert("manage_company", null, values("id", String.valueOf(id), "m_u_id", "7", "c_name", "Asha Traders"));
    }

    private void selectCompany(String id) {
        context.getSharedPreferences("SelectedCompany", Context.MODE_PRIVATE).edit().putString("companyId", id).commit();
    }

    /**
     * LinkedHashMap keeps the pairs in the given order; an odd number of arguments throws.
     */
    private static Map<String, String> row(String... pairs) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) row.put(pairs[i], pairs[i + 1]);
        return row;
    }

    /**
     * Column values for the raw SQLite inserts, given as alternating pairs.
     */
    private static ContentValues values(String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) values.put(pairs[i], pairs[i + 1]);
        return values;
    }
}
