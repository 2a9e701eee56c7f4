package com.talvaza.invoice.expense.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.talvaza.invoice.R;
import com.talvaza.invoice.helper.CSSpinner;
import com.talvaza.invoice.master.MastersTestBase;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import database.DatabaseHelper;
import testing.BackEnd;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The owner's session with company 1, and the steps the expense jobs share. */
abstract class ExpenseTestBase extends MastersTestBase {

    void ownerWithCompany() {
        session("5", "5");
        selectCompany("1");
    }

    /** Dashboard -> Expenses. */
    MExpense expenseList() {
        return fromDashboard(R.id.dash_expense, MExpense.class);
    }

    /** The list's New, then the chooser's non-stockable entry: the expense form. */
    NUExpense newExpenseForm(MExpense list) {
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_new));
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(chooser.getListView()).performItemClick(1);
        return open(list, NUExpense.class);
    }

    /** One line through the item picker. */
    void addItem(NUExpense form, String name, String amount) {
        form.findViewById(R.id.new_item).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.item_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.item_price)).setText(amount);
        dialog.findViewById(R.id.item_save).performClick();
    }

    /** The delete button of the form's line at that position (the list laid out so its rows exist). */
    void deleteLine(NUExpense form, int position) {
        android.support.v7.widget.RecyclerView lines = form.findViewById(R.id.new_item_recycler_view);
        lines.measure(0, 0);
        lines.layout(0, 0, 1000, 2000);
        lines.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.row_delete).performClick();
    }

    /** A receipt picked in the system picker (testing.Pictures.pick). */
    void pickReceipt(NUExpense form) throws java.io.IOException {
        testing.Pictures.pick(form, R.id.att_receipt);
    }

    void chooseCurrency(NUExpense form, String code) {
        CSSpinner spinner = form.findViewById(R.id.s_currency);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).toString().startsWith(code)) {
                spinner.setSelection(i);
            }
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Saves the form and opens what it starts once the back end has answered. */
    VExpense save(NUExpense form) throws Exception {
        while (shadowOf(form).peekNextStartedActivity() != null) {
            shadowOf(form).getNextStartedActivity(); // the image picker's chooser
        }
        form.findViewById(R.id.bttn_s_and_c).performClick();
        Intent next = started(form);
        assertTrue(next.getComponent().getClassName(), VExpense.class.getName().equals(next.getComponent().getClassName()));
        return Robolectric.buildActivity(VExpense.class, shadowOf(form).getNextStartedActivity()).setup().get();
    }

    /** An expense stored locally as the form stores one (no back end involved). */
    void storedExpense(String id, String header, String num, String total, String... items) {
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("id", id);
        row.put("m_u_id", "5");
        row.put("com_id", "1");
        row.put("exp_header", header);
        row.put("exp_num", num);
        row.put("exp_date", "2024-03-0" + id);
        row.put("exp_t_amount", total);
        row.put("exp_currency", "USD ($) - U.S. dollar");
        row.put("exp_note", "");
        db.insert("manage_exp", null, row);
        for (int i = 0; i < items.length; i += 2) {
            ContentValues item = new ContentValues();
            item.put("exp_id", id);
            item.put("m_u_id", "5");
            item.put("com_id", "1");
            item.put("exp_item_name", items[i]);
            item.put("exp_item_description", "");
            item.put("exp_item_amount", items[i + 1]);
            db.insert("exp_item", null, item);
        }
    }

    /** The stored expenses' number, date and currency. */
    java.util.List<java.util.Map<String, String>> numberDateCurrency() {
        return com.talvaza.invoice.purchase.PurchaseScreens.query(new DatabaseHelper(context).getWritableDatabase(),
                "SELECT exp_num, exp_date, exp_currency FROM manage_exp");
    }

    static boolean idle() throws Exception {
        return BackEnd.waitFor(() -> true);
    }
}
