/*
 * Shows a credit-ledger history for one client of the selected company, filtered by date. onCreate
 * reads the session and company preferences and fills a client spinner from the local database.
 * Picking a client runs loadDates on a background thread, which builds a newest-first spinner of
 * the client's distinct entry dates. Picking a date runs loadEntries, which fills the RecyclerView
 * through KhataAdapter and shows that date's total. Two generation counters drop background
 * results that are no longer current. Delete requests from the adapter are sent to the server with
 * Volley, and on success the local row is removed and the activity restarts.
 */
package com.talvaza.invoice.udharkhata.activity;

import com.talvaza.invoice.helper.AppUrl;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.dashboard.activity.Dashboard;
import com.talvaza.invoice.helper.CSSpinner;
import com.google.android.gms.ads.AdView;

import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import attachment.AttachmentHelper;

import util.ActivityTitleHelper;
import util.AppUtils;

import khata.KhataAdapter;
import khata.KhataEntry;
import r6.KhataListener;

import bill.BillHelper;
import bill.ShareListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import com.talvaza.invoice.other.JSONParserVolley;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import database.DatabaseHelper;

import model.Vendor;

/**
 * Acts as the KhataListener for each KhataAdapter it creates and as the ShareListener for
 * BillHelper, so list actions arrive back here through the callbacks at the end of the class.
 */
public class UKhata extends AppCompatActivity implements KhataListener, ShareListener {
	
	String userId = "";
	String userMuId = "";
	String subId = "";
	String subStatus = "";
	String companyId = "";
	String currencySymbol = "";
	/**
	 * Id of the client currently picked in clientSpinner; the date listener and onEntriesChanged
	 * read it when they query entries and totals.
	 */
	String clientId = "";
	
	TextView titleView;
	/**
	 * clientIds and clientNames are parallel lists: spinner position i shows clientNames.get(i)
	 * and resolves to clientIds.get(i), so both must be cleared and filled together.
	 */
	ArrayList<String> clientIds;
	ArrayList<String> clientNames;
	CSSpinner clientSpinner;
	TextView dateTitle;
	CSSpinner dateSpinner;
	ArrayList<String> dates = new ArrayList<>();
	/**
	 * Holds the picked date in yyyy-MM-dd storage form, or "" after a client with no entries is
	 * loaded.
	 */
	String selectedDate = "";
	TextView amountView;
	
	RecyclerView historyList;
	RecyclerView.LayoutManager layoutManager;
	private KhataAdapter khataAdapter;
	List<KhataEntry> entries = new ArrayList<>();
    List<KhataEntry> filteredEntries = new ArrayList<>();
	DatabaseHelper dbHelper;
	BillHelper billHelper;
	private RequestQueue requestQueue;
	/**
	 * Generation counters for the two background loads. Each load stores ++counter, and its UI
	 * callback returns early if the counter has moved on. For example, picking client A sets
	 * datesLoadId to 1 and picking B sets it to 2; when A's thread finishes it sees 1 != 2 and
	 * drops its result.
	 */
	private int entriesLoadId = 0;
	private int datesLoadId = 0;
	
