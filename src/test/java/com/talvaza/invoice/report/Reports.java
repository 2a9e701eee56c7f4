/*
 * Prepares the database and preferences that the report screens read, and drives those screens the
 * way a user would. data() clears FileProvider's cached roots, signs in through session() and
 * fills tables through row() and invoice(). open() then walks from Dashboard through the report
 * menu to one built report screen, and rows(), texts() and export() read what it shows or writes.
 * All of them share the Robolectric application: its App_Session and SelectedCompany preferences
 * and the database that DatabaseHelper opens. Seeding must come before open(), because the screens
 * are set up and idled inside it.
 */
package com.talvaza.invoice.report;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.talvaza.invoice.R;
import com.talvaza.invoice.dashboard.activity.Dashboard;
import com.talvaza.invoice.report.activity.MReport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import database.DatabaseHelper;
import testing.BackEnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The report tests' data and steps: the owner (user 5) with company 1 chosen, its documents of
 * the financial year 2020-21, and a second company whose rows no report of company 1 may show.
 */
final class Reports {
    private Reports() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Opens a new DatabaseHelper on every call; all of them reach the same database of the
     * application context, so rows written through one call are seen through the next.
     */
    static SQLiteDatabase db() {
        return new DatabaseHelper(context()).getWritableDatabase();
    }

    /**
     * Stores userId as the signed-in user under the fixed owner id 5 and chooses company 1. With
     * "5" the user is the owner; with any other id, such as "7", the two ids differ. Each call
     * also resets the chosen company to 1.
     */
    static void session(String userId) {
        context().getSharedPreferences("App_Session", Context.MODE_PRIVATE).edit()
                .putString("user_Id", userId).putString("user_MUId", "5").commit();
        context().getSharedPreferences("SelectedCompany", Context.MODE_PRIVATE).edit()
                .putString("companyId", "1").commit();
    }

    /** A row of table with every text column "" except the given column/value pairs. */
    static void row(String table, String... pairs) {
        SQLiteDatabase db = db();
        // A LIMIT 0 query returns the column names and no rows; table goes into the SQL as given,
        // so it must name an existing table.
        Cursor columns = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
        ContentValues values = new ContentValues();
        for (String column : columns.getColumnNames()) {
            // id and the image columns stay out of the insert, so they take the table's default
            // unless a pair sets them.
            if (!column.equals("id") && !column.endsWith("_logo") && !column.endsWith("_seal")
                    && !column.endsWith("_sign") && !column.endsWith("_image")) {
                values.put(column, "");
            }
        }
        columns.close();
        // Pairs are applied after the defaults, so a given column replaces its ""; an odd number
        // of arguments makes pairs[i + 1] run past the end.
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        // Throws on a failed insert, such as a second row with the same id, where insert() would
        // return -1.
        db.insertOrThrow(table, null, values);
    }

