/*
 * Checks the home screen's unpaid list for the selected company. Invoices that still have an
 * amount due are listed newest first, each with its client's name and the amount due. A fully paid
 * invoice and another company's invoice are left out. An invoice whose client is missing shows a
 * blank name. A row's record payment control opens RecordPayment with that invoice's id and total.
 */
package com.talvaza.invoice.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.database.InvoiceDb;
import com.talvaza.invoice.invoicemgmt.invoicepaymentrecord.activity.RecordPayment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainUnpaidListTest {

    @Test
    public void listsInvoicesWithDueAndTheirOwnClientsPaidOneLeftOutRowOpensPayment() {
        InvoiceDb db = MainScreens.seed();
        MainScreens.selectCompany();
        // Amounts due: invoice 11 has 1000 − 400 = 600, and invoice 12 has 500 − 500 = 0, so it is
        // left out. Invoice 13 has 300 and invoice 14 has 250. Invoice 15 belongs to company 2.
        // That leaves three rows.
        MainScreens.invoice(db, 11, "1", "5", "10/01/2018", "1000");
        MainScreens.payment(db, 1, 11, "1", "12/01/2018", "400");
        MainScreens.invoice(db, 12, "1", "6", "11/01/2018", "500");
        MainScreens.payment(db, 2, 12, "1", "13/01/2018", "500");
        MainScreens.invoice(db, 13, "1", "99", "14/01/2018", "300"); // its client was deleted
        MainScreens.invoice(db, 14, "1", "6", "15/01/2018", "250");
        MainScreens.invoice(db, 15, "2", "5", "15/01/2018", "700"); // another company's
        MainActivity main = MainScreens.start();

        RecyclerView list = main.findViewById(R.id.overdue_rec_view);
        // The list is measured 720 px wide and up to 4000 px tall, then laid out by hand, so its
        // rows exist as children for getChildAt to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        assertEquals(3, list.getAdapter().getItemCount());
        // newest first: 14 Crest Mart 250, 13 (no client) 300, 11 Bright Stores 600
        assertEquals("\u25A1 Crest Mart", line(list, 0, R.id.line_1));
        assertEquals("₹ 250.0", line(list, 0, R.id.line_3));
        // Client 99 is not seeded, so only the square prefix and a space remain.
        assertEquals("\u25A1 ", line(list, 1, R.id.line_1));
        assertEquals("\u25A1 Bright Stores", line(list, 2, R.id.line_1));
        assertEquals("₹ 600.0", line(list, 2, R.id.line_3));

        // Row 2 is invoice 11. Its extras carry the total of 1000, not the 600 due.
        list.getChildAt(2).findViewById(R.id.lin_record_payment).performClick();
        Intent pay = MainScreens.next(main);
        assertEquals(RecordPayment.class.getName(), pay.getComponent().getClassName());
        assertEquals("11", pay.getStringExtra("invoiceId"));
        assertEquals("1000", pay.getStringExtra("invoiceTAmt"));
    }

    private static String line(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }
}
