/*
 * Runs on the UI thread after FilterQuery, showing the screen's newly assigned invoiceList and
 * hiding the progress bar that loadFilteredInvoices showed.
 */
package com.talvaza.invoice.sales.invoice.activity;

import android.view.View;

class ResultDisplay implements Runnable {
    final FilterQuery query;

    ResultDisplay(FilterQuery filterQuery) {
        this.query = filterQuery;
    }

    public void run() {
        this.query.loader.screen.showInvoices(this.query.loader.screen.invoiceList);
        this.query.loader.screen.progressBar.setVisibility(View.GONE);
    }
}
