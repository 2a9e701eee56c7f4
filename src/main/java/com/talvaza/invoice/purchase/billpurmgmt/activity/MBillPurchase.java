package com.talvaza.invoice.purchase.billpurmgmt.activity;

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
import android.widget.Toast;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.dashboard.activity.Dashboard;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.List;

import util.ActivityTitleHelper;
import util.AppUtils;
import util.ToastHelper;

import billpurchase.BillDueItem;
import billpurchase.BillPurchaseAdapter;

import sync.DataSyncTask;

import database.DatabaseHelper;

import model.Vendor;

/**
 * Lists bills of the selected company, filtered by vendor, year and month. Each filter uses "00"
 * for "All", and every id/value list is kept index-aligned with its label list.
 */
public class MBillPurchase  extends AppCompatActivity {
    RecyclerView.LayoutManager layoutManager;
    DatabaseHelper dbHelper;
    List<BillDueItem> bills;
    BillPurchaseAdapter adapter;
    ArrayList<String> vendorIds;
    ArrayList<String> vendorNames;
    ArrayList<String> monthValues;
    ArrayList<String> monthLabels;
    ArrayList<String> yearValues;
    ArrayList<String> yearLabels;
    /**
     * Read once in onCreate. An empty companyId means no company is selected.
     */
    String userId = "", userMuId = "", userSubId = "", userSubStatus = "", companyId = "";
    /**
     * Set only by the spinner listeners. applyFilter reads all three, so the vendor and year picks
     * must land before the month pick.
     */
    String selectedVendor = "", selectedMonth = "", selectedYear = "";
    RecyclerView recyclerView;
    Spinner monthSpinner, vendorSpinner, yearSpinner;
    TextView  vendorTitle, totalItemsText;
    ProgressBar progressBar;
    LinearLayout billLayout, emptyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_manage_bill_purchase);

        android.support.v7.app.ActionBar act = getSupportActionBar();
        act.setTitle(getString(R.string.pro_bp));
        ActivityTitleHelper.applyTitleFont(MBillPurchase.this, getString(R.string.pro_bp), new ActivityTitleHelper.FontCallback() {
            @Override
            public void applyFont(final TextView tv) {
                tv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/app_font.otf"));
            }
        });

        dbHelper = new DatabaseHelper(this);
        SharedPreferences preferences = getSharedPreferences("SelectedCompany", Context.MODE_PRIVATE);
        companyId = preferences.getString("companyId", "");

        SharedPreferences sessionpref = getSharedPreferences("App_Session", Context.MODE_PRIVATE);
        userId = sessionpref.getString("user_Id", "");
        userMuId = sessionpref.getString("user_MUId", "");
        userSubId = sessionpref.getString("user_Sub_Id", "");
        userSubStatus = sessionpref.getString("user_Sub_Status", "");

        RelativeLayout mainLayout = findViewById(R.id.rel_main);
        progressBar = findViewById(R.id.prg_bar);
        billLayout = findViewById(R.id.lin_bill);
        emptyLayout = findViewById(R.id.lin_empty);
        totalItemsText = findViewById(R.id.total_item);

        vendorTitle = findViewById(R.id.cv_title);
        vendorSpinner = findViewById(R.id.cv_spinner);
        vendorIds = new ArrayList<>();
        vendorNames = new ArrayList<>();
        vendorTitle.setText(getString(R.string.pro_ieqbpp_vendor));

        yearSpinner = (Spinner) findViewById(R.id.year_spinner);
        yearValues = new ArrayList<>();
        yearLabels = new ArrayList<>();

        monthSpinner = (Spinner) findViewById(R.id.month_spinner);
        monthLabels = new ArrayList<>();
        monthValues = new ArrayList<>();
        LinearLayout filterLayout = (LinearLayout) findViewById(R.id.lin_filter);

        recyclerView = (RecyclerView) findViewById(R.id.bill_purchase_history);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this, LinearLayout.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        new DataSyncTask(MBillPurchase.this, "");
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // An active subscription only hides the ad container. The ad request above is still made.
        if(!AppUtils.getActiveSubscription(userSubId, userSubStatus).isEmpty()) {
            LinearLayout adsLayout = findViewById(R.id.lin_ads);
            adsLayout.setVisibility(View.GONE);
        }
        // Without a company the spinners are never set up, so no bills are ever loaded.
        if(!companyId.isEmpty()) {
            billLayout.setVisibility(View.VISIBLE);
            setupVendorSpinner(companyId);
        } else {
            billLayout.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Picking a vendor rebuilds the year spinner, a year rebuilds the month spinner, and only a
     * month pick loads bills. Changing the chain order would let applyFilter run with stale
     * selections.
     */
    private void setupVendorSpinner(final String companyId) {
        vendorIds.clear();
        vendorNames.clear();
        // This count only decides whether getVendors is called. Zero rows give an empty vendor
        // list.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM manage_cv WHERE com_id = ?", new String[]{companyId});
        int vendorCount = cursor.getCount();
        cursor.close();
        List<Vendor> vendors = vendorCount > 0 ? new ArrayList<>(dbHelper.getVendors(MBillPurchase.this.companyId)) : new ArrayList<Vendor>();
        // "All" must stay at position 0 so that vendorIds and vendorNames share the same
        // positions.
        vendorIds.add("00");
        vendorNames.add("All");
        for (Vendor vendor : vendors) {
            vendorIds.add(String.valueOf(vendor.getId()));
            vendorNames.add(vendor.getName());
        }
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(MBillPurchase.this, R.layout.d_spinner_item_1, vendorNames);
        adapter.setDropDownViewResource(R.layout.s_spinner_item_2);
        vendorSpinner.setAdapter(adapter);
        vendorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedVendor = "";
                selectedVendor = vendorIds.get(position);
                setupYearSpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do Nothing
            }
        });
    }
    private void setupYearSpinner() {
        yearValues.clear();
        yearLabels.clear();
        // Values and labels are parallel lists. "00" matches the "All" label at position 0.
        yearValues.add("00");
        yearValues.add("2018");
        yearValues.add("2019");
        yearValues.add("2020");
        yearValues.add("2021");
        yearLabels.add(getString(R.string.pro_common_all));
        yearLabels.add("2018");
        yearLabels.add("2019");
        yearLabels.add("2020");
        yearLabels.add("2021");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(MBillPurchase.this, R.layout.d_spinner_item_1, yearLabels);
        adapter.setDropDownViewResource(R.layout.s_spinner_item_1);
        yearSpinner.setAdapter(adapter);
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedYear = "";
                selectedYear = yearValues.get(position);
                setupMonthSpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });
    }
    private void setupMonthSpinner() {
        monthValues.clear();
        monthLabels.clear();
        // "00" stands for all months, "01".."12" for the single months
        for (int i = 0; i <= 12; i++) {
            String month = "";
            // Pads to two digits so the value matches the month in a yyyy-MM-dd date, e.g. 3
            // becomes "03".
            if (i < 10) {
                month = "0" + i;
            } else {
                month = "" + i;
            }
            monthValues.add(month);
        }
        // The order must follow monthValues: "All" at 0, "Jan" at 1 for "01", up to "Dec" at 12.
        monthLabels.add("All");
        monthLabels.add("Jan");
        monthLabels.add("Feb");
        monthLabels.add("Mar");
        monthLabels.add("Apr");
        monthLabels.add("May");
        monthLabels.add("Jun");
        monthLabels.add("Jul");
        monthLabels.add("Aug");
        monthLabels.add("Sep");
        monthLabels.add("Oct");
        monthLabels.add("Nov");
        monthLabels.add("Dec");
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(MBillPurchase.this, R.layout.d_spinner_item_1, monthLabels);
        adapter.setDropDownViewResource(R.layout.s_spinner_item_1);
        monthSpinner.setAdapter(adapter);
        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedMonth = "";
                selectedMonth = monthValues.get(position);
                applyFilter(selectedVendor, selectedMonth, selectedYear);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });
    }
    private void applyFilter(String vendorId, String month, String year) {
        // Both views stay hidden until showBills decides which one to show for the new result.
        totalItemsText.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        // All three "All" choices take the unfiltered path. So loadFilteredBills never sees vendor
        // "00" together with no date condition.
        if (vendorId.equals("00") && month.equals("00") && year.equals("00")) {
            loadBills();
        } else {
            loadFilteredBills(vendorId, month, year);
        }
    }
    @Override
    public void onBackPressed() {
        // super is not called, so this activity is not finished. It stays on the back stack under
        // the Dashboard.
        Intent intent = new Intent(getBaseContext(), Dashboard.class);
        startActivity(intent);
        overridePendingTransition(R.anim.right_out, R.anim.right_in);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_new_search, menu);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
        searchView.setQueryHint(getString(R.string.pro_ieqbpp_type));
        searchView.setFocusable(false);
        // The field is expanded, and it is kept from taking focus so the keyboard does not open on
        // entry.
        searchView.setIconified(false);
        searchView.clearFocus();
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        setupSearch(searchView);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // There is no early return here, so the home item also reaches super below.
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(getBaseContext(), Dashboard.class);
            startActivity(intent);
            overridePendingTransition(R.anim.right_out, R.anim.right_in);
        }
        if (item.getItemId() == R.id.menu_new) {
            // A user whose MUId equals their own id skips the permission lookup. Anyone else needs
            // a non-zero "new" permission for bill/purchase.
            if (userMuId.equals(userId) || (dbHelper.checkPermission(userId, "bill/purchase", "new") != 0)) {
                if(!companyId.isEmpty()) {
                    Intent intent = new Intent(getBaseContext(), NUBillPurchase.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.bottom_up_2, R.anim.bottom_up_1);
                } else {
                    Toast toast = ToastHelper.makeToast(MBillPurchase.this, getString(R.string.pro_bpc_pmsg), ToastHelper.DEFAULT_DURATION, 2);
                    toast.show();
                }
            } else {
                Toast toast = ToastHelper.makeToast(MBillPurchase.this, getString(R.string.pro_bpnw_pmsg), ToastHelper.DEFAULT_DURATION, 2);
                toast.show();
            }
        }
        return super.onOptionsItemSelected(item);
    }
    private void loadBills() {
        progressBar.setVisibility(View.VISIBLE);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The count query only decides whether getBillPurchases is called. The list itself
                // comes from the helper.
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                Cursor cursor = db.rawQuery("SELECT * FROM manage_bp WHERE com_id = ?", new String[]{companyId});
                // The bills field is written on this worker thread and read by showBills on the UI
                // thread.
                bills = cursor != null && cursor.getCount() > 0 ? new ArrayList<>(dbHelper.getBillPurchases(companyId)) : new ArrayList<BillDueItem>();
                if (cursor != null) {
                    cursor.close();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showBills(bills);
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                });
            }
        };
        // Run the thread
        Thread thread = new Thread(runnable);
        thread.start();
    }
    private void loadFilteredBills(String vendorId, String month, String year) {
        progressBar.setVisibility(View.VISIBLE);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // Part of the bill date (yyyy-MM-dd) to match for the chosen month and year
                String dateCondition = "";
                // For a bp_date of "2019-03-15": month only gives "-03-", year only gives "2019-",
                // and both give "2019-03". Each is matched with LIKE "%...%".
                if(!month.equals("00") && year.equals("00")) {
                    dateCondition = "-" + month + "-";
                } else if(month.equals("00") && !year.equals("00")) {
                    dateCondition = year + "-";
                } else if(!month.equals("00") && !year.equals("00")) {
                    dateCondition = year + "-" + month;
                }
                String query;
                String[] args;
                // Vendor "00" with no date condition never reaches here, because applyFilter
                // routes it to loadBills. The last branch therefore always has a real vendor and a
                // date condition.
                if(vendorId.equals("00") && !dateCondition.equals("")) {
                    query = "SELECT * FROM manage_bp WHERE com_id = ? AND bp_date LIKE ?";
                    args = new String[]{companyId, "%" + dateCondition + "%"};
                } else if(!vendorId.equals("00") && dateCondition.equals("")) {
                    query = "SELECT * FROM manage_bp WHERE com_id = ? AND ven_id = ?";
                    args = new String[]{companyId, vendorId};
                } else {
                    query = "SELECT * FROM manage_bp WHERE com_id = ? AND ven_id = ? AND bp_date LIKE ?";
                    args = new String[]{companyId, vendorId, "%" + dateCondition + "%"};
                }
                Cursor cursor = db.rawQuery(query, args);
                // The cursor is used only for its row count. A non-empty match leads to
                // getFilteredBillPurchases with the raw month and year, not with dateCondition.
                bills = cursor != null && cursor.getCount() > 0 ? new ArrayList<>(dbHelper.getFilteredBillPurchases(companyId, vendorId, month, year)) : new ArrayList<BillDueItem>();
                if (cursor != null) {
                    cursor.close();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showBills(bills);
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                });
            }
        };

        // Run the thread
        Thread thread = new Thread(runnable);
        thread.start();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
    }
    @SuppressLint("SetTextI18n")
    private void showBills(List<BillDueItem> bills) {
        // The count shown is bills.size(), so any inserted ad entries are not counted.
        if(bills.size() > 0) {
            if(AppUtils.getActiveSubscription(userSubId, userSubStatus).isEmpty()) {
                // Without a subscription an ad entry follows every three bills
                List<BillDueItem> upMvBills = new ArrayList<>();
                for (int i = 0; i < bills.size(); i++) {
                    BillDueItem bill = bills.get(i);
                    // An ad entry goes before every third bill after the first. Seven bills give
                    // b0 b1 b2 ads b3 b4 b5 ads b6.
                    if(i % 3 == 0 && i != 0) {
                        upMvBills.add(new BillDueItem("ads"));
                    }
                    upMvBills.add(bill);
                }
                // The new adapter replaces the old one, so any search text already typed is not
                // applied to it until the query changes again.
                adapter = new BillPurchaseAdapter(MBillPurchase.this, upMvBills, upMvBills);
                recyclerView.setAdapter(adapter);
            } else {
                adapter = new BillPurchaseAdapter(MBillPurchase.this, bills, bills);
                recyclerView.setAdapter(adapter);
            }
            totalItemsText.setText(getString(R.string.pro_dash_bp) + " (" + bills.size() + ")");
            totalItemsText.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            // An empty result still gets a fresh adapter, so rows from an earlier filter are
            // cleared and search runs on the empty list.
            adapter = new BillPurchaseAdapter(MBillPurchase.this, bills, bills);
            recyclerView.setAdapter(adapter);
            totalItemsText.setText(getString(R.string.pro_dash_bp) + " (" + bills.size() + ")");
            totalItemsText.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }

    }
    private void setupSearch(android.support.v7.widget.SearchView searchView) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Handle search query text changes
                if (adapter != null) {
                    adapter.getFilter().filter(newText);
                }
                return false;
            }
        });
    }
}
