/*
 * Runs on the dashboard's UI thread once InvoiceSearchTask posts it. It counts manage_invoice rows
 * for the selected company whose inv_date contains the query, reloads dashboard.invoices through
 * getInvoicesByDate when any row matches, then posts an UpdateListRunnable carrying that count.
 */
package com.talvaza.invoice.dashboard.activity;

import android.database.Cursor;

import java.util.ArrayList;

class LoadInvoicesTask implements Runnable {
    final InvoiceSearchTask task;

    LoadInvoicesTask(InvoiceSearchTask invoiceSearchTask) {
        this.task = invoiceSearchTask;
    }

    @Override
    public void run() {
        int count = 0;
        // The query is wrapped in % on both sides, so a query of "03" matches any inv_date that
        // contains "03" anywhere.
        Cursor cursor = task.dashboard.dbHelper.getWritableDatabase().rawQuery("SELECT * FROM manage_invoice WHERE com_id = ? AND inv_date LIKE ?", new String[]{String.valueOf(task.dashboard.companyId), "%" + task.query + "%"});

        // With no match, invoices keeps its earlier list and count stays 0.
        if (cursor != null && cursor.getCount() > 0) {
            count = cursor.getCount();
            task.dashboard.invoices = new ArrayList<>(task.dashboard.dbHelper.getInvoicesByDate(task.dashboard.companyId, task.query));
        }

        if (cursor != null)
            cursor.close();

        task.dashboard.runOnUiThread(new UpdateListRunnable( this, count));
    }

}
