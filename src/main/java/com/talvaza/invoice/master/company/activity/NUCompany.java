/*
 * Creates a company on the server, or updates one, and mirrors the server's answer into the local
 * manage_company table. A "cId" extra switches the form to update mode and fills it from the local
 * row. On submit, the trimmed texts go into values, the name is checked, and a single POST goes to
 * the register or update endpoint. FIELDS, COLUMNS and SERVER_KEYS are index-aligned with values
 * and inputs: index i ties one input to one local column and one request key. A success response
 * replaces or adds the local row and returns to MCompany, and a failure shows the server's "msg".
 */
package com.talvaza.invoice.master.company.activity;

import com.talvaza.invoice.helper.AppUrl;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.talvaza.invoice.R;

import android.support.v7.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import database.DatabaseHelper;

import util.ActivityTitleHelper;
import util.ToastHelper;

import com.talvaza.invoice.other.JSONParserVolley;

// New / Update Company (the form MCompany and its list start; NUProduct's pattern)

public class NUCompany extends AppCompatActivity {

    /** Form field -> manage_company column; the posted key is the column name unless SERVER_KEYS says otherwise. */
    static final int[] FIELDS = {R.id.et_c_name, R.id.et_c_gst, R.id.et_c_addr_1, R.id.et_c_addr_2, R.id.et_c_locality,
            R.id.et_c_city, R.id.et_c_zipcode, R.id.et_c_state, R.id.et_c_country, R.id.et_c_email, R.id.et_c_phone,
            R.id.et_c_mobile, R.id.et_c_website, R.id.et_c_currency};
    /**
     * Read by fillForm and written after a successful submit. It must keep FIELDS' length and
     * order; the request keys differ at some indexes, for example index 6 posts "c_addr_zip" for
     * column "c_addr_zipcode".
     */
    static final String[] COLUMNS = {"c_name", "c_gst_tax_num", "c_addr_line_1", "c_addr_ine_2", "c_addr_locality",
            "c_addr_city", "c_addr_zipcode", "c_addr_state", "c_addr_country", "c_email", "c_phone",
            "c_mobile", "c_website", "c_currency"};
    /** The keys the company endpoints take (as the older company form posts them). */
    static final String[] SERVER_KEYS = {"c_name", "c_gst_tax_num", "c_addr_line_1", "c_addr_line_2", "c_addr_locality",
            "c_addr_city", "c_addr_zip", "c_addr_state", "c_addr_country", "c_email", "c_phone",
            "c_mobile", "c_website", "c_currency"};

    DatabaseHelper dbHelper;
    /**
     * An empty companyId means new company: no "id" is posted, the register endpoint is used, and
     * the success path inserts instead of updating.
     */
    String userMuId = "", pageTitle = "", companyId = "";
    /**
     * Filled on each submit click and read when Volley builds the request body, so it holds the
     * texts as they were at the click.
     */
    String[] values = new String[FIELDS.length];
    EditText[] inputs = new EditText[FIELDS.length];
    Button submitButton;
    ProgressBar progressBar;
    /**
     * Created on the first submit only, and stopped in onDestroy if it exists.
     */
    RequestQueue requestQueue;

    /* Page Back Button Click */
    @Override
    public void onBackPressed() {
        // There is no super call and no finish(), so this form is not closed and stays beneath the
        // newly started MCompany.
        startActivity(new Intent(getBaseContext(), MCompany.class));
        overridePendingTransition(R.anim.right_out, R.anim.right_in);
    }

    /* Hide Keyboard */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // getCurrentFocus() is null when no view has focus, and then there is no window token to
        // hide the keyboard from.
        View view = getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /* Fill Company Form */
    private void fillForm(String cId) {
        // Only the first row of the lookup is used. A null or empty column leaves that input with
        // whatever the layout gave it.
        Cursor cursor = dbHelper.getCompanyById(cId);
        if (cursor.moveToFirst()) {
            for (int i = 0; i < FIELDS.length; i++) {
                String value = cursor.getString(cursor.getColumnIndex(COLUMNS[i]));
                if (value != null && !value.equals("")) {
                    inputs[i].setText(value);
                }
            }
        }
        cursor.close();
    }

