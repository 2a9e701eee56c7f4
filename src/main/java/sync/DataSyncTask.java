package sync;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talvaza.invoice.helper.AppUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Started by a screen as it opens: asks the back end, in the background, how many rows it holds
 * for the session's user and selected company (sync_comp_data.php) and keeps those totals in the
 * "AppDataSync" preferences under the keys the sync screen reads, so it can tell what is left to
 * download. Without a user or a company nothing is asked; a failed request changes nothing.
 */
public class DataSyncTask {

    /** Server total key -> AppDataSync key (the same pairs the sync screen stores). */
    private static final String[][] KEYS = {
            {"totalComp", "tComData"}, {"totalUser", "tUserData"}, {"compClient", "tCliData"},
            {"compPro", "tPrdData"}, {"Tax", "tTaxData"}, {"totalInv", "tInvData"},
            {"invPro", "tInvPrdData"}, {"invPay", "tInvPayData"}, {"totalQuo", "tEQData"},
            {"quoPro", "tEQPrdData"}, {"totalBill", "tBPData"}, {"billPro", "tBPPrdData"},
            {"billPay", "tBPPayData"}, {"totalPo", "tPoData"}, {"poPro", "tPoPrdData"},
            {"exp", "tExpData"}, {"expItem", "tExpPrdData"}, {"udKhata", "tUkData"}, {"kBook", "tKbData"}};

    /** One queue for the whole app, built on the application context the first time it is needed. */
    private static RequestQueue queue;

    private final Context context;
    /** The screen's area ("", "invoice", "expense", "report"); the totals asked are the same for all. */
    private final String group;

    public DataSyncTask(Activity activity, String group) {
        this.context = activity.getApplicationContext();
        this.group = group;
        start();
    }

    private void start() {
        final String muId = context.getSharedPreferences("App_Session", Context.MODE_PRIVATE).getString("user_MUId", "");
        final String companyId = context.getSharedPreferences("SelectedCompany", Context.MODE_PRIVATE).getString("companyId", "");
        if (muId.isEmpty() || companyId.isEmpty()) {
            return;
        }
        StringRequest request = new StringRequest(Request.Method.POST, AppUrl.Base_Url + AppUrl.Api + AppUrl.Sync_Company_Data_Api,
                response -> store(response), error -> {
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mu_id", muId);
                params.put("c_id", companyId);
                params.put("limit", "0");
                return params;
            }
        };
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }
        queue.add(request);
    }

    private void store(String response) {
        try {
            JSONObject totals = new JSONObject(new JSONArray(response).getJSONObject(0).getString("count"));
            SharedPreferences.Editor editor = context.getSharedPreferences("AppDataSync", Context.MODE_PRIVATE).edit();
            for (String[] key : KEYS) {
                if (totals.has(key[0])) {
                    editor.putInt(key[1], Integer.parseInt(totals.getString(key[0])));
                }
            }
            editor.apply();
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
