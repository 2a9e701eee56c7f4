/*
 * Records a payment for the seeded invoice from the ManageInvoice row popup. An amount above the
 * due must be refused with a message, while a valid amount is posted to the InvApiServer, stored
 * in InvoiceDb, and lowers the due shown in the list.
 */
package com.talvaza.invoice.invoicemgmt;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.database.InvoiceDb;
import com.talvaza.invoice.invoicemgmt.invoicehistory.activity.ManageInvoice;
import com.talvaza.invoice.invoicemgmt.invoicepaymentrecord.activity.RecordPayment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.InvApiServer;
import testing.BackEnd;

import static com.talvaza.invoice.invoicemgmt.InvoiceScreens.idle;
import static com.talvaza.invoice.invoicemgmt.InvoiceScreens.next;
import static com.talvaza.invoice.invoicemgmt.InvoiceScreens.popup;
import static com.talvaza.invoice.invoicemgmt.InvoiceScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordPaymentTest {
    private InvApiServer server;
    private InvoiceDb db;

    @Before
    public void setUp() throws Exception {
        server = BackEnd.start();
        db = InvoiceScreens.seed();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void paymentAboveDueRefusedValidOneStoredAndDueDrops() throws Exception {
        String id = InvoiceScreens.seedInvoice(server, db);
        ManageInvoice manage = Robolectric.buildActivity(ManageInvoice.class).setup().get();
        row((RecyclerView) manage.findViewById(R.id.manage_inv_history_rec_view), 0).findViewById(R.id.action_invoice).performClick();
        popup().findViewById(R.id.lin_record_payment).performClick();
        RecordPayment payment = next(manage, RecordPayment.class);
        // With no payments yet, the due equals the seeded total of 23.6.
        assertEquals("₹23.6", ((TextView) payment.findViewById(R.id.invoice_ammt)).getText().toString());

        ((EditText) payment.findViewById(R.id.pay_amount)).setText("30");
        // 30 is more than the 23.6 due, so submitting is refused and no payment row is posted.
        payment.findViewById(R.id.submit).performClick();
        assertNotNull(InvoiceScreens.shownText(payment, "Please enter less than due amount"));
        assertEquals(0, server.rows("payment").size());

        ((EditText) payment.findViewById(R.id.pay_amount)).setText("10");
        ((Spinner) payment.findViewById(R.id.pay_method)).setSelection(1);
        // The second payment method is picked, and the idle lets main-looper work queued by the
        // selection run before submitting.
        idle(50);
        payment.findViewById(R.id.submit).performClick();
        RecordPayment paid = payment;
        assertTrue(BackEnd.waitFor(() -> shadowOf(paid).peekNextStartedActivity() != null));

        // The amount is posted exactly as typed, "10".
        assertEquals("10", server.rows("payment").get(0).get("inv_p_amount"));
        assertEquals(1, db.getAllInvoicePaymentDetails(id).size());
        // After saving, the screen goes back to ManageInvoice.
        manage = next(payment, ManageInvoice.class);
        TextView due = row((RecyclerView) manage.findViewById(R.id.manage_inv_history_rec_view), 0).findViewById(R.id.inv_hist_line_3);
        // 23.6 − 10 = 13.6.
        assertEquals("Amount Due: ₹13.6", due.getText().toString());
    }
}
