/*
 * Shows a form for creating or updating a purchase bill, optionally raised against a purchase
 * order, posts it to the server and then mirrors the saved bill into the local database. onCreate
 * picks the mode from the intent extras, clears the MInvItem and MInvTax preference files that the
 * item and tax stores are checked against, wires the widgets and loads the company defaults. It
 * then loads either a stored bill through loadBill or a purchase order through loadPurchaseOrder.
 * Lines and per-line taxes are reread from InvoiceItemStore and TaxStore by refreshItemList and
 * refreshTotals after each reported change, while document-wise taxes stay in docTaxes.
 * saveandcontinue validates the form and copies it into the *Value fields, buildProductDetails
 * serialises the lines, submitBill posts them, and saveItemsAndNavigate stores the lines locally,
 * writes back order quantities and opens the next screen.
 */
package com.talvaza.invoice.purchase.billpurmgmt.activity;

import com.talvaza.invoice.helper.AppUrl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Menu;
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

import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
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
import com.talvaza.invoice.helper.CSSpinner;
import com.suke.widget.SwitchButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import billitems.BillItem;
import bills.BillRecord;
import database.DatabaseHelper;
import attachment.AttachmentHelper;
import attachment.AttachmentListener;
import doctax.TaxAdapter;
import doctax.TaxEntry;
import invoiceitem.InvoiceItem;
import invoiceitem.InvoiceItemAdapter;
import items.InvoiceItemPicker;
import items.InvoiceItemStore;
import com.talvaza.invoice.other.JSONParserVolley;
import t5.PurchaseOrderItem;
import producttax.ProductTax;
import producttax.ProductTaxAdapter;
import l4.InvoiceActionListener;
import l4.SettingsHelper;
import taxes.TaxStore;
import taxitem.TaxItem;
import util.ActivityTitleHelper;
import util.AppUtils;
import util.CurrencyList;
import util.ItemListener;
import util.ToastHelper;
import client.ClientPicker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for the attachment, item and invoice-action callbacks
 * overridden below, and the helpers and pickers built in onCreate are handed this activity. The
 * callbacks that change lines or taxes end in refreshItemList or refreshTotals, except
 * onItemNameEntered, which only appends a row and notifies the adapter.
 */
public class NUBillPurchase extends AppCompatActivity implements AttachmentListener, ItemListener, InvoiceActionListener
{
    RelativeLayout rootLayout;
    ProgressBar progressBar;
    DatabaseHelper dbHelper;
    AttachmentHelper attachmentHelper;
    SettingsHelper shareHelper;
    ClientPicker vendorPicker;
    TextView headerTitleView;
    ImageButton billImageButton;
    ImageView billPreview;
    TextView billHeaderView;
    EditText billNumberInput;
    EditText poSoNumberInput;
    TextView billNumberLabel;
    TextView billNumberText;
    TextView dateView;
    TextView dueDateView;
    LinearLayout newVendorLayout;
    TextView newVendorView;
    TextView chooseVendorView;
    LinearLayout vendorDetailsLayout;
    TextView vendorNameView;

    /**
     * loadVendor fills vendorLine2 to vendorLine8 in this order: tax number, contact full name,
     * street address, city/state/zip, mobile, email and website. Each is cleared and hidden when
     * its value is empty, so switching vendors does not leave the previous vendor's details on
     * screen.
     */
    TextView vendorLine2;

    TextView vendorLine3;

    TextView vendorLine4;

    TextView vendorLine5;

    TextView vendorLine6;

    TextView vendorLine7;

    TextView vendorLine8;

    TextView companyNameView;

    TextView companyAddressLine1View;

    TextView companyAddressLine2View;

    TextView companyMobileView;

    TextView companyTaxView;

    TextView companyEmailView;

    TextView companyWebsiteView;


    /**
     * Each switch mirrors into a "0"/"1" string flag (stockableFlag, showBankFlag, showTermsFlag,
     * showDeliveryFlag) that saveandcontinue sends to the server; the bank, terms and delivery
     * switches also show or hide their inputs.
     */
    SwitchButton stockableSwitch;
    SwitchButton bankDetailsSwitch;
    EditText bankDetailsInput;
    SwitchButton termsSwitch;
    EditText termsInput;
    Button newItemButton;
    Button addTaxButton;
    InvoiceItemPicker itemPicker;

    /**
     * Holds the delivery inputs below and is visible only while showDeliveryFlag is "1". Each
     * input becomes one delivery parameter in getParams; despatchDocDateInput, for instance, goes
     * out under the dlv_note key.
     */
    LinearLayout deliveryLayout;

    SwitchButton deliveryDetailsSwitch;

    EditText deliveryNoteInput;

    EditText paymentModeInput;

    EditText supplierRefInput;

    EditText otherRefInput;

    EditText buyerOrderNoInput;

    EditText buyerOrderDateInput;

    EditText despatchDocNoInput;

    EditText despatchDocDateInput;

    EditText despatchThroughInput;

    EditText destinationInput;

    EditText vesselFlightInput;

    EditText placeOfReceiptInput;

    EditText portLoadingInput;

    EditText portDischargeInput;

    EditText deliveryTermsInput;


    /**
     * refreshTotals writes subtotalView before it asks for document taxes, because
     * calculateDocTaxes parses the subtotal back out of this view's text.
     */
    TextView subtotalView;
    TextView totalView;
    LinearLayout subtotalLayout;
    LinearLayout totalLayout;
    /**
     * refreshTotals shows one of the two tax sections according to taxMode and hides both while
     * the subtotal is zero.
     */
    LinearLayout docWiseTaxLayout;
    LinearLayout itemWiseTaxLayout;

    /**
     * Replaced on each refreshItemList; for a new bill loadCompany creates the first one so
     * onItemNameEntered already has an adapter to notify.
     */
    InvoiceItemAdapter itemAdapter;
    RecyclerView.LayoutManager itemLayoutManager;
    RecyclerView itemRecyclerView;
    /**
     * taxItems holds one grouped row per tax name, cleared and rebuilt by computeTaxTotal on each
     * total refresh in prd mode.
     */
    ProductTaxAdapter taxAdapter;
    RecyclerView.LayoutManager taxLayoutManager;
    RecyclerView taxRecyclerView;
    List<ProductTax> taxItems = new ArrayList<>();
    /**
     * Adapter over docTaxes, replaced by calculateDocTaxes on each total refresh in doc mode.
     */
    TaxAdapter docTaxAdapter;
    RecyclerView.LayoutManager docTaxLayoutManager;
    RecyclerView docTaxList;
    /**
     * Non-empty only when the screen was opened with a bpId extra; it turns on loadBill, the
     * update endpoint, the id parameter and the updateBill branch after saving.
     */
    String billId = "";
    String billHeader = "";
    /**
     * "prd" for per-line taxes kept in TaxStore, "doc" for up to three document taxes in docTaxes.
     * It starts from taxTypeDefault in loadCompany and is then reset by the bill loaders and by
     * onSettingsChanged.
     */
    String taxMode = "";
    String screenTitle = "";
    /**
     * Screen tag given to each InvoiceItem and to the adapter; it becomes "NBPPo" when the lines
     * come from, or are tied to, a purchase order.
     */
    String currentScreen = "NBP";
    /**
     * Order id from the poId extra for a new bill against an order; sourcePoId plays the same role
     * for an edited bill, and either one makes saving send po_id and write back order quantities.
     */
    String poId = "";
    /**
     * String handed over by onFileSelected; while it stays empty, saveandcontinue re-encodes the
     * stored imageBytes so an update keeps the existing image.
     */
    String imageData = "";
    /**
     * Display format for the bill date, used to convert the stored date in loadBill and sent as
     * inv_date_format.
     */
    String dateFormat = "dd/MM/yyyy";
    /**
     * Read from the SelectedCompany preferences in onCreate; it drives loadCompany, the vendor,
     * item and tax dialogs and the next bill number.
     */
    String companyId = "";
    CSSpinner currencySpinner;
    ArrayAdapter<String> currencyAdapter;
    /**
     * currencyCode is the company's default currency and countryCode its country, both set by
     * loadCompany; the country is passed to the vendor dialog.
     */
    String currencyCode = "";
    String countryCode = "";
    /**
     * Id of the vendor shown on the form, set from the loaded bill, the purchase order or
     * onClientSelected, and sent as cli_id.
     */
    String vendorId = "";
    /**
     * Stays empty while the placeholder entry is selected, which saveandcontinue rejects with a
     * currency toast.
     */
    String selectedCurrency = "";
    Button saveButton;


    LinearLayout docDiscountLayout;
    LinearLayout discountDetailLayout;

    /**
     * The two radio buttons choose discountMode, et_dw_discount holds the percent or amount,
     * tv_dw_discount shows the computed discount, and search_view is shown and hidden together
     * with discountDetailLayout.
     */
    RadioButton rb_dw_percent;
    RadioButton rb_dw_amount;
    EditText et_dw_discount;
    View search_view;
    TextView tv_dw_discount;
    /**
     * "1" while the delivery switch is on; a loaded bill or purchase order can set it from its
     * stored flag.
     */
    String showDeliveryFlag = "0";
    /**
     * The fields from here to deliveryTermsValue, like the other *Value fields further down, are
     * copies taken in saveandcontinue. getParams reads them when Volley builds the request body,
     * so they must be filled before submitBill queues the request.
     */
    String showDeliveryValue = "";
    String deliveryNoteValue = "";
    String paymentModeValue = "";
    String supplierRefValue = "";
    String otherRefValue = "";
    String buyerOrderNoValue = "";
    String buyerOrderDateValue = "";
    String despatchDocNoValue = "";
    String despatchDocDateValue = "";
    String despatchThroughValue = "";
    String destinationValue = "";
    String flightNoValue = "";
    String placeOfReceiptValue = "";
    String portLoadingValue = "";
    String portDischargeValue = "";
    String deliveryTermsValue = "";

    /**
     * Defaults to "1" so the stockable switch starts checked; the expStaus extra or a loaded
     * bill's bp_stockable can replace it.
     */
    String stockableFlag = "1";
    /**
     * Set to "exp" by the expStaus extra or copied from a loaded bill's bp_type, and sent as
     * bill_type.
     */
    String billType = "";
    /**
     * "1" while the bank or terms switch is on; saveandcontinue sends them as show_bank and
     * show_notes.
     */
    String showBankFlag = "0";
    String showTermsFlag = "0";
    String showBankValue = "";
    String showNotesValue = "";
    String stockableValue = "";

    /**
     * In-memory lines behind itemAdapter. saveandcontinue checks its size, while refreshTotals and
     * buildProductDetails read the store directly instead.
     */
    List<InvoiceItem> items = new ArrayList<>();
    /**
     * Document taxes in doc mode, capped at three by onTaxAction; calculateDocTaxes rewrites their
     * amounts in place on each refresh, and saveandcontinue maps them onto the three gst slots.
     */
    List<TaxEntry> docTaxes = new ArrayList<>();
    /**
     * Index of the placeholder entry appended after the sorted codes, which is also the count the
     * adapter reports, so the placeholder can be selected in code but never appears in the
     * dropdown.
     */
    int currencyCount = 0;
    /**
     * Column headings sent as col1_heading to col5_heading. They start from string resources and
     * are overridden by the company record, then by a loaded bill, then by onSettingsChanged.
     */
    String itemsHeading = "";
    String codeHeading = "";
    String unitHeading = "";
    String priceHeading = "";
    String amountHeading = "";
    /**
     * userMuId is sent as muid; saveItemsAndNavigate compares it with userId to decide whether a
     * view permission check is needed.
     */
    String userMuId = "";
    String userId = "";
    /**
     * Empty until a radio button or a loaded discount chooses "pWise" (percent of total) or
     * "aWise" (fixed amount); while empty, the discount field only shows a toast.
     */
    String discountMode = "";
    /**
     * Used as taxMode unless the company record has a non-empty c_tax_type.
     */
    String taxTypeDefault = "prd";
    /**
     * Bill number format parts passed to formatDocumentNumber for the preview; a loaded bill's
     * non-empty values override the company's.
     */
    String numberPrefix = "";
    String numberSeparator = "";
    String numberSuffix = "";
    String companyIdValue = "";
    String vendorIdValue = "";
    String imageValue = "";
    String headerValue = "";
    String numberValue = "";
    String posoNumberValue = "";
    String dateValue = "";
    String dueDateValue = "";
    String gst1Value = "";
    String gst2Value = "";
    String gst3Value = "";
    String tgst1Value = "";
    String tgst2Value = "";
    String tgst3Value = "";
    String totalValue = "";
    String noteValue = "";
    String currencyValue = "";
    String dateFormatValue = "";
    String bankValue = "";
    String termsValue = "";
    String discountPercentValue = "";
    String discountAmountValue = "";
    /**
     * Serialised line list built by buildProductDetails and sent as prodDetails.
     */
    String productDetails = "";
    /**
     * Created on the first submit and stopped in onDestroy.
     */
    RequestQueue requestQueue;

