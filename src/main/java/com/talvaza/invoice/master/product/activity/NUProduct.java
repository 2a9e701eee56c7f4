/*
 * Shows one form for creating a product or, when started with a "pId" extra, editing it. In edit
 * mode onCreate pre-fills the fields from the local database. On submit, the click handler copies
 * the trimmed inputs into fields, and submitProduct posts them to the register or update endpoint,
 * chosen by whether productId is empty. A successful reply is written into the local database
 * using the values the server returned, and the screen returns to MProduct; a refused reply shows
 * the server's message. productId, companyId and userMuId are set once in onCreate and shared by
 * the request builder and the response handler.
 */
package com.talvaza.invoice.master.product.activity;

import com.talvaza.invoice.helper.AppUrl;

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
import android.widget.RelativeLayout;

import com.talvaza.invoice.R;

import android.support.v7.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import database.DatabaseHelper;

import util.ActivityTitleHelper;
import util.ToastHelper;

import product.Product;

import com.talvaza.invoice.other.JSONParserVolley;

// New / Update Product

public class NUProduct extends AppCompatActivity {

    DatabaseHelper dbHelper;
    /**
     * productId stays "" in create mode, and that empty string is the single test used for the
     * title, form fill, endpoint, "id" parameter and add-versus-update choice. The product* values
     * are filled only by the submit click, just before submitProduct reads them.
     */
    String companyId = "", userMuId = "", pageTitle = "", productCode, productId = "", productName = "", productDescription = "", productQuantity = "", productPrice = "";
    Button submitButton;
    ProgressBar progressBar;
    EditText codeInput, nameInput, descriptionInput, quantityInput, priceInput;
    RequestQueue requestQueue;

    /* Page Back Button Click */
    @Override
    public void onBackPressed() {
        // Back starts MProduct as a new activity rather than closing this one, so its onCreate
        // reloads the list from the database.
        startActivity(new Intent(getBaseContext(), MProduct.class));
        overridePendingTransition(R.anim.right_out, R.anim.right_in);
    }

    /* Hide Keyboard */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        // With no focused view there is no window token to hide from, so nothing happens.
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /* Fill Product Form */
    private void fillForm(String pId) {
        String code = "", name = "", description = "", quantity = "", price = "";
        // Only the first row is used, since the loop breaks after one pass. A null column leaves
        // "" in place, so each column is read once to test it and again to take the value.
        Cursor cursor = dbHelper.getProductCursor(pId);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                if (cursor.getString(cursor.getColumnIndex("p_code")) != null) {
                    code = cursor.getString(cursor.getColumnIndex("p_code"));
                }
                if (cursor.getString(cursor.getColumnIndex("p_name")) != null) {
                    name = cursor.getString(cursor.getColumnIndex("p_name"));
                }
                if (cursor.getString(cursor.getColumnIndex("p_description")) != null) {
                    description = cursor.getString(cursor.getColumnIndex("p_description"));
                }
                if (cursor.getString(cursor.getColumnIndex("p_quantity")) != null) {
                    quantity = cursor.getString(cursor.getColumnIndex("p_quantity"));
                }
                if (cursor.getString(cursor.getColumnIndex("p_price")) != null) {
                    price = cursor.getString(cursor.getColumnIndex("p_price"));
                }
                break;
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        // Empty values leave the field untouched; each filled field gets its cursor moved to the
        // end of the text.
        if (!code.equals("")) {
            codeInput.setText(code);
            codeInput.setSelection(codeInput.getText().length());
        }
        if (!name.equals("")) {
            nameInput.setText(name);
            nameInput.setSelection(nameInput.getText().length());
        }
        if (!description.equals("")) {
            descriptionInput.setText(description);
            descriptionInput.setSelection(descriptionInput.getText().length());
        }
        if (!quantity.equals("")) {
            quantityInput.setText(quantity);
            quantityInput.setSelection(quantityInput.getText().length());
        }
        if (!price.equals("")) {
            priceInput.setText(price);
            priceInput.setSelection(priceInput.getText().length());
        }
    }

