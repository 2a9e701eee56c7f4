/*
 * Shows one saved invoice read from the local database, and lets the user record a payment, export
 * or share it as a PDF, or start a new or edited invoice. onCreate works out the invoice id, binds
 * the views and calls invoiceHistoryDetails, which reads the invoice header and then fills the
 * company, client, product and payment sections before writing totals and the amount due. The
 * loaders share state through fields: productDetails sets invCurrency before invoicPaymentDetails
 * uses it, and the payment total must be summed before the due amount is computed. Header values
 * such as the invoice number, company id, total and currency stay in fields for the click handlers
 * and menu. Each header row also starts a network fetch that copies the company's products into
 * the local database.
 */
package com.talvaza.invoice.invoicemgmt.invoicehistory.activity;

import com.talvaza.invoice.helper.AppUrl;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.talvaza.invoice.R;
import com.talvaza.invoice.database.InvoiceDb;
import com.talvaza.invoice.invoicemgmt.generateinvoice.ExportPdf;
import com.talvaza.invoice.invoicemgmt.invoicehistory.adapter.product.InvProductItem;
import com.talvaza.invoice.invoicemgmt.invoicehistory.adapter.product.InvProductItemAdapter;
import com.talvaza.invoice.invoicemgmt.invoicepaymentrecord.activity.RecordPayment;
import com.talvaza.invoice.invoicemgmt.invoicepaymentrecord.adapter.InvPaymentItem;
import com.talvaza.invoice.helper.SquareImageView;
import com.talvaza.invoice.productmgmt.adapter.ProductItem;
import com.talvaza.invoice.syncData.AppSyncData;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds every loaded value in fields rather than locals, because the click listeners and menu
 * handlers created later read them after loading ends.
 */
public class ViewInvoice extends AppCompatActivity {

    /**
     * Invoice header columns, copied as strings from the invoice history row; the empty defaults
     * keep the isEmpty checks working when no row is found.
     */
    String st_invoiceId, stUserId = "", stHisInvComId = "", stHisInvCliId = "", stHisInvNum = "", stHisInvPOSONum = "", stHisInvDate = "", stHisInvPymDueDate = "";
    String stHisInvGst_1 = "", stHisInvGst_2 = "", stHisInvGst_3 = "", stHisInvTGst_1 = "", stHisInvTGst_2 = "", stHisInvTGst_3 = "", stHisInvTotalAmnt = "";
    String stHisInvCurrency = "", stHisInvNote = "", invCurrency = "";
    /**
     * Company logo decoded from the stored blob; it is set only when the blob holds at least one
     * byte.
     */
    Bitmap imageBitmap;

    RelativeLayout rel_main;
    /**
     * tsPrice adds up quantity times price over the product rows, tinvPayment adds up the payment
     * amounts, and invDueAmt is the invoice total minus tinvPayment.
     */
    Double tsPrice = 0.0, invDueAmt = 0.0, tinvPayment = 0.0;
    /**
     * Holds the payment date parsed in invoicPaymentDetails; it is reset to null before each
     * parse.
     */
    Date date = null;

    /**
     * Format 1 reads stored payment dates as dd/MM/yyyy, and format 2 writes them with the full
     * month name in the device's default locale.
     */
    SimpleDateFormat changeFormat_1, changeFormat_2;


    RecyclerView pInvRecyclerView;
    RecyclerView.LayoutManager pInvlayoutManager;
    InvProductItemAdapter pInvAdapter;
    /**
     * Product rows for this invoice, copied from the database list so the adapter owns its own
     * list.
     */
    List<InvProductItem> pInvArrayList;


    //Database Helper
    InvoiceDb invoiceDb;

    //Call Pdf Class
    ExportPdf exportPdf;

    //Method from AppSyncData
    AppSyncData appSyncData;

    //SpotsDial
    SpotsDialog progressDialog;

    //Get From Company details
    byte[] cbyteLogo;
    /**
     * Company fields loaded by companyDetails; the two AddrDetl strings build the address lines
     * piece by piece.
     */
    String st_companyName = "", st_companyCGTID = "", st_companyAddrLine_1 = "", st_companyAddrLine_2 = "", st_companyAddrLocality = "", st_companyAddrCity = "",
            st_companyAddrZipcode = "", st_companyAddrCountry = "", st_companyAddrState = "", st_companyEmail = "",
            st_companyPhone = "", st_companyMobile = "", st_companyWebsite = "", st_companyCurrency = "", stCompanyAddrDetl_1 = "", stCompanyAddrDetl_2 = "";

    /**
     * Client fields loaded by clientDetails; stClienFLname and the two AddrDetl strings are built
     * up by appending parts.
     */
    String st_db_addCliComCusNm = "", st_db_addCliGstTaxNo = "", st_db_addCliCntEmail = "",
            st_db_addCliCntPhone = "", st_db_addCliCntMobile = "", st_db_addCliCntFname = "",
            st_db_addCliCntLname = "", st_db_addCliAddrLine_1 = "", st_db_addCliAddrLine_2 = "",
            st_db_addCliAddrLocality = "", st_db_addCliAddrCity = "", st_db_addCliAddrZipcode = "",
            st_db_addCliAddrCountry = "", st_db_addCliAddrState = "", st_db_addCliWebsite = "", stClienFLname = "", stClienAddrDetl_1 = "", stClienAddrDetl_2 = "";


    //Layout Details
    SquareImageView avlClogo;
    /**
     * Seven company lines and eight client lines in the header; most are made visible only when
     * their value is not empty.
     */
    TextView comDetalsLine_1, comDetalsLine_2, comDetalsLine_3, comDetalsLine_4, comDetalsLine_5, comDetalsLine_6, comDetalsLine_7,
            clientLine_1, clientLine_2, clientLine_3, clientLine_4, clientLine_5, clientLine_6, clientLine_7, clientLine_8;

    TextView invNumber, invPoSoNum, invDate, invPayDueDate, hdrGstTax_1, hdrGstTax_2, hdrGstTax_3;
    /**
     * Wrappers for up to three tax rows, each shown only when that tax amount is stored.
     */
    LinearLayoutCompat linGst_1, linGst_2, linGst_3;

    TextView gstTax_1, gstTax_2, gstTax_3, subtotalPrice, totalPrice, amountDue, invNote;
    /**
     * linPayment gets one inflated row per recorded payment; linNote is shown only when a note
     * exists.
     */
    LinearLayoutCompat linPayment, linNote;

    TextView recordPayment, exrtPdf;


