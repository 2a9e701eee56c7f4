/*
 * Screen that lists the invoices of the company whose id is stored in the "SelectedCompany"
 * preferences, filtered by client, year and month. Selections cascade through the spinners:
 * picking a client rebuilds the year spinner, picking a year rebuilds the month spinner, and
 * picking a month calls applyFilter. applyFilter loads all invoices or a filtered set on a
 * background thread. Both paths assign the shared invoiceList field and then post showInvoices to
 * the UI thread. The filter reads the shared fields selectedCompanyId, selectedYear and
 * selectedMonth. showInvoices replaces the adapter each time, so the search box always filters the
 * latest list. The menu's New item checks permissions and a free-plan limit before opening the
 * invoice editor.
 */
package com.talvaza.invoice.sales.invoice.activity;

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

import android.support.v7.widget.SearchView;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.dashboard.activity.Dashboard;
import com.talvaza.invoice.helper.CSSpinner;
import com.talvaza.invoice.subscription.activity.Subscription;
import com.google.android.gms.ads.AdView;

import invoices.Invoice;
import invoicelist.InvoiceAdapter;

import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import attachment.AttachmentHelper;

import util.ActivityTitleHelper;
import util.AppUtils;
import util.ToastHelper;

import sync.DataSyncTask;

import database.DatabaseHelper;

import model.Vendor;

import java.util.ArrayList;
import java.util.List;

/**
 * Class and package members such as dbHelper, companyId, invoiceList and progressBar are read
 * directly by FilterQuery and ResultDisplay, so they must not be made private.
 */
