/*
 * Runs the screen that creates a new invoice, edits a saved one (intent extra "invId") or turns a
 * saved estimate into an invoice (extra "eqId"). onCreate reads the session and the selected
 * company, wires every view and listener, and fills in the company defaults; loadInvoice or
 * loadEstimate then overlays stored values. Draft line items and product-wise taxes sit in the
 * "MInvItem" and "MInvTax" preference files, and refreshItemList, refreshTotals, productTaxTotal
 * and buildTaxPayload all reread them. On save, saveandcontinue copies the form into the *Value
 * fields, prepareItemsPayload builds a delimited items string, and sendInvoice posts everything
 * with Volley. On success the record and its items go into the local database, the drafts are
 * cleared and the next screen opens.
 */
package com.talvaza.invoice.sales.invoice.activity;

import com.talvaza.invoice.helper.AppUrl;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.helper.CSSpinner;
import com.talvaza.invoice.helper.SquareImageView;
import com.suke.widget.SwitchButton;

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

import util.ItemListener;
import util.AppUtils;
import util.ActivityTitleHelper;
import util.CurrencyList;
import util.ToastHelper;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import database.DatabaseHelper;

import navigation.InvoiceNavigator;
import client.ClientPicker;
import invoicerecord.InvoiceRecord;
import item.InvoiceItemRecord;
import items.InvoiceItemPicker;
import items.InvoiceItemStore;
import invoiceitem.InvoiceItem;
import invoiceitem.InvoiceItemAdapter;
import i6.EstimateItemRecord;
import attachment.AttachmentHelper;
import attachment.AttachmentListener;
import l4.InvoiceActionListener;
import l4.SettingsHelper;
import doctax.TaxAdapter;
import doctax.TaxEntry;
import taxes.TaxStore;
import taxitem.TaxItem;
import producttax.ProductTaxAdapter;
import producttax.ProductTax;
import com.talvaza.invoice.other.JSONParserVolley;

/**
 * One activity plays both the form and the listener for its helpers: the item picker, client
 * picker, attachment helper and settings helper are each built with this activity, and the
 * overridden callbacks below are how their results reach the form.
 */
public class NUInvoice extends AppCompatActivity implements ItemListener, AttachmentListener, InvoiceActionListener {

    /**
     * Handles image picking, the tax, date and header dialogs, and activity results forwarded from
     * onActivityResult.
     */
    AttachmentHelper attachmentHelper;

    InvoiceItemPicker itemPicker;

    ClientPicker clientPicker;

    /**
     * Shows the numbering and column-heading settings dialog from the options menu.
     */
    SettingsHelper settingsHelper;
    /**
     * Shows or hides the delivery details block and sets deliveryShown to "1" or "0".
     */
    SwitchButton deliveryToggle;

    LinearLayout addClientLayout;

    /**
     * A non-empty invoiceId puts the screen in edit mode and a non-empty estimateId in
     * estimate-conversion mode. userMuId is compared with userId after saving to choose the next
     * screen, and itemMode holds "doc" or "prd" once a company or record is loaded.
     */
    String userId = "", userMuId = "", invoiceId = "", titleText = "", itemMode = "", estimateId = "";

    /**
     * Set only by onClientSelected and copied into clientIdValue on save; it stays null until a
     * client is chosen or loaded.
     */
    String selectedClientId;

    DatabaseHelper database;

    /**
     * Backs itemAdapter. refreshItemList replaces it with a new list each time rather than
     * clearing it, so any reference taken earlier goes stale after a refresh.
     */
    List<InvoiceItem> items = new ArrayList<>();

    /**
     * Document-wise tax rows. onTaxAction caps the list at three, and calculateSubtotal rewrites
     * each row's amount from the shown subtotal.
     */
    List<TaxEntry> taxEntries = new ArrayList<>();
    /**
     * Product-wise taxes grouped by tax name. productTaxTotal clears and refills this list on
     * every totals refresh.
     */
    List<ProductTax> productTaxes = new ArrayList<>();

    InvoiceItemAdapter itemAdapter;

    TaxAdapter discountTaxAdapter;

    ProductTaxAdapter productTaxAdapter;
    RecyclerView.LayoutManager itemLayoutManager, taxLayoutManager, discountTaxLayoutManager;

    SquareImageView logoImage;
    ImageView logoPreview;
    ImageButton attachLogoButton;

    TextView companyLine1, companyLine2, companyLine3, companyLine4, companyLine5, companyLine6, companyLine7;

    TextView addClientView, chooseDiffClientView;

    /**
     * Filled by loadCompanyDetails. currencyCode preselects the spinner, and companyCountry is
     * passed to the client dialog.
     */
    String companyId = "", currencyCode = "", companyCountry = "";

    List<String> currencyCodes;
    /**
     * Index of the trailing "select currency" entry, which is also the count the adapter reports.
     */
    int currencyDefaultIndex = 0;
    ArrayAdapter<String> currencyAdapter;
    CSSpinner currencySpinner;
    /**
     * The last real currency code picked; it stays empty while the prompt entry is selected, and
     * saveandcontinue refuses to save then.
     */
    String currencyChoice = "";

    LinearLayout subtotalLayout, totalLayout;

    RelativeLayout mainLayout;

    ProgressBar progressBar;

    Drawable addClientIcon, addItemIcon;

    /**
     * Snapshot fields written by saveandcontinue just before sending and read later by the
     * request's getParams. The taxNName fields receive the tax amounts and the taxNValue fields
     * the "name@rate" strings.
     */
    String companyIdValue = "", clientIdValue = "", invoiceHeaderValue = "", invoiceNumberValue = "",
            poSoNumberValue = "", invoiceDateValue = "", dueDateValue = "", tax1Value = "",
            tax2Value = "", tax3Value = "", tax1Name = "", tax2Name = "", tax3Name = "", totalAmountValue = "",
            notesValue = "", currencyValue = "", dateFormatValue = "";

    /**
     * Raw columns copied from the stored invoice by loadInvoice. headerTax* and itemTax* are also
     * filled from an estimate and drive the rebuild of document-wise tax rows in refreshItemList.
     */
    String headerTax1 = "", headerTax2 = "", headerTax3 = "", itemTax1 = "", itemTax2 = "", itemTax3 = "",
            invoiceClientId = "", invoiceHeader = "",
            invoiceNumberRaw = "", poSoNumberRaw = "", invoiceDateRaw = "", dueDateRaw = "", dateFormatRaw = "",
            notesRaw = "", currencyRaw = "",
            discountPercentRaw = "", discountAmountRaw = "", deliveryNoteRaw = "", paymentTermsRaw = "",
            supplierRefRaw = "", otherRefRaw = "", orderNoRaw = "", orderDateRaw = "", despatchDocNoRaw = "",
            despatchDocDateRaw = "", despatchThroughRaw = "", destinationRaw = "", flightNoRaw = "",
            placeOfReceiptRaw = "", portLoadingRaw = "", portDischargeRaw = "", deliveryTermRaw = "",
            colItemsTitle = "", colCodeTitle = "", colUnitTitle = "", colPriceTitle = "", colAmountTitle = "",
            prefixRaw = "", separatorRaw = "", suffixRaw = "", showBankRaw = "", showSealRaw = "",
            showSignRaw = "", showTcRaw = "", showDeliveryRaw = "";
    TextView invoiceHeaderView;
    EditText invoiceNumField, poSoNumField;

    TextView invoiceDateView, dueDateView;
    LinearLayout clientDetailsLayout;
    Button addItemButton, addTaxButton;
    RecyclerView itemRecycler, taxRecycler;
    TextView subtotalView, totalView;

    EditText noteField, deliveryNotesField, paymentTermsField, supplierRefField, otherRefField,
            buyerOrderNoField, buyerOrderDateField, despatchDocNoField, despatchDocDateField,
            despatchThroughField, destinationField, vesselFlightField, placeOfReceiptField, portLoadingField,
            portDischargeField, deliveryTermField;

    SwitchButton showBankSwitch, showTermsSwitch, showSealSwitch, showSignSwitch;

    /**
     * deliveryShown follows the delivery switch as "1" or "0". The remaining fields are the
     * delivery snapshot sent by getParams.
     */
    String deliveryShown = "0", deliveryShownValue = "", deliveryNotesValue = "", paymentTermsValue = "", supplierRefValue = "",
            otherRefValue = "", buyerOrderNoValue = "", buyerOrderDateValue = "", despatchDocNoValue = "",
            despatchDocDateValue = "", despatchThroughValue = "", destinationValue = "",
            flightNoValue = "", placeOfReceiptValue = "", portLoadingValue = "",
            portDischargeValue = "", deliveryTermValue = "";

    /**
     * The four *Flag fields track their switches as "1" or "0"; the *Value fields are their
     * snapshots at save time, and the terms flag goes out under "show_notes".
     */
    String showBankFlag = "0", showTermsFlag = "0", showSealFlag = "0", showSignFlag = "0", showBankValue = "",
            showNotesValue = "", showSealValue = "", showSignValue = "";

    TextView poNumberLabel, poNumberValue, dateFormatView, changeHeaderView;
    LinearLayout docTaxLayout, prdTaxLayout, discountLayout, enrichedDiscountLayout;
    RadioButton percentRadio, amountRadio;
    EditText discountField;
    View discountDivider;
    TextView discountValueView;

    LinearLayout deliveryLayout, deliveryDetailsLayout;
    Button saveButton;
    RecyclerView discountTaxRecycler;

    /**
     * discountType is "" until a radio is chosen, then "pWise" (percent) or "aWise" (fixed
     * amount). taxType starts as "prd" and may be replaced by the company's stored type. prefix,
     * separator and suffix feed AppUtils.formatDocumentNumber.
     */
    String discountType = "", col1Heading = "", col2Heading = "", col3Heading = "", col4Heading = "",
            col5Heading = "", taxType = "prd", prefix = "", separator = "", suffix = "";

    /**
     * Draft line-item store. Every read here calls load only after checking that the "inv_item"
     * key of "MInvItem" is non-empty.
     */
    InvoiceItemStore productItemStore;

    /**
     * The "|"-separated item string built by prepareItemsPayload and sent as "prodDetails".
     */
    String productsPayload = "";
    String discountPercentValue = "", discountAmountValue = "";

    /**
     * Fixed pattern handed to the date pickers and sent as the invoice's date format.
     */
    String dateFormat = "dd/MM/yyyy";
    /**
     * Values copied from an estimate by loadEstimate; only the taxes, discount, headings, show
     * flags and client id reach the form.
     */
    String estHeaderTax1 = "", estHeaderTax2 = "", estHeaderTax3 = "", estTotalTax1 = "", estTotalTax2 = "",
            estTotalTax3 = "", estDiscountPercent = "", estDiscountAmount = "",
            estTitleItems = "", estTitleCode = "", estTitleUnit = "", estTitlePrice = "", estTitleAmount = "",
            estShowBank = "", estShowSeal = "", estShowSign = "",
            estShowTc = "", estimateClientId = "";

    @Override
    public void onFileSelected(String attachment) {
        // An empty attachment value is ignored; otherwise the navigator receives the company id,
        // the attachment and this activity's class name.
        if (!attachment.equals("")) {
            navigator.open(companyId, attachment, "com.talvaza.invoice.sales.invoice.activity.NUInvoice");
        }
    }

    @Override
    public void onItemsChanged() {
        // Rebuilds the list and totals from the drafts whenever the item set changes.
        refreshItemList();
    }

