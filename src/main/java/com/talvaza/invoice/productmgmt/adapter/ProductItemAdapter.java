/*
 * Binds a list of products to rows that show the name and, when present, the description, each
 * with an action button opening a popup below it with edit and delete choices. Edit sends the
 * product to UpdateProduct as a serializable extra through startActivityForResult with the row
 * position as request code; delete POSTs the table name and id and, once the server agrees,
 * removes the local row and starts ManageProduct. The context must be an Activity because binding
 * casts it. Activity, spinner, database helper and selected item are fields reset on each bind or
 * popup, and all adapters share one static request queue.
 */
package com.talvaza.invoice.productmgmt.adapter;

import com.talvaza.invoice.helper.AppUrl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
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
import com.talvaza.invoice.productmgmt.activity.ManageProduct;
import com.talvaza.invoice.productmgmt.activity.UpdateProduct;

import dmax.dialog.SpotsDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductItemAdapter extends RecyclerView.Adapter<ProductItemAdapter.MyViewHolder> {

    private Context mContext;
    private List<ProductItem> productItemList;
    /**
     * Reassigned on every bind, so deleteDetails uses the spinner and helper created by the most
     * recent bind.
     */
    Activity activity;
    SpotsDialog progressDialog;
    InvoiceDb invoiceDb;
    /**
     * Item of the most recently opened popup; the edit and delete handlers read it when clicked,
     * not when the popup is built.
     */
    ProductItem rowItem_2;
    /**
     * Static, so every adapter instance shares it; created from the application context so it
     * keeps no activity alive.
     */
    private static RequestQueue requestQueue;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView productLine_1, productLine_2;
        public ImageButton actionProduct;

        public MyViewHolder(View view) {
            super(view);
            productLine_1 = (TextView) view.findViewById(R.id.product_line_1);
            productLine_2 = (TextView) view.findViewById(R.id.product_line_2);
            actionProduct=(ImageButton)view.findViewById(R.id.action_product);
        }
    }

    public ProductItemAdapter(Context mContext, List<ProductItem> productItemList) {
        this.mContext = mContext;
        this.productItemList = productItemList;
    }

    @Override
    public int getItemCount() {
        return productItemList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_menu, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Throws ClassCastException when the adapter was built with a non-Activity context.
        activity = (Activity) mContext;
        progressDialog = new SpotsDialog(mContext);
        invoiceDb = new InvoiceDb(mContext);

        final ProductItem rowItem_1 = productItemList.get(position);

        holder.productLine_1.setText(rowItem_1.getProductName());
        // Visibility is set in both branches because holders are recycled; an empty description
        // hides the second line with GONE so the row shrinks.
        if(!rowItem_1.getProductDescription().isEmpty()){
            holder.productLine_2.setVisibility(View.VISIBLE);
            holder.productLine_2.setText(rowItem_1.getProductDescription());
        }else{
            holder.productLine_2.setVisibility(View.GONE);
        }

        holder.actionProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionAdrressDialog(mContext,holder.actionProduct,rowItem_1, position);
            }
        });
    }

    private PopupWindow actionAdrressDialog(Context context, ImageButton imageClicked, final ProductItem rowItem, final Integer position) {
        rowItem_2 = rowItem;

        // Replaces the argument with the list element at the bound position, the same object
        // unless the list changed after binding.
        rowItem_2 = productItemList.get(position);

        final PopupWindow dialog_AllergiesSelect = new PopupWindow(context);

        final View contentView = View.inflate(context, R.layout.common_action_popup, null);
        dialog_AllergiesSelect.setContentView(contentView);
        dialog_AllergiesSelect.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        dialog_AllergiesSelect.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog_AllergiesSelect.setFocusable(true);
        // A background drawable is what lets a PopupWindow close on outside touches on older
        // platform versions.
        dialog_AllergiesSelect.setBackgroundDrawable(new BitmapDrawable());

        // Screen bounds of the clicked button; only its bottom edge is used, as the popup's
        // vertical offset.
        final Rect location = locateView(imageClicked);

        // Show the popup just below the clicked button after a short delay
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (!activity.isFinishing()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // With TOP gravity the y offset is measured from the top of the
                            // screen: a button at top 400 with height 48 places the full-width
                            // popup at y 448, centred horizontally.
                            dialog_AllergiesSelect.showAtLocation(contentView,
                                    Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, location.bottom);
                        }
                    }, 100L);
                }
            }
        });

        ImageButton editProduct, deleteProduct;
        editProduct=(ImageButton)contentView.findViewById(R.id.edit);
        deleteProduct=(ImageButton)contentView.findViewById(R.id.delete);

        editProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "ProductDetails" key is the one UpdateProduct reads and caches; the row
                // position doubles as the request code.
                Intent intent = new Intent(mContext, UpdateProduct.class);
                intent.putExtra("ProductDetails", rowItem_2);
                ((Activity) mContext).startActivityForResult(intent, position);
                activity.overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
            }
        });

        deleteProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id is passed as a string and parsed back to an int for the local delete.
                deleteDetails("Product", String.valueOf(rowItem_2.getId()));
            }
        });

        return dialog_AllergiesSelect;
    }

    private void deleteDetails(final String tblName, final String i) {
        // Uses the spinner from the latest bind; it is dismissed in both listeners.
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppUrl.Base_Url + AppUrl.Api + AppUrl.Delete_Api, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();

                JSONObject jsonObject = new JSONParserVolley(response).JSONParseVolley();
                try {
                    // A reply without "error" or "msg" throws JSONException and ends in the
                    // generic failure toast.
                    String error=jsonObject.getString("error");
                    if(error.equals("false")){
                        String msg=jsonObject.getString("msg");
                        // The local row is removed only after the server reports success.
                        invoiceDb.deleteProduct(Integer.parseInt(i));

                        // A fresh ManageProduct is started so the list is rebuilt without the
                        // deleted product.
                        mContext.startActivity(new Intent(mContext, ManageProduct.class));
                        activity.overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                    }else{
                        String msg=jsonObject.getString("msg");
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "Unable to delete product", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(mContext, "Unable to delete product", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                params.put("selTable", tblName);
                params.put("id", i);
                return params;
            }
        };
        // Created once on first delete and reused by every adapter afterwards.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        }
        requestQueue.add(stringRequest);
    }

    /**
     * Returns null for a null view or when the screen lookup throws; otherwise right and bottom
     * add width and height, e.g. a 48x48 view at (20, 300) gives left 20, top 300, right 68,
     * bottom 348.
     */
    public static Rect locateView(View v) {
        int[] loc_int = new int[2];
        if (v == null) return null;
        try {
            v.getLocationOnScreen(loc_int);
        } catch (NullPointerException npe) {
            return null;
        }
        Rect location = new Rect();
        location.left = loc_int[0];
        location.top = loc_int[1];
        location.right = location.left + v.getWidth();
        location.bottom = location.top + v.getHeight();
        return location;
    }

}