    /** Company 1's clients, vendor, products, invoices, payments, bill, expense, order and quotations. */
    static void data() throws Exception {
        // FileProvider keeps each authority's roots in a static cache; every test has its own
        // files folder, so the cache of an earlier test is dropped.
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, so it is made accessible and then read with a null
        // instance.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // Signed in as the owner: the user id and the owner id are both 5.
        session("5");
        row("manage_company", "id", "1", "m_u_id", "5", "c_name", "Acme Traders");
        // Company 2 has the same owner 5, so its rows differ from company 1's only in com_id.
        row("manage_company", "id", "2", "m_u_id", "5", "c_name", "Other Works");
        // Contact 6 is the ven_id of the bill and the purchase order, 3 and 4 are the cli_id of
        // invoices and quotations, and 9 belongs to company 2.
        row("manage_cv", "id", "3", "com_id", "1", "c_name", "Bright Stores", "c_email", "buy@bright.example",
                "c_mobile", "9800000001", "c_addr_line_1", "4 Hill Road", "c_addr_city", "Pune", "c_addr_country", "India",
                "c_gst_tax_num", "27ABCDE1234F1Z5");
        row("manage_cv", "id", "4", "com_id", "1", "c_name", "Crest Mart", "c_phone", "020-555", "c_addr_country", "India");
        row("manage_cv", "id", "6", "com_id", "1", "c_name", "Delta Supplies", "c_addr_country", "India");
        row("manage_cv", "id", "9", "com_id", "2", "c_name", "Far Client");
        row("manage_product", "id", "11", "com_id", "1", "p_name", "Blue Pen", "p_code", "BP1", "p_quantity", "100", "p_price", "10");
        row("manage_product", "id", "12", "com_id", "1", "p_name", "Red Ink", "p_code", "RI1", "p_quantity", "20", "p_price", "50");
        row("manage_tax", "id", "1", "com_id", "1", "tax_name", "CGST", "tax_rate", "9");
        // Each total is price times quantity plus the amounts in the tax payload: 101 is 10 × 10 +
        // 9.00 + 9.00 = 118.00, 102 is 50 × 2 + 5.00 = 105.00, 103 is 20 × 10 + 18.00 + 18.00 =
        // 236.00, and 104 is 25 × 2 = 50.00 with no taxes.
        invoice("101", "1", "3", "1", "2020-05-10", "118.00", "Blue Pen", "10", "10", "{,CGST@9@9.00,SGST@9@9.00,");
        invoice("102", "1", "4", "2", "2020-06-15", "105.00", "Red Ink", "50", "2", "{,VAT@5@5.00,");
        invoice("103", "1", "3", "3", "2020-07-01", "236.00", "Blue Pen", "20", "10", "{,CGST@9@18.00,SGST@9@18.00,");
        invoice("104", "1", "4", "4", "2021-01-10", "50.00", "Red Ink", "25", "2", "");
        invoice("201", "2", "9", "1", "2020-05-10", "999.00", "Blue Pen", "10", "5", "{,CGST@9@9.00,");
        // Invoice 101 is paid 50.00 + 68.00 = 118.00 and 102 is paid 105.00, both in full; 103 and
        // 104 have no payments.
        row("inv_payment", "id", "1", "com_id", "1", "inv_id", "101", "inv_p_date", "2020-05-20", "inv_p_amount", "50.00", "inv_p_method", "Cash");
        row("inv_payment", "id", "2", "com_id", "1", "inv_id", "101", "inv_p_date", "2020-07-05", "inv_p_amount", "68.00", "inv_p_method", "Bank");
        row("inv_payment", "id", "3", "com_id", "1", "inv_id", "102", "inv_p_date", "2020-06-20", "inv_p_amount", "105.00");
        row("inv_payment", "id", "4", "com_id", "2", "inv_id", "201", "inv_p_date", "2020-05-20", "inv_p_amount", "999.00");
        // Bill 301 is 20 × 10 + 18.00 + 18.00 = 236.00, of which 100.00 is paid, leaving 136.00.
        row("manage_bp", "id", "301", "com_id", "1", "ven_id", "6", "bp_num", "1", "bp_prefix", "B", "bp_seperator", "-",
                "bp_date", "2020-05-05", "bp_t_amount", "236.00", "bp_stockable", "1");
        row("bp_item", "bp_id", "301", "com_id", "1", "bp_item_name", "Blue Pen", "bp_item_quty", "20", "bp_item_price", "10",
                "bp_item_taxes", "{,CGST@9@18.00,SGST@9@18.00,");
        row("manage_bp", "id", "302", "com_id", "2", "ven_id", "9", "bp_num", "9", "bp_date", "2020-05-05", "bp_t_amount", "500.00");
        row("bp_payment", "id", "1", "com_id", "1", "bp_id", "301", "bp_p_date", "2020-05-25", "bp_p_amount", "100.00");
        row("manage_exp", "id", "401", "com_id", "1", "exp_num", "1", "exp_date", "2020-06-01", "exp_t_amount", "30.00");
        row("manage_po", "id", "501", "com_id", "1", "ven_id", "6", "po_num", "1", "po_prefix", "PO", "po_seperator", "/",
                "po_date", "2020-04-20", "po_t_amount", "150.00");
        row("manage_po", "id", "502", "com_id", "2", "ven_id", "9", "po_num", "2", "po_date", "2020-04-21", "po_t_amount", "700.00");
        // Two quotations, for clients 4 and 3, totalling 80.00 + 60.00 = 140.00.
        row("manage_eq", "id", "601", "com_id", "1", "cli_id", "4", "eq_num", "1", "eq_date", "2020-04-15", "eq_t_amount", "80.00");
        row("manage_eq", "id", "602", "com_id", "1", "cli_id", "3", "eq_num", "2", "eq_date", "2020-05-01", "eq_t_amount", "60.00");
    }

    /**
     * Writes an invoice header and its single line. The prefix "INV" and separator "-" are fixed,
     * so number "1" belongs to prefix INV.
     */
    static void invoice(String id, String companyId, String clientId, String number, String date, String total,
                        String item, String price, String quantity, String taxes) {
        row("manage_invoice", "id", id, "com_id", companyId, "cli_id", clientId, "inv_header", "Invoice",
                "inv_num", number, "inv_prefix", "INV", "inv_seperator", "-", "inv_date", date, "inv_t_amount", total);
        row("inv_item", "inv_id", id, "com_id", companyId, "inv_item_name", item, "inv_item_price", price,
                "inv_item_quty", quantity, "inv_item_taxes", taxes);
    }

