/*
 * Lets the user build a new purchase order or edit a stored one, sends it to the server, and
 * mirrors the server's reply into the local database. onCreate clears the "MInvItem" and "MInvTax"
 * preferences and wires the views. It fills the company block through loadCompany and, when a
 * "poId" extra is present, refills the fields, vendor and items from the local tables through
 * loadPurchaseOrder. Column headings and the prefix, separator and suffix are layered in this
 * order: string defaults, the company's values, the stored order's non-empty values, then whatever
 * the settings dialog returns to onSettingsChanged. Items are kept both in an InvoiceItemStore and
 * in itemsList, and updateTotal reprices them from the store. Saving runs saveandcontinue,
 * submitItems, postOrder and onOrderSaved in that order, then opens VPOrder or MPOrder.
 */
package com.talvaza.invoice.purchase.posomgmt.activity;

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
import android.view.Menu;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.helper.CSSpinner;
import com.suke.widget.SwitchButton;

import android.support.v7.app.AppCompatActivity;

import items.InvoiceItemPicker;
import items.InvoiceItemStore;

import invoiceitem.InvoiceItem;
import invoiceitem.InvoiceItemAdapter;

import attachment.AttachmentHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import l4.InvoiceActionListener;
import l4.SettingsHelper;

import util.ActivityTitleHelper;
import util.AppUtils;
import util.CurrencyList;
import util.ItemListener;
import util.ToastHelper;

import org.json.JSONException;
import org.json.JSONObject;

import client.ClientPicker;
import s5.PurchaseOrderData;
import t5.PurchaseOrderItem;

import com.talvaza.invoice.other.JSONParserVolley;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import database.DatabaseHelper;

/**
 * The picker and settings helpers are built in onCreate with this activity as their listener.
 * Their results come back into the form through onClientSelected, onItemNameEntered,
 * onItemsChanged, onItemSaved and onSettingsChanged, so those callbacks are the only way dialog
 * choices reach these fields.
 */
public class NUPOrder extends AppCompatActivity implements ItemListener, InvoiceActionListener {
    RelativeLayout mainLayout;
    /**
     * selectedVendorId starts null and is set only by onClientSelected or loadPurchaseOrder.
     * saveandcontinue copies it into clientId, which is sent as cli_id.
     */
    String userId = "", userMuId = "", selectedVendorId;
    ProgressBar progressBar;
    DatabaseHelper dbHelper;
    AttachmentHelper attachmentHelper;
    ClientPicker clientHelper;
    InvoiceItemPicker itemController;
    SettingsHelper settingsController;
    /**
     * An empty poId means a new order. A non-empty one, taken from the "poId" intent extra,
     * switches loadCompany, postOrder and getParams to the edit path, so it must be set before any
     * of them run.
     */
    String poId = "", poHeader = "", title = "", vendorId = "";
    TextView headerTitle, purchaseOrderTitle, newVendorView, chooseVendorView, dateView, poNumHeaderView, poNumView;
    ImageView companyLogoView;
    TextView companyLine1View, companyLine2View, companyLine3View, companyLine4View, companyLine5View, companyLine6View, companyLine7View;
    TextView vendorLine1View,  vendorLine2View, vendorLine3View, vendorLine4View, vendorLine5View, vendorLine6View, vendorLine7View, vendorLine8View;
    ArrayAdapter<String> currencyAdapter;
    CSSpinner currencySpinner;
    /**
     * selectedCurrency stays empty until the spinner selects a real code, and saveandcontinue
     * refuses to save without one. companyCurrency gives the spinner its default, and
     * companyCountry is passed to the vendor dialog.
     */
    String selectedCurrency = "", selectedCompanyId = "", companyCurrency = "", companyCountry = "";
    SwitchButton termsSwitch, deliverySwitch;
    EditText termsTextField;
    RecyclerView itemsRecycler;
    RecyclerView.LayoutManager itemsLayoutManager;
    InvoiceItemAdapter itemsAdapter;
    Button newItemButton, saveButton;
    TextView totalPriceView;
    /**
     * Both totals are reset to zero at the start of every updateTotal run, so neither carries
     * anything over between recalculations.
     */
    Double subtotal = 0.0, discountTotal = 0.0;
    LinearLayout vendorDetailsLayout, newVendorLayout, deliveryLayout, totalLayout;
    /**
     * These hold trimmed snapshots of the form, taken by saveandcontinue. getParams reads them
     * later, when Volley builds the request body, so they must be filled before postOrder queues
     * the request.
     */
    String showDelivery = "", showNotes = "", deliveryNoteText = "", modePaymentText = "",
            supplierRefText = "", otherRefText = "", buyerOrderNoText = "", buyerOrderDateText = "", despatchDocNoText = "", despatchDocDateText = "",
            despatchThroughText = "", despatchDestinationText = "", flightNoText = "", placeOfReceiptText = "", cityLoadingText = "", cityDischargeText = "", deliveryTermText = "";
    /**
     * Values read from the stored order by loadPurchaseOrder, used only to fill the form fields
     * and switches.
     */
    String deliveryNote = "", modeOfPayment = "", supplierReference = "", otherReference = "", buyerOrderNumber = "", buyerOrderDate = "", despatchDocNumber = "", despatchDocDate = "", despatchThrough = "", despatchDestination = "", vesselFlightNo = "",
            placeOfReceipt = "", cityPortLanding = "", cityPortDischarge = "", deliveryTerms = "", showTermsFlag = "", showDeliveryFlag = "";
    EditText deliveryNotesField, modePaymentField, supplierRefField, otherRefField, buyerOrderNoField, buyerOrderDatedField, despatchDocNoField, despatchDocDatedField,
            despatchThroughField, destinationField, flightNoField, placeReceiptField, cityLoadingField, cityDischargeField, deliveryTermField;
    EditText orderNumberField;
    /**
     * The five headings and prefix, separator and suffix are shared by loadCompany,
     * loadPurchaseOrder, onSettingsChanged and getParams. The last writer before saving wins.
     */
    String col1Heading = "", col2Heading = "", col3Heading = "", col4Heading = "", col5Heading = "", companyId = "",
            clientId = "", orderHeader = "", orderNumber = "", orderDate = "", totalAmount = "", dateFormat = "dd/MM/yyyy", currencyCode = "",
            dateFormatPattern = "", orderNote = "", itemsDetails = "", prefix = "", separator = "", suffix = "";

    //Fetch Po
    String poNumber = "", poDate = "", poCurrency = "", termCondition = "", itemsTitle = "", codeTitle = "", unitTitle = "", priceTitle = "", amountTitle = "", poPrefix = "", poSeparator = "", poSuffix = "";
    /**
     * Each flag is "1" or "0". The two switches set them, loadPurchaseOrder may replace them, and
     * saveandcontinue sends them as show_delivery and show_notes.
     */
    String deliveryFlag = "0", termsFlag = "0";
    /**
     * This is the adapter's backing list. loadItems replaces it with a fresh list and a fresh
     * adapter, while onItemNameEntered appends to the current one and notifies the adapter in
     * place.
     */
    List<InvoiceItem> itemsList = new ArrayList<>();
    /**
     * The queue is created lazily on the first postOrder and stopped in onDestroy.
     */
    RequestQueue requestQueue;