    ProgressBar progressBar;
    LinearLayout emptyLayout;
	LinearLayout emptyContent;
	LinearLayout summaryLayout;
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(getBaseContext(), Dashboard.class);
		startActivity(intent);
		overridePendingTransition(R.anim.right_out, R.anim.right_in);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_update_khata);
		getSupportActionBar().setTitle(getString(R.string.pro_ukup));
        
        // Custom font for the title
        ActivityTitleHelper.applyTitleFont(
            this,
            getString(R.string.pro_ukup),
            new ActivityTitleHelper.FontCallback() {

                @Override
                public void applyFont(TextView titleView) {

                    Typeface typeface = Typeface.createFromAsset(
                        getAssets(),
                        "fonts/app_font.otf"
                    );

                    titleView.setTypeface(typeface);

                }

            }
        );
		
		// Get credentials and database helper
		SharedPreferences session = getSharedPreferences("App_Session", MODE_PRIVATE);
		userId = session.getString("user_Id", "");
		userMuId = session.getString("user_MUId", "");
		subId = session.getString("user_Sub_Id", "");
		subStatus = session.getString("user_Sub_Status", "");
		dbHelper = new DatabaseHelper(this);
		AttachmentHelper aSync = new AttachmentHelper(UKhata.this);
		billHelper = new BillHelper(UKhata.this, UKhata.this);
		
		// Company data
		SharedPreferences companyData = getSharedPreferences("SelectedCompany", MODE_PRIVATE);
		companyId = companyData.getString("companyId", "");
		// currencySymbol is looked up once per screen for the selected company and later prefixed
		// to each total shown in amountView.
		currencySymbol = AppUtils.getCurrency(dbHelper, companyId);
		
		TextView currency = (TextView) findViewById(R.id.total_item);
		amountView = (TextView) findViewById(R.id.doc_amt);
		
		emptyLayout = findViewById(R.id.lin_empty);
        progressBar = findViewById(R.id.e_pbar);
        emptyContent = findViewById(R.id.e_lin);
		summaryLayout = findViewById(R.id.lin_cs_dt);
		
		// Client or cutomer filter
        titleView = findViewById(R.id.cv_title);
        clientSpinner = findViewById(R.id.cv_spinner);
        clientSpinner.setTitle("");
        clientSpinner.setPositiveButton("OK");
        clientIds = new ArrayList<>();
        clientNames = new ArrayList<>();
		titleView.setText(getString(R.string.pro_ieqbpp_client));
		
		// Date filter
        dateTitle = findViewById(R.id.dt_title);
        dateSpinner = findViewById(R.id.dt_spinner);
        dateSpinner.setTitle("");
        dateSpinner.setPositiveButton("OK");
        dates = new ArrayList<>();
		dateTitle.setText(getString(R.string.pro_rep_c_date));
		
		// Filtered History list
        filteredEntries = new ArrayList<>();
		historyList = (RecyclerView) findViewById(R.id.khata_history);
        historyList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        historyList.setLayoutManager(layoutManager);
		// With no selected company the client spinner gets no adapter, so no client is ever picked
		// and the date spinner and list stay empty.
		if(!companyId.isEmpty()) loadClients(companyId);
		
		// Admob ads
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {}
		});
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		// The banner request is always made; a non-empty subscription result only hides its
		// container.
		if(!AppUtils.getActiveSubscription(subId, subStatus).isEmpty()) {
			LinearLayout linAds = (LinearLayout) findViewById(R.id.lin_ads);
			linAds.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Rebuilds the client filter. The count query uses the company argument, while getVendors
	 * reads the companyId field; onCreate passes that field, so both refer to the same company.
	 * getVendors is called only when manage_cv has rows for that company.
	 */
	private void loadClients(String company) {
		// Set customer or client filter list
		clientIds.clear();
		clientNames.clear();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "SELECT * FROM manage_cv WHERE com_id = ?";
		Cursor c = db.rawQuery(sql, new String[]{company});
		int count = c.getCount();
		c.close();
		ArrayList<Vendor> items = new ArrayList<>();
		if(count>0) items = new ArrayList<> (dbHelper.getVendors(companyId));
		for(Vendor vendor: items) {
			clientIds.add(vendor.getId());
			clientNames.add(vendor.getName());
		}

		// The adapter is bound directly to clientNames, which keeps spinner positions aligned with
		// clientIds.
		ArrayAdapter<String> staticAdapter = new ArrayAdapter<String>(UKhata.this, R.layout.d_spinner_item_1, clientNames);
		staticAdapter.setDropDownViewResource(R.layout.s_spinner_item_2);
        clientSpinner.setAdapter(staticAdapter);
        clientSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // On every client pick, the list is first reset to an empty adapter. entriesLoadId
                // is bumped so a pending entry load for the previous client is discarded, and then
                // that client's dates are loaded.
                clientId = "";
				clientId = clientIds.get(position);
				filteredEntries = new ArrayList<>();
				khataAdapter = new KhataAdapter(UKhata.this, filteredEntries, UKhata.this);
				historyList.setAdapter(khataAdapter);
				entriesLoadId++;
				loadDates(clientId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
	}
	
	/**
	 * Loads the client's entries off the UI thread, derives the distinct dates from them and fills
	 * dateSpinner; the list itself stays hidden until a date is chosen.
	 */
	private void loadDates(String cvId) {
		final int loadId = ++datesLoadId;
		// Shows the loading state (spinner visible, empty message hidden, list hidden) until the
		// callback below decides what to show.
		progressBar.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.VISIBLE);
        emptyContent.setVisibility(View.GONE);
        historyList.setVisibility(View.GONE);
		dates = new ArrayList<>();
		entries = new ArrayList<>();
		
		Runnable loadDatesTask = new Runnable() {
			
			@Override
			public void run() {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				String sql = "";
				sql += "SELECT * FROM manage_udhar_khata ";
				sql += "WHERE cli_id = ?";
				sql += " ORDER BY cast(id as integer) DESC ";
				// The row count only decides whether getEntries is called with an empty date for
				// this client; with no rows the result stays an empty list.
				Cursor c = db.rawQuery(sql, new String[]{String.valueOf(cvId)});
				List<KhataEntry> result = new ArrayList<>();
				if(c!=null && c.getCount()>0) {
					result = new ArrayList<>(dbHelper.getEntries("", cvId));
				}
				if(c!=null) c.close();
				final List<KhataEntry> loaded = result;
				
				runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
						if(loadId != datesLoadId) return;
						entries = loaded;
						// Set dates after getting all entries
						    int eSize = entries.size();
							if(eSize>0) {
								// With entries, the summary row gets a weight sum of 2; the
								// no-entry branch uses 1.
								summaryLayout.setWeightSum(2);
								// Sorting relies on KhataEntry's own natural ordering.
								Collections.sort(entries);
								progressBar.setVisibility(View.GONE);
				                emptyLayout.setVisibility(View.GONE);
				                emptyContent.setVisibility(View.GONE);
				                // All four views are hidden here, including the list; loadEntries
				                // shows the list once the date listener fires.
				                historyList.setVisibility(View.GONE);
								for(KhataEntry entry: entries) {
									dates.add(entry.getDate());
								}
								// A HashSet removes duplicate dates but loses order. yyyy-MM-dd
								// strings compare character by character in calendar order, so
								// sorting then reversing puts the newest date first.
								Set<String> hashSet = new HashSet<>();
								hashSet.addAll(dates);
								dates.clear();
								dates.addAll(hashSet);
								Collections.sort(dates);
								Collections.reverse(dates);
								// Dates are reformatted to "dd MMM yyyy" only after sorting,
								// because the display form would not sort chronologically.
								for(int i=0; i<dates.size(); i++) {
									String calDate = dates.get(i);
									dates.set(i, AppUtils.convertDateFormat("yyyy-MM-dd", "dd MMM yyyy", calDate));
								}
								// The listener reads the label from this adapter, not from the
								// dates field, which loadDates replaces when another client is picked.
								ArrayAdapter<String> staticAdapter = new ArrayAdapter<String>(UKhata.this, R.layout.d_spinner_item_1, dates);
								staticAdapter.setDropDownViewResource(R.layout.s_spinner_item_2);
								dateSpinner.setAdapter(staticAdapter);
								dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

									@Override
									public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
										// Converts the displayed label back to storage form, then
										// loads that date's entries and shows the total from
										// getTotalAmount for the same date and client.
										selectedDate = AppUtils.convertDateFormat("dd MMM yyy", "yyyy-MM-dd", (String) parent.getItemAtPosition(position));
										loadEntries(selectedDate, clientId);
										amountView.setText(AppUtils.currencySymbol(currencySymbol)+" "+AppUtils.formatAmount(dbHelper.getTotalAmount(selectedDate, clientId)));
									}

									@Override
									public void onNothingSelected(AdapterView<?> parent) {

									}

								});
							} else {
								// No entries: the selection is cleared, the list and the date
								// spinner get empty adapters, and the empty-content message is
								// shown.
								summaryLayout.setWeightSum(1);
								selectedDate = "";
								filteredEntries = new ArrayList<>();
								khataAdapter = new KhataAdapter(UKhata.this, filteredEntries, UKhata.this);
								historyList.setAdapter(khataAdapter);
								selectedDate = "";
								dates = new ArrayList<>();
								ArrayAdapter<String> staticAdapter = new ArrayAdapter<String>(UKhata.this, R.layout.d_spinner_item_1, dates);
								staticAdapter.setDropDownViewResource(R.layout.s_spinner_item_2);
								dateSpinner.setAdapter(staticAdapter);
								progressBar.setVisibility(View.GONE);
								emptyLayout.setVisibility(View.VISIBLE);
								emptyContent.setVisibility(View.VISIBLE);
								historyList.setVisibility(View.GONE);
							}
                    }
                });
			}
			
		};
		// Each call starts a new thread; results reach the views only through runOnUiThread, and
		// the counter check there handles overlapping loads.
		new Thread(loadDatesTask).start();
		
		
	}
	
	/**
	 * The clientId parameter shadows the field of the same name, so this query uses the argument
	 * passed in.
	 */
	private void loadEntries(String date, String clientId) {
		final int loadId = ++entriesLoadId;
		progressBar.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.VISIBLE);
        emptyContent.setVisibility(View.GONE);
        historyList.setVisibility(View.GONE);
		// The old rows are cleared at once so they are not left on screen while the new query
		// runs.
		filteredEntries = new ArrayList<>();
		khataAdapter = new KhataAdapter(UKhata.this, filteredEntries, UKhata.this);
		historyList.setAdapter(khataAdapter);
		
		Runnable loadEntriesTask = new Runnable() {
			
			@Override
			public void run() {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				String sql = "";
				sql += "SELECT * FROM manage_udhar_khata ";
				sql += "WHERE ";
				String[] args;
				// Builds the WHERE clause so that placeholders and args line up. An empty date
				// gives "WHERE cli_id = ?" with args {clientId}. Otherwise it gives "WHERE uk_date
				// = ? AND cli_id = ?" with args {date, clientId}.
				if(date.isEmpty()) {
					args = new String[]{String.valueOf(clientId)};
				} else {
					sql += "uk_date = ?";
					sql += " AND ";
					args = new String[]{date, String.valueOf(clientId)};
				}
				sql += "cli_id = ?";
				sql += " ORDER BY cast(id as integer) DESC ";
				Cursor c = db.rawQuery(sql, args);
				// The count only gates getEntries. With no rows, the loaded list stays empty.
				List<KhataEntry> result = new ArrayList<>();
				if(c!=null && c.getCount()>0) {
					result = new ArrayList<>(dbHelper.getEntries(date, clientId));
				}
				if(c!=null) c.close();
				final List<KhataEntry> loaded = result;
				// filteredEntries is assigned in the posted runnable, only for the latest load.
				runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
						// Drops this result if another loadEntries or a client change has bumped
						// entriesLoadId since this load began.
						if(loadId != entriesLoadId) return;
						filteredEntries = loaded;
						if(filteredEntries.size()>0) {
							Collections.sort(filteredEntries);
							khataAdapter = new KhataAdapter(UKhata.this, filteredEntries, UKhata.this);
							historyList.setAdapter(khataAdapter);
							progressBar.setVisibility(View.GONE);
							emptyLayout.setVisibility(View.GONE);
							emptyContent.setVisibility(View.GONE);
							historyList.setVisibility(View.VISIBLE);
						} else {
							// No rows: an empty adapter is still attached and the empty-content
							// message replaces the list.
							khataAdapter = new KhataAdapter(UKhata.this, filteredEntries, UKhata.this);
							historyList.setAdapter(khataAdapter);
							emptyLayout.setVisibility(View.VISIBLE);
							emptyContent.setVisibility(View.VISIBLE);
							progressBar.setVisibility(View.GONE);
							historyList.setVisibility(View.GONE);
						}
                    }
                });
			}
			
		};
		new Thread(loadEntriesTask).start();
	}
	
	/**
	 * Deletes an entry on the server through a blocking, non-cancelable progress dialog. The local
	 * row is removed only when the JSON response has "error" equal to the string "false". On any
	 * other response, a JSON error or a network error, the dialog is dismissed and local data
	 * stays unchanged.
	 */
	private void deleteEntry(String id) {
		ProgressDialog pDialog = ProgressDialog.show(UKhata.this, "Khata Entry", "Please wait, entry details deleting.", false, false);
		StringRequest request = new StringRequest(Request.Method.POST, AppUrl.Base_Url + AppUrl.Api + AppUrl.Credit_Account_Api, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				pDialog.dismiss();
				JSONParserVolley result = new JSONParserVolley(response);
				JSONObject resultJson = result.JSONParseVolley();
				try {
					if (resultJson.has("error") && resultJson.getString("error").equals("false")) {
						// Data deleted
						dbHelper.deleteLocalEntry(id);
						// Restarting with the same intent re-runs onCreate, so clients, dates and
						// entries are all reloaded from the database after the local delete.
						Intent intent = getIntent();
						finish();
						startActivity(intent);
					}
				} catch (JSONException jE) {
					jE.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				pDialog.dismiss();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("type", "delete");
				params.put("id", id);
				return params;
			}
		};
		// The timeout is 500000 ms, which is 500 seconds per attempt.
		int socketTimeout = 500000;
		RetryPolicy policy = new RetryPolicy() {
			@Override
			public int getCurrentTimeout() {
				return socketTimeout;
			}
	
			@Override
			public int getCurrentRetryCount() {
				return socketTimeout;
			}
	
			@Override
			public void retry(VolleyError error) throws VolleyError {
				throw error;
				
			}
		};
		request.setRetryPolicy(policy);
		// All deletes share one request queue, stopped in onDestroy.
		if(requestQueue == null) requestQueue = Volley.newRequestQueue(UKhata.this);
		requestQueue.add(request);
	}
	
	@Override
	protected void onDestroy() {
		// Stopping the queue halts its dispatchers, so deletes still queued are not sent after the
		// activity is gone.
		if(requestQueue != null) requestQueue.stop();
		super.onDestroy();
	}
	
	/**
	 * Required by KhataListener; clearing the list needs no action on this screen.
	 */
	@Override
    public void onListCleared() {
    }
	
	/**
	 * The adapter asks for a delete by entry id, and the server round trip in deleteEntry does the
	 * work.
	 */
	@Override
	public void onDeleteRequested(String id) {
		deleteEntry(id);
	}
	
	/**
	 * Reloads the list for the current date and client and recomputes the total; with selectedDate
	 * empty, loadEntries queries by client only.
	 */
	@Override
	public void onEntriesChanged() {
		loadEntries(selectedDate, clientId);
		amountView.setText(AppUtils.currencySymbol(currencySymbol)+" "+AppUtils.formatAmount(dbHelper.getTotalAmount(selectedDate, clientId)));
	}
	
	/**
	 * Sharing is handed to BillHelper with the company, the user ids and the card view the adapter
	 * supplied as the menu anchor.
	 */
	@Override
	public void onEntryOptions(KhataEntry entry, CardView menuLayout) {
		billHelper.share(menuLayout, companyId, userMuId, entry, userId);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home opens Dashboard like the back key, then still returns super's result for every
        // item.
        if(item.getItemId() == android.R.id.home){
            Intent intent = new Intent(getBaseContext(), Dashboard.class);
			startActivity(intent);
			overridePendingTransition(R.anim.right_out, R.anim.right_in);
        }
        return super.onOptionsItemSelected(item);
    }
}
