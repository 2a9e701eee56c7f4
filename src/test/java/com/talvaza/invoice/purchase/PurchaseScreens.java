/*
 * Shared fixtures for the purchase tests. seed writes the session and selected company into shared
 * preferences and puts a company, two vendors and one product into the app's own SQLite database.
 * insert and query read and write that database as plain text, and next hands over from one
 * activity to the one it started. The dialog helpers open a dialog by clicking a button on the
 * screen, then fill fields or pick entries in the latest dialog Robolectric reports.
 */
package com.talvaza.invoice.purchase;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvaza.invoice.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import database.DatabaseHelper;

import static org.robolectric.Shadows.shadowOf;

/** Data and steps shared by the purchase order and bill tests. */
public final class PurchaseScreens {
    public static final String COMPANY = "1";
    /**
     * The vendor ids are referenced as ven_id by the bills and orders the tests insert.
     */
    public static final String VENDOR_IN = "11";
    public static final String VENDOR_UK = "12";

    private PurchaseScreens() {
    }

    /** The owner signed in, company 1 selected, with two vendors (one in India, one in the "UK"). */
    public static SQLiteDatabase seed() {
        Context context = RuntimeEnvironment.getApplication();
        // The session user and the owner id share 7, matching the m_u_id of every row seeded
        // below.
        context.getSharedPreferences("App_Session", Context.MODE_PRIVATE).edit()
                .putString("user_Id", "7").putString("user_MUId", "7").commit();
        context.getSharedPreferences("SelectedCompany", Context.MODE_PRIVATE).edit().putString("companyId", COMPANY).commit();
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        insert(db, "manage_company", "id", COMPANY, "m_u_id", "7", "c_name", "Acme Traders", "c_addr_city", "Pune",
                "c_addr_country", "India", "c_gst_tax_num", "27AAACA1234", "c_tax_type", "prd");
        insert(db, "manage_cv", "id", VENDOR_IN, "m_u_id", "7", "com_id", COMPANY, "c_name", "Bright Supplies",
                "c_addr_country", "India", "c_gst_tax_num", "29BBBCB5678", "c_addr_city", "Bengaluru");
        insert(db, "manage_cv", "id", VENDOR_UK, "m_u_id", "7", "com_id", COMPANY, "c_name", "London Parts Ltd",
                "c_addr_country", "UK", "c_gst_tax_num", "GB123456", "c_addr_city", "London");
        insert(db, "manage_product", "id", "31", "m_u_id", "7", "com_id", COMPANY, "p_code", "BLT", "p_name", "Steel Bolt",
                "p_description", "", "p_quantity", "100", "p_price", "12.50");
        return db;
    }

    /** A row with "" in every column not given (the screens read every column as text). */
    public static void insert(SQLiteDatabase db, String table, String... pairs) {
        ContentValues values = new ContentValues();
        // LIMIT 0 returns no rows but still names every column, which gives the table's columns
        // without reading data.
        Cursor columns = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
        for (String column : columns.getColumnNames()) {
            // id is left out so SQLite assigns it unless a pair gives one. The image, logo, seal
            // and sign columns are left unset rather than filled with text.
            if (!column.equals("id") && !column.endsWith("_image") && !column.equals("c_logo") && !column.equals("c_seal") && !column.equals("c_sign")) {
                values.put(column, "");
            }
        }
        columns.close();
        // pairs alternates column and value, so an odd count throws out of bounds. A pair
        // overrides the empty default for its column.
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        // insertOrThrow raises on a constraint failure, such as a repeated id, instead of
        // returning -1.
        db.insertOrThrow(table, null, values);
    }

    /** The rows of a query as column -> value maps. */
    public static List<Map<String, String>> query(SQLiteDatabase db, String sql, String... args) {
        List<Map<String, String>> rows = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            Map<String, String> row = new HashMap<>();
            for (String column : cursor.getColumnNames()) {
                // Blob columns are skipped and so are absent from the map, while a NULL text
                // column maps to null.
                if (cursor.getType(cursor.getColumnIndex(column)) != Cursor.FIELD_TYPE_BLOB) {
                    row.put(column, cursor.getString(cursor.getColumnIndex(column)));
                }
            }
            rows.add(row);
        }
        cursor.close();
        return rows;
    }

    /** Starts the activity the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // taken only once. Callers that only need to know one was started peek instead.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails with the intent in the message when nothing was started or a different activity
        // was.
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " started, got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Picks the vendor of that name in the open vendor dialog. */
    public static void pickVendor(Activity screen, int openId, String name) {
        screen.findViewById(openId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.client_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Adapter items are compared by equality with the name, and the first match is clicked
            // with its position also passed as the row id.
            if (name.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no vendor " + name);
    }

    /** Adds a line through the item dialog: the stored product's name, price and quantity, and a tax. */
    public static void addItem(Activity screen, String name, String price, String quantity, String taxName, String taxRate) {
        screen.findViewById(R.id.new_item).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.item_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.item_price)).setText(price);
        ((EditText) dialog.findViewById(R.id.item_quantity)).setText(quantity);
        ((EditText) dialog.findViewById(R.id.item_tax_name)).setText(taxName);
        ((EditText) dialog.findViewById(R.id.item_tax_rate)).setText(taxRate);
        dialog.findViewById(R.id.item_save).performClick();
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    public static RoboMenuItem menu(int id) {
        return new RoboMenuItem(id);
    }

    /** Picks the entry of that id (1: Edit, 2: make a bill) in the menu of a purchase list's only row. */
    public static void rowMenu(Activity list, int listId, int itemId) throws InterruptedException {
        android.support.v7.widget.RecyclerView rows = list.findViewById(listId);
        // Waits for the list to load and requires exactly one row, so position 0 is that row.
        org.junit.Assert.assertTrue(testing.BackEnd.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1));
        // Measuring and laying out the list makes it create its view holders; without this the
        // holder at position 0 would be null.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.doc_menu).performClick();
        android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called with the popup's own item for that id, as tapping the entry
        // would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    /** Adds a document tax through the tax dialog (name and percent). */
    public static void addDocumentTax(Activity screen, String name, String rate) {
        screen.findViewById(R.id.add_tax).performClick();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> fields = new ArrayList<>();
        // The fields are looked up without ids and taken in hierarchy order: the first is the
        // name, the second the rate.
        collect(dialog.getWindow().getDecorView(), fields);
        fields.get(0).setText(name);
        fields.get(1).setText(rate);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work the positive button posted, so the form has handled the
        // tax before the caller reads it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first, visiting children in index order, so fields come out in the order they appear
     * in the hierarchy.
     */
    private static void collect(View view, List<EditText> fields) {
        if (view instanceof EditText) {
            fields.add((EditText) view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), fields);
            }
        }
    }
}
