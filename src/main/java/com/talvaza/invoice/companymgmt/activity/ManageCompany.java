/*
 * Shows the locally stored companies in a vertical RecyclerView and routes the floating add button
 * by how many company rows exist. onCreate reads the user id from the "App_Session" preferences
 * and counts the rows in inv_manage_company. It fills companyArrayList and the adapter only when
 * that count is above zero. The add button and the sync menu action later reuse that count and
 * list; sync hands them to AppSyncData along with relMain and this class's qualified name.
 * onCreate also sets up a one-time TapTargetView hint, a scroll-driven hide and show of the
 * button, and a banner ad.
 */
package com.talvaza.invoice.companymgmt.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.talvaza.invoice.R;
import com.talvaza.invoice.activity.MainActivity;
import com.talvaza.invoice.companymgmt.adapter.CompanyItem;
import com.talvaza.invoice.companymgmt.adapter.CompanyItemAdapter;
import com.talvaza.invoice.subscription.activity.Subscription;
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

/**
 * Lists the companies stored locally. The add button opens the subscription (pro) screen once any
 * company row exists; otherwise it opens the add-company screen.
 */
public class ManageCompany extends AppCompatActivity
{

    /**
     * Holds the rows shown by the adapter and is also passed to the sync call; it stays empty,
     * with no adapter attached, when the table has no rows.
     */
    List<CompanyItem> companyArrayList;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager recyclerViewlayoutManager;
    InvoiceDb invoiceDb;
    AppSyncData appSyncData;
    private CompanyItemAdapter cAdapter;
    /**
     * Row count of inv_manage_company, taken once in onCreate and not refreshed, so the click
     * handler and sync both use that snapshot.
     */
    int count;
    /**
     * User id from the session preferences, or an empty string when none is stored.
     */
    String stUserId;
    RelativeLayout relMain;

    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_manage_company);
        getSupportActionBar().setTitle("Manage Company");

        invoiceDb = new InvoiceDb(ManageCompany.this);
        appSyncData = new AppSyncData(ManageCompany.this);
        SharedPreferences app_pre = getSharedPreferences("App_Session", MODE_PRIVATE);
        // Get the user id from session
        stUserId = app_pre.getString("user_Id", "");
        //Create RelativeLayout Reference.
        relMain = (RelativeLayout) findViewById(R.id.rel_main);

        //Recycle View
        recyclerView = (RecyclerView) findViewById(R.id.manage_company_rec_view);
        recyclerView.setHasFixedSize(true);
        recyclerViewlayoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(recyclerViewlayoutManager);

        // Check if company exist or not
        SQLiteDatabase sq = invoiceDb.getWritableDatabase();
        // Counts every row in the table with no user filter, while the list below is loaded for
        // stUserId. count(*) always returns exactly one row, so moveToFirst lands on it and
        // getInt(0) reads the total.
        Cursor mCount = sq.rawQuery("SELECT count(*) FROM inv_manage_company", null);
        mCount.moveToFirst();
        count = mCount.getInt(0);
        mCount.close();

        if (count > 0)
        {
            companyArrayList = new ArrayList<>(invoiceDb.getAllCompany(stUserId));
            cAdapter = new CompanyItemAdapter(ManageCompany.this, companyArrayList);
            recyclerView.setAdapter(cAdapter);

        }
        else
        {
            companyArrayList = new ArrayList<>();
        }

        SharedPreferences manage_company_share = getSharedPreferences("Single_Tap_Manage_Company", MODE_PRIVATE);
        final SharedPreferences.Editor companyEditor = manage_company_share.edit();
        boolean manage_company_is = manage_company_share.getBoolean("isFinished", false);
        if (!manage_company_is)
        {
            // The flag is written only inside onTargetClick. Any other way of dismissing the hint
            // leaves isFinished false, so the hint appears again on the next onCreate.
            TapTargetView.showFor(this, // `this` is an Activity
                    TapTarget.forView(findViewById(R.id.add_company), "Add a Company", "You can add more componies for manage invoice in single app")
                            // All options below are optional
                            .transparentTarget(true),

                    new TapTargetView.Listener()
                    {          // The listener can listen for regular clicks, long clicks or cancels
                        @Override
                        public void onTargetClick(TapTargetView view)
                        {
                            super.onTargetClick(view);
                            companyEditor.putBoolean("isFinished", true);
                            // commit writes the flag synchronously before returning.
                            companyEditor.commit();
                        }

                    });
        }
        final FloatingActionButton addCompany = (FloatingActionButton) findViewById(R.id.add_company);
        addCompany.bringToFront();
        addCompany.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                // Example: with count 0 the button opens AddCompany; with count 1 or more it opens
                // the Subscription screen instead.
                if (count >= 1)
                {
                    Intent invActivity = new Intent(getBaseContext(), Subscription.class);
                    startActivity(invActivity);
                    overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                }
                else
                {
                    Intent addCompany = new Intent(getBaseContext(), AddCompany.class);
                    startActivity(addCompany);
                    overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                }


            }
        });


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                {
                    // Positive dy comes from scrolling down and hides the button, while dy of zero
                    // or less shows it again. The isShown checks skip hide or show when the button
                    // is already in that state.
                    if (dy > 0)
                    {
                        if (addCompany.isShown())
                        {
                            addCompany.hide();
                        }
                    }
                    else
                    {
                        if (!addCompany.isShown())
                        {
                            addCompany.show();
                        }
                    }

                }
            }
        });


        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Initializes the ads SDK with the app id string before the banner request is sent.
        MobileAds.initialize(getApplicationContext(), getString(R.string.ad_id));
        mAdView.loadAd(adRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_searchsync, menu);

        // Made search option invisible for this page
        menu.findItem(R.id.search).setVisible(false);

        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        switch (item.getItemId())
        {
            //Go Back
            case android.R.id.home:
                //Move to Parent Activity
                Intent mainActivity = new Intent(getBaseContext(), MainActivity.class);
                // Home launches MainActivity instead of finishing this screen. After the switch,
                // every item still falls through to super.
                startActivity(mainActivity);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;


            // For Synchronization data with server
            case R.id.sync:
                // Uses the count and list captured in onCreate, and passes this class's fully
                // qualified name as a plain string.
                appSyncData.syncCompanyData(stUserId, count, companyArrayList, relMain, "com.talvaza.invoice.companymgmt.activity.ManageCompany");
                break;


        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        // super is not called, so back does not finish this activity; it launches MainActivity
        // with the same slide animation as the home button.
        Intent mainActivity = new Intent(getBaseContext(), MainActivity.class);
        startActivity(mainActivity);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

}
