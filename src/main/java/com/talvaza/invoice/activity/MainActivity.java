/*
 * Builds the home screen from the local SQLite database: a navigation drawer whose header shows
 * the signed-in user and the selected company, a list of invoices that still have an unpaid
 * balance, and a bar chart that compares received payments with invoice totals for January to June
 * of the current year. onCreate does the work in order. It patches one table column, fills the
 * header from preferences, asks for overlay and storage permissions, builds the overdue list and
 * the chart for the company id in the SelectedCompany preferences, loads a banner ad, and uploads
 * the Firebase token when it differs from the stored one. The overdue list depends on the shared
 * fields tinvPayment and clName, which are overwritten for each invoice and must be read right
 * after they are set. Sign-out is offered in both the drawer and the toolbar menu. It clears the
 * session preference files and exits through ExitActivity, using the Google client that onStart
 * connects and onStop disconnects.
 */
package com.talvaza.invoice.activity;

import com.talvaza.invoice.helper.AppUrl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.talvaza.invoice.R;
import com.talvaza.invoice.clientmgmt.activity.ManageClient;
import com.talvaza.invoice.companymgmt.activity.ManageCompany;
import com.talvaza.invoice.database.InvoiceDb;
import com.talvaza.invoice.invoicemgmt.invoicehistory.activity.ManageInvoice;
import com.talvaza.invoice.invoicemgmt.invoicehistory.activity.NewInvoice;
import com.talvaza.invoice.invoicemgmt.invoicehistory.adapter.invoice.InvHistoryItem;
import com.talvaza.invoice.invoicemgmt.invoiceoverdue.OverdueItem;
import com.talvaza.invoice.invoicemgmt.invoiceoverdue.OverdueItemAdapter;
import com.talvaza.invoice.invoicemgmt.invoicepaymentrecord.adapter.InvPaymentItem;
import com.talvaza.invoice.notification.DeleteTokenService;
import com.talvaza.invoice.other.BarcharPopup;
import com.talvaza.invoice.other.JSONParserVolley;
import com.talvaza.invoice.other.Preferences;
import com.talvaza.invoice.pdfmgmt.activity.ManagePdf;
import com.talvaza.invoice.productmgmt.activity.ManageProduct;
import com.talvaza.invoice.quotationmgmt.quotationhistory.activity.ManageQuotation;
import com.talvaza.invoice.quotationmgmt.quotationhistory.activity.NewQuotation;
import com.talvaza.invoice.subscription.activity.Subscription;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Acts as its own Google API connection-failure listener, which shows the error in a toast, and as
 * the chart's selection listener, which attaches a marker popup when a bar is tapped.
 */
public class MainActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener, OnChartValueSelectedListener {
    //LinearLayout
    LinearLayout headerLinear_1, headerLinear_2, linSelectesCompany;
    //ImageView
    ImageView hdrCompLogo;
    //TextView
    TextView userName, userEmailId, hdrCompanyName;
    //View
    View view_1, view_2;
    //Navigation View
    private NavigationView navigationView;
    //RecyclerView
    List<OverdueItem> mOverdueInvItemList;
    /**
     * Rebuilt on each run of prepareItemForOverDueInvoice from every invoice stored for
     * stCompanyId.
     */
    List<InvHistoryItem> invHistoryArrayList;
    /**
     * Replaced for every invoice by InvoicePayAmountDetails and read only there, to add up that
     * invoice's payments.
     */
    List<InvPaymentItem> invPaymentArrayList;
    /**
     * Vertical, non-reversed layout for the overdue list.
     */
    RecyclerView.LayoutManager mOverdueInvLayoutManger;
    private RecyclerView mOverdueInvRecyclerview;
    /**
     * Built once in onCreate, after mOverdueInvItemList has been filled, so it starts out holding
     * every overdue item.
     */
    private OverdueItemAdapter mOverdueInvAdapter;
    //DB
    InvoiceDb invoiceDb;
    //String
    String firebaseKey, storagePath;
    /**
     * stCompanyId is empty when no company is selected. In that case the drawer header hides its
     * company row and the chart gets no entries. stCompanyName keeps the last non-null c_name read
     * for that id.
     */
    String stCompanyId = "", stCompanyName = "";
    /**
     * Client name of the invoice being handled in the overdue loop. It is reset before each
     * lookup, so an invoice whose client row is missing shows an empty name.
     */
    String clName = "";

    /**
     * tinvPayment is written by InvoicePayAmountDetails and read immediately afterwards, which is
     * why that call comes before the subtraction in the overdue loop. invAmt then holds the
     * invoice total minus its payments. The local invAmt inside the monthly total helpers shadows
     * this field and leaves it unchanged.
     */
    Double invAmt = 0.0, tinvPayment = 0.0;
    //Google API Client.
    private GoogleApiClient mGoogleApiClient;
    //int
    public static int navItemIndex;
    //File
    File sdnStorageDir;

    //bar chart
    float barWidth = 0.3f;
    /**
     * There are two bars per group, so getGroupWidth gives 2 × (0.3 + 0.05) + 0.3 = 1.0. Each
     * month therefore spans exactly one x unit, and changing any of these three values moves every
     * group and the axis maximum.
     */
    float barSpace = 0.05f;
    float groupSpace = 0.3f;

    /**
     * Grouped bar chart with two data sets per month, received payments and invoice totals, both
     * measured in thousands.
     */
    private BarChart invAmtDue;
    /**
     * Created in onCreate, registered in onResume and unregistered in onPause, so it receives
     * broadcasts only while this screen is in the foreground.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Static, so every instance of this activity shares it. It is created lazily on the
     * application context in firebaseKeyUpload.
     */
    private static com.android.volley.RequestQueue requestQueue;

    //Toolbar
    private Toolbar toolbar;
    //user ID
    String stUserId = "", stUserName = "", stUserEmailId = "";

    /**
     * Anchor view for the snackbars shown when a new invoice or quotation is requested before a
     * company has been selected.
     */
    RelativeLayout mainRel;
    /**
     * Header button that opens the company management screen.
     */
    ImageButton hdr_action;
    /**
     * Used by the toggle, by every navigation item and by onBackPressed to close the drawer.
     */
    private DrawerLayout drawer;


