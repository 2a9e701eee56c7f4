/*
 * Holds a search query with its Dashboard, and when run posts a LoadInvoicesTask onto the
 * dashboard's UI thread.
 */
package com.talvaza.invoice.dashboard.activity;

class InvoiceSearchTask implements Runnable {
    final String query;
    final Dashboard dashboard;

    InvoiceSearchTask(Dashboard activity, String query) {
        this.dashboard = activity;
        this.query = query;
    }

    @Override
    public void run() {
        dashboard.runOnUiThread(new LoadInvoicesTask(this));
    }

}
