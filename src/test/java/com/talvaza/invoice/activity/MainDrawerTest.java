/*
 * These tests check the home screen's navigation drawer. In the first, each drawer item starts its
 * screen, share and rate start their intents, and help shows a popup. The second follows the pro
 * item through Subscription and PayOption to the subscription form, against a local back end. It
 * checks that the stored subscription stays pending and that the session yields no active
 * subscription.
 */
package com.talvaza.invoice.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.clientmgmt.activity.ManageClient;
import com.talvaza.invoice.companymgmt.activity.ManageCompany;
import com.talvaza.invoice.invoicemgmt.invoicehistory.activity.ManageInvoice;
import com.talvaza.invoice.pdfmgmt.activity.ManagePdf;
import com.talvaza.invoice.productmgmt.activity.ManageProduct;
import com.talvaza.invoice.quotationmgmt.quotationhistory.activity.ManageQuotation;
import com.talvaza.invoice.subscription.activity.PayOption;
import com.talvaza.invoice.subscription.activity.Subscription;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.InvApiServer;
import testing.BackEnd;
import util.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainDrawerTest {

    @Test
    public void drawerItemsOpenTheirScreensShareAndRateStartTheirIntents() {
        MainScreens.seed();
        MainScreens.selectCompany();
        MainActivity main = MainScreens.start();
        // items and screens are parallel arrays: tapping items[i] must start screens[i]. next()
        // takes each started intent off the queue before the following tap, which keeps the pairs
        // aligned.
        int[] items = {R.id.nav_manage_client, R.id.nav_manage_company, R.id.nav_manage_product, R.id.nav_manage_invoice,
                R.id.nav_manage_quotation, R.id.nav_old_pdf, R.id.nav_about_us, R.id.nav_invoice_pro};
        Class<?>[] screens = {ManageClient.class, ManageCompany.class, ManageProduct.class, ManageInvoice.class,
                ManageQuotation.class, ManagePdf.class, AboutUs.class, Subscription.class};
        for (int i = 0; i < items.length; i++) {
            MainScreens.drawer(main, items[i]);
            assertEquals(screens[i].getName(), MainScreens.next(main).getComponent().getClassName());
        }

        MainScreens.drawer(main, R.id.nav_share);
        Intent chooser = MainScreens.next(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT. Its text must end with the
        // app's store listing id.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.talvaza.invoice"));

        MainScreens.drawer(main, R.id.nav_rate);
        Intent rate = MainScreens.next(main);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.talvaza.invoice", rate.getDataString());

        MainScreens.drawer(main, R.id.nav_help);
        // Help starts no activity and shows a popup window instead.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void proEntryPricesPlansForTheOlderCompanysCountryAndBillingStaysUnpaid() throws Exception {
        InvApiServer server = BackEnd.start();
        try {
            MainScreens.seed(); // company 1 of India, in InvoiceDb only
            MainScreens.selectCompany();
            // Stores a logged-in user's ids with commit, so they are written before MainActivity
            // starts.
            MainScreens.context().getSharedPreferences("App_Session", Context.MODE_PRIVATE).edit()
                    .putString("user_Id", "7").putString("user_MUId", "7").commit();
            MainActivity main = MainScreens.start();
            MainScreens.drawer(main, R.id.nav_invoice_pro);
            Subscription plans = Robolectric.buildActivity(Subscription.class, MainScreens.next(main)).setup().get();
            RecyclerView cards = plans.findViewById(R.id.manage_rec_view);
            // findViewHolderForAdapterPosition returns null for an item that is not laid out. The
            // list therefore scrolls to position 5 and idles the looper before reading it.
            cards.scrollToPosition(5); // basic_six_month
            ShadowLooper.idleMainLooper();
            View card = cards.findViewHolderForAdapterPosition(5).itemView;
            assertEquals("499 – 599", ((TextView) card.findViewById(R.id.plan_price)).getText().toString());

            card.performClick();
            // Idling the main looper for one second runs the work posted by the card's click,
            // which starts PayOption.
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            PayOption pay = Robolectric.buildActivity(PayOption.class, shadowOf(plans).getNextStartedActivity()).setup().get();
            // PayOption's title must end with 499.0 in rupees, the first figure of the card's
            // price range.
            assertTrue(((TextView) pay.findViewById(R.id.title)).getText().toString().endsWith("₹499.0"));
            pay.findViewById(R.id.subscribe).performClick();
            // The subscribe click goes through the back end, so the test polls until the form
            // dialog is showing.
            assertTrue(BackEnd.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
            Dialog form = ShadowDialog.getLatestDialog();
            ((EditText) form.findViewById(R.id.subs_mobile)).setText("9876543210");
            ((EditText) form.findViewById(R.id.subs_email)).setText("iyer@example.com");
            form.findViewById(R.id.subs_submit).performClick();
            // Submitting the form must add a subscription row on the server, and that row's status
            // must be "pending".
            assertTrue(BackEnd.waitFor(() -> !server.rows("subscription").isEmpty()));
            assertEquals("pending", server.rows("subscription").get(0).get("status"));
            SharedPreferences session = MainScreens.context().getSharedPreferences("App_Session", Context.MODE_PRIVATE);
            // The session's subscription id and status must give an empty active subscription, so
            // billing stays unpaid.
            assertEquals("", AppUtils.getActiveSubscription(session.getString("user_Sub_Id", ""), session.getString("user_Sub_Status", "")));
        } finally {
            // The server is stopped even if an assertion above fails.
            server.stop();
        }
    }
}