    /**
     * The order of steps matters here. setUpNavigationView needs toolbar and drawer already
     * assigned, and the overdue list and chart need invoiceDb and stCompanyId, which are set
     * earlier in this method.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialized before anything here reads the Facebook access token, which the logout
        // handlers check to choose their path.
        FacebookSdk.sdkInitialize(this);

        setContentView(R.layout.a_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        // Runs after setSupportActionBar, because the drawer toggle created there attaches to this
        // toolbar.
        setUpNavigationView();
        invoiceDb = new InvoiceDb(this);


        // Schema patch that runs on every start. It adds c_comgsttaxid to inv_manage_client when
        // the column is missing.
        SQLiteDatabase invDb = invoiceDb.getWritableDatabase();
        String table_name = "inv_manage_client";
        // sqlite_master lists existing tables. A zero count means the client table is absent and
        // the column check is skipped.
        String query = "select DISTINCT tbl_name from sqlite_master where tbl_name = '" + table_name + "'";
        Cursor cursor = invDb.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            String CheckQuery = "Select * from inv_manage_client";
            // The rows themselves are not used; the query is there so that getColumnIndex can
            // report -1 for a missing column. As a result the ALTER runs only once on a given
            // database.
            Cursor cur = invDb.rawQuery(CheckQuery, null); // <-- getting Cursor instead of Boolean
            int index = cur.getColumnIndex("c_comgsttaxid");
            cur.close();
            if (index == -1) {
                // Existing rows get NULL in the new TEXT column.
                invDb.execSQL("ALTER TABLE " + "inv_manage_client" + " ADD COLUMN " + "c_comgsttaxid" + " TEXT;");
            }
        }
        cursor.close();

        mainRel = findViewById(R.id.main_relative);

        // The navigation header is inflated from the layout as child 0, and all header views are
        // looked up inside it.
        View headerLayout = navigationView.getHeaderView(0);
        headerLinear_1 = headerLayout.findViewById(R.id.linear_1);
        userName = headerLayout.findViewById(R.id.user_name);
        userEmailId = headerLayout.findViewById(R.id.user_emailId);

        headerLinear_2 = headerLayout.findViewById(R.id.linear_2);
        linSelectesCompany = headerLayout.findViewById(R.id.lin_selected_company);

        hdrCompanyName = headerLayout.findViewById(R.id.hdr_company_name);

        view_1 = (View) headerLayout.findViewById(R.id.view_1);
        view_2 = (View) headerLayout.findViewById(R.id.view_2);

        hdrCompLogo = headerLayout.findViewById(R.id.hdr_comp_logo);

        hdr_action = headerLayout.findViewById(R.id.hdr_action);

        // App_Session holds the signed-in user's id, name and email. An empty name or email leaves
        // the header text from the layout in place.
        SharedPreferences prefs = getSharedPreferences("App_Session", MODE_PRIVATE);
        stUserId = prefs.getString("user_Id", "");
        stUserName = prefs.getString("user_Name", "");
        stUserEmailId = prefs.getString("user_Email", "");


        if (!stUserName.isEmpty()) {
            userName.setText(stUserName);
        }
        if (!stUserEmailId.isEmpty()) {
            userEmailId.setText(stUserEmailId);
        }

        // The selected company id is stored by other screens in SelectedCompany.
        SharedPreferences prefs1 = getSharedPreferences("SelectedCompany", MODE_PRIVATE);
        stCompanyId = prefs1.getString("companyId", "");

        // With no company selected, the header hides the company row and its two dividers and
        // shrinks to 120 dp. applyDimension converts that to pixels for the screen density, so at
        // density 2.0 it is 240 px.
        if (stCompanyId.isEmpty()) {
            view_1.setVisibility(View.GONE);
            linSelectesCompany.setVisibility(View.GONE);
            view_2.setVisibility(View.GONE);
            int imageHeightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources().getDisplayMetrics());
            headerLinear_1.getLayoutParams().height = imageHeightPx;
            headerLinear_1.requestLayout();
            headerLinear_2.setWeightSum(1.4f);
        }
        if (!stCompanyId.isEmpty()) {

            // If more than one row comes back, the last row with a non-null c_name supplies the
            // name.
            Cursor cur = invoiceDb.getCompanyDetailsByComId(stCompanyId);
            if (cur != null) {
                while (cur.moveToNext()) {

                    if (cur.getString(cur.getColumnIndex("c_name")) != null) {
                        stCompanyName = cur.getString(cur.getColumnIndex("c_name"));
                    }
                }
                cur.close();
            }
            if (!stCompanyName.isEmpty()) {
                // The first character of the upper-cased, trimmed name becomes the round letter
                // avatar, so "acme ltd" shows "A" next to the full name.
                String upperName = stCompanyName.toUpperCase().trim();
                String initial = String.valueOf(upperName.charAt(0));

                TextDrawable drawable1 = TextDrawable.builder()
                        .buildRound(initial, Color.parseColor("#03A9F4"));
                hdrCompanyName.setText(stCompanyName);
                hdrCompLogo.setImageDrawable(drawable1);
            } else {
                // A stored id that matched no named company is dropped from preferences, and the
                // header is collapsed exactly as in the no-selection case above.
                SharedPreferences.Editor editor = prefs1.edit();
                editor.clear();
                editor.commit();
                view_1.setVisibility(View.GONE);
                linSelectesCompany.setVisibility(View.GONE);
                view_2.setVisibility(View.GONE);
                int imageHeightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources().getDisplayMetrics());
                headerLinear_1.getLayoutParams().height = imageHeightPx;
                headerLinear_1.requestLayout();
                headerLinear_2.setWeightSum(1.4f);
            }
        }
        // Closes the drawer before opening the company screen, so the drawer is shut when the user
        // comes back.
        hdr_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawers();
                startActivity(new Intent(getApplicationContext(), ManageCompany.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });


        //Draw over other
        permissionToDrawOverlays();
        // Before Android 6.0 the storage permission is granted at install, so the app folder is
        // created at once. From 6.0 it is created here only if the permission is already held;
        // otherwise onRequestPermissionsResult creates it after the user grants it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // The folder path is the external storage root plus the app name. mkdirs also creates
            // missing parents, and its result is not checked.
            storagePath = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name);
            sdnStorageDir = new File(storagePath);
            if (!sdnStorageDir.isDirectory()) {
                sdnStorageDir.mkdirs();
            }
        } else {
            if (checkAndRequestPermissions()) {
                storagePath = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name);
                sdnStorageDir = new File(storagePath);
                if (!sdnStorageDir.isDirectory()) {
                    sdnStorageDir.mkdirs();
                }
            } else {
                // Runs the same check again, which issues one more system request while the
                // permission is still missing.
                checkAndRequestPermissions();
            }
        }


        //Recyclerview Over due date invoice
        mOverdueInvItemList = new ArrayList<>();
        // The list is filled synchronously before the adapter exists, so the first layout already
        // contains every overdue item.
        mOverdueInvRecyclerview = (RecyclerView) findViewById(R.id.overdue_rec_view);
        mOverdueInvLayoutManger = new LinearLayoutManager(MainActivity.this, LinearLayoutManager.VERTICAL, false);
        mOverdueInvRecyclerview.setLayoutManager(mOverdueInvLayoutManger);
        prepareItemForOverDueInvoice();
        mOverdueInvAdapter = new OverdueItemAdapter(MainActivity.this, mOverdueInvItemList);
        mOverdueInvRecyclerview.setAdapter(mOverdueInvAdapter);
        // Posted to the main thread and run 10 ms later. It makes the list visible after whatever
        // visibility the layout gave it at start.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mOverdueInvRecyclerview.setVisibility(View.VISIBLE);
            }
        }, 10);

        //bar chart Invoice Amount & Due Receive Amount
        invAmtDue = findViewById(R.id.inv_at_dueamt);
        // Tapping a bar calls onValueSelected, which attaches the marker popup.
        invAmtDue.setOnChartValueSelectedListener(this);

        // Zooming, scaling and the grid background are turned off, so the six month groups stay
        // fixed in place.
        invAmtDue.setDescription(null);
        invAmtDue.setPinchZoom(false);
        invAmtDue.setScaleEnabled(false);
        invAmtDue.setDrawBarShadow(false);
        invAmtDue.setDrawGridBackground(false);
        invAmtDue.setFitBars(true);
        invAmtDue.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // One label for each of the six month groups on the x axis.
        ArrayList<String> labels = new ArrayList<>();
        labels.add("Jan");
        labels.add("Feb");
        labels.add("Mar");
        labels.add("Apr");
        labels.add("May");
        labels.add("Jun");

        // One-entry label list that the left axis formatter uses further down.
        ArrayList<String> yvalues = new ArrayList<>();
        yvalues.add("");

        // financeList holds monthly received payments and expensesList holds monthly invoice
        // totals. Both stay empty when no company is selected, which gives an empty chart with
        // only its legend.
        ArrayList<BarEntry> financeList = new ArrayList<>();
        ArrayList<BarEntry> expensesList = new ArrayList<>();

        if (!stCompanyId.isEmpty()) {
            // Only the current calendar year is summed, so the chart always covers January to June
            // of this year.
            String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
            for (int i = 1; i <= 6; i++) {
                // Month i adds the current year's dates written "/0i/yyyy" (dd/MM/yyyy) to those
                // written "/i/yyyy" (a date picked in RecordPayment, d/M/yyyy); the leading "/" keeps
                // months 1 and 2 from matching November and December. The first set holds
                // payments ("Receive Amount") and the second holds invoice totals ("Invoice
                // Amount"). Both helpers return a numeric string in thousands, so parseDouble
                // always gets a number.
                String month = "/" + i + "/" + year, paddedMonth = "/0" + i + "/" + year;
                // For example, if month 3's padded dates sum to 1.5 and its unpadded dates to 0.7
                // (in thousands), the bar height is round(1.5 + 0.7, 1) = 2.2. The x value i is
                // temporary, because groupBars later moves each pair of bars into its group slot.
                financeList.add(new BarEntry((float) i, (float) round(Double.parseDouble(getInvoiceMnthPyTotalAmt(month))
                        + Double.parseDouble(getInvoiceMnthPyTotalAmt(paddedMonth)), 1)));
                expensesList.add(new BarEntry((float) i, (float) round(Double.parseDouble(getInvoiceMnthTotalAmt(month))
                        + Double.parseDouble(getInvoiceMnthTotalAmt(paddedMonth)), 1)));
            }
        }
        // The data set labels appear as the legend entries.
        BarDataSet financeBarSet = new BarDataSet(financeList, "Receive Amount");
        financeBarSet.setColor(Color.rgb(128, 202, 237));

        BarDataSet expensesBarSet = new BarDataSet(expensesList, "Invoice Amount");
        expensesBarSet.setColor(Color.RED);

        // The order of the data sets fixes the order inside each group: the payment bar comes
        // first, then the invoice bar.
        BarData barData = new BarData(financeBarSet, expensesBarSet);
        // Bar values are not drawn; the marker popup on tap is the only place a value appears.
        barData.setDrawValues(false);

        invAmtDue.setData(barData);

        // The bar width has to be set before groupBars, which uses it to lay out each group.
        invAmtDue.getBarData().setBarWidth(barWidth);
        invAmtDue.getXAxis().setAxisMinimum(0f);
        // The axis maximum is one group width times six months: 1.0 × 6 = 6.
        invAmtDue.getXAxis().setAxisMaximum(invAmtDue.getBarData().getGroupWidth(groupSpace, barSpace) * 6 + 0f);
        // Starts the first group at x = 0 to match the axis minimum. Group k (counting from 0)
        // spans k to k + 1, with bars placed inside it using the spacing fields.
        invAmtDue.groupBars(0f, groupSpace, barSpace);
        // Redraws the chart with the grouped data.
        invAmtDue.invalidate();

        Legend legend = invAmtDue.getLegend();
        // The legend sits below the chart on the left, with 10-unit text and swatches.
        legend.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        legend.setTextSize(10);
        legend.setFormSize(10);
        legend.setTextColor(Color.BLACK);
        legend.setYOffset(10);
        legend.setXOffset(0);
        legend.setYEntrySpace(15);

        XAxis xAxis = invAmtDue.getXAxis();
        // With a granularity of 1 and centered labels, each 1.0-wide group gets one month label in
        // its middle.
        xAxis.setLabelCount(6, false);
        xAxis.setGranularity(1f);
        xAxis.setGranularityEnabled(true);
        xAxis.setCenterAxisLabels(true);
        xAxis.setDrawGridLines(false);
        // Restates the maximum computed above, six groups of width 1.0.
        xAxis.setAxisMaximum(6);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setValueFormatter(new IndexAxisValueFormatter(labels));

        // Only the left axis is shown.
        invAmtDue.getAxisRight().setEnabled(false);

        YAxis leftAxis = invAmtDue.getAxisLeft();
        leftAxis.setLabelCount(6, false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGranularityEnabled(true);
        leftAxis.setCenterAxisLabels(true);
        // A granularity of 20 keeps left-axis steps at least 20 apart, which is 20 thousand in the
        // units of the bars.
        leftAxis.setGranularity(20f);
        // The axis starts at zero, and spaceTop adds 10 percent headroom above the tallest bar.
        leftAxis.setAxisMinimum(0);
        leftAxis.setSpaceTop(10f);
        // This false overrides the true set a few lines above, so the left axis draws no
        // horizontal grid lines.
        leftAxis.setDrawGridLines(false);
        leftAxis.setEnabled(true);
        leftAxis.setValueFormatter(new IndexAxisValueFormatter(yvalues));

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The ads SDK is initialized with the app id from resources right before the banner
        // request is sent.
        MobileAds.initialize(getApplicationContext(), getString(R.string.ad_id));
        mAdView.loadAd(adRequest);

        // App-wide preference singleton that stores the last installed version code.
        Preferences pref = Preferences.getInstance(MainActivity.this);
        // Check for new version code for Firebase token
        try {
            // versionCode of the installed package. When it differs from the stored value,
            // DeleteTokenService is started and the new code is stored, so this runs once for each
            // installed version.
            int versionCode = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            if (pref.getVersionCode() != versionCode) {
                System.out.println("Version code changed");
                MainActivity.this.startService(new Intent(MainActivity.this, DeleteTokenService.class));
                pref.setVersionCode(versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for the app's own package, and the exception is only logged.
            e.printStackTrace();
        }

        // Acts only on the "registrationComplete" action, which subscribes this device to the
        // "global" topic.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Subscribe to the global topic once registration completes
                if (intent.getAction().equals("registrationComplete")) {
                    FirebaseMessaging.getInstance().subscribeToTopic("global");
                }
            }
        };
        //Getting current firebase token and upload to server
        firebaseKey = FirebaseInstanceId.getInstance().getToken();

        // FirebaseData keeps the last token this screen uploaded.
        SharedPreferences prefs2 = getSharedPreferences("FirebaseData", MODE_PRIVATE);
        String fbId = prefs2.getString("firebaseKey", "");

        // Uploads only when the current token differs from the stored one. The new token is stored
        // right away, before the request finishes. If the request fails, firebaseKeyUpload's error
        // handler removes it again, so the upload is retried on the next start.
        if (!fbId.equals(firebaseKey)) {
            firebaseKeyUpload();
            SharedPreferences.Editor editor = prefs2.edit();
            editor.putString("firebaseKey", firebaseKey);
            editor.commit();

        }
    }

    /**
     * Returns, as a string, the sum of inv_t_amount over the selected company's invoices whose
     * inv_date contains the given fragment, divided by 1000 and rounded to one decimal. getInt
     * reads the sum as a whole number, so a sum of 12345 becomes 12.345 and then round gives
     * "12.3". If the table has no rows at all, it returns "0" without running the search.
     */
    private String getInvoiceMnthTotalAmt(String searchQuery) {
        Cursor cursor = null;
        String sql = "SELECT SUM(inv_t_amount) FROM 'inv_manage_history' WHERE inv_date  LIKE ? AND com_id = ?";
        SQLiteDatabase db = invoiceDb.getWritableDatabase();
        // Counts every row in the table, whatever company it belongs to.
        Cursor ss = db.rawQuery("SELECT count(*) FROM " + "inv_manage_history", null);
        ss.moveToFirst();
        int icount = ss.getInt(0);
        ss.close();
        if (icount > 0) {
            // The % on both sides match the fragment anywhere in the stored date. The fragment and
            // the company id are passed as bound arguments.
            cursor = db.rawQuery(sql, new String[]{"%" + searchQuery + "%", stCompanyId});
            String finalResult = "0";
            if (cursor.moveToFirst()) {
                Double invAmt = Double.parseDouble(String.valueOf(cursor.getInt(0))) / 1000;
                finalResult = String.valueOf(round(invAmt, 1));
            }
            cursor.close();
            return finalResult;
        } else {
            String finalResult = "0";
            return finalResult;
        }
    }

