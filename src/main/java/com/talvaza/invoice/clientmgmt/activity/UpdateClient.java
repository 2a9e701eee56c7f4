/*
 * Lets the user edit an existing client, send the edited fields to a remote API, and write the
 * server's echoed record into the local SQLite client table. onCreate adds the tax-id column to
 * the local table if it is missing. It then stores any ClientItem passed in the intent into the
 * PrefClientDetails preferences and always refills the form from those preferences. It also fills
 * the country spinner and wires the submit button. On submit, trimmed field values go into the
 * st_addCli* fields, the name and country are checked, and updateClientDetails posts the values
 * with Volley; a successful reply overwrites those fields before the local row is updated.
 */
package com.talvaza.invoice.clientmgmt.activity;

import com.talvaza.invoice.helper.AppUrl;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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

public class UpdateClient extends AppCompatActivity {

    /**
     * Anchor view for the validation Snackbars shown on submit.
     */
    RelativeLayout relAddClient;
    EditText addCliComCusNm,addCliTaxNo,addCliCntEmail,addCliCntPhone,addCliCntMobile,addCliCntFname,addCliCntLname,addCliAddrLine_1,addCliAddrLine_2,addCliAddrLocality;
    EditText addCliAddrCity,addCliAddrZipcode,addCliAddrCountry,addCliAddrState,addCliWebsite;

    /**
     * Values sent to the server; onClick fills them from the form, getParams reads them, and a
     * successful response overwrites them with the server's copy.
     */
    String st_addCliTaxNo,st_addCliComCusNm,st_addCliCntEmail,st_addCliCntPhone,st_addCliCntMobile,st_addCliCntFname,st_addCliCntLname,st_addCliAddrLine_1,st_addCliAddrLine_2,st_addCliAddrLocality;
    String st_addCliAddrCity,st_addCliAddrZipcode,st_addCliAddrCountry,st_addCliAddrState,st_addCliWebsite;

    Button submitClient;

    InvoiceDb invoiceDb;

    CSSpinner selectCountry;
    /**
     * st_selectedCountry starts empty and changes only when a real country is picked, so submit is
     * refused until a spinner selection has set it; st_addCliId holds the id string returned by
     * the server.
     */
    String st_selectedCountry = "",st_addCliId;

    List<String> spinnerCountoryList;
    /**
     * Number of real countries, one less than the list size, because the "Select Country" hint is
     * appended last.
     */
    int listsizeCountory;

    SpotsDialog progressDialog;

    RequestQueue requestQueue;

    /**
     * Selected company id from the SelectedCompany preferences; it is sent as c_id and stored as
     * the company id of the local row.
     */
    String stCompanyId;

    ClientItem clientItem;

