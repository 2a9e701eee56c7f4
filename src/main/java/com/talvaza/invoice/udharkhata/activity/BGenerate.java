/*
 * Builds a bill for one client from the khata entries recorded between a chosen from and to date,
 * posts it to the server, and stores the returned invoice locally. onCreate clears the MInvItem
 * and MInvTax preference files, loads company settings and waits for a date range. Client and
 * range callbacks run checkExistingInvoice, which blocks an overlapping range or passes on to
 * checkKhataEntries and loadKhataItems. reloadItems and updateTotals redraw the item list and
 * recompute subtotal, taxes, discount and total. saveandcontinue validates and copies the form
 * into fields, buildItemsSummary serialises the items, and submitInvoice posts them and saves the
 * reply before opening the invoice.
 */
package com.talvaza.invoice.udharkhata.activity;

import com.talvaza.invoice.helper.AppUrl;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v7.app.AlertDialog;
import android.support.v7.content.res.AppCompatResources;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talvaza.invoice.R;
import com.talvaza.invoice.dashboard.activity.Dashboard;
import com.talvaza.invoice.helper.CSSpinner;
import com.talvaza.invoice.sales.invoice.activity.VInvoice;
import com.suke.widget.SwitchButton;

import android.support.v7.app.AppCompatActivity;

import invoiceitem.InvoiceItem;
import invoiceitem.InvoiceItemAdapter;

import attachment.AttachmentHelper;
import attachment.AttachmentListener;

import util.ActivityTitleHelper;
import util.AppUtils;
import util.CurrencyList;
import util.ItemListener;
import util.ToastHelper;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import bill.BillHelper;
import bill.ShareListener;

import com.talvaza.invoice.other.JSONParserVolley;

import database.DatabaseHelper;

import navigation.InvoiceNavigator;
import client.ClientPicker;
import invoicerecord.InvoiceRecord;
import item.InvoiceItemRecord;
import items.InvoiceItemPicker;
import items.InvoiceItemStore;
import doctax.TaxAdapter;
import doctax.TaxEntry;
import taxes.TaxStore;
import taxitem.TaxItem;
import producttax.ProductTax;
import producttax.ProductTaxAdapter;
import khata.KhataEntry;

/**
 * The activity is its own listener for the item, attachment and share helpers created in onCreate.
 * Their callbacks (onClientSelected, onBillStart, onBillChanged, onItemSaved, onTaxAction and the
 * rest) come back here and drive the checks and recalculations below. Much of the state lives in
 * plain fields that several callbacks read and write, so the order in which those callbacks run
 * matters.
 */
public class BGenerate extends AppCompatActivity implements ItemListener, AttachmentListener, ShareListener {

    /**
     * Rebuilt on every applyDocumentTaxes call, wrapping the same taxes list, so the document-wise
     * tax rows always show the amounts from the latest recalculation.
     */
    TaxAdapter taxAdapter;
    RecyclerView.LayoutManager taxLayoutManager;

    /**
     * Each of these switches only sets a "1"/"0" string flag. saveandcontinue copies those flags
     * into the show_bank, show_notes, show_seal and show_sign request fields.
     */
    SwitchButton billDetailsSwitch, termsSwitch, sealSwitch, signSwitch;
    Button addTaxButton;

    /**
     * Filled by showClientDetails, which hides any line whose value is empty. clientLine1 carries
     * the client's c_name. Its text is also the test in saveandcontinue for whether a client has
     * been chosen, and the name handed to the client dialog.
     */
    TextView clientLine1, clientLine2, clientLine3, clientLine4,
            clientLine5, clientLine6, clientLine7, clientLine8;

    BillHelper billHelper;

    LinearLayout invoiceLayout, defaultLayout, clientDetailsLayout,
            productDetailsLayout, toDateLayout, otherDetailsLayout;

    RelativeLayout mainLayout;

    LinearLayout deliveryLayout, deliveryDetailsLayout, clientDetailLayout,
            fromDateLayout, subtotalLayout, totalLayout, addClientLayout;

    SwitchButton deliveryDetailsSwitch;

    TextView toDateText;

    TextView fromDateText;

    EditText deliveryNotesEdit, modeTermsEdit, supplierRefEdit, otherRefEdit, buyerOrderNoEdit, buyerOrderDateEdit,
            despatchDocNoEdit, despatchDocDateEdit, despatchThroughEdit, destinationEdit, vesselFlightNoEdit,
            placeOfReceiptEdit, cityPortLoadingEdit, cityPortDischargeEdit, termOfDeliveryEdit;

    /**
     * invoiceNumEdit is seeded by loadCompanySettings with the next invoice number. A text watcher
     * added later in onCreate keeps the formatted number in pNumText in step with it.
     */
    EditText noteEdit, invoiceNumEdit, poSoNumEdit;

    InvoiceItemAdapter itemAdapter;

    CSSpinner currencySpinner;
    DatabaseHelper dbHelper;
    /**
     * The item store used across the activity. The code treats a non-empty "inv_item" key in the
     * MInvItem preferences as the sign that the store holds items, and loads from the store only
     * in that case.
     */
    InvoiceItemStore itemStore;
    TextView totalText, subtotalText, invoiceDateText, dueDateText;
    TextView chooseClientText, pNumHeaderText, pNumText;

    ArrayAdapter<String> currencyAdapter;
    List<String> currencyList;
    /**
     * Backs the item adapter. reloadItems and loadCompanySettings replace it with a new list
     * rather than clearing it. saveandcontinue checks its size to require at least one item.
     */
    List<InvoiceItem> items = new ArrayList<>();

    /**
     * Document-wise taxes in the order they were added. onTaxAction caps the list at three
     * entries. applyDocumentTaxes rewrites each entry's amount, and saveandcontinue maps entries 1
     * to 3 onto the inv_gst_n and inv_tgst_n fields.
     */
    List<TaxEntry> taxes = new ArrayList<>();
    /**
     * One row per distinct tax name, cleared and rebuilt from the tax store by each
     * applyProductTaxes call.
     */
    List<ProductTax> productTaxes = new ArrayList<>();

    RecyclerView itemRecycler, docTaxRecycler, productTaxRecycler;
    RecyclerView.LayoutManager itemLayoutManager, productTaxLayoutManager;

    Drawable addClientIcon, addItemIcon;
    TextView addClientText;

    ProgressBar progressBar;

    Button addItemButton;
    /**
     * Set from taxType in loadCompanySettings. "doc" selects document-wise taxes and "prd" selects
     * product-wise taxes. Any other value makes updateTotals zero the total before the discount is
     * applied.
     */
    String invoiceMode="";

    File storageDir;
    String storagePath;

    /**
     * companyId comes from the SelectedCompany preferences in onCreate. currency and country come
     * from the company row. clientId stays empty until onClientSelected sets it, and onBillStart
     * tests it to decide between checking bills and asking for a customer.
     */
    String companyId = "", currency = "", country = "", clientId = "";
    /**
     * One less than the currency list size, so the spinner adapter hides the prompt string added
     * as the list's last element.
     */
    int currencyCount = 0;
    /**
     * Only set when the spinner picks a real code rather than the prompt. If it stays empty,
     * saveandcontinue refuses to submit.
     */
    String selectedCurrency = "";

    /**
     * These fields are filled by saveandcontinue and read inside getParams when Volley builds the
     * request body. They must therefore hold the final values before submitInvoice queues the
     * request.
     */
    String invCompanyId = "", invClientId = "", invHeader = "", invNo = "",
            invPosoNo = "", invDate = "", invPaymentDue = "", invGst1 = "", invGst2 = "", invGst3 = "",
            invTgst1 = "", invTgst2 = "", invTgst3 = "", invTotalAmount = "", invNote = "",
            invCurrency = "", invDateFormat = "", invDisPer = "", invDisAmt = "", prodDetails = "";

    /**
     * dateFormat drives the date pickers and is sent as inv_date_format. The flag strings start as
     * "0" and change only through their switches. The remaining strings are copied from the
     * delivery fields in saveandcontinue.
     */
    String dateFormat = "dd/MM/yyyy", userMuId = "", userId = "", deliveryFlag = "0", showDelivery = "",
            deliveryNote = "", modePayment = "", supplierRef = "", otherRef = "", buyerOrdNo = "",
            datedValue = "", dispatchNo = "", dlvNote = "", dispatchThru = "", destination = "",
            flightNo = "", placeOfShipper = "", cityOfLanding = "", cityOfDischarge = "",
            termOfDeliveryValue = "", billDetailsFlag = "0", termsFlag = "0", sealFlag = "0", signFlag = "0",
            showBank = "", showNotes = "", showSeal = "", showSign = "", fromDateValue = "", toDateValue = "";

    /**
     * Despite its name, this helper also shows the tax dialog and receives every onActivityResult
     * call, not only date picking.
     */
    AttachmentHelper datePicker;

    //--Doc Wise Discount--
    LinearLayout docDiscountLayout, enrDocDiscountLayout, docWiseTaxLayout, prdWiseTaxLayout;
    EditText docDiscountEdit;
    TextView docDiscountText;
    View docDiscountDivider;
    RadioButton percentRadio, amountRadio;
    /**
     * Empty until one of the discount radio buttons is clicked. "pWise" treats the discount field
     * as a percentage of the total, and "aWise" treats it as an amount. While the mode is empty,
     * typed discounts are ignored.
     */
    String discountMode = "";

    InvoiceItemPicker itemPicker;
    ClientPicker clientPicker;

    InvoiceNavigator invoiceNavigator;

    /**
     * Resource defaults set in onCreate, replaced in loadCompanySettings by any non-empty column
     * titles stored for the company.
     */
    String col1Heading = "", col2Heading = "", col3Heading = "", col4Heading = "", col5Heading = "";

    ProductTaxAdapter productTaxAdapter;
    /**
     * taxType keeps "prd" unless the company row has a non-empty c_tax_type. prefix, separator and
     * suffix keep "" only when their columns are null, so an empty stored value is also taken
     * as-is.
     */
    String taxType = "prd", prefix = "", separator = "", suffix = "";
    /**
     * Passed unchanged to the item adapters, the item picker and every InvoiceItem this activity
     * creates.
     */
    String invoiceType = "KBill";

    /**
     * Created on the first submitInvoice call and reused for later submits. onDestroy stops it and
     * sets it back to null.
     */
    private RequestQueue requestQueue;