    /**
     * Image blob of a loaded bill; null when the stored blob is absent or empty.
     */
    private byte[] imageBytes = null;
    String loadedVendorId = "";
    /**
     * Raw values read from the bill row by loadBill; they stay empty when no bill is loaded, which
     * lets the equals("") checks in loadBill keep the company defaults.
     */
    String billNumberRead = "";
    String posoNumberRead = "";
    String dateRead = "";
    String dueDateRead = "";
    /**
     * Stored document tax labels. When all three are empty the bill counts as per-line taxed;
     * otherwise refreshItemList keeps only their letters as the tax type, so "GST@18" becomes
     * "GST".
     */
    String headerTax1 = "";
    String headerTax2 = "";
    String headerTax3 = "";
    /**
     * Stored document tax amounts, from which refreshItemList rebuilds docTaxes and their rates.
     */
    String taxAmount1 = "";
    String taxAmount2 = "";
    String taxAmount3 = "";
    String currencyRead = "";
    String discountPercentRead = "";
    String discountAmountRead = "";
    String bankRead = "";
    String termsRead = "";
    String itemsTitleRead = "";
    String codeTitleRead = "";
    String unitTitleRead = "";
    String priceTitleRead = "";
    String amountTitleRead = "";
    String prefixRead = "";
    String separatorRead = "";
    String suffixRead = "";
    String deliveryNote = "";
    String paymentTerms = "";
    String supplierRef = "";
    String otherRef = "";
    String orderNumber = "";
    String orderDate = "";
    String despatchDocNo = "";
    String despatchDocDate = "";
    String despatchThrough = "";
    String destination = "";
    String vesselFlightNo = "";
    String placeOfReceipt = "";
    String portOfLoading = "";
    String portOfDischarge = "";
    String deliveryTerms = "";
    String showBank = "";
    String showTerms = "";
    String showDelivery = "";
    /**
     * Order id a loaded bill was raised against (bp_against); when non-empty, items load through
     * loadPoLinkedItems and saving sends it as po_id, taking precedence over poId.
     */
    String sourcePoId = "";
    String stockable = "";
    String billTypeRead = "";
    /**
     * Header values read from the purchase order by loadPurchaseOrder and copied into the delivery
     * inputs and the PO/SO number field.
     */
    String poVendorId = "";
    String poNumber = "";
    String poShowDelivery = "";
    String poDeliveryNote = "";
    String poPaymentTerms = "";
    String poSupplierRef = "";
    String poOtherRef = "";
    String poOrderNumber = "";
    String poOrderDate = "";
    String poDespatchDocNo = "";
    String poDespatchDocDate = "";
    String poDespatchThrough = "";
    String poDestination = "";
    String poFlightNo = "";
    String poPlaceOfReceipt = "";
    String poPortOfLoading = "";
    String poPortOfDischarge = "";
    String poDeliveryTerms = "";
    @SuppressLint({"WrongViewCast", "SetTextI18n", "UseCompatLoadingForDrawables"})
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_new_update_bill_purchase);

        // Clearing both files removes the inv_item and inv_tax keys, so refreshItemList,
        // refreshTotals, computeTaxTotal and buildTaxIndexString see no lines or line taxes until
        // new ones are stored for this bill.
        SharedPreferences.Editor editor = getSharedPreferences("MInvItem", MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();

        SharedPreferences.Editor editor1 = getSharedPreferences("MInvTax", MODE_PRIVATE).edit();
        editor1.clear();
        editor1.apply();

        screenTitle = getString(R.string.pro_n_bp);
        // The extras are checked in order and only the first match counts: bpId opens an existing
        // bill for update, poId starts a bill from a purchase order, and expStaus sets the
        // stockable flag and marks the bill type as exp.
        if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("bpId"))
        {
            billId = getIntent().getStringExtra("bpId");
            billHeader = getIntent().getStringExtra("bpHeader");
            screenTitle = getString(R.string.pro_ieqbpp_update)+" "+billHeader;
        }
        else if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("poId"))
        {
            poId = getIntent().getStringExtra("poId");
        }
        else if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("expStaus"))
        {
            stockableFlag = getIntent().getStringExtra("expStaus");
            billType = "exp";
        }
        getSupportActionBar().setTitle(screenTitle);
        // The helper receives the title and hands back its TextView so the app's asset font can be
        // applied to it.
        ActivityTitleHelper.applyTitleFont(NUBillPurchase.this, screenTitle, new ActivityTitleHelper.FontCallback() {
            @Override
            public void applyFont(TextView typeface) {
                typeface.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/app_font.otf"));
            }
        });
        // User ids from the session preferences; userMuId is sent with every bill and compared
        // with userId before navigating after a save.
        SharedPreferences prefs = getSharedPreferences("App_Session", MODE_PRIVATE);
        userId =         prefs.getString("user_Id", "");
        userMuId =       prefs.getString("user_MUId", "");
        prefs.getString("user_Sub_ID", "");

        rootLayout = findViewById(R.id.rel_main);
        progressBar = findViewById(R.id.d_dialog);
        // The helpers are built with this activity as their listener, so their results arrive
        // through the callback methods below; the item picker is tagged with this screen's "NBP"
        // code.
        dbHelper = new DatabaseHelper(NUBillPurchase.this);
        attachmentHelper = new AttachmentHelper(NUBillPurchase.this, this);
        vendorPicker = new ClientPicker(NUBillPurchase.this, this);
        itemPicker = new InvoiceItemPicker(NUBillPurchase.this, NUBillPurchase.this, "NBP");
        shareHelper = new SettingsHelper(this, this);
        headerTitleView = findViewById(R.id.c_hdr_bill_purc);
        billImageButton = findViewById(R.id.a_bill);
        billPreview = findViewById(R.id.bill_preview);
        billHeaderView = findViewById(R.id.hdr_bill_purc);
        billNumberInput = findViewById(R.id.b_p_num);
        poSoNumberInput = findViewById(R.id.po_so_num);
        billNumberLabel = findViewById(R.id.h_p_num);
        billNumberText = findViewById(R.id.p_num);
        dateView = findViewById(R.id.date);
        dueDateView = findViewById(R.id.due_date);
        newVendorLayout = findViewById(R.id.lin_new_vendor);
        newVendorView = findViewById(R.id.new_vendor);
        chooseVendorView = findViewById(R.id.choose_diff_vendor);
        vendorDetailsLayout = findViewById(R.id.lin_vendor_details);
        vendorNameView = findViewById(R.id.vendor_line_1);
        vendorLine2 = findViewById(R.id.vendor_line_2);
        vendorLine3 = findViewById(R.id.vendor_line_3);
        vendorLine4 = findViewById(R.id.vendor_line_4);
        vendorLine5 = findViewById(R.id.vendor_line_5);
        vendorLine6 = findViewById(R.id.vendor_line_6);
        vendorLine7 = findViewById(R.id.vendor_line_7);
        vendorLine8 = findViewById(R.id.vendor_line_8);
        companyNameView = findViewById(R.id.com_detals_line_1);
        companyAddressLine1View = findViewById(R.id.com_detals_line_2);
        companyAddressLine2View = findViewById(R.id.com_detals_line_3);
        companyMobileView = findViewById(R.id.com_detals_line_4);
        companyTaxView = findViewById(R.id.com_detals_line_5);
        companyEmailView = findViewById(R.id.com_detals_line_6);
        companyWebsiteView = findViewById(R.id.com_detals_line_7);


        stockableSwitch = findViewById(R.id.prd_stockable);
        bankDetailsSwitch = findViewById(R.id.com_b_details);
        bankDetailsInput = findViewById(R.id.ed_bank_details);
        termsSwitch = findViewById(R.id.com_t_c);
        termsInput = findViewById(R.id.ed_t_c);
        newItemButton = findViewById(R.id.new_item);
        addTaxButton = findViewById(R.id.add_tax);

        deliveryLayout = findViewById(R.id.lin_delivery);

        deliveryDetailsSwitch = findViewById(R.id.del_details);

        deliveryNoteInput = findViewById(R.id.et_del_notes);

        paymentModeInput = findViewById(R.id.et_mode_term_of_payment);

        supplierRefInput = findViewById(R.id.et_supl_ref);

        otherRefInput = findViewById(R.id.et_othr_ref);

        buyerOrderNoInput = findViewById(R.id.et_buy_ord_no);

        buyerOrderDateInput = findViewById(R.id.et_buy_ord_dated);

        despatchDocNoInput = findViewById(R.id.et_desp_doc_no);

        despatchDocDateInput = findViewById(R.id.et_desp_doc_dated);

        despatchThroughInput = findViewById(R.id.et_desp_through);

        destinationInput = findViewById(R.id.et_destination);

        vesselFlightInput = findViewById(R.id.et_vessl_flight_no);

        placeOfReceiptInput = findViewById(R.id.et_plc_of_recpt_by_shipper);

        portLoadingInput = findViewById(R.id.et_cty_port_loading);

        portDischargeInput = findViewById(R.id.et_cty_port_discharge);

        deliveryTermsInput = findViewById(R.id.ed_term_of_delv);


        subtotalView = findViewById(R.id.subtotal_price);
        totalView = findViewById(R.id.total_price);
        subtotalLayout = findViewById(R.id.lin_subtotal);
        totalLayout = findViewById(R.id.lin_total);
        docWiseTaxLayout = findViewById(R.id.b_p_doc_wise_tax);
        itemWiseTaxLayout = findViewById(R.id.b_p_item_wise_tax);
        currencySpinner = findViewById(R.id.select_currency);

        saveButton = findViewById(R.id.bttn_s_and_c);
        docDiscountLayout = findViewById(R.id.lin_d_wise_discount);
        discountDetailLayout = findViewById(R.id.lin_enr_d_wise_discount);
        rb_dw_percent = findViewById(R.id.rb_percent);
        rb_dw_amount = findViewById(R.id.rb_amount);
        et_dw_discount = findViewById(R.id.ed_d_wise_discount);
        search_view = findViewById(R.id.d_wise_view);
        tv_dw_discount = findViewById(R.id.tv_d_wise_discount);
        // The discount sections start hidden; refreshTotals shows docDiscountLayout once the
        // subtotal is non-zero, and the discount watcher shows the detail row for a non-zero
        // discount.
        docDiscountLayout.setVisibility(View.GONE);
        discountDetailLayout.setVisibility(View.GONE);
        search_view.setVisibility(View.GONE);

        // Each of these fields gets a touch listener that requests the soft keyboard, since they
        // sit in layouts that may start hidden.
        showKeyboardOnTouch(bankDetailsInput);
        showKeyboardOnTouch(termsInput);
        showKeyboardOnTouch(deliveryNoteInput);
        showKeyboardOnTouch(paymentModeInput);
        showKeyboardOnTouch(supplierRefInput);
        showKeyboardOnTouch(otherRefInput);
        showKeyboardOnTouch(buyerOrderNoInput);
        showKeyboardOnTouch(buyerOrderDateInput);
        showKeyboardOnTouch(despatchDocNoInput);
        showKeyboardOnTouch(despatchDocDateInput);
        showKeyboardOnTouch(despatchThroughInput);
        showKeyboardOnTouch(destinationInput);
        showKeyboardOnTouch(vesselFlightInput);
        showKeyboardOnTouch(placeOfReceiptInput);
        showKeyboardOnTouch(portLoadingInput);
        showKeyboardOnTouch(portDischargeInput);
        showKeyboardOnTouch(deliveryTermsInput);
        SharedPreferences pref = getSharedPreferences("SelectedCompany", MODE_PRIVATE);
        companyId = pref.getString("companyId", "");
        dateView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The bill date picker passes an empty last argument, while the due date picker
                // passes the current bill date text.
                attachmentHelper.showDatePicker(dateView, dueDateView, dateFormat, "");
            }
        });
        dueDateView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                attachmentHelper.showDatePicker(dateView, dueDateView, dateFormat, dateView.getText().toString().trim());
            }
        });
        newVendorView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Both vendor links pass the shown vendor name and the layout being replaced; the
                // chosen vendor comes back through onClientSelected.
                String venId = vendorNameView.getText().toString().trim();

                vendorPicker.showClientDialog(venId, companyId, countryCode, newVendorLayout, newVendorLayout, vendorDetailsLayout, rootLayout);
            }
        });
        chooseVendorView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String venId = vendorNameView.getText().toString();

                vendorPicker.showClientDialog(venId, companyId, countryCode, vendorDetailsLayout, newVendorLayout, vendorDetailsLayout, rootLayout);
            }
        });
        headerTitleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The header dialog gets both views and the bill and purchase header strings,
                // tagged with the "BP" code.
                attachmentHelper.showHeaderDialog(headerTitleView, billHeaderView, getString(R.string.pro_hdr_bill), getString(R.string.pro_hdr_purchase), "BP");
            }
        });
        billImageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // onActivityResult forwards picker results to the same helper.
                attachmentHelper.pickImage(billPreview, getString(R.string.pro_bp_image));
            }
        });

        // The bank, terms and delivery inputs start hidden and are shown only by their switches or
        // by a loaded bill's flags.
        deliveryLayout.setVisibility(View.GONE);
        bankDetailsInput.setVisibility(View.GONE);
        termsInput.setVisibility(View.GONE);

        // The switch reflects the default "1" or the expStaus extra before its listener is
        // attached.
        if(stockableFlag.equals("1"))
        {
            stockableSwitch.setChecked(true);
        }
        stockableSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if(isChecked)
                {
                    stockableFlag = "1";
                }
                else
                {
                    stockableFlag = "0";
                }

            }
        });

        bankDetailsSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if(isChecked)
                {
                    showBankFlag = "1";
                    bankDetailsInput.setVisibility(View.VISIBLE);

                }
                else
                {
                    showBankFlag = "0";
                    bankDetailsInput.setVisibility(View.GONE);
                }

            }
        });
        termsSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if(isChecked)
                {
                    showTermsFlag = "1";
                    termsInput.setVisibility(View.VISIBLE);

                }
                else
                {
                    showTermsFlag = "0";
                    termsInput.setVisibility(View.GONE);
                }

            }
        });
        deliveryDetailsSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if(isChecked)
                {
                    showDeliveryFlag = "1";
                    deliveryLayout.setVisibility(View.VISIBLE);

                }
                else
                {
                    showDeliveryFlag = "0";
                    deliveryLayout.setVisibility(View.GONE);
                }

            }
        });
        // For all three lists nested scrolling is off so they move with the page rather than
        // scrolling on their own, and item prefetch is off.
        itemRecyclerView = findViewById(R.id.new_item_recycler_view);
        items = new ArrayList<>();

        itemRecyclerView.setHasFixedSize(true);
        itemRecyclerView.setNestedScrollingEnabled(false);
        itemLayoutManager = new LinearLayoutManager(NUBillPurchase.this, LinearLayoutManager.VERTICAL, false);
        itemLayoutManager.setItemPrefetchEnabled(false);
        itemRecyclerView.setLayoutManager(itemLayoutManager);

        taxRecyclerView = findViewById(R.id.tax_recycler_view);
        taxItems = new ArrayList<>();

        taxRecyclerView.setHasFixedSize(true);
        taxRecyclerView.setNestedScrollingEnabled(false);
        taxLayoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        taxLayoutManager.setItemPrefetchEnabled(false);
        taxRecyclerView.setLayoutManager(taxLayoutManager);

        docTaxList = findViewById(R.id.d_tax_list);
        docTaxes = new ArrayList<>();

        docTaxList.setHasFixedSize(true);
        docTaxList.setNestedScrollingEnabled(false);
        docTaxLayoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        docTaxLayoutManager.setItemPrefetchEnabled(false);
        docTaxList.setLayoutManager(docTaxLayoutManager);
        currencySpinner.setTitle("");
        currencySpinner.setPositiveButton("OK");
        // The sorted codes are followed by a placeholder entry. With N codes the list holds N+1
        // entries, currencyCount is N, and the placeholder sits at index N, beyond what getCount
        // exposes to the dropdown.
        List<String> currencyArrayList = new ArrayList<>(Arrays.asList(CurrencyList.CODES));
        Collections.sort(currencyArrayList);
        currencyArrayList.add(getString(R.string.pro_s_cur));

        currencyCount = currencyArrayList.size() - 1;
        currencyAdapter = new ArrayAdapter<String>(
                NUBillPurchase.this, R.layout.spinner_item_1, currencyArrayList)
        {
            @Override
            public int getCount()
            {
                return currencyCount; // Truncate the list
            }
        };
        currencyAdapter.setDropDownViewResource(R.layout.spinner_item_1);
        currencySpinner.setAdapter(currencyAdapter);

        currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adaptVIew, View view, int pos, long l)
            {
                // The custom spinner's dialog flag is cleared on both selection and no selection.
                currencySpinner.isSpinnerDialogOpen = false;
                // Selecting the placeholder leaves selectedCurrency as it was, so with no earlier
                // choice it stays empty.
                if (!currencySpinner.getSelectedItem().toString().equals(getString(R.string.pro_s_cur)))
                {
                    selectedCurrency = currencySpinner.getSelectedItem().toString().trim();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adaptView)
            {
                currencySpinner.isSpinnerDialogOpen = false;
            }
        });
        // Default headings from resources; loadCompany and loadBill may replace them.
        itemsHeading = getString(R.string.pro_c_sc_items);
        codeHeading = getString(R.string.pro_c_sc_hsn_code);
        unitHeading = getString(R.string.pro_c_sc_quantity);
        priceHeading = getString(R.string.pro_c_sc_price);
        amountHeading = getString(R.string.pro_c_sc_amount);
        // loadCompany runs before the bill-number watcher is registered, so its setText on
        // billNumberInput does not fire it, and before today's date is put into dateView.
        loadCompany(companyId);

        Drawable drawable = AppCompatResources.getDrawable(NUBillPurchase.this, R.drawable.ic_add_item_1);
        newItemButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        addTaxButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);


        newItemButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // The add buttons stay visible while their dialogs are open; results arrive
                // through the item and tax callbacks.
                newItemButton.setVisibility(View.VISIBLE);
                itemPicker.showItemDialog(companyId, newItemButton, rootLayout);
            }
        });
        addTaxButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                addTaxButton.setVisibility(View.VISIBLE);
                attachmentHelper.showTaxDialog(companyId, userMuId, addTaxButton);
            }
        });
        // Today's date in the same dd/MM/yyyy pattern as dateFormat, shown in both date fields of
        // a new bill and later replaced by loadBill for an existing one.
        SimpleDateFormat dateFort = new SimpleDateFormat("dd/MM/yyyy");
        String currentDate = dateFort.format(new Date());
        Drawable drawableIcon = AppCompatResources.getDrawable(NUBillPurchase.this, R.drawable.ic_date_1);
        dateView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableIcon, null);
        dueDateView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableIcon, null);
        dateView.setText(currentDate);
        dueDateView.setText(currentDate);

        discountDetailLayout.setVisibility(View.GONE);
        search_view.setVisibility(View.GONE);
        // Discount type radio buttons

        rb_dw_percent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Changing mode clears the amount. That setText fires the discount watcher with
                // the new mode already set, and refreshTotals then runs once more here.
                rb_dw_percent.setChecked(true);
                rb_dw_amount.setChecked(false);
                discountMode ="pWise";
                et_dw_discount.setText("");
                refreshTotals();
            }
        });

        rb_dw_amount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rb_dw_percent.setChecked(false);
                rb_dw_amount.setChecked(true);
                discountMode ="aWise";
                et_dw_discount.setText("");
                refreshTotals();
            }
        });
        et_dw_discount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // With no mode chosen the typed text stays in the field, but refreshTotals applies
                // no discount until a mode is picked.
                if(discountMode.equals("")) {
                    ToastHelper.makeToast(NUBillPurchase.this, getString(R.string.pro_ieqbpp_dt_msg), ToastHelper.DEFAULT_DURATION, 2).show();
                    hideKeyboard();
                }
                else
                {
                    // Only digits and dots are kept, so "12.5%" is read as "12.5".
                    String new_discount = et_dw_discount.getText().toString().trim().replaceAll("[^.0-9]", "");
                    // A lone dot becomes "0.0" so Double.valueOf below receives a number.
                    if (new_discount.equals("."))
                    {
                        et_dw_discount.setText("0.0");
                        et_dw_discount.setSelection(et_dw_discount.getText().length());
                        new_discount = "0.0";
                    }
                    // A percent above 100 is reset; e.g. "150" becomes "0.0". The setText
                    // re-enters this watcher with "0.0", which passes the checks, and
                    // setSelection(3) puts the cursor after the three characters.
                    if(discountMode.equals("pWise") && !new_discount.equals("") && (Double.valueOf(new_discount) > 100.0))
                    {
                        et_dw_discount.setText("0.0");
                        et_dw_discount.setSelection(3);
                        ToastHelper.makeToast(NUBillPurchase.this, getString(R.string.pro_dcp_pmsg), ToastHelper.DEFAULT_DURATION, 3).show();
                        hideKeyboard();
                        new_discount = "0.0";
                    }
                    // A zero discount hides the detail row and clears the shown discount; any
                    // other value, including an empty field, shows the row.
                    if(!new_discount.equals("") && (Double.valueOf(new_discount) == 0.0))
                    {
                        tv_dw_discount.setText("");
                        discountDetailLayout.setVisibility(View.GONE);
                        search_view.setVisibility(View.GONE);
                    }
                    else
                    {
                        discountDetailLayout.setVisibility(View.VISIBLE);
                        search_view.setVisibility(View.VISIBLE);
                    }
                    refreshTotals();
                }
            }
            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
        totalView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // In amount mode a discount larger than the total drives it negative: total 100
                // with amount 150 gives -50, so the discount is reset to "0.0", which reruns the
                // discount watcher and refreshTotals and shows 100 again.
                String total_1 = totalView.getText().toString().trim();
                if(discountMode.equals("aWise") && (Double.valueOf(total_1) < 0.0))
                {
                    ToastHelper.makeToast(NUBillPurchase.this, getString(R.string.pro_dca_pmsg), ToastHelper.DEFAULT_DURATION, 3).show();
                    et_dw_discount.setText("0.0");
                    et_dw_discount.setSelection(et_dw_discount.getText().length());
                    hideKeyboard();
                }

            }
            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
        billNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // An empty number only warns; the preview is still recomputed from the number, the
                // bill date and the current prefix, separator and suffix.
                String new_bill_number = billNumberInput.getText().toString().trim();
                String new_bill_date = dateView.getText().toString().trim();
                if(new_bill_number.equals(""))
                {
                    ToastHelper.makeToast(NUBillPurchase.this, getString(R.string.pro_bp_fdno), ToastHelper.DEFAULT_DURATION, 2).show();
                }
                billNumberText.setText(AppUtils.formatDocumentNumber(new_bill_number, new_bill_date, numberPrefix, numberSeparator, numberSuffix));
            }
            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
        // The loaders run after all watchers are registered, so their setText calls fire those
        // watchers.
        if(!billId.equals(""))
        {
            loadBill(billId);
        }
        if(!poId.equals(""))
        {
            // A bill against an order takes its lines only from that order, so the add-item button
            // is hidden.
            newItemButton.setVisibility(View.GONE);
            loadPurchaseOrder(poId);
        }
    }
    /**
     * Fills the form from a stored bill: reads the bill row into the *Read fields, applies
     * headings, number format, image, dates, delivery fields, discount and flags, shows the
     * vendor, then loads the lines. The lines come through loadPoLinkedItems when the bill was
     * raised against an order, or through loadItemsFromDb otherwise, and the stored currency is
     * selected last.
     */
    @SuppressLint({"SetTextI18n", "Range"})
    private void loadBill(String sup_bill_id)
    {
        Cursor temp1 = dbHelper.getBillPurchase(sup_bill_id);
        if ((temp1 != null) && (temp1.getCount() > 0))
        {
            // Only the first row is read when the id matches more than one.
            temp1.moveToNext();
            temp1.getString(temp1.getColumnIndex("m_u_id"));
            temp1.getString(temp1.getColumnIndex("com_id"));
            loadedVendorId = temp1.getString(temp1.getColumnIndex("ven_id"));
            // An empty blob is treated like a missing one, so no preview is decoded from zero
            // bytes.
            if((temp1.getBlob(temp1.getColumnIndex("bp_image")) != null) && (temp1.getBlob(temp1.getColumnIndex("bp_image")).length != 0))
            {
                imageBytes =    temp1.getBlob(temp1.getColumnIndex("bp_image"));
            }
            else
            {
                imageBytes = null;
            }

            billHeader =        temp1.getString(temp1.getColumnIndex("bp_header"));
            billNumberRead =        temp1.getString(temp1.getColumnIndex("bp_num"));
            posoNumberRead =        temp1.getString(temp1.getColumnIndex("bp_poso_num"));
            dateRead =          temp1.getString(temp1.getColumnIndex("bp_date"));
            dueDateRead =          temp1.getString(temp1.getColumnIndex("bp_due_date"));
            temp1.getString(temp1.getColumnIndex("bp_date_format"));
            headerTax1 =        temp1.getString(temp1.getColumnIndex("bp_h_tax_1"));
            headerTax2 =        temp1.getString(temp1.getColumnIndex("bp_h_tax_2"));
            headerTax3 =        temp1.getString(temp1.getColumnIndex("bp_h_tax_3"));
            taxAmount1 =        temp1.getString(temp1.getColumnIndex("bp_t_tax_1"));
            taxAmount2 =        temp1.getString(temp1.getColumnIndex("bp_t_tax_2"));
            taxAmount3 =        temp1.getString(temp1.getColumnIndex("bp_t_tax_3"));
            temp1.getString(temp1.getColumnIndex("bp_t_amount"));
            currencyRead =  temp1.getString(temp1.getColumnIndex("bp_currency"));
            temp1.getString(temp1.getColumnIndex("bp_note"));
            discountPercentRead =        temp1.getString(temp1.getColumnIndex("bp_dis_per"));
            discountAmountRead =        temp1.getString(temp1.getColumnIndex("bp_dis_amt"));
            bankRead =        temp1.getString(temp1.getColumnIndex("bp_bank_details"));
            termsRead =        temp1.getString(temp1.getColumnIndex("bp_term_condition"));
            itemsTitleRead =    temp1.getString(temp1.getColumnIndex("bp_title_items"));
            codeTitleRead =    temp1.getString(temp1.getColumnIndex("bp_title_code"));
            unitTitleRead =    temp1.getString(temp1.getColumnIndex("bp_title_unit"));
            priceTitleRead =    temp1.getString(temp1.getColumnIndex("bp_title_price"));
            amountTitleRead =    temp1.getString(temp1.getColumnIndex("bp_title_amount"));

            // Null prefix, separator or suffix columns leave the "" defaults, so the company
            // values survive the override checks below.
            if (temp1.getString(temp1.getColumnIndex("bp_prefix")) != null)
            {
                prefixRead =        temp1.getString(temp1.getColumnIndex("bp_prefix"));
            }
            if (temp1.getString(temp1.getColumnIndex("bp_seperator")) != null)
            {
                separatorRead =        temp1.getString(temp1.getColumnIndex("bp_seperator"));
            }
            if (temp1.getString(temp1.getColumnIndex("bp_suffix")) != null)
            {
                suffixRead =        temp1.getString(temp1.getColumnIndex("bp_suffix"));
            }

            deliveryNote = temp1.getString(temp1.getColumnIndex("bp_del_note"));
            paymentTerms = temp1.getString(temp1.getColumnIndex("bp_mode_terms_payment"));
            supplierRef = temp1.getString(temp1.getColumnIndex("bp_suppl_ref"));
            otherRef = temp1.getString(temp1.getColumnIndex("bp_other_ref"));
            orderNumber = temp1.getString(temp1.getColumnIndex("bp_order_no"));
            orderDate = temp1.getString(temp1.getColumnIndex("bp_order_date"));
            despatchDocNo = temp1.getString(temp1.getColumnIndex("bp_desp_doc_no"));
            despatchDocDate = temp1.getString(temp1.getColumnIndex("bp_desp_doc_date"));
            despatchThrough = temp1.getString(temp1.getColumnIndex("bp_desp_through"));
            destination = temp1.getString(temp1.getColumnIndex("bp_desp_destination"));
            vesselFlightNo = temp1.getString(temp1.getColumnIndex("bp_ves_flig_no"));
            placeOfReceipt = temp1.getString(temp1.getColumnIndex("bp_place_receipt_shipper"));
            portOfLoading = temp1.getString(temp1.getColumnIndex("bp_city_port_landing"));
            portOfDischarge = temp1.getString(temp1.getColumnIndex("bp_city_port_discharge"));
            deliveryTerms = temp1.getString(temp1.getColumnIndex("bp_delv_term"));
            showBank = temp1.getString(temp1.getColumnIndex("bp_show_bank"));
            showTerms = temp1.getString(temp1.getColumnIndex("bp_show_t_c"));
            showDelivery = temp1.getString(temp1.getColumnIndex("bp_show_delivery"));
            temp1.getString(temp1.getColumnIndex("bp_hide_code"));
            temp1.getString(temp1.getColumnIndex("bp_hide_unit"));
            temp1.getString(temp1.getColumnIndex("bp_hide_price"));
            temp1.getString(temp1.getColumnIndex("bp_hide_amount"));
            sourcePoId = temp1.getString(temp1.getColumnIndex("bp_against"));
            stockable = temp1.getString(temp1.getColumnIndex("bp_stockable"));
            billTypeRead = temp1.getString(temp1.getColumnIndex("bp_type"));

        }
        if(temp1 != null)
        {
            temp1.close();
        }
        // Only non-empty stored headings replace the company or resource ones.
        if(itemsTitleRead.equals("") == false)
        {
            itemsHeading = itemsTitleRead;
        }
        if(codeTitleRead.equals("") == false)
        {
            codeHeading = codeTitleRead;
        }
        if(unitTitleRead.equals("") == false)
        {
            unitHeading = unitTitleRead;
        }
        if(priceTitleRead.equals("") == false)
        {
            priceHeading = priceTitleRead;
        }
        if(amountTitleRead.equals("") == false)
        {
            amountHeading = amountTitleRead;
        }

        if(prefixRead.equals("") == false)
        {
            numberPrefix = prefixRead;
        }
        if(separatorRead.equals("") == false)
        {
            numberSeparator = separatorRead;
        }
        if(suffixRead.equals("") == false)
        {
            numberSuffix = suffixRead;
        }

        // Shows the stored image; saveandcontinue re-encodes the same bytes unless a new image is
        // picked.
        if (imageBytes != null)
        {
            Bitmap decodedByte = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            billPreview.setImageBitmap(decodedByte);
        }
        if(billHeader != null)
        {
            billHeaderView.setText(billHeader);
        }
        // The formatted number preview is shown only when at least one number part is set.
        if(numberPrefix.equals("") == false || numberSeparator.equals("") == false || numberSuffix.equals("") == false)
        {
            billNumberLabel.setVisibility(View.VISIBLE);
            billNumberText.setVisibility(View.VISIBLE);
        }
        if(billNumberRead != null)
        {
            // The input keeps only digits and dots, so a stored "BP-0012" shows "0012".
            String billNumberRead_AZ = billNumberRead.replaceAll("[^.0-9]", "");
            billNumberInput.setText(billNumberRead_AZ);
            // The setText above fires the bill-number watcher, which formats the stripped number
            // with today's date; this line then replaces that preview with the stored number and
            // stored date.
            billNumberText.setText(AppUtils.formatDocumentNumber(billNumberRead, dateRead, numberPrefix, numberSeparator, numberSuffix));
        }
        if(posoNumberRead != null)
        {
            poSoNumberInput.setText(posoNumberRead);
        }
        if(dateRead != null)
        {
            // The stored bill date is in yyyy-MM-dd and is converted to the display format; the
            // due date is shown exactly as stored.
            dateView.setText(AppUtils.convertDateFormat("yyyy-MM-dd", dateFormat, dateRead));
        }
        if(dueDateRead != null)
        {
            dueDateView.setText(dueDateRead);
        }

        if(deliveryNote != null)
        {
            deliveryNoteInput.setText(deliveryNote);
        }
        if(paymentTerms != null)
        {
            paymentModeInput.setText(paymentTerms);
        }
        if(supplierRef != null)
        {
            supplierRefInput.setText(supplierRef);
        }
        if(otherRef != null)
        {
            otherRefInput.setText(otherRef);
        }
        if(orderNumber != null)
        {
            buyerOrderNoInput.setText(orderNumber);
        }
        if(orderDate != null)
        {
            buyerOrderDateInput.setText(orderDate);
        }
        if(despatchDocNo != null)
        {
            despatchDocNoInput.setText(despatchDocNo);
        }
        if(despatchDocDate != null)
        {
            despatchDocDateInput.setText(despatchDocDate);
        }
        if(despatchThrough != null)
        {
            despatchThroughInput.setText(despatchThrough);
        }
        if(destination != null)
        {
            destinationInput.setText(destination);
        }
        if(vesselFlightNo != null)
        {
            vesselFlightInput.setText(vesselFlightNo);
        }
        if(placeOfReceipt != null)
        {
            placeOfReceiptInput.setText(placeOfReceipt);
        }
        if(portOfLoading != null)
        {
            portLoadingInput.setText(portOfLoading);
        }
        if(portOfDischarge != null)
        {
            portDischargeInput.setText(portOfDischarge);
        }
        if(deliveryTerms != null)
        {
            deliveryTermsInput.setText(deliveryTerms);
        }

        // The mode is set before setText so the discount watcher takes its calculating branch
        // instead of warning; a stored percent wins over a stored amount.
        if(discountPercentRead.isEmpty() == false)
        {
            discountMode = "pWise";
            et_dw_discount.setText(discountPercentRead);
            et_dw_discount.setSelection(et_dw_discount.getText().length());
            rb_dw_amount.setChecked(false);
            rb_dw_percent.setChecked(true);
        }
        else if(discountAmountRead.isEmpty() == false)
        {
            discountMode = "aWise";
            et_dw_discount.setText(discountAmountRead);
            et_dw_discount.setSelection(et_dw_discount.getText().length());
            rb_dw_amount.setChecked(true);
            rb_dw_percent.setChecked(false);
        }
        else
        {
            // With no stored discount the mode stays empty and the detail row stays hidden.
            discountDetailLayout.setVisibility(View.GONE);
            search_view.setVisibility(View.GONE);
        }
        // Non-null stored flags replace the defaults before the switches are set from them below.
        if(showBank != null)
        {
            showBankFlag = showBank;
        }
        if(showTerms != null)
        {
            showTermsFlag = showTerms;
        }
        if(showDelivery != null)
        {
            showDeliveryFlag = showDelivery;
        }
        if(stockable != null)
        {
            stockableFlag = stockable;
        }
        if(billTypeRead != null)
        {
            billType = billTypeRead;
        }

        // The bank and terms text is restored only when its show flag is "1".
        if(showBankFlag.equals("1"))
        {
            bankDetailsSwitch.setChecked(true);
            bankDetailsInput.setText(bankRead);
            bankDetailsInput.setVisibility(View.VISIBLE);
        }
        if(showTermsFlag.equals("1"))
        {
            termsSwitch.setChecked(true);
            termsInput.setText(termsRead);
            termsInput.setVisibility(View.VISIBLE);
        }
        if(stockableFlag.equals("1"))
        {
            stockableSwitch.setChecked(true);
        }
        if(showDeliveryFlag.equals("1"))
        {
            deliveryDetailsSwitch.setChecked(true);
            deliveryLayout.setVisibility(View.VISIBLE);
        }


        // A stored bill always has a vendor, so the vendor details block replaces the new-vendor
        // prompt.
        newVendorLayout.setVisibility(View.GONE);
        vendorDetailsLayout.setVisibility(View.VISIBLE);
        vendorId = loadedVendorId;
        loadVendor(vendorId);
        // currentScreen must be "NBPPo" before the lines are built, because each InvoiceItem is
        // created with the current tag.
        if(sourcePoId != null && sourcePoId.equals("") != true)
        {
            currentScreen = "NBPPo";
            loadPoLinkedItems(sup_bill_id, sourcePoId);
        }
        else
        {
            loadItemsFromDb(sup_bill_id);
        }

        // Runs after loadCompany's default selection, so the bill's own currency wins.
        if(currencyRead.isEmpty() == false)
        {
            currencySpinner.setSelection(currencyAdapter.getPosition(currencyRead));
        }
    }
    /**
     * Reads the company record and fills the company block, the headings, the tax type and the
     * number format. It then sets taxMode, creates the item adapter and the first bill number for
     * a new bill, and selects the company currency or the placeholder. Every column read that
     * finds no row leaves the "" defaults declared at the top.
     */
    @SuppressLint("Range")
    private void loadCompany(String company_ID)
    {
        String companyGST = "", companyName = "", companyAddLine1 = "", companyAddLine2 = "",  companyAddressLocality = "", companyAddCity = "", companyAddZiccode = "", companyAddCountry = "", companyAddState = "", companyMobile = "", companyEmail = "", companyWebsite = "", currencyLocaleRead = "";
        Cursor temp1 = dbHelper.getCompanyById(company_ID);
        if ((temp1 != null) && (temp1.getCount() > 0))
        {
            temp1.moveToNext();
            companyGST = temp1.getString(temp1.getColumnIndex("c_gst_tax_num"));
            companyName = temp1.getString(temp1.getColumnIndex("c_name"));
            companyAddLine1 = temp1.getString(temp1.getColumnIndex("c_addr_line_1"));
            companyAddLine2 = temp1.getString(temp1.getColumnIndex("c_addr_ine_2"));
            companyAddressLocality = temp1.getString(temp1.getColumnIndex("c_addr_locality"));
            companyAddCity = temp1.getString(temp1.getColumnIndex("c_addr_city"));
            companyAddZiccode = temp1.getString(temp1.getColumnIndex("c_addr_zipcode"));
            companyAddCountry = temp1.getString(temp1.getColumnIndex("c_addr_country"));
            companyAddState = temp1.getString(temp1.getColumnIndex("c_addr_state"));
            companyEmail = temp1.getString(temp1.getColumnIndex("c_email"));
            temp1.getString(temp1.getColumnIndex("c_phone"));
            companyMobile = temp1.getString(temp1.getColumnIndex("c_mobile"));
            companyWebsite = temp1.getString(temp1.getColumnIndex("c_website"));
            currencyLocaleRead = temp1.getString(temp1.getColumnIndex("c_currency"));

            // Each heading is replaced only by a non-null, non-empty company value.
            if(temp1.getString(temp1.getColumnIndex("c_title_items")) != null && !temp1.getString(temp1.getColumnIndex("c_title_items")).equals(""))
            {
                itemsHeading = temp1.getString(temp1.getColumnIndex("c_title_items"));
            }
            if(temp1.getString(temp1.getColumnIndex("c_title_code")) != null && !temp1.getString(temp1.getColumnIndex("c_title_code")).equals(""))
            {
                codeHeading = temp1.getString(temp1.getColumnIndex("c_title_code"));
            }
            if(temp1.getString(temp1.getColumnIndex("c_title_unit")) != null && !temp1.getString(temp1.getColumnIndex("c_title_unit")).equals(""))
            {
                unitHeading = temp1.getString(temp1.getColumnIndex("c_title_unit"));
            }
            if(temp1.getString(temp1.getColumnIndex("c_title_price")) != null && !temp1.getString(temp1.getColumnIndex("c_title_price")).equals(""))
            {
                priceHeading = temp1.getString(temp1.getColumnIndex("c_title_price"));
            }
            if(temp1.getString(temp1.getColumnIndex("c_title_amount")) != null && !temp1.getString(temp1.getColumnIndex("c_title_amount")).equals(""))
            {
                amountHeading = temp1.getString(temp1.getColumnIndex("c_title_amount"));
            }
            // Without a stored tax type the screen stays in per-line ("prd") mode.
            if(temp1.getString(temp1.getColumnIndex("c_tax_type")) != null && !temp1.getString(temp1.getColumnIndex("c_tax_type")).equals(""))
            {
                taxTypeDefault = temp1.getString(temp1.getColumnIndex("c_tax_type"));
            }

            // Unlike the headings, an empty company prefix, separator or suffix still replaces the
            // current value; only null is skipped.
            if(temp1.getString(temp1.getColumnIndex("c_prefix")) != null)
            {
                numberPrefix =    temp1.getString(temp1.getColumnIndex("c_prefix"));
            }
            if(temp1.getString(temp1.getColumnIndex("c_seprator")) != null)
            {
                numberSeparator =    temp1.getString(temp1.getColumnIndex("c_seprator"));
            }
            if(temp1.getString(temp1.getColumnIndex("c_suffix")) != null)
            {
                numberSuffix =    temp1.getString(temp1.getColumnIndex("c_suffix"));
            }
        }
        if(temp1 != null)
        {
            temp1.close();
        }
        currencyCode = currencyLocaleRead;
        countryCode = companyAddCountry;
        if(!companyName.isEmpty())
        {
            companyNameView.setText(companyName);
        }
        // A tax number of "0" counts as none. A country named "ind" or starting with "india" in any
        // case gets the GST label; every other country (a two-letter one such as "UK" too) the
        // generic tax label.
        if(companyGST.isEmpty() != true && companyGST.equals("0") != true && companyAddCountry.isEmpty() != true)
        {
            if(companyAddCountry.toLowerCase().matches("ind(ia.*)?"))
            {
                companyTaxView.setVisibility(View.VISIBLE);
                companyTaxView.setText(getString(R.string.pro_common_gst)+" "+companyGST);
            }
            else
            {
                companyTaxView.setVisibility(View.VISIBLE);
                companyTaxView.setText(getString(R.string.pro_common_tax)+" "+companyGST);
            }
        }
        String addressForFtxView = "";
        if(!companyAddLine1.isEmpty())
        {
            addressForFtxView =  companyAddLine1.trim();
            companyAddressLine1View.setVisibility(View.VISIBLE);
            companyAddressLine1View.setText(companyAddLine1);
        }
        if(!companyAddLine2.isEmpty())
        {
            addressForFtxView =  addressForFtxView + ", " +companyAddLine2.trim();
            companyAddressLine1View.setText(addressForFtxView);
        }
        if(!companyAddressLocality.isEmpty())
        {
            addressForFtxView =  addressForFtxView + ", " +companyAddressLocality.trim();
            companyAddressLine1View.setText(addressForFtxView);
        }
        // Example: city "Springfield", state "North" and zip "12345" give "Springfield, North -
        // 12345".
        String addressForLtxView = "";
        if(!companyAddCity.isEmpty())
        {
            addressForLtxView =  companyAddCity.trim();
            companyAddressLine2View.setVisibility(View.VISIBLE);
            companyAddressLine2View.setText(addressForLtxView);
        }
        if(!companyAddState.isEmpty())
        {
            addressForLtxView =  addressForLtxView + ", " +companyAddState.trim();
            companyAddressLine2View.setText(addressForLtxView);
        }
        if(!companyAddZiccode.isEmpty())
        {
            addressForLtxView =  addressForLtxView + " - " +companyAddZiccode.trim();
            companyAddressLine2View.setText(addressForLtxView);
        }
        if(!companyMobile.isEmpty())
        {
            companyMobileView.setVisibility(View.VISIBLE);
            companyMobileView.setText(getString(R.string.pro_common_mobile)+" "+companyMobile);
        }
        if(!companyEmail.isEmpty())
        {
            companyEmailView.setVisibility(View.VISIBLE);
            companyEmailView.setText(companyEmail);
        }
        if(!companyWebsite.isEmpty())
        {
            companyWebsiteView.setVisibility(View.VISIBLE);
            companyWebsiteView.setText(companyWebsite);
        }
        // Sets the starting mode; loadBill, onSettingsChanged and the item loaders may change it
        // later.
        taxMode = taxTypeDefault;
        // Only a new bill gets its adapter here; for an existing bill refreshItemList creates it
        // after the lines are loaded.
        if(billId.equals(""))
        {
            itemAdapter = new InvoiceItemAdapter(NUBillPurchase.this, items, this, currentScreen, taxMode);
            itemRecyclerView.setAdapter(itemAdapter);
        }
        // The date view receives today's date only after this method returns, so the new-bill
        // preview takes today's date here.
        String NOBPDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // For an existing bill this reads the date view, which at this point still holds its
        // layout text because loadBill runs later.
        if(!billId.equals(""))
        {
            NOBPDate = dateView.getText().toString().trim();
        }
        if(billId.equals(""))
        {
            // A new bill is numbered by the database helper for the company, and the preview is
            // shown only when a prefix, separator or suffix is set.
            String nOBPNumber = dbHelper.getNextBillNumber(companyId);
            billNumberInput.setText(nOBPNumber);
            if(numberPrefix.equals("") == false || numberSeparator.equals("") == false || numberSuffix.equals("") == false)
            {
                billNumberLabel.setVisibility(View.VISIBLE);
                billNumberText.setVisibility(View.VISIBLE);
                billNumberText.setText(AppUtils.formatDocumentNumber(nOBPNumber, NOBPDate, numberPrefix, numberSeparator, numberSuffix));
            }
        }
        // A company currency missing from the list gives getPosition -1; with no company currency
        // the placeholder index is selected, so the user must pick one before saving.
        if(!currencyCode.isEmpty())
        {
            currencySpinner.setSelection(currencyAdapter.getPosition(currencyCode));
        }
        else
        {
            currencySpinner.setSelection(currencyCount);

        }
    }
    /**
     * Inflates the shared menu and makes its settings entry visible on this screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_sc, menu);
        menu.findItem(R.id.settings).setVisible(true);
        return true;
    }
    @Override

    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // Up opens the bill purchase list with a reverse slide, the same as the back key.
        if (id == android.R.id.home)
        {
            startActivity(new Intent(getBaseContext(), MBillPurchase.class));
            overridePendingTransition(R.anim.right_out, R.anim.right_in);
        }

        // Triggers the save button's click handling, so the menu and the button save through one
        // path.
        if (id == R.id.saveandcontinue)
        {
            saveButton.performClick();
        }
        if (id == R.id.settings)
        {
            // companyId: companyIdValue is only set by saveandcontinue, so it is "" here.
            String comAdd = AppUtils.companySettings(NUBillPurchase.this,companyId);
            // The settings helper reports the edited values through onSettingsChanged.
            shareHelper.showSettings(comAdd, numberSuffix, numberPrefix, numberSeparator, codeHeading, itemsHeading, unitHeading, priceHeading, amountHeading, taxMode);

        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Reloads the lines from the item store into items and a new adapter, rebuilds document taxes
     * from the stored bill amounts when doc mode has none yet, and recomputes totals. When the
     * inv_item key holds an empty string, the current list and adapter are kept.
     */
    @SuppressLint("SetTextI18n")
    private void refreshItemList()
    {
        InvoiceItemStore retailInvoiceItemData = new InvoiceItemStore();
        if(getSharedPreferences("MInvItem", MODE_PRIVATE).contains("inv_item"))
        {
            SharedPreferences prefs4 = getSharedPreferences("MInvItem", MODE_PRIVATE);
            String invItem = prefs4.getString("inv_item", "");
            if(!invItem.equals(""))
            {
                items = new ArrayList<>(retailInvoiceItemData.load(NUBillPurchase.this));
                itemAdapter = new InvoiceItemAdapter(NUBillPurchase.this, items, NUBillPurchase.this, currentScreen, taxMode);
                itemRecyclerView.setAdapter(itemAdapter);
            }
        }
        else
        {
            items = new ArrayList<>();
            itemAdapter = new InvoiceItemAdapter(NUBillPurchase.this, items, NUBillPurchase.this, currentScreen, taxMode);
            itemRecyclerView.setAdapter(itemAdapter);
        }
        // Rebuild document-wise taxes from the stored bill totals
        if(taxMode.equals("doc") && docTaxes.size() == 0)
        {
            // Runs only while docTaxes is empty, so once rebuilt or added by the user the entries
            // are not duplicated on later refreshes; after a mode switch clears docTaxes, they are
            // rebuilt from the stored bill amounts.
            double tax_1_amount = 0.0, tax_2_amount = 0.0, tax_3_amount = 0.0, subtotal_3 = 0.0;
            subtotal_3 = AppUtils.itemsTotal(items);
            // Each amount keeps only digits and dots; an empty result leaves that slot out.
            if(!taxAmount1.trim().replaceAll("[^.0-9]", "").equals(""))
            {
                tax_1_amount = Double.parseDouble(taxAmount1.trim().replaceAll("[^.0-9]", ""));
            }
            if(!taxAmount2.trim().replaceAll("[^.0-9]", "").equals(""))
            {
                tax_2_amount = Double.parseDouble(taxAmount2.trim().replaceAll("[^.0-9]", ""));
            }
            if(!taxAmount3.trim().replaceAll("[^.0-9]", "").equals(""))
            {
                tax_3_amount = Double.parseDouble(taxAmount3.trim().replaceAll("[^.0-9]", ""));
            }
            if(taxAmount1.replaceAll("[^.0-9]", "").equals("") == false)
            {
                // The rate is the amount as a percent of the items total with one decimal place;
                // e.g. 180 on a total of 1000 gives 18, and a "GST@18" label keeps only "GST".
                String taxTypeForFTX = headerTax1.replaceAll("[^A-Za-z]", "");
                String taxRateForFTX = AppUtils.formatDecimal((tax_1_amount *100.0)/ subtotal_3,1);
                String taxAmountForFTX = AppUtils.formatAmountText(taxAmount1.replaceAll("[^.0-9]", ""));
                TaxEntry newTax = new TaxEntry(taxTypeForFTX, taxRateForFTX, taxAmountForFTX);
                docTaxes.add(newTax);
            }
            if(taxAmount2.replaceAll("[^.0-9]", "").equals("") == false)
            {
                String taxTypeForFTX = headerTax2.replaceAll("[^A-Za-z]","");
                String taxRateForFTX = AppUtils.formatDecimal((tax_2_amount *100.0)/ subtotal_3, 1);
                String taxAmountForFTX = AppUtils.formatAmountText(taxAmount2.replaceAll("[^.0-9]", ""));
                TaxEntry newTax = new TaxEntry(taxTypeForFTX, taxRateForFTX, taxAmountForFTX);
                docTaxes.add(newTax);
            }
            if(taxAmount3.replaceAll("[^.0-9]", "").equals("") == false)
            {
                String taxTypeForFTX = headerTax3.replaceAll("[^A-Za-z]","");
                String taxRateForFTX = AppUtils.formatDecimal((tax_3_amount *100.0)/ subtotal_3,1);
                String taxAmountForFTX = AppUtils.formatAmountText(taxAmount3.replaceAll("[^.0-9]", ""));
                TaxEntry newTax = new TaxEntry(taxTypeForFTX, taxRateForFTX, taxAmountForFTX);
                docTaxes.add(newTax);
            }
        }

        refreshTotals();
    }
    /**
     * Recomputes subtotal, taxes, discount and total from the stored lines and shows or hides the
     * subtotal, discount and tax sections. Each line adds quantity times price less its own
     * percent discount. Taxes come from computeTaxTotal in prd mode or calculateDocTaxes in doc
     * mode, and the document discount is taken from the taxed total.
     */
    @SuppressLint("SetTextI18n")
    private void refreshTotals()
    {
        InvoiceItemStore itemRepository = new InvoiceItemStore();
        if(taxMode.equals("doc"))
        {
            docWiseTaxLayout.setVisibility(View.VISIBLE);
            itemWiseTaxLayout.setVisibility(View.GONE);
        }
        if(taxMode.equals("prd"))
        {
            docWiseTaxLayout.setVisibility(View.GONE);
            itemWiseTaxLayout.setVisibility(View.VISIBLE);
        }
        double subtotalTax = 0.0;
        double subtotalValue = 0.0;
        double total = 0.0;
        double discount = 0.0;
        double disc_amt = 0.0;
        List<InvoiceItem> items_1 = new ArrayList<>();
        // Reads the lines from the item store, not from the items field, so it always reflects
        // what the dialogs last saved.
        if(getSharedPreferences("MInvItem", MODE_PRIVATE).contains("inv_item"))
        {
            SharedPreferences prefs1 = getSharedPreferences("MInvItem", MODE_PRIVATE);
            String itemsString = prefs1.getString("inv_item", "");
            if(!itemsString.isEmpty())
            {
                items_1 = new ArrayList<>(itemRepository.load(NUBillPurchase.this));
            }
        }
        for (InvoiceItem item : items_1)
        {
            double itemTotal = 0.0;
            // Example: quantity 2, price 50 and discount 10 add 100 to the subtotal and 10 to
            // subtotalTax, so the line contributes 90. A line with no quantity or price adds 0.
            if(!item.getQuantity().replaceAll("[^.0-9]", "").isEmpty() && !item.getPrice().replaceAll("[^.0-9]", "").isEmpty())
            {
                try {
                    itemTotal = Double.parseDouble(item.getQuantity().replaceAll("[^.0-9]", "")) * Double.parseDouble(item.getPrice().replaceAll("[^.0-9]", ""));
                } catch (NumberFormatException e) {
                    // A value that still fails to parse after stripping skips the whole line,
                    // discount included.
                    continue;
                }
            }
            subtotalValue += itemTotal;
            if(!item.getDiscount().replaceAll("[^.0-9]", "").isEmpty())
            {
                subtotalTax += (itemTotal * Double.valueOf(item.getDiscount().replaceAll("[^.0-9]", ""))) / 100.0;
            }
        }
        // subtotalTax holds the summed per-line discount amounts, which are subtracted here.
        subtotalValue = subtotalValue - subtotalTax;
        // A zero subtotal hides the subtotal and the document discount controls.
        if(subtotalValue != 0.0)
        {
            subtotalLayout.setVisibility(View.VISIBLE);
            docDiscountLayout.setVisibility(View.VISIBLE);
            subtotalView.setText(""+AppUtils.formatAmount(subtotalValue));
        } else
        {
            subtotalLayout.setVisibility(View.GONE);
            docDiscountLayout.setVisibility(View.GONE);
            subtotalView.setText(""+AppUtils.formatAmount(subtotalValue));
        }
        // With no subtotal both tax sections are hidden in either mode.
        if(taxMode.equals("doc") && subtotalValue != 0.0)
        {
            docWiseTaxLayout.setVisibility(View.VISIBLE);
            itemWiseTaxLayout.setVisibility(View.GONE);
        }
        else if(taxMode.equals("doc") && subtotalValue == 0.0)
        {
            docWiseTaxLayout.setVisibility(View.GONE);
            itemWiseTaxLayout.setVisibility(View.GONE);
        }
        else if(taxMode.equals("prd") && subtotalValue != 0.0)
        {
            itemWiseTaxLayout.setVisibility(View.VISIBLE);
            docWiseTaxLayout.setVisibility(View.GONE);
        }
        else if(taxMode.equals("prd") && subtotalValue == 0.0)
        {
            itemWiseTaxLayout.setVisibility(View.GONE);
            docWiseTaxLayout.setVisibility(View.GONE);
        }
        if(taxMode.equals("prd"))
        {
            // Per-line taxes are added on top of the discounted subtotal; calculateDocTaxes reads
            // subtotalView, which was set just above.
            total = computeTaxTotal() + subtotalValue;
        }
        if(taxMode.equals("doc"))
        {
            total = calculateDocTaxes(docTaxes) + subtotalValue;
        }
        // The discount applies to the taxed total and only when a mode is chosen; e.g. subtotal 90
        // plus tax 16.2 gives 106.2, and 10 percent takes 10.62, leaving 95.58.
        String discount_1 = et_dw_discount.getText().toString().trim();
        if(total != 0.0 && discount_1.replaceAll("[^.0-9]", "").length() > 0)
        {
            double discount_2 = Double.parseDouble(discount_1.replaceAll("[^.0-9]", ""));
            if(discountMode.equals("pWise"))
            {
                disc_amt = (total * discount_2) / 100.0;
                tv_dw_discount.setText(""+ AppUtils.formatAmount(disc_amt));
            }
            if(discountMode.equals("aWise"))
            {
                tv_dw_discount.setText(""+AppUtils.formatAmount(discount_2));
                disc_amt = discount_2;
            }
        }
        // With a zero total the discount is skipped, so discount here equals total.
        discount = total - disc_amt;
        totalLayout.setVisibility(View.VISIBLE);
        totalView.setVisibility(View.VISIBLE);
        // Setting the total fires the total watcher, which resets an amount discount that pushed
        // the total below zero.
        totalView.setText(""+AppUtils.formatAmount(discount));
    }
    /**
     * Adds the raw amount of every per-line tax entry, across all lines and tax names.
     */
    private double sumTaxValues(List<TaxItem> taxItems)
    {
        double sum = 0.0;
        for (TaxItem item : taxItems)
        {
            sum += Double.valueOf(item.getAmount());
        }
        return sum;
    }
    /**
     * Reloads the per-line taxes, groups them into one display row per tax name with its rate and
     * summed amount, and returns the sum of all raw tax amounts for the total. Example: two lines
     * each with a 9 percent tax named "CGST" and amounts 9 and 4.5 give one row with rate 9 and
     * amount 13.5 before formatting, and add 13.5 to the total.
     */
    @SuppressLint("SetTextI18n")
    private double computeTaxTotal()
    {
        List<TaxItem> taxes = new ArrayList<>();
        // The display rows are cleared first so repeated refreshes do not stack duplicates.
        taxItems.clear();
        TaxStore storage = new TaxStore();
        if(getSharedPreferences("MInvTax", MODE_PRIVATE).contains("inv_tax"))
        {
            SharedPreferences prefs = getSharedPreferences("MInvTax", MODE_PRIVATE);
            String itemsString = prefs.getString("inv_tax", "");
            if(!itemsString.isEmpty())
            {
                taxes = new ArrayList<> (storage.load(NUBillPurchase.this));
                List<String> distinctTaxes = distinctTaxNames(taxes);
                for (String tax : distinctTaxes)
                {
                    String taxRate = taxRateFor(tax, taxes);
                    String totalTaxAmount = sumTaxAmount(tax, taxes);
                    taxItems.add(new ProductTax(tax, taxRate, totalTaxAmount));
                }
                taxAdapter = new ProductTaxAdapter(NUBillPurchase.this, taxItems);
                taxRecyclerView.setAdapter(taxAdapter);
            }
        }

        // Returns 0.0 when the store is empty, since taxes is still the empty list.
        return sumTaxValues(taxes);
    }
    /**
     * Recomputes each document tax amount as subtotal times rate over 100, writes the updated
     * entries back into the passed list, shows them and returns their sum. Because refreshTotals
     * passes docTaxes itself, the amounts saveandcontinue later sends are the ones computed here.
     */
    private double calculateDocTaxes(List<TaxEntry> taxes)
    {
        String subtotal_3 = "0";
        double item_tax_total = 0.0;
        // Stripping everything but digits and dots turns a formatted "1,000.00" into "1000.00"; an
        // empty view counts as "0".
        if(!subtotalView.getText().toString().trim().replaceAll("[^.0-9]", "").equals(""))
        {
            subtotal_3 = subtotalView.getText().toString().trim().replaceAll("[^.0-9]", "");
        }
        for (int i = 0; i < taxes.size(); i++)
        {
            TaxEntry current = taxes.get(i);
            String taxType = current.getName();
            String taxRate = current.getRate();
            // Example: subtotal 1000 and rate 18 give 180.
            double amount = (Double.valueOf(subtotal_3) * Double.valueOf(taxRate)) /100.0;
            TaxEntry updated = new TaxEntry(taxType, taxRate, AppUtils.formatAmount(amount));
            taxes.set(i, updated);
            item_tax_total += amount;
        }
        docTaxAdapter = new TaxAdapter(taxes, NUBillPurchase.this);
        docTaxList.setAdapter(docTaxAdapter);
        return item_tax_total;
    }
    /**
     * Any price, quantity or amount edit on a line recomputes all totals; the passed values are
     * not used here.
     */
    @Override
    public void onItemValuesChanged(String price, String quantity, String amount)
    {
        refreshTotals();

    }
    /**
     * Collects tax names through a HashSet, so duplicates collapse but the resulting order is not
     * the order in which the taxes were added.
     */
    public ArrayList<String> distinctTaxNames(List<TaxItem> taxes)
    {
        List<String> fullList = new ArrayList<>();
        for (TaxItem item : taxes)
        {
            fullList.add(item.getName());
        }
        HashSet<String> uniqueSet = new HashSet<>(fullList);
        return new ArrayList<>(uniqueSet);
    }
    /**
     * Sums the amounts of every entry whose trimmed name matches, and returns the sum formatted as
     * an amount.
     */
    private String sumTaxAmount(String targetType, List<TaxItem> taxes)
    {
        Double sum = 0.0;
        for (TaxItem item : taxes)
        {
            if (item.getName().trim().equals(targetType.trim()))
            {
                sum = sum + Double.valueOf(item.getAmount());
            }
        }
        return AppUtils.formatAmount(sum);
    }
    /**
     * If entries with the same name carry different rates, the last matching one is shown; a name
     * with no match gives 0.
     */
    private String taxRateFor(String targetType, List<TaxItem> taxes)
    {
        Double target = 0.0;
        for (TaxItem item : taxes)
        {
            if (item.getName().trim().equals(targetType.trim()))
            {
                target = Double.valueOf(item.getRate());
            }
        }
        return AppUtils.formatAmount(target);
    }
    /**
     * Copies the order's lines into the item store for a new bill against that order, then
     * refreshes the list and totals. The raw query serves only as an existence check; the lines
     * themselves come from the database helper.
     */
    @SuppressLint("SetTextI18n")
    private void loadPoItems(String poID)
    {
        InvoiceItemStore itemRepo = new InvoiceItemStore();
        SQLiteDatabase dB = dbHelper.getWritableDatabase();

        final Cursor cursor = dB.rawQuery("SELECT * FROM po_item WHERE po_id = ?", new String[]{poID});

        // The check cursor is closed before the lines are fetched, and an order with no lines
        // leaves the store empty.
        if ((cursor != null) && (cursor.getCount() > 0))
        {
            cursor.close();

            List<PurchaseOrderItem> dbItems = new ArrayList<> (dbHelper.getPoItems(poID));

            for( int i = 0; i < dbItems.size(); i++)
            {
                PurchaseOrderItem item = dbItems.get(i);
                // Each line gets its 1-based position, the quantity still to be billed on the order
                // line (po_item_r_quty) as both stock and bill quantity, no discount, and the order
                // line id. saveItemsAndNavigate needs that id to write the remaining quantity back,
                // so a second bill against the order starts from what the first one left.
                String purchId = "" + (i+1);
                InvoiceItem itemData = new InvoiceItem(purchId, item.getName(), item.getCode(), item.getUnit(),
                        item.getId(), item.getRemainingQuantity(), item.getRemainingQuantity(), item.getPrice(), "", currentScreen);
                itemRepo.add(NUBillPurchase.this,itemData);
            }
        }
        // Refreshes even when nothing was added, so the list and totals reflect the empty store.
        refreshItemList();
    }
    /**
     * Rebuilds the lines and their taxes for an edited bill that was raised against an order. Each
     * line is matched to its order line by name to recover the order line id and the quantity
     * still open on the order. Taxes are loaded for every line regardless of mode, and the tax
     * mode is decided afterwards from the bill's stored header taxes.
     */
    @SuppressLint({"SetTextI18n", "Range"})
    private void loadPoLinkedItems(String billId, String poId)
    {
        TaxStore taxStore = new TaxStore();
        InvoiceItemStore itemRepo = new InvoiceItemStore();
        SQLiteDatabase dB1 = dbHelper.getWritableDatabase();
        final Cursor cursor1 = dB1.rawQuery("SELECT * FROM bp_item WHERE bp_id = ?", new String[]{billId});
        if ((cursor1 != null) && (cursor1.getCount() > 0))
        {
            cursor1.close();
            List<BillItem> dbItems = new ArrayList<>(dbHelper.getBillItems(billId));
            for( int i = 0; i < dbItems.size(); i++)
            {
                BillItem item = dbItems.get(i);
                String purchId = "" + (i+1);
                String itemName_1 = item.getName();
                String quantity = item.getQuantity().replaceAll("[^.0-9]", "");
                String countCodeR = "";
                String poItemQuty = "";
                double actualStock = 0.0;
                // When several order lines share the item name, the first row returned is used.
                Cursor temp4 = dbHelper.getPoItem(itemName_1, poId);
                if ((temp4 != null) && (temp4.getCount() > 0))
                {
                    temp4.moveToNext();
                    countCodeR = temp4.getString(temp4.getColumnIndex("id"));
                    poItemQuty = temp4.getString(temp4.getColumnIndex("po_item_r_quty"));
                    poItemQuty = poItemQuty.replaceAll("[^.0-9]", "");
                    temp4.close();
                }
                if((!quantity.equals("") && !poItemQuty.equals("")))
                {
                    // This bill's quantity is added back to what is still open on the order, so
                    // the line offers the full quantity available to this bill. Example: 3 still
                    // open after this bill took 7 gives a stock of 10, and billing 8 on save
                    // leaves 2 open.
                    actualStock = (Double.parseDouble(poItemQuty) + Double.parseDouble(quantity));
                }
                String arrived_Q_str = String.valueOf(actualStock);
                InvoiceItem itemData = new InvoiceItem(purchId, itemName_1, item.getCode(), item.getUnit(), countCodeR,
                        arrived_Q_str, quantity, item.getPrice(), item.getDiscount(), currentScreen);
                itemRepo.add(NUBillPurchase.this,itemData);
                List<ProductTax> taxItems = new ArrayList<>(dbHelper.getBillItemTaxes(billId,item.getId()));
                for (ProductTax tax : taxItems)
                {
                    TaxItem taxEntry = new TaxItem(purchId, itemName_1, tax.getName(), tax.getRate(), tax.getAmount());
                    taxStore.add(NUBillPurchase.this, taxEntry);
                }
            }
        }
        // Called from loadBill after the header taxes were read, so their presence decides doc
        // mode.
        if(headerTax1.equals("") && headerTax2.equals("") && headerTax3.equals(""))
        {
            taxMode = "prd";
        }
        else
        {
            taxMode = "doc";
        }
        refreshItemList();
    }
    /**
     * Starts a new bill from a purchase order: copies the order number into the disabled PO/SO
     * field, shows the order's vendor, copies the delivery fields and flag, switches the screen
     * tag to "NBPPo" and loads the order's lines. An unknown order id leaves the PO/SO field
     * empty.
     */
    @SuppressLint("Range")
    private void loadPurchaseOrder(String poID)
    {
        Cursor temp = dbHelper.getPurchaseOrder(poID);
        if ((temp != null) && (temp.getCount() > 0))
        {
            temp.moveToNext();
            poVendorId = temp.getString(temp.getColumnIndex("ven_id"));
            poNumber = temp.getString(temp.getColumnIndex("po_num"));
            poShowDelivery = temp.getString(temp.getColumnIndex("po_show_delivery"));
            poDeliveryNote = temp.getString(temp.getColumnIndex("po_del_note"));
            poPaymentTerms = temp.getString(temp.getColumnIndex("po_mode_terms_payment"));
            poSupplierRef = temp.getString(temp.getColumnIndex("po_suppl_ref"));
            poOtherRef = temp.getString(temp.getColumnIndex("po_other_ref"));
            poOrderNumber = temp.getString(temp.getColumnIndex("po_order_no"));
            poOrderDate = temp.getString(temp.getColumnIndex("po_order_date"));
            poDespatchDocNo = temp.getString(temp.getColumnIndex("po_desp_doc_no"));
            poDespatchDocDate = temp.getString(temp.getColumnIndex("po_desp_doc_date"));
            poDespatchThrough = temp.getString(temp.getColumnIndex("po_desp_through"));
            poDestination = temp.getString(temp.getColumnIndex("po_desp_destination"));
            poFlightNo = temp.getString(temp.getColumnIndex("po_ves_flig_no"));
            poPlaceOfReceipt = temp.getString(temp.getColumnIndex("po_place_receipt_shipper"));
            poPortOfLoading = temp.getString(temp.getColumnIndex("po_city_port_landing"));
            poPortOfDischarge = temp.getString(temp.getColumnIndex("po_city_port_discharge"));
            poDeliveryTerms = temp.getString(temp.getColumnIndex("po_delv_term"));
        }
        if(temp != null)
        {
            temp.close();
        }
        // The field is disabled so the order number stays the one the bill is linked to.
        poSoNumberInput.setText(poNumber);
        poSoNumberInput.setEnabled(false);

        newVendorLayout.setVisibility(View.GONE);
        vendorDetailsLayout.setVisibility(View.VISIBLE);
        vendorId = poVendorId;
        loadVendor(vendorId);
        if(poDeliveryNote != null)
        {
            deliveryNoteInput.setText(poDeliveryNote);
        }
        if(poPaymentTerms != null)
        {
            paymentModeInput.setText(poPaymentTerms);
        }
        if(poSupplierRef != null)
        {
            supplierRefInput.setText(poSupplierRef);
        }
        if(poOtherRef != null)
        {
            otherRefInput.setText(poOtherRef);
        }
        if(poOrderNumber != null)
        {
            buyerOrderNoInput.setText(poOrderNumber);
        }
        if(poOrderDate != null)
        {
            buyerOrderDateInput.setText(poOrderDate);
        }
        if(poDespatchDocNo != null)
        {
            despatchDocNoInput.setText(poDespatchDocNo);
        }
        if(poDespatchDocDate != null)
        {
            despatchDocDateInput.setText(poDespatchDocDate);
        }
        if(poDespatchThrough != null)
        {
            despatchThroughInput.setText(poDespatchThrough);
        }
        if(poDestination != null)
        {
            destinationInput.setText(poDestination);
        }
        if(poFlightNo != null)
        {
            vesselFlightInput.setText(poFlightNo);
        }
        if(poPlaceOfReceipt != null)
        {
            placeOfReceiptInput.setText(poPlaceOfReceipt);
        }
        if(poPortOfLoading != null)
        {
            portLoadingInput.setText(poPortOfLoading);
        }
        if(poPortOfDischarge != null)
        {
            portDischargeInput.setText(poPortOfDischarge);
        }
        if(poDeliveryTerms != null)
        {
            deliveryTermsInput.setText(poDeliveryTerms);
        }

        if(poShowDelivery != null)
        {
            showDeliveryFlag = poShowDelivery;
        }
        if(showDeliveryFlag.equals("1"))
        {
            deliveryDetailsSwitch.setChecked(true);
            deliveryLayout.setVisibility(View.VISIBLE);
        }
        // The tag must change before loadPoItems, since each new line is created with the current
        // tag.
        currentScreen = "NBPPo";
        loadPoItems(poID);
    }
    /**
     * Rebuilds the lines of an edited bill that is not tied to an order. The tax mode is decided
     * first because per-line taxes are copied into the tax store only in prd mode; in doc mode
     * refreshItemList rebuilds the document taxes from the stored header amounts instead.
     */
    private void loadItemsFromDb(String billId)
    {
        if(headerTax1.equals("") && headerTax2.equals("") && headerTax3.equals(""))
        {
            taxMode = "prd";
        }
        else
        {
            taxMode = "doc";
        }
        TaxStore taxStore = new TaxStore();
        InvoiceItemStore itemRepo = new InvoiceItemStore();
        SQLiteDatabase dB = dbHelper.getWritableDatabase();
        final Cursor cursor = dB.rawQuery("SELECT * FROM bp_item WHERE bp_id = ?", new String[]{billId});
        if ((cursor != null) && (cursor.getCount() > 0))
        {
            cursor.close();
            List<BillItem> dbItems = new ArrayList<> (dbHelper.getBillItems(billId));
            for( int i = 0; i < dbItems.size(); i++)
            {
                BillItem item = dbItems.get(i);
                // The 1-based position ties each line to its taxes through the item index stored
                // in TaxItem.
                String purchId = "" + (i+1);
                // These lines have no stock quantity or order line id, so saving them writes
                // nothing back to an order.
                InvoiceItem itemData = new InvoiceItem(purchId, item.getName(), item.getCode(), item.getUnit(),
                        "", "", item.getQuantity(), item.getPrice(), item.getDiscount(), currentScreen);
                itemRepo.add(NUBillPurchase.this,itemData);
                if(taxMode.equals("prd"))
                {
                    List<ProductTax> taxItems = new ArrayList<> (dbHelper.getBillItemTaxes(billId, item.getId()));
                    for (ProductTax tax : taxItems)
                    {
                        TaxItem taxEntry = new TaxItem(purchId, item.getName(), tax.getName(), tax.getRate(), tax.getAmount());
                        taxStore.add(NUBillPurchase.this, taxEntry);
                    }
                }
            }
        }
        refreshItemList();
    }
    /**
     * Reads a vendor record and fills the vendor lines. Name parts and address parts are joined
     * only when present, and each line with no value is cleared and hidden.
     */
    @SuppressLint({"SetTextI18n", "Range"})
    private void loadVendor(String vendorId_1)
    {
        String vencustGST = "", vencustName = "", vencustEmail = "", vencustMobile = "", vencustFName = "", vencustLName = "", vencustAddLine1 = "",  vencustAddLine2 = "", vencustAddLocality = "", vencustCity = "",  vencustZipCode = "",  vencustCountry = "", vencustState = "",  vencustWebsite = "";

        Cursor temp = dbHelper.getClient(vendorId_1);
        if ((temp != null) && (temp.getCount() > 0))
        {
            temp.moveToNext();
            vencustGST = temp.getString(temp.getColumnIndex("c_gst_tax_num"));
            vencustName = temp.getString(temp.getColumnIndex("c_name"));
            vencustEmail = temp.getString(temp.getColumnIndex("c_email"));
            temp.getString(temp.getColumnIndex("c_phone"));
            vencustMobile = temp.getString(temp.getColumnIndex("c_mobile"));
            vencustFName = temp.getString(temp.getColumnIndex("c_fname"));
            vencustLName = temp.getString(temp.getColumnIndex("c_lname"));
            vencustAddLine1 = temp.getString(temp.getColumnIndex("c_addr_line_1"));
            vencustAddLine2 = temp.getString(temp.getColumnIndex("c_addr_ine_2"));
            vencustAddLocality = temp.getString(temp.getColumnIndex("c_addr_locality"));
            vencustCity = temp.getString(temp.getColumnIndex("c_addr_city"));
            vencustZipCode = temp.getString(temp.getColumnIndex("c_addr_zipcode"));
            vencustCountry = temp.getString(temp.getColumnIndex("c_addr_country"));
            vencustState = temp.getString(temp.getColumnIndex("c_addr_state"));
            vencustWebsite = temp.getString(temp.getColumnIndex("c_website"));
        }
        if(temp != null)
        {
            temp.close();
        }
        // A vendor with only a last name gets a leading space, e.g. " Smith".
        String vencustFullName = "";
        if(!vencustFName.isEmpty())
        {
            vencustFullName = vencustFName;
        }
        if(!vencustLName.isEmpty())
        {
            vencustFullName = vencustFullName +" "+ vencustLName;
        }

        String venCustAddFl = "";
        if(!vencustAddLine1.isEmpty())
        {
            venCustAddFl = vencustAddLine1;
        }
        if(!vencustAddLine2.isEmpty())
        {
            venCustAddFl = venCustAddFl + ", " + vencustAddLine2;
        }
        if(!vencustAddLocality.isEmpty())
        {
            venCustAddFl = venCustAddFl + ", " + vencustAddLocality;
        }
        // Example: city "Springfield", state "North" and zip "12345" give "Springfield, North -
        // 12345", the same shape as the company block.
        String venCustAddSl = "";
        if(!vencustCity.isEmpty())
        {
            venCustAddSl = vencustCity;
        }
        if(!vencustState.isEmpty())
        {
            venCustAddSl = venCustAddSl + ", " + vencustState;
        }
        if(!vencustZipCode.isEmpty())
        {
            venCustAddSl = venCustAddSl + " - " + vencustZipCode;
        }
        // The vendor name view is what saveandcontinue checks to decide whether a vendor was
        // chosen.
        if(!vencustName.isEmpty())
        {
            vendorNameView.setText(vencustName);
            vendorNameView.setVisibility(View.VISIBLE);
        }
        else
        {
            vendorNameView.setText("");
            vendorNameView.setVisibility(View.GONE);
        }
        // The tax line is set only when a country is also present. A country named "ind" or
        // starting with "india" gets the GST label, others the generic tax label. A tax number of
        // "0" counts as none, as for the company.
        if(vencustGST.isEmpty() != true && vencustGST.equals("0") != true)
        {
            {
                if (vencustCountry.isEmpty() != true)
                {
                    if (vencustCountry.toLowerCase().matches("ind(ia.*)?"))
                    {
                        vendorLine2.setText(getString(R.string.pro_common_gst) + " " + vencustGST);
                        vendorLine2.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        vendorLine2.setText(getString(R.string.pro_common_tax) + " " + vencustGST);
                        vendorLine2.setVisibility(View.VISIBLE);
                    }
                }
            }

        }
        else
        {
            vendorLine2.setText("");
            vendorLine2.setVisibility(View.GONE);
        }
        if(!vencustFullName.isEmpty())
        {
            vendorLine3.setText(vencustFullName);
            vendorLine3.setVisibility(View.VISIBLE);
        }
        else
        {
            vendorLine3.setText("");
            vendorLine3.setVisibility(View.GONE);
        }
        if(!venCustAddFl.isEmpty())
        {
            vendorLine4.setText(venCustAddFl);
            vendorLine4.setVisibility(View.VISIBLE);
        }
        else
        {
            vendorLine4.setText("");
            vendorLine4.setVisibility(View.GONE);
        }
        if(!venCustAddSl.isEmpty())
        {
            vendorLine5.setText(venCustAddSl);
            vendorLine5.setVisibility(View.VISIBLE);
        }
        else
        {
            vendorLine5.setText("");
            vendorLine5.setVisibility(View.GONE);
        }
        if(!vencustMobile.isEmpty())
        {
            vendorLine6.setVisibility(View.VISIBLE);
            vendorLine6.setText(getString(R.string.pro_common_mobile)+" "+vencustMobile);
        }
        else
        {
            vendorLine6.setText("");
            vendorLine6.setVisibility(View.GONE);
        }
        if(!vencustEmail.isEmpty())
        {
            vendorLine7.setVisibility(View.VISIBLE);
            vendorLine7.setText(vencustEmail);
        }
        else
        {
            vendorLine7.setText("");
            vendorLine7.setVisibility(View.GONE);
        }
        if(!vencustWebsite.isEmpty())
        {
            vendorLine8.setVisibility(View.VISIBLE);
            vendorLine8.setText(vencustWebsite);
        }
        else
        {
            vendorLine8.setText("");
            vendorLine8.setVisibility(View.GONE);
        }
    }
    /**
     * Copies the form into the *Value fields, validates it and, when valid, hides the keyboard and
     * hands over to buildProductDetails. The checks run in this order: date, due date, vendor
     * name, at least one line in items, currency. The first failure shows its toast and stops the
     * save.
     */
    public void saveandcontinue(View view)
    {
        companyIdValue = companyId;
        vendorIdValue = vendorId;

        // With no newly picked image the stored image bytes are re-encoded so an update keeps the
        // image; with neither, imageValue stays empty and no b_image parameter is sent.
        if(imageData.equals("") && imageBytes != null)
        {
            Bitmap decodedByte = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            imageValue = attachmentHelper.encodeBitmap(decodedByte);
        }
        else
        {
            imageValue = imageData;
        }
        headerValue = billHeaderView.getText().toString().trim();
        numberValue = billNumberInput.getText().toString().trim();
        posoNumberValue = poSoNumberInput.getText().toString().trim();
        dateValue = dateView.getText().toString().trim();
        dueDateValue = dueDateView.getText().toString().trim();
        // Document taxes fill at most three slots, each as "type@rate" plus its amount.
        // onTaxAction never lets more than three in. Example: GST at rate 18 becomes "GST@18".
        if(docTaxes.size() == 1)
        {
            // With no document taxes (prd mode) the six gst fields keep their "" values.
            TaxEntry tax0 = docTaxes.get(0);
            gst1Value = tax0.getName()+"@"+tax0.getRate();
            tgst1Value =tax0.getAmount();
        }
        else if(docTaxes.size() == 2)
        {
            TaxEntry tax0 = docTaxes.get(0);
            gst1Value = tax0.getName()+"@"+tax0.getRate();
            tgst1Value =tax0.getAmount();
            TaxEntry tax1 = docTaxes.get(1);
            gst2Value = tax1.getName()+"@"+tax1.getRate();
            tgst2Value =tax1.getAmount();
        }
        else  if(docTaxes.size() == 3)
        {
            TaxEntry tax0 = docTaxes.get(0);
            gst1Value = tax0.getName()+"@"+tax0.getRate();
            tgst1Value =tax0.getAmount();
            TaxEntry tax1 = docTaxes.get(1);
            gst2Value = tax1.getName()+"@"+tax1.getRate();
            tgst2Value =tax1.getAmount();
            TaxEntry tax2 = docTaxes.get(2);
            gst3Value = tax2.getName()+"@"+tax2.getRate();
            tgst3Value =tax2.getAmount();
        }
        // The total is sent as the displayed, formatted text.
        totalValue = totalView.getText().toString().trim();
        currencyValue = selectedCurrency;
        dateFormatValue = dateFormat;

        // Only the active mode's discount field is filled; with no mode chosen neither is sent
        // with a value.
        if(discountMode.equals("pWise"))
        {
            discountPercentValue = et_dw_discount.getText().toString();
        }
        if(discountMode.equals("aWise"))
        {
            discountAmountValue = et_dw_discount.getText().toString();
        }
        bankValue = bankDetailsInput.getText().toString().trim();
        termsValue = termsInput.getText().toString().trim();
        showDeliveryValue = showDeliveryFlag;
        deliveryNoteValue = deliveryNoteInput.getText().toString().trim();
        paymentModeValue = paymentModeInput.getText().toString().trim();
        supplierRefValue = supplierRefInput.getText().toString().trim();
        otherRefValue = otherRefInput.getText().toString().trim();
        buyerOrderNoValue = buyerOrderNoInput.getText().toString().trim();
        buyerOrderDateValue = buyerOrderDateInput.getText().toString().trim();
        despatchDocNoValue = despatchDocNoInput.getText().toString().trim();
        despatchDocDateValue = despatchDocDateInput.getText().toString().trim();
        despatchThroughValue = despatchThroughInput.getText().toString().trim();
        destinationValue = destinationInput.getText().toString().trim();
        flightNoValue = vesselFlightInput.getText().toString().trim();
        placeOfReceiptValue = placeOfReceiptInput.getText().toString().trim();
        portLoadingValue = portLoadingInput.getText().toString().trim();
        portDischargeValue = portDischargeInput.getText().toString().trim();
        deliveryTermsValue = deliveryTermsInput.getText().toString().trim();
        showBankValue = showBankFlag;
        showNotesValue = showTermsFlag;
        stockableValue = stockableFlag;
        if(dateValue.isEmpty())
        {
            ToastHelper.makeToast(this, getString(R.string.pro_bp_fdate), ToastHelper.DEFAULT_DURATION, 3).show();
        }
        else if(dueDateValue.isEmpty())
        {
            ToastHelper.makeToast(this, getString(R.string.pro_bp_fpdate), ToastHelper.DEFAULT_DURATION, 3).show();
        }
        else if(vendorNameView.getText().toString().trim().isEmpty())
        {
            ToastHelper.makeToast(this, getString(R.string.pro_ieqbpp_fvendor), ToastHelper.DEFAULT_DURATION, 3).show();
        }
        else if(items.size() < 1)
        {
            ToastHelper.makeToast(this, getString(R.string.pro_ieqbpp_fitem), ToastHelper.DEFAULT_DURATION, 3).show();
        }
        else if(currencyValue.equals(""))
        {
            ToastHelper.makeToast(this, getString(R.string.pro_ieqbpp_fcurrency), ToastHelper.DEFAULT_DURATION, 3).show();
            // Moves focus onto the currency spinner so the user sees which field is missing.
            currencySpinner.setFocusable(false);
            currencySpinner.setFocusableInTouchMode(true);
            currencySpinner.requestFocus();
        }
        else
        {
            hideKeyboard();
            buildProductDetails();
        }
    }
    /**
     * Serialises the stored lines into productDetails and starts the upload with the same list.
     * Each line becomes "name~code~quantity~price~unit~discount~taxes|", with name, code and unit
     * passed through escapeText. Example: a line "Bolt" with code "B1", quantity 4, price 2.5,
     * unit "pcs", no discount and no taxes gives "Bolt~B1~4~2.5~pcs~~{,|".
     */
    private void buildProductDetails()
    {
        InvoiceItemStore itemRepo = new InvoiceItemStore();
        // The lines come from the store, so the local field items is not what is sent.
        List<InvoiceItem> items = new ArrayList<> (itemRepo.load(NUBillPurchase.this));
        StringBuilder productDetailsBuilder = new StringBuilder();
        for( int i = 0; i < items.size(); i++)
        {
            InvoiceItem item = items.get(i);
            String itemName = AppUtils.escapeText(item.getName());
            String code = AppUtils.escapeText(item.getCode());
            String quantity = item.getQuantity();
            String price = item.getPrice();
            String unit = AppUtils.escapeText(item.getUnit());
            String discountRate = item.getDiscount();
            // The 1-based position must match the item index stored with each TaxItem, which the
            // loaders and onItemNameEntered assign the same way.
            String taxIndex = "" + (i+1);
            String taxIndexString = buildTaxIndexString(taxIndex);
            // An empty name is sent as "N/A".
            if(itemName.isEmpty()) { itemName = "N/A"; }
            productDetailsBuilder = productDetailsBuilder.append("").append(itemName).append("~").append(code)
                    .append("~").append(quantity).append("~").append(price)
                    .append("~").append(unit).append("~").append(discountRate)
                    .append("~").append(taxIndexString).append("|");
        }
        productDetails = "" + productDetailsBuilder;
        submitBill(items);
    }
    /**
     * A vendor chosen in the picker replaces the shown vendor; vendorId is what the next save
     * sends.
     */
    @Override
    public void onClientSelected(String value)
    {
        newVendorLayout.setVisibility(View.GONE);
        vendorDetailsLayout.setVisibility(View.VISIBLE);
        loadVendor(value);
        vendorId = value;
    }
    /**
     * The string stored here takes precedence over the stored image bytes at the next save.
     */
    @Override
    public void onFileSelected(String imageString)
    {
        imageData = imageString;
    }
    /**
     * Applies edited settings: a change of tax mode first drops all per-line taxes and document
     * taxes, since neither kind carries over to the other mode. It then updates the number format
     * and headings, redraws the number preview and reloads the list, which in doc mode rebuilds
     * document taxes from a loaded bill's stored amounts.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onSettingsChanged(String suffix, String prefix, String separator, String codeTitle, String itemsTitle, String unitTitle, String priceTitle, String amountTitle, String taxType)
    {
        if(taxMode.equals(taxType) != true)
        {
            SharedPreferences.Editor editor = getSharedPreferences("MInvTax", MODE_PRIVATE).edit();
            editor.clear();
            editor.apply();
            docTaxes = new ArrayList<>();
        }

        numberSuffix = suffix;
        numberPrefix = prefix;
        numberSeparator = separator;
        codeHeading = codeTitle;
        itemsHeading = itemsTitle;
        unitHeading = unitTitle;
        priceHeading = priceTitle;
        amountHeading = amountTitle;
        taxMode = taxType;
        String newBillNumber = billNumberInput.getText().toString().trim();
        String newbillDate = dateView.getText().toString().trim();
        if(numberPrefix.equals("") == false || numberSeparator.equals("") == false || numberSuffix.equals("") == false)
        {
            billNumberLabel.setVisibility(View.VISIBLE);
            billNumberText.setVisibility(View.VISIBLE);
        }
        // The preview text is updated even when all number parts are empty, although it is then
        // only shown if it was already visible.
        billNumberText.setText(AppUtils.formatDocumentNumber(newBillNumber, newbillDate, numberPrefix, numberSeparator, numberSuffix));
        refreshItemList();
    }
    public void onTaxSelected(String tax, String taxRate, String taxType) { }
    /**
     * Reloads the list and totals after the item dialog saves a line.
     */
    @Override
    public void onItemSaved()
    {
        refreshItemList();
    }
    /**
     * Appends a line that has only a name, both to the item store and to the adapter's list, and
     * scrolls to it; totals are left alone until its values are saved. Example: with 2 stored
     * lines the new line gets id "3" and is inserted at position 2. The store copy and the adapter
     * copy are separate objects built from the same values.
     */
    @Override
    public void onItemNameEntered(String value)
    {
        if(taxMode.equals("doc"))
        {
            docWiseTaxLayout.setVisibility(View.VISIBLE);
            itemWiseTaxLayout.setVisibility(View.GONE);
        }
        if(taxMode.equals("prd"))
        {
            docWiseTaxLayout.setVisibility(View.GONE);
            itemWiseTaxLayout.setVisibility(View.VISIBLE);
        }
        InvoiceItemStore retailInvoiceItemData = new InvoiceItemStore();
        List<InvoiceItem> storedItems = new ArrayList<>();
        if(getSharedPreferences("MInvItem", MODE_PRIVATE).contains("inv_item"))
        {
            SharedPreferences prefs4 = getSharedPreferences("MInvItem", MODE_PRIVATE);
            String invItem = prefs4.getString("inv_item", "");
            if(!invItem.isEmpty())
            {
                storedItems = new ArrayList<> (retailInvoiceItemData.load(NUBillPurchase.this));
            }
        }
        String itemOrder = "";
        String billItemName = value;
        int item_Order = (storedItems.size()+1);
        itemOrder = "" + item_Order;
        InvoiceItem itemData = new InvoiceItem(itemOrder, billItemName.trim(), "", "", "", "", "", "", "", currentScreen);

        retailInvoiceItemData.add(NUBillPurchase.this, itemData);
        InvoiceItem item = new InvoiceItem(itemOrder, billItemName.trim().trim(), "", "", "", "", "", "", "", currentScreen);
        items.add(item);
        itemAdapter.notifyItemInserted(storedItems.size());
        itemRecyclerView.scrollToPosition(storedItems.size());
    }
    /**
     * Reloads the list and totals when the lines change.
     */
    @Override
    public void onItemsChanged()
    {
        refreshItemList();
    }
    /**
     * Builds the tax part of one line for the upload and local storage: "{," followed by the
     * details of each stored tax whose item index equals taxIndex, each ending in a comma.
     * Example: two taxes for the line give "{,A,B," where A and B are their detail strings; no
     * taxes give "{,".
     */
    private String buildTaxIndexString(String taxIndex)
    {
        StringBuilder taxIndexStringBuilder = new StringBuilder();
        taxIndexStringBuilder = taxIndexStringBuilder.append("{").append(",");
        TaxStore taxRepo = new TaxStore();
        if (getSharedPreferences("MInvTax", MODE_PRIVATE).contains("inv_tax"))
        {
            SharedPreferences prefs = getSharedPreferences("MInvTax", MODE_PRIVATE);
            String invTax = prefs.getString("inv_tax", "");
            if(!invTax.equals(""))
            {
                List<TaxItem> taxes = new ArrayList<> (taxRepo.load(NUBillPurchase.this));

                for (TaxItem tax : taxes)
                {
                    if(taxIndex.equals(tax.getItemId()))
                    {
                        String taxName = tax.getDetails();
                        taxIndexStringBuilder = taxIndexStringBuilder.append(taxName).append(",");

                    }
                }
            }
        }
        String taxIndexString = "" + taxIndexStringBuilder;
        return taxIndexString;
    }
    /**
     * Handles the document tax dialog: "new" adds a tax with an empty amount, which refreshTotals
     * then fills through calculateDocTaxes. More than three are refused with a toast. "delete"
     * only recomputes the totals and does not change docTaxes here; any other type is ignored.
     */
    @Override
    public void onTaxAction(String taxType, String taxRate, String taxSetType) {

        if(taxSetType.equals("new") == true)
        {
            if(docTaxes.size() >= 3)
            {
                ToastHelper.makeToast(NUBillPurchase.this, getString(R.string.pro_tax_cmsg), ToastHelper.DEFAULT_DURATION, 2).show();
            }
            else
            {
                TaxEntry taxItem = new TaxEntry(taxType, taxRate, "");
                docTaxes.add(taxItem);
                refreshTotals();
            }
        }
        else if(taxSetType.equals("delete") == true)
        {
            refreshTotals();
        }
    }
    /** The document tax list changed a tax; the totals follow it. */
    @Override
    public void onTaxesChanged()
    {
        refreshTotals();
    }
    /**
     * Hides the soft keyboard only when some view has focus, since the window token comes from
     * that view.
     */
    private void hideKeyboard()
    {
        View view = this.getCurrentFocus();
        if (view != null)
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * Asks for the soft keyboard only for enabled, focusable fields; posting the request lets the
     * touch finish and the field take focus first.
     */
    private void showKeyboardOnFocus(final EditText editText)
    {
        if (editText.isEnabled() && editText.isFocusable())
        {

            editText.post(new Runnable() {
                @Override
                public void run()
                {
                    InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            });
        }
    }
    /**
     * The listener returns false, so the field still handles the touch itself and receives focus
     * and cursor placement.
     */
    private void showKeyboardOnTouch(final EditText editText)
    {
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showKeyboardOnFocus(editText);
                return false;
            }
        });
    }

    /**
     * Results from picker activities go straight to the attachment helper.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        attachmentHelper.handleActivityResult(requestCode, resultCode, data);
    }
    /**
     * Posts the bill as form parameters to the new-bill endpoint, or to the update endpoint when
     * billId is set. On an "error":"false" reply it stores the server's copy of the bill locally
     * and passes control to saveItemsAndNavigate; any other reply shows the server message. Volley
     * delivers both listeners on the main thread, so they touch the views and database directly.
     */
    private void submitBill(final List<InvoiceItem> items)
    {
        String service_addr = AppUrl.Base_Url + AppUrl.Api + AppUrl.New_Bill_Api;
        if(!billId.equals(""))
        {
            service_addr = AppUrl.Base_Url + AppUrl.Api + AppUrl.Update_Bill_Api;
        }
        final String finalService_addr = service_addr;
        // The progress bar stays visible until a reply, an error or the navigation in
        // saveItemsAndNavigate.
        progressBar.setVisibility(View.VISIBLE);
        Request<String> sr = new StringRequest(Request.Method.POST, finalService_addr,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        JSONParserVolley responseJson = new JSONParserVolley(response);
                        JSONObject jObj = responseJson.JSONParseVolley();
                        try
                        {
                            if (jObj.has("error") && jObj.getString("error").equals("false"))
                            {
                                // Mirror the bill stored on the server into the local database
                                String bill_id =  jObj.getString("id");
                                String muid =  jObj.getString("muid");
                                // These locals shadow the fields of the same name, so from here on
                                // companyId, vendorId and the delivery values are the server's;
                                // billId is still the field, the id the screen was opened with.
                                String companyId =  jObj.getString("comp_id");
                                String vendorId =  jObj.getString("cli_id");
                                String imageString =  jObj.getString("b_image");
                                String header =  jObj.getString("inv_header");
                                String billNumber =  jObj.getString("inv_no");
                                String posoNumber =  jObj.getString("inv_poso_no");
                                String date =  jObj.getString("inv_date");

                                // The server date is converted before it is stored locally; the
                                // due date is stored as returned.
                                String inv_date =  AppUtils.convertServerDate(date);
                                String dueDate =  jObj.getString("inv_payment_due");
                                String billDateFormat =  jObj.getString("inv_date_format");
                                String gst1 =  jObj.getString("inv_gst_1");
                                String gst2 =  jObj.getString("inv_gst_2");
                                String gst3 =  jObj.getString("inv_gst_3");
                                String tGST1 =  jObj.getString("inv_tgst_1");
                                String tGST2 =  jObj.getString("inv_tgst_2");
                                String tGST3 =  jObj.getString("inv_tgst_3");
                                String tAmount =  jObj.getString("inv_t_amount");
                                String currency =  jObj.getString("inv_currency");
                                jObj.getString("inv_note");
                                String discountPercent =  jObj.getString("inv_dis_per");
                                String discountAmount =  jObj.getString("inv_dis_amt");
                                String bankDetails =  jObj.getString("vendor_bank");
                                String termCondition =  jObj.getString("vendor_tandc");
                                String itemsTitle =  jObj.getString("col1_heading");
                                String codeTitle =  jObj.getString("col2_heading");
                                String unitTitle =  jObj.getString("col3_heading");
                                String priceTitle =  jObj.getString("col4_heading");
                                String amountTitle =  jObj.getString("col5_heading");
                                String deliveryNote =  jObj.getString("delivery_note");
                                String paymentTerm =  jObj.getString("mode_payment");
                                String suplRef =  jObj.getString("supplier_ref");
                                String otherRef =  jObj.getString("other_ref");
                                String buyerNo =  jObj.getString("buyer_ord_no");
                                String dated =  jObj.getString("dated");
                                String despatchNo =  jObj.getString("dispatch_no");
                                String despatchDln =  jObj.getString("dlv_note");
                                String despatchTrim =  jObj.getString("dispatch_thru");
                                String despatchDest =  jObj.getString("destination");
                                String flightNo =  jObj.getString("flight_no");
                                String placeShipper =  jObj.getString("place_shipper");
                                String countryLanding =  jObj.getString("city_landing");
                                String countryDischarge =  jObj.getString("city_discharge");
                                String deliveryTerm =  jObj.getString("term_of_delivery");
                                String showBank =  jObj.getString("show_bank");
                                String showNotes =  jObj.getString("show_notes");
                                String showDelivery =  jObj.getString("show_delivery");
                                String hideCode =  jObj.getString("hide_code");
                                String hideUnit =  jObj.getString("hide_units");
                                String hidePrice =  jObj.getString("hide_price");
                                String hideAmount =  jObj.getString("hide_amount");
                                String prefix =  jObj.getString("prefix");
                                String seperator =  jObj.getString("seperator");
                                String suffix =  jObj.getString("suffix");
                                String linkedPoId = "";
                                // An edited bill's stored order link takes precedence over a new
                                // bill's poId, matching the po_id parameter.
                                if(false == poId.equals(""))
                                {
                                    linkedPoId = poId;
                                }
                                if(false == sourcePoId.equals(""))
                                {
                                    linkedPoId = sourcePoId;
                                }
                                String stockable =  jObj.getString("stockable");
                                String bill_type =  jObj.getString("bill_type");
                                byte[] imageBytes = null;
                                // An empty or "null" image string is stored as no image.
                                if(imageString != null && imageString.equals("") == false && imageString.equals("null") == false)
                                {
                                    imageBytes = Base64.decode(imageString, Base64.DEFAULT);
                                }
                                // For an update the local row is keyed by the id the screen opened
                                // with, and its old lines are deleted because saveItemsAndNavigate
                                // inserts the full line list again.
                                if(billId.equals("") != true)
                                {

                                    BillRecord newOrderData = new BillRecord(bill_id, muid, companyId, vendorId, imageBytes, header, billNumber, posoNumber, inv_date, dueDate, billDateFormat, gst1, gst2, gst3,
                                            tGST1, tGST2, tGST3, tAmount, currency, bankDetails, termCondition, discountPercent, discountAmount, itemsTitle, codeTitle, unitTitle, priceTitle, amountTitle, deliveryNote, paymentTerm, suplRef, otherRef, buyerNo, dated, despatchNo, despatchDln, despatchTrim, despatchDest,
                                            flightNo, placeShipper, countryLanding, countryDischarge, deliveryTerm, showBank, showNotes, showDelivery, hideCode, hideUnit, hidePrice, hideAmount, prefix, seperator, suffix, linkedPoId, stockable, bill_type);
                                    dbHelper.updateBill(newOrderData, billId);
                                    dbHelper.deleteBillItems(billId);
                                }
                                else
                                {
                                    BillRecord newOrderData = new BillRecord(bill_id, muid, companyId, vendorId, imageBytes, header, billNumber, posoNumber, inv_date, dueDate, billDateFormat, gst1, gst2, gst3,
                                            tGST1, tGST2, tGST3, tAmount, currency, bankDetails, termCondition, discountPercent, discountAmount, itemsTitle, codeTitle, unitTitle, priceTitle, amountTitle, deliveryNote, paymentTerm, suplRef, otherRef, buyerNo, dated, despatchNo, despatchDln, despatchTrim, despatchDest,
                                            flightNo, placeShipper, countryLanding, countryDischarge, deliveryTerm, showBank, showNotes, showDelivery, hideCode, hideUnit, hidePrice, hideAmount, prefix, seperator, suffix, linkedPoId, stockable, bill_type);
                                    dbHelper.insertBill(newOrderData);
                                }
                                // The server's bill id and company id are passed on, so the local
                                // lines attach to the bill the server returned.
                                saveItemsAndNavigate(items, bill_id, header, companyId);
                            }
                            else
                            {
                                progressBar.setVisibility(View.GONE);
                                ToastHelper.makeToast(NUBillPurchase.this, jObj.getString("msg"), ToastHelper.DEFAULT_DURATION, 3).show();
                            }
                        } catch (JSONException e)
                        {
                            // On a JSONException the stack trace is printed and the screen stays
                            // as it is, progress bar included.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Any network failure, including a timeout, ends here with a generic connection
                // message.
                progressBar.setVisibility(View.GONE);
                ToastHelper.makeToast(NUBillPurchase.this, getString(R.string.pro_conn_data), ToastHelper.DEFAULT_DURATION, 3).show();
            }
        })
        {
            // Volley calls this when it builds the request body after the request is queued, so
            // the *Value fields hold what saveandcontinue copied, while the headings, number parts
            // and bill type are read as they are at that moment.
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                if(billId.equals("") != true)
                {
                    params.put("id", billId);
                }
                params.put("muid", userMuId);
                // When both ids are set, the second put replaces the first, so an edited bill's
                // stored order id is sent.
                if(false == poId.equals(""))
                {
                    params.put("po_id", poId);
                }
                if(false == sourcePoId.equals(""))
                {
                    params.put("po_id", sourcePoId);
                }
                params.put("comp_id", companyIdValue);
                params.put("cli_id", vendorIdValue);
                if(false == imageValue.equals(""))
                {
                    params.put("b_image", imageValue);
                }
                params.put("inv_header", headerValue);
                params.put("inv_no", numberValue);
                params.put("inv_poso_no", posoNumberValue);
                // Dates are sent as displayed in dateFormat, with dateFormatValue telling the
                // server which pattern applies.
                params.put("inv_date", dateValue);
                params.put("inv_payment_due", dueDateValue);
                params.put("inv_gst_1", gst1Value);
                params.put("inv_gst_2", gst2Value);
                params.put("inv_gst_3", gst3Value);
                params.put("inv_tgst_1", tgst1Value);
                params.put("inv_tgst_2", tgst2Value);
                params.put("inv_tgst_3", tgst3Value);
                params.put("inv_t_amount", totalValue);
                params.put("inv_currency", currencyValue);
                params.put("inv_note", noteValue);
                params.put("prodDetails", productDetails);
                params.put("inv_date_format", dateFormatValue);
                params.put("vendor_bank", bankValue);
                params.put("vendor_tandc", termsValue);
                params.put("inv_dis_per", discountPercentValue);
                params.put("inv_dis_amt", discountAmountValue);
                params.put("col1_heading", itemsHeading);
                params.put("col2_heading", codeHeading);
                params.put("col3_heading", unitHeading);
                params.put("col4_heading", priceHeading);
                params.put("col5_heading", amountHeading);
                params.put("delivery_note", deliveryNoteValue);
                params.put("mode_payment", paymentModeValue);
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
                params.put("term_of_delivery", deliveryTermsValue);
                params.put("show_delivery", showDeliveryValue);
                params.put("show_bank", showBankValue);
                params.put("show_notes", showNotesValue);
                params.put("stockable", stockableValue);
                params.put("bill_type", billType);

                // The hide flags are always sent as "0".
                params.put("hide_code", "0");
                params.put("hide_units", "0");
                params.put("hide_price", "0");
                params.put("hide_amount", "0");

                params.put("suffix", numberSuffix);
                params.put("seperator", numberSeparator);
                params.put("prefix", numberPrefix);

                return params;
            }
        };
        // The socket timeout is 50 seconds, and retry rethrows the error at once, so a failed
        // attempt is never repeated and goes straight to onErrorResponse.
        sr.setRetryPolicy(new RetryPolicy()
        {
            @Override
            public int getCurrentTimeout()
            {
                return 50000;
            }
            @Override
            public int getCurrentRetryCount()
            {
                return 50000;
            }
            @Override
            public void retry(VolleyError volleyError) throws VolleyError
            {
                throw volleyError;
            }
        });
        // One queue is shared by later submits from this screen and stopped in onDestroy.
        if(requestQueue == null)
        {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(sr);
    }
    /**
     * Inserts each line of the saved bill with its tax string, writes the new open quantity back
     * to the order line for bills tied to an order, then opens the bill view or the list. The
     * billId and companyId parameters are the server's values and shadow the fields.
     */
    private void saveItemsAndNavigate(List<InvoiceItem> items, String billId, String header, String companyId)
    {
        String muid = userMuId;
        for( int i = 0; i < items.size(); i++)
        {
            InvoiceItem item = items.get(i);
            String itemOrder = "" + (i+1);
            String billItemName = item.getName();
            String unit = item.getUnit();
            String countCode = item.getCode();
            String quantity = item.getQuantity();
            String price = item.getPrice();
            String discountRate = item.getDiscount();
            // Lines are numbered from 1 in list order to find their taxes, matching the indexes
            // given when they were loaded or added.
            String taxIndexString = buildTaxIndexString(itemOrder);
            BillItem billItemData = new BillItem(billId, muid, companyId, billItemName, unit, countCode, quantity, price, discountRate, taxIndexString);
            dbHelper.insertBillItem(billItemData);
            // Order quantities are updated only when the bill came from an order or is tied to
            // one, and only for lines with both a stock and a bill quantity.
            if(!poId.equals("") || !sourcePoId.equals(""))
            {
                if(!item.getStockQuantity().replaceAll("[^.0-9]", "").isEmpty() && !item.getQuantity().replaceAll("[^.0-9]", "").isEmpty())
                {
                    double itemTotal;
                    try {
                        // The new open quantity is stock minus billed; e.g. stock 10 and quantity
                        // 6 write "4.0", the double's string form.
                        itemTotal =   Double.parseDouble(item.getStockQuantity().replaceAll("[^.0-9]", ""))-Double.parseDouble(item.getQuantity().replaceAll("[^.0-9]", ""));
                    } catch (NumberFormatException e) {
                        // A value that fails to parse skips only the order update; the bill line
                        // was already inserted.
                        continue;
                    }
                    String countCodeId =  item.getPoItemId();
                    dbHelper.updatePoItemReceivedQuantity(countCodeId, "" + itemTotal);
                }
            }
        }
        progressBar.setVisibility(View.GONE);
        // The main user always goes to the new bill's view; another user goes there only with view
        // permission on bill/purchase, otherwise to the bill list.
        if(userMuId.equals(userId) != true)
        {
            int row_count = dbHelper.checkPermission(userId, "bill/purchase", "view");
            if(row_count == 0)
            {
                startActivity(new Intent(getBaseContext(), MBillPurchase.class));
                overridePendingTransition(R.anim.right_out, R.anim.right_in);
            }
            else
            {
                Intent intent = new Intent(NUBillPurchase.this, VBillPurchase.class);
                intent.putExtra("bpId", billId);
                intent.putExtra("bpHeader", header);
                startActivity(intent);
                overridePendingTransition(R.anim.left_out, R.anim.left_in);
            }
        }
        else
        {
            Intent intent = new Intent(NUBillPurchase.this, VBillPurchase.class);
            intent.putExtra("bpId", billId);
            intent.putExtra("bpHeader", header);
            startActivity(intent);
            overridePendingTransition(R.anim.left_out, R.anim.left_in);
        }
    }
    /**
     * Stops the request queue's dispatchers when the screen is destroyed.
     */
    @Override
    protected void onDestroy()
    {
        if(requestQueue != null)
        {
            requestQueue.stop();
        }
        super.onDestroy();
    }
    /**
     * Back always starts the bill purchase list with a reverse slide; super is not called.
     */
    @Override
    public void onBackPressed()
    {
        startActivity(new Intent(getBaseContext(), MBillPurchase.class));
        overridePendingTransition(R.anim.right_out, R.anim.right_in);

    }
}
