/*
 * Screen for creating a new expense or editing a stored one. It fills the form from the selected
 * company's number formatting and, in edit mode, from the local database row and its item rows. It
 * keeps a running total as items are added and posts the form to the server on save. Edit mode is
 * chosen in onCreate by the presence of an expId extra, which sets expenseId; every later branch
 * between new and update checks whether expenseId is empty. Saving runs saveandcontinue, which
 * validates and snapshots the form into fields, then buildProductDetails, then postExpense, whose
 * request reads those fields when Volley sends it. On a successful reply the expense returned by
 * the server is inserted or updated locally, its items are rewritten, and the user is sent to the
 * detail or list screen.
 */
package com.talvaza.invoice.expense.activity;

import com.talvaza.invoice.helper.AppUrl;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.helper.CSSpinner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.ItemListener;
import util.AppUtils;
import util.ActivityTitleHelper;
import util.CurrencyList;
import util.ToastHelper;

import attachment.AttachmentListener;
import attachment.AttachmentHelper;

import invoiceitem.InvoiceItem;
import invoiceitem.InvoiceItemAdapter;

import items.InvoiceItemPicker;

import a4.ExpenseRecord;
import model.ExpenseItemRecord;

import org.json.JSONException;
import org.json.JSONObject;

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
 * Implements AttachmentListener so AttachmentHelper can hand back a picked image as Base64 text,
 * and ItemListener so the item picker and adapter can add, change and clear rows; both helpers
 * receive this activity in onCreate.
 */
public class NUExpense extends AppCompatActivity implements AttachmentListener, ItemListener {

    /**
     * Empty means a new expense. When onCreate finds an expId extra this holds that id and the
     * screen works in update mode, which changes the endpoint, the request keys and what happens
     * to the local row.
     */
    String expenseId = "";
    String expenseHeader = "";
    String screenTitle = "";
    String companyId = "";
    /**
     * Base64 image set through setEncodedImage after the user picks a receipt; stays empty if
     * nothing was picked this session, in which case saveandcontinue falls back to the stored
     * receipt bytes.
     */
    String encodedImage = "";
    String currency = "";
    /**
     * Pattern for the date shown in expDateView; it matches the pattern onCreate uses for today's
     * default date and is also sent to the server as exp_date_format.
     */
    String dateFormat = "dd/MM/yyyy";

    // References
    List<InvoiceItem> items = new ArrayList<InvoiceItem>();
    String userId = "", userMuId = "";
    private byte[] imageBytes = null;
    /**
     * Snapshot of the form taken by saveandcontinue just before posting; getParams reads these
     * fields, not the views, when the request is built.
     */
    String submitCompanyId = "", imageData = "", expenseHeaderText = "", expenseNumber = "",
            expenseDate = "", expenseDateFormat = "", expenseTotal = "", expenseCurrency = "",
            expenseNote = "", productDetails = "";
    /**
     * Parts used to format the displayed expense number; filled first from the company row and
     * then replaced by the expense's own values where those are non-empty.
     */
    String amountPrefix = "", amountSeparator = "", amountSuffix = "";
    /**
     * Receipt image as stored in the local expense row; null when the row has no image or an empty
     * blob.
     */
    private byte[] receiptBytes = null;
    /**
     * Values read from the stored expense row by loadExpense; they stay empty for a new expense.
     */
    String savedExpenseId = "";
    String savedHeader = "";
    String savedNumber = "";
    String savedDate = "";
    String savedCurrency = "";
    String savedNote = "";
    String savedPrefix = "";
    String savedSeparator = "";
    String savedSuffix = "";
    /**
     * Sum of parsed item amounts, recomputed from scratch by updateTotal.
     */
    Double totalAmount = 0.0;

    // Element
    RelativeLayout mainLayout;
    ProgressBar progressBar;
    TextView docHeader, changeDocHeader, expPrefixHeader, expPrefixView, expDateView, totalPriceView;
    ImageButton attachButton ;
    ImageView receiptPreview;
    EditText expNumberEdit, noteEdit;
    Button addItemButton;
    RecyclerView itemRecycler;
    InvoiceItemAdapter itemAdapter;
    RecyclerView.LayoutManager itemLayoutManager;
    InvoiceItemPicker itemPicker;
    LinearLayout  totalLayout;
    Button termsButton;
    CSSpinner currencySpinner;
    List<String> currencyList;
    ArrayAdapter<String> currencyAdapter;
    DatabaseHelper dbHelper;
    /**
     * Created on the first save and stopped in onDestroy.
     */
    RequestQueue requestQueue;