    /**
     * Folder the export button makes sure exists before the PDF is generated; the share option
     * looks in the same folder.
     */
    File sdnStorageDir;

    String storagePath = "";

    /**
     * The most recently inflated payment row and its two text views; they are replaced on each
     * pass of the payment loop.
     */
    View payment;
    /**
     * Row count of the whole payment history table, used only to decide whether to query this
     * invoice's payments.
     */
    int paymentCount;
    TextView paymentDetails, paymentAmount;
    List<InvPaymentItem> invPaymentArrayList;

    /**
     * Sets up the screen in a fixed order: it finds the invoice id, creates the helpers, binds the
     * views and configures the list, and only then loads the data. invoiceHistoryDetails needs the
     * views and the RecyclerView layout manager to exist before it fills them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_view_invoice);

        // getSupportActionBar can return null when the theme has no action bar, in which case this
        // line throws.
        getSupportActionBar().setTitle("View Invoice");

        //This code for file:/// exposed beyond appliacation
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // The method is looked up by name and called through reflection because it isn't
                // part of the public StrictMode API; any failure is printed and startup goes on.
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Replaces the VM policy with an empty one, so none of the VM checks stay active for the
        // process.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        rel_main = (RelativeLayout) findViewById(R.id.rel_main);

        //Get login user data
        SharedPreferences sharedPreferences_loginData = getSharedPreferences("App_Session", Context.MODE_PRIVATE);
        // User id saved at login under "App_Session"; it is empty when no session has been stored.
        stUserId = sharedPreferences_loginData.getString("user_Id", "");


        //Database Helper
        invoiceDb = new InvoiceDb(this);

        //Call Pdf Class
        exportPdf = new ExportPdf(this);

        //Method from AppSyncData
        appSyncData = new AppSyncData(this);

        //SpotsDial
        progressDialog = new SpotsDialog(this);

        //Save data to Disk
        SharedPreferences sharedPreferences = getSharedPreferences("PrefViewInvoice", Context.MODE_PRIVATE);
        //Get form storage
        st_invoiceId = sharedPreferences.getString("invoiceId", "");
        // A stored id wins over the intent extra, which is read only when nothing is stored yet.
        // Saving the extra lets the screen be rebuilt later without the intent.
        if (st_invoiceId.isEmpty()) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // If the extra is missing, putString with null removes the key, so the read-back below
            // gives the empty default.
            editor.putString("invoiceId", getIntent().getStringExtra("invoiceId"));
            editor.apply();
            // apply writes to disk in the background but updates the in-memory map at once, so
            // this read already sees the new value.
            st_invoiceId = sharedPreferences.getString("invoiceId", "");
        }

        //Layout Details
        avlClogo = (SquareImageView) findViewById(R.id.avl_c_logo);
        comDetalsLine_1 = (TextView) findViewById(R.id.com_detals_line_1);
        comDetalsLine_2 = (TextView) findViewById(R.id.com_detals_line_2);
        comDetalsLine_3 = (TextView) findViewById(R.id.com_detals_line_3);
        comDetalsLine_4 = (TextView) findViewById(R.id.com_detals_line_4);
        comDetalsLine_5 = (TextView) findViewById(R.id.com_detals_line_5);
        comDetalsLine_6 = (TextView) findViewById(R.id.com_detals_line_6);
        comDetalsLine_7 = (TextView) findViewById(R.id.com_detals_line_7);

        clientLine_1 = (TextView) findViewById(R.id.client_line_1);
        clientLine_2 = (TextView) findViewById(R.id.client_line_2);
        clientLine_3 = (TextView) findViewById(R.id.client_line_3);
        clientLine_4 = (TextView) findViewById(R.id.client_line_4);
        clientLine_5 = (TextView) findViewById(R.id.client_line_5);
        clientLine_6 = (TextView) findViewById(R.id.client_line_6);
        clientLine_7 = (TextView) findViewById(R.id.client_line_7);
        clientLine_8 = (TextView) findViewById(R.id.client_line_8);

        invNumber = (TextView) findViewById(R.id.inv_num);
        invPoSoNum = (TextView) findViewById(R.id.inv_po_so_num);
        invDate = (TextView) findViewById(R.id.inv_date);
        invPayDueDate = (TextView) findViewById(R.id.inv_due_date);
        linGst_1 = (LinearLayoutCompat) findViewById(R.id.lin_gst_1);
        linGst_2 = (LinearLayoutCompat) findViewById(R.id.lin_gst_2);
        linGst_3 = (LinearLayoutCompat) findViewById(R.id.lin_gst_3);
        hdrGstTax_1 = (TextView) findViewById(R.id.hdr_gst_tax_1);
        hdrGstTax_2 = (TextView) findViewById(R.id.hdr_gst_tax_2);
        hdrGstTax_3 = (TextView) findViewById(R.id.hdr_gst_tax_3);
        gstTax_1 = (TextView) findViewById(R.id.gst_tax_1);
        gstTax_2 = (TextView) findViewById(R.id.gst_tax_2);
        gstTax_3 = (TextView) findViewById(R.id.gst_tax_3);
        subtotalPrice = (TextView) findViewById(R.id.subtotal_price);
        totalPrice = (TextView) findViewById(R.id.total_price);
        linPayment = (LinearLayoutCompat) findViewById(R.id.lin_inv_payment);
        amountDue = (TextView) findViewById(R.id.amount_due);
        linNote = (LinearLayoutCompat) findViewById(R.id.lin_inv_note);
        invNote = (TextView) findViewById(R.id.inv_note);

        //Product Details
        pInvRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // The RecyclerView's own size doesn't depend on its content, so adding items doesn't
        // trigger a full relayout.
        pInvRecyclerView.setHasFixedSize(true);
        pInvlayoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        pInvRecyclerView.setLayoutManager(pInvlayoutManager);

        recordPayment = (TextView) findViewById(R.id.record_payment);
        exrtPdf = (TextView) findViewById(R.id.export_pdf);


        // Called after all views are bound, because it writes into them straight away.
        invoiceHistoryDetails(st_invoiceId);

        recordPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the invoice's id, company id, total and currency as strings to the
                // payment screen; they come from the fields filled while loading.
                Intent intent = new Intent(getBaseContext(), RecordPayment.class);
                intent.putExtra("invoiceId", st_invoiceId);
                intent.putExtra("invoiceComId", stHisInvComId);
                intent.putExtra("invoiceTAmt", stHisInvTotalAmnt);
                intent.putExtra("invoiceCurrency", stHisInvCurrency);
                startActivity(intent);
                overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
            }
        });

        // Generates the PDF for the current invoice id after making sure the output folder exists.
        exrtPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Create folder using storage (the app's own external files folder, where ExportPdf writes)
                storagePath = getExternalFilesDir(null) + "/" + getString(R.string.app_name) + "/" + getString(R.string.hdr_invc);
                //Store into storage
                sdnStorageDir = new File(storagePath);
                // mkdirs creates any missing parent folders as well; its result isn't checked, and
                // generatePdf runs either way.
                if (!sdnStorageDir.isDirectory()) {
                    sdnStorageDir.mkdirs();
                    exportPdf.generatePdf(st_invoiceId);
                } else {
                    exportPdf.generatePdf(st_invoiceId);
                }
            }
        });
    }

    /**
     * Loads the invoice row for the given id and, for each row returned, fills every section of
     * the screen. Usually only one row is expected. The steps run in a set order: company and
     * client headers, then products (which sets invCurrency), then payments (which sets
     * tinvPayment), and finally the totals that depend on both.
     */
    private void invoiceHistoryDetails(String stInvoiceId) {
        Cursor cursorInvoice = invoiceDb.getInvoiceHistoryById(stInvoiceId);
        // A null cursor leaves the screen as it was laid out, with the empty defaults in place.
        if (cursorInvoice != null) {
            while (cursorInvoice.moveToNext()) {
                // Each value is read by column name, so these columns must exist in the result or
                // getColumnIndex returns -1 and the read throws.
                stHisInvComId = cursorInvoice.getString(cursorInvoice.getColumnIndex("com_id"));
                stHisInvCliId = cursorInvoice.getString(cursorInvoice.getColumnIndex("cli_id"));
                stHisInvNum = cursorInvoice.getString(cursorInvoice.getColumnIndex("inv_num"));
                stHisInvPOSONum = cursorInvoice.getString(cursorInvoice.getColumnIndex("inv_poso_num"));
                stHisInvDate = cursorInvoice.getString(cursorInvoice.getColumnIndex("inv_date"));
                stHisInvPymDueDate = cursorInvoice.getString(cursorInvoice.getColumnIndex("inv_payment_due_date"));
                stHisInvGst_1 = cursorInvoice.getString(cursorInvoice.getColumnIndex("inv_gst_1"));
                stHisInvGst_2 = cursorInvoice.getString(cursorInvoice.getColumnIndex("inv_gst_2"));
                stHisInvGst_3 = cursorInvoice.getString(cursorInvoice.getColumnIndex("inv_gst_3"));
                stHisInvTGst_1 = cursorInvoice.getString(cursorInvoice.getColumnIndex("inv_tgst_1"));
                stHisInvTGst_2 = cursorInvoice.getString(cursorInvoice.getColumnIndex("inv_tgst_2"));
                stHisInvTGst_3 = cursorInvoice.getString(cursorInvoice.getColumnIndex("inv_tgst_3"));
                stHisInvTotalAmnt = cursorInvoice.getString(cursorInvoice.getColumnIndex("inv_t_amount"));
                stHisInvCurrency = cursorInvoice.getString(cursorInvoice.getColumnIndex("inv_currency"));
                stHisInvNote = cursorInvoice.getString(cursorInvoice.getColumnIndex("inv_note"));

                companyDetails(stHisInvComId);
                clientDetails(stHisInvCliId);
                productDetails(stInvoiceId, stHisInvCurrency, stHisInvComId);
                invoicPaymentDetails(stInvoiceId);

                // Needs invoicPaymentDetails to have run first, since it resets and then fills
                // tinvPayment. Example: total 1000 with payments of 300 and 200 leaves 500 due.
                // A non-empty total must be numeric here, as a non-numeric value throws
                // NumberFormatException.
                if (!stHisInvTotalAmnt.isEmpty())
                    invDueAmt = Double.parseDouble(stHisInvTotalAmnt) - tinvPayment;

                // Takes the first text between parentheses in the currency string as the symbol.
                // For example, "US Dollar ($)" matches "($)", and dropping the first and last
                // characters gives "$". With no parentheses, invCurrency keeps its earlier value,
                // which starts as empty.
                Matcher matcher = Pattern.compile("\\(.*?\\)").matcher(stHisInvCurrency);
                if (matcher.find())
                    invCurrency = String.valueOf(matcher.group().subSequence(1, matcher.group().length() - 1));


                //set data to layout Details
                if (!stHisInvNum.isEmpty())
                    invNumber.setText(stHisInvNum);

                // The PO/SO line is hidden unless a number is stored, so it is only made visible
                // here.
                if (!stHisInvPOSONum.isEmpty()) {
                    invPoSoNum.setVisibility(View.VISIBLE);
                    invPoSoNum.setText(stHisInvPOSONum);
                }

                if (!stHisInvDate.isEmpty())
                    invDate.setText(stHisInvDate);


                if (!stHisInvPymDueDate.isEmpty())
                    invPayDueDate.setText(stHisInvPymDueDate);


                // Each tax row is shown only if its amount is stored. The amount is parsed as a
                // double, rounded to 2 places and shown after the symbol, next to the tax label
                // kept in the matching inv_gst column.
                if (!stHisInvTGst_1.isEmpty()) {
                    linGst_1.setVisibility(View.VISIBLE);
                    gstTax_1.setText(invCurrency + round(Double.parseDouble(stHisInvTGst_1), 2));
                    hdrGstTax_1.setText(stHisInvGst_1);
                }

                if (!stHisInvTGst_2.isEmpty()) {
                    linGst_2.setVisibility(View.VISIBLE);
                    gstTax_2.setText(invCurrency + round(Double.parseDouble(stHisInvTGst_2), 2));
                    hdrGstTax_2.setText(stHisInvGst_2);
                }

                if (!stHisInvTGst_3.isEmpty()) {
                    linGst_3.setVisibility(View.VISIBLE);
                    gstTax_3.setText(invCurrency + round(Double.parseDouble(stHisInvTGst_3), 2));
                    hdrGstTax_3.setText(stHisInvGst_3);
                }

                // The rounded double is joined as a string, so 1000 shows as "$1000.0" and 12.5 as
                // "$12.5", not padded to two decimals.
                if (!stHisInvTotalAmnt.isEmpty()) {
                    totalPrice.setText(invCurrency + round(Double.parseDouble(stHisInvTotalAmnt), 2));
                    amountDue.setText(invCurrency + round(invDueAmt, 2));
                }

                if (!stHisInvNote.isEmpty()) {
                    linNote.setVisibility(View.VISIBLE);
                    invNote.setText("Note :" + stHisInvNote);
                }


                //Fetch the company's products from the server and store them in the local database
                productCheckAndSaveInLocalDb(stHisInvComId);
            }
            // Closed after the loop, so every row has been processed before the cursor is
            // released.
            cursorInvoice.close();
        }
    }

