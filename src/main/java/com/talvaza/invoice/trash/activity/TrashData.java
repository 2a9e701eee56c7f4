/*
 * Builds a trash screen for the selected company. It sets a custom-font title, reads the session
 * and company preferences, and adds twelve fixed tabs to a TabLayout. It fills a vertical
 * RecyclerView with three DataItem rows through DataListAdapter, loads a banner ad, and hides the
 * ad container when the subscription check returns a non-empty result. It then constructs a
 * DataSyncTask. The back key and the toolbar home button both open Dashboard with the same slide
 * transition.
 */
package com.talvaza.invoice.trash.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.dashboard.activity.Dashboard;
import com.google.android.gms.ads.AdView;
import android.support.design.widget.TabLayout;

import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.List;

import util.ActivityTitleHelper;
import util.AppUtils;

import p6.DataItem;
import p6.DataListAdapter;

import sync.DataSyncTask;

import database.DatabaseHelper;

public class TrashData extends AppCompatActivity {
	
	/**
	 * Both values come from the "App_Session" preferences and are empty when the keys are absent;
	 * they are only used for the ad-visibility check at the end of onCreate.
	 */
	String subscriptionId = "";
	String subscriptionStatus = "";
	TabLayout tabLayout;
	private RecyclerView dataList;
    private DataListAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * The adapter receives this same list instance, so rows added here after construction would
     * need an adapter notify to appear.
     */
    private List<DataItem> items = new ArrayList<>();
	
	/**
	 * super.onBackPressed is not called, so back does not finish this activity; it starts
	 * Dashboard on top and plays the right-out/right-in transition instead.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(getBaseContext(), Dashboard.class);
		startActivity(intent);
		overridePendingTransition(R.anim.right_out, R.anim.right_in);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_trash_data);
		getSupportActionBar().setTitle("Trash Data");
        
        // Custom font for the title
        ActivityTitleHelper.applyTitleFont(this, "Trash Data", new ActivityTitleHelper.FontCallback() {
            @Override
            public void applyFont(TextView titleView) {
                Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/app_font.otf");
                titleView.setTypeface(typeface);
            }
        });
		
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		// Every preference read here falls back to an empty string, so a missing session or
		// company yields "" rather than null.
		SharedPreferences session = getSharedPreferences("App_Session", MODE_PRIVATE);
		String user_Id = session.getString("user_Id", "");
		String user_MUId = session.getString("user_MUId", "");
		subscriptionId = session.getString("user_Sub_Id", "");
		subscriptionStatus = session.getString("user_Sub_Status", "");
		SharedPreferences companyData = getSharedPreferences("SelectedCompany", MODE_PRIVATE);
		String company_Id = companyData.getString("companyId", "");

		RelativeLayout relLayout = (RelativeLayout) findViewById(R.id.rel_main);
		ProgressBar pBar = (ProgressBar) findViewById(R.id.prg_bar);
		LinearLayout lin = (LinearLayout) findViewById(R.id.lin_empty);
		tabLayout = (TabLayout) findViewById(R.id.menu_tabs);
		
		// Tabs are added in a fixed order, so tab index 0 is Company and index 11 is Khata Book;
		// any code that maps a selected tab position to a record type depends on this order.
		tabLayout.addTab(tabLayout.newTab().setText("Company"));
		tabLayout.addTab(tabLayout.newTab().setText("Customer"));
		tabLayout.addTab(tabLayout.newTab().setText("Product"));
		tabLayout.addTab(tabLayout.newTab().setText("Tax"));
		tabLayout.addTab(tabLayout.newTab().setText("Invoice"));
		tabLayout.addTab(tabLayout.newTab().setText("Invoice Payment"));
		tabLayout.addTab(tabLayout.newTab().setText("Estimate/Quotation"));
		tabLayout.addTab(tabLayout.newTab().setText("Bill"));
		tabLayout.addTab(tabLayout.newTab().setText("Bill Payment"));
		tabLayout.addTab(tabLayout.newTab().setText("Purchase Order"));
		tabLayout.addTab(tabLayout.newTab().setText("Udhar Khata"));
		tabLayout.addTab(tabLayout.newTab().setText("Khata Book"));
		
		dataList = (RecyclerView) findViewById(R.id.data_list);
        // setHasFixedSize tells the RecyclerView that item changes do not alter its own size,
        // which lets it skip a relayout of the whole view on adapter updates.
        dataList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        dataList.setLayoutManager((RecyclerView.LayoutManager) layoutManager);
        // Sample data
        items.add(new DataItem("", "", "", "", "", ""));
        items.add(new DataItem("", "", "", "", "", ""));
        items.add(new DataItem("", "", "", "", "", ""));
        adapter = new DataListAdapter(this, items);
        dataList.setAdapter(adapter);
		dataList.setVisibility(View.VISIBLE);
		
		// Admob ads
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {}
		});
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		// The banner request is always made first; a non-empty result from getActiveSubscription
		// only hides the lin_ads container that holds it.
		if(!AppUtils.getActiveSubscription(subscriptionId, subscriptionStatus).isEmpty()) {
			LinearLayout linAds = (LinearLayout) findViewById(R.id.lin_ads);
			linAds.setVisibility(View.GONE);
		}
		
		// The task is only constructed, with an empty string as its second argument; no method is
		// called on the new object here.
		new DataSyncTask(TrashData.this, "");
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home behaves like onBackPressed, but the method then still falls through to super and
        // returns its result for every item.
        if(item.getItemId() == android.R.id.home){
            Intent intent = new Intent(getBaseContext(), Dashboard.class);
			startActivity(intent);
			overridePendingTransition(R.anim.right_out, R.anim.right_in);
		}
        return super.onOptionsItemSelected(item);
    }
	
}
