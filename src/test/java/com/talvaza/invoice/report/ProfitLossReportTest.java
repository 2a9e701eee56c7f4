/*
 * Robolectric test of the profit and loss screen for one financial year over data seeded by
 * Reports.data. It lists rows by payments, switches to rows by documents, and checks both exports.
 * Each row is a label, twelve period amounts and a total, and the profit row is the first row less
 * the second, column by column.
 */
package com.talvaza.invoice.report;

import android.widget.Spinner;
import android.widget.TextView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.report.pl.activity.PLReport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Profit and loss of a financial year, by payments and by documents, exported. */
@RunWith(RobolectricTestRunner.class)
public class ProfitLossReportTest {

    @Before
    public void setUp() throws Exception {
        Reports.data();
    }

    @Test
    public void profitAndLossOfTheYearByPaymentsAndByDocumentsIsListedAndExported() throws Exception {
        PLReport report = Reports.open(PLReport.class, 0);
        ((Spinner) report.findViewById(R.id.pl_year_spinner)).setSelection(2);
        Reports.idle();
        assertEquals("2020-2021", ((TextView) report.findViewById(R.id.tv_year)).getText().toString());
        assertEquals("Jan-21", ((TextView) report.findViewById(R.id.tv_content_1)).getText().toString());
        String z = "0.00";
        // Profit by payments: 50 − 100 = −50, 105 − 30 = 75, 68 − 0 = 68, total 223 − 130 = 93.
        assertEquals(Arrays.asList(
                "Invoices Paid|0.00|50.00|105.00|68.00|" + z + "|" + z + "|" + z + "|" + z + "|" + z + "|" + z + "|" + z + "|" + z + "|223.00",
                "Bills and Expenses Paid|0.00|100.00|30.00|0.00|" + z + "|" + z + "|" + z + "|" + z + "|" + z + "|" + z + "|" + z + "|" + z + "|130.00",
                "Profit|0.00|-50.00|75.00|68.00|" + z + "|" + z + "|" + z + "|" + z + "|" + z + "|" + z + "|" + z + "|" + z + "|93.00"),
                Reports.rows(report, R.id.pl_report));

        // rb_pl_doc counts document totals instead of payments: 509 − 266 = 243.
        report.findViewById(R.id.rb_pl_doc).performClick();
        assertEquals(Arrays.asList(
                "Invoices|0.00|118.00|105.00|236.00|" + z + "|" + z + "|" + z + "|" + z + "|" + z + "|50.00|" + z + "|" + z + "|509.00",
                "Bills and Expenses|0.00|236.00|30.00|0.00|" + z + "|" + z + "|" + z + "|" + z + "|" + z + "|0.00|" + z + "|" + z + "|266.00",
                "Profit|0.00|-118.00|75.00|236.00|" + z + "|" + z + "|" + z + "|" + z + "|" + z + "|50.00|" + z + "|" + z + "|243.00"),
                Reports.rows(report, R.id.pl_report));

        String pdf = Reports.export(report, R.id.export_pdf);
        // The PDF text check expects the label "Bills and Expenses" broken after "Bills and" and
        // followed by the first amounts.
        assertTrue(pdf, pdf.contains("Profit and Loss") && pdf.contains("FY 2020-2021") && pdf.contains("Bills and 0.00 236.00 30.00")
                && pdf.contains("509.00") && pdf.contains("243.00"));
        String xlsx = Reports.export(report, R.id.export_xls);
        // The Excel row holds the same twelve amounts and total as the screen, separated by
        // spaces.
        assertTrue(xlsx, xlsx.contains("Invoices 0.00 118.00 105.00 236.00 0.00 0.00 0.00 0.00 0.00 50.00 0.00 0.00 509.00")
                && xlsx.contains("Profit 0.00 -118.00"));
    }
}
