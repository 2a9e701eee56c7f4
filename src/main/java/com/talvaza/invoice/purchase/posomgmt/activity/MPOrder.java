/*
 * Lists a company's purchase orders, with vendor, year and month filters and a live text search,
 * and opens the new-order screen from the menu. The three spinners are chained: picking a vendor
 * rebuilds the year spinner, and picking a year rebuilds the month spinner. Picking a month runs
 * filterOrders with all three stored selections. filterOrders either loads every order or runs a
 * filtered query; both read the database on a worker thread and post the result to showOrders on
 * the UI thread. The string "00" means "no filter" in every selection, and users without an active
 * subscription see a banner and ad rows between orders.
 */
package com.talvaza.invoice.purchase.posomgmt.activity;

import android.annotation.SuppressLint;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.List;

import util.ActivityTitleHelper;
import util.AppUtils;
import util.ToastHelper;
import order.PurchaseOrder;
import order.PurchaseOrderAdapter;
import sync.DataSyncTask;
import database.DatabaseHelper;
import model.Vendor;

public class MPOrder extends AppCompatActivity {

    Spinner vendorSpinner, yearSpinner, monthSpinner;
    /**
     * Each id or value list is index-aligned with its label list, so a spinner position maps
     * straight to a filter value; position 0 of each value list holds "00".
     */
    ArrayList<String> vendorIds, vendorNames, yearValues, monthValues, yearLabels, monthNames;
    /**
     * The selected fields hold the current filter values and are read together by filterOrders.
     * The user and subscription fields are filled from App_Session in onCreate, and companyId from
     * SelectedCompany.
     */
    String selectedVendor = "", selectedYear = "", selectedMonth = "", userId = "", userMuId = "", userSubId = "", userSubStatus = "", companyId = "";

    ProgressBar progressBar;
    LinearLayout poLayout, emptyLayout;
    TextView totalItemText, vendorTitle;
    DatabaseHelper dbHelper;
    RecyclerView historyList;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Written by the loader threads and then read on the UI thread by showOrders.
     */
    List<PurchaseOrder> purchaseOrders;
    /**
     * Replaced on every showOrders call, so the search listener always filters the list currently
     * shown; it is null until the first load finishes.
     */
    PurchaseOrderAdapter poAdapter;

