/*
 * A screen that lists stored invoice history rows for the selected company, with each row shown
 * alongside its client's name. onCreate first adds a missing column to the client table. It then
 * builds the display list by looking up each history row's client, and attaches a filterable
 * adapter. The fields stCompanyId, count and invHistoryArrayList are filled in onCreate and read
 * later by the sync menu action, so onCreate must run before any menu handling. The floating
 * button resets several preference stores before it opens NewInvoice. Both the back key and the
 * home button start MainActivity.
 */
package com.talvaza.invoice.invoicemgmt.invoicehistory.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.talvaza.invoice.R;
import com.talvaza.invoice.activity.MainActivity;
import com.talvaza.invoice.database.InvoiceDb;
import com.talvaza.invoice.invoicemgmt.invoicehistory.adapter.invoice.InvHistoryItem;
import com.talvaza.invoice.invoicemgmt.invoicehistory.adapter.invoice.InvHistoryItemAdapter;
import com.talvaza.invoice.invoicemgmt.invoicehistory.adapter.invoice.InvHistoryTempItem;
import com.talvaza.invoice.syncData.AppSyncData;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;

public class ManageInvoice extends AppCompatActivity {

    InvoiceDb invoiceDb;

    AppSyncData appSyncData;
    /**
     * Empty when no company has been saved in SelectedCompany; it is passed unchanged to the
     * history query and to sync.
     */
    String stCompanyId;
    RecyclerView recyclerView;
    /**
     * Stays null when the history table is empty, which is why the search listener checks it.
     */
    private InvHistoryItemAdapter inHistAdapter;
    RecyclerView.LayoutManager recyclerViewlayoutManager;

