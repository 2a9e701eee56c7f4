/*
 * Shows the selected company's khata books in a searchable, sortable list that can be filtered by
 * status. onCreate reads the session and selected-company preferences, wires the sort button and
 * the status radio group, and starts the first load only when a company id is stored. Every sort
 * or filter change calls loadKhataBooks, which reads the database on a new background thread and
 * then builds a fresh adapter on the main thread. The search box filters whichever adapter the
 * latest load installed. The ad area is hidden when the session has an active plan.
 */
package com.talvaza.invoice.khatabook.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import android.support.v7.widget.SearchView;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.dashboard.activity.Dashboard;
import com.google.android.gms.ads.AdView;

import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import util.ActivityTitleHelper;
import util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sync.DataSyncTask;
import khata.KhataBook;
import khata.KhataBookAdapter;
import database.DatabaseHelper;

public class MKhataBook extends AppCompatActivity {

	DatabaseHelper database;

	String subscriptionId = "";
	String subscriptionStatus = "";
	String companyId = "";
	/**
	 * Holds "des" or "ase". Any other value makes the sort button return without reloading, and
	 * onCreate then sets no icon.
	 */
	String sortOrder = "des";
	/**
	 * Set to "all", "due", "paid" or "close" by the radio group. "due" is used for the first load.
	 */
	String statusFilter = "due";

	LinearLayout dataView;

	private RecyclerView recyclerView;
	private RecyclerView.LayoutManager layoutManager;
	/**
	 * Replaced on every load, and null until the first load reaches the main thread.
	 */
	private KhataBookAdapter adapter;

	private List<KhataBook> khataBooks;

	ImageButton sortButton;

	ProgressBar progressBar;

	LinearLayout emptyView;

	RadioGroup categoryGroup;