    /**
     * Reads the row for companyId and paints the company block. This method only ever makes text
     * lines visible, never hides them. Non-null title, prefix, separator and suffix columns
     * overwrite the fields, replacing the string defaults onCreate sets just before this call.
     */
    private void loadCompany(String companyId) {
        Cursor sCursor = dbHelper.getCompanyById(companyId);
        String companyLine1 = "", companyGstNo = "",
                companyAddressLine1 = "", companyAddressLine2 = "", companyLocality = "", companyCity = "", companyZipcode = "",
                companyState = "", companyCountry = "", companyEmail = "", companyMobile = "",  companyWebsite = "", companyCurrency = "";
        if (sCursor != null && sCursor.getCount() > 0) {
            // moveToNext from the initial position lands on the first row. Only that one row is
            // read.
            sCursor.moveToNext();
            companyGstNo = sCursor.getString(sCursor.getColumnIndex("c_gst_tax_num"));
            companyLine1 = sCursor.getString(sCursor.getColumnIndex("c_name"));
            companyAddressLine1 = sCursor.getString(sCursor.getColumnIndex("c_addr_line_1"));
            companyAddressLine2 = sCursor.getString(sCursor.getColumnIndex("c_addr_ine_2"));
            companyLocality = sCursor.getString(sCursor.getColumnIndex("c_addr_locality"));
            companyCity = sCursor.getString(sCursor.getColumnIndex("c_addr_city"));
            companyZipcode = sCursor.getString(sCursor.getColumnIndex("c_addr_zipcode"));
            companyCountry = sCursor.getString(sCursor.getColumnIndex("c_addr_country"));
            companyState = sCursor.getString(sCursor.getColumnIndex("c_addr_state"));
            companyEmail = sCursor.getString(sCursor.getColumnIndex("c_email"));
            sCursor.getString(sCursor.getColumnIndex("c_phone"));
            companyMobile = sCursor.getString(sCursor.getColumnIndex("c_mobile"));
            companyWebsite = sCursor.getString(sCursor.getColumnIndex("c_website"));
            byte[] img = null;
            // The logo is used only when the blob is present and non-empty. Otherwise the view is
            // made INVISIBLE, which keeps its space in the layout rather than collapsing it.
            if(sCursor.getBlob(sCursor.getColumnIndex("c_logo")) !=null && sCursor.getBlob(sCursor.getColumnIndex("c_logo")).length !=0)
            {
                img = sCursor.getBlob(sCursor.getColumnIndex("c_logo"));
            }
            if (img != null) {
                companyLogoView.setVisibility(View.VISIBLE);
                Bitmap bmp = BitmapFactory.decodeByteArray(img, 0, img.length);
                companyLogoView.setImageBitmap(bmp);
            } else {
                companyLogoView.setVisibility(View.INVISIBLE);
            }
            companyCurrency = sCursor.getString(sCursor.getColumnIndex("c_currency"));
            if (sCursor.getString(sCursor.getColumnIndex("c_title_items")) != null) {
                col1Heading = sCursor.getString(sCursor.getColumnIndex("c_title_items"));
            }
            if (sCursor.getString(sCursor.getColumnIndex("c_title_code")) != null) {
                col2Heading = sCursor.getString(sCursor.getColumnIndex("c_title_code"));
            }
            if (sCursor.getString(sCursor.getColumnIndex("c_title_unit")) != null) {
                col3Heading = sCursor.getString(sCursor.getColumnIndex("c_title_unit"));
            }
            if (sCursor.getString(sCursor.getColumnIndex("c_title_price")) != null) {
                col4Heading = sCursor.getString(sCursor.getColumnIndex("c_title_price"));
            }
            if (sCursor.getString(sCursor.getColumnIndex("c_title_amount")) != null) {
                col5Heading = sCursor.getString(sCursor.getColumnIndex("c_title_amount"));
            }
            if (sCursor.getString(sCursor.getColumnIndex("c_prefix")) != null) {
                this.prefix = sCursor.getString(sCursor.getColumnIndex("c_prefix"));
            }
            if (sCursor.getString(sCursor.getColumnIndex("c_seprator")) != null) {
                this.separator = sCursor.getString(sCursor.getColumnIndex("c_seprator"));
            }
            if (sCursor.getString(sCursor.getColumnIndex("c_suffix")) != null) {
                this.suffix = sCursor.getString(sCursor.getColumnIndex("c_suffix"));
            }
        }
        if (sCursor != null)
            sCursor.close();
        // The locals of the same names shadow these fields inside this method. Without these two
        // assignments the fields would stay "", and the currency spinner would get no company
        // default.
        this.companyCurrency = companyCurrency;
        this.companyCountry = companyCountry;
        if (!companyLine1.isEmpty()) {
            companyLine1View.setText(companyLine1);
        }
        // An empty tax number or "0" shows no tax line. A country named "ind" or starting with
        // "india", in any case, gets the GST label; any other country gets the generic tax label.
        // An empty country shows no tax line at all.
        if (!companyGstNo.isEmpty()) {
            if (!companyGstNo.equals("0")) {
                if (!companyCountry.isEmpty()) {
                    if (companyCountry.toLowerCase().matches("ind(ia.*)?")) {
                    companyLine5View.setVisibility(View.VISIBLE);
                    companyLine5View.setText(getString(R.string.pro_common_gst) + " " + companyGstNo);
                    } else {
                        companyLine5View.setVisibility(View.VISIBLE);
                        companyLine5View.setText(getString(R.string.pro_common_tax) + " " + companyGstNo);
                    }
                }
            }
        }
        String companyAddress = "";
        if (!companyAddressLine1.isEmpty()) {
            companyAddress = "" + companyAddressLine1.trim();
                companyLine2View.setVisibility(View.VISIBLE);
                companyLine2View.setText(companyAddressLine1);
        }
        if (!companyAddressLine2.isEmpty()) {
            companyAddress = companyAddress + ", " + companyAddressLine2.trim();
                companyLine2View.setText(companyAddress);
        }
        if (!companyLocality.isEmpty()) {
            companyAddress = companyAddress + ", " + companyLocality.trim();
                companyLine2View.setText(companyAddress);
        }
        // City, state and zipcode are joined as city, ", " state, " - " zip. For example,
        // "Springfield", "State" and "12345" give "Springfield, State - 12345".
        String companyCityLine = "";
        if (!companyCity.isEmpty()) {
            companyCityLine = "" + companyCity.trim();
                companyLine3View.setVisibility(View.VISIBLE);
                companyLine3View.setText(companyCityLine);
        }
        if (!companyState.isEmpty()) {
            companyCityLine = companyCityLine + ", " + companyState.trim();
                companyLine3View.setText(companyCityLine);
        }
        if (!companyZipcode.isEmpty()) {
            companyCityLine = companyCityLine + " - " + companyZipcode.trim();
                companyLine3View.setText(companyCityLine);
        }
        if (!companyMobile.isEmpty()) {
            companyLine4View.setVisibility(View.VISIBLE);
            companyLine4View.setText(getString(R.string.pro_common_mobile)+" "+companyMobile);
        }
        if (!companyEmail.isEmpty()) {
            companyLine6View.setVisibility(View.VISIBLE);
            companyLine6View.setText(companyEmail);
        }
        if (!companyWebsite.isEmpty()) {
            companyLine7View.setVisibility(View.VISIBLE);
            companyLine7View.setText(companyWebsite);
        }
        // The number is formatted with the date field's text.
        String currentDate = dateView.getText().toString().trim();
        // Only a new order gets a fresh number, from getNextPoNumber. The formatted number row
        // appears only when at least one of prefix, separator or suffix is non-empty. The field is
        // filled before onCreate adds its TextWatcher, so no toast or reformat fires here.
        if(poId.equals("")) {
            String digitsOnlyPoNum = dbHelper.getNextPoNumber(selectedCompanyId);
            orderNumberField.setText(digitsOnlyPoNum);
            if (!(prefix.equals("") && separator.equals("") && suffix.equals(""))) {
                poNumHeaderView.setVisibility(View.VISIBLE);
                poNumView.setVisibility(View.VISIBLE);
                String poNumber = AppUtils.formatDocumentNumber(digitsOnlyPoNum, currentDate, prefix, separator, suffix);
                poNumView.setText(poNumber);
            }
        }
    }