    /**
     * Fills the seller header from the company row with the given id. It shows the logo, name, tax
     * number, two address lines, mobile, email and website, and makes each line visible only when
     * it has content.
     */
    private void companyDetails(String stHisInvComId1) {
        Cursor cursorselctdCom = invoiceDb.getCompanyDetailsByComId(stHisInvComId1);
        if (cursorselctdCom != null) {
            while (cursorselctdCom.moveToNext()) {
                st_companyName = cursorselctdCom.getString(cursorselctdCom.getColumnIndex("c_name"));
                st_companyCGTID = cursorselctdCom.getString(cursorselctdCom.getColumnIndex("c_comgsttaxid"));
                st_companyAddrLine_1 = cursorselctdCom.getString(cursorselctdCom.getColumnIndex("c_addr_line_1"));
                // The column name is read exactly as written here, so it must match the table
                // definition character for character.
                st_companyAddrLine_2 = cursorselctdCom.getString(cursorselctdCom.getColumnIndex("c_addr_ine_2"));
                st_companyAddrLocality = cursorselctdCom.getString(cursorselctdCom.getColumnIndex("c_addr_locality"));
                st_companyAddrCity = cursorselctdCom.getString(cursorselctdCom.getColumnIndex("c_addr_city"));
                st_companyAddrZipcode = cursorselctdCom.getString(cursorselctdCom.getColumnIndex("c_addr_zipcode"));
                st_companyAddrCountry = cursorselctdCom.getString(cursorselctdCom.getColumnIndex("c_addr_country"));
                st_companyAddrState = cursorselctdCom.getString(cursorselctdCom.getColumnIndex("c_addr_state"));
                st_companyEmail = cursorselctdCom.getString(cursorselctdCom.getColumnIndex("c_email"));
                st_companyPhone = cursorselctdCom.getString(cursorselctdCom.getColumnIndex("c_phone"));
                st_companyMobile = cursorselctdCom.getString(cursorselctdCom.getColumnIndex("c_mobile"));
                st_companyWebsite = cursorselctdCom.getString(cursorselctdCom.getColumnIndex("c_website"));

                // A null or zero-length blob both count as no logo, so the logo view keeps its
                // layout visibility.
                if (cursorselctdCom.getBlob(cursorselctdCom.getColumnIndex("c_logo")) != null && cursorselctdCom.getBlob(cursorselctdCom.getColumnIndex("c_logo")).length != 0) {
                    cbyteLogo = cursorselctdCom.getBlob(cursorselctdCom.getColumnIndex("c_logo"));
                } else {
                    cbyteLogo = null;
                }

                st_companyCurrency = cursorselctdCom.getString(cursorselctdCom.getColumnIndex("c_currency"));


                if (cbyteLogo != null) {
                    avlClogo.setVisibility(View.VISIBLE);
                    // decodeByteArray returns null for bytes it can't decode, and
                    // setImageBitmap(null) then shows no image.
                    imageBitmap = BitmapFactory.decodeByteArray(cbyteLogo, 0, cbyteLogo.length);
                    avlClogo.setImageBitmap(imageBitmap);
                }

                String comCompanyName = st_companyName;
                String comCompanyGstTaxIdtty = st_companyCGTID;
                String comCompanyAddrLine_1 = st_companyAddrLine_1;
                String comCompanyAddrLine_2 = st_companyAddrLine_2;
                String comCompanyAddrLocality = st_companyAddrLocality;
                String comCompanyAddrCity = st_companyAddrCity;
                String comCompanyAddrZipcode = st_companyAddrZipcode;
                String comCompanyAddrCountry = st_companyAddrCountry;
                String comCompanyAddrState = st_companyAddrState;
                String comCompanyEmail = st_companyEmail;
                String comCompanyMobile = st_companyMobile;
                String comCompanyWebsite = st_companyWebsite;


                // Only sets the text; the name line is made visible further down, and only when
                // the company has a tax id.
                if (!comCompanyName.isEmpty()) {
                    comDetalsLine_1.setText(comCompanyName);
                }

                // A tax id of "0" counts as no tax id, so neither the tax line nor the visibility
                // change below happens.
                if (!comCompanyGstTaxIdtty.isEmpty() && !comCompanyGstTaxIdtty.equals("0")) {

                    // With a tax id but no country, no tax line is shown, because the label
                    // depends on the country.
                    if (!comCompanyAddrCountry.isEmpty()) {
                        // Countries named "ind" or starting with "india" in any case get the "Gst
                        // No." label, and all others get "Tax No.".
                        if (comCompanyAddrCountry.toLowerCase().matches("ind(ia.*)?")) {
                            comDetalsLine_5.setVisibility(View.VISIBLE);
                            comDetalsLine_5.setText("Gst No. : " + comCompanyGstTaxIdtty);
                        } else {
                            comDetalsLine_5.setVisibility(View.VISIBLE);
                            comDetalsLine_5.setText("Tax No. : " + comCompanyGstTaxIdtty);
                        }
                    }
                    comDetalsLine_1.setVisibility(View.VISIBLE);
                    comDetalsLine_1.setText(comCompanyName);
                }

                if (!comCompanyAddrLine_1.isEmpty()) {
                    stCompanyAddrDetl_1 = stCompanyAddrDetl_1 + comCompanyAddrLine_1.trim();
                    comDetalsLine_2.setVisibility(View.VISIBLE);
                    comDetalsLine_2.setText(comCompanyAddrLine_1);
                }

                if (!comCompanyAddrLine_2.isEmpty()) {
                    stCompanyAddrDetl_1 = stCompanyAddrDetl_1 + ", " + comCompanyAddrLine_2.trim();
                    comDetalsLine_2.setText(stCompanyAddrDetl_1);
                }

                if (!comCompanyAddrLocality.isEmpty()) {
                    stCompanyAddrDetl_1 = stCompanyAddrDetl_1 + ", " + comCompanyAddrLocality.trim();
                    comDetalsLine_2.setText(stCompanyAddrDetl_1);
                }


                if (!comCompanyAddrCity.isEmpty()) {
                    stCompanyAddrDetl_2 = stCompanyAddrDetl_2 + comCompanyAddrCity.trim();
                    comDetalsLine_3.setVisibility(View.VISIBLE);
                    comDetalsLine_3.setText(stCompanyAddrDetl_2);
                }

                if (!comCompanyAddrState.isEmpty()) {
                    stCompanyAddrDetl_2 = stCompanyAddrDetl_2 + ", " + comCompanyAddrState.trim();
                    comDetalsLine_3.setText(stCompanyAddrDetl_2);
                }

                if (!comCompanyAddrZipcode.isEmpty()) {
                    stCompanyAddrDetl_2 = stCompanyAddrDetl_2 + " - " + comCompanyAddrZipcode.trim();
                    comDetalsLine_3.setText(stCompanyAddrDetl_2);
                }

                // The phone column is loaded into st_companyPhone but isn't shown; only the mobile
                // number is.
                if (!comCompanyMobile.isEmpty()) {
                    comDetalsLine_4.setVisibility(View.VISIBLE);
                    comDetalsLine_4.setText("Mobile : " + comCompanyMobile);
                }

                if (!comCompanyEmail.isEmpty()) {
                    comDetalsLine_6.setVisibility(View.VISIBLE);
                    comDetalsLine_6.setText(comCompanyEmail);
                }

                if (!comCompanyWebsite.isEmpty()) {
                    comDetalsLine_7.setVisibility(View.VISIBLE);
                    comDetalsLine_7.setText(comCompanyWebsite);
                }
            }
            // Closed only when the cursor was non-null.
            cursorselctdCom.close();
        }
    }

