/*
 * Shows one saved purchase bill from the local SQLite database and lets the user record a payment
 * for it or export it to PDF. onCreate reads the bill id and header from the launching intent,
 * binds the views, then calls getBillHeaderInfo. That method fills the bill fields and then runs
 * getVendorInfo, getCompanyInfo and getBillItemsInfo in that order; getBillItemsInfo totals the
 * items and hands the sums to showPrices, which adds tax and payment rows and works out the amount
 * due. The fields loaded by this chain are shared state that the two click handlers read later.
 * Back navigation, from the hardware key or the action bar, starts MBillPurchase.
 */
package com.talvaza.invoice.purchase.billpurmgmt.activity;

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
import com.talvaza.invoice.payment.activity.MPayment;
import com.talvaza.invoice.payment.activity.NPayment;

import android.support.v7.app.AppCompatActivity;
import database.DatabaseHelper;
import detail.DetailAdapter;
import detail.DetailItem;
import imageloader.ImageLoader;
import paymentrecord.PaymentRecord;
import pdf.PdfExporter;
import purchaseitems.BillItemAdapter;
import purchaseitems.BillItemRow;
import billitems.BillItem;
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
 * Raw-type and unchecked warnings are suppressed for the whole class; they come from
 * distinctTaxNames, which builds a raw List and a raw Set.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class VBillPurchase extends AppCompatActivity {
    // Created in onCreate before any loading starts. Every query in this activity goes through it,
    // either through its helper methods or through raw queries on its writable database.
    DatabaseHelper myDb;
    // billID and bill_header come from the intent extras bpId and bpHeader and stay empty when
    // either extra is missing. bill_prd_dis_Type is set to pWise or aWise by getBillHeaderInfo,
    // with bill_prd_dis_Value holding the matching number, and showPrices reads both. bill_TaxMode
    // is either prd or doc.
    String userId = "", user_MUId = "", billID = "", bill_header = "",
            bill_TaxMode = "", com_id = "", ven_id = "",
            bp_header = "", bp_number = "", bp_rel_No = "", bp_date = "", bp_due_dat = "",
            bp_currency = "", bp_bank_details = "", bp_terms_conditions = "",
            bpPrefix = "", bpSuffix = "", bpSeperator = "",
            bill_prd_dis_Type = "", bill_prd_dis_Value = "";
    ImageView bill_preview;
    TextView
            c_name, vendorLine2View, c_addr_1, c_addr_2, c_addr_3, c_addr_4, c_addr_5, c_addr_6,
            b_p_num, dateB, due_date, header_bill_purc,
            vendorLine1View, vendorLine3View, vendorLine4View, vendorLine5View, vendorLine6View,
            vendorLine7View, vendorLine8View, poSoNumberView,
            bp_payment_h, bp_paid_value, bp_amt_due;

    // Parser for stored payment dates and formatter for the text shown in each payment row; both
    // are rebuilt on each getPayDetails call.
    SimpleDateFormat date_Format, date_Format_new;

    // Reset to null before each parse in getPayDetails, so a row whose date fails to parse never
    // shows the previous row's date.
    Date paymentDate = null;
    // Company and vendor details copied from their database rows by getCompanyInfo and
    // getVendorInfo. The empty defaults let the isEmpty checks run when no row is found.
    String com_pan_no = "", com_mobile = "", com_email = "",
            com_address_1_name = "", com_address_2_name = "", com_address_3_locality = "",
            com_address_4_city = "", com_address_5_zipcode = "", com_address_6_country = "",
            com_address_7_state = "",
            ven_gstin = "", ven_email = "", ven_mobile = "",
            ven_fname = "", ven_lname = "",
            ven_address_1_name = "", ven_address_2_name = "", ven_address_3_locality = "",
            ven_address_4_city = "", ven_address_5_zipcode = "", ven_address_6_country = "",
            ven_address_7_state = "";

    String com_name = "", com_website = "",
            ven_name = "", ven_website = "";

    // Rebuilt in getBillItemsInfo with one row per stored item, each carrying the item details
    // returned by getBillPurchaseItemDetails.
    List<BillItemRow> billItemRowsList;
    RecyclerView item_recyclerView;
    // Used only when the bill row holds no image bytes; getBillHeaderInfo gives it the company id
    // before asking it to load by bill id.
    ImageLoader imageLoader;
    RecyclerView.LayoutManager itemlayoutManager;
    BillItemAdapter itemAdapterView;

    // Delivery details shown in a two-column grid. Entries whose adapter view type is 1 take a
    // whole row, all others take half.
    List<DetailItem> del_dataItemList;
    DetailAdapter del_dataItemAdapter;
    RecyclerView detailedRecyclerView;
    GridLayoutManager detailedLayoutManager;

    // Bank details and terms, shown one per line in a vertical list.
    List<DetailItem> other_TC_dataItemList;
    DetailAdapter other_TC_dataItemAdapter;
    RecyclerView other_TC_RecyclerView;
    RecyclerView.LayoutManager other_TC_layoutManager;

    // Tax rows and payment rows are inflated at run time and appended to v_com_tax_details and
    // v_com_payment_details.
    LinearLayout v_com_payment_details, v_com_tax_details, v_com_delivery_details,
            v_com_tc_details;
    TextView v_com_record_payment, v_com_export_pdf;

    // Views of the most recently inflated tax row. showPrices and addTaxList reuse them for every
    // row they add, so afterwards they point only at the last row.
    TextView tax, payment;
    View tr1, payRow;

    // Number of payment rows for this bill, counted by getPayDetails before it reads the payments.
    int bpCount_p = 0;
    List<PaymentRecord> getPayDetailesList;

    // Values copied from the bill row. The header tax fields hold labels and the tax fields hold
    // amounts. The show flags count as on only when equal to "1".
    String bp_HeaderTax_1_Bp = "", bp_HeaderTax_2_B_P = "",
            bp_HeaderTax_3_B_P = "", bp_Tax_1_Bp = "", bp_Tax_2_B_P = "", bp_Tax_3_B_P = "",
            bp_discountPercentage = "",
            bp_DeliveryNote = "", bp_PaymentTerms = "", bp_SuppRef = "", bp_OtherRef = "",
            bp_BuyerOrderDate = "", bp_DispatchDocRef = "",
            bp_DeliveryNoteDate = "", bp_DispatchedThrough = "", bp_Destination = "", bp_VesselFlight = "",
            bp_PlaceOfReceipt = "", bp_TermsOfDelivery = "", bp_ShowBank = "", bp_ShowTearmsOfDelivery = "",
            bp_ShowDeliveryDetails = "", bp_OrderNo = "", bp_port_land = "", bp_port_discharge = "";

    // Holds the stored bill image, or null when that column is null or holds zero bytes.
    private byte[] bp_imagePreviewArray = null;

    TextView v_com_sub_total_value;
    TextView v_com_disc_value;
    TextView v_com_total_value;

    LinearLayout linearSubTotal, linearDiscount;

    // Starts MBillPurchase with a slide animation. super.onBackPressed is not called, so this
    // activity is not finished here.
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(VBillPurchase.this, MBillPurchase.class);
        startActivity(intent);
        overridePendingTransition(R.anim.right_out, R.anim.right_in);
    }

    // Binds the views and list layouts, loads the bill, and wires the record-payment and
    // export-PDF buttons. The loading must come after the bindings because it writes straight into
    // the views.
    @SuppressLint({"SetTextI18n", "InflateParams"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_view_bill_purchase);

        // On Android N and later, StrictMode's disableDeathOnFileUriExposure is called by
        // reflection because it is outside the public SDK. This lets file URIs be handed to other
        // apps without a FileUriExposedException. Any failure is only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Installs a VM policy built with no detections, which replaces any VM policy set earlier
        // in the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // Both extras must be present. Otherwise billID and bill_header stay empty,
        // getBillHeaderInfo queries with an empty id, and the title ends with a trailing space.
        if (getIntent().getExtras() != null && getIntent().getExtras()
                .containsKey("bpId") && getIntent().getExtras().containsKey("bpHeader")) {
            billID = (getIntent().getStringExtra("bpId"));
            bill_header = (getIntent().getStringExtra("bpHeader"));
        }

        String headerActionBar = getString(R.string.pro_ieqbpp_view) + " " + bill_header;
        getSupportActionBar().setTitle(headerActionBar);
        // Sets the same title text again with the app font loaded from assets.
        ActivityTitleHelper.applyTitleFont(this, headerActionBar, tv -> tv.setTypeface(Typeface.createFromAsset(VBillPurchase.this.getAssets(), "fonts/app_font.otf")));

        RelativeLayout rel_main = findViewById(R.id.rel_main);
        // Session values read once here. Whenever userId differs from user_MUId, the click
        // handlers below check per-action permissions before going on.
        SharedPreferences sessuserid = getSharedPreferences("App_Session", Context.MODE_PRIVATE);
        userId = sessuserid.getString("user_Id", "");
        user_MUId = sessuserid.getString("user_MUId", "");
        sessuserid.getString("user_Sub_ID", "");

        myDb = new DatabaseHelper(this);

        imageLoader = new ImageLoader(this);
        bill_preview = findViewById(R.id.bill_preview);
        header_bill_purc = findViewById(R.id.hdr_bill_purc);
        b_p_num = findViewById(R.id.b_p_num);
        poSoNumberView = findViewById(R.id.po_so_num);
        dateB = findViewById(R.id.date);
        due_date = findViewById(R.id.due_date);
        c_name = findViewById(R.id.com_detals_line_1);
        c_addr_1 = findViewById(R.id.com_detals_line_2);
        c_addr_2 = findViewById(R.id.com_detals_line_3);
        c_addr_3 = findViewById(R.id.com_detals_line_4);
        c_addr_4 = findViewById(R.id.com_detals_line_5);
        c_addr_5 = findViewById(R.id.com_detals_line_6);
        c_addr_6 = findViewById(R.id.com_detals_line_7);
        vendorLine1View = findViewById(R.id.vendor_line_1);
        vendorLine2View = findViewById(R.id.vendor_line_2);
        vendorLine3View = findViewById(R.id.vendor_line_3);
        vendorLine4View = findViewById(R.id.vendor_line_4);
        vendorLine5View = findViewById(R.id.vendor_line_5);
        vendorLine6View = findViewById(R.id.vendor_line_6);
        vendorLine7View = findViewById(R.id.vendor_line_7);
        vendorLine8View = findViewById(R.id.vendor_line_8);
        linearSubTotal = findViewById(R.id.lin_subtotal);
        linearDiscount = findViewById(R.id.lin_discount);
        LinearLayout linearTotal = findViewById(R.id.lin_total);

        TextView discountValue = findViewById(R.id.discount_value);
        v_com_sub_total_value = findViewById(R.id.subtotal_price);
        v_com_disc_value = findViewById(R.id.discount_price);
        v_com_total_value = findViewById(R.id.total_price);
        v_com_payment_details = findViewById(R.id.lin_payment);

        bp_amt_due = findViewById(R.id.amount_due);
        v_com_tax_details = findViewById(R.id.lin_inv_tax);

        v_com_delivery_details = findViewById(R.id.lin_delv_details);
        v_com_tc_details = findViewById(R.id.lin_other_details);
        v_com_record_payment = findViewById(R.id.record_payment);
        v_com_export_pdf = findViewById(R.id.export_pdf);

        item_recyclerView = findViewById(R.id.item_recycler_view);
        // The item list's own size does not depend on its contents, so RecyclerView can skip
        // re-measuring when items change.
        item_recyclerView.setHasFixedSize(true);
        itemlayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        item_recyclerView.setLayoutManager(itemlayoutManager);

        del_dataItemList = new ArrayList<>();
        detailedRecyclerView = findViewById(R.id.del_recy_view);
        detailedLayoutManager = new GridLayoutManager(this, 2);
        // The lookup reads del_dataItemAdapter, which is only assigned in setDelvDetails_dataList.
        // It takes effect only once that adapter has been set on the list.
        detailedLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (del_dataItemAdapter.getItemViewType(position) == 1) return 2;
                return 1;
            }
        });
        detailedRecyclerView.setLayoutManager(detailedLayoutManager);

        other_TC_dataItemList = new ArrayList<>();
        other_TC_RecyclerView = findViewById(R.id.n_tc_recy_view);
        other_TC_layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        other_TC_RecyclerView.setLayoutManager(other_TC_layoutManager);

        // Loads the bill and then, through the chain it starts, the vendor, company, items, totals
        // and payments.
        getBillHeaderInfo(billID);

        // The shown total is stripped to digits and dots before it is passed on as ibpTAmt; a text
        // such as 1,250.50 becomes 1250.50.
        v_com_record_payment.setOnClickListener(v -> {
            String total_amount_postFix = v_com_total_value.getText()
                    .toString().trim().replaceAll("[^.0-9]", "");

            // Permission 0 for the bill/purchase payment action shows a message and stops. When
            // userId equals user_MUId, no check is made at all.
            if (!user_MUId.equals(userId)) {
                int btnPayrec = myDb.checkPermission(userId, "bill/purchase", "payment");

                if(btnPayrec==0){
                    ToastHelper.makeToast(VBillPurchase.this,getString(R.string.pro_bprp_pmsg), ToastHelper.DEFAULT_DURATION, 2).show();
                    return;
                }
            }

            // With the subscription value business or all_features, the payment table decides the
            // screen: MPayment when this bill already has payment rows, NPayment otherwise. Any
            // other value opens NPayment.
            SharedPreferences sessSubID = getSharedPreferences("App_Session", Context.MODE_PRIVATE);
            String user_Sub_id = sessSubID.getString("user_Sub_Id", "");

            Intent intent;
            if (user_Sub_id.equals("business") || user_Sub_id.equals("all_features")) {
                SQLiteDatabase getdb = myDb.getWritableDatabase();
                Cursor countPayRawQ = getdb.rawQuery("SELECT * FROM bp_payment WHERE bp_id = ?", new String[]{billID});
                int bpCount = countPayRawQ.getCount();
                countPayRawQ.close();
                if (bpCount > 0) {
                    intent = new Intent(VBillPurchase.this, MPayment.class);
                } else {
                    intent = new Intent(VBillPurchase.this, NPayment.class);
                }
            } else {
                intent = new Intent(VBillPurchase.this, NPayment.class);
            }

            // The extras carry the bill's id, header, raw number, company id, cleaned total,
            // currency, date and vendor name. They are the values loaded during onCreate, plus the
            // constant type BP.
            intent.putExtra("activity", "com.talvaza.invoice.purchase.billpurmgmt.activity.MBillPurchase");
            intent.putExtra("ibpId", billID);
            intent.putExtra("ibpHeader", bill_header);
            intent.putExtra("ibpNum", bp_number);
            intent.putExtra("ibpComId", com_id);
            intent.putExtra("ibpTAmt", total_amount_postFix);
            intent.putExtra("ibpCurrency", bp_currency);
            intent.putExtra("ibpDate", bp_date);
            intent.putExtra("ibpCVName", ven_name);
            intent.putExtra("ibpType", "BP");
            startActivity(intent);
            overridePendingTransition(R.anim.bottom_up_2, R.anim.bottom_up_1);

        });
        // Guarded like the payment button, but against the export permission.
        v_com_export_pdf.setOnClickListener(v -> {
            if(!user_MUId.equals(userId)){
                int btnPayrec = myDb.checkPermission(userId,"bill/purchase","export");

                if(btnPayrec==0){
                    ToastHelper.makeToast(VBillPurchase.this,getString(R.string.pro_bpex_pmsg), ToastHelper.DEFAULT_DURATION, 2).show();
                    return;
                }
            }
            // Makes sure a folder named after the app and the bill header exists under the
            // app-specific external files directory before the export starts.
            String path = getExternalFilesDir(null)
                    + "/" + getString(R.string.pro_app_name) + "/" + bill_header;
            File file =  new File (path);
            if(!file.isDirectory()){
                file.mkdirs();
            }
            String title = getString(R.string.pro_basic) +" "+getString(R.string.pro_format);
            String msg = getString(R.string.pro_sf_pdf_msg);
            // The progress dialog cannot be cancelled. It stays up while PdfExporter runs on a new
            // thread and is dismissed from that thread once exportPdf returns.
            ProgressDialog dialog = ProgressDialog.show(VBillPurchase.this, title, msg, false, false);
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    new PdfExporter(VBillPurchase.this).exportPdf(billID);
                    dialog.dismiss();
                }
            };

            Thread mythread = new Thread(runnable);
            mythread.start();
        });
    }

    // Copies the first row of the bill into fields and shows the header, number, dates and image.
    // It then picks the discount type and tax mode before loading the vendor, company and items,
    // because the items step reads the tax mode, the discount fields and the show flags set here.
    private void getBillHeaderInfo(String id) {

        Cursor c2 = myDb.getBillPurchase(id);
        // With a null cursor or no rows, every field keeps its empty default and the rest of the
        // screen is built from those defaults.
        if (c2 != null && c2.getCount() > 0) {

            c2.moveToNext();
            c2.getString(c2.getColumnIndex("m_u_id"));
            com_id = c2.getString(c2.getColumnIndex("com_id"));
            ven_id = c2.getString(c2.getColumnIndex("ven_id"));

            // Only a non-null image with at least one byte is kept; anything else sets the field
            // back to null.
            if (c2.getBlob(c2.getColumnIndex("bp_image")) != null
                    && c2.getBlob(c2.getColumnIndex("bp_image")).length != 0) {
                bp_imagePreviewArray = c2.getBlob(c2.getColumnIndex("bp_image"));
            } else {
                bp_imagePreviewArray = null;
            }

            bp_header = c2.getString(c2.getColumnIndex("bp_header"));
            bp_number = c2.getString(c2.getColumnIndex("bp_num"));
            bp_rel_No = c2.getString(c2.getColumnIndex("bp_poso_num"));
            bp_date = c2.getString(c2.getColumnIndex("bp_date"));
            bp_due_dat = c2.getString(c2.getColumnIndex("bp_due_date"));
            c2.getString(c2.getColumnIndex("bp_date_format"));
            bp_HeaderTax_1_Bp = c2.getString(c2.getColumnIndex("bp_h_tax_1"));
            bp_HeaderTax_2_B_P = c2.getString(c2.getColumnIndex("bp_h_tax_2"));
            bp_HeaderTax_3_B_P = c2.getString(c2.getColumnIndex("bp_h_tax_3"));
            bp_Tax_1_Bp = c2.getString(c2.getColumnIndex("bp_t_tax_1"));
            bp_Tax_2_B_P = c2.getString(c2.getColumnIndex("bp_t_tax_2"));
            bp_Tax_3_B_P = c2.getString(c2.getColumnIndex("bp_t_tax_3"));
            c2.getString(c2.getColumnIndex("bp_t_amount"));
            bp_currency = c2.getString(c2.getColumnIndex("bp_currency"));
            c2.getString(c2.getColumnIndex("bp_note"));
            bp_discountPercentage = c2.getString(c2.getColumnIndex("bp_dis_per"));
            bpDisAmt = c2.getString(c2.getColumnIndex("bp_dis_amt"));
            bp_bank_details = c2.getString(c2.getColumnIndex("bp_bank_details"));
            bp_terms_conditions = c2.getString(c2.getColumnIndex("bp_term_condition"));
            c2.getString(c2.getColumnIndex("bp_title_items"));
            c2.getString(c2.getColumnIndex("bp_title_code"));
            c2.getString(c2.getColumnIndex("bp_title_unit"));
            c2.getString(c2.getColumnIndex("bp_title_price"));
            c2.getString(c2.getColumnIndex("bp_title_amount"));

            // A null prefix, separator or suffix leaves the empty default, so formatDocumentNumber
            // receives an empty string rather than null.
            if (c2.getString(c2.getColumnIndex("bp_prefix")) != null)
                bpPrefix = c2.getString(c2.getColumnIndex("bp_prefix"));
            if (c2.getString(c2.getColumnIndex("bp_seperator")) != null)
                bpSeperator = c2.getString(c2.getColumnIndex("bp_seperator"));
            if (c2.getString(c2.getColumnIndex("bp_suffix")) != null)
                bpSuffix = c2.getString(c2.getColumnIndex("bp_suffix"));

            bp_DeliveryNote = c2.getString(c2.getColumnIndex("bp_del_note"));
            bp_PaymentTerms = c2.getString(c2.getColumnIndex("bp_mode_terms_payment"));
            bp_SuppRef = c2.getString(c2.getColumnIndex("bp_suppl_ref"));
            bp_OtherRef = c2.getString(c2.getColumnIndex("bp_other_ref"));
            bp_OrderNo = c2.getString(c2.getColumnIndex("bp_order_no"));
            bp_BuyerOrderDate = c2.getString(c2.getColumnIndex("bp_order_date"));
            bp_DispatchDocRef = c2.getString(c2.getColumnIndex("bp_desp_doc_no"));
            bp_DeliveryNoteDate = c2.getString(c2.getColumnIndex("bp_desp_doc_date"));
            bp_DispatchedThrough = c2.getString(c2.getColumnIndex("bp_desp_through"));
            bp_Destination = c2.getString(c2.getColumnIndex("bp_desp_destination"));
            bp_VesselFlight = c2.getString(c2.getColumnIndex("bp_ves_flig_no"));
            bp_PlaceOfReceipt = c2.getString(c2.getColumnIndex("bp_place_receipt_shipper"));
            bp_port_land = c2.getString(c2.getColumnIndex("bp_city_port_landing"));
            bp_port_discharge = c2.getString(c2.getColumnIndex("bp_city_port_discharge"));
            bp_TermsOfDelivery = c2.getString(c2.getColumnIndex("bp_delv_term"));
            // These flags are compared with "1" in getBillItemsInfo and setTC_DetailsList to
            // decide whether the delivery section and the bank and terms section are shown.
            bp_ShowBank = c2.getString(c2.getColumnIndex("bp_show_bank"));
            bp_ShowTearmsOfDelivery = c2.getString(c2.getColumnIndex("bp_show_t_c"));
            bp_ShowDeliveryDetails = c2.getString(c2.getColumnIndex("bp_show_delivery"));
            c2.getString(c2.getColumnIndex("bp_hide_code"));
            c2.getString(c2.getColumnIndex("bp_hide_unit"));
            c2.getString(c2.getColumnIndex("bp_hide_price"));
            c2.getString(c2.getColumnIndex("bp_hide_amount"));
        }
        if (c2 != null) {
            c2.close();
        }

        imageLoader.setCompanyId(com_id);
        // Stored bytes are decoded and shown directly. Otherwise ImageLoader loads an image for
        // this bill id into the same view.
        if (bp_imagePreviewArray != null) {
            bill_preview.setVisibility(View.VISIBLE);

            Bitmap bm = BitmapFactory.decodeByteArray(bp_imagePreviewArray, 0, bp_imagePreviewArray.length);
            bill_preview.setImageBitmap(bm);
        } else {
            imageLoader.loadImage(id, bill_preview);
        }

        if (bp_header.isEmpty() == false && !bp_header.isEmpty()) {
            header_bill_purc.setText(bp_header);
        }

        if (bp_number.isEmpty() == false && !bp_number.isEmpty()) {
            // The shown number is built by AppUtils.formatDocumentNumber from the raw number, the
            // bill date, and the prefix, separator and suffix.
            String getFinalNumberBillingDoc = AppUtils.formatDocumentNumber(bp_number, bp_date, bpPrefix, bpSeperator, bpSuffix);
            b_p_num.setText(getFinalNumberBillingDoc);
        }

        // The related-number view is hidden whenever the bill has no value for it.
        if (bp_rel_No.isEmpty() == false && !bp_rel_No.isEmpty()) {
            poSoNumberView.setVisibility(View.VISIBLE);
            poSoNumberView.setText(bp_rel_No);
        } else {
            poSoNumberView.setVisibility(View.GONE);
        }

        if (!bp_date.isEmpty()) {
            dateB.setText(bp_date);
        }
        if (!bp_due_dat.isEmpty()) {
            due_date.setText(bp_due_dat);
        }

        // The percentage takes precedence: a non-empty bp_dis_per gives pWise with that value, and
        // bp_dis_amt is then ignored. Otherwise a non-empty bp_dis_amt gives aWise. When both are
        // empty, type and value stay empty and showPrices applies no bill discount.
        if (bp_discountPercentage.isEmpty() == false && !bp_discountPercentage.isEmpty()) {
            bill_prd_dis_Type = "pWise";
            bill_prd_dis_Value = bp_discountPercentage;
        } else if (bpDisAmt.isEmpty() == false && !bpDisAmt.isEmpty()) {
            bill_prd_dis_Type = "aWise";
            bill_prd_dis_Value = bpDisAmt;

        }

        Pattern regex = Pattern.compile("\\(.*?\\)");
        Matcher m = regex.matcher(bp_currency);
        if (m.find()) {
            m.group().subSequence(1, m.group().length() - 1);
        }

        // The mode is doc when any of the three header tax labels is non-empty, so showPrices
        // lists the three bill-level tax amounts. It is prd when all three are empty, so taxes are
        // summed from the per-product tax records.
        bill_TaxMode = bp_HeaderTax_1_Bp.equals("") && bp_HeaderTax_2_B_P.equals("") && bp_HeaderTax_3_B_P.equals("") ? "prd" : "doc";

        getVendorInfo(ven_id);

        getCompanyInfo(com_id);

        getBillItemsInfo(id);
    }

    @SuppressLint("SetTextI18n")
    private void getVendorInfo(String ven_id) {
        Cursor c2s = myDb.getClient(ven_id);
        if (c2s != null && c2s.getCount() > 0) {
            c2s.moveToNext();
            ven_gstin = c2s.getString(c2s.getColumnIndex("c_gst_tax_num"));
            ven_name = c2s.getString(c2s.getColumnIndex("c_name"));
            ven_email = c2s.getString(c2s.getColumnIndex("c_email"));
            c2s.getString(c2s.getColumnIndex("c_phone"));
            ven_mobile = c2s.getString(c2s.getColumnIndex("c_mobile"));
            ven_fname = c2s.getString(c2s.getColumnIndex("c_fname"));
            ven_lname = c2s.getString(c2s.getColumnIndex("c_lname"));
            ven_address_1_name = c2s.getString(c2s.getColumnIndex("c_addr_line_1"));
            ven_address_2_name = c2s.getString(c2s.getColumnIndex("c_addr_ine_2"));
            ven_address_3_locality = c2s.getString(c2s.getColumnIndex("c_addr_locality"));
            ven_address_4_city = c2s.getString(c2s.getColumnIndex("c_addr_city"));
            ven_address_5_zipcode = c2s.getString(c2s.getColumnIndex("c_addr_zipcode"));
            ven_address_6_country = c2s.getString(c2s.getColumnIndex("c_addr_country"));
            ven_address_7_state = c2s.getString(c2s.getColumnIndex("c_addr_state"));
            ven_website = c2s.getString(c2s.getColumnIndex("c_website"));
        }
        c2s.close();
        // These fields are only ever appended to, so this method relies on running once per
        // activity. For example, city C, state S and zip Z give a second address line of C, S - Z.
        // With no city and only state S, the line becomes , S with a leading comma.
        if (!ven_fname.isEmpty()) ven_full_name = ven_full_name + ven_fname;
        if (!ven_lname.isEmpty()) ven_full_name = ven_full_name + " " + ven_lname;
        if (!ven_address_1_name.isEmpty()) vendorAddress1 = vendorAddress1 + ven_address_1_name;
        if (!ven_address_2_name.isEmpty())
            vendorAddress1 = vendorAddress1 + ", " + ven_address_2_name;
        if (!ven_address_3_locality.isEmpty()) vendorAddress1 = vendorAddress1 + ", " + ven_address_3_locality;
        if (!ven_address_4_city.isEmpty()) vendorAddress2 = vendorAddress2 + ven_address_4_city;
        if (!ven_address_7_state.isEmpty()) vendorAddress2 = vendorAddress2 + ", " + ven_address_7_state;
        if (!ven_address_5_zipcode.isEmpty()) vendorAddress2 = vendorAddress2 + " - " + ven_address_5_zipcode;

        if (!ven_name.isEmpty()) {
            vendorLine1View.setText(ven_name);
            vendorLine1View.setVisibility(View.VISIBLE);
        } else {
            vendorLine1View.setText("");
            vendorLine1View.setVisibility(View.GONE);
        }
        // A vendor with no tax number (or "0", as for the company) hides the tax line. With a tax
        // number but no country, the line keeps its layout visibility and text.
        if (ven_gstin.isEmpty() || ven_gstin.equals("0")) {
            vendorLine2View.setText("");
            vendorLine2View.setVisibility(View.GONE);
        } else {
            if (!ven_address_6_country.isEmpty()) {
                // A country named "ind" or starting with "india", lower-cased, gives the GST label,
                // anything else the generic tax label (a two-letter country such as "UK" too).
                if (ven_address_6_country.toLowerCase().matches("ind(ia.*)?")) {
                    vendorLine2View.setText(getString(R.string.pro_common_gst) + " " + ven_gstin);
                } else {
                    vendorLine2View.setText(
                            getString(R.string.pro_common_tax) + " " + ven_gstin);
                }
                vendorLine2View.setVisibility(View.VISIBLE);
            }
        }

        if (!ven_full_name.isEmpty()) {
            vendorLine3View.setText(ven_full_name);
            vendorLine3View.setVisibility(View.VISIBLE);
        } else {
            vendorLine3View.setText("");
            vendorLine3View.setVisibility(View.GONE);
        }
        if (!vendorAddress1.isEmpty()) {
            vendorLine4View.setText(vendorAddress1);
            vendorLine4View.setVisibility(View.VISIBLE);
        } else {
            vendorLine4View.setText("");
            vendorLine4View.setVisibility(View.GONE);
        }
        if (!vendorAddress2.isEmpty()) {
            vendorLine5View.setText(vendorAddress2);
            vendorLine5View.setVisibility(View.VISIBLE);
        } else {
            vendorLine5View.setText("");
            vendorLine5View.setVisibility(View.GONE);
        }
        // The mobile line is prefixed with the mobile label and a space; the email and website
        // lines show the bare value.
        if (!ven_mobile.isEmpty()) {
            vendorLine6View.setVisibility(View.VISIBLE);
            vendorLine6View.setText(getString(R.string.pro_common_mobile) + " " + ven_mobile);
        } else {
            vendorLine6View.setText("");
            vendorLine6View.setVisibility(View.GONE);
        }
        if (!ven_email.isEmpty()) {
            vendorLine7View.setVisibility(View.VISIBLE);
            vendorLine7View.setText(ven_email);
        } else {
            vendorLine7View.setText("");
            vendorLine7View.setVisibility(View.GONE);
        }
        if (ven_website.isEmpty()) {
            vendorLine8View.setText("");
            vendorLine8View.setVisibility(View.GONE);
        } else {
            vendorLine8View.setVisibility(View.VISIBLE);
            vendorLine8View.setText(ven_website);
        }
    }

    @SuppressLint("SetTextI18n")
    private void getCompanyInfo(String id) {
        Cursor c8 = myDb.getCompanyById(id);
        if (c8 != null && c8.getCount() > 0) {
            c8.moveToNext();

            com_name = c8.getString(c8.getColumnIndex("c_name"));
            com_pan_no = c8.getString(c8.getColumnIndex("c_gst_tax_num"));
            com_address_1_name = c8.getString(c8.getColumnIndex("c_addr_line_1"));
            com_address_2_name = c8.getString(c8.getColumnIndex("c_addr_ine_2"));
            com_address_3_locality = c8.getString(c8.getColumnIndex("c_addr_locality"));
            com_address_4_city = c8.getString(c8.getColumnIndex("c_addr_city"));
            com_address_5_zipcode = c8.getString(c8.getColumnIndex("c_addr_zipcode"));
            com_address_6_country = c8.getString(c8.getColumnIndex("c_addr_country"));
            com_address_7_state = c8.getString(c8.getColumnIndex("c_addr_state"));

            com_email = c8.getString(c8.getColumnIndex("c_email"));
            c8.getString(c8.getColumnIndex("c_phone"));
            com_mobile = c8.getString(c8.getColumnIndex("c_mobile"));
            com_website = c8.getString(c8.getColumnIndex("c_website"));
            c8.getString(c8.getColumnIndex("c_currency"));


            if (c8.getString(c8.getColumnIndex("c_tc")) != null)
                c8.getString(c8.getColumnIndex("c_tc"));

            if (c8.getString(c8.getColumnIndex("c_tc_show")) != null)
                c8.getString(c8.getColumnIndex("c_tc_show"));

            if (c8.getString(c8.getColumnIndex("c_ac_number")) != null)
                c8.getString(c8.getColumnIndex("c_ac_number"));

            if (c8.getString(c8.getColumnIndex("c_ac_h_number")) != null)
                c8.getString(c8.getColumnIndex("c_ac_h_number"));

            if (c8.getString(c8.getColumnIndex("c_bank_name")) != null)
                c8.getString(c8.getColumnIndex("c_bank_name"));

            if (c8.getString(c8.getColumnIndex("c_bank_ifsc_code")) != null)
                c8.getString(c8.getColumnIndex("c_bank_ifsc_code"));

            if (c8.getString(c8.getColumnIndex("c_bank_swift_code")) != null)
                c8.getString(c8.getColumnIndex("c_bank_swift_code"));

            if (c8.getString(c8.getColumnIndex("c_bank_address")) != null)
                c8.getString(c8.getColumnIndex("c_bank_address"));

            if (c8.getString(c8.getColumnIndex("c_bank_show")) != null)
                c8.getString(c8.getColumnIndex("c_bank_show"));

            if (c8.getBlob(c8.getColumnIndex("c_logo")) != null
                    && c8.getBlob(c8.getColumnIndex("c_logo")).length != 0) {
                c8.getBlob(c8.getColumnIndex("c_logo"));
            }
        }
        c8.close();

        if (!com_name.isEmpty()) {
            c_name.setText(com_name);
        }

        // The tax line needs a non-empty tax number other than "0" and a non-empty country. The
        // label is chosen by the same country pattern as the vendor tax line. If these conditions
        // fail, the view is left untouched.
        if (!com_pan_no.isEmpty() && !com_pan_no.equals("0") && !com_address_6_country.isEmpty()) {
            if (com_address_6_country.toLowerCase().matches("ind(ia.*)?")) {
                c_addr_4.setVisibility(View.VISIBLE);
                c_addr_4.setText(getString(R.string.pro_common_gst) + " " + com_pan_no);
            } else {
                c_addr_4.setVisibility(View.VISIBLE);
                c_addr_4.setText(getString(R.string.pro_common_tax) + " " + com_pan_no);
            }
        }

        // Address line one is made visible only when its first part is non-empty, but later parts
        // still overwrite its text with the joined string. Parts A, B and C give A, B, C; with an
        // empty first part and B present, the text is , B.
        if (!com_address_1_name.isEmpty()) {
            company_Address1 = company_Address1 + com_address_1_name.trim();
        }
        if (!com_address_1_name.isEmpty()) {
            c_addr_1.setVisibility(View.VISIBLE);
            c_addr_1.setText(com_address_1_name);
        }
        if (!com_address_2_name.isEmpty()) {
            company_Address1 = company_Address1 + ", " + com_address_2_name.trim();
            c_addr_1.setText(company_Address1);
        }
        if (!com_address_3_locality.isEmpty()) {
            company_Address1 = company_Address1 + ", " + com_address_3_locality.trim();
            c_addr_1.setText(company_Address1);
        }


        // The second address line follows the same pattern: city, then comma and state, then dash
        // and zip. Visibility is switched on only by a non-empty city.
        if (!com_address_4_city.isEmpty()) {
            company_Address2 = company_Address2 + com_address_4_city.trim();
        }

        if (!com_address_4_city.isEmpty()) {
            c_addr_2.setVisibility(View.VISIBLE);
            c_addr_2.setText(company_Address2);
        }
        if (!com_address_7_state.isEmpty()) {
            company_Address2 = company_Address2 + ", " + com_address_7_state.trim();
            c_addr_2.setText(company_Address2);
        }
        if (!com_address_5_zipcode.isEmpty()) {
            company_Address2 = company_Address2 + " - " + com_address_5_zipcode.trim();
            c_addr_2.setText(company_Address2);
        }

        // Mobile, email and website go to c_addr_3, c_addr_5 and c_addr_6; c_addr_4 holds the tax
        // line set above.
        if (!com_mobile.isEmpty()) {
            c_addr_3.setVisibility(View.VISIBLE);
            c_addr_3.setText(getString(R.string.pro_common_mobile) + " " + com_mobile);
        }
        if (!com_email.isEmpty()) {
            c_addr_5.setVisibility(View.VISIBLE);
            c_addr_5.setText(com_email);
        }
        if (!com_website.isEmpty()) {
            c_addr_6.setVisibility(View.VISIBLE);
            c_addr_6.setText(com_website);
        }
    }

    // Counts the bill's item rows with a raw query and, when there are any, builds one list row
    // per item. Along the way it sums price times quantity and each item's percentage discount,
    // passes both sums to showPrices, and then shows or hides the delivery and bank and terms
    // sections.
    private void getBillItemsInfo(String id) {
        billItemRowsList = new ArrayList<>();
        SQLiteDatabase getdb = myDb.getWritableDatabase();
        Cursor countRawQ = getdb.rawQuery("SELECT * FROM bp_item WHERE bp_id = ?", new String[]{id});
        int bpCount = countRawQ.getCount();
        countRawQ.close();

        Double total_price_sum = 0.0, sum_discount = 0.0;
        if (bpCount > 0) {
            List<BillItem> billItems = new ArrayList<>(myDb.getBillItems(id));
            for (int a = 0; a < billItems.size(); a++) {
                BillItem invoice_tableModal = billItems.get(a);

                // Price and quantity are stripped to digits and dots, so a minus sign is dropped
                // and -5 reads as 5. An item is left out of the totals when either value strips to
                // empty. A value such as 1.2.3 that still fails to parse counts as 0. Example:
                // price 100, quantity 3 and discount 10 add 300 to the sum and 30 to the discount.
                if (!invoice_tableModal.getPrice().replaceAll("[^.0-9]", "").isEmpty() && !invoice_tableModal.getQuantity().replaceAll("[^.0-9]", "").isEmpty()) {
                    double total;
                    try {
                        total = Double.parseDouble(invoice_tableModal.getPrice().replaceAll("[^.0-9]", ""))
                                    * Double.parseDouble(invoice_tableModal.getQuantity().replaceAll("[^.0-9]", ""));
                    } catch (NumberFormatException e) {
                        total = 0.0;
                    }
                    total_price_sum += total;
                    if (!invoice_tableModal.getDiscount().replaceAll("[^.0-9]", "").isEmpty())
                        sum_discount += total * Double.valueOf(invoice_tableModal.getDiscount().replaceAll("[^.0-9]", "")) / 100;
                }
                // Every item is listed even when it was left out of the totals.
                billItemRowsList.add(new BillItemRow(invoice_tableModal.getItemId(), invoice_tableModal.getName(),
                        invoice_tableModal.getCode(), invoice_tableModal.getUnit(), invoice_tableModal.getPrice(), invoice_tableModal.getQuantity(),
                        invoice_tableModal.getDiscount(), myDb.getBillPurchaseItemDetails(id, invoice_tableModal.getItemId())));
            }
        } else {
            total_price_sum = 0.0;
        }

        // The adapter is set even with an empty list, so an earlier list is replaced rather than
        // kept.
        itemAdapterView = new BillItemAdapter(VBillPurchase.this, billItemRowsList);
        item_recyclerView.setAdapter(itemAdapterView);

        // Must run before the section flags below are applied; it appends the tax and payment
        // rows.
        showPrices(id, total_price_sum, sum_discount);

        if (bp_ShowDeliveryDetails.equals("1")) {
            v_com_delivery_details.setVisibility(View.VISIBLE);
            setDelvDetails_dataList();
        } else {
            v_com_delivery_details.setVisibility(View.GONE);
        }

        // The section shows when either flag is "1". setTC_DetailsList then adds only the entries
        // whose own flag is "1" and whose text is non-empty, so the section can appear with an
        // empty list.
        if (bp_ShowBank.equals("1") || bp_ShowTearmsOfDelivery.equals("1")) {
            v_com_tc_details.setVisibility(View.VISIBLE);
            setTC_DetailsList();
        } else {
            v_com_tc_details.setVisibility(View.GONE);
        }

    }

    @SuppressLint({"SetTextI18n", "InflateParams"})
    private void showPrices(String id, Double total_price_sum, Double sum_discount) {

        Double subtotal = total_price_sum - sum_discount;

        // A zero subtotal hides its row. A zero total or zero amount due below leaves that view's
        // existing text in place.
        if (subtotal != 0.0) {
            linearSubTotal.setVisibility(View.VISIBLE);
            v_com_sub_total_value.setText("" + AppUtils.formatAmount(subtotal));
        } else {
            linearSubTotal.setVisibility(View.GONE);
        }

        double taxAmount = 0.0;
        // Each of the three bill-level amounts that still has characters after stripping adds a
        // row, labelled with its header tax name, and adds to the tax total. A label with no
        // amount gets no row.
        if (bill_TaxMode.equals("doc")) {
            if (!bp_Tax_1_Bp.replaceAll("[^.0-9]", "").isEmpty()) {

                tax = (TextView) (tr1 = getLayoutInflater().inflate(R.layout.v_com_custom_tax, null))
                        .findViewById(R.id.tax_details);
                payment = tr1.findViewById(R.id.tax_amount);
                v_com_tax_details.addView(tr1);
                tax.setText(bp_HeaderTax_1_Bp);
                payment.setText("" + AppUtils.formatAmount(Double.valueOf(bp_Tax_1_Bp.replaceAll("[^.0-9]", ""))));
                taxAmount += Double.valueOf(bp_Tax_1_Bp.replaceAll("[^.0-9]", ""));
            }
            if (!bp_Tax_2_B_P.replaceAll("[^.0-9]", "").isEmpty()) {

                tax = (TextView) (tr1 = getLayoutInflater().inflate(R.layout.v_com_custom_tax, null))
                        .findViewById(R.id.tax_details);
                payment = tr1.findViewById(R.id.tax_amount);
                v_com_tax_details.addView(tr1);
                tax.setText(bp_HeaderTax_2_B_P);

                payment.setText("" + AppUtils.formatAmount(Double.valueOf(bp_Tax_2_B_P.replaceAll("[^.0-9]", ""))));
                taxAmount += Double.valueOf(bp_Tax_2_B_P.replaceAll("[^.0-9]", ""));
            }
            if (!bp_Tax_3_B_P.replaceAll("[^.0-9]", "").isEmpty()) {

                tax = (TextView) (tr1 = getLayoutInflater().inflate(R.layout.v_com_custom_tax, null))
                        .findViewById(R.id.tax_details);
                payment = tr1.findViewById(R.id.tax_amount);
                v_com_tax_details.addView(tr1);
                tax.setText(bp_HeaderTax_3_B_P);

                payment.setText("" + AppUtils.formatAmount(Double.valueOf(bp_Tax_3_B_P.replaceAll("[^.0-9]", ""))));
                taxAmount += Double.valueOf(bp_Tax_3_B_P.replaceAll("[^.0-9]", ""));
            }
        }
        // In prd mode the per-product tax rows are added, and their summed amounts become the tax
        // total.
        if (bill_TaxMode.equals("prd")) {
            taxAmount = calculateTaxsByProducts(id);
        }
        Double total_amt_bill_purchase = taxAmount + subtotal;

        // This interim total before the discount is overwritten below whenever the discounted
        // total is non-zero.
        if (total_amt_bill_purchase != 0.0) {
            v_com_total_value.setText("" + AppUtils.formatAmount(total_amt_bill_purchase));
        }
        // pWise applies the percentage to the total including tax, not to the subtotal; aWise
        // subtracts the stored amount as it is. A total of 990 with value 10 gives 99 off as pWise
        // and 10 off as aWise.
        String disc_t_t = bill_prd_dis_Value.replaceAll("[^.0-9]", "");
        double total_afr_discount = 0.0, total_discount = 0.0;
        if (disc_t_t.length() > 0) {
            total_discount = Double.valueOf(bill_prd_dis_Value.replaceAll("[^.0-9]", ""));
            if (bill_prd_dis_Type.equals("pWise")) {
                total_afr_discount = (total_amt_bill_purchase * total_discount) / 100.0f;
            }
            if (bill_prd_dis_Type.equals("aWise")) {
                total_afr_discount = total_discount;
            }
        }

        if (total_afr_discount != 0.0) {
            linearDiscount.setVisibility(View.VISIBLE);
            v_com_disc_value.setText("" + AppUtils.formatAmount(total_afr_discount));
        } else {
            linearDiscount.setVisibility(View.GONE);
        }

        total_amt_bill_purchase = total_amt_bill_purchase - total_afr_discount;
        if (total_amt_bill_purchase != 0.0) {
            v_com_total_value.setText("" + AppUtils.formatAmount(total_amt_bill_purchase));
        }

        // getPayDetails also appends the payment rows as it sums them. Overpayment gives a
        // negative amount due, shown as AppUtils.formatAmount renders it.
        Double total_amt_mg = total_amt_bill_purchase - getPayDetails(id);

        if (total_amt_mg != 0.0) {
            bp_amt_due.setText(AppUtils.formatAmount(total_amt_mg));
        }
    }

    @SuppressLint({"SetTextI18n", "InflateParams"})
    private void addTaxList(List<ProductTax> taxList) {
        for (ProductTax ptMtdl : taxList) {
            String taxName = ptMtdl.getName();
            ptMtdl.getPercent();
            String taxAmounst = ptMtdl.getAmount();

            tax = (TextView) (tr1 = getLayoutInflater().inflate(R.layout.v_com_custom_tax, null))
                    .findViewById(R.id.tax_details);
            payment = tr1.findViewById(R.id.tax_amount);
            v_com_tax_details.addView(tr1);
            tax.setText(taxName);
            payment.setText("" + AppUtils.formatAmount(Double.valueOf(Double.parseDouble(taxAmounst.replaceAll("[^.0-9]", "")))));

        }
    }

    // Sums every product tax amount for the bill as the returned total, then merges the entries by
    // name into one row per distinct tax. Example: two entries with the same name and amounts 45
    // and 27 give one row of 72, and the total also counts 72. Row order follows the HashSet used
    // by distinctTaxNames, not the record order.
    private double calculateTaxsByProducts(String id) {
        double taxAmount = 0.0;

        List<ProductTax> productTaxList = new ArrayList<>();
        List<ProductTax> productTaxListOrg = new ArrayList<>(myDb.getBillPurchaseTaxes(id));
        for (ProductTax ptMtdl : productTaxListOrg) {
            taxAmount += Double.valueOf(ptMtdl.getAmount());
        }

        ArrayList<String> names = distinctTaxNames(productTaxListOrg);

        for (String name : names) {

            String taxPrcnt = taxPercentByName(name, productTaxListOrg);
            String taxAmounst = taxAmountByName(name, productTaxListOrg);

            ProductTax productTaxCurrent = new ProductTax(name, taxPrcnt, taxAmounst);
            productTaxList.add(productTaxCurrent);
        }
        addTaxList(productTaxList);
        return taxAmount;
    }

    // Sums the amounts of the entries whose trimmed name equals the trimmed name given, and
    // returns that sum as formatted by AppUtils.formatAmount; no match gives 0 formatted.
    private String taxAmountByName(String name, List<ProductTax> productTaxListOrg) {
        Double taxamount = 0.0;
        for (ProductTax ptMtdl : productTaxListOrg) {
            String string1 = ptMtdl.getName();
            if (string1.trim().equals(name.trim())) {
                taxamount += Double.valueOf(ptMtdl.getAmount());
            }
        }
        return AppUtils.formatAmount(taxamount);
    }

    // Returns the percent of the last matching entry, because each match overwrites the previous
    // one; it is neither a sum nor an average. No match gives 0 formatted.
    private String taxPercentByName(String name, List<ProductTax> productTaxListOrg) {
        Double taxPercent = 0.0;
        for (ProductTax ptMtdl : productTaxListOrg) {
            String string1 = ptMtdl.getName();
            if (string1.trim().equals(name.trim())) {
                taxPercent = Double.valueOf(ptMtdl.getPercent());
            }
        }
        return AppUtils.formatAmount(taxPercent);
    }

    // Adds a row for each recorded payment and returns the sum paid so far; payment dates are
    // stored yyyy-MM-dd
    @SuppressLint({"SetTextI18n", "SimpleDateFormat", "InflateParams"})
    private double getPayDetails(String id) {
        // Both patterns use the device's default locale, so the month name in MMMM dd, yyyy
        // follows the phone's language.
        date_Format = new SimpleDateFormat("yyyy-MM-dd");
        date_Format_new = new SimpleDateFormat("MMMM dd, yyyy");
        SQLiteDatabase getdb = myDb.getWritableDatabase();
        // Counts the payments first, and reads them through getBpPayments only when there is at
        // least one.
        Cursor countPayRawQ = getdb.rawQuery("SELECT * FROM bp_payment WHERE bp_id = ?", new String[]{id});
        bpCount_p = countPayRawQ.getCount();
        countPayRawQ.close();

        double paymentTotal = 0.0;
        if (bpCount_p > 0) {
            getPayDetailesList = new ArrayList<>(myDb.getBpPayments(id));
            for (PaymentRecord paySheetModel : getPayDetailesList) {

                // Each payment inflates a new row and appends it, so rows stack below any already
                // in the container.
                bp_payment_h = (payRow = getLayoutInflater().inflate(R.layout.custom_com_payment_record, null))
                        .findViewById(R.id.payment_details);
                bp_paid_value = payRow.findViewById(R.id.payment_amount);
                v_com_payment_details.addView(payRow);

                paymentDate = null;
                try {
                    paymentDate = date_Format.parse(paySheetModel.getDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Row text is the paid-on label, the formatted date, the using label and the
                // lower-cased method. The code adds no space between the date and the using label.
                // An unparsable date drops only the date from the text.
                if (paymentDate != null) {
                    bp_payment_h.setText(getString(R.string.pro_pon) + " " + date_Format_new.format(paymentDate)
                            + getString(R.string.pro_using) + " " + paySheetModel.getMethod().toLowerCase() + "");
                } else {
                    bp_payment_h.setText(getString(R.string.pro_pon) + " "
                            + getString(R.string.pro_using) + " " + paySheetModel.getMethod().toLowerCase() + "");
                }

                // The amount is stripped to digits and dots, then formatted for the row and added
                // unformatted to the running total.
                String finalPaidAmount = AppUtils.
                        formatAmount(Double.valueOf(Double.parseDouble(paySheetModel.getAmount().replaceAll("[^.0-9]", ""))));

                bp_paid_value.setText(finalPaidAmount + "");
                paymentTotal += Double.parseDouble(paySheetModel.getAmount().replaceAll("[^.0-9]", ""));
            }

        } else {
            // An empty list is kept, so the field is never left null after this call.
            getPayDetailesList = new ArrayList<>();
        }
        return paymentTotal;
    }

    // Builds a fresh list holding the bank details and then the terms, each only when its text is
    // non-empty and its own show flag is "1".
    private void setTC_DetailsList() {
        other_TC_dataItemList = new ArrayList<>();

        if (!bp_bank_details.equals("") && bp_ShowBank.equals("1")) {
            other_TC_dataItemList.add(new DetailItem(getString(R.string.pro_c_bank_hdr), bp_bank_details));
        }

        if (!bp_terms_conditions.equals("") && bp_ShowTearmsOfDelivery.equals("1")) {
            other_TC_dataItemList.add(new DetailItem(getString(R.string.pro_tc), bp_terms_conditions));
        }
        other_TC_dataItemAdapter = new DetailAdapter(other_TC_dataItemList, "common");
        other_TC_RecyclerView.setAdapter(other_TC_dataItemAdapter);
    }

    // Always adds all fifteen delivery fields in a fixed order, including empty ones. In the
    // two-column grid, entries not of view type 1 fill the left column and then the right.
    private void setDelvDetails_dataList() {

        del_dataItemList = new ArrayList<>();
        del_dataItemList.add(new DetailItem(getString(R.string.pro_del_note), bp_DeliveryNote));
        del_dataItemList.add(new DetailItem(getString(R.string.pro_del_mt_payment), bp_PaymentTerms));
        del_dataItemList.add(new DetailItem(getString(R.string.pro_del_sup_reference), bp_SuppRef));
        del_dataItemList.add(new DetailItem(getString(R.string.pro_del_otr_reference), bp_OtherRef));
        del_dataItemList.add(new DetailItem(getString(R.string.pro_del_ord_no), bp_OrderNo));

        del_dataItemList.add(new DetailItem(getString(R.string.pro_del_ord_dated), bp_BuyerOrderDate));

        del_dataItemList.add(new DetailItem(getString(R.string.pro_del_des_do_no), bp_DispatchDocRef));
        del_dataItemList.add(new DetailItem(getString(R.string.pro_del_note_date), bp_DeliveryNoteDate));
        del_dataItemList.add(new DetailItem(getString(R.string.pro_del_des_through), bp_DispatchedThrough));
        del_dataItemList.add(new DetailItem(getString(R.string.pro_del_des_destination), bp_Destination));
        del_dataItemList.add(new DetailItem(getString(R.string.pro_del_vf_no), bp_VesselFlight));
        del_dataItemList.add(new DetailItem(getString(R.string.pro_del_por_by_shipper), bp_PlaceOfReceipt));
        del_dataItemList.add(new DetailItem(getString(R.string.pro_del_cp_of_loading), bp_port_land));
        del_dataItemList.add(new DetailItem(getString(R.string.pro_del_cp_of_discharge), bp_port_discharge));

        del_dataItemList.add(new DetailItem(getString(R.string.pro_del_tod), bp_TermsOfDelivery));

        del_dataItemAdapter = new DetailAdapter(del_dataItemList, "common");
        detailedRecyclerView.setAdapter(del_dataItemAdapter);
    }

    // Removes duplicate names through a HashSet, so the returned order is not the input order.
    // Names that differ only in spaces stay separate here.
    public ArrayList<String> distinctTaxNames(List<ProductTax> productTaxListOrg) {
        List names = new ArrayList<>();

        for (ProductTax ptMtdl : productTaxListOrg) {
            names.add(ptMtdl.getName());
        }
        Set s = new HashSet(names);
        return new ArrayList<String>(s);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button starts MBillPurchase with the same animation as the back key, and the
        // event is still passed on to super.
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(VBillPurchase.this, MBillPurchase.class);
            startActivity(intent);
            overridePendingTransition(R.anim.right_out, R.anim.right_in);
        }
        return super.onOptionsItemSelected(item);
    }

    // Declared last, but like every field initializer these run at construction, before onCreate.
    // The four address and name strings are only appended to in getVendorInfo and getCompanyInfo;
    // bpDisAmt is set in getBillHeaderInfo.
    String company_Address1 = "", company_Address2 = "",
            ven_full_name = "", vendorAddress1 = "", vendorAddress2 = "",
            bpDisAmt = "";

}
