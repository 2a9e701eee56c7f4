/*
 * Rebuilds a user's locally stored business data from the server and shows, table by table, how
 * much of the server's data has arrived. onCreate clears the cached server totals in the
 * AppDataSync preferences, empties local tables when online, and calls fetchSyncCounts for fresh
 * totals. Its response stores them and calls showSyncProgress, which compares local row counts
 * with those totals. Below 100 percent on the first pass, showSyncProgress starts a company-data
 * pass through syncManager; otherwise it fills the per-table bars and offers a return to
 * Dashboard. The SyncCallback methods chain the later steps, and the selected company id from the
 * SelectedCompany preferences decides which tables are wiped and which steps run.
 */
package com.talvaza.invoice.profile;

import com.talvaza.invoice.helper.AppUrl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.dashboard.activity.Dashboard;
import android.support.design.widget.Snackbar;

import android.support.v7.app.AppCompatActivity;

import database.DatabaseHelper;

import java.util.HashMap;
import java.util.Map;

import network.JsonArrayPostRequest;
import com.talvaza.invoice.other.JSONParserVolley;
import network.NetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import imageloader.ImageLoader;
import sync.SyncCallback;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.Volley;

public class MAppSync extends AppCompatActivity implements SyncCallback {
    /**
     * User id from the App_Session key user_MUId; companies and users are counted by it, and it is
     * sent as mu_id to the server and to syncManager.
     */
    String muId = "";
    /**
     * Company name from the session, used only as an argument to syncManager.syncCompanies.
     */
    String companyName = "";
    /**
     * Id of the selected company from the SelectedCompany preferences; an empty string means none
     * is selected and sends onCreate, the sync button and startCompanySync down their no-company
     * branches. It is re-read in onCompaniesSynced and onSyncResult, and set to empty in onCreate
     * when no local company exists for the user.
     */
    String companyId = "";
    /**
     * Local database access: per-table row counts, the default-data count, and the writable
     * database used for the wipes in onCreate.
     */
    DatabaseHelper dbHelper;
    /**
     * Set once in onCreate and read only there; later steps do not check the network again.
     */
    boolean isOnline;
    /**
     * An ImageLoader through which every company, company-data and default-data sync call in this
     * class is made.
     */
    ImageLoader syncManager;
    /**
     * Created on the first fetchSyncCounts call, reused by later ones, and stopped in onDestroy.
     */
    RequestQueue requestQueue;
    /**
     * mainLayout anchors every Snackbar. dialogLayout is a progress overlay shown with
     * contentLayout hidden while a request or sync step runs, and the two are swapped back when a
     * result or error arrives.
     */
    RelativeLayout mainLayout, dialogLayout;
    LinearLayout contentLayout;
    Button syncButton;
    /**
     * allPercent and allCount show the overall percent and the overall "local/server" row totals.
     */
    TextView allPercent, allCount;
    /**
     * Message line of the overlay; startCompanySync also hands this view to
     * syncManager.syncCompanyData.
     */
    TextView dialogText;
    //card
    CardView comCard, userCard, cliCard, prdCard, taxCard, invCard, invPrdCard, invPayCard, estQuoCard, estQuoPrdCard, bpCard, bpPrdCard, bpPayCard, poCard, poPrdCard, expCard, expPrdCard, ukCard, kbCard;
    //text
    TextView comText, userText, cliText, prdText, taxText, invText, invPrdText, invPayText, estQuoText, estQuoPrdText, bpText, bpPrdText, bpPayText, poText, poPrdText, expText, expPrdText, ukText, kbText;
    //progress
    ProgressBar allProgress, comProgress, cliProgress, prdProgress, taxProgress, userProgress, invProgress, invPrdProgress, invPayProgress, estQuoProgress, estQuoPrdProgress, bpProgress, bpPrdProgress, bpPayProgress, poProgress, poPrdProgress, expProgress, expPrdProgress, ukProgress, kbProgress;
    //count
    TextView comCount, userCount, cliCount, prdCount, taxCount, invCount, invPrdCount, invPayCount, estQuoCount, estQuoPrdCount, bpCount, bpPrdCount, bpPayCount, poCount, poPrdCount, expCount, expPrdCount, ukCount, kbCount;

    /**
     * Counts onPageSynced calls for this activity instance and is only ever incremented.
     * startCompanySync passes it to syncManager.syncCompanyData, and showSyncProgress starts a new
     * pass only while it is 0.
     */
    int retryCount = 0;

    /**
     * <p>
     * Method is check local database and online database and show progress of total data sync
     * </p>
     *
     * @param userId, companyId
     * @return percent
     */