    /**
     * Fills the client header from the client row with the given id. It uses the same
     * show-only-when-not-empty rules as companyDetails, but the tax line goes to clientLine_7 and
     * the contact name to clientLine_2.
     */
    private void clientDetails(String stHisInvCliId1) {
        Cursor cursorCli = invoiceDb.getSingleClientDetailsById(stHisInvCliId1);
        if (cursorCli != null) {
            while (cursorCli.moveToNext()) {
                st_db_addCliComCusNm = cursorCli.getString(cursorCli.getColumnIndex("c_name"));
                // Checks the column at position 17 and reads the tax id by name only when that
                // column is non-null; otherwise st_db_addCliGstTaxNo keeps its previous value,
                // which starts empty.
                if (cursorCli.getString(17) != null) {
                    st_db_addCliGstTaxNo = cursorCli.getString(cursorCli.getColumnIndex("c_comgsttaxid"));
                }
                st_db_addCliCntEmail = cursorCli.getString(cursorCli.getColumnIndex("c_email"));
                st_db_addCliCntPhone = cursorCli.getString(cursorCli.getColumnIndex("c_phone"));
                st_db_addCliCntMobile = cursorCli.getString(cursorCli.getColumnIndex("c_mobile"));
                st_db_addCliCntFname = cursorCli.getString(cursorCli.getColumnIndex("c_fname"));
                st_db_addCliCntLname = cursorCli.getString(cursorCli.getColumnIndex("c_lname"));
                st_db_addCliAddrLine_1 = cursorCli.getString(cursorCli.getColumnIndex("c_addr_line_1"));
                // Uses the same "c_addr_ine_2" column name as the company table, so the client
                // table must spell it the same way.
                st_db_addCliAddrLine_2 = cursorCli.getString(cursorCli.getColumnIndex("c_addr_ine_2"));
                st_db_addCliAddrLocality = cursorCli.getString(cursorCli.getColumnIndex("c_addr_locality"));
                st_db_addCliAddrCity = cursorCli.getString(cursorCli.getColumnIndex("c_addr_city"));
                st_db_addCliAddrZipcode = cursorCli.getString(cursorCli.getColumnIndex("c_addr_zipcode"));
                st_db_addCliAddrCountry = cursorCli.getString(cursorCli.getColumnIndex("c_addr_country"));
                st_db_addCliAddrState = cursorCli.getString(cursorCli.getColumnIndex("c_addr_state"));
                st_db_addCliWebsite = cursorCli.getString(cursorCli.getColumnIndex("c_website"));


                String stDetailsClientCompCustName = st_db_addCliComCusNm;
                String stDetailsClientGstTaxNo = st_db_addCliGstTaxNo;
                String stDetailsClientEmail = st_db_addCliCntEmail;
                String stDetailsClientMobile = st_db_addCliCntMobile;
                String stDetailsClientCntFname = st_db_addCliCntFname;
                String stDetailsClientCntLname = st_db_addCliCntLname;
                String stDetailsClientAddrLine_1 = st_db_addCliAddrLine_1;
                String stDetailsClientAddrLine_2 = st_db_addCliAddrLine_2;
                String stDetailsClientAddrLocality = st_db_addCliAddrLocality;
                String stDetailsClientAddrCity = st_db_addCliAddrCity;
                String stDetailsClientAddrZipcode = st_db_addCliAddrZipcode;
                String stDetailsClientAddrCountry = st_db_addCliAddrCountry;
                String stDetailsClientAddrState = st_db_addCliAddrState;
                String stDetailsClientWebsite = st_db_addCliWebsite;

                if (!stDetailsClientCompCustName.isEmpty()) {
                    clientLine_1.setText(stDetailsClientCompCustName);
                }

                // A tax id of "0" is treated as missing, and a missing country shows no tax line,
                // as for the company.
                if (!stDetailsClientGstTaxNo.isEmpty() && !stDetailsClientGstTaxNo.equals("0")) {

                    if (!stDetailsClientAddrCountry.isEmpty()) {
                        // Same country rule as for the company: "ind" or "india..." gives "Gst
                        // No.", anything else "Tax No.".
                        if (stDetailsClientAddrCountry.toLowerCase().matches("ind(ia.*)?")) {
                            clientLine_7.setVisibility(View.VISIBLE);
                            clientLine_7.setText("Gst No. : " + stDetailsClientGstTaxNo);
                        } else {
                            clientLine_7.setVisibility(View.VISIBLE);
                            clientLine_7.setText("Tax No. : " + stDetailsClientGstTaxNo);
                        }
                    }
                }

                // The contact line is first name then " " and last name, so "Ann" and "Lee" gives
                // "Ann Lee". Only the first name makes the line visible, so a last name alone
                // gives text beginning with a space.
                if (!stDetailsClientCntFname.isEmpty()) {
                    clientLine_2.setVisibility(View.VISIBLE);
                    stClienFLname = stClienFLname + stDetailsClientCntFname;
                    clientLine_2.setText(stClienFLname);

                }

                if (!stDetailsClientCntLname.isEmpty()) {
                    stClienFLname = stClienFLname + " " + stDetailsClientCntLname;
                    clientLine_2.setText(stClienFLname);
                }

                // Unlike the company header, these parts aren't trimmed, so spaces stored in the
                // database show up between the commas.
                if (!stDetailsClientAddrLine_1.isEmpty()) {
                    stClienAddrDetl_1 = stClienAddrDetl_1 + stDetailsClientAddrLine_1;
                    clientLine_3.setVisibility(View.VISIBLE);
                    clientLine_3.setText(stClienAddrDetl_1);
                }

                if (!stDetailsClientAddrLine_2.isEmpty()) {
                    stClienAddrDetl_1 = stClienAddrDetl_1 + ", " + stDetailsClientAddrLine_2;
                    clientLine_3.setText(stClienAddrDetl_1);
                }

                if (!stDetailsClientAddrLocality.isEmpty()) {
                    stClienAddrDetl_1 = stClienAddrDetl_1 + ", " + stDetailsClientAddrLocality;
                    clientLine_3.setText(stClienAddrDetl_1);
                }

                // Builds "city, state - zip" the same way as the company's third line; only the
                // city makes it visible.
                if (!stDetailsClientAddrCity.isEmpty()) {
                    clientLine_4.setVisibility(View.VISIBLE);
                    stClienAddrDetl_2 = stClienAddrDetl_2 + stDetailsClientAddrCity;
                    clientLine_4.setText(stClienAddrDetl_2);
                }

                if (!stDetailsClientAddrState.isEmpty()) {
                    stClienAddrDetl_2 = stClienAddrDetl_2 + ", " + stDetailsClientAddrState;
                    clientLine_4.setText(stClienAddrDetl_2);
                }

                if (!stDetailsClientAddrZipcode.isEmpty()) {
                    stClienAddrDetl_2 = stClienAddrDetl_2 + " - " + stDetailsClientAddrZipcode;
                    clientLine_4.setText(stClienAddrDetl_2);
                }

                if (!stDetailsClientMobile.isEmpty()) {
                    clientLine_5.setVisibility(View.VISIBLE);
                    clientLine_5.setText("Mobile : " + stDetailsClientMobile);
                }

                if (!stDetailsClientEmail.isEmpty()) {
                    clientLine_6.setVisibility(View.VISIBLE);
                    clientLine_6.setText(stDetailsClientEmail);
                }

                if (!stDetailsClientWebsite.isEmpty()) {
                    clientLine_8.setVisibility(View.VISIBLE);
                    clientLine_8.setText(stDetailsClientWebsite);
                }
            }
            // The field strings built by appending aren't cleared here, so any text they already
            // hold is kept at the front.
            cursorCli.close();
        }
    }

