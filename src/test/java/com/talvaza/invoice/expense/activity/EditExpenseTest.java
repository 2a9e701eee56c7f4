/*
 * Drives a full edit round trip. The owner creates an expense through the form with one line, a
 * receipt and USD currency, then reopens it from the list. There they add a line, delete the
 * first, type a note and save again. The checks compare the second post with the first one's
 * number, date and currency, and read the local row back for the note, the receipt blob and a
 * single item.
 */
package com.talvaza.invoice.expense.activity;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.talvaza.invoice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import database.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EditExpenseTest extends ExpenseTestBase {

    @Test
    public void editedExpenseIsPostedAndStoredWithItsReceiptKept() throws Exception {
        ownerWithCompany();
        // Gives company 1 of user 5 an INR currency, so picking USD in the form is a change from
        // what the company row holds.
        com.talvaza.invoice.purchase.PurchaseScreens.insert(new DatabaseHelper(context).getWritableDatabase(), "manage_company",
                "id", "1", "m_u_id", "5", "c_currency", "INR (₹) - Indian rupee");
        NUExpense form = newExpenseForm(expenseList());
        addItem(form, "Taxi", "25");
        pickReceipt(form);
        chooseCurrency(form, "USD");
        save(form);
        // The first post to the fake back end; its id, number, date and currency are what the edit
        // is expected to keep.
        Map<String, String> made = server.rows("expense").get(0);
        String id = made.get("id");
        // Snapshot of the locally stored number, date and currency, compared again after the edit
        // to show editing leaves them as they were.
        List<Map<String, String>> madeRow = numberDateCurrency();

        MExpense list = expenseList();
        RecyclerView rows = rows(list, R.id.expense_list, 1);
        // The row's edit button, not the row itself, opens the form on the saved expense.
        row(rows, 0, R.id.exp_row_edit).performClick();
        NUExpense edit = open(list, NUExpense.class);
        // The reopened form shows the date that was posted on creation.
        assertEquals(made.get("exp_date"), ((TextView) edit.findViewById(R.id.exp_date)).getText().toString());
        addItem(edit, "Parking", "5");
        // Position 0 is Taxi, added first, so only Parking remains and the posted details below
        // read "Parking~~5|".
        deleteLine(edit, 0);
        ((EditText) edit.findViewById(R.id.ed_note)).setText("Airport run");
        save(edit);

        List<Map<String, String>> posted = server.rows("expense");
        // Still one posted row after both saves: the edit's post takes the place of the first
        // rather than adding a second.
        assertEquals(1, posted.size());
        assertEquals("Airport run", posted.get(0).get("exp_note"));
        assertEquals("Parking~~5|", posted.get(0).get("prodDetails"));
        for (String column : new String[]{"exp_num", "exp_date", "exp_currency"}) {
            // The column name is the assertion message, so a failure says which field changed.
            assertEquals(column, made.get(column), posted.get(0).get(column));
        }
        assertEquals(madeRow, numberDateCurrency());
        DatabaseHelper db = new DatabaseHelper(context);
        Cursor stored = db.getExpense(id);
        assertTrue(stored.moveToFirst());
        assertEquals("Airport run", stored.getString(stored.getColumnIndex("exp_note")));
        // The receipt was picked only before the first save, yet the blob is still present after
        // the edit.
        assertNotNull(stored.getBlob(stored.getColumnIndex("exp_image")));
        stored.close();
        assertEquals(1, db.getExpenseItems(id).size());
    }
}
