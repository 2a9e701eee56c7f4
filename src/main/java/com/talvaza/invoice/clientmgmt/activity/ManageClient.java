/*
 * Android screen that lists the clients of the currently selected company. onCreate first makes
 * sure the inv_manage_client table has a c_comgsttaxid column. It then reads the company id and
 * position from the "SelectedCompany" preferences, counts that company's clients, and attaches an
 * adapter only when the count is positive. The count and clientArrayList set here are the ones the
 * sync menu action later passes to AppSyncData. Both the back key and the toolbar home button
 * start MainActivity.
 */
package com.talvaza.invoice.clientmgmt.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.talvaza.invoice.R;
import com.talvaza.invoice.activity.MainActivity;
import com.talvaza.invoice.clientmgmt.adapter.ClientItem;
import com.talvaza.invoice.clientmgmt.adapter.ClientItemAdapter;
import com.talvaza.invoice.database.InvoiceDb;
import com.talvaza.invoice.syncData.AppSyncData;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;

public class ManageClient extends AppCompatActivity{

    private RecyclerView recyclerView;
    private ClientItemAdapter cAdapter;
    private RecyclerView.LayoutManager recyclerViewlayoutManager;

    InvoiceDb invoiceDb;
    RelativeLayout relMain;
    String stCompanyId, stPosition;
    private List<ClientItem> clientArrayList;
    AppSyncData appSyncData;
    int count;
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_manage_client);

        getSupportActionBar().setTitle("Manage Client");

        relMain = (RelativeLayout) findViewById(R.id.rel_main);

        invoiceDb = new InvoiceDb(this);
        appSyncData = new AppSyncData(ManageClient.this);

        //check column is available or not
        SQLiteDatabase checkDb = invoiceDb.getWritableDatabase();
        // sqlite_master has a row for each table, so a non-zero count means inv_manage_client
        // exists; this guards the ALTER below from running against a missing table.
        Cursor cur = checkDb.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'inv_manage_client'", null);
        if (cur.getCount() > 0) { //check table is exist or not

            //get cursor from client table
            Cursor mCursor = checkDb.rawQuery("Select * from inv_manage_client", null);

            // SELECT * exposes every column, so getColumnIndex returning -1 means the column is
            // absent from the schema; only this metadata is needed, so the cursor is closed at
            // once.
            int columnIndex = mCursor.getColumnIndex("c_comgsttaxid");
            mCursor.close();
            //check column of table
            if (columnIndex == -1) {//if column not found
                //add column to client table in database
                checkDb.execSQL("ALTER TABLE inv_manage_client ADD COLUMN c_comgsttaxid TEXT;");
            }
        }
        cur.close();

        //get company id and position
        SharedPreferences selectedCompany = getSharedPreferences("SelectedCompany", MODE_PRIVATE);
        // Both default to an empty string when no company has been chosen; an empty position later
        // blocks adding a client.
        stCompanyId  = selectedCompany.getString("companyId", "");
        stPosition   = selectedCompany.getString("position", "");

        //recycler view
        recyclerView = (RecyclerView) findViewById(R.id.manage_client_rec_view);
        recyclerView.setHasFixedSize(true);
        recyclerViewlayoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(recyclerViewlayoutManager);

        //client list for recycler view
        SQLiteDatabase db = invoiceDb.getWritableDatabase();
        // count(*) always yields exactly one row, even for zero matches, so moveToFirst followed
        // by getInt(0) reads a value without checking for an empty cursor.
        String selectQuery = "SELECT count(*) FROM inv_manage_client WHERE com_id = ?";
        Cursor myCur = db.rawQuery(selectQuery, new String[]{stCompanyId});
        myCur.moveToFirst();
        count = myCur.getInt(0);
        myCur.close();
        // With no rows, no adapter is attached, but clientArrayList is still set to an empty list
        // so the sync action never receives null.
        if (count > 0) {
            clientArrayList = new ArrayList<>(invoiceDb.getAllClient(stCompanyId));
            cAdapter = new ClientItemAdapter(this, clientArrayList);
            recyclerView.setAdapter(cAdapter);
        } else {
            clientArrayList = new ArrayList<ClientItem>();
        }


        // The hint is shown until the flag is stored, and the flag is written only in
        // onTargetClick, so dismissing the hint any other way makes it appear again on the next
        // launch.
        final SharedPreferences preferences = getSharedPreferences("Single_Tap_Manage_Client", MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        boolean finished = preferences.getBoolean("isFinished", false);
        if (!finished) {
            //tap view target
            TapTargetView.showFor(this,                 // `this` is an Activity
                    TapTarget.forView(findViewById(R.id.add_client), "Add a Client", "You can add more clients for manage invoice in single app")
                            .transparentTarget(true),
                    new TapTargetView.Listener() {   // The listener can listen for regular clicks, long clicks or cancels
                        @Override
                        public void onTargetClick(TapTargetView view) {
                            super.onTargetClick(view);
                            // commit writes synchronously, so the flag is stored before the
                            // listener returns.
                            editor.putBoolean("isFinished", true); //set flag = true
                            editor.commit();
                        }
                    });
        }
        final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.add_client);
        fab.bringToFront();
        fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // An empty position means no company was selected, so the user is told to pick one
                // instead of being sent to AddClient.
                if(stPosition.isEmpty()){
                    Snackbar.make(relMain, "Before add client, Please add company & Select Company", Snackbar.LENGTH_LONG).show();
                }else {
                    Intent addClient = new Intent(getBaseContext(), AddClient.class);
                    startActivity(addClient);
                    overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // dy is the vertical scroll delta: a positive value, such as 12, hides the button,
                // while 0 or a negative value shows it again if it is hidden.
                if (dy > 0) {
                    // Scroll Down
                    if (fab.isShown()) {
                        fab.hide();
                    }
                } else if (!fab.isShown()) {
                    // Scroll Up or no vertical scroll
                    fab.show();
                }
            }
        });

        //admob
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        MobileAds.initialize(getApplicationContext(), getString(R.string.ad_id));
        mAdView.loadAd(adRequest);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_searchsync, menu);
        // The shared menu also defines a search item, which is hidden here, leaving sync as this
        // screen's action.
        menu.findItem(R.id.search).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home starts a new MainActivity instead of finishing this one; the call then still falls
        // through to the sync check and to super.
        if(item.getItemId()==android.R.id.home) {
            Intent cmpny = new Intent(getBaseContext(), MainActivity.class);
            startActivity(cmpny);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }

        if(item.getItemId()==R.id.sync) {
            // count and clientArrayList are the values captured in onCreate and are not re-read
            // here, so they describe the list as it was when the screen was built.
            appSyncData.syncClientData(stCompanyId, count, clientArrayList, relMain,"com.talvaza.invoice.clientmgmt.activity.ManageClient");
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so this activity is not finished by the back key;
        // MainActivity is started on top of it with a slide animation.
        Intent cmpny = new Intent(getBaseContext(), MainActivity.class);
        startActivity(cmpny);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

}
