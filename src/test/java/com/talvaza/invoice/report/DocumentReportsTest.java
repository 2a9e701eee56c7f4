/*
 * Robolectric tests of the invoice, quotation, bill and purchase order reports over data seeded by
 * Reports.data before each test. Each test opens a report, compares its rows, exports PDF and
 * Excel and searches their text, then narrows the list with the party spinner and checks the rows
 * again. Reports.idle runs after every selection so the list refresh it triggers has happened
 * before rows are read.
 */
package com.talvaza.invoice.report;

import android.widget.Spinner;

import com.talvaza.invoice.R;
import com.talvaza.invoice.report.bill.BPReport;
import com.talvaza.invoice.report.eq.EQReport;
import com.talvaza.invoice.report.invoice.IReport;
import com.talvaza.invoice.report.po.POReport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The invoice, quotation, bill and purchase order reports: the company's documents, by party, exported. */
@RunWith(RobolectricTestRunner.class)
public class DocumentReportsTest {

    @Before
    public void setUp() throws Exception {
        Reports.data();
    }

    @Test
    public void salesReportsListTheCompanysInvoicesAndQuotationsByClientAndExportThem() throws Exception {
        IReport invoices = Reports.open(IReport.class, 3);
        assertEquals(Arrays.asList("INV-1|2020-05-10|Bright Stores|118.00", "INV-2|2020-06-15|Crest Mart|105.00",
                "INV-3|2020-07-01|Bright Stores|236.00", "INV-4|2021-01-10|Crest Mart|50.00"),
                Reports.rows(invoices, R.id.l_data));
        String pdf = Reports.export(invoices, R.id.export_pdf);
        // 509.00 is the total of the four invoices: 118 + 105 + 236 + 50.
        assertTrue(pdf, pdf.contains("Invoice Report") && pdf.contains("Acme Traders") && pdf.contains("INV-3")
                && pdf.contains("Crest Mart") && pdf.contains("509.00") && !pdf.contains("Far Client"));
        String xlsx = Reports.export(invoices, R.id.export_xls);
        // "All" followed by a line break is the filter heading written when no client is chosen.
        assertTrue(xlsx, xlsx.contains("All\n") && xlsx.contains("INV-2 2020-06-15 Crest Mart 105.00\n")
                && xlsx.contains("Total 509.00"));

        // one client: its invoices only, and the Excel file names the filter
        Spinner clients = invoices.findViewById(R.id.c_spinner);
        // Position 2 is Crest Mart; the assertions here and below imply the list starts with All,
        // then Bright Stores, then Crest Mart.
        clients.setSelection(2);
        Reports.idle();
        assertEquals(Arrays.asList("INV-2|2020-06-15|Crest Mart|105.00", "INV-4|2021-01-10|Crest Mart|50.00"),
                Reports.rows(invoices, R.id.l_data));
        xlsx = Reports.export(invoices, R.id.export_xls);
        // The filtered total is 105 + 50 = 155, and the filter heading becomes the client's name.
        assertTrue(xlsx, xlsx.contains("Crest Mart\n") && xlsx.contains("Total 155.00") && !xlsx.contains("INV-1"));

        EQReport quotations = Reports.open(EQReport.class, 4);
        assertEquals(Arrays.asList("1|2020-04-15|Crest Mart|80.00", "2|2020-05-01|Bright Stores|60.00"),
                Reports.rows(quotations, R.id.l_data));
        ((Spinner) quotations.findViewById(R.id.c_spinner)).setSelection(1);
        Reports.idle();
        assertEquals(Arrays.asList("2|2020-05-01|Bright Stores|60.00"), Reports.rows(quotations, R.id.l_data));
        pdf = Reports.export(quotations, R.id.export_pdf);
        assertTrue(pdf, pdf.contains("Quotation Report") && pdf.contains("Bright Stores") && pdf.contains("60.00")
                && !pdf.contains("Crest Mart"));
        xlsx = Reports.export(quotations, R.id.export_xls);
        assertTrue(xlsx, xlsx.contains("2 2020-05-01 Bright Stores 60.00") && xlsx.contains("Total 60.00"));
    }

    @Test
    public void purchaseReportsListTheCompanysBillsAndOrdersByVendorAndExportThem() throws Exception {
        BPReport bills = Reports.open(BPReport.class, 5);
        assertEquals(Arrays.asList("B-1|2020-05-05|Delta Supplies|236.00"), Reports.rows(bills, R.id.l_data));
        String pdf = Reports.export(bills, R.id.export_pdf);
        // 500.00 must not appear, so only the listed bill's amount reaches the PDF.
        assertTrue(pdf, pdf.contains("Bill Report") && pdf.contains("B-1") && pdf.contains("236.00") && !pdf.contains("500.00"));
        String xlsx = Reports.export(bills, R.id.export_xls);
        assertTrue(xlsx, xlsx.contains("B-1 2020-05-05 Delta Supplies 236.00"));
        ((Spinner) bills.findViewById(R.id.v_spinner)).setSelection(2);
        Reports.idle();
        // This vendor position has no bills, so the list is empty rather than falling back to all.
        assertEquals(Arrays.asList(), Reports.rows(bills, R.id.l_data));

        POReport orders = Reports.open(POReport.class, 6);
        ((Spinner) orders.findViewById(R.id.v_spinner)).setSelection(3);
        Reports.idle();
        assertEquals(Arrays.asList("PO/1|2020-04-20|Delta Supplies|150.00"), Reports.rows(orders, R.id.l_data));
        pdf = Reports.export(orders, R.id.export_pdf);
        assertTrue(pdf, pdf.contains("Purchase Order Report") && pdf.contains("PO/1") && pdf.contains("150.00"));
        xlsx = Reports.export(orders, R.id.export_xls);
        // The filter heading names the chosen vendor, and 700 must not appear in the file.
        assertTrue(xlsx, xlsx.contains("Delta Supplies\n") && xlsx.contains("PO/1 2020-04-20 Delta Supplies 150.00")
                && !xlsx.contains("700"));
    }
}