    /**
     * Does the same work as getInvoiceMnthTotalAmt for payments: it sums inv_p_amount over
     * inv_payment_history rows whose inv_p_date contains the fragment, and returns thousands
     * rounded to one decimal, or "0" when the table is empty.
     */
    private String getInvoiceMnthPyTotalAmt(String searchQuery) {
        Cursor cursor = null;
        String sql = "SELECT SUM(inv_p_amount) FROM 'inv_payment_history' WHERE inv_p_date  LIKE ? AND com_id = ?";
        SQLiteDatabase db = invoiceDb.getWritableDatabase();
        Cursor ss = db.rawQuery("SELECT count(*) FROM " + "inv_payment_history", null);
        ss.moveToFirst();
        int icount = ss.getInt(0);
        ss.close();
        if (icount > 0) {
            cursor = db.rawQuery(sql, new String[]{"%" + searchQuery + "%", stCompanyId});
            String finalResult = "0";
            if (cursor.moveToFirst()) {
                Double invAmt = Double.parseDouble(String.valueOf(cursor.getInt(0))) / 1000;
                finalResult = String.valueOf(round(invAmt, 1));
            }
            cursor.close();
            return finalResult;
        } else {
            String finalResult = "0";
            return finalResult;
        }
    }
    /**
     * For each invoice of the selected company, adds up its payments, subtracts them from the
     * invoice total and lists the invoice when the remainder is not zero. For example, a total of
     * "$1,250.50" becomes 1250.5, and payments of 1000 leave 250.5, so the invoice is listed. A
     * fully paid invoice leaves 0.0 and is skipped. An overpaid invoice leaves a negative
     * remainder and is listed.
     */
    private void prepareItemForOverDueInvoice() {
        SQLiteDatabase db = invoiceDb.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT count(*) FROM inv_manage_history ", null);
        cursor.moveToFirst();
        int icount = cursor.getInt(0);
        cursor.close();
        if (icount > 0) {
            // A copy of every invoice stored for stCompanyId.
            invHistoryArrayList = new ArrayList<>((invoiceDb.getAllInvoiceHistory(stCompanyId)));

            for (InvHistoryItem invhistoryitems : invHistoryArrayList) {
                // Must come before the subtraction, because it resets tinvPayment and then fills
                // it for this invoice id.
                InvoicePayAmountDetails(String.valueOf(invhistoryitems.getId()));
                // The regex keeps only digits and dots, so currency symbols, spaces and thousands
                // separators are removed before parsing.
                invAmt = Double.valueOf(invhistoryitems.getInvHistoryTotalAmount().replaceAll("[^.0-9]", ""));
                invAmt = invAmt - tinvPayment;
                // Reset per invoice: an invoice whose client row is gone shows no name instead of
                // the previous invoice's client.
                clName = "";
                // If the lookup returns several rows, the name from the last one is kept.
                Cursor cu = invoiceDb.getSingleClientDetailsById(invhistoryitems.getInvHistoryCliId());
                if (cu != null) {
                    while (cu.moveToNext()) {
                        clName = cu.getString(cu.getColumnIndex("c_name"));
                    }
                    cu.close();
                }
                // The remainder is compared after rounding to two places, so anything smaller than
                // 0.005 in size counts as paid. For example, 0.004 becomes 0.4, Math.round gives
                // 0, and the result prints as "0.0".
                if (!String.valueOf(round(invAmt, 2)).equals("0.0")) {
                    // The item carries the original total string together with the unrounded
                    // remainder, the currency and the client name.
                    OverdueItem mOverduebItem1 = new OverdueItem(String.valueOf(invhistoryitems.getId()), invhistoryitems.getInvHistoryComId(), invhistoryitems.getInvHistoryTotalAmount(), String.valueOf(invAmt), invhistoryitems.getInvHistoryCurrency(), clName);
                    mOverdueInvItemList.add(mOverduebItem1);
                }
            }
        }
    }

