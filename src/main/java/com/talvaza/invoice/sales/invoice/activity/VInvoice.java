/*
 * Shows one saved sales invoice from the local SQLite database and offers payment recording, PDF
 * export, new and edit actions. onCreate binds the views and resolves the invoice id from saved
 * preferences or the launching intent. It then calls loadInvoice, which fills the invoice fields
 * and runs loadCompanyDetails, loadClientDetails and loadItems in that order. loadItems totals the
 * items and, only when item rows exist, hands off to showFooterSections, which builds the totals,
 * tax, discount and payment rows and the delivery, bank, notes and seal or sign blocks from fields
 * set earlier. Most state lives in String fields that start empty and are overwritten from
 * cursors, and some are appended to, so the load chain is meant to run once per activity instance.
 */
package com.talvaza.invoice.sales.invoice.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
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
import com.talvaza.invoice.payment.activity.MPayment;
import com.talvaza.invoice.payment.activity.NPayment;

import android.support.v7.app.AppCompatActivity;
import database.DatabaseHelper;
import detail.DetailAdapter;
import detail.DetailItem;
import export.FormatChooser;
import export.FormatSelectionListener;
import imageloader.ImageLoader;
import item.InvoiceItemRecord;
import invoiceitems.ItemAdapter;
import item.ItemRow;
import paymentrecord.PaymentRecord;
import pdfformat.AdvancedPdfFormat;
import pdfformat.BasicPdfFormat;
import pdfformat.BusinessPdfFormat;
import pdfformat.ProPdfFormat;
import producttax.ProductTax;
import util.ActivityTitleHelper;
import util.AppUtils;
import util.ToastHelper;

import java.io.File;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements FormatSelectionListener, so the format picked in the FormatChooser built in onCreate
 * comes back to onFormatSelected on this activity.
 */
public class VInvoice extends AppCompatActivity implements FormatSelectionListener {

    /**
     * Created in onCreate; every cursor, item, tax and payment list and permission check in this
     * class goes through it.
     */
    DatabaseHelper database;
    FormatChooser pdfHelper;
    /**
     * invoiceId starts from the PrefViewInvoice preference and is replaced only when both invId
     * and invHeader extras are sent; invoiceHeader has no fallback, so without extras it stays
     * empty in the title, the payment extras and the export folder path.
     */
    String invoiceId = "", invoiceHeader = "", companyId = "", clientId = "";
    String invoiceNumber = "", invoiceTitle = "", poSoNumber = "", invoiceDate = "", dueDate = "", headerTax1 = "", headerTax2 = "", headerTax3 = "";
    /**
     * itemTax1 to itemTax3 hold invoice-level tax totals; when all three are empty loadInvoice
     * marks the invoice as prd. totalAmount and currency are passed on as read to the payment
     * screens.
     */
    String itemTax1 = "", itemTax2 = "", itemTax3 = "", totalAmount = "", currency = "", notes = "";
    String invoicePrefix = "", invoiceSeparator = "", invoiceSuffix = "";
    /**
     * discountType is set to pWise or aWise and discountValue copies the matching column; both
     * stay empty when neither discount column has text, and showTotals then shows no discount.
     */
    String discountPercent = "", discountAmount = "", discountType = "", discountValue = "";
    /**
     * invoiceKind is prd or doc and decides in showTotals whether tax rows come from per-item
     * taxes or from itemTax1 to itemTax3; the other fields are shown unchanged in the delivery
     * grid.
     */
    String invoiceKind = "", deliveryNote = "", paymentTerms = "", supplierReference = "", otherReference = "",
            orderNumber = "", orderDate = "", despatchDocNumber = "", despatchDocDate = "", despatchThrough = "",
            despatchDestination = "", vesselFlightNumber = "", placeOfReceipt = "", portOfLoading = "",
            portOfDischarge = "", deliveryTerms = "";
    /**
     * Section flags read from the invoice row; showFooterSections shows a section only when its
     * flag equals the string 1.
     */
    String showBank = "", showSeal = "", showSign = "", showTerms = "", showDelivery = "";
    /**
     * Given companyId once the invoice row has been read.
     */
    ImageLoader logoRequest;

    //Company Info
    ImageView logoImage, sealImage, signImage;
    TextView companyLine1, companyLine2, companyLine3, companyLine4, companyLine5, companyLine6, companyLine7;
    String companyName = "", companyGstNumber = "", companyAddressLine1 = "", companyAddressLine2 = "", companyLocality = "", companyCity = "", companyZipCode = "", companyCountry = "", companyState = "";
    String companyEmail = "", companyMobile = "", companyWebsite = "";
    /**
     * companyAddress and companyAddressLine3 are built with += in loadCompanyDetails, so they hold
     * correct text only if that method runs once per instance.
     */
    String companyAddress = "", companyAddressLine3 = "";
    String termsText = "";
    String accountNumber = "", accountHolderName = "", bankName = "", ifscCode = "", swiftCode = "", bankAddress = "";
    /**
     * Raw image bytes from the company row, decoded with BitmapFactory for the logo here and for
     * seal and sign in showFooterSections; null when the column is null, and for the logo also
     * when the blob is empty.
     */
    private byte[] companyLogo, companySign, companySeal;
    //Client Info
    TextView clientLine1, clientLine2, clientLine3, clientLine4, clientLine5, clientLine6, clientLine7, clientLine8;
    String clientName = "", clientGstNumber = "", clientEmail = "", clientMobile = "";
    String clientFirstName = "", clientLastName = "", clientAddressLine1 = "", clientAddressLine2 = "", clientLocality = "", clientCity = "", clientZipCode = "", clientCountry = "", clientState = "";
    /**
     * clientFullName, clientAddress and clientAddressTail are assembled with += in
     * loadClientDetails from the parts copied by gstNumberOfClient.
     */
    String clientWebsite = "", clientFullName = "", clientAddress = "", clientAddressTail = "";
    //Invoice Info
    TextView invoiceNumView, invoiceHeaderView, poSoNumView, invoiceDateView, dueDateView;
    //Item Info
    List<ItemRow> itemList;
    ItemAdapter itemAdapter;
    RecyclerView itemRecycler;
    RecyclerView.LayoutManager itemLayoutManager;
    //Tax Info
    LinearLayout lin_total;
    TextView subtotal_price, discount_value, discount_price, total_amount;
    LinearLayout lin_inv_tax, subtotalLayout, discountLayout;
    LinearLayout lin_inv_payment;
    TextView amount_due;
    /**
     * Scratch references reused for each inflated tax row; after the loops only the last row stays
     * referenced.
     */
    View rowView;
    TextView taxDetailTV, taxAmountTV;
    //Delivery Details
    List<DetailItem> deliveryList;
    DetailAdapter deliveryAdapter;
    RecyclerView deliveryRecycler;
    /**
     * Two columns; the span lookup set in onCreate lets some rows fill both.
     */
    GridLayoutManager deliveryLayoutManager;
    LinearLayout lin_delv_details, lin_bank_details, lin_other_details, lin_seal_sign_details, lin_seal_details, lin_sign_details;
    //Bank Details
    List<DetailItem> bankList;
    DetailAdapter bankAdapter;
    RecyclerView bankRecycler;
    RecyclerView.LayoutManager bankLayoutManager;
    TextView forSignTV;
    //Notes & Terms
    List<DetailItem> notesList;
    DetailAdapter notesAdapter;
    RecyclerView notesRecycler;
    RecyclerView.LayoutManager notesLayoutManager;
    //Payment Button
    TextView recordPaymentBTN, exportPdfBTN;
    /**
     * Set on each export tap to the folder for the current invoiceHeader.
     */
    File invoiceFolder;

    //Payments
    List<PaymentRecord> paymentList;
    /**
     * Number of payment rows for this invoice, not their amount; set in loadPaymentRecords.
     */
    int totalPayment;
    TextView paymentDetailTV, paymentAmountTV;
    View paymentRowView;
    /**
     * Created in loadPaymentRecords: inputFormat matches the stored yyyy-MM-dd dates, outputFormat
     * writes the full month name, day and year.
     */
    SimpleDateFormat inputFormat, outputFormat;
    Date dateZ;
    //Invoice Folder
    String invoiceFolderPath = "";
    /**
     * Session ids; when they are equal every checkPermission call in this class is skipped, when
     * they differ each guarded action needs a non-zero result.
     */
    String userId = "", userMuId = "";

