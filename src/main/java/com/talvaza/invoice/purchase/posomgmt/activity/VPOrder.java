/*
 * Shows one stored purchase order read-only and lets the user export it to PDF. onCreate reads the
 * order id and header from the launching intent, wires the views and calls loadPurchaseOrder. That
 * method reads the order row into fields, then fills the vendor block, then the company block,
 * then the item list. loadPoItems sums quantity times price into totalAmount and hands off to
 * showItemsAndTerms, which sets the item adapter, the total row and, when either show flag is "1",
 * the delivery and terms grid. All data passes between these methods through the activity's fields
 * rather than return values, so the order row must be read before the vendor, company and item
 * lookups use its ids. The export button checks permission for sub-users and runs PdfExporter on a
 * background thread behind a progress dialog.
 */
package com.talvaza.invoice.purchase.posomgmt.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.talvaza.invoice.R;

import android.support.v7.app.AppCompatActivity;
import detail.DetailAdapter;
import detail.DetailItem;
import util.AppUtils;
import util.ActivityTitleHelper;
import util.ToastHelper;
import imageloader.ImageLoader;
import t5.PoItemAdapter;
import t5.PoItemRow;
import t5.PurchaseOrderItem;
import pdf.PdfExporter;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import database.DatabaseHelper;

/**
 * The load methods fill these fields from the database and the later display steps read them, so
 * every value passes between steps through the fields. Each field starts as an empty string or
 * zero, and several are only appended to.
 */
public class VPOrder extends AppCompatActivity {

    /**
     * Both come from the launching intent, and poHeader also ends the activity title and names the
     * export folder. They stay empty when either extra is missing.
     */
    String poId = "", poHeader = "";
    /**
     * Running sum of quantity times price across the order's items. loadPoItems adds to it and
     * nothing resets it, so it holds the right total only while items are loaded once per activity
     * instance.
     */
    Double totalAmount = 0.0;
    /**
     * Session ids read in onCreate. When they differ, the user counts as a sub-user and needs the
     * export permission.
     */
    String userId = "", userMuId = "";
    /**
     * Values from the purchase order row. poRowId keys the item query, and companyId and vendorId
     * key the company and vendor lookups. The two show flags decide which parts of the delivery
     * and terms grid appear, and only the string "1" turns a part on.
     */
    String poRowId = "", companyId = "", vendorId = "",
            poHeaderText = "", poNumber = "", poDate = "", currency = "", termCondition = "",
            deliveryNote = "", paymentTerms = "", supplierRef = "", otherRef = "", orderNo = "",
            orderDate = "", despatchDocNo = "", despatchDocDate = "", despatchThrough = "",
            despatchDestination = "", vesselFlightNo = "", placeOfReceipt = "", portOfLoading = "",
            portOfDischarge = "", deliveryTerms = "", showTermsFlag = "", showDeliveryFlag = "";
    /**
     * Numbering parts passed to formatDocumentNumber. Unlike the other order fields, they keep
     * their empty default when the column is null.
     */
    String poPrefix = "", poSeparator = "", poSuffix = "";
    DatabaseHelper dbHelper;
    ImageLoader companyHelper;
    ImageView companyLogoView;
    TextView headerView, poNumView, poDateView,
            companyLine1View, companyLine2View, companyLine3View, companyLine4View, companyLine5View,
            companyLine6View, companyLine7View,
            vendorLine1View, vendorLine2View, vendorLine3View, vendorLine4View, vendorLine5View,
            vendorLine6View, vendorLine7View, vendorLine8View,
            totalPriceView, exportPdfView;
    LinearLayout totalLayout, deliveryTcLayout;
    /**
     * Company logo bytes, or null when the company row has no logo or an empty one. The logo view
     * is only made visible when this is non-null.
     */
    private byte[] logoBytes = null;

    /**
     * The fields ending in Full are built by appending the non-empty parts to their empty default,
     * so they come out right only on the first build per instance.
     */
    String companyName = "", companyGstNo = "", companyAddressLine1 = "", companyAddressLine2 = "",
            companyLocality = "", companyCity = "", companyZipcode = "", companyCountry = "",
            companyState = "", companyEmail = "", companyMobile = "", companyWebsite = "",
            companyAddressFull = "", companyCityFull = "",
            vendorName = "", vendorGstNo = "", vendorEmail = "", vendorMobile = "",
            vendorFirstName = "", vendorLastName = "", vendorAddressLine1 = "", vendorAddressLine2 = "",
            vendorLocality = "", vendorCity = "", vendorZipcode = "", vendorCountry = "",
            vendorState = "", vendorWebsite = "", vendorNameFull = "",
            vendorAddressFull = "", vendorCityFull = "";