    /**
     * Shows the invoice products and adds up the subtotal, or starts a server sync when the invoice
     * has no product rows.
     */
    private void productDetails(String stInvoiceId, String stInvCurrency, String hisInvComId) {
        //Get Invoice Product Details
        int countProduct;

        // Decides between showing local product rows and asking the server for them. It also sets
        // invCurrency, which the payment section and totals use afterwards.
        Cursor cursorhdr;
        // getWritableDatabase can create or upgrade the database on first use, which is why it's
        // opened before the raw count query.
        SQLiteDatabase db = invoiceDb.getWritableDatabase();

        // Counts every row in the product history table, not just this invoice's; the per-invoice
        // list checked below is what ties the decision to this invoice.
        cursorhdr = db.rawQuery("SELECT count(*) FROM inv_product_history ", null);
        cursorhdr.moveToFirst();
        countProduct = cursorhdr.getInt(0);
        cursorhdr.close();

        // Extracts the symbol the same way as in invoiceHistoryDetails; it has to be set here
        // because the subtotal below and the payment rows later are written before that other
        // extraction runs.
        Matcher matcher = Pattern.compile("\\(.*?\\)").matcher(stInvCurrency);
        if (matcher.find())
            invCurrency = String.valueOf(matcher.group().subSequence(1, matcher.group().length() - 1));


        // The server sync runs when this invoice has no stored products (after a fresh install
        // only the headers are stored); it also brings the invoice's payments.
        List<InvProductItem> dataList = invoiceDb.getAllInvoiceProduct(stInvoiceId);
        // Both checks must pass to show the local rows; when either fails, the sync is started and
        // no subtotal is written.
        if (countProduct > 0 && !dataList.isEmpty()) {
            pInvArrayList = new ArrayList<>(dataList);
            pInvAdapter = new InvProductItemAdapter(this, pInvArrayList);
            pInvRecyclerView.setAdapter(pInvAdapter);

            for (InvProductItem item : pInvArrayList) {
                String stInvProductQyantity = item.getInvProductQyantity();
                String stInvProductPrice = item.getInvProductPrice();

                if (!stInvProductQyantity.isEmpty() && !stInvProductPrice.isEmpty()) {

                    // Keeps only digits and dots, so "2 pcs" becomes "2" and "1,200.50" becomes
                    // "1200.50". A minus sign is removed too, and a value with no digits becomes
                    // "", which parseDouble rejects with NumberFormatException.
                    stInvProductQyantity = stInvProductQyantity.replaceAll("[^.0-9]", "");
                    stInvProductPrice = stInvProductPrice.replaceAll("[^.0-9]", "");
                    // Adds quantity times price to the running total. For example, 2 × 1200.50
                    // adds 2401.0; tsPrice isn't reset here, so it starts from whatever value the
                    // field already holds.
                    tsPrice = tsPrice + Double.parseDouble(stInvProductQyantity) * Double.parseDouble(stInvProductPrice);
                    // Rewritten after each item, so once the loop ends the view shows the full sum
                    // rounded to 2 places.
                    subtotalPrice.setText(invCurrency + round(tsPrice, 2));
                }
            }
        } else {
            // Passes the company id, the invoice id and this activity's fully qualified class name
            // to the sync helper.
            appSyncData.syncInvoiceProductData(hisInvComId, stInvoiceId, "com.talvaza.invoice.invoicemgmt.invoicehistory.activity.ViewInvoice");
        }
    }