    /**
     * Runs the tasks queued on the main looper, so work that the screens post there is done before
     * the next assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Dashboard's Reports entry, then the report menu's entry at position: the screen it starts. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Class<T> screen, int position) {
        // A new Dashboard on each call; setup() takes it through create, start and resume.
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.dash_report));
        // Robolectric only records a started intent, so each next screen is built from it here.
        Intent toMenu = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(MReport.class.getName(), toMenu.getComponent().getClassName());
        MReport menu = Robolectric.buildActivity(MReport.class, toMenu).setup().get();
        RecyclerView list = menu.findViewById(R.id.m_report_type);
        // The report menu must have exactly 9 entries; adding or removing one breaks every call.
        assertEquals(9, list.getAdapter().getItemCount());
        // A holder of view type 0 is bound to the wanted position and clicked, as a tap on that
        // row would be; the tests use 1 for the ledger, 2 for clients, 3 for invoices and 8 for
        // tax.
        RecyclerView.ViewHolder entry = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(entry, position);
        entry.itemView.performClick();
        Intent toReport = shadowOf(menu).getNextStartedActivity();
        // A position that opens another screen fails here, and the assertion names both classes.
        assertEquals(screen.getName(), toReport.getComponent().getClassName());
        T report = Robolectric.buildActivity(screen, toReport).setup().get();
        idle();
        return report;
    }

    /** Each row of the list as its cell texts joined by "|". */
    static List<String> rows(Activity screen, int listId) {
        // Binds a new holder for each position and reads only the item view's direct children,
        // each of which must be a TextView or the cast fails; cells "A" and "B" give "A|B".
        RecyclerView list = screen.findViewById(listId);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            ViewGroup cells = (ViewGroup) holder.itemView;
            StringBuilder row = new StringBuilder();
            for (int c = 0; c < cells.getChildCount(); c++) {
                row.append(c > 0 ? "|" : "").append(((TextView) cells.getChildAt(c)).getText());
            }
            rows.add(row.toString());
        }
        return rows;
    }

    /**
     * Clicks the export button, waits for the share chooser and returns the text of the file it
     * shares: the PDF's text, or the xlsx sheet's cell texts one per line.
     */
    static String export(Activity screen, int buttonId) throws Exception {
        // Polls until the screen has started something; peekNextStartedActivity leaves the intent
        // in place for the getNextStartedActivity call that follows.
        screen.findViewById(buttonId).performClick();
        assertTrue(BackEnd.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null));
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent inside the chooser carries the file name as its subject, and the file
        // is looked up by that name anywhere under the app's external files folder.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String name = send.getStringExtra(Intent.EXTRA_SUBJECT);
        File file = find(screen.getExternalFilesDir(null), name);
        // Any name not ending in .pdf is read as an xlsx file.
        if (name.endsWith(".pdf")) {
            assertEquals("application/pdf", send.getType());
            PdfReader reader = new PdfReader(file.getPath());
            StringBuilder text = new StringBuilder();
            // PdfReader numbers pages from 1, so the loop runs from 1 to getNumberOfPages()
            // inclusive, ending each page's text with a newline.
            for (int page = 1; page <= reader.getNumberOfPages(); page++) {
                text.append(PdfTextExtractor.getTextFromPage(reader, page)).append("\n");
            }
            reader.close();
            return text.toString();
        }
        assertEquals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", send.getType());
        // An xlsx file is a zip archive; only the first worksheet's XML is read.
        ZipFile zip = new ZipFile(file);
        InputStream in = zip.getInputStream(zip.getEntry("xl/worksheets/sheet1.xml"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        zip.close();
        StringBuilder text = new StringBuilder();
        // Each <row> element becomes one line; every <t> or <v> element inside it is a cell, and
        // cells are joined by single spaces, so cells "A" and "B" give "A B".
        Matcher row = Pattern.compile("<row[^>]*>(.*?)</row>").matcher(bytes.toString("UTF-8"));
        while (row.find()) {
            Matcher cell = Pattern.compile("<(?:t|v)[^>]*>([^<]*)</(?:t|v)>").matcher(row.group(1));
            List<String> cells = new ArrayList<String>();
            while (cell.find()) {
                // Only &amp; is turned back into &; other XML entities stay as written.
                cells.add(cell.group(1).replace("&amp;", "&"));
            }
            text.append(String.join(" ", cells)).append("\n");
        }
        return text.toString();
    }

    /**
     * Searches folders depth first and returns the first file whose name matches exactly, printing
     * its path; null when nothing matches or a folder cannot be listed.
     */
    private static File find(File folder, String name) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    File found = find(file, name);
                    if (found != null) {
                        return found;
                    }
                } else if (file.getName().equals(name)) {
                    System.out.println("report file: " + file.getPath());
                    return file;
                }
            }
        }
        return null;
    }

    /** The texts of every visible TextView under view, in order, joined by "|". */
    static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        collect(view, texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so text inside a
        // GONE or INVISIBLE group is not collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append("|");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
