/*
 * Follows a new expense from the form to the view screen. Three lines are added and the middle one
 * deleted, then a receipt, USD currency and a note are set before saving. The test checks the post
 * to the fake back end, the local tables and the opened view. All agree on two lines and a total
 * of 280.50.
 */
package com.talvaza.invoice.expense.activity;

import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvaza.invoice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import database.DatabaseHelper;
import testing.BackEnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NewExpenseTest extends ExpenseTestBase {

    @Test
    public void newExpenseWithTwoItemsReceiptCurrencyAndNoteIsStoredAndShown() throws Exception {
        ownerWithCompany();
        NUExpense form = newExpenseForm(expenseList());
        addItem(form, "Taxi fare", "250.50");
        addItem(form, "Team lunch", "120.00");
        addItem(form, "Parking", "30.00");
        // Position 1 is "Team lunch", leaving Taxi fare and Parking.
        deleteLine(form, 1);
        assertEquals(2, ((android.support.v7.widget.RecyclerView) form.findViewById(R.id.new_item_recycler_view)).getAdapter().getItemCount());
        // The total follows the deletion: 250.50 + 30.00 = 280.50, with the removed 120.00 no
        // longer counted.
        assertEquals("280.50", ((TextView) form.findViewById(R.id.total)).getText().toString());
        pickReceipt(form);
        // The receipt preview appears as soon as a picture is picked.
        assertEquals(View.VISIBLE, form.findViewById(R.id.rec_preview).getVisibility());
        chooseCurrency(form, "USD");
        ((EditText) form.findViewById(R.id.ed_note)).setText("Client visit");
        VExpense view = save(form);

        List<Map<String, String>> posted = server.rows("expense");
        assertEquals(1, posted.size());
        assertEquals("Client visit", posted.get(0).get("exp_note"));
        assertTrue(posted.get(0).get("exp_currency").startsWith("USD"));
        // The receipt travels with the post as a non-empty exp_image value.
        assertFalse(posted.get(0).get("exp_image").isEmpty());
        // Lines are posted as name~~amount, each ended by "|", in the order they were added.
        assertEquals("Taxi fare~~250.50|Parking~~30.00|", posted.get(0).get("prodDetails"));

        DatabaseHelper db = new DatabaseHelper(context);
        // The local row is looked up by the same id the back end received.
        Cursor stored = db.getExpense(posted.get(0).get("id"));
        assertTrue(stored.moveToFirst());
        assertEquals("Client visit", stored.getString(stored.getColumnIndex("exp_note")));
        assertNotNull(stored.getBlob(stored.getColumnIndex("exp_image")));
        stored.close();
        assertEquals(2, db.getExpenseItems(posted.get(0).get("id")).size());

        // The view screen shows the stored receipt, not just a placeholder slot.
        ImageView image = view.findViewById(R.id.exp_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(image.getDrawable());
        assertEquals("280.50", ((TextView) view.findViewById(R.id.total_price)).getText().toString());
        assertEquals(2, ((android.support.v7.widget.RecyclerView) view.findViewById(R.id.item_recycler_view)).getAdapter().getItemCount());
        assertTrue(((TextView) view.findViewById(R.id.exp_note)).getText().toString().contains("Client visit"));
    }
}