    // Attachment helper
    AttachmentHelper attachmentHelper;

    /**
     * Reads the company's currency and number-formatting columns, preselects that currency, and
     * for a new expense fills the next expense number and its formatted preview. Runs from
     * onCreate before loadExpense, so in edit mode the expense's own currency and formatting
     * override these values afterwards.
     */
    private void loadCurrencyFormat(String companyId) {
        Cursor format = dbHelper.getCompanyById(companyId);
        String companyCurrency = "";
        // Only the first row is read; a null prefix, separator or suffix column leaves the
        // previous empty string in place.
        if(format != null && format.getCount() > 0){
            format.moveToNext();
            companyCurrency = format.getString(format.getColumnIndex("c_currency"));
            if(format.getString(format.getColumnIndex("c_prefix")) != null){
                amountPrefix = format.getString(format.getColumnIndex("c_prefix"));
            }
            if(format.getString(format.getColumnIndex("c_seprator")) != null){
                amountSeparator = format.getString(format.getColumnIndex("c_seprator"));
            }
            if(format.getString(format.getColumnIndex("c_suffix")) != null){
                amountSuffix = format.getString(format.getColumnIndex("c_suffix"));
            }
        }
        if(format != null){
            format.close();
        }
        // Selecting the company currency here replaces the prompt entry that onCreate selected
        // while building the spinner.
        if(!companyCurrency.isEmpty()){
            // Get Currency position and preload it to currency spinner
            int position = currencyAdapter.getPosition(companyCurrency);
            currencySpinner.setSelection(position);
        }
        // Date string passed to the number formatter; for a new expense it is today's date in
        // yyyy-MM-dd form.
        String dateString = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        if(!(expenseId.equals(""))){
            String expDate = (expDateView.getText().toString().trim());
            dateString = expDate;
        }
        // Only a new expense gets a fresh number from the database; in edit mode loadExpense sets
        // the number from the stored row.
        if(expenseId.equals("") ){
            String expNumberSecond = dbHelper.getNextExpenseNumber(companyId);
            expNumberEdit.setText(expNumberSecond);
            // The formatted preview and its header appear only when at least one of prefix,
            // separator or suffix is non-empty; otherwise they keep the layout's default
            // visibility.
            if(!(amountPrefix.equals("")) || !(amountSeparator.equals("")) || !(amountSuffix.equals(""))){
                expPrefixHeader.setVisibility(View.VISIBLE);
                expPrefixView.setVisibility(View.VISIBLE);
                String amountPrefixSuffix = AppUtils.formatDocumentNumber(expNumberSecond, dateString, amountPrefix, amountSeparator, amountSuffix);
                expPrefixView.setText(amountPrefixSuffix);
            }
        }
    }