    /**
     * Adds one row per stored payment for the invoice and sets tinvPayment to their total, which
     * invoiceHistoryDetails subtracts from the invoice total. The amounts use invCurrency, so
     * productDetails has to run first.
     */
    private void invoicPaymentDetails(String stInvoiceId1) {

        // Created again on each call; SimpleDateFormat keeps internal state, so these instances
        // are used only on this thread.
        changeFormat_1 = new SimpleDateFormat("dd/MM/yyyy");
        changeFormat_2 = new SimpleDateFormat("MMMM dd, yyyy");

        // Reset before summing, so the total covers only the payments read in this call.
        tinvPayment = 0.0;

        //Get Invoice Payment Details
        Cursor cursorCount;
        SQLiteDatabase db = invoiceDb.getWritableDatabase();

        // Counts the whole payment table; when it's empty, the per-invoice query is skipped and
        // tinvPayment stays 0.
        cursorCount = db.rawQuery("SELECT count(*) FROM inv_payment_history ", null);
        cursorCount.moveToFirst();
        paymentCount = cursorCount.getInt(0);
        cursorCount.close();

        if (paymentCount > 0) {
            List<InvPaymentItem> dataList = invoiceDb.getAllInvoicePaymentDetails(stInvoiceId1);
            invPaymentArrayList = new ArrayList<>(dataList);
            for (InvPaymentItem item : invPaymentArrayList) {
                // Inflated without a parent, so the row gets the container's layout params only
                // when it's added below.
                payment = getLayoutInflater().inflate(R.layout.custom_payment_record, null);
                paymentDetails = (TextView) payment.findViewById(R.id.payment_details);
                paymentAmount = (TextView) payment.findViewById(R.id.payment_amount);
                // Added before its text is set; the view updates when the text is set a few lines
                // later.
                linPayment.addView(payment);
                date = null;
                // The stored date must be in dd/MM/yyyy form. A parse failure is only printed and
                // leaves date null for the format call below, where SimpleDateFormat throws on
                // null.
                try {
                    date = changeFormat_1.parse(item.getInvPaymentDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Builds text like "Payment on <Month dd, yyyy> using a cash", with the method
                // lowercased.
                paymentDetails.setText("Payment on " + changeFormat_2.format(date) + " using a " + item.getInvPaymentMetod().toLowerCase());
                // Strips everything except digits and dots, so "1,500.00" is read as 1500.0 and
                // shown rounded to 2 places after the symbol.
                paymentAmount.setText(invCurrency + String.valueOf(round(Double.parseDouble(item.getInvPaymentAmount().replaceAll("[^.0-9]", "")), 2)));
                // The unrounded amount is added, so the due amount is rounded only once, when it's
                // displayed.
                tinvPayment += Double.parseDouble(item.getInvPaymentAmount().replaceAll("[^.0-9]", ""));
            }
        }

    }

    /**
     * Asks the server for the company's products and hands the JSON array to
     * afeterProductCheckAndSaveInLocalDb. The progress dialog opens here and closes in both the
     * success and error callbacks. The request runs asynchronously, so the screen is filled before
     * the response arrives.
     */
    private void productCheckAndSaveInLocalDb(String hisInvComId1) {
        //Progress dialog while the products are checked
        progressDialog.show();
        // The company id is added to the end of the URL without encoding.
        String check_product_url = AppUrl.Base_Url + AppUrl.Api + AppUrl.Invoice_Product_Check_Api + hisInvComId1;

        // A JsonArrayRequest built with just a URL and listeners is a GET, and its listeners run
        // on the main thread, so the dialog and database calls in them are on the UI thread.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(check_product_url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                progressDialog.dismiss();
                afeterProductCheckAndSaveInLocalDb(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a failed request only the dialog closes; no product is saved and the screen
                // is left as it is.
                progressDialog.dismiss();
            }
        });

        // Created lazily with the application context so one queue is shared by all instances of
        // this activity and isn't tied to any single one.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Static, so it outlives each activity instance and is reused on later requests.
     */
    private static RequestQueue requestQueue;

    /**
     * Saves each product from the server response in the local database if its name, quantity and
     * price are all non-empty.
     */
    private void afeterProductCheckAndSaveInLocalDb(JSONArray response) {
        JSONObject jsonObject_product;
        for (int i = 0; i < response.length(); i++) {
            // The try is inside the loop, so a missing or mistyped field skips only that element
            // and the rest are still saved.
            try {
                jsonObject_product = response.getJSONObject(i);

                // getString throws JSONException when a key is missing, and turns non-string
                // values into text.
                String p_id = jsonObject_product.getString("id");
                String p_comId = jsonObject_product.getString("c_id");
                String p_name = jsonObject_product.getString("p_name");
                String p_description = jsonObject_product.getString("p_description");
                String p_quantity = jsonObject_product.getString("p_quantity");
                String p_price = jsonObject_product.getString("p_price");

                if (!p_name.isEmpty() && !p_quantity.isEmpty() && !p_price.isEmpty()) {
                    // The id is parsed with Integer.parseInt, which throws NumberFormatException
                    // for non-numeric text; that exception isn't caught by the JSONException
                    // handler.
                    invoiceDb.addProduct(new ProductItem(Integer.parseInt(p_id), p_comId, p_name, p_description, p_quantity, p_price, "0"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Adds the invoice menu, which holds the new, edit and share actions handled below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_inv_view, menu);
        return true;
    }

    /**
     * Handles the toolbar actions with separate if checks rather than an if-else chain, then
     * always passes the item on to super. Before a new or edited invoice starts, the stored editor
     * state is cleared so that screen begins empty.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home starts the invoice list as a new activity instead of going back; this screen isn't
        // finished.
        if (item.getItemId()==android.R.id.home){
            startActivity(new Intent(getBaseContext(), ManageInvoice.class));
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }

        if (item.getItemId() == R.id.menu_new_invoice) {

            SharedPreferences sharedPreferencesinvDate = getSharedPreferences("SelectedCompany", Context.MODE_PRIVATE);
            // A new invoice requires a selected company, which is read from the "position" key; an
            // empty or missing key only shows a message.
            if (sharedPreferencesinvDate.getString("position", "").isEmpty()) {
                Snackbar.make(rel_main, "Before create new invoice, Please add company & Select Company", Snackbar.LENGTH_LONG).show();
            } else {
                //Delete data that it will invoice date format
                SharedPreferences.Editor editorInvDate = getSharedPreferences("InvDateFormat", Context.MODE_PRIVATE).edit();
                // apply and commit both clear the in-memory values at once, so the next screen
                // sees empty preferences whichever one is used; commit also blocks until the
                // change is written to disk.
                editorInvDate.clear();
                editorInvDate.apply();

                //Delete data from sharedpreference
                SharedPreferences.Editor editorsaveAndContinue = getSharedPreferences("SaveAndContinue", Context.MODE_PRIVATE).edit();
                editorsaveAndContinue.clear();
                editorsaveAndContinue.apply();

                //Delete Data that it will in manage invoice details
                SharedPreferences.Editor editorInvoice = getSharedPreferences("ManageInvoiceData", Context.MODE_PRIVATE).edit();
                editorInvoice.clear();
                editorInvoice.commit();

                //Delete Data that it will in selected Client details
                SharedPreferences.Editor editorSelctClient = getSharedPreferences("SelectedClient", Context.MODE_PRIVATE).edit();
                editorSelctClient.clear();
                editorSelctClient.commit();

                //Delete data from sharedpreference that it will Gst TextViews visibility
                SharedPreferences.Editor editordClver = getSharedPreferences("GstVisibilty", Context.MODE_PRIVATE).edit();
                editordClver.clear();
                editordClver.commit();

                //Remove entry from sharedpreference that it will contains invoice details
                SharedPreferences.Editor editorInvGst = getSharedPreferences("InvGstDetails", Context.MODE_PRIVATE).edit();
                // Removes only the invoice-specific keys, so any other values in InvGstDetails
                // stay for the new invoice.
                editorInvGst.remove("invNo");
                editorInvGst.remove("invPoSo");
                editorInvGst.remove("invDate");
                editorInvGst.remove("invPaymentDate");
                editorInvGst.remove("invNote");
                editorInvGst.commit();

                // Started only after all the preference edits above are in memory, so NewInvoice
                // begins from a cleared state.
                startActivity(new Intent(getBaseContext(), NewInvoice.class));
                overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
            }
        }

        // Clears the update screen's preference sets, including InvGstDetails entirely, before
        // passing the current invoice id to UpdateInvoice.
        if (item.getItemId() == R.id.menu_edit_invoice) {

            //Delete data that it will invoice date format
            SharedPreferences.Editor editorInvDate = getSharedPreferences("uInvDateFormat", Context.MODE_PRIVATE).edit();
            editorInvDate.clear();
            editorInvDate.apply();

            //Delete data from sharedpreference
            SharedPreferences.Editor editorsaveAndContinue = getSharedPreferences("SaveAndContinue", Context.MODE_PRIVATE).edit();
            editorsaveAndContinue.clear();
            editorsaveAndContinue.apply();

            //Delete Data that it will in manage invoice details
            SharedPreferences.Editor editorInvoice = getSharedPreferences("ManageInvoiceData", Context.MODE_PRIVATE).edit();
            editorInvoice.clear();
            editorInvoice.commit();

            //Delete stored invoice details
            SharedPreferences.Editor editorPrefInvoiceDetails = getSharedPreferences("PrefInvoiceDetails", Context.MODE_PRIVATE).edit();
            editorPrefInvoiceDetails.clear();
            editorPrefInvoiceDetails.commit();

            //Delete one time call data
            SharedPreferences.Editor editoroneTimeCall = getSharedPreferences("oneTimeCall", Context.MODE_PRIVATE).edit();
            editoroneTimeCall.clear();
            editoroneTimeCall.commit();

            //Delete Data that it will in update Selected client details
            SharedPreferences.Editor editorUSelctClient = getSharedPreferences("USelectedClient", Context.MODE_PRIVATE).edit();
            editorUSelctClient.clear();
            editorUSelctClient.commit();

            //Delete data from sharedpreference that it will invoice details
            SharedPreferences.Editor editorInvoiceDetails = getSharedPreferences("InvGstDetails", Context.MODE_PRIVATE).edit();
            editorInvoiceDetails.clear();
            editorInvoiceDetails.commit();


            //Delete data from sharedpreference that it will Gst TextViews visibility
            SharedPreferences.Editor editordUClver = getSharedPreferences("UgstVisibilty", Context.MODE_PRIVATE).edit();
            editordUClver.clear();
            editordUClver.commit();

            // st_invoiceId is the id this screen resolved in onCreate, so the edit screen opens
            // the invoice shown here.
            Intent intent = new Intent(getBaseContext(), UpdateInvoice.class);
            intent.putExtra("invoiceId", st_invoiceId);
            startActivity(intent);
            overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
        }

        // Shares the exported PDF if it exists and otherwise asks the user to export it first.
        if (item.getItemId() == R.id.menu_share_invoice) {
            // The file name is "Invoice_" plus the invoice number loaded from the database, inside
            // the same folder the export button uses. An empty number gives "Invoice_.pdf".
            String ac_path = getExternalFilesDir(null) + "/" + getString(R.string.app_name) + "/" + getString(R.string.hdr_invc) + "/" + "Invoice_" + stHisInvNum + ".pdf";
            File file = new File(ac_path);
            if (file.exists()) {
                Intent shareFileIntent = new Intent(Intent.ACTION_SEND);
                // filePath isn't used after this; the intent refers to the file through the
                // provider URI only.
                String filePath = file.getPath();
                shareFileIntent.setType("application/pdf");
                // Shared through the manifest's FileProvider, as ExportPdf shares it: a file:// uri
                // can't be read by the receiving app from SDK 24 on.
                shareFileIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The authority string must match the provider declared in the manifest, or
                // getUriForFile throws IllegalArgumentException.
                shareFileIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.talvaza.invoice.fileProvider", file));
                shareFileIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing File...");
                shareFileIntent.putExtra(Intent.EXTRA_TEXT, "Sharing File...");
                // The chooser lets the user pick the receiving app; the grant flag on the inner
                // intent carries read access to the one picked.
                startActivity(Intent.createChooser(shareFileIntent, "Share File"));
            } else {
                Snackbar.make(rel_main, "Before share invoice, Please export to pdf", Snackbar.LENGTH_LONG).show();
            }
        }
        // Always runs, including after the actions handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the invoice list instead of calling super, so this activity isn't finished and stays
     * in the back stack.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(getBaseContext(), ManageInvoice.class));
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Rounds half up to the given number of decimal places by scaling, rounding to a long and
     * scaling back. For example, round(12.3456, 2) gives 1234.56, which rounds to 1235 and then to
     * 12.35.
     */
    public static double round(double value, int places) {
        // A negative number of places is rejected before any scaling.
        if (places < 0) throw new IllegalArgumentException();

        // The factor is 10 to the power of places, so 2 gives 100.
        long factor = (long) Math.pow(10, places);
        value = value * factor;
        // Math.round clamps to Long.MAX_VALUE or Long.MIN_VALUE, so a scaled value beyond the long
        // range comes back clamped instead of overflowing.
        long tmp = Math.round(value);
        // Converting to double before dividing keeps the fraction; dividing two longs would drop
        // it.
        return (double) tmp / factor;
    }
}
