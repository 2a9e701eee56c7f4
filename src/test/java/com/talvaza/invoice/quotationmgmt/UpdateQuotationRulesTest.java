/*
 * Robolectric tests of two UpdateQuotation behaviours on a quotation seeded before each test. open
 * builds a new activity for the seeded id every call, so a second call acts as a relaunch. One
 * test hides the second tax row and checks the relaunched screen keeps it hidden; the other picks
 * a new date format from the popup and checks both date fields are rewritten.
 */
package com.talvaza.invoice.quotationmgmt;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.talvaza.invoice.R;
import com.talvaza.invoice.database.InvoiceDb;
import com.talvaza.invoice.quotationmgmt.quotationhistory.activity.UpdateQuotation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.InvApiServer;
import testing.BackEnd;

import static com.talvaza.invoice.quotationmgmt.QuotationScreens.popup;
import static com.talvaza.invoice.quotationmgmt.QuotationScreens.text;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UpdateQuotationRulesTest {
    private InvApiServer server;
    private InvoiceDb db;
    private String id;

    @Before
    public void setUp() throws Exception {
        server = BackEnd.start();
        db = QuotationScreens.seed();
        // Every test edits this quotation, seeded afresh for each test.
        id = QuotationScreens.seedQuotation(server, db, "Q-7", "5");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private UpdateQuotation open() {
        return Robolectric.buildActivity(UpdateQuotation.class,
                new Intent().putExtra("quotationId", id).putExtra("quotationHeader", "Quotation")).setup().get();
    }

    @Test
    public void hiddenTaxRowStaysHiddenAfterRelaunch() {
        UpdateQuotation update = open();
        // gst_tax_hide_2 belongs to the second tax row; the seeded quotation fills only the first,
        // "VAT" at 2.5.
        update.findViewById(R.id.gst_tax_hide_2).performClick();
        assertEquals(View.GONE, update.findViewById(R.id.lin_gst_2).getVisibility());

        // A second activity on the same id shows only what the first left saved, not its in-memory
        // state.
        UpdateQuotation relaunched = open();

        assertEquals(View.GONE, relaunched.findViewById(R.id.lin_gst_2).getVisibility());
        // The first tax row holds seeded data and must stay visible.
        assertEquals(View.VISIBLE, relaunched.findViewById(R.id.lin_gst_1).getVisibility());
    }

    @Test
    public void dateFormatChangeKeepsDayAndMonth() {
        UpdateQuotation update = open();
        update.findViewById(R.id.choose_date_format).performClick();
        ((RadioButton) popup().findViewById(R.id.inv_date_format_5)).setChecked(true);

        // The seeded dates are day first; the new format is year-month-day, and day and month must
        // not swap.
        assertEquals("2020-12-05", text(update, R.id.quo_date));
        assertEquals("2020-12-20", text(update, R.id.quo_expires_on));
    }
}
