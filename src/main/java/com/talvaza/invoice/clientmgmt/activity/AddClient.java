/*
 * Collects a new client's name, tax number, contact and address details, checks them against the
 * local SQLite store, registers the client with a remote API, and caches the server's copy
 * locally. On creation it makes sure the local client table has the GST tax column, builds a
 * country picker from the device locales, and wires an autocomplete on the name field that fills
 * the form from a client already stored. Submitting copies the views into the st_ fields, checks
 * the name, the country and local duplicates, then posts those fields with Volley. A successful
 * response is saved through InvoiceDb and the user moves to ManageClient.
 */
package com.talvaza.invoice.clientmgmt.activity;

import com.talvaza.invoice.helper.AppUrl;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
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

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddClient extends AppCompatActivity {

    /**
     * Progress spinner shown while the register request is in flight; both the response and error
     * listeners dismiss it first.
     */
    SpotsDialog progressDialog;
    RelativeLayout relAddClient;
    EditText addCliTaxNo,addCliCntEmail,addCliCntPhone,addCliCntMobile,addCliCntFname,addCliCntLname,addCliAddrLine_1,
    addCliAddrLine_2,addCliAddrLocality,addCliAddrCity,addCliAddrZipcode,addCliAddrCountry,addCliAddrState,addCliWebsite;

    AutoCompleteTextView addCliComCusNm;

    /**
     * Company id read from the "SelectedCompany" preferences; it is sent as c_id and stored with
     * each client, and it is an empty string when nothing was saved.
     */
    String stCompanyId;
    /**
     * Trimmed form values copied on each submit click; getParams reads them when Volley builds the
     * body, and on success they are overwritten with the values the server echoes back before
     * being saved locally.
     */
    String st_addCliId,st_addCliComCusNm,st_addCliTaxNo,st_addCliCntEmail,st_addCliCntPhone,st_addCliCntMobile,st_addCliCntFname,
            st_addCliCntLname,st_addCliAddrLine_1,st_addCliAddrLine_2,st_addCliAddrLocality,st_addCliAddrCity,st_addCliAddrZipcode,
            st_addCliAddrCountry,st_addCliAddrState,st_addCliWebsite;

    /**
     * Values of a stored client picked from the autocomplete list, used only to fill the form.
     */
    String st_db_addCliId,st_db_addCliGstTaxNo,st_db_addCliComCusNm,st_db_addCliCntEmail,st_db_addCliCntPhone,st_db_addCliCntMobile,st_db_addCliCntFname;
    String st_db_addCliCntLname,st_db_addCliAddrLine_1,st_db_addCliAddrLine_2,st_db_addCliAddrLocality;
    String st_db_addCliAddrCity,st_db_addCliAddrZipcode,st_db_addCliAddrState,st_db_addCliWebsite,st_db_addCliAddrCountry;

    Button submitClient;
    InvoiceDb invoiceDb;
    /**
     * Created on the first submission and stopped in onDestroy.
     */
    RequestQueue serviceRq;

    List<ClientItem> clients;
    public ArrayAdapter<String> myAdapter;
    /**
     * Client names for the current autocomplete text, rebuilt on every keystroke.
     */
    public String[] item;
    /**
     * Stays empty until a listed country is picked, and the submit check refuses an empty value.
     */
    String st_selectedCountry = "";

    CSSpinner selectCountry;
    List<String> spinnerCountoryList;
    /**
     * Index of the "Select Country" placeholder, which equals the number of real countries.
     */
    int listsizeCountory;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_add_client);

        getSupportActionBar().setTitle("Add Client Details");

        invoiceDb = new InvoiceDb(this);

        // Runs the compatibility check only when the client table already exists in sqlite_master.
        SQLiteDatabase db   = invoiceDb.getWritableDatabase();
        String table        = "inv_manage_client";
        String checkTable   = "select DISTINCT tbl_name from sqlite_master where tbl_name = '"+table+"'";
        Cursor cursor       = db.rawQuery(checkTable, null);
        if(cursor.getCount() > 0) {
            // Add the GST tax id column if the existing table lacks it
            Cursor checkComaptibility = db.rawQuery("Select * from inv_manage_client",null);
            // A SELECT * cursor exposes the table's column names; getColumnIndex returns -1 when
            // c_comgsttaxid is absent, and the cursor is closed before the ALTER runs.
            int index1 = checkComaptibility.getColumnIndex("c_comgsttaxid");
            checkComaptibility.close();
            if (index1 == -1) {
                // Rows that existed before the ALTER get null in the new column, which is why the
                // autocomplete fill checks the tax number for null.
                db.execSQL("ALTER TABLE " + "inv_manage_client" + " ADD COLUMN " + "c_comgsttaxid" + " TEXT" + ";");
            }
        }
        cursor.close();

        progressDialog      = new SpotsDialog(AddClient.this, R.style.Custom);
        SharedPreferences pref  = getSharedPreferences("SelectedCompany", MODE_PRIVATE);
        stCompanyId             = pref.getString("companyId", "");

        relAddClient            = (RelativeLayout) findViewById(R.id.rel_add_client);

        addCliTaxNo             = (EditText) findViewById(R.id.add_cli_tax_no);

        addCliComCusNm          = (AutoCompleteTextView) findViewById(R.id.add_cli_com_cusnm);
        addCliCntEmail          = (EditText) findViewById(R.id.add_cli_cnt_email);
        addCliCntPhone          = (EditText) findViewById(R.id.add_cli_cnt_phone);
        addCliCntMobile         = (EditText) findViewById(R.id.add_cli_cnt_mobile);
        addCliCntFname          = (EditText) findViewById(R.id.add_cli_cnt_fname);
        addCliCntLname          = (EditText) findViewById(R.id.add_cli_cnt_lname);

        addCliAddrLine_1        = (EditText) findViewById(R.id.add_cli_addr_line_1);
        addCliAddrLine_2        = (EditText) findViewById(R.id.add_cli_addr_line_2);
        addCliAddrLocality      = (EditText) findViewById(R.id.add_cli_addr_locality);
        addCliAddrCity          = (EditText) findViewById(R.id.add_cli_addr_city);
        addCliAddrZipcode       = (EditText) findViewById(R.id.add_cli_addr_zipcode);
        addCliAddrCountry       = (EditText) findViewById(R.id.add_cli_addr_country);
        addCliAddrState         = (EditText) findViewById(R.id.add_cli_addr_state);
        addCliWebsite           = (EditText) findViewById(R.id.add_cli_website);

        submitClient            = (Button) findViewById(R.id.submit_client);

        selectCountry           = (CSSpinner) findViewById(R.id.select_country);
        selectCountry.setTitle("");
        selectCountry.setPositiveButton("OK");

        spinnerCountoryList     = new ArrayList<String>();
        // Gathers each distinct country display name, in the device language and in locale order,
        // skipping locales with no country, whose display country is empty.
        Locale[] locales = Locale.getAvailableLocales();
        for (Locale locale : locales) {
            String country = locale.getDisplayCountry();
                if (country.length() > 0 && !spinnerCountoryList.contains(country)) {
                    spinnerCountoryList.add(country);
            }
        }
        // The placeholder goes last, so with 250 real countries they fill indices 0 to 249, the
        // placeholder sits at 250, and listsizeCountory is 250.
        spinnerCountoryList.add("Select Country");

        listsizeCountory            = spinnerCountoryList.size() - 1;

        // The count excludes the trailing "Select Country" placeholder so it is not listed
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item_2,spinnerCountoryList) {
            @Override
            public int getCount() {
                return(listsizeCountory);
            }
        };

        selectCountry.setAdapter(adapter);
        // Starts on the placeholder position, so no country is recorded until the user picks one.
        selectCountry.setSelection(listsizeCountory);
        selectCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View vw, int pos, long id) {
                // Both callbacks clear the CSSpinner's isSpinnerDialogOpen flag once a selection
                // settles.
                selectCountry.isSpinnerDialogOpen = false;
                // Picking the placeholder keeps any country already chosen; this listener never
                // resets st_selectedCountry to empty.
                if(!selectCountry.getSelectedItem().toString().equals("Select Country")) {
                    st_selectedCountry = selectCountry.getSelectedItem().toString().trim();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                selectCountry.isSpinnerDialogOpen = false;
            }
        });

        // Adds a red asterisk to the name field's hint.
        showEditTextsAsMandatory(addCliComCusNm);

        submitClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All fields are reread on each click, so edits made after a rejected attempt are
                // picked up.
                st_addCliTaxNo          = addCliTaxNo.getText().toString().trim();
                st_addCliComCusNm       = addCliComCusNm.getText().toString().trim();
                st_addCliCntEmail       = addCliCntEmail.getText().toString().trim();
                st_addCliCntPhone       = addCliCntPhone.getText().toString().trim();
                st_addCliCntMobile      = addCliCntMobile.getText().toString().trim();
                st_addCliCntFname       = addCliCntFname.getText().toString().trim();
                st_addCliCntLname       = addCliCntLname.getText().toString().trim();
                st_addCliAddrLine_1     = addCliAddrLine_1.getText().toString().trim();
                st_addCliAddrLine_2     = addCliAddrLine_2.getText().toString().trim();
                st_addCliAddrLocality   = addCliAddrLocality.getText().toString().trim();
                st_addCliAddrCity       = addCliAddrCity.getText().toString().trim();
                st_addCliAddrZipcode    = addCliAddrZipcode.getText().toString().trim();
                // The country comes from the spinner, not from the addCliAddrCountry text field.
                st_addCliAddrCountry    = st_selectedCountry;
                st_addCliAddrState      = addCliAddrState.getText().toString().trim();
                st_addCliWebsite        = addCliWebsite.getText().toString().trim();

                // Checks run in order (name, then country, then local duplicate), and only the
                // first failure is shown.
                if (st_addCliComCusNm.equals("")) {
                    Snackbar.make(relAddClient, "Company/Customer Name Field is Blank.", Snackbar.LENGTH_LONG).show();
                    addCliComCusNm.setCursorVisible(true);
                    addCliComCusNm.requestFocus();
                } else if(st_addCliAddrCountry.equals("")){
                    Snackbar.make(relAddClient, "Country is not selected.", Snackbar.LENGTH_LONG).show();
                    selectCountry.setFocusable(false);
                    // Making the spinner focusable in touch mode lets requestFocus move the view
                    // to it.
                    selectCountry.setFocusableInTouchMode(true);
                    selectCountry.requestFocus();
                } else {
                    SQLiteDatabase db = invoiceDb.getWritableDatabase();
                    // Looks for an exact match of the trimmed name in c_name, with the value
                    // quoted by sqlEscapeString; a match stops the submission here and no request
                    // is sent.
                    String selectQuery = "SELECT * FROM " + "inv_manage_client" + " WHERE " + "c_name" + " = " + DatabaseUtils.sqlEscapeString(st_addCliComCusNm);
                    Cursor nameCursor = db.rawQuery(selectQuery, null);
                    int nameCount = nameCursor.getCount();
                    nameCursor.close();
                    if (nameCount > 0) {
                        Snackbar.make(relAddClient, "This name of client already added!", Snackbar.LENGTH_LONG).show();
                    } else {
                        addClientDetails();
                    }
                }
            }
        });


        addCliComCusNm.setAnimation(null);
        // Suggestions start after one typed character.
        addCliComCusNm.setThreshold(1);

        addCliComCusNm.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                try {

                    // Each text change queries the local clients and replaces the adapter; any
                    // exception is printed so typing carries on.
                    item = getItemsFromDb(s.toString().trim());
                    myAdapter = new ArrayAdapter<String>(AddClient.this,
                            R.layout.search_text,item);
                    addCliComCusNm.setAdapter(myAdapter);

                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reopens the dropdown after every change, including the setText done when a
                // suggestion is picked.
                addCliComCusNm.showDropDown();
            }
        });



        addCliComCusNm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field shows the current suggestions again.
                addCliComCusNm.showDropDown();
            }
        });


        addCliComCusNm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Looks up the chosen name; if several rows come back, the last row's values stay
                // in the form.
                Cursor cursor = invoiceDb.getSingleClientDetailsByName(parent.getItemAtPosition(position).toString().trim());
                if(cursor != null){
                    while (cursor.moveToNext()) {

                        st_db_addCliComCusNm      = cursor.getString(cursor.getColumnIndex("c_name"));
                        st_db_addCliGstTaxNo        = cursor.getString(cursor.getColumnIndex("c_comgsttaxid"));
                        st_db_addCliCntEmail      = cursor.getString(cursor.getColumnIndex("c_email"));
                        st_db_addCliCntPhone      = cursor.getString(cursor.getColumnIndex("c_phone"));
                        st_db_addCliCntMobile     = cursor.getString(cursor.getColumnIndex("c_mobile"));
                        st_db_addCliCntFname      = cursor.getString(cursor.getColumnIndex("c_fname"));
                        st_db_addCliCntLname      = cursor.getString(cursor.getColumnIndex("c_lname"));
                        st_db_addCliAddrLine_1    = cursor.getString(cursor.getColumnIndex("c_addr_line_1"));
                        st_db_addCliAddrLine_2    = cursor.getString(cursor.getColumnIndex("c_addr_ine_2"));
                        st_db_addCliAddrLocality  = cursor.getString(cursor.getColumnIndex("c_addr_locality"));
                        st_db_addCliAddrCity      = cursor.getString(cursor.getColumnIndex("c_addr_city"));
                        st_db_addCliAddrZipcode   = cursor.getString(cursor.getColumnIndex("c_addr_zipcode"));
                        st_db_addCliAddrCountry   = cursor.getString(cursor.getColumnIndex("c_addr_country"));
                        st_db_addCliAddrState     = cursor.getString(cursor.getColumnIndex("c_addr_state"));
                        st_db_addCliWebsite       = cursor.getString(cursor.getColumnIndex("c_website"));

                        // A non-empty stored value replaces the field text, and an empty one
                        // leaves whatever is already typed.
                        if(!st_db_addCliComCusNm.isEmpty()){
                            addCliComCusNm.setText(st_db_addCliComCusNm);
                        }
                        if(st_db_addCliGstTaxNo != null && !(st_db_addCliGstTaxNo.isEmpty())){
                            addCliTaxNo.setText(st_db_addCliGstTaxNo);
                        }
                        if(!(st_db_addCliCntEmail.isEmpty())){
                            addCliCntEmail.setText(st_db_addCliCntEmail);
                        }
                        if(!st_db_addCliCntPhone.isEmpty()){
                            addCliCntPhone.setText(st_db_addCliCntPhone);
                        }
                        if(!st_db_addCliCntMobile.isEmpty()){
                            addCliCntMobile.setText(st_db_addCliCntMobile);
                        }
                        if(!st_db_addCliCntFname.isEmpty()){
                            addCliCntFname.setText(st_db_addCliCntFname);
                        }
                        if(!st_db_addCliCntLname.isEmpty()){
                            addCliCntLname.setText(st_db_addCliCntLname);
                        }
                        if(!st_db_addCliAddrLine_1.isEmpty()){
                            addCliAddrLine_1.setText(st_db_addCliAddrLine_1);
                        }
                        if(!st_db_addCliAddrLine_2.isEmpty()){
                            addCliAddrLine_2.setText(st_db_addCliAddrLine_2);
                        }
                        if(!st_db_addCliAddrLocality.isEmpty()){
                            addCliAddrLocality.setText(st_db_addCliAddrLocality);
                        }
                        if(!st_db_addCliAddrCity.isEmpty()){
                            addCliAddrCity.setText(st_db_addCliAddrCity);
                        }
                        if(!st_db_addCliAddrZipcode.isEmpty()){
                            addCliAddrZipcode.setText(st_db_addCliAddrZipcode);
                        }
                        if(!st_db_addCliAddrCountry.isEmpty()){
                            // Fills the addCliAddrCountry text field; the spinner selection is
                            // left unchanged.
                            addCliAddrCountry.setText(st_db_addCliAddrCountry);
                        }
                        if(!st_db_addCliAddrState.isEmpty()){
                            addCliAddrState.setText(st_db_addCliAddrState);
                        }
                        if(!(st_db_addCliWebsite.isEmpty())){
                            addCliWebsite.setText(st_db_addCliWebsite);
                        }
                    }
                    cursor.close();
                }
            }
        });

    }

    /**
     * Appends a red " *" to the existing hint of each field given, using the flags overload of
     * Html.fromHtml from API 24 (N) on; each field needs a hint, since getHint() is read with
     * toString().
     */
    public void showEditTextsAsMandatory(EditText... editTextFields){
        for(final EditText editText : editTextFields) {
            String hintText = editText.getHint().toString();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                editText.setHint(hintText + Html.fromHtml("<font color=\"#ff0000\"> *</font>", Html.FROM_HTML_MODE_LEGACY));
            } else {
                editText.setHint(hintText + Html.fromHtml("<font color=\"#ff0000\"> *</font>"));
            }
        }
    }


    private void addClientDetails() {
        // Posts the st_ fields to AppUrl.Base_Url + AppUrl.Api + AppUrl.Register_Client_Api, and
        // the listeners handle success, server-reported error and transport failure.
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppUrl.Base_Url + AppUrl.Api + AppUrl.Register_Client_Api,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                // The raw response is turned into a JSONObject by JSONParserVolley before any key
                // is read.
                JSONParserVolley parserVolley = new JSONParserVolley(response);
                JSONObject json = parserVolley.JSONParseVolley();

                try {
                    // With no "error" key this stays empty, which falls to the error branch below.
                    String error = "";
                    if (json.has("error")) {
                        error = json.getString("error");
                    }
                    // Only the exact string "false" counts as success.
                    if (error.equals("false")) {
                        String msg = json.getString("msg");
                        // The server's duplicate message produces a toast and a return to
                        // ManageClient without saving anything locally.
                        if (!msg.equals("Sorry ! Already added!")) {

                            // The local copy uses the id and values returned by the server rather
                            // than the form text; the id must parse as an int.
                            st_addCliId           = json.getString("id");
                            st_addCliComCusNm     = json.getString("c_name");
                            st_addCliTaxNo        = json.getString("c_taxid");
                            st_addCliCntEmail     = json.getString("c_email");
                            st_addCliCntPhone     = json.getString("c_phone");
                            st_addCliCntMobile    = json.getString("c_mobile");
                            st_addCliCntFname     = json.getString("c_fname");
                            st_addCliCntLname     = json.getString("c_lname");
                            st_addCliAddrLine_1   = json.getString("c_addr_line_1");
                            st_addCliAddrLine_2   = json.getString("c_addr_line_2");
                            st_addCliAddrLocality = json.getString("c_addr_locality");
                            st_addCliAddrCity     = json.getString("c_addr_city");
                            st_addCliAddrZipcode  = json.getString("c_addr_zip");
                            st_addCliAddrCountry  = json.getString("c_addr_country");
                            st_addCliAddrState    = json.getString("c_addr_state");
                            st_addCliWebsite      = json.getString("c_website");

                            // Stores the client with the selected company id, with "0" as the last
                            // constructor argument.
                            invoiceDb.addClient(new ClientItem(Integer.parseInt(st_addCliId),stCompanyId,
                                    st_addCliComCusNm,st_addCliTaxNo,st_addCliCntEmail, st_addCliCntPhone, st_addCliCntMobile, st_addCliCntFname,
                                    st_addCliCntLname, st_addCliAddrLine_1, st_addCliAddrLine_2, st_addCliAddrLocality,
                                    st_addCliAddrCity,st_addCliAddrZipcode,st_addCliAddrCountry,st_addCliAddrState,st_addCliWebsite,"0"));


                            // Opens ManageClient with a left-to-right slide; this activity is not
                            // finished here.
                            Intent intSlideLtoR = new Intent(AddClient.this,ManageClient.class);
                            startActivity(intSlideLtoR);
                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

                        } else {

                            Toast.makeText(getBaseContext(), msg, Toast.LENGTH_LONG).show();

                            Intent intSlideLtoR = new Intent(AddClient.this,ManageClient.class);
                            startActivity(intSlideLtoR);
                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        }
                    } else {
                        // Shows the server's msg when present, and otherwise the error value
                        // itself.
                        String errorResponse = error;
                        if (json.has("msg")) {
                            errorResponse = json.getString("msg");
                        }
                        AlertDialog.Builder saveAlert = new AlertDialog.Builder(AddClient.this);
                        // The dialog can only be closed with Ok, whose handler does nothing more
                        // than close it.
                        saveAlert.setCancelable(false);
                        saveAlert.setMessage(errorResponse);
                        saveAlert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        });

                        AlertDialog alertDialog = saveAlert.create();
                        alertDialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Any Volley failure, such as no connection or an HTTP error, ends the spinner and
                // shows the R.string.conn_data message.
                progressDialog.dismiss();

                AlertDialog.Builder saveAlert = new AlertDialog.Builder(AddClient.this);
                saveAlert.setCancelable(false);
                saveAlert.setMessage(R.string.conn_data);
                saveAlert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });

                AlertDialog alertDialog = saveAlert.create();
                alertDialog.show();
            }
        }){

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String,String> params = new HashMap<>();
                params.put("c_id",stCompanyId);
                params.put("c_name",st_addCliComCusNm);
                params.put("c_taxid",st_addCliTaxNo);
                params.put("c_email",st_addCliCntEmail);
                params.put("c_phone",st_addCliCntPhone);
                params.put("c_mobile",st_addCliCntMobile);
                params.put("c_fname",st_addCliCntFname);
                params.put("c_lname",st_addCliCntLname);
                params.put("c_addr_line_1",st_addCliAddrLine_1);
                params.put("c_addr_line_2",st_addCliAddrLine_2);
                params.put("c_addr_locality",st_addCliAddrLocality);
                params.put("c_addr_city",st_addCliAddrCity);
                params.put("c_addr_zip",st_addCliAddrZipcode);
                params.put("c_addr_country",st_addCliAddrCountry);
                params.put("c_addr_state",st_addCliAddrState);
                params.put("c_website",st_addCliWebsite);

                return params;
            }
        };

        // One request queue is created on the first submission and reused after that.
        if (serviceRq == null) {
            serviceRq = Volley.newRequestQueue(this);
        }
        serviceRq.add(stringRequest);

    }

    /**
     * Turns the local search results into trimmed names in the same order; no matches gives an
     * empty array.
     */
    public String[] getItemsFromDb(String searchTerm){

        // add items on the array dynamically
        clients             = invoiceDb.searchClient(searchTerm);
        int rowCount        = clients.size();

        String[] item = new String[rowCount];
        int x = 0;

        for (ClientItem record : clients) {

            item[x] = record.getClientName().trim();
            x++;
        }
        return item;
    }

    /**
     * Empties the name, email, phone, mobile, address and website fields; tax number, first and
     * last name and the country spinner keep their values.
     */
    private void clearAllFieldOfClient(){
        addCliComCusNm.getText().clear();
        addCliCntEmail.getText().clear();
        addCliCntPhone.getText().clear();
        addCliCntMobile.getText().clear();
        addCliAddrLine_1.getText().clear();
        addCliAddrLine_2.getText().clear();
        addCliAddrLocality.getText().clear();
        addCliAddrCity.getText().clear();
        addCliAddrZipcode.getText().clear();
        addCliAddrCountry.getText().clear();
        addCliAddrState.getText().clear();
        addCliWebsite.getText().clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar home arrow opens ManageClient with the slide animation, and super still
        // handles the item.
        if(id == android.R.id.home){
            startActivity(new Intent(getBaseContext(),ManageClient.class));
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behavior: super is not called, so ManageClient is started with
        // the slide animation instead of this activity finishing.
        startActivity(new Intent(getBaseContext(),ManageClient.class));
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue exists only if a submission happened; stopping it halts its dispatchers so no
        // queued request is processed after the activity is gone.
        if (serviceRq != null) {
            serviceRq.stop();
        }
    }


}
