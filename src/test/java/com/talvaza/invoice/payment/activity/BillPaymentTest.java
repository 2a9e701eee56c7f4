/*
 * Tests recording a payment against a purchase bill, from VBillPurchase through the NPayment form
 * to the back end and the local tables. setUp starts the back end and seeds a bill with id 2 and a
 * due of 100.00 through Payments. The test checks that an amount above the due or equal to zero is
 * refused, that a valid amount is posted as a bill payment and stored in bp_payment, and that the
 * bill then shows the lower due and the payment line.
 */
package com.talvaza.invoice.payment.activity;

import android.content.Intent;
import android.widget.TextView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.purchase.billpurmgmt.activity.VBillPurchase;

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
public class BillPaymentTest {
    private InvApiServer server;

    @Before
    public void setUp() throws Exception {
        server = BackEnd.start();
        Payments.session();
        Payments.bill("2", "1", "11", "4", "2024-06-03", "100.00");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Opens bill 2 afresh, so the due is read from the stored data each time.
     */
    private VBillPurchase view() {
        return Robolectric.buildActivity(VBillPurchase.class,
                new Intent().putExtra("bpId", "2").putExtra("bpHeader", "Bill")).setup().get();
    }

    @Test
    public void paymentFromTheBillRefusesTooMuchAndZeroStoresAValidOneAndTheDueDrops() throws Exception {
        VBillPurchase before = view();
        assertEquals("100.00", ((TextView) before.findViewById(R.id.amount_due)).getText().toString());
        before.findViewById(R.id.record_payment).performClick();
        Intent start = shadowOf(before).getNextStartedActivity();
        assertEquals(NPayment.class.getName(), start.getComponent().getClassName());
        final NPayment form = Robolectric.buildActivity(NPayment.class, start).setup().get();

        // 120 is above the 100.00 due and is refused; the method picked here is Cheque.
        Payments.submit(form, "120", "Cheque");
        assertEquals(form.getString(R.string.pro_payment_flamount), ShadowToast.getTextOfLatestToast());
        // The later submits pass null as the method, yet Cheque is stored, so the test expects the
        // first choice to stay on the form.
        Payments.submit(form, "0.00", null);
        assertEquals(form.getString(R.string.pro_payment_fgzero), ShadowToast.getTextOfLatestToast());

        Payments.submit(form, "25.50", null);
        // The form starts its next activity only after the back end answers, so the server and
        // local rows are checked after this wait.
        assertTrue(BackEnd.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null));
        assertTrue(server.rows("payment").isEmpty());
        List<Map<String, String>> posted = server.rows("payment_b");
        assertEquals(1, posted.size());
        // Bill payments go to payment_b rather than payment, and the bill id travels in the inv_id
        // field.
        assertEquals("2", posted.get(0).get("inv_id"));
        List<Map<String, String>> stored = Payments.query("SELECT * FROM bp_payment WHERE bp_id = '2'");
        assertEquals(1, stored.size());
        assertEquals("25.50", stored.get(0).get("bp_p_amount"));
        assertEquals("Cheque", stored.get(0).get("bp_p_method"));
        assertEquals(Payments.today(), stored.get(0).get("bp_p_date"));
        // Nothing is written to the invoice payment table.
        assertTrue(Payments.query("SELECT * FROM inv_payment").isEmpty());

        VBillPurchase after = view();
        // The due drops from 100.00 by 25.50 to 74.50.
        assertEquals("74.50", ((TextView) after.findViewById(R.id.amount_due)).getText().toString());
        TextView paid = after.findViewById(R.id.payment_details);
        // Expects the payment line to end with a date in the form "Month dd, yyyy", then "using"
        // and the method in lower case.
        assertTrue(paid.getText().toString(), paid.getText().toString().matches(".* \\w+ \\d\\d, \\d{4} using cheque"));
    }
}