    /**
     * Loads the stored expense row into the form (receipt preview, header, number, date, note and
     * currency), then appends its item rows. Stored formatting parts win over the company's only
     * when they are non-empty.
     */
    private void loadExpense(String expenseId) {
        Cursor singleExpense = dbHelper.getExpense(expenseId);
        if(singleExpense != null && singleExpense.getCount() > 0){
            singleExpense.moveToNext();
            savedExpenseId = singleExpense.getString(singleExpense.getColumnIndex("id"));
            String singleExpUserIID = singleExpense.getString(singleExpense.getColumnIndex("m_u_id"));
            String singleExpCompanyId = singleExpense.getString(singleExpense.getColumnIndex("com_id"));
            // An empty blob is treated the same as no image, so receiptBytes is null in both cases
            // and no preview is shown.
            if(singleExpense.getBlob(singleExpense.getColumnIndex("exp_image")) != null &&
                    singleExpense.getBlob(singleExpense.getColumnIndex("exp_image")).length != 0)
            {
                this.receiptBytes = singleExpense.getBlob(singleExpense.getColumnIndex("exp_image"));
            }else {
                this.receiptBytes = null;
            }
            savedHeader = singleExpense.getString(singleExpense.getColumnIndex("exp_header"));
            savedNumber = singleExpense.getString(singleExpense.getColumnIndex("exp_num"));
            savedDate = singleExpense.getString(singleExpense.getColumnIndex("exp_date"));
            String singleExpDateFormat = singleExpense.getString(singleExpense.getColumnIndex("exp_date_format"));
            String singleExpTotalAmount = singleExpense.getString(singleExpense.getColumnIndex("exp_t_amount"));
            savedCurrency = singleExpense.getString(singleExpense.getColumnIndex("exp_currency"));
            savedNote = singleExpense.getString(singleExpense.getColumnIndex("exp_note"));
            if(singleExpense.getString(singleExpense.getColumnIndex("exp_prefix")) != null){
                savedPrefix = singleExpense.getString(singleExpense.getColumnIndex("exp_prefix"));
            }
            if(singleExpense.getString(singleExpense.getColumnIndex("exp_seperator")) != null){
                savedSeparator = singleExpense.getString(singleExpense.getColumnIndex("exp_seperator"));
            }
            if(singleExpense.getString(singleExpense.getColumnIndex("exp_suffix")) != null){
                savedSuffix = singleExpense.getString(singleExpense.getColumnIndex("exp_suffix"));
            }
        }
        if(singleExpense != null){
            singleExpense.close();
        }
        if(receiptBytes != null){
            receiptPreview.setVisibility(View.VISIBLE);
            byte[] imageByte = receiptBytes;
            // Decodes the stored bytes straight to a bitmap for the preview, with no scaling.
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
            receiptPreview.setImageBitmap(bitmap);
        }
        if(!(savedHeader.isEmpty())){
            docHeader.setText(savedHeader);
        }
        if(!(savedPrefix.equals(""))){
            amountPrefix = savedPrefix;
        }
        if(!(savedSeparator.equals(""))){
            amountSeparator = savedSeparator;
        }
        if(!(savedSuffix.equals(""))){
            amountSuffix = savedSuffix;
        }
        // Same visibility rule as for a new expense, applied after the stored parts may have
        // replaced the company's.
        if(!(amountPrefix.equals("")) || !(amountSeparator.equals("")) || !(amountSuffix.equals(""))){
            expPrefixHeader.setVisibility(View.VISIBLE);
            expPrefixView.setVisibility(View.VISIBLE);
        }
        if(savedNumber != null){
            // The edit box gets only the digits and dots from the stored number, so a stored
            // EXP-0012 shows 0012, while the preview is formatted from the full stored number and
            // the stored date.
            String numberOnly = savedNumber.replaceAll("[^.0-9]","");
            expNumberEdit.setText(numberOnly);
            String amountPrefixSuffix = AppUtils.formatDocumentNumber(savedNumber, savedDate, amountPrefix, amountSeparator, amountSuffix);
            expPrefixView.setText(amountPrefixSuffix);
        }
        if(!(savedDate.isEmpty())){
            // The stored date is in yyyy-MM-dd form and is converted to the display pattern held
            // in dateFormat, replacing today's date set in onCreate.
            expDateView.setText(AppUtils.convertDateFormat("yyyy-MM-dd", dateFormat, savedDate));
        }
        if(savedNote != null && !(savedNote.isEmpty())){
            noteEdit.setText(savedNote);
        }
        // Selects the stored currency code, overriding the company currency that
        // loadCurrencyFormat selected earlier.
        currencySpinner.setSelection(currencyAdapter.getPosition(savedCurrency));
        // Items are loaded with the id read from the row, which stays empty if no row was found.
        loadExpenseItems(savedExpenseId);
    }

    /**
     * Serialises items into one string, each row as name~description~amount followed by a pipe, so
     * two rows give the shape N1~D1~A1|N2~D2~A2|, where N and D are the values returned by
     * AppUtils.escapeText. Stores it in productDetails and then starts the request, so it must run
     * after saveandcontinue has taken its snapshot.
     */
    private void buildProductDetails() {
        StringBuilder products = new StringBuilder();
        for(int i = 0; i < items.size(); i++){
            InvoiceItem item = items.get(i);
            String name = AppUtils.escapeText(item.getName());
            String description = AppUtils.escapeText(item.getDetail());
            String amount= item.getAmount();
            products.append("").append(name).append("~").append(description).append("~").append(amount).append("|");
        }
        productDetails = "" +products;
        postExpense(items);
    }