public class MInvoice extends AppCompatActivity {
    DatabaseHelper dbHelper;
    private InvoiceAdapter adapter;
    /**
     * Assigned from worker threads by loadAllInvoices and FilterQuery, then read on the UI thread
     * by the runnable each of them posts afterwards.
     */
    List<Invoice> invoiceList;
    RecyclerView historyList;
    RecyclerView.LayoutManager layoutManager;
    LinearLayout invoiceLayout, emptyLayout;
    /**
     * These default to empty strings and are filled from the "App_Session" preferences in
     * onCreate; an empty value also falls back to "".
     */
    String userId = "", userMuId = "", subscriptionId = "", subscriptionStatus = "", companyId = "";
    AttachmentHelper resultHandler;
    ProgressBar progressBar;
    TextView totalItems;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_manage_invoice);
        getSupportActionBar().setTitle(getString(R.string.pro_invoice));

        ActivityTitleHelper.applyTitleFont(this, getString(R.string.pro_invoice), new ActivityTitleHelper.FontCallback() {
            @Override
            public void applyFont(TextView tvTitle) {
                Typeface typeface = Typeface.createFromAsset(MInvoice.this.getAssets(), "fonts/app_font.otf");
                tvTitle.setTypeface(typeface);
            }
        });
        dbHelper = new DatabaseHelper(this);
        resultHandler = new AttachmentHelper(this);

        SharedPreferences sessionPreferences = getSharedPreferences("App_Session", MODE_PRIVATE);
        userId = sessionPreferences.getString("user_Id", "");
        userMuId = sessionPreferences.getString("user_MUId", "");
        subscriptionId = sessionPreferences.getString("user_Sub_Id", "");
        subscriptionStatus = sessionPreferences.getString("user_Sub_Status", "");

        RelativeLayout mainLayout = findViewById(R.id.rel_main);
        invoiceLayout = findViewById(R.id.lin_invoice);
        emptyLayout = findViewById(R.id.lin_empty);
        progressBar = findViewById(R.id.prg_bar);
        // The create_invoice view stays hidden for the whole life of the screen.
        findViewById(R.id.create_invoice).setVisibility(View.GONE); // the older screen's button; "New" is in the menu
        totalItems = findViewById(R.id.total_item);

        SharedPreferences companyPreferences = getSharedPreferences("SelectedCompany", MODE_PRIVATE);
        // An empty companyId means no company has been selected. The checks in onCreate and in the
        // New menu item test for exactly that.
        companyId = companyPreferences.getString("companyId", "");
        LinearLayout linearLayout = findViewById(R.id.lin_filter);

        //  Clients
        clientTitle = findViewById(R.id.cv_title);
        // This spinner lists vendor rows from manage_cv, and its chosen id is later passed as the
        // client id of the filter.
        companySpinner = findViewById(R.id.cv_spinner);
        companySpinner.setTitle("");
        companySpinner.setPositiveButton("OK");
        companyIds = new ArrayList<>();
        companyNames = new ArrayList<>();
        clientTitle.setText(getString(R.string.pro_ieqbpp_client));

        // Year
        yearSpinner = findViewById(R.id.year_spinner);
        yearValues = new ArrayList<>();
        yearNames = new ArrayList<>();

        // Month
        monthSpinner = findViewById(R.id.month_spinner);
        monthNames = new ArrayList<>();
        monthValues = new ArrayList<>();

        // Without a company the invoice layout is hidden and loadCompanies is never called. No
        // spinner then gets an adapter, so no invoices are ever loaded.
        if (!companyId.isEmpty()){
            invoiceLayout.setVisibility(View.VISIBLE);
            loadCompanies(companyId);
        }else {
            invoiceLayout.setVisibility(View.INVISIBLE);
        }

        // Invoice History List
        historyList = findViewById(R.id.inv_history);
        historyList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this.getBaseContext(), LinearLayoutManager.VERTICAL, false);
        // A vertical, non-reversed list; setHasFixedSize only tells the RecyclerView that adapter
        // changes do not resize it.
        historyList.setLayoutManager((RecyclerView.LayoutManager) layoutManager);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {
            }
        });
        AdView mAdView = (AdView)findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder().build();
        // The ad is requested before the subscription check, which may then hide its container.
        mAdView.loadAd(request);

        String subscriptionInfo = AppUtils.getActiveSubscription(subscriptionId, subscriptionStatus);
        // A non-empty result from getActiveSubscription counts as a paid plan everywhere in this
        // class, here and in showInvoices and the New menu item.
        if (!subscriptionInfo.isEmpty()){
            LinearLayout lin_ads = findViewById(R.id.lin_ads);
            lin_ads.setVisibility(View.GONE);
        }

        new DataSyncTask(this, "invoice");
    }

    CSSpinner companySpinner;
    TextView clientTitle;
    ArrayList<String> companyIds;
    ArrayList<String> companyNames;
    /**
     * The count query uses the parameter and getVendors uses the field. onCreate passes the field,
     * so both queries see the same company.
     */
    private void loadCompanies(String companyId) {
        companyIds.clear();
        companyNames.clear();

        SQLiteDatabase database = dbHelper.getWritableDatabase();
        String cvQry = "SELECT * FROM manage_cv WHERE com_id = ?";
        Cursor cvCursor = database.rawQuery(cvQry, new String[]{companyId});
        int cvCount = cvCursor.getCount();
        cvCursor.close();

        List<Vendor> vendors;
        // getVendors is only called when manage_cv has at least one row for the company; otherwise
        // the spinner holds only the All entry.
        if (cvCount > 0){
            vendors = new ArrayList<>(dbHelper.getVendors(this.companyId));
        }else {
            vendors = new ArrayList<>();
        }

        // The "00" entry at position 0 keeps companyIds aligned with companyNames and the spinner
        // positions. Later code reads "00" as all clients.
        companyIds.add("00");
        companyNames.add(getString(R.string.pro_common_all));

        for (Vendor vendor : vendors){
            companyIds.add(String.valueOf(vendor.getId()));
            companyNames.add(vendor.getName());
        }

        ArrayAdapter adapter = new ArrayAdapter(this,  R.layout.d_spinner_item_1, companyNames);
        adapter.setDropDownViewResource(R.layout.s_spinner_item_2);
        // Setting an adapter makes the Spinner report its initial selection, which starts the
        // client, year and month chain without any user tap.
        companySpinner.setAdapter(adapter);

        companySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedCompanyId = "";
                // The spinner position indexes companyIds directly; this works only while both
                // lists are built in the same order.
                selectedCompanyId = companyIds.get(position);
                // Rebuilding the year spinner restarts the chain, so a new client leads to a fresh
                // month selection and a new applyFilter call.
                setupYearSpinner();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    /**
     * Used only when every filter is "00". It fetches every invoice of the company off the UI
     * thread.
     */
    private void loadAllInvoices() {
        progressBar.setVisibility(View.VISIBLE);
        Runnable getAllInvoices = new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase database = dbHelper.getWritableDatabase();
                String qry = "SELECT * FROM manage_invoice WHERE com_id = ?";
                Cursor cursor = database.rawQuery(qry, new String[]{companyId});
                // The count check only decides whether to call getInvoices; an empty company
                // yields an empty list, so showInvoices shows the empty layout.
                if (cursor != null && cursor.getCount() > 0) {
                    invoiceList = new ArrayList<>(dbHelper.getInvoices(companyId));
                } else {
                    invoiceList = new ArrayList<>();
                }

                if (cursor != null){
                    cursor.close();
                }

                // Posted after invoiceList is assigned, so the UI runnable sees this load's
                // result.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showInvoices(invoiceList);
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        };

        new Thread(getAllInvoices).start();
    }

    /**
     * Starts a thread that runs FilterLoader. The query then runs in FilterQuery, and
     * ResultDisplay shows the list and hides this progress bar.
     */
    private void loadFilteredInvoices(String selectedClientId, String month, String year){
        progressBar.setVisibility(View.VISIBLE);
        FilterLoader getFilterInvoices = new FilterLoader(this, month, year, selectedClientId);

        Thread thread = new Thread(getFilterInvoices);
        thread.start();
    }

    /**
     * Written by the spinner listeners and read together by applyFilter; each holds a "00" code or
     * a real id, year or two-digit month.
     */
    String selectedMonth = "", selectedYear = "", selectedCompanyId = "";
    private void applyFilter(String selectedCompanyId, String selectedMonth, String selectedYear){
        // The count and empty view are hidden up front, so neither stale state shows while the
        // load runs; showInvoices sets them again.
        totalItems.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        // The unfiltered path needs all three codes to be "00". Any single real value, such as
        // year 2020 with all clients and months, goes through FilterQuery.
        if (selectedCompanyId.equals("00") && selectedMonth.equals("00") && selectedYear.equals("00")){
            loadAllInvoices();
        }else {
            loadFilteredInvoices(selectedCompanyId, selectedMonth, selectedYear);
        }
    }

    Spinner yearSpinner, monthSpinner;
    ArrayList<String> yearValues, monthValues, yearNames, monthNames;
    private void setupMonthSpinner() {
        monthValues.clear();
        monthNames.clear();
        // The loop runs from 0 to 12 inclusive, giving 13 codes that line up with the 13 names
        // below. i=0 gives "00" (All), i=3 gives "03" and i=11 gives "11".
        for (int i = 0; i <= 12 ; i++) {
            String monthNumber = "";
            if (i < 10){
                // Zero padding matters because FilterQuery puts the month into a LIKE pattern such
                // as "-03-" or "2020-03".
                monthNumber = "0" + i;
            }else {
                monthNumber = i + "";
            }
            monthValues.add(monthNumber);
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

        ArrayAdapter adapter = new ArrayAdapter(this,  R.layout.d_spinner_item_1, monthNames);
        adapter.setDropDownViewResource(R.layout.s_spinner_item_1);
        monthSpinner.setAdapter(adapter);
        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedMonth = "";
                // A month selection is the last step of the chain and the only listener that calls
                // applyFilter.
                selectedMonth = monthValues.get(position);
                applyFilter(selectedCompanyId, selectedMonth, selectedYear);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    private void setupYearSpinner() {
        yearValues.clear();
        yearNames.clear();
        // Position 0 pairs the "00" code with the All label; each later value is also its own
        // label.
        yearValues.add("00");
        yearValues.add("2018");
        yearValues.add("2019");
        yearValues.add("2020");
        yearValues.add("2021");
        yearNames.add(getString(R.string.pro_common_all));
        yearNames.add("2018");
        yearNames.add("2019");
        yearNames.add("2020");
        yearNames.add("2021");

        ArrayAdapter adapter = new ArrayAdapter(this,  R.layout.d_spinner_item_1, yearNames);
        adapter.setDropDownViewResource(R.layout.s_spinner_item_1);
        yearSpinner.setAdapter(adapter);

        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedYear = "";
                selectedYear = yearValues.get(position);
                // The year is stored here but used only when the month listener calls applyFilter
                // after the month spinner is rebuilt.
                setupMonthSpinner();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_new_search, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setQueryHint(getString(R.string.pro_ieqbpp_type));
        searchView.setFocusable(false);
        // The search field starts expanded, and clearFocus then removes focus from it.
        searchView.setIconified(false);
        searchView.clearFocus();
        // This ties the view to the searchable configuration of this activity's component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        setupSearch(searchView);
        return true;
    }

    private void setupSearch(SearchView searchView) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }
            @Override
            public boolean onQueryTextChange(String query) {
                // The adapter is null until the first showInvoices call, so typing before any load
                // does nothing.
                if (adapter != null){
                    // This filters the current adapter's rows in memory and does not run a new
                    // query.
                    adapter.getFilter().filter(query);
                }
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(getBaseContext(), Dashboard.class);
            startActivity(intent);
            overridePendingTransition(R.anim.right_out, R.anim.right_in);
        }

        if (item.getItemId() == R.id.menu_new) {
            // The user passes if userMuId matches userId or the invoice/new permission check
            // returns non-zero. A failure shows the pro_inw_pmsg toast.
            if (userMuId.equals(userId) || dbHelper.checkPermission(userId, "invoice", "new") != 0){
                if (!companyId.isEmpty()){
                    // Free Version
                    Long total = dbHelper.countInvoices(companyId) + dbHelper.countItems(companyId);
                    String s_plan = AppUtils.getActiveSubscription(subscriptionId, subscriptionStatus);
                    // Free accounts are limited by the sum of invoices and items. For example, 60
                    // invoices and 41 items make 101, which opens Subscription; a total of exactly
                    // 100 still opens NUInvoice.
                    if (s_plan.isEmpty() && total > 100){
                        Toast toastHelper = ToastHelper.makeToast(this, getString(R.string.pro_common_sn_msg), ToastHelper.DEFAULT_DURATION, 2);
                        toastHelper.show();
                        Intent intent = new Intent(this, Subscription.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.bottom_up_2, R.anim.bottom_up_1);
                    }else {
                        Intent intent = new Intent(this, NUInvoice.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.bottom_up_2, R.anim.bottom_up_1);
                    }
                }else {
                    Toast toastHelper = ToastHelper.makeToast(this, getString(R.string.pro_ic_pmsg), ToastHelper.DEFAULT_DURATION, 2);
                    toastHelper.show();
                }
            }else {
                Toast toastHelper = ToastHelper.makeToast(this, getString(R.string.pro_inw_pmsg), ToastHelper.DEFAULT_DURATION, 2);
                toastHelper.show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is delegated to the AttachmentHelper that the invoice adapters are given.
        resultHandler.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * The adapter is replaced on each call, even for an empty list, so rows from an earlier filter
     * are cleared.
     */
    final void showInvoices(List<Invoice> invoiceList) {
        if (invoiceList.size() > 0){
            String subscriptionPlan = AppUtils.getActiveSubscription(subscriptionId, subscriptionStatus);
            if (!subscriptionPlan.isEmpty()){
                adapter = new InvoiceAdapter(this, invoiceList, invoiceList, resultHandler);
                historyList.setAdapter(adapter);
            }else {
                List<Invoice> tempInvoiceList = new ArrayList<>();
                for (int i = 0; i < invoiceList.size(); i++) {
                    Invoice invoice = invoiceList.get(i);
                    // On free plans an Invoice("ads") placeholder goes before every index
                    // divisible by 3 except 0. Seven invoices become 0,1,2,ad,3,4,5,ad,6, which is
                    // nine rows.
                    if (i % 3 == 0 && i != 0){
                        Invoice ivb = new Invoice("ads");
                        tempInvoiceList.add(ivb);
                    }
                    tempInvoiceList.add(invoice);
                }
                adapter = new InvoiceAdapter(this, tempInvoiceList, tempInvoiceList, resultHandler);
                historyList.setAdapter(adapter);
            }

            // The count uses the original list, so ad placeholders are not counted: seven invoices
            // show "(7)".
            totalItems.setText(getString(R.string.pro_hdr_inv) + " (" + invoiceList.size() + ")");
            totalItems.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }else {
            adapter = new InvoiceAdapter(this, invoiceList, invoiceList, resultHandler);
            historyList.setAdapter(adapter);
            totalItems.setText(getString(R.string.pro_hdr_inv) + " (" + invoiceList.size() + ")");
            totalItems.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back always opens Dashboard with the same right-side animation as the home button, and
        // the default back handling is not called.
        Intent intent = new Intent(getBaseContext(), Dashboard.class);
        startActivity(intent);
        overridePendingTransition(R.anim.right_out, R.anim.right_in);
    }
}
