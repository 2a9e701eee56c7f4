/*
 * Shows an edit form for one product, filled from a serialized product passed in the launching
 * intent or, when none is passed, from values cached in the "PrefProductDetails" preferences by an
 * earlier launch. On submit the four trimmed fields are checked for blanks in order, and only when
 * all are filled is a form POST sent carrying the cached product id and company id plus the edited
 * fields. A successful reply's echoed fields are written to the local database before
 * ManageProduct is started; failures show a dialog or snackbar. Back and the home button also
 * start ManageProduct.
 */
package com.talvaza.invoice.productmgmt.activity;

import com.talvaza.invoice.helper.AppUrl;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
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
import com.talvaza.invoice.database.InvoiceDb;
import com.talvaza.invoice.other.JSONParserVolley;
import com.talvaza.invoice.productmgmt.adapter.ProductItem;

import dmax.dialog.SpotsDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateProduct extends AppCompatActivity{

    Button submitProduct;
    EditText addProductName,addProductDescription,addProductQuantity,addProductPrice;
    ProductItem productItem;
    InvoiceDb invoiceDb;
    SpotsDialog progressDialog;
    RelativeLayout relAddProduct;
    RequestQueue requestQueue;

    /**
     * Identify the record being edited; read from preferences at creation, sent unchanged in the
     * request, and overwritten from the server reply on success.
     */
    Integer productId;
    /**
     * Values loaded at creation only to prefill the form; the request never reads them.
     */
    String stCompanyId, stProductName, stProductDescription, stProductQuantity, stProductPrice;
    /**
     * Trimmed form values captured on each submit; getParams reads them when the request body is
     * built, and the success handler replaces them with the reply's values.
     */
    String st_addProductName, st_addProductDescription, st_addProductQuantity, st_addProductPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_update_product);
        getSupportActionBar().setTitle("Update Product Details");

        progressDialog=new SpotsDialog(this,R.style.Custom);

        invoiceDb = new InvoiceDb(this);

        relAddProduct=(RelativeLayout)findViewById(R.id.rel_add_product);
        submitProduct=(Button)findViewById(R.id.submit_product);
        addProductName=(EditText)findViewById(R.id.add_product_name);
        addProductDescription=(EditText)findViewById(R.id.add_product_desc);
        addProductQuantity=(EditText)findViewById(R.id.add_product_quantity);
        addProductPrice=(EditText)findViewById(R.id.add_product_price);

        // Private preferences that outlive this activity, so a later launch without an extra still
        // finds the last product.
        SharedPreferences preferences= getSharedPreferences("PrefProductDetails",Context.MODE_PRIVATE);

        // Store the passed product so the form can be refilled when reopened without extras
        Intent i = getIntent();
        productItem = (ProductItem) i.getSerializableExtra("ProductDetails");
        // With no extra nothing is written, and the reads below return whatever an earlier launch
        // stored.
        if(productItem != null){
            SharedPreferences.Editor editor=preferences.edit();
            editor.putInt("ProductId", productItem.getId());
            editor.putString("CompanyId", productItem.getCompanyId());
            editor.putString("ProductName", productItem.getProductName());
            editor.putString("ProductDescription", productItem.getProductDescription());
            editor.putString("ProductQuantity", productItem.getProductQuantity());
            editor.putString("ProductPrice", productItem.getProductPrice());
            editor.apply();
        }

        // Defaults apply when nothing was ever stored: a first launch without an extra gives an
        // empty form and sends id "0" with an empty company id.
        productId =preferences.getInt("ProductId",0);
        stCompanyId =preferences.getString("CompanyId","");
        stProductName =preferences.getString("ProductName","");
        stProductDescription =preferences.getString("ProductDescription","");
        stProductQuantity =preferences.getString("ProductQuantity","");
        stProductPrice =preferences.getString("ProductPrice","");

        addProductName.setText(stProductName);
        addProductDescription.setText(stProductDescription);
        addProductQuantity.setText(stProductQuantity);
        addProductPrice.setText(stProductPrice);

        submitProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming makes a field of only spaces count as blank in the checks below.
                st_addProductName = addProductName.getText().toString().trim();
                st_addProductDescription = addProductDescription.getText().toString().trim();
                st_addProductQuantity = addProductQuantity.getText().toString().trim();
                st_addProductPrice = addProductPrice.getText().toString().trim();

                // Only the first blank field in name, description, quantity, price order is
                // reported; for example, a filled name with a blank description shows only the
                // description message, focuses that field, and sends nothing.
                if(st_addProductName.equals("")){
                    Snackbar.make(relAddProduct, "Product Name Field is Blank.", Snackbar.LENGTH_LONG).show();
                    addProductName.requestFocus();
                }else if(st_addProductDescription.equals("")){
                    Snackbar.make(relAddProduct, "Product Description Field is Blank.", Snackbar.LENGTH_LONG).show();
                    addProductDescription.requestFocus();
                }else if(st_addProductQuantity.equals("")){
                    Snackbar.make(relAddProduct, "Product Quantity Field is Blank.", Snackbar.LENGTH_LONG).show();
                    addProductQuantity.requestFocus();
                }else if(st_addProductPrice.equals("")){
                    Snackbar.make(relAddProduct, "Product Price is Blank.", Snackbar.LENGTH_LONG).show();
                    addProductPrice.requestFocus();
                }else{
                    updateProductDetails();
                }
            }
        });
    }

    /**
     * The spinner shown here is dismissed at the top of both the success and error listeners.
     */
    private void updateProductDetails() {
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppUrl.Base_Url + AppUrl.Api + AppUrl.Update_Product_Api, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();

                JSONObject jsonObject = new JSONParserVolley(response).JSONParseVolley();
                try {
                    // A reply without an "error" key keeps the empty string, so it falls into the
                    // failure branch rather than the success branch.
                    String error="";
                    if(jsonObject.has("error")){
                        error=jsonObject.getString("error");
                    }
                    if(error.equals("false")){
                        String msg=jsonObject.getString("msg");
                        // This message counts as a handled outcome: it is toasted and the list is
                        // reopened without touching the local database.
                        if(!msg.equals("Sorry ! Already added!")){
                            productId = Integer.valueOf(jsonObject.getString("id"));
                            stCompanyId = jsonObject.getString("c_id");
                            st_addProductName = jsonObject.getString("p_name");
                            st_addProductDescription = jsonObject.getString("p_description");
                            st_addProductQuantity = jsonObject.getString("p_quantity");
                            st_addProductPrice = jsonObject.getString("p_price");

                            // The local row gets the server's echoed values rather than the typed
                            // ones, keyed by the id from the reply.
                            invoiceDb.updateProduct(new ProductItem(productId, stCompanyId, st_addProductName, st_addProductDescription, st_addProductQuantity, st_addProductPrice, "0"), productId);

                            // ManageProduct is started as a new screen; this activity is not
                            // finished here.
                            Intent intent = new Intent(UpdateProduct.this, ManageProduct.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        }else {
                            Toast.makeText(getBaseContext(), msg, Toast.LENGTH_LONG).show();

                            Intent i = new Intent(UpdateProduct.this, ManageProduct.class);
                            startActivity(i);
                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        }
                    }else{
                        // Prefer the server's "msg"; otherwise show the raw "error" value, which
                        // may be empty.
                        String msg="";
                        if(jsonObject.has("msg")){
                            msg=jsonObject.getString("msg");
                        }else {
                            msg=error;
                        }
                        // Non-cancelable dialog whose Ok button only closes it, leaving the form
                        // filled so the user can resubmit.
                        AlertDialog.Builder builder = new AlertDialog.Builder(UpdateProduct.this);
                        builder.setCancelable(false);
                        builder.setMessage(msg);
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface arg0, int arg1) {

                            }
                        });
                        builder.create().show();
                    }
                } catch (JSONException e) {
                    // Reached when an expected key is absent, for example "msg" or "id" missing
                    // from a reply whose error is "false".
                    e.printStackTrace();
                    Snackbar.make(relAddProduct, "Unable to update product details. Please try again.", Snackbar.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failure; the user stays on the form and sees the conn_data
                // string.
                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(UpdateProduct.this);
                builder.setCancelable(false);
                builder.setMessage(R.string.conn_data);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                });
                builder.create().show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Keys match the names parsed from the reply above; productId is sent as its
                // decimal string, e.g. 12 becomes "12".
                params.put("id", String.valueOf(productId));
                params.put("c_id", stCompanyId);
                params.put("p_name", st_addProductName);
                params.put("p_description", st_addProductDescription);
                params.put("p_quantity", st_addProductQuantity);
                params.put("p_price", st_addProductPrice);
                return params;
            }
        };
        // One queue per activity, created on the first submit and reused for later ones; onDestroy
        // stops it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            // Stopping the queue halts its dispatchers so no further responses are delivered to
            // this destroyed activity.
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow starts ManageProduct and then still falls through to the default
                // handling, returning its result.
                Intent attend_report=new Intent(getBaseContext(), ManageProduct.class);
                startActivity(attend_report);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The default back behaviour is not invoked, so back always launches ManageProduct with
        // the slide animation instead.
        Intent intent=new Intent(getBaseContext(), ManageProduct.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