    /**
     * Display rows for the item list, rebuilt in loadPoItems. Every stored item gets a row,
     * whether or not it has a price.
     */
    List<PoItemRow> items;
    PoItemAdapter itemAdapter;
    RecyclerView itemRecyclerView;
    RecyclerView.LayoutManager itemLayoutManager;

    /**
     * Entries for the delivery and terms grid, rebuilt in buildTermsList. The layout manager is
     * set up in onCreate, but its span lookup asks the adapter for each item's view type.
     */
    List<DetailItem> termsList;
    DetailAdapter termsAdapter;
    RecyclerView termsRecyclerView;
    GridLayoutManager termsLayoutManager;

    /**
     * Starts MPOrder with the slide animation instead of calling super.onBackPressed, so the
     * default back handling does not run here.
     */
    @Override public void onBackPressed() { startActivity(new Intent(VPOrder.this,MPOrder.class)); overridePendingTransition(R.anim.right_out,R.anim.right_in);  }

    //region OnCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //region Define and setup current activity
        setContentView(R.layout.a_view_purchase_order);
        // From API 24 on, looks up StrictMode's disableDeathOnFileUriExposure by reflection and
        // invokes it statically. Any exception is printed and startup goes on.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) try{ Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure"); m.invoke(null); } catch(Exception e){ e.printStackTrace(); }
        // Installs a VM policy built from an empty builder, so no VM checks or penalties stay set.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder(); StrictMode.setVmPolicy(builder.build());

