/*
 * Checks the payments list opened from an invoice when the session holds a paid plan. Setup seeds
 * invoice 1 totalling 100.00 with payments of 30 and 50. Each payment is inserted on the server
 * first and then stored locally under the id the server returned, so edits and deletes can find
 * their server rows. The test edits the 30 through UPayment, whose limit includes its own amount,
 * then deletes the second payment. After each step it checks the due line, the server rows and the
 * local inv_payment table.
 */
package com.talvaza.invoice.payment.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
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
public class PaymentListTest {
    private InvApiServer server;

    @Before
    public void setUp() throws Exception {
        server = BackEnd.start();
        Payments.session();
        Payments.paidPlan();
        Payments.invoice("1", "1", "3", "7", "2024-06-01", "100.00");
        // insert returns the stored row, including the id the server assigned.
        String first = server.insert("payment", Payments.serverPayment("1", "30")).get("id");
        String second = server.insert("payment", Payments.serverPayment("1", "50")).get("id");
        // Local payments reuse the server ids, in the same order as the server rows.
        Payments.invoicePayment(first, "1", "1", "2024-06-05", "30");
        Payments.invoicePayment(second, "1", "1", "2024-06-09", "50");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void paidPlanOpensTheListEditCountsItsOwnAmountAndDeleteRemovesOne() throws Exception {
        VInvoice view = Robolectric.buildActivity(VInvoice.class,
                new Intent().putExtra("invId", "1").putExtra("invHeader", "Invoice")).setup().get();
        view.findViewById(R.id.record_payment).performClick();
        Intent toList = shadowOf(view).getNextStartedActivity();
        assertEquals(MPayment.class.getName(), toList.getComponent().getClassName());
        final MPayment list = Robolectric.buildActivity(MPayment.class, toList).setup().get();
        // 100 minus 30 minus 50 leaves 20.00; line4 is read straight from the activity.
        assertEquals(list.getString(R.string.pro_ieqbpp_due) + " ₹20.00", list.line4.getText().toString());
        RecyclerView rows = list.findViewById(R.id.manage_payment);
        assertEquals(2, rows.getAdapter().getItemCount());

        // edit the 30: up to 20 due + its own 30
        Payments.rowAt(rows, 0).itemView.performClick();
        Intent toEdit = shadowOf(list).getNextStartedActivity();
        final UPayment edit = Robolectric.buildActivity(UPayment.class, toEdit).setup().get();
        // Idling lets the edit form finish loading the stored payment before its fields are read;
        // the date is shown as dd/MM/yyyy.
        Payments.idle();
        assertEquals("05/06/2024", ((TextView) edit.findViewById(R.id.pay_date)).getText().toString());
        // 50.01 is over 20 due plus the payment's own 30, which is 50.
        Payments.submit(edit, "50.01", null);
        assertEquals(edit.getString(R.string.pro_payment_flamount), ShadowToast.getTextOfLatestToast());
        // Exactly 50 passes, so the limit is inclusive.
        Payments.submit(edit, "50", null);
        assertTrue(BackEnd.waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null));
        // A saved edit returns to the payments list.
        assertEquals(MPayment.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        // Server row 0 is the first inserted payment, the one edited.
        assertEquals("50", server.rows("payment").get(0).get("inv_p_amount"));
        List<Map<String, String>> stored = Payments.query("SELECT * FROM inv_payment ORDER BY id");
        assertEquals("50", stored.get(0).get("inv_p_amount"));
        // The date is kept as stored because only the amount was changed.
        assertEquals("2024-06-05", stored.get(0).get("inv_p_date"));

        // delete the second payment
        final MPayment again = Robolectric.buildActivity(MPayment.class, toList).setup().get();
        // Rebuilt from the same intent, the list now shows 100 minus 50 minus 50, which is 0.00.
        assertEquals(list.getString(R.string.pro_ieqbpp_due) + " ₹0.00", again.line4.getText().toString());
        RecyclerView rows2 = again.findViewById(R.id.manage_payment);
        Payments.rowAt(rows2, 1).itemView.findViewById(R.id.row_delete).performClick();
        // Deletion finishes asynchronously, so the test polls until the adapter holds one row.
        assertTrue(BackEnd.waitFor(() -> rows2.getAdapter().getItemCount() == 1));
        assertEquals(1, server.rows("payment").size());
        assertEquals(1, Payments.query("SELECT * FROM inv_payment").size());
        // The same activity updates its due line after the delete: 100 minus the remaining 50 is
        // 50.00.
        assertEquals(list.getString(R.string.pro_ieqbpp_due) + " ₹50.00", again.line4.getText().toString());
    }
}