    /**
     * Opens the invoice list with a slide animation instead of the default back handling; super is
     * not called, so this activity is not finished here.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(getBaseContext(), MInvoice.class));
        overridePendingTransition(R.anim.right_out, R.anim.right_in);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Its own layout: the older ViewInvoice's a_view_invoice holds views of other types under
        // the same ids (lin_inv_payment is a LinearLayoutCompat there).
        setContentView(R.layout.a_view_sales_invoice);

        //Make Android To Accept The Intent URI
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            // The method is looked up by name and invoked through reflection because it is not
            // part of the public SDK; from N on, passing a file Uri to another app fails unless
            // this check is off. A failure only prints the stack trace and start-up goes on.
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Installs a VM policy built from an empty builder, which turns on no checks at all.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        //Relative Layout
        RelativeLayout rel_main = (RelativeLayout) findViewById(R.id.rel_main);
        //User Session
        SharedPreferences sp = getSharedPreferences("App_Session", Context.MODE_PRIVATE);
        // Both ids default to empty, so with no stored session they are equal and the permission
        // checks below are skipped.
        userId = sp.getString("user_Id", "");
        userMuId = sp.getString("user_MUId", "");
        //Object Creation
        database = new DatabaseHelper(this);
        logoRequest = new ImageLoader(this);
        // This activity is passed twice; as it implements FormatSelectionListener, the chosen
        // format comes back through onFormatSelected.
        pdfHelper = new FormatChooser(this, this);
        //Fetch the invoice data
        SharedPreferences shref = getSharedPreferences("PrefViewInvoice", Context.MODE_PRIVATE);
        // Fallback id for when the activity is opened without extras.
        invoiceId = shref.getString("invoiceId", "");
        if (getIntent().getExtras() != null) {
            // Both keys must be present; an intent with only invId keeps the id from preferences.
            if (getIntent().getExtras().containsKey("invId") && getIntent().getExtras().containsKey("invHeader")) {
                invoiceId = getIntent().getStringExtra("invId");
                invoiceHeader = getIntent().getStringExtra("invHeader");
            }
        }
        //Toolbar/ActionBar Title
        String actionBarTitle = getString(R.string.pro_ieqbpp_view) + " " + invoiceHeader;
        // Without an invHeader extra the title is the view label followed by a space.
        getSupportActionBar().setTitle(actionBarTitle);
        //Toolbar Title Font
        ActivityTitleHelper.applyTitleFont(this, actionBarTitle, new ActivityTitleHelper.FontCallback() {
            @Override
            public void applyFont(TextView textView) {
                // The font is loaded from assets each time the callback runs.
                textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/app_font.otf"));
            }
        });
        //Company Info
        logoImage = findViewById(R.id.avl_c_logo);
        sealImage = findViewById(R.id.c_seal);
        signImage = findViewById(R.id.c_sign);
        companyLine1 = findViewById(R.id.com_detals_line_1);
        companyLine2 = findViewById(R.id.com_detals_line_2);
        companyLine3 = findViewById(R.id.com_detals_line_3);
        companyLine4 = findViewById(R.id.com_detals_line_4);
        companyLine5 = findViewById(R.id.com_detals_line_5);
        companyLine6 = findViewById(R.id.com_detals_line_6);
        companyLine7 = findViewById(R.id.com_detals_line_7);
        //Client Details
        clientLine1 = findViewById(R.id.client_line_1);
        clientLine2 = findViewById(R.id.client_line_2);
        clientLine3 = findViewById(R.id.client_line_3);
        clientLine4 = findViewById(R.id.client_line_4);
        clientLine5 = findViewById(R.id.client_line_5);
        clientLine6 = findViewById(R.id.client_line_6);
        clientLine7 = findViewById(R.id.client_line_7);
        clientLine8 = findViewById(R.id.client_line_8);
        //Initialize component to Invoice Layout
        invoiceNumView = findViewById(R.id.inv_num);
        invoiceHeaderView = findViewById(R.id.inv_header);
        poSoNumView = findViewById(R.id.inv_po_so_num);
        invoiceDateView = findViewById(R.id.inv_date);
        dueDateView = findViewById(R.id.inv_due_date);
        //Total Tax Linear Layout
        subtotalLayout = findViewById(R.id.lin_subtotal);
        discountLayout = findViewById(R.id.lin_discount);
        lin_total = findViewById(R.id.lin_total);
        subtotal_price = findViewById(R.id.subtotal_price);
        discount_value = findViewById(R.id.discount_value);
        discount_price = findViewById(R.id.discount_price);
        total_amount = findViewById(R.id.total_amount);
        lin_inv_payment = findViewById(R.id.lin_inv_payment);
        amount_due = findViewById(R.id.amount_due);
        lin_inv_tax = findViewById(R.id.lin_inv_tax);
        //For Signature
        forSignTV = findViewById(R.id.for_sign);
        //Extra Details
        lin_delv_details = findViewById(R.id.lin_delv_details);
        lin_bank_details = findViewById(R.id.lin_bank_details);
        lin_other_details = findViewById(R.id.lin_other_details);
        lin_seal_sign_details = findViewById(R.id.lin_seal_sign_details);
        lin_seal_details = findViewById(R.id.lin_seal_details);
        lin_sign_details = findViewById(R.id.lin_sign_details);
        //Items Info
        itemRecycler = findViewById(R.id.recycler_view);
        // Declares the RecyclerView's own size independent of adapter contents.
        itemRecycler.setHasFixedSize(true);
        //use a linear layout manager
        itemLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        itemRecycler.setLayoutManager(itemLayoutManager);
        //Delivery Info
        deliveryList = new ArrayList<>();
        deliveryRecycler = findViewById(R.id.del_recy_view);
        deliveryLayoutManager = new GridLayoutManager(this, 2);
        deliveryLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // Rows whose view type is 1 span both columns, others take one; deliveryAdapter is
                // assigned in showDeliveryDetails together with the recycler's adapter, so the
                // lookup has it whenever there are rows to lay out.
                return ((deliveryAdapter.getItemViewType(i) == 1) ? 2 : 1);
            }
        });
        deliveryRecycler.setLayoutManager(deliveryLayoutManager);
        //Bank Info
        bankList = new ArrayList<>();
        bankRecycler = findViewById(R.id.bank_recy_view);
        bankLayoutManager = new GridLayoutManager(this, 2);
        // No span lookup here, so each bank row takes one of the two columns.
        bankRecycler.setLayoutManager(bankLayoutManager);
        //Notes & TC Info
        notesList = new ArrayList<>();
        notesRecycler = findViewById(R.id.n_tc_recy_view);
        notesLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        notesRecycler.setLayoutManager(notesLayoutManager);
        //Record Payment
        recordPaymentBTN = findViewById(R.id.record_payment);
        exportPdfBTN = findViewById(R.id.export_pdf);
        //Load Invoice Data
        loadInvoice(invoiceId);
        //Record Payment Button
        recordPaymentBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Record Payment
                if (!userMuId.equals(userId)) {
                    // Reached only when the session user differs from user_MUId; a result of 0
                    // shows the denial toast and stops before any screen opens.
                    int userAccess = database.checkPermission(userId, "invoice", "payment");
                    if (userAccess == 0) {
                        ToastHelper.makeToast(VInvoice.this,
                                getString(R.string.pro_irp_pmsg),
                                ToastHelper.DEFAULT_DURATION,
                                2).show();
                        return;
                    }
                }

                // Record Payment

                //-----------------------------------------Purchase Details------------------------------------------//
                String subscriptionStatus = "";
                SharedPreferences sp = getSharedPreferences("App_Session", Context.MODE_PRIVATE);
                String userSubID = sp.getString("user_Sub_Id", "");
                String userSubST = sp.getString("user_Sub_Status", "");

                // An empty result means no active subscription, and then the payment-list screen
                // is never offered.
                subscriptionStatus = AppUtils.getActiveSubscription(userSubID, userSubST);

                //-----------------------------------------Purchase Details------------------------------------------//

                Intent i = null;
                if (!subscriptionStatus.isEmpty()) {
                    SQLiteDatabase db = database.getWritableDatabase();
                    // Only the row count is used; any payment sends the user to MPayment, none to
                    // NPayment.
                    Cursor cursor = db.rawQuery("SELECT * FROM inv_payment WHERE inv_id = ?", new String[]{String.valueOf(invoiceId)});
                    int totalPayment = cursor.getCount();
                    cursor.close();
                    if (totalPayment > 0) {
                        i = new Intent(VInvoice.this, MPayment.class);
                    } else {
                        i = new Intent(VInvoice.this, NPayment.class);
                    }
                } else {
                    i = new Intent(VInvoice.this, NPayment.class);
                }
                // The extras carry values read by loadInvoice and loadClientDetails; ibpCVName is
                // the client's c_name column, and activity names MInvoice as the screen class sent
                // along.
                i.putExtra("activity", MInvoice.class.getName());
                i.putExtra("ibpId", invoiceId);
                i.putExtra("ibpHeader", invoiceHeader);
                i.putExtra("ibpNum", invoiceNumber);
                i.putExtra("ibpComId", companyId);
                i.putExtra("ibpTAmt", totalAmount);
                i.putExtra("ibpCurrency", currency);
                i.putExtra("ibpDate", invoiceDate);
                i.putExtra("ibpCVName", clientName);
                i.putExtra("ibpType", "INV");
                startActivity(i);
                overridePendingTransition(R.anim.bottom_up_2, R.anim.bottom_up_1);
            }
        });

        LinearLayout lin_bottom = findViewById(R.id.lin_bottom);
        LinearLayout rootView = findViewById(R.id.root);
        exportPdfBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Export
                if (!userMuId.equals(userId)) {
                    // Same guard as the payment button, checking the export permission instead.
                    int userAccess = database.checkPermission(userId, "invoice", "export");
                    if (userAccess == 0) {
                        ToastHelper.makeToast(VInvoice.this,
                                getString(R.string.pro_iex_pmsg),
                                ToastHelper.DEFAULT_DURATION,
                                2).show();
                        return;
                    }
                }
                // Export

                invoiceFolderPath = getExternalFilesDir(null) + "/" + getString(R.string.pro_app_name) + "/" + invoiceHeader;
                // The folder is the app name and invoiceHeader under the app-specific external
                // files directory; mkdirs also creates any missing parent folders.
                invoiceFolder = new File(invoiceFolderPath);
                if (!invoiceFolder.isDirectory()) {
                    invoiceFolder.mkdirs();
                }

                // Shows the format picker anchored to the bottom bar; the choice returns in
                // onFormatSelected.
                pdfHelper.show(lin_bottom, invoiceId, "invoice");
            }
        });
    }

    /**
     * Reads the invoice row into the invoice fields, fills the header views, derives invoiceKind
     * and the discount type, then loads company, client and items in that order. With no row every
     * field stays empty, the header views keep their layout text and logoRequest gets an empty
     * companyId.
     */
    @SuppressLint("SetTextI18n")
    private void loadInvoice(String invoiceId) {
        Cursor cursor = database.getInvoice(invoiceId);
        if (cursor != null && cursor.getCount() > 0) {
            // moveToNext on a fresh cursor lands on the first row; any further rows are ignored.
            cursor.moveToNext();
            companyId = cursor.getString(cursor.getColumnIndex("com_id"));
            clientId = cursor.getString(cursor.getColumnIndex("cli_id"));
            invoiceNumber = cursor.getString(cursor.getColumnIndex("inv_num"));
            invoiceTitle = cursor.getString(cursor.getColumnIndex("inv_header"));
            poSoNumber = cursor.getString(cursor.getColumnIndex("inv_poso_num"));
            invoiceDate = cursor.getString(cursor.getColumnIndex("inv_date"));
            dueDate = cursor.getString(cursor.getColumnIndex("inv_payment_due_date"));
            headerTax1 = cursor.getString(cursor.getColumnIndex("inv_h_tax_1"));
            headerTax2 = cursor.getString(cursor.getColumnIndex("inv_h_tax_2"));
            headerTax3 = cursor.getString(cursor.getColumnIndex("inv_h_tax_3"));
            itemTax1 = cursor.getString(cursor.getColumnIndex("inv_t_tax_1"));
            itemTax2 = cursor.getString(cursor.getColumnIndex("inv_t_tax_2"));
            itemTax3 = cursor.getString(cursor.getColumnIndex("inv_t_tax_3"));
            totalAmount = cursor.getString(cursor.getColumnIndex("inv_t_amount"));
            currency = cursor.getString(cursor.getColumnIndex("inv_currency"));
            notes = cursor.getString(cursor.getColumnIndex("inv_note"));
            String itemTitle = cursor.getString(cursor.getColumnIndex("inv_title_items"));
            String codeTitle = cursor.getString(cursor.getColumnIndex("inv_title_code"));
            String unitTitle = cursor.getString(cursor.getColumnIndex("inv_title_unit"));
            String priceTitle = cursor.getString(cursor.getColumnIndex("inv_title_price"));
            String amountTitle = cursor.getString(cursor.getColumnIndex("inv_title_amount"));
            // Prefix, separator and suffix are taken only when not null, so they stay "" for
            // formatDocumentNumber when the column is empty.
            if (cursor.getString(cursor.getColumnIndex("inv_prefix")) != null) {
                invoicePrefix = cursor.getString(cursor.getColumnIndex("inv_prefix"));
            }
            if (cursor.getString(cursor.getColumnIndex("inv_seperator")) != null) {
                invoiceSeparator = cursor.getString(cursor.getColumnIndex("inv_seperator"));
            }
            if (cursor.getString(cursor.getColumnIndex("inv_suffix")) != null) {
                invoiceSuffix = cursor.getString(cursor.getColumnIndex("inv_suffix"));
            }
            // Both discount columns are kept; below, the percentage wins when both are set.
            discountPercent = cursor.getString(cursor.getColumnIndex("inv_dis_per"));
            discountAmount = cursor.getString(cursor.getColumnIndex("inv_dis_amt"));
            deliveryNote = cursor.getString(cursor.getColumnIndex("inv_del_note"));
            paymentTerms = cursor.getString(cursor.getColumnIndex("inv_mode_terms_payment"));
            supplierReference = cursor.getString(cursor.getColumnIndex("inv_suppl_ref"));
            otherReference = cursor.getString(cursor.getColumnIndex("inv_other_ref"));
            orderNumber = cursor.getString(cursor.getColumnIndex("inv_order_no"));
            orderDate = cursor.getString(cursor.getColumnIndex("inv_order_date"));
            despatchDocNumber = cursor.getString(cursor.getColumnIndex("inv_desp_doc_no"));
            despatchDocDate = cursor.getString(cursor.getColumnIndex("inv_desp_doc_date"));
            despatchThrough = cursor.getString(cursor.getColumnIndex("inv_desp_through"));
            despatchDestination = cursor.getString(cursor.getColumnIndex("inv_desp_destination"));
            vesselFlightNumber = cursor.getString(cursor.getColumnIndex("inv_ves_flig_no"));
            placeOfReceipt = cursor.getString(cursor.getColumnIndex("inv_place_receipt_shipper"));
            portOfLoading = cursor.getString(cursor.getColumnIndex("inv_city_port_landing"));
            portOfDischarge = cursor.getString(cursor.getColumnIndex("inv_city_port_discharge"));
            deliveryTerms = cursor.getString(cursor.getColumnIndex("inv_delv_term"));
            showBank = cursor.getString(cursor.getColumnIndex("inv_show_bank"));
            showSeal = cursor.getString(cursor.getColumnIndex("inv_show_seal"));
            showSign = cursor.getString(cursor.getColumnIndex("inv_show_sign"));
            showTerms = cursor.getString(cursor.getColumnIndex("inv_show_t_c"));
            showDelivery = cursor.getString(cursor.getColumnIndex("inv_show_delivery"));
        }
        if (cursor != null) {
            cursor.close();
        }
        // Runs even when no invoice row was found, with companyId then empty.
        logoRequest.load(companyId);

        if (!invoiceNumber.isEmpty()) {
            // The number is shown only through formatDocumentNumber, which also gets the invoice
            // date and the prefix, separator and suffix read above.
            invoiceNumView.setText(AppUtils.formatDocumentNumber(invoiceNumber, invoiceDate, invoicePrefix, invoiceSeparator, invoiceSuffix));
        }
        if (!invoiceTitle.isEmpty()) {
            invoiceHeaderView.setText(invoiceTitle);
        }
        if (!poSoNumber.isEmpty()) {
            // The PO/SO view is made visible only when there is a number; otherwise it keeps its
            // layout visibility.
            poSoNumView.setVisibility(View.VISIBLE);
            poSoNumView.setText(poSoNumber);
        }
        if (!invoiceDate.isEmpty()) {
            // Stored dates are yyyy-MM-dd and shown as dd/MM/yyyy; the due date below is shown
            // exactly as stored.
            String formattedDate = AppUtils.convertDateFormat("yyyy-MM-dd", "dd/MM/yyyy", invoiceDate);
            invoiceDateView.setText(formattedDate);
        }
        if (!dueDate.isEmpty()) {
            dueDateView.setText(dueDate);
        }

        //Use product-level taxes when no invoice-level tax totals are present
        if (itemTax1.equals("") && itemTax2.equals("") && itemTax3.equals("")) {
            // prd makes showTotals take taxes from the per-item lists summed in sumItemTaxes; doc
            // takes the three invoice-level totals.
            invoiceKind = "prd";
        } else {
            invoiceKind = "doc";
        }

        //Extract currency
        String extractedCurrency;
        // Takes the first text in parentheses and drops the brackets, so Name (ABC) gives ABC; a
        // currency without parentheses leaves extractedCurrency unassigned.
        Matcher matcherAlphabet = Pattern.compile("\\(.*?\\)").matcher(currency);
        if (matcherAlphabet.find()) {
            extractedCurrency = String.valueOf(matcherAlphabet.group().subSequence(1, matcherAlphabet.group().length() - 1));
        }

        //Discount Percentage
        if (!discountPercent.isEmpty()) {
            // Percentage is checked first, so it wins when both columns have text; dis_per 10 and
            // dis_amt 5 give pWise with value 10.
            discountType = "pWise";
            discountValue = discountPercent;
        }
        //Discount Amount
        else if (!discountAmount.isEmpty()) {
            discountType = "aWise";
            discountValue = discountAmount;
        }

        // Order matters: showFooterSections, reached from loadItems, reads companyName,
        // companyCountry, the bank and terms fields and the seal and sign bytes set by
        // loadCompanyDetails.
        loadCompanyDetails(companyId);
        loadClientDetails(clientId);
        loadItems(invoiceId);
    }

