/*
 * Checks PayOption's subscribe flow against a local backend that is started fresh for each test
 * and stopped in tearDown. A trial plan records a subscription row and returns to the Dashboard
 * with no payment step. A paid plan first passes a contact form with mobile and email checks,
 * reaches billing, reports "cancel" and leaves its row pending. Both tests end with activePlan
 * returning "", so the session never gains an active subscription.
 */
package com.talvaza.invoice.subscription;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.talvaza.invoice.R;
import com.talvaza.invoice.dashboard.activity.Dashboard;
import com.talvaza.invoice.subscription.activity.PayOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import backend.InvApiServer;
import database.DatabaseHelper;
import testing.BackEnd;
import util.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayOptionTest {
    private Context context;
    private InvApiServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = BackEnd.start();
        ContentValues company = new ContentValues();
        // Id 3 matches the companyId saved in SelectedCompany below, and m_u_id 5 matches the
        // session's user_MUId.
        company.put("id", 3);
        company.put("m_u_id", "5");
        company.put("c_name", "Asha Traders");
        company.put("c_addr_country", "India");
        new DatabaseHelper(context).getWritableDatabase().insert(DatabaseHelper.TABLE_COMPANY, null, company);
        context.getSharedPreferences("SelectedCompany", Context.MODE_PRIVATE).edit().putString("companyId", "3").apply();
        context.getSharedPreferences("App_Session", Context.MODE_PRIVATE).edit()
                .putString("user_Id", "5").putString("user_MUId", "5")
                .putString("user_Email", "").putString("user_Mobile", "").apply();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private PayOption payOption(String planId, String planType, String price) {
        // Every extra is given a value, with planDetails built from planType (for example "Basic
        // plan") and the dates and type left empty.
        Intent intent = new Intent(context, PayOption.class)
                .putExtra("planId", planId).putExtra("planType", planType).putExtra("planPrice", price)
                .putExtra("planDetails", planType + " plan").putExtra("cDate", "").putExtra("eDate", "").putExtra("type", "");
        return Robolectric.buildActivity(PayOption.class, intent).setup().get();
    }

    private String activePlan() {
        SharedPreferences session = context.getSharedPreferences("App_Session", Context.MODE_PRIVATE);
        // Missing session keys default to "", so a session that was never given a subscription
        // reads as an empty string too.
        return AppUtils.getActiveSubscription(session.getString("user_Sub_Id", ""), session.getString("user_Sub_Status", ""));
    }

    @Test
    public void theTrialIsReportedWithoutPayment() throws Exception {
        PayOption pay = payOption("trial", "Trial", "0");
        pay.findViewById(R.id.subscribe).performClick();

        // The trial is posted on a background thread, so the test waits until an activity start
        // has been recorded.
        assertTrue(BackEnd.waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null));
        assertEquals(Dashboard.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        assertEquals("success", ShadowToast.getTextOfLatestToast());
        List<Map<String, String>> rows = server.rows("subscription");
        // Exactly one subscription row was posted, and it carries the plan id, the session's user
        // 5 and the status "trial".
        assertEquals(1, rows.size());
        assertEquals("trial", rows.get(0).get("plan_id"));
        assertEquals("5", rows.get(0).get("user_id"));
        assertEquals("trial", rows.get(0).get("status"));
        // Although the trial row exists, the session's subscription fields still give no active
        // plan.
        assertEquals("", activePlan());
    }

    @Test
    public void aPaidPlanGoesThroughTheContactFormToBillingAndStaysUnpaid() throws Exception {
        PayOption pay = payOption("basic_six_month", "Basic", "499");
        pay.findViewById(R.id.subscribe).performClick();
        // A paid plan opens the contact dialog instead of finishing at once, and it may appear
        // after a delay.
        assertTrue(BackEnd.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog form = ShadowDialog.getLatestDialog();
        EditText mobile = form.findViewById(R.id.subs_mobile);
        EditText email = form.findViewById(R.id.subs_email);

        mobile.setText("98765");
        email.setText("asha@example.com");
        form.findViewById(R.id.subs_submit).performClick();
        // The five-digit "98765" is refused with an error on the mobile field, and the dialog
        // stays open.
        assertEquals("Invalid Mobile Number", String.valueOf(mobile.getError()));
        assertTrue(form.isShowing());

        mobile.setText("9876543210");
        email.setText("asha-at-example");
        form.findViewById(R.id.subs_submit).performClick();
        // Without an "@" the email is refused, again keeping the dialog open.
        assertEquals("Invalid Email Address", String.valueOf(email.getError()));
        assertTrue(form.isShowing());
        // Nothing has been started while validation fails.
        assertNull(shadowOf(pay).peekNextStartedActivity());

        email.setText("asha@example.com");
        form.findViewById(R.id.subs_submit).performClick();

        // the billing stand-in takes no payment: the outcome reported is not a success
        assertEquals("cancel", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(pay).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(Dashboard.class.getName(), next.getComponent().getClassName());
        // The row posted for the paid plan stays "pending" because billing never reports success.
        assertEquals("pending", server.rows("subscription").get(0).get("status"));
        assertEquals("", activePlan());
    }
}