    /**
     * Called only after a successful server reply. Writes each item as a local expense item under
     * the server's expense id, then leaves the screen. For an update, postExpense has already
     * deleted the old items, so this writes the full set afresh rather than adding to it.
     */
    private void saveItemsAndNavigate(List<InvoiceItem> items, String savedexpid, String muid,String companyId, String expHeader) {
        for(int i = 0; i < items.size(); i++){
            InvoiceItem expenseItem = items.get(i);
            String expItemName = expenseItem.getName();
            String expItemDesc = expenseItem.getDetail();
            String expItemAmount = expenseItem.getAmount();
            ExpenseItemRecord expenseItemRecord = new ExpenseItemRecord( savedexpid, muid,companyId, expItemName, expItemDesc, expItemAmount);
            dbHelper.insertExpenseItem(expenseItemRecord);
        }
        progressBar.setVisibility(View.GONE);

        // A user whose MU id differs from their user id and whose expense view permission check
        // returns 0 goes back to the expense list. Everyone else, including a user whose two ids
        // match, opens the saved expense's detail screen with its id and header.
        if(!(userMuId.equals(this.userId)) && dbHelper.checkPermission(this.userId, "expense","view") == 0){
            Intent intent2 = new Intent(this, MExpense.class);
            startActivity(intent2);
            overridePendingTransition(R.anim.right_out, R.anim.right_in);
        }
        else {
            Intent intent1 = new Intent(this, VExpense.class);
            intent1.putExtra("expId", savedexpid);
            intent1.putExtra("expHeader", expHeader);
            startActivity(intent1);
            overridePendingTransition(R.anim.left_out, R.anim.left_in);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All activity results go to AttachmentHelper, which handles the image picker result and
        // reports the encoded image through setEncodedImage.
        attachmentHelper.handleActivityResult(requestCode, resultCode, data);
    }

    private void hideKeyboard() {
        // Nothing to hide when no view has focus.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Recomputes totalAmount from every item and shows or hides the total row. Each amount is
     * reduced to digits and dots before parsing, so 1,250.50 becomes 1250.50. A value that still
     * fails to parse, such as 1.2.3, is skipped, and an empty one adds nothing. A minus sign is
     * removed by the same filter, so -5 adds 5.
     */
    private void updateTotal() {
        totalAmount = 0.0;
        for(InvoiceItem item : items){
            if(!item.getAmount().replaceAll("[^.0-9]","").isEmpty()){
                try {
                    totalAmount = totalAmount + Double.parseDouble(item.getAmount().replaceAll("[^.0-9]",""));
                } catch (NumberFormatException e) {
                }
            }
        }
        // The total row is hidden when the sum is zero, including when every amount is empty or
        // unparsable; the text is updated in both branches.
        if(totalAmount != 0.0){
            totalLayout.setVisibility(View.VISIBLE);
            totalPriceView.setText("" + AppUtils.formatAmount(totalAmount));
        }else {
            totalLayout.setVisibility(View.GONE);
            totalPriceView.setText("" + AppUtils.formatAmount(totalAmount));
        }
    }

    /**
     * Appends the stored items of one expense to items and refreshes the list and total. The raw
     * query only checks that rows exist; the records themselves come from getExpenseItems. Items
     * are appended, not replaced, so this relies on being called once while the list is empty, as
     * onCreate does.
     */
    private void loadExpenseItems(String savedExpenseId) {
        Cursor cursorExpenseItems = dbHelper.getWritableDatabase().rawQuery("SELECT * FROM exp_item WHERE exp_id = ?", new String[]{String.valueOf(savedExpenseId)});
        if (cursorExpenseItems != null && cursorExpenseItems.getCount() > 0) {
            List<ExpenseItemRecord> expenseItems = new ArrayList<>(dbHelper.getExpenseItems(savedExpenseId));
            for (int i = 0; i < expenseItems.size(); i++) {
                ExpenseItemRecord expItem = expenseItems.get(i);
                InvoiceItem newItem = new InvoiceItem();
                newItem.setNumber(expItem.getNumber());
                newItem.setName(expItem.getName());
                newItem.setDetail(expItem.getDescription());
                newItem.setAmount(expItem.getAmount());
                // Marks the row with the same type string the adapter and picker were built with.
                newItem.setType("NExp");
                items.add(newItem);
            }
            itemAdapter.notifyItemsChanged(items.size());
            itemRecycler.scrollToPosition(items.size());
            updateTotal();
        }
        if(cursorExpenseItems != null){
            cursorExpenseItems.close();
        }
    }

    /**
     * Posts the snapshot fields to the create endpoint when expenseId is empty and to the update
     * endpoint otherwise, showing the progress bar until a reply or error arrives.
     */
    private void postExpense(List<InvoiceItem> items) {
        final String endPoint = expenseId.equals("") ? AppUrl.Base_Url + AppUrl.Api + AppUrl.New_Expense_Api
                : AppUrl.Base_Url + AppUrl.Api + AppUrl.Update_Expense_Api;
        progressBar.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, endPoint,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressBar.setVisibility(View.GONE);
                        JSONObject jSon = new JSONParserVolley(response).JSONParseVolley();
                        try {
                            // Success is signalled by an error field holding the text false; any
                            // other reply shows the server's msg text.
                            if(jSon.has("error") && jSon.getString("error").equals("false")){
                                String  savedexpid  = jSon.getString("id");
                                String  muid  = jSon.getString("muid");
                                String  compId  = jSon.getString("comp_id");
                                byte[] expenseImage = null;
                                String encodedExpenseImage = jSon.getString("exp_image");
                                // A JSON null read with getString comes back as the text null, so
                                // that text and an empty string both mean no image.
                                if(encodedExpenseImage != null && !(encodedExpenseImage.equals("")) && !(encodedExpenseImage.equals("null"))){
                                    expenseImage = Base64.decode(encodedExpenseImage, Base64.DEFAULT);
                                }else {
                                    expenseImage = null;
                                }
                                String  expHeader  = jSon.getString("exp_header");
                                String  expNumber  = jSon.getString("exp_num");
                                String  expDate  = jSon.getString("exp_date");
                                // The server date is converted with AppUtils.convertServerDate
                                // before it is stored locally.
                                expDate = AppUtils.convertServerDate(expDate);
                                String  expDateFormat  = jSon.getString("exp_date_format");
                                String  expTAmount  = jSon.getString("exp_t_amount");
                                String  expCurrency  = jSon.getString("exp_currency");
                                String  expNote  = jSon.getString("exp_note");
                                String  expPrefix  = jSon.getString("prefix");
                                String  expSeperator  = jSon.getString("seperator");
                                String  expSuffix  = jSon.getString("suffix");
                                // A new expense is inserted. An update overwrites the row and
                                // deletes its items so saveItemsAndNavigate can write the current
                                // list in their place.
                                if(expenseId.equals("")){
                                    ExpenseRecord createExpense = new ExpenseRecord(savedexpid,muid, compId,expenseImage, expHeader,expNumber,expDate,expDateFormat,expTAmount,expCurrency,expNote,expPrefix,expSeperator,expSuffix);
                                    dbHelper.insertExpense(createExpense);
                                }else {
                                    ExpenseRecord updateExpense = new ExpenseRecord(savedexpid,muid, compId,expenseImage, expHeader,expNumber,expDate,expDateFormat,expTAmount,expCurrency,expNote,expPrefix,expSeperator,expSuffix);
                                    dbHelper.updateExpense(updateExpense, savedexpid);
                                    dbHelper.deleteExpenseItems(savedexpid);
                                }

                                // Uses the ids from the reply, not the local ones, so the local
                                // rows carry the server's ids.
                                saveItemsAndNavigate(items, savedexpid, muid, compId, expHeader);
                            }else {
                                progressBar.setVisibility(View.GONE);
                                ToastHelper.makeToast(NUExpense.this, jSon.getString("msg"), ToastHelper.DEFAULT_DURATION, 3).show();
                            }
                        } catch (JSONException e) {
                            // A missing key in the reply ends here with only a stack trace; the
                            // progress bar was already hidden at the top of onResponse, and
                            // nothing further is written.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // Any network or server failure hides the progress bar and shows a generic connection
            // message; nothing is written locally.
            @Override
            public void onErrorResponse(VolleyError ServerError) {
                progressBar.setVisibility(View.GONE);
                ToastHelper.makeToast(NUExpense.this, getString(R.string.pro_conn_data), ToastHelper.DEFAULT_DURATION, 3).show();
            }
        }) {
            // Called by Volley when the request is sent, so it reads the fields set by
            // saveandcontinue. The user key is mu_id, sent with the expense id, for an update, and
            // muid for a new expense.
            @Override
            protected Map<String, String> getParams() {
                String usernamemuid = "";
                Map<String, String> params = new HashMap<String, String>();
                if(!(expenseId.equals(""))){
                    params.put("id", expenseId);
                    usernamemuid = "mu_id";
                    params.put(usernamemuid, userMuId);
                }else {
                    usernamemuid = "muid";
                    params.put(usernamemuid, userMuId);
                }
                params.put("comp_id", submitCompanyId);
                // The image key is left out entirely when there is no image to send.
                if (!(imageData.equals(""))) {
                    params.put("exp_image", imageData);
                }
                params.put("exp_header", expenseHeaderText);
                params.put("exp_num", expenseNumber);
                params.put("exp_date", expenseDate);
                params.put("exp_date_format", expenseDateFormat);
                params.put("exp_t_amount", expenseTotal);
                params.put("exp_currency", expenseCurrency);
                params.put("exp_note", expenseNote);
                params.put("prodDetails", productDetails);
                params.put("suffix",amountSuffix);
                params.put("seperator",amountSeparator);
                params.put("prefix",amountPrefix);
                params.put("log_by",userId);
                return params;
            }
        };

        // Each attempt waits up to 50000 ms. retry rethrows the error, so a timeout or failure is
        // not retried and goes straight to the error listener.
        stringRequest.setRetryPolicy(new RetryPolicy() {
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
        // The queue is built on the first save and reused by later saves while the activity lives.
        if(requestQueue == null){
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers when the screen is destroyed.
        if(requestQueue != null){
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Back opens the expense list with the right-side animation instead of the default back
     * behaviour.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getBaseContext(), MExpense.class);
       startActivity(intent);
        overridePendingTransition(R.anim.right_out, R.anim.right_in);
    }

    /**
     * Reads the signed-in user and selected company from shared preferences, decides new or update
     * mode from the intent, binds views and listeners, and sets up the item list and currency
     * spinner before filling the form. The fill order matters: loadCurrencyFormat needs the
     * adapter built below, and loadExpense runs after it so stored values override company
     * defaults.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_new_update_expense);

        SharedPreferences getItemDetails = getSharedPreferences("App_Session", Context.MODE_PRIVATE);
        userId = getItemDetails.getString("user_Id", "");
        userMuId = getItemDetails.getString("user_MUId", "");
        String userSubId = getItemDetails.getString("user_Sub_ID", "");
        SharedPreferences selectedDetails = getSharedPreferences("SelectedCompany", Context.MODE_PRIVATE);
        companyId = selectedDetails.getString("companyId", "");
        // An expId extra switches to update mode; the header extra is used only in the title.
        if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("expId") ){
            expenseId = getIntent().getStringExtra("expId");
            expenseHeader = getIntent().getStringExtra("expHeader");
            screenTitle = getString(R.string.pro_u_exp)+" "+ expenseHeader;
        }else{
            screenTitle = getString(R.string.pro_n_exp);
        }
        getSupportActionBar().setTitle(screenTitle);
        ActivityTitleHelper.applyTitleFont(this, screenTitle, new ActivityTitleHelper.FontCallback() {
            @Override
            public void applyFont(TextView title) {
                title.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/app_font.otf"));
            }
        });
        dbHelper = new DatabaseHelper(this);
        this.attachmentHelper = new AttachmentHelper(this, this);
        itemPicker = new InvoiceItemPicker( this,this, "NExp");

        mainLayout = (RelativeLayout) findViewById(R.id.rel_main);
        progressBar = (ProgressBar) findViewById(R.id.d_dialog);
        docHeader = (TextView) findViewById(R.id.doc_hdr);
        changeDocHeader = (TextView) findViewById(R.id.chng_doc_hdr);
        attachButton = (ImageButton) findViewById(R.id.att_receipt);
        receiptPreview = (ImageView) findViewById(R.id.rec_preview);
        expPrefixHeader = (TextView) findViewById(R.id.h_exp_p_num);
        expPrefixView = (TextView) findViewById(R.id.exp_p_num);
        expNumberEdit = (EditText) findViewById(R.id.exp_num);
        expDateView = (TextView) findViewById(R.id.exp_date);
        addItemButton = (Button) findViewById(R.id.new_item);
        itemRecycler = (RecyclerView) findViewById(R.id.new_item_recycler_view);
        totalLayout = (LinearLayout) findViewById(R.id.lin_total);
        totalPriceView = (TextView) findViewById(R.id.total);
        currencySpinner = (CSSpinner) findViewById(R.id.s_currency);
        noteEdit = (EditText) findViewById(R.id.ed_note);
        termsButton = (Button) findViewById(R.id.bttn_s_and_c);

        SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy");
        String date = dateformat.format(new Date());

        Drawable drawDate = AppCompatResources.getDrawable(this, R.drawable.ic_date_1);
        expDateView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawDate, null);
        // Defaults the date to today in the same pattern as dateFormat; in edit mode loadExpense
        // replaces it.
        expDateView.setText(date);
        expDateView.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attachmentHelper.showDatePicker(expDateView, expDateView, dateFormat,  "");
            }
        }));
        attachButton.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String expImage = getString(R.string.pro_exp_image);
                attachmentHelper.pickImage(receiptPreview, expImage);
            }
        }));
        Drawable drawAddItem = AppCompatResources.getDrawable(this, R.drawable.ic_add_item_1);
        addItemButton.setCompoundDrawablesWithIntrinsicBounds(drawAddItem, null, null, null);

        // Initialize Invoice items as arraylist
        items = new ArrayList<>();
        itemRecycler.setHasFixedSize(true);
        itemRecycler.setNestedScrollingEnabled(false);
        itemLayoutManager = new LinearLayoutManager( this, LinearLayoutManager.VERTICAL, false);
        ((LinearLayoutManager) itemLayoutManager).setItemPrefetchEnabled(false);
        itemRecycler.setLayoutManager(itemLayoutManager);
        itemAdapter = new InvoiceItemAdapter(this, items, this, "NExp");
        itemRecycler.setAdapter(itemAdapter);

        addItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addItemButton.setVisibility(View.VISIBLE);
                itemPicker.showItemDialog(companyId, addItemButton, mainLayout);
            }
        });

        // Set header for Spinner dialog
        currencySpinner.setTitle("");
        // Set positive button text for spinner dialog
        currencySpinner.setPositiveButton("OK");
        // Initiating array list containing currency codes.
        currencyList = new ArrayList<>();
        // Currency codes are sorted and then the prompt text is appended last, so its index is the
        // list size minus one.
        currencyList = new ArrayList<String>(Arrays.asList(CurrencyList.CODES));
        Collections.sort(currencyList);
        // Adds default "prompt" to display currency chooser screen.
        currencyList.add(getString(R.string.pro_s_cur));
        // Creates custom "adaptor" to display currency chooser screen
        currencyAdapter = new ArrayAdapter<String>( this, R.layout.spinner_item_1, currencyList) {
            // Reports one fewer item than the list holds, which keeps the trailing prompt out of
            // the drop-down while setSelection can still show it as the initial value.
            public int getCount() {
                return currencyList.size() - 1;
            }
        };
        currencyAdapter.setDropDownViewResource(R.layout.spinner_item_1);
        currencySpinner.setAdapter(currencyAdapter);
        // On opening default value is set to last item in list
        currencySpinner.setSelection(currencyList.size() - 1);
        // On selecting of item subsequent action will be taken
        currencySpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected( AdapterView<?> parent, View view,
                                        int position, long id) {
                currencySpinner.isSpinnerDialogOpen = false;

                // Choosing the prompt leaves currency unchanged. A form still on the prompt
                // therefore keeps currency empty, and saveandcontinue rejects it.
                if (!(currencySpinner.getSelectedItem().toString()
                        .equals(getString(R.string.pro_s_cur)))) {

                    currency = currencySpinner.getSelectedItem()
                            .toString().trim();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                currencySpinner.isSpinnerDialogOpen = false;
            }
        });

        changeDocHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attachmentHelper.showHeaderDialog(changeDocHeader, docHeader,getString(R.string.pro_exp_hdr), "", "Exp");
            }
        });
        // Must run after currencyAdapter exists, since it selects the company currency through it.
        loadCurrencyFormat(companyId);
        if(!(expenseId.equals(""))){
            loadExpense(expenseId);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sc, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The home case has no break, but nothing follows it inside the switch, so control
            // simply continues to the save check below.
            case android.R.id.home:
                Intent intent = new Intent(getBaseContext(), MExpense.class);
                startActivity(intent);
                overridePendingTransition(R.anim.right_out, R.anim.right_in);
        }
        // The save menu action simulates a tap on termsButton, so the save runs through whatever
        // click handler that button has.
        if (item.getItemId() == R.id.saveandcontinue) {
            termsButton.performClick();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Validates the form in order (date, at least one item, currency) and shows a message for the
     * first failure. Only a fully valid form hides the keyboard and continues to
     * buildProductDetails and the post. The snapshot fields are set before validation, so a failed
     * attempt still overwrites them.
     */
    public void saveandcontinue(View view) {
        submitCompanyId = companyId;
        imageData = encodedImage;
        // A newly picked image, already encoded, takes priority; otherwise the stored bytes are
        // decoded and re-encoded so the current image is resent.
        // The stored receipt is what loadExpense read into receiptBytes (imageBytes is never set).
        if(encodedImage.equals("") && receiptBytes != null ){
            Bitmap setupImageBitmap = BitmapFactory.decodeByteArray(receiptBytes, 0, receiptBytes.length);
            imageData = attachmentHelper.encodeBitmap(setupImageBitmap);
        }
        expenseHeaderText =  (docHeader.getText().toString().trim());
        expenseNumber =  (expNumberEdit.getText().toString().trim());
        // The date is sent in the display pattern, and that pattern goes along as exp_date_format.
        expenseDate =  (expDateView.getText().toString().trim());
        expenseDateFormat =  dateFormat;
        // The total is sent as the displayed text, formatted by AppUtils.formatAmount in
        // updateTotal, not as the totalAmount number.
        expenseTotal =  (totalPriceView.getText().toString().trim());
        expenseCurrency =  currency;
        expenseNote =  (noteEdit.getText().toString().trim());
        if(expenseDate.isEmpty()){
            ToastHelper.makeToast(NUExpense.this, getString(R.string.pro_exp_fdate), ToastHelper.DEFAULT_DURATION, 3).show();
        }else{
            if(items.size() < 1){
                ToastHelper.makeToast(NUExpense.this, getString(R.string.pro_ieqbpp_fitem), ToastHelper.DEFAULT_DURATION, 3).show();
            }else{
                // Focus is moved to the spinner so the user sees which field is missing.
                if(expenseCurrency.equals("")){
                    ToastHelper.makeToast(NUExpense.this, getString(R.string.pro_ieqbpp_fcurrency), ToastHelper.DEFAULT_DURATION, 3).show();
                    currencySpinner.setFocusable(false);
                    currencySpinner.setFocusableInTouchMode(true);
                    currencySpinner.requestFocus();
                }else{
                    hideKeyboard();
                    buildProductDetails();
                }
            }
        }
    }

    /**
     * Called by AttachmentHelper with the picked image; the next save sends it.
     */
    @Override
    public void setEncodedImage(String encodedImage) {
        this.encodedImage = encodedImage;
    }

    /**
     * Called when the adapter reports an edited or removed row; recomputes the total.
     */
    @Override
    public void onItemsChanged() {
        updateTotal();
    }

    /**
     * Adds a picked item numbered one past the current count, so it becomes the fourth row when
     * three exist, then refreshes the list and total.
     */
    @Override
    public void addItemWithDetails(String name, String description, String price) {
        int itemSize = items.size();
        int newNumber = itemSize + 1;
        String number = String.valueOf(newNumber);
        InvoiceItem item = new InvoiceItem();
        item.setNumber(number);
        item.setName(name);
        item.setDetail(description);
        item.setAmount(price);
        item.setType("NExp");
        items.add(item);
        itemAdapter.notifyItemsChanged(items.size());
        itemRecycler.scrollToPosition(items.size());
        updateTotal();
    }

    /**
     * Adds a row with only a name. Its amount is empty and would not change the total, so the
     * total is not recomputed here.
     */
    @Override
    public void onItemNameEntered(String name) {
        int itemSize = items.size();
        int newNumber = itemSize + 1;
        String number = String.valueOf(newNumber);
        InvoiceItem item = new InvoiceItem();
        item.setNumber(number);
        item.setName(name);
        item.setDetail("");
        item.setAmount("");
        item.setType("NExp");
        items.add(item);
        itemAdapter.notifyItemsChanged(items.size());
        itemRecycler.scrollToPosition(items.size());
    }

    /**
     * Clears the rows through the adapter, then recomputes the total from items.
     */
    @Override
    public void clearItems() {
        itemAdapter.clearItems();
        updateTotal();
    }

    /**
     * This callback and the remaining listener methods have no work on this screen.
     */
    @Override
    public void onPickerDismissed() {
    }

    @Override
    public void onItemValuesChanged(String name, String description, String price) {
    }

    @Override
    public void onItemSaved() {
    }

    @Override
    public void onClientSelected(String clientId) {
    }

    @Override
    public void onTaxAction(String tax, String rate, String action) {
    }

    @Override
    public void onTaxesChanged() {
    }

    @Override
    public void onFileSelected(String encodedImage) {
    }

}
