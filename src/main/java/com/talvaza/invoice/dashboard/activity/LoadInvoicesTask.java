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
        int ref_no = 0;
        // The query can match anywhere inside inv_date, so a fragment of a date is enough.
        Cursor cursor = task.dashboard.dbHelper.getWritableDatabase().rawQuery("SELECT * FROM manage_invoice WHERE com_id = ? AND inv_date LIKE ?", new String[]{String.valueOf(task.dashboard.companyId), "%" + task.query + "%"});

        // With no match, invoices keeps its earlier list and ref_no stays 0.
        if (cursor != null && cursor.getCount() > 0) {
            ref_no = cursor.getCount();
            task.dashboard.invoices = new ArrayList<>(task.dashboard.dbHelper.getInvoicesByDate(task.dashboard.companyId, task.query));
        }

        if (cursor != null)
            cursor.close();

        final int finalRefNo = ref_no;
        task.dashboard.runOnUiThread(new UpdateListRunnable( this, finalRefNo));
    }

}
