package com.talvaza.invoice.udharkhata;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import database.DatabaseHelper;

/** Data the khata tests share: the owner's session, company 1 and its rows. */
public final class Khata {
    private Khata() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static SQLiteDatabase db() {
        return new DatabaseHelper(context()).getWritableDatabase();
    }

    /** The owner (user 5) signed in with company 1 chosen, no paid plan. */
    public static void session() {
        context().getSharedPreferences("App_Session", Context.MODE_PRIVATE).edit()
                .putString("user_Id", "5").putString("user_MUId", "5").commit();
        context().getSharedPreferences("SelectedCompany", Context.MODE_PRIVATE).edit()
                .putString("companyId", "1").commit();
        row("manage_company", "id", "1", "m_u_id", "5", "c_name", "Acme Traders", "c_addr_country", "India",
                "c_currency", "INR (₹) - Indian rupee", "c_tax_type", "prd");
    }

    /** A row of table with every text column "" except the given column/value pairs. */
    public static void row(String table, String... pairs) {
        SQLiteDatabase db = db();
        Cursor columns = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
        ContentValues values = new ContentValues();
        for (String column : columns.getColumnNames()) {
            if (!column.equals("id") && !column.endsWith("_logo") && !column.endsWith("_seal")
                    && !column.endsWith("_sign") && !column.endsWith("_image")) {
                values.put(column, "");
            }
        }
        columns.close();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        db.insertOrThrow(table, null, values);
    }

    public static void client(String id, String name) {
        row("manage_cv", "id", id, "com_id", "1", "c_name", name, "c_addr_country", "India", "c_mobile", "9800000000",
                "c_addr_line_1", "12 Market Road");
    }

    /** An udhar khata line of company 1. */
    public static void entry(String id, String clientId, String date, String item, String qty, String price) {
        row("manage_udhar_khata", "id", id, "m_u_id", "5", "com_id", "1", "cli_id", clientId, "uk_date", date,
                "uk_proid", "", "uk_item_name", item, "uk_item_qty", qty, "uk_item_price", price);
    }

    /** Sets the date of the open date picker and presses OK. */
    public static void pickDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** One column of a query's rows, joined by "|". */
    public static String column(String sql, String... args) {
        StringBuilder text = new StringBuilder();
        Cursor cursor = db().rawQuery(sql, args);
        while (cursor.moveToNext()) {
            text.append(text.length() > 0 ? "|" : "").append(cursor.getString(0));
        }
        cursor.close();
        return text.toString();
    }

    public static void idle() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A shown date (dd MMM yyyy) in the stored form. */
    public static String convert(String shown) {
        return util.AppUtils.convertDateFormat("dd MMM yyyy", "yyyy-MM-dd", shown);
    }
}