    /* Save Product To Server */
    private void submitProduct() {
        // The button is hidden while the request is in flight so it can't be pressed again; both
        // the success and error listeners restore it.
        submitButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // An empty productId picks the register endpoint; any other value picks update.
        String URL = productId.equals("") ? AppUrl.Base_Url + AppUrl.Api + AppUrl.Register_Product_Api : AppUrl.Base_Url + AppUrl.Api + AppUrl.Update_Product_Api;
        Request<String> request = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                submitButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                JSONParserVolley jr = new JSONParserVolley(response);
                JSONObject jsonObject = jr.JSONParseVolley();
                try {
                    // The server signals success with the string "false" under "error"; a missing
                    // key or any other value falls through to the message toast.
                    if (jsonObject.has("error") && jsonObject.getString("error").equals("false")) {
                        String muId = jsonObject.getString("mu_id");
                        String cId = jsonObject.getString("c_id");
                        String id = jsonObject.getString("id");
                        String pCode = jsonObject.getString("p_code");
                        String pName = jsonObject.getString("p_name");
                        String pDescription = jsonObject.getString("p_description");
                        String pQuantity = jsonObject.getString("p_quantity");
                        String pPrice = jsonObject.getString("p_price");
                        // The local row is written from the server's reply, not from the form, so
                        // the list shows the id and values the server stored. In create mode the
                        // server's new id becomes the local row's id.
                        if (productId.equals("")) {
                            dbHelper.addProduct(new Product(muId, cId, id, pCode, pName, pDescription, pQuantity, pPrice));
                        } else {
                            dbHelper.updateProduct(new Product(muId, cId, id, pCode, pName, pDescription, pQuantity, pPrice), id);
                        }

                        Intent intent = new Intent(NUProduct.this, MProduct.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_out, R.anim.right_in);
                    } else {
                        // If the reply also lacks "msg", getString throws and the catch below only
                        // prints the trace; the button is already visible again by then.
                        ToastHelper.makeToast(NUProduct.this, jsonObject.getString("msg"), ToastHelper.DEFAULT_DURATION, 3).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error no message is shown; only the button and spinner are
                // restored.
                submitButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> pram = new HashMap<>();
                // The update endpoint gets the product's id, while a new product is sent without
                // one. All other fields go in both modes, empty strings included, since only the
                // name is checked.
                if (!productId.equals("")) {
                    pram.put("id", productId);
                }
                pram.put("mu_id", userMuId);
                pram.put("c_id", companyId);
                pram.put("p_code", productCode);
                pram.put("p_name", productName);
                pram.put("p_description", productDescription);
                pram.put("p_quantity", productQuantity);
                pram.put("p_price", productPrice);
                return pram;
            }
        };
        //Set Time Out
        RetryPolicy policy = new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                // Each attempt waits up to 50000 ms.
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                // retry rethrows at once, so the first failure or timeout ends the request and
                // reaches the error listener; no second attempt is made.
                throw error;
            }
        };
        request.setRetryPolicy(policy);
        //Set String Request
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            // Stops the queue's dispatchers so requests still waiting are not processed after the
            // screen is destroyed.
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /* Page Create */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_new_update_product);

        pageTitle = getString(R.string.pro_n_product);
        //Get Page Intent
        if (getIntent().getExtras() != null) {
            // A "pId" extra switches to edit mode and the update title; extras without it keep
            // create mode.
            if (getIntent().getStringExtra("pId") != null) {
                productId = getIntent().getStringExtra("pId");
                pageTitle = getString(R.string.pro_u_product);
            }
        }

        //Page Style
        getSupportActionBar().setTitle(pageTitle);
        ActivityTitleHelper.applyTitleFont(
                this,
                pageTitle,
                textView -> textView.setTypeface(
                        Typeface.createFromAsset(getAssets(), "fonts/app_font.otf")
                )
        );

        dbHelper = new DatabaseHelper(this);

        //Get Company
        SharedPreferences sp_Company = getSharedPreferences("SelectedCompany", MODE_PRIVATE);
        // Missing preferences yield "", and these values are sent to the server as they are.
        companyId = sp_Company.getString("companyId", "");
        SharedPreferences sp_User = getSharedPreferences("App_Session", MODE_PRIVATE);
        userMuId = sp_User.getString("user_MUId", "");

        //Find Control
        RelativeLayout rel_Main = findViewById(R.id.rel_main);
        submitButton = findViewById(R.id.btn_submit);
        progressBar = findViewById(R.id.pbar_submit);
        codeInput = findViewById(R.id.et_code);
        nameInput = findViewById(R.id.et_name);
        descriptionInput = findViewById(R.id.et_description);
        quantityInput = findViewById(R.id.et_quantity);
        priceInput = findViewById(R.id.et_price);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                productCode = codeInput.getText().toString().trim();
                productName = nameInput.getText().toString().trim();
                productDescription = descriptionInput.getText().toString().trim();
                productQuantity = quantityInput.getText().toString().trim();
                productPrice = priceInput.getText().toString().trim();
                // Only the name is required; an empty name focuses that field and nothing is sent.
                if (productName.equals("")) {
                    ToastHelper.makeToast(NUProduct.this, getString(R.string.pro_prd_fn_blank), ToastHelper.DEFAULT_DURATION, 3).show();
                    nameInput.requestFocus();
                } else {
                    hideKeyboard();
                    submitProduct();
                }
            }
        });

        //Fill Form
        if (!productId.equals("")) {
            // Runs after the views are found, since fillForm writes into them.
            fillForm(productId);
        }
    }

    /* Menu Item Click Event */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Menu Back Click
        if (item.getItemId() == android.R.id.home) {
            // Home goes to MProduct the same way as back, then still falls through to the
            // superclass handler.
            startActivity(new Intent(getBaseContext(), MProduct.class));
            overridePendingTransition(R.anim.right_out, R.anim.right_in);
        }
        return super.onOptionsItemSelected(item);
    }
}
