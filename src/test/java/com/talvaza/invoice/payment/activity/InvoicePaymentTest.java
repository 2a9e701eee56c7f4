/*
 * Drives the invoice payment flow in Robolectric against a local back end. Each test starts a
 * fresh server, signs in the owner and seeds invoice 1 with a total of 100.00. It opens the
 * invoice view, follows its record-payment button into NPayment, and submits amounts through
 * Payments.submit. The first test checks that amounts over the due and zero are refused with
 * toasts and post nothing. It then checks that a valid amount is posted, stored locally under the
 * server's id, and lowers the due on a newly built view. The second test checks that a bare
 * decimal point counts as no amount.
 */
package com.talvaza.invoice.payment.activity;

import android.content.Intent;
import android.widget.TextView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.sales.invoice.activity.VInvoice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import backend.InvApiServer;
import testing.BackEnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InvoicePaymentTest {
    /**
     * A new server per test, so server.rows starts empty each time; it is stopped in tearDown.
     */
    private InvApiServer server;

    @Before
    public void setUp() throws Exception {
        server = BackEnd.start();
        Payments.session();
        // Invoice id 1 of company 1 for client 3, number 7, totalling 100.00, with one line priced
        // at the total.
        Payments.invoice("1", "1", "3", "7", "2024-06-01", "100.00");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Each call builds and sets up a new activity, so it reads the database again; that is why the
     * due after payment is read from a second view.
     */
    private VInvoice view() {
        return Robolectric.buildActivity(VInvoice.class,
                new Intent().putExtra("invId", "1").putExtra("invHeader", "Invoice")).setup().get();
    }

    @Test
    public void paymentFromTheInvoiceRefusesTooMuchAndZeroStoresAValidOneAndTheDueDrops() throws Exception {
        VInvoice before = view();
        assertEquals("100.00", ((TextView) before.findViewById(R.id.amount_due)).getText().toString());
        // This setup has no paid plan in the session, and here the button opens NPayment directly;
        // PaymentListTest adds a paid plan and gets MPayment instead.
        before.findViewById(R.id.record_payment).performClick();
        Intent start = shadowOf(before).getNextStartedActivity();
        assertEquals(NPayment.class.getName(), start.getComponent().getClassName());
        final NPayment form = Robolectric.buildActivity(NPayment.class, start).setup().get();

        // 100.01 is one paisa over the 100.00 due, so the over-amount message is expected.
        Payments.submit(form, "100.01", "Cash");
        assertEquals(form.getString(R.string.pro_payment_flamount), ShadowToast.getTextOfLatestToast());
        // A null method leaves the spinner on Cash from the previous call, so only the zero amount
        // is tested.
        Payments.submit(form, "0", null);
        assertEquals(form.getString(R.string.pro_payment_fgzero), ShadowToast.getTextOfLatestToast());
        // Neither refused submission may reach the server.
        assertTrue(server.rows("payment").isEmpty());

        Payments.submit(form, "40", null);
        // The form starts its next screen only after the save finishes; peek leaves the intent
        // queued.
        assertTrue(BackEnd.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null));
        List<Map<String, String>> posted = server.rows("payment");
        assertEquals(1, posted.size());
        assertEquals("1", posted.get(0).get("inv_id"));
        assertEquals("40", posted.get(0).get("inv_p_amount"));
        List<Map<String, String>> stored = Payments.query("SELECT * FROM inv_payment WHERE inv_id = '1'");
        assertEquals(1, stored.size());
        // The local row is keyed by the id the server assigned, which ties the two stores
        // together.
        assertEquals(posted.get(0).get("id"), stored.get(0).get("id"));
        assertEquals("40", stored.get(0).get("inv_p_amount"));
        assertEquals("Cash", stored.get(0).get("inv_p_method"));
        // No date was typed, so the form's default date is stored, in the yyyy-MM-dd format
        // today() produces.
        assertEquals(Payments.today(), stored.get(0).get("inv_p_date"));

        VInvoice after = view();
        // 100.00 minus the 40 paid gives 60.00.
        assertEquals("60.00", ((TextView) after.findViewById(R.id.amount_due)).getText().toString());
        TextView paid = after.findViewById(R.id.payment_details);
        // The regex accepts any month word and date, so the check holds whatever day it runs; the
        // method appears in lower case.
        assertTrue(paid.getText().toString(), paid.getText().toString().matches(".* \\w+ \\d\\d, \\d{4} using cash"));
    }

    @Test
    public void aLoneDecimalPointIsRefusedAsNoAmount() {
        VInvoice invoice = view();
        invoice.findViewById(R.id.record_payment).performClick();
        NPayment form = Robolectric.buildActivity(NPayment.class, shadowOf(invoice).getNextStartedActivity()).setup().get();
        Payments.submit(form, ".", "Cash");
        // A lone "." yields the no-amount message, not the zero message that "0" gave above.
        assertEquals(form.getString(R.string.pro_payment_famount), ShadowToast.getTextOfLatestToast());
        assertTrue(server.rows("payment").isEmpty());
    }
}
