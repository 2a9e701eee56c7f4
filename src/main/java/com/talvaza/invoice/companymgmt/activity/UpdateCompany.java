/*
 * Edits one stored company record. The form is filled from a CompanyDetails intent extra, or from
 * the copy kept in the PrefCompanyDetails preferences, and the user can choose a new logo from the
 * camera or the gallery. On submit the input is checked and posted to the server with Volley. On
 * success the record the server sends back is written to the local database and ManageCompany is
 * opened. The submit handler fills the st_add* fields, which getParams reads when Volley builds
 * the request body, and the server's reply later overwrites the same fields before they are saved.
 */
package com.talvaza.invoice.companymgmt.activity;

import com.talvaza.invoice.helper.AppUrl;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talvaza.invoice.R;
import com.talvaza.invoice.companymgmt.adapter.CompanyItem;
import com.talvaza.invoice.database.InvoiceDb;
import com.talvaza.invoice.helper.CSSpinner;
import com.talvaza.invoice.other.JSONParserVolley;
import com.talvaza.invoice.other.PermissionUtility;

import dmax.dialog.SpotsDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An AppCompatActivity with a single screen. Its hooks are overridable: companyApi picks the
 * endpoint and saveCompany picks how the server's reply is stored.
 */
public class UpdateCompany extends AppCompatActivity {
    Button submit;
    RelativeLayout relAddCompany;
    /**
     * Form inputs bound in onCreate. The country EditText is only filled for display; on submit
     * the country comes from the selectCountry spinner.
     */
    EditText addCompId, addCompName, addCompAddrLine_1, addCompAddrLine_2, addCompAddrLocality,
            addCompAddrCity, addCompAddrZipcode, addCompAddrCountry, addCompAddrState,
            addCompEmailid, addCompPhone, addCompMobile, addCompWebsite;

    FloatingActionButton addCompanyLogo;
    ImageView companyLogo;
    /**
     * imageBitmap_1 is decoded from the stored logo bytes, and imageBitmap_2 is the logo newly
     * taken or picked on this screen. On submit the new one wins when it is not null.
     */
    private Bitmap imageBitmap_1, imageBitmap_2;
    /**
     * Records the last option tapped in the logo dialog, including when the permission check
     * returned false.
     */
    String userChoosenTask;

    CompanyItem companyItem;

    InvoiceDb invoiceDb;
    SpotsDialog progressDialog;

    /**
     * Local row id read from preferences (0 when none was ever stored). It is sent as the "id"
     * request parameter.
     */
    int id;
    /**
     * The st_add* fields hold the trimmed form values captured on submit. They are overwritten
     * with the server's reply before saveCompany builds the CompanyItem.
     */
    String st_addCgtId, st_addCompName, st_addCompAddrLine_1, st_addCompAddrLine_2, st_addCompAddrLocality,
            st_addCompAddrCity, st_addCompAddrZipcode, st_addCompAddrCountry, st_addCompAddrState,
            st_addCompEmailid, st_addCompPhone, st_addCompMobile, st_addCompWebsite, st_clogo,
            stUserId, st_addCompId, st_userId, s_cLogo, error;
    /**
     * Stored logo bytes, or null when the stored Base64 string is empty. The server's reply can
     * replace it after a successful update.
     */
    byte[] cbyteLogo;
    /**
     * Values read back from PrefCompanyDetails by loadCompanyDetails. st_companyCurrency and
     * st_companyAddrCountry also choose the first selection of the two spinners.
     */
    String st_companyCgtId, st_companyName, st_companyAddrLine_1, st_companyAddrLine_2, st_companyAddrLocality,
            st_companyAddrCity, st_companyAddrZipcode, st_companyAddrCountry, st_companyAddrState,
            st_companyEmail, st_companyPhone, st_companyMobile, st_companyWebsite, st_companyCurrency;
    /**
     * These start empty, and only the spinner listeners write them. Submit refuses to send while
     * either one is still empty.
     */
    String st_selectedCurrency = "", st_selectedCountry = "";

    CSSpinner selectCurrency, selectCountry;

    /**
     * Items for the two spinners. In each list the placeholder entry is kept as the last element.
     */
    List<String> spinnerCurrencyList, spinnerCountoryList;

    /**
     * Each size is list size minus one, and the adapters return it from getCount. The placeholder
     * at the last index is therefore not offered in the dropdown, yet setSelection with this value
     * points at it.
     */
    int listsizeCountory, listsizeCurrency;
    /**
     * Counts later duplicates of one currency entry while the list is built; it is reset to 0
     * after each outer step.
     */
    int cnt = 0;

    /**
     * File path from the MediaStore DATA column for the picked image. It is needed because
     * ExifInterface is given a path here.
     */
    String mSelectedImagePath;
    ExifInterface exif;

