/*
 * Shared fixtures for the company-management tests: they build CompanyItem objects and back-end
 * company maps, store the logged-in user and the selected company in shared preferences, seed and
 * read InvoiceDb tables, and drive a list row's popup. Every helper works on the Robolectric
 * application from context(), and each db() call opens a new InvoiceDb on it, so rows written by
 * insert are the ones column and the screens under test read back. rowAction depends on row to lay
 * the list out first and on idle to let the popup appear before it is read.
 */
package com.talvaza.invoice.companymgmt;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import com.talvaza.invoice.R;
import com.talvaza.invoice.companymgmt.adapter.CompanyItem;
import com.talvaza.invoice.database.InvoiceDb;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Rows for the older generation's local database (InvoiceDb) and the row-popup steps the tests share. */
public final class OldGen {
    private OldGen() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static InvoiceDb db() {
        return new InvoiceDb(context());
    }

    public static CompanyItem company(int id, String name, String userId) {
        return new CompanyItem(id, "", name, "", "", "", "", "", "India", "", name.toLowerCase().replace(' ', '.') + "@example.com",
                "", "98765 43210", "", null, "INR (₹) - Indian rupee", userId, "0");
    }

    /**
     * commit writes synchronously, so the user id is stored before the next activity is built and
     * reads it.
     */
    public static void session(String userId) {
        context().getSharedPreferences("App_Session", 0).edit().putString("user_Id", userId).commit();
    }

    /**
     * Besides the company id, the list position is always stored as "0".
     */
    public static void select(String companyId) {
        context().getSharedPreferences("SelectedCompany", 0).edit()
                .putString("companyId", companyId).putString("position", "0").commit();
    }

    /** A back-end row from "column", "value" pairs. */
    public static Map<String, String> row(String... columnValues) {
        // Pairs are read two at a time; the LinkedHashMap keeps the given column order, a repeated
        // column keeps its first place but takes the last value, and an odd number of arguments
        // throws ArrayIndexOutOfBoundsException on the last key.
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < columnValues.length; i += 2) {
            row.put(columnValues[i], columnValues[i + 1]);
        }
        return row;
    }

    /** A company row as the back end keeps it. */
    public static Map<String, String> serverCompany(String userId, String name) {
        return row("u_id", userId, "c_id", "", "c_name", name, "c_logo", "", "c_addr_line_1", "", "c_addr_line_2", "",
                "c_addr_locality", "", "c_addr_city", "Pune", "c_addr_zip", "", "c_addr_country", "India", "c_addr_state", "",
                "c_email", "office@example.com", "c_phone", "", "c_mobile", "98765 43210", "c_website", "",
                "c_currency", "INR (₹) - Indian rupee");
    }

    /** Inserts a row into an InvoiceDb table from "column", "value" pairs. */
    public static void insert(String table, String... columnValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnValues.length; i += 2) {
            values.put(columnValues[i], columnValues[i + 1]);
        }
        SQLiteDatabase db = db().getWritableDatabase();
        // insertOrThrow raises SQLException on a constraint failure instead of returning -1, so a
        // bad seed fails the test at once.
        db.insertOrThrow(table, null, values);
    }

    /** The values of one column, in id order, of the rows matching where (bound to args). */
    public static List<String> column(String table, String column, String where, String... args) {
        List<String> values = new ArrayList<>();
        // Table, column and where are pasted into the SQL while args bind to its ? placeholders:
        // column("company", "c_name", "u_id = ?", "7") runs SELECT c_name FROM company WHERE u_id
        // = ? ORDER BY id, and a null where drops the WHERE clause; the table needs an id column.
        Cursor cursor = db().getReadableDatabase().rawQuery(
                "SELECT " + column + " FROM " + table + (where == null ? "" : " WHERE " + where) + " ORDER BY id", args);
        while (cursor.moveToNext()) {
            // Only the first selected column is read; no matching rows gives an empty list.
            values.add(cursor.getString(0));
        }
        cursor.close();
        return values;
    }

    public static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs every task due by then,
        // delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps a list row's action button and then edit or delete in the popup it opens. */
    public static void rowAction(Activity activity, int recyclerId, int position, int actionButtonId, int popupButtonId) {
        row(activity, recyclerId, position).findViewById(actionButtonId).performClick();
        // Gives the popup 200 ms to show; getLatestPopupWindow is the last one the application
        // showed, and is null if the click opened none.
        idle(200);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(popupButtonId).performClick();
    }

    /** The row view at a position of a list, laid out. */
    public static View row(Activity activity, int recyclerId, int position) {
        RecyclerView list = activity.findViewById(recyclerId);
        // An exact 1080 by 1920 px measure and layout make the RecyclerView bind its visible rows;
        // without them, or for a position below that height, findViewHolderForAdapterPosition
        // returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Popup item ids to pass as rowAction's popupButtonId.
     */
    public static final int EDIT = R.id.edit;
    public static final int DELETE = R.id.delete;
}