	/**
	 * The parameters are final because both anonymous runnables capture them. The sort order is
	 * applied on the main thread after the rows are fetched.
	 */
	private void loadKhataBooks(final String sortOrder, final String status) {

		// 🔹 Show loader and hide content
		progressBar.setVisibility(View.VISIBLE);
		// INVISIBLE hides the list while it keeps its place in the layout, so the screen does not
		// jump while the spinner shows.
		dataView.setVisibility(View.INVISIBLE);
		emptyView.setVisibility(View.GONE);

		// 🔹 Execute DB fetch in background
		Runnable runnable = new Runnable() {
			@Override
			public void run() {

				List<KhataBook> loaded = new ArrayList<>();

				SQLiteDatabase db = database.getWritableDatabase();

				String userSQL = "";

				// Khata books are fetched only when the company has at least one manage_cv row.
				// With none, the list stays empty and the empty view is shown.
				userSQL = "SELECT * FROM manage_cv WHERE com_id = ?";

				Cursor cursorUser = db.rawQuery(userSQL, new String[]{companyId});

				if (cursorUser != null && cursorUser.getCount() > 0){
					// Copied into a new ArrayList so the sort and reverse on the main thread work
					// on a list that this load owns.
					loaded = new ArrayList<>(database.getKhataBooks(companyId, status));
				}

				if (cursorUser != null){
					cursorUser.close();
				}

				// A final copy is needed because the main-thread runnable captures it.
				final List<KhataBook> books = loaded;

				// 🔹 Update UI on main thread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The field is written only here, on the main thread, so the adapter and
						// the field refer to the same list.
						khataBooks = books;
						if (khataBooks.size() > 0) {

							// More than one book gives the radio group weight 0.90, and a single
							// book gives 1.0. "close" is skipped because its listener has already
							// set 1.0.
							if (!status.equals("close")) {

								if (khataBooks.size() > 1) {
									LinearLayout.LayoutParams LPLitem = (LinearLayout.LayoutParams) categoryGroup.getLayoutParams();
									LPLitem.weight = 0.90f; // Set the new value
									categoryGroup.setLayoutParams(LPLitem);
								}else {
									LinearLayout.LayoutParams LPLitem = (LinearLayout.LayoutParams) categoryGroup.getLayoutParams();
									LPLitem.weight = 1.0f; // Set the new value
									categoryGroup.setLayoutParams(LPLitem);
								}
							}

							// Sorts by KhataBook's natural ordering, then reverses it for "des".
							// For example, an ascending [A, B, C] becomes [C, B, A].
							Collections.sort(khataBooks);
							if (sortOrder.equals("des")) {
								Collections.reverse(khataBooks); // Descending order
							}
							adapter = new KhataBookAdapter(MKhataBook.this, khataBooks);
							recyclerView.setAdapter(adapter);

							// 🔹 Hide loader and show data
							progressBar.setVisibility(View.GONE);
							dataView.setVisibility(View.VISIBLE);

							emptyView.setVisibility(View.GONE);
						}else {

							// An empty adapter is still installed so that rows from the previous
							// filter disappear and search has an adapter to filter.
							adapter = new KhataBookAdapter(MKhataBook.this, khataBooks);
							recyclerView.setAdapter(adapter);

							// 🔹 Hide loader and show data
							progressBar.setVisibility(View.GONE);
							dataView.setVisibility(View.VISIBLE);

							emptyView.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		};

		// A new thread is started for each call, so quick sort or filter taps can start
		// overlapping loads.
		Thread thread = new Thread(runnable);
		thread.start();

	}

	/**
	 * Submit returns false and does nothing else. Each text change filters the current adapter,
	 * and typing before the first load finishes is ignored.
	 */
	private void setupSearch(SearchView searchView) {
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				if (adapter != null) {
					adapter.getFilter().filter(newText);
				}
				return false;
			}
		});
	}

	@Override
	public void onBackPressed(){
		// Opens Dashboard with a new intent, using the right-slide animation, instead of only
		// finishing this screen.
		Intent activity= new Intent(getBaseContext(),Dashboard.class);
		startActivity(activity);
		overridePendingTransition(R.anim.right_out,R.anim.right_in);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_manage_khata_book);
		getSupportActionBar().setTitle("Khata Book");
		ActivityTitleHelper.applyTitleFont(this, "Khata Book", title -> {
			Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/app_font.otf");
			title.setTypeface(typeface);
		});

		// local database
		database = new DatabaseHelper(this);

		// User Details from Session
		SharedPreferences UserSession = getSharedPreferences("App_Session", MODE_PRIVATE);
		String user_Id = UserSession.getString("user_Id", "");
		String user_MUId = UserSession.getString("user_MUId", "");
		subscriptionId = UserSession.getString("user_Sub_Id", "");
		subscriptionStatus = UserSession.getString("user_Sub_Status", "");

		SharedPreferences SC = getSharedPreferences("SelectedCompany", MODE_PRIVATE);
		// An empty company id means no company is selected, and the load at the end of onCreate is
		// skipped.
		companyId = SC.getString("companyId", "");

		RelativeLayout rootLayout = findViewById(R.id.rel_main);

		progressBar = findViewById(R.id.prg_bar);
		dataView = findViewById(R.id.lin_data);
		LinearLayout header = findViewById(R.id.lin_header);
		emptyView = findViewById(R.id.lin_empty);

		recyclerView = findViewById(R.id.list_data);
		recyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(MKhataBook.this, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);

		sortButton = findViewById(R.id.kb_sort);

		categoryGroup = findViewById(R.id.rg_category);

		// ================= INITIALIZE ADS ================= >>>>>>>>>>>>>>>

		MobileAds.initialize(getBaseContext(), new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus status) {
			}
		});

		// Advertisement view
		AdView mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		String getActivePlan = AppUtils.getActiveSubscription(subscriptionId, subscriptionStatus);

		// A non-empty plan name from getActivePlan means an active subscription, so the ad
		// container is hidden.
		if (!getActivePlan.isEmpty()) {
			LinearLayout linearLayout = findViewById(R.id.lin_ads);
			linearLayout.setVisibility(View.GONE);
		}

		DataSyncTask dataSyncTask = new DataSyncTask(MKhataBook.this, "");

		// sort order
		sortButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between ascending and descending, swaps the icon to match, then reloads
				// with the current status filter.
				if(sortOrder.equals("ase")){
					sortOrder ="des";
					sortButton.setImageResource(R.drawable.des_data);
				}else if(sortOrder.equals("des")){
					sortOrder ="ase";
					sortButton.setImageResource(R.drawable.ase_data);
				}else{
					return;
				}
				loadKhataBooks(sortOrder, statusFilter);
			}
		});

		// Each case stores the filter, sets the group weight (0.90 for all, due and paid, 1.0 for
		// close), then reloads with the current sort order.
		categoryGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId){
					case R.id.rb_all:
						statusFilter = "all";
						LinearLayout.LayoutParams LPLAC = (LinearLayout.LayoutParams) categoryGroup.getLayoutParams();
						LPLAC.weight = 0.90f; // Set the new value
						categoryGroup.setLayoutParams(LPLAC);
						loadKhataBooks(sortOrder, statusFilter);
						break;
					case R.id.rb_due:
						statusFilter = "due";
						LinearLayout.LayoutParams LPLCE = (LinearLayout.LayoutParams) categoryGroup.getLayoutParams();
						LPLCE.weight = 0.90f; // Set the new value
						categoryGroup.setLayoutParams(LPLCE);
						loadKhataBooks(sortOrder, statusFilter);
						break;
					case R.id.rb_paid:
						statusFilter = "paid";
						LinearLayout.LayoutParams LPLP = (LinearLayout.LayoutParams) categoryGroup.getLayoutParams();
						LPLP.weight = 0.90f; // Set the new value
						categoryGroup.setLayoutParams(LPLP);
						loadKhataBooks(sortOrder, statusFilter);
						break;
					case R.id.rb_close:
						statusFilter = "close";
						LinearLayout.LayoutParams LPLCL = (LinearLayout.LayoutParams) categoryGroup.getLayoutParams();
						LPLCL.weight = 1.0f; // Set the new value
						categoryGroup.setLayoutParams(LPLCL);
						loadKhataBooks(sortOrder, statusFilter);
						break;
				}
			}
		});

		if(!companyId.isEmpty()) {
			// load data
			if(sortOrder.equals("ase")){
				sortButton.setImageResource(R.drawable.ase_data);
			}else if(sortOrder.equals("des")){
				sortButton.setImageResource(R.drawable.des_data);
			}
			loadKhataBooks(sortOrder, statusFilter);
		}else{
			// No company is selected, so the list and spinner are hidden and the empty view stays
			// hidden too.
			dataView.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.GONE);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_new_search, menu);
		MenuItem searchItem = menu.findItem(R.id.menu_search);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		searchView.setQueryHint(getString(R.string.pro_ieqbpp_type));
		searchView.setFocusable(false);
		// Showing the search view expanded and then clearing focus keeps the field visible without
		// opening the keyboard.
		searchView.setIconified(false);
		searchView.clearFocus();
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		setupSearch(searchView);
		MenuItem newItem = menu.findItem(R.id.menu_new);
		// The shared menu layout also holds a "new" item, which this screen hides.
		newItem.setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home){
			Intent activity= new Intent(getBaseContext(),Dashboard.class);
			startActivity(activity);
			overridePendingTransition(R.anim.right_out,R.anim.right_in);
		}

		return super.onOptionsItemSelected(item);
	}

}