        // Both extras must be present for either to be read. Otherwise poId and poHeader stay
        // empty and loadPurchaseOrder is called with an empty id.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("poId") && getIntent().getExtras().containsKey("poHeader")) { poId = getIntent().getStringExtra("poId"); poHeader = getIntent().getStringExtra("poHeader"); }
        // The title is the view label, a space, then poHeader, so with no extras it ends in a
        // trailing space.
        String activityTitleText = getString(R.string.pro_ieqbpp_view) + " " + poHeader;
        getSupportActionBar().setTitle(activityTitleText);
        // Applies the bundled font from assets to the title view that ActivityTitleHelper hands
        // back.
        ActivityTitleHelper.applyTitleFont(this, activityTitleText, titleView -> titleView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/app_font.otf")));

        // App Session
        SharedPreferences session_preferences = getSharedPreferences("App_Session", MODE_PRIVATE);
        // Missing keys give empty strings. If both keys are missing, the two ids are equal, and
        // export treats the user as the main user.
        userId = session_preferences.getString("user_Id", "");
        userMuId = session_preferences.getString("user_MUId", "");

        // Layout
        RelativeLayout mainLayout = findViewById(R.id.rel_main);
        // Database helper shared by every load method and by the export permission check.
        dbHelper = new DatabaseHelper(this);
        // Initiate Company Logo Helper
        companyHelper = new ImageLoader(this);

        companyLogoView = findViewById(R.id.com_logo);
        headerView = findViewById(R.id.hdr_po);
        poNumView = findViewById(R.id.po_num);
        poDateView = findViewById(R.id.po_date);
        // Company lines are only ever filled and made visible, never hidden, so their starting
        // visibility comes from the layout. Vendor lines, by contrast, are cleared and hidden when
        // empty.
        companyLine1View = findViewById(R.id.com_detals_line_1);
        companyLine2View = findViewById(R.id.com_detals_line_2);
        companyLine3View = findViewById(R.id.com_detals_line_3);
        companyLine4View = findViewById(R.id.com_detals_line_4);
        companyLine5View = findViewById(R.id.com_detals_line_5);
        companyLine6View = findViewById(R.id.com_detals_line_6);
        companyLine7View = findViewById(R.id.com_detals_line_7);
        vendorLine1View = findViewById(R.id.vendor_line_1);
        vendorLine2View = findViewById(R.id.vendor_line_2);
        vendorLine3View = findViewById(R.id.vendor_line_3);
        vendorLine4View = findViewById(R.id.vendor_line_4);
        vendorLine5View = findViewById(R.id.vendor_line_5);
        vendorLine6View = findViewById(R.id.vendor_line_6);
        vendorLine7View = findViewById(R.id.vendor_line_7);
        vendorLine8View = findViewById(R.id.vendor_line_8);
        totalLayout = findViewById(R.id.lin_total);
        totalPriceView = findViewById(R.id.total_price);
        deliveryTcLayout = findViewById(R.id.lin_delv_tc_details);
        exportPdfView = findViewById(R.id.export_pdf);

        // Item RecyclerView setup
        itemRecyclerView = findViewById(R.id.item_recycler_view);
        // Tells the RecyclerView that its own size does not change with the adapter's content.
        itemRecyclerView.setHasFixedSize(true);
        itemLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        itemRecyclerView.setLayoutManager(itemLayoutManager );

// Terms setup
        termsList = new ArrayList<>();
        termsRecyclerView = findViewById(R.id.del_tc_recy_view);
        // Two-column grid for the delivery and terms entries, each a DetailItem made from a label
        // string and its value.
        termsLayoutManager = new GridLayoutManager(this, 2);
        // Span for section header
        termsLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // View type 1 fills the whole row (2 spans), and any other type takes one column, so
            // two such entries share a row. termsAdapter is assigned in buildTermsList just before
            // it is set on this RecyclerView, so it exists whenever spans are asked for.
            @Override public int getSpanSize(int position) {
                int type = termsAdapter.getItemViewType(position);
                return type == 1 ? 2 : 1;
            }
        });
        termsRecyclerView.setLayoutManager(termsLayoutManager);

    // Fill details
    loadPurchaseOrder(poId);

    // Export button
    exportPdfView.setOnClickListener(view -> {

        // Sub-users need export permission
        if (!this.userMuId.equals(this.userId) && this.dbHelper.checkPermission(this.userId, "po", "export") == 0) {
            // Reached when the MU id differs from the user id and checkPermission returns 0 for
            // "po" and "export". Such a user gets a toast and no export, while everyone else goes
            // on to the export.
            ToastHelper.makeToast(this, getString(R.string.pro_poex_pmsg), ToastHelper.DEFAULT_DURATION, 2).show();
        } else {
            // Folder under the app's external files directory, named by the app name and then
            // poHeader. mkdirs also creates any missing parent folders.
            String folderPath = getExternalFilesDir(null) + "/" + getString(R.string.pro_app_name) + "/" + poHeader;
            File dir = new File(folderPath);
            if (!dir.isDirectory()) {
                dir.mkdirs();
            }

            // The dialog is indeterminate and cannot be cancelled, so it stays up until the export
            // thread dismisses it.
            ProgressDialog progress = ProgressDialog.show(this, getString(R.string.pro_basic) + " " + getString(R.string.pro_format), getString(R.string.pro_sf_pdf_msg), false, false);
            // PdfExporter runs off the main thread so the dialog can show while the export works.
            Thread mThread = new Thread() {
                @Override
                public void run() {
                    PdfExporter pdfExporter = new PdfExporter(VPOrder.this);
                    pdfExporter.exportPurchaseOrder(poId);
                    progress.dismiss();
                }
            };
            mThread.start();
        }

    });
    //endregion
}

    /**
     * Reads the purchase order row for poId into fields and fills the header, number and date
     * views, then hands off to the vendor, company and item loaders. The item loader must run last
     * because its terms step reads the show flags read here.
     */
    private void loadPurchaseOrder(String poId) {
        // View Purchase Order Details
        Cursor cursor = dbHelper.getPurchaseOrder(poId);

        if (cursor != null && cursor.getCount() > 0) {
            // A fresh cursor sits before the first row, so one moveToNext lands on it, and only
            // that row is read.
            cursor.moveToNext();

            // The item query uses poRowId, not the incoming poId.
            poRowId = cursor.getString(cursor.getColumnIndex("id"));
            cursor.getString(cursor.getColumnIndex("m_u_id"));
            companyId = cursor.getString(cursor.getColumnIndex("com_id"));
            vendorId = cursor.getString(cursor.getColumnIndex("ven_id"));
            poHeaderText = cursor.getString(cursor.getColumnIndex("po_header"));
            poNumber = cursor.getString(cursor.getColumnIndex("po_num"));
            poDate = cursor.getString(cursor.getColumnIndex("po_date"));
            cursor.getString(cursor.getColumnIndex("po_date_format"));
            cursor.getString(cursor.getColumnIndex("po_t_amount"));
            currency = cursor.getString(cursor.getColumnIndex("po_currency"));
            termCondition = cursor.getString(cursor.getColumnIndex("po_term_condition"));
            cursor.getString(cursor.getColumnIndex("po_title_items"));
            cursor.getString(cursor.getColumnIndex("po_title_code"));
            cursor.getString(cursor.getColumnIndex("po_title_unit"));
            cursor.getString(cursor.getColumnIndex("po_title_price"));
            cursor.getString(cursor.getColumnIndex("po_title_amount"));
            //+++++++PO prefix, separator and suffix+++++++++++++++++++
            if(cursor.getString(cursor.getColumnIndex("po_prefix"))!=null) {
                // Each numbering part is read once to check for null and again to keep it, so a
                // null column leaves the empty default in place.
                poPrefix = cursor.getString(cursor.getColumnIndex("po_prefix"));
            }
            if(cursor.getString(cursor.getColumnIndex("po_seperator"))!=null) {
                poSeparator = cursor.getString(cursor.getColumnIndex("po_seperator"));
            }
            if(cursor.getString(cursor.getColumnIndex("po_suffix"))!=null) {
                poSuffix = cursor.getString(cursor.getColumnIndex("po_suffix"));
            }
            //+++++++PO delivery and terms and conditions++++++++++++++
            deliveryNote = cursor.getString(cursor.getColumnIndex("po_del_note"));
            paymentTerms = cursor.getString(cursor.getColumnIndex("po_mode_terms_payment"));
            supplierRef = cursor.getString(cursor.getColumnIndex("po_suppl_ref"));
            otherRef = cursor.getString(cursor.getColumnIndex("po_other_ref"));
            orderNo = cursor.getString(cursor.getColumnIndex("po_order_no"));
            orderDate = cursor.getString(cursor.getColumnIndex("po_order_date"));
            despatchDocNo = cursor.getString(cursor.getColumnIndex("po_desp_doc_no"));
            despatchDocDate = cursor.getString(cursor.getColumnIndex("po_desp_doc_date"));
            despatchThrough = cursor.getString(cursor.getColumnIndex("po_desp_through"));
            despatchDestination = cursor.getString(cursor.getColumnIndex("po_desp_destination"));
            vesselFlightNo = cursor.getString(cursor.getColumnIndex("po_ves_flig_no"));
            placeOfReceipt = cursor.getString(cursor.getColumnIndex("po_place_receipt_shipper"));
            portOfLoading = cursor.getString(cursor.getColumnIndex("po_city_port_landing"));
            portOfDischarge = cursor.getString(cursor.getColumnIndex("po_city_port_discharge"));
            deliveryTerms = cursor.getString(cursor.getColumnIndex("po_delv_term"));
            showTermsFlag = cursor.getString(cursor.getColumnIndex("po_show_t_c"));
            showDeliveryFlag = cursor.getString(cursor.getColumnIndex("po_show_delivery"));
            // Hide flags are read but not used here
            cursor.getString(cursor.getColumnIndex("po_hide_code"));
            cursor.getString(cursor.getColumnIndex("po_hide_unit"));
            cursor.getString(cursor.getColumnIndex("po_hide_price"));
            cursor.getString(cursor.getColumnIndex("po_hide_amount"));
        }
        // Closed whether or not a row was found.
        if (cursor != null) {
            cursor.close();
        }

        // Company Logo
        companyHelper.load(companyId);

        // PO Header
        if (!this.poHeaderText.isEmpty()) {
            // The header, number and date views are only set when their field is non-empty.
            // Otherwise they keep the layout's text.
            headerView.setText(this.poHeaderText);
        }
        // PO Number
        if (!poNumber.isEmpty()) {
            // The number shown is built by formatDocumentNumber from the number, the order date
            // after convertServerDate, and the prefix, separator and suffix.
            poNumView.setText(AppUtils.formatDocumentNumber(this.poNumber, AppUtils.convertServerDate(this.poDate), this.poPrefix, this.poSeparator, this.poSuffix));
        }
        // PO Date
        if (!this.poDate.isEmpty()) {
            poDateView.setText(this.poDate);
        }
        // Currency
        String currencySymbol = ""; // Default symbol
        // The lazy pattern matches the first parenthesised run in the currency string.
        Pattern pattern = Pattern.compile("\\(.*?\\)");
        Matcher matcher = pattern.matcher(this.currency);
        if (matcher.find()) {
            // Example: currency "US Dollar ($)" matches "($)", and subSequence from 1 to length
            // minus 1 drops the brackets, giving "$". With no brackets the symbol stays empty.
            currencySymbol += matcher.group().subSequence(1, matcher.group().length() - 1);
        }
        // The vendor, company and item loaders run in this order on the ids read above. With no
        // order row, they get empty ids.
        loadVendorDetails(vendorId);
        loadCompanyDetails(companyId);
        loadPoItems(poRowId);
    }

