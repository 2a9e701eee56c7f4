package navigation;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.util.Base64;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talvaza.invoice.R;
import com.talvaza.invoice.helper.AppUrl;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import database.DatabaseHelper;
import util.ToastHelper;

/**
 * Carries a picked attachment back into the screen that asked for it.
 */
public class InvoiceNavigator {

    private final Activity activity;
    private static RequestQueue requestQueue;

    public InvoiceNavigator(Activity activity) {
        this.activity = activity;
    }

    /**
     * The picked image (Base64) becomes the logo of companyId: it is posted to edit_logo.php (id,
     * c_logo), the logo the answer returns is stored in manage_company.c_logo, then the calling
     * screen (callerClass) opens again with the calling screen's extras to show it, in its place.
     * A failed post changes nothing and shows why.
     */
    public void open(final String companyId, final String attachment, String callerClass) {
        StringRequest request = new StringRequest(Request.Method.POST, AppUrl.Base_Url + AppUrl.Api + AppUrl.Update_Comapny_Logo_Api,
                response -> {
                    try {
                        JSONObject answer = new JSONObject(response);
                        if (!answer.getString("error").equals("false")) {
                            ToastHelper.makeToast(activity, answer.getString("msg"), ToastHelper.DEFAULT_DURATION, 3).show();
                        } else if (!answer.getString("c_logo").isEmpty()) {
                            ContentValues values = new ContentValues();
                            values.put("c_logo", Base64.decode(answer.getString("c_logo"), Base64.DEFAULT));
                            new DatabaseHelper(activity).updateCompany(values, companyId);
                            activity.startActivity(new Intent().setClassName(activity, callerClass).putExtras(activity.getIntent()));
                            activity.finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastHelper.makeToast(activity, activity.getString(R.string.pro_conn_data), ToastHelper.DEFAULT_DURATION, 3).show();
                    }
                }, error -> ToastHelper.makeToast(activity, activity.getString(R.string.pro_conn_data), ToastHelper.DEFAULT_DURATION, 3).show()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", companyId);
                params.put("c_logo", attachment);
                return params;
            }
        };
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(activity.getApplicationContext());
        }
        requestQueue.add(request);
    }
}
