/*
 * Exercises the expense list in three tests. A search query narrows two stored expenses to one and
 * back. An expense whose note column is NULL still opens. A sub-user (user 7 under owner 5) is
 * refused a new expense. Each test seeds session and rows through the shared base helpers before
 * opening the list from the dashboard.
 */
package com.talvaza.invoice.expense.activity;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.menu.MenuBuilder;

import com.talvaza.invoice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testing.BackEnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExpenseListTest extends ExpenseTestBase {

    @Test
    public void textFilterNarrowsTheList() throws Exception {
        ownerWithCompany();
        storedExpense("1", "Travel", "1", "25.00", "Taxi", "25");
        storedExpense("2", "Office", "2", "40.00", "Paper", "40");
        MExpense list = expenseList();
        RecyclerView rows = rows(list, R.id.expense_list, 2);
        // The options menu is inflated into a plain MenuBuilder so the search view can be pulled
        // from the menu_search item and driven directly.
        MenuBuilder menu = new MenuBuilder(list);
        list.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
        // Lower-case "trav" still keeps the "Travel" expense, so matching ignores case. The count
        // is polled because the filter result may arrive after setQuery returns.
        search.setQuery("trav", false);
        assertTrue(BackEnd.waitFor(() -> rows.getAdapter().getItemCount() == 1));
        // An empty query brings both rows back.
        search.setQuery("", false);
        assertTrue(BackEnd.waitFor(() -> rows.getAdapter().getItemCount() == 2));
    }

    @Test
    public void expenseWithoutANoteOpens() throws Exception {
        ownerWithCompany();
        storedExpense("1", "Travel", "1", "25.00", "Taxi", "25");
        // storedExpense writes an empty note, so NULL has to be forced afterwards with raw SQL.
        new database.DatabaseHelper(context).getWritableDatabase().execSQL("UPDATE manage_exp SET exp_note = NULL");
        MExpense list = expenseList();
        rows(list, R.id.expense_list, 1).getChildAt(0).performClick();
        VExpense view = open(list, VExpense.class);
        assertEquals("Travel", ((android.widget.TextView) view.findViewById(R.id.exp_header)).getText().toString());
    }

    @Test
    public void subUserWithoutExpenseNewPermissionIsRefused() throws Exception {
        // User 7 under owner 5 has no user_permission row granting expense creation.
        session("7", "5");
        selectCompany("1");
        MExpense list = expenseList();
        list.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_new));
        assertEquals(list.getString(R.string.pro_expnw_pmsg), ShadowToast.getTextOfLatestToast());
        // No dialog at all: the refusal comes before the new-expense chooser would open.
        assertNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }
}
