/*
 * Drives the khata book screens under Robolectric against ledger data seeded through Khata, and
 * checks what the screens show and store. setUp registers four parties and gives them invoices, a
 * bill, payments and khata entries; Khata.row takes a table name followed by column/value pairs.
 * The first test goes from Dashboard to MKhataBook, walks through the status filters and the name
 * search, then taps a party and checks the extras passed to DKhataBook. The second test opens one
 * party's account directly, reads its movements and totals, then records a pay-in and a pay-out
 * through the dialogs and checks the rows left in manage_khata_book.
 */
package com.talvaza.invoice.khatabook;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.dashboard.activity.Dashboard;
import com.talvaza.invoice.khatabook.activity.DKhataBook;
import com.talvaza.invoice.khatabook.activity.MKhataBook;
import com.talvaza.invoice.udharkhata.Khata;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import testing.BackEnd;
import testing.Screenshots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h900dp-xhdpi")
public class KhataBookTest {

    /**
     * Runs before each test, so both tests start from the same four parties and movements.
     */
    @Before
    public void setUp() {
        Khata.session();
        Khata.client("3", "Bright Stores");
        Khata.client("4", "Crest Mart");
        Khata.client("6", "Delta Foods");
        Khata.client("7", "Brisk Mart");
        // Bright Stores: invoice 1000, paid 400, a bill of 150 paid 50, 100 given -> 800 due
        Khata.row("manage_invoice", "id", "31", "com_id", "1", "cli_id", "3", "inv_header", "Invoice", "inv_num", "1",
                "inv_date", "2024-06-01", "inv_t_amount", "1000.00");
        Khata.row("inv_payment", "id", "41", "com_id", "1", "inv_id", "31", "inv_p_date", "2024-06-10",
                "inv_p_amount", "400.00", "inv_p_method", "Cash");
        Khata.row("manage_bp", "id", "51", "com_id", "1", "ven_id", "3", "bp_header", "Bill", "bp_num", "9",
                "bp_date", "2024-06-03", "bp_t_amount", "150.00");
        Khata.row("bp_payment", "id", "61", "com_id", "1", "bp_id", "51", "bp_p_date", "2024-06-04",
                "bp_p_amount", "50.00", "bp_p_method", "Cash");
        // A payout adds to what the party owes: the account test expects 1000 + 150 + 100 = 1250
        // given against 400 + 50 = 450 received, which leaves the 800 in the comment above.
        Khata.row("manage_khata_book", "com_id", "1", "cli_id", "3", "kb_amount", "100", "kb_date", "2024-06-05",
                "kb_type", "payout", "kb_note", "Advance");
        // Crest Mart: 300 given, 500 received -> -200; Delta Foods: nothing; Brisk Mart: invoice 200 due
        Khata.row("manage_khata_book", "com_id", "1", "cli_id", "4", "kb_amount", "300", "kb_date", "2024-06-02",
                "kb_type", "payout", "kb_note", "");
        // For Crest Mart, the 300 payout minus the 500 pay-in gives the -200 balance that only the
        // "paid" filter shows.
        Khata.row("manage_khata_book", "com_id", "1", "cli_id", "4", "kb_amount", "500", "kb_date", "2024-06-06",
                "kb_type", "payin", "kb_note", "");
        Khata.row("manage_invoice", "id", "32", "com_id", "1", "cli_id", "7", "inv_header", "Invoice", "inv_num", "2",
                "inv_date", "2024-06-02", "inv_t_amount", "200.00");
    }