    @SuppressLint("SetTextI18n")
    private void loadCompanyDetails(String companyId) {
        String cTC_show = "";
        Cursor cursor = database.getCompanyById(companyId);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToNext();
            companyName = cursor.getString(cursor.getColumnIndex("c_name"));
            companyGstNumber = cursor.getString(cursor.getColumnIndex("c_gst_tax_num"));
            companyAddressLine1 = cursor.getString(cursor.getColumnIndex("c_addr_line_1"));
            companyAddressLine2 = cursor.getString(cursor.getColumnIndex("c_addr_ine_2"));
            companyLocality = cursor.getString(cursor.getColumnIndex("c_addr_locality"));
            companyCity = cursor.getString(cursor.getColumnIndex("c_addr_city"));
            companyZipCode = cursor.getString(cursor.getColumnIndex("c_addr_zipcode"));
            companyCountry = cursor.getString(cursor.getColumnIndex("c_addr_country"));
            companyState = cursor.getString(cursor.getColumnIndex("c_addr_state"));
            companyEmail = cursor.getString(cursor.getColumnIndex("c_email"));
            String companyPhone = cursor.getString(cursor.getColumnIndex("c_phone"));
            companyMobile = cursor.getString(cursor.getColumnIndex("c_mobile"));
            companyWebsite = cursor.getString(cursor.getColumnIndex("c_website"));
            String c_currency = cursor.getString(cursor.getColumnIndex("c_currency"));
            // Terms, bank fields and c_tc_show are taken only when not null, so those fields keep
            // their empty defaults for null columns.
            if (cursor.getString(cursor.getColumnIndex("c_tc")) != null) {
                termsText = cursor.getString(cursor.getColumnIndex("c_tc"));
            }
            if (cursor.getString(cursor.getColumnIndex("c_tc_show")) != null) {
                cTC_show = cursor.getString(cursor.getColumnIndex("c_tc_show"));
            }

            if (cursor.getString(cursor.getColumnIndex("c_ac_number")) != null) {
                accountNumber = cursor.getString(cursor.getColumnIndex("c_ac_number"));
            }
            if (cursor.getString(cursor.getColumnIndex("c_ac_h_number")) != null) {
                accountHolderName = cursor.getString(cursor.getColumnIndex("c_ac_h_number"));
            }
            if (cursor.getString(cursor.getColumnIndex("c_bank_name")) != null) {
                bankName = cursor.getString(cursor.getColumnIndex("c_bank_name"));
            }
            if (cursor.getString(cursor.getColumnIndex("c_bank_ifsc_code")) != null) {
                ifscCode = cursor.getString(cursor.getColumnIndex("c_bank_ifsc_code"));
            }
            if (cursor.getString(cursor.getColumnIndex("c_bank_swift_code")) != null) {
                swiftCode = cursor.getString(cursor.getColumnIndex("c_bank_swift_code"));
            }
            if (cursor.getString(cursor.getColumnIndex("c_bank_address")) != null) {
                bankAddress = cursor.getString(cursor.getColumnIndex("c_bank_address"));
            }
            if (cursor.getString(cursor.getColumnIndex("c_bank_show")) != null) {
                String bankDetailsShow = cursor.getString(cursor.getColumnIndex("c_bank_show"));
            }
            // An empty logo blob counts as no logo, while sign and seal are checked only for null.
            if ((cursor.getBlob(cursor.getColumnIndex("c_logo")) != null) && (cursor.getBlob(cursor.getColumnIndex("c_logo")).length != 0)) {
                companyLogo = cursor.getBlob(cursor.getColumnIndex("c_logo"));
            } else {
                companyLogo = null;
            }
            if (cursor.getBlob(cursor.getColumnIndex("c_sign")) != null) {
                companySign = cursor.getBlob(cursor.getColumnIndex("c_sign"));
            } else {
                companySign = null;
            }
            if (cursor.getBlob(cursor.getColumnIndex("c_seal")) != null) {
                companySeal = cursor.getBlob(cursor.getColumnIndex("c_seal"));
            } else {
                companySeal = null;
            }
        }
        cursor.close();

