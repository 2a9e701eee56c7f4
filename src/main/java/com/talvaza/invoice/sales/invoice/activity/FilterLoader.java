package com.talvaza.invoice.sales.invoice.activity;

/**
 * Carries the filter values; the constructor takes month, year, then client id.
 */
class FilterLoader implements Runnable {
    String clientId, month, year;
    final MInvoice screen;

    FilterLoader(MInvoice mInvoice, String str, String str2, String str3) {
        this.screen = mInvoice;
        this.month = str;
        this.year = str2;
        this.clientId = str3;
    }

    // The filter query itself is posted to the UI thread
    public void run() {
        this.screen.runOnUiThread(new FilterQuery(this));
    }
}
