/*
 * Collects a new product's name, description, quantity and price for the company id saved in the
 * "SelectedCompany" preferences, and registers the product first on the server and then in the
 * local database. A submit click checks that every field is filled and looks in the local
 * inv_manage_product table for the same name under that company. Only when no such row exists does
 * it call addProductDetails, which posts the fields with Volley. On a successful reply the
 * server's copy of the product is stored through InvoiceDb and ManageProduct is opened. The name
 * field also works as a search box whose suggestions come from getItemsFromDb, and picking a
 * suggestion fills all four fields from the stored row.
 */
package com.talvaza.invoice.productmgmt.activity;

import com.talvaza.invoice.helper.AppUrl;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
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
import com.talvaza.invoice.database.InvoiceDb;
import com.talvaza.invoice.other.JSONParserVolley;
import com.talvaza.invoice.productmgmt.adapter.ProductItem;

import dmax.dialog.SpotsDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddProduct extends AppCompatActivity {
    InvoiceDb invoiceDb;
    /**
     * Holds the last result of getItemsFromDb and is replaced on each search.
     */
    List<ProductItem> products;

    RelativeLayout relAddProduct;
    Button submitProduct;
    EditText addProductDescription,addProductQuantity,addProductPrice;
    AutoCompleteTextView addProductName;


    /**
     * Trimmed field values captured at submit time; getParams reads them when the request body is
     * built, and a successful response overwrites them with the server's values.
     */
    String st_addProductName,st_addProductDescription,st_addProductQuantity,st_addProductPrice;
    SpotsDialog progressDialog;

    /**
     * stCompanyId starts as the saved company id, or empty when none is saved, and is overwritten
     * by the c_id the server returns; stProductId holds the id the server assigns.
     */
    String stCompanyId,stProductId;
    /**
     * Suggestion names shown through myAdapter, rebuilt on every change of the name text.
     */
    public String[] item;
    public ArrayAdapter<String> myAdapter;
    /**
     * Created on the first submit and reused for later ones; stopped in onDestroy.
     */
    RequestQueue requestQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_add_product);

        getSupportActionBar().setTitle("Add Product Details");

        // An empty string here flows into both the duplicate query and the request parameters.
        SharedPreferences sharedPref = getSharedPreferences("SelectedCompany", Context.MODE_PRIVATE);
        stCompanyId = sharedPref.getString("companyId", "");

        progressDialog = new SpotsDialog(this,R.style.Custom);

        invoiceDb = new InvoiceDb(this);

        relAddProduct = (RelativeLayout) findViewById(R.id.rel_add_product);

        submitProduct = (Button) findViewById(R.id.submit_product);

        addProductName = (AutoCompleteTextView) findViewById(R.id.add_product_name);
        addProductDescription = (EditText) findViewById(R.id.add_product_desc);
        addProductQuantity = (EditText) findViewById(R.id.add_product_quantity);
        addProductPrice = (EditText) findViewById(R.id.add_product_price);

        submitProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four values are trimmed, so input made only of spaces counts as blank below.
                st_addProductName = addProductName.getText().toString().trim();
                st_addProductDescription = addProductDescription.getText().toString().trim();
                st_addProductQuantity = addProductQuantity.getText().toString().trim();
                st_addProductPrice = addProductPrice.getText().toString().trim();

                // Fields are checked in screen order and only the first blank one is reported and
                // focused, so one click shows at most one message.
                if(st_addProductName.equals("")){
                    Snackbar.make(relAddProduct, "Product Name Field is Blank.", Snackbar.LENGTH_LONG).show();
                    addProductName.requestFocus();
                }else if(st_addProductDescription.equals("")){
                    Snackbar.make(relAddProduct, "Product Description Field is Blank.", Snackbar.LENGTH_LONG).show();
                    addProductDescription.requestFocus();
                }
                else if(st_addProductQuantity.equals("")){
                    Snackbar.make(relAddProduct, "Product Quantity Field is Blank.", Snackbar.LENGTH_LONG).show();
                    addProductQuantity.requestFocus();
                }else if(st_addProductPrice.equals("")){
                    Snackbar.make(relAddProduct, "Product Price is Blank.", Snackbar.LENGTH_LONG).show();
                    addProductPrice.requestFocus();
                }else {
                    // The duplicate test only looks at rows already stored on this device for the
                    // same name and company, and the server is contacted only when none exist.
                    SQLiteDatabase db = invoiceDb.getWritableDatabase();
                    String selectQuery = "SELECT * FROM inv_manage_product WHERE p_name = ? AND com_id = ?";
                    Cursor cursor = db.rawQuery(selectQuery, new String[]{st_addProductName, stCompanyId});
                    boolean exists = cursor.getCount() > 0;
                    cursor.close();
                    if (exists) {
                        Snackbar.make(relAddProduct, "This name of product already added!", Snackbar.LENGTH_LONG).show();
                    } else {
                        // The st_ fields are already filled at this point, and the request's
                        // getParams reads them.
                        addProductDetails();
                    }
                }
            }
        });

        addProductName.setAnimation(null);
        // A threshold of 1 lets suggestions appear after the first typed character.
        addProductName.setThreshold(1);
        addProductName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Each text change queries the database again and installs a new adapter built
                    // from the matches; with no match the array is empty and the dropdown has
                    // nothing to show.
                    item = getItemsFromDb(s.toString().trim());
                    myAdapter = new ArrayAdapter<String>(AddProduct.this,R.layout.search_text,item);
                    addProductName.setAdapter(myAdapter);
                } catch(NullPointerException e ) {
                    e.printStackTrace();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // Opens the dropdown after every edit, including edits made by setText in the item
                // click handler.
                addProductName.showDropDown();
            }
        });

        addProductName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field reopens the suggestions without typing.
                addProductName.showDropDown();
            }
        });

        // Click on item at auto complete text view to set into the text view automatic data
        addProductName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //get selected product name
                String itemTitle = adapterView.getItemAtPosition(i).toString().trim();

                // The lookup uses the name alone; if several rows come back, the loop leaves the
                // fields holding the last row's values.
                Cursor c = invoiceDb.getSingleProductDetails(itemTitle);
                if (c != null) {
                    while (c.moveToNext()) {
                        // Writing pName back into the name field below fires the TextWatcher
                        // again, which reruns the search with the chosen name.
                        String pName = c.getString(c.getColumnIndex("p_name"));
                        String pDes = c.getString(c.getColumnIndex("p_description"));
                        String pQuan = c.getString(c.getColumnIndex("p_quantity"));
                        String pRate = c.getString(c.getColumnIndex("p_price"));

                        //Display ui for product details
                        addProductName.setText(pName);
                        addProductDescription.setText(pDes);
                        addProductQuantity.setText(pQuan);
                        addProductPrice.setText(pRate);
                    }
                    c.close();
                }
            }
        });

    }

    private void addProductDetails() {
        // The dialog stays up until one of the two listeners dismisses it, so each outcome path
        // calls dismiss first.
        progressDialog.show();
        // The endpoint is the three AppUrl parts joined in this order.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppUrl.Base_Url + AppUrl.Api + AppUrl.Register_Product_Api,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        JSONParserVolley jsonParser = new JSONParserVolley(response);
                        JSONObject jobj = jsonParser.JSONParseVolley();
                        try {
                            // error defaults to empty, so a reply without an "error" key is
                            // treated as a failure and goes to the dialog branch; only the exact
                            // string "false" counts as success.
                            String error = "";
                            if (jobj.has("error")) {
                                error = jobj.getString("error");
                            }
                            if (error.equals("false")) {
                                String status = jobj.getString("msg");
                                // A success reply with this exact msg means the server already has
                                // the product; nothing is stored locally and the user is sent back
                                // to ManageProduct.
                                if (status.equals("Sorry ! Already added!")) {
                                    Toast.makeText(getBaseContext(), status, Toast.LENGTH_LONG).show();

                                    Intent intent = new Intent(AddProduct.this, ManageProduct.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                } else {
                                    // The stored row is built from the values the server echoes
                                    // back rather than the typed ones, and id must parse as an int
                                    // for ProductItem.
                                    stProductId = jobj.getString("id");
                                    stCompanyId = jobj.getString("c_id");
                                    st_addProductName = jobj.getString("p_name");
                                    st_addProductDescription = jobj.getString("p_description");
                                    st_addProductQuantity = jobj.getString("p_quantity");
                                    st_addProductPrice = jobj.getString("p_price");

                                    //Add data into data base
                                    invoiceDb.addProduct(new ProductItem(Integer.parseInt(stProductId),
                                            stCompanyId,
                                            st_addProductName,
                                            st_addProductDescription,
                                            st_addProductQuantity,
                                            st_addProductPrice,
                                            "0"));

                                    // Reached only after the local insert, so ManageProduct opens
                                    // with the new row already in the database.
                                    Intent intent = new Intent(AddProduct.this, ManageProduct.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                }
                            } else {
                                // The server's msg replaces the error text when present; otherwise
                                // the dialog shows the raw error value, which may be empty.
                                if (jobj.has("msg")) {
                                    error = jobj.getString("msg");
                                }
                                AlertDialog.Builder builder = new AlertDialog.Builder(AddProduct.this);
                                // The dialog can't be cancelled, so the user must press Ok; Ok
                                // does nothing else and leaves the entered data in place for
                                // another try.
                                builder.setCancelable(false);
                                builder.setMessage(error);
                                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                    }
                                });
                                builder.create().show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, such as no connection or a non-success HTTP status, shows
                // the generic conn_data message.
                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(AddProduct.this);
                builder.setCancelable(false);
                builder.setMessage(R.string.conn_data);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {}
                });
                builder.create().show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when it encodes the form body, so it sends the values captured
                // at the last submit click.
                Map<String,String> params=new HashMap<String, String>();
                params.put("c_id",stCompanyId);
                params.put("p_name",st_addProductName);
                params.put("p_description",st_addProductDescription);
                params.put("p_quantity",st_addProductQuantity);
                params.put("p_price",st_addProductPrice);
                return params;
            }
        };

        // Creating the queue only once keeps one queue for this activity across repeated submits.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(stringRequest);
    }

    private void clearAllFieldOfProduct() {
        addProductName.getText().clear();
        addProductDescription.getText().clear();
        addProductQuantity.getText().clear();
        addProductPrice.getText().clear();
    }

    // Returns the names of products matching the search term for the auto complete text view
    public String[] getItemsFromDb(String searchTerm) {

        //add items on the array dynamically
        products = invoiceDb.searchProduct(searchTerm,stCompanyId);
        // Example: if searchProduct returns two products named " Pen " and "Pencil", the result is
        // {"Pen", "Pencil"}, in the order searchProduct gave them.
        int rowCount = products.size();

        // This local array shadows the item field; onTextChanged assigns the returned array to the
        // field.
        String[] item = new String[rowCount];

        int x = 0;
        for (ProductItem record : products) {
            item[x] = record.getProductName().trim();
            x++;
        }
        return item;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home starts a new ManageProduct with slide animations instead of finishing, and the call
        // still falls through to super.
        if(item.getItemId() == android.R.id.home){
            Intent intent = new Intent(getBaseContext(), ManageProduct.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue keeps queued requests from being dispatched after the activity is
        // gone.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so this activity is not finished; Back opens a new ManageProduct on
        // top of it.
        Intent intent = new Intent(getBaseContext(), ManageProduct.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
