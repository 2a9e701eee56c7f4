/*
 * Robolectric tests of the client, product inventory and tax reports over the data Reports.data
 * seeds before each test. Each screen is opened through Reports.open, its rows are compared as
 * "|"-joined cells, then the PDF and Excel exports are read back as text and searched. The tax
 * report's column headings come from the screen in an order the test does not fix, so the expected
 * tax rows are built against the headings actually shown.
 */
package com.talvaza.invoice.report;

import android.view.ViewGroup;
import android.widget.TextView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.report.client.activity.CReport;
import com.talvaza.invoice.report.inventory.activity.PIReport;
import com.talvaza.invoice.report.tax.activity.TReport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The client, inventory and tax reports of the company, exported. */
@RunWith(RobolectricTestRunner.class)
public class ClientInventoryTaxReportsTest {

    @Before
    public void setUp() throws Exception {
        Reports.data();
    }

    @Test
    public void clientAndInventoryReportsListTheCompanysRowsAndExportThem() throws Exception {
        CReport clients = Reports.open(CReport.class, 2);
        assertEquals(Arrays.asList(
                "Bright Stores|buy@bright.example|9800000001|4 Hill Road, Pune, India|27ABCDE1234F1Z5",
                "Crest Mart||020-555|India|", "Delta Supplies|||India|"), Reports.rows(clients, R.id.c_report));
        // both exports land in the folder the screen made, Client Report
        String pdf = Reports.export(clients, R.id.export_pdf);
        // A client absent from the listed rows must also be absent from the PDF.
        assertTrue(pdf, pdf.contains("Client Report") && pdf.contains("buy@bright.example") && pdf.contains("Delta Supplies")
                && !pdf.contains("Far Client"));
        String xlsx = Reports.export(clients, R.id.export_xls);
        // The Excel check expects the cells of a row joined by spaces, with the empty cells of
        // that row left out.
        assertTrue(xlsx, xlsx.startsWith("Client Report\n") && xlsx.contains("Crest Mart 020-555 India"));

        // Blue Pen: 100 stored, 20 bought on the stockable bill, 10 + 10 sold
        PIReport inventory = Reports.open(PIReport.class, 7);
        // The last column is the first plus the second minus the third: 100 + 20 − 20 = 100 for
        // the pen and 20 + 0 − 4 = 16 for the ink.
        assertEquals(Arrays.asList("Blue Pen|100.00|20.00|20.00|100.00", "Red Ink|20.00|0.00|4.00|16.00"),
                Reports.rows(inventory, R.id.p_inv_report));
        pdf = Reports.export(inventory, R.id.export_pdf);
        assertTrue(pdf, pdf.contains("Product Inventory") && pdf.contains("BP1 Blue Pen 100.00 20.00 20.00 100.00"));
        xlsx = Reports.export(inventory, R.id.export_xls);
        assertTrue(xlsx, xlsx.contains("RI1 Red Ink 20.00 0.00 4.00 16.00"));
    }

    @Test
    public void taxReportListsTaxOutAndInByDocumentWithTotalsAndExportsBoth() throws Exception {
        TReport tax = Reports.open(TReport.class, 8);
        // Tax out is the sum of the three invoices' taxes: 9 + 9 + 5 + 18 + 18 = 59.
        assertEquals("59.00", ((TextView) tax.findViewById(R.id.tax_out_amt)).getText().toString());
        assertEquals("36.00", ((TextView) tax.findViewById(R.id.tax_in_amt)).getText().toString());
        // The balance is tax out less tax in: 59 − 36 = 23.
        assertEquals("23.00", ((TextView) tax.findViewById(R.id.tax_balance_amt)).getText().toString());
        List<String> headers = headers(tax);
        assertEquals(3, headers.size());
        // Heading order is not asserted, only that these three are present.
        assertTrue(headers.toString(), headers.containsAll(Arrays.asList("CGST 9%", "SGST", "VAT")));
        assertEquals(Arrays.asList(row(headers, "INV-1|Bright Stores", "CGST 9%", "9.00", "SGST", "9.00"),
                row(headers, "INV-2|Crest Mart", "VAT", "5.00"),
                row(headers, "INV-3|Bright Stores", "CGST 9%", "18.00", "SGST", "18.00")), Reports.rows(tax, R.id.tax_report));

        // The headings are read again because switching to tax in can change the columns.
        tax.findViewById(R.id.rb_tax_in).performClick();
        headers = headers(tax);
        assertEquals(Arrays.asList(row(headers, "B-1|Delta Supplies", "CGST 9%", "18.00", "SGST", "18.00")),
                Reports.rows(tax, R.id.tax_report));

        String pdf = Reports.export(tax, R.id.export_pdf);
        // The PDF carries both sections whichever tab is selected; INV-4, absent from the tax-out
        // rows, must stay out of it too.
        assertTrue(pdf, pdf.contains("Tax In") && pdf.contains("B-1 Delta Supplies") && pdf.contains("Tax Out")
                && pdf.contains("INV-3 Bright Stores") && !pdf.contains("INV-4"));
        String xlsx = Reports.export(tax, R.id.export_xls);
        // In the Excel file the tax-in section comes first.
        assertTrue(xlsx, xlsx.indexOf("Tax In") < xlsx.indexOf("B-1 Delta Supplies")
                && xlsx.indexOf("B-1 Delta Supplies") < xlsx.indexOf("Tax Out") && xlsx.contains("INV-2 Crest Mart"));
    }

    /**
     * Reads the heading text of each child of the header line, in screen order.
     */
    private static List<String> headers(TReport tax) {
        ViewGroup line = tax.findViewById(R.id.lin_tax_header);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < line.getChildCount(); i++) {
            names.add(((TextView) line.getChildAt(i).findViewById(R.id.h_tax)).getText().toString());
        }
        return names;
    }

    /** A tax row as listed: number|party, then each heading's amount (0.00 where the document has none). */
    private static String row(List<String> headers, String start, String... amounts) {
        // amounts alternates heading and value, so it must have even length; an odd length throws
        // ArrayIndexOutOfBoundsException.
        Map<String, String> byName = new HashMap<>();
        for (int i = 0; i < amounts.length; i += 2) {
            byName.put(amounts[i], amounts[i + 1]);
        }
        StringBuilder row = new StringBuilder(start);
        for (String header : headers) {
            // Example: with headings CGST 9%, SGST, VAT in that order, row(h, "INV-2|Crest Mart",
            // "VAT", "5.00") gives "INV-2|Crest Mart|0.00|0.00|5.00".
            row.append("|").append(byName.containsKey(header) ? byName.get(header) : "0.00");
        }
        return row.toString();
    }
}
