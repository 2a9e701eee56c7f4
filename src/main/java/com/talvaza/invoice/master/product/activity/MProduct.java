/*
 * Lists the products of the company saved in the "SelectedCompany" preferences and lets the user
 * open the add form. onCreate reads the session and company ids, sets up the list, and calls
 * loadProducts only when a company id is set. loadProducts reads the local database on a worker
 * thread and builds the adapter back on the UI thread. The user and subscription ids read at
 * creation are shared by the menu handler and the list builder. The "new" action is gated by a
 * permission lookup. Without an active subscription, ad placeholder rows are mixed into the list
 * and the ad bar stays visible.
 */
package com.talvaza.invoice.master.product.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.dashboard.activity.Dashboard;
import com.google.android.gms.ads.AdView;

import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import util.ActivityTitleHelper;
import util.AppUtils;
import util.ToastHelper;

import product.Product;
import product.ProductAdapter;

import sync.DataSyncTask;

import java.util.ArrayList;
import java.util.List;

import database.DatabaseHelper;

//Manage Product

public class MProduct extends AppCompatActivity {

    DatabaseHelper dbHelper;
    /**
     * All ids default to "" so the equals and isEmpty checks work even before onCreate fills them;
     * a missing preference also yields "".
     */
    String companyId = "", userId = "", userMuId = "", userSubId = "", userSubStatus = "";
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    ProgressBar progressBar;
    ProductAdapter adapter;
    LinearLayout emptyView;
    /**
     * Reassigned by loadProducts on its worker thread and read afterwards on the UI thread; it
     * holds only real products, never ad placeholders.
     */
    List<Product> products;

    /* Page Back Button Click */
    @Override
    public void onBackPressed() {
        // Does not call super.onBackPressed, so back opens Dashboard as a new activity with a
        // slide animation instead of just closing this screen.
        startActivity(new Intent(getBaseContext(), Dashboard.class));
        overridePendingTransition(R.anim.right_out, R.anim.right_in);
    }

    /* Create Menu */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Inflate the menu...
        getMenuInflater().inflate(R.menu.menu_new_search, menu);
        MenuItem item_search = menu.findItem(R.id.menu_search);
        // The shared menu layout also carries a search item, which this screen hides.
        item_search.setVisible(false);
        return true;
    }

    /* Menu Item Click Event */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Menu Back Click
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(getBaseContext(), Dashboard.class));
            overridePendingTransition(R.anim.right_out, R.anim.right_in);
        }

        //Menu Product Add Click
        if (item.getItemId() == R.id.menu_new) {
            // The permission lookup runs only when userMuId differs from userId; when they match,
            // adding is allowed without it. A lookup result of 0 blocks the action with a toast.
            if (!userMuId.equals(userId) && dbHelper.checkPermission(userId, "product", "new") == 0) {
                ToastHelper.makeToast(this, getString(R.string.pro_pa_pmsg), ToastHelper.DEFAULT_DURATION, 2).show();
            } else {
                // A product must belong to a company, so the form opens only when a company is
                // selected; otherwise the user gets a toast instead.
                if (!companyId.isEmpty()) {
                    startActivity(new Intent(getBaseContext(), NUProduct.class));
                    overridePendingTransition(R.anim.bottom_up_2, R.anim.bottom_up_1);
                } else {
                    ToastHelper.makeToast(this, getString(R.string.pro_pc_pmsg), ToastHelper.DEFAULT_DURATION, 2).show();
                }
            }
        }

        // The home branch has no return, so every item, home included, still reaches the
        // superclass handler.
        return super.onOptionsItemSelected(item);
    }

    /* Page Create*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_manage_product);

        //Page Style
        getSupportActionBar().setTitle(getString(R.string.pro_product));
        ActivityTitleHelper.applyTitleFont(
                this,
                getString(R.string.pro_product),
                textView -> textView.setTypeface(
                        Typeface.createFromAsset(getAssets(), "fonts/app_font.otf")
                )
        );

        dbHelper = new DatabaseHelper(this);

        //Get User Data
        SharedPreferences sp_User = getSharedPreferences("App_Session", MODE_PRIVATE);
        userId = sp_User.getString("user_Id", "");
        userMuId = sp_User.getString("user_MUId", "");
        userSubId = sp_User.getString("user_Sub_Id", "");
        userSubStatus = sp_User.getString("user_Sub_Status", "");

        //Get Company
        SharedPreferences sp_Company = getSharedPreferences("SelectedCompany", MODE_PRIVATE);
        companyId = sp_Company.getString("companyId", "");

        //Find Control
        RelativeLayout rel_Main = findViewById(R.id.rel_main);
        emptyView = findViewById(R.id.lin_empty);
        progressBar = findViewById(R.id.prg_bar);
        findViewById(R.id.add_product).setVisibility(View.GONE); // the older screen's button; "New" is in the menu
        recyclerView = findViewById(R.id.prd_list);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        //Get Products List
        if (!companyId.isEmpty()) {
            loadProducts();
        } else {
            // Without a company there is nothing to query, so only the spinner is hidden; neither
            // the list nor the empty view is toggled.
            progressBar.setVisibility(View.GONE);
        }

        // Ads
        MobileAds.initialize(this, initializationStatus -> {
        });
        AdView mAdView = findViewById(R.id.adView);
        mAdView.loadAd(new AdRequest.Builder().build());

        //Check Subscription
        String subscription = AppUtils.getActiveSubscription(userSubId, userSubStatus);
        // An active subscription hides the ad bar; the banner request above was still issued
        // either way.
        if (!subscription.isEmpty()) {
            LinearLayout lin_ads = findViewById(R.id.lin_ads);
            lin_ads.setVisibility(View.GONE);
        }
        new DataSyncTask(this, "");
    }

    /**
     * Runs the database read off the UI thread, then hands the result back through runOnUiThread,
     * since views may only be touched there. The spinner stays visible until that UI step
     * finishes.
     */
    private void loadProducts() {
        products = new ArrayList<>();
        progressBar.setVisibility(View.VISIBLE);
        Runnable getProducts = new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // This query only tests whether the company has rows; the Product objects come
                // from getProductsByCompany, so with zero rows products stays the empty list
                // created above.
                Cursor cursor = db.rawQuery("SELECT * FROM manage_product WHERE com_id = ?", new String[]{companyId});

                if (cursor != null && cursor.getCount() > 0) {
                    products = new ArrayList<>(dbHelper.getProductsByCompany(companyId));
                }

                if (cursor != null) {
                    cursor.close();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rechecked here so the list layout follows the same subscription rule as
                        // the ad bar.
                        String subscription = AppUtils.getActiveSubscription(userSubId, userSubStatus);

                        if (!subscription.isEmpty()) {
                            adapter = new ProductAdapter(MProduct.this, products);
                        } else {
                            List<Product> list = new ArrayList<>();
                            for (int i = 0; i < products.size(); i++) {
                                Product pr = products.get(i);
                                //Add Ad Placeholder After Every Third Product
                                if (i % 3 == 0 && i != 0) {
                                    list.add(new Product("ads"));
                                }
                                list.add(pr);
                            }
                            adapter = new ProductAdapter(MProduct.this, list);
                        }

                        recyclerView.setAdapter(adapter);

                        progressBar.setVisibility(View.GONE);
                        // Emptiness is judged on products, not on the adapter list, so
                        // placeholders never count as content.
                        if (products.size() > 0) {
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        };
        Thread thread = new Thread(getProducts);
        thread.start();
    }

}
