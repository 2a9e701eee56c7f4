/*
 * Checks the free plan's cap on new invoices. With 60 invoices and 41 lines stored, the invoice
 * list's New item starts Subscription. When the session holds a successful paid plan, it starts
 * the new-invoice form instead.
 */
package com.talvaza.invoice.sales.invoice.activity;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.talvaza.invoice.R;
import com.talvaza.invoice.subscription.activity.Subscription;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FreePlanLimitTest {

    @Before
    public void setUp() {
        Sales.session();
        Sales.client("3", "Bright Stores");
        // 60 invoices with 41 lines: 101, over the free plan's 100
        SQLiteDatabase db = Sales.db();
        for (int i = 1; i <= 60; i++) {
            // Ids and numbers 1 to 60 are bound as parameters; only com_id and cli_id are fixed.
            db.execSQL("INSERT INTO manage_invoice (id, com_id, cli_id, inv_num) VALUES (?, '1', '3', ?)", new Object[]{i, i});
        }
        for (int i = 1; i <= 41; i++) {
            // All 41 lines belong to invoice 1.
            db.execSQL("INSERT INTO inv_item (inv_id, com_id, inv_item_name) VALUES ('1', '1', 'Pen')");
        }
    }

    @Test
    public void overTheFreeLimitNewOpensSubscription() {
        assertEquals(Subscription.class.getName(), openNew().getComponent().getClassName());
    }

    @Test
    public void aPaidPlanMayGoOverTheLimit() {
        // Sales.session() sets no plan, so both keys are written here together.
        Sales.context().getSharedPreferences("App_Session", Context.MODE_PRIVATE).edit()
                .putString("user_Sub_Id", "gold").putString("user_Sub_Status", "success").commit();
        assertEquals(NUInvoice.class.getName(), openNew().getComponent().getClassName());
    }

    /**
     * Builds the invoice list, selects New and returns the intent it started; the tests compare
     * only its target class.
     */
    private Intent openNew() {
        MInvoice screen = Robolectric.buildActivity(MInvoice.class).setup().get();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_new));
        return shadowOf(screen).getNextStartedActivity();
    }
}
