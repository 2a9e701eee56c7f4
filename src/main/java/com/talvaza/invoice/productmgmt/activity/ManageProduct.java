/*
 * Lists the selected company's products in a vertical RecyclerView and leads to adding and syncing
 * them. onCreate reads the company id from the "SelectedCompany" preferences and counts the rows
 * of inv_manage_product. When any rows exist, it loads that company's products into
 * productArrayList for ProductItemAdapter. A floating button opens AddProduct once a company
 * position has been saved, a one-time tap target points at that button, and a scroll listener
 * hides and shows it. The sync menu item hands the id, the count and the list to AppSyncData.
 */
package com.talvaza.invoice.productmgmt.activity;

import android.content.Context;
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
import com.talvaza.invoice.database.InvoiceDb;
import com.talvaza.invoice.productmgmt.adapter.ProductItem;
import com.talvaza.invoice.productmgmt.adapter.ProductItemAdapter;
import com.talvaza.invoice.syncData.AppSyncData;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;

public class ManageProduct extends AppCompatActivity {
    
    InvoiceDb invoiceDb;
    AppSyncData appSyncData; //sync data
    RecyclerView.LayoutManager recyclerViewlayoutManager;
    RecyclerView recyclerView;
    private ProductItemAdapter pAdapter;
    String stCompanyId;
    /**
     * Never null after onCreate and empty when the table has no rows; it is passed to the sync
     * call.
     */
    List<ProductItem> productArrayList;
    RelativeLayout relMain;

    InterstitialAd mInterstitialAd;
    /**
     * Row count of the whole product table, taken once in onCreate and not refreshed, so sync
     * receives the value from when the screen opened.
     */
    int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_manage_product);

        getSupportActionBar().setTitle("Manage Product");

        invoiceDb = new InvoiceDb(this);
        appSyncData = new AppSyncData(this);

        relMain = (RelativeLayout) findViewById(R.id.rel_main);

        SharedPreferences sharedPref = getSharedPreferences("SelectedCompany", Context.MODE_PRIVATE);
        stCompanyId = sharedPref.getString("companyId", "");

        recyclerView = (RecyclerView) findViewById(R.id.manage_product_rec_view);
        // Tells RecyclerView that adapter changes do not alter its own size, so it need not
        // re-measure itself on each change.
        recyclerView.setHasFixedSize(true);
        recyclerViewlayoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(recyclerViewlayoutManager);

        //Get count of products
        SQLiteDatabase db = invoiceDb.getWritableDatabase();
        String countQuery = "SELECT count(*) FROM inv_manage_product ";
        Cursor cursor = db.rawQuery(countQuery, null);
        cursor.moveToFirst();
        // count(*) returns exactly one row, so reading column 0 after moveToFirst works even for
        // an empty table.
        count = cursor.getInt(0);
        cursor.close();

        // The count covers all companies, so a company with no products still reaches
        // getAllProduct when other companies have rows; with no rows at all no adapter is set.
        if(count>0) {
            productArrayList = new ArrayList<>(invoiceDb.getAllProduct(stCompanyId));
            pAdapter = new ProductItemAdapter(this,productArrayList);
            recyclerView.setAdapter(pAdapter);
        }else{
            productArrayList = new ArrayList<>();
        }

        //Tap Target code
        SharedPreferences settings = getSharedPreferences("Single_Tap_Manage_Product", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        // The flag is only set in onTargetClick, so closing the tour any other way shows it again
        // on the next launch.
        Boolean firstRun = settings.getBoolean("isFinished", false);
        if (!firstRun) {
            TapTargetView.showFor(this,
                    TapTarget.forView(findViewById(R.id.add_product), "Add a Product", "You can add more product for manage invoice in single app")
                            .transparentTarget(true),
                    new TapTargetView.Listener() {
                        @Override
                        public void onTargetClick(TapTargetView view) {
                            super.onTargetClick(view);
                            editor.putBoolean("isFinished", true);
                            // commit writes synchronously, so the flag is stored before the tap
                            // target closes.
                            editor.commit();
                        }
                    });
        }

        final FloatingActionButton addProduct = (FloatingActionButton) findViewById(R.id.add_product);
        addProduct.bringToFront();
        addProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPref = getSharedPreferences("SelectedCompany", Context.MODE_PRIVATE);
                // An empty position means no company has been chosen, so the add screen is blocked
                // with a Snackbar.
                String pos = sharedPref.getString("position","");
                if(pos.isEmpty()){
                    Snackbar.make(relMain, "Before add product, " +
                            "Please add company & Select Company", Snackbar.LENGTH_LONG).show();
                }else {
                    //Open add product activity
                    Intent intent = new Intent(getBaseContext(), AddProduct.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.bottom_up,R.anim.bottom_up);
                }
            }
        });

        //Hide add button when scrolling
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling down (positive dy) hides the button; any other movement, including a
                // dy of 0, shows it again, and the isShown checks skip hide or show calls that
                // would change nothing.
                if (dy > 0) {
                    if(addProduct.isShown()) {
                        addProduct.hide();
                    }
                } else if (!addProduct.isShown()) {
                    addProduct.show();
                }
            }
        });

        //Ad integration
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Initializes the Mobile Ads SDK with the app id string before the banner request is
        // loaded.
        MobileAds.initialize(getApplicationContext(), getString(R.string.ad_id));
        mAdView.loadAd(adRequest);

    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_searchsync, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        // The shared menu has a search item that this screen hides, while sync stays available.
        searchItem.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == android.R.id.home){
            Intent intent = new Intent(getBaseContext(), MainActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
        if(item.getItemId() == R.id.sync){
            // Passes the count from onCreate, the loaded list, the root layout and this class's
            // full name as a string.
            appSyncData.syncProductData(stCompanyId,count,productArrayList,relMain,"com.talvaza.invoice.productmgmt.activity.ManageProduct");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so this activity is not finished; Back starts a new MainActivity on
        // top of it.
        Intent intent = new Intent(getBaseContext(), MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
