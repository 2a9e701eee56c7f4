/*
 * Holds the fixtures and steps the payment tests share. It writes the signed-in session and
 * selected company into shared preferences, seeds SQLite rows through DatabaseHelper, and builds
 * server-side payment maps. It reads query results back as maps, fills and submits payment forms,
 * and lays out lists. Most seeding goes through row, which blanks every column first so that
 * callers name only the columns a test depends on.
 */
package com.talvaza.invoice.payment.activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;

import com.talvaza.invoice.R;

import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import database.DatabaseHelper;

import static org.robolectric.Shadows.shadowOf;

/** Data and steps the payment tests share: the owner (user 5), company 1, its clients and vendors. */
final class Payments {
    /**
     * Used as the currency of the company and of every seeded invoice and bill, so due lines
     * render with the rupee symbol.
     */
    static final String INR = "INR (₹) - Indian rupee";

    /**
     * Static helpers only; never instantiated.
     */
    private Payments() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Builds a new DatabaseHelper on the Robolectric application on each call and returns its
     * writable database.
     */
    static SQLiteDatabase db() {
        return new DatabaseHelper(context()).getWritableDatabase();
    }

    /** The owner signed in with company 1 chosen; client 3 and vendor 11 of company 1. */
    static void session() {
        // commit writes synchronously, so the values are in place before any activity under test
        // reads them.
        context().getSharedPreferences("App_Session", Context.MODE_PRIVATE).edit()
                .putString("user_Id", "5").putString("user_MUId", "5").commit();
        context().getSharedPreferences("SelectedCompany", Context.MODE_PRIVATE).edit()
                .putString("companyId", "1").commit();
        row("manage_company", "id", "1", "m_u_id", "5", "c_name", "Acme Traders", "c_addr_country", "India",
                "c_currency", INR, "c_tax_type", "prd");
        row("manage_cv", "id", "3", "com_id", "1", "c_name", "Bright Stores", "c_addr_country", "India");
        row("manage_cv", "id", "11", "com_id", "1", "c_name", "Bright Supplies", "c_addr_country", "India");
    }

    /** A paid plan in the session (nothing in the app stores one). */
    static void paidPlan() {
        context().getSharedPreferences("App_Session", Context.MODE_PRIVATE).edit()
                .putString("user_Sub_Id", "business").putString("user_Sub_Status", "success").commit();
    }

    /** A row with "" in every text column not given. */
    static void row(String table, String... pairs) {
        SQLiteDatabase db = db();
        // LIMIT 0 returns no rows but still exposes the table's column names.
        Cursor columns = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
        ContentValues values = new ContentValues();
        for (String column : columns.getColumnNames()) {
            // id is left unset so that it is either given in pairs or assigned by SQLite; picture
            // columns are also skipped and keep their defaults.
            if (!column.equals("id") && !column.endsWith("_image") && !column.equals("c_logo") && !column.equals("c_seal") && !column.equals("c_sign")) {
                values.put(column, "");
            }
        }
        columns.close();
        // pairs must alternate column and value; an odd count throws
        // ArrayIndexOutOfBoundsException, and a repeated column keeps its last value.
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        // insertOrThrow raises on any constraint failure, such as a duplicate id, so a broken seed
        // fails the test at once.
        db.insertOrThrow(table, null, values);
    }

    /**
     * One line at quantity 1 priced at the total keeps the line sum equal to the header total,
     * which is 100.00 in the tests.
     */
    static void invoice(String id, String companyId, String clientId, String number, String date, String total) {
        row("manage_invoice", "id", id, "m_u_id", "5", "com_id", companyId, "cli_id", clientId, "inv_header", "Invoice",
                "inv_num", number, "inv_date", date, "inv_t_amount", total, "inv_currency", INR);
        row("inv_item", "inv_id", id, "m_u_id", "5", "com_id", companyId, "inv_item_name", "Blue Pen",
                "inv_item_price", total, "inv_item_quty", "1", "inv_item_tax_ids", "", "inv_item_taxes", "{,");
    }

