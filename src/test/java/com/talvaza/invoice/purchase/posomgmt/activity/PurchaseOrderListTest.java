/*
 * Checks, under Robolectric, how the purchase order list screen narrows its rows and how a UK
 * vendor appears on the view and edit screens. setUp seeds a database through the statically
 * imported helpers and writes three orders, two for VENDOR_IN and one for VENDOR_UK, which both
 * tests read. The list test changes spinner selections and polls the adapter's count with
 * BackEnd.waitFor, because each selection refreshes the list asynchronously.
 */
package com.talvaza.invoice.purchase.posomgmt.activity;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testing.BackEnd;

import static com.talvaza.invoice.purchase.PurchaseScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PurchaseOrderListTest {
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        db = seed();
        // Dates are chosen so each filter splits the three orders differently: the vendor keeps
        // orders 1 and 2, year 2025 keeps 2 and 3, and month 03 keeps 1 and 3.
        order("1", VENDOR_IN, "2024-03-05", "120.00");
        order("2", VENDOR_IN, "2025-07-10", "80.00");
        order("3", VENDOR_UK, "2025-03-15", "45.00");
    }

    private void order(String number, String vendor, String date, String total) {
        insert(db, "manage_po", "id", number, "m_u_id", "7", "com_id", COMPANY, "ven_id", vendor, "po_header", "Purchase Order",
                "po_num", number, "po_date", date, "po_t_amount", total, "po_currency", "GBP (£) - Pound sterling");
    }

    @Test
    public void vendorYearMonthAndSearchNarrowTheList() throws Exception {
        MPOrder list = Robolectric.buildActivity(MPOrder.class).setup().get();
        assertTrue(BackEnd.waitFor(() -> list.poAdapter != null && list.poAdapter.getItemCount() == 3));

        // Bright Supplies is the vendor of orders 1 and 2, so the count drops from 3 to 2; adding
        // year 2025 then leaves only order 2.
        select(list, list.vendorSpinner, list.vendorNames.indexOf("Bright Supplies"));
        assertTrue(BackEnd.waitFor(() -> list.poAdapter.getItemCount() == 2));
        select(list, list.yearSpinner, list.yearValues.indexOf("2025"));
        assertTrue(BackEnd.waitFor(() -> list.poAdapter.getItemCount() == 1));

        select(list, list.vendorSpinner, 0);
        assertTrue(BackEnd.waitFor(() -> list.poAdapter.getItemCount() == 3));
        // Month 03 matches 2024-03-05 and 2025-03-15, giving 2 rows; the text filter "London" then
        // keeps order 3 alone.
        select(list, list.monthSpinner, list.monthValues.indexOf("03"));
        assertTrue(BackEnd.waitFor(() -> list.poAdapter.getItemCount() == 2));

        // a late answer of the month's query may still replace the adapter: filter what is shown
        assertTrue(BackEnd.waitFor(() -> {
            if (list.poAdapter.getItemCount() != 1) list.poAdapter.getFilter().filter("London");
            return list.poAdapter.getItemCount() == 1;
        }));
    }

    @Test
    public void vendorFromTheUkShowsOnTheOrderScreens() {
        // Order 3 belongs to VENDOR_UK; the same intent extras open both the read-only view and
        // the edit form, and both must show the vendor's tax line.
        android.content.Intent order = new android.content.Intent().putExtra("poId", "3").putExtra("poHeader", "Purchase Order");
        VPOrder view = Robolectric.buildActivity(VPOrder.class, order).setup().get();
        assertEquals("London Parts Ltd", text(view, com.talvaza.invoice.R.id.vendor_line_1));
        assertEquals("Tax No. GB123456", text(view, com.talvaza.invoice.R.id.vendor_line_2));

        NUPOrder edit = Robolectric.buildActivity(NUPOrder.class, order).setup().get();
        assertEquals("Tax No. GB123456", text(edit, com.talvaza.invoice.R.id.vendor_line_2));
    }

    private static void select(MPOrder list, android.widget.Spinner spinner, int position) {
        spinner.setSelection(position);
    }
}
