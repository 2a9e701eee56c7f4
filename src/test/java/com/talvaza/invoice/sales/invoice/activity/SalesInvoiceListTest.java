/*
 * Drives the invoice list screen MInvoice against seeded rows and checks that the client, year and
 * month spinners narrow the invoice numbers it shows, and that the adapter's text filter narrows
 * the list further. setUp seeds two clients with three invoices, plus one row with com_id 2 that
 * must never appear. The helper pick changes a spinner and then waits for the screen's reload. It
 * detects the reload because invoiceList becomes a different object and progressBar is GONE; shown
 * reads the numbers only once loading has ended.
 */
package com.talvaza.invoice.sales.invoice.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import com.talvaza.invoice.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import invoicelist.InvoiceAdapter;
import invoices.Invoice;
import testing.BackEnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SalesInvoiceListTest {
    private MInvoice screen;

    @Before
    public void setUp() throws Exception {
        Sales.session();
        Sales.client("3", "Bright Stores");
        Sales.client("4", "Crest Mart");
        Sales.invoice("1", "3", "101", "2020-03-05", "10.00");
        Sales.invoice("2", "3", "102", "2021-05-10", "20.00");
        Sales.invoice("3", "4", "103", "2021-03-15", "30.00");
        // This com_id 2 row is dated March 2021, like invoice 103, so the year and month filters
        // would match it if the list did not keep to one company. Seeing 201 in any expected list
        // would mean that scoping broke.
        Sales.row("manage_invoice", "id", "4", "com_id", "2", "cli_id", "3", "inv_num", "201", "inv_date", "2021-03-01");
        screen = Robolectric.buildActivity(MInvoice.class).setup().get();
    }

    @Test
    public void listsTheCompanysInvoicesAndEachFilterNarrowsIt() throws Exception {
        assertEquals("[101, 102, 103]", shown());
        assertFalse(screen.findViewById(R.id.create_invoice).isShown()); // the older screen's button, not wired here
        // The total label ends with the count in parentheses, and 3 matches the three listed
        // invoices.
        assertTrue(((android.widget.TextView) screen.findViewById(R.id.total_item)).getText().toString().endsWith("(3)"));

        // Bright Stores owns 101 (2020-03-05) and 102 (2021-05-10). Choosing 2021 leaves 102,
        // March then leaves nothing because 102 is dated May, and May brings 102 back.
        pick(R.id.cv_spinner, 1);            // Bright Stores
        assertEquals("[101, 102]", shown());
        pick(R.id.year_spinner, 4);          // 2021
        assertEquals("[102]", shown());
        pick(R.id.month_spinner, 3);         // March
        assertEquals("[]", shown());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lin_empty).getVisibility());
        pick(R.id.month_spinner, 5);         // May
        assertEquals("[102]", shown());

        pick(R.id.cv_spinner, 0);            // all clients, all years, all months
        assertEquals("[101, 102, 103]", shown());
        pick(R.id.year_spinner, 4);          // 2021
        // With no client chosen, 2021 keeps 102 (May) and 103 (March).
        assertEquals("[102, 103]", shown());
        pick(R.id.year_spinner, 0);
        pick(R.id.month_spinner, 3);         // March of any year
        // March of any year matches 101 (2020-03-05) and 103 (2021-03-15).
        assertEquals("[101, 103]", shown());

        InvoiceAdapter adapter = (InvoiceAdapter) ((RecyclerView) screen.findViewById(R.id.inv_history)).getAdapter();
        // Only invoice 103 belongs to Crest Mart, so the lowercase query "crest" leaves a single
        // item.
        adapter.getFilter().filter("crest");
        assertTrue(BackEnd.waitFor(() -> adapter.getItemCount() == 1)); // the filter runs on its own thread
    }

    /**
     * The list reference is taken before selecting so that the wait can tell a fresh list from the
     * old one. The result of waitFor is not checked, so a selection that causes no reload only
     * costs the wait's time.
     */
    private void pick(int spinner, int position) throws Exception {
        final List<Invoice> before = screen.invoiceList;
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        // Runs the main looper so that the spinner's selection listener fires and starts the
        // reload.
        Sales.idle();
        BackEnd.waitFor(() -> screen.invoiceList != before && screen.progressBar.getVisibility() == View.GONE);
    }

    private String shown() throws Exception {
        // Renders the numbers with List.toString, so two invoices read as "[101, 102]" and none
        // reads as "[]".
        BackEnd.waitFor(() -> screen.invoiceList != null && screen.progressBar.getVisibility() == View.GONE);
        List<String> numbers = new ArrayList<>();
        for (Invoice invoice : screen.invoiceList) {
            numbers.add(invoice.getNumber());
        }
        return numbers.toString();
    }
}
