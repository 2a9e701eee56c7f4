/*
 * Shared fixtures and screen helpers for the quotation tests. seed builds the local database and
 * marks company 1 as selected. seedQuotation writes one quotation to the backend and mirrors it
 * into InvoiceDb, so screens that read either source agree. The remaining helpers drive
 * Robolectric's paused main looper, force layout so list rows exist, and search a view tree for an
 * exact text.
 */
package com.talvaza.invoice.quotationmgmt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvaza.invoice.clientmgmt.adapter.ClientItem;
import com.talvaza.invoice.companymgmt.adapter.CompanyItem;
import com.talvaza.invoice.database.InvoiceDb;
import com.talvaza.invoice.productmgmt.adapter.ProductItem;
import com.talvaza.invoice.quotationmgmt.quotationhistory.adapter.product.QuoProductItem;
import com.talvaza.invoice.quotationmgmt.quotationhistory.adapter.quotation.QuoHistoryItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import backend.InvApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Data and screen steps shared by the quotation tests: one company, its clients and a product. */
final class QuotationScreens {
    /**
     * Company id as a string, the form the item constructors and the preference both take.
     */
    static final String COMPANY = "1";
    static final String CURRENCY = "USD ($) - U.S. dollar";

    private QuotationScreens() {
    }

    /** Company 1 "Acme Traders" (selected), clients 5 "Bright Stores" and 6 "Crest Mart", product 3 "Blue Pen" ("Gel pen, blue") at 10. */
    static InvoiceDb seed() {
        // The database is built on the Robolectric application context, so each test starts from
        // an empty store that seed fills.
        Context context = RuntimeEnvironment.getApplication();
        InvoiceDb db = new InvoiceDb(context);
        db.addCompany(new CompanyItem(1, "", "Acme Traders", "12 Market Road", "", "", "Austin", "73301", "United States", "TX",
                "acme@example.com", "", "5550100", "", null, CURRENCY, "7", "0"));
        db.addClient(new ClientItem(5, COMPANY, "Bright Stores", "", "bright@example.com", "", "", "Ann", "Lee",
                "4 Hill Street", "", "", "Dallas", "75001", "United States", "TX", "", "0"));
        db.addClient(new ClientItem(6, COMPANY, "Crest Mart", "", "", "", "", "", "",
                "", "", "", "Houston", "77001", "United States", "TX", "", "0"));
        db.addProduct(new ProductItem(3, COMPANY, "Blue Pen", "Gel pen, blue", "1", "10", "0"));
        // commit writes the preference before returning, so an activity created right after seed
        // already sees company 1 as selected.
        context.getSharedPreferences("SelectedCompany", Context.MODE_PRIVATE).edit()
                .putString("companyId", COMPANY).putString("position", "0").commit();
        return db;
    }

    /**
     * A quotation for the given client, on the stand-in and in InvoiceDb under the same id: 2 Blue
     * Pens at 10 and 1 Ink at 5, Tax 10% (2.5), total 27.5. Returns its id.
     */
    static String seedQuotation(InvApiServer server, InvoiceDb db, String serial, String clientId) {
        // LinkedHashMap keeps the columns in the order they are put.
        Map<String, String> row = new LinkedHashMap<>();
        row.put("comp_id", COMPANY);
        row.put("cli_id", clientId);
        row.put("inv_no", serial);
        row.put("inv_poso_no", "PO-9");
        row.put("inv_date", "05/12/2020");
        row.put("inv_payment_due", "20/12/2020");
        row.put("inv_gst_1", "VAT");
        row.put("inv_tgst_1", "2.5");
        row.put("inv_t_amount", "27.5");
        row.put("inv_currency", CURRENCY);
        row.put("inv_note", "Valid 15 days");
        // Items are separated by "|" and their fields by ",", so this holds the two items also
        // stored locally below.
        row.put("prodDetails", "Blue Pen,Gel pen, blue,2,10|Ink,,1,5|");
        // The backend assigns the id, so the local rows are written only after it exists;
        // Integer.parseInt throws if it is not numeric.
        String id = server.insert("quotation", row).get("id");
        db.addQuotationHistoryData(new QuoHistoryItem(Integer.parseInt(id), COMPANY, clientId, "Quotation", serial, "PO-9",
                "05/12/2020", "20/12/2020", "VAT", "", "", "2.5", "", "", "27.5", CURRENCY, "Valid 15 days", "0"));
        // Product rows are keyed by the same quotation id as the history row, so the screen can
        // gather them as that quotation's items.
        db.addQuotationProductData(new QuoProductItem(id, COMPANY, "Blue Pen", "Gel pen, blue", "2", "10", "0"));
        db.addQuotationProductData(new QuoProductItem(id, COMPANY, "Ink", "", "1", "5", "0"));
        return id;
    }

    /**
     * Advances the paused main looper by the given time, running every task due within it.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The activity the given one started last, created and shown. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // The started intent is removed from the queue here, so calling next twice needs two
        // starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup drives the new activity through create, start and resume, and the 50 ms idle then
        // runs work it posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(50);
        return activity;
    }

    /** The popup shown last (they show 100 ms after they are asked for), laid out. */
    static View popup() {
        // 150 ms covers the delay before a popup appears, with some margin.
        idle(150);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        View content = popup.getContentView();
        layout(content);
        return content;
    }

    static void layout(View view) {
        // 720 px is 360dp at xhdpi; the height may grow up to 4000 px, so rows below that are not
        // created.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        // Views only place their children in layout, so a RecyclerView has no row views until this
        // runs.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /** Row number of a list, laid out first. */
    static View row(RecyclerView list, int index) {
        layout(list);
        // Returns null when the list has fewer laid-out rows than index + 1.
        return list.getChildAt(index);
    }

    /** The row of a list showing the given text. */
    static View rowWith(RecyclerView list, String text) {
        // Only rows that fit in the layout height are searched; the loop fails with an
        // AssertionError rather than returning null.
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    static String text(Activity activity, int id) {
        // Fails with a ClassCastException when the id is not a TextView, and a
        // NullPointerException when the activity has no such view.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether a view of the activity (a snackbar too) shows the given text. */
    static boolean shows(Activity activity, String text) {
        // The idle lets a pending snackbar or refresh attach before the decor view is searched.
        idle(50);
        return find(activity.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search for a TextView whose whole text equals text; a substring does not match.
     */
    private static boolean find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (find(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
