/*
 * Edits one stored quotation on an Android screen. The form is filled from the local SQLite copy,
 * every edit is kept in SharedPreferences draft files, and the result is posted to the server
 * before the local rows are rewritten. On the first open, quotationHistoryDetails seeds the drafts
 * from the database and sets the QuoOneTimeCall marker. Later opens, including the restarts this
 * screen triggers itself, rebuild the form from those drafts. The three tax watchers recompute
 * each tax amount and the total from the subtotal text and the other two amounts, while the date
 * pickers, the currency spinner and the popups write straight into the draft files. Saving takes
 * two passes: the first sets a flag and restarts the screen, and the restarted copy presses save
 * again, sends the stored item list with the form values, clears every draft on success and opens
 * ViewQuotation.
 */
package com.talvaza.invoice.quotationmgmt.quotationhistory.activity;

import com.talvaza.invoice.helper.AppUrl;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talvaza.invoice.R;
import com.talvaza.invoice.clientmgmt.adapter.ClientItem;
import com.talvaza.invoice.database.InvoiceDb;
import com.talvaza.invoice.helper.CSSpinner;
import com.talvaza.invoice.other.JSONParserVolley;
import com.talvaza.invoice.helper.SquareImageView;
import com.talvaza.invoice.productmgmt.adapter.ProductItem;
import com.talvaza.invoice.quotationmgmt.quotationhistory.adapter.product.QuoProductItem;
import com.talvaza.invoice.quotationmgmt.quotationhistory.adapter.quotation.QuoHistoryItem;
import com.talvaza.invoice.quotationmgmt.quotationhistory.adapter.quotation.QuoHistoryTempItem;
import com.talvaza.invoice.quotationmgmt.quotationnew.adapter.NewQuoItem;
import com.talvaza.invoice.quotationmgmt.quotationnew.adapter.UnewQuoItemAdapter;
import com.talvaza.invoice.quotationmgmt.quotationnew.temp.NewQuoItemPreference;
import com.talvaza.invoice.quotationmgmt.selectclient.UselectClientItemAdapter;
import com.talvaza.invoice.quotationmgmt.selectproduct.UselectProductItemAdapter;
import com.talvaza.invoice.syncData.AppSyncData;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All form state lives in plain instance fields shared by onCreate, the watchers, the popups and
 * the Volley callbacks. The st_* strings that carry a quotation to the server are read inside
 * getParams, which Volley calls when it builds the request body, not when the request is created.
 * Any value changed after queuing but before sending therefore goes out in its changed form.
 */
public class UpdateQuotation extends AppCompatActivity {

    /**
     * Draft files whose names differ between editing a quotation here and writing a new one in
     * NewQuotation, which extends this screen and sets its own names.
     */
    String prefSelectedClient = "QuoUSelectedClient";
    /**
     * Form draft file. It holds the header, serial, PO/SO number and both dates, the tax names
     * under gstTax_1..3 and the tax rates as typed under gstTax_Value_1..3, plus the currency and
     * the note. The field watchers commit to it on every keystroke, and onCreate's restore block
     * reads it back.
     */
    String prefGstDetails = "QuoUQuoGstDetails";
    /**
     * Holds one flag per tax row. A row starts hidden when its key maps to the key's own name, and
     * the file is cleared after a successful save.
     */
    String prefGstVisibility = "QuoUgstVisibilty";
    /**
     * Holds only the key Format, the SimpleDateFormat pattern both date fields are shown in. No
     * save step clears this file, so the chosen format outlives each quotation.
     */
    String prefDateFormat = "uEstQuoDateFormat";
    /**
     * Holds save = "save" between the two passes of saveandcontinue. The second pass clears it
     * before sending, and a successful store clears it again.
     */
    String prefSaveAndContinue = "QuoUSaveAndContinue";

    /**
     * Local SQLite helper. It serves the quotation, company, client and product reads, the column
     * check in onCreate, and the rewrite of the quotation and its items after a save.
     */
    InvoiceDb invoiceDb;
    /**
     * Shown while a request is in flight. Both the response path and the error path of each
     * request dismiss it first.
     */
    SpotsDialog progressDialog;
    /**
     * Used only by syncQuotationItems, which fetches the quotation's items when the stored item
     * list is absent or empty.
     */
    AppSyncData appSyncData;
    private RequestQueue requestQueue;