    /**
     * Never null after onCreate, because the empty branch assigns a new list, so sync always
     * receives a list.
     */
    List<InvHistoryItem> invHistoryArrayList;
    /**
     * Holds the rows the adapter displays; it stays null when count is 0.
     */
    List<InvHistoryTempItem> invTempArrayList;
    /**
     * Counts every row in inv_manage_history, not only the selected company's rows.
     */
    int count;
    InterstitialAd mInterstitialAd;
    RelativeLayout relMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_manage_invoice);
        getSupportActionBar().setTitle("Manage Invoice");
        invoiceDb = new InvoiceDb(ManageInvoice.this);
        appSyncData = new AppSyncData(ManageInvoice.this);
        SQLiteDatabase db = invoiceDb.getWritableDatabase();

        //add the client GST tax id column to client tables created without it
        String selectQuery1 = "select DISTINCT tbl_name from sqlite_master where tbl_name = 'inv_manage_client'";
        // The table is checked in sqlite_master first, because selecting from a missing table
        // would throw.
        Cursor c2 = db.rawQuery(selectQuery1, null);
        if (c2.getCount() > 0) {
            // A SELECT * cursor reports the table's columns even when it has no rows;
            // getColumnIndex returns -1 for a missing column.
            Cursor c1 = db.rawQuery("Select * from inv_manage_client", null);
            if (c1.getColumnIndex("c_comgsttaxid") == -1) {
                // SQLite fills the new TEXT column with NULL for existing rows.
                db.execSQL("ALTER TABLE " + "inv_manage_client"
                        + " ADD COLUMN " + "c_comgsttaxid" + " TEXT;");
            }
            c1.close();
        }
        c2.close();

        relMain = (RelativeLayout) findViewById(R.id.rel_main);

        SharedPreferences preferencesCompany = getSharedPreferences("SelectedCompany", Context.MODE_PRIVATE);
        stCompanyId = preferencesCompany.getString("companyId", "");

        // Its isFinished flag decides whether the one-time hint on the create button is shown.
        final SharedPreferences mSettings = getSharedPreferences("Single_Tap_Manage_Invoice", Context.MODE_PRIVATE);
        final SharedPreferences.Editor mEditor = mSettings.edit();


        recyclerView = (RecyclerView) findViewById(R.id.manage_inv_history_rec_view);
        recyclerView.setHasFixedSize(true);
        recyclerViewlayoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(recyclerViewlayoutManager);
        SQLiteDatabase database = invoiceDb.getWritableDatabase();

        // There is no company filter here. Count can therefore be above 0 while this company has
        // no rows, and then the adapter is set with an empty list.
        Cursor cursor = database.rawQuery("SELECT count(*) FROM inv_manage_history ", null);
        cursor.moveToFirst();
        count = cursor.getInt(0);
        cursor.close();

        if (count > 0) {
            invTempArrayList = new ArrayList<>();
            // The returned list is copied, so later changes to invHistoryArrayList do not touch
            // the database helper's list.
            invHistoryArrayList = new ArrayList<>(invoiceDb.getAllInvoiceHistory(stCompanyId));
            for (InvHistoryItem id : invHistoryArrayList) {
                String getSelectedClient = id.getInvHistoryCliId();
                // If the cursor is null or has no row, the name stays "". If it has several rows,
                // the loop keeps the last row's c_name.
                Cursor clientCursor = invoiceDb.getSingleClientDetailsById(getSelectedClient);
                String selectedClientName = "";
                if (clientCursor != null) {
                    while (clientCursor.moveToNext()) {
                        selectedClientName = clientCursor.getString(clientCursor.getColumnIndex("c_name"));
                    }
                    clientCursor.close();
                }
                InvHistoryTempItem invTempItem = new InvHistoryTempItem(id.getId(), id.getInvHistoryComId(), id.getInvHistoryNum(), id.getInvHistoryDate(), id.getInvHistoryCurrency(), id.getInvHistoryTotalAmount(), selectedClientName);
                invTempArrayList.add(invTempItem);
            }

            // The same list instance is given for both list arguments, so any change the adapter
            // makes through one is visible through the other.
            inHistAdapter = new InvHistoryItemAdapter(ManageInvoice.this, invTempArrayList, invTempArrayList);
            recyclerView.setAdapter(inHistAdapter);
        } else {
            invHistoryArrayList = new ArrayList<>();
        }

        // Only a tap on the target sets the flag. If the hint is dismissed any other way, it
        // appears again on the next launch.
        if (!mSettings.getBoolean("isFinished", false)) {
            TapTargetView.showFor(ManageInvoice.this, TapTarget.forView(findViewById(R.id.create_invoice), "Create an invoice", "You can create & manage invoice in single app").transparentTarget(true), new TapTargetView.Listener() {
                @Override
                public void onTargetClick(TapTargetView view) {
                    super.onTargetClick(view);

                    mEditor.putBoolean("isFinished", true);
                    // commit writes the flag synchronously before the listener returns.
                    mEditor.commit();
                }
            });
        }

        final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.create_invoice);
        fab.bringToFront();
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check reads position, not companyId, and it is read at click time. An absent
                // or empty value blocks the creation of an invoice.
                SharedPreferences preferences = getSharedPreferences("SelectedCompany", Context.MODE_PRIVATE);
                if (preferences.getString("position", "").isEmpty()) {
                    Snackbar.make(relMain, "Before create new invoice, Please add company & Select Company", Snackbar.LENGTH_LONG).show();
                } else {
                    SharedPreferences preferenceDF = getSharedPreferences("InvDateFormat", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editorDF = preferenceDF.edit();
                    // apply updates the in-memory values at once, so NewInvoice sees the cleared
                    // stores even though the disk write is asynchronous.
                    editorDF.clear();
                    editorDF.apply();

                    SharedPreferences savedInvoice = ManageInvoice.this.getSharedPreferences("SaveAndContinue", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = savedInvoice.edit();
                    editor.clear();
                    editor.apply();

                    SharedPreferences manageInvoiceSave = ManageInvoice.this.getSharedPreferences("ManageInvoiceData", Context.MODE_PRIVATE);
                    SharedPreferences.Editor manageeditor = manageInvoiceSave.edit();
                    manageeditor.clear();
                    manageeditor.commit();

                    SharedPreferences preferenceClientClear = ManageInvoice.this.getSharedPreferences("SelectedClient", Context.MODE_PRIVATE);
                    SharedPreferences.Editor clientClear = preferenceClientClear.edit();
                    clientClear.clear();
                    clientClear.commit();

                    SharedPreferences gstVisibilty = ManageInvoice.this.getSharedPreferences("GstVisibilty", Context.MODE_PRIVATE);
                    SharedPreferences.Editor gSTeditor = gstVisibilty.edit();
                    gSTeditor.clear();
                    gSTeditor.commit();

                    SharedPreferences gstinvoiceDetailsSelected = getSharedPreferences("InvGstDetails", Context.MODE_PRIVATE);
                    // Only these four keys are removed; all other InvGstDetails entries survive
                    // into the new invoice.
                    SharedPreferences.Editor invsDetails = gstinvoiceDetailsSelected.edit();
                    invsDetails.remove("invNo");
                    invsDetails.remove("invPoSo");
                    invsDetails.remove("invDate");
                    invsDetails.remove("invPaymentDate");
                    invsDetails.commit();

                    Intent intent = new Intent(getBaseContext(), NewInvoice.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A positive dy hides the button. Zero or negative dy shows it again if it is
                // hidden.
                if (dy > 0) {
                    if (fab.isShown())
                        fab.hide();
                } else if (!fab.isShown()) {
                    fab.show();
                }
            }
        });

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Initialization runs before every ad load, on each onCreate.
        MobileAds.initialize(getApplicationContext(), getString(R.string.ad_id));
        mAdView.loadAd(adRequest);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_searchsync, menu);
        final MenuItem myActionMenuItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(myActionMenuItem);
        searchView.setQueryHint("type here...");
        searchView.setFocusable(false);
        // With setIconified(false) the search field starts expanded, and clearFocus leaves it
        // without input focus.
        searchView.setIconified(false);
        searchView.clearFocus();
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        search(searchView);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // A new MainActivity is started, and this activity is not finished. The handler then
            // falls through to super.
            Intent intent = new Intent(getBaseContext(), MainActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
        if (item.getItemId() == R.id.sync) {
            // The class name is passed as a plain string together with the count, list and root
            // view captured in onCreate.
            appSyncData.syncInvoiceData(stCompanyId, count, invHistoryArrayList, relMain, "com.talvaza.invoice.invoicemgmt.invoicehistory.activity.ManageInvoice");
        }
        return super.onOptionsItemSelected(item);
    }

    private void search(SearchView searchView) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit handling to the SearchView's default behaviour.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // The filter runs on every keystroke, and only when history rows were loaded.
                if (inHistAdapter != null) {
                    inHistAdapter.getFilter().filter(s);
                }
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so this screen is not finished; instead it starts
        // MainActivity with the slide animation.
        Intent intent = new Intent(getBaseContext(), MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
