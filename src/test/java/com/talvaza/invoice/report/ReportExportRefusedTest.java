/*
 * Checks that report screens turn down an export with a toast instead of sharing a file. Each test
 * starts from Reports.data(), which signs in user 5 with company 1 chosen. The first test points
 * the chosen company at "3", which has no rows, and tries the invoice, client and ledger reports.
 * The second signs in user 7 under owner 5 and grants only PDF export through a user_permission
 * row. A refused export starts no activity, so no share chooser appears.
 */
package com.talvaza.invoice.report;

import android.content.Context;

import com.talvaza.invoice.R;
import com.talvaza.invoice.report.client.activity.CReport;
import com.talvaza.invoice.report.invoice.IReport;
import com.talvaza.invoice.report.ledger.activity.ALReport;
import com.talvaza.invoice.report.tax.activity.TReport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Exports refused: a report with no rows, and a sub-user without the report's export permission. */
@RunWith(RobolectricTestRunner.class)
public class ReportExportRefusedTest {

    @Before
    public void setUp() throws Exception {
        Reports.data();
    }

    @Test
    public void emptyReportsRefuseExportWithTheirMessage() {
        // company 3 has no rows at all
        Reports.context().getSharedPreferences("SelectedCompany", Context.MODE_PRIVATE).edit()
                .putString("companyId", "3").commit();
        // Menu position 3 opens the invoice report; Reports.open asserts the class, so a reordered
        // menu fails there rather than at the toast.
        IReport invoices = Reports.open(IReport.class, 3);
        invoices.findViewById(R.id.export_pdf).performClick();
        assertEquals("There is no data to export.", ShadowToast.getTextOfLatestToast());
        CReport clients = Reports.open(CReport.class, 2);
        clients.findViewById(R.id.export_xls).performClick();
        assertEquals("No data available.", ShadowToast.getTextOfLatestToast());
        // the ledger before a client is chosen
        ALReport ledger = Reports.open(ALReport.class, 1);
        ledger.findViewById(R.id.export_xls).performClick();
        assertEquals("There is no data to export.", ShadowToast.getTextOfLatestToast());
        // A refusal starts nothing; an intent here would be the share chooser of an export that
        // went ahead.
        assertNull(shadowOf(ledger).getNextStartedActivity());
    }

    @Test
    public void subUserNeedsTheExportPermissionOfItsKind() throws Exception {
        // User 7 differs from the owner id 5 that session() stores, which makes it a sub-user
        // whose exports depend on user_permission rows.
        Reports.session("7");
        Reports.row("user_permission", "u_id", "7", "head", "report", "sub_head", "export as PDF", "status", "1");
        IReport invoices = Reports.open(IReport.class, 3);
        invoices.findViewById(R.id.export_xls).performClick();
        assertEquals("You do not have permission to export reports as Excel.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(invoices).getNextStartedActivity());
        // The PDF export is allowed; invoice 101 has prefix INV, separator "-" and number 1, so
        // its number appears in the text.
        String pdf = Reports.export(invoices, R.id.export_pdf);
        assertTrue(pdf, pdf.contains("INV-1"));

        // With no permission rows left, the PDF export of the tax report, menu position 8, is
        // refused as well.
        Reports.db().delete("user_permission", null, null);
        TReport tax = Reports.open(TReport.class, 8);
        tax.findViewById(R.id.export_pdf).performClick();
        assertEquals("You do not have permission to export reports as PDF.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tax).getNextStartedActivity());
    }
}