    @SuppressLint("SetTextI18n")
    private int overallPercent(String userId, String companyId, String s) {
        int n = 0;
        long cout;
        // Companies and users are counted by user id and the other 17 tables by company id, as the
        // per-table methods do, so the sum is every local row this screen tracks.
        cout = dbHelper.countCompanies(userId);
        cout += dbHelper.countUsers(userId);
        cout += dbHelper.countClients(companyId);
        cout += dbHelper.countProducts(companyId);
        cout += dbHelper.countTaxes(companyId);
        cout += dbHelper.countInvoices(companyId);
        cout += dbHelper.countInvoiceItems(companyId);
        cout += dbHelper.countInvoicePayments(companyId);
        cout += dbHelper.countEstimates(companyId);
        cout += dbHelper.countEstimateItems(companyId);
        cout += dbHelper.countBills(companyId);
        cout += dbHelper.countBillItems(companyId);
        cout += dbHelper.countBillPayments(companyId);
        cout += dbHelper.countPurchaseOrders(companyId);
        cout += dbHelper.countPurchaseOrderItems(companyId);
        cout += dbHelper.countExpenses(companyId);
        cout += dbHelper.countExpenseItems(companyId);
        cout += dbHelper.countUdharKhataEntries(companyId);
        cout += dbHelper.countKhataBookEntries(companyId);
        long count;
        SharedPreferences prefs = getSharedPreferences("AppDataSync", Context.MODE_PRIVATE);
        // The 19 server totals that fetchSyncCounts stores, each read as 0 when the key is
        // missing; after onCreate clears AppDataSync and before a successful fetch, they all read
        // 0.
        count = prefs.getInt("tComData", 0);
        count += prefs.getInt("tUserData", 0);
        count += prefs.getInt("tPrdData", 0);
        count += prefs.getInt("tCliData", 0);
        count += prefs.getInt("tTaxData", 0);
        count += prefs.getInt("tInvData", 0);
        count += prefs.getInt("tInvPrdData", 0);
        count += prefs.getInt("tInvPayData", 0);
        count += prefs.getInt("tEQData", 0);
        count += prefs.getInt("tEQPrdData", 0);
        count += prefs.getInt("tBPData", 0);
        count += prefs.getInt("tBPPrdData", 0);
        count += prefs.getInt("tBPPayData", 0);
        count += prefs.getInt("tPoData", 0);
        count += prefs.getInt("tPoPrdData", 0);
        count += prefs.getInt("tExpData", 0);
        count += prefs.getInt("tExpPrdData", 0);
        count += prefs.getInt("tUkData", 0);
        count += prefs.getInt("tKbData", 0);
        // Only a non-empty s also writes the sums to allCount, for example "150/200"; the check in
        // showSyncProgress passes "", so that call computes without touching the view.
        if (!s.equals(""))
            allCount.setText(cout + "/" + count);

        // The result is 0 when either sum is 0, so a company with no server rows shows 0 rather
        // than 100. Example: 150 local of 200 gives 0.75 × 100 = 75; 2 of 3 gives 66.67, rounded
        // to 67. More local rows than the server reports gives over 100, e.g. 210 of 200 gives
        // 105. Rounding also means 999 of 1000 (99.9) already reads 100 in showSyncProgress's
        // check.
        if (cout != 0 && count != 0)
            n = (int) Math.round(((cout / (double) count) * 100));
        return n;
    }

    /**
     * <p>
     * Method is fetch local and online Bill Payment data and return percent
     * </p>
     *
     * @param companyId
     * @return percent
     */
    @SuppressLint("SetTextI18n")
    private int bpPayPercent(String companyId) {
        int n = 0;
        // Same pattern as every per-table method below: the local count cast to int, the server
        // total under its AppDataSync key, "local/server" written to the row's count view as a
        // side effect, and a rounded percent that is 0 when either side is 0. Here bill payments:
        // 3 of 4 gives 75.
        int count = (int) dbHelper.countBillPayments(companyId);
        int oCount = getSharedPreferences("AppDataSync", Context.MODE_PRIVATE).getInt("tBPPayData", 0);
        bpPayCount.setText(count + "/" + oCount);
        if (count != 0 && oCount != 0)
            n = (int) Math.round(((count / (double) oCount) * 100));
        return n;
    }
    /**
     * Bill line items against tBPPrdData; 7 local of 8 reported gives 87.5, which Math.round turns
     * into 88.
     */
    @SuppressLint("SetTextI18n")
    private int bpPrdPercent(String companyId) {
        int n = 0;
        int count = (int) dbHelper.countBillItems(companyId);
        int oCount = getSharedPreferences("AppDataSync", Context.MODE_PRIVATE).getInt("tBPPrdData", 0);
        bpPrdCount.setText(count + "/" + oCount);
        if (count != 0 && oCount != 0)
            n = (int) Math.round(((count / (double) oCount) * 100));
        return n;
    }

    /**
     * Bills against tBPData; the count view reads e.g. "0/5" and the result is 0 until the first
     * bill exists locally.
     */
    @SuppressLint("SetTextI18n")
    private int bpPercent(String companyId) {
        int n = 0;
        int count = (int) dbHelper.countBills(companyId);
        int oCount = getSharedPreferences("AppDataSync", Context.MODE_PRIVATE).getInt("tBPData", 0);
        bpCount.setText(count + "/" + oCount);
        if (count != 0 && oCount != 0)
            n = (int) Math.round(((count / (double) oCount) * 100));
        return n;
    }

    /**
     * Companies are counted by user id, not company id, against tComData; 1 local of 2 reported
     * gives 50.
     */
    @SuppressLint("SetTextI18n")
    private int comPercent(String userId) {
        int n = 0;
        int count = (int) dbHelper.countCompanies(userId);
        int oCount = getSharedPreferences("AppDataSync", Context.MODE_PRIVATE).getInt("tComData", 0);
        comCount.setText(count + "/" + oCount);
        if (count != 0 && oCount != 0)
            n = (int) Math.round(((count / (double) oCount) * 100));
        return n;
    }

    /**
     * Clients against tCliData; 40 of 40 gives exactly 100.
     */
    @SuppressLint("SetTextI18n")
    private int cliPercent(String companyId) {
        int n = 0;
        int count = (int) dbHelper.countClients(companyId);
        int oCount = getSharedPreferences("AppDataSync", Context.MODE_PRIVATE).getInt("tCliData", 0);
        cliCount.setText(count + "/" + oCount);
        if (count != 0 && oCount != 0)
            n = (int) Math.round(((count / (double) oCount) * 100));
        return n;
    }

    /**
     * Estimate line items against tEQPrdData; 1 of 6 gives 16.67, rounded to 17.
     */
    @SuppressLint("SetTextI18n")
    private int eqPrdPercent(String companyId) {
        int n = 0;
        int count = (int) dbHelper.countEstimateItems(companyId);
        int oCount = getSharedPreferences("AppDataSync", Context.MODE_PRIVATE).getInt("tEQPrdData", 0);
        estQuoPrdCount.setText(count + "/" + oCount);
        if (count != 0 && oCount != 0)
            n = (int) Math.round(((count / (double) oCount) * 100));
        return n;
    }

    /**
     * Estimates against tEQData; when the server reports 0, the row shows "n/0" and 0 percent even
     * if local rows exist.
     */
    @SuppressLint("SetTextI18n")
    private int eqPercent(String companyId) {
        int n = 0;
        int count = (int) dbHelper.countEstimates(companyId);
        int oCount = getSharedPreferences("AppDataSync", Context.MODE_PRIVATE).getInt("tEQData", 0);
        estQuoCount.setText(count + "/" + oCount);
        if (count != 0 && oCount != 0)
            n = (int) Math.round(((count / (double) oCount) * 100));
        return n;
    }

