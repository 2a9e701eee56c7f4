/*
 * Builds and runs the filtered invoice lookup for one FilterLoader's month, year and client, then
 * hands the result to ResultDisplay. It turns the two-digit month and year codes into a LIKE
 * fragment on inv_date. It then picks one of three queries, depending on whether a client and a
 * date fragment are set. The row count only decides whether to fetch the list through the database
 * helper. invoiceList is written before ResultDisplay is posted, so the display reads the new
 * list.
 */
package com.talvaza.invoice.sales.invoice.activity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

class FilterQuery implements Runnable {
    final FilterLoader loader;

    FilterQuery(FilterLoader filterLoader) {
        this.loader = filterLoader;
    }

    public void run() {
        String query;
        String[] args;
        String datePart = "";

        // A code of "00" means all. For example, month 03 with year 00 gives "-03-", year 2020
        // alone gives "2020-", and both give "2020-03"; with both at 00 the fragment stays empty.
        if (!this.loader.month.equals("00") && this.loader.year.equals("00")) {
            datePart = "-" + this.loader.month + "-";
        } else if (this.loader.month.equals("00") && !this.loader.year.equals("00")) {
            datePart = this.loader.year + "-";
        } else if (!this.loader.month.equals("00") && !this.loader.year.equals("00")) {
            datePart = this.loader.year + "-" + this.loader.month;
        }

        SQLiteDatabase writableDatabase = loader.screen.dbHelper.getWritableDatabase();
        // Client "00" only arrives here with a date set, because applyFilter sends the all-"00"
        // case to loadAllInvoices instead.
        if (this.loader.clientId.equals("00")) {
            query = "SELECT * FROM " + "manage_invoice" + " WHERE " + "com_id" + " = ? AND " + "inv_date" + " LIKE ?";
            args = new String[]{this.loader.screen.companyId, "%" + datePart + "%"};
        } else if (!datePart.equals("")) {
            query = "SELECT * FROM " + "manage_invoice" + " WHERE " + "com_id" + " = ? AND " + "cli_id" + " = ? AND " + "inv_date" + " LIKE ?";
            args = new String[]{this.loader.screen.companyId, this.loader.clientId, "%" + datePart + "%"};
        } else {
            query = "SELECT * FROM " + "manage_invoice" + " WHERE " + "com_id" + " = ? AND " + "cli_id" + " = ?";
            args = new String[]{this.loader.screen.companyId, this.loader.clientId};
        }

        Cursor rawQuery = writableDatabase.rawQuery(query, args);
        int count = rawQuery.getCount();
        rawQuery.close();

        // If nothing matches, this uses an empty list, so showInvoices shows the empty layout.
        loader.screen.invoiceList = count > 0 ? new ArrayList<>(loader.screen.dbHelper.getFilteredInvoices(loader.screen.companyId, this.loader.clientId, this.loader.month, this.loader.year)) : new ArrayList<>();
        this.loader.screen.runOnUiThread(new ResultDisplay(this));
    }
}
