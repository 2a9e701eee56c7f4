package com.talvaza.invoice.sales.invoice.activity;

/**
 * Carries the filter values; the constructor takes month, year, then client id.
 */
class FilterLoader implements Runnable {
    String clientId, month, year;
    final MInvoice screen;

    FilterLoader(MInvoice screen, String month, String year, String clientId) {
        this.screen = screen;
        this.month = month;
        this.year = year;
        this.clientId = clientId;
    }

    // The filter query itself is posted to the UI thread
    public void run() {
        this.screen.runOnUiThread(new FilterQuery(this));
    }
}
