/*
 * Uploads a company logo to the server and, on success, stores the logo the server returns in the
 * local database before opening another screen. updateCompanyLogo shows a progress dialog and
 * posts the company id and logo string as form fields; both the success and error listeners
 * dismiss that dialog. A successful reply with a non-empty c_logo is Base64-decoded, saved against
 * the company id, and followed by starting the activity whose class name was passed in. A reply
 * flagged as an error shows its msg in a dialog. One Volley queue is kept in a static field and
 * shared by all instances.
 */
package com.talvaza.invoice.companymgmt.activity;

import com.talvaza.invoice.helper.AppUrl;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.StrictMode;
import android.support.v7.app.AlertDialog;
import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talvaza.invoice.R;
import com.talvaza.invoice.database.InvoiceDb;
import com.talvaza.invoice.other.JSONParserVolley;

import dmax.dialog.SpotsDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UCLogo
{
    private Context mContext;
    private Activity activity;
    private SpotsDialog progressDialog;
    private InvoiceDb invoiceDb;
    private byte[] cbyteLogo;
    /**
     * Created lazily from the application context, so the queue does not keep the Activity that
     * built the first UCLogo alive.
     */
    private static RequestQueue sRequestQueue;

    public UCLogo(Context mContext)
    {
        this.mContext = mContext;
        // The cast requires the context to be an Activity, or the constructor throws
        // ClassCastException; the Activity is needed for overridePendingTransition.
        activity = (Activity) mContext;

        // Reset the VM policy to an empty one
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // The StrictMode VM policy is process-wide, so this empties it for the whole app, not just
        // for this object.
        StrictMode.setVmPolicy(builder.build());

        progressDialog = new SpotsDialog(mContext);
        invoiceDb = new InvoiceDb(mContext);

    }

    /**
     * comId must parse as an int for the local update, and actName must be a fully qualified
     * activity class name; cLogo is sent unchanged.
     */
    public void updateCompanyLogo(final String comId, final String cLogo, final String actName)
    {
        progressDialog.show();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppUrl.Base_Url + AppUrl.Api + AppUrl.Update_Comapny_Logo_Api, new Response.Listener<String>()
        {

            @Override
            public void onResponse(String response)
            {
                // Dismiss Progress Dialog
                progressDialog.dismiss();

                JSONParserVolley jsonObjVolley = new JSONParserVolley(response);
                JSONObject jResponse = jsonObjVolley.JSONParseVolley();

                try
                {
                    // The error flag is compared as the string "false"; any other value, including
                    // "true", takes the error branch and reads msg.
                    if (jResponse.getString("error").equals("false"))
                    {

                        String logo = jResponse.getString("c_logo");
                        // An empty c_logo leaves the database unchanged and opens no screen, so
                        // the user stays where they are.
                        if (!logo.isEmpty())
                        {
                            cbyteLogo = Base64.decode(logo, Base64.DEFAULT);
                            invoiceDb.updateCompanyLogo(cbyteLogo,Integer.parseInt(comId));

                            Class redirectActivity = null;
                            try
                            {
                                // trim removes stray whitespace around the passed class name
                                // before the lookup.
                                redirectActivity = Class.forName(actName.trim());
                            }
                            catch (ClassNotFoundException e)
                            {
                                e.printStackTrace();
                            }
                            Intent redirectIntent = new Intent(mContext, redirectActivity);
                            mContext.startActivity(redirectIntent);
                            activity.overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                        }
                    }
                    else
                    {
                        String errorMsg = jResponse.getString("msg");

                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        // The dialog cannot be cancelled by back or outside taps, so the Ok
                        // button, which dismisses it by default, is the only way to close it.
                        builder.setCancelable(false);
                        builder.setMessage(errorMsg);
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface d, int w)
                            {

                            }
                        });
                        AlertDialog error = builder.create();
                        error.show();
                    }
                }
                catch (JSONException e)
                {
                    // A missing error, c_logo or msg key lands here and is only logged; the
                    // progress dialog was already dismissed above.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setCancelable(false);
                builder.setMessage(R.string.conn_data);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface d, int w)
                    {

                    }
                });
                AlertDialog error_connection = builder.create();
                error_connection.show();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                // Set parameters to pass to the url
                Map<String, String> params = new HashMap<String, String>();
                // These become form-encoded fields in the POST body.
                params.put("id", comId);
                params.put("c_logo", cLogo);
                return params;
            }
        };

        // Increase timeout to connect the server from string request.
        strReq.setRetryPolicy(new RetryPolicy()
        {
            @Override
            public int getCurrentTimeout()
            {
                // Each attempt waits up to 50000 ms.
                return 50000;
            }

            @Override
            public int getCurrentRetryCount()
            {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError
            {
                // Rethrowing ends the request on its first failure, so the error listener runs
                // without any retry.
                throw error;
            }
        });
        // Add the string request to the queue to request to server
        if (sRequestQueue == null)
        {
            sRequestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        }
        RequestQueue requestQueue = sRequestQueue;
        // One queue is shared by every upload.
        requestQueue.add(strReq);
    }

}
