/*
 * Edits one stored invoice. It loads the invoice, its company, its client and its items from the
 * local SQLite database, and lets the user change the client, items, dates, tax rows, note and
 * currency. It then posts the result to the server and rewrites the local rows from the server's
 * reply. Every edit is mirrored into SharedPreferences draft files: InvGstDetails,
 * ManageInvoiceData, the selected-client file and the hidden-row file. Because of this, the
 * screen's self-restarts (after a new client is added and on the first save click) rebuild the
 * form from the drafts rather than from the database. The oneTimeCall flag limits the database
 * load to the first pass, and the SaveAndContinue flag splits saving into a restart followed by an
 * automatic second click that sends the request. NewInvoice extends this class, sets its own draft
 * file names and overrides the hook methods near the end.
 */
package com.talvaza.invoice.invoicemgmt.invoicehistory.activity;

import com.talvaza.invoice.helper.AppUrl;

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
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.PopupWindow;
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
import com.talvaza.invoice.invoicemgmt.invoicehistory.adapter.invoice.InvHistoryItem;
import com.talvaza.invoice.invoicemgmt.invoicehistory.adapter.invoice.InvHistoryTempItem;
import com.talvaza.invoice.invoicemgmt.invoicehistory.adapter.product.InvProductItem;
import com.talvaza.invoice.invoicemgmt.invoicenew.adapter.NewInvItem;
import com.talvaza.invoice.invoicemgmt.invoicenew.adapter.UnewInvItemAdapter;
import com.talvaza.invoice.invoicemgmt.invoicenew.temp.NewInvItemPreference;
import com.talvaza.invoice.invoicemgmt.selectclient.UselectClientItemAdapter;
import com.talvaza.invoice.invoicemgmt.selectproduct.UselectProductItemAdapter;
import com.talvaza.invoice.helper.CSSpinner;
import com.talvaza.invoice.other.JSONParserVolley;
import com.talvaza.invoice.helper.SquareImageView;
import com.talvaza.invoice.productmgmt.adapter.ProductItem;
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
 * Screen state lives in three places that must agree: the views, the instance fields below and the
 * draft preference files. onCreate first fills the views from the database and then overwrites
 * them from the drafts. Only after that does it attach the listeners that keep the drafts current,
 * so the values set while loading never reach those listeners.
 */
public class UpdateInvoice extends AppCompatActivity {

    /**
     * Draft files whose names differ between editing an invoice here and writing a new one in
     * NewInvoice, which extends this screen and sets its own names.
     */
    String prefSelectedClient = "USelectedClient";
    /**
     * Holds the user's chosen date pattern under the key Format. Both date pickers and the format
     * popup read it, and a missing or empty value means dd/MM/yyyy.
     */
    String prefDateFormat = "uInvDateFormat";
    /**
     * Each key gstTaxHide_1 to gstTaxHide_3 holds its own name once the matching tax row has been
     * hidden. onCreate hides every row whose key matches, so a hidden row stays hidden across
     * restarts until the file is cleared after a successful save.
     */
    String prefGstVisibility = "UgstVisibilty";

    /**
     * Shared by both date fields; each click builds a new dialog and replaces the reference.
     */
    DatePickerDialog datePickerDialog;
    /**
     * The add icon, loaded in onCreate and reused on the create-item and create-client buttons
     * inside the popups, so it must be set before any popup is built.
     */
    Drawable draItem;

    /**
     * Made visible only when the company row has a non-empty logo blob; otherwise it keeps its
     * layout state.
     */
    SquareImageView
            avlClogo;

    /**
     * Company header lines as filled by companyDetails: 1 name, 2 street parts, 3 city, state and
     * zip, 4 mobile, 5 tax number, 6 email, 7 website.
     */
    TextView
            comDetalsLine_1, comDetalsLine_2, comDetalsLine_3, comDetalsLine_4,
            comDetalsLine_5, comDetalsLine_6, comDetalsLine_7;

    LinearLayoutCompat
            linCliDtl;

    /**
     * Client block lines as filled by clientDetails: 1 name, 2 contact first and last name, 3
     * street parts, 4 city, state and zip, 5 mobile, 6 email, 7 tax number, 8 website.
     */
    TextView
            clientLine_1, clientLine_2, clientLine_3, clientLine_4,
            clientLine_5, clientLine_6, clientLine_7, clientLine_8;

    /**
     * invNumber is a plain TextView. Its text comes from the stored invoice or from the invNo
     * draft key, and it is sent back as it stands when saving.
     */
    TextView
            chooseDiffClient, invNumber, invDate, invPayDueDate;

    EditText
            invPoSoNum;

    LinearLayoutCompat
            linSltPrd;
    RecyclerView nRecyclerView;
    RecyclerView.LayoutManager nlayoutManager;
    RecyclerView.Adapter nInvAdapter;
    /**
     * The items shown in the list. This in-memory list is separate from the ManageInvoiceData
     * draft: a created item is appended to both, and the save path reloads the list from the draft
     * before building the request.
     */
    List<NewInvItem> nInvArrayList;
    Button addItem;

    /**
     * Row containers for the three tax rows; a hide button sets a row to GONE once its rate field
     * is empty.
     */
    LinearLayoutCompat
            linGst_1, linGst_2, linGst_3;

    /**
     * edGstTaxHdr_N hold the row labels and edGstTax_N the rates in percent. A rate is converted
     * to an amount against the subtotal by the row's TextWatcher.
     */
    EditText
            edGstTaxHdr_1, edGstTaxHdr_2, edGstTaxHdr_3,
            edGstTax_1, edGstTax_2, edGstTax_3;

    /**
     * Computed tax amounts per row. The rate watchers read the other two rows' amounts back from
     * these views, so their text is part of the running total, and an empty text counts as 0.
     */
    TextView
            gstTax_1, gstTax_2, gstTax_3;
    ImageButton
            gstTaxHide_1, gstTaxHide_2, gstTaxHide_3;
    /**
     * Both hold plain doubles produced by round, such as "213.6" with no trailing zero. The rate
     * watchers parse subtotalPrice back with Double.parseDouble.
     */
    TextView
            subtotalPrice, totalPrice;
    EditText
            edInvoiceNote;

    Button
            bttnSaveAndContinue;

    TextView
            cDFormat;

    /**
     * Accumulators for the company's two address lines; companyDetails resets them before
     * appending, so repeated calls don't stack text.
     */
    String
            stCompanyAddrDetl_1 = "",
            stCompanyAddrDetl_2 = "";
    /**
     * The last company row read by companyDetails. st_companyCurrency also decides which currency
     * the spinner preselects, and the restore block in onCreate can replace it with the draft's
     * invCurrency.
     */
    String
            st_companyName = "",
            st_companyCGTID = "",
            st_companyAddrLine_1 = "",
            st_companyAddrLine_2 = "",
            st_companyAddrLocality = "",
            st_companyAddrCity = "",
            st_companyAddrZipcode = "",
            st_companyAddrCountry = "",
            st_companyAddrState = "",
            st_companyEmail = "",
            st_companyPhone = "",
            st_companyMobile = "",
            st_companyWebsite = "",
            st_companyCurrency = "";
    /**
     * Raw logo bytes; null whenever the row has no blob or an empty one.
     */
    private byte[] cbyteLogo;
    Bitmap imageBitmap;
    InvoiceDb invoiceDb;
    /**
     * Client id read from the selected-client file during onCreate. When it is non-empty it
     * replaces the invoice's stored client both on screen and in the save request.
     */
    String stSelectedCliId = "";
    /**
     * Accumulators for the client's contact name and two address lines; reset at the start of
     * every clientDetails call.
     */
    String stClienFLname = "",
            stClienAddrDetl_1 = "",
            stClienAddrDetl_2 = "";
    /**
     * The last client row read by clientDetails, used only to fill the client block.
     */
    String
            st_db_addCliComCusNm = "",
            st_db_addCliGstTaxNo = "",
            st_db_addCliCntEmail = "",
            st_db_addCliCntPhone = "",
            st_db_addCliCntMobile = "",
            st_db_addCliCntFname = "",
            st_db_addCliCntLname = "",
            st_db_addCliAddrLine_1 = "",
            st_db_addCliAddrLine_2 = "",
            st_db_addCliAddrLocality = "",
            st_db_addCliAddrCity = "",
            st_db_addCliAddrZipcode = "",
            st_db_addCliAddrCountry = "",
            st_db_addCliAddrState = "",
            st_db_addCliWebsite = "";

    RecyclerView pRecyclerView;
    RecyclerView.LayoutManager pLayoutManager;
    RecyclerView.Adapter pAdapter;
    /**
     * Holds the invoice's product rows as loaded by productDetails; each one is also copied into
     * the item draft.
     */
    List<InvProductItem> pInvArrayList;
    /**
     * Products of the invoice's company, listed in the item picker popup.
     */
    List<ProductItem> productArrayList;
    /**
     * Insert index for a created item. It is set to the list size just before the insert, so a
     * created item always goes to the end.
     */
    int position = 0;

    RecyclerView cRecyclerView;
    RecyclerView.LayoutManager cLayoutManager;
    RecyclerView.Adapter cAdapter;
    /**
     * Clients of the invoice's company, listed in the client picker popup.
     */
    List<ClientItem> clientArrayList;

    /**
     * Shown for both network requests and dismissed first thing in both the response and the error
     * callbacks.
     */
    SpotsDialog progressDialog;
    /**
     * Used here only by syncInvoiceItems.
     */
    AppSyncData appSyncData;
    /**
     * Created on first use by volleyQueue() and stopped and cleared in onDestroy.
     */
    private RequestQueue volleyQueue;

    /**
     * Fields of the add-client popup; they are bound again each time that popup is built.
     */
    EditText
            addCliComCusNm, addCliTaxNo,
            addCliCntEmail, addCliCntPhone, addCliCntMobile, addCliCntFname, addCliCntLname,
            addCliAddrLine_1, addCliAddrLine_2, addCliAddrLocality,
            addCliAddrCity, addCliAddrZipcode, addCliAddrCountry, addCliAddrState,
            addCliWebsite;
    Button submitClient;
    TextView addClient;
    RelativeLayout relAddClient;
    RelativeLayout relMain;
    /**
     * Hold the add-client form values for the request. On success they are overwritten with the
     * server's echoed values, and those are what get stored locally.
     */
    String
            st_addCliId = "",
            st_addCliComCusNm = "",
            st_addCliTaxNo = "",
            st_addCliCntEmail = "",
            st_addCliCntPhone = "",
            st_addCliCntMobile = "",
            st_addCliCntFname = "",
            st_addCliCntLname = "",
            st_addCliAddrLine_1 = "",
            st_addCliAddrLine_2 = "",
            st_addCliAddrLocality = "",
            st_addCliAddrCity = "",
            st_addCliAddrZipcode = "",
            st_addCliAddrCountry = "",
            st_addCliAddrState = "",
            st_addCliWebsite = "";
    CSSpinner selectCountry;
    /**
     * Index of the "Select Country" prompt, which is also the item count the country adapter
     * reports, so the prompt never appears in the drop-down.
     */
    int listsizeCountory;
    Button
            createNewClient, createNewItem;
    /**
     * Shared by the item and client popups: each popup binds it again. The create buttons read the
     * name from whichever popup was built last.
     */
    EditText
            searchItem;

    /**
     * Stays empty until a real country is picked, which blocks the add-client submit. It is not
     * reset when a new popup opens, so a country picked in an earlier popup still passes the
     * check.
     */
    String st_selectedCountry = "";
    /**
     * Scratch counter for the currency de-duplication loop in onCreate; reset to 0 after each
     * entry.
     */
    int cnt = 0;

    CSSpinner selectCurrency;
    /**
     * Set only by the spinner listener for a real entry, never for the prompt. Saving is refused
     * while it is empty, and its value is what the update request sends as inv_currency.
     */
    String selectedCurrency = "";
    /**
     * The de-duplicated currency entries, with the "Select Currency" prompt as the last item.
     */
    List<String> spinnerCurrencyList;
    /**
     * Contains three identical blocks of entries followed by the prompt. The loop in onCreate
     * keeps only the last copy of each entry, leaving one block plus the prompt at the end.
     */
    String spinnerCurrencyType[] = {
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

            "Select Currency"};

    /**
     * Values of the stored invoice row read by invoiceHistoryDetails. stHisInvComId also scopes
     * the product and client pickers and is the company given to a newly added client.
     */
    String
            stHisInvComId = "",
            stHisInvCliId = "",
            stHisInvNum = "",
            stHisInvPOSONum = "",
            stHisInvDate = "",
            stHisInvPymDueDate = "",
            stHisInvGst_1 = "",
            stHisInvGst_2 = "",
            stHisInvGst_3 = "",
            stHisInvTGst_1 = "",
            stHisInvTGst_2 = "",
            stHisInvTGst_3 = "",
            stHisInvTotalAmnt = "",
            stHisInvCurrency = "",
            stHisInvNote = "";

    String
            invCurrency = "";

    /**
     * Sum of the tax amounts recomputed from the draft rates in onCreate; it starts at 0.0 on
     * every new instance of the screen.
     */
    Double
            pregstTPrice = 0.0;

    /**
     * Header and tax values read back from the InvGstDetails draft in the onCreate restore block;
     * an empty value leaves the view as the database load set it.
     */
    String
            preInNum = "",
            preInPoSo = "",
            preInDate = "",
            preInPymntduedat = "",
            pregst1 = "",
            pregst2 = "",
            pregst3 = "",
            pregstvalue1 = "",
            pregstvalue2 = "",
            pregstvalue3 = "",
            preInCurrency = "",
            preInNote = "";

    /**
     * Running subtotal. productDetails sets it from the stored items, invoiceDetailsandGst can
     * derive it from the total, and the onCreate restore block recomputes it from the shown items.
     */
    Double
            subtTPrice = 0.0;

    /**
     * Request fields. saveandcontinue fills them from the form, getParams sends them, and a
     * successful response overwrites them with the server's echo before the local rows are
     * rewritten.
     */
    String
            stInvoiceId = "",
            stCompanyId = "",
            stClientId = "",
            stInvNum = "",
            stInvPoSoNum = "",
            stInvDate = "",
            stInvPymntDueDate = "",
            stGst_1 = "",
            stGst_2 = "",
            stGst_3 = "",
            stTGst_1 = "",
            stTGst_2 = "",
            stTGst_3 = "",
            stTotalAmount = "",
            stNote = "",
            stInvCurrency = "",
            stInvProdDetails = "";

