/*
 * Lists the estimates and quotations stored for the selected company and lets the user search
 * them, sync them or start a new one. onCreate first makes sure the client table has the
 * c_comgsttaxid column. It then reads the quotation history, looks up each row's client name and
 * hands the combined rows to the list adapter. The company id from preferences and the row count
 * taken in onCreate are kept in fields and reused by the sync menu action. The search box filters
 * the adapter field, which is built only when rows exist, and both Home and back open
 * MainActivity.
 */
package com.talvaza.invoice.quotationmgmt.quotationhistory.activity;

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
import com.talvaza.invoice.quotationmgmt.quotationhistory.adapter.quotation.QuoHistoryItem;
import com.talvaza.invoice.quotationmgmt.quotationhistory.adapter.quotation.QuoHistoryItemAdapter;
import com.talvaza.invoice.quotationmgmt.quotationhistory.adapter.quotation.QuoHistoryTempItem;
import com.talvaza.invoice.syncData.AppSyncData;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class ManageQuotation extends AppCompatActivity {
    RelativeLayout relMain ;
    String stCompanyId;
    private QuoHistoryItemAdapter quoHistAdapter;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager recyclerViewlayoutManager;
    List<QuoHistoryItem> quoHistoryArrayList;
    List<QuoHistoryTempItem> quoTempArrayList;
    InterstitialAd mInterstitialAd;
    InvoiceDb invoiceDb;
    AppSyncData appSyncData ;
    /**
     * Total rows in quo_manage_history across all companies; it is set only in onCreate and passed
     * to the sync call.
     */
    int count;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_manage_quotation);
        getSupportActionBar().setTitle("Estimate/Quotation");

        invoiceDb = new InvoiceDb(this);
        appSyncData = new AppSyncData(this);

        SQLiteDatabase db = invoiceDb.getWritableDatabase();

        // Schema patch: only when inv_manage_client exists is a full select run, just to read its
        // column list, and c_comgsttaxid is added if getColumnIndex reports -1. On either path the
        // cursor still open is closed after the block.
        String query = "select DISTINCT tbl_name from sqlite_master where tbl_name = 'inv_manage_client'";
        Cursor mCur = db.rawQuery(query, null);
        if (mCur.getCount() > 0) {
            mCur.close();
            query = "Select * from " + "inv_manage_client";
            mCur = db.rawQuery(query, null);
            if (mCur.getColumnIndex("c_comgsttaxid") == -1) {
                db.execSQL("ALTER TABLE "
                        + "inv_manage_client"
                        + " ADD COLUMN "
                        + "c_comgsttaxid"
                        + " TEXT;");
            }
        }
        mCur.close();

        relMain=(RelativeLayout) findViewById(R.id.rel_main);

        // Empty string when no company has been chosen; the value filters the history query and is
        // handed to sync.
        stCompanyId = getSharedPreferences("SelectedCompany", Context.MODE_PRIVATE).getString("companyId", "");

        SharedPreferences preferences = getSharedPreferences("Single_Tap_Manage_Quotation", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        // The intro hint appears on each launch until the user taps its target, because only
        // onTargetClick records isFinished.
        boolean isFinished = preferences.getBoolean("isFinished", false);
        if (!isFinished) {
            TapTargetView.showFor(this, TapTarget.forView(findViewById(R.id.create_quotation), "Create an estimate/quotation", "You can create & manage estimate/quotation in single app")
                            .transparentTarget(true)
                    ,
                    new TapTargetView.Listener() {
                        @Override
                        public void onTargetClick(TapTargetView view) {
                            super.onTargetClick(view);
                            editor.putBoolean("isFinished", true);
                            editor.commit();

                        }
                    });
        }

        recyclerView = (RecyclerView)findViewById(R.id.manage_quotation);

        recyclerView.setHasFixedSize(true);
        recyclerViewlayoutManager = new LinearLayoutManager(getBaseContext(),LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(recyclerViewlayoutManager);
        // This counts every history row regardless of company, so count can be positive while the
        // company-filtered list below is empty.
        Cursor cursorCount = invoiceDb.getWritableDatabase().rawQuery("SELECT count(*) FROM quo_manage_history ",null);
        cursorCount.moveToFirst();
        count= cursorCount.getInt(0);
        cursorCount.close();
        if (count>0) {
            String clientName = "";
            quoTempArrayList = new ArrayList<>();
            quoHistoryArrayList = new ArrayList<>(invoiceDb.getAllQuotationHistory(stCompanyId));
            for (QuoHistoryItem h : quoHistoryArrayList) {
                // Reset for each row so that a missing client gives an empty name rather than the
                // previous row's name.
                clientName = "";
                Cursor cursor = invoiceDb.getSingleClientDetailsById(h.getQuoHistoryCliId());
                if (cursor != null) {
                    // If the lookup returns several rows, the last c_name read is the one kept.
                    while (cursor.moveToNext()) {
                        clientName = cursor.getString(cursor.getColumnIndex("c_name"));
                    }
                    cursor.close();
                }
                // Flattens the history row plus the resolved client name into the item type the
                // adapter displays.
                QuoHistoryTempItem mTempItem = new QuoHistoryTempItem(h.getId(), h.getQuoHistoryComId(), h.getQuoHistoryHeader(), h.getQuoHistorySerialNum(), h.getQuoHistoryDate(), h.getQuoHistoryCurrency(), h.getQuoHistoryTotalAmount(), clientName);
                quoTempArrayList.add(mTempItem);
            }
            quoHistAdapter = new QuoHistoryItemAdapter(ManageQuotation.this, quoTempArrayList, quoTempArrayList);
            recyclerView.setAdapter(quoHistAdapter);
        } else {
            // No adapter is set on this path, so quoHistAdapter stays null and the search listener
            // has to guard against it.
            quoHistoryArrayList = new ArrayList<>();
        }

        FloatingActionButton createEstQuo = (FloatingActionButton) findViewById(R.id.create_quotation);
        createEstQuo.bringToFront();


        createEstQuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guard reads the stored position key, not companyId, so a stored company id
                // alone does not allow creation.
                String  getSelectedCompanyDetails = getSharedPreferences("SelectedCompany", Context.MODE_PRIVATE).getString("position","");
                if(getSelectedCompanyDetails.isEmpty()){
                    Snackbar.make(relMain,"Before create new quotation, Please add company & Select Company",Snackbar.LENGTH_LONG).show();
                }else {
                    // Wipes the draft state kept by the quotation screens before NewQuotation
                    // opens. Whole preference files are cleared, except QuoGstDetails, where only
                    // quoSrNum, quoPoSo, quoDate and quoExpireson are removed and any other keys
                    // survive.
                    SharedPreferences.Editor quoInvDateEditor = getSharedPreferences("EstQuoDateFormat", Context.MODE_PRIVATE).edit();
                    quoInvDateEditor.clear();
                    quoInvDateEditor.apply();

                    SharedPreferences.Editor quoInvSaveContinueEditor = getSharedPreferences("QuoSaveAndContinue", Context.MODE_PRIVATE).edit();
                    quoInvSaveContinueEditor.clear();
                    quoInvSaveContinueEditor.apply();

                    SharedPreferences.Editor quoManageDataEditor = getSharedPreferences("ManageQuotationData", Context.MODE_PRIVATE).edit();
                    quoManageDataEditor.clear();
                    quoManageDataEditor.commit();


                    SharedPreferences.Editor quoSelectedClientEditor = getSharedPreferences("QuoSelectedClient", Context.MODE_PRIVATE).edit();
                    quoSelectedClientEditor.clear();
                    quoSelectedClientEditor.commit();


                    SharedPreferences.Editor quoGstVisibiltyEditor = getSharedPreferences("QuoGstVisibilty", Context.MODE_PRIVATE).edit();
                    quoGstVisibiltyEditor.clear();
                    quoGstVisibiltyEditor.commit();

                    SharedPreferences.Editor quoGstDetailsEditor = getSharedPreferences("QuoGstDetails", Context.MODE_PRIVATE).edit();
                    quoGstDetailsEditor.remove("quoSrNum");
                    quoGstDetailsEditor.remove("quoPoSo");
                    quoGstDetailsEditor.remove("quoDate");
                    quoGstDetailsEditor.remove("quoExpireson");
                    quoGstDetailsEditor.commit();


                    Intent intent = new Intent(getBaseContext(), NewQuotation.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Positive dy means the list moved down and hides the button; zero or negative dy
                // shows it again.
                if (dy > 0) {
                    // Scrolling down
                    if (createEstQuo.isShown()) {
                        createEstQuo.hide();
                    }
                } else {
                    // Scrolling up
                    if (!createEstQuo.isShown()) {
                        createEstQuo.show();
                    }
                }
            }
        });

    }

    /**
     * below menu used for showing "search" on toolbar of action bar & on click on search it used for SearchView as widget
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_searchsync, menu);
        // The search field is expanded at once rather than iconified, yet its focus is cleared, so
        // the menu shows the field without moving focus into it.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
        searchView.setQueryHint("type here...");
        searchView.setFocusable(false);
        searchView.setIconified(false);
        searchView.clearFocus();
        SearchManager searchManager = (SearchManager) getSystemService(this.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        search(searchView);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation starts MainActivity with a slide animation instead of finishing this
        // screen; the call still falls through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(getBaseContext(),MainActivity.class));
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }

        if (item.getItemId() == R.id.sync) {
            // Sync receives the cached company id, the all-company count from onCreate, the
            // unfiltered history list, the root layout and this class name.
            appSyncData.syncEstimatesQuotationsData(stCompanyId,count,quoHistoryArrayList,relMain, ManageQuotation.class.getCanonicalName());
        }
        return super.onOptionsItemSelected(item);
    }

    private void search(SearchView searchView) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Each keystroke re-filters the adapter; returning false leaves the default
                // SearchView handling in place.
                if (quoHistAdapter!=null) {
                    quoHistAdapter.getFilter().filter(s);
                }
                return false;
            }
        });

    }
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so this activity is not finished here; back always
        // opens MainActivity with the slide animation.
        startActivity(new Intent(getBaseContext(),MainActivity.class));
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