    /**
     * Created on the first submit, reused for later ones, and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_update_company);

        // On API 24 and later, calls StrictMode's disableDeathOnFileUriExposure through
        // reflection. A failed lookup or call is only printed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Installs an empty VM policy, so no VM-level StrictMode checks stay active for the
        // process.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        getSupportActionBar().setTitle("Update Company Details");

        // The signed-in user's id from the session preferences. It is "" when absent and is sent
        // as u_id.
        SharedPreferences preferenceUserId = getSharedPreferences("App_Session", MODE_PRIVATE);
        stUserId = preferenceUserId.getString("user_Id", "");
        invoiceDb = new InvoiceDb(UpdateCompany.this);

        // Shown while the update request is in flight and dismissed in both Volley callbacks.
        progressDialog = new SpotsDialog(UpdateCompany.this, R.style.Custom);

        relAddCompany = (RelativeLayout) findViewById(R.id.rel_add_company);

        companyLogo = (ImageView) findViewById(R.id.comapany_logo);
        addCompanyLogo = (FloatingActionButton) findViewById(R.id.add_company_logo);
        addCompId = (EditText) findViewById(R.id.add_comp_id);
        addCompName = (EditText) findViewById(R.id.add_comp_name);
        addCompAddrLine_1 = (EditText) findViewById(R.id.add_comp_addr_line_1);
        addCompAddrLine_2 = (EditText) findViewById(R.id.add_comp_addr_line_2);
        addCompAddrLocality = (EditText) findViewById(R.id.add_comp_addr_locality);
        addCompAddrCity = (EditText) findViewById(R.id.add_comp_addr_city);
        addCompAddrZipcode = (EditText) findViewById(R.id.add_comp_addr_zipcode);
        addCompAddrCountry = (EditText) findViewById(R.id.add_comp_addr_country);
        addCompAddrState = (EditText) findViewById(R.id.add_comp_addr_state);
        addCompEmailid = (EditText) findViewById(R.id.add_comp_emailid);
        addCompPhone = (EditText) findViewById(R.id.add_comp_phone);
        addCompMobile = (EditText) findViewById(R.id.add_comp_mobile);
        addCompWebsite = (EditText) findViewById(R.id.add_comp_website);

        submit = (Button) findViewById(R.id.submit);

        // Must come after the findViewById calls, because it calls setText on those views. It must
        // also come before the spinner setup below, which reads st_companyCurrency and
        // st_companyAddrCountry.
        loadCompanyDetails();

        addCompanyLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImage();
            }
        });

        selectCurrency = (CSSpinner) findViewById(R.id.select_currency);
        selectCurrency.setTitle("");
        selectCurrency.setPositiveButton("OK");

        spinnerCurrencyList = new ArrayList<>();

        // Removes duplicates by keeping only the last copy of each entry. Index i is added only
        // when no later index holds an equal string. For ["A","B","A"]: i=0 finds a later "A" and
        // is skipped, then "B" and "A" are added, giving ["B","A"]. spinnerCurrencyType repeats
        // its block of entries, so one copy of each is kept in block order, and "Select Currency",
        // its final element, stays last.
        for (int i = 0; i < spinnerCurrencyType.length; i++) {
            for (int j = i + 1; j < spinnerCurrencyType.length; j++) {
                if (spinnerCurrencyType[i].equals(spinnerCurrencyType[j])) {
                    cnt = cnt + 1;
                }
            }
            if (cnt < 1) {
                spinnerCurrencyList.add(spinnerCurrencyType[i]);
            }
            cnt = 0;
        }
        // Count shown by the adapter: every currency but the trailing "Select Currency".
        listsizeCurrency = spinnerCurrencyList.size() - 1;

        // getCount is overridden so the dropdown stops before the placeholder. getItem and
        // getPosition still reach it.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_2, spinnerCurrencyList) {
            @Override
            public int getCount() {
                return listsizeCurrency;
            }
        };

        arrayAdapter.setDropDownViewResource(R.layout.spinner_item_1);

        selectCurrency.setAdapter(arrayAdapter);

        // getPosition matches the whole display string, such as "USD ($) - U.S. dollar", against
        // the list. An empty stored currency selects the placeholder index instead.
        if (!st_companyCurrency.isEmpty()) {
            int spinnerPositionCurrency = arrayAdapter.getPosition(st_companyCurrency);
            selectCurrency.setSelection(spinnerPositionCurrency);
        } else {
            selectCurrency.setSelection(listsizeCurrency);
        }

        selectCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView adapterView, View view, int i, long l) {

                // Both callbacks clear this flag, which CSSpinner keeps for its own
                // dialog state.
                selectCurrency.isSpinnerDialogOpen = false;

                // Picking the placeholder leaves st_selectedCurrency unchanged. Any other item is
                // stored as its full display text.
                if (!selectCurrency.getSelectedItem().toString().equals("Select Currency")) {
                    st_selectedCurrency = selectCurrency.getSelectedItem().toString().trim();
                }
            }

            @Override
            public void onNothingSelected(AdapterView adapterView) {
                selectCurrency.isSpinnerDialogOpen = false;

            }
        });

        selectCountry = (CSSpinner) findViewById(R.id.select_country);
        selectCountry.setTitle("");
        selectCountry.setPositiveButton("OK");

        spinnerCountoryList = new ArrayList<>();

        // Builds country names from the device's available locales, shown in the default locale's
        // language. Names are in the order the locales are returned. Empty names, from
        // language-only locales, are skipped, and repeats are dropped with contains.
        Locale[] locales = Locale.getAvailableLocales();
        for (Locale loc : locales) {
            String country = loc.getDisplayCountry();
            if (country.length() > 0 && !spinnerCountoryList.contains(country)) {
                spinnerCountoryList.add(country);
            }
        }
        // Placeholder added last, so the getCount override below can hide it the same way as for
        // currencies.
        spinnerCountoryList.add("Select Country");
        listsizeCountory = spinnerCountoryList.size() - 1;


        ArrayAdapter<String> arrayAdapter1 = new ArrayAdapter<String>(this, R.layout.spinner_item_2, spinnerCountoryList) {
            @Override
            public int getCount() {
                return listsizeCountory;
            }
        };


        selectCountry.setAdapter(arrayAdapter1);

        // The stored country is matched by display name. A name stored under another device
        // language may not be found in this list.
        if (!st_companyAddrCountry.isEmpty()) {
            int spinnerPositionCountry = arrayAdapter1.getPosition(st_companyAddrCountry);
            selectCountry.setSelection(spinnerPositionCountry);
        } else {
            selectCountry.setSelection(listsizeCountory);
        }

        selectCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView adapterView, View view, int i, long l) {

                selectCountry.isSpinnerDialogOpen = false;

                // Same placeholder rule as the currency listener: "Select Country" never reaches
                // st_selectedCountry.
                if (!selectCountry.getSelectedItem().toString().equals("Select Country")) {
                    st_selectedCountry = selectCountry.getSelectedItem().toString().trim();
                }
            }

            @Override
            public void onNothingSelected(AdapterView adapterView) {
                selectCountry.isSpinnerDialogOpen = false;
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new image wins. getStringImage(null) returns "empty" and stores that same text
                // in error, so the equality test catches "no new image". With no new image, the
                // stored logo is re-encoded as PNG Base64 when one was loaded, and "" is sent
                // otherwise.
                s_cLogo = getStringImage(imageBitmap_2);

                if (!s_cLogo.equals(error)) {
                    st_clogo = s_cLogo;
                } else {
                    if (cbyteLogo != null) {
                        st_clogo = getStringImage(imageBitmap_1);
                    } else {
                        st_clogo = "";
                    }
                }

                // The text fields are captured here, before validation. getParams reads these same
                // fields when the request body is built.
                st_addCompId = addCompId.getText().toString().trim();
                st_addCompName = addCompName.getText().toString().trim();
                st_addCompAddrLine_1 = addCompAddrLine_1.getText().toString().trim();
                st_addCompAddrLine_2 = addCompAddrLine_2.getText().toString().trim();
                st_addCompAddrLocality = addCompAddrLocality.getText().toString().trim();
                st_addCompAddrCity = addCompAddrCity.getText().toString().trim();
                st_addCompAddrZipcode = addCompAddrZipcode.getText().toString().trim();
                // Country comes from the spinner selection, not from the addCompAddrCountry
                // EditText.
                st_addCompAddrCountry = st_selectedCountry;
                st_addCompAddrState = addCompAddrState.getText().toString().trim();
                st_addCompEmailid = addCompEmailid.getText().toString().trim();
                st_addCompPhone = addCompPhone.getText().toString().trim();
                st_addCompMobile = addCompMobile.getText().toString().trim();
                st_addCompWebsite = addCompWebsite.getText().toString().trim();

                // The checks run in order and stop at the first failure, which shows a Snackbar
                // and moves focus to that input. Name, currency, country, email and mobile are
                // required. Address lines, locality, city, zip, state, phone and website may be
                // blank.
                if (st_addCompName.equals("")) {
                    Snackbar.make(relAddCompany, "Company/Business Name Field is Blank.", Snackbar.LENGTH_LONG).show();
                    addCompName.setCursorVisible(true);
                    addCompName.requestFocus();
                } else if (st_selectedCurrency.equals("")) {
                    Snackbar.make(relAddCompany, "Currency is not selected.", Snackbar.LENGTH_LONG).show();
                    // setFocusableInTouchMode(true) also makes the view focusable, so requestFocus
                    // can move focus onto the spinner.
                    selectCurrency.setFocusable(false);
                    selectCurrency.setFocusableInTouchMode(true);
                    selectCurrency.requestFocus();
                } else if (st_addCompAddrCountry.equals("")) {
                    Snackbar.make(relAddCompany, "Country is not selected.", Snackbar.LENGTH_LONG).show();
                    selectCountry.setFocusable(false);
                    selectCountry.setFocusableInTouchMode(true);
                    selectCountry.requestFocus();
                } else if (st_addCompEmailid.equals("")) {
                    Snackbar.make(relAddCompany, "Email Field is Blank.", Snackbar.LENGTH_LONG).show();
                    addCompEmailid.setCursorVisible(true);
                    addCompEmailid.requestFocus();
                } else if (!st_addCompEmailid.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9._-]+\\.[a-z]+")) {
                    Snackbar.make(relAddCompany, "Invalid Email Address", Snackbar.LENGTH_LONG).show();
                    addCompEmailid.setCursorVisible(true);
                    addCompEmailid.requestFocus();
                } else if (st_addCompMobile.equals("")) {
                    Snackbar.make(relAddCompany, "Mobile Field is Blank.", Snackbar.LENGTH_LONG).show();
                    addCompMobile.setCursorVisible(true);
                    addCompMobile.requestFocus();
                } else if (st_addCompMobile.length() < 5) {
                    Snackbar.make(relAddCompany, "Invalid Mobile Number", Snackbar.LENGTH_LONG).show();
                    addCompMobile.setCursorVisible(true);
                    addCompMobile.requestFocus();
                } else {
                    updateCompanyDetails();
                }
            }
        });
    }

    /**
     * Fills the form from the CompanyDetails extra or, without it, from the copy in
     * PrefCompanyDetails. AddCompany starts from an empty form instead.
     */
    void loadCompanyDetails() {
        final SharedPreferences preferencesCompany = getSharedPreferences("PrefCompanyDetails", MODE_PRIVATE);

        companyItem = (CompanyItem) getIntent().getSerializableExtra("CompanyDetails");

        // When the extra is present, it is first copied into preferences. Everything below then
        // reads only from preferences, so a start without the extra shows the last company that
        // was passed in.
        if (companyItem != null) {
            SharedPreferences.Editor editor = preferencesCompany.edit();
            editor.putInt("id", companyItem.getId());

            // SharedPreferences cannot hold byte arrays, so the logo is stored as Base64 text. A
            // null or zero-length logo is stored as "", which later turns back into a null
            // cbyteLogo.
            if (companyItem.getCompanyLogo() != null && companyItem.getCompanyLogo().length != 0) {
                editor.putString("companyLogo", Base64.encodeToString(companyItem.getCompanyLogo(), Base64.DEFAULT));
            } else {
                editor.putString("companyLogo", "");
            }

            editor.putString("companyCgtId", String.valueOf(companyItem.getCompanyCgtId()));
            editor.putString("companyName", companyItem.getCompanyName());
            editor.putString("companyAddrLine_1", companyItem.getCompanyAddrLine_1());
            editor.putString("companyAddrLine_2", companyItem.getCompanyAddrLine_2());
            editor.putString("companyAddrLocality", companyItem.getCompanyAddrLocality());
            editor.putString("companyAddrCity", companyItem.getCompanyAddrCity());
            editor.putString("companyAddrZipcode", companyItem.getCompanyAddrZipcode());
            editor.putString("companyAddrCountry", companyItem.getCompanyAddrCountry());
            editor.putString("companyAddrState", companyItem.getCompanyAddrState());
            editor.putString("companyEmail", companyItem.getCompanyEmail());
            editor.putString("companyPhone", companyItem.getCompanyPhone());
            editor.putString("companyMobile", companyItem.getCompanyMobile());
            editor.putString("companyWebsite", companyItem.getCompanyWebsite());
            editor.putString("companyCurrency", companyItem.getCompanyCurrency());

            // apply writes to disk in the background, but the in-memory values change at once, so
            // the reads just below already see them.
            editor.apply();
        }

        // 0 when no id has ever been stored.
        id = preferencesCompany.getInt("id", 0);

        if (preferencesCompany.getString("companyLogo", "").isEmpty()) {
            cbyteLogo = null;
        } else {
            // Decodes the Base64 text written above back to the raw logo bytes.
            cbyteLogo = Base64.decode(preferencesCompany.getString("companyLogo", ""), Base64.DEFAULT);
        }
        st_companyCgtId = preferencesCompany.getString("companyCgtId", "");
        st_companyName = preferencesCompany.getString("companyName", "");
        st_companyAddrLine_1 = preferencesCompany.getString("companyAddrLine_1", "");
        st_companyAddrLine_2 = preferencesCompany.getString("companyAddrLine_2", "");
        st_companyAddrLocality = preferencesCompany.getString("companyAddrLocality", "");
        st_companyAddrCity = preferencesCompany.getString("companyAddrCity", "");
        st_companyAddrZipcode = preferencesCompany.getString("companyAddrZipcode", "");
        st_companyAddrCountry = preferencesCompany.getString("companyAddrCountry", "");
        st_companyAddrState = preferencesCompany.getString("companyAddrState", "");
        st_companyEmail = preferencesCompany.getString("companyEmail", "");
        st_companyPhone = preferencesCompany.getString("companyPhone", "");
        st_companyMobile = preferencesCompany.getString("companyMobile", "");
        st_companyWebsite = preferencesCompany.getString("companyWebsite", "");
        st_companyCurrency = preferencesCompany.getString("companyCurrency", "");

        // A field is set only when its stored value is non-empty, so blank values leave the
        // layout's own text or hint in place.
        if (!st_companyCgtId.isEmpty()) {
            addCompId.setText(st_companyCgtId);
        }
        if (cbyteLogo != null) {
            // decodeByteArray returns null for bytes that are not a decodable image. The ImageView
            // then shows no bitmap.
            imageBitmap_1 = BitmapFactory.decodeByteArray(cbyteLogo, 0, cbyteLogo.length);
            companyLogo.setImageBitmap(imageBitmap_1);
        }
        if (!st_companyName.isEmpty()) {
            addCompName.setText(st_companyName);
        }
        if (!st_companyAddrLine_1.isEmpty()) {
            addCompAddrLine_1.setText(st_companyAddrLine_1);
        }
        if (!st_companyAddrLine_2.isEmpty()) {
            addCompAddrLine_2.setText(st_companyAddrLine_2);
        }
        if (!st_companyAddrLocality.isEmpty()) {
            addCompAddrLocality.setText(st_companyAddrLocality);
        }
        if (!st_companyAddrCity.isEmpty()) {
            addCompAddrCity.setText(st_companyAddrCity);
        }
        if (!st_companyAddrZipcode.isEmpty()) {
            addCompAddrZipcode.setText(st_companyAddrZipcode);
        }
        // Shown for display only; the country that is sent comes from the spinner.
        if (!st_companyAddrCountry.isEmpty()) {
            addCompAddrCountry.setText(st_companyAddrCountry);
        }
        if (!st_companyAddrState.isEmpty()) {
            addCompAddrState.setText(st_companyAddrState);
        }
        if (!st_companyEmail.isEmpty()) {
            addCompEmailid.setText(st_companyEmail);
        }
        if (!st_companyPhone.isEmpty()) {
            addCompPhone.setText(st_companyPhone);
        }
        if (!st_companyMobile.isEmpty()) {
            addCompMobile.setText(st_companyMobile);
        }
        if (!st_companyWebsite.isEmpty()) {
            addCompWebsite.setText(st_companyWebsite);
        }
    }