        //Company Details
        if (!companyName.isEmpty()) {
            companyLine1.setText(companyName);
        }

        //Logo Image
        if (companyLogo != null) {
            logoImage.setVisibility(View.VISIBLE);
            byte[] logoByteArray = companyLogo;
            Bitmap logoBitmap = null;
            // decodeByteArray returns null for bytes it cannot decode, which leaves the ImageView
            // without a bitmap.
            logoBitmap = BitmapFactory.decodeByteArray(logoByteArray, 0, logoByteArray.length);
            logoImage.setImageBitmap(logoBitmap);
        }

        // A tax number of 0 counts as none; the tax line needs a non-empty country, and only the
        // exact word india, ignoring case, gets the GST label.
        if (!companyGstNumber.isEmpty() && !companyGstNumber.equals("0")) {
            if (!companyCountry.isEmpty()) {
                if (companyCountry.equalsIgnoreCase("india")) {
                    companyLine5.setVisibility(View.VISIBLE);
                    companyLine5.setText(getString(R.string.pro_common_gst) + " " + companyGstNumber);
                } else {
                    companyLine5.setVisibility(View.VISIBLE);
                    companyLine5.setText(getString(R.string.pro_common_tax) + " " + companyGstNumber);
                }
            }
            companyLine1.setVisibility(View.VISIBLE);
            companyLine1.setText(companyName);
        }

