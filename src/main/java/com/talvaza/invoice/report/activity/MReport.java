/*
 * Shows the list of available report types and makes sure the shared report output folder exists
 * before any report screen writes to it. It also reads the user's stored subscription details to
 * decide whether the ad area stays visible. The nine menu entries are built in a fixed order and
 * handed to ReportTypeAdapter. Both the Back key and the action-bar Up button go straight to
 * Dashboard with the same slide animation.
 */
package com.talvaza.invoice.report.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.dashboard.activity.Dashboard;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import reportmenu.ReportItem;
import reportmenu.ReportTypeAdapter;
import sync.DataSyncTask;
import util.ActivityTitleHelper;
import util.AppUtils;

public class MReport extends AppCompatActivity {
    private RecyclerView.LayoutManager layoutManager;
    File reportDir;
     /**
      * Read from the App_Session preferences in onCreate; empty strings stand for a missing value
      * and are passed as-is to AppUtils.getActiveSubscription.
      */
     String userSubId = "", userSubStatus = "";
    /**
     * Resolves to the app's external files dir plus the app-name and report-header strings; the
     * report screens build their own subfolders under this same path.
     */
    String reportPath = "";
    private ReportTypeAdapter reportAdapter;
    private List<ReportItem> reportItems;
    private RecyclerView reportList;

    @Override
    public void onBackPressed() {
        // Navigates explicitly to Dashboard instead of relying on the default back behaviour,
        // using the right_out/right_in pair also used by the Up button.
        startActivity(new Intent(getBaseContext(), Dashboard.class));
        overridePendingTransition(com.talvaza.invoice.R.anim.right_out, com.talvaza.invoice.R.anim.right_in);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_manage_report);
        getSupportActionBar().setTitle(getString(R.string.pro_report));
        ActivityTitleHelper.applyTitleFont(this, getString(R.string.pro_report), textView -> textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/app_font.otf")));
        reportPath = getExternalFilesDir(null) + "/" + getString(R.string.pro_app_name) + "/" + getString(R.string.pro_report_hdr);
        reportDir = new File(reportPath);
        // mkdirs also creates any missing parent folders, so the app-name folder appears on first
        // run; its boolean result is ignored.
        if (!reportDir.isDirectory()) {
            reportDir.mkdirs();
        }
        //load subscription
        SharedPreferences prefs = getSharedPreferences("App_Session",
                MODE_PRIVATE);
        userSubId = prefs.getString("user_Sub_Id", "");
        userSubStatus = prefs.getString("user_Sub_Status", "");
        reportItems = new ArrayList<ReportItem>();
        reportList = (RecyclerView) findViewById(R.id.m_report_type);
        reportList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        reportList.setLayoutManager(layoutManager);
        // Each entry gets an id string "1" to "9", an icon and a label, and the adapter receives
        // them in exactly this order, so the list position follows the insertion order here.
        reportItems.add(new ReportItem("1", R.drawable.u_profit_loss, getString(R.string.pro_rep_pl)));
        reportItems.add(new ReportItem("2", R.drawable.u_a_ledger, getString(R.string.pro_rep_aledger)));
        reportItems.add(new ReportItem("3", R.drawable.u_cli_ven, getString(R.string.pro_rep_cli)));
        reportItems.add(new ReportItem("4", R.drawable.u_invoice, getString(R.string.pro_rep_inv)));
        reportItems.add(new ReportItem("5", R.drawable.u_est_quo, getString(R.string.pro_rep_eq)));
        reportItems.add(new ReportItem("6", R.drawable.u_bill_purchase, getString(R.string.pro_rep_bp)));
        reportItems.add(new ReportItem("7", R.drawable.u_po_order, getString(R.string.pro_rep_po)));
        reportItems.add(new ReportItem("8", R.drawable.u_product, getString(R.string.pro_rep_inventory)));
        reportItems.add(new ReportItem("9", R.drawable.u_tax, getString(R.string.pro_rep_tax)));
        reportAdapter = new ReportTypeAdapter(MReport.this, reportItems);
        reportList.setAdapter(reportAdapter);
        // initialise mobile ads
        OnInitializationCompleteListener mobileAdsInitStatus = initStatus ->
        {
        };
        // The empty listener means the ad request below is issued without waiting for
        // initialisation to finish.
        MobileAds.initialize(this, mobileAdsInitStatus);
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        String subId = "";
        // The banner has already been asked to load above; a non-empty subscription id only hides
        // its container afterwards.
        subId = AppUtils.getActiveSubscription(userSubId, userSubStatus);
        // subscribed users see no ads
        if (!subId.isEmpty()) {
            LinearLayout linNativeAdLay = findViewById(R.id.lin_ads);
            linNativeAdLay.setVisibility(View.GONE);
        }
        DataSyncTask task = new DataSyncTask(this, "report");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id;
        id = item.getItemId();
        // android.R.id.home is the action-bar Up arrow; it is handled the same way as Back, and
        // the superclass still gets the event below.
        if (id == android.R.id.home) {
            startActivity(new Intent(getBaseContext(), Dashboard.class));
            overridePendingTransition(com.talvaza.invoice.R.anim.right_out, com.talvaza.invoice.R.anim.right_in);
        }
        return super.onOptionsItemSelected(item);
    }


}
