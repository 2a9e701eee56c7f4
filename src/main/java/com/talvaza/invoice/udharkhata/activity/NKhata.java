/*
 * Screen for recording a new khata entry: the user picks a client, a date and a list of items,
 * sees the line total, and saves. Items live in the MInvItem preference store behind
 * InvoiceItemStore, which onCreate empties, and loadItems, updateTotal and buildProductDetails
 * each read them back from there rather than from one shared list. Saving runs saveandcontinue,
 * which checks date, client and items and snapshots the chosen values; buildProductDetails then
 * packs the items into one string and sendKhataRequest posts it with Volley. A JSON array in reply
 * goes to saveSyncedItems, which inserts rows the local manage_udhar_khata table lacks and
 * restarts the screen with an empty form. The client and item pickers report back through the
 * listener callbacks near the end.
 */
package com.talvaza.invoice.udharkhata.activity;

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
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.dashboard.activity.Dashboard;

import attachment.AttachmentHelper;

import client.ClientPicker;

import database.DatabaseHelper;

import util.ActivityTitleHelper;
import util.AppUtils;
import util.ItemListener;
import util.ToastHelper;

import invoiceitem.InvoiceItem;
import invoiceitem.InvoiceItemAdapter;

import items.InvoiceItemPicker;
import items.InvoiceItemStore;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import khata.KhataEntry;

import imageloader.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

/**
 * The activity is handed to InvoiceItemPicker, ClientPicker and InvoiceItemAdapter both as their
 * context and as a second argument, and its ItemListener methods (onClientSelected,
 * onItemNameEntered, onItemsChanged, onItemSaved) update this screen in response.
 */
public class NKhata extends AppCompatActivity implements ItemListener{

    // activity
    RelativeLayout mainLayout;
    ProgressBar progressBar;

    // Client
    LinearLayout addClientLayout,clientDetailsLayout;
    /**
     * Lines of the client card that showClient fills: 1 display name, 2 first and last name, 3
     * street lines, 4 town, state and pincode, 5 mobile, 6 email, 7 GST or tax number, 8 website.
     * The text of clientLine1 also serves as the test for whether a client is chosen, both before
     * adding items and before saving.
     */
    TextView addClientText,chooseClientText,clientLine1,
            clientLine2,clientLine3,clientLine4,clientLine5,clientLine6,clientLine7,clientLine8;
    Drawable addClientIcon;

    // Invoice details
    TextView invoiceDate;
    ClientPicker clientHelper;
    Drawable addItemIcon;
    AttachmentHelper datePicker;

    // Item
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    InvoiceItemAdapter itemAdapter;
    Button addItemButton,saveButton;
    InvoiceItemPicker itemHelper;
    LinearLayout totalLayout;
    TextView totalPrice;
    /**
     * List behind the adapter. loadItems replaces it with a fresh copy of the stored items and
     * onItemNameEntered appends to it, so its size is what saveandcontinue checks for the no-items
     * error.
     */
    List<InvoiceItem> items = new ArrayList<>();
    InvoiceItemStore itemStore;
    // app directory
    String appDirPath; File appDir;

    // db helper
    DatabaseHelper db;
    ImageLoader reloader;
    RequestQueue requestQueue;
    /**
     * companyId is read from the SelectedCompany preferences in onCreate, clientId is set by
     * onClientSelected and clientCountry by loadClientCountry; each starts as an empty string, so
     * an unmade choice is "" rather than null.
     */
    String companyId ="",clientId = "",clientCountry = "";
    /**
     * dateFormat is the same pattern used for today's date in onCreate and is passed to the date
     * picker. muId and userId come from the App_Session preferences and are sent as mu_id and
     * log_by. listType tags the item picker, the adapter and every item created here.
     */
    String dateFormat = "dd/MM/yyyy",muId = "",userId = "",listType="NKht";