    @Override
    public void onItemSaved() {
        refreshItemList();
        // The add-item button is shown again once an item is saved.
        addItemButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClientSelected(String clientId) {
        // Swaps the "add client" prompt for the details block before filling it. loadInvoice and
        // loadEstimate also call this with the stored client id.
        addClientLayout.setVisibility(View.GONE);
        clientDetailsLayout.setVisibility(View.VISIBLE);
        showClientDetails(clientId);
        selectedClientId = clientId;
    }

    /**
     * Request code shared by the storage permission request and the app-settings screen opened
     * when the permission is refused.
     */
    private static final int RESULT_PERMISSIONS = 1;
    String attachmentFolderPath;
    File attachmentFolder;

    InvoiceNavigator navigator;

    /**
     * Created lazily by the first sendInvoice call and reused for later saves.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers when one exists, so no save request keeps running for a
        // destroyed screen.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * The order of the steps below matters. Views must be found before loadCompanyDetails fills
     * them, loadCompanyDetails must set currencyCode before the spinner picks its selection, and
     * loadInvoice or loadEstimate run last so stored values override the defaults and the
     * listeners are already attached.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_new_update_invoice);

        SharedPreferences session = getSharedPreferences("App_Session", MODE_PRIVATE);
        userId = session.getString("user_Id", "");
        userMuId = session.getString("user_MUId", "");
        // Reads the sub id without keeping the result.
        session.getString("user_Sub_ID", "");

        // "invId" wins over "eqId"; with no extras at all the screen opens as a new invoice.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("invId")) {
                invoiceId = getIntent().getStringExtra("invId");
                titleText = getString(R.string.pro_u_invoice);
            } else {
                if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("eqId")) {
                    estimateId = getIntent().getStringExtra("eqId");
                }
                titleText = getString(R.string.pro_n_invoice);
            }
        } else {
            titleText = getString(R.string.pro_n_invoice);
        }

        getSupportActionBar().setTitle(titleText);

        // In edit mode both drafts are wiped so leftover items or taxes from an earlier session do
        // not mix with the ones loadInvoiceItems is about to add.
        if (!invoiceId.equals("")) {
            SharedPreferences itemPref = getSharedPreferences("MInvItem", MODE_PRIVATE);
            SharedPreferences.Editor editItemPref = itemPref.edit();
            editItemPref.clear();
            editItemPref.apply();

            SharedPreferences taxPref = getSharedPreferences("MInvTax", MODE_PRIVATE);
            SharedPreferences.Editor editTaxPref = taxPref.edit();
            editTaxPref.clear();
            editTaxPref.apply();
        }

        // The same wipe for an estimate conversion, since loadEstimateItems also appends to the
        // drafts.
        if (!estimateId.equals("")) {
            SharedPreferences itemPref = getSharedPreferences("MInvItem", MODE_PRIVATE);
            SharedPreferences.Editor editItemPref = itemPref.edit();
            editItemPref.clear();
            editItemPref.apply();

            SharedPreferences taxPref = getSharedPreferences("MInvTax", MODE_PRIVATE);
            SharedPreferences.Editor editTaxPref = taxPref.edit();
            editTaxPref.clear();
            editTaxPref.apply();
        }

        SharedPreferences prefMInv = getSharedPreferences("NQuoation21", MODE_PRIVATE);
        String prefMQuo = prefMInv.getString("mQuo", "");

        // A non-empty "mQuo" entry in the "NQuoation21" preferences also wipes both drafts; for a
        // new invoice that file is cleared near the end of onCreate.
        if (!prefMQuo.isEmpty()) {
            SharedPreferences itemPref = getSharedPreferences("MInvItem", MODE_PRIVATE);
            SharedPreferences.Editor editItemPref = itemPref.edit();
            editItemPref.clear();
            editItemPref.apply();

            SharedPreferences taxPref = getSharedPreferences("MInvTax", MODE_PRIVATE);
            SharedPreferences.Editor editTaxPref = taxPref.edit();
            editTaxPref.clear();
            editTaxPref.apply();
        }

        ActivityTitleHelper.applyTitleFont(this, titleText, new ActivityTitleHelper.FontCallback() {
            @Override
            public void applyFont(TextView headerView) {
                Typeface typefaceHeader = Typeface.createFromAsset(getAssets(), "fonts/app_font.otf");
                headerView.setTypeface(typefaceHeader);
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method method = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                method.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Installs an empty VM policy, replacing whatever VM policy was set before.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // Each helper receives this activity as both context and listener; "NInv" tags the items
        // the picker creates.
        productItemStore = new InvoiceItemStore();
        database = new DatabaseHelper(this);
        navigator = new InvoiceNavigator(this);
        itemPicker = new InvoiceItemPicker(this, this, "NInv");
        clientPicker = new ClientPicker(this, this);
        attachmentHelper = new AttachmentHelper(this, this);
        settingsHelper = new SettingsHelper(this, this);

        SharedPreferences prefComp = getSharedPreferences("SelectedCompany", MODE_PRIVATE);
        // Empty when no company has been selected; every company-scoped query below then runs with
        // an empty id.
        companyId = prefComp.getString("companyId", "");

        mainLayout = (RelativeLayout) findViewById(R.id.rel_main);
        progressBar = (ProgressBar) findViewById(R.id.d_dialog);

        invoiceHeaderView = (TextView) findViewById(R.id.inv_header);

        logoImage = (SquareImageView) findViewById(R.id.avl_c_logo);
        logoPreview = (ImageView) findViewById(R.id.c_logo_preview);
        attachLogoButton = (ImageButton) findViewById(R.id.attach_c_logo);

        companyLine1 = (TextView) findViewById(R.id.com_detals_line_1);
        companyLine2 = (TextView) findViewById(R.id.com_detals_line_2);
        companyLine3 = (TextView) findViewById(R.id.com_detals_line_3);
        companyLine4 = (TextView) findViewById(R.id.com_detals_line_4);
        companyLine5 = (TextView) findViewById(R.id.com_detals_line_5);
        companyLine6 = (TextView) findViewById(R.id.com_detals_line_6);
        companyLine7 = (TextView) findViewById(R.id.com_detals_line_7);

        addClientLayout = (LinearLayout) findViewById(R.id.lin_add_client);
        addClientView = (TextView) findViewById(R.id.add_client);
        clientDetailsLayout = (LinearLayout) findViewById(R.id.lin_cli_dtl);
        clientLine1 = (TextView) findViewById(R.id.client_line_1);
        clientLine2 = (TextView) findViewById(R.id.client_line_2);
        clientLine3 = (TextView) findViewById(R.id.client_line_3);
        clientLine4 = (TextView) findViewById(R.id.client_line_4);
        clientLine5 = (TextView) findViewById(R.id.client_line_5);
        clientLine6 = (TextView) findViewById(R.id.client_line_6);
        clientLine7 = (TextView) findViewById(R.id.client_line_7);
        clientLine8 = (TextView) findViewById(R.id.client_line_8);
        chooseDiffClientView = (TextView) findViewById(R.id.choose_diff_client);

        LinearLayout invoiceFieldsLayout = (LinearLayout) findViewById(R.id.lin_inv_field);
        poNumberLabel = (TextView) findViewById(R.id.h_p_num);
        poNumberValue = (TextView) findViewById(R.id.p_num);
        invoiceNumField = (EditText) findViewById(R.id.inv_num);
        poSoNumField = (EditText) findViewById(R.id.inv_po_so_num);
        invoiceDateView = (TextView) findViewById(R.id.inv_date);
        dueDateView = (TextView) findViewById(R.id.inv_due_date);

        LinearLayout productDetailsLayout = (LinearLayout) findViewById(R.id.lin_product_details);
        addItemButton = (Button) findViewById(R.id.add_item);
        itemRecycler = (RecyclerView) findViewById(R.id.recycler_view);

        LinearLayout taxDetailLayout = (LinearLayout) findViewById(R.id.lin_tax_detail);
        addTaxButton = (Button) findViewById(R.id.add_tax);
        subtotalView = (TextView) findViewById(R.id.subtotal_price);
        totalView = (TextView) findViewById(R.id.total_price);
        subtotalLayout = (LinearLayout) findViewById(R.id.lin_subtotal);
        totalLayout = (LinearLayout) findViewById(R.id.lin_total);
        noteField = (EditText) findViewById(R.id.ed_note);

        deliveryLayout = (LinearLayout) findViewById(R.id.lin_delivery);
        deliveryToggle = (SwitchButton) findViewById(R.id.del_details);

        deliveryDetailsLayout = (LinearLayout) findViewById(R.id.lin_delivery_details);
        deliveryNotesField = (EditText) findViewById(R.id.et_del_notes);
        paymentTermsField = (EditText) findViewById(R.id.et_mode_term_of_payment);
        supplierRefField = (EditText) findViewById(R.id.et_supl_ref);
        otherRefField = (EditText) findViewById(R.id.et_othr_ref);
        buyerOrderNoField = (EditText) findViewById(R.id.et_buy_ord_no);
        buyerOrderDateField = (EditText) findViewById(R.id.et_buy_ord_dated);
        despatchDocNoField = (EditText) findViewById(R.id.et_desp_doc_no);
        despatchDocDateField = (EditText) findViewById(R.id.et_desp_doc_dated);
        despatchThroughField = (EditText) findViewById(R.id.et_desp_through);
        destinationField = (EditText) findViewById(R.id.et_destination);
        vesselFlightField = (EditText) findViewById(R.id.et_vessl_flight_no);
        placeOfReceiptField = (EditText) findViewById(R.id.et_plc_of_recpt_by_shipper);
        portLoadingField = (EditText) findViewById(R.id.et_cty_port_loading);
        portDischargeField = (EditText) findViewById(R.id.et_cty_port_discharge);
        deliveryTermField = (EditText) findViewById(R.id.ed_term_of_delv);

        showBankSwitch = (SwitchButton) findViewById(R.id.com_b_details);
        showTermsSwitch = (SwitchButton) findViewById(R.id.com_t_c);
        showSealSwitch = (SwitchButton) findViewById(R.id.com_seal);
        showSignSwitch = (SwitchButton) findViewById(R.id.com_sign);

        saveButton = (Button) findViewById(R.id.save_and_continue);

        dateFormatView = (TextView) findViewById(R.id.choose_date_format);
        changeHeaderView = (TextView) findViewById(R.id.change_header);
        docTaxLayout = (LinearLayout) findViewById(R.id.lin_doc_wise_tax);
        prdTaxLayout = (LinearLayout) findViewById(R.id.lin_prd_wise_tax);
        discountLayout = (LinearLayout) findViewById(R.id.lin_d_wise_discount);
        enrichedDiscountLayout = (LinearLayout) findViewById(R.id.lin_enr_d_wise_discount);
        percentRadio = (RadioButton) findViewById(R.id.rb_percent);
        amountRadio = (RadioButton) findViewById(R.id.rb_amount);
        discountField = (EditText) findViewById(R.id.ed_d_wise_discount);
        discountDivider = findViewById(R.id.d_wise_view);
        discountValueView = (TextView) findViewById(R.id.tv_d_wise_discount);

        // The delivery section itself is always shown; only its detail fields are hidden by
        // default further down.
        deliveryLayout.setVisibility(View.VISIBLE);

        // Each long-text field gets a touch listener that asks for the soft keyboard explicitly.
        enableSoftInputOnTouch(noteField);
        enableSoftInputOnTouch(deliveryNotesField);
        enableSoftInputOnTouch(paymentTermsField);
        enableSoftInputOnTouch(supplierRefField);
        enableSoftInputOnTouch(otherRefField);
        enableSoftInputOnTouch(buyerOrderNoField);
        enableSoftInputOnTouch(buyerOrderDateField);
        enableSoftInputOnTouch(despatchDocNoField);
        enableSoftInputOnTouch(despatchDocDateField);
        enableSoftInputOnTouch(despatchThroughField);
        enableSoftInputOnTouch(destinationField);
        enableSoftInputOnTouch(vesselFlightField);
        enableSoftInputOnTouch(placeOfReceiptField);
        enableSoftInputOnTouch(portLoadingField);
        enableSoftInputOnTouch(portDischargeField);
        enableSoftInputOnTouch(deliveryTermField);

        // Moves the cursor to the end on every key event and returns false, so the key is still
        // handled normally.
        poSoNumField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                poSoNumField.setSelection(poSoNumField.getText().length());
                return false;
            }
        });

        invoiceNumField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                invoiceNumField.setSelection(invoiceNumField.getText().length());
                return false;
            }
        });
        poSoNumField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                poSoNumField.setSelection(poSoNumField.getText().length());
                return false;
            }
        });

        // The picked image is shown in logoPreview, with the logo title string passed to the
        // picker.
        attachLogoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attachmentHelper.pickImage(
                        logoPreview, getString(R.string.pro_c_logo)
                );
            }
        });

        addClientView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the client dialog with the first client line as the current name. Both
                // client links pass the same layouts apart from the second argument, which is the
                // layout that launched the dialog.
                clientPicker.showClientDialog(
                        clientLine1.getText().toString(), companyId, companyCountry, addClientLayout, addClientLayout,
                        clientDetailsLayout, mainLayout);
            }
        });

        chooseDiffClientView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clientPicker.showClientDialog(
                        clientLine1.getText().toString(), companyId, companyCountry, clientDetailsLayout, addClientLayout,
                        clientDetailsLayout, mainLayout);
            }
        });

        addClientIcon = AppCompatResources.getDrawable(this, R.drawable.ic_add_client);
        addItemIcon = AppCompatResources.getDrawable(this, R.drawable.ic_add_item_1);

        addClientView.setCompoundDrawablesWithIntrinsicBounds(addClientIcon, null, null, null);
        addItemButton.setCompoundDrawablesWithIntrinsicBounds(addItemIcon, null, null, null);
        addTaxButton.setCompoundDrawablesWithIntrinsicBounds(addItemIcon, null, null, null);

        // Both dates start as today's date in dd/MM/yyyy; loadInvoice replaces them in edit mode.
        SimpleDateFormat postFormater = new SimpleDateFormat("dd/MM/yyyy");
        String newDateStr = postFormater.format(new Date());

        Drawable rightDrawable = AppCompatResources.getDrawable(this, R.drawable.ic_date_1);

        invoiceDateView.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
        dueDateView.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);

        invoiceDateView.setText(newDateStr);
        dueDateView.setText(newDateStr);

        // Fixed size, no nested scrolling and no prefetch, because each list sits inside the
        // page's own scrolling layout.
        items = new ArrayList<InvoiceItem>();
        itemRecycler.setHasFixedSize(true);
        itemRecycler.setNestedScrollingEnabled(false);
        itemLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        itemLayoutManager.setItemPrefetchEnabled(false);
        itemRecycler.setLayoutManager(itemLayoutManager);

        taxRecycler = (RecyclerView) findViewById(R.id.tax_recycler_view);

        productTaxes = new ArrayList<ProductTax>();
        taxRecycler.setHasFixedSize(true);
        taxRecycler.setNestedScrollingEnabled(false);
        taxLayoutManager = new LinearLayoutManager(this.getBaseContext(), RecyclerView.VERTICAL, false);
        taxLayoutManager.setItemPrefetchEnabled(false);
        taxRecycler.setLayoutManager(taxLayoutManager);

        discountTaxRecycler = (RecyclerView) findViewById(R.id.d_tax_list);

        taxEntries = new ArrayList<TaxEntry>();
        discountTaxRecycler.setHasFixedSize(true);
        discountTaxRecycler.setNestedScrollingEnabled(false);
        discountTaxLayoutManager = new LinearLayoutManager(this.getBaseContext(), RecyclerView.VERTICAL, false);
        discountTaxLayoutManager.setItemPrefetchEnabled(false);
        discountTaxRecycler.setLayoutManager(discountTaxLayoutManager);

        // Resource defaults for the five column headings. Non-empty company values replace them in
        // loadCompanyDetails, and stored invoice or estimate values replace those afterwards.
        col1Heading = getString(R.string.pro_c_sc_items);
        col2Heading = getString(R.string.pro_c_sc_hsn_code);
        col3Heading = getString(R.string.pro_c_sc_quantity);
        col4Heading = getString(R.string.pro_c_sc_price);
        col5Heading = getString(R.string.pro_c_sc_amount);

        // Also sets currencyCode, companyCountry, taxType, the numbering affixes and, for a new
        // invoice, the next invoice number.
        loadCompanyDetails(companyId);

        addItemButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addItemButton.setVisibility(View.VISIBLE);
                itemPicker.showItemDialog(companyId, addItemButton, mainLayout);
            }
        });

        addTaxButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addTaxButton.setVisibility(View.VISIBLE);
                // Opens the tax dialog for the company and the current user's muid; added taxes
                // come back through onTaxAction.
                attachmentHelper.showTaxDialog(companyId, userMuId, addTaxButton);
            }
        });

        invoiceDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The invoice date picker receives an empty last argument. The due-date picker
                // below passes the current invoice date text in that place.
                attachmentHelper.showDatePicker(invoiceDateView, dueDateView, dateFormat, "");
            }
        });

        dueDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attachmentHelper.showDatePicker(invoiceDateView, dueDateView, dateFormat, invoiceDateView.getText().toString().trim());
            }
        });

        currencySpinner = (CSSpinner) findViewById(R.id.select_currency);

        currencySpinner.setTitle("");
        currencySpinner.setPositiveButton("OK");

        // Currency codes are sorted and the "select currency" prompt is appended last. For
        // example, with 150 codes the prompt sits at index 150; getCount reports 150, so the
        // dropdown lists only real codes while setSelection(150) can still show the prompt.
        currencyCodes = new ArrayList<>(Arrays.asList(CurrencyList.CODES));
        Collections.sort(currencyCodes);

        currencyCodes.add(getString(R.string.pro_s_cur));
        currencyDefaultIndex = currencyCodes.size() - 1;

        // The trailing "select currency" entry is kept out of the visible count
        currencyAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_1, currencyCodes) {
            @Override
            public int getCount() {
                return currencyDefaultIndex;
            }
        };

        currencyAdapter.setDropDownViewResource(R.layout.spinner_item_1);
        currencySpinner.setAdapter(currencyAdapter);

        // Uses the company's currency when it has one; otherwise the prompt entry stays selected.
        if (!currencyCode.isEmpty()) {
            int index = currencyAdapter.getPosition(currencyCode);
            currencySpinner.setSelection(index);
        } else {
            currencySpinner.setSelection(currencyDefaultIndex);
        }


        currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Clears the spinner's dialog-open flag on any selection. Choosing the prompt
                // leaves the previous currencyChoice unchanged.
                currencySpinner.isSpinnerDialogOpen = false;
                if (!currencySpinner.getSelectedItem().toString().equals(getString(R.string.pro_s_cur))) {
                    currencyChoice = currencySpinner.getSelectedItem().toString().trim();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                currencySpinner.isSpinnerDialogOpen = false;
            }
        });

        // Below Android M the storage permission is granted at install time, so the folder under
        // the app's external files directory is created at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            attachmentFolderPath = getExternalFilesDir(null) + "/" + getString(R.string.pro_app_name);
            attachmentFolder = new File(attachmentFolderPath);

            if (!attachmentFolder.isDirectory()) {
                attachmentFolder.mkdirs();
            }
        } else {
            // From M onward the folder is created only if the permission is already granted;
            // otherwise a request is made and onRequestPermissionsResult creates it later.
            if (!hasStoragePermission()) {
                hasStoragePermission();
            } else {

                attachmentFolderPath = getExternalFilesDir(null) + "/" + getString(R.string.pro_app_name);
                attachmentFolder = new File(attachmentFolderPath);

                if (!attachmentFolder.isDirectory()) {
                    attachmentFolder.mkdirs();
                }
            }
        }

        dateFormatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        changeHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog receives both header strings and the "Inv" type, and writes the
                // chosen header into invoiceHeaderView.
                attachmentHelper.showHeaderDialog(
                        changeHeaderView, invoiceHeaderView, getString(R.string.pro_hdr_inv), getString(R.string.pro_hdr_ginv), "Inv"
                );
            }
        });

        // The four switches below only flip their "1"/"0" flags; the flags are read when saving.
        showBankSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    showBankFlag = "1";
                } else {
                    showBankFlag = "0";
                }
            }
        });

        showTermsSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    showTermsFlag = "1";
                } else {
                    showTermsFlag = "0";
                }
            }
        });

        showSealSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    showSealFlag = "1";
                } else {
                    showSealFlag = "0";
                }
            }
        });

        showSignSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    showSignFlag = "1";
                } else {
                    showSignFlag = "0";
                }
            }
        });

        deliveryToggle.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Showing the switch also reveals the detail fields, and hiding it collapses them;
                // the text typed into them is kept either way.
                if (isChecked) {
                    deliveryShown = "1";
                    deliveryDetailsLayout.setVisibility(View.VISIBLE);
                } else {
                    deliveryShown = "0";
                    deliveryDetailsLayout.setVisibility(View.GONE);
                }
            }
        });

        // Initial hidden state: no delivery details, no discount row until there is a subtotal,
        // and no discount result line.
        deliveryDetailsLayout.setVisibility(View.GONE);

        discountLayout.setVisibility(View.GONE);

        enrichedDiscountLayout.setVisibility(View.GONE);
        discountDivider.setVisibility(View.GONE);

        percentRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking one radio clears the other by hand. Clearing the discount text runs the
                // discount watcher once with empty text before totals are recomputed.
                percentRadio.setChecked(true);
                amountRadio.setChecked(false);
                discountType = "pWise";
                discountField.setText("");
                refreshTotals();
            }
        });

        amountRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                percentRadio.setChecked(false);
                amountRadio.setChecked(true);
                discountType = "aWise";
                discountField.setText("");
                refreshTotals();
            }
        });

        // Any edit to the discount re-validates it and recomputes totals on every keystroke.
        discountField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing before a discount type is chosen only shows a toast and hides the
                // keyboard; the text stays but does not affect totals.
                if (!discountType.equals("")) {

                    // Everything except digits and dots is dropped, so "12,5%" becomes "125".
                    String discount = discountField.getText().toString().trim().replaceAll("[^.0-9]", "");

                    // A lone "." or a value with more than one dot is replaced by "0.0" so it
                    // parses. setText runs this watcher again with the new text.
                    if (discount.equals(".") || discount.indexOf('.') != discount.lastIndexOf('.')) {
                        discountField.setText("0.0");
                        discountField.setSelection(discountField.getText().length());
                        discount = "0.0";
                    }

                    // In percent mode anything above 100 resets to "0.0": typing "150" shows the
                    // toast, and the second pass of the watcher then sees 0.0 and hides the result
                    // line.
                    if (discountType.equals("pWise") && !discount.equals("")
                            && Double.valueOf(discount)> 100) {
                        discountField.setText("0.0");
                        discountField.setSelection(3);
                        ToastHelper.makeToast(
                                NUInvoice.this, getString(R.string.pro_dcp_pmsg), ToastHelper.DEFAULT_DURATION, 3
                        ).show();
                        hideKeyboard();
                        discount = "0.0";
                    }


                    // Zero hides the discount result line. Empty text falls into the else branch
                    // and keeps the line visible with no value.
                    if (!discount.equals("") && Double.valueOf(discount) == 0.0) {
                        discountValueView.setText("");
                        enrichedDiscountLayout.setVisibility(View.GONE);
                        discountDivider.setVisibility(View.GONE);
                    } else {
                        enrichedDiscountLayout.setVisibility(View.VISIBLE);
                        discountDivider.setVisibility(View.VISIBLE);
                    }
                    refreshTotals();

                } else {
                    ToastHelper.makeToast(
                            NUInvoice.this, getString(R.string.pro_ieqbpp_dt_msg), ToastHelper.DEFAULT_DURATION, 2
                    ).show();
                    hideKeyboard();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Guards fixed-amount discounts: a negative shown total means the discount exceeds it, so
        // the field resets to "0.0" and the discount watcher recomputes the total.
        totalView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String total = totalView.getText().toString().trim();
                if (discountType.equals("aWise") && Double.valueOf(total) < 0) {
                    ToastHelper.makeToast(
                            NUInvoice.this, getString(R.string.pro_dca_pmsg), ToastHelper.DEFAULT_DURATION, 3
                    ).show();
                    discountField.setText("0.0");
                    discountField.setSelection(discountField.getText().length());
                    hideKeyboard();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Keeps the formatted number preview in step with the invoice number field, warning on
        // every change that leaves the field empty.
        invoiceNumField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String invNum = invoiceNumField.getText().toString().trim();
                // A fixed date string goes to the formatter for new invoices; in edit mode the
                // invoice date view's text is used.
                String invDueDate = "2020-01-01";

                if (!invoiceId.equals("")) {
                    invDueDate = invoiceDateView.getText().toString().trim();
                }

                if (invNum.equals("")) {
                    ToastHelper.makeToast(
                            NUInvoice.this, getString(R.string.pro_inv_fdno), ToastHelper.DEFAULT_DURATION, 2
                    ).show();
                }
                poNumberValue.setText(
                        AppUtils.formatDocumentNumber(
                                invNum, invDueDate, prefix, separator, suffix
                        )
                );

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Runs after every listener is attached, so the setText calls inside loadInvoice also fire
        // the invoice-number and discount watchers.
        if (!invoiceId.equals("")) {
            loadInvoice(invoiceId);
        }

        if (!estimateId.equals("")) {
            loadEstimate(estimateId);
        }

        SharedPreferences prefMInv21 = getSharedPreferences("NInvoice21", MODE_PRIVATE);

        // For a new invoice a marker string is written under "mInv", the "NQuoation21" preferences
        // are cleared, and the list is drawn from whatever draft items remain.
        if (invoiceId.equals("")) {
            SharedPreferences.Editor editorPrefM = prefMInv21.edit();
            editorPrefM.putString("mInv", "aa gya");
            editorPrefM.apply();

            SharedPreferences.Editor editor21 = prefMInv.edit();
            editor21.clear();
            editor21.apply();
            refreshItemList();
        }
    }

    TextView clientLine1, clientLine2, clientLine3, clientLine4, clientLine5, clientLine6, clientLine7,
            clientLine8;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_sc, menu);

        // The settings entry is forced visible after the menu is inflated.
        menu.findItem(R.id.settings)
                .setVisible(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // Up navigation starts the invoice list activity with a slide animation instead of
            // finishing this one.
            startActivity(new Intent(getBaseContext(), MInvoice.class));
            overridePendingTransition(R.anim.right_out, R.anim.right_in);
        }

        if (item.getItemId() == R.id.saveandcontinue) {
            // The menu save runs the save button's click handling, so both routes share one path.
            saveButton.performClick();
        }

        if (item.getItemId() == R.id.settings) {
            // Passes the company's settings and the current affixes, headings and item mode, in
            // the order suffix, prefix, separator, column 2, column 1, then columns 3 to 5.
            settingsHelper.showSettings(AppUtils.companySettings(this, companyId),
                    suffix, prefix, separator, col2Heading, col1Heading, col3Heading, col4Heading, col5Heading, itemMode
            );
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemValuesChanged(String price, String quantity, String amount) {

    }

    @Override
    public void onTaxAction(String tax, String rate, String action) {

        // "new" appends a row with an empty amount that calculateSubtotal fills in; a fourth tax
        // is refused with a toast. "delete" only recomputes totals from whatever taxEntries now
        // holds.
        if (action.equals("new")) {

            if (taxEntries.size() >= 3) {
                ToastHelper.makeToast(
                        this, getString(R.string.pro_tax_cmsg), ToastHelper.DEFAULT_DURATION, 2
                ).show();
                return;
            } else {
                TaxEntry item = new TaxEntry(tax, rate, "");
                taxEntries.add(item);
            }
            refreshTotals();
        } else if (action.equals("delete")) {
            refreshTotals();
        }

    }

    @Override
    public void onTaxesChanged() {
        refreshTotals();
    }

    @Override
    public void onSettingsChanged(String _suffix, String _prefix, String _separator, String _col2, String _col1, String _col3,
                  String _col4, String _col5, String _itemMode) {

        // Switching item mode wipes the product-tax draft and the document tax rows, so taxes from
        // the old mode do not carry over into the new one.
        if (!itemMode.equals(_itemMode)) {
            SharedPreferences pref = getSharedPreferences("MInvTax", MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            edit.clear();
            edit.apply();
            taxEntries = new ArrayList<TaxEntry>();
        }

        suffix = _suffix;
        prefix = _prefix;
        separator = _separator;
        col2Heading = _col2;
        col1Heading = _col1;
        col3Heading = _col3;
        col4Heading = _col4;
        col5Heading = _col5;
        itemMode = _itemMode;

        String invNum = invoiceNumField.getText().toString().trim();
        String invDueDate = "2020-01-01";

        if (!invoiceId.equals("")) {
            invDueDate = invoiceDateView.getText().toString().trim();
        }
        // The number preview is only made visible here when some affix is set; it is never hidden
        // again on this path.
        if (!prefix.equals("") || !separator.equals("") || !suffix.equals("")) {
            poNumberLabel.setVisibility(View.VISIBLE);
            poNumberValue.setVisibility(View.VISIBLE);
        }
        poNumberValue.setText(
                AppUtils.formatDocumentNumber(
                        invNum, invDueDate, prefix, separator, suffix
                )
        );

        // Redraws the items and totals under the possibly changed item mode.
        refreshItemList();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Every activity result goes to the attachment helper, including the return from the app
        // settings screen opened for the permission.
        attachmentHelper.handleActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // Back works like the Up button and opens the invoice list activity rather than popping
        // this screen.
        startActivity(new Intent(getBaseContext(), MInvoice.class));
        overridePendingTransition(R.anim.right_out, R.anim.right_in);
    }

    /**
     * Fills the client block from one database row. Each value defaults to "" when no row is
     * found, which hides every line.
     */
    private void showClientDetails(String cliId) {

        String gstNo = "", compName = "", compEmail = "", compPhone2 = "", compFirstName = "",
                compLastName = "", compAline1 = "", compAline2 = "", compLocality = "", compCity = "",
                compZipcode = "", compCountry = "", compState = "", website = "";

        Cursor cursor = this.database.getClient(cliId);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToNext();
            gstNo = cursor.getString(cursor.getColumnIndex("c_gst_tax_num"));
            compName = cursor.getString(cursor.getColumnIndex("c_name"));
            compEmail = cursor.getString(cursor.getColumnIndex("c_email"));
            cursor.getString(cursor.getColumnIndex("c_phone"));
            compPhone2 = cursor.getString(cursor.getColumnIndex("c_mobile"));
            compFirstName = cursor.getString(cursor.getColumnIndex("c_fname"));
            compLastName = cursor.getString(cursor.getColumnIndex("c_lname"));
            compAline1 = cursor.getString(cursor.getColumnIndex("c_addr_line_1"));
            compAline2 = cursor.getString(cursor.getColumnIndex("c_addr_ine_2"));
            compLocality = cursor.getString(cursor.getColumnIndex("c_addr_locality"));
            compCity = cursor.getString(cursor.getColumnIndex("c_addr_city"));
            compZipcode = cursor.getString(cursor.getColumnIndex("c_addr_zipcode"));
            compCountry = cursor.getString(cursor.getColumnIndex("c_addr_country"));
            compState = cursor.getString(cursor.getColumnIndex("c_addr_state"));
            website = cursor.getString(cursor.getColumnIndex("c_website"));
        }

        if (cursor != null) {
            cursor.close();
        }

        String clientCompany = "";
        String companyAddress = "";
        String companyPlace = "";

        // The name joins first and last with a space, and an address line or place part is added
        // only when present. For example, city "X", state "Y" and zip "123" give "X, Y - 123";
        // without a first name, a last name "L" gives " L".
        if (!compFirstName.isEmpty()) {
            clientCompany += compFirstName;
        }

        if (!compLastName.isEmpty()) {
            clientCompany +=  " " + compLastName;
        }

        if (!compAline1.isEmpty()) {
            companyAddress += compAline1;
        }

        if (!compAline2.isEmpty()) {
            companyAddress += ", "+compAline2;
        }

        if (!compLocality.isEmpty()) {
            companyAddress += ", "+compLocality;
        }

        if (!compCity.isEmpty()) {
            companyPlace += compCity;
        }

        if (!compState.isEmpty()) {
            companyPlace += ", "+compState;
        }

        if (!compZipcode.isEmpty()) {
            companyPlace += " - "+compZipcode;
        }

        // Each client line is either filled and shown, or cleared and hidden, so switching clients
        // never leaves stale text behind.
        if (!compName.isEmpty()) {
            clientLine1.setText(compName);
            clientLine1.setVisibility(View.VISIBLE);
        } else {
            clientLine1.setText("");
            clientLine1.setVisibility(View.GONE);
        }

        if (!gstNo.isEmpty() && !gstNo.equals("0")) {
            // A lowercase country named "ind" or starting with "india" gets the GST label and any
            // other country, or none, gets the generic tax label.
            if (!compCountry.isEmpty()) {
                if (compCountry.toLowerCase().matches("ind(ia.*)?")) {
                    clientLine7.setVisibility(View.VISIBLE);
                    clientLine7.setText(getString(R.string.pro_common_gst) + " " + gstNo);
                } else {
                    clientLine7.setVisibility(View.VISIBLE);
                    clientLine7.setText(getString(R.string.pro_common_tax) + " " + gstNo);
                }
            } else {
                clientLine7.setVisibility(View.VISIBLE);
                clientLine7.setText(getString(R.string.pro_common_tax) + " " + gstNo);
            }
        } else {
            clientLine7.setText("");
            clientLine7.setVisibility(View.GONE);
        }

        if (!clientCompany.isEmpty()) {
            clientLine2.setText(clientCompany);
            clientLine2.setVisibility(View.VISIBLE);
        } else {
            clientLine2.setText("");
            clientLine2.setVisibility(View.GONE);
        }

        if (!companyAddress.isEmpty()) {
            clientLine3.setText(companyAddress);
            clientLine3.setVisibility(View.VISIBLE);
        } else {
            clientLine3.setText("");
            clientLine3.setVisibility(View.GONE);
        }

        if (!companyPlace.isEmpty()) {
            clientLine4.setText(companyPlace);
            clientLine4.setVisibility(View.VISIBLE);
        } else {
            clientLine4.setText("");
            clientLine4.setVisibility(View.GONE);
        }

        if (!compPhone2.isEmpty()) {
            clientLine5.setVisibility(View.VISIBLE);
            clientLine5.setText(getString(R.string.pro_common_mobile) + " " + compPhone2);
        } else {
            clientLine5.setText("");
            clientLine5.setVisibility(View.GONE);
        }

        if (!compEmail.isEmpty()) {
            clientLine6.setVisibility(View.VISIBLE);
            clientLine6.setText(compEmail);
        } else {
            clientLine6.setText("");
            clientLine6.setVisibility(View.GONE);
        }

        if (!website.isEmpty()) {
            clientLine8.setVisibility(View.VISIBLE);
            clientLine8.setText(website);
        } else {
            clientLine8.setText("");
            clientLine8.setVisibility(View.GONE);
        }
    }