    /**
     * Expense line items against tExpPrdData; 5 of 8 gives 62.5, which Math.round rounds up to 63.
     */
    @SuppressLint("SetTextI18n")
    private int expPrdPercent(String companyId) {
        int n = 0;
        int count = (int) dbHelper.countExpenseItems(companyId);
        int oCount = getSharedPreferences("AppDataSync", Context.MODE_PRIVATE).getInt("tExpPrdData", 0);
        expPrdCount.setText(count + "/" + oCount);
        if (count != 0 && oCount != 0)
            n = (int) Math.round(((count / (double) oCount) * 100));
        return n;
    }

    /**
     * Expenses against tExpData; 9 of 10 gives 90.
     */
    @SuppressLint("SetTextI18n")
    private int expPercent(String companyId) {
        int n = 0;
        int count = (int) dbHelper.countExpenses(companyId);
        int oCount = getSharedPreferences("AppDataSync", Context.MODE_PRIVATE).getInt("tExpData", 0);
        expCount.setText(count + "/" + oCount);
        if (count != 0 && oCount != 0)
            n = (int) Math.round(((count / (double) oCount) * 100));
        return n;
    }

    /**
     * Invoice payments against tInvPayData; 12 of 16 gives 75.
     */
    @SuppressLint("SetTextI18n")
    private int invPayPercent(String companyId) {
        int n = 0;
        int count = (int) dbHelper.countInvoicePayments(companyId);
        int oCount = getSharedPreferences("AppDataSync", Context.MODE_PRIVATE).getInt("tInvPayData", 0);
        invPayCount.setText(count + "/" + oCount);
        if (count != 0 && oCount != 0)
            n = (int) Math.round(((count / (double) oCount) * 100));
        return n;
    }

    /**
     * Invoice line items against tInvPrdData; 99 of 100 gives 99, but 999 of 1000 gives 99.9,
     * rounded to 100, so the bar can read full with a row still missing.
     */
    @SuppressLint("SetTextI18n")
    private int invPrdPercent(String companyId) {
        int n = 0;
        int count = (int) dbHelper.countInvoiceItems(companyId);
        int oCount = getSharedPreferences("AppDataSync", Context.MODE_PRIVATE).getInt("tInvPrdData", 0);
        invPrdCount.setText(count + "/" + oCount);
        if (count != 0 && oCount != 0)
            n = (int) Math.round(((count / (double) oCount) * 100));
        return n;
    }

    /**
     * Invoices against tInvData; 3 of 7 gives 42.86, rounded to 43.
     */
    @SuppressLint("SetTextI18n")
    private int invPercent(String companyId) {
        int n = 0;
        int count = (int) dbHelper.countInvoices(companyId);
        int oCount = getSharedPreferences("AppDataSync", Context.MODE_PRIVATE).getInt("tInvData", 0);
        invCount.setText(count + "/" + oCount);
        if (count != 0 && oCount != 0)
            n = (int) Math.round(((count / (double) oCount) * 100));
        return n;
    }

    /**
     * Khata book entries against tKbData; 0 local of 4 gives 0, and so does 4 local of 0.
     */
    @SuppressLint("SetTextI18n")
    private int kbPercent(String companyId) {
        int n = 0;
        int count = (int) dbHelper.countKhataBookEntries(companyId);
        int oCount = getSharedPreferences("AppDataSync", Context.MODE_PRIVATE).getInt("tKbData", 0);
        kbCount.setText(count + "/" + oCount);
        if (count != 0 && oCount != 0)
            n = (int) Math.round(((count / (double) oCount) * 100));
        return n;
    }
    /**
     * Purchase-order line items against tPoPrdData; 11 of 20 gives 55.
     */
    @SuppressLint("SetTextI18n")
    private int poPrdPercent(String companyId) {
        int n = 0;
        int count = (int) dbHelper.countPurchaseOrderItems(companyId);
        int oCount = getSharedPreferences("AppDataSync", Context.MODE_PRIVATE).getInt("tPoPrdData", 0);
        poPrdCount.setText(count + "/" + oCount);
        if (count != 0 && oCount != 0)
            n = (int) Math.round(((count / (double) oCount) * 100));
        return n;
    }

    /**
     * Purchase orders against tPoData; 4 of 5 gives 80.
     */
    @SuppressLint("SetTextI18n")
    private int poPercent(String companyId) {
        int n = 0;
        int count = (int) dbHelper.countPurchaseOrders(companyId);
        int oCount = getSharedPreferences("AppDataSync", Context.MODE_PRIVATE).getInt("tPoData", 0);
        poCount.setText(count + "/" + oCount);
        if (count != 0 && oCount != 0)
            n = (int) Math.round(((count / (double) oCount) * 100));
        return n;
    }

    /**
     * Products against tPrdData; 25 of 50 gives 50.
     */
    @SuppressLint("SetTextI18n")
    private int prdPercent(String companyId) {
        int n = 0;
        int count = (int) dbHelper.countProducts(companyId);
        int oCount = getSharedPreferences("AppDataSync", Context.MODE_PRIVATE).getInt("tPrdData", 0);
        prdCount.setText(count + "/" + oCount);
        if (count != 0 && oCount != 0)
            n = (int) Math.round(((count / (double) oCount) * 100));
        return n;
    }

    /**
     * Taxes against tTaxData; 2 of 3 gives 66.67, rounded to 67.
     */
    @SuppressLint("SetTextI18n")
    private int taxPercent(String companyId) {
        int n = 0;
        int count = (int) dbHelper.countTaxes(companyId);
        int oCount = getSharedPreferences("AppDataSync", Context.MODE_PRIVATE).getInt("tTaxData", 0);
        taxCount.setText(count + "/" + oCount);
        if (count != 0 && oCount != 0)
            n = (int) Math.round(((count / (double) oCount) * 100));
        return n;
    }

    /**
     * Udhar khata entries against tUkData; 6 of 8 gives 75.
     */
    @SuppressLint("SetTextI18n")
    private int ukPercent(String companyId) {
        int n = 0;
        int count = (int) dbHelper.countUdharKhataEntries(companyId);
        int oCount = getSharedPreferences("AppDataSync", Context.MODE_PRIVATE).getInt("tUkData", 0);
        ukCount.setText(count + "/" + oCount);
        if (count != 0 && oCount != 0)
            n = (int) Math.round(((count / (double) oCount) * 100));
        return n;
    }

