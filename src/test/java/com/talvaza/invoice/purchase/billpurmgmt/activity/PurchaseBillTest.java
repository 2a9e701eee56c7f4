/*
 * Runs purchase bills through their screens against both a local back end and the app's SQLite
 * database. Each test fills the bill form, saves it, and checks what the server received, what was
 * stored locally and what the next screen shows. The first test covers a manual bill with a
 * document tax and a percent discount through the view, PDF export, the payment handoff and an
 * unchanged re-save. The second builds a bill from an order's remaining quantity, and the third
 * saves an expense bill; save is the last form step in all three.
 */
package com.talvaza.invoice.purchase.billpurmgmt.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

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
import testing.Pictures;

import static com.talvaza.invoice.purchase.PurchaseScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PurchaseBillTest {
    private InvApiServer server;
    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        server = BackEnd.start();
        db = seed();
        // this company keeps its taxes per document
        db.execSQL("UPDATE manage_company SET c_tax_type = 'doc'");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void save(NUBillPurchase form) throws InterruptedException {
        ((Spinner) form.findViewById(R.id.select_currency)).setSelection(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        form.findViewById(R.id.bttn_s_and_c).performClick();
        // peek leaves the started intent in place for next() to take afterwards.
        assertTrue(BackEnd.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null));
    }

    @Test
    public void billWithDocumentTaxAndDiscountIsStoredShownExportedAndPaid() throws Exception {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        dashboard.onOptionsItemSelected(menu(R.id.dash_bp));
        MBillPurchase list = next(dashboard, MBillPurchase.class);
        list.onOptionsItemSelected(menu(R.id.menu_new));
        NUBillPurchase form = next(list, NUBillPurchase.class);

        pickVendor(form, R.id.new_vendor, "Bright Supplies");
        addItem(form, "Steel Bolt", "12.50", "4", "", "");
        assertTrue(BackEnd.waitFor(() -> form.items.size() == 1));
        addDocumentTax(form, "GST", "18");
        form.findViewById(R.id.rb_percent).performClick();
        ((EditText) form.findViewById(R.id.ed_d_wise_discount)).setText("10");
        // Worked total: 4 × 12.50 = 50.00, and GST at 18% of that adds 9.00 for 59.00. The 10%
        // discount of 59.00 takes off 5.90, leaving 53.10.
        assertEquals("53.10", text(form, R.id.total_price));
        Pictures.pick(form, R.id.a_bill);
        save(form);

        // The first server bill row is what the form posted, and its picture is expected at width
        // 8, the same width the screens show later.
        Map<String, String> posted = server.rows("bill").get(0);
        assertEquals(8, Pictures.width(posted.get("b_image")));
        assertEquals("GST@18", posted.get("inv_gst_1"));
        assertEquals("9.00", posted.get("inv_tgst_1"));
        List<Map<String, String>> bills = query(db, "SELECT * FROM manage_bp");
        assertEquals(1, bills.size());
        String billId = bills.get(0).get("id");
        // The discount is stored as the percent typed rather than its amount, and the bill has one
        // item row linked by bp_id.
        assertEquals("10", bills.get(0).get("bp_dis_per"));
        assertEquals(1, query(db, "SELECT * FROM bp_item WHERE bp_id = ?", billId).size());

        VBillPurchase view = next(form, VBillPurchase.class);
        assertTrue(shown(view, R.id.bill_preview));
        assertEquals(8, Pictures.shownWidth(view.findViewById(R.id.bill_preview)));
        LinearLayout taxes = view.findViewById(R.id.lin_inv_tax);
        assertEquals("GST@18", ((TextView) taxes.getChildAt(0).findViewById(R.id.tax_details)).getText().toString());
        assertEquals("9.00", ((TextView) taxes.getChildAt(0).findViewById(R.id.tax_amount)).getText().toString());
        assertEquals("5.90", text(view, R.id.discount_price));
        assertEquals("53.10", text(view, R.id.total_price));
        assertEquals("53.10", text(view, R.id.amount_due));

        view.findViewById(R.id.export_pdf).performClick();
        // The file is named after bill number 1 under the app's external files directory, and the
        // wait covers the asynchronous write.
        File pdf = new File(view.getExternalFilesDir(null), "Invoice/Bill/Bill_1.pdf");
        assertTrue(pdf.getPath(), BackEnd.waitFor(() -> testing.Pdfs.written(pdf)));
        PdfReader reader = new PdfReader(pdf.getPath());
        String pdfText = PdfTextExtractor.getTextFromPage(reader, 1);
        reader.close();
        assertTrue(pdfText, pdfText.contains("GST@18") && pdfText.contains("5.90") && pdfText.contains("53.10"));

        // the payments screens take it from here
        view.findViewById(R.id.record_payment).performClick();
        // The payment screen receives the bill's id, total, vendor name and type, plus the list
        // activity to return to.
        Intent payment = shadowOf(view).getNextStartedActivity();
        assertEquals("com.talvaza.invoice.payment.activity.NPayment", payment.getComponent().getClassName());
        assertEquals(billId, payment.getStringExtra("ibpId"));
        assertEquals("53.10", payment.getStringExtra("ibpTAmt"));
        assertEquals("Bright Supplies", payment.getStringExtra("ibpCVName"));
        assertEquals("BP", payment.getStringExtra("ibpType"));
        assertEquals(MBillPurchase.class.getName(), payment.getStringExtra("activity"));

        // edited from the list and saved unchanged: the picture is shown and kept without a new pick
        dashboard.onOptionsItemSelected(menu(R.id.dash_bp));
        // Reopens the list and picks Edit on its only row; the form must come up with the posted
        // date and the stored picture.
        MBillPurchase billList = next(dashboard, MBillPurchase.class);
        rowMenu(billList, R.id.bill_purchase_history, 1);
        NUBillPurchase edit = next(billList, NUBillPurchase.class);
        assertEquals(posted.get("inv_date"), text(edit, R.id.date));
        assertEquals(8, Pictures.shownWidth(edit.findViewById(R.id.bill_preview)));
        edit.findViewById(R.id.bttn_s_and_c).performClick();
        assertTrue(BackEnd.waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null));
        // Saving without changes must leave number, date and currency the same in the first server
        // row and in the local row, and the picture must still be posted.
        for (String column : new String[]{"inv_no", "inv_date", "inv_currency"}) {
            assertEquals(column, posted.get(column), server.rows("bill").get(0).get(column));
        }
        assertEquals(8, Pictures.width(server.rows("bill").get(0).get("b_image")));
        Map<String, String> stored = query(db, "SELECT * FROM manage_bp").get(0);
        for (String column : new String[]{"bp_num", "bp_date", "bp_currency"}) {
            assertEquals(column, bills.get(0).get(column), stored.get(column));
        }
    }

    @Test
    public void billFromAnOrderTakesItsLinesAndLowersWhatIsLeft() throws Exception {
        // An order line for 10 bolts at price 5, of which 4 remain to be billed.
        insert(db, "manage_po", "id", "5", "m_u_id", "7", "com_id", COMPANY, "ven_id", VENDOR_UK, "po_header", "Purchase Order",
                "po_num", "5", "po_date", "2025-03-15", "po_t_amount", "50.00", "po_currency", "GBP (£) - Pound sterling");
        insert(db, "po_item", "po_id", "5", "m_u_id", "7", "com_id", COMPANY, "po_item_name", "Steel Bolt",
                "po_item_unit", "pcs", "po_item_code", "BLT", "po_item_quty", "10", "po_item_r_quty", "4", "po_item_price", "5");
        com.talvaza.invoice.purchase.posomgmt.activity.MPOrder orders =
                Robolectric.buildActivity(com.talvaza.invoice.purchase.posomgmt.activity.MPOrder.class).setup().get();
        rowMenu(orders, R.id.po_history, 2);
        NUBillPurchase form = next(orders, NUBillPurchase.class);

        assertEquals(1, form.items.size());
        // The form takes the remaining 4, not the ordered 10, and takes the vendor and tax number
        // from the order.
        assertEquals("4", form.items.get(0).getQuantity());
        assertEquals("London Parts Ltd", text(form, R.id.vendor_line_1));
        assertEquals("Tax No. GB123456", text(form, R.id.vendor_line_2));
        save(form);

        assertEquals("5", server.rows("bill").get(0).get("po_id"));
        // Billing all 4 leaves 0 on the order line, read back as the text 0.0. The bill records
        // the order it came from in bp_against.
        assertEquals("0.0", query(db, "SELECT po_item_r_quty FROM po_item WHERE po_id = '5'").get(0).get("po_item_r_quty"));
        assertEquals("5", query(db, "SELECT bp_against FROM manage_bp").get(0).get("bp_against"));
    }

    @Test
    public void expenseBillIsStoredAsAnExpense() throws Exception {
        // With the expStaus extra set to 0 the form is opened directly, and the checks below
        // expect an expense bill.
        NUBillPurchase form = Robolectric.buildActivity(NUBillPurchase.class, new Intent().putExtra("expStaus", "0")).setup().get();
        pickVendor(form, R.id.new_vendor, "London Parts Ltd");
        addItem(form, "Courier", "30", "1", "", "");
        assertTrue(BackEnd.waitFor(() -> form.items.size() == 1));
        save(form);

        Map<String, String> bill = query(db, "SELECT * FROM manage_bp").get(0);
        // The bill is stored with type exp and not stockable, and the total is 30.00 from one line
        // at 30 with no tax.
        assertEquals("exp", bill.get("bp_type"));
        assertEquals("0", bill.get("bp_stockable"));
        VBillPurchase view = next(form, VBillPurchase.class);
        assertEquals("Tax No. GB123456", text(view, R.id.vendor_line_2));
        assertEquals("30.00", text(view, R.id.total_price));
    }
}