    /**
     * Returns true when WRITE_EXTERNAL_STORAGE is already granted. Otherwise it asks for it with
     * request code 1, which onRequestPermissionsResult matches, and returns false at once; the
     * answer only arrives later in that callback.
     */
    private boolean requestStoragePermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> listPermissionsNeeded = new ArrayList<>();

        if (result != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);
            return false; }
        return true;
    }
    /**
     * Loads one client by id and fills the card lines, showing a line only when its value is
     * non-empty and otherwise clearing and hiding it. When no client row is found, every value
     * stays "" and all eight lines are hidden.
     */
    private void showClient(String clientId){
        String rGst = "", cName = "", cEmail = "", cMobile = "", cFName = "", cLName = "",
                cAddress = "", cLine2  = "", cLocality  = "", cTown = "", cPincode = "", cCountry = "",
                cState = "", cWeb = "";
        Cursor res = db.getClient(clientId);
        if ((res != null) && (res.getCount() > 0)) {
            // A fresh cursor sits before the first row, so moveToNext lands on row one; only that
            // first row is read.
            res.moveToNext();
            rGst = res.getString(res.getColumnIndex("c_gst_tax_num"));
            cName = res.getString(res.getColumnIndex("c_name"));
            cEmail = res.getString(res.getColumnIndex("c_email"));
            res.getString(res.getColumnIndex("c_phone"));
            cMobile = res.getString(res.getColumnIndex("c_mobile"));
            cFName = res.getString(res.getColumnIndex("c_fname"));
            cLName = res.getString(res.getColumnIndex("c_lname"));
            cAddress = res.getString(res.getColumnIndex("c_addr_line_1"));
            cLine2 = res.getString(res.getColumnIndex("c_addr_ine_2"));
            cLocality = res.getString(res.getColumnIndex("c_addr_locality"));
            cTown = res.getString(res.getColumnIndex("c_addr_city"));
            cPincode = res.getString(res.getColumnIndex("c_addr_zipcode"));
            cCountry = res.getString(res.getColumnIndex("c_addr_country"));
            cState = res.getString(res.getColumnIndex("c_addr_state"));
            cWeb = res.getString(res.getColumnIndex("c_website"));
        }
        if (res != null) res.close();

        // client detail(s)
        String name = "",address = "",addressLine = "";

        // name
        if (!cFName.isEmpty())
            name += cFName;
        // The name joins first and last with a space: first A and last B give "A B".
        if (!cLName.isEmpty())
            name += " " +cLName;

        // address
        if (!cAddress.isEmpty())
            addressLine += cAddress;
        if (!cLine2.isEmpty())
            addressLine += ", " +cLine2;
        if (!cLocality.isEmpty())
            addressLine += ", " +cLocality;
        if (!cTown.isEmpty())
            address += cTown;
        if (!cState.isEmpty())
            address+= ", " +cState;
        if (!cPincode.isEmpty())
            address+= " - " +cPincode;

        // name to the text view
        if (!cName.isEmpty())
        {
            clientLine1.setText(cName);
            clientLine1.setVisibility(View.VISIBLE);
        }
        else {
            clientLine1.setText("");
            clientLine1.setVisibility(View.GONE);
        }

        // GST to the text view
        if (!rGst.isEmpty() && !rGst.equals("")) {
            // The regex must match the whole lower-cased country. "ind", "india" and "India
            // (Republic)" get the GST label; any other country, or an empty one, gets the generic
            // tax label in front of the same number.
            if (cCountry.toLowerCase().matches("ind(ia.*)?")) {
                clientLine7.setVisibility(View.VISIBLE);
                clientLine7.setText(getString(R.string.pro_common_gst) + " " + rGst);
            } else {
                clientLine7.setVisibility(View.VISIBLE);
                clientLine7.setText(getString(R.string.pro_common_tax) + " " + rGst);
            }
        }
        else {
            clientLine7.setText("");
            clientLine7.setVisibility(View.GONE);
        }

        // first name&last name to the text view
        if (!name.isEmpty())
        {
            clientLine2.setText(name);
            clientLine2.setVisibility(View.VISIBLE);
        }
        else {
            clientLine2.setText("");
            clientLine2.setVisibility(View.GONE);
        }

        // address to the text view
        if (!addressLine.isEmpty())
        {
            clientLine3.setText(addressLine);
            clientLine3.setVisibility(View.VISIBLE);
        }
        else {
            clientLine3.setText("");
            clientLine3.setVisibility(View.GONE);
        }
        if (!address.isEmpty())
        {
            clientLine4.setText(address);
            clientLine4.setVisibility(View.VISIBLE);
        }
        else {
            clientLine4.setText("");
            clientLine4.setVisibility(View.GONE);
        }

        // mobile to the text view
        if (!cMobile.isEmpty())
        {
            clientLine5.setVisibility(View.VISIBLE);
            clientLine5.setText(getString(R.string.pro_common_mobile)+" "+cMobile);
        }
        else {
            clientLine5.setText("");
            clientLine5.setVisibility(View.GONE);
        }

        // email to the text view
        if (!cEmail.isEmpty())
        {
            clientLine6.setVisibility(View.VISIBLE);
            clientLine6.setText(cEmail);
        }
        else {
            clientLine6.setText("");
            clientLine6.setVisibility(View.GONE);
        }

        // web url to the text view
        if (!cWeb.isEmpty())
        {
            clientLine8.setVisibility(View.VISIBLE);
            clientLine8.setText(cWeb);
        }
        else {
            clientLine8.setText("");
            clientLine8.setVisibility(View.GONE);
        }
    }
    /**
     * Reads the country of the selected company record into clientCountry, which the client dialog
     * receives on every open. When no row is found, the previous value is kept.
     */
    @SuppressLint("SetTextI18n")
    private void loadClientCountry(String companyId)
    {
        Cursor res =  db.getCompanyById(companyId);
        if ((res != null) && (res.getCount() > 0)) {
            res.moveToNext();
            clientCountry = res.getString(res.getColumnIndex("c_addr_country"));
        }
        if (res != null) res.close();
    }
    /**
     * One-button dialog; the listener is called with BUTTON_POSITIVE when OK is pressed.
     */
    private void showMessageDialog(String msg, DialogInterface.OnClickListener listener) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton("OK", listener)
                .create();
        alertDialog.show();
    }

    /**
     * Serialises the stored items for the request and then starts it, so this must only run after
     * saveandcontinue has filled the saved* fields. The local itemStore shadows the field, and the
     * items are read from preferences, not from the items list on screen.
     */
    private void buildProductDetails() {

        InvoiceItemStore itemStore = new InvoiceItemStore();
        List<InvoiceItem> iItems = new ArrayList<>(itemStore.load(this));
        StringBuilder iItemData = new StringBuilder();

        // Read Items, format is: name~id~quantity~price|
        for (int i = 0; i < iItems.size(); i++) {
            InvoiceItem item = iItems.get(i);
            String itmName = AppUtils.escapeText(item.getDescription());
            String itmId = item.getId();
            String itmQty = item.getQuantity();
            String itmPrice = item.getPrice();

            // Each item becomes name~id~quantity~price| with the name escaped and "N/A" when it is
            // empty. For example an item named Rice with id 11, quantity 2 and price 50 gives
            // "Rice~11~2~50|", and two items are simply concatenated.
            String itmString =  "" +
                    ((itmName.isEmpty()) ?
                            "N/A":itmName)+"~"+itmId+"~"+itmQty+"~"+itmPrice+"|" ;
            iItemData.append("").append(itmString);
        }
        // productDetails has to be set before sendKhataRequest, because getParams reads it when
        // Volley builds the request body.
        productDetails = iItemData + "";
        sendKhataRequest();
    }

    /**
     * Inserts each returned entry into the local table unless a row with the same id already
     * exists, so receiving the same array twice adds nothing new.
     */
    private void saveSyncedItems(JSONArray syncData) {
        progressBar.setVisibility(View.GONE);

        // These locals shadow the userId and clientId fields, so nothing read from the reply
        // changes the activity's own user or client.
        String ukId = "", userId = "", comId = "", clientId = "", ukDate = "",
                ukPrdID = "", ukPrdName = "", ukPrdQty = "", ukPrdPrice = "";

        for (int i = 0; i < syncData.length(); i++) {
            try {
                JSONObject jObj = syncData.getJSONObject(i);
                // getString throws JSONException when a key is missing; the catch below then skips
                // only that element and the loop continues with the next.
                ukId = jObj.getString("id");
                userId = jObj.getString("mu_id");
                comId = jObj.getString("com_id");
                clientId = jObj.getString("cli_id");
                ukDate = jObj.getString("uk_date");
                ukPrdID = jObj.getString("uk_proid");
                ukPrdName = jObj.getString("uk_item_name");
                ukPrdQty = jObj.getString("uk_item_qty");
                ukPrdPrice = jObj.getString("uk_item_price");
                //-----------------------Check if table already has the same entry-------------
                SQLiteDatabase databases = db.getWritableDatabase();
                String query = "SELECT * FROM manage_udhar_khata WHERE id = ?";
                // The lookup by server id is what decides between insert and skip; only a count of
                // zero leads to addKhataEntry.
                Cursor cursor = databases.rawQuery(query, new String[]{ukId});
                //-----------------------------------------------------------------------------
                // No row exists yet..... INSERT CALL
                //-----------------------------------------------------------------------------
                    if (cursor != null && cursor.getCount() == 0) {
                        KhataEntry dataModel = new KhataEntry(ukId, userId, comId,
                                clientId, ukDate, ukPrdID, ukPrdName, ukPrdQty, ukPrdPrice);
                        db.addKhataEntry(dataModel);
                    }
              if (cursor != null) cursor.close();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // After all rows are handled, the image loader reloads for the company and the activity
        // restarts itself. Because onCreate clears the item preferences, the new instance opens
        // with no client and no items.
        reloader.load(companyId);
        finish();
        startActivity(getIntent());
    }
    private void hideKeyboard()
    {
        // Only a focused view has a window token to hide the keyboard from; with nothing focused
        // the call is skipped.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onBackPressed() {
        // Neither super nor finish is called, so Back opens the dashboard on top and leaves this
        // screen in the stack underneath it.
        startActivity(new Intent(getBaseContext(), Dashboard.class));
        overridePendingTransition(R.anim.right_out,R.anim.right_in);
    }
    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers, so pending requests are not processed after
        // the screen is gone.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_new_khata);

        // Emptying the MInvItem and MInvTax stores here is what makes every visit, including the
        // restart after a save, begin with no items and no tax data.
        SharedPreferences.Editor itemPref = getSharedPreferences("MInvItem", Context.MODE_PRIVATE).edit();
        itemPref.clear();
        itemPref.apply();

        SharedPreferences.Editor taxPref = getSharedPreferences("MInvTax", Context.MODE_PRIVATE).edit();
        taxPref.clear();
        taxPref.apply();
        SharedPreferences sessionPreferences;
        sessionPreferences = getSharedPreferences("App_Session", Context.MODE_PRIVATE);
        userId = sessionPreferences.getString("user_Id", "");

        muId = sessionPreferences.getString("user_MUId", "");

        getSupportActionBar().setTitle(getString(R.string.pro_ukne));
        // The callback loads fonts/app_font.otf from assets each time it runs and applies it to
        // the title view.
        ActivityTitleHelper.applyTitleFont(this, getString(R.string.pro_ukne), new ActivityTitleHelper.FontCallback() {
            @Override
            public void applyFont(TextView textView) {
                String fontPath = "fonts/app_font.otf";
                Typeface tf = Typeface.createFromAsset(getAssets(), fontPath);
                textView.setTypeface(tf);
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Installing an empty VmPolicy replaces whatever VM policy was set before, leaving no VM
        // checks active.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // The database and the helpers are created before any listener or loadItems can use them.
        itemStore = new InvoiceItemStore();
        db = new DatabaseHelper(this);
        itemHelper = new InvoiceItemPicker(this,this,listType);
        clientHelper = new ClientPicker(this,this);
        datePicker = new AttachmentHelper(this);
        reloader = new ImageLoader(this);

        // get company id ref: select company ref
        SharedPreferences companyIdRef = getSharedPreferences("SelectedCompany", Context.MODE_PRIVATE);
        // An empty companyId is passed as-is to the client dialog and the item dialog when no
        // company is selected.
        companyId = companyIdRef.getString("companyId","");

        ///-----------------------Layout-----------------------------------------

        mainLayout = findViewById(R.id.rel_main);
        progressBar = findViewById(R.id.d_dialog);

        // Client Layout
        addClientLayout = findViewById(R.id.lin_add_client);
        addClientText = findViewById(R.id.add_client);
        clientDetailsLayout = findViewById(R.id.lin_cli_dtl);
        clientLine1 = findViewById(R.id.client_line_1);
        clientLine2 = findViewById(R.id.client_line_2);
        clientLine3 = findViewById(R.id.client_line_3);
        clientLine4 = findViewById(R.id.client_line_4);
        clientLine5 = findViewById(R.id.client_line_5);
        clientLine6 = findViewById(R.id.client_line_6);
        clientLine7 = findViewById(R.id.client_line_7);
        clientLine8 = findViewById(R.id.client_line_8);
        chooseClientText = findViewById(R.id.choose_diff_client);

        // Date Layout
        invoiceDate = findViewById(R.id.inv_date);

        // Item Layout
        LinearLayout productDetailsLayout = findViewById(R.id.lin_product_details);
        addItemButton = findViewById(R.id.add_item);
        recyclerView = findViewById(R.id.recycler_view);
        totalLayout = findViewById(R.id.lin_total);
        totalPrice = findViewById(R.id.total_price);
        totalLayout.setVisibility(View.GONE);
        progressBar = findViewById(R.id.d_dialog);
        saveButton = findViewById(R.id.save_and_continue);

        //add_client dialog
        addClientText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The current client name is passed to the dialog; it is empty when no client has
                // been chosen yet. The two listeners differ only in the first layout they pass.
                String actionClose = clientLine1.getText().toString();
                clientHelper.showClientDialog(actionClose,companyId,clientCountry, addClientLayout, addClientLayout, clientDetailsLayout, mainLayout);
            }
        });
        chooseClientText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                String actionClose = clientLine1.getText().toString();
                clientHelper.showClientDialog(actionClose,companyId,clientCountry, clientDetailsLayout, addClientLayout, clientDetailsLayout, mainLayout);
            }
        });

        // client add icon
        addClientIcon = AppCompatResources.getDrawable(this,R.drawable.ic_add_client);
        addItemIcon = AppCompatResources.getDrawable(this,R.drawable.ic_add_item_1);

        addClientText.setCompoundDrawablesWithIntrinsicBounds(addClientIcon,null,null,null);
        addItemButton.setCompoundDrawablesWithIntrinsicBounds(addItemIcon,null,null,null);

        //get current date in dd/MM/yyyy format
        String Date = new SimpleDateFormat("dd/MM/yyyy").format(new Date());

        // date drawable
        Drawable dateIcon = AppCompatResources.getDrawable(this,R.drawable.ic_date_1);
        // Today's date in dd/MM/yyyy is the default; the date picker later writes into this same
        // view.
        invoiceDate.setCompoundDrawablesWithIntrinsicBounds(null,null,dateIcon,null);
        // set current date
        invoiceDate.setText(Date);

        //------------Recycler View
        items = new ArrayList<>();
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        ((LinearLayoutManager) layoutManager).setItemPrefetchEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        // clientCountry has to be loaded before the client dialog can be opened by any listener
        // below.
        loadClientCountry(companyId);

        addItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String clientName = clientLine1.getText().toString();
                // Items can only be added once a client card shows a name. Otherwise the user is
                // told so and the client dialog opens in place of the item dialog.
                if (clientName.isEmpty())
                {
                    ToastHelper.makeToast(NKhata.this,"Before add an item, Please add client & select client!",ToastHelper.DEFAULT_DURATION,3).show();
                    clientHelper.showClientDialog(clientName,companyId,clientCountry,clientDetailsLayout, addClientLayout, clientDetailsLayout, mainLayout);
                }
                else {
                    addItemButton.setVisibility(View.VISIBLE);
                    itemHelper.showItemDialog(companyId,addItemButton, mainLayout);
                }
            }
        });
        invoiceDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The picker writes the chosen date back into invoiceDate using dateFormat.
                datePicker.showDatePicker(invoiceDate,invoiceDate,dateFormat,"");
            }
        });
        // Below API 23 storage needs no runtime grant, so the app folder under external files is
        // created at once. From API 23 on it is created here only when permission is already held,
        // and otherwise in onRequestPermissionsResult after a grant.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            appDirPath = (getExternalFilesDir(null) + "/" +getString(R.string.pro_app_name));
            appDir = new File(appDirPath);

            //------------------check folder already exists or not------------------
            if (!appDir.isDirectory()) {
                //-------------------create new folder
                appDir.mkdirs();
            }
        }
        else
        {
            if (!requestStoragePermission()) {
                requestStoragePermission();
            }
            else
            {
                appDirPath = (getExternalFilesDir(null) + "/" +getString(R.string.pro_app_name));
                appDir = new File(appDirPath);

                //------------------check folder already exists or not------------------
                if (!appDir.isDirectory()) {
                    //-------------------create new folder
                    appDir.mkdirs();
                }
            }

        }
        // Shows any stored items and the total. Because the stores were just cleared, this
        // normally starts with an empty list.
        loadItems();
    }

    /**
     * The adapter is first built on an empty list. Stored items replace it only when inv_item is
     * not empty. (The preference file was tested at a fixed /data/data path, which misses under
     * any other data directory; the key alone is read now.)
     */
    private void loadItems() {
        // A new list and a new adapter are made on each call, so views holding the old list stop
        // seeing updates. This method runs from onCreate, onItemsChanged and onItemSaved, and it
        // finishes by recomputing the total.
        items = new ArrayList<>();
        itemAdapter = new InvoiceItemAdapter(NKhata.this, items,this,listType,"");
        recyclerView.setAdapter(itemAdapter);
        SharedPreferences preferences = getSharedPreferences("MInvItem", Context.MODE_PRIVATE);
        if (!preferences.getString("inv_item", "").isEmpty()) {
            items = new ArrayList<>(itemStore.load(this));
            itemAdapter = new InvoiceItemAdapter(NKhata.this, items, this,listType,"");
            recyclerView.setAdapter(itemAdapter);
        }
        updateTotal();
    }
    /**
     * Both totals are reset at the start of each updateTotal, so they never accumulate across
     * calls.
     */
    Double subtotal = 0.00,taxTotal = 0.00;
    @SuppressLint("SetTextI18n")
    private void updateTotal() {
        // The total is worked out from the stored items, not from the on-screen list, using a
        // local store and a local list that shadow the fields.
        InvoiceItemStore itemStore = new InvoiceItemStore();
        List<InvoiceItem> items = new ArrayList<>();
        SharedPreferences preferences = getSharedPreferences("MInvItem", Context.MODE_PRIVATE);
        if (!preferences.getString("inv_item", "").isEmpty())
            items = new ArrayList<>(itemStore.load(this));

        // total price
        subtotal = 0.00;
        taxTotal = 0.00;

        double total;
        for (InvoiceItem item : items) {
            // Every character except digits and dots is stripped before parsing, so "2 pcs" reads
            // as 2 and "1,250.50" as 1250.50. An item whose quantity or price is left empty is
            // skipped, and a value left with two dots, such as "1.2.3", makes parseDouble throw.
            if (!item.getQuantity().replaceAll ("[^.0-9]", "")
                    .isEmpty() && !item.getPrice().replaceAll("[^.0-9]", "")
                    .isEmpty()){
                // The line value is quantity times price, for example 2 × 50 = 100.
                total = Double.parseDouble(item.getQuantity().replaceAll ("[^.0-9]",
                        ""))* Double.parseDouble(item.getPrice().replaceAll("[^.0-9]", ""));
                subtotal += total;
                if (item.getTax() != null){
                    String taxable = item.getTax().replaceAll("[^.0-9]", "");
                    // The tax percent is applied to the line value: 100 at 18 gives 18 added to
                    // taxTotal.
                    if (!taxable.isEmpty())
                        taxTotal += (total * Double.valueOf(taxable)) / 100;
                }
            }
        }
        // The shown total is the line sum, as the khata keeps and lists each entry as quantity x
        // price with no tax: qty 2 at price 50 with 18 percent tax shows 100.
        totalPrice.setText("" + AppUtils.formatAmount(subtotal));
        // The total row is shown only when the sum is above zero, so a list whose lines all parse
        // to zero keeps it hidden.
        if (subtotal > 0) {
            totalLayout.setVisibility(View.VISIBLE);
        } else
            totalLayout.setVisibility(View.GONE);
    }
    /**
     * Shows the progress bar and queues the POST. Both callbacks hide the bar again, and only the
     * success path with a valid array saves anything.
     */
    private void sendKhataRequest() {
        progressBar.setVisibility(View.VISIBLE);
        // Posts the khata as type "add". The response must be a JSON array; anything else shows
        // the connection message and nothing is saved.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                AppUrl.Base_Url + AppUrl.Api + AppUrl.Credit_Account_Api, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                try {
                    // converting response to json array
                    JSONArray array = new JSONArray(response);
                    saveSyncedItems(array);

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastHelper.makeToast(NKhata.this, getString(R.string.pro_conn_data), ToastHelper.DEFAULT_DURATION,3).show();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        ToastHelper.makeToast(NKhata.this, getString(R.string.pro_conn_data), ToastHelper.DEFAULT_DURATION,3).show();
                    }
                }) {
            // Volley calls this when it sends the request, so the values come from the snapshot
            // that saveandcontinue took, not from the live fields.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                        params.put("type","add");
                        params.put("mu_id", muId);
                        params.put("com_id", savedCompanyId);
                        params.put("cli_id", savedClientId);
                        params.put("uk_date", AppUtils.formatDate(savedDate));
                        params.put("prodDetails", productDetails);
                        params.put("log_by", userId);
                return params;
            }
        };
        // Each attempt waits up to 50000 ms. Because retry rethrows the error, a timeout or
        // failure goes straight to the error listener with no second attempt, and the count
        // returned here is only reported.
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
        // The queue is created on first use and reused for every later send, then stopped in
        // onDestroy.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }
    @Override
    public void onItemsChanged() {
        // Rebuilds the list and total from the store after the adapter or picker changes the
        // items.
        loadItems();
    }

    @Override
    public void onItemNameEntered(String item) {
        List<InvoiceItem> models = new ArrayList<>();
        SharedPreferences preferences = getSharedPreferences("MInvItem", Context.MODE_PRIVATE);
        if (!preferences.getString("inv_item", "").isEmpty())
            models = new ArrayList<>(itemStore.load(this));
        // The id is the count followed by the digit 1, joined as text: with two stored items it is
        // "21", with none it is "01".
        String iId = models.size() + "1";
        itemStore.add(this, new InvoiceItem(iId, item.trim(), "", "", "", "", "", listType));
        // Inserting at the stored count needs the on-screen list to hold at least that many
        // entries, which holds while loadItems keeps it in step with the store.
        items.add(models.size(),
                new InvoiceItem(iId, item.trim().trim(), "", "", "", "", "", listType));
        itemAdapter.notifyItemInserted(models.size());
        recyclerView.scrollToPosition(models.size());
    }

    @Override
    public void onItemValuesChanged(String unitId, String unitName, String file) {

    }

    /**
     * Recomputes the total from the store; it does not rebuild the adapter.
     */
    public void onTotalChanged() {
        updateTotal();
    }
    @Override
    public void onClientSelected(String clientID) {
        // The card is shown before showClient fills it, and clientId is kept for the snapshot
        // taken by saveandcontinue.
        addClientLayout.setVisibility(View.GONE);
        clientDetailsLayout.setVisibility(View.VISIBLE);
        showClient(clientID);
        clientId = clientID;
    }

    @Override
    public void onItemSaved() {
        // The adapter is rebuilt from the store, and the add button is shown again after the item
        // dialog closes.
        loadItems();
        addItemButton.setVisibility(View.VISIBLE);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The shared menu is reused with its settings entry hidden, leaving the save action
        // visible.
        getMenuInflater().inflate(R.menu.menu_sc, menu);
        MenuItem item = menu.findItem(R.id.settings);
        item.setVisible(false);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home opens the dashboard like Back; the save action performs a click on saveButton. Both
        // cases still fall through to super.
        if (item.getItemId() == android.R.id.home)
        {
            startActivity(new Intent(getBaseContext(), Dashboard.class));
            overridePendingTransition(R.anim.right_out,R.anim.right_in);
        }
        if (item.getItemId() == R.id.saveandcontinue)
            saveButton.performClick();

        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // If the permission is granted, the app folder is created. If it is denied but
                    // a rationale may be shown, a dialog explains why and its OK button asks
                    // again. If it is denied and no rationale can be shown, a toast appears and
                    // the app's system settings page opens.
                    if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        appDirPath = (getExternalFilesDir(null) + "/" +getString(R.string.pro_app_name));
                        appDir = new File(appDirPath);
                        //------------------check folder already exists or not------------------
                        if (!appDir.isDirectory()) {
                            //-------------------create new folder
                            appDir.mkdirs();
                        }
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showMessageDialog(getString(R.string.pro_p_storage),
                                (dialog, which) -> {
                                    switch (which) {
                                        case AlertDialog.BUTTON_POSITIVE:
                                            requestStoragePermission();
                                            break;
                                    }
                                });
                    } else {
                        ToastHelper.makeToast(this, getString(R.string.pro_e_permission), ToastHelper.DEFAULT_DURATION,2).show();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, 1);
                    }
                }
                break;
        }
    }

    /**
     * A snapshot of the form taken at save time, together with the product string, which getParams
     * reads later on Volley's schedule.
     */
    String savedCompanyId = "",savedClientId = "",savedDate = "",
            productDetails = "";
    /**
     * Checks the form in a fixed order (date, then client, then items) and shows only the first
     * failing message. On success it starts the save and returns before the toast is reached.
     */
    public void saveandcontinue(View view) {

        // The ids and the trimmed date are copied first, so changes made while the request is in
        // flight do not affect what is posted.
        savedCompanyId = companyId;
        savedClientId = clientId;
        savedDate = invoiceDate.getText().toString().trim();
        totalPrice.getText().toString().trim();
        String error;

        // date check
        if (savedDate.isEmpty())
            error = getString(R.string.pro_inv_fdate);
        else if (clientLine1.getText().toString().trim().isEmpty())
            error = getString(R.string.pro_ieqbpp_fclient);
        else
            if (items.size() < 1)
            error = getString(R.string.pro_ieqbpp_fitem);

        else {
            // The keyboard is hidden and the progress bar shown before the product string is built
            // and the request sent.
            hideKeyboard();

            progressBar.setVisibility(View.VISIBLE);
            buildProductDetails();
            return;
        }
        ToastHelper.makeToast(this, error, ToastHelper.DEFAULT_DURATION,3).show();
    }
}
