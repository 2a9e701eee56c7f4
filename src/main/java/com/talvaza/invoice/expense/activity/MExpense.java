/*
 * Shows the selected company's expenses in a searchable list with banner ads and an entry point
 * for new expenses. onCreate reads the session and selected company from shared preferences, sets
 * up the recycler view and ad banner, then calls loadExpenses, which hands the rows to
 * showExpenses. For users without an active subscription, showExpenses inserts ad rows into the
 * list. The search view built in onCreateOptionsMenu filters whatever adapter showExpenses last
 * set.
 */
package com.talvaza.invoice.expense.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import android.support.v7.widget.SearchView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.dashboard.activity.Dashboard;
import com.google.android.gms.ads.AdView;

import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;

import database.DatabaseHelper;
import attachment.AttachmentHelper;
import util.ActivityTitleHelper;
import util.AppUtils;
import util.ToastHelper;
import sync.DataSyncTask;
import expenselist.Expense;
import expenselist.ExpenseAdapter;

public class MExpense extends AppCompatActivity {
    /**
     * Each of these stays an empty string until onCreate reads it. An empty companyId blocks the
     * new-expense action.
     */
    String companyId = "", userId = "", userMuId = "", subId = "", subStatus = "";
    DatabaseHelper dbHelper;
    AttachmentHelper stockChooser;
    private ExpenseAdapter adapter;
    private RecyclerView expenseList;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Assigned only when loadExpenses finds at least one row, so it stays null for a company with
     * no expenses.
     */
    private List<Expense> expenses;

    /**
     * Counts the company's manage_exp rows first. Only when there is at least one does it load the
     * expenses through the helper and show them. With none, no adapter is ever set.
     */
    private void loadExpenses() {
        Cursor cursor = dbHelper.getWritableDatabase().rawQuery("SELECT * FROM manage_exp WHERE com_id = ?", new String[]{String.valueOf(companyId)});

        if (cursor != null && cursor.getCount() > 0)
            showExpenses(expenses = new ArrayList<>(dbHelper.getExpenses(companyId)));

        if (cursor != null)
            cursor.close();
    }

    private void setupSearchListener(SearchView searchView) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets the SearchView run its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Before any expenses have loaded the adapter is null, so typing filters nothing.
                if (adapter != null)
                    adapter.getFilter().filter(newText);
                return false;
            }
        });
    }

    private void showExpenses(List<Expense> list) {
        // A non-empty result from getActiveSubscription counts as subscribed, and those users get
        // the list unchanged.
        if (!AppUtils.getActiveSubscription(subId, subStatus).isEmpty()) {
            adapter = new ExpenseAdapter(this, list);
        } else {
            ArrayList<Expense> arrayList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                Expense item = list.get(i);
                // Without a subscription, an "ads" entry goes before every third item after the
                // first. Five expenses e0 to e4 become e0, e1, e2, ads, e3, e4. Seven expenses
                // would also get an "ads" entry before e6.
                if (i % 3 == 0 && i != 0) {
                    // ad placeholder entry
                    arrayList.add(new Expense("ads"));
                }
                arrayList.add(item);
            }
            adapter = new ExpenseAdapter(this, arrayList);
        }
        expenseList.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // Back starts Dashboard with a slide transition and does not call super, so this activity
        // is not finished here.
        Intent t = new Intent(getBaseContext(), Dashboard.class);
        startActivity(t);
        overridePendingTransition(R.anim.right_out, R.anim.right_in);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_manage_expense);
        //ActionBar
        getSupportActionBar().setTitle(getString(R.string.pro_exp));
        ActivityTitleHelper.applyTitleFont(this, getString(R.string.pro_exp),
                title -> title.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/app_font.otf")));

        dbHelper = new DatabaseHelper(this);
        stockChooser = new AttachmentHelper(this);
        // Missing session keys read as empty strings. userId and userMuId are compared later to
        // decide whether a permission check applies.
        SharedPreferences pref = getSharedPreferences("App_Session", Context.MODE_PRIVATE);
        userId = pref.getString("user_Id", "");
        userMuId = pref.getString("user_MUId", "");
        subId = pref.getString("user_Sub_Id", "");
        subStatus = pref.getString("user_Sub_Status", "");
        RelativeLayout mainLayout = findViewById(R.id.rel_main);
        SharedPreferences sharedPreferences = getSharedPreferences("SelectedCompany", MODE_PRIVATE);
        companyId = sharedPreferences.getString("companyId", "");
        RelativeLayout layout = findViewById(R.id.bottom_layout);

        //recycler view
        expenseList = findViewById(R.id.expense_list);
        // Tells the recycler view its own size does not change with its contents.
        expenseList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        expenseList.setLayoutManager(layoutManager);

        // The banner always loads. For subscribers only its lin_ads container is hidden below.
        MobileAds.initialize(this, initializationStatus -> {
        });
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        LinearLayout line_ads = findViewById(R.id.lin_ads);
        if (!AppUtils.getActiveSubscription(subId, subStatus).isEmpty()) {
            line_ads.setVisibility(View.GONE);
        }
        // The sync task is built for "expense" and not kept. loadExpenses then reads whatever the
        // database holds at this point.
        new DataSyncTask(this, "expense");
        loadExpenses();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_new_search, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setQueryHint(getString(R.string.pro_ieqbpp_type));
        // Expanding the view and then clearing focus leaves the search field open without focus
        // when the menu appears.
        searchView.setFocusable(false);
        searchView.setIconified(false);
        searchView.clearFocus();
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Links the view to this activity's searchable configuration.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // -------------------RECYCLER LISTVIEW SEARCH---------------------------
        setupSearchListener(searchView);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Up acts like back, but the call still reaches super at the end.
        if (menuItem.getItemId() == android.R.id.home) {
            Intent t = new Intent(getBaseContext(), Dashboard.class);
            startActivity(t);
            overridePendingTransition(R.anim.right_out, R.anim.right_in);
        }
        if (menuItem.getItemId() == R.id.menu_new) {
            // Only a user whose id differs from userMuId needs the expense "new" permission, and a
            // result of 0 denies it. Next, an empty companyId is refused. Only after both checks
            // pass are the stockable and non-stockable choices offered.
            if (!userMuId.equals(userId) && dbHelper.checkPermission(userId, "expense", "new") == 0) {
                ToastHelper.makeToast(this, getString(R.string.pro_expnw_pmsg), ToastHelper.DEFAULT_DURATION, 2).show();
            } else if (companyId.isEmpty()) {
                ToastHelper.makeToast(this, getString(R.string.pro_expc_pmsg), ToastHelper.DEFAULT_DURATION, 2).show();
            } else {
                stockChooser.showStockOptions(getString(R.string.pro_exp_stockable), getString(R.string.pro_exp_non_stockable));
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