    @Test
    public void partiesWithBalancesFilteredByStatusAndSearchedByName() throws Exception {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.dash_khata_book));
        // getNextStartedActivity consumes the intent, so a later check on dashboard would not see
        // it again.
        Intent toBook = shadowOf(dashboard).getNextStartedActivity();
        final MKhataBook book = Robolectric.buildActivity(MKhataBook.class, toBook).setup().get();
        final RecyclerView list = book.findViewById(R.id.list_data);

        // opens on "due", largest balance first
        assertTrue(BackEnd.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2));
        assertEquals("[Bright Stores 800.00, Brisk Mart 200.00]", rows(list).toString());
        Screenshots.capture(book, "khata-book-due");

        // The expected lists show each filter's rule: "all" shows every party sorted by balance
        // from high to low, "paid" shows negative balances and "close" shows zero.
        book.findViewById(R.id.rb_all).performClick();
        assertTrue(BackEnd.waitFor(() -> list.getAdapter().getItemCount() == 4));
        assertEquals("[Bright Stores 800.00, Brisk Mart 200.00, Delta Foods 0.00, Crest Mart -200.00]", rows(list).toString());
        book.findViewById(R.id.rb_paid).performClick();
        assertTrue(BackEnd.waitFor(() -> list.getAdapter().getItemCount() == 1));
        assertEquals("[Crest Mart -200.00]", rows(list).toString());
        book.findViewById(R.id.rb_close).performClick();
        // Waits on the text rather than the count because both "paid" and "close" show one row, so
        // a count check would pass before the list changed.
        assertTrue(BackEnd.waitFor(() -> rows(list).toString().equals("[Delta Foods 0.00]")));

        book.findViewById(R.id.rb_all).performClick();
        assertTrue(BackEnd.waitFor(() -> list.getAdapter().getItemCount() == 4));
        // the screen's own menu, with its search view
        android.support.v7.view.menu.MenuBuilder menu = new android.support.v7.view.menu.MenuBuilder(book);
        book.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        // "BRI" matches Bright Stores and Brisk Mart, so the test expects the search to ignore
        // case.
        search.setQuery("BRI", false);
        assertTrue(BackEnd.waitFor(() -> rows(list).toString().equals("[Bright Stores 800.00, Brisk Mart 200.00]")));

        // a party opens its account
        list.getChildAt(1).performClick();
        // Under the search, row 1 is Brisk Mart, which is why cliId is expected to be 7.
        Intent toAccount = shadowOf(book).getNextStartedActivity();
        assertEquals(DKhataBook.class.getName(), toAccount.getComponent().getClassName());
        assertEquals("7|Brisk Mart", toAccount.getStringExtra("cliId") + "|" + toAccount.getStringExtra("cliName"));
    }

    @Test
    public void accountShowsEveryMovementAndRemainingAndTakesAPayInAndAPayOut() throws Exception {
        Intent toAccount = new Intent(Khata.context(), DKhataBook.class).putExtra("cliId", "3").putExtra("cliName", "Bright Stores");
        DKhataBook account = Robolectric.buildActivity(DKhataBook.class, toAccount).setup().get();
        RecyclerView list = account.findViewById(R.id.list_data);
        assertEquals("[Invoice 1 2024-06-01 1000.00, Bill 9 2024-06-03 150.00, Cash 2024-06-04 50.00, "
                + "Advance 2024-06-05 100.00, Cash 2024-06-10 400.00, remaining 800.00]", account(list).toString());
        // The totals come from the seeded rows: 1000 + 150 + 100 = 1250 given and 400 + 50 = 450
        // received.
        assertEquals("₹1250.00|₹450.00", text(account, R.id.tv_generate) + "|" + text(account, R.id.tv_receive));
        assertEquals("12 Market Road", text(account, R.id.cv_line_1));
        Screenshots.capture(account, "khata-book-account");

        // A pay-in of 300 raises the received total from 450 to 750 and leaves the given total
        // alone.
        account = enter(account, R.id.btn_pay, "300");
        assertEquals("₹1250.00|₹750.00", text(account, R.id.tv_generate) + "|" + text(account, R.id.tv_receive));
        // A pay-out of 120 raises the given total from 1250 to 1370.
        account = enter(account, R.id.btn_gen, "120");
        assertEquals("₹1370.00|₹750.00", text(account, R.id.tv_generate) + "|" + text(account, R.id.tv_receive));
        // Ordering by kb_type, then id, puts the payin first and keeps the seeded payout 100 ahead
        // of the new payout 120; the || operator concatenates strings in SQLite.
        assertEquals("payin 300|payout 100|payout 120", Khata.column(
                "SELECT kb_type || ' ' || kb_amount FROM manage_khata_book WHERE cli_id = '3' ORDER BY kb_type, id"));
    }

    /** Presses button, enters amount in the dialog, saves; the account as it opens again. */
    private static DKhataBook enter(DKhataBook account, int button, String amount) {
        account.findViewById(button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> fields = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), EditText.class, fields);
        fields.get(0).setText(amount);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Khata.idle();
        // Saving closes the account, and the account then starts itself again; the returned
        // activity is built from that next started intent.
        assertTrue(account.isFinishing());
        return Robolectric.buildActivity(DKhataBook.class, shadowOf(account).getNextStartedActivity()).setup().get();
    }

    private static String text(DKhataBook account, int id) {
        return ((TextView) account.findViewById(id)).getText().toString();
    }

    private static List<String> rows(RecyclerView list) {
        // Measuring and laying out forces the RecyclerView to create its child rows; only rows
        // that fit in the 720 x 1600 px area are read, and 720 px is the 360dp width at xhdpi's 2x
        // density.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1600);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.kb_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.kb_balance)).getText());
        }
        return rows;
    }

    private static List<String> account(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 720, 1600);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String date = ((TextView) row.findViewById(R.id.kh_date)).getText().toString();
            // Only a date containing "2024" is passed through Khata.convert and appended, so the
            // closing "remaining" row is read as just its title and amount.
            rows.add(((TextView) row.findViewById(R.id.kh_title)).getText()
                    + (date.contains("2024") ? " " + Khata.convert(date) : "") + " "
                    + ((TextView) row.findViewById(R.id.kh_amount)).getText());
        }
        return rows;
    }

    /**
     * Walks the tree depth first and adds a matching view before its children, so found keeps
     * layout order.
     */
    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