    /**
     * Posting defers the request until after the current touch has been handled. Fields that are
     * disabled or not focusable get no keyboard.
     */
    private void showKeyboard(final EditText field) {
        if (field.isEnabled() && field.isFocusable()) {
            field.post(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
                }
            });
        }
    }

    private void attachKeyboardOnTouch(final EditText field) {
        field.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showKeyboard(field);
                return false;
            }
        });
    }

    /**
     * The View parameter matches an onClick handler signature. The method snapshots every form
     * value into the fields getParams reads, then checks in a fixed order: date, vendor name, at
     * least one item, currency. Only the first failure is toasted, and submitItems runs only when
     * all four pass.
     */
    public void saveandcontinue(View view) {
        companyId = selectedCompanyId;
        clientId = selectedVendorId;
        orderHeader = headerTitle.getText().toString().trim();
        orderNumber = orderNumberField.getText().toString().trim();
        orderDate = dateView.getText().toString().trim();
        totalAmount = totalPriceView.getText().toString().trim();
        currencyCode = selectedCurrency;
        dateFormatPattern = dateFormat;
        orderNote = termsTextField.getText().toString().trim();
        // The switch flags go out as they stand, so delivery details and notes are captured even
        // when their switch is off; only the "0" flag tells the server not to show them.
        showDelivery = deliveryFlag;
        deliveryNoteText = deliveryNotesField.getText().toString().trim();
        modePaymentText = modePaymentField.getText().toString().trim();
        supplierRefText = supplierRefField.getText().toString().trim();
        otherRefText = otherRefField.getText().toString().trim();
        buyerOrderNoText = buyerOrderNoField.getText().toString().trim();
        buyerOrderDateText = buyerOrderDatedField.getText().toString().trim();
        despatchDocNoText = despatchDocNoField.getText().toString().trim();
        despatchDocDateText = despatchDocDatedField.getText().toString().trim();
        despatchThroughText = despatchThroughField.getText().toString().trim();
        despatchDestinationText = destinationField.getText().toString().trim();
        flightNoText = flightNoField.getText().toString().trim();
        placeOfReceiptText = placeReceiptField.getText().toString().trim();
        cityLoadingText = cityLoadingField.getText().toString().trim();
        cityDischargeText = cityDischargeField.getText().toString().trim();
        deliveryTermText = deliveryTermField.getText().toString().trim();
        showNotes = termsFlag;
        if (orderDate.isEmpty()) {
            ToastHelper.makeToast(this, getString(R.string.pro_po_fdate), ToastHelper.DEFAULT_DURATION, 3).show();
        } else if (vendorLine1View.getText().toString().trim().isEmpty()) {
            ToastHelper.makeToast(this, getString(R.string.pro_ieqbpp_fvendor), ToastHelper.DEFAULT_DURATION, 3).show();
        } else if (itemsList.size() < 1) {
            ToastHelper.makeToast(this, getString(R.string.pro_ieqbpp_fitem), ToastHelper.DEFAULT_DURATION, 3).show();
            } else if (currencyCode.equals("")) {
            ToastHelper.makeToast(this, getString(R.string.pro_ieqbpp_fcurrency), ToastHelper.DEFAULT_DURATION, 3).show();
            currencySpinner.setFocusable(false);
            currencySpinner.setFocusableInTouchMode(true);
            currencySpinner.requestFocus();
        } else {
            hideKeyboard();
            submitItems();
            }
    }

    /**
     * Serializes each stored item into one record string for the "prodDetails" parameter, then
     * hands the same item list to postOrder so onOrderSaved can write those items locally after
     * the server replies.
     */
    private void submitItems() {
        InvoiceItemStore store = new InvoiceItemStore();
        // Items are read back from the InvoiceItemStore, not from itemsList. onItemNameEntered and
        // loadItems keep the two in step, and saveandcontinue checks itemsList before this runs.
        List<InvoiceItem> originalItems = new ArrayList<>(store.load(this));
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < originalItems.size(); i++) {
            InvoiceItem item = originalItems.get(i);

            String name = AppUtils.escapeText(item.getName());
            String code = AppUtils.escapeText(item.getCode());
            String quantity = item.getQuantity();
            String unitPrice = item.getPrice();
            String unit = AppUtils.escapeText(item.getUnit());
            String discount = item.getDiscount();
            String suffixValue = itemSuffix();

            // Each record is name~code~quantity~price~unit~discount~suffix|. For example, name
            // "Bolt", code "B1", quantity "3", price "2", unit "pc" and discount "5" give
            // "Bolt~B1~3~2~pc~5~{,|", assuming escapeText leaves those values unchanged. Name,
            // code and unit go through AppUtils.escapeText; quantity, price and discount are
            // appended as stored.
            sb.append("");
            sb.append(name);
            sb.append("~");
            sb.append(code);
            sb.append("~");
            sb.append(quantity);
            sb.append("~");
            sb.append(unitPrice);
            sb.append("~");
            sb.append(unit);
            sb.append("~");
            sb.append(discount);
            sb.append("~");
            sb.append(suffixValue);
            sb.append("|");
        }
        // The result is kept in a field because getParams, not this method, places it in the
        // request.
        itemsDetails = "" + sb;
        postOrder(originalItems);
    }
    /**
     * Writes one local item row per submitted item under the id the server returned. On the edit
     * path, postOrder has just deleted that order's old rows, so items are replaced rather than
     * duplicated. It then hides the progress bar and leaves the screen.
     */
    private void onOrderSaved(List<InvoiceItem> items, String orderId, String orderHeader, String companyId) {
        // Save order items to local database
        for (int i = 0; i < items.size(); i++) {
            InvoiceItem item = items.get(i);
            PurchaseOrderItem poItem = new PurchaseOrderItem(orderId, userMuId, companyId, item.getName(), item.getUnit(), item.getCode(), item.getQuantity(), item.getQuantity(), item.getPrice());
            dbHelper.insertPurchaseOrderItem(poItem);
        }
        progressBar.setVisibility(View.GONE);
        // A user whose session ids differ (userMuId not equal to userId) and whose "po"/"view"
        // permission check returns 0 goes to MPOrder. Everyone else goes to VPOrder with the saved
        // id and header.
        if (!userMuId.equals(userId) && dbHelper.checkPermission(userId, "po", "view") == 0) {
            Intent i = new Intent(getBaseContext(), MPOrder.class);
            startActivity(i);
            overridePendingTransition(R.anim.right_out, R.anim.right_in);
        } else {
            Intent intent = new Intent(this, VPOrder.class);
            intent.putExtra("poId", orderId);
            intent.putExtra("poHeader", orderHeader);
            startActivity(intent);
            overridePendingTransition(R.anim.left_out, R.anim.left_in);
        }
    }
    // Trailing field appended to every item record
    private String itemSuffix() {
        // Every call yields the same two characters, "{" followed by ",", independent of the item
        // being written.
        return "" + new StringBuilder().append("{").append(",");
    }

    private void hideKeyboard() {
        // With no focused view there is no window token to use, so nothing is hidden.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Rebuilds itemsList from the store and attaches a new adapter. Each item is copied with the
     * two fields after unit blanked and the "NPoSo" tag. With no "inv_item" key at all, an empty
     * list gets a fresh adapter. updateTotal runs either way, so the total row is shown after
     * every reload.
     */
    private void loadItems() {
        itemsList = new ArrayList<>();
        InvoiceItemStore store = new InvoiceItemStore();
        if (getSharedPreferences("MInvItem", Context.MODE_PRIVATE).contains("inv_item")) {
            SharedPreferences prefs = getSharedPreferences("MInvItem", Context.MODE_PRIVATE);
            String stringItem1 = prefs.getString("" + "inv_item", "");
            if (!stringItem1.isEmpty()) {
                List<InvoiceItem> originalItems = new ArrayList<>(store.load(this));
                for (InvoiceItem invoiceItem : originalItems) {
                    itemsList.add(new InvoiceItem(invoiceItem.getId(), invoiceItem.getName(), invoiceItem.getCode(), invoiceItem.getUnit(), "", "", invoiceItem.getQuantity(), invoiceItem.getPrice(), invoiceItem.getDiscount(), "NPoSo"));
                }
                itemsAdapter = new InvoiceItemAdapter(this, itemsList, this, "NPoSo", "");
                itemsRecycler.setAdapter(itemsAdapter);
            }
        } else {
            itemsAdapter = new InvoiceItemAdapter(this, itemsList, this, "NPoSo", "");
            itemsRecycler.setAdapter(itemsAdapter);
        }
        updateTotal();
    }

    /**
     * Copies a stored order's item rows into the item store, then lets loadItems build the list
     * and total from the store. Items are stored with a blank discount. loadItems runs even when
     * the count is zero, so the adapter and total are still set up.
     */
    private void loadPoItems(String orderId) {
        InvoiceItemStore store = new InvoiceItemStore();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String SA_ITEM_COUNT = "SELECT * FROM po_item WHERE po_id = ?";
        // The count cursor is closed as soon as it is counted; the rows themselves come from
        // getPoItems.
        Cursor itemsCursor = db.rawQuery(SA_ITEM_COUNT, new String[]{orderId});
        int itemsCount = itemsCursor.getCount();
        itemsCursor.close();
        if (itemsCount > 0) {
            List<PurchaseOrderItem> itemsList = new ArrayList<>(dbHelper.getPoItems(orderId));
            for (int i = 0; i < itemsList.size(); i++) {
                // Ids are renumbered "1".."n" by position, matching the count-plus-one scheme in
                // onItemNameEntered.
                int c = i + 1;
                String id = "" + c;
                PurchaseOrderItem poItem = itemsList.get(i);
                store.add(this, new InvoiceItem(id, poItem.getName(), poItem.getCode(), poItem.getUnit(), "", "", poItem.getQuantity(), poItem.getPrice(), "", "NPoSo"));
            }
        }
        loadItems();
    }
    @SuppressLint("SetTextI18n")
    private void updateTotal() {
        InvoiceItemStore store = new InvoiceItemStore();
        List<InvoiceItem> originalItems = new ArrayList<>();
        discountTotal = 0.0;
        subtotal = 0.0;

        if (getSharedPreferences("MInvItem", Context.MODE_PRIVATE).contains("inv_item")) {
            SharedPreferences prefs = getSharedPreferences("MInvItem", Context.MODE_PRIVATE);
            String stringItem1 = prefs.getString("" + "inv_item", "");
            if (!stringItem1.isEmpty()) {
                originalItems = new ArrayList<>(store.load(this));
            }
        }

        for (InvoiceItem item : originalItems) {
            // Only digits and dots are kept, so "1,000" becomes "1000", "$10.50" becomes "10.50"
            // and "-5" becomes "5". An item whose quantity or price strips to nothing is left out
            // of the total.
            if (!item.getQuantity().replaceAll("[^.0-9]", "").isEmpty()
                    && !item.getPrice().replaceAll("[^.0-9]", "").isEmpty()) {
                double quantity;
                double price;
                try {
                    quantity = Double.parseDouble(item.getQuantity().replaceAll("[^.0-9]", ""));
                    price = Double.parseDouble(item.getPrice().replaceAll("[^.0-9]", ""));
                } catch (NumberFormatException e) {
                    continue;
                }
                double total = quantity * price;
                subtotal = subtotal + total;
                if (item.getDiscount() != null) {
                    String discountString = item.getDiscount().replaceAll("[^.0-9]", "");
                    if (!discountString.isEmpty()) {
                        double discount1 = Double.valueOf(discountString);
                        // The discount is a percent of the line total. For example, quantity 2 at
                        // price 10.50 gives 21.0; a discount of "10" takes 2.1 off, leaving 18.9
                        // for that line.
                        double discountAmount = total * discount1 / 100;
                        discountTotal = discountTotal + discountAmount;
                    }
                }
            }
        }
        // The displayed text is what saveandcontinue later sends as inv_t_amount, so the server
        // receives the string produced by AppUtils.formatAmount, not the raw double.
        subtotal = subtotal - discountTotal;
        totalLayout.setVisibility(View.VISIBLE);
        totalPriceView.setText("" + AppUtils.formatAmount(subtotal));
    }
    /**
     * Queues one POST to the new-order or update-order endpoint, chosen by whether poId is empty.
     * The items passed in are held for onOrderSaved, which runs only after a successful reply.
     */
    private void postOrder(final List<InvoiceItem> items) {
        String url;
        if (poId.equals("")) {
            url = AppUrl.Base_Url + AppUrl.Api + AppUrl.New_Purchase_Order_Api;
        } else {
            url = AppUrl.Base_Url + AppUrl.Api + AppUrl.Update_Purchase_Order_Api;
        }
        progressBar.setVisibility(View.VISIBLE);
        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONParserVolley jsonResponse = new JSONParserVolley(response);
                JSONObject jsonObject = jsonResponse.JSONParseVolley();
                try {
                    // Success requires an "error" key whose string value is exactly "false". Any
                    // other reply shows the server's "msg" text.
                    if (jsonObject.has("error") && jsonObject.getString("error").equals("false")) {
                            String id = jsonObject.getString("id");
                            String mu_id = jsonObject.getString("muid");
                            String comp_id = jsonObject.getString("comp_id");
                            String cli_id = jsonObject.getString("cli_id");
                            String inv_header = jsonObject.getString("inv_header");
                            String inv_poso_no = jsonObject.getString("inv_poso_no");
                            // The date is stored yyyy-MM-dd, as the bill, expense and invoice screens
                            // store theirs and the order list's year and month filters match it.
                            String inv_date = AppUtils.convertServerDate(jsonObject.getString("inv_date"));
                            String inv_date_format = jsonObject.getString("inv_date_format");
                            String inv_t_amount = jsonObject.getString("inv_t_amount");
                            String inv_currency = jsonObject.getString("inv_currency");
                            String inv_note = jsonObject.getString("inv_note");
                            String col1heading = jsonObject.getString("col1_heading");
                            String col2heading = jsonObject.getString("col2_heading");
                            String col3heading = jsonObject.getString("col3_heading");
                            String col4heading = jsonObject.getString("col4_heading");
                            String col5heading = jsonObject.getString("col5_heading");
                            String deliv_note = jsonObject.getString("delivery_note");
                            String mode_pym = jsonObject.getString("mode_payment");
                            String sup_ref = jsonObject.getString("supplier_ref");
                            String other_ref = jsonObject.getString("other_ref");
                            String buye_ord_no = jsonObject.getString("buyer_ord_no");
                            String dated = jsonObject.getString("dated");
                            String dispatch_no = jsonObject.getString("dispatch_no");
                            String dispatch_dated = jsonObject.getString("dlv_note");
                            String dispatch_through = jsonObject.getString("dispatch_thru");
                            String destination = jsonObject.getString("destination");
                            String ves_flig_no = jsonObject.getString("flight_no");
                            String plc_receipt_shipe = jsonObject.getString("place_shipper");
                            String city_port_load = jsonObject.getString("city_landing");
                            String city_port_discharge = jsonObject.getString("city_discharge");
                            String trm_of_del = jsonObject.getString("term_of_delivery");

                            String show_t_c = jsonObject.getString("show_notes");
                            String show_delivery = jsonObject.getString("show_delivery");
                            String hide_code = jsonObject.getString("hide_code");
                            String hide_unit = jsonObject.getString("hide_units");
                            String hide_price = jsonObject.getString("hide_price");
                            String hid_amt = jsonObject.getString("hide_amount");
                            String preffix = jsonObject.getString("prefix");
                            String seperator = jsonObject.getString("seperator");
                            String Suffix = jsonObject.getString("suffix");
                            // A new order is inserted locally. An edited one is updated under poId
                            // and its item rows are deleted, so that onOrderSaved can insert the
                            // submitted items fresh.
                            if (poId.equals("")) {
                                PurchaseOrderData order = new PurchaseOrderData(id, mu_id, comp_id, cli_id, inv_header, inv_poso_no,
                                                               inv_date,inv_date_format,inv_t_amount,inv_currency,inv_note, col1heading, col2heading, col3heading,col4heading, col5heading,deliv_note,mode_pym,sup_ref,
                                        other_ref,buye_ord_no,dated,dispatch_no,dispatch_dated,dispatch_through,destination,ves_flig_no,plc_receipt_shipe,city_port_load,city_port_discharge,trm_of_del,
                                        show_t_c,show_delivery,hide_code,hide_unit,hide_price, hid_amt,preffix, seperator,Suffix);
                                dbHelper.insertPurchaseOrder(order);
                            } else {
                                PurchaseOrderData order = new PurchaseOrderData(id, mu_id, comp_id, cli_id, inv_header, inv_poso_no,
                                        inv_date,inv_date_format,inv_t_amount,inv_currency,inv_note, col1heading, col2heading, col3heading,col4heading, col5heading,deliv_note,mode_pym,sup_ref,
                                        other_ref,buye_ord_no,dated,dispatch_no,dispatch_dated,dispatch_through,destination,ves_flig_no,plc_receipt_shipe,city_port_load,city_port_discharge,trm_of_del,
                                        show_t_c,show_delivery,hide_code,hide_unit,hide_price, hid_amt,preffix, seperator,Suffix);
                                dbHelper.updatePurchaseOrder(order, poId);
                                dbHelper.deletePoItems(poId);
                            }
                            onOrderSaved(items, id, inv_header, comp_id);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        String errmessage = jsonObject.getString("msg");
                        ToastHelper.makeToast(NUPOrder.this, errmessage, ToastHelper.DEFAULT_DURATION, 3).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                ToastHelper.makeToast(NUPOrder.this, getString(R.string.pro_conn_data), ToastHelper.DEFAULT_DURATION, 3).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the request body, so it reads the snapshots
                // saveandcontinue took. The edit path sends "id" and "mu_id", while a new order
                // sends "muid". The invoice-only and hide fields always go out empty or "0".
                Map<String, String> params = new HashMap<String, String>();
                if (!poId.equals("")) {
                    params.put("id", poId);
                    params.put("mu_id", userMuId);
                } else {
                    params.put("muid", userMuId);
                }
                params.put("comp_id", companyId);
                params.put("cli_id", clientId);
                params.put("inv_header", orderHeader);
                params.put("inv_no", "");
                params.put("inv_poso_no", orderNumber);
                params.put("inv_date", orderDate);
                params.put("inv_payment_due", "");
                params.put("inv_gst_1", "");
                params.put("inv_gst_2", "");
                params.put("inv_gst_3", "");
                params.put("inv_tgst_1", "");
                params.put("inv_tgst_2", "");
                params.put("inv_tgst_3", "");
                params.put("inv_t_amount", totalAmount);
                params.put("inv_currency", currencyCode);
                params.put("inv_note", orderNote);
                params.put("prodDetails", itemsDetails);
                params.put("inv_date_format", dateFormatPattern);
                params.put("inv_dis_per",  "0");
                params.put("inv_dis_amt", "0");
                params.put("col1_heading", col1Heading);
                params.put("col2_heading", col2Heading);
                params.put("col3_heading", col3Heading);
                params.put("col4_heading", col4Heading);
                params.put("col5_heading", col5Heading);

                params.put("delivery_note", deliveryNoteText);
                params.put("mode_payment", modePaymentText);
                params.put("supplier_ref", supplierRefText);
                params.put("other_ref", otherRefText);
                params.put("buyer_ord_no", buyerOrderNoText);
                params.put("dated", buyerOrderDateText);
                params.put("dispatch_no", despatchDocNoText);
                params.put("dlv_note", despatchDocDateText);
                params.put("dispatch_thru", despatchThroughText);
                params.put("destination", despatchDestinationText);
                params.put("flight_no", flightNoText);
                params.put("place_shipper", placeOfReceiptText);
                params.put("city_landing", cityLoadingText);
                params.put("city_discharge", cityDischargeText);

                params.put("term_of_delivery", deliveryTermText);
                params.put("show_delivery", showDelivery);
                params.put("show_notes", showNotes);
                params.put("hide_code",  "0");
                params.put("hide_units", "0");
                params.put("hide_price", "0");
                params.put("hide_amount", "0");
                params.put("suffix", suffix);
                params.put("seperator", separator);
                params.put("prefix", prefix);
                return params;
            }
        };
        // Each attempt may wait 50000 ms. retry rethrows the error, so the first timeout goes
        // straight to the error listener with no second attempt.
        strReq.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }
        });
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(strReq);
    }


    /**
     * Refills the whole form from the stored order with this id, then loads its vendor and items.
     * onCreate calls it only after the currency adapter exists, because the currency step below
     * looks positions up in that adapter.
     */
    private void loadPurchaseOrder(String id) {
        Cursor iCursor = dbHelper.getPurchaseOrder(id);
        if (iCursor != null && iCursor.getCount() > 0) {
            iCursor.moveToNext();
            iCursor.getString(iCursor.getColumnIndex("m_u_id"));
            iCursor.getString(iCursor.getColumnIndex("com_id"));
            vendorId = iCursor.getString(iCursor.getColumnIndex("ven_id"));
            poHeader = iCursor.getString(iCursor.getColumnIndex("po_header"));
            poNumber = iCursor.getString(iCursor.getColumnIndex("po_num"));
            poDate = iCursor.getString(iCursor.getColumnIndex("po_date"));
            iCursor.getString(iCursor.getColumnIndex("po_date_format"));
            iCursor.getString(iCursor.getColumnIndex("po_t_amount"));
            poCurrency = iCursor.getString(iCursor.getColumnIndex("po_currency"));
            termCondition = iCursor.getString(iCursor.getColumnIndex("po_term_condition"));
            itemsTitle = iCursor.getString(iCursor.getColumnIndex("po_title_items"));
            codeTitle = iCursor.getString(iCursor.getColumnIndex("po_title_code"));
            unitTitle = iCursor.getString(iCursor.getColumnIndex("po_title_unit"));
            priceTitle = iCursor.getString(iCursor.getColumnIndex("po_title_price"));
            amountTitle = iCursor.getString(iCursor.getColumnIndex("po_title_amount"));
            if (iCursor.getString(iCursor.getColumnIndex("po_prefix")) != null) {
                poPrefix = iCursor.getString(iCursor.getColumnIndex("po_prefix"));
            }
            if (iCursor.getString(iCursor.getColumnIndex("po_seperator")) != null) {
                poSeparator = iCursor.getString(iCursor.getColumnIndex("po_seperator"));
            }
            if (iCursor.getString(iCursor.getColumnIndex("po_suffix")) != null) {
                poSuffix = iCursor.getString(iCursor.getColumnIndex("po_suffix"));
            }
            deliveryNote = iCursor.getString(iCursor.getColumnIndex("po_del_note"));
            modeOfPayment = iCursor.getString(iCursor.getColumnIndex("po_mode_terms_payment"));
            supplierReference = iCursor.getString(iCursor.getColumnIndex("po_suppl_ref"));
            otherReference = iCursor.getString(iCursor.getColumnIndex("po_other_ref"));
            buyerOrderNumber = iCursor.getString(iCursor.getColumnIndex("po_order_no"));
            buyerOrderDate = iCursor.getString(iCursor.getColumnIndex("po_order_date"));
            despatchDocNumber = iCursor.getString(iCursor.getColumnIndex("po_desp_doc_no"));
            despatchDocDate = iCursor.getString(iCursor.getColumnIndex("po_desp_doc_date"));
            despatchThrough = iCursor.getString(iCursor.getColumnIndex("po_desp_through"));
            despatchDestination = iCursor.getString(iCursor.getColumnIndex("po_desp_destination"));
            vesselFlightNo = iCursor.getString(iCursor.getColumnIndex("po_ves_flig_no"));
            placeOfReceipt = iCursor.getString(iCursor.getColumnIndex("po_place_receipt_shipper"));
            cityPortLanding = iCursor.getString(iCursor.getColumnIndex("po_city_port_landing"));
            cityPortDischarge = iCursor.getString(iCursor.getColumnIndex("po_city_port_discharge"));
            deliveryTerms = iCursor.getString(iCursor.getColumnIndex("po_delv_term"));
            showTermsFlag = iCursor.getString(iCursor.getColumnIndex("po_show_t_c"));
            showDeliveryFlag = iCursor.getString(iCursor.getColumnIndex("po_show_delivery"));

            iCursor.getString(iCursor.getColumnIndex("po_hide_code"));
            iCursor.getString(iCursor.getColumnIndex("po_hide_unit"));
            iCursor.getString(iCursor.getColumnIndex("po_hide_price"));
            iCursor.getString(iCursor.getColumnIndex("po_hide_amount"));
        }
        iCursor.close();
        // A stored title or number part replaces the company value only when it is non-empty, so
        // blanks keep the company's settings.
        if (!itemsTitle.equals(""))
            col1Heading = itemsTitle;

        if (!codeTitle.equals(""))
            col2Heading = codeTitle;


        if (!unitTitle.equals(""))
            col3Heading = unitTitle;

        if (!priceTitle.equals(""))
            col4Heading = priceTitle;

        if (!amountTitle.equals(""))
            col5Heading = amountTitle;

        if (!poPrefix.equals(""))
            prefix = poPrefix;

        if (!poSeparator.equals(""))
            separator = poSeparator;

        if (!poSuffix.equals(""))
            suffix = poSuffix;

        if (poHeader != null)
            headerTitle.setText(poHeader);

        // The formatted-number row is only made visible here, never hidden, when any of the three
        // parts is set.
        if (!prefix.equals("") || !separator.equals("")
                || !suffix.equals("")) {
            poNumHeaderView.setVisibility(View.VISIBLE);
            poNumView.setVisibility(View.VISIBLE);
        }
        if (poNumber != null) {
            // The editable field gets the stored number with everything but digits and dots
            // removed, so "PO-0012" becomes "0012". The formatted view is built from the stored
            // number as it is, with the stored date converted by AppUtils.convertServerDate.
            String digitsOnlyPoNum = poNumber.replaceAll("[^.0-9]", "");
            orderNumberField.setText(digitsOnlyPoNum);
            String convertedDate = AppUtils.convertServerDate(poDate);
            String poNumberString = AppUtils.formatDocumentNumber(poNumber,
                    convertedDate, prefix, separator, suffix);
            poNumView.setText(poNumberString);
        }

        // The stored date is read as yyyy-MM-dd and shown in dateFormat (dd/MM/yyyy), the same
        // pattern the date picker and saveandcontinue use.
        if (poDate != null) {
            dateView.setText(AppUtils.convertDateFormat("yyyy-MM-dd", dateFormat, poDate));
        }
        if (deliveryNote != null) {
            deliveryNotesField.setText(deliveryNote);
        }
        if (modeOfPayment != null) {
            modePaymentField.setText(modeOfPayment);
        }
        if (supplierReference != null) {
            supplierRefField.setText(supplierReference);
        }
        if (otherReference != null) {
            otherRefField.setText(otherReference);
        }
        if (buyerOrderNumber != null) {
            buyerOrderNoField.setText(buyerOrderNumber);
        }
        if (buyerOrderDate != null) {
            buyerOrderDatedField.setText(buyerOrderDate);
        }
        if (despatchDocNumber != null) {
            despatchDocNoField.setText(despatchDocNumber);
        }
        if (despatchDocDate != null) {
            despatchDocDatedField.setText(despatchDocDate);
        }
        if (despatchThrough != null) {
            despatchThroughField.setText(despatchThrough);
        }
        if (despatchDestination != null) {
            destinationField.setText(despatchDestination);
        }
        if (vesselFlightNo != null) {
            flightNoField.setText(vesselFlightNo);
        }
        if (placeOfReceipt != null) {
            placeReceiptField.setText(placeOfReceipt);
        }
        if (cityPortLanding != null) {
            cityLoadingField.setText(cityPortLanding);
        }
        if (cityPortDischarge != null) {
            cityDischargeField.setText(cityPortDischarge);
        }
        if (deliveryTerms != null) {
            deliveryTermField.setText(deliveryTerms);
        }
        if (showTermsFlag != null) {
            termsFlag = showTermsFlag;
        }
        if (showDeliveryFlag != null) {
            deliveryFlag = showDeliveryFlag;
        }
        // Only a "1" flag turns a switch on. The terms text is filled only in that case, so stored
        // terms stay out of the field when they were hidden.
        if (termsFlag.equals("1")) {
            termsSwitch.setChecked(true);
            termsTextField.setText(termCondition);
            termsTextField.setVisibility(View.VISIBLE);
        }
        if (deliveryFlag.equals("1")) {
            deliverySwitch.setChecked(true);
            deliveryLayout.setVisibility(View.VISIBLE);
        }
        // getPosition finds the stored code among the sorted currency codes; this assumes
        // currencyAdapter was already built in onCreate.
        if (!poCurrency.isEmpty()) {
            int n = currencyAdapter.getPosition(poCurrency);
            currencySpinner.setSelection(n);
        }
        newVendorLayout.setVisibility(View.GONE);
        vendorDetailsLayout.setVisibility(View.VISIBLE);
        // Setting selectedVendorId here lets an edited order be saved without choosing its vendor
        // again.
        selectedVendorId = vendorId;
        loadVendor(vendorId);
        loadPoItems(id);
    }
    /**
     * Paints the vendor block from the client row. Unlike loadCompany, each line is blanked and
     * hidden when its value is empty, so switching vendors never leaves the previous vendor's text
     * behind.
     */
    private void loadVendor(String vendorId) {
        Cursor vCursor = dbHelper.getClient(vendorId);
        String vendorEmail = "", vendorMobile = "", vendorFname = "", vendorLname = "",
                vendorBillingAddressLine1 = "", vendorBillingAddressLine2 = "", vendorBillingAddressLine3 = "", vendorBillingAddressCity = "",
                vendorBillingPincode = "",vendorState = "", vendorCountry = "",vendorTaxNum = "", vendorTitle_ = "", vendorWebsite = "";
        if (vCursor != null && vCursor.getCount() > 0) {
            vCursor.moveToNext();
            vendorTaxNum = vCursor.getString(vCursor.getColumnIndex("c_gst_tax_num"));
            vendorTitle_ = vCursor.getString(vCursor.getColumnIndex("c_name"));
            vendorEmail = vCursor.getString(vCursor.getColumnIndex("c_email"));
            vCursor.getString(vCursor.getColumnIndex("c_phone"));
            vendorMobile = vCursor.getString(vCursor.getColumnIndex("c_mobile"));
            vendorFname = vCursor.getString(vCursor.getColumnIndex("c_fname"));
            vendorLname = vCursor.getString(vCursor.getColumnIndex("c_lname"));
            vendorBillingAddressLine1 = vCursor.getString(vCursor.getColumnIndex("c_addr_line_1"));
            vendorBillingAddressLine2 = vCursor.getString(vCursor.getColumnIndex("c_addr_ine_2"));
            vendorBillingAddressLine3 = vCursor.getString(vCursor.getColumnIndex("c_addr_locality"));
            vendorBillingAddressCity = vCursor.getString(vCursor.getColumnIndex("c_addr_city"));
            vendorBillingPincode = vCursor.getString(vCursor.getColumnIndex("c_addr_zipcode"));
            vendorCountry = vCursor.getString(vCursor.getColumnIndex("c_addr_country"));
            vendorState = vCursor.getString(vCursor.getColumnIndex("c_addr_state"));
            vendorWebsite = vCursor.getString(vCursor.getColumnIndex("c_website"));
        }
        if (vCursor != null)
            vCursor.close();
        // First and last names are joined by one space, so "Ann" and "Lee" give "Ann Lee". A last
        // name alone gives " Lee", with a leading space.
        String vendorContactName = "";
        if (!vendorFname.isEmpty()) {
            vendorContactName = "" + vendorFname;
        }
        if (!vendorLname.isEmpty()) {
            vendorContactName = vendorContactName + " " + vendorLname;
        }
        String vendorBillingAddress = "";
        if (!vendorBillingAddressLine1.isEmpty()) {
            vendorBillingAddress = "" + vendorBillingAddressLine1;
        }
        if (!vendorBillingAddressLine2.isEmpty()) {
            vendorBillingAddress = vendorBillingAddress + ", " + vendorBillingAddressLine2;
        }
        if (!vendorBillingAddressLine3.isEmpty()) {
            vendorBillingAddress = vendorBillingAddress + ", " + vendorBillingAddressLine3;
        }
        String vendorCityLine = "";
        if (!vendorBillingAddressCity.isEmpty()) {
            vendorCityLine = "" + vendorBillingAddressCity;
        }
        if (!vendorState.isEmpty()) {
            vendorCityLine = vendorCityLine + ", " + vendorState;
        }
        if (!vendorBillingPincode.isEmpty()) {
            vendorCityLine = vendorCityLine + " - " + vendorBillingPincode;
        }
        if (!vendorTitle_.isEmpty()) {
            vendorLine1View.setText(vendorTitle_);
            vendorLine1View.setVisibility(View.VISIBLE);
        } else {
            vendorLine1View.setText("");
            vendorLine1View.setVisibility(View.GONE);
        }
        // A tax number of "0" counts as none, as for the company.
        if (!vendorTaxNum.isEmpty() && !vendorTaxNum.equals("0")) {
            // Unlike the company block, an empty vendor country hides the tax line entirely
            // instead of choosing a label.
            if (!vendorCountry.isEmpty()) {
                if (vendorCountry.toLowerCase().matches("ind(ia.*)?")) {
                    vendorLine2View.setText(getString(R.string.pro_common_gst) + " " + vendorTaxNum);
                } else {
                    vendorLine2View.setText(getString(R.string.pro_common_tax) + " " + vendorTaxNum);
                }
                vendorLine2View.setVisibility(View.VISIBLE);
            } else {
                vendorLine2View.setText("");
                vendorLine2View.setVisibility(View.GONE);
            }
        }
        else {
            vendorLine2View.setText("");
            vendorLine2View.setVisibility(View.GONE);
        }
        if(!vendorContactName.isEmpty()) {
            vendorLine3View.setText(vendorContactName);
            vendorLine3View.setVisibility(View.VISIBLE);
        }else {
            vendorLine3View.setText("");
            vendorLine3View.setVisibility(View.GONE);
        }
        if(!vendorBillingAddress.isEmpty()) {
            vendorLine4View.setText(vendorBillingAddress);
            vendorLine4View.setVisibility(View.VISIBLE);
        } else {
            vendorLine4View.setText("");
            vendorLine4View.setVisibility(View.GONE);
        }
        if(!vendorCityLine.isEmpty()) {
            vendorLine5View.setText(vendorCityLine);
            vendorLine5View.setVisibility(View.VISIBLE);
    }else {
            vendorLine5View.setText("");
            vendorLine5View.setVisibility(View.GONE);
        }

        if (!vendorMobile.isEmpty()) {
            vendorLine6View.setVisibility(View.VISIBLE);
            vendorLine6View.setText(getString(R.string.pro_common_mobile)+" "+vendorMobile);
        }else {
            vendorLine6View.setText("");
            vendorLine6View.setVisibility(View.GONE);
        }

        if (!vendorEmail.isEmpty()) {
            vendorLine7View.setVisibility(View.VISIBLE);
            vendorLine7View.setText(vendorEmail);
        }
        else {
            vendorLine7View.setText("");
            vendorLine7View.setVisibility(View.GONE);
        }

        if (!vendorWebsite.isEmpty()) {
            vendorLine8View.setVisibility(View.VISIBLE);
            vendorLine8View.setText(vendorWebsite);
        }
        else {
            vendorLine8View.setText("");
            vendorLine8View.setVisibility(View.GONE);
        }
    }

    /**
     * Called with the settings dialog's results. The parameters shadow the fields, so the
     * visibility test uses the new values. The number is reformatted from the current field and
     * date text, the number row is shown but never hidden here, and loadItems then rebuilds the
     * list and total.
     */
    @Override
    public void onSettingsChanged(String suffix, String prefix, String separator, String col1, String col2,
                             String col3, String col4, String col5, String label) {
        this.suffix = suffix;
        this.prefix = prefix;
        this.separator = separator;
        col2Heading = col1;
        col1Heading = col2;
        col3Heading = col3;

        col4Heading = col4;
        col5Heading = col5;

        String digitsOnlyPoNum = orderNumberField.getText().toString().trim();
        String date = dateView.getText().toString().trim();
        if (!prefix.equals("") || !separator.equals("")
                || !suffix.equals("")) {
            poNumHeaderView.setVisibility(View.VISIBLE);
            poNumView.setVisibility(View.VISIBLE);
        }
        String poNumberString = AppUtils.formatDocumentNumber(digitsOnlyPoNum,
                date, prefix, separator, suffix);
        poNumView.setText(poNumberString);
        loadItems();
    }

    @Override
    public void onClientSelected(String vendorId) {
        newVendorLayout.setVisibility(View.GONE);
        vendorDetailsLayout.setVisibility(View.VISIBLE);
        loadVendor(vendorId);
        this.selectedVendorId = vendorId;
    }
    @Override
    public void onItemsChanged() {
        loadItems();
    }

    @Override
    public void onItemValuesChanged(String name, String no, String type) {

    }

    @Override
    public void onItemSaved() {
        loadItems();
    }

    public void onTotalChanged() {
        updateTotal();
    }
    @Override
    public void onItemNameEntered(String name) {
        InvoiceItemStore store = new InvoiceItemStore();
        List<InvoiceItem> originalItems=new ArrayList<>();
        if (getSharedPreferences("MInvItem", Context.MODE_PRIVATE).contains("inv_item")) {
            SharedPreferences prefs = getSharedPreferences("MInvItem", Context.MODE_PRIVATE);
            String stringItem = prefs.getString("" + "inv_item", "");
            if (!stringItem.isEmpty()) {
                originalItems = new ArrayList<>(store.load(this));
            }
        }
        int size = originalItems.size() + 1;
        InvoiceItem item = new InvoiceItem("" + size, name.trim(), "", "", "", "", "", "", "", "NPoSo");
        store.add(this, item);

        itemsList.add(new InvoiceItem("" + size, name.trim().trim(), "", "", "", "", "", "", "", "NPoSo"));
        itemsAdapter.notifyItemInserted(originalItems.size());
        itemsRecycler.scrollToPosition(originalItems.size());
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(getBaseContext(), MPOrder.class);
        startActivity(i);
        overridePendingTransition(R.anim.right_out, R.anim.right_in);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_new_update_purchase_order);
        // Clearing both preference files at start means loadItems and updateTotal find no
        // "inv_item" entry until something is written in this session, and a new order starts with
        // no items.
        SharedPreferences mPrefs = getSharedPreferences("MInvItem", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        prefsEditor.clear();
        prefsEditor.apply();
        SharedPreferences tPrefs = getSharedPreferences("MInvTax", Context.MODE_PRIVATE);
        SharedPreferences.Editor tPrefsEditor = tPrefs.edit();
        tPrefsEditor.clear();
        tPrefsEditor.apply();
        // A "poId" extra switches the screen to edit mode. The header extra is used for the title
        // here, and loadPurchaseOrder later sets it from the stored row.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("poId")) {
            poId = getIntent().getStringExtra("poId");
            poHeader = getIntent().getStringExtra("poHeader");
            title = getString(R.string.pro_ieqbpp_update) + " " + poHeader;
        } else {
            title = getString(R.string.pro_n_po);
        }
        getSupportActionBar().setTitle(title);

        // Applying font
        ActivityTitleHelper.applyTitleFont(this, title, new ActivityTitleHelper.FontCallback() {
            @Override
            public void applyFont(TextView titleTextView) {
                Typeface myFont = Typeface.createFromAsset(getAssets(), "fonts/app_font.otf");
                titleTextView.setTypeface(myFont);
            }
        });

        // userId and userMuId feed the item rows, the request parameters and the permission check
        // in onOrderSaved.
        SharedPreferences prefs = getSharedPreferences("App_Session", Context.MODE_PRIVATE);
        userId = prefs.getString("user_Id", "");
        userMuId = prefs.getString("user_MUId", "");
        prefs.getString("user_Sub_ID", "");
        mainLayout = findViewById(R.id.rel_main);
        progressBar = findViewById(R.id.d_dialog);
        dbHelper = new DatabaseHelper(this);
        attachmentHelper = new AttachmentHelper(this);
        clientHelper = new ClientPicker(this, this);
        itemController = new InvoiceItemPicker(this, this, "NPoSo");
        settingsController = new SettingsHelper(this, this);

        headerTitle = findViewById(R.id.hdr_purchase_sales_order);
        purchaseOrderTitle = findViewById(R.id.c_purchase_sales_order);
        newVendorLayout = findViewById(R.id.lin_new_vendor);
        newVendorView = findViewById(R.id.new_vendor);
        chooseVendorView = findViewById(R.id.choose_diff_vendor);
        vendorDetailsLayout = findViewById(R.id.lin_vendor_details);
        vendorLine1View = findViewById(R.id.vendor_line_1);
        vendorLine2View = findViewById(R.id.vendor_line_2);
        vendorLine3View = findViewById(R.id.vendor_line_3);
        vendorLine4View = findViewById(R.id.vendor_line_4);
        vendorLine5View = findViewById(R.id.vendor_line_5);
        vendorLine6View = findViewById(R.id.vendor_line_6);
        vendorLine7View = findViewById(R.id.vendor_line_7);
        vendorLine8View = findViewById(R.id.vendor_line_8);
        orderNumberField = findViewById(R.id.po_so_num);
        poNumHeaderView = findViewById(R.id.h_p_num);
        poNumView = findViewById(R.id.p_num);
        dateView = findViewById(R.id.date);
        // The date defaults to today in dd/MM/yyyy, matching dateFormat, and loadCompany uses this
        // text to format a new order's number.
        String dateString1 = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        @SuppressLint("UseCompatLoadingForDrawables") Drawable dropDownArrow = AppCompatResources.getDrawable(this, R.drawable.ic_date_1);
        dateView.setCompoundDrawablesWithIntrinsicBounds(null, null, dropDownArrow, null);
        dateView.setText(dateString1);
        companyLogoView = findViewById(R.id.com_logo);
        companyLine1View = findViewById(R.id.com_detals_line_1);
        companyLine2View = findViewById(R.id.com_detals_line_2);
        companyLine3View = findViewById(R.id.com_detals_line_3);
        companyLine4View = findViewById(R.id.com_detals_line_4);
        companyLine5View = findViewById(R.id.com_detals_line_5);
        companyLine6View = findViewById(R.id.com_detals_line_6);
        companyLine7View = findViewById(R.id.com_detals_line_7);
        currencySpinner = findViewById(R.id.select_currency);
        termsSwitch = findViewById(R.id.com_t_c);
        termsTextField = findViewById(R.id.ed_t_c);
        newItemButton = findViewById(R.id.new_item);
        itemsRecycler = (RecyclerView) findViewById(R.id.new_item_recycler_view);
        deliveryLayout = findViewById(R.id.lin_delivery);
        deliverySwitch = findViewById(R.id.del_details);
        deliveryNotesField = findViewById(R.id.et_del_notes);
        modePaymentField = findViewById(R.id.et_mode_term_of_payment);
        supplierRefField = findViewById(R.id.et_supl_ref);
        otherRefField = findViewById(R.id.et_othr_ref);
        buyerOrderNoField = findViewById(R.id.et_buy_ord_no);
        buyerOrderDatedField = findViewById(R.id.et_buy_ord_dated);
        despatchDocNoField = findViewById(R.id.et_desp_doc_no);
        despatchDocDatedField = findViewById(R.id.et_desp_doc_dated);
        despatchThroughField = findViewById(R.id.et_desp_through);
        destinationField = findViewById(R.id.et_destination);
        flightNoField = findViewById(R.id.et_vessl_flight_no);
        placeReceiptField = findViewById(R.id.et_plc_of_recpt_by_shipper);
        cityLoadingField = findViewById(R.id.et_cty_port_loading);
        cityDischargeField = findViewById(R.id.et_cty_port_discharge);
        deliveryTermField = findViewById(R.id.ed_term_of_delv);

        totalLayout = findViewById(R.id.lin_total);
        totalPriceView = findViewById(R.id.total_price);
        saveButton = findViewById(R.id.bttn_s_and_c);
        attachKeyboardOnTouch(termsTextField);
        attachKeyboardOnTouch(deliveryNotesField);
        attachKeyboardOnTouch(modePaymentField);
        attachKeyboardOnTouch(supplierRefField);
        attachKeyboardOnTouch(otherRefField);
        attachKeyboardOnTouch(buyerOrderNoField);
        attachKeyboardOnTouch(buyerOrderDatedField);
        attachKeyboardOnTouch(despatchDocNoField);
        attachKeyboardOnTouch(despatchDocDatedField);
        attachKeyboardOnTouch(despatchThroughField);
        attachKeyboardOnTouch(destinationField);
        attachKeyboardOnTouch(flightNoField);
        attachKeyboardOnTouch(placeReceiptField);
        attachKeyboardOnTouch(cityLoadingField);
        attachKeyboardOnTouch(cityDischargeField);
        attachKeyboardOnTouch(deliveryTermField);
        SharedPreferences sp = getSharedPreferences("SelectedCompany", Context.MODE_PRIVATE);
        selectedCompanyId = sp.getString("companyId", "");
        @SuppressLint("UseCompatLoadingForDrawables") Drawable cAddPurDrawable = AppCompatResources.getDrawable(this, R.drawable.ic_add_client);
        newVendorView.setCompoundDrawablesWithIntrinsicBounds(cAddPurDrawable, null, null, null);

        // All three vendor entry points open the same client dialog. chooseVendorView passes the
        // details block as the first layout and does not trim the name text.
        newVendorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String clientMobile = vendorLine1View.getText().toString().trim();
                clientHelper.showClientDialog(clientMobile, selectedCompanyId, companyCountry, newVendorLayout, newVendorLayout, vendorDetailsLayout, mainLayout);
            }
        });
        newVendorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String clientMobile = vendorLine1View.getText().toString().trim();
                clientHelper.showClientDialog(clientMobile, selectedCompanyId, companyCountry, newVendorLayout, newVendorLayout, vendorDetailsLayout, mainLayout);
            }
        });
        chooseVendorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String clientMobile = vendorLine1View.getText().toString();
                clientHelper.showClientDialog(clientMobile, selectedCompanyId, companyCountry, vendorDetailsLayout, newVendorLayout, vendorDetailsLayout, mainLayout);
            }
        });
        purchaseOrderTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attachmentHelper.showHeaderDialog(purchaseOrderTitle, headerTitle,"Purchase","","PO");
            }
        });

        // Both optional sections start hidden, and only their switches or a stored order's "1"
        // flags reveal them.
        deliveryLayout.setVisibility(View.GONE);
        termsTextField.setVisibility(View.GONE);
        termsSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    termsFlag = "1";
                    termsTextField.setVisibility(View.VISIBLE);
                } else {
                    termsFlag = "0";
                    termsTextField.setVisibility(View.GONE);
                }
            }
        });
        deliverySwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    deliveryFlag = "1";
                    deliveryLayout.setVisibility(View.VISIBLE);
                } else {
                    deliveryFlag = "0";
                    deliveryLayout.setVisibility(View.GONE);
                }
            }
        });
        // An empty adapter is attached before any load, so onItemNameEntered always has an adapter
        // to notify.
        itemsList = new ArrayList<>();
        itemsRecycler.setHasFixedSize(true);
        itemsRecycler.setNestedScrollingEnabled(false);
        itemsLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        ((LinearLayoutManager) itemsLayoutManager).setItemPrefetchEnabled(false);
        itemsRecycler.setLayoutManager(itemsLayoutManager);
        itemsAdapter = new InvoiceItemAdapter(this, itemsList, this, "NPoSo", "");
        itemsRecycler.setAdapter(itemsAdapter);
        @SuppressLint("UseCompatLoadingForDrawables") Drawable cAddItemDrawable = AppCompatResources.getDrawable(this, R.drawable.ic_add_item_1);
        newItemButton.setCompoundDrawablesWithIntrinsicBounds(cAddItemDrawable, null, null, null);
        newItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newItemButton.setVisibility(View.VISIBLE);
                itemController.showItemDialog(selectedCompanyId, newItemButton, mainLayout);
            }
        });
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attachmentHelper.showDatePicker(dateView, dateView, dateFormat, "");
            }
        });
        // The defaults are set just before loadCompany, which overwrites any of them for which the
        // company has a value.
        col1Heading = getString(R.string.pro_c_sc_items);
        col2Heading = getString(R.string.pro_c_sc_hsn_code);
        col3Heading = getString(R.string.pro_c_sc_quantity);
        col4Heading = getString(R.string.pro_c_sc_price);
        col5Heading = getString(R.string.pro_c_sc_amount);

        loadCompany(selectedCompanyId);
        currencySpinner.setTitle("");
        currencySpinner.setPositiveButton("OK");
        // The codes are sorted and the prompt is appended last. getCount reports one fewer entry,
        // so the prompt cannot be picked from the list, but selecting its index shows it while no
        // currency is chosen.
        List<String> currencyCodes = new ArrayList<>(Arrays.asList(CurrencyList.CODES));
        Collections.sort(currencyCodes);
        currencyCodes.add(getString(R.string.pro_s_cur));
        final int listSize = currencyCodes.size() - 1;

        // The last entry is the "select currency" prompt, hidden from the list
        currencyAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_1, currencyCodes) {

            @Override
            public int getCount() {
                return (listSize);
            }
        };

        currencyAdapter.setDropDownViewResource(R.layout.spinner_item_1);
        currencySpinner.setAdapter(currencyAdapter);
        // The prompt's index is the default. A company currency moves the selection to that code
        // instead.
        int position = listSize;
        if (!companyCurrency.isEmpty()) {
            position = currencyAdapter.getPosition(companyCurrency);
        }
        currencySpinner.setSelection(position);

        currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The selection that occurs when the spinner is set up also lands here, so a
                // company default becomes selectedCurrency without any user action. The prompt
                // itself never does.
                currencySpinner.isSpinnerDialogOpen = false;
                if (!currencySpinner.getSelectedItem().toString().equals(getString(R.string.pro_s_cur))) {
                    selectedCurrency = currencySpinner.getSelectedItem().toString().trim();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                currencySpinner.isSpinnerDialogOpen = false;
            }
        });
        totalLayout.setVisibility(View.GONE);
        // This must run after the currency adapter and the company defaults are in place, because
        // the stored order's values override both.
        if (!poId.equals("")) {
            loadPurchaseOrder(poId);
        }
        // The watcher is added after loadCompany and loadPurchaseOrder have set the number, so
        // their setText calls trigger no toast or reformat.
        orderNumberField.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                String digitsOnlyPoNum = orderNumberField.getText().toString().trim();
                String date = dateView.getText().toString().trim();
                // An empty number warns the user, but the formatted view is still rebuilt from the
                // empty text.
                if (digitsOnlyPoNum.equals("")) {
                    ToastHelper.makeToast(NUPOrder.this, getString(R.string.pro_po_fdno), ToastHelper.DEFAULT_DURATION, 2).show();
                }
                String poNumberString = AppUtils.formatDocumentNumber(digitsOnlyPoNum,
                        date, prefix, separator, suffix);
                poNumView.setText(poNumberString);
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue on destroy keeps an in-flight reply from being delivered to a screen
        // that is gone.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sc, menu);
        // The settings item is forced visible, which the settings branch of onOptionsItemSelected
        // depends on.
        menu.findItem(R.id.settings).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The checks are separate ifs, not else-ifs, and the method always falls through to
        // super's result.
        if (item.getItemId() == android.R.id.home) {
            Intent i = new Intent(getBaseContext(), MPOrder.class);
            startActivity(i);
            overridePendingTransition(R.anim.right_out, R.anim.right_in);
        }
        if (item.getItemId() == R.id.saveandcontinue) {
            // The save menu item performs a click on the save button, so it does whatever that
            // button's click does.
            saveButton.performClick();
        }
        if (item.getItemId() == R.id.settings) {
            // col2Heading is passed before col1Heading; onSettingsChanged swaps them back on return.
            // selectedCompanyId: companyId is only set by saveandcontinue, so it is "" here.
            settingsController.showSettings(AppUtils.companySettings(this, selectedCompanyId), suffix, prefix, separator, col2Heading, col1Heading,
                    col3Heading, col4Heading, col5Heading, "");
        }
        return super.onOptionsItemSelected(item);
    }
}
