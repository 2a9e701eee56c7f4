/*
 * Drives one purchase order through the Robolectric screens against an API server started for each
 * test: it creates the order from the dashboard, checks what is posted and stored, exports a PDF
 * with and without a company logo, then reopens and edits the order. Each screen is reached by
 * next(), which takes the activity the previous one started, so the steps must run in this order.
 * After each save the server rows and the SQLite tables manage_po and po_item are compared.
 */
package com.talvaza.invoice.purchase.posomgmt.activity;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.Spinner;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.talvaza.invoice.R;
import com.talvaza.invoice.dashboard.activity.Dashboard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.Map;

import backend.InvApiServer;
import testing.BackEnd;

import static com.talvaza.invoice.purchase.PurchaseScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PurchaseOrderTest {
    private InvApiServer server;
    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        server = BackEnd.start();
        db = seed();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newOrderIsStoredShownExportedAndEdited() throws Exception {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        dashboard.onOptionsItemSelected(menu(R.id.dash_po));
        MPOrder list = next(dashboard, MPOrder.class);
        list.onOptionsItemSelected(menu(R.id.menu_new));
        NUPOrder form = next(list, NUPOrder.class);

        pickVendor(form, R.id.new_vendor, "Bright Supplies");
        addItem(form, "Steel Bolt", "12.50", "4", "", "");
        addItem(form, "Hex Nut", "2", "10", "", "");
        assertTrue(BackEnd.waitFor(() -> form.itemsList.size() == 2));
        ((Spinner) form.findViewById(R.id.select_currency)).setSelection(0);
        // Runs queued main-thread work so the currency selection is handled before the order
        // number is typed and the form saved.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) form.findViewById(R.id.po_so_num)).setText("");
        ((EditText) form.findViewById(R.id.po_so_num)).append("SO-1");
        form.findViewById(R.id.bttn_s_and_c).performClick();
        // Saving is asynchronous, so the test reads the server and database only after the form
        // has queued its next screen.
        assertTrue(BackEnd.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null));

        List<Map<String, String>> posted = server.rows("po");
        assertEquals(1, posted.size());
        assertEquals(VENDOR_IN, posted.get(0).get("cli_id"));
        assertEquals("1", posted.get(0).get("inv_poso_no"));
        // The posted item string lists Steel Bolt with quantity 4 and price 12.50 before Hex Nut
        // with quantity 10 and price 2.
        assertTrue(posted.get(0).get("prodDetails"), posted.get(0).get("prodDetails").startsWith("Steel Bolt~~4~12.50~~~{,|Hex Nut~~10~2~"));
        List<Map<String, String>> orders = query(db, "SELECT * FROM manage_po");
        assertEquals(1, orders.size());
        String poId = orders.get(0).get("id");
        // The stored date is checked only for its four, two and two digit shape, not for a fixed
        // value.
        assertTrue(orders.get(0).get("po_date"), orders.get(0).get("po_date").matches("\\d{4}-\\d{2}-\\d{2}"));
        assertEquals(2, query(db, "SELECT * FROM po_item WHERE po_id = ?", poId).size());

        VPOrder view = next(form, VPOrder.class);
        assertEquals("Bright Supplies", text(view, R.id.vendor_line_1));
        // The total is 12.50 × 4 = 50.00 plus 2 × 10 = 20.00, giving 70.00.
        assertEquals("70.00", text(view, R.id.total_price));
        view.findViewById(R.id.export_pdf).performClick();
        File pdf = new File(view.getExternalFilesDir(null), "Invoice/Purchase Order/Purchase_Order_1.pdf");
        assertTrue(pdf.getPath(), BackEnd.waitFor(() -> testing.Pdfs.written(pdf)));
        PdfReader reader = new PdfReader(pdf.getPath());
        String pdfText = PdfTextExtractor.getTextFromPage(reader, 1);
        reader.close();
        assertTrue(pdfText, pdfText.contains("Bright Supplies") && pdfText.contains("Hex Nut") && pdfText.contains("70.00"));
        // Before a logo is stored in manage_company the export holds no image; after one is stored
        // below, a new export holds exactly one.
        assertEquals(0, testing.Pdfs.images(pdf));
        ContentValues logo = new ContentValues();
        logo.put("c_logo", testing.Pdfs.picture(0x1565C0));
        db.update("manage_company", logo, "id = ?", new String[]{COMPANY});
        // Deleting the first file makes the wait below see only the newly written export.
        pdf.delete();
        view.findViewById(R.id.export_pdf).performClick();
        assertTrue(pdf.getPath(), BackEnd.waitFor(() -> testing.Pdfs.written(pdf)));
        assertEquals(1, testing.Pdfs.images(pdf));

        dashboard.onOptionsItemSelected(menu(R.id.dash_po));
        MPOrder orderList = next(dashboard, MPOrder.class);
        rowMenu(orderList, R.id.po_history, 1);
        NUPOrder edit = next(orderList, NUPOrder.class);
        assertEquals(2, edit.itemsList.size());
        assertEquals(posted.get(0).get("inv_date"), text(edit, R.id.date));
        // A third line of Steel Bolt at 12.50 × 2 = 25.00 raises the total from 70.00 to 95.00.
        addItem(edit, "Steel Bolt", "12.50", "2", "", "");
        edit.findViewById(R.id.bttn_s_and_c).performClick();
        assertTrue(BackEnd.waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null));
        // There is still one server row and now three item lines, so the edit changed the order in
        // place; the loops below confirm that number, date and currency kept their first values on
        // both sides.
        assertEquals(1, server.rows("po").size());
        assertEquals("95.00", query(db, "SELECT po_t_amount FROM manage_po WHERE id = ?", poId).get(0).get("po_t_amount"));
        assertEquals(3, query(db, "SELECT * FROM po_item WHERE po_id = ?", poId).size());
        for (String column : new String[]{"inv_poso_no", "inv_date", "inv_currency"}) {
            assertEquals(column, posted.get(0).get(column), server.rows("po").get(0).get(column));
        }
        Map<String, String> stored = query(db, "SELECT * FROM manage_po").get(0);
        for (String column : new String[]{"po_num", "po_date", "po_currency"}) {
            assertEquals(column, orders.get(0).get(column), stored.get(column));
        }
    }
}