    private void selectImage() {
        // The option strings here are also what the click handler compares, so renaming one
        // requires changing both places.
        final CharSequence[] items = {"Using Camera", "From Gallery", "Cancel"};
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Company Logo!!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Checked on every tap. When it returns false, neither picker starts, but
                // userChoosenTask still records the choice.
                boolean result = PermissionUtility.checkPermission(UpdateCompany.this);

                if (items[which].equals("Using Camera")) {
                    userChoosenTask = "Using Camera";
                    if (result)
                        cameraIntent();
                } else if (items[which].equals("From Gallery")) {
                    userChoosenTask = "From Gallery";
                    if (result)
                        galleryIntent();

                } else if (items[which].equals("Cancel")) {
                    // Cancel only closes the dialog and leaves any logo already chosen.
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    private void galleryIntent() {
        // The result comes back to onActivityResult with request code SELECT_FILE, and the
        // Intent's data holds the content URI of the chosen image.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(photoPickerIntent, SELECT_FILE);
    }

    private void cameraIntent() {
        // No EXTRA_OUTPUT is given, so the camera app returns a small bitmap in the "data" extra,
        // which onCaptureImageResult reads.
        Intent cameraInt = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraInt, REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK with non-null data is routed on. The request code picks the handler: 0
        // for the camera, 1 for the gallery.
        if (resultCode != Activity.RESULT_CANCELED && data != null) {
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == SELECT_FILE) {
                    onSelectFromGalleryResult(data);
                } else if (requestCode == REQUEST_CAMERA) {
                    onCaptureImageResult(data);
                }
            }
        }
    }

