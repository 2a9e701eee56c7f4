/*
 * Builds the shared fixtures and screen steps for the invoice tests. seed fills a fresh InvoiceDb
 * and records the company as selected in SharedPreferences. seedInvoice adds one invoice to the
 * InvApiServer first and then copies it into InvoiceDb under the id the server returned, so both
 * sides refer to the same invoice. The step helpers advance the main looper, turn the last started
 * intent into a built activity, lay out popups and list rows so their children exist, and search a
 * window for a given text. Tests call seed before seedInvoice, and call next only after a screen
 * has started something.
 */
package com.talvaza.invoice.invoicemgmt;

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
import com.talvaza.invoice.invoicemgmt.invoicehistory.adapter.invoice.InvHistoryItem;
import com.talvaza.invoice.invoicemgmt.invoicehistory.adapter.product.InvProductItem;
import com.talvaza.invoice.productmgmt.adapter.ProductItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import backend.InvApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Data and screen steps shared by the invoice tests: one company, its client and a product. */
final class InvoiceScreens {
    /**
     * The company id is kept as a string and used as comp_id in every seeded row and query.
     */
    static final String COMPANY = "1";
    static final String CURRENCY = "INR (₹) - Indian rupee";

    private InvoiceScreens() {
    }

    /** Company 1 "Acme Traders" (selected), client 5 "Bright Stores", product 3 "Blue Pen" ("Gel pen, blue") at 10. */
    static InvoiceDb seed() {
        Context context = RuntimeEnvironment.getApplication();
        InvoiceDb db = new InvoiceDb(context);
        db.addCompany(new CompanyItem(1, "", "Acme Traders", "12 Market Road", "", "", "Pune", "411001", "India", "MH",
                "acme@example.com", "", "9800000000", "", null, CURRENCY, "7", "0"));
        db.addClient(new ClientItem(5, COMPANY, "Bright Stores", "", "bright@example.com", "", "", "Ravi", "Kumar",
                "4 Hill Street", "", "", "Mumbai", "400001", "India", "MH", "", "0"));
        db.addProduct(new ProductItem(3, COMPANY, "Blue Pen", "Gel pen, blue", "1", "10", "0"));
        // commit writes synchronously, so screens built right after this read the selection;
        // position "0" is the first entry.
        context.getSharedPreferences("SelectedCompany", Context.MODE_PRIVATE).edit()
                .putString("companyId", COMPANY).putString("position", "0").commit();
        return db;
    }

    /**
     * Invoice INV-7 for Bright Stores, on the stand-in and in InvoiceDb under the same id: 2 Blue
     * Pens at 10, GST 18% (3.6), total 23.6. Returns its id.
     */
    static String seedInvoice(InvApiServer server, InvoiceDb db) {
        // LinkedHashMap keeps the columns in the order they are put.
        Map<String, String> row = new LinkedHashMap<>();
        row.put("comp_id", COMPANY);
        row.put("cli_id", "5");
        row.put("inv_no", "INV-7");
        row.put("inv_poso_no", "PO-1");
        row.put("inv_date", "05/12/2020");
        row.put("inv_payment_due", "20/12/2020");
        row.put("inv_gst_1", "GST");
        row.put("inv_tgst_1", "3.6");
        row.put("inv_t_amount", "23.6");
        row.put("inv_currency", CURRENCY);
        row.put("inv_note", "Thanks");
        // The server assigns the id, and the line row and both local rows below reuse it.
        String id = server.insert("invoice", row).get("id");
        Map<String, String> item = new LinkedHashMap<>();
        item.put("inv_id", id);
        item.put("inv_p_name", "Blue Pen");
        item.put("inv_p_description", "Gel pen, blue");
        item.put("inv_p_quty", "2");
        item.put("inv_p_price", "10");
        server.insert("invoice_item", item);
        // The local header reuses the parsed server id, so the list screens and the server rows
        // point to the same invoice.
        db.addInvoiceHistoryData(new InvHistoryItem(Integer.parseInt(id), COMPANY, "5", "INV-7", "PO-1", "05/12/2020",
                "20/12/2020", "GST", "", "", "3.6", "", "", "23.6", CURRENCY, "Thanks", "0"));
        db.addInvoiceProductData(new InvProductItem(id, COMPANY, "Blue Pen", "Gel pen, blue", "2", "10", "0"));
        return id;
    }

    static void idle(long millis) {
        // idleFor runs the main-looper tasks that fall due within that span of simulated time,
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The activity the given one started last, created and shown. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // activity can be taken only once; code that waits uses peek to leave it in place.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the same intent hands its extras to the new activity; setup takes it
        // through create, start and resume.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // A short idle lets work posted during creation run before the test touches the screen.
        idle(50);
        return activity;
    }

    /** The popup shown last (they show 100 ms after they are asked for), laid out. */
    static View popup() {
        idle(150);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        View content = popup.getContentView();
        layout(content);
        return content;
    }

    static void layout(View view) {
        // A width of exactly 720 and a height of up to 4000 let a RecyclerView lay out its rows;
        // without measure and layout it has no children and getChildAt returns null.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /** Row number of a list, laid out first. */
    static View row(RecyclerView list, int index) {
        layout(list);
        // The index counts laid-out children, not adapter positions, so it matches the adapter
        // only while every row fits in 4000 px and the list is not scrolled.
        return list.getChildAt(index);
    }

    /** The text of the snackbar (or any view) showing the given text in the activity, or null. */
    static String shownText(Activity activity, String text) {
        // The idle lets a snackbar posted by the click be attached before the tree is searched.
        idle(50);
        return find(activity.getWindow().getDecorView(), text);
    }

    private static String find(View view, String text) {
        // Searches depth-first; contentEquals compares the characters of any CharSequence, spanned
        // text included, and the given string is returned rather than the view's own text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return text;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
