/*
 * Robolectric tests of the account ledger screen over data seeded by Reports.data before each
 * test. A client is picked from the list the d_action button opens, a date range is set through
 * the date pickers, and the ledger rows and both exports are checked. The second test adds two
 * clients straight into the manage_cv table and checks that the screen's tax line follows each
 * pick.
 */
package com.talvaza.invoice.report;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.report.ledger.activity.ALReport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The account ledger of one client over a date range, exported. */
@RunWith(RobolectricTestRunner.class)
public class LedgerReportTest {

    @Before
    public void setUp() throws Exception {
        Reports.data();
    }

    @Test
    public void ledgerOfAClientCarriesTheOpeningBalanceIntoTheClosingBalanceAndExportsIt() throws Exception {
        ALReport ledger = Reports.open(ALReport.class, 1);
        ledger.findViewById(R.id.d_action).performClick();
        LinearLayout clients = ledger.findViewById(R.id.lin_cli_ven);
        // Three clients are listed; the first in the list is Bright Stores.
        assertEquals(3, clients.getChildCount());
        assertEquals("Bright Stores", ((TextView) clients.getChildAt(0)).getText().toString());
        clients.getChildAt(0).performClick();
        assertEquals("Bright Stores", ((TextView) ledger.findViewById(R.id.s_cli_ven)).getText().toString());
        // Picking a client fills the from-date with the date of INV-1, the client's earliest
        // invoice in the invoice report.
        assertEquals("10-May-2020", ((TextView) ledger.findViewById(R.id.f_date)).getText().toString());

        // June and July 2020: May's invoice less May's payment opens the range at 68.00 Dr
        pick(ledger, R.id.f_date, 2020, 5, 1);
        pick(ledger, R.id.t_date, 2020, 6, 31);
        // Opening 118 − 50 = 68 Dr; closing 68 + 236 − 68 = 236 Dr.
        assertEquals(Arrays.asList(
                "2020-06-01|Opening Balance|||68.00||Dr",
                "2020-07-01|Sales|Invoice|INV-3|236.00||Dr",
                "2020-07-05|Bank|Receipt|INV-1||68.00|Cr",
                "2020-07-31|Closing Balance||||236.00|Dr"), Reports.rows(ledger, R.id.al_report));

        String pdf = Reports.export(ledger, R.id.export_pdf);
        // The PDF header shows the client's tax number and address besides the range.
        assertTrue(pdf, pdf.contains("Account Ledger") && pdf.contains("Bright Stores") && pdf.contains("27ABCDE1234F1Z5")
                && pdf.contains("4 Hill Road") && pdf.contains("01-Jun-2020 - 31-Jul-2020")
                && pdf.contains("Opening Balance") && pdf.contains("INV-3") && pdf.contains("Closing Balance"));
        String xlsx = Reports.export(ledger, R.id.export_xls);
        assertTrue(xlsx, xlsx.contains("01-Jul-2020 Sales Invoice INV-3 236.00 Dr")
                && xlsx.contains("31-Jul-2020 Closing Balance 236.00 Dr"));
    }

    @Test
    public void clientTaxLineFollowsEachPickedClient() throws Exception {
        // Arguments alternate column name and value; columns left out keep whatever the table
        // gives them.
        Reports.row("manage_cv", "id", "7", "com_id", "1", "c_name", "Elm Shop", "c_addr_country", "UK",
                "c_gst_tax_num", "GB123456789");
        Reports.row("manage_cv", "id", "8", "com_id", "1", "c_name", "Fern Cafe", "c_gst_tax_num", "99887766");
        ALReport ledger = Reports.open(ALReport.class, 1);
        TextView taxLine = ledger.findViewById(R.id.cv_line_2);

        pickClient(ledger, "Bright Stores");
        // Bright Stores has an Indian GST number and gets the "GST" label; the other two get "Tax
        // No.", one with no country at all.
        assertEquals("GST 27ABCDE1234F1Z5", taxLine.getText().toString());
        pickClient(ledger, "Elm Shop");
        assertEquals("Tax No. GB123456789", taxLine.getText().toString());
        pickClient(ledger, "Fern Cafe");
        assertEquals("Tax No. 99887766", taxLine.getText().toString());
    }

    /** Opens the client list and picks the client of that name. */
    private static void pickClient(ALReport ledger, String name) {
        // The list is rebuilt on each open, so the children are searched after the click.
        ledger.findViewById(R.id.d_action).performClick();
        LinearLayout clients = ledger.findViewById(R.id.lin_cli_ven);
        for (int i = 0; i < clients.getChildCount(); i++) {
            if (((TextView) clients.getChildAt(i)).getText().toString().equals(name)) {
                clients.getChildAt(i).performClick();
                // The idle lets the tax line update before the caller reads it.
                Reports.idle();
                return;
            }
        }
        throw new AssertionError("no client " + name);
    }

    /** Opens the date field's picker, sets the date (month from 0) and confirms it. */
    private static void pick(ALReport ledger, int field, int year, int month, int day) {
        ledger.findViewById(field).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate only moves the picker; the positive button delivers the date to the screen's
        // listener.
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Reports.idle();
    }
}
