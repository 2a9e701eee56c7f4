/*
 * Shared fixtures for the home screen tests. seed writes two companies and two clients into
 * InvoiceDb, and selectCompany marks company 1 in SelectedCompany. invoice and payment add rows.
 * start, drawer, next and idle drive MainActivity and the main looper. Tests seed and select
 * before start, so the data exist when the screen is set up.
 */
package com.talvaza.invoice.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.clientmgmt.adapter.ClientItem;
import com.talvaza.invoice.companymgmt.adapter.CompanyItem;
import com.talvaza.invoice.database.InvoiceDb;
import com.talvaza.invoice.invoicemgmt.invoicehistory.adapter.invoice.InvHistoryItem;
import com.talvaza.invoice.invoicemgmt.invoicepaymentrecord.adapter.InvPaymentItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Data and steps shared by the home screen's tests. */
final class MainScreens {
    /**
     * This currency is written on the seeded companies and invoices, and passed to RecordPayment
     * in the chart test.
     */
    static final String CURRENCY = "INR (₹) - Indian rupee";

    private MainScreens() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Companies 1 "blue star traders" and 2 "Other Co"; clients 5 "Bright Stores" and 6 "Crest Mart" of company 1. */
    static InvoiceDb seed() {
        InvoiceDb db = new InvoiceDb(context());
        db.addCompany(new CompanyItem(1, "", "blue star traders", "12 Market Road", "", "", "Pune", "411001", "India", "MH",
                "", "", "", "", null, CURRENCY, "7", "0"));
        db.addCompany(new CompanyItem(2, "", "Other Co", "", "", "", "Pune", "", "India", "MH",
                "", "", "", "", null, CURRENCY, "7", "0"));
        db.addClient(new ClientItem(5, "1", "Bright Stores", "", "", "", "", "", "", "", "", "", "Mumbai", "", "India", "MH", "", "0"));
        db.addClient(new ClientItem(6, "1", "Crest Mart", "", "", "", "", "", "", "", "", "", "Pune", "", "India", "MH", "", "0"));
        return db;
    }

    /** Selects company 1 as its list's radio button does. */
    static void selectCompany() {
        // commit writes synchronously, so the selection is stored before the activity reads
        // preferences.
        context().getSharedPreferences("SelectedCompany", Context.MODE_PRIVATE).edit()
                .putString("companyId", "1").putString("position", "0").commit();
    }

    static void invoice(InvoiceDb db, int id, String companyId, String clientId, String date, String total) {
        // The invoice number is "INV-" plus the id, so invoice 11 becomes "INV-11". The same date
        // fills both date fields.
        db.addInvoiceHistoryData(new InvHistoryItem(id, companyId, clientId, "INV-" + id, "", date, date,
                "", "", "", "", "", "", total, CURRENCY, "", "0"));
    }

    static void payment(InvoiceDb db, int id, int invoiceId, String companyId, String date, String amount) {
        // Each payment is recorded with the method "Cash" against the invoice id as text.
        db.addInvoicePaymentData(new InvPaymentItem(id, String.valueOf(invoiceId), companyId, date, amount, "Cash", "", "0"));
    }

    /** MainActivity shown, with what it starts on its own (overlay settings) taken off. */
    static MainActivity start() {
        // setup runs create, start and resume. A 50 ms idle then runs posted work, and the
        // activities started so far are cleared so that next() sees only those started by later
        // taps.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(50);
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /** Taps a drawer item. */
    static void drawer(MainActivity main, int itemId) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // performIdentifierAction runs the item's action as a tap would, with flags 0.
        nav.getMenu().performIdentifierAction(itemId, 0);
        idle(50);
    }

    static Intent next(MainActivity main) {
        // Takes one started intent off the queue each call, and returns null when none is left.
        return shadowOf(main).getNextStartedActivity();
    }

    static void idle(long millis) {
        // Advances the main looper's clock by the given time and runs the tasks that fall due
        // within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