    List<String> spinnerCountoryList;
    /**
     * Reads and appends line items in the ManageInvoiceData draft that the save path and the
     * restore path rely on.
     */
    NewInvItemPreference newInvItemPreference;

    /**
     * Serialized invoice passed by the caller; used only to seed the stored invoice id.
     */
    InvHistoryTempItem
            invHistoryItem;

    /**
     * Id of the invoice being edited, taken from PrefInvoiceDetails so that it survives the
     * extra-less restarts.
     */
    String
            stInvId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of the steps below matters. Views are bound, the database load runs, the item
        // list is filled, and the draft restore runs. Only then are the TextWatchers attached,
        // followed by the currency spinner and the delayed automatic save click.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_update_invoice);

        getSupportActionBar().setTitle("Update Invoice");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Installs a VM policy built with no checks, replacing whatever VM-level StrictMode policy
        // was active.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        newInvItemPreference = new NewInvItemPreference();
        invoiceDb = new InvoiceDb(this);
        progressDialog = new SpotsDialog(this);
        appSyncData = new AppSyncData(this);

        // The same writable handle is used for the schema probe below.
        final SQLiteDatabase db = invoiceDb.getWritableDatabase();

        // Older databases lack the tax id column on the client table
        Cursor res_client = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'inv_manage_client'", null);
        // The table's presence is checked in sqlite_master first, because the probe query below
        // would throw on a missing table.
        boolean hasClientTable = res_client.getCount() > 0;
        res_client.close();
        if (hasClientTable) {
            // A cursor over the table exposes its column names, and getColumnIndex returns -1 when
            // c_comgsttaxid is absent; only then is the column added.
            Cursor res_client2 = db.rawQuery("Select * from inv_manage_client", null);
            int c_comgsttaxid = res_client2.getColumnIndex("c_comgsttaxid");
            res_client2.close();
            if (c_comgsttaxid == -1) {
                // Rows that already exist get NULL in the added column, so readers of it must
                // allow null.
                db.execSQL("ALTER TABLE " + "inv_manage_client" + " ADD COLUMN " + "c_comgsttaxid" + " TEXT;");
            }
        }

        // The invoice id is kept in a preference file because the screen restarts itself with a
        // bare Intent that carries no extras.
        SharedPreferences pref_i_detail = getSharedPreferences("PrefInvoiceDetails", Context.MODE_PRIVATE);

        invHistoryItem = (InvHistoryTempItem) getIntent().getSerializableExtra("InvoiceDetails");
        stInvId = pref_i_detail.getString("invoiceId", "");

        // An id already stored wins, so on any later pass the extras are ignored and only the
        // first open of the screen seeds the id.
        if (stInvId.isEmpty()) {
            if (invHistoryItem != null) {
                SharedPreferences.Editor pref_ii_detail = pref_i_detail.edit();
                // apply() updates the in-memory map at once, so reading the key back on the next
                // line returns the new id even before the disk write finishes.
                pref_ii_detail.putString("invoiceId", String.valueOf(invHistoryItem.getInvId()));
                pref_ii_detail.apply();
                stInvId = pref_i_detail.getString("invoiceId", "");
            } else {
                SharedPreferences.Editor pref_ii_detail = pref_i_detail.edit();
                // getStringExtra returns null when the extra is absent, and putString with null
                // removes the key, so stInvId then reads back as "".
                pref_ii_detail.putString("invoiceId", getIntent().getStringExtra("invoiceId"));
                pref_ii_detail.apply();
                stInvId = pref_i_detail.getString("invoiceId", "");
            }
        }

        relMain = (RelativeLayout) findViewById(R.id.rel_main);

        avlClogo = (SquareImageView) findViewById(R.id.avl_c_logo);

        comDetalsLine_1 = (TextView) findViewById(R.id.com_detals_line_1);
        comDetalsLine_2 = (TextView) findViewById(R.id.com_detals_line_2);
        comDetalsLine_3 = (TextView) findViewById(R.id.com_detals_line_3);
        comDetalsLine_4 = (TextView) findViewById(R.id.com_detals_line_4);
        comDetalsLine_5 = (TextView) findViewById(R.id.com_detals_line_5);
        comDetalsLine_6 = (TextView) findViewById(R.id.com_detals_line_6);
        comDetalsLine_7 = (TextView) findViewById(R.id.com_detals_line_7);

        linCliDtl = (LinearLayoutCompat) findViewById(R.id.lin_cli_dtl);

        clientLine_1 = (TextView) findViewById(R.id.client_line_1);
        clientLine_2 = (TextView) findViewById(R.id.client_line_2);
        clientLine_3 = (TextView) findViewById(R.id.client_line_3);
        clientLine_4 = (TextView) findViewById(R.id.client_line_4);
        clientLine_5 = (TextView) findViewById(R.id.client_line_5);
        clientLine_6 = (TextView) findViewById(R.id.client_line_6);
        clientLine_7 = (TextView) findViewById(R.id.client_line_7);
        clientLine_8 = (TextView) findViewById(R.id.client_line_8);

        chooseDiffClient = (TextView) findViewById(R.id.choose_diff_client);

        invNumber = (TextView) findViewById(R.id.inv_num);
        invPoSoNum = (EditText) findViewById(R.id.inv_po_so_num);
        invDate = (TextView) findViewById(R.id.inv_date);
        invPayDueDate = (TextView) findViewById(R.id.inv_due_date);

        linSltPrd = (LinearLayoutCompat) findViewById(R.id.lin_select_product);
        nRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        addItem = (Button) findViewById(R.id.add_item);

        // Runs before any PO/SO number is loaded, so it only places the cursor after the layout's
        // initial text.
        invPoSoNum.setSelection(invPoSoNum.getText().length());

        linGst_1 = (LinearLayoutCompat) findViewById(R.id.lin_gst_1);
        linGst_2 = (LinearLayoutCompat) findViewById(R.id.lin_gst_2);
        linGst_3 = (LinearLayoutCompat) findViewById(R.id.lin_gst_3);

        edGstTaxHdr_1 = (EditText) findViewById(R.id.ed_gst_tax_header_1);
        edGstTaxHdr_2 = (EditText) findViewById(R.id.ed_gst_tax_header_2);
        edGstTaxHdr_3 = (EditText) findViewById(R.id.ed_gst_tax_header_3);

        edGstTax_1 = (EditText) findViewById(R.id.ed_gst_tax_1);
        edGstTax_2 = (EditText) findViewById(R.id.ed_gst_tax_2);
        edGstTax_3 = (EditText) findViewById(R.id.ed_gst_tax_3);

        gstTax_1 = (TextView) findViewById(R.id.gst_tax_1);
        gstTax_2 = (TextView) findViewById(R.id.gst_tax_2);
        gstTax_3 = (TextView) findViewById(R.id.gst_tax_3);

        gstTaxHide_1 = (ImageButton) findViewById(R.id.gst_tax_hide_1);
        gstTaxHide_2 = (ImageButton) findViewById(R.id.gst_tax_hide_2);
        gstTaxHide_3 = (ImageButton) findViewById(R.id.gst_tax_hide_3);

        subtotalPrice = (TextView) findViewById(R.id.subtotal_price);
        totalPrice = (TextView) findViewById(R.id.total_price);

        edInvoiceNote = (EditText) findViewById(R.id.ed_invoice_note);
        bttnSaveAndContinue = (Button) findViewById(R.id.save_and_continue);

        cDFormat = (TextView) findViewById(R.id.choose_date_format);

        // Needs every view bound first, because it writes the company header and, on the first
        // pass, the client block, subtotal and tax rows.
        invoiceHistoryDetails(stInvId);

        // Read after invoiceHistoryDetails, which on the first pass stores the invoice's own
        // client here. On later passes it holds whatever autoselectClientDetails stored, so a
        // newly added client replaces the original.
        SharedPreferences pref_s_client = getSharedPreferences(prefSelectedClient, Context.MODE_PRIVATE);
        stSelectedCliId = pref_s_client.getString("clientId", "");
        if (!stSelectedCliId.isEmpty()) {
            clientDetails(stSelectedCliId);
        }

        draItem = AppCompatResources.getDrawable(this, R.drawable.ic_add_item);
        addItem.setCompoundDrawablesWithIntrinsicBounds(draItem, null, null, null);

        // The list's size does not depend on its adapter contents, so RecyclerView can skip
        // relayout on item changes.
        nRecyclerView.setHasFixedSize(true);
        nlayoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        // Prefetch is turned off on this layout manager.
        nlayoutManager.setItemPrefetchEnabled(false);
        nRecyclerView.setLayoutManager(nlayoutManager);

        // An empty adapter is attached first, so the list is usable before the draft or the sync
        // provides items.
        nInvArrayList = new ArrayList<>();
        nInvAdapter = itemAdapter(nInvArrayList);
        nRecyclerView.setAdapter(nInvAdapter);

        // A non-empty "new_inv_data" value in ManageInvoiceData means an item list was stored
        // earlier. That stored list is shown instead of requesting the sync. (The file was tested
        // at a fixed /data/data path, which misses under any other data directory and made every
        // open sync and restart again.)
        if (getSharedPreferences("ManageInvoiceData", Context.MODE_PRIVATE).contains("new_inv_data")) {
            // The draft list replaces both the list and its adapter. The shown order is therefore
            // the draft's order, including items created here that are not yet in the database.
            final SharedPreferences pref_n_inv = UpdateInvoice.this.getSharedPreferences("ManageInvoiceData", Context.MODE_PRIVATE);
            String addAllinvData = pref_n_inv.getString("new_inv_data", "");
            if (!addAllinvData.isEmpty()) {
                nInvArrayList = new ArrayList<>(newInvItemPreference.loadAllInvoiceData(this));
                nInvAdapter = itemAdapter(nInvArrayList);
                nRecyclerView.setAdapter(nInvAdapter);
            } else {
                // The draft key is present but empty, so the items are requested from the sync
                // instead.
                syncInvoiceItems();
            }
        } else {
            // No item draft exists yet, which is the case right after a save cleared the drafts or
            // on a first open.
            syncInvoiceItems();
        }

        SharedPreferences pref_tCall = getSharedPreferences("oneTimeCall", Context.MODE_PRIVATE);
        // draftSeeded is false here, so this block depends on isFinished in oneTimeCall.
        // invoiceHistoryDetails sets that flag on the first pass before this line is reached, so
        // the restore runs on every open, the first included.
        String isFinished = draftSeeded() ? "isFinished" : pref_tCall.getString("isFinished", "");
        if (!isFinished.isEmpty()) {
            // The subtotal is recomputed from the shown items, with all characters but digits and
            // dots stripped. Example: items 2 x 10 and 3 x 5.5 give 36.5. An item missing a
            // quantity or a price adds nothing, and if no item qualifies, subtotalPrice keeps the
            // text productDetails wrote.
            subtTPrice = 0.0;
            for (NewInvItem invItem : nInvArrayList) {
                if (!invItem.getProductQuantity().isEmpty() && !invItem.getProductPrice().isEmpty()) {
                    subtTPrice = subtTPrice +
                            Double.parseDouble(invItem.getProductQuantity().replaceAll("[^\\.0-9]", "")) *
                                    Double.parseDouble(invItem.getProductPrice().replaceAll("[^\\.0-9]", ""));
                    subtotalPrice.setText("" + round(subtTPrice, 2));
                }
            }

            // InvGstDetails is the draft of header fields, tax rows, note and currency, written on
            // every edit and read here on each pass.
            SharedPreferences pref_InvGst = getSharedPreferences("InvGstDetails", Context.MODE_PRIVATE);

            preInNum = pref_InvGst.getString("invNo", "");
            preInPoSo = pref_InvGst.getString("invPoSo", "");
            preInDate = pref_InvGst.getString("invDate", "");
            preInPymntduedat = pref_InvGst.getString("invPaymentDate", "");

            pregst1 = pref_InvGst.getString("gstTax_1", "");
            pregst2 = pref_InvGst.getString("gstTax_2", "");
            pregst3 = pref_InvGst.getString("gstTax_3", "");

            pregstvalue1 = pref_InvGst.getString("gstTax_Value_1", "");
            pregstvalue2 = pref_InvGst.getString("gstTax_Value_2", "");
            pregstvalue3 = pref_InvGst.getString("gstTax_Value_3", "");

            preInCurrency = pref_InvGst.getString("invCurrency", "");
            preInNote = pref_InvGst.getString("invNote", "");

            // Only non-empty draft values overwrite the views, so an emptied draft key leaves the
            // database value showing.
            if (!preInNum.isEmpty()) {
                invNumber.setText(preInNum);
            }
            if (!preInPoSo.isEmpty()) {
                invPoSoNum.setText(preInPoSo);
            }
            if (!preInDate.isEmpty()) {
                invDate.setText(preInDate);
            }
            if (!preInPymntduedat.isEmpty()) {
                invPayDueDate.setText(preInPymntduedat);
            }

            // Shared by the three rows below; each row sets it before adding it to pregstTPrice.
            Double gstAmount;

            // Each stored rate is cleaned, shown rounded and turned into an amount against the
            // recomputed subtotal. Example: subtotal 200 and stored rate "18.0" give an amount of
            // 36.0. A rate that still fails to parse, such as "1.2.3", is skipped, and that row
            // keeps its database values.
            if (!pregstvalue1.replaceAll("[^\\.0-9]", "").isEmpty()) {
                try {
                    edGstTax_1.setText("" + round(Double.valueOf(pregstvalue1.replaceAll("[^\\.0-9]", "")), 2));
                    gstAmount = subtTPrice * Double.parseDouble(pregstvalue1.replaceAll("[^\\.0-9]", "")) / 100;
                    gstTax_1.setText("" + round(gstAmount, 2));
                    edGstTaxHdr_1.setText(pregst1);
                    // Only rows that parsed reach the tax sum used for the total below.
                    pregstTPrice = pregstTPrice + gstAmount;
                } catch (NumberFormatException e) {

                }
            }
            if (!pregstvalue2.replaceAll("[^\\.0-9]", "").isEmpty()) {
                try {
                    edGstTax_2.setText("" + round(Double.parseDouble(pregstvalue2.replaceAll("[^\\.0-9]", "")), 2));
                    gstAmount = subtTPrice * Double.parseDouble(pregstvalue2.replaceAll("[^\\.0-9]", "")) / 100;
                    gstTax_2.setText("" + round(gstAmount, 2));
                    edGstTaxHdr_2.setText(pregst2);
                    pregstTPrice = pregstTPrice + gstAmount;
                } catch (NumberFormatException e) {

                }
            }
            if (!pregstvalue3.replaceAll("[^\\.0-9]", "").isEmpty()) {
                try {
                    edGstTax_3.setText("" + round(Double.parseDouble(pregstvalue3.replaceAll("[^\\.0-9]", "")), 2));
                    gstAmount = subtTPrice * Double.parseDouble(pregstvalue3.replaceAll("[^\\.0-9]", "")) / 100;
                    gstTax_3.setText("" + round(gstAmount, 2));
                    edGstTaxHdr_3.setText(pregst3);
                    pregstTPrice = pregstTPrice + gstAmount;
                } catch (NumberFormatException e) {

                }
            }
            if (!preInNote.isEmpty()) {
                edInvoiceNote.setText(preInNote);
                edInvoiceNote.setSelection(edInvoiceNote.getText().length());
            }
            // The draft currency overrides the company default before the spinner is built further
            // down, so the spinner preselects the user's last choice.
            if (!preInCurrency.isEmpty()) {
                st_companyCurrency = preInCurrency;
            }
            // Example: subtotal 200 plus restored amounts 36 and 10 gives 246.0, displayed without
            // a trailing zero.
            totalPrice.setText("" + round((subtTPrice + pregstTPrice), 2));
        }

        chooseDiffClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The client popup is placed below the client block.
                selectClientPopup(UpdateInvoice.this, linCliDtl);
            }
        });

        addItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The add button stays hidden while the item popup is open; the popup's dismiss
                // listener shows it again.
                addItem.setVisibility(View.GONE);
                selectProductPopup(UpdateInvoice.this, addItem);
            }
        });

        // Rows hidden earlier are hidden again. A key matches only when it holds its own name.
        SharedPreferences pref_gstVisibilty = getSharedPreferences(prefGstVisibility, Context.MODE_PRIVATE);

        String stGstTaxHide_1 = pref_gstVisibilty.getString("gstTaxHide_1", "");
        if (stGstTaxHide_1.equals("gstTaxHide_1")) {
            linGst_1.setVisibility(View.GONE);
        }

        String stGstTaxHide_2 = pref_gstVisibilty.getString("gstTaxHide_2", "");
        if (stGstTaxHide_2.equals("gstTaxHide_2")) {
            linGst_2.setVisibility(View.GONE);
        }

        String stGstTaxHide_3 = pref_gstVisibilty.getString("gstTaxHide_3", "");
        if (stGstTaxHide_3.equals("gstTaxHide_3")) {
            linGst_3.setVisibility(View.GONE);
        }

        Drawable date = AppCompatResources.getDrawable(this, R.drawable.ic_date);
        invDate.setCompoundDrawablesWithIntrinsicBounds(null, null, date, null);
        invPayDueDate.setCompoundDrawablesWithIntrinsicBounds(null, null, date, null);

        invDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker always opens on today's date, not on the date the field shows.
                final Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                datePickerDialog = new DatePickerDialog(UpdateInvoice.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                // monthOfYear is zero-based, hence the +1. Parts are not
                                // zero-padded: day 5 of the third month yields "5/3/" and the
                                // year, which the lenient dd/MM/yyyy parser below still accepts.
                                String newDate = dayOfMonth + "/"
                                        + (monthOfYear + 1) + "/" + year;


                                SimpleDateFormat formatter;
                                SimpleDateFormat formatter1 = new SimpleDateFormat("dd/MM/yyyy");

                                SharedPreferences pref_uInvDF = getSharedPreferences(prefDateFormat, Context.MODE_PRIVATE);

                                String uDateFormat = pref_uInvDF.getString("Format", "");

                                // The picked date is converted into the user's stored pattern, or
                                // dd/MM/yyyy when none is stored.
                                if (!uDateFormat.isEmpty()) {
                                    formatter = new SimpleDateFormat(pref_uInvDF.getString("Format", "").trim());
                                } else {
                                    formatter = new SimpleDateFormat("dd/MM/yyyy");
                                }

                                // On a ParseException the field keeps its previous text, and that
                                // unchanged text is what gets stored below.
                                try {
                                    Date date = formatter1.parse(newDate.trim());
                                    invDate.setText(formatter.format(date));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                // commit() writes synchronously, so the draft already holds the
                                // date if the screen restarts right after.
                                SharedPreferences pref_InvGst = getSharedPreferences("InvGstDetails", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = pref_InvGst.edit();
                                editor.putString("invDate", invDate.getText().toString());
                                editor.commit();
                            }
                        }, year, month, day);
                datePickerDialog.show();
            }
        });

        invPayDueDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the invoice date, for the payment due date and its invPaymentDate
                // key.
                final Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                datePickerDialog = new DatePickerDialog(UpdateInvoice.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                // Built zero-based plus one and unpadded, as for the invoice date.
                                String newDate = dayOfMonth + "/"
                                        + (monthOfYear + 1) + "/" + year;

                                SimpleDateFormat formatter;
                                SimpleDateFormat formatter1 = new SimpleDateFormat("dd/MM/yyyy");

                                SharedPreferences pref_uInvDF = getSharedPreferences(prefDateFormat, Context.MODE_PRIVATE);

                                String uDateFormat = pref_uInvDF.getString("Format", "");

                                if (!uDateFormat.isEmpty()) {
                                    formatter = new SimpleDateFormat(pref_uInvDF.getString("Format", "").trim());
                                } else {
                                    formatter = new SimpleDateFormat("dd/MM/yyyy");
                                }

                                // A parse failure leaves the field and the stored value unchanged.
                                try {
                                    Date date = formatter1.parse(newDate.trim());
                                    invPayDueDate.setText(formatter.format(date));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                SharedPreferences pref_InvGst = getSharedPreferences("InvGstDetails", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = pref_InvGst.edit();
                                editor.putString("invPaymentDate", invPayDueDate.getText().toString());
                                editor.commit();
                            }
                        }, year, month, day);
                datePickerDialog.show();
            }
        });

        edGstTaxHdr_1.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The label is stored on every keystroke, so the draft always matches the field
                // when the screen restarts.
                SharedPreferences pref_InvGst = getSharedPreferences("InvGstDetails", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref_InvGst.edit();
                editor.putString("gstTax_1", edGstTaxHdr_1.getText().toString());
                editor.commit();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edGstTaxHdr_2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Same as row 1, for the second label's key gstTax_2.
                SharedPreferences pref_InvGst = getSharedPreferences("InvGstDetails", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref_InvGst.edit();
                editor.putString("gstTax_2", edGstTaxHdr_2.getText().toString());
                editor.commit();

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edGstTaxHdr_3.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Same as row 1, for the third label's key gstTax_3.
                SharedPreferences pref_InvGst = getSharedPreferences("InvGstDetails", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref_InvGst.edit();
                editor.putString("gstTax_3", edGstTaxHdr_3.getText().toString());
                editor.commit();

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        edInvoiceNote.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Stores the note on each keystroke; the afterTextChanged watcher attached further
                // down writes the same key.
                SharedPreferences pref_InvGst = getSharedPreferences("InvGstDetails", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref_InvGst.edit();
                editor.putString("invNote", edInvoiceNote.getText().toString());
                editor.commit();

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edGstTax_1.addTextChangedListener(new TextWatcher() {
            /* first gst
            gst-2,3, Sub Total = Total Amount
             */
            String st_subtotal;
            // The watcher's own fields carry state between its callbacks. The subtotal and the
            // other two rows' amounts are captured in beforeTextChanged, and this row is
            // recomputed in onTextChanged, so a value that isn't refreshed keeps its previous one.
            String st_edGst_1;
            String st_Gst_2;
            String st_Gst_3;

            Double subtotal = 0.0;
            Double total = 0.0;

            Double intTax_1 = 0.0;
            Double T_intTax_2 = 0.0;
            Double T_intTax_3 = 0.0;

            Double percent_1 = 0.0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // Empty subtotal text leaves subtotal at its previous value, 0.0 on the first
                // edit.
                st_subtotal = subtotalPrice.getText().toString().trim();
                st_Gst_2 = gstTax_2.getText().toString().trim();
                st_Gst_3 = gstTax_3.getText().toString().trim();

                if (st_subtotal.length() > 0) {
                    subtotal = Double.parseDouble(st_subtotal);
                }

                // Amounts of the other two rows are read from their result views, and each is
                // cleaned the same way as the rates.
                if (st_Gst_2.replaceAll("[^\\.0-9]", "").length() > 0) {
                    T_intTax_2 = Double.parseDouble(st_Gst_2.replaceAll("[^\\.0-9]", ""));
                } else {
                    // An emptied row counts 0. (The field kept the row's last amount, which then
                    // stayed in the total.)
                    T_intTax_2 = 0.0;
                }

                if (st_Gst_3.replaceAll("[^\\.0-9]", "").length() > 0) {
                    T_intTax_3 = Double.parseDouble(st_Gst_3.replaceAll("[^\\.0-9]", ""));
                } else {
                    T_intTax_3 = 0.0;
                }

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The field's full current text is parsed, not the changed span.
                st_edGst_1 = edGstTax_1.getText().toString().trim();

                // setText re-enters this watcher. The nested pass parses "0.0", sets the rate to 0
                // and shows an amount of 0.0. The outer pass then treats "." as non-empty and
                // recomputes with that 0 rate.
                if (st_edGst_1.equals(".")) {
                    edGstTax_1.setText("0.0");
                    edGstTax_1.setSelection(edGstTax_1.getText().length());
                } else if (st_edGst_1.replaceAll("[^\\.0-9]", "").length() > 0) {
                    // Input such as "1.2.3" fails to parse. The toast shows and intTax_1 keeps its
                    // last good value, which the amount below still uses.
                    try {
                        intTax_1 = Double.parseDouble(st_edGst_1.replaceAll("[^\\.0-9]", ""));
                    } catch (NumberFormatException ex) {
                        Toast.makeText(getBaseContext(), "Not a valid value", Toast.LENGTH_SHORT).show();
                    }
                }

                // An empty rate removes this row from the total and clears its amount, so the
                // other rows and the subtotal alone make the total.
                if (st_edGst_1.replaceAll("[^\\.0-9]", "").length() == 0) {
                    gstTax_1.setText("");
                    total = subtotal + T_intTax_2 + T_intTax_3;
                    totalPrice.setText("" + round(total, 2));
                } else if (st_edGst_1.replaceAll("[^\\.0-9]", "").length() != 0) {
                    // Example: subtotal 200, rate 5 and other amounts 3.6 and 0 give an amount of
                    // 10.0 and a total of 213.6.
                    percent_1 = subtotal * intTax_1 / 100;
                    gstTax_1.setText("" + round(percent_1, 2));
                    total = subtotal + T_intTax_2 + T_intTax_3 + percent_1;
                    totalPrice.setText("" + round(total, 2));
                }
            }

            @Override
            public void afterTextChanged(Editable arg0) {

                // The raw field text is stored, unparsable text included; the onCreate restore
                // cleans it and skips it if it still fails.
                SharedPreferences pref_InvGst = getSharedPreferences("InvGstDetails", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref_InvGst.edit();
                editor.putString("gstTax_Value_1", String.valueOf(edGstTax_1.getText().toString()));
                editor.commit();

            }
        });

        edGstTax_2.addTextChangedListener(new TextWatcher() {
            /* Second gst
            gst-1,3, Sub Total = Total Amount
             */

            String st_subtotal;
            // Mirror of the row 1 watcher for the second rate, with rows 1 and 3 as the other
            // amounts and the key gstTax_Value_2.
            String st_edGst_2;
            String st_Gst_1;
            String st_Gst_3;

            Double subtotal = 0.0;
            Double total = 0.0;

            Double intTax_2 = 0.0;
            Double T_intTax_1 = 0.0;
            Double T_intTax_2 = 0.0;
            Double T_intTax_3 = 0.0;

            Double percent_2 = 0.0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                st_subtotal = subtotalPrice.getText().toString().trim();
                st_Gst_1 = gstTax_1.getText().toString().trim();
                st_Gst_3 = gstTax_3.getText().toString().trim();

                if (st_subtotal.length() > 0) {
                    subtotal = Double.parseDouble(st_subtotal);
                }

                // An empty row 1 amount counts as 0.0.
                if (st_Gst_1.replaceAll("[^\\.0-9]", "").length() > 0) {
                    T_intTax_1 = Double.parseDouble(st_Gst_1.replaceAll("[^\\.0-9]", ""));
                } else {
                    T_intTax_1 = 0.0;
                }

                if (st_Gst_3.replaceAll("[^\\.0-9]", "").length() > 0) {
                    T_intTax_3 = Double.parseDouble(st_Gst_3.replaceAll("[^\\.0-9]", ""));
                } else {
                    T_intTax_3 = 0.0;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                st_edGst_2 = edGstTax_2.getText().toString().trim();

                // The same "." to "0.0" re-entry as in row 1.
                if (st_edGst_2.equals(".")) {
                    edGstTax_2.setText("0.0");
                    edGstTax_2.setSelection(edGstTax_2.getText().length());
                } else if (st_edGst_2.replaceAll("[^\\.0-9]", "").length() > 0) {
                    try {
                        intTax_2 = Double.parseDouble(st_edGst_2.replaceAll("[^\\.0-9]", ""));
                    } catch (NumberFormatException ex) {
                        Toast.makeText(getBaseContext(), "Not a valid value", Toast.LENGTH_SHORT).show();
                    }
                }

                if (st_edGst_2.replaceAll("[^\\.0-9]", "").length() == 0) {
                    total = subtotal + T_intTax_1 + T_intTax_3;
                    gstTax_2.setText("");
                    totalPrice.setText("" + round(total, 2));
                } else if (st_edGst_2.replaceAll("[^\\.0-9]", "").length() != 0) {
                    // Example: subtotal 200, rate 12 and other amounts 10 and 0 give 24.0 and a
                    // total of 234.0.
                    percent_2 = subtotal * intTax_2 / 100;
                    gstTax_2.setText("" + round(percent_2, 2));
                    total = subtotal + T_intTax_1 + T_intTax_3 + percent_2;
                    totalPrice.setText("" + round(total, 2));
                }
            }

            @Override
            public void afterTextChanged(Editable arg0) {

                SharedPreferences pref_InvGst = getSharedPreferences("InvGstDetails", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref_InvGst.edit();
                editor.putString("gstTax_Value_2", String.valueOf(edGstTax_2.getText().toString()));
                editor.commit();

            }
        });

        edGstTax_3.addTextChangedListener(new TextWatcher() {

            String st_subtotal;
            // Mirror of the row 1 watcher for the third rate, with rows 1 and 2 as the other
            // amounts and the key gstTax_Value_3.
            String st_edGst_3;
            String st_Gst_1;
            String st_Gst_2;

            Double subtotal = 0.0;
            Double total = 0.0;

            Double intTax_3 = 0.0;
            Double T_intTax_1 = 0.0;
            Double T_intTax_2 = 0.0;

            Double percent_3 = 0.0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                st_subtotal = subtotalPrice.getText().toString().trim().replace("", "");
                st_Gst_1 = gstTax_1.getText().toString().trim();
                st_Gst_2 = gstTax_2.getText().toString().trim();

                if (st_subtotal.length() > 0) {
                    subtotal = Double.parseDouble(st_subtotal);
                }

                // An empty row 1 or row 2 amount counts as 0.0.
                if (st_Gst_1.replaceAll("[^\\.0-9]", "").length() > 0) {
                    T_intTax_1 = Double.parseDouble(st_Gst_1.replaceAll("[^\\.0-9]", ""));
                } else {
                    T_intTax_1 = 0.0;
                }

                if (st_Gst_2.replaceAll("[^\\.0-9]", "").length() > 0) {
                    T_intTax_2 = Double.parseDouble(st_Gst_2.replaceAll("[^\\.0-9]", ""));
                } else {
                    T_intTax_2 = 0.0;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                st_edGst_3 = edGstTax_3.getText().toString().trim();

                // The same "." to "0.0" re-entry as in row 1.
                if (st_edGst_3.equals(".")) {
                    edGstTax_3.setText("0.0");
                    edGstTax_3.setSelection(edGstTax_3.getText().length());
                } else if (st_edGst_3.replaceAll("[^\\.0-9]", "").length() > 0) {
                    try {
                        intTax_3 = Double.parseDouble(st_edGst_3.replaceAll("[^\\.0-9]", ""));
                    } catch (NumberFormatException ex) {
                        Toast.makeText(getBaseContext(), "Not a valid value", Toast.LENGTH_SHORT).show();
                    }
                }

                if (st_edGst_3.replaceAll("[^\\.0-9]", "").length() == 0) {
                    total = subtotal + T_intTax_1 + T_intTax_2;
                    gstTax_3.setText("");
                    totalPrice.setText("" + round(total, 2));
                } else if (st_edGst_3.replaceAll("[^\\.0-9]", "").length() != 0) {
                    // Example: subtotal 100, rate 2.5 and other amounts 5 and 0 give 2.5 and a
                    // total of 107.5.
                    percent_3 = subtotal * intTax_3 / 100;
                    gstTax_3.setText("" + round(percent_3, 2));
                    total = subtotal + T_intTax_1 + T_intTax_2 + percent_3;
                    totalPrice.setText("" + round(total, 2));
                }
            }

            @Override
            public void afterTextChanged(Editable arg0) {

                SharedPreferences pref_InvGst = getSharedPreferences("InvGstDetails", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref_InvGst.edit();
                editor.putString("gstTax_Value_3", String.valueOf(edGstTax_3.getText().toString()));
                editor.commit();

            }
        });

        invPoSoNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Stores the PO/SO number once each edit completes.
                SharedPreferences pref_InvGst = getSharedPreferences("InvGstDetails", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref_InvGst.edit();
                editor.putString("invPoSo", invPoSoNum.getText().toString());
                editor.commit();
            }
        });

        edInvoiceNote.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Stores the note again after the edit completes, under the same invNote key as
                // the watcher above.
                SharedPreferences pref_InvGst = getSharedPreferences("InvGstDetails", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref_InvGst.edit();
                editor.putString("invNote", edInvoiceNote.getText().toString());
                editor.commit();
            }
        });

        gstTaxHide_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding is refused while a rate is entered. Clearing the rate first removes the
                // row's amount from the total through its watcher.
                if (edGstTax_1.getText().toString().isEmpty()) {
                    // Written to the file onCreate reads (it was written to GstVisibilty, NewInvoice's
                    // file, so a hidden row came back at the next restart).
                    SharedPreferences pref_gstTaxHide = UpdateInvoice.this.getSharedPreferences(prefGstVisibility, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref_gstTaxHide.edit();
                    editor.putString("gstTaxHide_1", "gstTaxHide_1");
                    editor.commit();

                    linGst_1.setVisibility(View.GONE);
                } else {
                    Snackbar.make(relMain, "Before hide gst field, Please clear value of gst", Snackbar.LENGTH_LONG).show();
                }
            }
        });

        gstTaxHide_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edGstTax_2.getText().toString().isEmpty()) {
                    SharedPreferences pref_gstTaxHide = UpdateInvoice.this.getSharedPreferences(prefGstVisibility, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref_gstTaxHide.edit();
                    editor.putString("gstTaxHide_2", "gstTaxHide_2");
                    editor.commit();

                    linGst_2.setVisibility(View.GONE);
                } else {
                    Snackbar.make(relMain, "Before hide gst field, Please clear value of gst", Snackbar.LENGTH_LONG).show();
                }
            }
        });

        gstTaxHide_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edGstTax_3.getText().toString().isEmpty()) {
                    SharedPreferences pref_gstTaxHide = UpdateInvoice.this.getSharedPreferences(prefGstVisibility, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref_gstTaxHide.edit();
                    editor.putString("gstTaxHide_3", "gstTaxHide_3");
                    editor.commit();

                    linGst_3.setVisibility(View.GONE);
                } else {
                    Snackbar.make(relMain, "Before hide gst field, Please clear value of gst", Snackbar.LENGTH_LONG).show();
                }
            }
        });

        // The currency spinner is set up after the restore block so that st_companyCurrency
        // already holds the draft's currency if there is one.
        selectCurrency = (CSSpinner) findViewById(R.id.select_currency);
        selectCurrency.setTitle("");
        selectCurrency.setPositiveButton("OK");

        // Keep only the last occurrence of each currency entry
        spinnerCurrencyList = new ArrayList<String>();
        // For each entry, equal entries after it are counted, and only an entry with no later copy
        // is kept. An entry present in all three blocks is skipped in the first two and kept from
        // the third. The trailing prompt has no copy and ends up last.
        for (int i = 0; i < spinnerCurrencyType.length; i++) {
            for (int j = i + 1; j < spinnerCurrencyType.length; j++) {
                if (spinnerCurrencyType[i].equals(spinnerCurrencyType[j])) {
                    cnt++;
                }
            }
            if (cnt < 1) {
                spinnerCurrencyList.add(spinnerCurrencyType[i]);
            }
            cnt = 0;
        }

        // Index of the prompt, which is last after de-duplication.
        final int listsize = spinnerCurrencyList.size() - 1;

        // Reporting one item fewer keeps the trailing prompt out of the drop-down list.
        ArrayAdapter<String> spinnerCurrencyAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_1, spinnerCurrencyList) {
            @Override
            public int getCount() {
                return (listsize);
            }
        };

        spinnerCurrencyAdapter.setDropDownViewResource(R.layout.spinner_item_1);
        selectCurrency.setAdapter(spinnerCurrencyAdapter);

        // getPosition matches the whole entry text, so the stored currency must be a full entry
        // such as "EUR (€) - Euro". With no currency, the prompt at listsize is selected and shows
        // as the initial value.
        if (!st_companyCurrency.isEmpty()) {
            int spinnerPosition = spinnerCurrencyAdapter.getPosition(st_companyCurrency);
            selectCurrency.setSelection(spinnerPosition);
        } else {
            selectCurrency.setSelection(listsize);
        }
        selectCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection event clears the custom spinner's dialog-open flag.
                selectCurrency.isSpinnerDialogOpen = false;
                // Selecting the prompt leaves selectedCurrency untouched, so saving stays blocked.
                // A real entry also goes to invCurrency, which the restore block reads on the next
                // pass.
                if (!selectCurrency.getSelectedItem().toString().equals("Select Currency")) {
                    selectedCurrency = selectCurrency.getSelectedItem().toString().trim();

                    SharedPreferences pref_InvGst = getSharedPreferences("InvGstDetails", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref_InvGst.edit();
                    editor.putString("invCurrency", selectedCurrency);
                    editor.commit();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                selectCurrency.isSpinnerDialogOpen = false;
            }
        });

        SharedPreferences pref_saveAndContinue = getSharedPreferences("SaveAndContinue", Context.MODE_PRIVATE);
        final String ifsaveAndContinue = pref_saveAndContinue.getString("save", "");
        // The flag was set by the previous instance's first save click. One second after this
        // instance is created, the save button is clicked automatically, and that second click
        // sends the request.
        if (ifsaveAndContinue.equals("save")) {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bttnSaveAndContinue.performClick();
                }
            }, 1000);
        }

        cDFormat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The format popup converts both shown dates and stores the chosen pattern.
                selectDateFormat(UpdateInvoice.this, cDFormat);
            }
        });
    }

    public void saveandcontinue(View view) {

        // Saving takes two clicks tied together by this flag. The first click only sets it and
        // restarts the screen, so the form is rebuilt from the drafts. The restarted screen's
        // automatic click clears the flag and sends the update. The View argument is not used.
        final SharedPreferences pref_saveAndContinue = getSharedPreferences("SaveAndContinue", Context.MODE_PRIVATE);

        // The company and the invoice id always come from the stored invoice; only the client can
        // change.
        stCompanyId = stHisInvComId;
        stInvoiceId = stInvId;
        // A client chosen on this screen wins over the invoice's stored client.
        if (!stSelectedCliId.isEmpty()) {
            stClientId = stSelectedCliId;
        } else {
            stClientId = stHisInvCliId;
        }
        stInvNum = invNumber.getText().toString().trim();
        stInvPoSoNum = invPoSoNum.getText().toString().trim();
        stInvDate = invDate.getText().toString().trim();
        stInvPymntDueDate = invPayDueDate.getText().toString().trim();

        stTGst_1 = gstTax_1.getText().toString().trim();
        stTGst_2 = gstTax_2.getText().toString().trim();
        stTGst_3 = gstTax_3.getText().toString().trim();

        // A label is taken only for rows that have an amount, and an amount with a blank label
        // gets the string resource cntent_2_text7. For a row without an amount, stGst_N keeps its
        // current value, which is "" on a fresh screen.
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

        stTotalAmount = totalPrice.getText().toString().trim().replace("", "");

        stNote = edInvoiceNote.getText().toString().trim();

        // The checks run in order, items first and then currency. The item check uses the
        // in-memory list, while the request uses the draft reloaded below.
        if (nInvArrayList.size() < 1) {
            Snackbar.make(relMain, "Before Save & Continue, Please add product & Select product!", Snackbar.LENGTH_LONG).show();
        } else if (selectedCurrency.equals("")) {
            Snackbar.make(relMain, "Currency is not selected.", Snackbar.LENGTH_LONG).show();
            // Turning off plain focus and allowing touch-mode focus lets requestFocus move focus
            // onto the spinner.
            selectCurrency.setFocusable(false);
            selectCurrency.setFocusableInTouchMode(true);
            selectCurrency.requestFocus();
        } else {
            String ifsaveAndContinue = pref_saveAndContinue.getString("save", "");
            if (ifsaveAndContinue.isEmpty()) {
                SharedPreferences.Editor editor = pref_saveAndContinue.edit();
                editor.putString("save", "save");
                editor.apply();
                // getClass() restarts the same class, so NewInvoice restarts itself too. The new
                // instance finds the flag and clicks save again.
                startActivity(new Intent(getBaseContext(), getClass()));
                this.overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
            } else {
                SharedPreferences.Editor editor = pref_saveAndContinue.edit();
                // The flag is cleared before sending, so the next save starts over with a restart.
                editor.clear();
                editor.apply();

                // The request is built from the draft, which also holds items created in this
                // session.
                nInvArrayList = new ArrayList<>(newInvItemPreference.loadAllInvoiceData(this));

                getAllItemOfInvoice(nInvArrayList);
            }
        }
    }

    private void getAllItemOfInvoice(List<NewInvItem> nInvArrayList) {

        // Each item is written as name, description, quantity and price joined by commas and ended
        // by "|". Example: "Pen,Blue,2,10|Book,,1,50|". The text is appended to stInvProdDetails,
        // which starts empty on each new instance.
        for (NewInvItem invItem : nInvArrayList) {
            stInvProdDetails += invItem.getProductName()
                    + "," + invItem.getProductDescription()
                    + "," + invItem.getProductQuantity()
                    + "," + invItem.getProductPrice()
                    + "|";
        }

        updateInvoiceDetails(nInvArrayList);
    }

    void updateInvoiceDetails(final List<NewInvItem> nInvArrayList) {
        /* Show the progress dialog */
        progressDialog.show();

        // Posts the update with the serialized items. Only error equal to "false" counts as
        // success, and after success the server's echoed values, not the form's, are written to
        // the local invoice row.
        StringRequest request = new StringRequest(Request.Method.POST, AppUrl.Base_Url + AppUrl.Api + AppUrl.Update_Invoice_Api, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                /* Hide the progress dialog */
                progressDialog.dismiss();

                // The whole reply body is parsed into one JSON object.
                JSONParserVolley jsonParser = new JSONParserVolley(response);
                JSONObject json_cli = jsonParser.JSONParseVolley();

                String error = "";
                try {
                    // A reply without an "error" key leaves error as "" and goes to the failure
                    // branch.
                    if (json_cli.has("error")) {
                        error = json_cli.getString("error");
                    }
                    if (error.equals("false")) {
                        // getString throws JSONException when msg is missing, and the catch below
                        // only logs it, so a success reply without msg stores nothing and opens
                        // nothing.
                        json_cli.getString("msg");

                        stInvoiceId = json_cli.getString("id");
                        stCompanyId = json_cli.getString("comp_id");
                        stClientId = json_cli.getString("cli_id");
                        stInvNum = json_cli.getString("inv_no");
                        stInvPoSoNum = json_cli.getString("inv_poso_no");
                        stInvDate = json_cli.getString("inv_date");
                        stInvPymntDueDate = json_cli.getString("inv_payment_due");
                        stGst_1 = json_cli.getString("inv_gst_1");
                        stGst_2 = json_cli.getString("inv_gst_2");
                        stGst_3 = json_cli.getString("inv_gst_3");
                        stTGst_1 = json_cli.getString("inv_tgst_1");
                        stTGst_2 = json_cli.getString("inv_tgst_2");
                        stTGst_3 = json_cli.getString("inv_tgst_3");
                        stTotalAmount = json_cli.getString("inv_t_amount");
                        stInvCurrency = json_cli.getString("inv_currency");
                        stNote = json_cli.getString("inv_note");

                        // The local row is updated in place under the echoed id, with "0" passed
                        // as the last InvHistoryItem field.
                        invoiceDb.updateInvoiceHistoryData(
                                new InvHistoryItem(
                                        Integer.parseInt(stInvoiceId.trim()), stCompanyId, stClientId,
                                        stInvNum, stInvPoSoNum, stInvDate, stInvPymntDueDate,
                                        stGst_1, stGst_2, stGst_3,
                                        stTGst_1, stTGst_2, stTGst_3,
                                        stTotalAmount, stInvCurrency, stNote, "0"),
                                Integer.parseInt(stInvoiceId));

                        // Items are replaced as a whole: every product row of the invoice is
                        // deleted, then one row is inserted per item sent.
                        invoiceDb.deleteInvoiceProductByInvoiceId(Integer.parseInt(stInvoiceId));
                        getAllItemOfInvoiceAndSaveInDatabase(nInvArrayList, stInvoiceId, stCompanyId);

                    } else {
                        // The dialog shows the server's msg when present, otherwise the error
                        // value itself.
                        String msg = error;
                        if (json_cli.has("msg")) {
                            msg = json_cli.getString("msg");
                        }

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(UpdateInvoice.this);
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setMessage(msg);
                        alertDialogBuilder.setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {

                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                /* Hide the progress dialog */
                progressDialog.dismiss();

                // Transport failures show the R.string.conn_data message; the form and the drafts
                // stay as they were, so saving can be retried.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(UpdateInvoice.this);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setMessage(R.string.conn_data);
                alertDialogBuilder.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {

                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when it sends the request, so the fields are read at that
                // moment. The currency sent is selectedCurrency from the spinner.
                Map<String, String> params = new HashMap<>();
                params.put("id", stInvoiceId);
                params.put("comp_id", stCompanyId);
                params.put("cli_id", stClientId);
                params.put("inv_no", stInvNum);
                params.put("inv_poso_no", stInvPoSoNum);
                params.put("inv_date", stInvDate);
                params.put("inv_payment_due", stInvPymntDueDate);
                params.put("inv_gst_1", stGst_1);
                params.put("inv_gst_2", stGst_2);
                params.put("inv_gst_3", stGst_3);
                params.put("inv_tgst_1", stTGst_1);
                params.put("inv_tgst_2", stTGst_2);
                params.put("inv_tgst_3", stTGst_3);
                params.put("inv_t_amount", stTotalAmount);
                params.put("inv_currency", selectedCurrency);
                params.put("inv_note", stNote);
                params.put("prodDetails", stInvProdDetails);
                return params;
            }
        };

        volleyQueue().add(request);
    }

    private void getAllItemOfInvoiceAndSaveInDatabase(List<NewInvItem> nInvArrayList, String stInvoiceId, String stCompanyId) {

        // Each item is inserted with "0" as its last InvProductItem field, under the server's
        // invoice and company ids.
        for (NewInvItem invItem : nInvArrayList) {
            invoiceDb.addInvoiceProductData(
                    new InvProductItem(stInvoiceId, stCompanyId,
                            invItem.getProductName(), invItem.getProductDescription(),
                            invItem.getProductQuantity(), invItem.getProductPrice(), "0"));
        }

        // The draft files are cleared by their literal names: item draft, one-time flag, selected
        // client, header and tax draft, hidden-row flags and PrefViewInvoice. The date-format file
        // is not cleared, so the chosen pattern carries over to the next invoice.
        SharedPreferences pref_n_inv = getSharedPreferences("ManageInvoiceData", Context.MODE_PRIVATE);
        SharedPreferences.Editor pref_ed = pref_n_inv.edit();
        pref_ed.clear();
        pref_ed.commit();

        SharedPreferences pref_tCall = getSharedPreferences("oneTimeCall", Context.MODE_PRIVATE);
        // With the one-time flag gone, the next open loads the invoice from the database again.
        SharedPreferences.Editor editor_oneTimeCall = pref_tCall.edit();
        editor_oneTimeCall.clear();
        editor_oneTimeCall.commit();

        SharedPreferences pref_s_client = getSharedPreferences("USelectedClient", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref_s_client.edit();
        editor.clear();
        editor.commit();

        SharedPreferences pref_InvGst = getSharedPreferences("InvGstDetails", Context.MODE_PRIVATE);
        SharedPreferences.Editor pref_InvGst_ed = pref_InvGst.edit();
        pref_InvGst_ed.clear();
        pref_InvGst_ed.commit();

        SharedPreferences pref_uGstV = getSharedPreferences("UgstVisibilty", Context.MODE_PRIVATE);
        SharedPreferences.Editor pref_uGstV_ed = pref_uGstV.edit();
        pref_uGstV_ed.clear();
        pref_uGstV_ed.commit();

        SharedPreferences pref = getSharedPreferences("PrefViewInvoice", Context.MODE_PRIVATE);
        SharedPreferences.Editor pref_ed1 = pref.edit();
        pref_ed1.clear();
        pref_ed1.commit();

        // ViewInvoice receives the server's invoice id as a string extra.
        Intent intent = new Intent(getBaseContext(), ViewInvoice.class);
        intent.putExtra("invoiceId", stInvoiceId);
        startActivity(intent);
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    void invoiceHistoryDetails(String stInvId) {

        // Reads the stored invoice row. Every row the cursor returns fills the fields and loads
        // the company, so the last row wins.
        Cursor res_invoice = invoiceDb.getInvoiceHistoryById(stInvId);

        if (res_invoice != null) {
            while (res_invoice.moveToNext()) {

                stHisInvComId = res_invoice.getString(res_invoice.getColumnIndex("com_id"));
                stHisInvCliId = res_invoice.getString(res_invoice.getColumnIndex("cli_id"));
                stHisInvNum = res_invoice.getString(res_invoice.getColumnIndex("inv_num"));
                stHisInvPOSONum = res_invoice.getString(res_invoice.getColumnIndex("inv_poso_num"));
                stHisInvDate = res_invoice.getString(res_invoice.getColumnIndex("inv_date"));
                stHisInvPymDueDate = res_invoice.getString(res_invoice.getColumnIndex("inv_payment_due_date"));
                stHisInvGst_1 = res_invoice.getString(res_invoice.getColumnIndex("inv_gst_1"));
                stHisInvGst_2 = res_invoice.getString(res_invoice.getColumnIndex("inv_gst_2"));
                stHisInvGst_3 = res_invoice.getString(res_invoice.getColumnIndex("inv_gst_3"));
                stHisInvTGst_1 = res_invoice.getString(res_invoice.getColumnIndex("inv_tgst_1"));
                stHisInvTGst_2 = res_invoice.getString(res_invoice.getColumnIndex("inv_tgst_2"));
                stHisInvTGst_3 = res_invoice.getString(res_invoice.getColumnIndex("inv_tgst_3"));
                stHisInvTotalAmnt = res_invoice.getString(res_invoice.getColumnIndex("inv_t_amount"));
                stHisInvCurrency = res_invoice.getString(res_invoice.getColumnIndex("inv_currency"));
                stHisInvNote = res_invoice.getString(res_invoice.getColumnIndex("inv_note"));

                // The invoice's own currency is passed along; when it is empty the company's
                // default currency is used.
                companyDetails(stHisInvComId, stHisInvCurrency);

                // Load client, products and totals from the stored invoice only on the first pass
                SharedPreferences pref_tCall = getSharedPreferences("oneTimeCall", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor_oneTimeCall = pref_tCall.edit();
                String isFinished = pref_tCall.getString("isFinished", "");
                // Client, items and tax rows are loaded from the database only while the flag is
                // empty. Later passes take them from the drafts instead.
                if (isFinished.isEmpty()) {

                    SharedPreferences pref_s_client = getSharedPreferences("USelectedClient", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref_s_client.edit();
                    // The invoice's client is seeded into the selected-client file with an empty
                    // name, so onCreate's later read and the save path both see it.
                    editor.putString("clientId", stHisInvCliId);
                    editor.putString("clientName", "");
                    editor.commit();
                    clientDetails(stHisInvCliId);

                    // Must run before invoiceDetailsandGst, which divides the stored tax amounts
                    // by the subtotal this call computes. Because it appends to the item draft, it
                    // must also not repeat, which the flag prevents.
                    productDetails(stInvId);

                    // Cleared again only by the successful-save path in this class.
                    editor_oneTimeCall.putString("isFinished", "isFinished");
                    editor_oneTimeCall.commit();

                    invoiceDetailsandGst(
                            stHisInvNum, stHisInvPOSONum, stHisInvDate, stHisInvPymDueDate,
                            stHisInvGst_1, stHisInvGst_2, stHisInvGst_3,
                            stHisInvTGst_1, stHisInvTGst_2, stHisInvTGst_3,
                            stHisInvTotalAmnt, stHisInvNote);

                }

            }
            res_invoice.close();
        }
    }

    private void invoiceDetailsandGst(
            String stHisInvNum, String stHisInvPOSONum, String stHisInvDate, String stHisInvPymDueDate,
            String stHisInvGst_1, String stHisInvGst_2, String stHisInvGst_3,
            String stHisInvTGst_1, String stHisInvTGst_2, String stHisInvTGst_3,
            String stHisInvTotalAmnt, String stHisInvNote) {

        // Runs before the TextWatchers are attached, so the setText calls here trigger no
        // recalculation and no draft writes; this editor is the only writer.
        SharedPreferences pref_InvGst = getSharedPreferences("InvGstDetails", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref_InvGst.edit();
        // Empty stored values leave both the view and the draft key untouched.
        if (!stHisInvNum.isEmpty()) {
            invNumber.setText(stHisInvNum);
            editor.putString("invNo", stHisInvNum);
        }
        if (!stHisInvPOSONum.isEmpty()) {
            invPoSoNum.setText(stHisInvPOSONum);
            editor.putString("invPoSo", stHisInvPOSONum);
        }
        if (!stHisInvDate.isEmpty()) {
            invDate.setText(stHisInvDate);
            editor.putString("invDate", stHisInvDate);
        }
        if (!stHisInvPymDueDate.isEmpty()) {
            invPayDueDate.setText(stHisInvPymDueDate);
            editor.putString("invPaymentDate", stHisInvPymDueDate);
        }

        /*Gst*/
        // With no items stored yet (they come with the sync), the subtotal is the stored total
        // less its taxes, so the rates below stay finite.
        if (subtTPrice == 0 && !stHisInvTotalAmnt.isEmpty()) {
            // Example: a stored total of 471.41 with a single tax of 71.91 gives a subtotal of
            // 399.5.
            subtTPrice = Double.parseDouble(stHisInvTotalAmnt);
            for (String tax : new String[]{stHisInvTGst_1, stHisInvTGst_2, stHisInvTGst_3}) {
                if (!tax.isEmpty()) subtTPrice -= Double.parseDouble(tax);
            }
        }
        Double
                t_gst_p;
        // A row is restored only when it has a stored amount; its rate is derived from that
        // amount.
        if (!stHisInvTGst_1.isEmpty()) {
            // The stored tax amount is turned back into a percentage of the current subtotal. This
            // needs productDetails to have set subtTPrice first, which invoiceHistoryDetails
            // guarantees by calling it earlier. Example: 71.91 * 100 / 399.5 = 18.0.
            t_gst_p = Double.parseDouble(stHisInvTGst_1) * 100 / subtTPrice;

            gstTax_1.setText("" + round(Double.parseDouble(stHisInvTGst_1), 2));
            edGstTax_1.setText("" + round(t_gst_p, 2));
            edGstTaxHdr_1.setText(stHisInvGst_1);

            editor.putString("gstTax_1", stHisInvGst_1);
            // The unrounded percentage is stored, for example "18.0". The restore block rounds it
            // to two places again for display.
            editor.putString("gstTax_Value_1", String.valueOf(t_gst_p));
        }

        if (!stHisInvTGst_2.isEmpty()) {
            t_gst_p = Double.parseDouble(stHisInvTGst_2) * 100 / subtTPrice;

            // Same derivation for row 2, against the same subtotal.
            gstTax_2.setText("" + round(Double.parseDouble(stHisInvTGst_2), 2));
            edGstTax_2.setText("" + round(t_gst_p, 2));
            edGstTaxHdr_2.setText(stHisInvGst_2);

            editor.putString("gstTax_2", stHisInvGst_2);
            editor.putString("gstTax_Value_2", String.valueOf(t_gst_p));
        }
        if (!stHisInvTGst_3.isEmpty()) {
            t_gst_p = Double.parseDouble(stHisInvTGst_3) * 100 / subtTPrice;

            // Same derivation for row 3.
            gstTax_3.setText("" + round(Double.valueOf(stHisInvTGst_3), 2));
            edGstTax_3.setText("" + round(t_gst_p, 2));
            edGstTaxHdr_3.setText(stHisInvGst_3);

            editor.putString("gstTax_3", stHisInvGst_3);
            editor.putString("gstTax_Value_3", String.valueOf(t_gst_p));
        }
        /*Gst*/
        if (!stHisInvNote.isEmpty()) {
            editor.putString("invNote", stHisInvNote);

            edInvoiceNote.setText(stHisInvNote);
            edInvoiceNote.setSelection(edInvoiceNote.getText().length());
        }
        // The editor is committed only here, so with an empty stored total none of the values put
        // above reach InvGstDetails.
        if (!stHisInvTotalAmnt.isEmpty()) {
            totalPrice.setText("" + round(Double.parseDouble(stHisInvTotalAmnt), 2));
            editor.commit();
        }
    }

    void companyDetails(String stCompanyId, String st_companyCurrency) {

        // Reset so that a repeated call rebuilds the address lines instead of appending to them.
        stCompanyAddrDetl_1 = "";
        stCompanyAddrDetl_2 = "";

        // Every row the cursor returns overwrites the fields and views, so the last row's values
        // show.
        Cursor res_company = invoiceDb.getCompanyDetailsByComId(stCompanyId);

        if (res_company != null) {
            while (res_company.moveToNext()) {

                st_companyCGTID = res_company.getString(res_company.getColumnIndex("c_comgsttaxid"));
                st_companyName = res_company.getString(res_company.getColumnIndex("c_name"));
                st_companyAddrLine_1 = res_company.getString(res_company.getColumnIndex("c_addr_line_1"));
                st_companyAddrLine_2 = res_company.getString(res_company.getColumnIndex("c_addr_ine_2"));
                st_companyAddrLocality = res_company.getString(res_company.getColumnIndex("c_addr_locality"));
                st_companyAddrCity = res_company.getString(res_company.getColumnIndex("c_addr_city"));
                st_companyAddrZipcode = res_company.getString(res_company.getColumnIndex("c_addr_zipcode"));
                st_companyAddrCountry = res_company.getString(res_company.getColumnIndex("c_addr_country"));
                st_companyAddrState = res_company.getString(res_company.getColumnIndex("c_addr_state"));
                st_companyEmail = res_company.getString(res_company.getColumnIndex("c_email"));
                st_companyPhone = res_company.getString(res_company.getColumnIndex("c_phone"));
                st_companyMobile = res_company.getString(res_company.getColumnIndex("c_mobile"));
                st_companyWebsite = res_company.getString(res_company.getColumnIndex("c_website"));
                /* a missing or empty logo blob means no logo */
                if (res_company.getBlob(res_company.getColumnIndex("c_logo")) != null &&
                        res_company.getBlob(res_company.getColumnIndex("c_logo")).length != 0) {
                    cbyteLogo = res_company.getBlob(res_company.getColumnIndex("c_logo"));
                } else {
                    cbyteLogo = null;
                }
                // The parameter shadows the field: a non-empty currency from the invoice wins over
                // the row's c_currency.
                if (st_companyCurrency.isEmpty()) {
                    this.st_companyCurrency = res_company.getString(res_company.getColumnIndex("c_currency"));
                } else {
                    this.st_companyCurrency = st_companyCurrency;
                }
                // Decodes the blob into a bitmap for the logo view; without a blob the view keeps
                // its layout visibility.
                if (cbyteLogo != null) {
                    avlClogo.setVisibility(View.VISIBLE);
                    imageBitmap = BitmapFactory.decodeByteArray(cbyteLogo, 0, cbyteLogo.length);
                    avlClogo.setImageBitmap(imageBitmap);
                }
                if (!st_companyName.isEmpty()) {
                    comDetalsLine_1.setText(st_companyName);
                }
                // The tax line appears only for a non-empty id other than "0" together with a
                // non-empty country. Example: "Indonesia" lowercases to "indonesia", which does
                // not match, so it gets the Tax No. label.
                if (!st_companyCGTID.isEmpty() && !st_companyCGTID.equals("0")) if (!st_companyAddrCountry.isEmpty()) {
                    // A country whose lowercase text is "ind" or starts with "india" gets the GST
                    // label; any other gets the generic tax label.
                    if (st_companyAddrCountry.toLowerCase().matches("ind(ia.*)?")) {
                        comDetalsLine_5.setVisibility(View.VISIBLE);
                        comDetalsLine_5.setText("Gst No. : " + st_companyCGTID);
                    } else {
                        comDetalsLine_5.setVisibility(View.VISIBLE);
                        comDetalsLine_5.setText("Tax No. : " + st_companyCGTID);
                    }
                }
                // Street parts join with ", " and city parts with ", " and " - ". Example: A, B
                // and C give "A, B, C", and city X, state Y and zip Z give "X, Y - Z". Only the
                // first street part and the city make their lines visible.
                if (!st_companyAddrLine_1.isEmpty()) {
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
                // Mobile, email and website each get their own line, made visible only when
                // non-empty.
                if (!st_companyMobile.isEmpty()) {
                    comDetalsLine_4.setVisibility(View.VISIBLE);
                    comDetalsLine_4.setText("Mobile : " + st_companyMobile);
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
            res_company.close();
        }
    }

    private void clientDetails(String stCliId) {

        // Reset so that a second call, such as the selected-client read in onCreate, rebuilds the
        // lines rather than appending to them.
        stClienFLname = "";
        stClienAddrDetl_1 = "";
        stClienAddrDetl_2 = "";

        // Every row the cursor returns overwrites the fields and views, so the last row's values
        // show.
        Cursor res_client = invoiceDb.getSingleClientDetailsById(stCliId);

        if (res_client != null) {
            while (res_client.moveToNext()) {
                st_db_addCliComCusNm = res_client.getString(res_client.getColumnIndex("c_name"));

                // Column 17 is checked by position. When it holds null, st_db_addCliGstTaxNo is
                // not reassigned and keeps its earlier value.
                if (res_client.getString(17) != null) {
                    st_db_addCliGstTaxNo = res_client.getString(res_client.getColumnIndex("c_comgsttaxid"));
                }

                st_db_addCliCntEmail = res_client.getString(res_client.getColumnIndex("c_email"));
                st_db_addCliCntPhone = res_client.getString(res_client.getColumnIndex("c_phone"));
                st_db_addCliCntMobile = res_client.getString(res_client.getColumnIndex("c_mobile"));
                st_db_addCliCntFname = res_client.getString(res_client.getColumnIndex("c_fname"));
                st_db_addCliCntLname = res_client.getString(res_client.getColumnIndex("c_lname"));
                st_db_addCliAddrLine_1 = res_client.getString(res_client.getColumnIndex("c_addr_line_1"));
                st_db_addCliAddrLine_2 = res_client.getString(res_client.getColumnIndex("c_addr_ine_2"));
                st_db_addCliAddrLocality = res_client.getString(res_client.getColumnIndex("c_addr_locality"));
                st_db_addCliAddrCity = res_client.getString(res_client.getColumnIndex("c_addr_city"));
                st_db_addCliAddrZipcode = res_client.getString(res_client.getColumnIndex("c_addr_zipcode"));
                st_db_addCliAddrCountry = res_client.getString(res_client.getColumnIndex("c_addr_country"));
                st_db_addCliAddrState = res_client.getString(res_client.getColumnIndex("c_addr_state"));
                st_db_addCliWebsite = res_client.getString(res_client.getColumnIndex("c_website"));

                // Lines without data are left untouched, so a previously shown client's extra
                // lines keep their text and visibility.
                if (!st_db_addCliComCusNm.isEmpty()) {
                    clientLine_1.setText(st_db_addCliComCusNm);
                }

                // Same rule as the company header: a non-empty id other than "0" and a non-empty
                // country. A country named "ind" or starting with "india" gets the GST label.
                if (!st_db_addCliGstTaxNo.isEmpty() && !st_db_addCliGstTaxNo.equals("0")) if (!st_db_addCliAddrCountry.isEmpty()) {
                    if (st_db_addCliAddrCountry.toLowerCase().matches("ind(ia.*)?")) {
                        clientLine_7.setVisibility(View.VISIBLE);
                        clientLine_7.setText("Gst No. : " + st_db_addCliGstTaxNo);
                    } else {
                        clientLine_7.setVisibility(View.VISIBLE);
                        clientLine_7.setText("Tax No. : " + st_db_addCliGstTaxNo);
                    }
                }
                // First and last names join with a space, for example "Ann Lee". A last name alone
                // gets a leading space and does not make the line visible.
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
            res_client.close();
        }
    }

    private void productDetails(String stInvId) {

        // Reset so the subtotal covers only this invoice's items.
        subtTPrice = 0.0;

        final SQLiteDatabase db_inv = invoiceDb.getWritableDatabase();
        // Counts the whole product history table as a cheap emptiness check. A non-empty table
        // still triggers the per-invoice query, which may return nothing for this invoice.
        String count_inv_product = "SELECT count(*) FROM inv_product_history";

        Cursor cur_inv_product = db_inv.rawQuery(count_inv_product, null);
        cur_inv_product.moveToFirst();
        int icount_invproduct = cur_inv_product.getInt(0);
        cur_inv_product.close();

        if (icount_invproduct > 0) {
            pInvArrayList = new ArrayList<>(invoiceDb.getAllInvoiceProduct(stInvId));
            for (InvProductItem invProduct : pInvArrayList) {
                // Every stored item is appended to the item draft, which is why this runs only
                // behind the first-pass flag.
                newInvItemPreference.addInvoiceData(UpdateInvoice.this,
                        new NewInvItem(invProduct.getInvProductName(), invProduct.getInvProductDescription(),
                                invProduct.getInvProductQyantity(), invProduct.getInvProductPrice()));

                if (!invProduct.getInvProductQyantity().isEmpty() && !invProduct.getInvProductPrice().isEmpty()) {
                    // Example: quantity "2" and price "199.75" add 399.5. Items missing either
                    // value add nothing and leave the subtotal view as it was.
                    subtTPrice = subtTPrice +
                            Double.parseDouble(invProduct.getInvProductQyantity().replaceAll("[^\\.0-9]", "")) *
                                    Double.parseDouble(invProduct.getInvProductPrice().replaceAll("[^\\.0-9]", ""));
                    subtotalPrice.setText("" + round(subtTPrice, 2));
                }
            }
        }
    }

    private PopupWindow selectProductPopup(final Context context, Button anchorView) {

        // Builds the item picker popup below the add button. Picking an existing product goes
        // through the product adapter; the create button adds a blank item named after the search
        // text.
        final PopupWindow popup = new PopupWindow(context);
        final View layout = View.inflate(context, R.layout.new_common_product_popup, null);
        popup.setContentView(layout);
        // Set content width and height
        popup.setWidth(ActionBar.LayoutParams.MATCH_PARENT);
        popup.setHeight(ActionBar.LayoutParams.WRAP_CONTENT);
        popup.setTouchable(true);
        popup.setFocusable(true);
        popup.setOutsideTouchable(false);

        // The anchor's screen rectangle is taken now, while the button is still laid out, and the
        // popup is placed 10 px below it.
        final Rect location = locateView(anchorView);
        popup.setAnimationStyle(R.style.Animation);

        // Showing is posted 100 ms later, so it happens after the current click has finished;
        // isFinishing keeps it from appearing over a closing screen.
        final Handler handler0 = new Handler();
        handler0.postDelayed(new Runnable() {
            @Override
            public void run() {
                UpdateInvoice.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!UpdateInvoice.this.isFinishing()) {

                            popup.showAtLocation(layout,
                                    Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, location.bottom + 10);
                        }
                    }
                });

            }
        }, 100L);

        Drawable drawable = AppCompatResources.getDrawable(UpdateInvoice.this, R.drawable.ic_search_2);
        searchItem = (EditText) layout.findViewById(R.id.search_item);
        searchItem.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        createNewItem = (Button) layout.findViewById(R.id.create_new_item);

        pRecyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view);
        createNewItem.setCompoundDrawablesWithIntrinsicBounds(draItem, null, null, null);

        pRecyclerView.setHasFixedSize(true);
        pLayoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        pRecyclerView.setLayoutManager(pLayoutManager);

        // Counts all products as an emptiness check; with none at all, the search box is hidden
        // and only the create button is offered.
        SQLiteDatabase db_client = invoiceDb.getWritableDatabase();
        String count_manage_product = "SELECT count(*) FROM inv_manage_product";

        Cursor cur_manage_product = db_client.rawQuery(count_manage_product, null);
        cur_manage_product.moveToFirst();
        int icount_manage_product = cur_manage_product.getInt(0);
        cur_manage_product.close();

        if (icount_manage_product > 0) {
            // Only the invoice company's products are listed.
            productArrayList = new ArrayList<>(invoiceDb.getAllProduct(stHisInvComId)); /* companyid */
            pAdapter = productPicker(productArrayList);
            pRecyclerView.setAdapter(pAdapter);

            searchItem.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each keystroke filters the adapter by the typed text.
                    if (pAdapter != null) {
                        ((Filterable) pAdapter).getFilter().filter(s);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The create button shows when the search is empty or matches nothing, and
                    // hides while matches exist.
                    if (pAdapter != null) {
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
                // The popup closes first, which also runs the dismiss listener that shows the add
                // button again.
                popup.dismiss();

                createNewItem.setVisibility(View.GONE);
                addItem.setVisibility(View.VISIBLE);

                position = nInvArrayList.size();

                // The item goes into both the draft and the in-memory list with an empty
                // description, quantity and price, so it adds nothing to the subtotal until filled
                // in its row.
                newInvItemPreference.addInvoiceData(UpdateInvoice.this,
                        new NewInvItem(searchItem.getText().toString().trim(), "", "", ""));
                nInvArrayList.add(position,
                        new NewInvItem(searchItem.getText().toString().trim(), "", "", ""));

                // Inserted at the end; the list scrolls to show it.
                nInvAdapter.notifyItemInserted(position);
                nRecyclerView.scrollToPosition(position);
                // Changing the items resets the two-step save: the flag is cleared and the button
                // reads "Save", so the next click restarts the screen before sending.
                SharedPreferences pref_sync = getSharedPreferences("SaveAndContinue", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref_sync.edit();
                editor.clear();
                editor.apply();
                bttnSaveAndContinue.setText("Save");
            }
        });

        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

                popup.dismiss();

                // The add button hidden when the popup opened is shown again on every dismissal.
                addItem.setVisibility(View.VISIBLE);

            }
        });

        return popup;
    }

    private PopupWindow selectClientPopup(final Context context, LinearLayoutCompat anchorView) {

        // Builds the client picker popup below the client block. Picking a client goes through the
        // client adapter; the create button opens the add-client form prefilled with the search
        // text.
        final PopupWindow popup = new PopupWindow(context);
        final View layout = View.inflate(context, R.layout.new_common_client_popup, null);
        popup.setContentView(layout);
        // Set content width and height
        popup.setWidth(ActionBar.LayoutParams.MATCH_PARENT);
        popup.setHeight(ActionBar.LayoutParams.WRAP_CONTENT);
        popup.setTouchable(true);
        popup.setFocusable(true);
        popup.setOutsideTouchable(false);

        // As in the item popup, the anchor's rectangle is taken now and the show is posted 100 ms
        // later.
        final Rect location = locateView(anchorView);
        popup.setAnimationStyle(R.style.Animation);

        final Handler handler0 = new Handler();
        handler0.postDelayed(new Runnable() {
            @Override
            public void run() {
                UpdateInvoice.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!UpdateInvoice.this.isFinishing()) {

                            popup.showAtLocation(layout,
                                    Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, location.bottom + 10);
                        }
                    }
                });

            }
        }, 100L);

        createNewClient = (Button) layout.findViewById(R.id.create_new_client);

        Drawable drawable = AppCompatResources.getDrawable(UpdateInvoice.this, R.drawable.ic_search_2);
        searchItem = (EditText) layout.findViewById(R.id.search_item);
        searchItem.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

        cRecyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view);
        createNewClient.setCompoundDrawablesWithIntrinsicBounds(draItem, null, null, null);

        cRecyclerView.setHasFixedSize(true);
        cLayoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        cRecyclerView.setLayoutManager(cLayoutManager);

        // Counts all clients as an emptiness check; with none, only the create button is offered.
        SQLiteDatabase db_client = invoiceDb.getWritableDatabase();
        String count_manage_client = "SELECT count(*) FROM inv_manage_client";

        Cursor cur_manage_client = db_client.rawQuery(count_manage_client, null);
        cur_manage_client.moveToFirst();
        int icount_manage_client = cur_manage_client.getInt(0);
        cur_manage_client.close();

        if (icount_manage_client > 0) {
            // Only the invoice company's clients are listed.
            clientArrayList = new ArrayList<>(invoiceDb.getAllClient(stHisInvComId));
            cAdapter = clientPicker(clientArrayList);
            cRecyclerView.setAdapter(cAdapter);
            searchItem.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each keystroke filters the client adapter by the typed text.
                    if (cAdapter != null) {
                        ((Filterable) cAdapter).getFilter().filter(s);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The create button shows when the search is empty or matches nothing.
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
                popup.dismiss();

                createNewClient.setVisibility(View.GONE);

                // The search text becomes the prefilled company or customer name in the add-client
                // form.
                String stCliNm = searchItem.getText().toString().trim();
                addtClientPopup(context, createNewClient, stCliNm);

            }
        });

        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

                popup.dismiss();
            }
        });

        return popup;
    }

    private PopupWindow addtClientPopup(final Context context, Button anchorView, String stCliNm) {

        // Builds the add-client form. Submitting validates the form locally and checks for a
        // duplicate name before the registration request is sent.
        final PopupWindow popup = new PopupWindow(context);
        final View layout = View.inflate(context, R.layout.new_add_client_popup, null);
        popup.setContentView(layout);
        // Set content width and height
        popup.setWidth(ActionBar.LayoutParams.MATCH_PARENT);
        popup.setHeight(ActionBar.LayoutParams.WRAP_CONTENT);
        popup.setTouchable(true);
        popup.setFocusable(true);
        popup.setOutsideTouchable(false);

        final Rect location = locateView(anchorView);
        popup.setAnimationStyle(R.style.Animation);

        final Handler handler0 = new Handler();
        handler0.postDelayed(new Runnable() {
            @Override
            public void run() {
                UpdateInvoice.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!UpdateInvoice.this.isFinishing()) {

                            // Shown right at the anchor's bottom edge, without the 10 px gap the
                            // other popups use.
                            popup.showAtLocation(layout,
                                    Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, location.bottom);
                        }
                    }
                });

            }
        }, 100L);

        relAddClient = (RelativeLayout) layout.findViewById(R.id.rel_add_client);
        addCliComCusNm = (EditText) layout.findViewById(R.id.add_cli_com_cusnm);
        addCliTaxNo = (EditText) layout.findViewById(R.id.add_cli_tax_no);
        addCliCntEmail = (EditText) layout.findViewById(R.id.add_cli_cnt_email);
        addCliCntPhone = (EditText) layout.findViewById(R.id.add_cli_cnt_phone);
        addCliCntMobile = (EditText) layout.findViewById(R.id.add_cli_cnt_mobile);
        addCliCntFname = (EditText) layout.findViewById(R.id.add_cli_cnt_fname);
        addCliCntLname = (EditText) layout.findViewById(R.id.add_cli_cnt_lname);
        addCliAddrLine_1 = (EditText) layout.findViewById(R.id.add_cli_addr_line_1);
        addCliAddrLine_2 = (EditText) layout.findViewById(R.id.add_cli_addr_line_2);
        addCliAddrLocality = (EditText) layout.findViewById(R.id.add_cli_addr_locality);
        addCliAddrCity = (EditText) layout.findViewById(R.id.add_cli_addr_city);
        addCliAddrZipcode = (EditText) layout.findViewById(R.id.add_cli_addr_zipcode);
        addCliAddrCountry = (EditText) layout.findViewById(R.id.add_cli_addr_country);
        addCliAddrState = (EditText) layout.findViewById(R.id.add_cli_addr_state);
        addCliWebsite = (EditText) layout.findViewById(R.id.add_cli_website);
        submitClient = (Button) layout.findViewById(R.id.submit_client);

        addCliComCusNm.setText(stCliNm);
        selectCountry = (CSSpinner) layout.findViewById(R.id.select_country);
        selectCountry.setTitle("");
        selectCountry.setPositiveButton("OK");

        spinnerCountoryList = new ArrayList<String>();
        // Countries come from the display names of all available locales, with empty names and
        // repeats dropped; their order follows the locale list.
        Locale[] locales = Locale.getAvailableLocales();
        for (Locale locale : locales) {
            String displayCountry = locale.getDisplayCountry();
            if (displayCountry.length() > 0 && !spinnerCountoryList.contains(displayCountry)) {
                spinnerCountoryList.add(displayCountry);
            }
        }
        // The prompt is appended last, so its index is listsizeCountory and the adapter leaves it
        // out of the drop-down.
        spinnerCountoryList.add("Select Country");

        listsizeCountory = spinnerCountoryList.size() - 1;

        ArrayAdapter<String> selectCountryAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_4, spinnerCountoryList) {
            @Override
            public int getCount() {
                return (listsizeCountory); // Truncate the list
            }
        };

        selectCountry.setAdapter(selectCountryAdapter);
        // The prompt is shown first; a real pick is required before submit passes.
        selectCountry.setSelection(listsizeCountory);

        selectCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectCountry.isSpinnerDialogOpen = false;
                // Picking the prompt leaves the earlier country in place.
                if (!selectCountry.getSelectedItem().toString().equals("Select Country")) {
                    st_selectedCountry = selectCountry.getSelectedItem().toString().trim();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                selectCountry.isSpinnerDialogOpen = false;
            }
        });


        submitClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The form is read fresh on each submit; the country comes from the spinner, not
                // from the unused country field.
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

                // The name is checked first, then the country; each failure shows on the popup and
                // focuses the field at fault.
                if (st_addCliComCusNm.equals("")) {
                    Snackbar.make(relAddClient, "Company/Customer Name Field is Blank.", Snackbar.LENGTH_LONG).show();
                    addCliComCusNm.requestFocus();
                } else if (st_addCliAddrCountry.equals("")) {
                    Snackbar.make(relAddClient, "Country is not selected.", Snackbar.LENGTH_LONG).show();
                    selectCountry.setFocusable(false);
                    selectCountry.setFocusableInTouchMode(true);
                    selectCountry.requestFocus();
                } else {
                    // The popup stays open through the duplicate check, so the "already added"
                    // snackbar is raised on the popup's layout.
                    final SQLiteDatabase db_client = invoiceDb.getWritableDatabase();
                    // The name must match exactly, and the query has no company filter, so a
                    // client of any company with that name blocks the add. sqlEscapeString quotes
                    // the value.
                    final String count_manage_client = "SELECT * FROM " +
                            "inv_manage_client" + " WHERE " +
                            "c_name" + " = " +
                            DatabaseUtils.sqlEscapeString(st_addCliComCusNm);

                    Cursor cur_manage_client = db_client.rawQuery(count_manage_client, null);

                    int cliCount = cur_manage_client.getCount();
                    cur_manage_client.close();
                    if (cliCount > 0) {

                        Snackbar.make(relAddClient, "This name of client already added!", Snackbar.LENGTH_LONG).show();

                    } else {
                        // Only a new name closes the form and sends the request.
                        popup.dismiss();
                        addClientDetails();
                    }
                }
            }
        });

        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

                popup.dismiss();
            }
        });

        return popup;
    }

    private void addClientDetails() {

        /* Show the progress dialog */
        progressDialog.show();

        // Registers the client on the server. On success the echoed client is stored locally under
        // the server's id and selected for this invoice.
        StringRequest request = new StringRequest(Request.Method.POST, AppUrl.Base_Url + AppUrl.Api + AppUrl.Register_Client_Api, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                /* Hide the progress dialog */
                progressDialog.dismiss();

                JSONParserVolley jsonParser = new JSONParserVolley(response);
                JSONObject json_cli = jsonParser.JSONParseVolley();

                String error = "";
                try {
                    if (json_cli.has("error")) {
                        error = json_cli.getString("error");
                    }
                    if (error.equals("false")) {
                        String msg = json_cli.getString("msg");
                        // The server can report success with this message for a duplicate; then
                        // nothing is stored and the message shows as a snackbar.
                        if (!msg.equals("Sorry ! Already added!")) {

                            st_addCliId = json_cli.getString("id");
                            st_addCliComCusNm = json_cli.getString("c_name");
                            st_addCliTaxNo = json_cli.getString("c_taxid");
                            st_addCliCntEmail = json_cli.getString("c_email");
                            st_addCliCntPhone = json_cli.getString("c_phone");
                            st_addCliCntMobile = json_cli.getString("c_mobile");
                            st_addCliCntFname = json_cli.getString("c_fname");
                            st_addCliCntLname = json_cli.getString("c_lname");
                            st_addCliAddrLine_1 = json_cli.getString("c_addr_line_1");
                            st_addCliAddrLine_2 = json_cli.getString("c_addr_line_2");
                            st_addCliAddrLocality = json_cli.getString("c_addr_locality");
                            st_addCliAddrCity = json_cli.getString("c_addr_city");
                            st_addCliAddrZipcode = json_cli.getString("c_addr_zip");
                            st_addCliAddrCountry = json_cli.getString("c_addr_country");
                            st_addCliAddrState = json_cli.getString("c_addr_state");
                            st_addCliWebsite = json_cli.getString("c_website");

                            // Stored under the server's numeric id and the invoice's company, with
                            // "0" as the last ClientItem field.
                            invoiceDb.addClient(
                                    new ClientItem(
                                            Integer.parseInt(st_addCliId),
                                            stHisInvComId, st_addCliComCusNm,
                                            st_addCliTaxNo, st_addCliCntEmail,
                                            st_addCliCntPhone, st_addCliCntMobile, st_addCliCntFname, st_addCliCntLname,
                                            st_addCliAddrLine_1, st_addCliAddrLine_2, st_addCliAddrLocality,
                                            st_addCliAddrCity, st_addCliAddrZipcode, st_addCliAddrCountry, st_addCliAddrState,
                                            st_addCliWebsite, "0"));

                            // Looks the client up by name, stores it as selected and restarts the
                            // screen to show it.
                            autoselectClientDetails(st_addCliComCusNm);
                        } else {
                            Snackbar.make(relMain, msg, Snackbar.LENGTH_LONG).show();
                        }
                    } else {
                        // The dialog shows the server's msg when present, otherwise the error
                        // value.
                        String msg = error;
                        if (json_cli.has("msg")) {
                            msg = json_cli.getString("msg");
                        }

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(UpdateInvoice.this);
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setMessage(msg);
                        alertDialogBuilder.setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {

                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                /* Hide the progress dialog */
                progressDialog.dismiss();

                // Transport failures show the R.string.conn_data message; the typed form is gone
                // because the popup already closed.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(UpdateInvoice.this);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setMessage(R.string.conn_data);
                alertDialogBuilder.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {

                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // c_id carries the invoice's company id, which ties the new client to that
                // company.
                Map<String, String> params = new HashMap<>();
                params.put("c_id", stHisInvComId);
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

        volleyQueue().add(request);
    }

    private PopupWindow selectDateFormat(final Context context, TextView anchorView) {

        // Shows six date patterns. Choosing one converts both shown dates from the current stored
        // pattern into the new one, stores the pattern and writes both dates to the draft.
        final PopupWindow popup = new PopupWindow(context);
        final View layout = View.inflate(context, R.layout.date_format, null);
        popup.setContentView(layout);
        // Set content width and height
        popup.setWidth(ActionBar.LayoutParams.MATCH_PARENT);
        popup.setHeight(ActionBar.LayoutParams.WRAP_CONTENT);
        popup.setTouchable(true);
        popup.setFocusable(true);
        popup.setOutsideTouchable(false);

        final Rect location = locateView(anchorView);
        popup.setAnimationStyle(R.style.Animation);

        final Handler handler0 = new Handler();
        handler0.postDelayed(new Runnable() {
            @Override
            public void run() {
                UpdateInvoice.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!UpdateInvoice.this.isFinishing()) {

                            // Anchored at the top right, 10 px below the format link.
                            popup.showAtLocation(layout,
                                    Gravity.TOP | Gravity.RIGHT, 0, location.bottom + 10);
                        }
                    }
                });

            }
        }, 100L);

        RadioGroup invDateFormat = (RadioGroup) layout.findViewById(R.id.inv_date_format_radio_group);
        final SharedPreferences prefuInvDateFormat = getSharedPreferences(prefDateFormat, Context.MODE_PRIVATE);
        invDateFormat.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                SimpleDateFormat formatter;
                SimpleDateFormat formatter1;
                String setFormat;
                // Radio options 1 to 6 map to MM/dd/yyyy, MM-dd-yyyy, dd/MM/yyyy, dd-MM-yyyy,
                // yyyy-MM-dd and yyyy/MM/dd.
                switch (checkedId) {
                    case R.id.inv_date_format_1:

                        String invDate = UpdateInvoice.this.invDate.getText().toString().trim();
                        String invPayDueDate = UpdateInvoice.this.invPayDueDate.getText().toString().trim();

                        // The texts are read with the pattern they were written in, which is the
                        // stored one when present.
                        if (!prefuInvDateFormat.getString("Format", "").isEmpty()) {
                            formatter = new SimpleDateFormat(prefuInvDateFormat.getString("Format", "").trim());
                        } else {

                            // Without a stored pattern, the texts are in the pickers' default
                            // dd/MM/yyyy and are parsed with it. (They went through the
                            // Date(String) constructor, which reads them month first, swapping day
                            // and month, and throws on an empty date.)
                            formatter = new SimpleDateFormat("dd/MM/yyyy");
                        }

                        // Example: text "05/03/" plus a year under dd/MM/yyyy becomes "03/05/"
                        // plus that year.
                        formatter1 = new SimpleDateFormat("MM/dd/yyyy");

                        try {
                            // Both dates are parsed before either is set. One failure, such as an
                            // empty due date, leaves both texts unchanged, yet the new pattern is
                            // still stored below and later conversions read the unchanged text
                            // with it.
                            Date IDate = formatter.parse(invDate.trim());
                            Date DuDate = formatter.parse(invPayDueDate.trim());
                            UpdateInvoice.this.invDate.setText(formatter1.format(IDate));
                            UpdateInvoice.this.invPayDueDate.setText(formatter1.format(DuDate));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        setFormat = "MM/dd/yyyy";
                        // The file is cleared before the single Format key is written.
                        SharedPreferences.Editor uInvDEditor = prefuInvDateFormat.edit();
                        uInvDEditor.clear();
                        uInvDEditor.putString("Format", setFormat);
                        uInvDEditor.commit();

                        // The draft gets the displayed texts, converted or not.
                        SharedPreferences pref_InvGst = getSharedPreferences("InvGstDetails", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref_InvGst.edit();
                        editor.putString("invDate", UpdateInvoice.this.invDate.getText().toString());
                        editor.putString("invPaymentDate", UpdateInvoice.this.invPayDueDate.getText().toString());
                        editor.commit();
                        popup.dismiss();
                        break;
                    case R.id.inv_date_format_2:

                        invDate = UpdateInvoice.this.invDate.getText().toString().trim();
                        invPayDueDate = UpdateInvoice.this.invPayDueDate.getText().toString().trim();

                        if (!prefuInvDateFormat.getString("Format", "").isEmpty()) {
                            formatter = new SimpleDateFormat(prefuInvDateFormat.getString("Format", "").trim());
                        } else {

                            formatter = new SimpleDateFormat("dd/MM/yyyy");
                        }

                        // Example: "05/03/" plus a year under dd/MM/yyyy becomes "03-05-" plus
                        // that year.
                        formatter1 = new SimpleDateFormat("MM-dd-yyyy");

                        try {
                            Date IDate = formatter.parse(invDate.trim());
                            Date DuDate = formatter.parse(invPayDueDate.trim());
                            UpdateInvoice.this.invDate.setText(formatter1.format(IDate));
                            UpdateInvoice.this.invPayDueDate.setText(formatter1.format(DuDate));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        setFormat = "MM-dd-yyyy";
                        uInvDEditor = prefuInvDateFormat.edit();
                        uInvDEditor.clear();
                        uInvDEditor.putString("Format", setFormat);
                        uInvDEditor.commit();

                        pref_InvGst = getSharedPreferences("InvGstDetails", Context.MODE_PRIVATE);
                        editor = pref_InvGst.edit();
                        editor.putString("invDate", UpdateInvoice.this.invDate.getText().toString());
                        editor.putString("invPaymentDate", UpdateInvoice.this.invPayDueDate.getText().toString());
                        editor.commit();
                        popup.dismiss();

                        break;
                    case R.id.inv_date_format_3:

                        invDate = UpdateInvoice.this.invDate.getText().toString().trim();
                        invPayDueDate = UpdateInvoice.this.invPayDueDate.getText().toString().trim();

                        if (!prefuInvDateFormat.getString("Format", "").isEmpty()) {
                            formatter = new SimpleDateFormat(prefuInvDateFormat.getString("Format", "").trim());

                        } else {

                            formatter = new SimpleDateFormat("dd/MM/yyyy");

                        }
                        // Choosing dd/MM/yyyy converts back to the pickers' own layout.
                        formatter1 = new SimpleDateFormat("dd/MM/yyyy");

                        try {
                            Date IDate = formatter.parse(invDate.trim());
                            Date DuDate = formatter.parse(invPayDueDate.trim());
                            UpdateInvoice.this.invDate.setText(formatter1.format(IDate));
                            UpdateInvoice.this.invPayDueDate.setText(formatter1.format(DuDate));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        setFormat = "dd/MM/yyyy";
                        uInvDEditor = prefuInvDateFormat.edit();
                        uInvDEditor.clear();
                        uInvDEditor.putString("Format", setFormat);
                        uInvDEditor.commit();

                        pref_InvGst = getSharedPreferences("InvGstDetails", Context.MODE_PRIVATE);
                        editor = pref_InvGst.edit();
                        editor.putString("invDate", UpdateInvoice.this.invDate.getText().toString());
                        editor.putString("invPaymentDate", UpdateInvoice.this.invPayDueDate.getText().toString());
                        editor.commit();
                        popup.dismiss();
                        break;
                    case R.id.inv_date_format_4:

                        invDate = UpdateInvoice.this.invDate.getText().toString().trim();
                        invPayDueDate = UpdateInvoice.this.invPayDueDate.getText().toString().trim();

                        if (!prefuInvDateFormat.getString("Format", "").isEmpty()) {
                            formatter = new SimpleDateFormat(prefuInvDateFormat.getString("Format", "").trim());

                        } else {

                            formatter = new SimpleDateFormat("dd/MM/yyyy");

                        }
                        // Example: "05/03/" plus a year under dd/MM/yyyy becomes "05-03-" plus
                        // that year.
                        formatter1 = new SimpleDateFormat("dd-MM-yyyy");

                        try {
                            Date IDate = formatter.parse(invDate.trim());
                            Date DuDate = formatter.parse(invPayDueDate.trim());
                            UpdateInvoice.this.invDate.setText(formatter1.format(IDate));
                            UpdateInvoice.this.invPayDueDate.setText(formatter1.format(DuDate));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        setFormat = "dd-MM-yyyy";
                        uInvDEditor = prefuInvDateFormat.edit();
                        uInvDEditor.clear();
                        uInvDEditor.putString("Format", setFormat);
                        uInvDEditor.commit();

                        pref_InvGst = getSharedPreferences("InvGstDetails", Context.MODE_PRIVATE);
                        editor = pref_InvGst.edit();
                        editor.putString("invDate", UpdateInvoice.this.invDate.getText().toString());
                        editor.putString("invPaymentDate", UpdateInvoice.this.invPayDueDate.getText().toString());
                        editor.commit();
                        popup.dismiss();
                        break;
                    case R.id.inv_date_format_5:

                        invDate = UpdateInvoice.this.invDate.getText().toString().trim();
                        invPayDueDate = UpdateInvoice.this.invPayDueDate.getText().toString().trim();

                        if (!prefuInvDateFormat.getString("Format", "").isEmpty()) {
                            formatter = new SimpleDateFormat(prefuInvDateFormat.getString("Format", "").trim());

                        } else {

                            formatter = new SimpleDateFormat("dd/MM/yyyy");

                        }
                        // Year-first output: "05/03/" plus a year under dd/MM/yyyy becomes the
                        // year followed by "-03-05".
                        formatter1 = new SimpleDateFormat("yyyy-MM-dd");

                        try {
                            Date IDate = formatter.parse(invDate.trim());
                            Date DuDate = formatter.parse(invPayDueDate.trim());
                            UpdateInvoice.this.invDate.setText(formatter1.format(IDate));
                            UpdateInvoice.this.invPayDueDate.setText(formatter1.format(DuDate));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        setFormat = "yyyy-MM-dd";
                        uInvDEditor = prefuInvDateFormat.edit();
                        uInvDEditor.clear();
                        uInvDEditor.putString("Format", setFormat);
                        uInvDEditor.commit();


                        pref_InvGst = getSharedPreferences("InvGstDetails", Context.MODE_PRIVATE);
                        editor = pref_InvGst.edit();
                        editor.putString("invDate", UpdateInvoice.this.invDate.getText().toString());
                        editor.putString("invPaymentDate", UpdateInvoice.this.invPayDueDate.getText().toString());
                        editor.commit();
                        popup.dismiss();
                        break;
                    case R.id.inv_date_format_6:

                        invDate = UpdateInvoice.this.invDate.getText().toString().trim();
                        invPayDueDate = UpdateInvoice.this.invPayDueDate.getText().toString().trim();

                        if (!prefuInvDateFormat.getString("Format", "").isEmpty()) {
                            formatter = new SimpleDateFormat(prefuInvDateFormat.getString("Format", "").trim());

                        } else {

                            formatter = new SimpleDateFormat("dd/MM/yyyy");

                        }
                        // Year-first output with slashes: the year followed by "/03/05" for the
                        // same example.
                        formatter1 = new SimpleDateFormat("yyyy/MM/dd");

                        try {
                            Date IDate = formatter.parse(invDate.trim());
                            Date DuDate = formatter.parse(invPayDueDate.trim());
                            UpdateInvoice.this.invDate.setText(formatter1.format(IDate));
                            UpdateInvoice.this.invPayDueDate.setText(formatter1.format(DuDate));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        setFormat = "yyyy/MM/dd";
                        uInvDEditor = prefuInvDateFormat.edit();
                        uInvDEditor.clear();
                        uInvDEditor.putString("Format", setFormat);
                        uInvDEditor.commit();

                        pref_InvGst = getSharedPreferences("InvGstDetails", Context.MODE_PRIVATE);
                        editor = pref_InvGst.edit();
                        editor.putString("invDate", UpdateInvoice.this.invDate.getText().toString());
                        editor.putString("invPaymentDate", UpdateInvoice.this.invPayDueDate.getText().toString());
                        editor.commit();
                        popup.dismiss();
                        break;
                }
            }
        });

        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

                // Calling dismiss again from the dismiss callback has no further visible effect.
                popup.dismiss();
            }
        });

        return popup;
    }

    private void autoselectClientDetails(String client) {
        // Matches clients by name. For each matching row the client is stored as selected and the
        // screen is restarted, so the new screen's onCreate shows it.
        Cursor res_sclient_client = invoiceDb.getSingleClientDetailsByName(client);
        if (res_sclient_client != null) {
            while (res_sclient_client.moveToNext()) {
                SharedPreferences pref_s_client = getSharedPreferences(prefSelectedClient, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref_s_client.edit();
                // Stored under prefSelectedClient, which onCreate reads, so NewInvoice's own file
                // name is respected.
                editor.putString("clientId", res_sclient_client.getString(res_sclient_client.getColumnIndex("id")));
                editor.putString("clientName", res_sclient_client.getString(res_sclient_client.getColumnIndex("c_name")));
                editor.commit();
                // The restarted screen carries no extras; it finds the invoice id and the new
                // client in their preference files.
                startActivity(new Intent(UpdateInvoice.this, getClass()));
                UpdateInvoice.this.overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
            }
            res_sclient_client.close();
        }
    }

    /**
     * The steps NewInvoice, which extends this screen, does its own way: the item rows, the two
     * pickers, fetching the invoice's items, and whether the draft files already hold the invoice.
     */
    RecyclerView.Adapter itemAdapter(List<NewInvItem> items) {
        // Adapter for the editable item rows, given the list it displays.
        return new UnewInvItemAdapter(UpdateInvoice.this, items);
    }

    RecyclerView.Adapter productPicker(List<ProductItem> products) {
        // Adapter for the item picker, given the company's products as both of its lists.
        return new UselectProductItemAdapter(UpdateInvoice.this, products, products);
    }

    RecyclerView.Adapter clientPicker(List<ClientItem> clients) {
        // Adapter for the client picker, given the company's clients as both of its lists.
        return new UselectClientItemAdapter(UpdateInvoice.this, clients, clients);
    }

    void syncInvoiceItems() {
        // Hands AppSyncData the company id, the invoice id and this class's name when no item
        // draft exists yet.
        appSyncData.syncInvoiceProductData(
                stHisInvComId, stInvId,
                "com.talvaza.invoice.invoicemgmt.invoicehistory.activity.UpdateInvoice");
    }

    boolean draftSeeded() {
        // Returning false makes the onCreate restore depend on the oneTimeCall flag set by
        // invoiceHistoryDetails.
        return false;
    }

    private static Rect locateView(View v) {
        // Returns the view's on-screen rectangle from its screen position and size, or null when
        // the view is null or the position lookup throws NullPointerException.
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
        location.bottom = location.top + v.getHeight();
        return location;
    }

    public static double round(double value, int places) {
        // Scales by 10^places, rounds half up with Math.round and scales back. Example:
        // round(17.9996, 2) gives 1799.96, then 1800, then 18.0. Negative places throw
        // IllegalArgumentException.
        if (places < 0) throw new IllegalArgumentException();
        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    /** The screen's one request queue (NewInvoice's too), stopped in onDestroy. */
    RequestQueue volleyQueue() {
        // Created lazily on first use; after onDestroy clears it, a later call would build a fresh
        // queue.
        if (volleyQueue == null) {
            volleyQueue = Volley.newRequestQueue(this);
        }
        return volleyQueue;
    }

    @Override
    protected void onDestroy() {
        // The queue is stopped when the screen is destroyed.
        if (volleyQueue != null) {
            volleyQueue.stop();
            volleyQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the invoice menu, whose save item reuses the save button.
        getMenuInflater().inflate(R.menu.menu_invoice, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home opens ManageInvoice directly instead of returning to the previous screen.
        if (item.getItemId() == android.R.id.home)
        {
            startActivity(new Intent(getBaseContext(), ManageInvoice.class));
            this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
        // The menu save goes through the same button click, so it follows the same two-step save.
        if (item.getItemId() == R.id.saveandcontinue)
        {
            bttnSaveAndContinue.performClick();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
            // super is not called, so the default finish does not happen; back always opens
            // ManageInvoice, whatever screen was below.
            startActivity(new Intent(getBaseContext(), ManageInvoice.class));
            this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
