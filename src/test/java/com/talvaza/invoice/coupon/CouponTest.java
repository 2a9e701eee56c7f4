/*
 * Tests coupons on the payment screen against the fake back end: PayOption for the six-month Basic
 * plan at 499 opens MCoupon, whose list and code check come from coupon rows inserted through
 * offer. Each test either taps a listed coupon or types a code and taps apply. On success MCoupon
 * finishes with a "code,discount" result that returnTo delivers to PayOption, whose title then
 * shows price minus discount; on refusal a dialog or toast appears and MCoupon stays open. setUp
 * stores company 3 locally and selects it before any screen opens.
 */
package com.talvaza.invoice.coupon;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.coupon.activity.MCoupon;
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

import java.util.LinkedHashMap;
import java.util.Map;

import backend.InvApiServer;
import database.DatabaseHelper;
import testing.BackEnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CouponTest {
    private Context context;
    private InvApiServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = BackEnd.start();
        ContentValues company = new ContentValues();
        company.put("id", 3);
        company.put("m_u_id", "5");
        company.put("c_name", "Asha Traders");
        company.put("c_addr_country", "India");
        new DatabaseHelper(context).getWritableDatabase().insert(DatabaseHelper.TABLE_COMPANY, null, company);
        // apply is enough here because the preference is read only once a screen is built later in
        // the test.
        context.getSharedPreferences("SelectedCompany", Context.MODE_PRIVATE).edit().putString("companyId", "3").apply();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Every offer started in 2020, allows 100 users and is not closed; an empty upto leaves a
     * percentage discount uncapped, as the tests below show, and expiry decides whether the code
     * is still valid.
     */
    private void offer(String code, String type, String value, String upto, String expiry) {
        Map<String, String> row = new LinkedHashMap<>();
        row.put("apply", "validity");
        row.put("name", code + " offer");
        row.put("code", code);
        row.put("description", type + " " + value);
        row.put("type", type);
        row.put("value", value);
        row.put("max_user", "100");
        row.put("start_date", "2020-01-01");
        row.put("expiry_date", expiry);
        row.put("force_close", "0");
        row.put("upto", upto);
        row.put("applied", "0");
        row.put("get_upto", "");
        server.insert("coupon", row);
    }

    /** PayOption for the six-month Basic plan (499), as Subscription starts it. */
    private PayOption payOption() {
        Intent intent = new Intent(context, PayOption.class)
                .putExtra("planId", "basic_six_month").putExtra("planType", "Basic").putExtra("planPrice", "499")
                .putExtra("planDetails", "Basic plan").putExtra("cDate", "").putExtra("eDate", "").putExtra("type", "");
        // planPrice is passed as text; the title renders it as ₹499.0.
        return Robolectric.buildActivity(PayOption.class, intent).setup().get();
    }

    /** PayOption's coupon row opens MCoupon; its list is loaded from the back end. */
    private MCoupon coupons(PayOption pay, int listed) throws Exception {
        // The coupon row starts MCoupon; getNextStartedActivity takes that intent so the screen is
        // built as the system would build it.
        pay.findViewById(R.id.llcode).performClick();
        Intent next = shadowOf(pay).getNextStartedActivity();
        MCoupon screen = Robolectric.buildActivity(MCoupon.class, next).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_coupans);
        // The list loads asynchronously from the back end, so this polls until the adapter is set
        // and the drawn rows number listed; the screen qualifier must leave room for that many
        // rows.
        assertTrue(BackEnd.waitFor(() -> list.getAdapter() != null && list.getChildCount() == listed));
        return screen;
    }

    private MCoupon typed(PayOption pay, String code) throws Exception {
        // Waits for every server coupon to be listed first, so the typed code is applied only
        // after the first load ends.
        MCoupon screen = coupons(pay, server.rows("coupon").size());
        ((EditText) screen.findViewById(R.id.et_ccode)).setText(code);
        screen.findViewById(R.id.tv_apply).performClick();
        return screen;
    }

    private String title(PayOption pay) {
        return ((TextView) pay.findViewById(R.id.title)).getText().toString();
    }

    /** The coupon screen's answer handed back to PayOption, as the system would. */
    private void returnTo(PayOption pay, MCoupon screen) {
        // MCoupon must already be finishing with RESULT_OK; the request PayOption started for a
        // result is then answered with MCoupon's result intent.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent request = shadowOf(pay).getNextStartedActivityForResult().intent;
        shadowOf(pay).receiveResult(request, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
    }

    @Test
    public void aPickedCouponLowersThePriceAndCanBeRemoved() throws Exception {
        offer("TEN", "percentage", "10", "", "2099-12-31");
        offer("FLAT50", "flat", "50", "", "2099-12-31");
        PayOption pay = payOption();
        assertEquals("Basic | 6 Months | ₹499.0", title(pay));
        MCoupon screen = coupons(pay, 2);
        RecyclerView list = screen.findViewById(R.id.rv_coupans);
        assertEquals("TEN", ((TextView) list.getChildAt(0).findViewById(R.id.cp_code)).getText().toString());
        testing.Screenshots.capture(screen, "coupons");

        // Tapping the first row, TEN, picks it without typing a code.
        list.getChildAt(0).performClick();
        returnTo(pay, screen);

        assertEquals("TEN", ((TextView) pay.findViewById(R.id.tv_appliedcp)).getText().toString());
        // 10 percent of 499 is 49.9; the discount is the whole 49, leaving 499 - 49 = 450.
        assertEquals("Basic | 6 Months | ₹499.0-₹49.0 = ₹450.0", title(pay));
        pay.findViewById(R.id.tv_removecp).performClick();
        // Removing the coupon restores the plain title.
        assertEquals("Basic | 6 Months | ₹499.0", title(pay));
    }

    @Test
    public void aTypedPercentageCouponWithNoCapGivesItsFullPercentage() throws Exception {
        offer("TEN", "percentage", "10", "", "2099-12-31");
        PayOption pay = payOption();
        // The lowercase "ten" is accepted for the stored "TEN".
        MCoupon screen = typed(pay, "ten");
        assertTrue(BackEnd.waitFor(screen::isFinishing));
        // The result carries the stored code and the discount: 49 from 10 percent of 499.
        assertEquals("TEN,49", shadowOf(screen).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void aCappedPercentageCouponGivesTheCap() throws Exception {
        offer("TEN", "percentage", "10", "30", "2099-12-31");
        MCoupon screen = typed(payOption(), "TEN");
        assertTrue(BackEnd.waitFor(screen::isFinishing));
        // 10 percent gives 49, which the cap of 30 lowers to 30.
        assertEquals("TEN,30", shadowOf(screen).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void aFlatCouponGivesItsValueNotTheLargerCap() throws Exception {
        offer("FLAT100", "flat", "100", "150", "2099-12-31");
        PayOption pay = payOption();
        MCoupon screen = typed(pay, "FLAT100");
        assertTrue(BackEnd.waitFor(screen::isFinishing));
        returnTo(pay, screen);
        // The flat 100 is below its cap of 150, so the price drops to 499 - 100 = 399.
        assertEquals("Basic | 6 Months | ₹499.0-₹100.0 = ₹399.0", title(pay));
    }

    @Test
    public void anExpiredCouponIsRefusedWithItsMessage() throws Exception {
        // Expired on 2020-06-30; the dialog shows the app's expiry string and MCoupon stays open.
        offer("OLD", "percentage", "10", "", "2020-06-30");
        MCoupon screen = typed(payOption(), "OLD");
        assertTrue(BackEnd.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.pro_coupon_exp_msg),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aCouponLargerThanThePriceIsRefused() throws Exception {
        // A flat 600 exceeds the price of 499; tapping the row brings the toast at once and
        // MCoupon stays open.
        offer("BIG", "flat", "600", "", "2099-12-31");
        PayOption pay = payOption();
        MCoupon screen = coupons(pay, 1);
        ((RecyclerView) screen.findViewById(R.id.rv_coupans)).getChildAt(0).performClick();
        assertEquals("Sorry! Coupon Not Applicable, Try Another", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void anUnknownCodeShowsTheServersMessage() throws Exception {
        offer("TEN", "percentage", "10", "", "2099-12-31");
        // With no such code, the dialog shows the server's "Invalid coupon code" text.
        MCoupon screen = typed(payOption(), "NOPE");
        assertTrue(BackEnd.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        assertEquals("Invalid coupon code", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(screen.isFinishing());
    }
}