    static void bill(String id, String companyId, String vendorId, String number, String date, String total) {
        row("manage_bp", "id", id, "m_u_id", "5", "com_id", companyId, "ven_id", vendorId, "bp_header", "Bill",
                "bp_num", number, "bp_date", date, "bp_t_amount", total, "bp_currency", INR, "bp_type", "bill");
        row("bp_item", "bp_id", id, "m_u_id", "5", "com_id", companyId, "bp_item_name", "Steel Bolt",
                "bp_item_quty", "1", "bp_item_price", total, "bp_item_discount", "0", "bp_item_taxes", "{,");
    }

    /**
     * Every seeded local payment uses Cash with an empty note.
     */
    static void invoicePayment(String id, String companyId, String invoiceId, String date, String amount) {
        row("inv_payment", "id", id, "m_u_id", "5", "com_id", companyId, "inv_id", invoiceId, "inv_p_date", date,
                "inv_p_amount", amount, "inv_p_method", "Cash", "inv_p_note", "");
    }

    static void billPayment(String id, String companyId, String billId, String date, String amount) {
        row("bp_payment", "id", id, "m_u_id", "5", "com_id", companyId, "bp_id", billId, "bp_p_date", date,
                "bp_p_amount", amount, "bp_p_method", "Cash", "bp_p_note", "");
    }

    /** A payment as the back end's stand-in holds it (table payment or payment_b). */
    static Map<String, String> serverPayment(String documentId, String amount) {
        // The server uses mu_id and c_id rather than the local m_u_id and com_id; no id is set
        // because the server assigns it on insert.
        Map<String, String> row = new HashMap<>();
        row.put("mu_id", "5");
        row.put("c_id", "1");
        row.put("inv_id", documentId);
        row.put("inv_p_amount", amount);
        row.put("inv_p_method", "Cash");
        return row;
    }

    /** The rows of a query as column -> value maps. */
    static List<Map<String, String>> query(String sql, String... args) {
        List<Map<String, String>> rows = new ArrayList<>();
        // args bind the query's ? placeholders in order.
        Cursor cursor = db().rawQuery(sql, args);
        while (cursor.moveToNext()) {
            Map<String, String> row = new HashMap<>();
            for (String column : cursor.getColumnNames()) {
                // Every column is read with getString, so a NULL column becomes null in the map.
                row.put(column, cursor.getString(cursor.getColumnIndex(column)));
            }
            rows.add(row);
        }
        cursor.close();
        return rows;
    }

    /** Fills the payment form (NPayment or UPayment) and submits it. */
    static void submit(android.app.Activity form, String amount, String method) {
        // A null method leaves the spinner as it was. Otherwise each item is compared with equals;
        // when nothing matches the selection is unchanged, and when several match the last one
        // wins.
        if (method != null) {
            Spinner methods = form.findViewById(R.id.pay_method);
            for (int i = 0; i < methods.getAdapter().getCount(); i++) {
                if (method.equals(methods.getAdapter().getItem(i))) {
                    methods.setSelection(i);
                }
            }
            // Idling runs the spinner's selection callbacks before the amount is typed and the
            // form is submitted.
            idle();
        }
        ((EditText) form.findViewById(R.id.pay_amount)).setText(amount);
        form.findViewById(R.id.bttn_submit).performClick();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String today() {
        // The date comes from the default clock in Locale.US, in the same yyyy-MM-dd shape the
        // payment rows hold.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /** Lays the list out so its rows exist. */
    static RecyclerView.ViewHolder rowAt(RecyclerView list, int position) {
        // Without a measure and a layout the list creates no row views, and
        // findViewHolderForAdapterPosition returns null; rows beyond the 2000-pixel height also
        // stay null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position);
    }
}
