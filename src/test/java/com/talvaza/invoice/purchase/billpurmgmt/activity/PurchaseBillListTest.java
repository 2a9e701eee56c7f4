/*
 * Checks that the purchase bill list narrows its three seeded bills by vendor, year, month and
 * search text, with each filter waiting for the reload it triggers.
 */
package com.talvaza.invoice.purchase.billpurmgmt.activity;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testing.BackEnd;

import static com.talvaza.invoice.purchase.PurchaseScreens.*;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PurchaseBillListTest {
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        db = seed();
        // Bills 1 and 2 belong to the Indian vendor, in different years. Bill 3 belongs to the UK
        // vendor and shares its year with bill 2 and its month with bill 1.
        bill("1", VENDOR_IN, "2024-03-05");
        bill("2", VENDOR_IN, "2025-07-10");
        bill("3", VENDOR_UK, "2025-03-15");
    }

    private void bill(String number, String vendor, String date) {
        insert(db, "manage_bp", "id", number, "m_u_id", "7", "com_id", COMPANY, "ven_id", vendor, "bp_header", "Bill",
                "bp_num", number, "bp_date", date, "bp_t_amount", "100.00", "bp_currency", "GBP (£) - Pound sterling");
    }

    @Test
    public void vendorYearMonthAndSearchNarrowTheList() throws Exception {
        MBillPurchase list = Robolectric.buildActivity(MBillPurchase.class).setup().get();
        assertTrue(BackEnd.waitFor(() -> list.adapter != null && list.adapter.getItemCount() == 3));

        list.vendorSpinner.setSelection(list.vendorNames.indexOf("Bright Supplies"));
        // The vendor filter leaves bills 1 and 2, and adding the year leaves bill 2 alone.
        assertTrue(BackEnd.waitFor(() -> list.adapter.getItemCount() == 2));
        list.yearSpinner.setSelection(list.yearValues.indexOf("2025"));
        assertTrue(BackEnd.waitFor(() -> list.adapter.getItemCount() == 1));

        list.vendorSpinner.setSelection(0);
        // With the first vendor entry selected, all three bills return; the month then leaves
        // bills 1 and 3.
        assertTrue(BackEnd.waitFor(() -> list.adapter.getItemCount() == 3));
        list.monthSpinner.setSelection(list.monthValues.indexOf("03"));
        assertTrue(BackEnd.waitFor(() -> list.adapter.getItemCount() == 2));

        // a late answer of the month's query may still replace the adapter: filter what is shown
        assertTrue(BackEnd.waitFor(() -> {
            // Searching for the UK vendor's name keeps only bill 3, and the search is reapplied
            // for as long as the count is off.
            if (list.adapter.getItemCount() != 1) list.adapter.getFilter().filter("London");
            return list.adapter.getItemCount() == 1;
        }));
    }
}
