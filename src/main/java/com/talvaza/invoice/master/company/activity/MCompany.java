/*
 * Lists the companies owned by the session's master user and controls when a new company may be
 * added. loadCompanies counts the matching manage_company rows on a background thread, then builds
 * the adapter on the main thread, inserting ad rows for users without an active plan. Callbacks
 * from the adapter and the sync helper drive a reset flow: clearLocalData wipes the sync
 * preferences and the per-company tables, then syncCompanyData starts an image sync.
 * showSyncResult later restores the list and opens MAppSync. The "new" menu item checks
 * permission, the plan's company limit and the subscription, in that order.
 */
package com.talvaza.invoice.master.company.activity;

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

import companylist.CompanyAdapter;
import company.CompanyItem;

import callbacks.CompanyCallback;

import com.talvaza.invoice.R;
import com.talvaza.invoice.dashboard.activity.Dashboard;
import com.talvaza.invoice.profile.MAppSync;
import com.talvaza.invoice.subscription.activity.Subscription;
import com.google.android.gms.ads.AdView;
import android.support.design.widget.Snackbar;

import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import attachment.AttachmentHelper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import util.ActivityTitleHelper;
import util.AppUtils;
import util.ToastHelper;

import imageloader.ImageLoader;
import loader.SyncListener;

import java.util.ArrayList;
import java.util.List;

import sync.DataSyncTask;
import database.DatabaseHelper;

public class MCompany extends AppCompatActivity implements CompanyCallback, SyncListener {

	DatabaseHelper database;

	List<CompanyItem> companies;

	String userId= "";
	String userMuId="";
	String userCompany ="";
	String subscriptionId = "";
	String subscriptionStatus="";

	RecyclerView recyclerView;
	RecyclerView.LayoutManager layoutManager;

	CompanyAdapter companyAdapter;

	/**
	 * Number of manage_company rows for the master user. It starts at 0 and is left unchanged when
	 * no rows match. The add-company limit check and the empty view depend on it.
	 */
	int companyCount;

	ImageLoader syncHelper;

	RelativeLayout rootLayout;

	LinearLayout emptyView;

	ProgressBar progressBar;

