package imageloader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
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
import util.AppUtils;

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

    private static RequestQueue requestQueue;

    private static synchronized RequestQueue queue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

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
                        db.close();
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
        queue(context).add(request);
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
        queue(context).add(request);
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
                        db.close();
                        syncCallback.onCompaniesSynced(context.getString(R.string.pro_sync_company_done));
                    } catch (JSONException e) {
                        syncCallback.onSyncError(context.getString(R.string.pro_conn_data));
                    }
                }, error -> syncCallback.onSyncError(context.getString(R.string.pro_conn_data)));
        queue(context).add(request);
    }

    /**
     * Data sync screen: page n of a company's data is the n-th table of SYNC_PAGES. Its rows
     * (sync_comp_page.php, by mu_id, c_id and the back end's table name) are stored in the local
     * table, under the company and the master user; progress shows the table's name. Reports
     * onPageSynced while tables remain, onSyncResult after the last (or for a page past it), and
     * onSyncError when the back end can't be reached.
     */
    public void syncCompanyData(final String muId, final String companyId, final int page, TextView progress) {
        if (page >= SYNC_PAGES.length) {
            syncCallback.onSyncResult(context.getString(R.string.pro_sync_data_done));
            return;
        }
        final String[] table = SYNC_PAGES[page];
        progress.setText(context.getString(SYNC_LABELS[page]));
        StringRequest request = new StringRequest(Request.Method.POST, AppUrl.Base_Url + AppUrl.Api + AppUrl.Sync_Company_Page_Api,
                response -> {
                    try {
                        JSONArray rows = new JSONArray(response);
                        DatabaseHelper helper = new DatabaseHelper(context);
                        for (int i = 0; i < rows.length(); i++) {
                            if (table[1].equals("manage_user")) {
                                storeUser(helper, rows.getJSONObject(i));
                            } else {
                                storeRow(helper.getWritableDatabase(), table, rows.getJSONObject(i), muId, companyId);
                            }
                        }
                        helper.close();
                        if (page == SYNC_PAGES.length - 1) {
                            syncCallback.onSyncResult(context.getString(R.string.pro_sync_data_done));
                        } else {
                            syncCallback.onPageSynced(context.getString(SYNC_LABELS[page]));
                        }
                    } catch (JSONException e) {
                        syncCallback.onSyncError(context.getString(R.string.pro_conn_data));
                    }
                }, error -> syncCallback.onSyncError(context.getString(R.string.pro_conn_data))) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mu_id", muId);
                params.put("c_id", companyId);
                params.put("table", table[0]);
                return params;
            }
        };
        queue(context).add(request);
    }

    /**
     * Data sync screen: the default data, the template of every module/action a user can be given
     * (sync_default_data.php), stored in manage_permission. Reports onSyncResult, or onSyncError
     * when the back end can't be reached.
     */
    public void syncDefaultData() {
        StringRequest request = new StringRequest(Request.Method.POST, AppUrl.Base_Url + AppUrl.Api + AppUrl.Sync_Default_Data_Api,
                response -> {
                    try {
                        JSONArray rows = new JSONArray(response);
                        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject row = rows.getJSONObject(i);
                            ContentValues values = new ContentValues();
                            values.put("id", row.optString("id"));
                            values.put("head", row.optString("head"));
                            values.put("sub_head", row.optString("sub_head"));
                            values.put("status", row.optString("status"));
                            db.insertWithOnConflict("manage_permission", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                        }
                        db.close();
                        syncCallback.onSyncResult(context.getString(R.string.pro_sync_default_done));
                    } catch (JSONException e) {
                        syncCallback.onSyncError(context.getString(R.string.pro_conn_data));
                    }
                }, error -> syncCallback.onSyncError(context.getString(R.string.pro_conn_data)));
        queue(context).add(request);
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
        putImage(values, company, "c_logo", company.optString("c_logo_status"));
        putImage(values, company, "c_seal", sealStatus);
        putImage(values, company, "c_sign", signStatus);
        if (values.size() > 0) {
            db.update("manage_company", values, "id = ?", new String[]{company.optString("id")});
        }
        db.close();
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

    private String companyId = "";

    /** The company whose documents loadImage shows. */
    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    /**
     * Shows the picture of a document that has none stored locally. The back end keeps a bill's
     * picture (b_image) and an expense's receipt (exp_image) in the document's row itself, which the
     * screens store with the document, so there is nothing more to fetch and the empty picture is hidden.
     */
    public void loadImage(String documentId, ImageView imageView) {
        imageView.setVisibility(View.GONE);
    }

    /** For load: no screen hears back. */
    public ImageLoader(Context context) {
        this.context = context;
    }

    /**
     * Refreshes the stored row of companyId from the session master user's companies
     * (manage_company.php), its logo, seal and signature images by the row's own status flags. Nothing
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
        queue(context).add(request);
    }

    /**
     * The company-data pages in order: the back end's table, the local table and, for items and
     * payments, the local column naming the parent document (the back end's inv_id).
     */
    private static final String[][] SYNC_PAGES = {
            {"user", "manage_user", ""}, {"client", "manage_cv", ""}, {"product", "manage_product", ""},
            {"tax", "manage_tax", ""}, {"invoice", "manage_invoice", ""}, {"invoice_item", "inv_item", "inv_id"},
            {"payment", "inv_payment", "inv_id"}, {"quotation", "manage_eq", ""}, {"quotation_item", "eq_item", "eq_id"},
            {"bill", "manage_bp", ""}, {"bill_item", "bp_item", "bp_id"}, {"payment_b", "bp_payment", "bp_id"},
            {"po", "manage_po", ""}, {"po_item", "po_item", "po_id"}, {"expense", "manage_exp", ""},
            {"expense_item", "exp_item", "exp_id"}, {"khata", "manage_udhar_khata", ""},
            {"khata_book", "manage_khata_book", ""}};

    private static final int[] SYNC_LABELS = {
            R.string.pro_sync_usr, R.string.pro_sync_cv, R.string.pro_sync_prd, R.string.pro_sync_tax,
            R.string.pro_sync_inv, R.string.pro_sync_inv_prd, R.string.pro_sync_inv_pay, R.string.pro_sync_eq,
            R.string.pro_sync_eq_prd, R.string.pro_sync_bp, R.string.pro_sync_bp_prd, R.string.pro_sync_bp_pay,
            R.string.pro_sync_po, R.string.pro_sync_po_prd, R.string.pro_sync_exp_data,
            R.string.pro_sync_exp_prd_data, R.string.pro_sync_uk, R.string.pro_sync_kb};

    /**
     * One downloaded row into its local table: the columns the row names, under the company and user;
     * a document's or payment's date in the stored form yyyy-MM-dd, an unset date (0000-00-00) and a
     * missing picture left NULL, a picture decoded into its bytes, as the screens store them.
     */
    private static void storeRow(SQLiteDatabase db, String[] table, JSONObject row, String muId, String companyId) {
        Cursor columns = db.rawQuery("SELECT * FROM " + table[1] + " LIMIT 0", null);
        ContentValues values = new ContentValues();
        for (String column : columns.getColumnNames()) {
            if (column.endsWith("_image")) {
                putImage(values, row, column, "1");
            } else if (row.has(column) && !row.optString(column).equals("0000-00-00")) {
                values.put(column, column.matches("(inv|eq|bp|po|exp)(_p)?_date")
                        ? AppUtils.convertServerDate(row.optString(column)) : row.optString(column));
            }
        }
        if (columns.getColumnIndex("com_id") >= 0) {
            values.put("com_id", companyId);
        }
        if (columns.getColumnIndex("m_u_id") >= 0) {
            values.put("m_u_id", muId);
        }
        columns.close();
        if (!table[2].isEmpty()) {
            values.put(table[2], row.optString("inv_id"));
        }
        db.insertWithOnConflict(table[1], null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** A sub-user row of the back end, stored as requestUsers stores it, with its permissions. */
    private static void storeUser(DatabaseHelper db, JSONObject user) throws JSONException {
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
}
