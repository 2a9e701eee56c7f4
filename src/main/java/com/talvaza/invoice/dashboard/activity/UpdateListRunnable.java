/*
 * Applies a finished invoice search to the dashboard's views using the count from
 * LoadInvoicesTask. A positive count puts a new InvoiceAdapter over dashboard.invoices into the
 * recycler view and shows it, hiding the empty view. A count of zero shows the empty view and
 * hides the list. The progress bar is hidden in both cases.
 */
package com.talvaza.invoice.dashboard.activity;

import android.view.View;

import java.util.List;

import invoicelist.InvoiceAdapter;

class UpdateListRunnable implements Runnable {
    final int count;
    final LoadInvoicesTask loadTask ;

    UpdateListRunnable( LoadInvoicesTask loadInvoicesTask ,int count) {
        this.loadTask = loadInvoicesTask;
        this.count = count;
    }

    @Override
    public void run() {
        // Update UI
        if (count > 0) {

        // A separate findInvoices lookup decides only the load-more view: with 11 or more results
        // it is shown, with 10 or fewer it is hidden.
        List<?> matches = loadTask.task.dashboard.dbHelper.findInvoices(   loadTask.task.dashboard.companyId, loadTask.task.query);

        if (matches.size() > 10) {
            // more than 10 entries
            loadTask.task.dashboard.loadMoreView.setVisibility(View.VISIBLE);
        } else {
            // 10 entries or fewer
            loadTask.task.dashboard.loadMoreView.setVisibility(View.GONE);
        }
            // The same invoices list is passed as both adapter arguments.
            loadTask.task.dashboard.adapter = new InvoiceAdapter(loadTask.task.dashboard, loadTask.task.dashboard.invoices, loadTask.task.dashboard.invoices);
            loadTask.task.dashboard.recyclerView.setAdapter(loadTask.task.dashboard.adapter);
            loadTask.task.dashboard.emptyView.setVisibility(View.GONE);
            loadTask.task.dashboard.progressBar.setVisibility(View.GONE);
            loadTask.task.dashboard.recyclerView.setVisibility(View.VISIBLE);
        } else {
            loadTask.task.dashboard.emptyView.setVisibility(View.VISIBLE);
            loadTask.task.dashboard.progressBar.setVisibility(View.GONE);
            loadTask.task.dashboard.recyclerView.setVisibility(View.GONE);
        }
    }
}
