/*
 * Gives the sales tests a signed-in owner and company 1, plus helpers that write rows straight
 * into the database that DatabaseHelper opens. session() must run first, since it also stores the
 * company 1 row. client() and invoice() then add contacts, invoice headers and their lines through
 * row(), while idle(), texts() and logo() read back what the screens posted or stored.
 */
package com.talvaza.invoice.sales.invoice.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import database.DatabaseHelper;

import static org.robolectric.Shadows.shadowOf;

/** Data the sales tests share: the owner's session, company 1 and its rows. */
final class Sales {
    private Sales() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static SQLiteDatabase db() {
        return new DatabaseHelper(context()).getWritableDatabase();
    }

    /** The owner (user 5) signed in with company 1 chosen, no paid plan, storage permission granted. */
    static void session() {
        // Storage permission is granted up front, so a check of that permission in the app passes.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The user id and the owner id are both 5: the owner signs in.
        context().getSharedPreferences("App_Session", Context.MODE_PRIVATE).edit()
                .putString("user_Id", "5").putString("user_MUId", "5").commit();
        context().getSharedPreferences("SelectedCompany", Context.MODE_PRIVATE).edit()
                .putString("companyId", "1").commit();
        // c_logo, c_seal and c_sign are not written, so company 1 starts without them.
        row("manage_company", "id", "1", "m_u_id", "5", "c_name", "Acme Traders", "c_addr_country", "India",
                "c_currency", "INR (₹) - Indian rupee", "c_tax_type", "prd");
    }

    /** A row of table with every text column "" except the given column/value pairs. */
    static void row(String table, String... pairs) {
        // Works like Reports.row, except that only the columns named exactly c_logo, c_seal and
        // c_sign are left out; every other column gets "" before the pairs are applied.
        SQLiteDatabase db = db();
        Cursor columns = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
        ContentValues values = new ContentValues();
        for (String column : columns.getColumnNames()) {
            if (!column.equals("id") && !column.equals("c_logo") && !column.equals("c_seal") && !column.equals("c_sign")) {
                values.put(column, "");
            }
        }
        columns.close();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        db.insertOrThrow(table, null, values);
    }

    /**
     * A client of company 1 with India as its country and every other column empty.
     */
    static void client(String id, String name) {
        row("manage_cv", "id", id, "com_id", "1", "c_name", name, "c_addr_country", "India");
    }

    /** An invoice of company 1 with one line per {name, price, quantity, tax %, payload}. */
    static void invoice(String id, String clientId, String number, String date, String total, String[]... lines) {
        row("manage_invoice", "id", id, "m_u_id", "5", "com_id", "1", "cli_id", clientId, "inv_header", "Invoice",
                "inv_num", number, "inv_date", date, "inv_payment_due_date", "30/06/2024", "inv_t_amount", total,
                "inv_currency", "INR (₹) - Indian rupee");
        // Each line array needs five entries: name, price, quantity, the value stored in
        // inv_item_tax_ids, and the tax payload; a shorter array throws.
        for (String[] line : lines) {
            row("inv_item", "inv_id", id, "m_u_id", "5", "com_id", "1", "inv_item_name", line[0],
                    "inv_item_price", line[1], "inv_item_quty", line[2], "inv_item_tax_ids", line[3], "inv_item_taxes", line[4]);
        }
    }

    /** Company 1's stored logo, or null. */
    static byte[] logo() {
        // try-with-resources closes the cursor; with no company 1 row the result is null.
        try (Cursor cursor = db().rawQuery("SELECT c_logo FROM manage_company WHERE id = '1'", null)) {
            return cursor.moveToFirst() ? cursor.getBlob(0) : null;
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of every TextView under view, in order. */
    static List<String> texts(View view) {
        // Views that are not VISIBLE are skipped with their children, and each text is its own
        // entry, so tests can match whole texts or prefixes.
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * The decor view is the root of the dialog's window, so texts(content(dialog)) covers the
     * whole dialog.
     */
    static View content(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }
}
