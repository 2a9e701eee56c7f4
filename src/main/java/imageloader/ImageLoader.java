package imageloader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talvaza.invoice.R;
import com.talvaza.invoice.helper.AppUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import database.DatabaseHelper;
import loader.SyncListener;
import presenter.UserView;
import sync.SyncCallback;

/**
 * Downloads from the back end into the local database for the newer screens: the sub-users of the
 * master user (for the user list), a company's own row with its seal and signature images (for
 * the company list) and the user's companies (for the data sync screen). Each job reports to the
 * screen that started it.
 */
public class ImageLoader {

    private final Context context;
    private UserView userView;
    private SyncListener syncListener;
    private SyncCallback syncCallback;

    public ImageLoader(Context context, UserView userView) {
        this.context = context;
        this.userView = userView;
    }

    public ImageLoader(Context context, SyncListener syncListener) {
        this.context = context;
        this.syncListener = syncListener;
    }

    public ImageLoader(Context context, SyncCallback syncCallback) {
        this.context = context;
        this.syncCallback = syncCallback;
    }

    /**
     * Asks user.php (type "list") for the sub-users of the session's master user and stores them
     * in manage_user with their permissions in user_permission. Reports onEmpty when there are
     * none, showMessage when they are stored, onError when the back end can't be reached.
     */
    public void requestUsers() {
        final String muId = context.getSharedPreferences("App_Session", Context.MODE_PRIVATE).getString("user_MUId", "");
        userView.onLoading("users");
        StringRequest request = new StringRequest(Request.Method.POST, AppUrl.Base_Url + AppUrl.Api + AppUrl.User_Api,
                response -> {
                    try {
                        JSONArray users = new JSONArray(response);
                        if (users.length() == 0) {
                            userView.onEmpty("users");
                            return;
                        }
                        DatabaseHelper db = new DatabaseHelper(context);
                        for (int i = 0; i < users.length(); i++) {
                            JSONObject user = users.getJSONObject(i);
                            db.insertUser(new userlist.UserItem(user.optString("mu_id"), user.optString("id"),
                                    user.optString("name"), user.optString("mobile"), user.optString("email"),
                                    user.optString("c_id")));
                            db.deleteUserPermissions(user.optString("id"));
                            JSONArray permissions = new JSONArray(user.optString("permission", "[]"));
                            for (int j = 0; j < permissions.length(); j++) {
                                JSONObject item = permissions.getJSONObject(j);
                                permission.PermissionRecord record = new permission.PermissionRecord();
                                record.setHead(item.optString("head"));
                                record.setSubHead(item.optString("sub_head"));
                                record.setStatus(item.optString("status"));
                                db.insertPermission(user.optString("id"), record);
                            }
                        }
                        userView.showMessage(context.getString(R.string.pro_user_fetched));
                    } catch (JSONException e) {
                        userView.onError(context.getString(R.string.pro_conn_data));
                    }
                }, error -> userView.onError(context.getString(R.string.pro_conn_data))) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type", "list");
                params.put("mu_id", muId);
                return params;
            }
        };
        Volley.newRequestQueue(context).add(request);
    }

    /**
     * Downloads the company rows of muId (manage_company.php) and refreshes the stored row of
     * companyId from the one with that id: its text columns, and its seal and signature images
     * when their status is "1". Reports onSyncStarted, then onSyncComplete or onSyncFailed.
     */
    public void sync(String muId, final String companyId, final String sealStatus, final String signStatus) {
        syncListener.onSyncStarted(companyId);
        StringRequest request = new StringRequest(Request.Method.GET, AppUrl.Base_Url + AppUrl.Api + AppUrl.Sync_Company_Api + muId,
                response -> {
                    try {
                        JSONArray companies = new JSONArray(response);
                        for (int i = 0; i < companies.length(); i++) {
                            JSONObject company = companies.getJSONObject(i);
                            if (companyId.equals(company.optString("id"))) {
                                storeCompany(company, sealStatus, signStatus);
                            }
                        }
                        syncListener.onSyncComplete(context.getString(R.string.pro_sync_company_done));
                    } catch (JSONException e) {
                        syncListener.onSyncFailed(context.getString(R.string.pro_conn_data));
                    }
                }, error -> syncListener.onSyncFailed(context.getString(R.string.pro_conn_data)));
        Volley.newRequestQueue(context).add(request);
    }

    /**
     * Data sync screen: downloads the companies of muId (manage_company.php) and stores each row
     * in manage_company (its text columns), then reports onCompaniesSynced. localCount and
     * companyFilter are the screen's figures; every company the server holds is stored.
     */
    public void syncCompanies(final String muId, long localCount, String companyFilter) {
        StringRequest request = new StringRequest(Request.Method.GET, AppUrl.Base_Url + AppUrl.Api + AppUrl.Sync_Company_Api + muId,
                response -> {
                    try {
                        JSONArray companies = new JSONArray(response);
                        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
                        for (int i = 0; i < companies.length(); i++) {
                            JSONObject company = companies.getJSONObject(i);
                            if (company.has("id")) {
                                ContentValues values = new ContentValues();
                                values.put("id", company.optString("id"));
                                values.put("m_u_id", muId);
                                db.insertWithOnConflict("manage_company", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                                storeCompany(company, "", "");
                            }
                        }
                        syncCallback.onCompaniesSynced(context.getString(R.string.pro_sync_company_done));
                    } catch (JSONException e) {
                        syncCallback.onSyncError(context.getString(R.string.pro_conn_data));
                    }
                }, error -> syncCallback.onSyncError(context.getString(R.string.pro_conn_data)));
        Volley.newRequestQueue(context).add(request);
    }

    /**
     * Data sync screen: one page of a company's data. Not written yet (the screen's own issue
     * brings it); it reports that through onSyncError and downloads nothing.
     */
    public void syncCompanyData(String muId, String companyId, int page, TextView progress) {
        syncCallback.onSyncError(context.getString(R.string.pro_sync_na));
    }

    /**
     * Data sync screen: the default data (the permission template). Not written yet (the
     * screen's own issue brings it); it reports that through onSyncError and downloads nothing.
     */
    public void syncDefaultData() {
        syncCallback.onSyncError(context.getString(R.string.pro_sync_na));
    }

    private void storeCompany(JSONObject company, String sealStatus, String signStatus) {
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        Cursor columns = db.rawQuery("SELECT * FROM manage_company LIMIT 0", null);
        ContentValues values = new ContentValues();
        for (String column : columns.getColumnNames()) {
            if (column.equals("id") || column.equals("c_logo") || column.equals("c_seal") || column.equals("c_sign") || !company.has(column)) {
                continue;
            }
            values.put(column, company.optString(column));
        }
        columns.close();
        putImage(values, company, "c_seal", sealStatus);
        putImage(values, company, "c_sign", signStatus);
        if (values.size() > 0) {
            db.update("manage_company", values, "id = ?", new String[]{company.optString("id")});
        }
    }

    private static void putImage(ContentValues values, JSONObject company, String column, String status) {
        String image = company.optString(column);
        if ("1".equals(status) && !image.isEmpty()) {
            try {
                values.put(column, Base64.decode(image, Base64.DEFAULT));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /** For load: no screen hears back. */
    public ImageLoader(Context context) {
        this.context = context;
    }

    /**
     * Refreshes the stored row of companyId from the session master user's companies
     * (manage_company.php), its seal and signature images by the row's own status flags. Nothing
     * is reported; a failed download leaves the row as it is.
     */
    public void load(final String companyId) {
        String muId = context.getSharedPreferences("App_Session", Context.MODE_PRIVATE).getString("user_MUId", "");
        StringRequest request = new StringRequest(Request.Method.GET, AppUrl.Base_Url + AppUrl.Api + AppUrl.Sync_Company_Api + muId,
                response -> {
                    try {
                        JSONArray companies = new JSONArray(response);
                        for (int i = 0; i < companies.length(); i++) {
                            JSONObject company = companies.getJSONObject(i);
                            if (companyId.equals(company.optString("id"))) {
                                storeCompany(company, company.optString("c_seal_status"), company.optString("c_sign_status"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> { });
        Volley.newRequestQueue(context).add(request);
    }
}