	/**
	 * The list is reset on the calling thread, so the main-thread runnable sees either the empty
	 * list or the one loaded from the database.
	 */
	private void loadCompanies() {

		companies = new ArrayList<>();

		// 🔹 Show loader and hide content
		progressBar.setVisibility(View.VISIBLE);

		// 🔹 Execute DB fetch in background
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase db = database.getWritableDatabase();
				String userSQL = "SELECT * FROM manage_company WHERE m_u_id = ?";

				Cursor userCursor = db.rawQuery(userSQL, new String[]{userMuId});
				if (userCursor != null && userCursor.getCount() > 0){
					// The raw row count is kept apart from the list, which may later hold ad
					// placeholders.
					companyCount = userCursor.getCount();
					companies = new ArrayList<>(database.getCompanies(userMuId, userCompany));
				}

				if (userCursor != null) userCursor.close();

				// 🔹 Update UI on main thread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						String getActivePlan = AppUtils.getActiveSubscription(subscriptionId, subscriptionStatus);
						if(!getActivePlan.isEmpty()) {
							companyAdapter = new CompanyAdapter(MCompany.this, companies, MCompany.this);
						}else{
							// With no active plan, an ad row goes before every third company after
							// the first. For 7 companies (indices 0–6), the list is C0 C1 C2 ad C3
							// C4 C5 ad C6, which is 9 rows.
							List<CompanyItem> itemsWithAds = new ArrayList<>();
							for (int i = 0; i < companies.size(); i++) {
								CompanyItem item = companies.get(i);
								if (i % 3 == 0 && i != 0) {
									itemsWithAds.add(new CompanyItem("ads"));
								}
								itemsWithAds.add(item);
								// Add ad item every 3 items
							}

							companyAdapter = new CompanyAdapter(MCompany.this, itemsWithAds, MCompany.this);
						}

						recyclerView.setAdapter(companyAdapter);

						// 🔹 Hide loader and show data
						progressBar.setVisibility(View.GONE);

						// Visibility follows companyCount, not the adapter size, so ad rows never
						// keep the list visible on their own.
						if(companyCount > 0){
							recyclerView.setVisibility(View.VISIBLE);
							emptyView.setVisibility(View.GONE);
						}else {
							recyclerView.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		};

		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * Reads the company's status columns, using "" for null values or a missing row, and hands the
	 * seal and sign statuses to syncHelper with the master user id.
	 */
	private void syncCompanyData(String companyId) {

		String logoStatus = "", sealStatus= "", signStatus = "";

		Cursor companyCursor = database.getCompanyById(companyId);
		if (companyCursor != null && companyCursor.moveToNext()) {

			logoStatus = (companyCursor.getString(companyCursor.getColumnIndex("c_logo_status")) != null) ? companyCursor.getString(companyCursor.getColumnIndex("c_logo_status")) : "";
			sealStatus = (companyCursor.getString(companyCursor.getColumnIndex("c_seal_status")) != null) ? companyCursor.getString(companyCursor.getColumnIndex("c_seal_status")) : "";
			signStatus = (companyCursor.getString(companyCursor.getColumnIndex("c_sign_status")) != null) ? companyCursor.getString(companyCursor.getColumnIndex("c_sign_status")) : "";

		}
		if (companyCursor != null) companyCursor.close();

		syncHelper.sync(userMuId, companyId, sealStatus, signStatus);
	}

	@Override
	public void onSyncStarted(String message) {}

	@Override
	public void clearLocalData(String message){

		// Clear sync preferences
		SharedPreferences prefs = getSharedPreferences("AppDataSync", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Clears the whole AppDataSync file, so sync state is lost for every company, not only
		// this one.
		editor.clear(); // Removes all data from this SharedPreferences file
		editor.apply();

		// Clear database
		SQLiteDatabase db=database.getWritableDatabase();
		// Every transactional and master table listed here is emptied. manage_company itself is
		// not deleted, so the company list survives the reset.
		db.delete("manage_product",null,null);
		db.delete("manage_cv",null,null);
		db.delete("manage_tax",null,null);
		db.delete("manage_invoice",null,null);
		db.delete("inv_item",null,null);
		db.delete("inv_payment",null,null);
		db.delete("manage_eq",null,null);
		db.delete("eq_item",null,null);
		db.delete("manage_bp",null,null);
		db.delete("bp_item",null,null);
		db.delete("bp_payment",null,null);
		db.delete("manage_po",null,null);
		db.delete("po_item",null,null);
		db.delete("manage_exp",null,null);
		db.delete("exp_item",null,null);
		db.delete("manage_udhar_khata",null,null);
		db.delete("manage_khata_book",null,null);
		db.close();

		// Call Data Sync
		progressBar.setVisibility(View.VISIBLE);
		recyclerView.setVisibility(View.GONE);
		syncCompanyData(message);

	}

	@Override
	public void onSyncComplete(String message) {
		showSyncResult(message);
	}

	@Override
	public void onSyncFailed(String message) {}

	@Override
	public void showSyncResult(String message) {

		// After the snackbar, this screen sends the user on to MAppSync with the left-slide
		// animation.
		Snackbar snackbar = Snackbar.make(rootLayout, message, Snackbar.LENGTH_SHORT);
		snackbar.show();

		progressBar.setVisibility(View.GONE);
		recyclerView.setVisibility(View.VISIBLE);

		Intent activity = new Intent(this, MAppSync.class);
		startActivity(activity);
		overridePendingTransition(R.anim.left_out, R.anim.left_in);
	}

	@Override
	public void onBackPressed(){
		Intent activity= new Intent(getBaseContext(),Dashboard.class);
		startActivity(activity);
		overridePendingTransition(R.anim.right_out,R.anim.right_in);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_manage_company);
		getSupportActionBar().setTitle(getString(R.string.pro_company));
		ActivityTitleHelper.applyTitleFont(this, getString(R.string.pro_company), title -> {
			Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/app_font.otf");
			title.setTypeface(typeface);
		});

		// local database
		database = new DatabaseHelper(this);
		// This same activity is passed twice, as context and as the listener that receives sync
		// callbacks.
		syncHelper = new ImageLoader(this, this);

		// User Details from Session
		SharedPreferences UserSession = getSharedPreferences("App_Session", MODE_PRIVATE);
		userId = UserSession.getString("user_Id", "");
		userMuId = UserSession.getString("user_MUId", "");
		userCompany = UserSession.getString("user_Company", "");
		subscriptionId = UserSession.getString("user_Sub_Id", "");
		subscriptionStatus = UserSession.getString("user_Sub_Status", "");

		if(!userId.isEmpty()){
			// Starts AttachmentHelper only when a user id is stored in the session.
			new AttachmentHelper(this).start(userId, subscriptionStatus);
		}

		rootLayout = findViewById(R.id.rel_main);
		emptyView = findViewById(R.id.lin_empty);
		progressBar = findViewById(R.id.prg_bar);
		findViewById(R.id.add_company).setVisibility(View.GONE); // the older screen's button; "New" is in the menu

		// RecyclerView
		recyclerView = findViewById(R.id.com_list);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);

		// load data
		loadCompanies();

		// ================= INITIALIZE ADS ================= >>>>>>>>>>>>>>>

		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus status) {
			}
		});

		// Advertisement view
		AdView mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		String getActivePlan = AppUtils.getActiveSubscription(subscriptionId, subscriptionStatus);

		if (!getActivePlan.isEmpty()) {
			LinearLayout linearLayout = findViewById(R.id.lin_ads);
			linearLayout.setVisibility(View.GONE);
		}

		DataSyncTask dataSyncTask = new DataSyncTask(MCompany.this, "");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_new_search, menu);
		MenuItem searchItem = menu.findItem(R.id.menu_search);
		// The shared menu layout is reused, but search is hidden here and only the "new" item
		// remains.
		searchItem.setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			Intent activity = new Intent(getBaseContext(), Dashboard.class);
			startActivity(activity);
			overridePendingTransition(R.anim.right_out, R.anim.right_in);
		}

		if (item.getItemId() == R.id.menu_new) {

			int dueCount = 0;
			// Sub-users, whose master id differs from their own, may add a company only with the
			// "company"/"new" permission. The master user is always allowed.
			if(!userMuId.equals(userId)){
				dueCount = database.checkPermission(userId, "company", "new");
			}

			// A non-zero checkPermission result grants the sub-user access. The master user skips
			// the lookup.
			if(userMuId.equals(userId) || dueCount != 0) {
				// Company Limit
				int companyLimit = AppUtils.getCompanyLimit(subscriptionId, subscriptionStatus);

				// The company limit comes from the plan. For example, with a limit of 3, a count
				// of 2 may continue, while a count of 3 gets the limit toast.
				if(companyCount < companyLimit){

					// Only the first company can be created without an active plan. Any further
					// company needs a non-empty plan name, or the user is sent to Subscription.
					if (companyCount >= 1) {

						String getPlanName = AppUtils.getActiveSubscription(subscriptionId, subscriptionStatus);

						if (getPlanName.isEmpty()) {

							// Show message if Subscription is not valid
							ToastHelper.makeToast(this, getString(R.string.pro_cu_pmsg),
									ToastHelper.DEFAULT_DURATION,
									2).show();

							// Go to Subscription Page
							Intent activity = new Intent(getBaseContext(), Subscription.class);
							startActivity(activity);
						} else {
							Intent activity = new Intent(MCompany.this, NUCompany.class);
							startActivity(activity);
						}

					} else {
						Intent activity = new Intent(MCompany.this, NUCompany.class);
						startActivity(activity);
					}

					// Runs after any of the three startActivity branches above, so each one gets
					// the bottom-up animation.
					overridePendingTransition(R.anim.bottom_up_2, R.anim.bottom_up_1);

				}else{
					// Show message if limit reached
					ToastHelper.makeToast(this, getString(R.string.pro_tm_pmsg),
							ToastHelper.DEFAULT_DURATION,
							2).show();
				}
			}else{
				ToastHelper.makeToast(this, getString(R.string.pro_ca_pmsg),
						ToastHelper.DEFAULT_DURATION,
						2).show();
			}
		}

		return super.onOptionsItemSelected(item);
	}

}
