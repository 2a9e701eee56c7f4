/*
 * Static helpers shared by the client tests, covering the selected company, rows in both stores
 * and the Snackbar a screen shows. A test builds a full server-side client map, passes it to the
 * server's insert, and feeds the returned row, which carries the server's generated id, to
 * localCopy so the server and local rows share one id. After the screen acts, the local table and
 * the Snackbar text are read back for the assertions. The company choice is written to shared
 * preferences before any activity is built, since the screens read it from there.
 */
package com.talvaza.invoice.clientmgmt;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvaza.invoice.clientmgmt.adapter.ClientItem;
import com.talvaza.invoice.database.InvoiceDb;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Shared set-up for the client screens' tests: the selected company and rows in both stores. */
final class Clients {
    private Clients() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** What a chosen company in ManageCompany leaves behind; the first-run hint is marked as seen. */
    static void selectCompany(String companyId) {
        // commit writes synchronously, so the values are in place before the next activity is
        // built.
        context().getSharedPreferences("SelectedCompany", 0).edit()
                .putString("companyId", companyId).putString("position", "0").commit();
        context().getSharedPreferences("Single_Tap_Manage_Client", 0).edit().putBoolean("isFinished", true).commit();
    }

    /** The fields client_register.php takes, for a client of the company. */
    static Map<String, String> serverRow(String companyId, String name, String city, String country) {
        // LinkedHashMap keeps insertion order; every field the form sends is present, empty where
        // the test does not care.
        Map<String, String> row = new LinkedHashMap<>();
        row.put("c_id", companyId);
        row.put("c_name", name);
        row.put("c_taxid", "");
        // The email is derived from the name, lowercased with spaces removed, so different names
        // get different addresses, while mobile and first name are the same for every row.
        row.put("c_email", "info@" + name.toLowerCase().replace(" ", "") + ".example");
        row.put("c_phone", "");
        row.put("c_mobile", "9800000001");
        row.put("c_fname", "Ravi");
        row.put("c_lname", "");
        row.put("c_addr_line_1", "");
        row.put("c_addr_line_2", "");
        row.put("c_addr_locality", "");
        row.put("c_addr_city", city);
        row.put("c_addr_zip", "");
        row.put("c_addr_country", country);
        row.put("c_addr_state", "");
        row.put("c_website", "");
        return row;
    }

    /** The local copy of a stored server row, as AddClient writes it. */
    static ClientItem localCopy(Map<String, String> row) {
        // row must hold an id, as the server's insert result does; Integer.parseInt throws
        // NumberFormatException on a missing or non-numeric id, and the last argument is always
        // "0".
        ClientItem item = new ClientItem(Integer.parseInt(row.get("id")), row.get("c_id"), row.get("c_name"),
                row.get("c_taxid"), row.get("c_email"), row.get("c_phone"), row.get("c_mobile"), row.get("c_fname"),
                row.get("c_lname"), row.get("c_addr_line_1"), row.get("c_addr_line_2"), row.get("c_addr_locality"),
                row.get("c_addr_city"), row.get("c_addr_zip"), row.get("c_addr_country"), row.get("c_addr_state"),
                row.get("c_website"), "0");
        // The item keeps the server's id, which later local reads show as the row id.
        new InvoiceDb(context()).addClient(item);
        return item;
    }

    /** "id name city" of every local client row, id order. */
    static List<String> localRows() {
        List<String> rows = new ArrayList<>();
        // Each string joins id, com_id, name and city with single spaces, so a row with id 3 in
        // company 1 reads "3 1 <name> <city>"; the cursor is closed once all rows are read.
        Cursor c = new InvoiceDb(context()).getReadableDatabase()
                .rawQuery("SELECT id, com_id, c_name, c_addr_city FROM inv_manage_client ORDER BY id", null);
        while (c.moveToNext()) {
            rows.add(c.getInt(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getString(3));
        }
        c.close();
        return rows;
    }

    /** The text of the Snackbar the screen shows, or null. */
    static String snackbar(Activity activity) {
        // Idling first lets a Snackbar posted by the click appear; the view is then looked up by
        // the design library's snackbar_text id anywhere under the decor view.
        shadowOf(Looper.getMainLooper()).idle();
        View bar = find(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_text);
        return bar == null ? null : ((TextView) bar).getText().toString();
    }

    /**
     * Depth-first search returning the first view with the id, checking a view before its children
     * and children in index order; null when nothing matches.
     */
    private static View find(View view, int id) {
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