    /** The screen's one request queue (NewQuotation's too), stopped in onDestroy. */
    RequestQueue getRequestQueue() {
        // Built with the application context, so the queue keeps no reference to this activity. If
        // a call comes after onDestroy has nulled the field, a new queue is built.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Quotation id and header. They are read from PrefQuotationDetails, so they survive the
     * restarts that start this screen without extras; the header also titles the action bar.
     */
    String stQuoId = "", stQuoHeader="";

    /**
     * Reads and appends the stored item list. The same instance serves the load in onCreate,
     * productDetails, the product popup's create button and the second save pass.
     */
    NewQuoItemPreference newQuoItemPreference;
    /**
     * Set only when the caller passes a serializable QuotationDetails extra. Otherwise the
     * quotationId and quotationHeader string extras seed PrefQuotationDetails.
     */
    QuoHistoryTempItem quoHistoryTempItem;
    /**
     * Values of the stored quotation row as read by quotationHistoryDetails; every one stays "" if
     * no row matches. stHisQuoComId also scopes the product and client pickers, the add-client
     * request, the item sync and the company id sent on save.
     */
    String stHisQuoComId = "", stHisQuoCliId = "", stHisQuoHeader = "",stHisQuoSrNumber = "", stHisQuoPOSONum = "",
            stHisQuoDate = "", stHisQuoExpiresOn = "", stHisQuoGst_1 = "",stHisQuoGst_2 = "",stHisQuoGst_3 = "",
            stHisQuoTGst_1 = "",stHisQuoTGst_2 = "",stHisQuoTGst_3 = "",stHisQuoTotalAmnt = "", stHisQuoCurrency = "", stHisQuoNote = ""
            ,stCompanyAddrDetl_1 = "", stCompanyAddrDetl_2 = "";
    /**
     * Company profile fields filled by companyDetails for the header block. st_companyCurrency
     * ends as the drafted currency, the quotation's currency or the company default, in that order
     * of preference, and picks the spinner's starting entry.
     */
    String st_companyName = "", st_companyCGTID = "", st_companyAddrLine_1 = "", st_companyAddrLine_2 = "", st_companyAddrLocality = "",
            st_companyAddrCity = "", st_companyAddrZipcode = "", st_companyAddrCountry = "", st_companyAddrState = "", st_companyEmail = "",
            st_companyPhone = "", st_companyMobile = "", st_companyWebsite = "", st_companyCurrency = "";
    /**
     * Company logo bytes. The value is null when the column is null or empty, and then no bitmap
     * is decoded.
     */
    private byte[] cbyteLogo;
    /**
     * stSelectedCliId is the client id from the selected-client draft file; when set, it wins over
     * the stored quotation's client on save. The st_db_* strings are the client row read by
     * clientDetails, and the three builders collect the contact name and the two address lines.
     */
    String stSelectedCliId = "", stClienFLname = "", stClienAddrDetl_1 = "", stClienAddrDetl_2 = ""
            , st_db_addCliComCusNm = "", st_db_addCliGstTaxNo = "", st_db_addCliCntEmail = "", st_db_addCliCntPhone = "", st_db_addCliCntMobile = "",
            st_db_addCliCntFname = "", st_db_addCliCntLname = "", st_db_addCliAddrLine_1 = "", st_db_addCliAddrLine_2 = "", st_db_addCliAddrLocality = "",
            st_db_addCliAddrCity = "", st_db_addCliAddrZipcode = "", st_db_addCliAddrCountry = "", st_db_addCliAddrState = "", st_db_addCliWebsite = "";

    /**
     * Item rows read from quo_product_history by productDetails. They are used only to copy each
     * row into the stored item list.
     */
    List<QuoProductItem> pQuoArrayList;

    /**
     * The list behind nRecyclerView. The second save pass replaces it with a fresh copy of the
     * stored list before sending, so the request and the local rewrite use the stored items.
     */
    List<NewQuoItem> nQuoArrayList;
    RecyclerView.Adapter nQuoAdapter;
    RecyclerView.LayoutManager nlayoutManager;

    /*------------------------------select product popup--------------------------------*/
    EditText searchItem;
    /**
     * searchItem, just above, is shared by both pickers and rebound to the popup's own view each
     * time one opens. The create buttons read its text for the new row's or client's name.
     */
    Button createNewItem;
    Drawable draItem;
    RecyclerView pRecyclerView;
    RecyclerView.LayoutManager pLayoutManager;
    List<ProductItem> productArrayList;
    RecyclerView.Adapter pAdapter;
    /**
     * Index at which the product popup's new row is inserted. It is always set to the list's
     * current size, so new rows go at the end.
     */
    int position = 0;
    /*---------------------------------------------------------------------------------*/

    /*--------------------select client branch-------------------------*/
    Button createNewClient;
    /**
     * Client picker views and data, rebuilt each time selectClientPopup runs.
     */
    RecyclerView cRecyclerView;
    RecyclerView.LayoutManager cLayoutManager;
    List<ClientItem> clientArrayList;
    RecyclerView.Adapter cAdapter;
    /*----------------------------------------------------------------*/
    /*--------------------------add client select client branch-------------------------*/
    RelativeLayout relAddClient;
    /**
     * Add-client form fields, bound each time addtClientPopup inflates its layout.
     */
    EditText addCliComCusNm, addCliTaxNo, addCliCntEmail, addCliCntPhone, addCliCntMobile
            , addCliCntFname, addCliCntLname, addCliAddrLine_1, addCliAddrLine_2
            , addCliAddrLocality, addCliAddrCity, addCliAddrZipcode, addCliAddrCountry, addCliAddrState, addCliWebsite;
    Button submitClient;
    /**
     * Values captured from the add-client form at submit and sent by addClientDetails. On success
     * they are replaced with the server's echo before the local insert, and st_addCliComId takes
     * the stored quotation's company id.
     */
    String st_addCliId = "", st_addCliComId = ""
            , st_addCliComCusNm = "", st_addCliTaxNo = ""
            , st_addCliCntEmail = "", st_addCliCntPhone = ""
            , st_addCliCntMobile = "", st_addCliCntFname = ""
            , st_addCliCntLname = "", st_addCliAddrLine_1 = ""
            , st_addCliAddrLine_2 = "", st_addCliAddrLocality = ""
            , st_addCliAddrCity = "", st_addCliAddrZipcode = ""
            , st_addCliAddrCountry = "", st_addCliAddrState = ""
            , st_addCliWebsite = "";
    /**
     * Country picked in the add-client spinner. The hint entry never reaches this field, so ""
     * means no country was chosen, and submit refuses an empty country.
     */
    String st_selectedCountry = "";

    Bitmap imageBitmap;
    /*---------------------------------------------------------------------------------*/
    DatePickerDialog datePickerDialog;

    /*-----------------new_quo form--------------*/
    RelativeLayout relMain;
    LinearLayoutCompat linCliDtl, linSltPrd;
    SquareImageView avlClogo;
    /**
     * Hide buttons and rows for the three tax lines. Each row has a name field (edGstTaxHdr_N), a
     * rate field (edGstTax_N) and an amount text (gstTax_N).
     */
    ImageButton gstTaxHide_1, gstTaxHide_2, gstTaxHide_3;
    LinearLayoutCompat linGst_1, linGst_2, linGst_3;
    EditText edGstTaxHdr_1, edGstTaxHdr_2, edGstTaxHdr_3;
    EditText edGstTax_1, edGstTax_2, edGstTax_3, quoPoSoNum, edQuotationNote;
    TextView hdrEstQuo, comDetalsLine_1, comDetalsLine_2, comDetalsLine_3, comDetalsLine_4, comDetalsLine_5, comDetalsLine_6
            , comDetalsLine_7, clientLine_1, clientLine_2, clientLine_3, clientLine_4, clientLine_5, clientLine_6, clientLine_7
            , clientLine_8, chooseDiffClient;
    /**
     * These are TextViews, not inputs. The serial number comes only from the stored quotation or
     * the draft, and the two dates only from the pickers or the format popup.
     */
    TextView quoSrNumber, quoDate, quoExpireson, gstTax_1, gstTax_2, gstTax_3, subtotalPrice, totalPrice, cDFormat;
    RecyclerView nRecyclerView;
    Button addItem;
    CSSpinner selectCurrency;
    Button bttnSaveAndContinue;
    List<String> spinnerCountoryList, spinnerCurrencyList;
    CSSpinner selectCountry;
    /**
     * listsizeCountory is the country list size without the trailing hint. cnt counts later copies
     * of one currency entry during the dedup loop in onCreate and is reset to 0 after each entry.
     */
    int listsizeCountory, cnt = 0;
    /**
     * Set only by the currency spinner's listener. While it is "", saveandcontinue refuses to
     * send, and it is the value posted as inv_currency.
     */
    String selectedCurrency = "";

    /**
     * Currency labels in display form. The list repeats, and the dedup loop in onCreate keeps one
     * copy of each label, so the spinner shows each label once, with "Select Currency" placed last
     * as the hint.
     */
    @SuppressLint("SimpleDateFormat")
    String[] spinnerCurrencyType= {
            "USD ($) - U.S. dollar",
            "CAD ($) - Canadian dollar",
            "AED (AED) - UAE dirham",
            "AFN (؋) - Afghani",
            "ALL (Lek) - Lek",
            "AMD (֏) - Armenian dram",
            "ANG (ƒ) - Netherlands Antillean Guilder",
            "AOA (Kz) - Kwanza",
            "ARS ($) - Argentinian peso",
            "AUD ($) - Australian dollar",
            "AWG (ƒ) - Aruban Guilder",
            "AZN (ман) - New Manat",
            "BAM (KM) - Convertible Marks",
            "BBD ($) - Barbados dollar",
            "BDT (৳) - Taka",
            "BGN (лв) - Lev",
            "BHD (BD) - Bahraini dinar",
            "BIF (FBu) - Burundi franc",
            "BMD ($) - Bermuda dollar",
            "BND ($) - Brunei dollar",
            "BOB ($b) - Boliviano",
            "BRL (R$) - Real",
            "BSD ($) - Bahamian dollar",
            "BTN (Nu.) - Ngultrum",
            "BWP (P) - Pula",
            "BYR (p.) - Belarussian rouble",
            "BZD (BZ$) - Belize dollar",
            "CDF (₣) - Franc congolais",
            "CHF (CHF) - Swiss franc",
            "CLP ($) - Chilean peso",
            "CNY (¥) - Ren-Min-Bi yuan",
            "COP ($) - Colombian peso",
            "CRC (₡) - Costa Rican colon",
            "CUP (₱) - Cuban peso",
            "CVE (Esc) - Cape Verde escudo",
            "CZK (Kč) - Czech koruna",
            "DJF (₣) - Djibouti franc",
            "DKK (kr) - Danish krone",
            "DOP (RD$) - Dominican peso",
            "DZD (د.ج) - Algerian dinar",
            "EEK (kr) - Estonian kroon",
            "EGP (E £) - Egyptian pound",
            "ERN (Nfk) - Nakfa",
            "ETB (Br) - Ethiopian birr",
            "EUR (€) - Euro",
            "FJD ($) - Fiji dollar",
            "FKP (£) - Falkland Islands (Malvinas) Pound",
            "GBP (£) - Pound sterling",
            "GEL (ლ) - Lari",
            "GHS (GH¢) - Ghana Cedi",
            "GIP (£) - Gibraltar pound",
            "GMD (D) - Dalasi",
            "GNF (₣) - Guinean franc",
            "GTQ (Q) - Quetzal",
            "GWP ($) - Guinean bissau Peso",
            "GYD ($) - Guyana dollar",
            "HKD ($) - Hong Kong dollar",
            "HNL (L) - Lempira",
            "HRK (kn) - Kuna",
            "HTG (G) - Haitian gourde",
            "HUF (Ft) - Forint",
            "IDR (Rp) - Rupiah",
            "ILS (₪) - New Israeli sheqel",
            "INR (₹) - Indian rupee",
            "IQD (د.ع) - Iraqi dinar",
            "IRR (﷼) - Iranian rial",
            "ISK (kr) - Icelandic Krona",
            "JMD (J$) - Jamaican dollar",
            "JOD (د.ا) - Jordanian dinar",
            "JPY (¥) - Yen",
            "KES (SH) - Kenyan shilling",
            "KGS (лв) - Kyrgyz Som",
            "KHR (៛) - Riel",
            "KMF (₣) - Comoro franc",
            "KRW (₩) - Won",
            "KWD (د.ك) - Kuwaiti dinar",
            "KYD ($) - Cayman Islands dollar",
            "KZT (лв) - Tenge",
            "LAK (₭) - Kip",
            "LBP (LBP) - Lebanese pound",
            "LKR (₨) - Sri Lankan rupee",
            "LRD ($) - Liberian dollar",
            "LSL (M) - Loti",
            "LTL (Lt) - Lithuanian litus",
            "LVL (Ls) - Latvian lats",
            "LYD (ل.د) - Libyan dinar",
            "MAD (د.م) - Moroccan dirham",
            "MDL (L) - Moldovan leu",
            "MGA (Ar) - Malagasy Ariary",
            "MKD (ден) - Denar",
            "MMK (K) - Kyat",
            "MNT (₮) - Tugrik",
            "MOP (P) - Pataca",
            "MRO (UM) - Ouguiya",
            "MUR (₨) - Mauritian rupee",
            "MVR (Rf) - Rufiyaa",
            "MWK (MK) - Kwacha",
            "MXN ($) - Mexican peso",
            "MYR (RM) - Malaysian ringgit",
            "MZN (MT) - Metical",
            "NAD ($) - Namibian dollar",
            "NGN (₦) - Naira",
            "NIO (C$) - Cordoba Oro",
            "NOK (kr) - Norwegian krone",
            "NPR (₨) - Nepalese rupee",
            "NZD ($) - New Zealand dollar",
            "OMR (﷼) - Omani rial",
            "PAB (B/.) - Balboa",
            "PEN (S/.) - Nuevo Sol",
            "PGK (K) - Kina",
            "PHP (Php) - Philippine peso",
            "PKR (₨) - Pakistani rupee",
            "PLN (zł) - Zloty",
            "PYG (Gs) - Guarani",
            "QAR (﷼) - Qatari riyal",
            "RON (lei) - New Leu",
            "RSD (Дин.) - Serbian Dinar",
            "RUB (руб) - Russian rouble",
            "RWF (R₣) - Rwanda franc",
            "SAR (﷼) - Saudi riyal",
            "SBD ($) - Solomon Islands Dollar",
            "SCR (₨) - Seychelles rupee",
            "SDG (£) - Sudanese Pound",
            "SEK (kr) - Swedish Krona",
            "SGD ($) - Singapore dollar",
            "SHP (£) - Saint Helena Pound",
            "SLL (Le) - Leone",
            "SOS (S) - Somali shilling",
            "SRD ($) - Surinam dollar",
            "STD (Db) - Dobra",
            "SVC ($) - El Salvador colon",
            "SYP (£) - Syrian pound",
            "SZL (E) - Lilangeni",
            "THB (฿) - Baht",
            "TJS (SM) - Somoni",
            "TMM (m) - Manat",
            "TND (TND) - Tunisian dinar",
            "TOP ($) - Pa'anga",
            "TRY (TL) - Turkish Lira",
            "TTD (TT$) - Trinidad and Tobago dollar",
            "TWD (NT$) - Taiwan New Dollar",
            "TZS (Sh) - Tanzanian shilling",
            "UAH (₴) - Hryvnia",
            "UGX (UGX) - Ugandan shilling",
            "UYU ($U) - Uruguayo peso",
            "UZS (лв) - Uzbekistan sum",
            "VEF (Bs) - Bolivar Fuerte",
            "VND (₫) - Dong",
            "VUV (VT) - Vatu",
            "WST ($) - Samoan Tala",
            "XAF (Fr) - CFA Franc - BEAC",
            "XCD ($) - Eastern Caribbean dollar",
            "XOF (CFA) - CFA franc - BCEAO",
            "XPF (₣) - Comptoirs Francais du Pacifique Francs",
            "YER (﷼) - Yemeni rial",
            "ZAR (R) - Rand",
            "ZMK (ZK) - Kwacha",
            "ZMW (ZK) - Kwacha",
            "ZWD (Z$) - Zimbabwean dollar",
            /*------------ duplicate------------*/
            "USD ($) - U.S. dollar",
            "CAD ($) - Canadian dollar",
            "AED (AED) - UAE dirham",
            "AFN (؋) - Afghani",
            "ALL (Lek) - Lek",
            "AMD (֏) - Armenian dram",
            "ANG (ƒ) - Netherlands Antillean Guilder",
            "AOA (Kz) - Kwanza",
            "ARS ($) - Argentinian peso",
            "AUD ($) - Australian dollar",
            "AWG (ƒ) - Aruban Guilder",
            "AZN (ман) - New Manat",
            "BAM (KM) - Convertible Marks",
            "BBD ($) - Barbados dollar",
            "BDT (৳) - Taka",
            "BGN (лв) - Lev",
            "BHD (BD) - Bahraini dinar",
            "BIF (FBu) - Burundi franc",
            "BMD ($) - Bermuda dollar",
            "BND ($) - Brunei dollar",
            "BOB ($b) - Boliviano",
            "BRL (R$) - Real",
            "BSD ($) - Bahamian dollar",
            "BTN (Nu.) - Ngultrum",
            "BWP (P) - Pula",
            "BYR (p.) - Belarussian rouble",
            "BZD (BZ$) - Belize dollar",
            "CDF (₣) - Franc congolais",
            "CHF (CHF) - Swiss franc",
            "CLP ($) - Chilean peso",
            "CNY (¥) - Ren-Min-Bi yuan",
            "COP ($) - Colombian peso",
            "CRC (₡) - Costa Rican colon",
            "CUP (₱) - Cuban peso",
            "CVE (Esc) - Cape Verde escudo",
            "CZK (Kč) - Czech koruna",
            "DJF (₣) - Djibouti franc",
            "DKK (kr) - Danish krone",
            "DOP (RD$) - Dominican peso",
            "DZD (د.ج) - Algerian dinar",
            "EEK (kr) - Estonian kroon",
            "EGP (E £) - Egyptian pound",
            "ERN (Nfk) - Nakfa",
            "ETB (Br) - Ethiopian birr",
            "EUR (€) - Euro",
            "FJD ($) - Fiji dollar",
            "FKP (£) - Falkland Islands (Malvinas) Pound",
            "GBP (£) - Pound sterling",
            "GEL (ლ) - Lari",
            "GHS (GH¢) - Ghana Cedi",
            "GIP (£) - Gibraltar pound",
            "GMD (D) - Dalasi",
            "GNF (₣) - Guinean franc",
            "GTQ (Q) - Quetzal",
            "GWP ($) - Guinean bissau Peso",
            "GYD ($) - Guyana dollar",
            "HKD ($) - Hong Kong dollar",
            "HNL (L) - Lempira",
            "HRK (kn) - Kuna",
            "HTG (G) - Haitian gourde",
            "HUF (Ft) - Forint",
            "IDR (Rp) - Rupiah",
            "ILS (₪) - New Israeli sheqel",
            "INR (₹) - Indian rupee",
            "IQD (د.ع) - Iraqi dinar",
            "IRR (﷼) - Iranian rial",
            "ISK (kr) - Icelandic Krona",
            "JMD (J$) - Jamaican dollar",
            "JOD (د.ا) - Jordanian dinar",
            "JPY (¥) - Yen",
            "KES (SH) - Kenyan shilling",
            "KGS (лв) - Kyrgyz Som",
            "KHR (៛) - Riel",
            "KMF (₣) - Comoro franc",
            "KRW (₩) - Won",
            "KWD (د.ك) - Kuwaiti dinar",
            "KYD ($) - Cayman Islands dollar",
            "KZT (лв) - Tenge",
            "LAK (₭) - Kip",
            "LBP (LBP) - Lebanese pound",
            "LKR (₨) - Sri Lankan rupee",
            "LRD ($) - Liberian dollar",
            "LSL (M) - Loti",
            "LTL (Lt) - Lithuanian litus",
            "LVL (Ls) - Latvian lats",
            "LYD (ل.د) - Libyan dinar",
            "MAD (د.م) - Moroccan dirham",
            "MDL (L) - Moldovan leu",
            "MGA (Ar) - Malagasy Ariary",
            "MKD (ден) - Denar",
            "MMK (K) - Kyat",
            "MNT (₮) - Tugrik",
            "MOP (P) - Pataca",
            "MRO (UM) - Ouguiya",
            "MUR (₨) - Mauritian rupee",
            "MVR (Rf) - Rufiyaa",
            "MWK (MK) - Kwacha",
            "MXN ($) - Mexican peso",
            "MYR (RM) - Malaysian ringgit",
            "MZN (MT) - Metical",
            "NAD ($) - Namibian dollar",
            "NGN (₦) - Naira",
            "NIO (C$) - Cordoba Oro",
            "NOK (kr) - Norwegian krone",
            "NPR (₨) - Nepalese rupee",
            "NZD ($) - New Zealand dollar",
            "OMR (﷼) - Omani rial",
            "PAB (B/.) - Balboa",
            "PEN (S/.) - Nuevo Sol",
            "PGK (K) - Kina",
            "PHP (Php) - Philippine peso",
            "PKR (₨) - Pakistani rupee",
            "PLN (zł) - Zloty",
            "PYG (Gs) - Guarani",
            "QAR (﷼) - Qatari riyal",
            "RON (lei) - New Leu",
            "RSD (Дин.) - Serbian Dinar",
            "RUB (руб) - Russian rouble",
            "RWF (R₣) - Rwanda franc",
            "SAR (﷼) - Saudi riyal",
            "SBD ($) - Solomon Islands Dollar",
            "SCR (₨) - Seychelles rupee",
            "SDG (£) - Sudanese Pound",
            "SEK (kr) - Swedish Krona",
            "SGD ($) - Singapore dollar",
            "SHP (£) - Saint Helena Pound",
            "SLL (Le) - Leone",
            "SOS (S) - Somali shilling",
            "SRD ($) - Surinam dollar",
            "STD (Db) - Dobra",
            "SVC ($) - El Salvador colon",
            "SYP (£) - Syrian pound",
            "SZL (E) - Lilangeni",
            "THB (฿) - Baht",
            "TJS (SM) - Somoni",
            "TMM (m) - Manat",
            "TND (TND) - Tunisian dinar",
            "TOP ($) - Pa'anga",
            "TRY (TL) - Turkish Lira",
            "TTD (TT$) - Trinidad and Tobago dollar",
            "TWD (NT$) - Taiwan New Dollar",
            "TZS (Sh) - Tanzanian shilling",
            "UAH (₴) - Hryvnia",
            "UGX (UGX) - Ugandan shilling",
            "UYU ($U) - Uruguayo peso",
            "UZS (лв) - Uzbekistan sum",
            "VEF (Bs) - Bolivar Fuerte",
            "VND (₫) - Dong",
            "VUV (VT) - Vatu",
            "WST ($) - Samoan Tala",
            "XAF (Fr) - CFA Franc - BEAC",
            "XCD ($) - Eastern Caribbean dollar",
            "XOF (CFA) - CFA franc - BCEAO",
            "XPF (₣) - Comptoirs Francais du Pacifique Francs",
            "YER (﷼) - Yemeni rial",
            "ZAR (R) - Rand",
            "ZMK (ZK) - Kwacha",
            "ZMW (ZK) - Kwacha",
            "ZWD (Z$) - Zimbabwean dollar",
            /*------------ duplicate------------*/
            "USD ($) - U.S. dollar",
            "CAD ($) - Canadian dollar",
            "AED (AED) - UAE dirham",
            "AFN (؋) - Afghani",
            "ALL (Lek) - Lek",
            "AMD (֏) - Armenian dram",
            "ANG (ƒ) - Netherlands Antillean Guilder",
            "AOA (Kz) - Kwanza",
            "ARS ($) - Argentinian peso",
            "AUD ($) - Australian dollar",
            "AWG (ƒ) - Aruban Guilder",
            "AZN (ман) - New Manat",
            "BAM (KM) - Convertible Marks",
            "BBD ($) - Barbados dollar",
            "BDT (৳) - Taka",
            "BGN (лв) - Lev",
            "BHD (BD) - Bahraini dinar",
            "BIF (FBu) - Burundi franc",
            "BMD ($) - Bermuda dollar",
            "BND ($) - Brunei dollar",
            "BOB ($b) - Boliviano",
            "BRL (R$) - Real",
            "BSD ($) - Bahamian dollar",
            "BTN (Nu.) - Ngultrum",
            "BWP (P) - Pula",
            "BYR (p.) - Belarussian rouble",
            "BZD (BZ$) - Belize dollar",
            "CDF (₣) - Franc congolais",
            "CHF (CHF) - Swiss franc",
            "CLP ($) - Chilean peso",
            "CNY (¥) - Ren-Min-Bi yuan",
            "COP ($) - Colombian peso",
            "CRC (₡) - Costa Rican colon",
            "CUP (₱) - Cuban peso",
            "CVE (Esc) - Cape Verde escudo",
            "CZK (Kč) - Czech koruna",
            "DJF (₣) - Djibouti franc",
            "DKK (kr) - Danish krone",
            "DOP (RD$) - Dominican peso",
            "DZD (د.ج) - Algerian dinar",
            "EEK (kr) - Estonian kroon",
            "EGP (E £) - Egyptian pound",
            "ERN (Nfk) - Nakfa",
            "ETB (Br) - Ethiopian birr",
            "EUR (€) - Euro",
            "FJD ($) - Fiji dollar",
            "FKP (£) - Falkland Islands (Malvinas) Pound",
            "GBP (£) - Pound sterling",
            "GEL (ლ) - Lari",
            "GHS (GH¢) - Ghana Cedi",
            "GIP (£) - Gibraltar pound",
            "GMD (D) - Dalasi",
            "GNF (₣) - Guinean franc",
            "GTQ (Q) - Quetzal",
            "GWP ($) - Guinean bissau Peso",
            "GYD ($) - Guyana dollar",
            "HKD ($) - Hong Kong dollar",
            "HNL (L) - Lempira",
            "HRK (kn) - Kuna",
            "HTG (G) - Haitian gourde",
            "HUF (Ft) - Forint",
            "IDR (Rp) - Rupiah",
            "ILS (₪) - New Israeli sheqel",
            "INR (₹) - Indian rupee",
            "IQD (د.ع) - Iraqi dinar",
            "IRR (﷼) - Iranian rial",
            "ISK (kr) - Icelandic Krona",
            "JMD (J$) - Jamaican dollar",
            "JOD (د.ا) - Jordanian dinar",
            "JPY (¥) - Yen",
            "KES (SH) - Kenyan shilling",
            "KGS (лв) - Kyrgyz Som",
            "KHR (៛) - Riel",
            "KMF (₣) - Comoro franc",
            "KRW (₩) - Won",
            "KWD (د.ك) - Kuwaiti dinar",
            "KYD ($) - Cayman Islands dollar",
            "KZT (лв) - Tenge",
            "LAK (₭) - Kip",
            "LBP (LBP) - Lebanese pound",
            "LKR (₨) - Sri Lankan rupee",
            "LRD ($) - Liberian dollar",
            "LSL (M) - Loti",
            "LTL (Lt) - Lithuanian litus",
            "LVL (Ls) - Latvian lats",
            "LYD (ل.د) - Libyan dinar",
            "MAD (د.م) - Moroccan dirham",
            "MDL (L) - Moldovan leu",
            "MGA (Ar) - Malagasy Ariary",
            "MKD (ден) - Denar",
            "MMK (K) - Kyat",
            "MNT (₮) - Tugrik",
            "MOP (P) - Pataca",
            "MRO (UM) - Ouguiya",
            "MUR (₨) - Mauritian rupee",
            "MVR (Rf) - Rufiyaa",
            "MWK (MK) - Kwacha",
            "MXN ($) - Mexican peso",
            "MYR (RM) - Malaysian ringgit",
            "MZN (MT) - Metical",
            "NAD ($) - Namibian dollar",
            "NGN (₦) - Naira",
            "NIO (C$) - Cordoba Oro",
            "NOK (kr) - Norwegian krone",
            "NPR (₨) - Nepalese rupee",
            "NZD ($) - New Zealand dollar",
            "OMR (﷼) - Omani rial",
            "PAB (B/.) - Balboa",
            "PEN (S/.) - Nuevo Sol",
            "PGK (K) - Kina",
            "PHP (Php) - Philippine peso",
            "PKR (₨) - Pakistani rupee",
            "PLN (zł) - Zloty",
            "PYG (Gs) - Guarani",
            "QAR (﷼) - Qatari riyal",
            "RON (lei) - New Leu",
            "RSD (Дин.) - Serbian Dinar",
            "RUB (руб) - Russian rouble",
            "RWF (R₣) - Rwanda franc",
            "SAR (﷼) - Saudi riyal",
            "SBD ($) - Solomon Islands Dollar",
            "SCR (₨) - Seychelles rupee",
            "SDG (£) - Sudanese Pound",
            "SEK (kr) - Swedish Krona",
            "SGD ($) - Singapore dollar",
            "SHP (£) - Saint Helena Pound",
            "SLL (Le) - Leone",
            "SOS (S) - Somali shilling",
            "SRD ($) - Surinam dollar",
            "STD (Db) - Dobra",
            "SVC ($) - El Salvador colon",
            "SYP (£) - Syrian pound",
            "SZL (E) - Lilangeni",
            "THB (฿) - Baht",
            "TJS (SM) - Somoni",
            "TMM (m) - Manat",
            "TND (TND) - Tunisian dinar",
            "TOP ($) - Pa'anga",
            "TRY (TL) - Turkish Lira",
            "TTD (TT$) - Trinidad and Tobago dollar",
            "TWD (NT$) - Taiwan New Dollar",
            "TZS (Sh) - Tanzanian shilling",
            "UAH (₴) - Hryvnia",
            "UGX (UGX) - Ugandan shilling",
            "UYU ($U) - Uruguayo peso",
            "UZS (лв) - Uzbekistan sum",
            "VEF (Bs) - Bolivar Fuerte",
            "VND (₫) - Dong",
            "VUV (VT) - Vatu",
            "WST ($) - Samoan Tala",
            "XAF (Fr) - CFA Franc - BEAC",
            "XCD ($) - Eastern Caribbean dollar",
            "XOF (CFA) - CFA franc - BCEAO",
            "XPF (₣) - Comptoirs Francais du Pacifique Francs",
            "YER (﷼) - Yemeni rial",
            "ZAR (R) - Rand",
            "ZMK (ZK) - Kwacha",
            "ZMW (ZK) - Kwacha",
            "ZWD (Z$) - Zimbabwean dollar",
            "Select Currency",
    };

    /*----------------------------------------------------*/
    Double pregstTPrice = 0.00;
    /**
     * Draft values read back in onCreate's restore block. pregst1..3 are tax names and
     * pregstvalue1..3 are tax rates as typed. pregstTPrice, just above, sums the tax amounts
     * rebuilt from those rates, starting from 0.00.
     */
    String      preQuoHeader = "",  preQuoSrNum = "",  preQuoPoSo  = "", preQuoDate = "",
            preQuoExpiresOn= "", pregst1 = "", pregst2 = "", pregst3 = "", pregstvalue1 = ""
            , pregstvalue2 = "", pregstvalue3 = "", preQuoCurrency = "", preQuoNote = "";
    /**
     * Sum of quantity × price over the items, after every character other than a digit or a dot is
     * dropped. productDetails and the restore block set it, and quotationDetailsandGst uses it to
     * turn stored tax amounts into rates.
     */
    Double subtTPrice = 0.00;

    /*---------------------------*/
    String stQuoProdDetails = "", stInvCurrency = "";
    /**
     * Values sent by updateQuotationDetails, then overwritten with the server's echo in its
     * response. stQuoProdDetails and stInvCurrency, just above, hold the joined item string built
     * by getAllItemOfQuotation and the echoed currency.
     */
    String stCompanyId, stTotalAmount;
    String stClientId = "", stQuoEstHdr = "", stQuoSrNum = "", stQuoPoSoNum = "", stQuoDate = "",
            stQuoExpireson = "", stGst_1 = "", stGst_2 = "", stGst_3 = "", stTGst_1 = "", stTGst_2 = "", stTGst_3 = "", stNote = "";
    /*----------------------------------*/

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById below, since every view lookup reads from
        // it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_update_quotation);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Installs a VM policy with no detections set, replacing the one in force.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // PrefQuotationDetails keeps the quotation id and header. This matters because the screen
        // restarts itself (the first save pass, a newly added client) with an Intent that carries
        // no extras.
        SharedPreferences quoDetails = getSharedPreferences("PrefQuotationDetails", MODE_PRIVATE);
        quoHistoryTempItem = (QuoHistoryTempItem) getIntent().getSerializableExtra("QuotationDetails");

        stQuoId = quoDetails.getString("quoId","");
        stQuoHeader = quoDetails.getString("quoHeader","");
        // Only the first start seeds the file: from the QuotationDetails object when present,
        // otherwise from the string extras. A missing string extra writes null, which
        // SharedPreferences treats as removing the key, so stQuoId then reads back as "".
        if (stQuoId.isEmpty()){
            if (quoHistoryTempItem!=null){
                SharedPreferences.Editor       quoDetailEditor = quoDetails.edit();
                quoDetailEditor.putString("quoId", String.valueOf(quoHistoryTempItem.getQuoId()));
                quoDetailEditor.putString("quoHeader", String.valueOf(quoHistoryTempItem.getQuoHeader()));
                quoDetailEditor.apply();

                // apply() updates the in-memory map at once, so the read right after it returns
                // the new values before the disk write ends.
                stQuoId = quoDetails.getString("quoId","");
                stQuoHeader = quoDetails.getString("quoHeader","");
            }else {
                SharedPreferences.Editor       quoDetailEditor = quoDetails.edit();
                quoDetailEditor.putString("quoId", getIntent().getStringExtra("quotationId"));
                quoDetailEditor.putString("quoHeader", getIntent().getStringExtra("quotationHeader"));
                quoDetailEditor.apply();

                stQuoId = quoDetails.getString("quoId","");
                stQuoHeader = quoDetails.getString("quoHeader","");
            }
        }
        getSupportActionBar().setTitle("Update "+stQuoHeader);

        newQuoItemPreference = new NewQuoItemPreference();
        invoiceDb = new InvoiceDb(this);
        progressDialog = new SpotsDialog(this);
        appSyncData = new AppSyncData(this);

        // Adds the c_comgsttaxid column to inv_manage_client when an existing table lacks it,
        // because clientDetails reads that column by name. The sqlite_master lookup skips the step
        // when the table doesn't exist at all.
        SQLiteDatabase db = invoiceDb.getWritableDatabase();
        Cursor tables = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'inv_manage_client'", null);
        if(tables.getCount() > 0){
            // SELECT * is run only for its column list. getColumnIndex returns -1 when the column
            // is missing, which triggers the ALTER TABLE.
            Cursor cursor = db.rawQuery("Select * from inv_manage_client",null);
            int taxIdColumn = cursor.getColumnIndex("c_comgsttaxid");
            cursor.close();
            if (taxIdColumn == -1) {
                db.execSQL("ALTER TABLE inv_manage_client ADD COLUMN c_comgsttaxid TEXT;");
            }
        }
        tables.close();
        relMain = findViewById(R.id.rel_main);
        avlClogo = findViewById(R.id.avl_c_logo);
        hdrEstQuo = findViewById(R.id.hdr_est_quo);
        comDetalsLine_1 = findViewById(R.id.com_detals_line_1);
        comDetalsLine_2 = findViewById(R.id.com_detals_line_2);
        comDetalsLine_3 = findViewById(R.id.com_detals_line_3);
        comDetalsLine_4 = findViewById(R.id.com_detals_line_4);
        comDetalsLine_5 = findViewById(R.id.com_detals_line_5);
        comDetalsLine_6 = findViewById(R.id.com_detals_line_6);
        comDetalsLine_7 = findViewById(R.id.com_detals_line_7);
        linCliDtl = findViewById(R.id.lin_cli_dtl);
        clientLine_1 = findViewById(R.id.client_line_1);
        clientLine_2 = findViewById(R.id.client_line_2);
        clientLine_3 = findViewById(R.id.client_line_3);
        clientLine_4 = findViewById(R.id.client_line_4);
        clientLine_5 = findViewById(R.id.client_line_5);
        clientLine_6 = findViewById(R.id.client_line_6);
        clientLine_7 = findViewById(R.id.client_line_7);
        clientLine_8 = findViewById(R.id.client_line_8);
        chooseDiffClient = findViewById(R.id.choose_diff_client);
        quoSrNumber = findViewById(R.id.quo_serial_num);
        quoPoSoNum = findViewById(R.id.quo_po_so_num);
        quoDate = findViewById(R.id.quo_date);
        quoExpireson = findViewById(R.id.quo_expires_on);
        linSltPrd = findViewById(R.id.lin_select_product);
        nRecyclerView = findViewById(R.id.recycler_view);
        addItem = findViewById(R.id.add_item);
        linGst_1 = findViewById(R.id.lin_gst_1);
        linGst_2 = findViewById(R.id.lin_gst_2);
        linGst_3 = findViewById(R.id.lin_gst_3);
        edGstTaxHdr_1 = findViewById(R.id.ed_gst_tax_header_1);
        edGstTaxHdr_2 = findViewById(R.id.ed_gst_tax_header_2);
        edGstTaxHdr_3 = findViewById(R.id.ed_gst_tax_header_3);
        edGstTax_1 = findViewById(R.id.ed_gst_tax_1);
        edGstTax_2 = findViewById(R.id.ed_gst_tax_2);
        edGstTax_3 = findViewById(R.id.ed_gst_tax_3);
        gstTax_1 = findViewById(R.id.gst_tax_1);
        gstTax_2 = findViewById(R.id.gst_tax_2);
        gstTax_3 = findViewById(R.id.gst_tax_3);
        gstTaxHide_1 = findViewById(R.id.gst_tax_hide_1);
        gstTaxHide_2 = findViewById(R.id.gst_tax_hide_2);
        gstTaxHide_3 = findViewById(R.id.gst_tax_hide_3);
        subtotalPrice = findViewById(R.id.subtotal_price);
        totalPrice = findViewById(R.id.total_price);
        edQuotationNote = findViewById(R.id.ed_quotation_note);
        bttnSaveAndContinue = findViewById(R.id.save_and_continue);
        cDFormat = findViewById(R.id.choose_date_format);

        // Must run after the views are bound. It fills the company block and, on the first open,
        // the client block, the stored items and the draft form values.
        quotationHistoryDetails(stQuoId);
        /*----------------selected client details---------------------*/
        SharedPreferences prefUSelectedClient = getSharedPreferences(prefSelectedClient, MODE_PRIVATE);
        stSelectedCliId = prefUSelectedClient.getString("clientId","");
        if (!stSelectedCliId.isEmpty()){
            clientDetails(stSelectedCliId);
        }
        /*---------------------------------------------------*/
        draItem = AppCompatResources.getDrawable(this, R.drawable.ic_add_item);
        addItem.setCompoundDrawablesWithIntrinsicBounds(draItem, null, null, null);
        nRecyclerView.setHasFixedSize(true);
        nlayoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        nlayoutManager.setItemPrefetchEnabled(false);
        nRecyclerView.setLayoutManager(nlayoutManager);
        // An empty list and adapter are attached first, so the RecyclerView has an adapter before
        // the stored items or the sync arrive.
        nQuoArrayList = new ArrayList<>();
        nQuoAdapter = itemAdapter(nQuoArrayList);
        nRecyclerView.setAdapter(nQuoAdapter);
        // The stored item list is used only when ManageQuotationData holds a non-empty
        // "new_quo_data" entry. Otherwise appSyncData is called with the company and quotation
        // ids. stHisQuoComId is filled only if quotationHistoryDetails found the quotation row.
        // (The file was tested at a fixed /data/data path, which misses under any other data
        // directory and made every open sync and restart again.)
        if (getSharedPreferences("ManageQuotationData", MODE_PRIVATE).contains("new_quo_data")) {
            if (!getSharedPreferences("ManageQuotationData", MODE_PRIVATE).getString("new_quo_data", "").isEmpty()){
                // Wraps the loaded items in a new ArrayList and a new adapter, replacing the empty
                // pair set above. Later code that adds rows uses these new objects.
                nQuoArrayList = new ArrayList<>(newQuoItemPreference.loadAllQuotationData(this));
                nQuoAdapter = itemAdapter(nQuoArrayList);
                nRecyclerView.setAdapter(nQuoAdapter);
            }else {
                syncQuotationItems();
            }
        }else {
            syncQuotationItems();
        }
        /***********************************************************************************************************/
        SharedPreferences getOneTimeCall = getSharedPreferences("QuoOneTimeCall", MODE_PRIVATE);

        // quotationHistoryDetails sets the isFinished marker before this point. So once the
        // quotation row has been found, this block runs on the first open too, and rewrites the
        // form from the values just drafted. draftSeeded() returns false in this class.
        if (draftSeeded() || !getOneTimeCall.getString("isFinished", "").isEmpty()){
            subtTPrice = 0.00;
            // Rebuilds the subtotal from the in-memory items, keeping only digits and dots. For
            // example, quantity "2 pcs" and price "1,250.50" become 2 × 1250.50 = 2501.0. A row
            // with either part empty after cleaning adds nothing.
            for (NewQuoItem quo : nQuoArrayList) {
                if (!quo.getProductQuantity().replaceAll("[^.0-9]", "").isEmpty() && !quo.getProductPrice().replaceAll("[^.0-9]", "").isEmpty()){
                    subtTPrice = subtTPrice + (Double.parseDouble(quo.getProductQuantity().replaceAll("[^.0-9]", ""))*Double.parseDouble(quo.getProductPrice().replaceAll("[^.0-9]", "")));
                }
            }
            // Reads the draft written by quotationDetailsandGst, the field watchers, the pickers
            // and the spinner. Each empty value leaves its field as the earlier steps set it.
            SharedPreferences quoDetailandGst = getSharedPreferences(prefGstDetails, MODE_PRIVATE);
            preQuoHeader = quoDetailandGst.getString("quoHeader","");
            preQuoSrNum = quoDetailandGst.getString("quoSrNum","");
            preQuoPoSo = quoDetailandGst.getString("quoPoSo","");
            preQuoDate = quoDetailandGst.getString("quoDate","");
            preQuoExpiresOn = quoDetailandGst.getString("quoExpireson","");
            pregst1 = quoDetailandGst.getString("gstTax_1","");
            pregst2 = quoDetailandGst.getString("gstTax_2","");
            pregst3 = quoDetailandGst.getString("gstTax_3","");
            pregstvalue1 = quoDetailandGst.getString("gstTax_Value_1","");
            pregstvalue2 = quoDetailandGst.getString("gstTax_Value_2","");
            pregstvalue3 = quoDetailandGst.getString("gstTax_Value_3","");
            preQuoCurrency = quoDetailandGst.getString("quoCurrency","");
            preQuoNote = quoDetailandGst.getString("quoNote","");

            /*--------set value--------------*/
            if (!preQuoHeader.isEmpty()) hdrEstQuo.setText(preQuoHeader);
            if (!preQuoSrNum.isEmpty()) quoSrNumber.setText(preQuoSrNum);
            if (!preQuoPoSo.isEmpty()) quoPoSoNum.setText(preQuoPoSo);
            if (!preQuoDate.isEmpty()) quoDate.setText(preQuoDate);
            if (!preQuoExpiresOn.isEmpty()) quoExpireson.setText(preQuoExpiresOn);

            // Each stored rate is shown rounded to two places, and its amount is rebuilt from the
            // fresh subtotal: rate 18 on a subtotal of 1000 gives 180.0, which is added to
            // pregstTPrice. These setText calls come before the watchers below are attached, so
            // they neither recalculate nor rewrite the draft. A rate that fails to parse leaves
            // its row untouched.
            if (!pregstvalue1.replaceAll("[^.0-9]", "").isEmpty()){
                try {
                    edGstTax_1.setText(round(Double.valueOf(pregstvalue1.replaceAll("[^.0-9]", "")),2)+"");
                    Double dGst = subtTPrice * Double.parseDouble(pregstvalue1.replaceAll("[^.0-9]", "")) / 100.00;
                    gstTax_1.setText(round(dGst,2)+"");
                    edGstTaxHdr_1.setText(pregst1);
                    pregstTPrice = pregstTPrice + dGst;
                } catch (NumberFormatException e) {
                }
            }
            if (!pregstvalue2.replaceAll("[^.0-9]", "").isEmpty()){
                try {
                    edGstTax_2.setText(round(Double.parseDouble(pregstvalue2.replaceAll("[^.0-9]", "")),2)+"");
                    edGstTaxHdr_2.setText(pregst2);
                    Double dGst = subtTPrice * Double.parseDouble(pregstvalue2.replaceAll("[^.0-9]", "")) / 100.00;
                    gstTax_2.setText(round(dGst,2)+"");
                    pregstTPrice = pregstTPrice + dGst;
                } catch (NumberFormatException e) {
                }
            }
            if (!pregstvalue3.replaceAll("[^.0-9]", "").isEmpty()){
                try {
                    edGstTax_3.setText(round(Double.valueOf(pregstvalue3.replaceAll("[^.0-9]", "")),2)+"");
                    edGstTaxHdr_3.setText(pregst3);
                    Double dGst = subtTPrice * Double.parseDouble(pregstvalue3.replaceAll("[^.0-9]", "")) / 100.00;
                    gstTax_3.setText(round(dGst,2)+"");
                    pregstTPrice = pregstTPrice + dGst;
                } catch (NumberFormatException e) {
                }
            }

            /*--Quotation Note & Currency---*/
            if (!preQuoNote.isEmpty()) {
                edQuotationNote.setText(preQuoNote);
                edQuotationNote.setSelection(edQuotationNote.getText().length());
            }
            // A drafted currency wins over the quotation's and the company's. Through
            // st_companyCurrency it picks the spinner's starting entry below.
            if (!preQuoCurrency.isEmpty()) {
                st_companyCurrency = preQuoCurrency;
            }
            // Both texts are rounded to two places; the total is the subtotal plus the rebuilt tax
            // amounts. For example, 1000 plus 180 shows 1180.0.
            subtotalPrice.setText(round(subtTPrice, 2)+"");
            totalPrice.setText(round((subtTPrice+pregstTPrice),2)+"");
        }
        /*********************************************************************************************************/
        /*---------------------Select Date---------------------------*/
        Drawable draDate = AppCompatResources.getDrawable(this, R.drawable.ic_date);
        quoDate.setCompoundDrawablesWithIntrinsicBounds(null, null, draDate, null);
        quoExpireson.setCompoundDrawablesWithIntrinsicBounds(null, null, draDate, null);
        // The picker opens at today's date, not at the date shown in the field.
        quoDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // calender class's instance and get current date , month and year from calender
                final Calendar c = Calendar.getInstance();
                final int mYear = c.get(Calendar.YEAR); // current year
                final int mMonth = c.get(Calendar.MONTH); // current month
                final int mDay = c.get(Calendar.DAY_OF_MONTH); // current day

                // date picker dialog
                datePickerDialog = new DatePickerDialog(UpdateQuotation.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear counts from 0, so 1 is added. The d/M/yyyy text is parsed
                        // with dd/MM/yyyy, which accepts single digits, then written in the saved
                        // pattern or in dd/MM/yyyy. Day 5 of the third month becomes 05/03/yyyy,
                        // or yyyy-03-05 under the yyyy-MM-dd pattern.
                        String inputFormat =  dayOfMonth + "/" + (monthOfYear + 1)+ "/" + year ;
                        SharedPreferences prefUEstQuoDateFormat = getSharedPreferences(prefDateFormat, MODE_PRIVATE);
                        // Set output format
                        SimpleDateFormat outputFormat;
                        if (!prefUEstQuoDateFormat.getString("Format", "").isEmpty()) {
                            outputFormat = new SimpleDateFormat(prefUEstQuoDateFormat.getString("Format", "").trim());
                        } else {
                            outputFormat = new SimpleDateFormat("dd/MM/yyyy");
                        }
                        // Set input format
                        SimpleDateFormat inputFormatter = new SimpleDateFormat("dd/MM/yyyy");
                        Date date = null;
                        try {
                            date = inputFormatter.parse(inputFormat.trim());
                            quoDate.setText(outputFormat.format(date));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // The field text is saved even if parsing failed, so the draft holds
                        // exactly what the field shows.
                        SharedPreferences sharedPreferences = getSharedPreferences(prefGstDetails, MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("quoDate",quoDate.getText().toString());
                        editor.commit();
                    }
                }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

        // Same steps as the quotation date picker, writing the expiry field and its quoExpireson
        // draft key.
        quoExpireson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // calender class's instance and get current date , month and year from calender
                final Calendar c = Calendar.getInstance();
                final int mYear = c.get(Calendar.YEAR); // current year
                final int mMonth = c.get(Calendar.MONTH); // current month
                final int mDay = c.get(Calendar.DAY_OF_MONTH); // current day

                // date picker dialog
                datePickerDialog = new DatePickerDialog(UpdateQuotation.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String inputFormat =  dayOfMonth + "/" + (monthOfYear + 1)+ "/" + year ;
                        SharedPreferences prefUEstQuoDateFormat = getSharedPreferences(prefDateFormat, MODE_PRIVATE);
                        // Set output format
                        SimpleDateFormat outputFormat;
                        if (!prefUEstQuoDateFormat.getString("Format", "").isEmpty()) {
                            outputFormat = new SimpleDateFormat(prefUEstQuoDateFormat.getString("Format", "").trim());
                        } else {
                            outputFormat = new SimpleDateFormat("dd/MM/yyyy");
                        }
                        // Set input format
                        SimpleDateFormat inputFormatter = new SimpleDateFormat("dd/MM/yyyy");
                        Date date = null;
                        try {
                            date = inputFormatter.parse(inputFormat.trim());
                            quoExpireson.setText(outputFormat.format(date));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        SharedPreferences sharedPreferences = getSharedPreferences(prefGstDetails, MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("quoExpireson",quoExpireson.getText().toString());
                        editor.commit();
                    }
                }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });
        /*---------GST visible & invisible -----------*/
        // A row starts hidden when its flag key in QuoUgstVisibilty, the file the hide buttons
        // write, holds the row's own key name as its value. (It was read from QuoUQuoGstDetails,
        // which never holds the flags, so a hidden row came back at every relaunch.)
        SharedPreferences getGstPrefrence = getSharedPreferences(prefGstVisibility, MODE_PRIVATE);
        if (getGstPrefrence.getString("gstTaxHide_1","").equals("gstTaxHide_1")){
            linGst_1.setVisibility(View.GONE);
        }
        if (getGstPrefrence.getString("gstTaxHide_2","").equals("gstTaxHide_2")){
            linGst_2.setVisibility(View.GONE);
        }
        if (getGstPrefrence.getString("gstTaxHide_3","").equals("gstTaxHide_3")){
            linGst_3.setVisibility(View.GONE);
        }
        /*------------------gst Tax no 1------------------*/

        edGstTax_1.addTextChangedListener(new TextWatcher() {
            // Per-watcher state. beforeTextChanged snapshots the subtotal and the other two tax
            // amounts from their texts, and onTextChanged uses them. intTax_1 keeps the last rate
            // that parsed.
            String st_edGst_1, st_subtotal, st_Gst_2, st_Gst_3;
            Double subtotal = 0.0, total = 0.0, intTax_1 = 0.0,
                    T_intTax_2 = 0.0, T_intTax_3 = 0.0, percent_1 = 0.0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                st_subtotal = subtotalPrice.getText().toString().trim();
                st_Gst_2 = gstTax_2.getText().toString().trim();
                st_Gst_3 = gstTax_3.getText().toString().trim();
                // An empty subtotal keeps the previous snapshot, 0.0 at first. An empty tax amount
                // counts as 0.
                if ((st_subtotal).length() > 0) subtotal = Double.parseDouble(st_subtotal);
                T_intTax_2 = st_Gst_2.length() > 0 ? Double.parseDouble(st_Gst_2) : 0.0;
                T_intTax_3 = st_Gst_3.length() > 0 ? Double.parseDouble(st_Gst_3) : 0.0;
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                st_edGst_1 = edGstTax_1.getText().toString().trim();
                // A lone "." is replaced with "0.0". That setText runs this watcher again for the
                // new text before the current call continues.
                if (st_edGst_1.equals(".")) {
                    edGstTax_1.setText("0.0");
                    edGstTax_1.setSelection(edGstTax_1.getText().length());
                }else if ((st_edGst_1.replaceAll("[^.0-9]", "")).length() > 0) {
                    try {
                        // Only digits and dots are kept before parsing. Input such as "1.2.3"
                        // still fails to parse: a toast appears and intTax_1 keeps the last rate
                        // that parsed.
                        intTax_1 = Double.parseDouble(st_edGst_1.replaceAll("[^.0-9]", ""));
                    } catch (NumberFormatException ex) {
                        Toast.makeText(getBaseContext(), "Not a valid value", Toast.LENGTH_SHORT).show();
                    }
                }
                // With an empty rate, the amount is cleared and the total is the subtotal plus the
                // other two amounts. Otherwise the amount is subtotal × rate / 100. For example,
                // subtotal 1000, rate 18 and other amounts 50 and 0 give an amount of 180.0 and a
                // total of 1230.0.
                if ((st_edGst_1.replaceAll("[^.0-9]", "")).length() == 0) {
                    gstTax_1.setText("");
                    total = subtotal + T_intTax_2 + T_intTax_3;
                    totalPrice.setText(round(total,2) + "");
                }else if ((st_edGst_1.replaceAll("[^.0-9]", "")).length() != 0) {
                    percent_1 = subtotal * intTax_1 / 100.00;
                    gstTax_1.setText(round(percent_1,2) + "");
                    total = subtotal + T_intTax_2 + T_intTax_3 + percent_1;
                    totalPrice.setText(round(total,2) + "");
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                SharedPreferences TAX_GstDetails = getSharedPreferences(prefGstDetails, MODE_PRIVATE);
                // creating a shared preferances editor instance by calling edit() method
                SharedPreferences.Editor TAX_editor = TAX_GstDetails.edit();
                // Stores the rate as typed, not the amount. onCreate's restore block rebuilds the
                // amount from it against the subtotal of that moment.
                TAX_editor.putString("gstTax_Value_1",edGstTax_1.getText().toString());
                TAX_editor.commit();
            }
        });

        /*-----------------gst Tax no 2------------------*/
        edGstTax_2.addTextChangedListener(new TextWatcher() {
            String st_edGst_2, st_subtotal, st_Gst_1, st_Gst_3;
            Double subtotal = 0.0, total = 0.0, intTax_2 = 0.0, T_intTax_1 = 0.0,
                    T_intTax_2 = 0.0, T_intTax_3 = 0.0, percent_2 = 0.0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Same steps as the first tax watcher with the roles swapped: the snapshot takes
                // the subtotal and the amounts of rows 1 and 3.
                st_subtotal = subtotalPrice.getText().toString().trim();
                st_Gst_1 = gstTax_1.getText().toString().trim();
                st_Gst_3 = gstTax_3.getText().toString().trim();
                if ((st_subtotal).length() > 0) subtotal = Double.parseDouble(st_subtotal);
                T_intTax_1 = st_Gst_1.length() > 0 ? Double.parseDouble(st_Gst_1) : 0.0;
                T_intTax_3 = st_Gst_3.length() > 0 ? Double.parseDouble(st_Gst_3) : 0.0;
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                st_edGst_2 = edGstTax_2.getText().toString().trim();
                if (st_edGst_2.equals(".")) {
                    edGstTax_2.setText("0.0");
                    edGstTax_2.setSelection(edGstTax_2.getText().length());
                }else if ((st_edGst_2.replaceAll("[^.0-9]", "")).length() > 0) {
                    try {
                        intTax_2 = Double.parseDouble(st_edGst_2.replaceAll("[^.0-9]", ""));
                    } catch (NumberFormatException ex) {
                        Toast.makeText(getBaseContext(), "Not a valid value", Toast.LENGTH_SHORT).show();
                    }
                }
                if ((st_edGst_2.replaceAll("[^.0-9]", "")).length() == 0) {
                    total = subtotal + T_intTax_1 + T_intTax_3;
                    gstTax_2.setText("");
                    totalPrice.setText(round(total,2) + "");
                }else if ((st_edGst_2.replaceAll("[^.0-9]", "")).length() != 0) {
                    // For example, subtotal 500, rate 5 and other amounts 90 and 0 give an amount
                    // of 25.0 and a total of 615.0.
                    percent_2 = subtotal * intTax_2 / 100.00;
                    gstTax_2.setText(round(percent_2,2) + "");
                    total = subtotal + T_intTax_1 + T_intTax_3 + percent_2;
                    totalPrice.setText(round(total,2) + "");
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                SharedPreferences TAX_GstDetails = getSharedPreferences(prefGstDetails, MODE_PRIVATE);
                // creating a shared preferances editor instance by calling edit() method
                SharedPreferences.Editor TAX_editor = TAX_GstDetails.edit();
                // Saved under gstTax_Value_2, the rate as typed, for the restore block.
                TAX_editor.putString("gstTax_Value_2",edGstTax_2.getText().toString());
                TAX_editor.commit();
            }
        });
        /*-----------------text change Gst Tax no 3 -------------------------*/
        edGstTax_3.addTextChangedListener(new TextWatcher() {
            String st_edGst_3, st_subtotal, st_Gst_1, st_Gst_2;
            Double     subtotal  = 0.0, total     = 0.0,
                    intTax_3  = 0.0, T_intTax_1 = 0.0,
                    T_intTax_2 = 0.0, percent_3 = 0.0;

            @Override
            public void beforeTextChanged(CharSequence s, int start,int count, int after) {
                // Third-row watcher: the snapshot takes the subtotal and the amounts of rows 1 and
                // 2.
                st_subtotal = subtotalPrice.getText().toString().trim();
                st_Gst_1 = gstTax_1.getText().toString().trim();
                st_Gst_2 = gstTax_2.getText().toString().trim();
                if ((st_subtotal).length() > 0) subtotal = Double.parseDouble(st_subtotal);
                T_intTax_1 = st_Gst_1.length() > 0 ? Double.parseDouble(st_Gst_1) : 0.0;
                T_intTax_2 = st_Gst_2.length() > 0 ? Double.parseDouble(st_Gst_2) : 0.0;
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {
                st_edGst_3 = edGstTax_3.getText().toString().trim();
                if (st_edGst_3.equals(".")) {
                    edGstTax_3.setText("0.0");
                    edGstTax_3.setSelection(edGstTax_3.getText().length());
                }else if ((st_edGst_3.replaceAll("[^.0-9]", "")).length() > 0) {
                    try {
                        intTax_3 = Double.parseDouble(st_edGst_3.replaceAll("[^.0-9]", ""));
                    }catch(NumberFormatException ex){
                        Toast.makeText(getBaseContext(), "Not a valid value", Toast.LENGTH_SHORT).show();
                    }
                }
                if ((st_edGst_3.replaceAll("[^.0-9]", "")).length() == 0) {
                    total = subtotal + T_intTax_1 + T_intTax_2;
                    gstTax_3.setText("");
                    totalPrice.setText(round(total,2) + "");
                }else if ((st_edGst_3.replaceAll("[^.0-9]", "")).length() != 0) {
                    // For example, subtotal 200, rate 10 and other amounts 0 and 0 give an amount
                    // of 20.0 and a total of 220.0.
                    percent_3 = subtotal * intTax_3/ 100.00;
                    gstTax_3.setText(round(percent_3,2) + "");
                    total = subtotal + T_intTax_1 + T_intTax_2 + percent_3;
                    totalPrice.setText(round(total,2) + "");
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                SharedPreferences TAX_GstDetails = getSharedPreferences(prefGstDetails, MODE_PRIVATE);
                // creating a shared preferances editor instance by calling edit() method
                SharedPreferences.Editor TAX_editor = TAX_GstDetails.edit();
                // Saved under gstTax_Value_3, the rate as typed.
                TAX_editor.putString("gstTax_Value_3",edGstTax_3.getText().toString());
                TAX_editor.commit();
            }
        });
        /*-----------------text change poso--------------------------*/
        quoPoSoNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence cs, int start, int before,int count) {
                // Each keystroke commits synchronously on the main thread, so the draft always
                // matches the field when the screen restarts.
                SharedPreferences sharedPreferences = getSharedPreferences(prefGstDetails, MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("quoPoSo",quoPoSoNum.getText().toString());
                editor.commit();
            }
            @Override
            public void afterTextChanged(Editable s) { }
        });
        /*-----------------text change General Tax Header 1 -------------------------*/
        edGstTaxHdr_1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence cs, int start, int before,int count) {
                // Tax names go under gstTax_1..3, next to the rates under gstTax_Value_1..3. On
                // save, a row with an amount but an empty name gets a default name from resources.
                SharedPreferences sharedPreferences = getSharedPreferences(prefGstDetails, MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("gstTax_1",edGstTaxHdr_1.getText().toString());
                editor.commit();
            }
            @Override
            public void afterTextChanged(Editable s) { }
        });
        /*-----------------text change General Tax Header 2 -------------------------*/
        edGstTaxHdr_2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence cs, int start, int before,int count) {
                SharedPreferences sharedPreferences = getSharedPreferences(prefGstDetails, MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("gstTax_2",edGstTaxHdr_2.getText().toString());
                editor.commit();
            }
            @Override
            public void afterTextChanged(Editable s) { }
        });
        /*-----------------text change General Tax Header 3 -------------------------*/
        edGstTaxHdr_3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence cs, int start, int before,int count) {
                SharedPreferences sharedPreferences = getSharedPreferences(prefGstDetails, MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("gstTax_3",edGstTaxHdr_3.getText().toString());
                editor.commit();
            }
            @Override
            public void afterTextChanged(Editable s) { }
        });
        /*-----------------text change edQuoteNote-----------------------*/
        edQuotationNote.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence cs, int start, int before,int count) {
                SharedPreferences sharedPreferences = getSharedPreferences(prefGstDetails, MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("quoNote",edQuotationNote.getText().toString());
                editor.commit();
            }
            @Override
            public void afterTextChanged(Editable s) { }
        });
        /*------------------hide gst_1-----------------------------*/
        gstTaxHide_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row can be hidden only while its rate field is empty; otherwise a snackbar
                // asks the user to clear it first. The flag written here is what onCreate reads to
                // start the row hidden.
                if(edGstTax_1.getText().toString().isEmpty()){
                    SharedPreferences manageQuotationSetting = getSharedPreferences(prefGstVisibility, MODE_PRIVATE);
                    SharedPreferences.Editor editor = manageQuotationSetting.edit();
                    editor.putString("gstTaxHide_1", "gstTaxHide_1");
                    editor.commit();
                    linGst_1.setVisibility(View.GONE);
                }else {
                    Snackbar.make(relMain, "Before hide gst field, Please clear value of gst", Snackbar.LENGTH_LONG).show();
                }
            }
        });
        /*------------------hide gst_2-----------------------------*/
        gstTaxHide_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(edGstTax_2.getText().toString().isEmpty()){
                    SharedPreferences manageQuotationSetting = getSharedPreferences(prefGstVisibility, MODE_PRIVATE);
                    SharedPreferences.Editor editor = manageQuotationSetting.edit();
                    editor.putString("gstTaxHide_2", "gstTaxHide_2");
                    editor.commit();
                    linGst_2.setVisibility(View.GONE);
                }else {
                    Snackbar.make(relMain, "Before hide gst field, Please clear value of gst", Snackbar.LENGTH_LONG).show();
                }
            }
        });
        /*------------------hide gst_3-----------------------------*/
        gstTaxHide_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(edGstTax_3.getText().toString().isEmpty()){
                    SharedPreferences manageQuotationSetting = getSharedPreferences(prefGstVisibility, MODE_PRIVATE);
                    SharedPreferences.Editor editor = manageQuotationSetting.edit();
                    editor.putString("gstTaxHide_3", "gstTaxHide_3");
                    editor.commit();
                    linGst_3.setVisibility(View.GONE);
                }else {
                    Snackbar.make(relMain, "Before hide gst field, Please clear value of gst", Snackbar.LENGTH_LONG).show();
                }
            }
        });
        /*----------------spinner currency list-----------------------------------*/
        selectCurrency = findViewById(R.id.select_currency);
        selectCurrency.setTitle("");
        selectCurrency.setPositiveButton("OK");
        spinnerCurrencyList = new ArrayList<>();
        // keep only the last occurrence of each currency entry
        for (int i = 0; i < spinnerCurrencyType.length; i++) {
            int k = i + 1;
            for (int j = k; j < spinnerCurrencyType.length; j++) {
                if (spinnerCurrencyType[i].equals(spinnerCurrencyType[j])) {
                    cnt = cnt + 1;
                }
            }
            // cnt counts copies of entry i further down the array. Each label appears three times,
            // so only its third copy has none and is added. "Select Currency" appears once, at the
            // end, so it lands last in the list.
            if (cnt < 1) {
                spinnerCurrencyList.add(spinnerCurrencyType[i]);
            }
            cnt = 0;
        }
        // The adapter reports one item fewer than the list holds. The trailing "Select Currency"
        // therefore never shows in the drop-down, yet it can still be selected by index as the
        // empty choice.
        int listsize = spinnerCurrencyList.size() - 1;
        ArrayAdapter<String> acontent = new ArrayAdapter<String>(this, R.layout.spinner_item_1, spinnerCurrencyList) {
            public int getCount() {
                return (listsize);
            }
        };
        acontent.setDropDownViewResource(R.layout.spinner_item_1);
        selectCurrency.setAdapter(acontent);
        // Starts on the currency from the draft, the quotation or the company, found by an exact
        // label match. With no currency, the hint is selected.
        if (!st_companyCurrency.isEmpty()) {
            int spinnerPosition = acontent.getPosition(st_companyCurrency);
            selectCurrency.setSelection(spinnerPosition);
        }else{
            selectCurrency.setSelection(listsize);
        }
        selectCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Clears the spinner's isSpinnerDialogOpen flag on every outcome.
                selectCurrency.isSpinnerDialogOpen = false;
                // The hint is ignored, so selectedCurrency stays "" until a real label is
                // selected. A real label is kept in memory for the save and committed to the draft
                // under quoCurrency.
                if (!selectCurrency.getSelectedItem().toString().equals("Select Currency")) {
                    selectedCurrency = selectCurrency.getSelectedItem().toString().trim();
                    SharedPreferences sharedPreferences = getSharedPreferences(prefGstDetails, MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("quoCurrency", selectedCurrency);
                    editor.commit();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                selectCurrency.isSpinnerDialogOpen = false;
            }
        });

        // resume a pending save after the activity was restarted
        if (getSharedPreferences(prefSaveAndContinue, MODE_PRIVATE).getString("save", "").equals("save")) {
            // Second half of the two-pass save. saveandcontinue set the flag and restarted the
            // screen. After a one-second delay, once onCreate has rebuilt the form and the item
            // list, the save button is pressed again, and the flag makes that press send the
            // quotation.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    bttnSaveAndContinue.performClick();
                }
            }, 1000);
        }
        chooseDiffClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The client picker is placed under the client details block.
                selectClientPopup(UpdateQuotation.this, linCliDtl);
            }
        });

        addItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The add button hides while the product popup is open. The popup's dismiss
                // listener shows it again.
                addItem.setVisibility(View.GONE);
                selectProductPopup(UpdateQuotation.this, addItem);
            }
        });
        cDFormat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectDateFormat(UpdateQuotation.this, cDFormat);
            }
        });
    }

    /**
     * Collects the form into the st_* fields and requires at least one item and a selected
     * currency. It then either starts the first pass (flag and restart) or runs the second (clear
     * the flag and send). The menu's save entry and the delayed press in onCreate both reach it
     * through the save button.
     */
    public void saveandcontinue(View view) {
        SharedPreferences save = getSharedPreferences(prefSaveAndContinue, MODE_PRIVATE);
        // The company id comes from the stored quotation row. The client is the one chosen in the
        // draft file, or else the stored row's client.
        stCompanyId = stHisQuoComId;
        stQuoId = stQuoId;
        if (!stSelectedCliId.isEmpty()){
            stClientId = stSelectedCliId;
        }else {
            stClientId = stHisQuoCliId;
        }
        stQuoEstHdr = hdrEstQuo.getText().toString().trim();
        stQuoSrNum = quoSrNumber.getText().toString().trim();
        stQuoPoSoNum = quoPoSoNum.getText().toString().trim();
        stQuoDate = quoDate.getText().toString().trim();
        stQuoExpireson = quoExpireson.getText().toString().trim();
        // Tax amounts are read from the amount texts. A row with an amount but no name gets the
        // R.string.cntent_2_text7 text as its name. A row with no amount leaves stGst_N as it was,
        // "" on a fresh screen.
        stTGst_1 = gstTax_1.getText().toString().trim();
        stTGst_2 = gstTax_2.getText().toString().trim();
        stTGst_3 = gstTax_3.getText().toString().trim();
        if (!stTGst_1.isEmpty()) {
            if (!edGstTaxHdr_1.getText().toString().trim().isEmpty()) {
                stGst_1 = edGstTaxHdr_1.getText().toString().trim();
            } else {
                stGst_1 = getString(R.string.cntent_2_text7);
            }
        }
        if (!stTGst_2.isEmpty()) {
            if (!edGstTaxHdr_2.getText().toString().trim().isEmpty()) {
                stGst_2 = edGstTaxHdr_2.getText().toString().trim();
            } else {
                stGst_2 = getString(R.string.cntent_2_text7);
            }
        }
        if (!stTGst_3.isEmpty()) {
            if (!edGstTaxHdr_3.getText().toString().trim().isEmpty()) {
                stGst_3 = edGstTaxHdr_3.getText().toString().trim();
            } else {
                stGst_3 = getString(R.string.cntent_2_text7);
            }
        }
        stTotalAmount = totalPrice.getText().toString().trim().replace("","");
        stNote = edQuotationNote.getText().toString().trim();

        // The item check comes before the currency check. Each failure shows a snackbar and sends
        // nothing.
        if (nQuoArrayList.size() <1){
            Snackbar.make(relMain, "Before Save & Continue, Please add product & Select product!", Snackbar.LENGTH_LONG).show();
        } else if (selectedCurrency.equals("")){
            Snackbar.make(relMain, "Currency is not selected.", Snackbar.LENGTH_LONG).show();
            selectCurrency.setFocusable(false);
            selectCurrency.setFocusableInTouchMode(true);
            selectCurrency.requestFocus();
        } else {
            // First pass: write the flag and restart this same class through getClass(), so a
            // subclass restarts itself. apply() makes the flag visible at once to the new instance
            // in the same process.
            if (save.getString("save", "").isEmpty()) {
                SharedPreferences.Editor editor = save.edit();
                editor.putString("save", "save");
                editor.apply();
                startActivity(new Intent(getBaseContext(), getClass()));
                overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
            }else {
                // Second pass: clear the flag, replace the in-memory list with the stored list,
                // and send. The flag is cleared before the request, so after a failed request the
                // next press starts again from the first pass.
                SharedPreferences.Editor editor = save.edit();
                editor.clear();
                editor.apply();
                nQuoArrayList = new ArrayList<>(newQuoItemPreference.loadAllQuotationData(this));
                getAllItemOfQuotation(nQuoArrayList, stQuoEstHdr);
            }
        }
    }

    /**
     * Joins the items as name,description,quantity,price with "|" after each item. For example,
     * ("Pen","Blue","2","10") then ("Pad","","1","5") gives "Pen,Blue,2,10|Pad,,1,5|". The string
     * is appended to stQuoProdDetails and sent as prodDetails.
     */
    private void getAllItemOfQuotation(final List<NewQuoItem> nQuoArrayList, String QuoEstHdr){
        for (NewQuoItem quo : nQuoArrayList) {
            stQuoProdDetails = stQuoProdDetails + quo.getProductName() + "," + quo.getProductDescription() + "," +
                                quo.getProductQuantity() + "," + quo.getProductPrice()+ "|";
        }
        updateQuotationDetails(nQuoArrayList, QuoEstHdr, stQuoId);
    }
    /**
     * Posts the quotation to the update endpoint. On success, the server's echo becomes the local
     * row and the item rows are rewritten. A server-side failure shows its msg, and a network
     * failure shows the R.string.conn_data text.
     */
    void updateQuotationDetails(final List<NewQuoItem> nQuoArrayList, final String QuoEstHdr, final String quoId){
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppUrl.Base_Url + AppUrl.Api + AppUrl.Update_Quotation_Api,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        // JSONParserVolley turns the body into a JSONObject. Success requires
                        // error to be the string "false". Any missing key throws JSONException,
                        // which is printed and ends the handler with nothing stored locally.
                        JSONObject jsonObject = new JSONParserVolley(response).JSONParseVolley();
                        try {
                            String res = jsonObject.getString("error");
                            if (res.equals("false")) {
                                jsonObject.getString("msg");
                                // The local row takes the server's values, not the form's, except
                                // for the header. The header is not sent and comes from QuoEstHdr.
                                // The echoed id must parse as an int for the row update and the
                                // item rewrite.
                                stQuoId = jsonObject.getString("id");
                                stCompanyId = jsonObject.getString("comp_id");
                                stClientId = jsonObject.getString("cli_id");
                                stQuoSrNum = jsonObject.getString("inv_no");
                                stQuoPoSoNum = jsonObject.getString("inv_poso_no");
                                stQuoDate = jsonObject.getString("inv_date");
                                stQuoExpireson = jsonObject.getString("inv_payment_due");
                                stGst_1 = jsonObject.getString("inv_gst_1");
                                stGst_2 = jsonObject.getString("inv_gst_2");
                                stGst_3 = jsonObject.getString("inv_gst_3");
                                stTGst_1 = jsonObject.getString("inv_tgst_1");
                                stTGst_2 = jsonObject.getString("inv_tgst_2");
                                stTGst_3 = jsonObject.getString("inv_tgst_3");
                                stTotalAmount = jsonObject.getString("inv_t_amount");
                                stInvCurrency = jsonObject.getString("inv_currency");
                                stNote = jsonObject.getString("inv_note");

                                /*-----------edit quotation data-------------*/
                                QuoHistoryItem item = new QuoHistoryItem(Integer.parseInt(stQuoId), stCompanyId, stClientId, QuoEstHdr, stQuoSrNum, stQuoPoSoNum,
                                        stQuoDate, stQuoExpireson, stGst_1, stGst_2, stGst_3, stTGst_1, stTGst_2, stTGst_3, stTotalAmount, stInvCurrency, stNote, "0");
                                // Updates the row, deletes all of its item rows, then inserts the
                                // list passed in, which is the stored list loaded by the second
                                // save pass.
                                invoiceDb.updateQuotationHistoryData(item, Integer.parseInt(stQuoId));
                                /*---------delete old quotation products-------------*/
                                invoiceDb.deleteQuotationProductByQuotationId(Integer.parseInt(stQuoId));
                                getAllItemOfQuotationSaveInDatabase(nQuoArrayList, stQuoId, QuoEstHdr, stCompanyId);
                            } else {
                                // Server-side failure: its msg is shown in an alert that only
                                // closes. Nothing local changes and the drafts stay.
                                String resmsg = jsonObject.getString("msg");
                                AlertDialog.Builder builder = new AlertDialog.Builder(UpdateQuotation.this);
                                builder.setCancelable(false);
                                builder.setMessage(resmsg);
                                builder.setPositiveButton(
                                        "Ok",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failure: the same kind of alert with the R.string.conn_data text. The
                // drafts stay, and the save flag is already cleared.
                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(UpdateQuotation.this);
                builder.setCancelable(false);
                builder.setMessage(R.string.conn_data);
                builder.setPositiveButton(
                        "Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Runs when Volley builds the body, so every field is read at that moment. The
                // currency comes from selectedCurrency, and prodDetails from the string
                // getAllItemOfQuotation built.
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", quoId);
                params.put("comp_id", stCompanyId);
                params.put("cli_id", stClientId);
                params.put("inv_no", stQuoSrNum);
                params.put("inv_poso_no", stQuoPoSoNum);
                params.put("inv_date", stQuoDate);
                params.put("inv_payment_due", stQuoExpireson);
                params.put("inv_gst_1", stGst_1);
                params.put("inv_gst_2", stGst_2);
                params.put("inv_gst_3", stGst_3);
                params.put("inv_tgst_1", stTGst_1);
                params.put("inv_tgst_2", stTGst_2);
                params.put("inv_tgst_3", stTGst_3);
                params.put("inv_t_amount", stTotalAmount);
                params.put("inv_currency", selectedCurrency);
                params.put("inv_note", stNote);
                params.put("prodDetails", stQuoProdDetails);
                return params;
            }
        };
        getRequestQueue().add(stringRequest);
    }

    /*------------------- save quotation products in database & clear preferences ---------------------*/
    void getAllItemOfQuotationSaveInDatabase(final List<NewQuoItem> nQuoArrayList, String QuoId, String QuoHdr, String comId){
        // Inserts each item with the quotation and company ids and "0" as the last value.
        for (NewQuoItem quo: nQuoArrayList) {
            invoiceDb.addQuotationProductData(new QuoProductItem(
                    QuoId, comId,
                    quo.getProductName(),
                    quo.getProductDescription(),
                    quo.getProductQuantity(),
                    quo.getProductPrice(), "0"
            ));
        }
        // Clears the draft files so the next edit starts from the database: the save flag,
        // ManageQuotationData, the remembered id and header, the one-time marker, the chosen
        // client, the form values through clearFormValues, the tax row flags and PrefViewEstQuo.
        // The date format file is kept.
        SharedPreferences save = getSharedPreferences(prefSaveAndContinue, MODE_PRIVATE);
        SharedPreferences.Editor saveeditor = save.edit();
        saveeditor.clear();
        saveeditor.apply();

        SharedPreferences manageQUotation = getSharedPreferences("ManageQuotationData", MODE_PRIVATE);
        SharedPreferences.Editor managerquoeditor = manageQUotation.edit();
        managerquoeditor.clear();
        managerquoeditor.commit();

        SharedPreferences prefQuotationDetalis = getSharedPreferences("PrefQuotationDetails", MODE_PRIVATE);
        SharedPreferences.Editor preQuoeditor = prefQuotationDetalis.edit();
        preQuoeditor.clear();
        preQuoeditor.commit();

        // With QuoOneTimeCall cleared, the next open seeds the form from the database again.
        SharedPreferences getOneTimeCall = getSharedPreferences("QuoOneTimeCall", MODE_PRIVATE);
        SharedPreferences.Editor getOneTimeeditor = getOneTimeCall.edit();
        getOneTimeeditor.clear();
        getOneTimeeditor.commit();

        // The chosen client is cleared too, so the next open takes its client from the stored row.
        SharedPreferences pref = getSharedPreferences(prefSelectedClient, MODE_PRIVATE);
        SharedPreferences.Editor ediSCLitor = pref.edit();
        ediSCLitor.clear();
        ediSCLitor.commit();

        SharedPreferences getGstPre = getSharedPreferences(prefGstDetails, MODE_PRIVATE);
        SharedPreferences.Editor gstPreditor = getGstPre.edit();
        // In this class the hook clears the whole form file.
        clearFormValues(gstPreditor);
        gstPreditor.commit();

        SharedPreferences prefgstVisibilty = getSharedPreferences(prefGstVisibility, MODE_PRIVATE);
        SharedPreferences.Editor gstVisibiltyeditor = prefgstVisibilty.edit();
        gstVisibiltyeditor.clear();
        gstVisibiltyeditor.commit();

        SharedPreferences prefViewQuo = getSharedPreferences("PrefViewEstQuo", MODE_PRIVATE);
        SharedPreferences.Editor prefViewQuoeditor = prefViewQuo.edit();
        prefViewQuoeditor.clear();
        prefViewQuoeditor.commit();
        // ViewQuotation opens with the id returned by the server and the header taken from the
        // form.
        startActivity(new Intent(getBaseContext(), ViewQuotation.class).putExtra("quotationId", QuoId)
                .putExtra("quotationHeader", QuoHdr));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
    /*--------------------------------------------------------------------------*/
    void quotationHistoryDetails(String stQuoId){
        // Reads the quotation row. Each row refreshes the company block, but only the first row of
        // a first open seeds the drafts, because isFinished is set inside the loop. A null cursor
        // leaves every stHisQuo* value at "".
        Cursor cursor = invoiceDb.getQuotationHistoryById(stQuoId);
        if (cursor!=null){
            while (cursor.moveToNext()){
                stHisQuoComId = cursor.getString(cursor.getColumnIndex("com_id"));
                stHisQuoCliId = cursor.getString(cursor.getColumnIndex("cli_id"));
                stHisQuoHeader = cursor.getString(cursor.getColumnIndex("quo_header"));
                stHisQuoSrNumber = cursor.getString(cursor.getColumnIndex("quo_snum"));
                stHisQuoPOSONum = cursor.getString(cursor.getColumnIndex("quo_poso_num"));
                stHisQuoDate = cursor.getString(cursor.getColumnIndex("quo_date"));
                stHisQuoExpiresOn = cursor.getString(cursor.getColumnIndex("quo_payment_expires_on"));
                stHisQuoGst_1 = cursor.getString(cursor.getColumnIndex("quo_gst_1"));
                stHisQuoGst_2 = cursor.getString(cursor.getColumnIndex("quo_gst_2"));
                stHisQuoGst_3 = cursor.getString(cursor.getColumnIndex("quo_gst_3"));
                stHisQuoTGst_1 = cursor.getString(cursor.getColumnIndex("quo_tgst_1"));
                stHisQuoTGst_2 = cursor.getString(cursor.getColumnIndex("quo_tgst_2"));
                stHisQuoTGst_3 = cursor.getString(cursor.getColumnIndex("quo_tgst_3"));
                stHisQuoTotalAmnt = cursor.getString(cursor.getColumnIndex("quo_t_amount"));
                stHisQuoCurrency = cursor.getString(cursor.getColumnIndex("quo_currency"));
                stHisQuoNote = cursor.getString(cursor.getColumnIndex("quo_note"));

                // The company block comes first. Its currency argument lets the quotation's own
                // currency override the company default.
                companyDetails(stHisQuoComId, stHisQuoCurrency);
                SharedPreferences getOneTimeCall = getSharedPreferences("QuoOneTimeCall", MODE_PRIVATE);
                SharedPreferences.Editor getOneTimeeditor = getOneTimeCall.edit();
                // The one-time seed writes the client id into the selected-client file, with its
                // name left "". It then loads the items into the stored list together with their
                // subtotal, and finally writes the form values. productDetails must come before
                // quotationDetailsandGst, which turns the stored tax amounts into rates using that
                // subtotal.
                if (getOneTimeCall.getString("isFinished", "").isEmpty()) {
                    clientDetails(stHisQuoCliId);
                    SharedPreferences pref = getSharedPreferences(prefSelectedClient, MODE_PRIVATE);
                    SharedPreferences.Editor ediSCLitor = pref.edit();
                    ediSCLitor.putString("clientId", stHisQuoCliId);
                    ediSCLitor.putString("clientName", "");
                    ediSCLitor.commit();

                    productDetails(stQuoId);

                    // Set before the form values are written. onCreate's restore block and later
                    // opens test this marker.
                    getOneTimeeditor.putString("isFinished","isFinished");
                    getOneTimeeditor.commit();

                    quotationDetailsandGst(stHisQuoHeader, stHisQuoSrNumber, stHisQuoPOSONum, stHisQuoDate, stHisQuoExpiresOn,
                            stHisQuoGst_1, stHisQuoGst_2, stHisQuoGst_3, stHisQuoTGst_1, stHisQuoTGst_2, stHisQuoTGst_3, stHisQuoTotalAmnt, stHisQuoCurrency, stHisQuoNote);
                }
            }
            cursor.close();
        }
    }

    void companyDetails(String stHisQuoComId, String stHisQuoCurrency){
        // Reset first, since both builders only append.
        stCompanyAddrDetl_1 = "";
        stCompanyAddrDetl_2 = "";
        @SuppressLint("Recycle")
        Cursor cursor = invoiceDb.getCompanyDetailsByComId(stHisQuoComId);
        if (cursor!=null){
            while (cursor.moveToNext()){
                st_companyName = cursor.getString(cursor.getColumnIndex("c_name"));
                st_companyCGTID = cursor.getString(cursor.getColumnIndex("c_comgsttaxid"));

                st_companyAddrLine_1 = cursor.getString(cursor.getColumnIndex("c_addr_line_1"));
                st_companyAddrLine_2 = cursor.getString(cursor.getColumnIndex("c_addr_ine_2"));
                st_companyAddrLocality = cursor.getString(cursor.getColumnIndex("c_addr_locality"));
                st_companyAddrCity = cursor.getString(cursor.getColumnIndex("c_addr_city"));
                st_companyAddrZipcode = cursor.getString(cursor.getColumnIndex("c_addr_zipcode"));
                st_companyAddrCountry = cursor.getString(cursor.getColumnIndex("c_addr_country"));
                st_companyAddrState = cursor.getString(cursor.getColumnIndex("c_addr_state"));
                st_companyEmail = cursor.getString(cursor.getColumnIndex("c_email"));
                st_companyPhone = cursor.getString(cursor.getColumnIndex("c_phone"));
                st_companyMobile = cursor.getString(cursor.getColumnIndex("c_mobile"));
                st_companyWebsite = cursor.getString(cursor.getColumnIndex("c_website"));

                // A null or empty blob leaves cbyteLogo null, and the logo view then keeps its
                // layout visibility.
                if (cursor.getBlob(cursor.getColumnIndex("c_logo")) != null){
                    if (cursor.getBlob(cursor.getColumnIndex("c_logo")).length != 0){
                        cbyteLogo = cursor.getBlob(cursor.getColumnIndex("c_logo"));
                    }else {
                        cbyteLogo = null;
                    }
                }else {
                    cbyteLogo = null;
                }

                /*---------------add currency here-------------------*/
                if (stHisQuoCurrency.isEmpty()){
                    st_companyCurrency = cursor.getString(cursor.getColumnIndex("c_currency"));
                }else {
                    st_companyCurrency = stHisQuoCurrency;
                }
                /*---------------------------------------------------*/
                if (cbyteLogo != null) {
                    avlClogo.setVisibility(View.VISIBLE);
                    imageBitmap = BitmapFactory.decodeByteArray(cbyteLogo, 0, cbyteLogo.length);
                    avlClogo.setImageBitmap(imageBitmap);
                }
                if (!st_companyName.isEmpty()){
                    comDetalsLine_1.setVisibility(View.VISIBLE);
                    comDetalsLine_1.setText(st_companyName);
                }
                // The tax id line appears only when the id is non-empty, not "0", and a country is
                // set. The label is "Gst No." when the country name is "ind" or starts with "india"
                // in any case, and "Tax No." otherwise.
                if (!st_companyCGTID.isEmpty() && !st_companyCGTID.equals("0") && !st_companyAddrCountry.isEmpty()){
                    if(st_companyAddrCountry.toLowerCase().matches("ind(ia.*)?")){
                        comDetalsLine_5.setVisibility(View.VISIBLE);
                        comDetalsLine_5.setText("Gst No. : " + st_companyCGTID);
                    }else {
                        comDetalsLine_5.setVisibility(View.VISIBLE);
                        comDetalsLine_5.setText("Tax No. : " + st_companyCGTID);
                    }
                }
                // Only the first part of each address line switches its view to visible. The parts
                // after it only replace the text.
                if (!st_companyAddrLine_1.isEmpty()){
                    comDetalsLine_2.setVisibility(View.VISIBLE);
                    stCompanyAddrDetl_1 = stCompanyAddrDetl_1 + st_companyAddrLine_1.trim();
                    comDetalsLine_2.setText(st_companyAddrLine_1);
                }
                if (!st_companyAddrLine_2.isEmpty()){
                    stCompanyAddrDetl_1 = stCompanyAddrDetl_1 + ", " + st_companyAddrLine_2.trim();
                    comDetalsLine_2.setText(stCompanyAddrDetl_1);
                }
                if (!st_companyAddrLocality.isEmpty()){
                    stCompanyAddrDetl_1 = stCompanyAddrDetl_1 + ", " + st_companyAddrLocality.trim();
                    comDetalsLine_2.setText(stCompanyAddrDetl_1);
                }
                if (!st_companyAddrCity.isEmpty()){
                    comDetalsLine_3.setVisibility(View.VISIBLE);
                    stCompanyAddrDetl_2 = stCompanyAddrDetl_2 + st_companyAddrCity.trim();
                    comDetalsLine_3.setText(stCompanyAddrDetl_2);
                }
                if (!st_companyAddrState.isEmpty()){
                    stCompanyAddrDetl_2 = stCompanyAddrDetl_2 + ", " + st_companyAddrState.trim();
                    comDetalsLine_3.setText(stCompanyAddrDetl_2);
                }
                if (!st_companyAddrZipcode.isEmpty()){
                    stCompanyAddrDetl_2 = stCompanyAddrDetl_2 + " - " + st_companyAddrZipcode.trim();
                    comDetalsLine_3.setText(stCompanyAddrDetl_2);
                }
                // The mobile number is shown with a "Mobile : " prefix. The email and website each
                // get a view of their own.
                if (!st_companyMobile.isEmpty()) {
                    comDetalsLine_4.setVisibility(View.VISIBLE);
                    comDetalsLine_4.setText("Mobile : " + st_companyMobile);
                }
                if (!st_companyEmail.isEmpty()){
                    comDetalsLine_6.setVisibility(View.VISIBLE);
                    comDetalsLine_6.setText(st_companyEmail);
                }
                if (!st_companyWebsite.isEmpty()){
                    comDetalsLine_7.setVisibility(View.VISIBLE);
                    comDetalsLine_7.setText(st_companyWebsite);
                }
            }
            cursor.close();
        }
    }

    /**
     * Same pattern as companyDetails, for the client block. The contact name is the first name, a
     * space, then the last name, so first A and last B give "A B". Address lines join with ", "
     * and the zip follows " - ".
     */
    private void clientDetails(String stSelectedCliId){
        // Reset so that a second call, for the same client or another, rebuilds the lines instead
        // of appending to old text.
        stClienFLname = "";
        stClienAddrDetl_1 = "";
        stClienAddrDetl_2 = "";
        @SuppressLint("Recycle") Cursor cursor = invoiceDb.getSingleClientDetailsById(stSelectedCliId);
        if (cursor!=null){
            while (cursor.moveToNext()){
                st_db_addCliComCusNm = cursor.getString(cursor.getColumnIndex("c_name"));
                if (cursor.getString(17) != null) {
                    st_db_addCliGstTaxNo = cursor.getString(cursor.getColumnIndex("c_comgsttaxid"));
                }
                st_db_addCliCntEmail = cursor.getString(cursor.getColumnIndex("c_email"));
                st_db_addCliCntPhone = cursor.getString(cursor.getColumnIndex("c_phone"));
                st_db_addCliCntMobile = cursor.getString(cursor.getColumnIndex("c_mobile"));
                st_db_addCliCntFname = cursor.getString(cursor.getColumnIndex("c_fname"));
                st_db_addCliCntLname = cursor.getString(cursor.getColumnIndex("c_lname"));

                st_db_addCliAddrLine_1 = cursor.getString(cursor.getColumnIndex("c_addr_line_1"));
                st_db_addCliAddrLine_2 = cursor.getString(cursor.getColumnIndex("c_addr_ine_2"));
                st_db_addCliAddrLocality = cursor.getString(cursor.getColumnIndex("c_addr_locality"));
                st_db_addCliAddrCity = cursor.getString(cursor.getColumnIndex("c_addr_city"));
                st_db_addCliAddrZipcode = cursor.getString(cursor.getColumnIndex("c_addr_zipcode"));
                st_db_addCliAddrCountry = cursor.getString(cursor.getColumnIndex("c_addr_country"));
                st_db_addCliAddrState = cursor.getString(cursor.getColumnIndex("c_addr_state"));

                st_db_addCliWebsite = cursor.getString(cursor.getColumnIndex("c_website"));

                if (!st_db_addCliComCusNm.isEmpty()){
                    clientLine_1.setText(st_db_addCliComCusNm);
                }
                // Same tax-line rule as the company block, shown in clientLine_7.
                if (!st_db_addCliGstTaxNo.isEmpty() && !st_db_addCliGstTaxNo.equals("0") && !st_db_addCliAddrCountry.isEmpty()){
                    if(st_db_addCliAddrCountry.toLowerCase().matches("ind(ia.*)?")){
                        clientLine_7.setVisibility(View.VISIBLE);
                        clientLine_7.setText("Gst No. : "+st_db_addCliGstTaxNo);
                    }else {
                        clientLine_7.setVisibility(View.VISIBLE);
                        clientLine_7.setText("Tax No. : "+st_db_addCliGstTaxNo);
                    }
                }
                if (!st_db_addCliCntFname.isEmpty()){
                    clientLine_2.setVisibility(View.VISIBLE);
                    stClienFLname = stClienFLname + st_db_addCliCntFname;
                    clientLine_2.setText(stClienFLname);
                }
                if (!st_db_addCliCntLname.isEmpty()){
                    stClienFLname = stClienFLname + " " + st_db_addCliCntLname;
                    clientLine_2.setText(stClienFLname);
                }
                if (!st_db_addCliAddrLine_1.isEmpty()){
                    stClienAddrDetl_1 = stClienAddrDetl_1 + st_db_addCliAddrLine_1;
                    clientLine_3.setVisibility(View.VISIBLE);
                    clientLine_3.setText(stClienAddrDetl_1);
                }
                if (!st_db_addCliAddrLine_2.isEmpty()){
                    stClienAddrDetl_1 = stClienAddrDetl_1 +", "+ st_db_addCliAddrLine_2;
                    clientLine_3.setText(stClienAddrDetl_1);
                }
                if (!st_db_addCliAddrLocality.isEmpty()) {
                    stClienAddrDetl_1 = stClienAddrDetl_1 + ", " + st_db_addCliAddrLocality;
                    clientLine_3.setText(stClienAddrDetl_1);
                }
                if (!st_db_addCliAddrCity.isEmpty()){
                    clientLine_4.setVisibility(View.VISIBLE);
                    stClienAddrDetl_2 = stClienAddrDetl_2 + st_db_addCliAddrCity;
                    clientLine_4.setText(stClienAddrDetl_2);
                }
                if (!st_db_addCliAddrState.isEmpty()){
                    stClienAddrDetl_2 = stClienAddrDetl_2 + ", " + st_db_addCliAddrState;
                    clientLine_4.setText(stClienAddrDetl_2);
                }
                if (!st_db_addCliAddrZipcode.isEmpty()){
                    stClienAddrDetl_2 = stClienAddrDetl_2 + " - " + st_db_addCliAddrZipcode;
                    clientLine_4.setText(stClienAddrDetl_2);
                }
                if (!st_db_addCliCntMobile.isEmpty()){
                    clientLine_5.setVisibility(View.VISIBLE);
                    clientLine_5.setText("Mobile : "+st_db_addCliCntMobile);
                }
                if (!st_db_addCliCntEmail.isEmpty()){
                    clientLine_6.setVisibility(View.VISIBLE);
                    clientLine_6.setText(st_db_addCliCntEmail);
                }
                if (!st_db_addCliWebsite.isEmpty()){
                    clientLine_8.setVisibility(View.VISIBLE);
                    clientLine_8.setText(st_db_addCliWebsite);
                }
            }
            cursor.close();
        }
    }

    /**
     * Loads the quotation's item rows, appends each to the stored list, and sums quantity × price
     * into subtTPrice, showing the running subtotal after each counted row.
     */
    private void productDetails(String stQuoId){
        subtTPrice = 0.00;
        SQLiteDatabase db = invoiceDb.getWritableDatabase();
        // The count covers the whole quo_product_history table, not just this quotation. It only
        // decides whether to query at all.
        String selectQuery = "SELECT count(*) FROM quo_product_history ";
        Cursor mcursor = db.rawQuery(selectQuery, null);
        int pCountRow = 0;
        if (mcursor != null) {
            mcursor.moveToFirst();
            pCountRow = mcursor.getInt(0);
            mcursor.close();
        }
        if (pCountRow > 0) {
            pQuoArrayList = new ArrayList<>(invoiceDb.getAllQuotationProduct(stQuoId));
            for (QuoProductItem row : pQuoArrayList) {
                // Each row is appended to the stored list through addQuotationData, as a
                // NewQuoItem with name, description, quantity and price.
                newQuoItemPreference.addQuotationData(this, new NewQuoItem(row.getQuoProductName(), row.getQuoProductDescription(), row.getQuoProductQyantity(), row.getQuoProductPrice()));
                /*------------add amount & quantity------------*/
                if (!row.getQuoProductQyantity().replaceAll("[^.0-9]", "").isEmpty() && !row.getQuoProductPrice().replaceAll("[^.0-9]", "").isEmpty()){
                    subtTPrice = subtTPrice + (Double.parseDouble(row.getQuoProductQyantity().replaceAll("[^.0-9]", ""))*Double.parseDouble(row.getQuoProductPrice().replaceAll("[^.0-9]", "")));
                    subtotalPrice.setText(round(subtTPrice,2)+"");
                }
            }
        }
    }

    /**
     * Writes the stored quotation into the form and into QuoUQuoGstDetails, skipping empty values
     * so those fields keep their layout defaults. Stored tax values are amounts, so each rate is
     * derived as amount × 100 / subtotal. Example: amount 180 on a subtotal of 1000 gives 18.0.
     * With no items stored yet (they come with the sync), the subtotal is the stored total less
     * its taxes.
     */
    private void quotationDetailsandGst(String headers, String nums, String posoNum,
                                        String dates, String expirison, String gst1Name,
                                        String gst2Name, String gst3Name, String tGst1, String tGst2,
                                        String tGst3, String tamount, String currency, String note){
        // Each non-empty value goes both into its field and into the form draft, so the restore
        // block and the save see the same values.
        SharedPreferences sharedPreferences = getSharedPreferences(prefGstDetails, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        if (!headers.isEmpty()) {
            hdrEstQuo.setText(headers);
            editor.putString("quoHeader",headers);
        }
        if (!nums.isEmpty()){
            quoSrNumber.setText(nums);
            editor.putString("quoSrNum",nums);
        }

        if (!posoNum.isEmpty()) {
            quoPoSoNum.setText(posoNum);
            editor.putString("quoPoSo",posoNum);
        }
        if (!dates.isEmpty()){
            quoDate.setText(dates);
            editor.putString("quoDate",dates);
        }
        if (!expirison.isEmpty()) {
            quoExpireson.setText(expirison);
            editor.putString("quoExpireson",expirison);
        }
        // For example, a stored total of 1180 with one tax of 180 gives a subtotal of 1000, and
        // that tax's rate becomes 18.0.
        if (subtTPrice == 0 && !tamount.isEmpty()) {
            subtTPrice = Double.parseDouble(tamount);
            for (String tax : new String[]{tGst1, tGst2, tGst3}) {
                if (!tax.isEmpty()) subtTPrice -= Double.parseDouble(tax);
            }
        }
        if (!tGst1.isEmpty()) {
            // The rate is not rounded: 100 on a subtotal of 750 puts 13.333333333333334 into the
            // field and the draft. The restore block later shows it rounded to 13.33.
            Double mPercent = (Double.parseDouble(tGst1)) * 100.00 / subtTPrice;
            gstTax_1.setText(tGst1+"");
            edGstTax_1.setText(mPercent+"");
            edGstTaxHdr_1.setText(gst1Name);
            editor.putString("gstTax_1",gst1Name);
            editor.putString("gstTax_Value_1",mPercent+"");
        }
        if (!tGst2.isEmpty()) {
            Double mPercent = (Double.parseDouble(tGst2)) * 100.00 / subtTPrice;
            gstTax_2.setText(tGst2+"");
            edGstTax_2.setText(mPercent+ "");
            edGstTaxHdr_2.setText(gst2Name);
            editor.putString("gstTax_2",gst2Name);
            editor.putString("gstTax_Value_2",mPercent+"");
        }
        if (!tGst3.isEmpty()) {
            Double mPercent = (Double.parseDouble(tGst3)) * 100.00 / subtTPrice;
            gstTax_3.setText(tGst3+"");
            edGstTax_3.setText(mPercent+"");
            edGstTaxHdr_3.setText(gst3Name);
            editor.putString("gstTax_3",gst3Name);
            editor.putString("gstTax_Value_3",mPercent+"");
        }
        // The currency goes only to the draft. The spinner picks it up through st_companyCurrency.
        if (!currency.isEmpty()){
            editor.putString("quoCurrency",currency);
        }
        if (!note.isEmpty()) {
            editor.putString("quoNote",note);
            edQuotationNote.setText(note);
            edQuotationNote.setSelection(edQuotationNote.getText().length());
        }
        // The stored total is shown rounded to two places. The draft editor is committed here.
        if (!tamount.isEmpty()) {
            totalPrice.setText(round(Double.parseDouble(tamount), 2) + "");
            editor.commit();
        }
    }

    /**
     * Opens the product picker under the button. It lists the company's products, a search box
     * filters them, and a create button adds a blank row named after the search text.
     */
    @SuppressLint({"SetTextI18n", "RestrictedApi"})
    private PopupWindow selectProductPopup(Context context, Button button) {
        final PopupWindow popupWindow = new PopupWindow(context);
        @SuppressLint("InflateParams") final View popupView = View.inflate(context, R.layout.new_common_product_popup, null);
        popupWindow.setContentView(popupView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        // The popup's top is placed 10 px below the anchor's bottom edge on screen. An anchor at y
        // 200 with height 48 puts it at y 258.
        Rect anchorLoc = locateView(button);
        popupWindow.setAnimationStyle(R.style.Animation);
        // Shown only while the activity isn't finishing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    UpdateQuotation.this
                            .runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing()){
                                        popupWindow.showAtLocation(popupView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, anchorLoc.bottom + 10);
                                    }
                                }
                            });
                }
            }
        });

        @SuppressLint({"NewApi", "LocalSuppress", "UseCompatTextViewDrawableApis"})
        Drawable draSearch = AppCompatResources.getDrawable(this, R.drawable.ic_search_2);
        searchItem = popupView.findViewById(R.id.search_item);
        searchItem.setCompoundDrawablesWithIntrinsicBounds(draSearch, null, null, null);
        createNewItem = popupView.findViewById(R.id.create_new_item);
        pRecyclerView = popupView.findViewById(R.id.recycler_view);

        createNewItem.setCompoundDrawablesWithIntrinsicBounds(draItem, null, null, null);

        pRecyclerView.setHasFixedSize(true);
        pLayoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        pRecyclerView.setLayoutManager(pLayoutManager);

        // The count covers every product row of every company. With none at all, the search box
        // hides and only the create button remains.
        SQLiteDatabase db = invoiceDb.getWritableDatabase();
        String selectQuery = "SELECT count(*) FROM inv_manage_product ";
        Cursor mcursor = db.rawQuery(selectQuery, null);
        int pCountRow = 0;
        if (mcursor != null) {
            mcursor.moveToFirst();
            pCountRow = mcursor.getInt(0);
            mcursor.close();
        }
        if (pCountRow > 0) {
            // The listed products are scoped to the stored quotation's company.
            productArrayList = new ArrayList<>(invoiceDb.getAllProduct(stHisQuoComId));
            pAdapter = productPicker(productArrayList);
            pRecyclerView.setAdapter(pAdapter);
            searchItem.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence cs, int start, int before, int count) {
                    // The adapter must implement Filterable. The typed text is passed to its
                    // filter on each change.
                    if (pAdapter != null) {
                        ((Filterable) pAdapter).getFilter().filter(cs);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (pAdapter != null) {
                        // The create button shows when the search is empty or the adapter holds no
                        // item, and hides while items remain.
                        if (!TextUtils.isEmpty(s)) {
                            if (pAdapter.getItemCount() > 0) {
                                createNewItem.setVisibility(View.GONE);
                            } else {
                                createNewItem.setVisibility(View.VISIBLE);
                            }
                        } else {
                            createNewItem.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        } else {
            searchItem.setVisibility(View.GONE);
        }

        createNewItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new row gets the search text as its name, with empty description, quantity
                // and price. It is added both to the stored list and at the end of the visible
                // list, which then scrolls to it.
                popupWindow.dismiss();
                createNewItem.setVisibility(View.GONE);
                addItem.setVisibility(View.VISIBLE);
                position = nQuoArrayList.size();
                newQuoItemPreference.addQuotationData(UpdateQuotation.this, new NewQuoItem(searchItem.getText().toString().trim(),"","",""));
                nQuoArrayList.add(position, new NewQuoItem(searchItem.getText().toString().trim(), "", "", ""));
                nQuoAdapter.notifyItemInserted(position);
                nRecyclerView.scrollToPosition(position);

            }
        });

        // Any dismissal, the create button's included, shows the add button again.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow.dismiss();
                addItem.setVisibility(View.VISIBLE);
            }
        });
        return popupWindow;
    }

    /**
     * Client picker: the company's clients with a search filter, and a create button that opens
     * the add-client form prefilled with the search text. The popup appears 100 ms after the call.
     */
    @SuppressLint({"InflateParams", "RestrictedApi"})
    private PopupWindow selectClientPopup(Context context, LinearLayoutCompat button) {
        final PopupWindow popupWindow = new PopupWindow(context);
        final View popupView = View.inflate(context, R.layout.new_common_client_popup, null);
        popupWindow.setContentView(popupView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        Rect anchorLoc = locateView(button);
        popupWindow.setAnimationStyle(R.style.Animation);

        new Handler().postDelayed((new Runnable() {
            public void run() {
                UpdateQuotation.this
                        .runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing()) {
                                    popupWindow.showAtLocation(popupView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, anchorLoc.bottom+10);
                                }
                            }
                        });
            }
        }), 100L);

        createNewClient = popupView.findViewById(R.id.create_new_client);
        @SuppressLint({"NewApi", "UseCompatTextViewDrawableApis"})
        Drawable draSearch = AppCompatResources.getDrawable(this, R.drawable.ic_search_2);
        searchItem = popupView.findViewById(R.id.search_item);
        searchItem.setCompoundDrawablesWithIntrinsicBounds(draSearch, null, null, null);
        cRecyclerView = popupView.findViewById(R.id.recycler_view);

        createNewClient.setCompoundDrawablesWithIntrinsicBounds(draItem, null, null, null);

        cRecyclerView.setHasFixedSize(true);
        cLayoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        cRecyclerView.setLayoutManager(cLayoutManager);
        SQLiteDatabase db = invoiceDb.getWritableDatabase();
        String selectQuery = "SELECT count(*) FROM inv_manage_client ";
        Cursor mcursor = db.rawQuery(selectQuery, null);
        int pCountRow = 0;
        if (mcursor != null) {
            mcursor.moveToFirst();
            pCountRow = mcursor.getInt(0);
            mcursor.close();
        }
        if (pCountRow > 0) {
            // Scoped to the stored quotation's company. As with products, the count covers the
            // whole table and only gates the query.
            clientArrayList = new ArrayList<>(invoiceDb.getAllClient(stHisQuoComId));
            cAdapter = clientPicker(clientArrayList);
            cRecyclerView.setAdapter(cAdapter);
            searchItem.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence cs, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence cs, int start, int before, int count) {
                    if (cAdapter != null) {
                        ((Filterable) cAdapter).getFilter().filter(cs);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (cAdapter != null) {
                        if (!TextUtils.isEmpty(s)) {
                            if (cAdapter.getItemCount() > 0) {
                                createNewClient.setVisibility(View.GONE);
                            } else {
                                createNewClient.setVisibility(View.VISIBLE);
                            }
                        } else {
                            createNewClient.setVisibility(View.VISIBLE);
                        }
                    }
                }

            });
        } else {
            searchItem.setVisibility(View.GONE);
        }

        createNewClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search text becomes the new client's name in the add-client form.
                popupWindow.dismiss();
                createNewClient.setVisibility(View.GONE);
                addtClientPopup(context, createNewClient, searchItem.getText().toString().trim());
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow.dismiss();
            }
        });
        return popupWindow;
    }

    /**
     * Add-client form. It validates the name and country, rejects a name already in the local
     * client table, and otherwise closes and posts the client through addClientDetails.
     */
    @SuppressLint("SetTextI18n")
    private PopupWindow addtClientPopup(final Context context, Button button, String searchitem) {

        final PopupWindow popupWindow = new PopupWindow(context);
        final View popupView = View.inflate(context, R.layout.new_add_client_popup, null);
        popupWindow.setContentView(popupView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        Rect anchorLoc = locateView(button);
        popupWindow.setAnimationStyle(R.style.Animation);
        /*----------------add client code------------------------------*/
        relAddClient = popupView.findViewById(R.id.rel_add_client);
        addCliComCusNm = popupView.findViewById(R.id.add_cli_com_cusnm);
        addCliTaxNo = popupView.findViewById(R.id.add_cli_tax_no);
        addCliCntEmail = popupView.findViewById(R.id.add_cli_cnt_email);
        addCliCntPhone = popupView.findViewById(R.id.add_cli_cnt_phone);
        addCliCntMobile = popupView.findViewById(R.id.add_cli_cnt_mobile);
        addCliCntFname = popupView.findViewById(R.id.add_cli_cnt_fname);
        addCliCntLname = popupView.findViewById(R.id.add_cli_cnt_lname);
        addCliAddrLine_1 = popupView.findViewById(R.id.add_cli_addr_line_1);
        addCliAddrLine_2 = popupView.findViewById(R.id.add_cli_addr_line_2);
        addCliAddrLocality = popupView.findViewById(R.id.add_cli_addr_locality);
        addCliAddrCity = popupView.findViewById(R.id.add_cli_addr_city);
        addCliAddrZipcode = popupView.findViewById(R.id.add_cli_addr_zipcode);
        addCliAddrCountry = popupView.findViewById(R.id.add_cli_addr_country);
        addCliAddrState = popupView.findViewById(R.id.add_cli_addr_state);
        addCliWebsite = popupView.findViewById(R.id.add_cli_website);
        submitClient = popupView.findViewById(R.id.submit_client);
        // Prefills the name and marks it as required in its hint.
        addCliComCusNm.setText(searchitem);
        showEditTextsAsMandatory(addCliComCusNm);
        /*--------spinner select country---*/
        selectCountry = popupView.findViewById(R.id.select_country);
        selectCountry.setTitle("");
        selectCountry.setPositiveButton("OK");
        spinnerCountoryList = new ArrayList<>();
        // Country names come from the device's locales, in the device language. Each name appears
        // once, in locale order, and "Select Country" is appended last as the hint that getCount
        // hides.
        Locale[] availableLocales = Locale.getAvailableLocales();
        for (Locale myLocale : availableLocales) {
            String countryDisplayName = myLocale.getDisplayCountry();
            if (countryDisplayName.length() > 0) {
                if (!spinnerCountoryList.contains(countryDisplayName)) {
                    spinnerCountoryList.add(countryDisplayName);
                }
            }
        }
        spinnerCountoryList.add("Select Country");
        listsizeCountory = spinnerCountoryList.size() - 1;
        ArrayAdapter<String> acountry = new ArrayAdapter<String>(this, R.layout.spinner_item_4, spinnerCountoryList) {
            public int getCount() {
                return (listsizeCountory);
            }
        };
        selectCountry.setAdapter(acountry);
        // Starts on the hint, so st_selectedCountry changes only when a real country is chosen.
        selectCountry.setSelection(listsizeCountory);
        selectCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                selectCountry.isSpinnerDialogOpen = false;
                if (!selectCountry.getSelectedItem().toString().equals("Select Country")) {
                    st_selectedCountry = selectCountry.getSelectedItem().toString().trim();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                selectCountry.isSpinnerDialogOpen = false;
            }
        });

        submitClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /*----------------get Value------------------*/
                st_addCliComCusNm = addCliComCusNm.getText().toString().trim();
                st_addCliTaxNo = addCliTaxNo.getText().toString().trim();
                st_addCliCntEmail = addCliCntEmail.getText().toString().trim();
                st_addCliCntPhone = addCliCntPhone.getText().toString().trim();
                st_addCliCntMobile = addCliCntMobile.getText().toString().trim();

                st_addCliCntFname = addCliCntFname.getText().toString().trim();
                st_addCliCntLname = addCliCntLname.getText().toString().trim();
                st_addCliAddrLine_1 = addCliAddrLine_1.getText().toString().trim();
                st_addCliAddrLine_2 = addCliAddrLine_2.getText().toString().trim();
                st_addCliAddrLocality = addCliAddrLocality.getText().toString().trim();

                st_addCliAddrCity = addCliAddrCity.getText().toString().trim();
                st_addCliAddrZipcode = addCliAddrZipcode.getText().toString().trim();
                st_addCliAddrCountry = st_selectedCountry;
                st_addCliAddrState = addCliAddrState.getText().toString().trim();
                st_addCliWebsite = addCliWebsite.getText().toString().trim();
                // The name is checked before the country. Each failure shows a snackbar and
                // focuses its field.
                if (st_addCliComCusNm.equals("")) {
                    Snackbar.make(relAddClient, "Company/Customer Name Field is Blank.", Snackbar.LENGTH_LONG).show();
                    addCliComCusNm.setCursorVisible(true);
                    addCliComCusNm.requestFocus();
                } else if (st_addCliAddrCountry.equals("")) {
                    Snackbar.make(relAddClient, "Country is not selected.", Snackbar.LENGTH_LONG).show();
                    selectCountry.setFocusable(false);
                    selectCountry.setFocusableInTouchMode(true);
                    selectCountry.requestFocus();
                } else {
                    /*--------check company name duplicacy, then save the client--------*/
                    SQLiteDatabase db = invoiceDb.getWritableDatabase();
                    // Matches c_name exactly across the whole client table. sqlEscapeString quotes
                    // the name, so A'B is sent as 'A''B'.
                    String selectQuery = "SELECT * FROM inv_manage_client WHERE c_name = " + DatabaseUtils.sqlEscapeString(st_addCliComCusNm);
                    Cursor mcursor = db.rawQuery(selectQuery, null);
                    if (mcursor.getCount() > 0) {
                        Snackbar.make(relAddClient, "This name of client already added!", Snackbar.LENGTH_LONG).show();
                    } else {
                        // Only a new name closes the form and posts it. A duplicate shows a
                        // snackbar and keeps the form open.
                        popupWindow.dismiss();
                        addClientDetails();
                    }
                    mcursor.close();
                }
            }
        });
        // The form appears 100 ms after the call, at the anchor's bottom edge, and only while the
        // activity isn't finishing.
        new Handler().postDelayed((new Runnable() {
            public void run() {
                UpdateQuotation.this
                        .runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing()){
                                    popupWindow.showAtLocation(popupView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, anchorLoc.bottom);
                                }
                            }
                        });
            }
        }), 100L);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow.dismiss();
            }
        });
        return popupWindow;
    }

    /**
     * Posts the client under the stored quotation's company. On success the server's echo is
     * stored locally and the new client becomes the chosen one.
     */
    private void addClientDetails(){
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppUrl.Base_Url + AppUrl.Api + AppUrl.Register_Client_Api,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        JSONObject jsonObject = new JSONParserVolley(response).JSONParseVolley();
                        try {
                            // A reply without an error key counts as a failure. The alert then
                            // shows msg if present, else an empty message.
                            String res = "";
                            if (jsonObject.has("error")) {
                                res = jsonObject.getString("error");
                            }
                            // error "false" with msg "Sorry ! Already added!" only shows that text
                            // in a snackbar; nothing is stored.
                            if (res.equals("false")) {
                                String msg = jsonObject.getString("msg");
                                if (msg.equals("Sorry ! Already added!")) {
                                    Snackbar.make(relMain,msg, Snackbar.LENGTH_LONG).show();
                                } else {
                                    // The local row takes the server's values and id, and the id
                                    // must parse as an int. The company id comes from the stored
                                    // quotation.
                                    st_addCliId = jsonObject.getString("id");
                                    st_addCliComId = stHisQuoComId;
                                    st_addCliComCusNm = jsonObject.getString("c_name");
                                    st_addCliTaxNo = jsonObject.getString("c_taxid");
                                    st_addCliCntEmail = jsonObject.getString("c_email");
                                    st_addCliCntPhone = jsonObject.getString("c_phone");
                                    st_addCliCntMobile = jsonObject.getString("c_mobile");
                                    st_addCliCntFname = jsonObject.getString("c_fname");
                                    st_addCliCntLname = jsonObject.getString("c_lname");
                                    st_addCliAddrLine_1 = jsonObject.getString("c_addr_line_1");
                                    st_addCliAddrLine_2 = jsonObject.getString("c_addr_line_2");
                                    st_addCliAddrLocality = jsonObject.getString("c_addr_locality");
                                    st_addCliAddrCity = jsonObject.getString("c_addr_city");
                                    st_addCliAddrZipcode = jsonObject.getString("c_addr_zip");
                                    st_addCliAddrCountry = jsonObject.getString("c_addr_country");
                                    st_addCliAddrState = jsonObject.getString("c_addr_state");
                                    st_addCliWebsite = jsonObject.getString("c_website");

                                    invoiceDb.addClient(new ClientItem(Integer.parseInt(st_addCliId), st_addCliComId, st_addCliComCusNm
                                            , st_addCliTaxNo, st_addCliCntEmail, st_addCliCntPhone, st_addCliCntMobile, st_addCliCntFname, st_addCliCntLname, st_addCliAddrLine_1
                                            , st_addCliAddrLine_2, st_addCliAddrLocality, st_addCliAddrCity, st_addCliAddrZipcode, st_addCliAddrCountry
                                            , st_addCliAddrState, st_addCliWebsite, "0"));
                                    // Looks the client up by the echoed name to read back the id
                                    // just stored.
                                    autoselectClientDetails(st_addCliComCusNm);
                                }
                            } else {
                                String resmsg = res;
                                if (jsonObject.has("msg")) {
                                    resmsg = jsonObject.getString("msg");
                                }
                                AlertDialog.Builder builder = new AlertDialog.Builder(UpdateQuotation.this);
                                builder.setCancelable(false);
                                builder.setMessage(resmsg);
                                builder.setPositiveButton(
                                        "Ok",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(UpdateQuotation.this);
                builder.setCancelable(false);
                builder.setMessage(R.string.conn_data);
                builder.setPositiveButton(
                        "Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // c_id carries the company id. The other values are the ones captured from the
                // form at submit.
                params.put("c_id", stHisQuoComId);
                params.put("c_name", st_addCliComCusNm);
                params.put("c_taxid", st_addCliTaxNo);
                params.put("c_email", st_addCliCntEmail);
                params.put("c_phone", st_addCliCntPhone);
                params.put("c_mobile", st_addCliCntMobile);
                params.put("c_fname", st_addCliCntFname);
                params.put("c_lname", st_addCliCntLname);
                params.put("c_addr_line_1", st_addCliAddrLine_1);
                params.put("c_addr_line_2", st_addCliAddrLine_2);
                params.put("c_addr_locality", st_addCliAddrLocality);
                params.put("c_addr_city", st_addCliAddrCity);
                params.put("c_addr_zip", st_addCliAddrZipcode);
                params.put("c_addr_country", st_addCliAddrCountry);
                params.put("c_addr_state", st_addCliAddrState);
                params.put("c_website", st_addCliWebsite);
                return params;
            }
        };
        getRequestQueue().add(stringRequest);
    }

    /**
     * Stores the client found by name as the chosen client and restarts the screen. The new
     * onCreate then reads it from the draft file and redraws the client block.
     */
    private void autoselectClientDetails(String clientName) {
        @SuppressLint("Recycle") Cursor cursor = invoiceDb.getSingleClientDetailsByName(clientName);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                SharedPreferences pref = getSharedPreferences(prefSelectedClient, MODE_PRIVATE);
                SharedPreferences.Editor ediSCLitor = pref.edit();
                // Committed before the restart, so the new instance reads the id and name.
                ediSCLitor.putString("clientId", cursor.getString(cursor.getColumnIndex("id")));
                ediSCLitor.putString("clientName", cursor.getString(cursor.getColumnIndex("c_name")));
                ediSCLitor.commit();
                // The restart carries no extras; the quotation id comes from PrefQuotationDetails.
                startActivity(new Intent(UpdateQuotation.this, getClass()));
                overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
            }
            cursor.close();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers and drops the reference, so a later getRequestQueue call
        // builds a new queue.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    /*---------------------option menu click--------------------*/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates menu_invoice; its saveandcontinue entry is handled below.
        getMenuInflater().inflate(R.menu.menu_invoice, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up opens ManageQuotation instead of the parent screen. The drafts are not cleared.
        if (id == android.R.id.home) {
            startActivity(new Intent(getBaseContext(), ManageQuotation.class));
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
        // The menu's save entry presses the save button, so both entries take the same path.
        if (id == R.id.saveandcontinue) {
            bttnSaveAndContinue.performClick();
        }
        return super.onOptionsItemSelected(item);
    }

    /*-----------------method for change date format-------------------------*/
    @SuppressLint({"NonConstantResourceId", "SimpleDateFormat"})
    private PopupWindow selectDateFormat(Context context, TextView anchorview) {
        // Offers six date formats. Each choice reparses both date fields with the format currently
        // saved, rewrites them in the new format, and saves the new format and both dates. With no
        // format saved, the texts are in the pickers' default dd/MM/yyyy and are parsed with it.
        // (They went through the Date(String) parser, which reads them month first, swapping day
        // and month, and throws on an empty date.)
        final PopupWindow dateTimeFormat = new PopupWindow(context);
        final View popupView = View.inflate(context, R.layout.date_format, null);
        dateTimeFormat.setContentView(popupView);
        dateTimeFormat.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        dateTimeFormat.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        dateTimeFormat.setTouchable(true);
        dateTimeFormat.setFocusable(true);
        dateTimeFormat.setOutsideTouchable(false);
        // The popup shows at the top right, 10 px below the anchor, after 100 ms.
        Rect anchorLoc = locateView(anchorview);
        dateTimeFormat.setAnimationStyle(R.style.Animation);
        new Handler().postDelayed((new Runnable() {
            public void run() {
                UpdateQuotation.this
                        .runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing()){
                                    dateTimeFormat.showAtLocation(popupView, Gravity.TOP | Gravity.RIGHT, 0, anchorLoc.bottom + 10);
                                }
                            }
                        });
            }
        }), 100L);

        // Six radio buttons, one pattern each: MM/dd/yyyy, MM-dd-yyyy, dd/MM/yyyy, dd-MM-yyyy,
        // yyyy-MM-dd and yyyy/MM/dd.
        RadioGroup rgFormat = popupView.findViewById(R.id.inv_date_format_radio_group);
        RadioButton rbFormat1 = popupView.findViewById(R.id.inv_date_format_1);
        RadioButton rbFormat2 = popupView.findViewById(R.id.inv_date_format_2);
        RadioButton rbFormat3 = popupView.findViewById(R.id.inv_date_format_3);
        RadioButton rbFormat4 = popupView.findViewById(R.id.inv_date_format_4);
        RadioButton rbFormat5 = popupView.findViewById(R.id.inv_date_format_5);
        RadioButton rbFormat6 = popupView.findViewById(R.id.inv_date_format_6);

        // The saved pattern is read at each choice, so the dates are parsed with the pattern they
        // are shown in.
        final SharedPreferences prefuEstQuoDateFormat = getSharedPreferences(prefDateFormat, MODE_PRIVATE);
        rgFormat.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // For example, with dd/MM/yyyy saved, a field showing 05/03/yyyy is read as day 5
                // of month 3. The first choice rewrites it as 03/05/yyyy, the second as
                // 03-05-yyyy, and the fourth as 05-03-yyyy.
                switch (checkedId) {
                    case R.id.inv_date_format_1:
                        String qDate1 = quoDate.getText().toString().trim();
                        String qExpires1 = quoExpireson.getText().toString().trim();
                        SimpleDateFormat outputFormat1;
                        if (!prefuEstQuoDateFormat.getString("Format", "").isEmpty()){
                            outputFormat1 = new SimpleDateFormat(prefuEstQuoDateFormat.getString("Format", "").trim());
                        } else {
                            outputFormat1 = new SimpleDateFormat("dd/MM/yyyy");
                        }
                        // inputFormatter1 holds the target pattern. Both dates are rewritten in
                        // it, and the same pattern is saved below.
                        SimpleDateFormat inputFormatter1 = new SimpleDateFormat("MM/dd/yyyy");
                        Date date1;
                        Date date2;
                        try {
                            date1 = outputFormat1.parse(qDate1.trim());
                            date2 = outputFormat1.parse(qExpires1.trim());
                            quoDate.setText(inputFormatter1.format(date1));
                            quoExpireson.setText(inputFormatter1.format(date2));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // clear() empties the format file before the new pattern is stored. The
                        // dates then go to the form draft in the new pattern.
                        SharedPreferences.Editor estQuoeditor1 = prefuEstQuoDateFormat.edit();
                        estQuoeditor1.clear();
                        estQuoeditor1.putString("Format", "MM/dd/yyyy");
                        estQuoeditor1.commit();
                        SharedPreferences sharedPreferences1 = getSharedPreferences(prefGstDetails, MODE_PRIVATE);
                        SharedPreferences.Editor editor1 = sharedPreferences1.edit();
                        editor1.putString("quoDate",quoDate.getText().toString());
                        editor1.putString("quoExpireson",quoExpireson.getText().toString());
                        editor1.commit();
                        // dismiss popup
                        dateTimeFormat.dismiss();
                        break;
                    case R.id.inv_date_format_2:
                        String qDate2 = quoDate.getText().toString().trim();
                        String qExpires2 = quoExpireson.getText().toString().trim();
                        SimpleDateFormat outputFormat2;
                        if (!prefuEstQuoDateFormat.getString("Format", "").isEmpty()){
                            outputFormat2 = new SimpleDateFormat(prefuEstQuoDateFormat.getString("Format", "").trim());
                        } else {
                            outputFormat2 = new SimpleDateFormat("dd/MM/yyyy");
                        }
                        // Second choice: MM-dd-yyyy.
                        SimpleDateFormat inputFormatter2 = new SimpleDateFormat("MM-dd-yyyy");
                        Date date3;
                        Date date4;
                        try {
                            date3 = outputFormat2.parse(qDate2.trim());
                            date4 = outputFormat2.parse(qExpires2.trim());
                            quoDate.setText(inputFormatter2.format(date3));
                            quoExpireson.setText(inputFormatter2.format(date4));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        SharedPreferences.Editor estQuoeditor2 = prefuEstQuoDateFormat.edit();
                        estQuoeditor2.clear();
                        estQuoeditor2.putString("Format", "MM-dd-yyyy");
                        estQuoeditor2.commit();
                        SharedPreferences sharedPreferences2 = getSharedPreferences(prefGstDetails, MODE_PRIVATE);
                        SharedPreferences.Editor editor2 = sharedPreferences2.edit();
                        editor2.putString("quoDate",quoDate.getText().toString());
                        editor2.putString("quoExpireson",quoExpireson.getText().toString());
                        editor2.commit();
                        // dismiss popup
                        dateTimeFormat.dismiss();
                        break;
                    case R.id.inv_date_format_3:
                        String qDate3 = quoDate.getText().toString().trim();
                        String qExpires3 = quoExpireson.getText().toString().trim();
                        SimpleDateFormat outputFormat3;
                        if (!prefuEstQuoDateFormat.getString("Format", "").isEmpty()){
                            outputFormat3 = new SimpleDateFormat(prefuEstQuoDateFormat.getString("Format", "").trim());
                        } else {
                            outputFormat3 = new SimpleDateFormat("dd/MM/yyyy");
                        }
                        // Third choice: dd/MM/yyyy, the same pattern the pickers use when no
                        // format is saved.
                        SimpleDateFormat inputFormatter3 = new SimpleDateFormat("dd/MM/yyyy");
                        Date date5;
                        Date date6;
                        try {
                            date5 = outputFormat3.parse(qDate3.trim());
                            date6 = outputFormat3.parse(qExpires3.trim());
                            quoDate.setText(inputFormatter3.format(date5));
                            quoExpireson.setText(inputFormatter3.format(date6));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        SharedPreferences.Editor estQuoeditor3 = prefuEstQuoDateFormat.edit();
                        estQuoeditor3.clear();
                        estQuoeditor3.putString("Format", "dd/MM/yyyy");
                        estQuoeditor3.commit();
                        SharedPreferences sharedPreferences3 = getSharedPreferences(prefGstDetails, MODE_PRIVATE);
                        SharedPreferences.Editor editor3 = sharedPreferences3.edit();
                        editor3.putString("quoDate",quoDate.getText().toString());
                        editor3.putString("quoExpireson",quoExpireson.getText().toString());
                        editor3.commit();
                        // dismiss popup
                        dateTimeFormat.dismiss();
                        break;
                    case R.id.inv_date_format_4:
                        String qDate4 = quoDate.getText().toString().trim();
                        String qExpires4 = quoExpireson.getText().toString().trim();
                        SimpleDateFormat outputFormat4;
                        if (!prefuEstQuoDateFormat.getString("Format", "").isEmpty()){
                            outputFormat4 = new SimpleDateFormat(prefuEstQuoDateFormat.getString("Format", "").trim());
                        } else {
                            outputFormat4 = new SimpleDateFormat("dd/MM/yyyy");
                        }
                        // Fourth choice: dd-MM-yyyy.
                        SimpleDateFormat inputFormatter4 = new SimpleDateFormat("dd-MM-yyyy");
                        Date date7;
                        Date date8;
                        try {
                            date7 = outputFormat4.parse(qDate4.trim());
                            date8 = outputFormat4.parse(qExpires4.trim());
                            quoDate.setText(inputFormatter4.format(date7));
                            quoExpireson.setText(inputFormatter4.format(date8));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        SharedPreferences.Editor estQuoeditor4 = prefuEstQuoDateFormat.edit();
                        estQuoeditor4.clear();
                        estQuoeditor4.putString("Format", "dd-MM-yyyy");
                        estQuoeditor4.commit();
                        SharedPreferences sharedPreferences4 = getSharedPreferences(prefGstDetails, MODE_PRIVATE);
                        SharedPreferences.Editor editor4 = sharedPreferences4.edit();
                        editor4.putString("quoDate",quoDate.getText().toString());
                        editor4.putString("quoExpireson",quoExpireson.getText().toString());
                        editor4.commit();
                        // dismiss popup
                        dateTimeFormat.dismiss();
                        break;
                    case R.id.inv_date_format_5:
                        String qDate5 = quoDate.getText().toString().trim();
                        String qExpires5 = quoExpireson.getText().toString().trim();
                        SimpleDateFormat outputFormat5;
                        if (!prefuEstQuoDateFormat.getString("Format", "").isEmpty()){
                            outputFormat5 = new SimpleDateFormat(prefuEstQuoDateFormat.getString("Format", "").trim());
                        } else {
                            outputFormat5 = new SimpleDateFormat("dd/MM/yyyy");
                        }
                        // Fifth choice: yyyy-MM-dd; day 5 of month 3 becomes yyyy-03-05.
                        SimpleDateFormat inputFormatter5 = new SimpleDateFormat("yyyy-MM-dd");
                        Date date9;
                        Date date10;
                        try {
                            date9 = outputFormat5.parse(qDate5.trim());
                            date10 = outputFormat5.parse(qExpires5.trim());
                            quoDate.setText(inputFormatter5.format(date9));
                            quoExpireson.setText(inputFormatter5.format(date10));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        SharedPreferences.Editor estQuoeditor5 = prefuEstQuoDateFormat.edit();
                        estQuoeditor5.clear();
                        estQuoeditor5.putString("Format", "yyyy-MM-dd");
                        estQuoeditor5.commit();
                        SharedPreferences sharedPreferences5 = getSharedPreferences(prefGstDetails, MODE_PRIVATE);
                        SharedPreferences.Editor editor5 = sharedPreferences5.edit();
                        editor5.putString("quoDate",quoDate.getText().toString());
                        editor5.putString("quoExpireson",quoExpireson.getText().toString());
                        editor5.commit();
                        // dismiss popup
                        dateTimeFormat.dismiss();
                        break;
                    case R.id.inv_date_format_6:
                        String qDate6 = quoDate.getText().toString().trim();
                        String qExpires6 = quoExpireson.getText().toString().trim();
                        SimpleDateFormat outputFormat6;
                        if (!prefuEstQuoDateFormat.getString("Format", "").isEmpty()){
                            outputFormat6 = new SimpleDateFormat(prefuEstQuoDateFormat.getString("Format", "").trim());
                        } else {
                            outputFormat6 = new SimpleDateFormat("dd/MM/yyyy");
                        }
                        // Sixth choice: yyyy/MM/dd.
                        SimpleDateFormat inputFormatter6 = new SimpleDateFormat("yyyy/MM/dd");
                        Date date11;
                        Date date12;
                        try {
                            date11 = outputFormat6.parse(qDate6.trim());
                            date12 = outputFormat6.parse(qExpires6.trim());
                            quoDate.setText(inputFormatter6.format(date11));
                            quoExpireson.setText(inputFormatter6.format(date12));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        SharedPreferences.Editor estQuoeditor6 = prefuEstQuoDateFormat.edit();
                        estQuoeditor6.clear();
                        estQuoeditor6.putString("Format", "yyyy/MM/dd");
                        estQuoeditor6.commit();
                        SharedPreferences sharedPreferences6 = getSharedPreferences(prefGstDetails, MODE_PRIVATE);
                        SharedPreferences.Editor editor6 = sharedPreferences6.edit();
                        editor6.putString("quoDate",quoDate.getText().toString());
                        editor6.putString("quoExpireson",quoExpireson.getText().toString());
                        editor6.commit();
                        // dismiss popup
                        dateTimeFormat.dismiss();
                        break;
                }
            }
        });
        dateTimeFormat.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dateTimeFormat.dismiss();
            }
        });
        return dateTimeFormat;
    }

    /**
     * Appends the text of the asterisk markup, " *", to each field's current hint. Every field
     * passed must already have a hint.
     */
    public void showEditTextsAsMandatory(EditText... editTexts) {
        for (EditText editText : editTexts) {
            String text = editText.getHint().toString();
            // Html.fromHtml with a flags argument exists from Android N; older versions use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                editText.setHint(text + Html.fromHtml("<font color=\"#ff0000\"> *</font>", Html.FROM_HTML_MODE_LEGACY));
            } else {
                editText.setHint(text + Html.fromHtml("<font color=\"#ff0000\"> *</font>"));
            }
        }
    }

    /**
     * Back opens ManageQuotation instead of finishing this screen. The drafts stay.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(getBaseContext(), ManageQuotation.class));
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * The steps NewQuotation, which extends this screen, does its own way: the item rows, the two
     * pickers, fetching the quotation's items, whether the draft files already hold the quotation,
     * and which form values a successful save clears.
     */
    RecyclerView.Adapter itemAdapter(List<NewQuoItem> items) {
        return new UnewQuoItemAdapter(this, items);
    }

    RecyclerView.Adapter productPicker(List<ProductItem> products) {
        return new UselectProductItemAdapter(this, products, products);
    }

    RecyclerView.Adapter clientPicker(List<ClientItem> clients) {
        return new UselectClientItemAdapter(this, clients, clients);
    }

    void syncQuotationItems() {
        // Passes the company and quotation ids and this class's qualified name as a string.
        // stHisQuoComId is "" if the quotation row was not found.
        appSyncData.syncEstimatesQuotationsProductData(stHisQuoComId, stQuoId, "com.talvaza.invoice.quotationmgmt.quotationhistory.activity.UpdateQuotation");
    }

    boolean draftSeeded() {
        // Returns false in this class, so onCreate's restore block depends only on the
        // QuoOneTimeCall marker.
        return false;
    }

    void clearFormValues(SharedPreferences.Editor formValues) {
        formValues.clear();
    }

    private static Rect locateView(View v) {
        // Returns the view's rectangle on screen. A 300×48 view at (20, 200) gives left 20, top
        // 200, right 320 and bottom 248. A null view, or a NullPointerException from the lookup,
        // gives null.
        int[] loc_int = new int[2];
        if (v == null) return null;
        try {
            v.getLocationOnScreen(loc_int);
        } catch (NullPointerException npe) {
            return null;
        }
        Rect location = new Rect();
        location.left = loc_int[0];
        location.top = loc_int[1];
        location.right = location.left + v.getWidth();
        location.bottom = (location.top + v.getHeight());
        return location;
    }

    /**
     * Rounds half up with Math.round after scaling by 10^places. Binary doubles can tip the
     * result: round(2.345, 2) scales to 234.49999999999997 and returns 2.34, while round(1180.0,
     * 2) returns 1180.0. Negative places throw IllegalArgumentException. Results hold only while
     * value × 10^places fits in a long.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;

    }
}