    /**
     * Returns true when write access to external storage is already granted. Otherwise it starts a
     * permission request with request code 1 and returns false. The answer then arrives in
     * onRequestPermissionsResult under case 1, which creates the storage folder.
     */
    private boolean checkStoragePermission() {
        int writeExternalStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (writeExternalStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);
            return false;
        }
        return true;
    }

    /**
     * Blocks a new bill when the chosen range shares a day with an existing invoice's range for
     * this client. Otherwise it goes on to look for khata entries. Both dates are converted with
     * formatDate so they compare with the stored range columns.
     */
    private void checkExistingInvoice() {
        // Both this query and the khata query in checkKhataEntries compare dates as text. The
        // dates converted by formatDate must therefore match the form stored in the range and
        // uk_date columns.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // The displayed from and to texts are converted with AppUtils.formatDate here and again in
        // checkKhataEntries, the "bill" action and saveandcontinue, so all four use the same
        // range.
        String fromDate = AppUtils.formatDate(fromDateText.getText().toString().trim());
        String toDate = AppUtils.formatDate(toDateText.getText().toString().trim());

        String query = "";
        query += "SELECT *";
        query += " FROM 'manage_invoice'";

        // Worked example with an existing bill covering days 5 to 10. A chosen range of days 1 to
        // 4 matches nothing and passes. Days 3 to 7 match because day 7 lies inside. Days 1 to 20
        // match only through the third test, because the existing day 5 lies inside the chosen
        // range.
        query += " WHERE ";
        query += " ( ";
        // Two BETWEEN tests, one for each end of the chosen range, and a third for an existing
        // range that lies wholly inside the chosen one (the first two alone let a second bill
        // cover the same days). BETWEEN is inclusive, so a from date equal to an existing to date
        // still counts as taken.
        query += "(? BETWEEN inv_from_date AND inv_to_date)";
        query += " OR ";
        query += "(? BETWEEN inv_from_date AND inv_to_date)";
        query += " OR ";
        query += "(inv_from_date BETWEEN ? AND ?)";

        query += " ) ";
        query += " AND ";
        query += "cli_id = ?";

        // The parameters follow the placeholder order: from date, to date, the range again, then
        // client id.
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(fromDate), String.valueOf(toDate),
                String.valueOf(fromDate), String.valueOf(toDate), clientId});

        // A match means the range is taken. The item and other-details sections are hidden and the
        // default panel offers "View Bill", whose button hands the same range and client to
        // billHelper.generateBill.
        if (cursor != null && cursor.getCount() > 0) {

            invoiceLayout.setVisibility(View.VISIBLE);
            clientDetailsLayout.setVisibility(View.VISIBLE);
            productDetailsLayout.setVisibility(View.GONE);
            otherDetailsLayout.setVisibility(View.GONE);
            defaultLayout.setVisibility(View.VISIBLE);

            showEmptyState(
                    "Bill Available",
                    "You can not generate bill in selected date range, you already have bill in this range.",
                    "bill");

        } else {

            // No overlapping bill, so every section is shown before the khata check.
            // checkKhataEntries may hide them again if the range holds no entries.
            invoiceLayout.setVisibility(View.VISIBLE);
            clientDetailsLayout.setVisibility(View.VISIBLE);
            productDetailsLayout.setVisibility(View.VISIBLE);
            otherDetailsLayout.setVisibility(View.VISIBLE);
            defaultLayout.setVisibility(View.GONE);

            checkKhataEntries();

        }

        // The cursor is closed only after the branch has run. The khata check opens and closes its
        // own cursor.
        if (cursor != null) cursor.close();

    }

    /**
     * Counts this client's rows in manage_udhar_khata whose uk_date lies inside the range, both
     * ends included. With at least one row, the rows are loaded as bill items. With none, the
     * default panel offers "New Entry", which opens the NKhata activity.
     */
    private void checkKhataEntries() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String fromDate = AppUtils.formatDate(fromDateText.getText().toString().trim());
        String toDate = AppUtils.formatDate(toDateText.getText().toString().trim());

        String query = "";
        query += "SELECT *";
        query += " FROM 'manage_udhar_khata'";

        query += " WHERE ";
        query += "uk_date";
        query += " BETWEEN ";
        query += "?";
        query += " AND ";
        query += "?";

        query += " AND ";
        query += "cli_id = ?";

        // The arguments follow the placeholder order: the from date and to date for BETWEEN, then
        // the client id.
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(fromDate), String.valueOf(toDate), clientId});

        if (cursor != null && cursor.getCount() > 0) {

            invoiceLayout.setVisibility(View.VISIBLE);
            clientDetailsLayout.setVisibility(View.VISIBLE);
            productDetailsLayout.setVisibility(View.VISIBLE);
            otherDetailsLayout.setVisibility(View.VISIBLE);
            defaultLayout.setVisibility(View.GONE);

            loadKhataItems(fromDate, toDate, clientId);

        } else {

            invoiceLayout.setVisibility(View.VISIBLE);
            clientDetailsLayout.setVisibility(View.VISIBLE);
            productDetailsLayout.setVisibility(View.GONE);
            otherDetailsLayout.setVisibility(View.GONE);
            defaultLayout.setVisibility(View.VISIBLE);

            showEmptyState(
                    "No Entry",
                    "You can not generate bill in selected date range, you have no entry on khata book.",
                    "entry");

        }

        if (cursor != null) cursor.close();
    }

    /**
     * Reads one client row and fills up to eight text lines, hiding each line whose value is
     * empty. If no row is found, every value stays "" and the lines are hidden, except the tax
     * line, which is left as it was.
     */
    private void showClientDetails(String clientId) {

        String cliGST = "";
        String cliName = "";
        String cliEmail = "";
        String cliPhone = "";
        String cliMobile = "";
        String cliFName = "";
        String cliLName = "";
        String cliAddress_ine_1 = "";
        String cliAddress_ine_2 = "";
        String cliLocality = "";
        String cliCity = "";
        String cliZipcode = "";
        String cliCountry = "";
        String cliWebsite = "";
        String cliState = "";

        Cursor manageClients = dbHelper.getClient(clientId);

        if (manageClients != null && manageClients.getCount() > 0) {

            // Only the first returned row is used.
            manageClients.moveToNext();

            cliGST = manageClients.getString(manageClients.getColumnIndex("c_gst_tax_num"));
            cliName = manageClients.getString(manageClients.getColumnIndex("c_name"));
            cliEmail = manageClients.getString(manageClients.getColumnIndex("c_email"));
            cliPhone = manageClients.getString(manageClients.getColumnIndex("c_phone"));
            cliMobile = manageClients.getString(manageClients.getColumnIndex("c_mobile"));
            cliFName = manageClients.getString(manageClients.getColumnIndex("c_fname"));
            cliLName = manageClients.getString(manageClients.getColumnIndex("c_lname"));
            cliAddress_ine_1 = manageClients.getString(manageClients.getColumnIndex("c_addr_line_1"));
            cliAddress_ine_2 = manageClients.getString(manageClients.getColumnIndex("c_addr_ine_2"));
            cliLocality = manageClients.getString(manageClients.getColumnIndex("c_addr_locality"));
            cliCity = manageClients.getString(manageClients.getColumnIndex("c_addr_city"));
            cliZipcode = manageClients.getString(manageClients.getColumnIndex("c_addr_zipcode"));
            cliCountry = manageClients.getString(manageClients.getColumnIndex("c_addr_country"));
            cliState = manageClients.getString(manageClients.getColumnIndex("c_addr_state"));
            cliWebsite = manageClients.getString(manageClients.getColumnIndex("c_website"));

        }
        if (manageClients != null) manageClients.close();

        // Example: first name "A" and last name "B" give "A B". With only a last name "B", the
        // result is " B" with a leading space, because the separator is added whenever the last
        // name is present.
        String clientName = "";

        if (!cliFName.isEmpty()) {
            clientName += cliFName;
        }

        if (!cliLName.isEmpty()) {
            clientName += " " + cliLName;
        }

        String address = "";

        if (!cliAddress_ine_1.isEmpty()) {
            address += cliAddress_ine_1;
        }

        if (!cliAddress_ine_2.isEmpty()) {
            address += ", " + cliAddress_ine_2;
        }

        if (!cliLocality.isEmpty()) {
            address += ", " + cliLocality;
        }

        // Gives "city, state - zip". Example: city "X", no state and zip "123" give "X - 123".
        String cityAndState = "";

        if (!cliCity.isEmpty()) {
            cityAndState += cliCity;
        }
        if (!cliState.isEmpty()) {
            cityAndState += ", " + cliState;
        }

        if (!cliZipcode.isEmpty()) {
            cityAndState += " - " + cliZipcode;
        }

        // When c_name is empty this line is blanked. saveandcontinue then reports that no client
        // is chosen, even if other client lines are filled.
        if (!cliName.isEmpty()) {
            clientLine1.setText(cliName);
            clientLine1.setVisibility(View.VISIBLE);
        } else {
            clientLine1.setText("");
            clientLine1.setVisibility(View.GONE);
        }

        if (cliGST.isEmpty()
                || cliGST.isEmpty()
        ) {
            clientLine7.setText("");
            clientLine7.setVisibility(View.GONE);
        } else {
            // A country named "ind" or starting with "india", in any case, labels the number as
            // GST. Any other country uses the tax label. With no country, the tax line keeps its
            // earlier text and visibility.
            if (!cliCountry.isEmpty()) {

                String country = cliCountry.toLowerCase();
                if (country.matches("ind(ia.*)?")) {
                    clientLine7.setVisibility(View.VISIBLE);
                    clientLine7.setText(getString(R.string.pro_common_gst) + " " + cliGST);
                } else {
                    clientLine7.setVisibility(View.VISIBLE);
                    clientLine7.setText(getString(R.string.pro_common_tax) + " " + cliGST);
                }
            }
        }

        if (!clientName.isEmpty()) {
            clientLine2.setText(clientName);
            clientLine2.setVisibility(View.VISIBLE);
        } else {
            clientLine2.setText("");
            clientLine2.setVisibility(View.GONE);
        }

        if (!address.isEmpty()) {
            clientLine3.setText(address);
            clientLine3.setVisibility(View.VISIBLE);
        } else {
            clientLine3.setText("");
            clientLine3.setVisibility(View.GONE);
        }

        if (!cityAndState.isEmpty()) {
            clientLine4.setText(cityAndState);
            clientLine4.setVisibility(View.VISIBLE);
        } else {
            clientLine4.setText("");
            clientLine4.setVisibility(View.GONE);
        }

        // The mobile number is shown after the localised mobile label. Email and website below are
        // shown as stored.
        if (!cliMobile.isEmpty()) {
            clientLine5.setVisibility(View.VISIBLE);
            clientLine5.setText(getString(R.string.pro_common_mobile) + " " + cliMobile);
        } else {
            clientLine5.setText("");
            clientLine5.setVisibility(View.GONE);
        }

        if (!cliEmail.isEmpty()) {
            clientLine6.setVisibility(View.VISIBLE);
            clientLine6.setText(cliEmail);
        } else {
            clientLine6.setText("");
            clientLine6.setVisibility(View.GONE);
        }

        if (!cliWebsite.isEmpty()) {
            clientLine8.setVisibility(View.VISIBLE);
            clientLine8.setText(cliWebsite);
        } else {
            clientLine8.setText("");
            clientLine8.setVisibility(View.GONE);
        }

    }

    /**
     * Reads the company row and sets the currency, country, column headings, tax type and number
     * prefix, separator and suffix. It then rebuilds an empty item adapter in the chosen tax mode
     * and fills in the next invoice number. onCreate calls it after the default headings are set
     * and before the currency spinner is built, because the spinner reads currency from here.
     */
    @SuppressLint("SetTextI18n")
    private void loadCompanySettings(String companyId) {
        String cmpEmail = "";
        String cmpPhone = "";
        String cmpMobile = "";
        String cmpNum = "";
        String cmpTaxNum = "";
        String cmpLine_1 = "";
        String cmpLine_2 = "";
        String cmpCity = "";
        String cmpLocality = "";
        String cmpZipcode = "";
        String cmpState = "";
        String cmpCountry = "";
        String cmpWebsite = "";
        String cmpCurrency = "";
        byte[] cmpLogo = null;

        Cursor settingsCursor = dbHelper.getCompanyById(companyId);

        // With no company row, every local stays "", so currency and country become empty. The
        // spinner then shows the prompt, and the fields set inside this block keep their defaults.
        if (settingsCursor != null && settingsCursor.getCount() > 0) {

            settingsCursor.moveToNext();

            cmpTaxNum = settingsCursor.getString(settingsCursor.getColumnIndex("c_gst_tax_num"));
            cmpNum = settingsCursor.getString(settingsCursor.getColumnIndex("c_name"));
            cmpLine_1 = settingsCursor.getString(settingsCursor.getColumnIndex("c_addr_line_1"));
            cmpLine_2 = settingsCursor.getString(settingsCursor.getColumnIndex("c_addr_ine_2"));
            cmpLocality = settingsCursor.getString(settingsCursor.getColumnIndex("c_addr_locality"));
            cmpCity = settingsCursor.getString(settingsCursor.getColumnIndex("c_addr_city"));
            cmpZipcode = settingsCursor.getString(settingsCursor.getColumnIndex("c_addr_zipcode"));
            cmpCountry = settingsCursor.getString(settingsCursor.getColumnIndex("c_addr_country"));
            cmpState = settingsCursor.getString(settingsCursor.getColumnIndex("c_addr_state"));
            cmpEmail = settingsCursor.getString(settingsCursor.getColumnIndex("c_email"));
            cmpPhone = settingsCursor.getString(settingsCursor.getColumnIndex("c_phone"));
            cmpMobile = settingsCursor.getString(settingsCursor.getColumnIndex("c_mobile"));
            cmpWebsite = settingsCursor.getString(settingsCursor.getColumnIndex("c_website"));

            // The logo is kept only when the blob is non-null and non-empty. Otherwise cmpLogo
            // stays null.
            if (settingsCursor.getBlob(settingsCursor.getColumnIndex("c_logo")) == null ||
                    settingsCursor.getBlob(settingsCursor.getColumnIndex("c_logo")).length == 0) {
            } else {
                cmpLogo = settingsCursor.getBlob(settingsCursor.getColumnIndex("c_logo"));
            }

            cmpCurrency = settingsCursor.getString(settingsCursor.getColumnIndex("c_currency"));
            // Each heading is replaced only by a non-null, non-empty title. That is why onCreate
            // sets the resource defaults before calling this method.
            if (settingsCursor.getString(settingsCursor.getColumnIndex("c_title_items")) != null &&
                    !settingsCursor.getString(settingsCursor.getColumnIndex("c_title_items")).equals("")) {
                col1Heading = settingsCursor.getString(settingsCursor.getColumnIndex("c_title_items"));
            }
            if (settingsCursor.getString(settingsCursor.getColumnIndex("c_title_code")) != null &&
                    !settingsCursor.getString(settingsCursor.getColumnIndex("c_title_code")).equals("")) {
                col2Heading = settingsCursor.getString(settingsCursor.getColumnIndex("c_title_code"));
            }
            if (settingsCursor.getString(settingsCursor.getColumnIndex("c_title_unit")) != null &&
                    !settingsCursor.getString(settingsCursor.getColumnIndex("c_title_unit")).equals("")) {
                col3Heading = settingsCursor.getString(settingsCursor.getColumnIndex("c_title_unit"));
            }
            if (settingsCursor.getString(settingsCursor.getColumnIndex("c_title_price")) != null &&
                    !settingsCursor.getString(settingsCursor.getColumnIndex("c_title_price")).equals("")) {
                col4Heading = settingsCursor.getString(settingsCursor.getColumnIndex("c_title_price"));
            }
            if (settingsCursor.getString(settingsCursor.getColumnIndex("c_title_amount")) != null &&
                    !settingsCursor.getString(settingsCursor.getColumnIndex("c_title_amount")).equals("")) {
                col5Heading = settingsCursor.getString(settingsCursor.getColumnIndex("c_title_amount"));
            }

            if (settingsCursor.getString(settingsCursor.getColumnIndex("c_tax_type")) != null &&
                    !settingsCursor.getString(settingsCursor.getColumnIndex("c_tax_type")).equals("")) {
                taxType = settingsCursor.getString(settingsCursor.getColumnIndex("c_tax_type"));
            }
            if (settingsCursor.getString(settingsCursor.getColumnIndex("c_prefix")) != null) {
                prefix = settingsCursor.getString(settingsCursor.getColumnIndex("c_prefix"));
            }
            if (settingsCursor.getString(settingsCursor.getColumnIndex("c_seprator")) != null) {
                separator = settingsCursor.getString(settingsCursor.getColumnIndex("c_seprator"));
            }
            if (settingsCursor.getString(settingsCursor.getColumnIndex("c_suffix")) != null) {
                suffix = settingsCursor.getString(settingsCursor.getColumnIndex("c_suffix"));
            }
        }

        if (settingsCursor != null) settingsCursor.close();

        // currency decides the spinner's starting selection in onCreate. country is passed to the
        // client dialog.
        currency = cmpCurrency;
        country = cmpCountry;

        // The mode must be set before the adapter below is created, because the adapter receives
        // it in its constructor.
        invoiceMode=taxType;

        // Starts from an empty list and adapter. Any items shown before this call disappear from
        // the view until reloadItems runs.
        items = new ArrayList<>();
        itemAdapter = new InvoiceItemAdapter(this
                , items
                , this
                ,  invoiceType
                ,invoiceMode);
        itemRecycler.setAdapter(itemAdapter);

        // invoiceDateText already holds today's date, because onCreate sets it before calling this
        // method. The formatted number therefore uses that date.
        String totalInvoice = dbHelper.getNextInvoiceNumber(companyId);
        String invoiceDate = invoiceDateText.getText().toString().trim();

        // The number is set here before onCreate attaches the invoice-number watcher, so the
        // watcher does not fire. The preview number is instead filled in just below.
        invoiceNumEdit.setText(totalInvoice);

        // The prefixed-number header and text are made visible only when at least one of prefix,
        // separator or suffix is non-empty. Otherwise they keep their layout visibility.
        if (!prefix.equals("") || !separator.equals("") || !suffix.equals("")) {
            pNumHeaderText.setVisibility(View.VISIBLE);
            pNumText.setVisibility(View.VISIBLE);
            pNumText.setText(AppUtils.formatDocumentNumber(totalInvoice, invoiceDate, prefix, separator, suffix));
        }
    }

    /**
     * Fills the shared default panel with a header, message and one action button. The type string
     * chooses both the button label and what a click does. An unknown type leaves the previous
     * label, and the new click listener then does nothing. Each call replaces the button's
     * listener.
     */
    private void showEmptyState(String header, String message, final String type) {
        ImageView icon = findViewById(R.id.d_icon);
        TextView alert = findViewById(R.id.d_alert);
        TextView content = findViewById(R.id.d_msg);
        Button action = findViewById(R.id.d_action);

        //--Set Content--
        icon.setImageResource(R.drawable.u_khata_bill);
        alert.setText(header);
        content.setText(message);

        if (type.equals("date")) {
            action.setText("Select Date");
        } else if (type.equals("customer")) {
            action.setText("Add a customer.");
        } else if (type.equals("bill")) {
            action.setText("View Bill");
        } else if (type.equals("entry")) {
            action.setText("New Entry");
        }

        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type.equals("date")) {
                    // The "date" action opens the range picker with an empty last argument, the
                    // same way the from-date layout does.
                    datePicker.showDateRangePicker(fromDateText, toDateText, dateFormat, "");

                } else if (type.equals("customer")) {
                    String cliName = clientLine1.getText().toString();
                    clientPicker.showClientDialog(cliName, companyId, country, addClientLayout, addClientLayout, clientDetailLayout, mainLayout);

                } else if (type.equals("bill")) {

                    // The dates are read when the button is clicked, so a range changed after the
                    // panel was shown is the one passed to generateBill.
                    String fromDate = AppUtils.formatDate(fromDateText.getText().toString().trim());
                    String toDate = AppUtils.formatDate(toDateText.getText().toString().trim());

                    billHelper.generateBill(fromDate, toDate, clientId);

                } else if (type.equals("entry")) {

                    startActivity(new Intent(getBaseContext(), NKhata.class));
                    overridePendingTransition(R.anim.bottom_up_2, R.anim.bottom_up_1);

                }
            }
        });

    }

    /**
     * Computes each document-wise tax as its rate percent of the displayed subtotal and writes the
     * amount back into the list. It returns the sum of those amounts. Example: subtotal text
     * "1,250.00" is stripped to "1250.00", and two taxes at rate 9 each give 112.5, so the method
     * returns 225.
     */
    private double applyDocumentTaxes(List<TaxEntry> taxes) {

        double totalAmount;

        String invTotal = subtotalText.getText().toString().trim();

        // Everything except digits and dots is removed. Text with no digits or dots counts as a
        // subtotal of "0", so every tax amount becomes 0.
        if (invTotal.replaceAll("[^.0-9]", "").equals("")) {
            invTotal = "0";
        } else {
            invTotal = invTotal.replaceAll("[^.0-9]", "");
        }

        totalAmount = 0;

        for (int j = 0; j < taxes.size(); j++) {

            TaxEntry invoiceTax = taxes.get(j);

            String taxPert = invoiceTax.getName();
            String taxPer = invoiceTax.getRate();
            Double taxPw = Double.valueOf(taxPer);
            Double invPt = Double.valueOf(invTotal);
            Double tPrice = (invPt * taxPw) / 100;

            // The entry is replaced in place with its formatted amount. saveandcontinue later
            // reads these amounts as inv_tgst_n, so they reflect the most recent updateTotals.
            taxes.set(j, new TaxEntry(taxPert, taxPer, AppUtils.formatAmount(tPrice)));

            totalAmount = totalAmount + tPrice;

        }

        //--Load Document Tax Items--
        taxAdapter = new TaxAdapter(taxes, this);
        docTaxRecycler.setAdapter(taxAdapter);

        return totalAmount;

    }

    /**
     * Replaces the bill's items with the khata entries for the range and client. Both preference
     * files are cleared first, so items and tax selections from an earlier range or client do not
     * carry over. It ends by redrawing the items and totals.
     */
    private void loadKhataItems(String fromDate, String toDate, String clientId) {

        String khataItem;

        //--Clear All Old Items--
        String filename = "MInvItem";
        SharedPreferences sharedPreferences = getSharedPreferences(filename, MODE_PRIVATE);
        SharedPreferences.Editor del_edit = sharedPreferences.edit();
        del_edit.clear();
        del_edit.apply();

        //--Clear All Old Gst Items--
        String gst_filename = "MInvTax";
        SharedPreferences gst_sharedPreferences = getSharedPreferences(gst_filename, MODE_PRIVATE);
        SharedPreferences.Editor gst_del_edit = gst_sharedPreferences.edit();
        gst_del_edit.clear();
        gst_del_edit.apply();

        // The entries are copied into a new list before being walked.
        List<KhataEntry> khataItems = new ArrayList<>(dbHelper.getKhataEntries(fromDate, toDate, clientId));

        for (KhataEntry khataEntry : khataItems) {

            String itemName = khataEntry.getDescription();
            String invoiceDate = khataEntry.getDate();
            String invAmount = khataEntry.getPrice();
            String invQunatity = khataEntry.getQuantity();

            // The entry's date is converted from "yyyy-MM-dd" to the display pattern before it is
            // stored with the item.
            invoiceDate = AppUtils.convertDateFormat("yyyy-MM-dd", "dd MMM yyy", invoiceDate);

            khataItem = itemName;

            // Each entry becomes one stored item with an empty first and third argument. The item
            // carries the entry's description, converted date, price and quantity, plus this
            // activity's invoiceType.
            itemStore.add(this, new InvoiceItem("", khataItem, "", invoiceDate, invAmount, invQunatity, "", invoiceType));

        }

        //--Reload Items--
        reloadItems();

    }

    /**
     * The request is posted to the view's queue so the keyboard is asked for after the current
     * touch has been handled. Disabled or non-focusable fields get no keyboard.
     */
    private void showKeyboard(final EditText label) {
        if (label.isEnabled() && label.isFocusable()) {
            label.post(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(label, InputMethodManager.SHOW_IMPLICIT);
                }
            });
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void attachKeyboardOnTouch(final EditText label) {
        // Returning false lets the field's own touch handling still run, so focus and cursor
        // placement are unchanged.
        label.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                showKeyboard(label);
                return false;
            }
        });
    }

    /**
     * Called from the success path of submitInvoice with the server's invoice id. It writes one
     * InvoiceItemRecord per item, then opens the new invoice. When the current user is not the
     * main user (userMuId differs from userId), and checkPermission returns 0 for viewing
     * invoices, the Dashboard opens instead.
     */
    private void saveInvoiceItems(List<InvoiceItem> items, String invId, String invHeader, String companyId) {

        for (int i = 0; i < items.size(); i++) {

            InvoiceItem invoiceItem = items.get(i);

            String muId = userMuId;
            String itemName = invoiceItem.getDescription();
            String slHsnCode = invoiceItem.getUnit();
            String slCategory = invoiceItem.getCode();
            // The record takes the price, then the quantity (as NUInvoice saves them and as
            // InvoiceItemRecord's getPrice/getQuantity read them back).
            String invAmount = invoiceItem.getPrice();
            String invQunatity = invoiceItem.getQuantity();
            String invDate = invoiceItem.getTax();

            // Serials start at 1. Index 0 gives "1", which is the value buildTaxSummary compares
            // with each tax entry's item id.
            String serial = i + 1 + "";

            String invItemChoosen = buildTaxSummary(serial);

            //--Saving Items to Table--
            dbHelper.addInvoiceItem(
                    new InvoiceItemRecord(
                            invId, muId, companyId
                            , itemName, slHsnCode, slCategory, invAmount, invQunatity, invDate, invItemChoosen));
        }
        // The progress bar is hidden only after every item row has been written.
        progressBar.setVisibility(View.GONE);

        if (!userMuId.equals(userId)) {
            if (dbHelper.checkPermission(userId, "invoice", "view") == 0) {
                startActivity(new Intent(getBaseContext(), Dashboard.class));
                overridePendingTransition(R.anim.right_out, R.anim.right_in);
            } else {
                Intent intent = new Intent(getBaseContext(), VInvoice.class);
                intent.putExtra("invId", invId);
                intent.putExtra("invHeader", invHeader);
                startActivity(intent);
                overridePendingTransition(R.anim.left_out, R.anim.left_in);
            }
        } else {
            Intent intent = new Intent(getBaseContext(), VInvoice.class);
            intent.putExtra("invId", invId);
            intent.putExtra("invHeader", invHeader);
            startActivity(intent);
            overridePendingTransition(R.anim.left_out, R.anim.left_in);
        }

    }

    /**
     * Builds the prodDetails string sent with the invoice, then submits. Each line is
     * "name~code~price~quantity~unit~taxPercent~taxSummary" (as NUInvoice posts it) and ends with "|". An empty name
     * becomes "N/A".
     */
    private void buildItemsSummary() {

        // The local store shadows the field of the same name. Items are read fresh from the store
        // rather than from the items field.
        InvoiceItemStore itemStore = new InvoiceItemStore();
        List<InvoiceItem> itemList = new ArrayList<>(itemStore.load(this));

        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < itemList.size(); i++) {

            InvoiceItem invoiceItem = itemList.get(i);

            String itemName = invoiceItem.getDescription();
            String slHsnCode = invoiceItem.getUnit();
            String slCategory = invoiceItem.getCode();
            String invAmount = invoiceItem.getPrice();
            String invQunatity = invoiceItem.getQuantity();
            String invDate = invoiceItem.getTax();

            // Only the name, code and unit are passed through escapeText. Price, quantity and the
            // tax slot go into the line as stored.
            itemName = AppUtils.escapeText(itemName);
            slCategory = AppUtils.escapeText(slCategory);
            slHsnCode = AppUtils.escapeText(slHsnCode);

            String serial = i + 1 + "";

            String invItemChoosen = buildTaxSummary(serial);

            if (itemName.isEmpty()) {
                itemName = "N/A";
            }

            // Example: name "Tea", empty code, price "10", quantity "2", empty unit, empty tax
            // slot and summary "{," give the line "Tea~~10~2~~~{,|".
            builder.append("");
            builder.append(itemName);
            builder.append("~");
            builder.append(slCategory);
            builder.append("~");
            builder.append(invAmount);
            builder.append("~");
            builder.append(invQunatity);
            builder.append("~");
            builder.append(slHsnCode);
            builder.append("~");
            builder.append(invDate);
            builder.append("~");
            builder.append(invItemChoosen);
            builder.append("|");
        }

        // prodDetails is a field because getParams reads it when the request body is built. It
        // must be set before submitInvoice is called.
        prodDetails = "" + builder;

        submitInvoice(itemList);

    }

    /**
     * Returns "{," followed by the details of each stored tax entry whose item id equals the
     * serial, each followed by ",". Example: serial "2" with two matching entries whose details
     * are X and Y gives "{,X,Y,". No closing brace is added.
     */
    private String buildTaxSummary(String serial) {

        StringBuilder taxBuilder = new StringBuilder();
        taxBuilder.append("{");
        taxBuilder.append(",");

        String value;
        List<TaxItem> taxes = new ArrayList<>();

        TaxStore taxStore = new TaxStore();
        // The store is read only when its "inv_tax" key is non-empty (the prefs file was tested at
        // a fixed /data/data path, which misses under any other data directory). Otherwise the
        // list stays empty and only "{," is returned.
        {

            //--Read Settings--
            String filename = "MInvTax";
            SharedPreferences sharedPreferences = getSharedPreferences(filename, MODE_PRIVATE);
            String string = sharedPreferences.getString("inv_tax", "");
            if (!string.equals("")) {

                taxes = new ArrayList<>(taxStore.load(this));

            }
        }

        for (TaxItem orderitem : taxes) {

            if (serial.equals(orderitem.getItemId())) {

                value = orderitem.getDetails();

                taxBuilder.append(value);
                taxBuilder.append(",");
            }
        }
        return "" + taxBuilder;
    }

    /**
     * Does nothing when no view has focus, because there is no window token to hide the keyboard
     * from.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Recomputes the bill in the following order. Item gross is quantity times price. Per-item tax
     * percentages are subtracted to give the subtotal. Product-wise or document-wise taxes are
     * then added, depending on invoiceMode. Finally the document discount is taken off and the
     * grand total is shown. It also toggles the tax and discount sections to match the mode and
     * whether the subtotal is zero.
     */
    @SuppressLint("SetTextI18n")
    private void updateTotals() {

        double totalAmount;
        double totalTaxedAmount;
        double invTotalAmount;
        double taxedAmount;

        totalAmount = 0;
        totalTaxedAmount = 0;

        List<InvoiceItem> invoiceItems = new ArrayList<>();

        //--If Mode is doc--
        if (invoiceMode.equals("doc")) {
            docWiseTaxLayout.setVisibility(View.VISIBLE);
            prdWiseTaxLayout.setVisibility(View.GONE);
        }
        //--If Mode is prd--
        if (invoiceMode.equals("prd")) {
            docWiseTaxLayout.setVisibility(View.GONE);
            prdWiseTaxLayout.setVisibility(View.VISIBLE);
        }

        //--Get Items--
        // The MInvItem preferences are read by their key alone (the file was tested at a fixed
        // /data/data path, which misses under any other data directory).
        {

            //--Read Settings--
            String filename = "MInvItem";
            SharedPreferences sharedPreferences = getSharedPreferences(filename, MODE_PRIVATE);
            String string = sharedPreferences.getString("inv_item", "");
            if (!string.isEmpty()) {
                invoiceItems = new ArrayList<>(itemStore.load(this));
            }
        }

        //--Calculate Amounts--
        for (InvoiceItem orderitem : invoiceItems) {

            Double entryAmount = 0.0;

            // Quantity and price are stripped to digits and dots. If either has none left, the
            // item counts as 0 rather than failing to parse.
            if (!orderitem.getQuantity().replaceAll("[^.0-9]", "").isEmpty() &&
                    !orderitem.getPrice().replaceAll("[^.0-9]", "").isEmpty()) {

                Double eqty = Double.parseDouble(orderitem.getQuantity().replaceAll("[^.0-9]", ""));
                Double eprice = Double.parseDouble(orderitem.getPrice().replaceAll("[^.0-9]", ""));

                // Example: quantity "2" and price "50" give an entry amount of 100.
                entryAmount = eqty * eprice;
            }

            totalAmount = totalAmount + entryAmount;

            // The item's tax slot, stripped to digits and dots, is read as a percentage of the
            // entry amount. Example: a 10 percent tax on 100 adds 10 to totalTaxedAmount, so the
            // subtotal is 100 - 10 = 90.
            String itemTax = orderitem.getTax();
            itemTax = itemTax.replaceAll("[^.0-9]", "");
            if (!itemTax.isEmpty()) {

                Double itaxAmount = Double.valueOf(itemTax);
                Double itemaxAmount = (entryAmount * itaxAmount) / 100;
                totalTaxedAmount = totalTaxedAmount + itemaxAmount;

            }

        }

        invTotalAmount = totalAmount - totalTaxedAmount;

        // The subtotal and discount rows appear only for a non-zero subtotal. A negative subtotal
        // still shows them.
        if (invTotalAmount != 0) {
            subtotalLayout.setVisibility(View.VISIBLE);
            docDiscountLayout.setVisibility(View.VISIBLE);
        } else {
            subtotalLayout.setVisibility(View.GONE);
            docDiscountLayout.setVisibility(View.GONE);
        }

        //--Set Total--
        subtotalText.setText("" + AppUtils.formatAmount(invTotalAmount));

        //--If Mode is doc--
        if (invoiceMode.equals("doc") && invTotalAmount != 0) {
            docWiseTaxLayout.setVisibility(View.VISIBLE);
            prdWiseTaxLayout.setVisibility(View.GONE);
        } else if (invoiceMode.equals("doc") && invTotalAmount == 0) {
            docWiseTaxLayout.setVisibility(View.GONE);
            prdWiseTaxLayout.setVisibility(View.GONE);
        } else if (invoiceMode.equals("prd") && invTotalAmount != 0) {
            prdWiseTaxLayout.setVisibility(View.VISIBLE);
            docWiseTaxLayout.setVisibility(View.GONE);
        } else if (invoiceMode.equals("prd") && invTotalAmount == 0) {
            prdWiseTaxLayout.setVisibility(View.GONE);
            docWiseTaxLayout.setVisibility(View.GONE);
        }

        if (invoiceMode.equals("prd")) {
            // In product mode the total becomes the subtotal plus the sum of every stored product
            // tax amount, across all tax names.
            taxedAmount = applyProductTaxes();
            double invOverallAmount = invTotalAmount + taxedAmount;
            //--Set Total--
            invTotalAmount = invOverallAmount;
        }

        if (invoiceMode.equals("doc")) {
            // In document mode the total becomes the subtotal plus each document tax rate applied
            // to that subtotal. Example: subtotal 90 and one 10 percent tax give 99.
            taxedAmount = applyDocumentTaxes(taxes);
            double invOverallAmount = invTotalAmount + taxedAmount;
            //--Set Total--
            invTotalAmount = invOverallAmount;
        }

        //--No known tax mode, no total--
        if (!invoiceMode.equals("prd") && !invoiceMode.equals("doc")) {
            invTotalAmount = 0;
        }

        //--Get Document Discount--
        String invDiscount = docDiscountEdit.getText().toString().trim();

        //--Calculate Document Total--
        Double invDiscAmount = 0.0;
        // A discount applies only when the total is non-zero and the field contains digits. With
        // no discount mode chosen, invDiscAmount stays 0.
        if (!(invTotalAmount == 0) && invDiscount.replaceAll("[^.0-9]", "").length() > 0) {

            invDiscount = invDiscount.replaceAll("[^.0-9]", "");

            double invDisc = Double.parseDouble(invDiscount);

            // Percentage mode. Example: total 200 with "10" in the field gives a discount of 20,
            // which is shown in docDiscountText.
            if (discountMode.equals("pWise")) {
                invDiscAmount = invDisc;
                double disPercentage = invTotalAmount * invDiscAmount / 100;
                docDiscountText.setText("" + AppUtils.formatAmount(disPercentage));
                invDiscAmount = disPercentage;

            }

            // Amount mode takes the field's number as the discount as-is. The shown discount is
            // the formatted entered value.
            if (discountMode.equals("aWise")) {
                invDiscAmount = invDisc;
                docDiscountText.setText("" + AppUtils.formatAmount(invDiscAmount));
            }

        }

        // The grand total can go negative in amount mode. The totalText watcher in onCreate reacts
        // to that by resetting the discount field.
        Double grandInvTotal = invTotalAmount - invDiscAmount;

        //--Show Grand Total--
        totalLayout.setVisibility(View.VISIBLE);

        //--Set Document Total--
        totalText.setText("" + AppUtils.formatAmount(grandInvTotal));

    }

    /**
     * Shows an empty list first, so the screen is cleared even when the store has nothing. It then
     * loads every stored item into a new adapter. It ends with updateTotals in both cases, which
     * keeps the totals in step with whatever the list now shows.
     */
    private void reloadItems() {

        //--Reset Items--
        items = new ArrayList<>();
        itemAdapter = new InvoiceItemAdapter(this
                , items
                , this
                ,invoiceType
                ,invoiceMode
        );
        itemRecycler.setAdapter(itemAdapter);

        //--Load Items--
        // The MInvItem preferences are read by their key alone (the file was tested at a fixed
        // /data/data path, which misses under any other data directory).
        {

            //--Read Items--
            String filename = "MInvItem";
            SharedPreferences sharedPreferences = getSharedPreferences(filename, MODE_PRIVATE);
            String string = sharedPreferences.getString("inv_item", "");
            if (!string.isEmpty()) {

                items = new ArrayList<>(itemStore.load(this));
                itemAdapter = new InvoiceItemAdapter(this
                        , items
                        , this
                       , invoiceType
                        ,invoiceMode
                );
                itemRecycler.setAdapter(itemAdapter);

            }
        }

        updateTotals();
    }

    /**
     * Rebuilds the product tax rows from the tax store and returns the sum of every stored tax
     * amount. Example: entries named A at rate 9 with amounts 4.5 and 9, plus B at rate 9 with
     * 4.5, give rows A 13.5 and B 4.5, and a return value of 18. With no stored taxes, it returns
     * 0 and the adapter is not replaced.
     */
    @SuppressLint("SetTextI18n")
    private double applyProductTaxes() {

        List<TaxItem> items = new ArrayList<>();
        productTaxes.clear();

        TaxStore taxStore = new TaxStore();
        // The MInvTax preferences are read by their key alone (the file was tested at a fixed
        // /data/data path, which misses under any other data directory).
        {

            //--Read Settings--
            String filename = "MInvTax";
            SharedPreferences sharedPreferences = getSharedPreferences(filename, MODE_PRIVATE);
            String string = sharedPreferences.getString("inv_tax", "");
            if (!string.isEmpty()) {

                items = new ArrayList<>(taxStore.load(this));

                // Names come from a HashSet, so the order of the rows is not fixed from one call
                // to the next.
                for (String taxName : distinctTaxNames(items)) {

                    productTaxes.add(new ProductTax(taxName, findTaxRate(taxName, items), sumTaxAmount(taxName, items)));

                }

                //--Product Tax Adapter--
                productTaxAdapter = new ProductTaxAdapter(this, productTaxes);
                productTaxRecycler.setAdapter(productTaxAdapter);

            }
        }

        return sumBaseAmount(items);
    }

    /**
     * Posts the invoice form and the serialised items. A reply whose "error" is the string "false"
     * is saved locally as an InvoiceRecord, followed by its items. Any other reply shows the
     * server's "msg". A missing key in a success reply throws a JSONException, which is only
     * printed, and the progress bar keeps its current state.
     */
    private void submitInvoice(final List<InvoiceItem> items) {
        progressBar.setVisibility(View.VISIBLE);
        Request<String> request = new StringRequest(Request.Method.POST, AppUrl.Base_Url + AppUrl.Api + AppUrl.New_Invoice_Api, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONParserVolley jsonResponse = new JSONParserVolley(response);
                JSONObject object = jsonResponse.JSONParseVolley();
                try {
                    // The check is a string comparison with "false". Any other value, including a
                    // missing "error" key, takes the message branch.
                    if (object.has("error") && object.getString("error").equals("false")) {

                        String invId = object.getString("id");
                        String invMuId = object.getString("muid");
                        String invCompanyId = object.getString("comp_id");
                        String invClientId = object.getString("cli_id");
                        String invHeader = object.getString("inv_header");
                        String invNo = object.getString("inv_no");
                        String invPosoNo = object.getString("inv_poso_no");
                        // The invoice date from the reply goes through formatDate before it is
                        // stored. The from and to dates are stored as received.
                        String invDate = AppUtils.formatDate(object.getString("inv_date"));
                        String invPaymentDue = object.getString("inv_payment_due");
                        String invDateFormat = object.getString("inv_date_format");
                        String invGst1 = object.getString("inv_gst_1");
                        String invGst2 = object.getString("inv_gst_2");
                        String invGst3 = object.getString("inv_gst_3");
                        String invTgst1 = object.getString("inv_tgst_1");
                        String invTgst2 = object.getString("inv_tgst_2");
                        String invTgst3 = object.getString("inv_tgst_3");
                        String invTAmount = object.getString("inv_t_amount");
                        String invCurrency = object.getString("inv_currency");
                        String invNote = object.getString("inv_note");
                        String invDisPer = object.getString("inv_dis_per");
                        String invDisAmt = object.getString("inv_dis_amt");

                        // These locals shadow the activity's heading and option fields. The saved
                        // record takes the values echoed by the server, not the ones on screen.
                        String col1Heading = object.getString("col1_heading");
                        String col2Heading = object.getString("col2_heading");
                        String col3Heading = object.getString("col3_heading");
                        String col4Heading = object.getString("col4_heading");
                        String col5Heading = object.getString("col5_heading");

                        String deliveryNote = object.getString("delivery_note");
                        String modePayment = object.getString("mode_payment");
                        String supplierRef = object.getString("supplier_ref");
                        String otherRef = object.getString("other_ref");
                        String buyerOrdNo = object.getString("buyer_ord_no");
                        String dated = object.getString("dated");
                        String dispatchNo = object.getString("dispatch_no");
                        String dlvNote = object.getString("dlv_note");
                        String dispatchThru = object.getString("dispatch_thru");
                        String destination = object.getString("destination");
                        String flightNo = object.getString("flight_no");
                        String placeOfShipper = object.getString("place_shipper");
                        String cityOfLanding = object.getString("city_landing");
                        String cityOfDischarge = object.getString("city_discharge");
                        String termOfDelivery = object.getString("term_of_delivery");

                        String showBank = object.getString("show_bank");
                        String showSeal = object.getString("show_seal");
                        String showSign = object.getString("show_sign");
                        String showNotes = object.getString("show_notes");
                        String showDelivery = object.getString("show_delivery");

                        String hideCode = object.getString("hide_code");
                        String hideUnits = object.getString("hide_units");
                        String hidePrice = object.getString("hide_price");
                        String hideAmount = object.getString("hide_amount");

                        String prefix = object.getString("prefix");
                        String separator = object.getString("seperator");
                        String suffix = object.getString("suffix");

                        String fromDate = object.getString("from_date");
                        String toDate = object.getString("to_date");

                        //--Save to Local DB
                        dbHelper.addInvoice(
                                new InvoiceRecord(
                                        invId,
                                        invMuId,
                                        invCompanyId,
                                        invClientId,
                                        invHeader,
                                        invNo,
                                        invPosoNo,
                                        invDate,
                                        invPaymentDue,
                                        invDateFormat,
                                        invGst1,
                                        invGst2,
                                        invGst3,
                                        invTgst1,
                                        invTgst2,
                                        invTgst3,
                                        invTAmount,
                                        invCurrency,
                                        invNote,
                                        invDisPer,
                                        invDisAmt,
                                        col1Heading,
                                        col2Heading,
                                        col3Heading,
                                        col4Heading,
                                        col5Heading,
                                        deliveryNote,
                                        modePayment,
                                        supplierRef,
                                        otherRef,
                                        buyerOrdNo,
                                        dated,
                                        dispatchNo,
                                        dlvNote,
                                        dispatchThru,
                                        destination,
                                        flightNo,
                                        placeOfShipper,
                                        cityOfLanding,
                                        cityOfDischarge,
                                        termOfDelivery,
                                        showBank,
                                        showSeal,
                                        showSign,
                                        showNotes,
                                        showDelivery,
                                        hideCode,
                                        hideUnits,
                                        hidePrice,
                                        hideAmount,
                                        prefix,
                                        separator,
                                        suffix,
                                        fromDate,
                                        toDate
                                )
                        );

                        //--Save Invoice Items on next step.--
                        saveInvoiceItems(items, invId, invHeader, invCompanyId);

                    } else {
                        progressBar.setVisibility(View.GONE);
                        ToastHelper.makeToast(BGenerate.this
                                , object.getString("msg")
                                , ToastHelper.DEFAULT_DURATION
                                , 3).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or server error shows the same generic connection message and clears
                // the progress bar.
                progressBar.setVisibility(View.GONE);
                ToastHelper.makeToast(BGenerate.this
                        , getString(R.string.pro_conn_data)
                        , ToastHelper.DEFAULT_DURATION
                        , 3).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Every value is read from the activity's fields at the moment Volley builds the
                // body. That is why saveandcontinue assigns them all before buildItemsSummary
                // calls submitInvoice.
                Map<String, String> params = new HashMap<>();
                params.put("muid", userMuId);
                params.put("comp_id", invCompanyId);
                params.put("cli_id", invClientId);
                params.put("inv_header", invHeader);
                params.put("inv_no", invNo);
                params.put("inv_poso_no", invPosoNo);
                params.put("inv_date", invDate);
                params.put("inv_payment_due", invPaymentDue);
                params.put("inv_date_format", invDateFormat);
                params.put("inv_gst_1", invGst1);
                params.put("inv_gst_2", invGst2);
                params.put("inv_gst_3", invGst3);
                params.put("inv_tgst_1", invTgst1);
                params.put("inv_tgst_2", invTgst2);
                params.put("inv_tgst_3", invTgst3);
                // The total is sent as the text saveandcontinue read from totalText, that is, the
                // formatted figure on screen.
                params.put("inv_t_amount", invTotalAmount);
                params.put("inv_currency", invCurrency);
                params.put("inv_note", invNote);
                params.put("prodDetails", prodDetails);

                params.put("inv_dis_per", invDisPer);
                params.put("inv_dis_amt", invDisAmt);

                params.put("col1_heading", col1Heading);
                params.put("col2_heading", col2Heading);
                params.put("col3_heading", col3Heading);
                params.put("col4_heading", col4Heading);
                params.put("col5_heading", col5Heading);

                params.put("delivery_note", deliveryNote);
                params.put("mode_payment", modePayment);
                params.put("supplier_ref", supplierRef);
                params.put("other_ref", otherRef);
                params.put("buyer_ord_no", buyerOrdNo);
                params.put("dated", datedValue);
                params.put("dispatch_no", dispatchNo);
                params.put("dlv_note", dlvNote);
                params.put("dispatch_thru", dispatchThru);
                params.put("destination", destination);
                params.put("flight_no", flightNo);
                params.put("place_shipper", placeOfShipper);
                params.put("city_landing", cityOfLanding);
                params.put("city_discharge", cityOfDischarge);
                params.put("term_of_delivery", termOfDeliveryValue);

                params.put("show_delivery", showDelivery);
                params.put("show_bank", showBank);
                params.put("show_seal", showSeal);
                params.put("show_sign", showSign);
                params.put("show_notes", showNotes);

                // The four hide flags are always sent as "0" from this screen.
                params.put("hide_code", "0");
                params.put("hide_units", "0");
                params.put("hide_price", "0");
                params.put("hide_amount", "0");

                params.put("suffix", suffix);
                params.put("seperator", separator);
                params.put("prefix", prefix);

                // These are the formatDate-converted range values set in saveandcontinue, the same
                // form used by the overlap and khata queries.
                params.put("from_date", fromDateValue);
                params.put("to_date", toDateValue);

                return params;
            }
        };

        // Each attempt is allowed 50,000 ms, that is 50 seconds. The same 50000 is returned as the
        // retry count, and retry() rethrows the error, so the request is sent only once.
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        // One request queue is created on the first submit and reused after that.
        if (requestQueue == null) {
            // Volley.newRequestQueue starts its own dispatcher threads. Reusing one queue avoids
            // starting a new set on each submit.
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(request);
    }

    /**
     * Shows a message with a single OK button. The listener decides what OK does.
     */
    private void showMessageDialog(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .create()
                .show();
    }

    /**
     * Adds the amounts of every entry whose trimmed name equals the trimmed name given, then
     * formats the sum. Example: "A" and "A " both match "A".
     */
    private String sumTaxAmount(String name, List<TaxItem> items) {
        Double total = 0.0;
        for (TaxItem item : items) {
            if (item.getName().trim().equals(name.trim())) {
                total = total + Double.valueOf(item.getAmount());
            }
        }
        return AppUtils.formatAmount(total);
    }

    /**
     * Returns the rate of the last matching entry, not a sum. Example: rates 9 then 12 under the
     * same name give 12. With no match, the result is the formatted 0.
     */
    private String findTaxRate(String name, List<TaxItem> items) {
        Double total = 0.0;
        for (TaxItem item : items) {
            if (item.getName().trim().equals(name.trim())) {
                total = Double.valueOf(item.getRate());
            }
        }
        return AppUtils.formatAmount(total);
    }

    /**
     * Adds the amount of every entry regardless of its name, unformatted. applyProductTaxes
     * returns this sum.
     */
    private double sumBaseAmount(List<TaxItem> items) {
        double total = 0;
        for (TaxItem item : items) {
            total = total + Double.valueOf(item.getAmount());
        }
        return total;
    }

    /**
     * Hides the item and other-detail sections. With a client chosen, it goes straight to the
     * overlap check. Without one, it shows the "Customer" prompt, whose button opens the client
     * dialog.
     */
    @Override
    public void onBillStart() {

        invoiceLayout.setVisibility(View.VISIBLE);
        clientDetailsLayout.setVisibility(View.VISIBLE);
        productDetailsLayout.setVisibility(View.GONE);
        otherDetailsLayout.setVisibility(View.GONE);

        if (!clientId.isEmpty()) {

            defaultLayout.setVisibility(View.GONE);

            checkExistingInvoice();

        } else {

            defaultLayout.setVisibility(View.VISIBLE);

            showEmptyState(
                    "Customer",
                    "If you want to generate bill, please add a customer.",
                    "customer");
        }
    }

    @Override
    public void onItemValuesChanged(String itemName, String slHsnCode, String slCategory) {

    }

    @Override
    public void onItemsChanged() {
        // Any change reported by the item adapter redraws the list from the store and recomputes
        // the totals.
        reloadItems();
    }

    /**
     * Swaps the add-client prompt for the client details and shows them. The id is stored before
     * checkExistingInvoice runs, because the overlap and khata queries read the clientId field
     * rather than the argument.
     */
    @Override
    public void onClientSelected(String clientId) {

        addClientLayout.setVisibility(View.GONE);
        clientDetailLayout.setVisibility(View.VISIBLE);

        showClientDetails(clientId);

        this.clientId = clientId;

        checkExistingInvoice();

    }

    /**
     * Returns each name once, compared exactly and without trimming. Names "A" and "A " therefore
     * make two rows, and because sumTaxAmount trims, each of those rows sums both entries.
     */
    public ArrayList<String> distinctTaxNames(List<TaxItem> items) {
        List<String> values = new ArrayList<>();
        for (TaxItem item : items) {
            values.add(item.getName());
        }

        Set<String> uniqueValues = new HashSet<>(values);

        return new ArrayList<>(uniqueValues);
    }

    @Override
    public void onBillChanged() {
        // Runs the overlap check again, and from there the khata check, for the current dates and
        // client.
        checkExistingInvoice();
    }

    @Override
    public void onTaxesChanged() {
        updateTotals();
    }

    /**
     * "new" appends the tax with an empty amount unless three already exist. In that case a toast
     * is shown and the method returns without recomputing. "delete" removes nothing here; it only
     * recomputes with what the list now holds. Other actions are ignored.
     */
    @Override
    public void onTaxAction(String taxName, String taxRate, String action) {
        if (action.equals("new")) {
            if (taxes.size() >= 3) {
                ToastHelper.makeToast(BGenerate.this
                        , getString(R.string.pro_tax_cmsg)
                        , ToastHelper.DEFAULT_DURATION
                        , 2).show();
                return;

            } else {
                TaxEntry taxEntry = new TaxEntry(taxName, taxRate, "");
                taxes.add(taxEntry);
            }
            updateTotals();
        } else if (action.equals("delete")) {
            updateTotals();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result, including the one from the app settings screen opened with
        // request code 1, is passed to the attachment helper.
        datePicker.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back opens the Dashboard with a slide animation instead of running the default back
        // handling.
        startActivity(new Intent(getBaseContext(), Dashboard.class));
        overridePendingTransition(R.anim.right_out, R.anim.right_in);
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers. Clearing the field means a later submit on
        // this instance would build a new queue.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    /**
     * Order matters here. The item and tax preference files are cleared before anything reads
     * them. Helpers and views are set up before loadCompanySettings, and the default headings
     * before that call. The currency spinner comes after it, because it reads currency. The
     * invoice-number watcher is added after the number is filled, and the screen ends on the date
     * prompt.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_bill_generate);

        //--Delete Old Local Items or old items--
        String tfilename = "MInvItem";
        SharedPreferences tshr = this.getSharedPreferences(tfilename, MODE_PRIVATE);
        SharedPreferences.Editor tedit = tshr.edit();
        tedit.clear();
        tedit.apply();

        //--Clear all GST data--
        String filename = "MInvTax";
        SharedPreferences shr = this.getSharedPreferences(filename, MODE_PRIVATE);
        SharedPreferences.Editor edit = shr.edit();
        edit.clear();
        edit.apply();

        //--Session Manager--
        SharedPreferences share = this.getSharedPreferences("App_Session", MODE_PRIVATE);
        userId = share.getString("user_Id", "");
        userMuId = share.getString("user_MUId", "");
        share.getString("user_Sub_ID", "");

        //--Assign Action Bar--
        getSupportActionBar().setTitle(getString(R.string.pro_ukbl));

        ActivityTitleHelper.applyTitleFont(this, getString(R.string.pro_ukbl), new ActivityTitleHelper.FontCallback() {
            @Override
            public void applyFont(TextView textView) {
                Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/app_font.otf");
                textView.setTypeface(typeface);
            }
        });

        //--Fixing File Exposure--
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Installs a VM policy built with no checks enabled, replacing whatever policy was active.
        StrictMode.VmPolicy.Builder builder1 = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder1.build());
        //--End File Exposure--

        //--Instantiate Helpers--
        itemStore = new InvoiceItemStore();
        dbHelper = new DatabaseHelper(this);
        invoiceNavigator = new InvoiceNavigator(this);
        itemPicker = new InvoiceItemPicker(this, this, invoiceType);
        clientPicker = new ClientPicker(this, this);
        datePicker = new AttachmentHelper(this, this);
        billHelper = new BillHelper(this, this);

        //--Get Company Details--
        String filename2 = "SelectedCompany";
        SharedPreferences shr2 = this.getSharedPreferences(filename2, MODE_PRIVATE);
        // The company id from the SelectedCompany preferences. It is empty when no company has
        // been stored.
        companyId = shr2.getString("companyId", "");

        mainLayout = findViewById(R.id.rel_main);
        invoiceLayout = findViewById(R.id.layout_invoice);
        defaultLayout = findViewById(R.id.layout_default);
        clientDetailsLayout = findViewById(R.id.lin_cli_bas_details);
        productDetailsLayout = findViewById(R.id.lin_prd_tax_details);
        otherDetailsLayout = findViewById(R.id.lin_set_oth_details);
        progressBar = findViewById(R.id.d_dialog);

        //--Client Details--
        addClientLayout = findViewById(R.id.lin_add_client);
        addClientText = findViewById(R.id.add_client);
        clientDetailLayout = findViewById(R.id.lin_cli_dtl);
        clientLine1 = findViewById(R.id.client_line_1);
        clientLine2 = findViewById(R.id.client_line_2);
        clientLine3 = findViewById(R.id.client_line_3);
        clientLine4 = findViewById(R.id.client_line_4);
        clientLine5 = findViewById(R.id.client_line_5);
        clientLine6 = findViewById(R.id.client_line_6);
        clientLine7 = findViewById(R.id.client_line_7);
        clientLine8 = findViewById(R.id.client_line_8);
        chooseClientText = findViewById(R.id.choose_diff_client);

        //--Invoice Fields--
        LinearLayout invField = findViewById(R.id.lin_inv_field);
        pNumHeaderText = findViewById(R.id.h_p_num);
        pNumText = findViewById(R.id.p_num);
        invoiceNumEdit = findViewById(R.id.inv_num);
        invoiceDateText = findViewById(R.id.inv_date);
        poSoNumEdit = findViewById(R.id.inv_po_so_num);
        dueDateText = findViewById(R.id.inv_due_date);

        //--Product Details--
        LinearLayout prdField = findViewById(R.id.lin_product_details);
        addItemButton = findViewById(R.id.add_item);
        itemRecycler = findViewById(R.id.recycler_view);
        //--Tax Details--
        LinearLayout taxField = findViewById(R.id.lin_tax_detail);
        addTaxButton = findViewById(R.id.add_tax);

        //--Totals--
        subtotalText = findViewById(R.id.subtotal_price);
        totalText = findViewById(R.id.total_price);
        subtotalLayout = findViewById(R.id.lin_subtotal);
        totalLayout = findViewById(R.id.lin_total);

        //--Note--
        noteEdit = findViewById(R.id.ed_note);

        //--Delivery Details--
        deliveryLayout = findViewById(R.id.lin_delivery);
        deliveryDetailsSwitch = findViewById(R.id.del_details);
        deliveryDetailsLayout = findViewById(R.id.lin_delivery_details);
        deliveryNotesEdit = findViewById(R.id.et_del_notes);
        modeTermsEdit = findViewById(R.id.et_mode_term_of_payment);
        supplierRefEdit = findViewById(R.id.et_supl_ref);
        otherRefEdit = findViewById(R.id.et_othr_ref);
        buyerOrderNoEdit = findViewById(R.id.et_buy_ord_no);
        buyerOrderDateEdit = findViewById(R.id.et_buy_ord_dated);
        despatchDocNoEdit = findViewById(R.id.et_desp_doc_no);
        despatchDocDateEdit = findViewById(R.id.et_desp_doc_dated);
        despatchThroughEdit = findViewById(R.id.et_desp_through);
        destinationEdit = findViewById(R.id.et_destination);
        vesselFlightNoEdit = findViewById(R.id.et_vessl_flight_no);
        placeOfReceiptEdit = findViewById(R.id.et_plc_of_recpt_by_shipper);
        cityPortLoadingEdit = findViewById(R.id.et_cty_port_loading);
        cityPortDischargeEdit = findViewById(R.id.et_cty_port_discharge);
        termOfDeliveryEdit = findViewById(R.id.ed_term_of_delv);

        //--Other Details--
        billDetailsSwitch = findViewById(R.id.com_b_details);
        termsSwitch = findViewById(R.id.com_t_c);
        sealSwitch = findViewById(R.id.com_seal);
        signSwitch = findViewById(R.id.com_sign);

        //--Footer--
        Button saveForContinue = findViewById(R.id.save_and_continue);

        //--Doc Wise Discount Details--
        docWiseTaxLayout = findViewById(R.id.lin_doc_wise_tax);
        prdWiseTaxLayout = findViewById(R.id.lin_prd_wise_tax);
        docDiscountLayout = findViewById(R.id.lin_d_wise_discount);
        enrDocDiscountLayout = findViewById(R.id.lin_enr_d_wise_discount);
        percentRadio = findViewById(R.id.rb_percent);
        amountRadio = findViewById(R.id.rb_amount);
        docDiscountEdit = findViewById(R.id.ed_d_wise_discount);
        docDiscountDivider = findViewById(R.id.d_wise_view);
        docDiscountText = findViewById(R.id.tv_d_wise_discount);

        //--Date Ranges--
        fromDateText = findViewById(R.id.f_date);
        fromDateLayout = findViewById(R.id.lin_from_date);
        toDateLayout = findViewById(R.id.lin_to_date);

        fromDateText = findViewById(R.id.f_date);
        toDateText = findViewById(R.id.t_date);

        fromDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The from-date layout opens the range picker with an empty last argument. The
                // to-date layout below passes the current from-date text there instead.
                datePicker.showDateRangePicker(fromDateText, toDateText, dateFormat, "");
            }
        });

        toDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePicker.showDateRangePicker(fromDateText, toDateText, dateFormat,
                        fromDateText.getText().toString().trim());
            }
        });

        //--Configure UI--
        deliveryLayout.setVisibility(View.VISIBLE);
        // The add-item button starts hidden. onItemSaved shows it, and its own click hides it
        // again while the item dialog is open.
        addItemButton.setVisibility(View.GONE);

        //--Keyboard Attachments--
        attachKeyboardOnTouch(noteEdit);
        attachKeyboardOnTouch(deliveryNotesEdit);
        attachKeyboardOnTouch(modeTermsEdit);
        attachKeyboardOnTouch(supplierRefEdit);
        attachKeyboardOnTouch(otherRefEdit);
        attachKeyboardOnTouch(buyerOrderNoEdit);
        attachKeyboardOnTouch(buyerOrderDateEdit);
        attachKeyboardOnTouch(despatchDocNoEdit);
        attachKeyboardOnTouch(despatchDocDateEdit);
        attachKeyboardOnTouch(despatchThroughEdit);
        attachKeyboardOnTouch(destinationEdit);
        attachKeyboardOnTouch(vesselFlightNoEdit);
        attachKeyboardOnTouch(placeOfReceiptEdit);
        attachKeyboardOnTouch(cityPortLoadingEdit);
        attachKeyboardOnTouch(cityPortDischargeEdit);
        attachKeyboardOnTouch(termOfDeliveryEdit);

        //--Set Cursor Last Position--
        invoiceNumEdit.setOnKeyListener(new View.OnKeyListener() {
            // On every key the cursor is moved to the end of the number. Returning false lets the
            // key still edit the text.
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //--Invoice Number--
                invoiceNumEdit.setSelection(invoiceNumEdit.getText().length());
                return false;
            }
        });

        // Both client links open the same dialog. They differ only in the first layout passed,
        // which is the add-client prompt here and the client details for the "choose a different
        // client" link.
        addClientText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cliName = clientLine1.getText().toString();
                clientPicker.showClientDialog(cliName, companyId, country, addClientLayout, addClientLayout, clientDetailLayout, mainLayout);
            }
        });

        chooseClientText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cliName = clientLine1.getText().toString();
                clientPicker.showClientDialog(cliName, companyId, country, clientDetailLayout, addClientLayout, clientDetailLayout, mainLayout);
            }
        });

        //--Add Icons to Button--
        addClientIcon = AppCompatResources.getDrawable(BGenerate.this, R.drawable.ic_add_client);
        addItemIcon = AppCompatResources.getDrawable(BGenerate.this, R.drawable.ic_add_item_1);

        addClientText.setCompoundDrawablesWithIntrinsicBounds(addClientIcon, null, null, null);
        addItemButton.setCompoundDrawablesWithIntrinsicBounds(addItemIcon, null, null, null);
        addTaxButton.setCompoundDrawablesWithIntrinsicBounds(addItemIcon, null, null, null);

        //--Get Current Date--
        String invoiceCurDate = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        Drawable cal = AppCompatResources.getDrawable(BGenerate.this, R.drawable.ic_date_1);
        invoiceDateText.setCompoundDrawablesWithIntrinsicBounds(null, null, cal, null);
        dueDateText.setCompoundDrawablesWithIntrinsicBounds(null, null, cal, null);
        invoiceDateText.setText(invoiceCurDate);
        dueDateText.setText(invoiceCurDate);

        //--Configure Items Recycler--
        items = new ArrayList<>();
        itemRecycler.setHasFixedSize(true);
        itemRecycler.setNestedScrollingEnabled(false);
        // Prefetch is turned off on the item list, as it is for the two tax lists below.
        itemLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        itemLayoutManager.setItemPrefetchEnabled(false);
        itemRecycler.setLayoutManager(itemLayoutManager);

        //--Product Wise Taxes Recycler--
        productTaxRecycler = findViewById(R.id.tax_recycler_view);
        productTaxes = new ArrayList<>();
        productTaxRecycler.setHasFixedSize(true);
        productTaxRecycler.setNestedScrollingEnabled(false);
        productTaxLayoutManager = new LinearLayoutManager(getBaseContext(), RecyclerView.VERTICAL, false);
        productTaxLayoutManager.setItemPrefetchEnabled(false);
        productTaxRecycler.setLayoutManager(productTaxLayoutManager);

        //--Doc Wise Taxes Recycler--
        docTaxRecycler = findViewById(R.id.d_tax_list);
        taxes = new ArrayList<>();
        docTaxRecycler.setHasFixedSize(true);
        docTaxRecycler.setNestedScrollingEnabled(false);
        taxLayoutManager = new LinearLayoutManager(getBaseContext(), RecyclerView.VERTICAL, false);
        taxLayoutManager.setItemPrefetchEnabled(false);
        docTaxRecycler.setLayoutManager(taxLayoutManager);

        col1Heading = getString(R.string.pro_c_sc_items);
        col2Heading = getString(R.string.pro_c_sc_hsn_code);
        col3Heading = getString(R.string.pro_c_sc_quantity);
        col4Heading = getString(R.string.pro_c_sc_price);
        col5Heading = getString(R.string.pro_c_sc_amount);

        loadCompanySettings(companyId);

        addItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addItemButton.setVisibility(View.GONE);
                itemPicker.showItemDialog(companyId, addItemButton, mainLayout);
            }
        });

        addTaxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addTaxButton.setVisibility(View.VISIBLE);
                datePicker.showTaxDialog(companyId, userMuId, addTaxButton);
            }
        });

        //--Handle Date Picker--
        invoiceDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                datePicker.showDatePicker(invoiceDateText, invoiceDateText, dateFormat, "");

            }
        });

        //--Instantiate CS Spinner--
        currencySpinner = findViewById(R.id.select_currency);

        //--Assign Titles--
        currencySpinner.setTitle("");

        //--Assign Positive Button Text--
        currencySpinner.setPositiveButton("OK");

        //--Get Currencies--
        currencyList = new ArrayList<>(Arrays.asList(CurrencyList.CODES));

        // The codes are sorted, and then the prompt string is appended last. With n codes, the
        // prompt sits at index n, getCount returns n, and the dropdown lists only the codes.
        Collections.sort(currencyList);

        currencyList.add(getString(R.string.pro_s_cur));

        currencyCount = currencyList.size() - 1;

        currencyAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_1, currencyList) {
            @Override
            public int getCount() {
                return currencyCount;
            }
        };

        currencyAdapter.setDropDownViewResource(R.layout.spinner_item_1);

        currencySpinner.setAdapter(currencyAdapter);

        //--Auto Set Currency--
        if (!currency.isEmpty()) {
            int spinnerPosition = currencyAdapter.getPosition(currency);
            currencySpinner.setSelection(spinnerPosition);
        } else {
            // With no company currency, selection is set to the hidden prompt index, so the
            // spinner shows the prompt text while it is left out of the dropdown.
            currencySpinner.setSelection(currencyCount);
        }

        //--Handle Item Selection--
        currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any selection or clear marks the spinner dialog as closed. Picking the prompt
                // leaves selectedCurrency unchanged.
                currencySpinner.isSpinnerDialogOpen = false;
                if (!currencySpinner.getSelectedItem().toString().equals(getString(R.string.pro_s_cur))) {
                    selectedCurrency = currencySpinner.getSelectedItem().toString().trim();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                currencySpinner.isSpinnerDialogOpen = false;
            }
        });

        //--Check Files Permission--
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            storagePath = getExternalFilesDir(null) + "/" + getString(R.string.pro_app_name);
            storageDir = new File(storagePath);
            if (!storageDir.isDirectory()) {
                //-- create directory --
                storageDir.mkdirs();
            }
        } else {
            // On newer versions the folder is created only when the permission is already held.
            // Otherwise it is created after the request is answered in onRequestPermissionsResult.
            if (!checkStoragePermission()) {
                checkStoragePermission();
            } else {
                storagePath = getExternalFilesDir(null) + "/" + getString(R.string.pro_app_name);
                storageDir = new File(storagePath);
                if (!storageDir.isDirectory()) {
                    //-- create directory --
                    storageDir.mkdirs();
                }
            }
        }

        //--Handle Bill Details Switch--
        billDetailsSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                billDetailsFlag = isChecked ? "1" : "0";
            }
        });

        //--Handle Terms Switch--
        termsSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                termsFlag = isChecked ? "1" : "0";
            }
        });

        //--Handle Seal Switch--
        sealSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                sealFlag = isChecked ? "1" : "0";
            }
        });

        //--Handle Sign Switch--
        signSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                signFlag = isChecked ? "1" : "0";
            }
        });

        deliveryDetailsSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Turning delivery details on shows the delivery fields and sets the flag sent as
                // show_delivery. Turning them off hides the fields, but their text is still read
                // in saveandcontinue.
                if (isChecked) {
                    deliveryFlag = "1";
                    deliveryDetailsLayout.setVisibility(View.VISIBLE);
                } else {
                    deliveryFlag = "0";
                    deliveryDetailsLayout.setVisibility(View.GONE);
                }
            }
        });

        // Delivery fields, the discount entry, the discount amount row and its divider all start
        // hidden. updateTotals and the discount watcher reveal them.
        deliveryDetailsLayout.setVisibility(View.GONE);
        docDiscountLayout.setVisibility(View.GONE);
        enrDocDiscountLayout.setVisibility(View.GONE);
        docDiscountDivider.setVisibility(View.GONE);

        //--Handle Discount Type--
        percentRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The radios are managed by hand, so clicking one unchecks the other. Clearing the
                // discount field fires the discount watcher with the new mode before the explicit
                // updateTotals call.
                percentRadio.setChecked(true);
                amountRadio.setChecked(false);

                discountMode = "pWise";

                //--Clear EditText--
                docDiscountEdit.setText("");

                updateTotals();
            }
        });

        amountRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                percentRadio.setChecked(false);
                amountRadio.setChecked(true);

                discountMode = "aWise";

                //--Clear EditText--
                docDiscountEdit.setText("");

                updateTotals();
            }
        });

        //--Handle Discount Text Change--
        docDiscountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // With no mode chosen, a toast asks for a discount type and the keyboard is
                // hidden. The typed text stays in the field but is not used in any total.
                if (discountMode.equals("")) {
                    ToastHelper.makeToast(BGenerate.this
                            , getString(R.string.pro_ieqbpp_dt_msg)
                            , ToastHelper.DEFAULT_DURATION
                            , 2).show();
                    hideKeyboard();
                } else {

                    String invDisAmount = docDiscountEdit.getText().toString().trim().replaceAll("[^.0-9]", "");

                    //--Fixing dot--
                    if (invDisAmount.equals(".")) {
                        docDiscountEdit.setText("0.0");
                        docDiscountEdit.setSelection(docDiscountEdit.getText().length());
                        invDisAmount = "0.0";
                    }

                    //--Fixing percentage--
                    if (discountMode.equals("pWise")) {
                        // A percentage above 100 is reset to "0.0" with a warning. Selection 3 is
                        // the length of "0.0", so the cursor lands at its end.
                        if (!invDisAmount.equals("") && Double.valueOf(invDisAmount) > 100) {
                            docDiscountEdit.setText("0.0");
                            docDiscountEdit.setSelection(3);

                            ToastHelper.makeToast(BGenerate.this
                                    , getString(R.string.pro_dcp_pmsg)
                                    , ToastHelper.DEFAULT_DURATION
                                    , 3).show();
                            hideKeyboard();
                            invDisAmount = "0.0";
                        }
                    }

                    // A zero discount hides the discount row and divider. Any other value,
                    // including an empty field, shows them.
                    if (!invDisAmount.equals("") && Double.valueOf(invDisAmount) == 0) {
                        docDiscountText.setText("");
                        enrDocDiscountLayout.setVisibility(View.GONE);
                        docDiscountDivider.setVisibility(View.GONE);
                    } else {
                        enrDocDiscountLayout.setVisibility(View.VISIBLE);
                        docDiscountDivider.setVisibility(View.VISIBLE);
                    }

                    updateTotals();

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        //--Handle Total Text Change--
        totalText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //--Total Negative Correction for aWise--
                String invTotalCorrection = totalText.getText().toString().trim();
                if (discountMode.equals("aWise") && Double.valueOf(invTotalCorrection) < 0) {
                    ToastHelper.makeToast(BGenerate.this
                            , getString(R.string.pro_dca_pmsg)
                            , ToastHelper.DEFAULT_DURATION
                            , 3).show();

                    docDiscountEdit.setText("0.0");
                    docDiscountEdit.setSelection(docDiscountEdit.getText().length());
                    hideKeyboard();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        //--Listen to Invoice Changes--
        invoiceNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // An empty number triggers a warning but is still formatted. The preview text
                // updates even when its view was left hidden by loadCompanySettings.
                String invoiceNum = invoiceNumEdit.getText().toString().trim();
                String invoiceDate = invoiceDateText.getText().toString().trim();

                if (invoiceNum.equals("")) {

                    ToastHelper.makeToast(BGenerate.this
                            , getString(R.string.pro_inv_fdno)
                            , ToastHelper.DEFAULT_DURATION
                            , 2).show();
                }
                pNumText.setText(AppUtils.formatDocumentNumber(invoiceNum, invoiceDate, prefix, separator, suffix));
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        //--Hide Views--
        invoiceLayout.setVisibility(View.GONE);
        defaultLayout.setVisibility(View.VISIBLE);

        showEmptyState(
                "Date",
                "If you want to generate bill, please select 'From' and 'To' Date.",
                "date");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home opens the Dashboard, and the event is then passed on to the superclass.
        if (id == android.R.id.home) {
            startActivity(new Intent(getBaseContext(), Dashboard.class));
            overridePendingTransition(R.anim.right_out, R.anim.right_in);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {

                // The map starts with storage marked as granted and is then overwritten with the
                // real results. A cancelled request with empty result arrays leaves the method
                // without any action.
                Map<String, Integer> perms = new HashMap<>();

                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                if (grantResults.length > 0) {

                    for (int i = 0; i < permissions.length; i++) {
                        perms.put(permissions[i], grantResults[i]);
                    }

                    if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                        storagePath = getExternalFilesDir(null) + "/" + getString(R.string.pro_app_name);
                        storageDir = new File(storagePath);
                        if (!storageDir.isDirectory()) {
                            //-- create directory --
                            storageDir.mkdirs();
                        }

                    } else {

                        // If the user can still be asked, a dialog explains why, and its OK asks
                        // again. Otherwise a toast is shown and the app's system settings page
                        // opens with request code 1.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            showMessageDialog(getString(R.string.pro_p_storage), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        checkStoragePermission();
                                    }
                                }
                            });
                        } else {
                            ToastHelper.makeToast(BGenerate.this
                                    , getString(R.string.pro_e_permission)
                                    , ToastHelper.DEFAULT_DURATION
                                    , 2).show();

                            //--Show Application Info--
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

    @Override
    public void onItemSaved() {
        // Redraws the items and totals after the item dialog saves, then shows the add button that
        // was hidden when the dialog opened.
        reloadItems();
        addItemButton.setVisibility(View.VISIBLE);
    }

    /**
     * Copies the form into the request fields, then validates in this order: invoice date, due
     * date, client name line, at least one item, currency. Only when all pass does it hide the
     * keyboard and build the item summary, which submits the invoice.
     */
    public void saveandcontinue(View view) {

        invCompanyId = companyId;
        invClientId = clientId;
        invHeader = getString(R.string.pro_hdr_inv);
        invNo = invoiceNumEdit.getText().toString().trim();
        invPosoNo = poSoNumEdit.getText().toString().trim();
        invDate = invoiceDateText.getText().toString().trim();
        invPaymentDue = dueDateText.getText().toString().trim();

        // Each document tax becomes "name@rate" with its last computed amount. Example: tax "A" at
        // rate "9" gives "A@9". With no taxes, the gst fields keep the values they already held,
        // initially "".
        if (taxes.size() == 1) {

            TaxEntry matchedItem = taxes.get(0);

            String invTaxName = matchedItem.getName();
            String invTaxRate = matchedItem.getRate();
            String invTaxAmount = matchedItem.getAmount();

            invGst1 = invTaxName + "@" + invTaxRate;
            invTgst1 = invTaxAmount;

        } else if (taxes.size() == 2) {

            TaxEntry matchedItem1 = taxes.get(0);

            String invTaxName = matchedItem1.getName();
            String invTaxRate = matchedItem1.getRate();
            String invTaxAmount = matchedItem1.getAmount();

            invGst1 = invTaxName + "@" + invTaxRate;
            invTgst1 = invTaxAmount;

            TaxEntry matchedItem2 = taxes.get(1);

            String invTaxName2 = matchedItem2.getName();
            String invTaxRate2 = matchedItem2.getRate();
            String invTaxAmount2 = matchedItem2.getAmount();

            invGst2 = invTaxName2 + "@" + invTaxRate2;
            invTgst2 = invTaxAmount2;

        } else if (taxes.size() == 3) {

            TaxEntry matchedItem1 = taxes.get(0);

            String invTaxName = matchedItem1.getName();
            String invTaxRate = matchedItem1.getRate();
            String invTaxAmount = matchedItem1.getAmount();

            invGst1 = invTaxName + "@" + invTaxRate;
            invTgst1 = invTaxAmount;

            TaxEntry matchedItem2 = taxes.get(1);

            String invTaxName2 = matchedItem2.getName();
            String invTaxRate2 = matchedItem2.getRate();
            String invTaxAmount2 = matchedItem2.getAmount();

            invGst2 = invTaxName2 + "@" + invTaxRate2;
            invTgst2 = invTaxAmount2;

            TaxEntry matchedItem3 = taxes.get(2);

            String invTaxName3 = matchedItem3.getName();
            String invTaxRate3 = matchedItem3.getRate();
            String invTaxAmount3 = matchedItem3.getAmount();

            invGst3 = invTaxName3 + "@" + invTaxRate3;
            invTgst3 = invTaxAmount3;

        }

        // The total is taken from the displayed, formatted text rather than recomputed.
        invTotalAmount = totalText.getText().toString().trim();
        invNote = noteEdit.getText().toString().trim();
        invCurrency = selectedCurrency;
        invDateFormat = dateFormat;

        // Only the field matching the chosen discount mode is filled. With no mode chosen, both
        // keep their earlier values.
        if (discountMode.equals("pWise")) {
            invDisPer = docDiscountEdit.getText().toString();
        }

        if (discountMode.equals("aWise")) {
            invDisAmt = docDiscountEdit.getText().toString();
        }

        showDelivery = deliveryFlag;
        deliveryNote = deliveryNotesEdit.getText().toString().trim();
        modePayment = modeTermsEdit.getText().toString().trim();
        supplierRef = supplierRefEdit.getText().toString().trim();
        otherRef = otherRefEdit.getText().toString().trim();
        buyerOrdNo = buyerOrderNoEdit.getText().toString().trim();
        datedValue = buyerOrderDateEdit.getText().toString().trim();
        dispatchNo = despatchDocNoEdit.getText().toString().trim();
        // The value sent as dlv_note is read from the despatch document date field.
        dlvNote = despatchDocDateEdit.getText().toString().trim();
        dispatchThru = despatchThroughEdit.getText().toString().trim();
        destination = destinationEdit.getText().toString().trim();
        flightNo = vesselFlightNoEdit.getText().toString().trim();
        placeOfShipper = placeOfReceiptEdit.getText().toString().trim();
        cityOfLanding = cityPortLoadingEdit.getText().toString().trim();
        cityOfDischarge = cityPortDischargeEdit.getText().toString().trim();
        termOfDeliveryValue = termOfDeliveryEdit.getText().toString().trim();

        showBank = billDetailsFlag;
        showNotes = termsFlag;
        showSeal = sealFlag;
        showSign = signFlag;

        // The range is converted the same way as in the overlap and khata checks, and then sent as
        // from_date and to_date.
        fromDateValue = AppUtils.formatDate(fromDateText.getText().toString().trim());
        toDateValue = AppUtils.formatDate(toDateText.getText().toString().trim());

        if (invDate.isEmpty()) {
            ToastHelper.makeToast(BGenerate.this
                    , getString(R.string.pro_inv_fdate)
                    , ToastHelper.DEFAULT_DURATION
                    , 3).show();
        } else if (invPaymentDue.isEmpty()) {
            ToastHelper.makeToast(BGenerate.this
                    , getString(R.string.pro_inv_fpdate)
                    , ToastHelper.DEFAULT_DURATION
                    , 3).show();

        } else if (clientLine1.getText().toString().trim().isEmpty()) {
            ToastHelper.makeToast(BGenerate.this
                    , getString(R.string.pro_ieqbpp_fclient)
                    , ToastHelper.DEFAULT_DURATION
                    , 3).show();

        } else if (!(items.size() >= 1)) {
            // items is the adapter's list as last rebuilt by reloadItems or onItemNameEntered. The
            // items actually sent are read from the store in buildItemsSummary.
            ToastHelper.makeToast(BGenerate.this
                    , getString(R.string.pro_ieqbpp_fitem)
                    , ToastHelper.DEFAULT_DURATION
                    , 3).show();

        } else if (invCurrency.equals("")) {
            ToastHelper.makeToast(BGenerate.this
                    , getString(R.string.pro_ieqbpp_fcurrency)
                    , ToastHelper.DEFAULT_DURATION
                    , 3).show();
            // The spinner is made focusable in touch mode and asked for focus, moving attention to
            // the missing currency.
            currencySpinner.setFocusable(false);
            currencySpinner.setFocusableInTouchMode(true);
            currencySpinner.requestFocus();
        } else {

            hideKeyboard();

            buildItemsSummary();

        }
    }

    @Override
    public void onFileSelected(String clientId) {
        // An empty id is ignored. Otherwise the navigator opens the activity named by the given
        // class string for this company and client.
        if (!clientId.equals("")) {
            invoiceNavigator.open(companyId, clientId, "com.talvaza.invoice.sales.invoice.activity.NUInvoice");
        }
    }

    /**
     * Appends a new item holding only its name, both to the store and to the adapter's list, after
     * matching the tax sections to the mode. The serial is the store's current size with "1"
     * appended as text. Example: size 0 gives "01", and size 2 gives "21" rather than 3.
     */
    @Override
    public void onItemNameEntered(String itemName) {

        //--Item Layout Visibility--
        if (invoiceMode.equals("doc")) {
            docWiseTaxLayout.setVisibility(View.VISIBLE);
            prdWiseTaxLayout.setVisibility(View.GONE);
        } else if (invoiceMode.equals("prd")) {
            docWiseTaxLayout.setVisibility(View.GONE);
            prdWiseTaxLayout.setVisibility(View.VISIBLE);
        }

        List<InvoiceItem> fnItems = new ArrayList<>();

        // The MInvItem preferences are read by their key alone (the file was tested at a fixed
        // /data/data path, which misses under any other data directory).
        {
            //--Read Items--
            String filename = "MInvItem";
            SharedPreferences sharedPreferences = getSharedPreferences(filename, MODE_PRIVATE);
            String string = sharedPreferences.getString("inv_item", "");
            if (!string.isEmpty()) {
                fnItems = new ArrayList<>(itemStore.load(this));
            }
        }

        String itemSerial = fnItems.size() + "" + 1;
        itemStore.add(this, new InvoiceItem(itemSerial, itemName.trim(), "", "","","","", invoiceType));

        // The new item is inserted at the index equal to the store's count, and the adapter is
        // told about that single position instead of being rebuilt.
        items.add(fnItems.size(), new InvoiceItem(itemSerial, itemName.trim().trim(), "", "","","","", invoiceType));

        itemAdapter.notifyItemInserted(fnItems.size());
        itemRecycler.scrollToPosition(fnItems.size());
    }
}
