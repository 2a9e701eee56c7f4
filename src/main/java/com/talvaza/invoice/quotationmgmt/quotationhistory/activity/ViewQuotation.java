/*
 * Displays one stored estimate or quotation from the local database and lets the user export,
 * share or edit it. onCreate resolves the quotation id and header, binds the views, then calls
 * quotationHistoryDetails, which reads the quotation row and from it fills the company block, the
 * client block and the product list with its subtotal. Address and name lines are built in fields
 * that the helper methods append to. The currency symbol put before every amount is taken from the
 * bracketed part of the stored currency name. Each quotation row also starts a network request
 * that fetches the company's products and inserts them into the local product table.
 */
package com.talvaza.invoice.quotationmgmt.quotationhistory.activity;

import com.talvaza.invoice.helper.AppUrl;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.design.widget.Snackbar;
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
import com.talvaza.invoice.helper.SquareImageView;
import com.talvaza.invoice.productmgmt.adapter.ProductItem;
import com.talvaza.invoice.quotationmgmt.generatequotation.ExportPdf;
import com.talvaza.invoice.quotationmgmt.quotationhistory.adapter.product.QuoProductItem;
import com.talvaza.invoice.quotationmgmt.quotationhistory.adapter.product.QuoProductItemAdapter;
import com.talvaza.invoice.syncData.AppSyncData;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewQuotation extends AppCompatActivity {

    /**
     * Folder that the export button and the share item make sure exists before calling ExportPdf;
     * it is rebuilt on each of those actions.
     */
    File sdnStorageDir;
    InvoiceDb invoiceDb;
    ExportPdf exportPdf;
    AppSyncData appSyncData;
    /**
     * Shown when the product check request is queued and dismissed in both its success and error
     * callbacks.
     */
    SpotsDialog progressDialog;
    /**
     * Created on the first request and reused after that; onDestroy stops it and sets it back to
     * null.
     */
    private RequestQueue requestQueue;
    RelativeLayout rel_main;
    /**
     * Company logo decoded from the stored bytes, kept after it is set on avlClogo.
     */
    Bitmap imageBitmap;

    TextView hdrQuoEst, exrtPdf, clientLine_1, clientLine_2, clientLine_3, clientLine_4, clientLine_5, clientLine_6,clientLine_7,clientLine_8,
            comDetalsLine_1, comDetalsLine_2, comDetalsLine_3, comDetalsLine_4, comDetalsLine_5, comDetalsLine_6, comDetalsLine_7,
            hdrGstTax_1, hdrGstTax_2, hdrGstTax_3, gstTax_1, gstTax_2, gstTax_3, subtotalPrice, totalPrice, quoNote,
            quoExpiresOn, quoDate, quoPoSoNum, quoSrNumber;
    SquareImageView avlClogo;
    LinearLayoutCompat linGst_1, linGst_2, linGst_3, linNote,linPayment;

    RecyclerView pQuoRecyclerView;
    List<QuoProductItem> pQuoArrayList;
    RecyclerView.LayoutManager pInvlayoutManager;
    QuoProductItemAdapter pQuoAdapter;

    /**
     * Id of the quotation on screen. onCreate resolves it from stored preferences first and from
     * the launch intent second, and it is passed on to the database, ExportPdf and
     * UpdateQuotation.
     */
    String st_quotationId;
    String st_quotationHeader;
    String stHisQuoComId = "", stHisQuoCliId = "", stHisQuoSrNumber = "", stHisQuoPOSONum = "", stHisQuoDate = "", stHisQuoExpiresOn = "";
    String stHisQuoGst_1 = "", stHisQuoGst_2 = "", stHisQuoGst_3 = "";
    String stHisQuoTGst_1 = "", stHisQuoTGst_2 = "", stHisQuoTGst_3 = "";
    /**
     * quoCurrency is the symbol put before every amount shown. It stays empty, or keeps its
     * previous value, when the stored currency has no bracketed part.
     */
    String stHisQuoTotalAmnt = "", stHisQuoCurrency = "", stHisQuoNote = "", quoCurrency = "";

    String st_companyName = "", st_companyCGTID = "", st_companyAddrLine_1 = "", st_companyAddrLine_2 = "", st_companyAddrLocality = "",
            st_companyAddrCity = "", st_companyAddrZipcode = "", st_companyAddrCountry = "", st_companyAddrState = "",
            st_companyEmail = "", st_companyPhone = "", st_companyMobile = "", st_companyWebsite = "", st_companyCurrency = "";

    String stCompanyAddrDetl_1 = "", stCompanyAddrDetl_2 = "";

    byte[] cbyteLogo;

    String st_db_addCliComCusNm = "", st_db_addCliGstTaxNo = "", st_db_addCliCntEmail = "", st_db_addCliCntPhone = "", st_db_addCliCntMobile = "",
            st_db_addCliCntFname = "", st_db_addCliCntLname = "", st_db_addCliAddrLine_1 = "", st_db_addCliAddrLine_2 = "", st_db_addCliAddrLocality = "",
            st_db_addCliAddrCity = "", st_db_addCliAddrZipcode = "", st_db_addCliAddrCountry = "", st_db_addCliAddrState = "", st_db_addCliWebsite = "";

    /**
     * Client name and address text, built by appending in clientDetails the same way as the
     * company fields and likewise never reset.
     */
    String stClienFLname = "", stClienAddrDetl_1 = "", stClienAddrDetl_2 = "";

    /**
     * Running subtotal of quantity times price over the product list; productDetails resets it to
     * zero before summing.
     */
    Double tsPrice = 0.0;

    /**
     * Export folder path made of the external files folder, the app name and the quotation header.
     */
    String storagePath = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_view_quotation);

        // The id and header come from the PrefViewEstQuo preferences first. The intent extras are
        // used, and stored, only when no id is stored yet. Once an id is stored, a later launch
        // with different extras still shows the stored quotation until those preferences are
        // cleared.
        SharedPreferences infoPreferenceVQ = getSharedPreferences("PrefViewEstQuo", Context.MODE_PRIVATE);
        st_quotationId = infoPreferenceVQ.getString("quotationId", "");
        st_quotationHeader = infoPreferenceVQ.getString("quotationHeader", "");

        if (st_quotationId.isEmpty()) {

            SharedPreferences.Editor editor = infoPreferenceVQ.edit();
            editor.putString("quotationId", getIntent().getStringExtra("quotationId"));
            editor.putString("quotationHeader", getIntent().getStringExtra("quotationHeader"));
            editor.apply();

            // Both values are read back from the preferences rather than taken from the extras, so
            // both paths fill the fields the same way. A missing extra written as null removes the
            // key, and reading it back gives the empty default.
            st_quotationId = infoPreferenceVQ.getString("quotationId", "");
            st_quotationHeader = infoPreferenceVQ.getString("quotationHeader", "");
        }

        //Estimate/quotation title
        getSupportActionBar().setTitle(st_quotationHeader);

        // disableDeathOnFileUriExposure is not in the public SDK, so on Android N and later it is
        // looked up and called by reflection. If the lookup or the call fails, the exception is
        // only printed and start-up continues.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Installs a VM policy built with no detections enabled, which replaces whatever VM policy
        // was active for the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());


        // Helpers bound to this activity: the local database, the PDF generator, and the sync
        // client used when the quotation's products are missing locally.
        invoiceDb = new InvoiceDb(this);
        exportPdf = new ExportPdf(this);
        appSyncData = new AppSyncData(this);

        progressDialog = new SpotsDialog(this);

        rel_main = (RelativeLayout) findViewById(R.id.rel_main);
        hdrQuoEst = (TextView) findViewById(R.id.hdr_quo_est);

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

        quoSrNumber = (TextView) findViewById(R.id.quo_sr_num);
        quoPoSoNum = (TextView) findViewById(R.id.quo_po_so_num);
        quoDate = (TextView) findViewById(R.id.quo_date);
        quoExpiresOn = (TextView) findViewById(R.id.quo_expires_on);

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

        linNote = (LinearLayoutCompat) findViewById(R.id.lin_quo_note);
        quoNote = (TextView) findViewById(R.id.quo_note);
        exrtPdf = (TextView) findViewById(R.id.export_pdf);

        hdrQuoEst.setText(st_quotationHeader);

        //*****************************************************Quotation Product RecyclerView************************************
        pQuoRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip
        // re-measuring itself.
        pQuoRecyclerView.setHasFixedSize(true);
        pInvlayoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        pQuoRecyclerView.setLayoutManager(pInvlayoutManager);

        // Must run after every findViewById above, because the loading methods write to those view
        // fields straight away.
        quotationHistoryDetails(st_quotationId);

        exrtPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a path from the app's own external files folder, the app name and the
                // header, e.g. "<external files>/<app name>/Quotation 7". The header is used as-is
                // as a folder name. (It was the external storage root, not writable from SDK 30
                // on, where ExportPdf could not create the file.)
                storagePath = getExternalFilesDir(null) + "/" + ViewQuotation.this.getString(R.string.app_name) + "/" + st_quotationHeader;

                // mkdirs is tried only when the path is not already a directory, and its result is
                // not checked. generatePdf receives the quotation id in both branches.
                sdnStorageDir = new File(storagePath);

                if (!sdnStorageDir.isDirectory()) {
                    sdnStorageDir.mkdirs();
                    exportPdf.generatePdf(st_quotationId);
                } else {
                    exportPdf.generatePdf(st_quotationId);
                }
            }
        });

    }


    /**
     * Reads the quotation rows for the id and fills the screen from each one. For every row it
     * first fills the company, client and product sections, then works out the currency symbol,
     * sets the header fields, taxes, total and note, and last starts the product check request. If
     * the cursor is null, every view keeps its layout default. The cursor is closed after the
     * loop.
     */
    private void quotationHistoryDetails(String st_quotationId) {
        Cursor QHCursor = invoiceDb.getQuotationHistoryById(st_quotationId);

        if (QHCursor != null) {
            while (QHCursor.moveToNext()) {

                stHisQuoComId = QHCursor.getString(QHCursor.getColumnIndex("com_id"));
                stHisQuoCliId = QHCursor.getString(QHCursor.getColumnIndex("cli_id"));
                stHisQuoSrNumber = QHCursor.getString(QHCursor.getColumnIndex("quo_snum"));
                stHisQuoPOSONum = QHCursor.getString(QHCursor.getColumnIndex("quo_poso_num"));
                stHisQuoDate = QHCursor.getString(QHCursor.getColumnIndex("quo_date"));
                stHisQuoExpiresOn = QHCursor.getString(QHCursor.getColumnIndex("quo_payment_expires_on"));
                stHisQuoGst_1 = QHCursor.getString(QHCursor.getColumnIndex("quo_gst_1"));
                stHisQuoGst_2 = QHCursor.getString(QHCursor.getColumnIndex("quo_gst_2"));
                stHisQuoGst_3 = QHCursor.getString(QHCursor.getColumnIndex("quo_gst_3"));
                stHisQuoTGst_1 = QHCursor.getString(QHCursor.getColumnIndex("quo_tgst_1"));
                stHisQuoTGst_2 = QHCursor.getString(QHCursor.getColumnIndex("quo_tgst_2"));
                stHisQuoTGst_3 = QHCursor.getString(QHCursor.getColumnIndex("quo_tgst_3"));
                stHisQuoTotalAmnt = QHCursor.getString(QHCursor.getColumnIndex("quo_t_amount"));
                stHisQuoCurrency = QHCursor.getString(QHCursor.getColumnIndex("quo_currency"));
                stHisQuoNote = QHCursor.getString(QHCursor.getColumnIndex("quo_note"));

                // productDetails also works out quoCurrency and sets the subtotal. The bracket
                // parsing below therefore repeats work already done for the subtotal and yields
                // the same symbol for the tax and total lines.
                companyDetails(stHisQuoComId);
                clientDetails(stHisQuoCliId);
                productDetails(st_quotationId, stHisQuoCurrency, stHisQuoComId);

                //*******get currency from String bracket()
                Pattern p = Pattern.compile("\\(.*?\\)");
                Matcher m = p.matcher(stHisQuoCurrency);
                if (m.find()) {
                    quoCurrency = (String) m.group().subSequence(1, m.group().length() - 1);
                }


                // Serial number, date and expiry replace the layout text only when they are
                // non-empty. The PO/SO number view is made visible only once there is a value to
                // show.
                if (!stHisQuoSrNumber.isEmpty()) {
                    quoSrNumber.setText(stHisQuoSrNumber);
                }
                if (!stHisQuoPOSONum.isEmpty()) {
                    quoPoSoNum.setVisibility(View.VISIBLE);
                    quoPoSoNum.setText(stHisQuoPOSONum);
                }
                if (!stHisQuoDate.isEmpty()) {
                    quoDate.setText(stHisQuoDate);
                }
                if (!stHisQuoExpiresOn.isEmpty()) {
                    quoExpiresOn.setText(stHisQuoExpiresOn);
                }
                // Each of the three tax rows appears only when its amount is non-empty. The amount
                // is parsed, rounded to two places and put after the symbol: "18.456" with "USD"
                // shows "USD18.46", and "10" shows "USD10.0" because the double is printed without
                // padding. The row's label is the matching quo_gst value exactly as stored.
                if (!stHisQuoTGst_1.isEmpty()) {
                    linGst_1.setVisibility(View.VISIBLE);
                    gstTax_1.setText(quoCurrency + round(Double.parseDouble(stHisQuoTGst_1), 2));
                    hdrGstTax_1.setText(stHisQuoGst_1);
                }
                if (!stHisQuoTGst_2.isEmpty()) {
                    linGst_2.setVisibility(View.VISIBLE);
                    gstTax_2.setText(quoCurrency + round(Double.parseDouble(stHisQuoTGst_2), 2));
                    hdrGstTax_2.setText(stHisQuoGst_2);
                }
                if (!stHisQuoTGst_3.isEmpty()) {
                    linGst_3.setVisibility(View.VISIBLE);
                    gstTax_3.setText(quoCurrency + round(Double.parseDouble(stHisQuoTGst_3), 2));
                    hdrGstTax_3.setText(stHisQuoGst_3);
                }

                // The total uses the same format as the taxes: symbol, then the amount rounded to
                // two places.
                if (!stHisQuoTotalAmnt.isEmpty()) {
                    totalPrice.setText(quoCurrency + round(Double.parseDouble(stHisQuoTotalAmnt), 2));
                }
                if (!stHisQuoNote.isEmpty()) {
                    linNote.setVisibility(View.VISIBLE);
                    // The note row stays hidden unless a note is stored, and the text gets a fixed
                    // "Note :" prefix.
                    quoNote.setText("Note :" + stHisQuoNote);
                }

                // Issued once per quotation row, after the views are filled. Its result only adds
                // rows to the local product table and does not change this screen.
                productCheckAndSaveInLocalDb(stHisQuoComId);
            }
            QHCursor.close();
        }
    }

    private void companyDetails(String c_Id) {
        Cursor selectC = invoiceDb.getCompanyDetailsByComId(c_Id);
        if (selectC != null) {
            while (selectC.moveToNext()) {
                st_companyName = selectC.getString(selectC.getColumnIndex("c_name"));
                st_companyCGTID = selectC.getString(selectC.getColumnIndex("c_comgsttaxid"));
                st_companyAddrLine_1 = selectC.getString(selectC.getColumnIndex("c_addr_line_1"));
                st_companyAddrLine_2 = selectC.getString(selectC.getColumnIndex("c_addr_ine_2"));
                st_companyAddrLocality = selectC.getString(selectC.getColumnIndex("c_addr_locality"));
                st_companyAddrCity = selectC.getString(selectC.getColumnIndex("c_addr_city"));
                st_companyAddrZipcode = selectC.getString(selectC.getColumnIndex("c_addr_zipcode"));
                st_companyAddrCountry = selectC.getString(selectC.getColumnIndex("c_addr_country"));
                st_companyAddrState = selectC.getString(selectC.getColumnIndex("c_addr_state"));
                st_companyEmail = selectC.getString(selectC.getColumnIndex("c_email"));
                st_companyPhone = selectC.getString(selectC.getColumnIndex("c_phone"));
                st_companyMobile = selectC.getString(selectC.getColumnIndex("c_mobile"));
                st_companyWebsite = selectC.getString(selectC.getColumnIndex("c_website"));
                cbyteLogo = selectC.getBlob(selectC.getColumnIndex("c_logo"));
                // an empty logo blob counts as no logo
                if (cbyteLogo != null && cbyteLogo.length == 0) {
                    cbyteLogo = null;
                }
                st_companyCurrency = selectC.getString(selectC.getColumnIndex("c_currency"));


                if (cbyteLogo != null) {
                    avlClogo.setVisibility(View.VISIBLE);
                    // decodeByteArray returns null for bytes it cannot decode; in that case the
                    // logo view is still made visible but holds no bitmap.
                    imageBitmap = BitmapFactory.decodeByteArray(cbyteLogo, 0, cbyteLogo.length);
                    avlClogo.setImageBitmap(imageBitmap);
                }

                // The name is set here, and set again in the tax branch below, which also makes
                // that line visible.
                if (!st_companyName.isEmpty()) {
                    comDetalsLine_1.setText(st_companyName);
                }
                // A tax ID of "0" counts as none. The tax line appears only when a country is also
                // set. A country named "ind" or starting with "india", in any case, gets the "Gst
                // No." label; any other country gets "Tax No.".
                if (!st_companyCGTID.isEmpty() && !st_companyCGTID.equals("0")) {

                    if (!st_companyAddrCountry.isEmpty()) {
                        if (st_companyAddrCountry.toLowerCase().matches("ind(ia.*)?")) {
                            comDetalsLine_5.setVisibility(View.VISIBLE);
                            comDetalsLine_5.setText("Gst No. : " + st_companyCGTID);
                        } else {
                            comDetalsLine_5.setVisibility(View.VISIBLE);
                            comDetalsLine_5.setText("Tax No. : " + st_companyCGTID);
                        }
                    }
                    comDetalsLine_1.setVisibility(View.VISIBLE);
                    comDetalsLine_1.setText(st_companyName);
                }
                if (!st_companyAddrLine_1.isEmpty()) {
                    // Company address parts are trimmed before joining; the client block joins its
                    // parts untrimmed.
                    stCompanyAddrDetl_1 += st_companyAddrLine_1.trim();
                    comDetalsLine_2.setVisibility(View.VISIBLE);
                    comDetalsLine_2.setText(st_companyAddrLine_1);
                }
                if (!st_companyAddrLine_2.isEmpty()) {
                    stCompanyAddrDetl_1 += ", " + st_companyAddrLine_2.trim();
                    comDetalsLine_2.setText(stCompanyAddrDetl_1);
                }
                if (!st_companyAddrLocality.isEmpty()) {
                    stCompanyAddrDetl_1 += ", " + st_companyAddrLocality.trim();
                    comDetalsLine_2.setText(stCompanyAddrDetl_1);
                }
                if (!st_companyAddrCity.isEmpty()) {
                    stCompanyAddrDetl_2 += st_companyAddrCity.trim();
                    comDetalsLine_3.setVisibility(View.VISIBLE);
                    comDetalsLine_3.setText(stCompanyAddrDetl_2);
                }
                if (!st_companyAddrState.isEmpty()) {
                    stCompanyAddrDetl_2 += ", " + st_companyAddrState.trim();
                    comDetalsLine_3.setText(stCompanyAddrDetl_2);
                }
                if (!st_companyAddrZipcode.isEmpty()) {
                    stCompanyAddrDetl_2 += " - " + st_companyAddrZipcode.trim();
                    comDetalsLine_3.setText(stCompanyAddrDetl_2);
                }
                // Only the mobile number is shown, with a "Mobile :" prefix; the email and website
                // each get their own line when present.
                if (!st_companyMobile.isEmpty()) {
                    comDetalsLine_4.setVisibility(View.VISIBLE);
                    comDetalsLine_4.setText("Mobile :" + st_companyMobile);
                }
                if (!st_companyEmail.isEmpty()) {
                    comDetalsLine_6.setVisibility(View.VISIBLE);
                    comDetalsLine_6.setText(st_companyEmail);
                }
                if (!st_companyWebsite.isEmpty()) {
                    comDetalsLine_7.setVisibility(View.VISIBLE);
                    comDetalsLine_7.setText(st_companyWebsite);
                }
            }
            selectC.close();
        }
    }

    private void clientDetails(String cli_id) {
        Cursor cliCursor = invoiceDb.getSingleClientDetailsById(cli_id);
        if (cliCursor != null) {
            while (cliCursor.moveToNext()) {

                st_db_addCliComCusNm = cliCursor.getString(cliCursor.getColumnIndex("c_name"));
                // The tax ID is read only when the value at position 17 of the row is non-null.
                // Otherwise the field keeps its earlier value, which is empty on the first call.
                if (cliCursor.getString(17) != null) {
                    st_db_addCliGstTaxNo = cliCursor.getString(cliCursor.getColumnIndex("c_comgsttaxid"));
                }
                st_db_addCliCntEmail = cliCursor.getString(cliCursor.getColumnIndex("c_email"));
                st_db_addCliCntPhone = cliCursor.getString(cliCursor.getColumnIndex("c_phone"));
                st_db_addCliCntMobile = cliCursor.getString(cliCursor.getColumnIndex("c_mobile"));
                st_db_addCliCntFname = cliCursor.getString(cliCursor.getColumnIndex("c_fname"));
                st_db_addCliCntLname = cliCursor.getString(cliCursor.getColumnIndex("c_lname"));
                st_db_addCliAddrLine_1 = cliCursor.getString(cliCursor.getColumnIndex("c_addr_line_1"));
                st_db_addCliAddrLine_2 = cliCursor.getString(cliCursor.getColumnIndex("c_addr_ine_2"));
                st_db_addCliAddrLocality = cliCursor.getString(cliCursor.getColumnIndex("c_addr_locality"));
                st_db_addCliAddrCity = cliCursor.getString(cliCursor.getColumnIndex("c_addr_city"));
                st_db_addCliAddrZipcode = cliCursor.getString(cliCursor.getColumnIndex("c_addr_zipcode"));
                st_db_addCliAddrCountry = cliCursor.getString(cliCursor.getColumnIndex("c_addr_country"));
                st_db_addCliAddrState = cliCursor.getString(cliCursor.getColumnIndex("c_addr_state"));
                st_db_addCliWebsite = cliCursor.getString(cliCursor.getColumnIndex("c_website"));

                // The client's company name replaces the layout text only when it is non-empty;
                // its visibility is left as laid out.
                if (!st_db_addCliComCusNm.isEmpty()){
                    clientLine_1.setText(st_db_addCliComCusNm);
                }
                // Same rule as the company: "0" or empty means no tax line, and the country "ind"
                // or a name starting with "india" picks the "Gst No." label.
                if (!st_db_addCliGstTaxNo.isEmpty() && !st_db_addCliGstTaxNo.equals("0")) {
                    if (!st_db_addCliAddrCountry.isEmpty()) {
                        if (st_db_addCliAddrCountry.toLowerCase().matches("ind(ia.*)?")) {
                            clientLine_7.setVisibility(View.VISIBLE);
                            clientLine_7.setText("Gst No. : " + st_db_addCliGstTaxNo);
                        } else {
                            clientLine_7.setVisibility(View.VISIBLE);
                            clientLine_7.setText("Tax No. : " + st_db_addCliGstTaxNo);
                        }
                    }
                }
                // Builds "First Last". With only a last name stored, the text starts with a space,
                // e.g. " Doe", and the view is not made visible by this branch.
                if (!st_db_addCliCntFname.isEmpty()) {
                    clientLine_2.setVisibility(View.VISIBLE);
                    stClienFLname += st_db_addCliCntFname;
                    clientLine_2.setText(stClienFLname);

                }
                if (!st_db_addCliCntLname.isEmpty()) {
                    stClienFLname += " " + st_db_addCliCntLname;
                    clientLine_2.setText(stClienFLname);
                }
                if (!st_db_addCliAddrLine_1.isEmpty()) {
                    stClienAddrDetl_1 += st_db_addCliAddrLine_1;
                    clientLine_3.setVisibility(View.VISIBLE);
                    clientLine_3.setText(stClienAddrDetl_1);
                }
                if (!st_db_addCliAddrLine_2.isEmpty()) {
                    stClienAddrDetl_1 += ", " + st_db_addCliAddrLine_2;
                    clientLine_3.setText(stClienAddrDetl_1);
                }
                if (!st_db_addCliAddrLocality.isEmpty()) {
                    stClienAddrDetl_1 += ", " + st_db_addCliAddrLocality;
                    clientLine_3.setText(stClienAddrDetl_1);
                }
                // City line, e.g. "City, State - 12345" when all three parts are present, or "City
                // - 12345" without a state.
                if (!st_db_addCliAddrCity.isEmpty()) {
                    clientLine_4.setVisibility(View.VISIBLE);
                    stClienAddrDetl_2 += st_db_addCliAddrCity;
                    clientLine_4.setText(stClienAddrDetl_2);
                }
                if (!st_db_addCliAddrState.isEmpty()) {
                    stClienAddrDetl_2 += ", " + st_db_addCliAddrState;
                    clientLine_4.setText(stClienAddrDetl_2);
                }
                if (!st_db_addCliAddrZipcode.isEmpty()) {
                    stClienAddrDetl_2 += " - " + st_db_addCliAddrZipcode;
                    clientLine_4.setText(stClienAddrDetl_2);
                }
                if (!st_db_addCliCntMobile.isEmpty()) {
                    clientLine_5.setVisibility(View.VISIBLE);
                    clientLine_5.setText("Mobile : " + st_db_addCliCntMobile);
                }
                if (!st_db_addCliCntEmail.isEmpty()) {
                    clientLine_6.setVisibility(View.VISIBLE);
                    clientLine_6.setText(st_db_addCliCntEmail);
                }
                if (!st_db_addCliWebsite.isEmpty()) {
                    clientLine_8.setVisibility(View.VISIBLE);
                    clientLine_8.setText(st_db_addCliWebsite);
                }
            }
            cliCursor.close();
        }
    }

    /**
     * Loads this quotation's products into the list and sums the subtotal. When the quotation has
     * no product rows (after a fresh install only the headers are stored), it asks AppSyncData to
     * fetch them instead.
     */
    private void productDetails(String quo_id, String inCurrency, String com_id) {

        // Reset so that a repeat call does not add onto the previous subtotal.
        tsPrice = 0.0;

        SQLiteDatabase db = invoiceDb.getWritableDatabase();
        // Counts the rows of the whole quo_product_history table, not only this quotation's. Local
        // products are shown only when this count and the quotation's own list are both non-zero.
        String countQuery = "SELECT count(*) FROM quo_product_history ";
        Cursor cursor = db.rawQuery(countQuery, null);
        cursor.moveToFirst();
        int icount = cursor.getInt(0);
        cursor.close();

        //*******get currency from String bracket()
        Pattern p = Pattern.compile("\\(.*?\\)");
        Matcher m = p.matcher(inCurrency);
        if (m.find()) {
            quoCurrency = (String) m.group().subSequence(1, m.group().length() - 1);
        }


        // The list returned by the database helper is copied into a new ArrayList, and the adapter
        // is given that copy.
        pQuoArrayList = new ArrayList<>(invoiceDb.getAllQuotationProduct(quo_id));
        if (icount > 0 && !pQuoArrayList.isEmpty()) {
            //************************************************Set Quotation Product Details***************************************
            pQuoAdapter = new QuoProductItemAdapter(ViewQuotation.this, pQuoArrayList);
            pQuoRecyclerView.setAdapter(pQuoAdapter);

            // Items whose quantity or price has no digits are skipped. If no item qualifies, the
            // subtotal view keeps its layout text.
            for (QuoProductItem quoProductItem : pQuoArrayList) {
                // Only items whose quantity and price both keep at least one digit or dot after
                // stripping are added to the subtotal. Other items still appear in the list,
                // because the adapter was given the full list.
                if (!quoProductItem.getQuoProductQyantity().replaceAll("[^.0-9]", "").isEmpty() && !quoProductItem.getQuoProductPrice().replaceAll("[^.0-9]", "").isEmpty()){
                    // Everything except digits and dots is stripped before parsing, e.g.
                    // "1,250.50" becomes "1250.50". A minus sign is stripped too.
                    Double quoProductQyantity = Double.parseDouble(quoProductItem.getQuoProductQyantity().replaceAll("[^.0-9]", ""));
                    Double quoProductPrice = Double.parseDouble(quoProductItem.getQuoProductPrice().replaceAll("[^.0-9]", ""));
                    // For example, quantity "2" and price "1,250.50" add 2 × 1250.50 = 2501.0,
                    // shown as "USD2501.0". The text is rewritten after each qualifying item, so
                    // it ends up showing the full sum.
                    tsPrice = tsPrice + (quoProductQyantity * quoProductPrice);
                    subtotalPrice.setText(quoCurrency + round(tsPrice, 2));
                }
            }
        } else {
            // Runs when the table is empty or this quotation has no products. The sync call gets
            // the company and quotation ids plus this activity's fully qualified class name as a
            // string, and the subtotal is not set here.
            appSyncData.syncEstimatesQuotationsProductData(com_id, quo_id, "com.talvaza.invoice.quotationmgmt.quotationhistory.activity.ViewQuotation");
        }

    }

    /**
     * Sends a GET request for company cId that expects a JSON array, and passes the result to
     * afeterProductCheckAndSaveInLocalDb. Volley delivers the callbacks on the main thread by
     * default. The progress dialog is shown before the request is queued and dismissed on both
     * success and error. Apart from that dismissal, an error response is ignored.
     */
    private void productCheckAndSaveInLocalDb(String cId) {

        progressDialog.show();
        // The URL is plain concatenation, with the company id appended last and not encoded.
        String URL = AppUrl.Base_Url + AppUrl.Api + AppUrl.Invoice_Product_Check_Api + cId;

        JsonArrayRequest request = new JsonArrayRequest(URL,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonArray) {
                        progressDialog.dismiss();
                        afeterProductCheckAndSaveInLocalDb(jsonArray);
                    }
                },
                new Response.ErrorListener()

                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                    }
                }

        );

        // The queue is built from the application context rather than the activity, and only once
        // per activity instance.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(request);
    }

    /**
     * Stores each product in the response through invoiceDb.addProduct. An element missing any of
     * the six keys throws a JSONException, which is caught per element, so only that element is
     * skipped and the loop goes on. Products with an empty name, quantity or price are not stored.
     * The id string is parsed into an int for ProductItem, and the last constructor argument is
     * always "0". An empty array stores nothing.
     */
    private void afeterProductCheckAndSaveInLocalDb(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            //Creating product items
            String proId;
            String pComId;
            String pName;
            String pDes;
            String pQut;
            String pPrice;
            try {
                //Get current json object
                JSONObject product = jsonArray.getJSONObject(i);

                //Get the current product (json object) data
                proId = product.getString("id");
                pComId = product.getString("c_id");
                pName = product.getString("p_name");
                pDes = product.getString("p_description");
                pQut = product.getString("p_quantity");
                pPrice = product.getString("p_price");

                if (!pName.isEmpty() && !pQut.isEmpty() && !pPrice.isEmpty()) {
                    invoiceDb.addProduct(new ProductItem(Integer.parseInt(proId), pComId, pName, pDes, pQut, pPrice, "0"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers and drops the reference, so any later request would build
        // a new queue.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_inv_view, menu);
        // Returning true makes the inflated menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up starts the quotation list with a slide animation; this activity is not finished here.
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(getBaseContext(), ManageQuotation.class));
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }

        if (item.getItemId() == R.id.menu_new_invoice) {
            //************************************************GET SELECTED COMPANY ******************************************************

            SharedPreferences sharedPreferencesRetrieve = getSharedPreferences("SelectedCompany", Context.MODE_PRIVATE);
            // A new quotation requires a selected company, read from the "position" key. Without
            // one, only a Snackbar is shown and nothing is cleared.
            String rCid = sharedPreferencesRetrieve.getString("position", "");

            if (rCid.isEmpty()) {
                Snackbar.make(rel_main, "Before create new invoicepro, Please add company & Select Company", Snackbar.LENGTH_LONG).show();
            }else {
                // Clear EstQuoDate Format Sharedpreferences
                SharedPreferences preferences05 = getSharedPreferences("EstQuoDateFormat", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor05 = preferences05.edit();
                editor05.clear();
                editor05.apply();

                // Clear QuoSaveAndContinue Sharedpreferences
                SharedPreferences preferences = getSharedPreferences("QuoSaveAndContinue", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.clear();
                editor.apply();

                // Clear to ManageQuotationData ShaerdPreferences
                SharedPreferences MLDR_preferences = getSharedPreferences("ManageQuotationData", Context.MODE_PRIVATE);
                SharedPreferences.Editor MLDR_editor = MLDR_preferences.edit();
                MLDR_editor.clear();
                MLDR_editor.commit();

                //Clear QuoSelectedClient ShaerdPreferences
                SharedPreferences QCD_preferences = getSharedPreferences("QuoSelectedClient", Context.MODE_PRIVATE);
                SharedPreferences.Editor QCD_editor = QCD_preferences.edit();
                QCD_editor.clear();
                QCD_editor.commit();

                //Clear QuoGstVisibilty ShaerdPreferences
                SharedPreferences gstVisibilty_preferences = getSharedPreferences("QuoGstVisibilty", Context.MODE_PRIVATE);
                SharedPreferences.Editor gstVisibilty_editor = gstVisibilty_preferences.edit();
                gstVisibilty_editor.clear();
                gstVisibilty_editor.commit();

                //Remove QuoGstDetails
                SharedPreferences gastDetaile_preferences = getSharedPreferences("QuoGstDetails", Context.MODE_PRIVATE);
                SharedPreferences.Editor gastDetaile_editor = gastDetaile_preferences.edit();

                // QuoGstDetails is only partly cleared: these five header keys are removed and any
                // other keys it holds stay.
                gastDetaile_editor.remove("quoSrNum");
                gastDetaile_editor.remove("quoPoSo");
                gastDetaile_editor.remove("quoDate");
                gastDetaile_editor.remove("quoExpireson");
                gastDetaile_editor.remove("quoNote");

                gastDetaile_editor.commit();

                startActivity(new Intent(getBaseContext(), NewQuotation.class));
                overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
            }
        }
        if (item.getItemId() == R.id.menu_edit_invoice) {
            // Clear to uEstQuoDateFormat Sharedpreferences
            SharedPreferences preferences05 = getSharedPreferences("uEstQuoDateFormat", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor05 = preferences05.edit();
            editor05.clear();
            editor05.apply();
            // Clear to QuoUSaveAndContinue Sharedpreferences
            SharedPreferences preferencesNI = getSharedPreferences("QuoUSaveAndContinue", Context.MODE_PRIVATE);
            SharedPreferences.Editor editorNI = preferencesNI.edit();
            editorNI.clear();
            editorNI.apply();

            // Clear to ManageQuotationData ShaerdPreferences
            SharedPreferences MLDR_preferences = getSharedPreferences("ManageQuotationData", Context.MODE_PRIVATE);
            SharedPreferences.Editor MLDR_editor = MLDR_preferences.edit();
            MLDR_editor.clear();
            MLDR_editor.commit();

            //Clear PrefQuotationDetails ShaerdPreferences
            SharedPreferences preferencesVIEWINVOICE = getSharedPreferences("PrefQuotationDetails", Context.MODE_PRIVATE);
            SharedPreferences.Editor editorVIEWINVOICE = preferencesVIEWINVOICE.edit();
            editorVIEWINVOICE.clear();
            editorVIEWINVOICE.commit();

            // Clear to QuoOneTimeCall ShaerdPreferences
            SharedPreferences QU_ot_preferences = getSharedPreferences("QuoOneTimeCall", Context.MODE_PRIVATE);
            SharedPreferences.Editor QU_ot_editor = QU_ot_preferences.edit();
            QU_ot_editor.clear();
            QU_ot_editor.commit();

            // Clear to QuoUSelectedClient ShaerdPreferences
            SharedPreferences QCD_preferences = getSharedPreferences("QuoUSelectedClient", Context.MODE_PRIVATE);
            SharedPreferences.Editor QCD_editor = QCD_preferences.edit();
            QCD_editor.clear();
            QCD_editor.commit();

            // Clear to QuoUQuoGstDetails Sharedpreferences
            SharedPreferences GD_preferences = getSharedPreferences("QuoUQuoGstDetails", Context.MODE_PRIVATE);
            SharedPreferences.Editor GD_editor = GD_preferences.edit();
            GD_editor.clear();
            GD_editor.commit();

            // Clear to QuoUgstVisibilty Sharedpreferences
            SharedPreferences gstVisibilty_preferences = getSharedPreferences("QuoUgstVisibilty", Context.MODE_PRIVATE);
            SharedPreferences.Editor gstVisibilty_editor = gstVisibilty_preferences.edit();
            gstVisibilty_editor.clear();
            gstVisibilty_editor.commit();

            Intent intent = new Intent(getBaseContext(), UpdateQuotation.class);
            // The id and header go to UpdateQuotation as extras.
            intent.putExtra("quotationId", st_quotationId);
            intent.putExtra("quotationHeader", st_quotationHeader);
            startActivity(intent);
            overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);


        }
        if (item.getItemId() == R.id.menu_share_invoice) {
            // Share runs the same folder check and PDF generation as the export button.
            storagePath = getExternalFilesDir(null) + "/" + ViewQuotation.this.getString(R.string.app_name) + "/" + st_quotationHeader;

            sdnStorageDir = new File(storagePath);

            if (!sdnStorageDir.isDirectory()) {
                sdnStorageDir.mkdirs();
                exportPdf.generatePdf(st_quotationId);
            } else {
                exportPdf.generatePdf(st_quotationId);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(getBaseContext(), ManageQuotation.class));
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    //round number
    public static double round(double value, int places) {
        // A negative count is rejected. Otherwise 10 to a negative power cast to long would give a
        // factor of 0, and the division would give an infinity or NaN.
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        // Math.round clamps a scaled value outside the long range to Long.MAX_VALUE or
        // Long.MIN_VALUE, so very large inputs lose their value instead of throwing.
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }
    
}