    /**
     * Client id read back from preferences, 0 if none was ever stored; it is the "id" posted to
     * the server.
     */
    Integer id;
    /**
     * Client values read back from PrefClientDetails; they are used only to prefill the form and
     * pick the initial spinner country.
     */
    String st_companyId,st_clientName;
    String st_clientGstTaxNo;
    String st_clientEmail;
    String st_clientPhone;
    String st_clientMobile;
    String st_clientFname;
    String st_clientLname;
    String st_clientAddrLine_1;
    String st_clientAddrLine_2;
    String st_clientAddrLocality;
    String st_clientAddrCity;
    String st_clientAddrZipcode;
    String st_clientAddrCountry;
    String st_clientAddrState;
    String st_clientWebsite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_update_client);

        getSupportActionBar().setTitle("Update Client Details");

        invoiceDb = new InvoiceDb(this);

        // A writable handle is needed because the schema may be altered below.
        SQLiteDatabase invdb = invoiceDb.getWritableDatabase();
        // Looks in sqlite_master so the column check runs only when the client table already
        // exists (count greater than 0).
        String cur = "select DISTINCT tbl_name from sqlite_master where tbl_name = 'inv_manage_client'";
        Cursor c = invdb.rawQuery(cur, null);

        if (c.getCount()>0)
        {

            //This is Used to check whether column is exist in

            Cursor fi =    invdb.rawQuery("Select * from inv_manage_client",null);

            // The query is run only to read column names; getColumnIndex returns -1 when the
            // column is absent.
            int index = fi.getColumnIndex("c_comgsttaxid");

            if (index == -1)
            {
                // Rows that already exist get NULL in the new TEXT column.
                invdb.execSQL("ALTER TABLE inv_manage_client"
                        + " ADD COLUMN c_comgsttaxid TEXT;");
            }
            fi.close();
        }
        c.close();

        SharedPreferences companyDetails = getSharedPreferences("SelectedCompany", MODE_PRIVATE);
        // Empty string when no company has been selected.
        stCompanyId = companyDetails.getString("companyId", "");

        progressDialog = new SpotsDialog(UpdateClient.this, R.style.Custom);

        relAddClient = (RelativeLayout) findViewById(R.id.rel_add_client);

        addCliComCusNm = (EditText) findViewById(R.id.add_cli_com_cusnm);
        addCliTaxNo = (EditText) findViewById(R.id.add_cli_tax_no);
        addCliCntEmail = (EditText) findViewById(R.id.add_cli_cnt_email);
        addCliCntPhone = (EditText) findViewById(R.id.add_cli_cnt_phone);
        addCliCntMobile = (EditText) findViewById(R.id.add_cli_cnt_mobile);
        addCliCntFname = (EditText) findViewById(R.id.add_cli_cnt_fname);
        addCliCntLname = (EditText) findViewById(R.id.add_cli_cnt_lname);
        addCliAddrLine_1 = (EditText) findViewById(R.id.add_cli_addr_line_1);
        addCliAddrLine_2 = (EditText) findViewById(R.id.add_cli_addr_line_2);
        addCliAddrLocality = (EditText) findViewById(R.id.add_cli_addr_locality);
        addCliAddrCity = (EditText) findViewById(R.id.add_cli_addr_city);
        addCliAddrZipcode = (EditText) findViewById(R.id.add_cli_addr_zipcode);
        addCliAddrCountry = (EditText) findViewById(R.id.add_cli_addr_country);
        addCliAddrState = (EditText) findViewById(R.id.add_cli_addr_state);
        addCliWebsite = (EditText) findViewById(R.id.add_cli_website);
        submitClient = (Button) findViewById(R.id.submit_client);

        SharedPreferences clientDetails = getSharedPreferences("PrefClientDetails", MODE_PRIVATE);
        // The client to edit arrives as a Serializable extra; it may be null.
        clientItem = (ClientItem)getIntent().getSerializableExtra("ClientDetails");

        // When an item was passed, every field is saved. apply updates the in-memory preferences
        // at once, so the reads below already see these values even though the disk write is
        // asynchronous.
        if (clientItem != null)
        {
            SharedPreferences.Editor editor = clientDetails.edit();
            editor.putInt("id", clientItem.getId());

            editor.putString("companyId", clientItem.getCompanyId());
            editor.putString("clientName", clientItem.getClientName());
            // The tax number field is taken from getClientCgtId.
            editor.putString("clientGstTaxNo", clientItem.getClientCgtId());
            editor.putString("clientEmail", clientItem.getClientEmail());
            editor.putString("clientPhone", clientItem.getClientPhone());
            editor.putString("clientMobile", clientItem.getClientMobile());
            editor.putString("clientFname", clientItem.getClientFname());
            editor.putString("clientLname", clientItem.getClientLname());
            editor.putString("clientAddrLine_1", clientItem.getClientAddrLine_1());
            editor.putString("clientAddrLine_2", clientItem.getClientAddrLine_2());
            editor.putString("clientAddrLocality", clientItem.getClientAddrLocality());
            editor.putString("clientAddrCity", clientItem.getClientAddrCity());
            editor.putString("clientAddrZipcode", clientItem.getClientAddrZipcode());
            editor.putString("clientAddrCountry", clientItem.getClientAddrCountry());
            editor.putString("clientAddrState", clientItem.getClientAddrState());
            editor.putString("clientWebsite", clientItem.getClientWebsite());
            editor.apply();

        }

        // The values are read back whether or not an item was passed. Without one, the last saved
        // client is shown, or 0 and empty strings if none was ever saved.
        id = clientDetails.getInt("id", 0);
        st_companyId = clientDetails.getString("companyId", "");
        st_clientName = clientDetails.getString("clientName", "");
        st_clientGstTaxNo = clientDetails.getString("clientGstTaxNo", "");
        st_clientEmail = clientDetails.getString("clientEmail", "");
        st_clientPhone = clientDetails.getString("clientPhone", "");
        st_clientMobile = clientDetails.getString("clientMobile", "");
        st_clientFname = clientDetails.getString("clientFname", "");
        st_clientLname = clientDetails.getString("clientLname", "");
        st_clientAddrLine_1 = clientDetails.getString("clientAddrLine_1", "");
        st_clientAddrLine_2 = clientDetails.getString("clientAddrLine_2", "");
        st_clientAddrLocality = clientDetails.getString("clientAddrLocality", "");
        st_clientAddrCity = clientDetails.getString("clientAddrCity", "");
        st_clientAddrZipcode = clientDetails.getString("clientAddrZipcode", "");
        st_clientAddrCountry = clientDetails.getString("clientAddrCountry", "");
        st_clientAddrState = clientDetails.getString("clientAddrState", "");
        st_clientWebsite = clientDetails.getString("clientWebsite", "");

        // Empty stored values leave the field with its layout default instead of setting blank
        // text.
        if (!st_clientName.isEmpty()){
            addCliComCusNm.setText(st_clientName);
        }

        if (!st_clientGstTaxNo.isEmpty()){
            addCliTaxNo.setText(st_clientGstTaxNo);
        }

        if (!st_clientEmail.isEmpty()){
            addCliCntEmail.setText(st_clientEmail);
        }

        if (!st_clientPhone.isEmpty()){
            addCliCntPhone.setText(st_clientPhone);
        }

        if (!st_clientMobile.isEmpty()){
           addCliCntMobile.setText(st_clientMobile);
        }

        if (!st_clientFname.isEmpty()){
           addCliCntFname.setText(st_clientFname);
        }

        if (!st_clientLname.isEmpty()){
           addCliCntLname.setText(st_clientLname);
        }

        if (!st_clientAddrLine_1.isEmpty()){
           addCliAddrLine_1.setText(st_clientAddrLine_1);
        }

        if (!st_clientAddrLine_2.isEmpty()){
           addCliAddrLine_2.setText(st_clientAddrLine_2);
        }

        if (!st_clientAddrLocality.isEmpty()){
            addCliAddrLocality.setText(st_clientAddrLocality);
        }

        if (!st_clientAddrCity.isEmpty()){
            addCliAddrCity.setText(st_clientAddrCity);
        }

        if (!st_clientAddrZipcode.isEmpty()){
            addCliAddrZipcode.setText(st_clientAddrZipcode);
        }

        if (!st_clientAddrCountry.isEmpty()){
            addCliAddrCountry.setText(st_clientAddrCountry);
        }

        if (!st_clientAddrState.isEmpty()){
           addCliAddrState.setText(st_clientAddrState);
        }

        if (!st_clientWebsite.isEmpty()){
           addCliWebsite.setText(st_clientWebsite);
        }

        selectCountry = (CSSpinner) findViewById(R.id.select_country);
        selectCountry.setTitle("");
        selectCountry.setPositiveButton("OK");

        spinnerCountoryList = new ArrayList<>();
        // Country names come from the display names of all installed locales in the device's
        // default language.
        Locale[] locale = Locale.getAvailableLocales();

        for (Locale loc : locale) {
            String country = loc.getDisplayCountry();
            // Locales that carry only a language give an empty country and are skipped; the
            // contains check removes names shared by several locales.
            if (country.length() > 0 && !spinnerCountoryList.contains(country)) {
                spinnerCountoryList.add(country);
            }
        }

        // The hint goes last so its index equals listsizeCountory. For example, 250 unique
        // countries give a list of 251 with the hint at index 250.
        spinnerCountoryList.add("Select Country");

        // The adapter reports this count, so the hint sits one past the visible items.
        listsizeCountory = spinnerCountoryList.size() - 1;

        // The trailing "Select Country" hint is hidden from the list by the reduced count
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_2, spinnerCountoryList)
        {
            @Override
            public int getCount() {
                return(listsizeCountory);
            }
        };

        // attaching data adapter to spinner
        selectCountry.setAdapter(dataAdapter);

        if (!st_clientAddrCountry.isEmpty()){
            // Finds the stored country by exact string match against the display names built
            // above.
            int spinnerPosition = dataAdapter.getPosition(st_clientAddrCountry);
            selectCountry.setSelection(spinnerPosition);
        }
        else {
            // With no stored country, the hidden hint at the last index is selected.
            selectCountry.setSelection(listsizeCountory);
        }

        selectCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Resets the spinner's dialog flag whenever a selection event arrives.
                selectCountry.isSpinnerDialogOpen = false;

                // Picking the hint leaves st_selectedCountry at its previous value rather than
                // clearing it.
                if (!selectCountry.getSelectedItem().toString().equals("Select Country"))
                {
                    // This is the only place the submitted country is set; the country text field
                    // is not read on submit.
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

                // All text fields are trimmed, so input made only of spaces counts as blank in the
                // checks below.
                st_addCliTaxNo = addCliTaxNo.getText().toString().trim();
                st_addCliComCusNm = addCliComCusNm.getText().toString().trim();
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

                // The name is checked before the country, so each tap shows at most one message.
                if (st_addCliComCusNm.equals("")) {
                    Snackbar.make(relAddClient,"Company/Customer Name Field is Blank.",Toast.LENGTH_SHORT).show();
                    addCliComCusNm.requestFocus();

                } else if (st_addCliAddrCountry.equals("")) {
                    Snackbar.make(relAddClient,"Country is not selected.",Toast.LENGTH_SHORT).show();
                    // Making the spinner focusable in touch mode lets requestFocus move focus to
                    // it so the missing country is highlighted.
                    selectCountry.setFocusable(false);
                    selectCountry.setFocusableInTouchMode(true);
                    selectCountry.requestFocus();
                }
                else {
                    // The request is sent only when both required values are present.
                    updateClientDetails();
                }

            }
        });

    }

    private void updateClientDetails()
    {

        // The progress dialog is shown before the request is queued; both the success and the
        // error listener dismiss it.
        progressDialog.show();

        // The endpoint is built by joining the three AppUrl parts. Parameters come from getParams
        // and are sent as a form-encoded POST body.
        StringRequest request = new StringRequest(Request.Method.POST, AppUrl.Base_Url + AppUrl.Api + AppUrl.Update_Client_Api
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response)
            {
                progressDialog.dismiss();

                JSONParserVolley parser = new JSONParserVolley(response);

                JSONObject responseObject = parser.JSONParseVolley();

                try {

                    // If the reply has no "error" key, status stays empty and the reply is treated
                    // as a failure in the else branch.
                    String status = "";

                    if (responseObject.has("error"))
                    {
                        status = responseObject.getString("error");
                    }

                    // An "error" value of "false" means the server accepted the update.
                    if (status.equals("false"))
                    {
                        String msg = responseObject.getString("msg");

                        // Only this exact message counts as a duplicate; any other message is
                        // treated as success, and every field is read from the reply. A missing
                        // key makes getString throw JSONException, which is caught below.
                        if (!msg.equals("Sorry ! Already added!")) {
                            st_addCliId = responseObject.getString("id");
                            st_addCliComCusNm = responseObject.getString("c_name");
                            st_addCliTaxNo = responseObject.getString("c_taxid");
                            st_addCliCntEmail = responseObject.getString("c_email");
                            st_addCliCntPhone = responseObject.getString("c_phone");
                            st_addCliCntMobile = responseObject.getString("c_mobile");
                            st_addCliCntFname = responseObject.getString("c_fname");
                            st_addCliCntLname = responseObject.getString("c_lname");
                            st_addCliAddrLine_1 = responseObject.getString("c_addr_line_1");
                            st_addCliAddrLine_2 = responseObject.getString("c_addr_line_2");
                            st_addCliAddrLocality = responseObject.getString("c_addr_locality");
                            st_addCliAddrCity = responseObject.getString("c_addr_city");
                            st_addCliAddrZipcode = responseObject.getString("c_addr_zip");
                            st_addCliAddrCountry = responseObject.getString("c_addr_country");
                            st_addCliAddrState = responseObject.getString("c_addr_state");
                            st_addCliWebsite = responseObject.getString("c_website");

                            // The local row is rebuilt from the server's values, with the company
                            // id from the SelectedCompany preferences, and matched on the id
                            // returned by the server.
                            invoiceDb.updateClient(new ClientItem(Integer.parseInt(st_addCliId),stCompanyId,
                                    st_addCliComCusNm,st_addCliTaxNo,st_addCliCntEmail,st_addCliCntPhone,
                                    st_addCliCntMobile,st_addCliCntFname,st_addCliCntLname,st_addCliAddrLine_1,
                                    st_addCliAddrLine_2,st_addCliAddrLocality,st_addCliAddrCity,st_addCliAddrZipcode,
                                    st_addCliAddrCountry,st_addCliAddrState,st_addCliWebsite,"0"),Integer.parseInt(st_addCliId));

                            // After the local update, the client list screen is started with a
                            // slide transition.
                            Intent intent = new Intent(UpdateClient.this, ManageClient.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

                        }
                        else {
                            // For a duplicate, the server's message is shown and the local table
                            // is left unchanged.
                            Toast.makeText(getBaseContext(),msg, Toast.LENGTH_LONG).show();

                            Intent intent = new Intent(UpdateClient.this, ManageClient.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        }

                    }
                    else
                    {
                        String msg  = "";

                        // Falls back to the raw status text when the reply carries no "msg".
                        if (responseObject.has("msg"))
                        {
                            msg = responseObject.getString("msg");
                        }
                        else {
                            msg = status;
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(UpdateClient.this);
                        // The dialog cannot be dismissed by touching outside it; its Ok button
                        // only closes it and leaves the form as it was.
                        builder.setCancelable(false);
                        builder.setMessage(msg);

                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which)
                            {

                            }

                        });

                        AlertDialog alert11 = builder.create();
                        alert11.show();
                    }

                } catch (JSONException e)
                {
                    // A malformed reply or a missing key shows the generic connection message.
                    e.printStackTrace();
                    Toast.makeText(getBaseContext(), R.string.conn_data, Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Network and HTTP errors end here; the form stays filled so the user can retry.
                progressDialog.dismiss();

                AlertDialog.Builder builder = new AlertDialog.Builder(UpdateClient.this);
                builder.setCancelable(false);
                builder.setMessage(R.string.conn_data);

                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }

                });

                AlertDialog alert11 = builder.create();
                alert11.show();
            }
        }){
            // Volley calls this when it builds the body, so it sends the st_addCli* values as they
            // are at that moment, plus the preference id and the selected company id.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> map = new HashMap<String, String>();
                map.put("id",String.valueOf(id));
                map.put("c_id",stCompanyId);
                map.put("c_name",st_addCliComCusNm);
                map.put("c_taxid",st_addCliTaxNo);
                map.put("c_email",st_addCliCntEmail);
                map.put("c_phone",st_addCliCntPhone);
                map.put("c_mobile",st_addCliCntMobile);
                map.put("c_fname",st_addCliCntFname);
                map.put("c_lname",st_addCliCntLname);
                map.put("c_addr_line_1",st_addCliAddrLine_1);
                map.put("c_addr_line_2",st_addCliAddrLine_2);
                map.put("c_addr_locality",st_addCliAddrLocality);
                map.put("c_addr_city",st_addCliAddrCity);
                map.put("c_addr_zip",st_addCliAddrZipcode);
                map.put("c_addr_country",st_addCliAddrCountry);
                map.put("c_addr_state",st_addCliAddrState);
                map.put("c_website",st_addCliWebsite);

                return map;
            }
        };

        // The queue is created on first use and reused for later submits.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(UpdateClient.this);
        }
        requestQueue.add(request);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The Up arrow opens the client list with the same slide transition as a successful
            // update.
            case android.R.id.home:
                Intent upIntent = new Intent(getBaseContext(), ManageClient.class);

                startActivity(upIntent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        // Even after handling Up, the method still returns the superclass result.
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onBackPressed()
    {

        // super.onBackPressed is not called, so Back starts the client list instead of simply
        // finishing this screen.
        Intent upIntent = new Intent(getBaseContext(), ManageClient.class);

        startActivity(upIntent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onDestroy()
    {
        // Stopping the queue halts request dispatch; clearing the field makes updateClientDetails
        // create a new queue if it runs again.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

}