    /* Save Company To Server */
    private void submitCompany() {
        // Hiding the button stops a second tap while the request is in flight; both listeners show
        // it again.
        submitButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // An empty companyId means a new company and picks the register endpoint.
        String URL = companyId.equals("") ? AppUrl.Base_Url + AppUrl.Api + AppUrl.Register_Comapny_Api : AppUrl.Base_Url + AppUrl.Api + AppUrl.Update_Comapny_Api;
        Request<String> request = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                submitButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                JSONObject jsonObject = new JSONParserVolley(response).JSONParseVolley();
                try {
                    // has() is checked first because getString throws on a missing key. A response
                    // without "error" takes the failure branch, and if "msg" is also absent, that
                    // getString throws into the catch, which only prints it.
                    if (jsonObject.has("error") && jsonObject.getString("error").equals("false")) {
                        // The local row is built from the values the server returns.
                        String id = jsonObject.getString("id");
                        ContentValues row = new ContentValues();
                        row.put("m_u_id", userMuId);
                        for (int i = 0; i < COLUMNS.length; i++) {
                            // optString returns "" for a key the response lacks, so a missing
                            // field is stored as empty rather than aborting the save.
                            row.put(COLUMNS[i], jsonObject.optString(SERVER_KEYS[i]));
                        }
                        // An insert needs the id the server assigned; an update keeps the existing
                        // row id and passes it as the key.
                        if (companyId.equals("")) {
                            row.put("id", id);
                            dbHelper.addCompany(row);
                        } else {
                            dbHelper.updateCompany(row, id);
                        }

                        Intent intent = new Intent(NUCompany.this, MCompany.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_out, R.anim.right_in);
                    } else {
                        ToastHelper.makeToast(NUCompany.this, jsonObject.getString("msg"), ToastHelper.DEFAULT_DURATION, 3).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure or timeout only restores the button and writes nothing
                // locally.
                submitButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> pram = new HashMap<>();
                // Only updates carry "id", which tells the server which company to change.
                if (!companyId.equals("")) {
                    pram.put("id", companyId);
                }
                // The same session user id is sent under two keys.
                pram.put("u_id", userMuId);
                pram.put("mu_id", userMuId);
                // values[i] goes out under SERVER_KEYS[i]; e.g. values[0], the name, is posted as
                // "c_name".
                for (int i = 0; i < SERVER_KEYS.length; i++) {
                    pram.put(SERVER_KEYS[i], values[i]);
                }
                return pram;
            }
        };
        // One try of up to 50 s: a repeated add would store the company twice.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 0, 1f));
        // Created lazily, so a form opened and left without submitting starts no queue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(request);
    }

    /* Page Create */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_new_update_company);

        pageTitle = getString(R.string.pro_n_company);
        // A "cId" extra (the company list's edit) switches the page to update mode.
        if (getIntent().getStringExtra("cId") != null) {
            // The extra is read a second time here to keep its value as the company id.
            companyId = getIntent().getStringExtra("cId");
            pageTitle = getString(R.string.pro_u_company);
        }

        getSupportActionBar().setTitle(pageTitle);
        // The callback receives the title's TextView and sets the app's asset font on it.
        ActivityTitleHelper.applyTitleFont(this, pageTitle,
                textView -> textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/app_font.otf")));

        dbHelper = new DatabaseHelper(this);

        SharedPreferences sp_User = getSharedPreferences("App_Session", MODE_PRIVATE);
        // Defaults to "" when there is no session value, and that empty id is still posted as
        // "u_id" and "mu_id".
        userMuId = sp_User.getString("user_MUId", "");

        submitButton = findViewById(R.id.btn_submit);
        progressBar = findViewById(R.id.pbar_submit);
        // inputs must be bound before fillForm or a click reads them; fillForm is therefore called
        // at the end of onCreate.
        for (int i = 0; i < FIELDS.length; i++) {
            inputs[i] = findViewById(FIELDS[i]);
        }

        submitButton.setOnClickListener(v -> {
            for (int i = 0; i < FIELDS.length; i++) {
                // Trimming makes a name of only spaces count as blank, and strips the spaces from
                // every value before it is posted.
                values[i] = inputs[i].getText().toString().trim();
            }
            // Only the name is required.
            if (values[0].equals("")) {
                ToastHelper.makeToast(NUCompany.this, getString(R.string.pro_com_fn_blank), ToastHelper.DEFAULT_DURATION, 3).show();
                // Focus returns to the name input so the user can type it straight away.
                inputs[0].requestFocus();
            } else {
                hideKeyboard();
                submitCompany();
            }
        });

        if (!companyId.equals("")) {
            fillForm(companyId);
        }
    }

    /* Page Destroy */
    @Override
    protected void onDestroy() {
        // Null when nothing was ever submitted; otherwise stop() halts the queue's dispatchers, so
        // a request still pending does not go out after the form is destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /* Menu Item Click Event */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow does the same as back, and the superclass result is returned
        // unchanged.
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(getBaseContext(), MCompany.class));
            overridePendingTransition(R.anim.right_out, R.anim.right_in);
        }
        return super.onOptionsItemSelected(item);
    }
}