        if (!companyAddressLine1.isEmpty()) {
            companyAddress += companyAddressLine1.trim();
            companyLine2.setVisibility(View.VISIBLE);
            companyLine2.setText(companyAddressLine1);
        }
        if (!companyAddressLine2.isEmpty()) {
            companyAddress += ", " + companyAddressLine2.trim();
            companyLine2.setText(companyAddress);
        }
        if (!companyLocality.isEmpty()) {
            companyAddress += ", " + companyLocality.trim();
            companyLine2.setText(companyAddress);
        }
        if (!companyCity.isEmpty()) {
            // Example: city X, state Y and zip Z give X, Y - Z.
            companyAddressLine3 += companyCity.trim();
            companyLine3.setVisibility(View.VISIBLE);
            companyLine3.setText(companyAddressLine3);
        }
        if (!companyState.isEmpty()) {
            companyAddressLine3 += ", " + companyState.trim();
            companyLine3.setText(companyAddressLine3);
        }
        if (!companyZipCode.isEmpty()) {
            companyAddressLine3 += " - " + companyZipCode.trim();
            companyLine3.setText(companyAddressLine3);
        }
        if (!companyMobile.isEmpty()) {
            companyLine4.setVisibility(View.VISIBLE);
            companyLine4.setText(getString(R.string.pro_common_mobile) + " " + companyMobile);
        }
        if (!companyEmail.isEmpty()) {
            companyLine6.setVisibility(View.VISIBLE);
            companyLine6.setText(companyEmail);
        }
        if (!companyWebsite.isEmpty()) {
            companyLine7.setVisibility(View.VISIBLE);
            companyLine7.setText(companyWebsite);
        }
    }

    /**
     * Reads the client row through gstNumberOfClient, assembles the full name and the two address
     * lines, then shows each non-empty value on its line and clears and hides each empty one. With
     * no client row all values stay empty and the lines are hidden.
     */
    private void loadClientDetails(String clientId) {
        Cursor cursor = database.getClient(clientId);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToNext();
            gstNumberOfClient(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }

        if (!clientFirstName.isEmpty()) {
            // Example: first name A and last name B give A B; with only a last name the result
            // starts with a space.
            clientFullName += clientFirstName;
        }
        if (!clientLastName.isEmpty()) {
            clientFullName += " " + clientLastName;
        }
        if (!clientAddressLine1.isEmpty()) {
            clientAddress += clientAddressLine1;
        }
        if (!clientAddressLine2.isEmpty()) {
            clientAddress += ", " + clientAddressLine2;
        }
        if (!clientLocality.isEmpty()) {
            clientAddress += ", " + clientLocality;
        }
        if (!clientCity.isEmpty()) {
            clientAddressTail += clientCity;
        }
        if (!clientState.isEmpty()) {
            clientAddressTail += ", " + clientState;
        }
        if (!clientZipCode.isEmpty()) {
            clientAddressTail += " - " + clientZipCode;
        }

        if (!clientName.isEmpty()) {
            clientLine1.setText(clientName);
            clientLine1.setVisibility(View.VISIBLE);
        } else {
            clientLine1.setText("");
            clientLine1.setVisibility(View.GONE);
        }

        // As for the company, 0 counts as no tax number.
        if (clientGstNumber.isEmpty() || clientGstNumber.equals("0")) {
            clientLine7.setText("");
            clientLine7.setVisibility(View.GONE);
        } else {
            // The client country is "ind" or starts with "india", ignoring case, while the company
            // tax line needs the exact word "india".
            if (!clientCountry.isEmpty()) {
                if (clientCountry.toLowerCase().matches("ind(ia.*)?")) {
                    clientLine7.setVisibility(View.VISIBLE);
                    clientLine7.setText(getString(R.string.pro_common_gst) + " " + clientGstNumber);
                } else {
                    clientLine7.setVisibility(View.VISIBLE);
                    clientLine7.setText(getString(R.string.pro_common_tax) + " " + clientGstNumber);
                }
            }
        }

        if (!clientFullName.isEmpty()) {
            clientLine2.setText(clientFullName);
            clientLine2.setVisibility(View.VISIBLE);
        } else {
            clientLine2.setText("");
            clientLine2.setVisibility(View.GONE);
        }

        if (!clientAddress.isEmpty()) {
            clientLine3.setText(clientAddress);
            clientLine3.setVisibility(View.VISIBLE);
        } else {
            clientLine3.setText("");
            clientLine3.setVisibility(View.GONE);
        }

        if (!clientAddressTail.isEmpty()) {
            clientLine4.setText(clientAddressTail);
            clientLine4.setVisibility(View.VISIBLE);
        } else {
            clientLine4.setText("");
            clientLine4.setVisibility(View.GONE);
        }

        if (!clientMobile.isEmpty()) {
            clientLine5.setVisibility(View.VISIBLE);
            clientLine5.setText(getString(R.string.pro_common_mobile) + " " + clientMobile);
        } else {
            clientLine5.setText("");
            clientLine5.setVisibility(View.GONE);
        }


        if (!clientEmail.isEmpty()) {
            clientLine6.setVisibility(View.VISIBLE);
            clientLine6.setText(clientEmail);
        } else {
            clientLine6.setText("");
            clientLine6.setVisibility(View.GONE);
        }

        if (!clientWebsite.isEmpty()) {
            clientLine8.setVisibility(View.VISIBLE);
            clientLine8.setText(clientWebsite);
        } else {
            clientLine8.setText("");
            clientLine8.setVisibility(View.GONE);
        }
    }

    /**
     * Copies all client columns this screen uses, the tax number among them, from the cursor's
     * current row into the client fields; the caller must position the cursor first.
     */
    private void gstNumberOfClient(Cursor cursor) {
        clientGstNumber = cursor.getString(cursor.getColumnIndex("c_gst_tax_num"));
        clientName = cursor.getString(cursor.getColumnIndex("c_name"));
        clientEmail = cursor.getString(cursor.getColumnIndex("c_email"));
        String cPhone = cursor.getString(cursor.getColumnIndex("c_phone"));
        clientMobile = cursor.getString(cursor.getColumnIndex("c_mobile"));
        clientFirstName = cursor.getString(cursor.getColumnIndex("c_fname"));
        clientLastName = cursor.getString(cursor.getColumnIndex("c_lname"));
        clientAddressLine1 = cursor.getString(cursor.getColumnIndex("c_addr_line_1"));
        clientAddressLine2 = cursor.getString(cursor.getColumnIndex("c_addr_ine_2"));
        clientLocality = cursor.getString(cursor.getColumnIndex("c_addr_locality"));
        clientCity = cursor.getString(cursor.getColumnIndex("c_addr_city"));
        clientZipCode = cursor.getString(cursor.getColumnIndex("c_addr_zipcode"));
        clientCountry = cursor.getString(cursor.getColumnIndex("c_addr_country"));
        clientState = cursor.getString(cursor.getColumnIndex("c_addr_state"));
        clientWebsite = cursor.getString(cursor.getColumnIndex("c_website"));
    }

    /**
     * Builds itemList from the invoice's item records, summing quantity times price and the tax
     * from each tax percent, and passes both sums to showFooterSections. The raw query only checks
     * that rows exist; the records come from getInvoiceItems. With no rows, totals, payments and
     * the footer blocks stay unfilled and the item list gets no adapter.
     */
    private void loadItems(String invoiceId) {
        itemList = new ArrayList<ItemRow>();
        SQLiteDatabase db = database.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM inv_item WHERE inv_id = ?", new String[]{String.valueOf(invoiceId)});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();
            double totalTaxAmount = 0.0, totalAmountWt = 0.0;
            List<InvoiceItemRecord> invoiceItemRecords = new ArrayList<InvoiceItemRecord>(database.getInvoiceItems(invoiceId));
            for (int i = 0; i < invoiceItemRecords.size(); i++) {
                InvoiceItemRecord iir = invoiceItemRecords.get(i);
                // Characters other than digits and dots are stripped before parsing, so 1,200.50
                // reads as 1200.50. A record with an empty quantity or price adds nothing to the
                // sums but is still listed. Example: quantity 2, price 50 and tax 18 give amount
                // 100 and tax 18.
                if (!iir.getQuantity().replaceAll("[^.0-9]", "").isEmpty()) {
                    if (!iir.getPrice().replaceAll("[^.0-9]", "").isEmpty()) {
                        Double amount = Double.parseDouble(iir.getQuantity().replaceAll("[^.0-9]", "")) * Double.parseDouble(iir.getPrice().replaceAll("[^.0-9]", ""));
                        totalAmountWt += amount;
                        String tax = iir.getTaxPercent().replaceAll("[^.0-9]", "");
                        if (!tax.isEmpty()) {
                            double taxAmount = amount * Double.valueOf(tax) / 100;
                            totalTaxAmount += taxAmount;
                        }
                    }
                }

                // Each row carries its own tax list from getInvoiceItemTaxes and the mode string
                // common.
                itemList.add(new ItemRow(iir.getItemId(), iir.getItemName(), iir.getItemCode(), iir.getItemUnit(), iir.getQuantity(), iir.getPrice(), iir.getTaxPercent(), database.getInvoiceItemTaxes(invoiceId, iir.getItemId()), "common"));
            }
            showFooterSections(invoiceId, totalAmountWt, totalTaxAmount);
        } else if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Attaches the item adapter, fills the totals, then shows or hides the delivery, bank, notes
     * and seal or sign blocks by their flags. The notes block opens when notes exist or the terms
     * flag is 1, so with flag 1 and no notes or terms text it opens with an empty list.
     */
    private void showFooterSections(String invoiceId, double totalAmountWithoutTax, double totalTaxAmount) {
        itemAdapter = new ItemAdapter(VInvoice.this, itemList);
        itemRecycler.setAdapter(itemAdapter);

        //#####################Total Tax Linear Layout###############################
        showTotals(invoiceId, totalAmountWithoutTax, totalTaxAmount);

        //#####################Delivery Details Linear Layout###############################
        if (showDelivery.equals("1")) {
            lin_delv_details.setVisibility(View.VISIBLE);
            showDeliveryDetails();
        } else {
            lin_delv_details.setVisibility(View.GONE);
        }

        //#####################Bank Details Linear Layout###############################
        if (showBank.equals("1")) {
            lin_bank_details.setVisibility(View.VISIBLE);
            showBankDetails();
        } else {
            lin_bank_details.setVisibility(View.GONE);
        }

        //#####################Other Layout###############################
        if (!notes.equals("") || showTerms.equals("1")) {
            lin_other_details.setVisibility(View.VISIBLE);
            showNotes();
        } else {
            lin_other_details.setVisibility(View.GONE);
        }

        //#####################For Sign Layout###############################
        if (showSeal.equals("1") || showSign.equals("1")) {
            lin_seal_sign_details.setVisibility(View.VISIBLE);
            // Seal and sign are shown independently inside the shared block; a missing image
            // leaves its ImageView at the layout visibility.
            if (showSeal.equals("1")) {
                //##########################################Seal Layout########################################
                lin_seal_details.setVisibility(View.VISIBLE);
                //Seal Image
                if (companySeal != null) {
                    sealImage.setVisibility(View.VISIBLE);
                    byte[] sealByteArray = companySeal;
                    Bitmap sealBitmap = BitmapFactory.decodeByteArray(sealByteArray, 0, sealByteArray.length);
                    sealImage.setImageBitmap(sealBitmap);
                }
            } else {
                lin_seal_details.setVisibility(View.GONE);
            }
            if (showSign.equals("1")) {
                //##########################################Sign Layout########################################
                lin_sign_details.setVisibility(View.VISIBLE);
                // The caption names the company read in loadCompanyDetails.
                forSignTV.setText(getString(R.string.pro_for) + " " + companyName);
                //Sign Image
                if (companySign != null) {
                    signImage.setVisibility(View.VISIBLE);
                    byte[] signByteArray = companySign;
                    Bitmap signBitmap = BitmapFactory.decodeByteArray(signByteArray, 0, signByteArray.length);
                    signImage.setImageBitmap(signBitmap);
                }
            } else {
                lin_sign_details.setVisibility(View.GONE);
            }
        } else {
            lin_seal_sign_details.setVisibility(View.GONE);
        }
    }

    /**
     * Sums every per-item tax amount stored for the invoice and adds one display row per distinct
     * tax name through addTaxRows, each with the last matching rate and the formatted sum for that
     * name. Example: GST 9 on one item and GST 4.5 on another give one GST row of 13.5 and a
     * return of 13.5. The return is the unformatted sum, and amounts are parsed without stripping,
     * so they must be plain numbers.
     */
    private double sumItemTaxes(String invoiceId) {
        //Initialize The Lists
        List<ProductTax> sumTaxList = new ArrayList<ProductTax>();
        List<ProductTax> productTaxList = new ArrayList<ProductTax>(database.getInvoiceTaxes(invoiceId));
        double itemsTaxSum = 0;
        for (ProductTax pt : productTaxList) {
            itemsTaxSum += Double.valueOf(pt.getAmount());
        }
        ArrayList<String> lst = distinctTaxNames(productTaxList);
        for (String st : lst) {
            sumTaxList.add(new ProductTax(st, taxRateByName(st, productTaxList), sumTaxByName(st, productTaxList)));
        }
        addTaxRows(sumTaxList);
        return itemsTaxSum;
    }

    /**
     * The bank code labels follow companyCountry. A name that is "ind" or starts with "india"
     * gets the IFSC and SWIFT labels; any other gets the bank and national code labels. All six
     * rows are always added, blank values included.
     */
    private void showBankDetails() {
        String ibc = "", nc = "";
        if (companyCountry.toLowerCase().matches("ind(ia.*)?")) {
            ibc = getString(R.string.pro_ifsc_code);
            nc = getString(R.string.pro_swift_code);
        } else {
            ibc = getString(R.string.pro_bank_code);
            nc = getString(R.string.pro_national_code);
        }
        bankList = new ArrayList<DetailItem>();
        bankList.add(new DetailItem(getString(R.string.pro_acc_no), accountNumber));
        bankList.add(new DetailItem(getString(R.string.pro_acc_holder), accountHolderName));
        bankList.add(new DetailItem(getString(R.string.pro_bank_name), bankName));
        bankList.add(new DetailItem(ibc, ifscCode));
        bankList.add(new DetailItem(nc, swiftCode));
        bankList.add(new DetailItem(getString(R.string.pro_address), bankAddress));
        // A new adapter is built on each call, replacing any earlier list.
        bankAdapter = new DetailAdapter(bankList, "common");
        bankRecycler.setAdapter(bankAdapter);
    }

    /**
     * Adds all fifteen delivery fields as label and value pairs in a fixed order, blank values
     * included, and sets the adapter that the span lookup from onCreate reads.
     */
    private void showDeliveryDetails() {
        deliveryList = new ArrayList<DetailItem>();
        deliveryList.add(new DetailItem(getString(R.string.pro_del_note), deliveryNote));
        deliveryList.add(new DetailItem(getString(R.string.pro_del_mt_payment), paymentTerms));
        deliveryList.add(new DetailItem(getString(R.string.pro_del_sup_reference), supplierReference));
        deliveryList.add(new DetailItem(getString(R.string.pro_del_otr_reference), otherReference));
        deliveryList.add(new DetailItem(getString(R.string.pro_del_ord_no), orderNumber));
        deliveryList.add(new DetailItem(getString(R.string.pro_del_ord_dated), orderDate));
        deliveryList.add(new DetailItem(getString(R.string.pro_del_des_do_no), despatchDocNumber));
        deliveryList.add(new DetailItem(getString(R.string.pro_del_note_date), despatchDocDate));
        deliveryList.add(new DetailItem(getString(R.string.pro_del_des_through), despatchThrough));
        deliveryList.add(new DetailItem(getString(R.string.pro_del_des_destination), despatchDestination));
        deliveryList.add(new DetailItem(getString(R.string.pro_del_vf_no), vesselFlightNumber));
        deliveryList.add(new DetailItem(getString(R.string.pro_del_por_by_shipper), placeOfReceipt));
        deliveryList.add(new DetailItem(getString(R.string.pro_del_cp_of_loading), portOfLoading));
        deliveryList.add(new DetailItem(getString(R.string.pro_del_cp_of_discharge), portOfDischarge));
        deliveryList.add(new DetailItem(getString(R.string.pro_del_tod), deliveryTerms));
        deliveryAdapter = new DetailAdapter(deliveryList, "common");
        deliveryRecycler.setAdapter(deliveryAdapter);
    }

    /**
     * Notes appear whenever they are non-empty; terms need both text from the company row and the
     * invoice's terms flag set to 1.
     */
    private void showNotes() {
        notesList = new ArrayList<DetailItem>();
        if (!notes.equals("")) {
            notesList.add(new DetailItem(getString(R.string.pro_notes), notes));
        }
        if (!termsText.equals("")) {
            if (showTerms.equals("1")) {
                notesList.add(new DetailItem(getString(R.string.pro_tc), termsText));
            }
        }
        notesAdapter = new DetailAdapter(notesList, "common");
        notesRecycler.setAdapter(notesAdapter);
    }

    /**
     * Inflates one row per summed tax into lin_inv_tax with the name and the amount after a plus
     * sign. The amount string from sumTaxByName is stripped and parsed again before formatting.
     * Rows are appended and never removed, so a second call would add them again.
     */
    @SuppressLint("SetTextI18n")
    private void addTaxRows(List<ProductTax> sumTaxList) {
        for (ProductTax pt : sumTaxList) {
            String taxName = pt.getName();
            String taxRate = pt.getRate();
            String taxTotal = pt.getAmount();
            // Inflated with a null parent, so layout params from the XML root are not applied and
            // addView gives the row default ones.
            rowView = (View) this.getLayoutInflater().inflate(R.layout.v_com_custom_tax, null);
            taxDetailTV = (TextView) rowView.findViewById(R.id.tax_details);
            taxAmountTV = (TextView) rowView.findViewById(R.id.tax_amount);
            lin_inv_tax.addView(rowView);
            taxDetailTV.setText(taxName);
            taxAmountTV.setText("(+) " + AppUtils.formatAmount(Double.parseDouble(taxTotal.replaceAll("[^.0-9]", ""))));
        }
    }

    /**
     * Computes in order the subtotal, taxes, total, discount, total after discount and amount due
     * after payments, writing each to its view. Example: items of 100 with item tax 18 give
     * subtotal 82; a prd invoice adds summed item taxes of 18 for a total of 100; a 10 percent
     * discount removes 10, showing 90, and payments of 40 leave 50 due.
     */
    @SuppressLint("SetTextI18n")
    private void showTotals(String invoiceId, Double totalPriceWt, Double totalItemTax) {
        //Subtotal
        double subTotal = totalPriceWt - totalItemTax;
        // A zero subtotal hides the subtotal row.
        if (subTotal != 0) {
            subtotalLayout.setVisibility(View.VISIBLE);
            subtotal_price.setText(AppUtils.formatAmount(subTotal) + "");
        } else {
            subtotalLayout.setVisibility(View.GONE);
        }

        //Sum up all the taxes
        Double sumTax = 0.0;
        //If invoice kind is document
        if (invoiceKind.equals("doc")) {
            if (!itemTax1.replaceAll("[^.0-9]", "").equals("")) {
                rowView = this.getLayoutInflater().inflate(R.layout.v_com_custom_tax, null);
                taxDetailTV = (TextView) rowView.findViewById(R.id.tax_details);
                taxAmountTV = (TextView) rowView.findViewById(R.id.tax_amount);
                lin_inv_tax.addView(rowView);
                // Only the letters of the header tax label are kept, and the rate is worked back
                // from the amount over the subtotal: header CGST 9% with amount 9.00 on subtotal
                // 100 gives CGST and 9 × 100 / 100 = 9, passed to formatDecimal with 1, shown as
                // CGST@ that rate %.
                String headerTaxType = headerTax1.replaceAll("[^A-Za-z]", "");
                String headerTax1Percent = AppUtils.formatDecimal(Double.parseDouble(itemTax1.replaceAll("[^.0-9]", "")) * 100 / subTotal, 1);
                String totalTaxAmount = AppUtils.formatAmountText(itemTax1.replaceAll("[^.0-9]", ""));
                taxDetailTV.setText(headerTaxType + "@" + headerTax1Percent + "%");
                taxAmountTV.setText("(+) " + AppUtils.formatAmountText(totalTaxAmount));
                //Sum up all the taxes
                sumTax += Double.parseDouble(itemTax1.replaceAll("[^.0-9]", ""));
            }
            // Same steps as the first tax, for the second header tax and its total.
            if (!itemTax2.replaceAll("[^.0-9]", "").equals("")) {
                rowView = this.getLayoutInflater().inflate(R.layout.v_com_custom_tax, null);
                taxDetailTV = (TextView) rowView.findViewById(R.id.tax_details);
                taxAmountTV = (TextView) rowView.findViewById(R.id.tax_amount);
                lin_inv_tax.addView(rowView);
                String headerTaxType = headerTax2.replaceAll("[^A-Za-z]", "");
                String headerTax2Percent = AppUtils.formatDecimal(Double.parseDouble(itemTax2.replaceAll("[^.0-9]", "")) * 100 / subTotal, 1);
                String totalTaxAmount = AppUtils.formatAmountText(itemTax2.replaceAll("[^.0-9]", ""));
                taxDetailTV.setText(headerTaxType + "@" + headerTax2Percent + "%");
                taxAmountTV.setText("(+) " + AppUtils.formatAmountText(totalTaxAmount));
                //Sum up all the taxes
                sumTax += Double.parseDouble(itemTax2.replaceAll("[^.0-9]", ""));
            }
            // Same steps again for the third header tax and its total.
            if (!itemTax3.replaceAll("[^.0-9]", "").equals("")) {
                rowView = this.getLayoutInflater().inflate(R.layout.v_com_custom_tax, null);
                taxDetailTV = (TextView) rowView.findViewById(R.id.tax_details);
                taxAmountTV = (TextView) rowView.findViewById(R.id.tax_amount);
                lin_inv_tax.addView(rowView);
                String headerTaxType = headerTax3.replaceAll("[^A-Za-z]", "");
                String headerTax3Percent = AppUtils.formatDecimal(Double.parseDouble(itemTax3.replaceAll("[^.0-9]", "")) * 100 / subTotal, 1);
                String totalTaxAmount = AppUtils.formatAmountText(itemTax3.replaceAll("[^.0-9]", ""));
                taxDetailTV.setText(headerTaxType + "@" + headerTax3Percent + "%");
                taxAmountTV.setText("(+) " + AppUtils.formatAmountText(totalTaxAmount));
                //Sum up all the taxes
                sumTax += Double.parseDouble(itemTax3.replaceAll("[^.0-9]", ""));
            }
        } else {
            //Sum up all the taxes
            sumTax = 0.0;
        }
        //Total
        double sumTotalAmt = subTotal + ((invoiceKind.equals("prd") ? sumItemTaxes(invoiceId) : sumTax));
        //Discount
        Double discountValAmt = 0.0;
        // A percentage discount is taken from subtotal plus tax, an amount discount is used as it
        // is; a value with no digits gives no discount.
        if (discountValue.replaceAll("[^.0-9]", "").length() > 0) {
            double curDiscount = Double.valueOf(discountValue.replaceAll("[^.0-9]", ""));
            if (discountType.equals("pWise")) {
                discountValAmt = ((sumTotalAmt) * curDiscount / 100);
            }
            if (discountType.equals("aWise")) {
                discountValAmt = (curDiscount);
            }
        }

        // The discount row shows only for a non-zero discount.
        if (discountValAmt != 0) {
            discountLayout.setVisibility(View.VISIBLE);
            discount_price.setText("(-) " + AppUtils.formatAmount(discountValAmt));
        } else {
            discountLayout.setVisibility(View.GONE);
        }
        // The shown total is after discount; payments come off only for the amount due below.
        sumTotalAmt -= discountValAmt;
        total_amount.setText(AppUtils.formatAmount(sumTotalAmt) + "");
        //Payment Section
        double paymentTotal = loadPaymentRecords(invoiceId);
        //Final Total
        sumTotalAmt -= paymentTotal;
        amount_due.setText(AppUtils.formatAmount(sumTotalAmt));
    }

    /**
     * Adds one row per payment and returns the sum of their amounts. Dates are read as stored
     * (yyyy-MM-dd) and shown with the full month name in the default locale.
     */
    @SuppressLint({"SetTextI18n", "SimpleDateFormat"})
    private double loadPaymentRecords(String invoiceId) {
        double sumOfPayment = 0.0;
        inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        outputFormat = new SimpleDateFormat("MMMM dd, yyyy");
        SQLiteDatabase db2 = database.getWritableDatabase();
        Cursor cursor1 = db2.rawQuery("SELECT * FROM inv_payment WHERE inv_id = ?", new String[]{String.valueOf(invoiceId)});
        // The count decides whether getPayments is called at all; with none, no row is added and 0
        // is returned.
        totalPayment = cursor1.getCount();
        cursor1.close();
        if (totalPayment > 0) {
            paymentList = new ArrayList<PaymentRecord>(database.getPayments(invoiceId));
            for (PaymentRecord pr : paymentList) {
                paymentRowView = (View) this.getLayoutInflater().inflate(R.layout.custom_com_payment_record, null);
                paymentDetailTV = (TextView) paymentRowView.findViewById(R.id.payment_details);
                paymentAmountTV = (TextView) paymentRowView.findViewById(R.id.payment_amount);
                lin_inv_payment.addView(paymentRowView);
                // Reset for each payment so a failed parse does not reuse the previous payment's
                // date.
                dateZ = null;
                try {
                    dateZ = inputFormat.parse(pr.getDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (dateZ != null) {
                    // The row reads the paid-on label, the formatted date, the using label and the
                    // payment mode in lower case; without a date only the labels and mode remain.
                    paymentDetailTV.setText(getString(R.string.pro_pon) + " " + outputFormat.format(dateZ) + getString(R.string.pro_using) + " " + pr.getPaymentMode().toLowerCase() + "");
                } else {
                    paymentDetailTV.setText(getString(R.string.pro_pon) + " " + getString(R.string.pro_using) + " " + pr.getPaymentMode().toLowerCase() + "");
                }
                // Amounts are stripped to digits and dots before parsing, as for items, and the
                // same parsed value is both shown and added.
                paymentAmountTV.setText(AppUtils.formatAmount(Double.parseDouble(pr.getAmount().replaceAll("[^.0-9]", ""))) + "");
                sumOfPayment += Double.parseDouble(pr.getAmount().replaceAll("[^.0-9]", ""));
            }
        }
        return sumOfPayment;
    }

    /**
     * Adds the amounts of every entry whose trimmed name equals the trimmed key and returns the
     * sum formatted by AppUtils.formatAmount; no match gives the formatted 0.
     */
    private String sumTaxByName(String key, List<ProductTax> productTaxList) {
        Double sum = 0.0;
        for (ProductTax pt : productTaxList) {
            if (pt.getName().trim().equals(key.trim())) {
                sum = sum + Double.valueOf(pt.getAmount());
            }
        }
        return AppUtils.formatAmount(sum);
    }

    /**
     * Returns the rate of the last entry whose trimmed name matches, formatted like an amount;
     * earlier rates for the same name are overwritten, and no match gives the formatted 0.
     */
    private String taxRateByName(String key, List<ProductTax> productTaxList) {
        Double rate = 0.0;
        for (ProductTax pt : productTaxList) {
            if (pt.getName().trim().equals(key.trim())) {
                rate = Double.valueOf(pt.getRate());
            }
        }
        return AppUtils.formatAmount(rate);
    }

    /**
     * Returning true shows the menu_nus items, which onOptionsItemSelected handles.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_nus, menu);
        return true;
    }

    /**
     * Home goes back to the list, new opens an empty NUInvoice and edit opens NUInvoice with
     * invId; new and edit use the same permission check as the buttons.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(VInvoice.this, MInvoice.class));
            overridePendingTransition(R.anim.right_out, R.anim.right_in);
        }
        if (item.getItemId() == R.id.menu_new) {

            // New
            if (!userMuId.equals(userId)) {
                int userAccess = database.checkPermission(userId, "invoice", "new");
                if (userAccess == 0) {
                    ToastHelper.makeToast(this,
                            getString(R.string.pro_inw_pmsg),
                            ToastHelper.DEFAULT_DURATION,
                            2).show();
                    // A denied user gets the toast and the call returns without opening NUInvoice.
                    return super.onOptionsItemSelected(item);
                }
            }
            // New

            startActivity(new Intent(VInvoice.this, NUInvoice.class));
            overridePendingTransition(R.anim.bottom_up_2, R.anim.bottom_up_1);
        }
        if (item.getItemId() == R.id.menu_edit) {

            // Update
            if (!userMuId.equals(userId)) {
                int userAccess = database.checkPermission(userId, "invoice", "update");
                if (userAccess == 0) {
                    ToastHelper.makeToast(this,
                            getString(R.string.pro_iup_pmsg),
                            ToastHelper.DEFAULT_DURATION,
                            2).show();
                    return super.onOptionsItemSelected(item);
                }
            }
            // Update

            Intent i = new Intent(VInvoice.this, NUInvoice.class);
            // The edit screen gets only the id, not the header.
            i.putExtra("invId", invoiceId);
            startActivity(i);
            overridePendingTransition(R.anim.bottom_up_2, R.anim.bottom_up_1);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Matches the chosen format against the four localized format names and runs that generator's
     * generate with previewFormat on a new thread, behind a non-cancelable progress dialog that
     * the thread dismisses once generate returns. A name matching none of the four does nothing.
     * The dialog is shown before the thread starts, so it covers the whole run.
     */
    @Override
    public void onFormatSelected(String format, String previewFormat) {
        if (format.equals(getString(R.string.pro_basic))) {
            BasicPdfFormat basicFormat = new BasicPdfFormat(this);
            ProgressDialog progressDialog = ProgressDialog.show(this, getString(R.string.pro_basic) + " " + getString(R.string.pro_format), getString(R.string.pro_sf_pdf_msg), false, false);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    basicFormat.generate(previewFormat);
                    progressDialog.dismiss();
                }
            });
            thread.start();

        } else if (format.equals(getString(R.string.pro_business))) {
            BusinessPdfFormat businessFormat = new BusinessPdfFormat(this);
            ProgressDialog progressDialog2 = ProgressDialog.show(this, getString(R.string.pro_business) + " " + getString(R.string.pro_format), getString(R.string.pro_sf_pdf_msg), false, false);
            Thread thread2 = new Thread(new Runnable() {
                @Override
                public void run() {
                    businessFormat.generate(previewFormat);
                    progressDialog2.dismiss();
                }
            });
            thread2.start();

        } else if (format.equals(getString(R.string.pro_pro))) {
            ProPdfFormat proFormat = new ProPdfFormat(this);
            ProgressDialog progressDialog3 = ProgressDialog.show(this, getString(R.string.pro_pro) + " " + getString(R.string.pro_format), getString(R.string.pro_sf_pdf_msg), false, false);
            Thread thread3 = new Thread(new Runnable() {
                @Override
                public void run() {
                    proFormat.generate(previewFormat);
                    progressDialog3.dismiss();
                }
            });
            thread3.start();

        } else if (format.equals(getString(R.string.pro_advanced))) {
            AdvancedPdfFormat advancedFormat = new AdvancedPdfFormat(this);
            ProgressDialog progressDialog4 = ProgressDialog.show(this, getString(R.string.pro_advanced) + " " + getString(R.string.pro_format), getString(R.string.pro_sf_pdf_msg), false, false);
            Thread thread4 = new Thread(new Runnable() {
                @Override
                public void run() {
                    advancedFormat.generate(previewFormat);
                    progressDialog4.dismiss();
                }
            });
            thread4.start();
        }
    }

    /**
     * Drops duplicate tax names by exact string match through a HashSet, so names differing in
     * case or spacing stay separate, and the returned order is unspecified; the tax rows built
     * from it can therefore come in any order.
     */
    public ArrayList<String> distinctTaxNames(List<ProductTax> productTaxList) {
        //add items to the List<String>
        List<String> taxNamesList = new ArrayList<String>();
        for (ProductTax pt : productTaxList) {
            taxNamesList.add(pt.getName());
        }
        //create a new Set<String> from the List<String>
        Set<String> taxNamesSet = new HashSet<String>(taxNamesList);
        //create a new List<String> from the Set<String>
        ArrayList<String> taxNamesSetList = new ArrayList<String>(taxNamesSet);

        return taxNamesSetList;
    }
}
