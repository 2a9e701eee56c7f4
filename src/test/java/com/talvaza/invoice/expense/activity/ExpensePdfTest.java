/*
 * Checks PDF export from the expense view. The file lands under a folder named for the app, then a
 * folder and file named from the header and number. Its first page lists the items and total. A
 * sub-user's export is refused with a toast until a user_permission row for expense export is
 * inserted. After that the same button writes the file.
 */
package com.talvaza.invoice.expense.activity;

import android.content.ContentValues;
import android.support.v7.widget.RecyclerView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.talvaza.invoice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import database.DatabaseHelper;
import testing.BackEnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ExpensePdfTest extends ExpenseTestBase {

    private File pdf() {
        // "Travel_7" matches the header "Travel" and number "7" that both tests store.
        return new File(context.getExternalFilesDir(null), context.getString(R.string.pro_app_name) + "/Travel/Travel_7.pdf");
    }

    private VExpense openExpense() throws Exception {
        MExpense list = expenseList();
        RecyclerView rows = rows(list, R.id.expense_list, 1);
        rows.getChildAt(0).performClick();
        return open(list, VExpense.class);
    }

    @Test
    public void exportedPdfHoldsTheItemsAndTotal() throws Exception {
        ownerWithCompany();
        storedExpense("1", "Travel", "7", "37.50", "Taxi", "25", "Lunch", "12.50");
        openExpense().findViewById(R.id.export_pdf).performClick();
        // Export finishes in the background, so the test polls until testing.Pdfs.written reports
        // the file complete.
        assertTrue(BackEnd.waitFor(() -> testing.Pdfs.written(pdf())));
        String text = PdfTextExtractor.getTextFromPage(new PdfReader(pdf().getPath()), 1);
        // The extracted page text is the failure message, showing what was actually written.
        assertTrue(text, text.contains("Taxi") && text.contains("Lunch") && text.contains("37.50"));
    }

    @Test
    public void exportChecksTheExpenseExportPermission() throws Exception {
        session("7", "5");
        selectCompany("1");
        storedExpense("1", "Travel", "7", "25.00", "Taxi", "25");
        VExpense view = openExpense();
        view.findViewById(R.id.export_pdf).performClick();
        assertEquals(view.getString(R.string.pro_expex_pmsg), ShadowToast.getTextOfLatestToast());
        // A refused export leaves no file behind.
        assertFalse(pdf().exists());

        ContentValues granted = new ContentValues();
        granted.put("u_id", "7");
        granted.put("head", "expense");
        granted.put("sub_head", "export");
        granted.put("status", "1");
        // The grant is inserted while the view stays open, so the second click shows the
        // permission is checked at click time.
        new DatabaseHelper(context).getWritableDatabase().insert("user_permission", null, granted);
        view.findViewById(R.id.export_pdf).performClick();
        assertTrue(BackEnd.waitFor(() -> pdf().length() > 0));
    }
}