    /**
     * Resets tinvPayment to 0, then adds every payment amount recorded for the given invoice id,
     * with non-digit, non-dot characters removed before parsing. An empty payment table leaves it
     * at 0. The caller reads the field straight after this returns.
     */
    private void InvoicePayAmountDetails(String stpayInvoiceId) {
        tinvPayment = 0.0;
        SQLiteDatabase db = invoiceDb.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT count(*) FROM inv_payment_history ", null);
        cursor.moveToFirst();
        int icount = cursor.getInt(0);
        cursor.close();
        if (icount > 0) {
            // Payments are looked up by invoice id only.
            invPaymentArrayList = new ArrayList<>((invoiceDb.getAllInvoicePaymentDetails(stpayInvoiceId)));
            for (InvPaymentItem invpayhistoryitems : invPaymentArrayList) {
                tinvPayment = tinvPayment + Double.parseDouble(invpayhistoryitems.getInvPaymentAmount().replaceAll("[^.0-9]", ""));
            }
        }
    }

    /**
     * Connects each drawer menu item to its screen or action and creates the hamburger toggle.
     * Each handled item closes the drawer before it acts.
     */
    private void setUpNavigationView() {
        //Setting Navigation View Item Selection Listener to handle the item click of the navigation menu
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            // This method will trigger on item Click of navigation menu
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                navigationView.getMenu();
                //Check to see which item was being clicked and perform appropriate action
                switch (menuItem.getItemId()) {
                    // Screens are started from the application context, with a slide-in
                    // transition.
                    case R.id.nav_manage_client:
                        drawer.closeDrawers();
                        startActivity(new Intent(getApplicationContext(), ManageClient.class));
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        return true;
                    case R.id.nav_manage_company:

                        drawer.closeDrawers();
                        startActivity(new Intent(getApplicationContext(), ManageCompany.class));
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        return true;
                    case R.id.nav_manage_product:

                        drawer.closeDrawers();
                        startActivity(new Intent(getApplicationContext(), ManageProduct.class));
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        return true;
                    case R.id.nav_manage_invoice:
                        drawer.closeDrawers();
                        startActivity(new Intent(getApplicationContext(), ManageInvoice.class));
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        return true;
                    case R.id.nav_manage_quotation:
                        drawer.closeDrawers();
                        startActivity(new Intent(getApplicationContext(), ManageQuotation.class));
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        return true;

                    case R.id.nav_invoice_pro:
                        drawer.closeDrawers();
                        // The pro screen is Subscription (ManageCompany sends the same upsell there).
                        startActivity(new Intent(getBaseContext(), Subscription.class));
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        return true;
                    case R.id.nav_old_pdf:
                        drawer.closeDrawers();
                        startActivity(new Intent(getApplicationContext(), ManagePdf.class));
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        return true;
                    case R.id.nav_about_us:
                        drawer.closeDrawers();
                        startActivity(new Intent(getBaseContext(), AboutUs.class));
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        return true;
                    // Opens the popup for choosing between a new invoice and a new estimate or
                    // quotation.
                    case R.id.nav_help:
                        drawer.closeDrawers();
                        // set popup to the activity.
                        helpInvEstQut(MainActivity.this);
                        return true;
                    case R.id.nav_rate:
                        drawer.closeDrawers();
                        // A market: URI opens the store listing for this app's own package.
                        Intent rate = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                        startActivity(rate);
                        return true;
                    case R.id.nav_share:
                        drawer.closeDrawers();
                        // Plain-text share of a store link built from the package name, shown
                        // through a chooser titled "Sharing via".
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                        share.putExtra(Intent.EXTRA_TEXT, "Let me recommend you this application :\n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
                        startActivity(Intent.createChooser(share, "Sharing via"));
                        return true;
                    // This is the home screen, so the item only closes the drawer.
                    case R.id.nav_home:
                        drawer.closeDrawers();

                        return true;
                    // All three sign-out paths clear the same three preference files
                    // (SelectedCompany, InvGstDetails and App_Session) and then exit through
                    // ExitActivity. The dialog cannot be dismissed by tapping outside it, only by
                    // Yes or No.
                    case R.id.nav_logout:
                        drawer.closeDrawers();
                        //Add a dialog here that asks the user to confirm the logout request
                        AlertDialog.Builder logout_alert = new AlertDialog.Builder(MainActivity.this);
                        logout_alert.setCancelable(false);
                        logout_alert.setMessage("Are You Sure!!");
                        logout_alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // A current Facebook access token marks a Facebook login, which
                                // also gets a Facebook logout. Any other session takes the Google
                                // branch.
                                if (AccessToken.getCurrentAccessToken() != null) {
                                    SharedPreferences prefs = getSharedPreferences("SelectedCompany", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.clear();
                                    editor.commit();

                                    SharedPreferences prefs2 = getSharedPreferences("InvGstDetails", MODE_PRIVATE);
                                    SharedPreferences.Editor editor1 = prefs2.edit();
                                    editor1.clear();
                                    editor1.commit();

                                    SharedPreferences prefs1 = getSharedPreferences("App_Session", MODE_PRIVATE);
                                    SharedPreferences.Editor editor2 = prefs1.edit();
                                    editor2.clear();
                                    editor2.commit();

                                    LoginManager.getInstance().logOut();
                                    // Finally we close all Activities and exit the application.
                                    ExitActivity.exitApplication(MainActivity.this);
                                } else {
                                    // mGoogleApiClient is created and connected in onStart. While
                                    // it is connected, the Google account is signed out first, and
                                    // preferences are cleared only if that succeeds; a failed
                                    // sign-out leaves the app open and the session intact.
                                    if (mGoogleApiClient.isConnected()) {
                                        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
                                            @Override
                                            public void onResult(Status status) {
                                                if (status.isSuccess()) {
                                                    SharedPreferences prefs = getSharedPreferences("SelectedCompany", MODE_PRIVATE);
                                                    SharedPreferences.Editor editor = prefs.edit();
                                                    editor.clear();
                                                    editor.commit();

                                                    SharedPreferences prefs2 = getSharedPreferences("InvGstDetails", MODE_PRIVATE);
                                                    SharedPreferences.Editor editor1 = prefs2.edit();
                                                    editor1.clear();
                                                    editor1.commit();

                                                    SharedPreferences prefs1 = getSharedPreferences("App_Session", MODE_PRIVATE);
                                                    SharedPreferences.Editor editor2 = prefs1.edit();
                                                    editor2.clear();
                                                    editor2.commit();

                                                    // Finally we close all Activities and exit the application.
                                                    ExitActivity.exitApplication(MainActivity.this);
                                                }
                                            }
                                        });
                                    } else {
                                        // With no connected client there is no Google sign-out
                                        // call; the local session is cleared and the app exits.
                                        SharedPreferences prefs = getSharedPreferences("SelectedCompany", MODE_PRIVATE);
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.clear();
                                        editor.commit();

                                        SharedPreferences prefs2 = getSharedPreferences("InvGstDetails", MODE_PRIVATE);
                                        SharedPreferences.Editor editor1 = prefs2.edit();
                                        editor1.clear();
                                        editor1.commit();

                                        SharedPreferences prefs1 = getSharedPreferences("App_Session", MODE_PRIVATE);
                                        SharedPreferences.Editor editor2 = prefs1.edit();
                                        editor2.clear();
                                        editor2.commit();

                                        // Finally we close all Activities and exit the application.
                                        ExitActivity.exitApplication(MainActivity.this);
                                    }
                                }
                            }
                        });
                        logout_alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        // Create the logout AlertDialog to notify the user
                        AlertDialog logoutDialog = logout_alert.create();
                        logoutDialog.show();
                        return true;

                    default:
                        // Unlisted items reset navItemIndex, which onCreateOptionsMenu checks
                        // before inflating the toolbar menu.
                        navItemIndex = 0;
                        return true;
                }
            }
        });
        // Both overrides only call the superclass, so the toggle behaves as the default drawer
        // indicator.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.openDrawer, R.string.closeDrawer) {
            @Override
            public void onDrawerClosed(View drawerView) {
                // Code here will be triggered once the drawer closes
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Code here will be triggered once the drawer open
                super.onDrawerOpened(drawerView);
            }
        };
        //Setting the actionbarToggle to drawer layout
        drawer.setDrawerListener(actionBarDrawerToggle);
        // Sync the drawer indicator with the drawer state
        actionBarDrawerToggle.syncState();
    }

    /**
     * Inflates the toolbar menu only while navItemIndex is 0, and returns true either way. The
     * posted runnable runs after the menu's action views exist. It finds the sign-out view and
     * gives it a long-click listener that returns false, so a long press is not consumed there.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        if (navItemIndex == 0) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_main, menu);
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    View signoutItem = findViewById(R.id.user_signout);
                    if (signoutItem != null) {
                        signoutItem.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                return false;
                            }
                        });
                    }
                }
            });
        }
        return true;
    }

    /**
     * The sign-out item repeats the drawer's logout flow. The new-invoice item requires a selected
     * company.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.user_signout) {
            AlertDialog.Builder logout_alert = new AlertDialog.Builder(MainActivity.this);
            logout_alert.setCancelable(false);
            logout_alert.setMessage("Are You Sure!!");
            logout_alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    if (AccessToken.getCurrentAccessToken() != null) {
                        SharedPreferences prefs = getSharedPreferences("SelectedCompany", MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.clear();
                        editor.commit();

                        SharedPreferences prefs2 = getSharedPreferences("InvGstDetails", MODE_PRIVATE);
                        SharedPreferences.Editor editor1 = prefs2.edit();
                        editor1.clear();
                        editor1.commit();

                        SharedPreferences prefs1 = getSharedPreferences("App_Session", MODE_PRIVATE);
                        SharedPreferences.Editor editor2 = prefs1.edit();
                        editor2.clear();
                        editor2.commit();

                        LoginManager.getInstance().logOut();
                        // Finally we close all Activities and exit the application.
                        ExitActivity.exitApplication(MainActivity.this);
                    } else {
                        if (mGoogleApiClient.isConnected()) {
                            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
                                @Override
                                public void onResult(Status status) {
                                    if (status.isSuccess()) {
                                        SharedPreferences prefs = getSharedPreferences("SelectedCompany", MODE_PRIVATE);
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.clear();
                                        editor.commit();

                                        SharedPreferences prefs2 = getSharedPreferences("InvGstDetails", MODE_PRIVATE);
                                        SharedPreferences.Editor editor1 = prefs2.edit();
                                        editor1.clear();
                                        editor1.commit();

                                        SharedPreferences prefs1 = getSharedPreferences("App_Session", MODE_PRIVATE);
                                        SharedPreferences.Editor editor2 = prefs1.edit();
                                        editor2.clear();
                                        editor2.commit();

                                        // Finally we close all Activities and exit the application.
                                        ExitActivity.exitApplication(MainActivity.this);
                                    }
                                }
                            });
                        } else {
                            SharedPreferences prefs = getSharedPreferences("SelectedCompany", MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.clear();
                            editor.commit();

                            SharedPreferences prefs2 = getSharedPreferences("InvGstDetails", MODE_PRIVATE);
                            SharedPreferences.Editor editor1 = prefs2.edit();
                            editor1.clear();
                            editor1.commit();

                            SharedPreferences prefs1 = getSharedPreferences("App_Session", MODE_PRIVATE);
                            SharedPreferences.Editor editor2 = prefs1.edit();
                            editor2.clear();
                            editor2.commit();

                            // Finally we close all Activities and exit the application.
                            ExitActivity.exitApplication(MainActivity.this);
                        }
                    }
                }
            });

            logout_alert.setNegativeButton("No", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    dialog.cancel();

                }

            });

            // Create the logout AlertDialog to notify the user

            AlertDialog logoutDialog = logout_alert.create();

            logoutDialog.show();
            return true;
        } else if (id == R.id.menu_invoice) {
            // A non-empty "position" in SelectedCompany counts as a chosen company here. It is
            // empty after logout, because logout clears that file.
            SharedPreferences prefs = getSharedPreferences("SelectedCompany", MODE_PRIVATE);
            String stPosition = prefs.getString("position", "");

            if (stPosition.isEmpty()) {
                Snackbar.make(mainRel, "Before create new invoice, Please add company & Select Company", Snackbar.LENGTH_LONG).show();
            } else {
                // Clears the previous invoice's draft state so that NewInvoice starts blank. Date
                // format, save-and-continue, edit data, selected client and GST visibility are
                // wiped entirely, while in InvGstDetails only the four per-invoice keys are
                // removed and the rest are kept.
                SharedPreferences prefs1 = getSharedPreferences("InvDateFormat", MODE_PRIVATE);
                SharedPreferences.Editor editor1 = prefs1.edit();
                editor1.clear();
                editor1.apply();

                SharedPreferences prefs2 = getSharedPreferences("SaveAndContinue", MODE_PRIVATE);
                SharedPreferences.Editor editor2 = prefs2.edit();
                editor2.clear();
                editor2.apply();

                SharedPreferences prefs4 = getSharedPreferences("ManageInvoiceData", MODE_PRIVATE);
                SharedPreferences.Editor editor4 = prefs4.edit();
                editor4.clear();
                editor4.commit();

                SharedPreferences prefs5 = getSharedPreferences("SelectedClient", MODE_PRIVATE);
                SharedPreferences.Editor editor5 = prefs5.edit();
                editor5.clear();
                editor5.commit();

                SharedPreferences prefs6 = getSharedPreferences("GstVisibilty", MODE_PRIVATE);
                SharedPreferences.Editor editor6 = prefs6.edit();
                editor6.clear();
                editor6.commit();

                SharedPreferences prefs7 = getSharedPreferences("InvGstDetails", MODE_PRIVATE);
                SharedPreferences.Editor editor7 = prefs7.edit();
                editor7.remove("invNo");
                editor7.remove("invPoSo");
                editor7.remove("invDate");
                editor7.remove("invPaymentDate");
                editor7.commit();

                startActivity(new Intent(getBaseContext(), NewInvoice.class));
                overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
            }
        }
        // Both handled and unhandled items reach the superclass call.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a new GoogleApiClient with email sign-in on every start and connects it. onStop
     * disconnects it, so the logout code sees isConnected() as true only while the connection is
     * up.
     */
    @Override
    protected void onStart() {
        super.onStart();
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        mGoogleApiClient.connect();
    }

    // The receiver built in onCreate listens only while this screen is shown (it was never
    // registered, so the "global" topic was never subscribed).
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister call in onPause.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("registrationComplete"));
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause, matching the registration in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disconnects only a connected client; the next onStart builds a fresh one.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Shows the connection result's error message in a short toast.
        Toast.makeText(MainActivity.this, connectionResult.getErrorMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * The first back press closes an open drawer. Otherwise a dialog that cannot be cancelled asks
     * for confirmation, and Yes exits through ExitActivity.
     */
    @Override
    public void onBackPressed() {
        // Close the drawer first if it is open
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawers();
            return;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // Setting Dialog Message
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage("Do you want to Exit?");

        // Setting Positive "Yes" Button
        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Finally we close all Activities and exit the application.
                ExitActivity.exitApplication(MainActivity.this);
            }
        });

        // Setting Negative "NO" Button
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Showing Alert Message
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Request code for the storage permission. It is also passed when the app settings page is
     * opened from the permission handler.
     */
    private static final int MY_PERMISSIONS_REQUEST_ACCOUNTS = 1;

    /**
     * Returns true when write storage is already granted. Otherwise it starts the system request
     * and returns false, and the user's answer arrives in onRequestPermissionsResult with code 1.
     */
    private boolean checkAndRequestPermissions() {
        int storagePermission = ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<String>();

        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(WRITE_EXTERNAL_STORAGE);

        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MY_PERMISSIONS_REQUEST_ACCOUNTS);
            return false;
        }
        return true;
    }

    /**
     * The storage entry defaults to 0, which equals PERMISSION_GRANTED, and is then overwritten
     * with the real results. An empty results array, as with a cancelled request, leaves
     * everything untouched.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCOUNTS: {

                Map<String, Integer> perms = new HashMap<>();

                perms.put(WRITE_EXTERNAL_STORAGE, 0);

                if (grantResults.length > 0) {
                    // permissions and grantResults are parallel arrays, so each name is mapped to
                    // its own result.
                    for (int i = 0; i < permissions.length; i++)

                        perms.put(permissions[i], grantResults[i]);

                    // 0 is PERMISSION_GRANTED, so the app folder is created here just as in
                    // onCreate.
                    if (perms.get(WRITE_EXTERNAL_STORAGE) == 0) {

                        storagePath = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name);
                        sdnStorageDir = new File(storagePath);
                        if (!sdnStorageDir.isDirectory()) {
                            sdnStorageDir.mkdirs();
                        }
                    } else {
                        // The user denied the request but can still be asked. The dialog explains
                        // why, and its OK button asks again.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
                            showDialogOK("Storage Permission required for this app", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    switch (which) {

                                        case DialogInterface.BUTTON_POSITIVE:

                                            checkAndRequestPermissions();

                                            break;

                                    }

                                }

                            });

                        }

                        //permission is denied (and never ask again is  checked)
                        //shouldShowRequestPermissionRationale will return false
                        else {

                            // Opens this app's system settings page so the permission can be
                            // turned on by hand. onActivityResult does not act on request code 1.
                            Toast.makeText(this, "Enable permissions", Toast.LENGTH_LONG).show();

                            //proceed to settings to enable permissions

                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, 1);

                        }

                    }

                }

            }

        }

    }

    /**
     * Dialog with only an OK button. The caller's listener decides what OK does.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {

        new AlertDialog.Builder(MainActivity.this)

                .setMessage(message)

                .setPositiveButton("OK", okListener)

                .create()

                .show();

    }

    /**
     * Removes dots and commas, splits on single spaces and joins the first character of each
     * piece, so "Acme Trading Co." gives "ATC".
     */
    public String getFirstLetters(String str) {
        String[] strArray = str.replaceAll("[.,]", "").split(" ");
        StringBuilder builder = new StringBuilder();
        for (String s : strArray) {
            builder.append(s.charAt(0));
        }
        return builder.toString();
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        // Builds a fresh BarcharPopup on every selection and sets it as the chart marker, which
        // the chart then draws at the highlighted bar.
        BarcharPopup mv = new BarcharPopup(getBaseContext(), R.layout.barchart_menu);
        invAmtDue.setMarker(mv);
    }

    /**
     * Clearing a selection needs no action; the marker stays set on the chart.
     */
    @Override
    public void onNothingSelected() {

    }

    /**
     * Posts the user id and current Firebase token as form fields. The "error" value in the
     * response is read but not acted on. On a network error the stored token is cleared so the
     * next start uploads it again.
     */
    private void firebaseKeyUpload() {
        // The endpoint URL is built from three AppUrl parts and sent as a form POST.
        StringRequest postRequest = new StringRequest(Request.Method.POST, AppUrl.Base_Url + AppUrl.Api + AppUrl.Update_Firebase_Key,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        // JSONParserVolley turns the response body into a JSONObject.
                        JSONObject jsonObj = new JSONParserVolley(response).JSONParseVolley();
                        // Check Error msg
                        try {
                            // getString throws JSONException when the key is missing, and that
                            // exception is only logged.
                            jsonObj.getString("error");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        getSharedPreferences("FirebaseData", MODE_PRIVATE).edit().remove("firebaseKey").apply();
                    }
                }
        ) {
            // Volley calls getParams when it builds the body, so the user id and token are read as
            // they stand at that moment and sent form-encoded.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", stUserId);
                params.put("apikey", firebaseKey);
                return params;
            }

        };
        // One request queue, on the application context, serves every upload.
        if (requestQueue == null) {
            // Created only on the first upload; later uploads are added to the same queue.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(postRequest);
    }

    /**
     * Shows a centered, full-width popup with two radio options. The estimate or quotation option
     * starts NewQuotation and the invoice option starts NewInvoice, each after clearing the
     * previous document's drafts and the InvEstQuoHelpdetails file. Both options need a selected
     * company, and that check uses "position" as read once when the popup opens.
     */
    private PopupWindow helpInvEstQut(Context context) {
        SharedPreferences prefs2 = getSharedPreferences("SelectedCompany", MODE_PRIVATE);
        final String stPosition = prefs2.getString("position", "");


        final PopupWindow popUp = new PopupWindow(context);
        View layout = View.inflate(context, R.layout.inv_est_quo_helpoption, null);
        popUp.setContentView(layout);

        popUp.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        popUp.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

        // Being focusable lets the popup take key events. Outside touches are not treated as
        // touches outside the popup.
        popUp.setTouchable(true);
        popUp.setFocusable(true);
        popUp.setOutsideTouchable(false);

        popUp.setAnimationStyle(R.style.Animation);
        // Shown at the center of the window with the custom animation style.
        popUp.showAtLocation(layout, Gravity.CENTER, 0, 0);

        //radio button
        RadioGroup gender_radioGroup = layout.findViewById(R.id.inv_est_quo_radioGroup);
        gender_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == R.id.est_quo_radio) {
                    // Without a company, only a snackbar is shown and no preference is touched.
                    if (stPosition.isEmpty()) {
                        Snackbar.make(mainRel, "Before create new invoice, Please add company & Select Company", Snackbar.LENGTH_LONG).show();
                    } else {
                        // Resets quotation draft state: date format, save-and-continue, edit data,
                        // selected client and GST visibility are cleared entirely.
                        SharedPreferences prefs1 = getSharedPreferences("EstQuoDateFormat", MODE_PRIVATE);
                        SharedPreferences.Editor editor1 = prefs1.edit();
                        editor1.clear();
                        editor1.apply();

                        SharedPreferences prefs2 = getSharedPreferences("QuoSaveAndContinue", MODE_PRIVATE);
                        SharedPreferences.Editor editor2 = prefs2.edit();
                        editor2.clear();
                        editor2.apply();

                        SharedPreferences prefs4 = getSharedPreferences("ManageQuotationData", MODE_PRIVATE);
                        SharedPreferences.Editor editor4 = prefs4.edit();
                        editor4.clear();
                        editor4.commit();

                        SharedPreferences prefs5 = getSharedPreferences("QuoSelectedClient", MODE_PRIVATE);
                        SharedPreferences.Editor editor5 = prefs5.edit();
                        editor5.clear();
                        editor5.commit();

                        SharedPreferences prefs6 = getSharedPreferences("QuoGstVisibilty", MODE_PRIVATE);
                        SharedPreferences.Editor editor6 = prefs6.edit();
                        editor6.clear();
                        editor6.commit();

                        SharedPreferences prefs7 = getSharedPreferences("QuoGstDetails", MODE_PRIVATE);
                        SharedPreferences.Editor editor7 = prefs7.edit();
                        // Only the four per-quotation keys are removed from QuoGstDetails; the
                        // other keys are kept.
                        editor7.remove("quoSrNum");
                        editor7.remove("quoPoSo");
                        editor7.remove("quoDate");
                        editor7.remove("quoExpireson");
                        editor7.commit();

                        SharedPreferences pref = getSharedPreferences("InvEstQuoHelpdetails", MODE_PRIVATE);
                        SharedPreferences.Editor editr = pref.edit();
                        editr.clear();
                        editr.commit();

                        startActivity(new Intent(getBaseContext(), NewQuotation.class));
                        overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                    }
                } else if (checkedId == R.id.inv_radio) {
                    if (stPosition.isEmpty()) {
                        Snackbar.make(mainRel, "Before create new invoice, Please add company & Select Company", Snackbar.LENGTH_LONG).show();
                    } else {
                        // Clears the same invoice draft state as the toolbar's new-invoice action,
                        // so both entry points start NewInvoice from the same blank state.
                        SharedPreferences prefs1 = getSharedPreferences("InvDateFormat", MODE_PRIVATE);
                        SharedPreferences.Editor editor1 = prefs1.edit();
                        editor1.clear();
                        editor1.apply();

                        SharedPreferences prefs2 = getSharedPreferences("SaveAndContinue", MODE_PRIVATE);
                        SharedPreferences.Editor editor2 = prefs2.edit();
                        editor2.clear();
                        editor2.apply();

                        SharedPreferences prefs4 = getSharedPreferences("ManageInvoiceData", MODE_PRIVATE);
                        SharedPreferences.Editor editor4 = prefs4.edit();
                        editor4.clear();
                        editor4.commit();

                        SharedPreferences prefs5 = getSharedPreferences("SelectedClient", MODE_PRIVATE);
                        SharedPreferences.Editor editor5 = prefs5.edit();
                        editor5.clear();
                        editor5.commit();

                        SharedPreferences prefs6 = getSharedPreferences("GstVisibilty", MODE_PRIVATE);
                        SharedPreferences.Editor editor6 = prefs6.edit();
                        editor6.clear();
                        editor6.commit();

                        SharedPreferences prefs7 = getSharedPreferences("InvGstDetails", MODE_PRIVATE);
                        SharedPreferences.Editor editor7 = prefs7.edit();
                        editor7.remove("invNo");
                        editor7.remove("invPoSo");
                        editor7.remove("invDate");
                        editor7.remove("invPaymentDate");
                        editor7.commit();

                        SharedPreferences pref = getSharedPreferences("InvEstQuoHelpdetails", MODE_PRIVATE);
                        SharedPreferences.Editor editr = pref.edit();
                        editr.clear();
                        editr.commit();

                        startActivity(new Intent(getBaseContext(), NewInvoice.class));
                        overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);

                    }
                }
            }
        });

        popUp.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                popUp.dismiss();

            }
        });
        return popUp;
    }

    /**
     * Request code for the overlay settings page, checked in onActivityResult.
     */
    public static final int PERM_REQUEST_CODE_DRAW_OVERLAYS = 2;

    // Draw on another apps
    public void permissionToDrawOverlays() {
        // From Android 6.0, drawing over other apps is a settings toggle. When it is off, the
        // system settings page for this package opens, and its result comes back to
        // onActivityResult with code 2.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, PERM_REQUEST_CODE_DRAW_OVERLAYS);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the overlay request code is checked, and only on Android 6.0 and later, where
        // canDrawOverlays exists.
        if (requestCode == PERM_REQUEST_CODE_DRAW_OVERLAYS && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Settings.canDrawOverlays(this);
        }
    }


    /**
     * Rounds half-up to the given number of decimals by scaling with 10^places. For example,
     * round(12.345, 1) gives 123.45, which Math.round turns into 123, and the result is 12.3.
     * Halves round toward positive infinity, so -0.25 at one place becomes -0.2. Negative places
     * throw IllegalArgumentException. Values whose scaled size exceeds the long range are clamped
     * by Math.round to Long.MAX_VALUE or Long.MIN_VALUE.
     */
    public static double round(double value, int places) {

        if (places < 0) {
            throw new IllegalArgumentException();
        }

        long factor = (long) Math.pow(10, places);

        value = value * factor;

        long tmp = Math.round(value);

        return (double) tmp / factor;
    }
}