/**
 * Reads the vendor row through getClient, builds the full name, street and city lines from its
 * parts, and fills eight vendor views. Unlike the company block, each vendor line is cleared and
 * hidden when its value is empty.
 */
private void loadVendorDetails(String coVendorId) {
    Cursor cursorVendor = dbHelper.getClient(coVendorId);
    if (cursorVendor != null && cursorVendor.getCount() > 0) {
        cursorVendor.moveToNext();
        vendorGstNo = cursorVendor.getString(cursorVendor.getColumnIndex("c_gst_tax_num"));
        vendorName = cursorVendor.getString(cursorVendor.getColumnIndex("c_name"));

        vendorEmail = cursorVendor.getString(cursorVendor.getColumnIndex("c_email"));
        cursorVendor.getString(cursorVendor.getColumnIndex("c_phone"));
        vendorMobile = cursorVendor.getString(cursorVendor.getColumnIndex("c_mobile"));

        vendorFirstName = cursorVendor.getString(cursorVendor.getColumnIndex("c_fname"));
        vendorLastName = cursorVendor.getString(cursorVendor.getColumnIndex("c_lname"));
        vendorAddressLine1 = cursorVendor.getString(cursorVendor.getColumnIndex("c_addr_line_1"));
        vendorAddressLine2 = cursorVendor.getString(cursorVendor.getColumnIndex("c_addr_ine_2"));
        vendorLocality = cursorVendor.getString(cursorVendor.getColumnIndex("c_addr_locality"));
        vendorCity = cursorVendor.getString(cursorVendor.getColumnIndex("c_addr_city"));
        vendorZipcode = cursorVendor.getString(cursorVendor.getColumnIndex("c_addr_zipcode"));
        vendorCountry = cursorVendor.getString(cursorVendor.getColumnIndex("c_addr_country"));
        vendorState = cursorVendor.getString(cursorVendor.getColumnIndex("c_addr_state"));
        vendorWebsite = cursorVendor.getString(cursorVendor.getColumnIndex("c_website"));
    }
    cursorVendor.close();
    // Build full name, address and city lines
    if (!vendorFirstName.isEmpty()) {
        // x = x += y appends y once, since the inner += already assigns. Example: first name "Ana"
        // and last name "Ruiz" give "Ana Ruiz", while a last name alone gives " Ruiz".
        vendorNameFull = vendorNameFull += vendorFirstName;
    }
    if (!vendorLastName.isEmpty()) {
        vendorNameFull = vendorNameFull += " " + vendorLastName;
    }
    if (!vendorAddressLine1.isEmpty()) {
        vendorAddressFull = vendorAddressFull += vendorAddressLine1;
    }
    if (!vendorAddressLine2.isEmpty()) {
        vendorAddressFull = vendorAddressFull += (", " + vendorAddressLine2);
    }
    if (!vendorLocality.isEmpty()) {
        vendorAddressFull = vendorAddressFull += (", " + vendorLocality);
    }
    if (!vendorCity.isEmpty()) {
        // City line example: city "Lyon", state "Rhône" and zip "69001" give "Lyon, Rhône -
        // 69001".
        vendorCityFull = vendorCityFull += vendorCity;
    }
    if (!vendorState.isEmpty()) {
        vendorCityFull = vendorCityFull += (", " + vendorState);
    }
    if (!vendorZipcode.isEmpty()) {
        vendorCityFull = vendorCityFull += (" - " + vendorZipcode);
    }
    if (!vendorName.isEmpty()) {
        vendorLine1View.setText(vendorName);
        vendorLine1View.setVisibility(View.VISIBLE);
    }else{ vendorLine1View.setText(""); vendorLine1View.setVisibility(View.GONE); }
    // A vendor tax number with an empty country leaves this line's text and visibility as they
    // were. A tax number of "0" counts as none, as for the company.
    if ((!vendorGstNo.isEmpty()) && (!vendorGstNo.equals("0"))) {
        if (!vendorCountry.isEmpty()) {
            // A country named "ind" or starting with "india", lowercased, gives the GST label,
            // anything else the generic tax label (a two-letter country such as "UK" too).
            if((vendorCountry.toLowerCase().matches("ind(ia.*)?"))){
                vendorLine2View.setText(getString(R.string.pro_common_gst) + " " + vendorGstNo);
            }else{
                vendorLine2View.setText(getString(R.string.pro_common_tax) + " " + vendorGstNo);
            }
            vendorLine2View.setVisibility(View.VISIBLE);
        }
    } else { vendorLine2View.setText(""); vendorLine2View.setVisibility(View.GONE); }
    if (!vendorNameFull.isEmpty()) {
        vendorLine3View.setText(vendorNameFull);
        vendorLine3View.setVisibility(View.VISIBLE);
    } else { vendorLine3View.setText(""); vendorLine3View.setVisibility(View.GONE); }
    if (!vendorAddressFull.isEmpty()) {
        vendorLine4View.setText(vendorAddressFull);
        vendorLine4View.setVisibility(View.VISIBLE);
    } else { vendorLine4View.setText(""); vendorLine4View.setVisibility(View.GONE); }
    if (!vendorCityFull.isEmpty()) {
        vendorLine5View.setText(vendorCityFull);
        vendorLine5View.setVisibility(View.VISIBLE);
    } else{ vendorLine5View.setText(""); vendorLine5View.setVisibility(View.GONE); }
    if (!vendorMobile.isEmpty()) {
        vendorLine6View.setVisibility(View.VISIBLE);
        // The mobile line is prefixed with the common mobile label, while email and website are
        // shown bare.
        vendorLine6View.setText(getString(R.string.pro_common_mobile) + " " + vendorMobile);
    } else{ vendorLine6View.setText(""); vendorLine6View.setVisibility(View.GONE); }
    if (!vendorEmail.isEmpty()) {
        vendorLine7View.setVisibility(View.VISIBLE);
        vendorLine7View.setText(vendorEmail);
    } else{ vendorLine7View.setText(""); vendorLine7View.setVisibility(View.GONE); }
    if(!vendorWebsite.isEmpty()){
        vendorLine8View.setVisibility(View.VISIBLE);
        vendorLine8View.setText(vendorWebsite);
    } else{  vendorLine8View.setText(""); vendorLine8View.setVisibility(View.GONE); }
}

    //region loadCompanyDetails
    private void loadCompanyDetails(String coCompanyId) {
        // Reads the company row, keeps its contact, address, tax and logo values, and fills the
        // company views. Each line is set and shown only when its value is non-empty and is never
        // hidden here, so empty values leave the layout's defaults.
        Cursor cursorCompany = dbHelper.getCompanyById(coCompanyId);
        if (cursorCompany != null && cursorCompany.getCount() > 0) {
            // As for the vendor, moveToNext lands on the first row.
            cursorCompany.moveToNext();
            companyName = cursorCompany.getString(cursorCompany.getColumnIndex("c_name"));
            companyGstNo = cursorCompany.getString(cursorCompany.getColumnIndex("c_gst_tax_num"));
            companyAddressLine1 = cursorCompany.getString(cursorCompany.getColumnIndex("c_addr_line_1"));
            companyAddressLine2 = cursorCompany.getString(cursorCompany.getColumnIndex("c_addr_ine_2"));
            companyLocality = cursorCompany.getString(cursorCompany.getColumnIndex("c_addr_locality"));
            companyCity = cursorCompany.getString(cursorCompany.getColumnIndex("c_addr_city"));
            companyZipcode = cursorCompany.getString(cursorCompany.getColumnIndex("c_addr_zipcode"));
            companyCountry = cursorCompany.getString(cursorCompany.getColumnIndex("c_addr_country"));
            companyState = cursorCompany.getString(cursorCompany.getColumnIndex("c_addr_state"));
            companyEmail = cursorCompany.getString(cursorCompany.getColumnIndex("c_email"));
            cursorCompany.getString(cursorCompany.getColumnIndex("c_phone"));
            companyMobile = cursorCompany.getString(cursorCompany.getColumnIndex("c_mobile"));
            companyWebsite = cursorCompany.getString(cursorCompany.getColumnIndex("c_website"));
            cursorCompany.getString(cursorCompany.getColumnIndex("c_currency"));

            if(cursorCompany.getString(cursorCompany.getColumnIndex("c_tc")) !=null){
                cursorCompany.getString(cursorCompany.getColumnIndex("c_tc"));
            }
            if(cursorCompany.getString(cursorCompany.getColumnIndex("c_tc_show")) !=null){
                cursorCompany.getString(cursorCompany.getColumnIndex("c_tc_show"));
            }
            if(cursorCompany.getString(cursorCompany.getColumnIndex("c_ac_number")) !=null){
                cursorCompany.getString(cursorCompany.getColumnIndex("c_ac_number"));
            }
            if(cursorCompany.getString(cursorCompany.getColumnIndex("c_ac_h_number")) !=null){
                cursorCompany.getString(cursorCompany.getColumnIndex("c_ac_h_number"));
            }
            if(cursorCompany.getString(cursorCompany.getColumnIndex("c_bank_name")) !=null){
                cursorCompany.getString(cursorCompany.getColumnIndex("c_bank_name"));
            }
            if(cursorCompany.getString(cursorCompany.getColumnIndex("c_bank_ifsc_code")) !=null){
                cursorCompany.getString(cursorCompany.getColumnIndex("c_bank_ifsc_code"));
            }
            if(cursorCompany.getString(cursorCompany.getColumnIndex("c_bank_swift_code")) !=null){
                cursorCompany.getString(cursorCompany.getColumnIndex("c_bank_swift_code"));
            }
            if(cursorCompany.getString(cursorCompany.getColumnIndex("c_bank_address")) !=null){
                cursorCompany.getString(cursorCompany.getColumnIndex("c_bank_address"));
            }
            if(cursorCompany.getString(cursorCompany.getColumnIndex("c_bank_show")) !=null){
                cursorCompany.getString(cursorCompany.getColumnIndex("c_bank_show"));
            }
            // Keeps the logo only when the blob is non-null and has at least one byte. Otherwise
            // logoBytes is null and the logo view is left as the layout set it.
            if ((cursorCompany.getBlob(cursorCompany.getColumnIndex("c_logo")) != null) && (cursorCompany.getBlob(cursorCompany.getColumnIndex("c_logo")).length != 0)) {
                logoBytes = cursorCompany.getBlob(cursorCompany.getColumnIndex("c_logo"));
            } else {
                logoBytes = null;
            }
            if ((cursorCompany.getBlob(cursorCompany.getColumnIndex("c_logo")) != null) && (cursorCompany.getBlob(cursorCompany.getColumnIndex("c_logo")).length != 0)) {
                logoBytes = cursorCompany.getBlob(cursorCompany.getColumnIndex("c_logo"));
            } else {
                logoBytes = null;
            }
        }
        cursorCompany.close();

        //region Set Logo Image
        if (logoBytes != null) {
            companyLogoView.setVisibility(View.VISIBLE);
            //set the bytes to imageview
            Bitmap image = BitmapFactory.decodeByteArray(logoBytes, 0, logoBytes.length);
            // decodeByteArray returns null for bytes it cannot decode, and setImageBitmap(null)
            // then leaves the now visible view empty.
            companyLogoView.setImageBitmap(image);
        }
        //endregion

        //region Set company details
        if (!companyName.isEmpty()) {
            companyLine1View.setText(companyName);
        }


        if ((!companyGstNo.isEmpty()) && !(companyGstNo.equals("0"))) {
            if (!companyCountry.isEmpty()) {
                if ((companyCountry.toLowerCase().matches("ind(ia.*)?"))) {
                    companyLine5View.setVisibility(View.VISIBLE);
                    companyLine5View.setText(getString(R.string.pro_common_gst) + " " + companyGstNo);
                } else {
                    companyLine5View.setVisibility(View.VISIBLE);
                    companyLine5View.setText(getString(R.string.pro_common_tax) + " " + companyGstNo);
                }

            }

        }
        if (!companyAddressLine1.isEmpty()) {
            companyAddressFull = companyAddressFull += companyAddressLine1.trim();
            companyLine2View.setVisibility(View.VISIBLE);
            companyLine2View.setText(companyAddressLine1);
        }
        if (!companyAddressLine2.isEmpty()) {
            companyAddressFull = companyAddressFull += (", " + companyAddressLine2.trim());
            companyLine2View.setText(companyAddressFull);
        }
        if (!companyLocality.isEmpty()) {
            companyAddressFull = companyAddressFull += (", " + companyLocality.trim());
            companyLine2View.setText(companyAddressFull);
        }
        if (!companyCity.isEmpty()) {
            // The city line is built as for the vendor but from trimmed parts, and only a
            // non-empty city makes it visible.
            companyCityFull = companyCityFull += companyCity.trim();
            companyLine3View.setVisibility(View.VISIBLE);
            companyLine3View.setText(companyCityFull);
        }
        if (!companyState.isEmpty()) {
            companyCityFull = companyCityFull += (", " + companyState.trim());
            companyLine3View.setText(companyCityFull);
        }
        if (!companyZipcode.isEmpty()) {
            companyCityFull = companyCityFull += (" - " + companyZipcode.trim());
            companyLine3View.setText(companyCityFull);
        }
        if (!companyMobile.isEmpty()) {
            companyLine4View.setVisibility(View.VISIBLE);
            companyLine4View.setText(getString(R.string.pro_common_mobile) + " " + companyMobile);
        }
        if (!companyEmail.isEmpty()) {
            companyLine6View.setVisibility(View.VISIBLE);
            companyLine6View.setText(companyEmail);
        }
        if (!companyWebsite.isEmpty()) {
            companyLine7View.setVisibility(View.VISIBLE);
            companyLine7View.setText(companyWebsite);
        }
        //endregion
    }
    //endregion

    private void buildTermsList() {
        // Fills the grid list from the order fields: fifteen delivery entries in fixed order when
        // showDeliveryFlag is "1", then one terms entry when showTermsFlag is "1". It is called
        // only from showItemsAndTerms when at least one flag is "1", so the list is never empty
        // there.
        termsList = new ArrayList<>();
        if(showDeliveryFlag.equals("1")) {
            // Values go in as read from the order row, empty ones included, so every delivery
            // entry appears once delivery is on.
            termsList.add(new DetailItem(getString(R.string.pro_del_note), deliveryNote));
            termsList.add(new DetailItem(getString(R.string.pro_del_mt_payment), paymentTerms));
            termsList.add(new DetailItem(getString(R.string.pro_del_sup_reference), supplierRef));
            termsList.add(new DetailItem(getString(R.string.pro_del_otr_reference), otherRef));
            termsList.add(new DetailItem(getString(R.string.pro_del_ord_no), orderNo));
            termsList.add(new DetailItem(getString(R.string.pro_del_ord_dated), orderDate));
            termsList.add(new DetailItem(getString(R.string.pro_del_des_do_no), despatchDocNo));
            termsList.add(new DetailItem(getString(R.string.pro_del_note_date), despatchDocDate));
            termsList.add(new DetailItem(getString(R.string.pro_del_des_through), despatchThrough));
            termsList.add(new DetailItem(getString(R.string.pro_del_des_destination), despatchDestination));
            termsList.add(new DetailItem(getString(R.string.pro_del_vf_no), vesselFlightNo));
            termsList.add(new DetailItem(getString(R.string.pro_del_por_by_shipper), placeOfReceipt));
            termsList.add(new DetailItem(getString(R.string.pro_del_cp_of_loading), portOfLoading));
            termsList.add(new DetailItem(getString(R.string.pro_del_cp_of_discharge), portOfDischarge));
            termsList.add(new DetailItem(getString(R.string.pro_del_tod), deliveryTerms));
        }
        if(showTermsFlag.equals("1")) {
            termsList.add(new DetailItem(getString(R.string.pro_tc), termCondition));
        }
        // With both parts on, the adapter gets the extra "deltc" argument. Any other mix uses the
        // two-argument constructor.
        if(showDeliveryFlag.equals("1") && showTermsFlag.equals("1")) {
            termsAdapter = new DetailAdapter(termsList, "deltc", "common");
        }else{
            termsAdapter = new DetailAdapter(termsList, "common");
        }
        // Setting the adapter here is what lets the span lookup from onCreate resolve view types.
        termsRecyclerView.setAdapter(termsAdapter);
    }
    /**
     * Takes the order's row id from loadPurchaseOrder, counts its po_item rows with a raw query,
     * and loads them through getPoItems if any exist. Each item becomes a display row, and its
     * quantity times price is added to totalAmount when both values contain digits or dots.
     */
    private void loadPoItems(String poId) {
        items = new ArrayList<>();
        // The count query only decides whether to load. Its cursor is closed before getPoItems
        // runs.
        String query = "SELECT * FROM po_item WHERE po_id = ?";
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        Cursor dataCursor = sqLiteDatabase.rawQuery(query, new String[]{String.valueOf(poId)});

        int counter = dataCursor.getCount();
        dataCursor.close();
        if (counter > 0) {
            List<PurchaseOrderItem> itemList = new ArrayList<>(dbHelper.getPoItems(poId));
            for (int i = 0; i < itemList.size(); i++) {
                PurchaseOrderItem item = itemList.get(i);
                // Both values are stripped down to digits and dots first. An item left with
                // nothing in either value adds nothing to the total but is still listed.
                if (!item.getQuantity().replaceAll("[^.0-9]", "").isEmpty() && !item.getPrice().replaceAll("[^.0-9]", "").isEmpty()) {
                    Double rowAmount;
                    try {
                        // Example: quantity "2 pcs" becomes "2" and price "1,250.50" becomes
                        // "1250.50", adding 2501.0. Minus signs are stripped too, so "-3" counts
                        // as 3.
                        rowAmount = Double.parseDouble(item.getQuantity().replaceAll("[^.0-9]", "")) * Double.parseDouble(item.getPrice().replaceAll("[^.0-9]", ""));
                    } catch (NumberFormatException e) {
                        // A leftover such as "." or "1.2.3" fails to parse, and that item adds
                        // 0.0.
                        rowAmount = 0.0;
                    }
                    totalAmount += rowAmount;
                }
                // The row keeps the raw quantity and price strings, not the stripped ones.
                items.add(new PoItemRow(
                        item.getName(),
                        item.getCode(),
                        item.getUnit(),
                        item.getHsn(),
                        item.getQuantity(),
                        item.getPrice()
                ));
            }
        }
        // Runs even when there are no items, so the total row and terms grid are still set.
        showItemsAndTerms(poId, totalAmount);
    }

    /**
     * Shows the total row, formatted by AppUtils.formatAmount, when the sum is non-zero. It hides
     * the row otherwise, for example when no item has both a quantity and a price.
     */
    @SuppressLint("SetTextI18n")
    private void showTotal(String poId, Double totalAmount) {
        if (totalAmount != 0.0) {
            this.totalLayout.setVisibility(View.VISIBLE);
            totalPriceView.setText("" + AppUtils.formatAmount(totalAmount));
        } else {
            totalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the item adapter, then the total row, then the terms grid. The grid section is shown,
     * and its list built, only when either show flag is "1".
     */
    private void showItemsAndTerms(String poId, Double totalAmount) {
        // Items
        itemAdapter = new PoItemAdapter(this, items);
        itemRecyclerView.setAdapter(itemAdapter);

        // Total
        showTotal(poId, totalAmount);

        // Terms
        if(showDeliveryFlag.equals("1") || showTermsFlag.equals("1")) {
            deliveryTcLayout.setVisibility(View.VISIBLE);
            buildTermsList();
        }else{
            deliveryTcLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home button leads to MPOrder, as the back key does. The event still goes on to
        // super, and super's result is returned.
        if (id == android.R.id.home) {
            // go to previous screen when app icon in action bar is clicked
            startActivity(new Intent(this, MPOrder.class));
            overridePendingTransition(R.anim.right_out, R.anim.right_in);
        }
        return super.onOptionsItemSelected(item);
    }
}