    /**
     * One-button dialog; the listener runs when OK is pressed.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton("OK", listener)
                .create().show();
    }

    /**
     * Returns true when write access is already granted. Otherwise it starts the system request
     * and returns false, and the outcome arrives in onRequestPermissionsResult under
     * RESULT_PERMISSIONS.
     */
    private boolean hasStoragePermission() {
        int permissionWrite = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (permissionWrite != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), RESULT_PERMISSIONS);
            return false;
        }

        return true;
    }

    /**
     * Loads the selected company's details, logo, headings, tax type, numbering affixes and, for a
     * new invoice, its show flags and next invoice number.
     */
    @SuppressLint("SetTextI18n")
    private void loadCompanyDetails(String compId) {
        String compGSTNo = "", compName = "", compAline1 = "", compAline2 = "", compLocality = "",
                compCity = "", compZipcode = "", compCountry = "", compState = "", compEmail = "",
                compMobile = "", compCurrency = "", compWebsite = "";

        byte[] compLogo = null;

        Cursor cursor = this.database.getCompanyById(compId);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToNext();
            compGSTNo = cursor.getString(cursor.getColumnIndex("c_gst_tax_num"));
            compName = cursor.getString(cursor.getColumnIndex("c_name"));
            compAline1 = cursor.getString(cursor.getColumnIndex("c_addr_line_1"));
            compAline2 = cursor.getString(cursor.getColumnIndex("c_addr_ine_2"));
            compLocality = cursor.getString(cursor.getColumnIndex("c_addr_locality"));
            compCity = cursor.getString(cursor.getColumnIndex("c_addr_city"));
            compZipcode = cursor.getString(cursor.getColumnIndex("c_addr_zipcode"));
            compCountry = cursor.getString(cursor.getColumnIndex("c_addr_country"));
            compState = cursor.getString(cursor.getColumnIndex("c_addr_state"));
            compEmail = cursor.getString(cursor.getColumnIndex("c_email"));
            cursor.getString(cursor.getColumnIndex("c_phone"));
            compMobile = cursor.getString(cursor.getColumnIndex("c_mobile"));
            compWebsite = cursor.getString(cursor.getColumnIndex("c_website"));

            // The logo is kept only when the blob is both non-null and non-empty; otherwise
            // compLogo stays null and the picker stays visible.
            if (cursor.getBlob(cursor.getColumnIndex("c_logo")) != null) {
                if (cursor.getBlob(cursor.getColumnIndex("c_logo")).length != 0) {
                    compLogo = cursor.getBlob(cursor.getColumnIndex("c_logo"));
                }
            }


            compCurrency = cursor.getString(cursor.getColumnIndex("c_currency"));

            // Column headings replace the defaults only when the stored value is non-null and
            // non-empty.
            if (cursor.getString(cursor.getColumnIndex("c_title_items")) != null) {
                if (!cursor.getString(cursor.getColumnIndex("c_title_items")).equals("")) {
                    col1Heading = cursor.getString(cursor.getColumnIndex("c_title_items"));
                }
            }

            if (cursor.getString(cursor.getColumnIndex("c_title_code")) != null) {
                if (!cursor.getString(cursor.getColumnIndex("c_title_code")).equals("")) {
                    col2Heading = cursor.getString(cursor.getColumnIndex("c_title_code"));
                }
            }

            if (cursor.getString(cursor.getColumnIndex("c_title_unit")) != null) {
                if (!cursor.getString(cursor.getColumnIndex("c_title_unit")).equals("")) {
                    col3Heading = cursor.getString(cursor.getColumnIndex("c_title_unit"));
                }
            }

            if (cursor.getString(cursor.getColumnIndex("c_title_price")) != null) {
                if (!cursor.getString(cursor.getColumnIndex("c_title_price")).equals("")) {
                    col4Heading = cursor.getString(cursor.getColumnIndex("c_title_price"));
                }
            }


            if (cursor.getString(cursor.getColumnIndex("c_title_amount")) != null) {
                if (!cursor.getString(cursor.getColumnIndex("c_title_amount")).equals("")) {
                    col5Heading = cursor.getString(cursor.getColumnIndex("c_title_amount"));
                }
            }

            if (cursor.getString(cursor.getColumnIndex("c_tax_type")) != null) {
                if (!cursor.getString(cursor.getColumnIndex("c_tax_type")).equals("")) {
                    this.taxType = cursor.getString(cursor.getColumnIndex("c_tax_type"));
                }
            }

            // Unlike the headings, the affixes are copied whenever they are non-null, so an empty
            // stored affix clears the field.
            if (cursor.getString(cursor.getColumnIndex("c_prefix")) != null) {
                this.prefix = cursor.getString(cursor.getColumnIndex("c_prefix"));
            }

            if (cursor.getString(cursor.getColumnIndex("c_seprator")) != null) {
                this.separator = cursor.getString(cursor.getColumnIndex("c_seprator"));
            }

            if (cursor.getString(cursor.getColumnIndex("c_suffix")) != null) {
                this.suffix = cursor.getString(cursor.getColumnIndex("c_suffix"));
            }

            // Company show flags apply only to a new invoice; in edit mode loadInvoice takes them
            // from the saved record instead.
            if (invoiceId.equals("")) {
                if (cursor.getString(cursor.getColumnIndex("c_bank_show")) != null) {
                    showBankFlag = cursor.getString(cursor.getColumnIndex("c_bank_show"));
                }

                if (cursor.getString(cursor.getColumnIndex("c_tc_show")) != null) {
                    showTermsFlag = cursor.getString(cursor.getColumnIndex("c_tc_show"));
                }

                if (cursor.getString(cursor.getColumnIndex("c_seal_show")) != null) {
                    showSealFlag = cursor.getString(cursor.getColumnIndex("c_seal_show"));
                }

                if (cursor.getString(cursor.getColumnIndex("c_sign_show")) != null) {
                    showSignFlag = cursor.getString(cursor.getColumnIndex("c_sign_show"));
                }

                if (showBankFlag.equals("1")) {
                    showBankSwitch.setChecked(true);
                }

                if (showSealFlag.equals("1")) {
                    showSealSwitch.setChecked(true);
                }

                if (showSignFlag.equals("1")) {
                    showSignSwitch.setChecked(true);
                }

                if (showTermsFlag.equals("1")) {
                    showTermsSwitch.setChecked(true);
                }

            }
        }
        if (cursor != null) {
            cursor.close();
        }
        // Both are set even when no row was found, in which case they become "".
        currencyCode = compCurrency;
        companyCountry = compCountry;

        // A stored logo replaces the picker button and preview with the decoded bitmap.
        if (compLogo != null) {
            logoPreview.setVisibility(View.GONE);
            attachLogoButton.setVisibility(View.GONE);

            logoImage.setVisibility(View.VISIBLE);
            Bitmap bitmap = BitmapFactory.decodeByteArray(compLogo, 0, compLogo.length);
            logoImage.setImageBitmap(bitmap);
        }

        // Company lines are only filled when a value exists; none of them is hidden on this path.
        if (!compName.isEmpty()) {
            companyLine1.setText(compName);
        }

        // A tax number of "0" counts as none. A country whose lowercase form is "ind" or starts
        // with "india" gets the GST label and any other country gets the generic tax label.
        if (!compGSTNo.isEmpty() && !compGSTNo.equals("0") && !compCountry.isEmpty()) {
            if (compCountry.toLowerCase().matches("ind(ia.*)?")) {
                companyLine5.setVisibility(View.VISIBLE);
                companyLine5.setText(getString(R.string.pro_common_gst) + " " + compGSTNo);
            } else {
                companyLine5.setVisibility(View.VISIBLE);
                companyLine5.setText(getString(R.string.pro_common_tax) + " " + compGSTNo);
            }
        }

        String analine = "";

        if (!compAline1.isEmpty()) {
            analine += compAline1.trim();
            companyLine2.setVisibility(View.VISIBLE);
            companyLine2.setText(compAline1);
        }

        if (!compAline2.isEmpty()) {
            analine += ", " + compAline2.trim();
            companyLine2.setText(analine);
        }

        if (!compLocality.isEmpty()) {
            analine += ", " + compLocality.trim();
            companyLine2.setText(analine);
        }

        String cityzip = "";

        if (!compCity.isEmpty()) {
            cityzip += compCity.trim();
            companyLine3.setVisibility(View.VISIBLE);
            companyLine3.setText(cityzip);
        }

        if (!compState.isEmpty()) {
            cityzip += ", " + compState.trim();
            companyLine3.setText(cityzip);
        }

        if (!compZipcode.isEmpty()) {
            cityzip += " - " + compZipcode.trim();
            companyLine3.setText(cityzip);
        }


        if (!compMobile.isEmpty()) {
            companyLine4.setVisibility(View.VISIBLE);
            companyLine4.setText(getString(R.string.pro_common_mobile) + " " + compMobile);
        }

        if (!compEmail.isEmpty()) {
            companyLine6.setVisibility(View.VISIBLE);
            companyLine6.setText(compEmail);
        }


        if (!compWebsite.isEmpty()) {
            companyLine7.setVisibility(View.VISIBLE);
            companyLine7.setText(compWebsite);
        }

        // The company tax type becomes the starting item mode. loadInvoiceItems and
        // loadEstimateItems replace it from the record's header taxes.
        itemMode = taxType;

        // A new invoice starts with an empty adapter in the company's mode. refreshItemList at the
        // end of onCreate later swaps in any draft items.
        if (invoiceId.equals("")) {
            items = new ArrayList<InvoiceItem>();
            itemAdapter = new InvoiceItemAdapter(this, items, NUInvoice.this, "NInv", itemMode);
            itemRecycler.setAdapter(itemAdapter);
        }

        String dueDate = "2020-01-01";

        if (!invoiceId.equals("")) {
            dueDate = invoiceDateView.getText().toString().trim();
        }

        if (invoiceId.equals("")) {
            // The invoice number watcher is not attached yet, so this setText does not trigger it;
            // the preview is set explicitly below when some affix exists.
            String invoiceNo = this.database.getNextInvoiceNumber(companyId);
            invoiceNumField.setText(invoiceNo);

            if (!prefix.equals("") || !separator.equals("") || !suffix.equals("")) {
                poNumberLabel.setVisibility(View.VISIBLE);
                poNumberValue.setVisibility(View.VISIBLE);
                poNumberValue.setText(
                        AppUtils.formatDocumentNumber(
                                invoiceNo, dueDate, prefix, separator, suffix
                        )
                );
            }
        }

    }

    /**
     * Fills every field from the stored invoice row, then selects the client and loads the items,
     * which also sets the item mode.
     */
    private void loadInvoice(String invoiceId) {
        Cursor cursor = this.database.getInvoice(invoiceId);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToNext();
            cursor.getString(cursor.getColumnIndex("com_id"));
            invoiceClientId = cursor.getString(cursor.getColumnIndex("cli_id"));
            invoiceHeader = cursor.getString(cursor.getColumnIndex("inv_header"));
            invoiceNumberRaw = cursor.getString(cursor.getColumnIndex("inv_num"));
            poSoNumberRaw = cursor.getString(cursor.getColumnIndex("inv_poso_num"));
            invoiceDateRaw = cursor.getString(cursor.getColumnIndex("inv_date"));
            dueDateRaw = cursor.getString(cursor.getColumnIndex("inv_payment_due_date"));
            dateFormatRaw = cursor.getString(cursor.getColumnIndex("inv_date_format"));
            headerTax1 = cursor.getString(cursor.getColumnIndex("inv_h_tax_1"));
            headerTax2 = cursor.getString(cursor.getColumnIndex("inv_h_tax_2"));
            headerTax3 = cursor.getString(cursor.getColumnIndex("inv_h_tax_3"));
            itemTax1 = cursor.getString(cursor.getColumnIndex("inv_t_tax_1"));
            itemTax2 = cursor.getString(cursor.getColumnIndex("inv_t_tax_2"));
            itemTax3 = cursor.getString(cursor.getColumnIndex("inv_t_tax_3"));
            cursor.getString(cursor.getColumnIndex("inv_t_amount"));
            notesRaw = cursor.getString(cursor.getColumnIndex("inv_note"));
            currencyRaw = cursor.getString(cursor.getColumnIndex("inv_currency"));
            discountPercentRaw = cursor.getString(cursor.getColumnIndex("inv_dis_per"));
            discountAmountRaw = cursor.getString(cursor.getColumnIndex("inv_dis_amt"));
            deliveryNoteRaw = cursor.getString(cursor.getColumnIndex("inv_del_note"));
            paymentTermsRaw = cursor.getString(cursor.getColumnIndex("inv_mode_terms_payment"));
            supplierRefRaw = cursor.getString(cursor.getColumnIndex("inv_suppl_ref"));
            otherRefRaw = cursor.getString(cursor.getColumnIndex("inv_other_ref"));
            orderNoRaw = cursor.getString(cursor.getColumnIndex("inv_order_no"));
            orderDateRaw = cursor.getString(cursor.getColumnIndex("inv_order_date"));
            despatchDocNoRaw = cursor.getString(cursor.getColumnIndex("inv_desp_doc_no"));
            despatchDocDateRaw = cursor.getString(cursor.getColumnIndex("inv_desp_doc_date"));
            despatchThroughRaw = cursor.getString(cursor.getColumnIndex("inv_desp_through"));
            destinationRaw = cursor.getString(cursor.getColumnIndex("inv_desp_destination"));
            flightNoRaw = cursor.getString(cursor.getColumnIndex("inv_ves_flig_no"));
            placeOfReceiptRaw = cursor.getString(cursor.getColumnIndex("inv_place_receipt_shipper"));
            portLoadingRaw = cursor.getString(cursor.getColumnIndex("inv_city_port_landing"));
            portDischargeRaw = cursor.getString(cursor.getColumnIndex("inv_city_port_discharge"));
            deliveryTermRaw = cursor.getString(cursor.getColumnIndex("inv_delv_term"));

            colItemsTitle = cursor.getString(cursor.getColumnIndex("inv_title_items"));
            colCodeTitle = cursor.getString(cursor.getColumnIndex("inv_title_code"));
            colUnitTitle = cursor.getString(cursor.getColumnIndex("inv_title_unit"));
            colPriceTitle = cursor.getString(cursor.getColumnIndex("inv_title_price"));
            colAmountTitle = cursor.getString(cursor.getColumnIndex("inv_title_amount"));

            if (cursor.getString(cursor.getColumnIndex("inv_prefix")) != null) {
                prefixRaw = cursor.getString(cursor.getColumnIndex("inv_prefix"));
            }

            if (cursor.getString(cursor.getColumnIndex("inv_seperator")) != null) {
                separatorRaw = cursor.getString(cursor.getColumnIndex("inv_seperator"));
            }

            if (cursor.getString(cursor.getColumnIndex("inv_suffix")) != null) {
                suffixRaw = cursor.getString(cursor.getColumnIndex("inv_suffix"));
            }

            showBankRaw = cursor.getString(cursor.getColumnIndex("inv_show_bank"));
            showSealRaw = cursor.getString(cursor.getColumnIndex("inv_show_seal"));
            showSignRaw = cursor.getString(cursor.getColumnIndex("inv_show_sign"));
            showTcRaw = cursor.getString(cursor.getColumnIndex("inv_show_t_c"));
            showDeliveryRaw = cursor.getString(cursor.getColumnIndex("inv_show_delivery"));
        }

        if (cursor != null) {
            cursor.close();
        }

        // Stored headings and affixes override the company's only when non-empty.
        if (!colItemsTitle.equals("")) {
            col1Heading = colItemsTitle;
        }

        if (!colCodeTitle.equals("")) {
            col2Heading = colCodeTitle;
        }

        if (!colUnitTitle.equals("")) {
            col3Heading = colUnitTitle;
        }

        if (!colPriceTitle.equals("")) {
            col4Heading = colPriceTitle;
        }

        if (!colAmountTitle.equals("")) {
            col5Heading = colAmountTitle;
        }

        if (!prefixRaw.equals("")) {
            prefix = prefixRaw;
        }

        if (!separatorRaw.equals("")) {
            separator = separatorRaw;
        }

        if (!suffixRaw.equals("")) {
            suffix = suffixRaw;
        }

        if (!prefix.equals("") || !separator.equals("") || !suffix.equals("")) {
            poNumberLabel.setVisibility(View.VISIBLE);
            poNumberValue.setVisibility(View.VISIBLE);
        }

        // The field keeps only digits and dots, so "INV-0042" shows as "0042". The watcher fires
        // on that setText and writes a preview first, and the explicit preview below, built from
        // the raw number and stored date, replaces it.
        if (invoiceNumberRaw != null) {
            invoiceNumField.setText(invoiceNumberRaw.replaceAll("[^.0-9]", ""));
            poNumberValue.setText(
                    AppUtils.formatDocumentNumber(invoiceNumberRaw, invoiceDateRaw, prefix, separator, suffix)
            );
        }

        if (invoiceHeader != null) {
            invoiceHeaderView.setText(invoiceHeader);
        }

        if (poSoNumberRaw != null) {
            poSoNumField.setText(poSoNumberRaw);
        }

        if (invoiceDateRaw != null) {
            // The stored date is yyyy-MM-dd and is shown as dd/MM/yyyy; the due date below is
            // shown exactly as stored.
            String parseDate = AppUtils.convertDateFormat("yyyy-MM-dd", "dd/MM/yyyy", invoiceDateRaw);
            invoiceDateView.setText(parseDate);
        }

        if (dateFormatRaw != null) {
            dateFormatRaw = dateFormatRaw;
        }

        if (dueDateRaw != null) {
            dueDateView.setText(dueDateRaw);
        }

        if (notesRaw != null) {
            noteField.setText(notesRaw);
        }

        if (deliveryNoteRaw != null) {
            deliveryNotesField.setText(deliveryNoteRaw);
        }

        if (paymentTermsRaw != null) {
            paymentTermsField.setText(paymentTermsRaw);
        }

        if (supplierRefRaw != null) {
            supplierRefField.setText(supplierRefRaw);
        }

        if (otherRefRaw != null) {
            otherRefField.setText(otherRefRaw);
        }

        if (orderNoRaw != null) {
            buyerOrderNoField.setText(orderNoRaw);
        }

        if (orderDateRaw != null) {
            buyerOrderDateField.setText(orderDateRaw);
        }

        if (despatchDocNoRaw != null) {
            despatchDocNoField.setText(despatchDocNoRaw);
        }

        if (despatchDocDateRaw != null) {
            despatchDocDateField.setText(despatchDocDateRaw);
        }

        if (despatchThroughRaw != null) {
            despatchThroughField.setText(despatchThroughRaw);
        }

        if (destinationRaw != null) {
            destinationField.setText(destinationRaw);
        }

        if (flightNoRaw != null) {
            vesselFlightField.setText(flightNoRaw);
        }

        if (placeOfReceiptRaw != null) {
            placeOfReceiptField.setText(placeOfReceiptRaw);
        }

        if (portLoadingRaw != null) {
            portLoadingField.setText(portLoadingRaw);
        }

        if (portDischargeRaw != null) {
            portDischargeField.setText(portDischargeRaw);
        }

        if (deliveryTermRaw != null) {
            deliveryTermField.setText(deliveryTermRaw);
        }

        // Stored show flags replace the current ones only when the column is non-null.
        if (showBankRaw != null) {
            showBankFlag = showBankRaw;
        }

        if (showSealRaw != null) {
            showSealFlag = showSealRaw;
        }

        if (showSignRaw != null) {
            showSignFlag = showSignRaw;
        }

        if (showTcRaw != null) {
            showTermsFlag = showTcRaw;
        }

        if (showDeliveryRaw != null) {
            deliveryShown = showDeliveryRaw;
        }

        if (showBankFlag.equals("1")) {
            showBankSwitch.setChecked(true);
        }

        if (showSealFlag.equals("1")) {
            showSealSwitch.setChecked(true);
        }

        if (showSignFlag.equals("1")) {
            showSignSwitch.setChecked(true);
        }

        if (showTermsFlag.equals("1")) {
            showTermsSwitch.setChecked(true);
        }

        // The delivery switch is only turned on here, and the detail block's visibility follows
        // the stored flag.
        if (deliveryShown.equals("1")) {
            deliveryToggle.setChecked(true);
            deliveryDetailsLayout.setVisibility(View.VISIBLE);
        } else {
            deliveryDetailsLayout.setVisibility(View.GONE);
        }


        // Reselects the stored currency, or shows the prompt when none was stored.
        if (!currencyRaw.equals("")) {
            currencySpinner.setSelection(currencyAdapter.getPosition(currencyRaw));
        } else {
            currencySpinner.setSelection(currencyDefaultIndex);
        }

        // A stored percentage wins over a stored amount. discountType is set before setText so the
        // discount watcher accepts the value instead of showing its "choose a type" toast.
        if (!discountPercentRaw.isEmpty()) {
            discountType = "pWise";
            discountField.setText(discountPercentRaw);
            discountField.setSelection(discountField.getText().length());
            amountRadio.setChecked(false);
            percentRadio.setChecked(true);
        } else if (!discountAmountRaw.isEmpty()) {
            discountType = "aWise";
            discountField.setText(discountAmountRaw);
            discountField.setSelection(discountField.getText().length());
            amountRadio.setChecked(true);
            percentRadio.setChecked(false);
        } else {
            enrichedDiscountLayout.setVisibility(View.GONE);
            discountDivider.setVisibility(View.GONE);
        }

        // The client must be shown before saving is possible, because saveandcontinue checks the
        // first client line.
        onClientSelected(invoiceClientId);
        loadInvoiceItems(invoiceId);
    }

    /**
     * Rebuilds the adapter from the draft store, then recomputes totals. The adapter is replaced,
     * not notified, so every row is redrawn.
     */
    private void refreshItemList() {
        items = new ArrayList<InvoiceItem>();
        itemAdapter = new InvoiceItemAdapter(this, items, NUInvoice.this, "NInv", itemMode);
        itemRecycler.setAdapter(itemAdapter);

        SharedPreferences compSharedPreferences = getSharedPreferences("MInvItem", MODE_PRIVATE);
        // The draft is read from its preference key alone (its file was tested at a fixed /data/data
        // path, which misses under any other data directory).
        String gsonFromMInvItem = compSharedPreferences.getString("inv_item", "");

        // Draft items exist only when the "inv_item" key is non-empty; otherwise the fresh empty
        // list above stays.
        if (!gsonFromMInvItem.isEmpty()) {
            items = new ArrayList<InvoiceItem>(this.productItemStore.load(this));
            itemAdapter = new InvoiceItemAdapter(this, items, NUInvoice.this, "NInv", itemMode);
            itemRecycler.setAdapter(itemAdapter);
        }

        // Rebuild the document-wise tax rows from the stored totals
        if (itemMode.equals("doc") && taxEntries.size() == 0) {
            // The rows are built only when the list is empty, so this runs once per load and later
            // user changes to the rows are not overwritten. For a new invoice the item tax fields
            // are "", so nothing is added.
            double subtotal = AppUtils.itemsTotal(items), tax1Amount = 0, tax2Amount = 0, tax3Amount = 0;

            if (!itemTax1.trim().replaceAll("[^.0-9]", "").equals("")) {
                tax1Amount = Double.parseDouble(itemTax1.trim().replaceAll("[^.0-9]", ""));
            }

            if (!itemTax2.trim().replaceAll("[^.0-9]", "").equals("")) {
                tax2Amount = Double.parseDouble(itemTax2.trim().replaceAll("[^.0-9]", ""));
            }

            if (!itemTax3.trim().replaceAll("[^.0-9]", "").equals("")) {
                tax3Amount = Double.parseDouble(itemTax3.trim().replaceAll("[^.0-9]", ""));
            }

            // Each stored tax amount becomes a row whose rate is amount × 100 / item total, to one
            // decimal: an amount of 18 on a total of 200 gives 9.0. The name keeps only the
            // header's letters, so "CGST 9%" becomes "CGST".
            if (!itemTax1.replaceAll("[^.0-9]", "").equals("")) {
                TaxEntry item1 = new TaxEntry(
                        headerTax1.replaceAll("[^A-Za-z]", ""),
                        AppUtils.formatDecimal(tax1Amount * 100 / subtotal, 1),
                        AppUtils.formatAmountText(itemTax1.replaceAll("[^.0-9]", "")));
                taxEntries.add(item1);
            }

            if (!itemTax2.replaceAll("[^.0-9]", "").equals("")) {
                TaxEntry item2 = new TaxEntry(
                        headerTax2.replaceAll("[^A-Za-z]", ""),
                        AppUtils.formatDecimal(tax2Amount * 100 / subtotal, 1),
                        AppUtils.formatAmountText(itemTax2.replaceAll("[^.0-9]", "")));
                taxEntries.add(item2);
            }

            if (!itemTax3.replaceAll("[^.0-9]", "").equals("")) {
                TaxEntry item3 = new TaxEntry(
                        headerTax3.replaceAll("[^A-Za-z]", ""),
                        AppUtils.formatDecimal(tax3Amount * 100 / subtotal, 1),
                        AppUtils.formatAmountText(itemTax3.replaceAll("[^.0-9]", "")));
                taxEntries.add(item3);
            }
        }

        // Totals are recomputed every time, including when no draft exists.
        refreshTotals();
    }

    /**
     * Copies an estimate's client, discount, show flags, headings and taxes into the form, then
     * loads its items into the drafts.
     */
    @SuppressLint("SetTextI18n")
    private void loadEstimate(String estimateId) {

        Cursor cursor = this.database.getEstimate(estimateId);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToNext();
            cursor.getString(cursor.getColumnIndex("com_id"));
            estimateClientId = cursor.getString(cursor.getColumnIndex("cli_id"));
            cursor.getString(cursor.getColumnIndex("eq_header"));
            cursor.getString(cursor.getColumnIndex("eq_num"));
            cursor.getString(cursor.getColumnIndex("eq_poso_num"));
            cursor.getString(cursor.getColumnIndex("eq_date"));
            cursor.getString(cursor.getColumnIndex("eq_expires_on"));
            cursor.getString(cursor.getColumnIndex("eq_date_format"));
            estHeaderTax1 = cursor.getString(cursor.getColumnIndex("eq_h_gst_1"));
            estHeaderTax2 = cursor.getString(cursor.getColumnIndex("eq_h_gst_2"));
            estHeaderTax3 = cursor.getString(cursor.getColumnIndex("eq_h_gst_3"));
            estTotalTax1 = cursor.getString(cursor.getColumnIndex("eq_t_gst_1"));
            estTotalTax2 = cursor.getString(cursor.getColumnIndex("eq_t_gst_2"));
            estTotalTax3 = cursor.getString(cursor.getColumnIndex("eq_t_gst_3"));
            cursor.getString(cursor.getColumnIndex("eq_t_amount"));
            cursor.getString(cursor.getColumnIndex("eq_currency"));
            cursor.getString(cursor.getColumnIndex("eq_note"));
            estDiscountPercent = cursor.getString(cursor.getColumnIndex("eq_dis_per"));
            estDiscountAmount = cursor.getString(cursor.getColumnIndex("eq_dis_amt"));

            estTitleItems = cursor.getString(cursor.getColumnIndex("eq_title_items"));
            estTitleCode = cursor.getString(cursor.getColumnIndex("eq_title_code"));
            estTitleUnit = cursor.getString(cursor.getColumnIndex("eq_title_unit"));
            estTitlePrice = cursor.getString(cursor.getColumnIndex("eq_title_price"));
            estTitleAmount = cursor.getString(cursor.getColumnIndex("eq_title_amount"));

            if (cursor.getString(cursor.getColumnIndex("eq_prefix")) != null) {
                cursor.getString(cursor.getColumnIndex("eq_prefix"));
            }

            if (cursor.getString(cursor.getColumnIndex("eq_seperator")) != null) {
                cursor.getString(cursor.getColumnIndex("eq_seperator"));
            }

            if (cursor.getString(cursor.getColumnIndex("eq_suffix")) != null) {
                cursor.getString(cursor.getColumnIndex("eq_suffix"));
            }

            estShowBank = cursor.getString(cursor.getColumnIndex("eq_show_bank"));
            estShowSeal = cursor.getString(cursor.getColumnIndex("eq_show_seal"));
            estShowSign = cursor.getString(cursor.getColumnIndex("eq_show_sign"));
            estShowTc = cursor.getString(cursor.getColumnIndex("eq_show_tc"));
        }
        if (cursor != null) {
            cursor.close();
        }

        // Estimate headings replace the current ones unconditionally, even when empty.
        col1Heading = estTitleItems;
        col2Heading = estTitleCode;
        col3Heading = estTitleUnit;
        col4Heading = estTitlePrice;
        col5Heading = estTitleAmount;

        if (!estimateClientId.isEmpty()) {
            onClientSelected(estimateClientId);
        }

        // As in loadInvoice, percent wins over amount and discountType is set before setText; the
        // hints show the expected input form.
        if (!estDiscountPercent.isEmpty()) {
            discountType = "pWise";
            discountField.setText(estDiscountPercent);
            discountField.setHint("99%");
            discountField.setSelection(discountField.getText().length());
            amountRadio.setChecked(false);
            percentRadio.setChecked(true);
        } else if (!estDiscountAmount.isEmpty()) {
            discountType = "aWise";
            discountField.setText(estDiscountAmount);
            discountField.setHint("99");
            discountField.setSelection(discountField.getText().length());
            amountRadio.setChecked(true);
            percentRadio.setChecked(false);
        } else {
            enrichedDiscountLayout.setVisibility(View.GONE);
            discountDivider.setVisibility(View.GONE);
        }

        if (estShowBank != null) {
            showBankFlag = estShowBank;
        }

        if (estShowSeal != null) {
            showSealFlag = estShowSeal;
        }

        if (estShowSign != null) {
            showSignFlag = estShowSign;
        }

        if (estShowTc != null) {
            showTermsFlag = estShowTc;
        }

        if (showBankFlag.equals("1")) {
            showBankSwitch.setChecked(true);
        }

        if (showSealFlag.equals("1")) {
            showSealSwitch.setChecked(true);
        }

        if (showSignFlag.equals("1")) {
            showSignSwitch.setChecked(true);
        }

        if (showTermsFlag.equals("1")) {
            showTermsSwitch.setChecked(true);
        }

        // Moving the estimate's taxes into the invoice tax fields lets refreshItemList rebuild the
        // document-wise rows from them.
        headerTax1 = estHeaderTax1;
        headerTax2 = estHeaderTax2;
        headerTax3 = estHeaderTax3;
        itemTax1 = estTotalTax1;
        itemTax2 = estTotalTax2;
        itemTax3 = estTotalTax3;

        loadEstimateItems(estimateId);
    }

    /**
     * Copies an estimate's line items, and in product mode their taxes, into the drafts, then
     * refreshes the list.
     */
    @SuppressLint("SetTextI18n")
    private void loadEstimateItems(String estimateId) {

        // Any non-empty header tax means the estimate used document-wise taxes; all three empty
        // means product-wise.
        if (estHeaderTax1.equals("") && estHeaderTax2.equals("") && estHeaderTax3.equals("")) {
            itemMode = "prd";
        } else {
            itemMode = "doc";
        }

        TaxStore taxStore = new TaxStore();

        SQLiteDatabase db = this.database.getWritableDatabase();

        // A count-only query decides whether to load items; the cursor is closed before the full
        // list is fetched.
        Cursor cursor = db.rawQuery(
                "SELECT * FROM eq_item WHERE eq_id = ?", new String[]{estimateId});
        int countCheck = cursor.getCount();

        cursor.close();

        if (countCheck > 0) {
            List<EstimateItemRecord> estimateItems = new ArrayList<>(database.getEstimateItems(estimateId));

            for (int i = 0; i < estimateItems.size(); i++) {
                // Items are renumbered 1, 2, 3… by position, and product taxes are stored under
                // the same id, which is the key buildTaxPayload later matches on.
                String itemId = String.valueOf(i + 1);

                EstimateItemRecord estimateItem = estimateItems.get(i);
                String itemDesc = estimateItem.getDescription();
                String itemHsn = estimateItem.getCode();
                String itemUnit = estimateItem.getUnit();
                String itemPrice = estimateItem.getPrice();
                String itemQty = estimateItem.getQuantity();
                String itemAmt = estimateItem.getAmount();

                productItemStore.add(this, new InvoiceItem(itemId, itemDesc, itemHsn, itemUnit, itemPrice, itemQty, itemAmt, "NInv"));

                // Only product-wise mode copies per-item taxes; in document mode the taxes come
                // from the header fields instead.
                if (itemMode.equals("prd")) {
                    List<ProductTax> itemTaxes = new ArrayList<>(this.database.getEstimateItemTaxes(estimateId, estimateItem.getItemId()));

                    for (int j = 0; j < itemTaxes.size(); j++) {
                        ProductTax productTax = itemTaxes.get(j);
                        String productName = productTax.getProductName();
                        String productTaxName = productTax.getTaxName();
                        String productTaxRate = productTax.getTaxRate();
                        String productTaxAmount = productTax.getTaxAmount();

                        taxStore.add(this, new TaxItem(itemId, productName, productTaxName, productTaxRate, productTaxAmount));
                    }

                }
            }
        }
        // Shows the loaded drafts and recomputes totals.
        refreshItemList();
    }

    /**
     * Mirrors loadEstimateItems for a stored invoice: the mode comes from the header taxes, items
     * are renumbered by position, and product taxes are stored under that id.
     */
    @SuppressLint("SetTextI18n")
    private void loadInvoiceItems(String invoiceId) {

        if (this.headerTax1.equals("") && this.headerTax2.equals("") && this.headerTax3.equals("")) {
            itemMode = "prd";
        } else {
            itemMode = "doc";
        }

        TaxStore taxStore = new TaxStore();

        SQLiteDatabase db = this.database.getWritableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM inv_item WHERE inv_id = ?", new String[]{invoiceId});
        // The cursor is only used as an existence test and is closed on both branches.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();
            List<InvoiceItemRecord> invoiceItems = new ArrayList<>(database.getInvoiceItems(invoiceId));

            for (int i = 0; i < invoiceItems.size(); i++) {

                String itemId = String.valueOf(i + 1);
                InvoiceItemRecord invItem = invoiceItems.get(i);
                String itemDesc = invItem.getDescription();
                String itemHsn = invItem.getCode();
                String itemUnit = invItem.getUnit();
                String itemPrice = invItem.getPrice();
                String itemQty = invItem.getQuantity();
                String itemAmt = invItem.getAmount();

                productItemStore.add(this, new InvoiceItem(itemId, itemDesc, itemHsn, itemUnit, itemPrice, itemQty, itemAmt, "NInv"));

                if (itemMode.equals("prd")) {

                    List<ProductTax> itemTaxes = new ArrayList<>(database.getInvoiceItemTaxes(invoiceId, invItem.getItemId()));

                    for (int j = 0; j < itemTaxes.size(); j++) {
                        ProductTax productTax = itemTaxes.get(j);
                        String productName = productTax.getProductName();
                        String productTaxName = productTax.getTaxName();
                        String productTaxRate = productTax.getTaxRate();
                        String productTaxAmount = productTax.getTaxAmount();

                        taxStore.add(this, new TaxItem(itemId, productName, productTaxName, productTaxRate, productTaxAmount));

                    }

                }

            }
        } else if (cursor != null) {
            cursor.close();
        }

        refreshItemList();

    }

    /**
     * Recomputes the subtotal, taxes, discount and total from the draft items. With price 100,
     * quantity 2 and item tax 18, the line is 200 and its tax 36, so the subtotal becomes 200 − 36
     * = 164.
     */
    @SuppressLint("SetTextI18n")
    private void refreshTotals() {

        List<InvoiceItem> invList = new ArrayList<>();

        // The tax section for the current mode is shown first; the subtotal checks below may hide
        // both sections again.
        if (itemMode.equals("doc")) {
            docTaxLayout.setVisibility(View.VISIBLE);
            prdTaxLayout.setVisibility(View.GONE);
        }
        if (itemMode.equals("prd")) {
            docTaxLayout.setVisibility(View.GONE);
            prdTaxLayout.setVisibility(View.VISIBLE);
        }

        double totalFinal = 0;
        double productTotal = 0;
        double subTotal = 0;
        double dblTax = 0;

        SharedPreferences compSharedPreferences = getSharedPreferences("MInvItem", MODE_PRIVATE);
        // The draft is read from its preference key alone (its file was tested at a fixed /data/data
        // path, which misses under any other data directory).
        String gsonFromMInvItem = compSharedPreferences.getString("inv_item", "");

        if (!gsonFromMInvItem.isEmpty()) {
            invList = new ArrayList<InvoiceItem>(productItemStore.load(this));
        }

        for (InvoiceItem line : invList) {
            double dblAmount;

            // A price or quantity with no digits counts as 0, as does one that still fails to
            // parse, such as "1.2.3".
            if (line.getPrice().replaceAll("[^.0-9]", "").isEmpty() || line.getQuantity().replaceAll("[^.0-9]", "").isEmpty()) {
                dblAmount = 0;
            } else {

                try {
                    dblAmount = Double.parseDouble(line.getPrice().replaceAll("[^.0-9]", ""))
                            * Double.parseDouble(line.getQuantity().replaceAll("[^.0-9]", ""));
                } catch (NumberFormatException e) {
                    dblAmount = 0;
                }

            }

            subTotal += dblAmount;
            // dblTax is reset for every line, so each line's tax percent applies to that line
            // alone.
            dblTax = 0;

            String tempTax = line.getTax().replaceAll("[^.0-9]", "");
            if (!tempTax.isEmpty()) {
                dblTax = dblAmount * Double.valueOf(tempTax) / 100;
            }
            productTotal += dblTax;
        }

        subTotal = subTotal - productTotal;

        // A zero subtotal hides the subtotal and discount rows, but the text is still written.
        if (subTotal != 0) {
            subtotalLayout.setVisibility(View.VISIBLE);
            discountLayout.setVisibility(View.VISIBLE);
            subtotalView.setText("" + AppUtils.formatAmount(subTotal));
        } else {
            subtotalLayout.setVisibility(View.GONE);
            discountLayout.setVisibility(View.GONE);
            subtotalView.setText("" + AppUtils.formatAmount(subTotal));
        }

        // Only one tax section is ever visible, and neither is visible while the subtotal is zero.
        if (itemMode.equals("doc") && subTotal != 0) {
            docTaxLayout.setVisibility(View.VISIBLE);
            prdTaxLayout.setVisibility(View.GONE);
        } else if (itemMode.equals("doc") && subTotal == 0) {
            docTaxLayout.setVisibility(View.GONE);
            prdTaxLayout.setVisibility(View.GONE);
        } else if (itemMode.equals("prd") && subTotal != 0) {
            prdTaxLayout.setVisibility(View.VISIBLE);
            docTaxLayout.setVisibility(View.GONE);
        } else if (itemMode.equals("prd") && subTotal == 0) {
            prdTaxLayout.setVisibility(View.GONE);
            docTaxLayout.setVisibility(View.GONE);
        }

        if (itemMode.equals("prd")) {
            // Product mode adds the draft tax amounts; document mode applies each row's rate to
            // the subtotal just written above, so that setText must come first.
            totalFinal = productTaxTotal() + subTotal;
        }
        if (itemMode.equals("doc")) {
            totalFinal = calculateSubtotal(taxEntries) + subTotal;
        }

        double discount = 0;

        String disc = discountField.getText().toString().trim();

        // A discount applies only when the total is non-zero and the field holds a digit. With a
        // total of 500, percent "10" gives 50 off (450) and amount "20" gives 480.
        if (totalFinal != 0 && disc.replaceAll("[^.0-9]", "").length() > 0) {
            double discountValue = Double.parseDouble(disc.replaceAll("[^.0-9]", ""));

            if (discountType.equals("pWise")) {
                discount = totalFinal * discountValue / 100;

                discountValueView.setText("" + AppUtils.formatAmount(discount));
            }
            if (discountType.equals("aWise")) {
                discountValueView.setText("" + AppUtils.formatAmount(discountValue));

                discount = discountValue;
            }
        }

        double totalAmtToDisplay = totalFinal - discount;

        // The total line is always shown; its setText also triggers the negative-total watcher.
        totalLayout.setVisibility(View.VISIBLE);
        totalView.setText("" + AppUtils.formatAmount(totalAmtToDisplay));

    }

    /**
     * Collects each tax name once. Going through a HashSet drops duplicates but not order, so row
     * order does not follow the draft.
     */
    public ArrayList<String> distinctTaxNames(List<TaxItem> taxItems) {
        ArrayList<String> allNames = new ArrayList<>();

        for (TaxItem taxItem : taxItems) {
            allNames.add(taxItem.getName());
        }
        Set<String> processed = new HashSet<String>(allNames);
        return new ArrayList<String>(processed);
    }

    /**
     * Groups the product-tax draft by name into productTaxes, installs a new adapter for them, and
     * returns the sum of all tax amounts; with no draft it returns 0.
     */
    @SuppressLint("SetTextI18n")
    private double productTaxTotal() {

        List<TaxItem> taxes = new ArrayList<>();
        productTaxes.clear();

        TaxStore tStore = new TaxStore();

        SharedPreferences xinvTax = getSharedPreferences("MInvTax", MODE_PRIVATE);
        // The draft is read from its preference key alone (its file was tested at a fixed /data/data
        // path, which misses under any other data directory).
        String jsonTax = xinvTax.getString("inv_tax", "");

        if (!jsonTax.isEmpty()) {
            taxes = new ArrayList<TaxItem>(tStore.load(this));

            ArrayList<String> taxNames = distinctTaxNames(taxes);

            for (String name : taxNames) {
                productTaxes.add(new ProductTax(name, taxRateByName(name, taxes), taxAmountByName(name, taxes)));
            }

            productTaxAdapter = new ProductTaxAdapter(this, productTaxes);
            taxRecycler.setAdapter(productTaxAdapter);
        }
        return totalTaxAmount(taxes);
    }

    /**
     * Every amount must parse as a double; a non-numeric amount throws NumberFormatException out
     * of the totals refresh.
     */
    private double totalTaxAmount(List<TaxItem> taxItems) {
        double sum = 0;
        for (TaxItem taxItem : taxItems) {
            sum += Double.valueOf(taxItem.getAmount());
        }
        return sum;
    }

    /**
     * Applies each row's rate to the shown subtotal and writes the amounts back into the given
     * list, which is taxEntries itself. Commas and symbols are stripped first, so "1,234.50" reads
     * as 1234.50, and rate 9 on 164 gives 14.76.
     */
    private double calculateSubtotal(List<TaxEntry> items) {
        double calculated = 0;
        String subtotal = "";

        String shownSubtotal = subtotalView.getText().toString().trim().replaceAll("[^.0-9]", "");

        if (!shownSubtotal.equals("")) {
            subtotal = shownSubtotal;
        } else {
            subtotal = "0";
        }

        for (int i = 0; i < items.size(); i++) {
            TaxEntry taxEntry = items.get(i);
            String name = taxEntry.getName();
            String rate = taxEntry.getRate();
            double tax = (Double.valueOf(subtotal)* Double.valueOf(rate)) / 100;
            items.set(i, new TaxEntry(name, rate, AppUtils.formatAmount(tax)));
            calculated += tax;
        }

        // A fresh adapter shows the updated amounts on each call.
        discountTaxAdapter = new TaxAdapter(items, this);
        discountTaxRecycler.setAdapter(discountTaxAdapter);


        return calculated;
    }

    /**
     * Returns the rate of the last item with this name, so rates 5 and 12 under "GST" give 12.
     */
    private String taxRateByName(String compairableTitle, List<TaxItem> taxItems) {
        Double itemTax = 0.0;

        for (TaxItem taxItem : taxItems) {

            if (taxItem.getName().trim().equals(compairableTitle.trim())) {
                itemTax = Double.valueOf(taxItem.getRate());
            }
        }
        return AppUtils.formatAmount(itemTax);
    }

    /**
     * Sums the amounts for a name, so 9 and 4.5 give 13.5.
     */
    private String taxAmountByName(String compairableTitle, List<TaxItem> taxItems) {
        Double taxAmt = 0.0;
        for (TaxItem taxItem : taxItems) {

            if (taxItem.getName().trim().equals(compairableTitle.trim())) {
                taxAmt += Double.valueOf(taxItem.getAmount());
            }
        }
        return AppUtils.formatAmount(taxAmt);
    }

    /**
     * Posts the form to the create or update endpoint, chosen by invoiceId. On a success response
     * it writes the returned record to the local database, then saves the items and moves on.
     */
    private void sendInvoice(final List<InvoiceItem> items) {

        String url;

        if (invoiceId.equals("")) {
            url = AppUrl.Base_Url + AppUrl.Api + AppUrl.New_Invoice_Api;
        } else {
            url = AppUrl.Base_Url + AppUrl.Api + AppUrl.Update_Invoice_Api;
        }

        this.progressBar.setVisibility(View.VISIBLE);

        Request<String> stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONParserVolley helper = new JSONParserVolley(response);
                JSONObject details = helper.JSONParseVolley();

                try {
                    // Success requires an "error" field whose string is "false"; anything else
                    // shows the server's "msg". A missing key on the success path throws
                    // JSONException and shows the connection toast.
                    if (details.has("error") && details.getString("error").equals("false")) {
                        String invId = details.getString("id");
                        String invMuid = details.getString("muid");
                        String invCompId = details.getString("comp_id");
                        String invClientId = details.getString("cli_id");
                        String invHeader = details.getString("inv_header");
                        String invNo = details.getString("inv_no");
                        String invPoNo = details.getString("inv_poso_no");
                        String invDate = AppUtils.convertServerDate(details.getString("inv_date"));
                        String invDueDate = details.getString("inv_payment_due");
                        String invDateFormat = details.getString("inv_date_format");
                        String invTax1Value = details.getString("inv_gst_1");
                        String invTax2Value = details.getString("inv_gst_2");
                        String invTax3Value = details.getString("inv_gst_3");
                        String invTax1Name = details.getString("inv_tgst_1");
                        String invTax2Name = details.getString("inv_tgst_2");
                        String invTax3Name = details.getString("inv_tgst_3");
                        String invcost_charges = details.getString("inv_t_amount");
                        String invCurrency = details.getString("inv_currency");
                        String invNotes = details.getString("inv_note");
                        String invDisPerValue = details.getString("inv_dis_per");
                        String invDisAmtValue = details.getString("inv_dis_amt");
                        String lineItemCol1 = details.getString("col1_heading");
                        String lineItemCol2 = details.getString("col2_heading");
                        String lineItemCol3 = details.getString("col3_heading");
                        String lineItemCol4 = details.getString("col4_heading");
                        String lineItemCol5 = details.getString("col5_heading");
                        String deliveryNotes = details.getString("delivery_note");
                        String paymentTermsValue = details.getString("mode_payment");
                        String supplierRef = details.getString("supplier_ref");
                        String otherRef = details.getString("other_ref");
                        String orderNo = details.getString("buyer_ord_no");
                        String orderDate = details.getString("dated");
                        String despDocNo = details.getString("dispatch_no");
                        String despDocDate = details.getString("dlv_note");
                        String despThrough = details.getString("dispatch_thru");
                        String despDesctn = details.getString("destination");
                        String flightNo = details.getString("flight_no");
                        String cityReceipt = details.getString("place_shipper");
                        String cityPortLoad = details.getString("city_landing");
                        String countryPortChrge = details.getString("city_discharge");
                        String deliveryTerm = details.getString("term_of_delivery");
                        String show_bank = details.getString("show_bank");
                        String show_seal = details.getString("show_seal");
                        String show_sign = details.getString("show_sign");
                        String show_notes = details.getString("show_notes");
                        String show_delivery = details.getString("show_delivery");
                        String hide_code = details.getString("hide_code");
                        String hide_units = details.getString("hide_units");
                        String hide_price = details.getString("hide_price");
                        String hide_amount = details.getString("hide_amount");
                        String prefix = details.getString("prefix");
                        String seperator = details.getString("seperator");
                        String suffix = details.getString("suffix");

                        // Insert or update follows the activity's invoiceId, not anything in the
                        // response.
                        if (invoiceId.equals("")) {
                            database.addInvoice(
                                    new InvoiceRecord(invId, invMuid, invCompId, invClientId, invHeader, invNo,
                                            invPoNo, invDate, invDueDate, invDateFormat, invTax1Value, invTax2Value,
                                            invTax3Value, invTax1Name, invTax2Name, invTax3Name, invcost_charges,
                                            invCurrency, invNotes, invDisPerValue, invDisAmtValue, lineItemCol1,
                                            lineItemCol2, lineItemCol3, lineItemCol4, lineItemCol5, deliveryNotes,
                                            paymentTermsValue, supplierRef, otherRef, orderNo, orderDate, despDocNo,
                                            despDocDate, despThrough, despDesctn, flightNo, cityReceipt, cityPortLoad,
                                            countryPortChrge, deliveryTerm, show_bank, show_seal, show_sign,
                                            show_notes, show_delivery, hide_code, hide_units, hide_price, hide_amount,
                                            prefix, seperator, suffix
                                    )
                            );
                        } else {
                            // The stored items are deleted first because saveItemsAndNavigate
                            // re-inserts the full list, which keeps edits from duplicating lines.
                            database.deleteInvoiceItems(invId);

                            // The date-range form of the record is used only when both "from_date"
                            // and "to_date" differ from "0000-00-00".
                            if (!details.getString("from_date").equals("0000-00-00")
                                    && !details.getString("to_date").equals("0000-00-00")) {
                                String from_date = details.getString("from_date");
                                String to_date = details.getString("to_date");
                                database.updateInvoice(
                                        new InvoiceRecord(invId, invMuid, invCompId, invClientId, invHeader, invNo,
                                                invPoNo, invDate, invDueDate, invDateFormat, invTax1Value, invTax2Value,
                                                invTax3Value, invTax1Name, invTax2Name, invTax3Name, invcost_charges,
                                                invCurrency, invNotes, invDisPerValue, invDisAmtValue, lineItemCol1,
                                                lineItemCol2, lineItemCol3, lineItemCol4, lineItemCol5, deliveryNotes,
                                                paymentTermsValue, supplierRef, otherRef, orderNo, orderDate, despDocNo,
                                                despDocDate, despThrough, despDesctn, flightNo, cityReceipt,
                                                cityPortLoad, countryPortChrge, deliveryTerm, show_bank, show_seal,
                                                show_sign, show_notes, show_delivery, hide_code, hide_units, hide_price,
                                                hide_amount, prefix, seperator, suffix, from_date, to_date
                                        ), invId
                                );
                            } else {
                                database.updateInvoice(
                                        new InvoiceRecord(invId, invMuid, invCompId, invClientId, invHeader, invNo,
                                                invPoNo, invDate, invDueDate, invDateFormat, invTax1Value, invTax2Value,
                                                invTax3Value, invTax1Name, invTax2Name, invTax3Name, invcost_charges,
                                                invCurrency, invNotes, invDisPerValue, invDisAmtValue, lineItemCol1,
                                                lineItemCol2, lineItemCol3, lineItemCol4, lineItemCol5, deliveryNotes,
                                                paymentTermsValue, supplierRef, otherRef, orderNo, orderDate, despDocNo,
                                                despDocDate, despThrough, despDesctn, flightNo, cityReceipt, cityPortLoad,
                                                countryPortChrge, deliveryTerm, show_bank, show_seal, show_sign,
                                                show_notes, show_delivery, hide_code, hide_units, hide_price,
                                                hide_amount, prefix, seperator, suffix
                                        ), invId
                                );
                            }

                        }

                        saveItemsAndNavigate(items, invId, invHeader, invCompId);

                    } else {
                        progressBar.setVisibility(View.GONE);

                        ToastHelper.makeToast(
                                NUInvoice.this, details.getString("msg"), ToastHelper.DEFAULT_DURATION, 3
                        ).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);

                    ToastHelper.makeToast(
                            NUInvoice.this, getString(R.string.pro_conn_data), ToastHelper.DEFAULT_DURATION, 3
                    ).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);

                ToastHelper.makeToast(
                        NUInvoice.this, getString(R.string.pro_conn_data), ToastHelper.DEFAULT_DURATION, 3
                ).show();
            }
        }) {
            // Edit sends "id" and "mu_id", while a new invoice sends "muid". Form values come from
            // the snapshots saveandcontinue wrote, while headings and affixes are read live, and
            // the four hide flags are always "0".
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                if (!invoiceId.equals("")) {
                    params.put("id", invoiceId);
                    params.put("mu_id", userMuId);

                } else {
                    params.put("muid", userMuId);
                }
                params.put("comp_id", companyIdValue);
                params.put("cli_id", clientIdValue);
                params.put("inv_header", invoiceHeaderValue);
                params.put("inv_no", invoiceNumberValue);
                params.put("inv_poso_no", poSoNumberValue);
                params.put("inv_date", invoiceDateValue);
                params.put("inv_payment_due", dueDateValue);
                params.put("inv_date_format", dateFormatValue);
                params.put("inv_gst_1", tax1Value);
                params.put("inv_gst_2", tax2Value);
                params.put("inv_gst_3", tax3Value);
                params.put("inv_tgst_1", tax1Name);
                params.put("inv_tgst_2", tax2Name);
                params.put("inv_tgst_3", tax3Name);
                params.put("inv_t_amount", totalAmountValue);
                params.put("inv_currency", currencyValue);
                params.put("inv_note", notesValue);
                params.put("prodDetails", productsPayload);
                params.put("inv_dis_per", discountPercentValue);
                params.put("inv_dis_amt", discountAmountValue);
                params.put("col1_heading", col1Heading);
                params.put("col2_heading", col2Heading);
                params.put("col3_heading", col3Heading);
                params.put("col4_heading", col4Heading);
                params.put("col5_heading", col5Heading);
                params.put("delivery_note", deliveryNotesValue);
                params.put("mode_payment", paymentTermsValue);
                params.put("supplier_ref", supplierRefValue);
                params.put("other_ref", otherRefValue);
                params.put("buyer_ord_no", buyerOrderNoValue);
                params.put("dated", buyerOrderDateValue);
                params.put("dispatch_no", despatchDocNoValue);
                params.put("dlv_note", despatchDocDateValue);
                params.put("dispatch_thru", despatchThroughValue);
                params.put("destination", destinationValue);
                params.put("flight_no", flightNoValue);
                params.put("place_shipper", placeOfReceiptValue);
                params.put("city_landing", portLoadingValue);
                params.put("city_discharge", portDischargeValue);
                params.put("term_of_delivery", deliveryTermValue);
                params.put("show_delivery", deliveryShownValue);
                params.put("show_bank", showBankValue);
                params.put("show_seal", showSealValue);
                params.put("show_sign", showSignValue);
                params.put("show_notes", showNotesValue);
                params.put("hide_code", "0");
                params.put("hide_units", "0");
                params.put("hide_price", "0");
                params.put("hide_amount", "0");
                params.put("suffix", suffix);
                params.put("seperator", separator);
                params.put("prefix", prefix);
                return params;
            }
        };

        // A 50-second timeout with no retries: retry rethrows, so Volley gives up after the first
        // failure and calls the error listener.
        RetryPolicy policy = new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 0;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

        };
        stringRequest.setRetryPolicy(policy);
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(stringRequest);
    }

    /**
     * Writes each item to the local database under the saved invoice id, with its taxes keyed by
     * position + 1. It then clears both drafts and opens the view screen or the list.
     */
    private void saveItemsAndNavigate(List<InvoiceItem> items, String invId, String invHeader, String invCompId) {
        for (int counter = 0; counter < items.size(); counter++) {

            InvoiceItem line = items.get(counter);

            String inv_item_menu = userMuId;
            String inv_item_id = invId;
            String inv_item_comp_id = invCompId;
            String inv_item_code = line.getDescription();
            String inv_item_quntity = line.getUnit();
            String inv_item_unit = line.getCode();
            String inv_item_amount = line.getPrice();
            String inv_item_price = line.getQuantity();
            String inv_item_taxes_ids = line.getTax();

            String inv_item_taxes = "";
            int counterInner = counter + 1;
            String lineTapId = counterInner + "";

            // Position + 1 matches the ids under which the load methods stored each item's taxes.
            inv_item_taxes = buildTaxPayload(lineTapId);

            database.addInvoiceItem(
                    new InvoiceItemRecord(inv_item_id, inv_item_menu, inv_item_comp_id, inv_item_code, inv_item_quntity,
                            inv_item_unit, inv_item_amount, inv_item_price, inv_item_taxes_ids, inv_item_taxes
                    )
            );
        }

        progressBar.setVisibility(View.GONE);

        // Both drafts are cleared after the items are written, so the next new invoice starts
        // empty.
        SharedPreferences xinvItem = getSharedPreferences("MInvItem", MODE_PRIVATE);
        SharedPreferences.Editor edit = xinvItem.edit();
        edit.clear();
        edit.apply();

        SharedPreferences xinvTax = getSharedPreferences("MInvTax", MODE_PRIVATE);
        SharedPreferences.Editor editx = xinvTax.edit();
        editx.clear();
        editx.apply();

        // The account owner, or a user whose view permission check is non-zero, goes to the saved
        // invoice; anyone else goes back to the list.
        if (userMuId.equals(userId) || database.checkPermission(userId, "invoice", "view") != 0) {
            Intent ingtent = new Intent(getBaseContext(), VInvoice.class);
            ingtent.putExtra("invId", invId);
            ingtent.putExtra("invHeader", invHeader);
            startActivity(ingtent);
            overridePendingTransition(R.anim.left_out, R.anim.left_in);
        } else {
            startActivity(new Intent(getBaseContext(), MInvoice.class));
            overridePendingTransition(R.anim.right_out, R.anim.right_in);
        }
    }

    /**
     * Builds one "desc~code~price~qty~unit~tax~taxes|" entry per draft item. For example, "Pen",
     * no code, price 10, qty 2, unit "pc", tax 5 and no item taxes give "Pen~~10~2~pc~5~{,|".
     */
    private void prepareItemsPayload() {
        InvoiceItemStore itemStore = new InvoiceItemStore();
        String delimiterInner = "~", delimiterOutter = "|";

        // A separate store instance reads the same drafts, and this loaded list is the one later
        // saved locally.
        List<InvoiceItem> items = new ArrayList<>(itemStore.load(this));

        StringBuilder listString = new StringBuilder();
        for (int itemCounter = 0; itemCounter < items.size(); itemCounter++) {

            InvoiceItem item = items.get(itemCounter);

            String desc = item.getDescription();
            String hsnoSAC = item.getCode();
            String itemPrice = item.getPrice();
            String itemQty = item.getQuantity();
            String unit = item.getUnit();
            String amount = item.getTax();

            String taxes = "";
            int tempItemId = itemCounter + 1;
            String itemId = tempItemId + "";

            taxes = buildTaxPayload(itemId);

            listString.append("");

            // Description, code and unit are escaped before joining; an empty description is sent
            // as "N/A".
            desc = AppUtils.escapeText(desc);
            desc = desc.isEmpty() ? "N/A" : desc;
            listString.append(desc);
            listString.append(delimiterInner);

            hsnoSAC = AppUtils.escapeText(hsnoSAC);
            listString.append(hsnoSAC);
            listString.append(delimiterInner);

            listString.append(itemPrice);
            listString.append(delimiterInner);

            listString.append(itemQty);
            listString.append(delimiterInner);

            unit = AppUtils.escapeText(unit);
            listString.append(unit);
            listString.append(delimiterInner);

            listString.append(amount);
            listString.append(delimiterInner);

            listString.append(taxes);

            listString.append(delimiterOutter);
        }
        productsPayload = "" + listString;
        // The payload field is set before sending because getParams reads it when the request is
        // built.
        sendInvoice(items);
    }

    /**
     * Returns "{," followed by each matching tax detail and a comma, so details "a" and "b" give
     * "{,a,b,". With no draft or no match the result is just "{,".
     */
    private String buildTaxPayload(final String itemId) {

        String delimiterTax = ",";
        StringBuilder taxPayload = new StringBuilder();

        taxPayload.append("{");
        taxPayload.append(delimiterTax);

        List<TaxItem> proTax = new ArrayList<>();

        TaxStore proTaxStore = new TaxStore();

        SharedPreferences xpriceTax = getSharedPreferences("MInvTax", MODE_PRIVATE);
        // The draft is read from its preference key alone (its file was tested at a fixed /data/data
        // path, which misses under any other data directory).
        String jsonTax = xpriceTax.getString("inv_tax", "");

        if (!jsonTax.isEmpty()) {
            proTax = new ArrayList<>(proTaxStore.load(this));

            for (TaxItem line : proTax) {
                // Taxes belong to an item only by exact string match on its positional id.
                if (itemId.equals(line.getItemId())) {
                    taxPayload.append(line.getDetails());
                    taxPayload.append(delimiterTax);
                }

            }
        }

        return "" + taxPayload;
    }

    /**
     * Returns false so the field's own touch handling, such as focus and cursor placement, still
     * runs.
     */
    private void enableSoftInputOnTouch(final EditText editText) {
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                showSoftInput(editText);
                return false;
            }
        });
    }

    private void showSoftInput(final EditText editText) {
        // Disabled or unfocusable fields never raise the keyboard.
        if (!editText.isEnabled() || !editText.isFocusable()) return;
        // Posted to the view's queue so the request runs after the current touch event has been
        // handled.
        editText.post(new Runnable() {
            public void run() {
                ((InputMethodManager) getApplicationContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE))
                        .showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    /**
     * Copies every field into the *Value snapshots, then checks invoice date, due date, client,
     * items and currency in that order; the first missing one shows a toast and stops, and only
     * when all pass is the payload built and sent.
     */
    public void saveandcontinue(View v) {

        companyIdValue = companyId;

        clientIdValue = selectedClientId;

        invoiceHeaderValue = invoiceHeaderView.getText().toString().trim();
        invoiceNumberValue = invoiceNumField.getText().toString().trim();
        poSoNumberValue = poSoNumField.getText().toString().trim();
        invoiceDateValue = invoiceDateView.getText().toString().trim();
        dueDateValue = dueDateView.getText().toString().trim();

        // Tax rows become "name@rate" plus their amount: "GST", "9", "14.76" give tax1Value
        // "GST@9" and tax1Name "14.76". With no rows the tax fields keep their earlier values.
        if (taxEntries.size() == 1) {
            TaxEntry item1 = taxEntries.get(0);
            tax1Value = item1.getName() + "@" + item1.getRate();
            tax1Name = item1.getAmount();
        } else if (taxEntries.size() == 2) {
            TaxEntry item1 = taxEntries.get(0);
            tax1Value = item1.getName() + "@" + item1.getRate();
            tax1Name = item1.getAmount();

            TaxEntry item2 = taxEntries.get(1);
            tax2Value = item2.getName() + "@" + item2.getRate();
            tax2Name = item2.getAmount();

        } else if (taxEntries.size() == 3) {
            TaxEntry item1 = taxEntries.get(0);
            tax1Value = item1.getName() + "@" + item1.getRate();
            tax1Name = item1.getAmount();

            TaxEntry item2 = taxEntries.get(1);
            tax2Value = item2.getName() + "@" + item2.getRate();
            tax2Name = item2.getAmount();

            TaxEntry item3 = taxEntries.get(2);
            tax3Value = item3.getName() + "@" + item3.getRate();
            tax3Name = item3.getAmount();

        }

        // The total is sent exactly as displayed, formatting included.
        totalAmountValue = totalView.getText().toString().trim();
        notesValue = noteField.getText().toString().trim();
        currencyValue = currencyChoice;
        dateFormatValue = dateFormat;
        // Only the snapshot for the chosen discount type is written; the other keeps its earlier
        // value, which is "" unless set on a previous attempt.
        if (discountType.equals("pWise")) {
            discountPercentValue = discountField.getText().toString();
        }
        if (discountType.equals("aWise")) {
            discountAmountValue = discountField.getText().toString();
        }

        deliveryShownValue = deliveryShown;
        deliveryNotesValue = deliveryNotesField.getText().toString().trim();
        paymentTermsValue = paymentTermsField.getText().toString().trim();
        supplierRefValue = supplierRefField.getText().toString().trim();
        otherRefValue = otherRefField.getText().toString().trim();
        buyerOrderNoValue = buyerOrderNoField.getText().toString().trim();
        buyerOrderDateValue = buyerOrderDateField.getText().toString().trim();
        despatchDocNoValue = despatchDocNoField.getText().toString().trim();
        despatchDocDateValue = despatchDocDateField.getText().toString().trim();
        despatchThroughValue = despatchThroughField.getText().toString().trim();
        destinationValue = destinationField.getText().toString().trim();
        flightNoValue = vesselFlightField.getText().toString().trim();
        placeOfReceiptValue = placeOfReceiptField.getText().toString().trim();
        portLoadingValue = portLoadingField.getText().toString().trim();
        portDischargeValue = portDischargeField.getText().toString().trim();
        deliveryTermValue = deliveryTermField.getText().toString().trim();
        showBankValue = showBankFlag;
        showNotesValue = showTermsFlag;
        showSealValue = showSealFlag;
        showSignValue = showSignFlag;

        if (invoiceDateValue.isEmpty()) {
            ToastHelper.makeToast(
                    this, getString(R.string.pro_inv_fdate), ToastHelper.DEFAULT_DURATION, 3
            ).show();
        } else if (dueDateValue.isEmpty()) {
            ToastHelper.makeToast(
                    this, getString(R.string.pro_inv_fpdate), ToastHelper.DEFAULT_DURATION, 3
            ).show();
        } else if (clientLine1.getText().toString().trim().isEmpty()) {
            ToastHelper.makeToast(
                    this, getString(R.string.pro_ieqbpp_fclient), ToastHelper.DEFAULT_DURATION, 3
            ).show();
        } else if (items.size() < 1) {
            ToastHelper.makeToast(
                    this, getString(R.string.pro_ieqbpp_fitem), ToastHelper.DEFAULT_DURATION, 3
            ).show();
        } else if (currencyValue.equals("")) {
            ToastHelper.makeToast(
                    this, getString(R.string.pro_ieqbpp_fcurrency), ToastHelper.DEFAULT_DURATION, 3
            ).show();
            // Moves focus onto the currency spinner so the missing field is in view.
            currencySpinner.setFocusable(false);
            currencySpinner.setFocusableInTouchMode(true);
            currencySpinner.requestFocus();
        } else {
            hideKeyboard();
            prepareItemsPayload();
        }
    }

    private void hideKeyboard() {
        // Does nothing when no view has focus.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Handles the storage request. Granted creates the attachment folder; refused shows an
     * explanation whose OK asks again, or, when no rationale is due, opens the app's settings
     * page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == RESULT_PERMISSIONS) {
            Map<String, Integer> permissionResults = new HashMap<>();

            // Write access is seeded as granted, so a result that does not mention it counts as
            // granted. An empty result array, as when the request is interrupted, changes nothing.
            permissionResults.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

            if (grantResults.length > 0) {

                for (int counter = 0; counter < permissions.length; counter++) {
                    permissionResults.put(permissions[counter], grantResults[counter]);
                }

                if (permissionResults.get(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    // process the permissions the user allowed.

                    attachmentFolderPath = getExternalFilesDir(null) + "/" + getString(R.string.pro_app_name);
                    attachmentFolder = new File(attachmentFolderPath);

                    if (!attachmentFolder.isDirectory()) {
                        attachmentFolder.mkdirs();
                    }
                } else {
                    // the user does not allow permission.

                    boolean areNeverAskAgain = ActivityCompat.shouldShowRequestPermissionRationale(
                            NUInvoice.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    // True when shouldShowRequestPermissionRationale allows another request, so
                    // the dialog asks again; false means the system will not show the request, so
                    // the settings screen is opened instead.
                    if (areNeverAskAgain) {

                        showConfirmDialog(
                                getString(R.string.pro_p_storage), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            hasStoragePermission();
                                        }
                                    }
                                });

                    } else {

                        ToastHelper.makeToast(
                                this, getString(R.string.pro_e_permission), ToastHelper.DEFAULT_DURATION, 2
                        ).show();

                        Intent intent = new Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                        Uri uri = Uri.fromParts(
                                "package", getPackageName(), null);

                        intent.setData(uri);

                        startActivityForResult(intent, RESULT_PERMISSIONS);
                    }
                }
            }
        }
    }

    /**
     * Adds a new item with only a name to both the draft store and the shown list, then scrolls to
     * it.
     */
    @Override
    public void onItemNameEntered(String itemName) {

        if (itemMode.equals("doc")) {
            docTaxLayout.setVisibility(View.VISIBLE);
            prdTaxLayout.setVisibility(View.GONE);
        } else if (itemMode.equals("prd")) {
            docTaxLayout.setVisibility(View.GONE);
            prdTaxLayout.setVisibility(View.VISIBLE);
        }

        List<InvoiceItem> invList = new ArrayList<>();

        SharedPreferences compSharedPreferences = getSharedPreferences("MInvItem", MODE_PRIVATE);
        // The draft is read from its preference key alone (its file was tested at a fixed /data/data
        // path, which misses under any other data directory).
        String gsonFromMInvItem = compSharedPreferences.getString("inv_item", "");

        if (!gsonFromMInvItem.isEmpty()) {
            invList = new ArrayList<InvoiceItem>(productItemStore.load(this));
        }

        // The id is the draft count followed by the digit 1, as text: 2 drafts give "21" and none
        // gives "01".
        String toMatch = invList.size() + "1";

        String itemClasses = itemName.trim();
        InvoiceItem products = new InvoiceItem(toMatch, itemClasses.trim(), "", "", "", "", "", "NInv");
        productItemStore.add(this, products);

        // Inserts at the draft count, so the shown list must hold at least that many items or add
        // throws IndexOutOfBoundsException.
        items.add(invList.size(), new InvoiceItem(toMatch, itemClasses.trim(), "", "", "", "", "", "NInv"));
        itemAdapter.notifyItemInserted(invList.size());
        itemRecycler.scrollToPosition(invList.size());
    }

}