    /**
     * Loads every order of the current company off the UI thread and shows the progress bar until
     * the result is displayed.
     */
    private void loadAllOrders() {

        progressBar.setVisibility(View.VISIBLE);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // This count query only decides whether to ask the helper for the orders; when
                // there are no rows, an empty list is used instead.
                Cursor cursor = dbHelper.getWritableDatabase().rawQuery("SELECT * FROM manage_po WHERE com_id = ?",
                        new String[]{companyId});
                if (cursor != null && cursor.getCount() > 0) {
                    purchaseOrders = new ArrayList<>(dbHelper.getPurchaseOrders(companyId));
                } else {
                    purchaseOrders = new ArrayList<>();
                }
                if (cursor != null) {
                    cursor.close();
                }
                // Views may only be touched on the UI thread, so the result is posted back there
                // before showOrders runs and the progress bar is hidden.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showOrders(purchaseOrders);
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                });
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Runs the filtered load off the UI thread; each argument is "00" or a real value.
     * filterOrders never passes all three as "00", so the case of vendor "00" with an empty date
     * fragment is not reached from this screen.
     */
    private void loadFilteredOrders(final String vendorId, final String month, final String year) {
        progressBar.setVisibility(View.VISIBLE);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // Build the date fragment matched against po_date ("00" means no filter)
                String condition;
                // The date filter is a fragment matched with LIKE against po_date, stored
                // yyyy-MM-dd like every document date, and "00" means no filter. Month only gives
                // "-05-", year only gives "2020-", and both give "2020-05". Both "00" falls through
                // to the empty fragment.
                if (!month.equals("00") && year.equals("00")) {
                    condition = "-" + month + "-";
                } else if (month.equals("00") && !year.equals("00")) {
                    condition = year + "-";
                } else if (month.equals("00") || year.equals("00")) {
                    condition = "";
                } else {
                    condition = year + "-" + month;
                }
                // Picks the row-count query from the filters that are set: date only, vendor only,
                // or both. For example, vendor 7 with year 2020 and month 05 takes the last branch
                // and binds companyId, "7" and "%2020-05%".
                String where;
                String[] whereArgs;
                if (vendorId.equals("00") && !condition.equals("")) {
                    where = "SELECT * FROM manage_po WHERE com_id = ? AND po_date LIKE ?";
                    whereArgs = new String[]{companyId, "%" + condition + "%"};
                } else if (!vendorId.equals("00") && condition.equals("")) {
                    where = "SELECT * FROM manage_po WHERE com_id = ? AND ven_id = ?";
                    whereArgs = new String[]{companyId, vendorId};
                } else {
                    where = "SELECT * FROM manage_po WHERE com_id = ? AND ven_id = ? AND po_date LIKE ?";
                    whereArgs = new String[]{companyId, vendorId, "%" + condition + "%"};
                }
                Cursor cursor = db.rawQuery(where, whereArgs);
                if (cursor != null && cursor.getCount() > 0) {
                    // The list itself comes from the helper, which receives the raw month and year
                    // rather than the fragment built above.
                    purchaseOrders = new ArrayList<>(dbHelper.getFilteredPurchaseOrders(companyId, vendorId, month, year));
                } else {
                    purchaseOrders = new ArrayList<>();
                }
                if (cursor != null) {
                    cursor.close();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showOrders(purchaseOrders);
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                });

            }
        };
        new Thread(runnable).start();

        dbHelper.getWritableDatabase();
    }

    /**
     * Hides the count line and the empty layout before loading, so stale state is not shown while
     * the progress bar runs; showOrders turns the right one back on.
     */
    private void filterOrders(String vendor, String month, String year) {
        totalItemText.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);

        if (vendor.equals("00") && month.equals("00") && year.equals("00")) {
            loadAllOrders();
        } else {
            loadFilteredOrders(vendor, month, year);
        }


    }

    /*-----------------------------------------Method To Show Filter Month---------------------------------------------*/
    private void setupMonthSpinner() {
        monthValues.clear();
        monthNames.clear();
        for (int index = 0; index <= 12; index++) {
            // Pads single digits, so 3 becomes "03" while 12 stays "12", giving two-digit month
            // strings like those used in the date fragment.
            String month = index < 10 ? "0" + index : index + "";
            monthValues.add(month);
        }
        monthNames.add("All");
        monthNames.add("Jan");
        monthNames.add("Feb");
        monthNames.add("Mar");
        monthNames.add("Apr");
        monthNames.add("May");
        monthNames.add("Jun");
        monthNames.add("Jul");
        monthNames.add("Aug");
        monthNames.add("Sep");
        monthNames.add("Oct");
        monthNames.add("Nov");
        monthNames.add("Dec");

        ArrayAdapter<String> m_spinner_adapter = new ArrayAdapter<String>(this, R.layout.d_spinner_item_1, monthNames);
        m_spinner_adapter.setDropDownViewResource(R.layout.s_spinner_item_1);
        monthSpinner.setAdapter(m_spinner_adapter);

        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                selectedMonth = "";
                // Only the month changes here; the vendor and year keep the values set by their
                // own spinners.
                selectedMonth = monthValues.get(position);
                filterOrders(selectedVendor, selectedMonth, selectedYear);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
    }
    /*-----------------------------------------Method To Show Filter Month Close---------------------------------------------*/


    /*-----------------------------------------Method To Search---------------------------------------------*/
    private void setupSearch(SearchView searchView) {
        // On every text change, filtering is handed to the current adapter's filter. Returning
        // false leaves submit and change handling to the SearchView defaults.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The adapter is null until the first showOrders call, so typing before any load
                // has finished does nothing.
                if (poAdapter != null) {
                    poAdapter.getFilter().filter(newText);
                }
                return false;
            }
        });
    }
    /*-----------------------------------------Method To Search Close---------------------------------------------*/

    /*-----------------------------------SHOW Method to show purchase orders---------------------------------------------------*/
    @SuppressLint("SetTextI18n")
    private void showOrders(List<PurchaseOrder> orders) {
        // Replaces the adapter on each call, passing the same list as both arguments. It then
        // shows either the count line or the empty layout, never both.
        if (orders.size() > 0) {
            if (AppUtils.getActiveSubscription(userSubId, userSubStatus).isEmpty()) {
                // Without a subscription an ad placeholder is inserted before every third order
                List<PurchaseOrder> s_orders = new ArrayList<>();
                for (int i = 0; i < orders.size(); i++) {
                    PurchaseOrder s_order = orders.get(i);
                    // Because of i != 0, an ad goes before the 4th, 7th, 10th order and so on. For
                    // example, 7 orders become o0 o1 o2 ad o3 o4 o5 ad o6, which is 9 rows.
                    if (i % 3 == 0 && i != 0) {
                        s_orders.add(new PurchaseOrder("ads"));
                    }
                    s_orders.add(s_order);
                }
                poAdapter = new PurchaseOrderAdapter(this, s_orders, s_orders);
                historyList.setAdapter(poAdapter);
            } else {
                poAdapter = new PurchaseOrderAdapter(this, orders, orders);
                historyList.setAdapter(poAdapter);
            }

            // The count uses orders, not the padded list, so ad rows are left out: 7 orders show
            // as "(7)".
            totalItemText.setText(getString(R.string.pro_dash_po) + " (" + orders.size() + ")");
            totalItemText.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            // An empty result still gets an adapter, so rows from the previous result are cleared
            // and the search filter has nothing to act on.
            poAdapter = new PurchaseOrderAdapter(this, orders, orders);
            historyList.setAdapter(poAdapter);

            totalItemText.setText(getString(R.string.pro_dash_po) + " (" + orders.size() + ")");
            totalItemText.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }
    /*-----------------------------------SHOW Method to show purchase orders close---------------------------------------------------*/

    private void setupVendorSpinner(String cm_id) {
        vendorIds.clear();
        vendorNames.clear();

        // Used only to check that the company has rows in manage_cv before the helper is asked for
        // vendors.
        Cursor cursor = dbHelper.getWritableDatabase().rawQuery("SELECT * FROM manage_cv WHERE com_id = ?", new String[]{cm_id});
        boolean check = cursor.getCount() > 0;
        cursor.close();
        List<Vendor> customerList;
        if (check) {
            customerList = new ArrayList<>(dbHelper.getVendors(companyId));
        } else {
            customerList = new ArrayList<>();
        }
        vendorIds.add("00");
        vendorNames.add("All");
        for (Vendor vendor : customerList) {
            // Vendor ids are kept as strings because they are later compared with "00" and bound
            // as query arguments.
            vendorIds.add(String.valueOf(vendor.getId()));
            vendorNames.add(vendor.getName());
        }

        ArrayAdapter<String> spinner_adapter = new ArrayAdapter<String>(this, R.layout.d_spinner_item_1, vendorNames);
        spinner_adapter.setDropDownViewResource(R.layout.s_spinner_item_2);
        vendorSpinner.setAdapter(spinner_adapter);

        vendorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                selectedVendor = "";
                selectedVendor = vendorIds.get(position);
                // The vendor choice itself doesn't call filterOrders. A reload only happens once
                // the rebuilt year spinner, and then the month spinner, report their selections.
                setupYearSpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
    }


    /*-----------------------------------------Method To Show Filter Year---------------------------------------------*/
    private void setupYearSpinner() {
        yearValues.clear();
        yearLabels.clear();
        // yearValues and yearLabels are read by the same spinner position, so both lists must keep
        // the same order and length. "00" at position 0 pairs with the "All" label. The years run
        // from 2018 to the current year, so newer orders can be filtered by year too.
        yearValues.add("00");
        yearLabels.add(getString(R.string.pro_common_all));
        for (int year = 2018; year <= java.util.Calendar.getInstance().get(java.util.Calendar.YEAR); year++) {
            yearValues.add("" + year);
            yearLabels.add("" + year);
        }

        ArrayAdapter<String> spinner_adapter = new ArrayAdapter<String>(this, R.layout.d_spinner_item_1, yearLabels);
        spinner_adapter.setDropDownViewResource(R.layout.s_spinner_item_1);
        yearSpinner.setAdapter(spinner_adapter);

        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                selectedYear = "";
                // A year change reaches filterOrders only through the rebuilt month spinner's
                // listener.
                selectedYear = yearValues.get(position);
                setupMonthSpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
    }
    /*-----------------------------------------Method To Show Filter Year Close---------------------------------------------*/


    /*-------------------------------------Back Button Function--------------------------------------------------*/
    @Override
    public void onBackPressed() {
        // Back starts the Dashboard instead of calling super.onBackPressed, so this screen is not
        // finished here; the right-slide animations are used for the change.
        startActivity(new Intent(getBaseContext(), Dashboard.class));
        overridePendingTransition(R.anim.right_out, R.anim.right_in);
    }
    /*------------------------------------------------Back Button Function Close-----------------------------------------*/


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_manage_purchase_order);
        getSupportActionBar().setTitle(getString(R.string.pro_po_header));
        // The callback gets the title TextView and sets the app font loaded from assets.
        ActivityTitleHelper.applyTitleFont(this, getString(R.string.pro_po_header), new ActivityTitleHelper.FontCallback() {
            @Override
            public void applyFont(TextView textView) {
                textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/app_font.otf"));
            }
        });

        // These session values are read once. The subscription pair controls the banner and the ad
        // rows, and userId and userMuId drive the permission check for a new order.
        final SharedPreferences app_session = getSharedPreferences("App_Session", MODE_PRIVATE);
        userId = app_session.getString("user_Id", "");
        userMuId = app_session.getString("user_MUId", "");
        userSubId = app_session.getString("user_Sub_Id", "");
        userSubStatus = app_session.getString("user_Sub_Status", "");

        final SharedPreferences selectedCompanyData = getSharedPreferences("SelectedCompany", MODE_PRIVATE);
        companyId = selectedCompanyData.getString("companyId", "");

        dbHelper = new DatabaseHelper(this);
        final RelativeLayout relMain = (RelativeLayout) findViewById(R.id.rel_main);
        progressBar = (ProgressBar) findViewById(R.id.prg_bar);
        poLayout = (LinearLayout) findViewById(R.id.lin_po);
        emptyLayout = (LinearLayout) findViewById(R.id.lin_empty);
        totalItemText = (TextView) findViewById(R.id.total_item);

        vendorTitle = (TextView) findViewById(R.id.cv_title);
        vendorSpinner = (Spinner) findViewById(R.id.cv_spinner);
        vendorIds = new ArrayList<String>();
        vendorNames = new ArrayList<String>();

        vendorTitle.setText(getString(R.string.pro_ieqbpp_vendor));

        yearSpinner = (Spinner) findViewById(R.id.year_spinner);
        yearValues = new ArrayList<String>();
        yearLabels = new ArrayList<String>();

        monthSpinner = (Spinner) findViewById(R.id.month_spinner);
        monthNames = new ArrayList<String>();
        monthValues = new ArrayList<String>();


        LinearLayout linFilter = (LinearLayout) findViewById(R.id.lin_filter);

        historyList = (RecyclerView) findViewById(R.id.po_history);
        // Fixed size lets the RecyclerView skip re-measuring itself when the adapter contents
        // change.
        historyList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        historyList.setLayoutManager(layoutManager);

        // The banner is requested on every launch; for subscribers it is hidden through the
        // lin_ads container below rather than by skipping the request.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(final InitializationStatus initializationStatus) {

            }
        });
        final AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        if (!AppUtils.getActiveSubscription(userSubId, userSubStatus).isEmpty()) {
            ((LinearLayout) findViewById(R.id.lin_ads)).setVisibility(View.GONE);
        }

        // Without a selected company, the list area is hidden and the vendor spinner is never set
        // up, so no order load ever starts.
        if (!companyId.isEmpty()) {
            poLayout.setVisibility(View.VISIBLE);
            setupVendorSpinner(companyId);
        } else {
            poLayout.setVisibility(View.INVISIBLE);
        }

        new DataSyncTask(MPOrder.this, "");
    }

    /*---------------------------------Menu For Search------------------------------------------------*/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_new_search, menu);
        SearchManager search_manager = (SearchManager) this.getSystemService(Context.SEARCH_SERVICE);
        // The search view comes from the menu_search item's action view in the inflated menu.
        SearchView search_View = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));

        search_View.setQueryHint(getString(R.string.pro_ieqbpp_type));
        search_View.setFocusable(false);
        // The view is shown expanded but then loses focus, so it appears open without taking input
        // focus when the screen starts.
        search_View.setIconified(false);
        search_View.clearFocus();


        search_View.setSearchableInfo(search_manager.getSearchableInfo(this.getComponentName()));

        // Registers the listener that forwards typed text to the adapter's filter.
        setupSearch(search_View);
        return true;
    }
    /*---------------------------------Menu For Search Close------------------------------------------------*/


    /*--------------------------------------------Menu For Select Option------------------------------------------------------------*/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes to the Dashboard in the same way as back, and the call still falls through to
        // super at the end.
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(getBaseContext(), Dashboard.class));
            overridePendingTransition(R.anim.right_out, R.anim.right_in);
        }
        if (item.getItemId() == R.id.menu_new) {
            // A user whose id equals the main user id skips the permission check. Any other user
            // needs a non-zero result from checkPermission for "po" and "new", or else gets the
            // message.
            if (!userMuId.equals(userId) && dbHelper.checkPermission(userId, "po", "new") == 0) {
                ToastHelper.makeToast(this, getString(R.string.pro_ponw_pmsg), ToastHelper.DEFAULT_DURATION, 2).show();
            } else {
                // A new order also needs a selected company; without one, a different message is
                // shown instead of opening NUPOrder.
                if (!companyId.isEmpty()) {
                    startActivity(new Intent(getBaseContext(), NUPOrder.class));
                    overridePendingTransition(R.anim.bottom_up_2, R.anim.bottom_up_1);
                } else {
                    ToastHelper.makeToast(this, getString(R.string.pro_poc_pmsg), ToastHelper.DEFAULT_DURATION, 2).show();
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