    private void onCaptureImageResult(Intent data) {
        // The thumbnail bitmap the camera returns in the "data" extra.
        imageBitmap_2 = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The bitmap is written as JPEG at quality 100 into a file named by the current time in
        // milliseconds, at the root of external storage. A failure to create or write the file is
        // only printed, and the preview is still updated.
        imageBitmap_2.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        File destination = new File(Environment.getExternalStorageDirectory(),
                System.currentTimeMillis() + ".jpg");

        FileOutputStream fo;
        try {
            destination.createNewFile();
            fo = new FileOutputStream(destination);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Scaled so its longer side is 512 before it is shown and later encoded on submit.
        imageBitmap_2 = getResizedBitmap(imageBitmap_2, 512);
        companyLogo.setImageBitmap(imageBitmap_2);
    }

    private void onSelectFromGalleryResult(Intent data) {
        // Resolves the content URI to a file path through the MediaStore DATA column, because
        // ExifInterface is given a path below.
        mSelectedImagePath = getPath(data.getData());
        File imgFile = mSelectedImagePath != null ? new File(mSelectedImagePath) : null;

        // Cleared first so that a failed load leaves null. Submit then falls back to the stored
        // logo.
        imageBitmap_2 = null;
        if (data != null) {
            try {

                imageBitmap_2 = MediaStore.Images.Media.getBitmap(
                        getApplicationContext().getContentResolver(), data.getData());
                // Rotation, resizing and the preview update happen only when a path was found.
                // Otherwise imageBitmap_2 keeps the decoded bitmap at full size and in its
                // original orientation, and the preview does not change.
                if (mSelectedImagePath != null) {
                    exif = new ExifInterface(mSelectedImagePath);
                    // With no orientation tag the default 0 is returned, and rotateBitmap gives
                    // back the same bitmap for it.
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                    Bitmap rotated = rotateBitmap(imageBitmap_2, orientation);
                    // rotateBitmap returns null only when createBitmap ran out of memory. That
                    // happens before the source is recycled, so the unrotated bitmap can still be
                    // used.
                    if (rotated != null) {
                        imageBitmap_2 = rotated;
                    }
                    imageBitmap_2 = getResizedBitmap(imageBitmap_2, 512);
                    companyLogo.setImageBitmap(imageBitmap_2);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the longer side to bitmapWidth and scales the other to keep the aspect ratio. For
     * 1024x768 the ratio is 1.333, giving 512x384. For 600x900 the ratio is 0.667, giving 341x512
     * after truncation. A square image takes the else branch and becomes 512x512. Smaller images
     * are scaled up the same way, so 160x120 becomes 512x384.
     */
    public Bitmap getResizedBitmap(Bitmap image, int bitmapWidth) {
        int width = image.getWidth();
        int height = image.getHeight();
        float ratioBitmap = (float) width / (float) height;
        int finalWidth = bitmapWidth;
        int finalHeight = bitmapWidth;
        if (ratioBitmap > 1) {
            finalWidth = bitmapWidth;
            finalHeight = (int) ((float) finalWidth / ratioBitmap);
        } else {
            finalWidth = (int) ((float) bitmapWidth * ratioBitmap);
        }
        image = Bitmap.createScaledBitmap(image, finalWidth, finalHeight, true);
        return image;
    }

    public String getStringImage(Bitmap bmp) {
        // Null makes it return "empty" and also store that text in error, which the submit handler
        // uses to tell "no new image" from real data.
        if (bmp == null) {
            error = "empty";
            return error;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect. Base64.DEFAULT breaks the output
        // into lines of 76 characters and ends it with a newline.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;
    }

    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        // managedQuery ties the cursor to this activity's lifecycle. The path is read from the
        // DATA column of the first row.
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        startManagingCursor(cursor);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * orientation is an EXIF orientation constant. Flips are built as a rotation followed by a
     * horizontal mirror.
     */
    public static Bitmap rotateBitmap(Bitmap source, int orientation) {
        // Filled by the switch below. Normal and unrecognised orientations return the source
        // bitmap as it is, with nothing created or recycled.
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                return source;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                // A 180° rotation followed by a horizontal mirror flips the image vertically.
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                return source;
        }

        try {
            // The new bitmap has the rotated size, so ROTATE_90 turns 400x300 into 300x400. The
            // source is recycled only after this succeeds, so callers must use the returned bitmap
            // from then on.
            Bitmap bmRotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            source.recycle();
            return bmRotated;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // Returns null when createBitmap runs out of memory. The source is not recycled in
            // that case, so callers can keep it.
            return null;
        }
    }

    /**
     * Each entry reads "CODE (symbol) - name", and it is stored and compared as that whole string.
     * The block of entries appears more than once, and onCreate keeps one copy of each. "Select
     * Currency" must stay the last element, because it is the hidden placeholder.
     */
    String[] spinnerCurrencyType = {
            "USD ($) - U.S. dollar", "CAD ($) - Canadian dollar", "AED (AED) - UAE dirham","AFN (؋) - Afghani",
            "ALL (Lek) - Lek", "AMD (֏) - Armenian dram", "ANG (ƒ) - Netherlands Antillean Guilder",
            "AOA (Kz) - Kwanza", "ARS ($) - Argentinian peso", "AUD ($) - Australian dollar",
            "AWG (ƒ) - Aruban Guilder", "AZN (ман) - New Manat", "BAM (KM) - Convertible Marks",
            "BBD ($) - Barbados dollar", "BDT (৳) - Taka", "BGN (лв) - Lev", "BHD (BD) - Bahraini dinar",
            "BIF (FBu) - Burundi franc", "BMD ($) - Bermuda dollar", "BND ($) - Brunei dollar",
            "BOB ($b) - Boliviano", "BRL (R$) - Real", "BSD ($) - Bahamian dollar", "BTN (Nu.) - Ngultrum",
            "BWP (P) - Pula", "BYR (p.) - Belarussian rouble", "BZD (BZ$) - Belize dollar", "CDF (₣) - Franc congolais",
            "CHF (CHF) - Swiss franc", "CLP ($) - Chilean peso", "CNY (¥) - Ren-Min-Bi yuan","COP ($) - Colombian peso",
            "CRC (₡) - Costa Rican colon","CUP (₱) - Cuban peso", "CVE (Esc) - Cape Verde escudo", "CZK (Kč) - Czech koruna",
            "DJF (₣) - Djibouti franc", "DKK (kr) - Danish krone", "DOP (RD$) - Dominican peso", "DZD (د.ج) - Algerian dinar",
            "EEK (kr) - Estonian kroon", "EGP (E £) - Egyptian pound",  "ERN (Nfk) - Nakfa", "ETB (Br) - Ethiopian birr",
            "EUR (€) - Euro", "FJD ($) - Fiji dollar", "FKP (£) - Falkland Islands (Malvinas) Pound",
            "GBP (£) - Pound sterling", "GEL (ლ) - Lari", "GHS (GH\u00a2) - Ghana Cedi", "GIP (£) - Gibraltar pound",
            "GMD (D) - Dalasi", "GNF (₣) - Guinean franc", "GTQ (Q) - Quetzal", "GWP ($) - Guinean bissau Peso",
            "GYD ($) - Guyana dollar", "HKD ($) - Hong Kong dollar", "HNL (L) - Lempira", "HRK (kn) - Kuna",
            "HTG (G) - Haitian gourde", "HUF (Ft) - Forint", "IDR (Rp) - Rupiah","ILS (₪) - New Israeli sheqel",
            "INR (₹) - Indian rupee", "IQD (د.ع) - Iraqi dinar","IRR (﷼) - Iranian rial", "ISK (kr) - Icelandic Krona",
            "JMD (J$) - Jamaican dollar", "JOD (د.ا) - Jordanian dinar", "JPY (¥) - Yen", "KES (SH) - Kenyan shilling",
            "KGS (лв) - Kyrgyz Som", "KHR (៛) - Riel", "KMF (₣) - Comoro franc", "KRW (₩) - Won",
            "KWD (د.ك) - Kuwaiti dinar","KYD ($) - Cayman Islands dollar", "KZT (лв) - Tenge", "LAK (₭) - Kip",
            "LBP (LBP) - Lebanese pound", "LKR (₨) - Sri Lankan rupee", "LRD ($) - Liberian dollar", "LSL (M) - Loti",
            "LTL (Lt) - Lithuanian litus", "LVL (Ls) - Latvian lats", "LYD (ل.د) - Libyan dinar",
            "MAD (د.م) - Moroccan dirham", "MDL (L) - Moldovan leu", "MGA (Ar) - Malagasy Ariary",
            "MKD (ден) - Denar", "MMK (K) - Kyat", "MNT (₮) - Tugrik", "MOP (P) - Pataca", "MRO (UM) - Ouguiya",
            "MUR (₨) - Mauritian rupee", "MVR (Rf) - Rufiyaa", "MWK (MK) - Kwacha", "MXN ($) - Mexican peso",
            "MYR (RM) - Malaysian ringgit", "MZN (MT) - Metical", "NAD ($) - Namibian dollar", "NGN (₦) - Naira",
            "NIO (C$) - Cordoba Oro", "NOK (kr) - Norwegian krone", "NPR (₨) - Nepalese rupee", "NZD ($) - New Zealand dollar",
            "OMR (﷼) - Omani rial", "PAB (B/.) - Balboa", "PEN (S/.) - Nuevo Sol", "PGK (K) - Kina",
            "PHP (Php) - Philippine peso", "PKR (₨) - Pakistani rupee", "PLN (zł) - Zloty", "PYG (Gs) - Guarani",
            "QAR (﷼) - Qatari riyal", "RON (lei) - New Leu", "RSD (Дин.) - Serbian Dinar", "RUB (руб) - Russian rouble",
            "RWF (R₣) - Rwanda franc", "SAR (﷼) - Saudi riyal", "SBD ($) - Solomon Islands Dollar",
            "SCR (₨) - Seychelles rupee", "SDG (£) - Sudanese Pound", "SEK (kr) - Swedish Krona",
            "SGD ($) - Singapore dollar","SHP (£) - Saint Helena Pound", "SLL (Le) - Leone", "SOS (S) - Somali shilling",
            "SRD ($) - Surinam dollar", "STD (Db) - Dobra", "SVC ($) - El Salvador colon", "SYP (£) - Syrian pound",
            "SZL (E) - Lilangeni", "THB (฿) - Baht","TJS (SM) - Somoni", "TMM (m) - Manat","TND (TND) - Tunisian dinar",
            "TOP ($) - Pa\'anga", "TRY (TL) - Turkish Lira", "TTD (TT$) - Trinidad and Tobago dollar",
            "TWD (NT$) - Taiwan New Dollar", "TZS (Sh) - Tanzanian shilling", "UAH (₴) - Hryvnia",
            "UGX (UGX) - Ugandan shilling", "UYU ($U) - Uruguayo peso", "UZS (лв) - Uzbekistan sum",
            "VEF (Bs) - Bolivar Fuerte", "VND (₫) - Dong", "VUV (VT) - Vatu", "WST ($) - Samoan Tala",
            "XAF (Fr) - CFA Franc - BEAC","XCD ($) - Eastern Caribbean dollar", "XOF (CFA) - CFA franc - BCEAO",
            "XPF (₣) - Comptoirs Francais du Pacifique Francs", "YER (﷼) - Yemeni rial", "ZAR (R) - Rand",
            "ZMK (ZK) - Kwacha", "ZMW (ZK) - Kwacha", "ZWD (Z$) - Zimbabwean dollar",
            "USD ($) - U.S. dollar", "CAD ($) - Canadian dollar", "AED (AED) - UAE dirham","AFN (؋) - Afghani",
            "ALL (Lek) - Lek", "AMD (֏) - Armenian dram", "ANG (ƒ) - Netherlands Antillean Guilder",
            "AOA (Kz) - Kwanza", "ARS ($) - Argentinian peso", "AUD ($) - Australian dollar",
            "AWG (ƒ) - Aruban Guilder", "AZN (ман) - New Manat", "BAM (KM) - Convertible Marks",
            "BBD ($) - Barbados dollar", "BDT (৳) - Taka", "BGN (лв) - Lev", "BHD (BD) - Bahraini dinar",
            "BIF (FBu) - Burundi franc", "BMD ($) - Bermuda dollar", "BND ($) - Brunei dollar",
            "BOB ($b) - Boliviano", "BRL (R$) - Real", "BSD ($) - Bahamian dollar", "BTN (Nu.) - Ngultrum",
            "BWP (P) - Pula", "BYR (p.) - Belarussian rouble", "BZD (BZ$) - Belize dollar", "CDF (₣) - Franc congolais",
            "CHF (CHF) - Swiss franc", "CLP ($) - Chilean peso", "CNY (¥) - Ren-Min-Bi yuan","COP ($) - Colombian peso",
            "CRC (₡) - Costa Rican colon","CUP (₱) - Cuban peso", "CVE (Esc) - Cape Verde escudo", "CZK (Kč) - Czech koruna",
            "DJF (₣) - Djibouti franc", "DKK (kr) - Danish krone", "DOP (RD$) - Dominican peso", "DZD (د.ج) - Algerian dinar",
            "EEK (kr) - Estonian kroon", "EGP (E £) - Egyptian pound",  "ERN (Nfk) - Nakfa", "ETB (Br) - Ethiopian birr",
            "EUR (€) - Euro", "FJD ($) - Fiji dollar", "FKP (£) - Falkland Islands (Malvinas) Pound",
            "GBP (£) - Pound sterling", "GEL (ლ) - Lari", "GHS (GH\u00a2) - Ghana Cedi", "GIP (£) - Gibraltar pound",
            "GMD (D) - Dalasi", "GNF (₣) - Guinean franc", "GTQ (Q) - Quetzal", "GWP ($) - Guinean bissau Peso",
            "GYD ($) - Guyana dollar", "HKD ($) - Hong Kong dollar", "HNL (L) - Lempira", "HRK (kn) - Kuna",
            "HTG (G) - Haitian gourde", "HUF (Ft) - Forint", "IDR (Rp) - Rupiah","ILS (₪) - New Israeli sheqel",
            "INR (₹) - Indian rupee", "IQD (د.ع) - Iraqi dinar","IRR (﷼) - Iranian rial", "ISK (kr) - Icelandic Krona",
            "JMD (J$) - Jamaican dollar", "JOD (د.ا) - Jordanian dinar", "JPY (¥) - Yen", "KES (SH) - Kenyan shilling",
            "KGS (лв) - Kyrgyz Som", "KHR (៛) - Riel", "KMF (₣) - Comoro franc", "KRW (₩) - Won",
            "KWD (د.ك) - Kuwaiti dinar","KYD ($) - Cayman Islands dollar", "KZT (лв) - Tenge", "LAK (₭) - Kip",
            "LBP (LBP) - Lebanese pound", "LKR (₨) - Sri Lankan rupee", "LRD ($) - Liberian dollar", "LSL (M) - Loti",
            "LTL (Lt) - Lithuanian litus", "LVL (Ls) - Latvian lats", "LYD (ل.د) - Libyan dinar",
            "MAD (د.م) - Moroccan dirham", "MDL (L) - Moldovan leu", "MGA (Ar) - Malagasy Ariary",
            "MKD (ден) - Denar", "MMK (K) - Kyat", "MNT (₮) - Tugrik", "MOP (P) - Pataca", "MRO (UM) - Ouguiya",
            "MUR (₨) - Mauritian rupee", "MVR (Rf) - Rufiyaa", "MWK (MK) - Kwacha", "MXN ($) - Mexican peso",
            "MYR (RM) - Malaysian ringgit", "MZN (MT) - Metical", "NAD ($) - Namibian dollar", "NGN (₦) - Naira",
            "NIO (C$) - Cordoba Oro", "NOK (kr) - Norwegian krone", "NPR (₨) - Nepalese rupee", "NZD ($) - New Zealand dollar",
            "OMR (﷼) - Omani rial", "PAB (B/.) - Balboa", "PEN (S/.) - Nuevo Sol", "PGK (K) - Kina",
            "PHP (Php) - Philippine peso", "PKR (₨) - Pakistani rupee", "PLN (zł) - Zloty", "PYG (Gs) - Guarani",
            "QAR (﷼) - Qatari riyal", "RON (lei) - New Leu", "RSD (Дин.) - Serbian Dinar", "RUB (руб) - Russian rouble",
            "RWF (R₣) - Rwanda franc", "SAR (﷼) - Saudi riyal", "SBD ($) - Solomon Islands Dollar",
            "SCR (₨) - Seychelles rupee", "SDG (£) - Sudanese Pound", "SEK (kr) - Swedish Krona",
            "SGD ($) - Singapore dollar","SHP (£) - Saint Helena Pound", "SLL (Le) - Leone", "SOS (S) - Somali shilling",
            "SRD ($) - Surinam dollar", "STD (Db) - Dobra", "SVC ($) - El Salvador colon", "SYP (£) - Syrian pound",
            "SZL (E) - Lilangeni", "THB (฿) - Baht","TJS (SM) - Somoni", "TMM (m) - Manat","TND (TND) - Tunisian dinar",
            "TOP ($) - Pa\'anga", "TRY (TL) - Turkish Lira", "TTD (TT$) - Trinidad and Tobago dollar",
            "TWD (NT$) - Taiwan New Dollar", "TZS (Sh) - Tanzanian shilling", "UAH (₴) - Hryvnia",
            "UGX (UGX) - Ugandan shilling", "UYU ($U) - Uruguayo peso", "UZS (лв) - Uzbekistan sum",
            "VEF (Bs) - Bolivar Fuerte", "VND (₫) - Dong", "VUV (VT) - Vatu", "WST ($) - Samoan Tala",
            "XAF (Fr) - CFA Franc - BEAC","XCD ($) - Eastern Caribbean dollar", "XOF (CFA) - CFA franc - BCEAO",
            "XPF (₣) - Comptoirs Francais du Pacifique Francs", "YER (﷼) - Yemeni rial", "ZAR (R) - Rand",
            "ZMK (ZK) - Kwacha", "ZMW (ZK) - Kwacha", "ZWD (Z$) - Zimbabwean dollar",
            "USD ($) - U.S. dollar", "CAD ($) - Canadian dollar", "AED (AED) - UAE dirham","AFN (؋) - Afghani",
            "ALL (Lek) - Lek", "AMD (֏) - Armenian dram", "ANG (ƒ) - Netherlands Antillean Guilder",
            "AOA (Kz) - Kwanza", "ARS ($) - Argentinian peso", "AUD ($) - Australian dollar",
            "AWG (ƒ) - Aruban Guilder", "AZN (ман) - New Manat", "BAM (KM) - Convertible Marks",
            "BBD ($) - Barbados dollar", "BDT (৳) - Taka", "BGN (лв) - Lev", "BHD (BD) - Bahraini dinar",
            "BIF (FBu) - Burundi franc", "BMD ($) - Bermuda dollar", "BND ($) - Brunei dollar",
            "BOB ($b) - Boliviano", "BRL (R$) - Real", "BSD ($) - Bahamian dollar", "BTN (Nu.) - Ngultrum",
            "BWP (P) - Pula", "BYR (p.) - Belarussian rouble", "BZD (BZ$) - Belize dollar", "CDF (₣) - Franc congolais",
            "CHF (CHF) - Swiss franc", "CLP ($) - Chilean peso", "CNY (¥) - Ren-Min-Bi yuan","COP ($) - Colombian peso",
            "CRC (₡) - Costa Rican colon","CUP (₱) - Cuban peso", "CVE (Esc) - Cape Verde escudo", "CZK (Kč) - Czech koruna",
            "DJF (₣) - Djibouti franc", "DKK (kr) - Danish krone", "DOP (RD$) - Dominican peso", "DZD (د.ج) - Algerian dinar",
            "EEK (kr) - Estonian kroon", "EGP (E £) - Egyptian pound",  "ERN (Nfk) - Nakfa", "ETB (Br) - Ethiopian birr",
            "EUR (€) - Euro", "FJD ($) - Fiji dollar", "FKP (£) - Falkland Islands (Malvinas) Pound",
            "GBP (£) - Pound sterling", "GEL (ლ) - Lari", "GHS (GH\u00a2) - Ghana Cedi", "GIP (£) - Gibraltar pound",
            "GMD (D) - Dalasi", "GNF (₣) - Guinean franc", "GTQ (Q) - Quetzal", "GWP ($) - Guinean bissau Peso",
            "GYD ($) - Guyana dollar", "HKD ($) - Hong Kong dollar", "HNL (L) - Lempira", "HRK (kn) - Kuna",
            "HTG (G) - Haitian gourde", "HUF (Ft) - Forint", "IDR (Rp) - Rupiah","ILS (₪) - New Israeli sheqel",
            "INR (₹) - Indian rupee", "IQD (د.ع) - Iraqi dinar","IRR (﷼) - Iranian rial", "ISK (kr) - Icelandic Krona",
            "JMD (J$) - Jamaican dollar", "JOD (د.ا) - Jordanian dinar", "JPY (¥) - Yen", "KES (SH) - Kenyan shilling",
            "KGS (лв) - Kyrgyz Som", "KHR (៛) - Riel", "KMF (₣) - Comoro franc", "KRW (₩) - Won",
            "KWD (د.ك) - Kuwaiti dinar","KYD ($) - Cayman Islands dollar", "KZT (лв) - Tenge", "LAK (₭) - Kip",
            "LBP (LBP) - Lebanese pound", "LKR (₨) - Sri Lankan rupee", "LRD ($) - Liberian dollar", "LSL (M) - Loti",
            "LTL (Lt) - Lithuanian litus", "LVL (Ls) - Latvian lats", "LYD (ل.د) - Libyan dinar",
            "MAD (د.م) - Moroccan dirham", "MDL (L) - Moldovan leu", "MGA (Ar) - Malagasy Ariary",
            "MKD (ден) - Denar", "MMK (K) - Kyat", "MNT (₮) - Tugrik", "MOP (P) - Pataca", "MRO (UM) - Ouguiya",
            "MUR (₨) - Mauritian rupee", "MVR (Rf) - Rufiyaa", "MWK (MK) - Kwacha", "MXN ($) - Mexican peso",
            "MYR (RM) - Malaysian ringgit", "MZN (MT) - Metical", "NAD ($) - Namibian dollar", "NGN (₦) - Naira",
            "NIO (C$) - Cordoba Oro", "NOK (kr) - Norwegian krone", "NPR (₨) - Nepalese rupee", "NZD ($) - New Zealand dollar",
            "OMR (﷼) - Omani rial", "PAB (B/.) - Balboa", "PEN (S/.) - Nuevo Sol", "PGK (K) - Kina",
            "PHP (Php) - Philippine peso", "PKR (₨) - Pakistani rupee", "PLN (zł) - Zloty", "PYG (Gs) - Guarani",
            "QAR (﷼) - Qatari riyal", "RON (lei) - New Leu", "RSD (Дин.) - Serbian Dinar", "RUB (руб) - Russian rouble",
            "RWF (R₣) - Rwanda franc", "SAR (﷼) - Saudi riyal", "SBD ($) - Solomon Islands Dollar",
            "SCR (₨) - Seychelles rupee", "SDG (£) - Sudanese Pound", "SEK (kr) - Swedish Krona",
            "SGD ($) - Singapore dollar","SHP (£) - Saint Helena Pound", "SLL (Le) - Leone", "SOS (S) - Somali shilling",
            "SRD ($) - Surinam dollar", "STD (Db) - Dobra", "SVC ($) - El Salvador colon", "SYP (£) - Syrian pound",
            "SZL (E) - Lilangeni", "THB (฿) - Baht","TJS (SM) - Somoni", "TMM (m) - Manat","TND (TND) - Tunisian dinar",
            "TOP ($) - Pa\'anga", "TRY (TL) - Turkish Lira", "TTD (TT$) - Trinidad and Tobago dollar",
            "TWD (NT$) - Taiwan New Dollar", "TZS (Sh) - Tanzanian shilling", "UAH (₴) - Hryvnia",
            "UGX (UGX) - Ugandan shilling", "UYU ($U) - Uruguayo peso", "UZS (лв) - Uzbekistan sum",
            "VEF (Bs) - Bolivar Fuerte", "VND (₫) - Dong", "VUV (VT) - Vatu", "WST ($) - Samoan Tala",
            "XAF (Fr) - CFA Franc - BEAC","XCD ($) - Eastern Caribbean dollar", "XOF (CFA) - CFA franc - BCEAO",
            "XPF (₣) - Comptoirs Francais du Pacifique Francs", "YER (﷼) - Yemeni rial", "ZAR (R) - Rand",
            "ZMK (ZK) - Kwacha", "ZMW (ZK) - Kwacha", "ZWD (Z$) - Zimbabwean dollar", "Select Currency"
    };

    /**
     * Request codes passed to startActivityForResult and checked in onActivityResult.
     */
    int REQUEST_CAMERA = 0, SELECT_FILE = 1;

    /**
     * Runs only after every check in the submit handler has passed. The progress dialog shown here
     * is dismissed in both the success and the error callback.
     */
    private void updateCompanyDetails() {
        progressDialog.show();
        // The URL is Base_Url, then Api, then the endpoint from companyApi, posted as a form
        // through getParams.
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, AppUrl.Base_Url + AppUrl.Api + companyApi(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        // This local variable hides the error field, so the "empty" logo marker is
                        // not affected here.
                        String error = "";

                        JSONParserVolley jsonParserVolley = new JSONParserVolley(response);
                        JSONObject jsonObject = jsonParserVolley.JSONParseVolley();

                        try {
                            // Success is the string "false" in the "error" key. A missing key
                            // leaves error as "", which goes to the failure alert.
                            if (jsonObject.has("error")) {
                                error = jsonObject.getString("error");
                            }
                            if (error.equals("false")) {
                                String msg = jsonObject.getString("msg");
                                // The reply "Sorry ! Already added!" only shows a toast and
                                // returns to ManageCompany, and nothing is saved locally. Any
                                // other success message leads to saving the reply.
                                if (!msg.equals("Sorry ! Already added!")) {
                                    st_addCompId = jsonObject.getString("id");
                                    st_userId = jsonObject.getString("u_id");
                                    // An empty c_logo in the reply leaves cbyteLogo as
                                    // loadCompanyDetails set it.
                                    if (!jsonObject.getString("c_logo").isEmpty()) {
                                        cbyteLogo = Base64.decode(jsonObject.getString("c_logo"), Base64.DEFAULT);
                                    }
                                    st_addCgtId = jsonObject.getString("c_id");
                                    st_addCompName = jsonObject.getString("c_name");
                                    st_addCompAddrLine_1 = jsonObject.getString("c_addr_line_1");
                                    st_addCompAddrLine_2 = jsonObject.getString("c_addr_line_2");
                                    st_addCompAddrLocality = jsonObject.getString("c_addr_locality");
                                    st_addCompAddrCity = jsonObject.getString("c_addr_city");
                                    st_addCompAddrZipcode = jsonObject.getString("c_addr_zip");
                                    st_addCompAddrCountry = jsonObject.getString("c_addr_country");
                                    st_addCompAddrState = jsonObject.getString("c_addr_state");
                                    st_addCompEmailid = jsonObject.getString("c_email");
                                    st_addCompPhone = jsonObject.getString("c_phone");
                                    st_addCompMobile = jsonObject.getString("c_mobile");
                                    st_addCompWebsite = jsonObject.getString("c_website");
                                    st_selectedCurrency = jsonObject.getString("c_currency");
                                    // The id in the reply is parsed as an int. A non-numeric value
                                    // throws NumberFormatException, which the JSONException catch
                                    // below does not catch. The saved record holds the server's
                                    // values, not the form's.
                                    saveCompany(new CompanyItem(Integer.parseInt(st_addCompId),st_addCgtId, st_addCompName, st_addCompAddrLine_1,
                                            st_addCompAddrLine_2, st_addCompAddrLocality, st_addCompAddrCity,st_addCompAddrZipcode,
                                            st_addCompAddrCountry, st_addCompAddrState, st_addCompEmailid, st_addCompPhone, st_addCompMobile,
                                            st_addCompWebsite,cbyteLogo, st_selectedCurrency, st_userId,"0"));
                                    // ManageCompany is started without finishing this activity, so
                                    // this one stays on the back stack under it.
                                    Intent intent = new Intent(UpdateCompany.this, ManageCompany.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right); // animation
                                } else {
                                    Toast.makeText(getBaseContext(), msg, Toast.LENGTH_LONG).show();
                                    Intent intent = new Intent(UpdateCompany.this, ManageCompany.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right); // animation
                                }
                            } else {
                                // The server's "msg" is shown when present; otherwise the raw
                                // "error" value is shown. The dialog's Ok button only closes it.
                                String msg = "";
                                if (jsonObject.has("msg")) {
                                    msg = jsonObject.getString("msg");
                                } else {
                                    msg = error;
                                }
                                AlertDialog.Builder alert = new AlertDialog.Builder(UpdateCompany.this);
                                alert.setCancelable(false);
                                alert.setMessage(msg);
                                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                });
                                alert.create().show();
                            }
                        } catch (JSONException e) { e.printStackTrace();}
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Called for network failures, timeouts and HTTP error statuses. It shows
                        // the generic R.string.conn_data message, and the form stays as it was so
                        // the user can submit again.
                        progressDialog.dismiss();
                        AlertDialog.Builder alert = new AlertDialog.Builder(UpdateCompany.this);
                        alert.setCancelable(false);
                        alert.setMessage(R.string.conn_data);
                        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });
                        alert.create().show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("id", String.valueOf(id));
                params.put("u_id", stUserId);
                params.put("c_id", st_addCompId);
                params.put("c_name", st_addCompName);
                params.put("c_addr_line_1", st_addCompAddrLine_1);
                params.put("c_addr_line_2", st_addCompAddrLine_2);
                params.put("c_addr_locality", st_addCompAddrLocality);
                params.put("c_addr_city", st_addCompAddrCity);
                params.put("c_addr_zip", st_addCompAddrZipcode);
                params.put("c_addr_country", st_addCompAddrCountry);
                params.put("c_addr_state", st_addCompAddrState);
                params.put("c_email", st_addCompEmailid);
                params.put("c_phone", st_addCompPhone);
                params.put("c_mobile", st_addCompMobile);
                params.put("c_website", st_addCompWebsite);
                params.put("c_currency", st_selectedCurrency);
                // The new or re-encoded logo as Base64 PNG text, or "" when there is no logo.
                params.put("c_logo", st_clogo);
                return params;
            }
        };
        // Each attempt gets a 50000 ms timeout. retry rethrows the error it is given, so a failed
        // attempt is not sent again and goes straight to the error listener.
        jsonObjectRequest.setRetryPolicy(new RetryPolicy() {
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
        // Created once and reused for later submits. onDestroy stops it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        // Adding request to request queue
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * The endpoint the form is posted to. AddCompany posts to the register endpoint.
     */
    String companyApi() {
        // Appended after AppUrl.Base_Url and AppUrl.Api in updateCompanyDetails.
        return AppUrl.Update_Comapny_Api;
    }

    /**
     * Writes the server's echo into the local database; the echoed id is the row to update.
     * AddCompany inserts it instead.
     */
    void saveCompany(CompanyItem item) {
        invoiceDb.updateCompany(item, item.getId());
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private byte[] companyLogoConverInByte(Bitmap imageBitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        imageBitmap.compress(Bitmap.CompressFormat.PNG, 0 /* ignored for PNG */, bos);
        return bos.toByteArray();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button opens ManageCompany with the slide transition. The item is then also
        // passed to the superclass.
        if (item.getItemId() == android.R.id.home){
            Intent intent = new Intent(getBaseContext(), ManageCompany.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right); // animation
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatcher threads when the activity is destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back opens ManageCompany with the slide transition instead of calling super, so this
        // activity is not finished by the back key.
        Intent intent = new Intent(getBaseContext(), ManageCompany.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right); // animation

    }
}