    /**
     * Users against tUserData. The parameter is named companyId, but showSyncProgress passes the
     * user id, matching how overallPercent counts users; 1 of 1 gives 100.
     */
    @SuppressLint("SetTextI18n")
    private int userPercent(String companyId) {
        int n = 0;
        int count = (int) dbHelper.countUsers(companyId);
        int oCount = getSharedPreferences("AppDataSync", Context.MODE_PRIVATE).getInt("tUserData", 0);
        userCount.setText(count + "/" + oCount);
        if (count != 0 && oCount != 0)
            n = (int) Math.round(((count / (double) oCount) * 100));
        return n;
    }

    /**
     * <p>
     * Method is used for set progress when necessary data is fetched;
     * while the sync is incomplete the company sync is continued.
     * <p/>
     *
     * @param usrId
     * @param cId
     */
    @SuppressLint("SetTextI18n")
    private void showSyncProgress(String usrId, String cId) {
        // If the branch below starts a pass, startCompanySync shows the overlay again straight
        // away.
        dialogLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        // Below 100 percent, and before any page has been synced, a company-data pass starts; its
        // callbacks lead back here through onSyncResult and fetchSyncCounts. Once a pass has run
        // (retryCount > 0), or at 100 or above, the summary is shown instead: without that, a
        // company with no data (0 percent) or rows the pass can't bring restarted the pass forever.
        // Each call re-counts every table.
        if (overallPercent(usrId, cId, "") < 100 && retryCount == 0) {
            startCompanySync();
        } else {
            // Each overallPercent call re-counts all 19 tables and rewrites allCount, so this pair
            // counts twice; bar and label agree as long as nothing writes to the database in
            // between.
            allProgress.setProgress(overallPercent(usrId, cId, "Set"));
            allPercent.setText(overallPercent(usrId, cId, "Set") + " %");

            // Each row's percent method runs twice, once for the bar and once for the label, and
            // each run also rewrites that row's "local/server" count view.
            comProgress.setProgress(comPercent(usrId));
            comText.setText(getString(R.string.pro_sync_com) + " : " + comPercent(usrId) + " %");

            userProgress.setProgress(userPercent(usrId));
            userText.setText(getString(R.string.pro_sync_usr) + " : " + userPercent(usrId) + " %");

            cliProgress.setProgress(cliPercent(cId));
            cliText.setText(getString(R.string.pro_sync_cv) + " : " + cliPercent(cId) + " %");

            prdProgress.setProgress(prdPercent(cId));
            prdText.setText(getString(R.string.pro_sync_prd) + " : " + prdPercent(cId) + " %");

            taxProgress.setProgress(taxPercent(cId));
            taxText.setText(getString(R.string.pro_sync_tax) + " : " + taxPercent(cId) + " %");

            invProgress.setProgress(invPercent(cId));
            invText.setText(getString(R.string.pro_sync_inv) + " : " + invPercent(cId) + " %");

            invPrdProgress.setProgress(invPrdPercent(cId));
            invPrdText.setText(getString(R.string.pro_sync_inv_prd) + " : " + invPrdPercent(cId) + " %");

            invPayProgress.setProgress(invPayPercent(cId));
            invPayText.setText(getString(R.string.pro_sync_inv_pay) + " : " + invPayPercent(cId) + " %");

            estQuoProgress.setProgress(eqPercent(cId));
            estQuoText.setText(getString(R.string.pro_sync_eq) + " : " + eqPercent(cId) + " %");

            estQuoPrdProgress.setProgress(eqPrdPercent(cId));
            estQuoPrdText.setText(getString(R.string.pro_sync_eq_prd) + " : " + eqPrdPercent(cId) + " %");

            bpProgress.setProgress(bpPercent(cId));
            bpText.setText(getString(R.string.pro_sync_bp) + " : " + bpPercent(cId) + " %");

            bpPrdProgress.setProgress(bpPrdPercent(cId));
            bpPrdText.setText(getString(R.string.pro_sync_bp_prd) + " : " + bpPrdPercent(cId) + " %");

            bpPayProgress.setProgress(bpPayPercent(cId));
            bpPayText.setText(getString(R.string.pro_sync_bp_pay) + " : " + bpPayPercent(cId) + " %");

            poProgress.setProgress(poPercent(cId));
            poText.setText(getString(R.string.pro_sync_po) + " : " + poPercent(cId) + " %");

            poPrdProgress.setProgress(poPrdPercent(cId));
            poPrdText.setText(getString(R.string.pro_sync_po_prd) + " : " + poPrdPercent(cId) + " %");

            expProgress.setProgress(expPercent(cId));
            expText.setText(getString(R.string.pro_sync_exp_data) + " : " + expPercent(cId) + " %");

            expPrdProgress.setProgress(expPrdPercent(cId));
            expPrdText.setText(getString(R.string.pro_sync_exp_prd_data) + " : " + expPrdPercent(cId) + " %");

            ukProgress.setProgress(ukPercent(cId));
            // These two labels are literal text rather than string resources, so they don't follow
            // the app's translations.
            ukText.setText("Udhar Khata Data" + " : " + ukPercent(cId) + " %");

            kbProgress.setProgress(kbPercent(cId));
            kbText.setText("Khata Book Data" + " : " + kbPercent(cId) + " %");

            // Totals are read again to decide which cards show: a row's card is visible only when
            // its server total is not 0, so tables the server reports as empty are hidden.
            SharedPreferences prefs = getSharedPreferences("AppDataSync", MODE_PRIVATE);
            int tComData = prefs.getInt("tComData", 0);
            int tUserData = prefs.getInt("tUserData", 0);
            int tPrdData = prefs.getInt("tPrdData", 0);
            int tCliData = prefs.getInt("tCliData", 0);
            int tTaxData = prefs.getInt("tTaxData", 0);
            int tInvData = prefs.getInt("tInvData", 0);
            int tInvPrdData = prefs.getInt("tInvPrdData", 0);
            int tInvPayData = prefs.getInt("tInvPayData", 0);
            int teQData = prefs.getInt("tEQData", 0);
            int tEQPrdData = prefs.getInt("tEQPrdData", 0);
            int tBPData = prefs.getInt("tBPData", 0);
            int tBPPrdData = prefs.getInt("tBPPrdData", 0);
            int tBPPayData = prefs.getInt("tBPPayData", 0);
            int tPoData = prefs.getInt("tPoData", 0);
            int tPoPrdData = prefs.getInt("tPoPrdData", 0);
            int tExpData = prefs.getInt("tExpData", 0);
            int tExpPrdData = prefs.getInt("tExpPrdData", 0);
            int tUkData = prefs.getInt("tUkData", 0);
            int tKbData = prefs.getInt("tKbData", 0);

            if (tComData != 0)
                comCard.setVisibility(View.VISIBLE);
            else
                comCard.setVisibility(View.GONE);
            if (tUserData != 0)
                userCard.setVisibility(View.VISIBLE);
            else
                userCard.setVisibility(View.GONE);
            if (tPrdData != 0)
                prdCard.setVisibility(View.VISIBLE);
            else
                prdCard.setVisibility(View.GONE);
            if (tCliData != 0)
                cliCard.setVisibility(View.VISIBLE);
            else
                cliCard.setVisibility(View.GONE);
            if (tTaxData != 0)
                taxCard.setVisibility(View.VISIBLE);
            else
                taxCard.setVisibility(View.GONE);
            if (tInvData != 0)
                invCard.setVisibility(View.VISIBLE);
            else
                invCard.setVisibility(View.GONE);
            if (tInvPrdData != 0)
                invPrdCard.setVisibility(View.VISIBLE);
            else
                invPrdCard.setVisibility(View.GONE);
            if (tInvPayData != 0)
                invPayCard.setVisibility(View.VISIBLE);
            else
                invPayCard.setVisibility(View.GONE);
            if (teQData != 0)
                estQuoCard.setVisibility(View.VISIBLE);
            else
                estQuoCard.setVisibility(View.GONE);
            if (tEQPrdData != 0)
                estQuoPrdCard.setVisibility(View.VISIBLE);
            else
                estQuoPrdCard.setVisibility(View.GONE);
            if (tBPData != 0)
                bpCard.setVisibility(View.VISIBLE);
            else
                bpCard.setVisibility(View.GONE);
            if (tBPPrdData != 0)
                bpPrdCard.setVisibility(View.VISIBLE);
            else
                bpPrdCard.setVisibility(View.GONE);
            if (tBPPayData != 0)
                bpPayCard.setVisibility(View.VISIBLE);
            else
                bpPayCard.setVisibility(View.GONE);
            // poPrdCard is set here together with poCard and then set again by the tPoPrdData
            // check below, so its final state depends only on tPoPrdData; expPrdCard is handled
            // the same way with tExpData and tExpPrdData.
            if (tPoData != 0) {
                poCard.setVisibility(View.VISIBLE);
                poPrdCard.setVisibility(View.VISIBLE);
            } else {
                poCard.setVisibility(View.GONE);
                poPrdCard.setVisibility(View.GONE);
            }
            if (tPoPrdData != 0)
                poPrdCard.setVisibility(View.VISIBLE);
            else
                poPrdCard.setVisibility(View.GONE);
            if (tExpData != 0) {
                expCard.setVisibility(View.VISIBLE);
                expPrdCard.setVisibility(View.VISIBLE);
            } else {
                expCard.setVisibility(View.GONE);
                expPrdCard.setVisibility(View.GONE);
            }
            if (tExpPrdData != 0)
                expPrdCard.setVisibility(View.VISIBLE);
            else
                expPrdCard.setVisibility(View.GONE);
            if (tUkData != 0)
                ukCard.setVisibility(View.VISIBLE);
            else
                ukCard.setVisibility(View.GONE);
            if (tKbData != 0)
                kbCard.setVisibility(View.VISIBLE);
            else
                kbCard.setVisibility(View.GONE);

            // The dialog is skipped when the activity is already finishing, since it would have no
            // live window to attach to.
            if (!isFinishing()) {
                AlertDialog.Builder alertDialogBuilder;
                // On API 21 and above the dialog uses the framework's Material alert theme; below
                // that, the builder's default theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    alertDialogBuilder = new AlertDialog.Builder(
                            this, android.R.style.Theme_Material_Dialog_Alert);
                } else {
                    alertDialogBuilder = new AlertDialog.Builder(this);
                }
                // Not cancelable, so back or an outside tap can't close it. "Now" finishes this
                // activity and opens Dashboard with the bottom_up animations; "Later" only closes
                // the dialog and leaves the summary on screen.
                alertDialogBuilder.setMessage("Sync Completed, Back to home page.").setPositiveButton("Now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        startActivity(new Intent(getBaseContext(), Dashboard.class));
                        overridePendingTransition(R.anim.bottom_up_2, R.anim.bottom_up_1);
                    }
                }).setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setCancelable(false).show();
            }

        }
    }

    /**
     * Reached from the sync button and from onCompaniesSynced whenever the reported company total
     * exceeds the local count. It shows the overlay and asks syncManager for the user's companies,
     * passing the local count and the session company name.
     */
    public void startLocalSync() {
        dialogLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        dialogText.setText(getString(R.string.pro_sync_com_data));
        // Local companies are counted by user (m_u_id), as everywhere else here; counting them by
        // the selected company id matched no row.
        syncManager.syncCompanies(muId, dbHelper.countCompanies(muId), companyName);
    }

    /**
     * Fetches server totals for one user and company; the arguments become the mu_id, c_id and
     * limit fields, and both callers pass muId, the companyId field and "0". The overlay stays up
     * until the response or error arrives.
     */
    public void fetchSyncCounts(String userId, String companyId, String fromWhere) {
        dialogLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        dialogText.setText(getString(R.string.pro_sync_s_data));
        JsonArrayPostRequest jsonArrayRequest = new JsonArrayPostRequest(AppUrl.Base_Url + AppUrl.Api + AppUrl.Sync_Company_Data_Api,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // The overlay is hidden before parsing; if showSyncProgress then starts a
                        // pass, startCompanySync brings it back.
                        dialogLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        try {
                            // The response is expected to be an array whose first element holds a
                            // "count" string. JSONParserVolley turns that string into the object
                            // holding the totals.
                            String dataString = response.getJSONObject(0).getString("count");
                            JSONParserVolley jsonResp = new JSONParserVolley(dataString);
                            JSONObject jsonObject = jsonResp.JSONParseVolley();
                            // All 19 totals go through one editor. apply() updates the in-memory
                            // preferences at once, so showSyncProgress, called just after, reads
                            // the new values while the disk write finishes later.
                            SharedPreferences.Editor sp = getSharedPreferences("AppDataSync", MODE_PRIVATE).edit();
                            // Server field names differ from the preference keys, and this block
                            // is the only mapping between them, e.g. compClient goes to tCliData
                            // and kBook to tKbData. Each value arrives as a string and is parsed
                            // to int.
                            sp.putInt("tComData", Integer.parseInt(jsonObject.getString("totalComp")));
                            sp.putInt("tUserData", Integer.parseInt(jsonObject.getString("totalUser")));
                            sp.putInt("tCliData", Integer.parseInt(jsonObject.getString("compClient")));
                            sp.putInt("tPrdData", Integer.parseInt(jsonObject.getString("compPro")));
                            sp.putInt("tTaxData", Integer.parseInt(jsonObject.getString("Tax")));
                            sp.putInt("tInvData", Integer.parseInt(jsonObject.getString("totalInv")));
                            sp.putInt("tInvPrdData", Integer.parseInt(jsonObject.getString("invPro")));
                            sp.putInt("tInvPayData", Integer.parseInt(jsonObject.getString("invPay")));
                            sp.putInt("tEQData", Integer.parseInt(jsonObject.getString("totalQuo")));
                            sp.putInt("tEQPrdData", Integer.parseInt(jsonObject.getString("quoPro")));
                            sp.putInt("tBPData", Integer.parseInt(jsonObject.getString("totalBill")));
                            sp.putInt("tBPPrdData", Integer.parseInt(jsonObject.getString("billPro")));
                            sp.putInt("tBPPayData", Integer.parseInt(jsonObject.getString("billPay")));
                            sp.putInt("tPoData", Integer.parseInt(jsonObject.getString("totalPo")));
                            sp.putInt("tPoPrdData", Integer.parseInt(jsonObject.getString("poPro")));
                            sp.putInt("tExpData", Integer.parseInt(jsonObject.getString("exp")));
                            sp.putInt("tExpPrdData", Integer.parseInt(jsonObject.getString("expItem")));
                            sp.putInt("tUkData", Integer.parseInt(jsonObject.getString("udKhata")));
                            sp.putInt("tKbData", Integer.parseInt(jsonObject.getString("kBook")));
                            sp.apply();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after both a successful parse and a JSONException, using the fields
                        // rather than the arguments; both callers pass those same fields.
                        showSyncProgress(muId, MAppSync.this.companyId);
                    }
                }, new Response.ErrorListener() {
            // A failed request hides the overlay and shows a message, and no further step is
            // started.
            @Override
            public void onErrorResponse(VolleyError error) {
                dialogLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                Snackbar.make(mainLayout, "Unable to fetch sync data.", Snackbar.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("mu_id", userId);
                params.put("c_id", companyId);
                params.put("limit", fromWhere);
                return params;
            }
        };
        // The timeout is 500000 ms, about 8.3 minutes, and retry() rethrows the error at once, so
        // a failed or timed-out request is not attempted again and goes straight to the error
        // listener.
        jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }
        });
        // Created lazily on the first request and reused afterwards; onDestroy stops it.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsonArrayRequest);
    }

    @Override
    public void onSyncError(String msgLog) {
        // The message is shown and the overlay is hidden. No step starts again until the sync
        // button is pressed.
        Snackbar.make(mainLayout, msgLog, Snackbar.LENGTH_SHORT).show();
        dialogLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Called by the sync button, by showSyncProgress while the first pass is incomplete, and by
     * onPageSynced with a higher retryCount. With no company selected it reports through
     * onSyncResult, which re-reads the selection and, if it is still empty, hides both the overlay
     * and the content.
     */
    public void startCompanySync() {
        if (!companyId.isEmpty()) {
            dialogLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            syncManager.syncCompanyData(muId, companyId, retryCount, dialogText);
        } else {
            onSyncResult(getString(R.string.pro_sync_nca_msg));
        }
    }

    /**
     * Used when the local default-data count is 0: from the sync button, and from onCreate when
     * online with no company selected.
     */
    public void startDefaultSync() {
        dialogLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        dialogText.setText("Default Data");
        syncManager.syncDefaultData();
    }

    /**
     * Neither super.onBackPressed() nor finish() is called, so back opens Dashboard with the
     * right_out and right_in animations while this activity stays in the task.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(getBaseContext(),
                Dashboard.class));
        overridePendingTransition(R.anim.right_out, R.anim.right_in);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters below. Stale server totals are cleared, local tables are wiped (when
        // online), and only then is the server asked for fresh totals, so progress starts from zero
        // against current figures.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_manage_sync_data);
        mainLayout = findViewById(R.id.rel_main);
        contentLayout = findViewById(R.id.lin_main);
        allPercent = findViewById(R.id.all_per);
        allProgress = findViewById(R.id.all_progress_bar);
        allCount = findViewById(R.id.all_count);
        syncButton = findViewById(R.id.btn_sync);

        dialogLayout = findViewById(R.id.lay_dialog);
        dialogText = findViewById(R.id.d_progress_txt);

        // syncManager receives this activity twice, as the Context and as the SyncCallback this
        // class implements.
        syncManager = new ImageLoader(this, this);
        dbHelper = new DatabaseHelper(this);

        SharedPreferences.Editor ed = getSharedPreferences("AppDataSync", MODE_PRIVATE).edit();
        // apply() updates the in-memory copy at once, so every t*Data read later in this run
        // returns 0 until fetchSyncCounts stores new totals.
        ed.clear();
        ed.apply();

        // muId and companyName feed the sync calls, and the sync button reads user_T_Company from
        // this same prefs object.
        SharedPreferences prefs = getSharedPreferences("App_Session", MODE_PRIVATE);
        String u_id = prefs.getString("user_Id", "");
        muId = prefs.getString("user_MUId", "");
        companyName = prefs.getString("user_Company", "");
        String plan_id = prefs.getString("user_Sub_Id", "");
        String sub_status = prefs.getString("user_Sub_Status", "");

        // An empty result means no company is selected.
        SharedPreferences prefsCom = getSharedPreferences("SelectedCompany", MODE_PRIVATE);
        companyId = prefsCom.getString("companyId", "");
        // The local tables are emptied only when online, so that the sync can fill them again:
        // checked after the wipe, an offline visit left the app with no data.
        isOnline = NetworkUtil.isConnected(getBaseContext());
        // With a company selected, the company-level tables are emptied but manage_company and
        // manage_permission are kept; the branch below, with none selected, empties those two as
        // well, so the company list itself must be downloaded again.
        if (isOnline && !companyId.isEmpty()) {
            SQLiteDatabase dbS = dbHelper.getWritableDatabase();

            dbS.delete("manage_user", null, null);
            dbS.delete("user_permission", null, null);

            dbS.delete("manage_product", null, null);

            dbS.delete("manage_cv", null, null);

            dbS.delete("manage_tax", null, null);

            dbS.delete("manage_invoice", null, null);

            dbS.delete("inv_item", null, null);

            dbS.delete("inv_payment", null, null);

            dbS.delete("manage_eq", null, null);

            dbS.delete("eq_item", null, null);
            dbS.delete("manage_bp", null, null);

            dbS.delete("bp_item", null, null);
            dbS.delete("bp_payment", null, null);

            dbS.delete("manage_po", null, null);

            dbS.delete("po_item", null, null);
            dbS.delete("manage_exp", null, null);

            dbS.delete("exp_item", null, null);
            dbS.delete("manage_udhar_khata", null, null);

            dbS.delete("manage_khata_book", null, null);
            dbS.close();
        } else if (isOnline) {
            SQLiteDatabase dbS = dbHelper.getWritableDatabase();
            dbS.delete("manage_permission", null, null);

            dbS.delete("manage_company", null, null);

            dbS.delete("manage_user", null, null);

            dbS.delete("user_permission", null, null);

            dbS.delete("manage_product", null, null);

            dbS.delete("manage_cv", null, null);

            dbS.delete("manage_tax", null, null);

            dbS.delete("manage_invoice", null, null);

            dbS.delete("inv_item", null, null);

            dbS.delete("inv_payment", null, null);

            dbS.delete("manage_eq", null, null);

            dbS.delete("eq_item", null, null);
            dbS.delete("manage_bp", null, null);

            dbS.delete("bp_item", null, null);
            dbS.delete("bp_payment", null, null);

            dbS.delete("manage_po", null, null);

            dbS.delete("po_item", null, null);
            dbS.delete("manage_exp", null, null);

            dbS.delete("exp_item", null, null);
            dbS.delete("manage_udhar_khata", null, null);

            dbS.delete("manage_khata_book", null, null);
            dbS.close();
        }
        //card
        comCard = findViewById(R.id.card_com_sync);
        userCard = findViewById(R.id.card_user_sync);
        userCard = findViewById(R.id.card_user_sync);
        cliCard = findViewById(R.id.card_cli_sync);
        prdCard = findViewById(R.id.card_prd_sync);
        taxCard = findViewById(R.id.card_tax_sync);
        invCard = findViewById(R.id.card_inv_sync);
        invPrdCard = findViewById(R.id.card_inv_prd_sync);
        invPayCard = findViewById(R.id.card_inv_pay_sync);
        estQuoCard = findViewById(R.id.card_est_quo_sync);
        estQuoPrdCard = findViewById(R.id.card_est_quo_prd_sync);
        bpCard = findViewById(R.id.card_bp_sync);
        bpPrdCard = findViewById(R.id.card_bp_prd_sync);
        bpPayCard = findViewById(R.id.card_bp_pay_sync);
        poCard = findViewById(R.id.card_po_sync);
        poPrdCard = findViewById(R.id.card_po_prd_sync);
        expCard = findViewById(R.id.card_exp_sync);
        expPrdCard = findViewById(R.id.card_exp_prd_sync);
        ukCard = findViewById(R.id.card_uk_sync);
        kbCard = findViewById(R.id.card_kb_sync);

        //text
        comText = findViewById(R.id.txt_com_sync);
        userText = findViewById(R.id.txt_user_sync);
        cliText = findViewById(R.id.txt_cli_sync);
        prdText = findViewById(R.id.txt_prd_sync);
        taxText = findViewById(R.id.txt_tax_sync);
        invText = findViewById(R.id.txt_inv_sync);
        invPrdText = findViewById(R.id.txt_inv_prd_sync);
        invPayText = findViewById(R.id.txt_inv_pay_sync);
        estQuoText = findViewById(R.id.txt_est_quo_sync);
        estQuoPrdText = findViewById(R.id.txt_est_quo_prd_sync);
        bpText = findViewById(R.id.txt_bp_sync);
        bpPrdText = findViewById(R.id.txt_bp_prd_sync);
        bpPayText = findViewById(R.id.txt_bp_pay_sync);
        poText = findViewById(R.id.txt_po_sync);
        poPrdText = findViewById(R.id.txt_po_prd_sync);
        expText = findViewById(R.id.txt_exp_sync);
        expPrdText = findViewById(R.id.txt_exp_prd_sync);
        ukText = findViewById(R.id.txt_uk_sync);
        kbText = findViewById(R.id.txt_kb_sync);

        //progress
        comProgress = findViewById(R.id.com_progress_bar);
        userProgress = findViewById(R.id.user_progress_bar);
        cliProgress = findViewById(R.id.cli_progress_bar);
        prdProgress = findViewById(R.id.prd_progress_bar);
        taxProgress = findViewById(R.id.tax_progress_bar);
        invProgress = findViewById(R.id.inv_progress_bar);
        invPrdProgress = findViewById(R.id.inv_prd_progress_bar);
        invPayProgress = findViewById(R.id.inv_pay_progress_bar);
        estQuoProgress = findViewById(R.id.est_quo_progress_bar);
        estQuoPrdProgress = findViewById(R.id.est_quo_prd_progress_bar);
        bpProgress = findViewById(R.id.bp_progress_bar);
        bpPrdProgress = findViewById(R.id.bp_prd_progress_bar);
        bpPayProgress = findViewById(R.id.bp_pay_progress_bar);
        poProgress = findViewById(R.id.po_progress_bar);
        poPrdProgress = findViewById(R.id.po_prd_progress_bar);
        expProgress = findViewById(R.id.exp_progress_bar);
        expPrdProgress = findViewById(R.id.exp_prd_progress_bar);
        ukProgress = findViewById(R.id.uk_progress_bar);
        kbProgress = findViewById(R.id.kb_progress_bar);

        //count
        comCount = findViewById(R.id.count_com_sync);
        userCount = findViewById(R.id.count_user_sync);
        cliCount = findViewById(R.id.count_cli_sync);
        prdCount = findViewById(R.id.count_prd_sync);
        taxCount = findViewById(R.id.count_tax_sync);
        invCount = findViewById(R.id.count_inv_sync);
        invPrdCount = findViewById(R.id.count_inv_prd_sync);
        invPayCount = findViewById(R.id.count_inv_pay_sync);
        estQuoCount = findViewById(R.id.count_est_quo_sync);
        estQuoPrdCount = findViewById(R.id.count_est_quo_prd_sync);
        bpCount = findViewById(R.id.count_bp_sync);
        bpPrdCount = findViewById(R.id.count_bp_prd_sync);
        bpPayCount = findViewById(R.id.count_bp_pay_sync);
        poCount = findViewById(R.id.count_po_sync);
        poPrdCount = findViewById(R.id.count_po_prd_sync);
        expCount = findViewById(R.id.count_exp_sync);
        expPrdCount = findViewById(R.id.count_exp_prd_sync);
        ukCount = findViewById(R.id.count_uk_sync);
        kbCount = findViewById(R.id.count_kb_sync);

        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // totalCom is the company total reported for the user: with no company selected,
                // the session's user_T_Company; with one, tComData, which reads 0 until
                // fetchSyncCounts succeeds. With default data present, 3 reported and 2 local
                // starts startLocalSync, while 2 and 2 falls through to startCompanySync.
                int totalCom = 0;
                if (companyId.equals(""))
                    totalCom = prefs.getInt("user_T_Company", 0);
                else
                    totalCom = getSharedPreferences("AppDataSync", Context.MODE_PRIVATE).getInt("tComData", 0);
                // no default data yet: load it first, then missing companies, then the company data
                if (dbHelper.countDefaultData() == 0)
                    startDefaultSync();
                else if (totalCom > dbHelper.countCompanies(muId))
                    startLocalSync();
                else
                    startCompanySync();
            }
        });
        // A selected company is dropped when the user has no local company rows: SelectedCompany
        // is cleared, and the re-read returns "" because apply() updates the in-memory copy at
        // once. The online branch below then takes the no-company path.
        if (!companyId.isEmpty() && dbHelper.countCompanies(muId) == 0) {
            SharedPreferences.Editor spDel = getSharedPreferences("SelectedCompany", MODE_PRIVATE).edit();
            spDel.clear();
            spDel.apply();
            companyId = prefsCom.getString("companyId", "");
        }
        // Offline, nothing starts on its own: the totals stay cleared until the sync button is
        // pressed.
        if (isOnline) {
            if (!companyId.isEmpty()) {
                // With a company selected, totals are fetched first; without one, default data is
                // loaded only when none exists locally, and otherwise nothing starts until the
                // button is pressed.
                fetchSyncCounts(muId, companyId, "0");
            } else if (dbHelper.countDefaultData() == 0)
                startDefaultSync();
        }
    }

    /**
     * The queue is null when fetchSyncCounts never ran; otherwise its dispatchers are stopped as
     * the activity goes away.
     */
    @Override
    protected void onDestroy() {
        if (requestQueue != null)
            requestQueue.stop();
        super.onDestroy();
    }

    /**
     * The home (up) button opens Dashboard without finishing this activity; super still runs and
     * its result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            startActivity(new Intent(getBaseContext(), Dashboard.class));
            overridePendingTransition(R.anim.right_out, R.anim.right_in);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * retryCount rises before the next pass, so syncCompanyData receives 1 after the first page
     * and 2 after the second. Once above 0, it also makes showSyncProgress show the summary
     * instead of starting another pass.
     */
    @Override
    public void onPageSynced(String msg) {
        retryCount++;
        startCompanySync();
    }

    /**
     * The selected company is re-read from preferences instead of taken from the field.
     * startLocalSync runs again as long as the reported company total exceeds the local count,
     * e.g. 5 reported and 3 local; at 5 and 5 control passes to onSyncResult, which fetches totals
     * if a company is now selected.
     */
    @Override
    public void onCompaniesSynced(String msg) {
        companyId = getSharedPreferences("SelectedCompany", MODE_PRIVATE).getString("companyId", "");
        SharedPreferences prefs = getSharedPreferences("App_Session", MODE_PRIVATE);

        int totalCom = 0;
        if (companyId.equals(""))
            totalCom = prefs.getInt("user_T_Company", 0);
        else
            totalCom = getSharedPreferences("AppDataSync", Context.MODE_PRIVATE).getInt("tComData", 0);
        if (totalCom > dbHelper.countCompanies(muId))
            startLocalSync();
        else
            onSyncResult(getString(R.string.pro_sync_nca_msg));

    }

    /**
     * When a company is selected, every result ends in a fresh fetchSyncCounts, whose response
     * calls showSyncProgress to recount; with none selected, the overlay and the content are both
     * hidden.
     */
    @Override
    public void onSyncResult(String msg) {
        Snackbar.make(mainLayout, msg, Snackbar.LENGTH_SHORT).show();
        companyId = getSharedPreferences("SelectedCompany", MODE_PRIVATE).getString("companyId", "");
        if (!companyId.isEmpty()) {
            fetchSyncCounts(muId, companyId, "0");
        } else {
            dialogLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
        }
    }
}
