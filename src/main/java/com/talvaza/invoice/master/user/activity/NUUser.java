/*
 * Shows a form for adding a user or, when the intent carries "luId", editing that user. It
 * pre-fills the fields, company choices and permissions from the local database. Loading runs in a
 * fixed chain: loadUserDetails (edit only), then loadCompanies, then loadPermissions, each started
 * from the previous one. Company ticks come back through onOptionChanged into the companies list.
 * On submit, the fields, company string and permission string are validated and posted with
 * Volley. A success response is mirrored into the local tables by inserting or updating the user
 * row and replacing its permissions, and the form then returns to MUser.
 */
package com.talvaza.invoice.master.user.activity;

import com.talvaza.invoice.helper.AppUrl;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.talvaza.invoice.R;
import android.support.design.widget.Snackbar;

import android.support.v7.app.AppCompatActivity;

import company.CompanyItem;

import userlist.UserItem;

import companyoption.CompanyOption;
import companyoption.CompanyOptionAdapter;
import companyoption.CompanyOptionListener;

import permission.PermissionAdapter;
import permission.PermissionItem;
import permission.PermissionRecord;

import permissionhelper.PermissionHelper;

import util.ActivityTitleHelper;
import util.ToastHelper;

import com.talvaza.invoice.other.JSONParserVolley;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import database.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NUUser extends AppCompatActivity implements CompanyOptionListener {

    RelativeLayout mainLayout;
    EditText nameField, mobileField, emailField, passwordField, confirmPasswordField;
    RecyclerView permissionList;
    RecyclerView.LayoutManager permissionLayoutManager;
    List<PermissionItem> permissions = new ArrayList<>();
    PermissionAdapter permissionAdapter;
    PermissionHelper permissionHelper;
    RecyclerView companyList;
    Button submitButton;
    ProgressBar permissionProgress;
    ProgressBar submitProgress;
    RecyclerView.LayoutManager companyLayoutManager;
    List<CompanyOption> companies;
    CompanyOptionAdapter companyAdapter;
    DatabaseHelper db;
    /**
     * userId holds the owner id sent as mu_id and stored with the user row. editId is "" in add
     * mode and the edited user's id in edit mode, and it drives almost every add/edit branch
     * below.
     */
    String userId = "", editId = "";
    /**
     * Filled by the submit click handler and then read by submitUser, getParams and the success
     * handler; mode is set by loadPermissions and passed to the permission adapter.
     */
    String name = "", mobile = "", email = "", password = "", confirmPassword = "", permission = "", companyIds ="", mode = "";
    /**
     * Values read from the edited user's row; userCompany keeps the stored company string used to
     * pre-tick companies.
     */
    String userName = "", userMobile = "", userEmail = "", userCompany = "";
    /**
     * Created lazily on the first submit, reused for later submits and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    /**
     * The userId parameter is the edited user's id; the owner id field is reached as
     * NUUser.this.userId further down.
     */
    private void loadUserDetails(String userId) {

        Cursor cursor = db.getUserById(userId);
        if (cursor != null && cursor.getCount() > 0) {
            // Moves to the first row, the only one read; if none is found, the four values keep
            // their "" defaults.
            cursor.moveToNext();
            userName = cursor.getString(cursor.getColumnIndex("u_name"));
            userMobile = cursor.getString(cursor.getColumnIndex("u_mobile"));
            userEmail = cursor.getString(cursor.getColumnIndex("u_email"));
            userCompany = cursor.getString(cursor.getColumnIndex("u_a_company"));
        }
        if (cursor != null) {
            cursor.close();
        }

        // Empty values leave a field untouched; setSelection places the caret after the filled
        // text.
        if (!userName.equals("")) {
            nameField.setText(userName);
            nameField.setSelection(nameField.getText().length());
        }

        if (!userMobile.equals("")) {
            mobileField.setText(userMobile);
            mobileField.setSelection(mobileField.getText().length());
        }

        if (!userEmail.equals("")) {
            emailField.setText(userEmail);
            emailField.setSelection(emailField.getText().length());
        }

        // Called from onCreate's UI-thread runnable, so runOnUiThread runs this immediately.
        // loadCompanies must come after the cursor read because it needs userCompany to pre-tick
        // companies.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadCompanies(NUUser.this.userId, userCompany);
            }
        });
    }

    /**
     * Linear scan with no early exit, so with duplicate ids the last match wins; -1 means the id
     * is absent.
     */
    private int findCompanyIndex(String cId, List<CompanyOption> list) {

        int index = -1;

        for (int i = 0; i < list.size(); i++) {
            CompanyOption item = list.get(i);
            if (cId.equals(item.getId())) {
                index = i;
            }
        }

        return index;
    }

    /**
     * Builds the stored company string: for selected ids 4 and 12 the result is "{,4,12,". With
     * nothing selected it is just "{,", which the submit check detects by stripping "{,".
     */
    private String buildCompanyIds(List<CompanyOption> list) {

        StringBuilder companyIds = new StringBuilder();
        companyIds.append("{");
        companyIds.append(",");

        for (int i = 0; i < list.size(); i++) {
            CompanyOption item = list.get(i);
            // Selection is kept as the string "1" or "0", not a boolean.
            if (item.isSelected().equals("1")) {
                companyIds.append(item.getId());
                companyIds.append(",");
            }
        }

        return companyIds.toString();
    }

    /**
     * Does nothing when no view has focus, since there is no window token to hide the keyboard
     * from.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Posts the form with Volley. The submit button is swapped for a progress bar until a response
     * arrives, and the server error and network error paths restore it.
     */
    private void submitUser() {
        submitButton.setVisibility(GONE);
        submitProgress.setVisibility(VISIBLE);

        Request<String> stringRequest = new StringRequest(Request.Method.POST, AppUrl.Base_Url + AppUrl.Api + AppUrl.User_Api,
                response -> {
                    String lastId = "";

                    JSONParserVolley jsonResponse = new JSONParserVolley(response);
                    JSONObject parentObject = jsonResponse.JSONParseVolley();

                    try {
                        // Success requires the error field to be the string "false"; anything
                        // else, including a missing field, goes to the error branch.
                        if (parentObject.has("error") && parentObject.getString("error").equals("false")) {

                            // In add mode the server's new id becomes the local row's id. In edit
                            // mode the existing row is updated under editId.
                            if (editId.equals("")) {
                                lastId = parentObject.getString("id");
                                db.insertUser(new UserItem(
                                        userId,
                                        lastId,
                                        name,
                                        mobile,
                                        email,
                                        companyIds
                                ));
                            } else {
                                lastId = editId;
                                db.updateUser(new UserItem(
                                        userId,
                                        lastId,
                                        name,
                                        mobile,
                                        email,
                                        companyIds
                                ), editId);
                            }

                            // lastId is the added or edited user's id, so the permissions are
                            // stored against that user. The server's msg is shown after they are
                            // saved.
                            saveUserPermissions(lastId, permission, parentObject.getString("msg"));
                        } else {
                            // Server-side refusal: its error_msg is shown and the button returns
                            // so the user can correct and resend.
                            String error = parentObject.getString("error_msg");
                            ToastHelper.makeToast(NUUser.this, error, ToastHelper.DEFAULT_DURATION, 3)
                                    .show();

                            submitButton.setVisibility(VISIBLE);
                            submitProgress.setVisibility(GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }, error -> {
            submitButton.setVisibility(VISIBLE);
            submitProgress.setVisibility(GONE);
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                String type = "add";
                // The id is sent only when editing; type tells add from edit. In edit mode,
                // password may be "" because the add-only checks skip it.
                if (!editId.equals("")) {
                    type = "edit";
                    params.put("id", editId);
                }

                params.put("type", type);
                params.put("mu_id", userId);
                params.put("name", name);
                params.put("mobile", mobile);
                params.put("email", email);
                params.put("password", password);
                params.put("c_id", companyIds);
                params.put("permission", permission);
                params.put("source", "Direct");
                params.put("app_id", "YOUR_APP_ID");

                return params;
            }
        };

        // Custom policy: each attempt waits up to 50000 ms, and retry rethrows the error, so a
        // failed attempt is never repeated despite the reported retry count.
        stringRequest.setRetryPolicy(new RetryPolicy() {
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

        // Created once per activity and reused by later submits.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(NUUser.this);
        }
        requestQueue.add(stringRequest);
    }

    /**
     * userId here is the saved user's id, not the owner field. itemList is the JSON array built by
     * PermissionHelper at submit time.
     */
    private void saveUserPermissions(final String userId, final String itemList, final String successMsg) {
        // In edit mode the old permission rows are deleted first so the inserts below replace them
        // instead of adding duplicates.
        if (!editId.equals("")) {
            db.deleteUserPermissions(editId);
        }

        try {
            // If the whole string is not a JSON array, nothing is stored and the outer catch skips
            // the snackbar and navigation.
            JSONArray jsonArray = new JSONArray(itemList);

            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject item = null;
                try {
                    item = jsonArray.getJSONObject(j);

                    // Each element needs head, sub_head and status; an element missing one is
                    // skipped by the inner catch while the rest are still stored.
                    String head = item.getString("head");
                    String subHead = item.getString("sub_head");
                    String status = item.getString("status");

                    PermissionRecord permissionRecord = new PermissionRecord();
                    permissionRecord.setHead(head);
                    permissionRecord.setSubHead(subHead);
                    permissionRecord.setStatus(status);

                    db.insertPermission(userId, permissionRecord);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Reached after all elements are processed; the button is restored before leaving for
            // the list screen.
            submitButton.setVisibility(VISIBLE);
            submitProgress.setVisibility(GONE);

            Snackbar.make(mainLayout, successMsg, Snackbar.LENGTH_LONG)
                    .show();

           // Returns to the user list, which reloads from the local tables and so shows the row
           // just inserted or updated.
           Intent backActivity = new Intent(this, MUser.class);
            startActivity(backActivity);
            overridePendingTransition(R.anim.right_out, R.anim.right_in);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the owner's companies into selectable options and then starts loadPermissions.
     * userCompany is "" in add mode, so every option starts unticked.
     */
    private void loadCompanies(final String userId, final String userCompany) {
        // Companies are read for the owner id; the second argument is passed as "".
        List<CompanyItem> items = new ArrayList<>(db.getCompanies(userId, ""));

        companies = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            CompanyItem item = items.get(i);

            CompanyOption option = new CompanyOption();
            option.setId(item.getId());
            option.setName(item.getName());

            // Default is unticked; a company is ticked only when its id appears as a whole
            // comma-bounded entry in the stored string.
            String status = "0";
            if (!userCompany.equals("")) {
                // Whole ids only: "{,12," names company 12, not 1 or 2.
                if (userCompany.contains("," + item.getId() + ",")) {
                    status = "1";
                }
            }
            option.setSelected(status);

            companies.add(option);
        }

        companyList.setVisibility(VISIBLE);

        // This activity is passed as the listener, so taps come back through onOptionChanged and
        // update companies.
        companyAdapter = new CompanyOptionAdapter(this, companies, this);
        companyList.setAdapter(companyAdapter);

        // Already on the UI thread in this chain, so loadPermissions runs at once. It gets editId,
        // and "" selects new-user mode.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadPermissions(editId);
            }
        });
    }

    /**
     * The userId parameter is editId. With "" it loads every row of manage_permission as the
     * template in mode "new". Otherwise it loads that user's rows from user_permission in mode
     * "update".
     */
    private void loadPermissions(String userId) {
        permissionProgress.setVisibility(VISIBLE);
        permissionList.setVisibility(GONE);

        SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
        if (userId.equals("")) {
            mode = "new";
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM manage_permission", null);
            // If the table has no rows, permissions keeps its previous value, the empty list from
            // the field initializer on first use.
            if (cursor != null && cursor.getCount() > 0) {
                permissions = new ArrayList<>(db.getAllPermissions());
            }
            if (cursor != null) {
                cursor.close();
            }
        } else {
            mode = "update";
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM user_permission WHERE u_id = ?", new String[]{userId});
            if (cursor != null && cursor.getCount() > 0) {
                permissions = new ArrayList<>(db.getPermissionsByUserId(userId));
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        // The adapter is attached only after a fixed 3000 ms delay on the main looper, and the
        // progress bar stays visible until then.
        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The mode string is handed to the adapter with the loaded rows.
                permissionAdapter = new PermissionAdapter(NUUser.this, permissions, mode);
                permissionList.setAdapter(permissionAdapter);

                permissionProgress.setVisibility(GONE);
                permissionList.setVisibility(VISIBLE);

            }
        }, 3000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_new_update_user);

        String subTitle = getString(R.string.pro_n_user);
        // An "luId" extra switches to edit mode and the update title; without it editId stays ""
        // and the form adds a user.
        if (getIntent().getExtras() != null) {
            if (getIntent().getStringExtra("luId") != null) {
                editId = getIntent().getStringExtra("luId");
                subTitle = getString(R.string.pro_u_user);
            }
        }
        getSupportActionBar().setTitle(subTitle);

        ActivityTitleHelper.applyTitleFont(this, subTitle, textView -> textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/app_font.otf")));

        // Whatever an earlier form stored under MPerm is wiped each time this screen is created,
        // before the lists are built.
        SharedPreferences sharedPref = getSharedPreferences("MPerm", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.clear();
        editor.apply();


        db = new DatabaseHelper(this);

        permissionHelper = new PermissionHelper();
        SharedPreferences sharedPreferences = getSharedPreferences("App_Session", Context.MODE_PRIVATE);
        // The users and companies belong to the master user (MUser lists m_u_id = user_MUId), so
        // the owner sent and stored is user_MUId; for the master user it equals user_Id.
        userId = sharedPreferences.getString("user_MUId", "");

        mainLayout = findViewById(R.id.rel_main);

        NestedScrollView nestedScrollView = findViewById(R.id.n_sview);

        permissionProgress = findViewById(R.id.p_bar);

        nameField = findViewById(R.id.et_u_name);
        mobileField = findViewById(R.id.et_u_mobile);
        emailField = findViewById(R.id.et_u_email);
        passwordField = findViewById(R.id.et_u_pwd);
        confirmPasswordField = findViewById(R.id.et_u_cnf_pwd);

        submitButton = findViewById(R.id.btn_submit);
        submitProgress = findViewById(R.id.pbar_submit);

        permissionList = findViewById(R.id.perm_list);
        permissionList.setHasFixedSize(true);
        permissionLayoutManager = new LinearLayoutManager(NUUser.this, LinearLayoutManager.VERTICAL, false);
        permissionList.setLayoutManager(permissionLayoutManager);

        companyList = findViewById(R.id.com_list);
        companyList.setHasFixedSize(true);
        companyLayoutManager = new LinearLayoutManager(NUUser.this, LinearLayoutManager.VERTICAL, false);
        companyList.setLayoutManager(companyLayoutManager);


        // Reads all inputs first, then runs the checks in order; the first failure focuses its
        // field, hides the keyboard and shows a toast, and only when all pass is submitUser
        // called.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                name = nameField.getText().toString().trim();
                mobile = mobileField.getText().toString().trim();
                email = emailField.getText().toString().trim();

                password = passwordField.getText().toString().trim();
                confirmPassword = confirmPasswordField.getText().toString().trim();

                // Built from the companies list, which onOptionChanged keeps current with the
                // user's ticks.
                companyIds = buildCompanyIds(companies);
                permission = permissionHelper.getPermissions(NUUser.this);

                if (name.equals("")) {
                    nameField.requestFocus();
                    hideKeyboard();
                    ToastHelper.makeToast(NUUser.this, getString(R.string.pro_fn_blank), ToastHelper.DEFAULT_DURATION, 3)
                            .show();
                }
                else if (mobile.equals("")) {
                    mobileField.requestFocus();
                    hideKeyboard();
                    ToastHelper.makeToast(NUUser.this, getString(R.string.pro_fm_blank), ToastHelper.DEFAULT_DURATION, 3)
                            .show();
                }
                else if (mobile.length() < 5) {
                    mobileField.requestFocus();
                    hideKeyboard();
                    ToastHelper.makeToast(NUUser.this, getString(R.string.pro_im_blank), ToastHelper.DEFAULT_DURATION, 3)
                            .show();
                }
                else if (email.equals("")) {
                    emailField.requestFocus();
                    hideKeyboard();
                    ToastHelper.makeToast(NUUser.this, getString(R.string.pro_fe_blank), ToastHelper.DEFAULT_DURATION, 3)
                            .show();
                }
                else if (!email.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9._-]+\\.[a-z]+")) {
                    emailField.requestFocus();
                    hideKeyboard();
                    ToastHelper.makeToast(NUUser.this, getString(R.string.pro_ie_blank), ToastHelper.DEFAULT_DURATION, 3)
                            .show();
                }
                else if (editId.equals("") && password.equals("")) {
                    passwordField.requestFocus();
                    hideKeyboard();
                    ToastHelper.makeToast(NUUser.this, getString(R.string.pro_fp_blank), ToastHelper.DEFAULT_DURATION, 3)
                            .show();
                }
                else if (editId.equals("") && confirmPassword.equals("")) {
                    confirmPasswordField.requestFocus();
                    hideKeyboard();
                    ToastHelper.makeToast(NUUser.this, getString(R.string.pro_fcp_blank), ToastHelper.DEFAULT_DURATION, 3)
                            .show();
                }
                else if (editId.equals("") && !password.equals(confirmPassword)) {
                    confirmPasswordField.requestFocus();
                    hideKeyboard();
                    ToastHelper.makeToast(NUUser.this, getString(R.string.pro_ip_blank), ToastHelper.DEFAULT_DURATION, 3)
                            .show();
                }
                else if (companyIds.replaceAll("\\{,", "").isEmpty()) {
                    hideKeyboard();
                    ToastHelper.makeToast(NUUser.this, getString(R.string.pro_uf_acompany), ToastHelper.DEFAULT_DURATION, 3).show();
                }
                else if (!permission.contains("1")) {
                    hideKeyboard();
                    ToastHelper.makeToast(NUUser.this, getString(R.string.pro_uf_perm), ToastHelper.DEFAULT_DURATION, 3).show();
                } else {
                    hideKeyboard();
                    submitUser();
                }
            }
        });

        // Starts the loading chain after the views are bound: edit mode reads the user first, and
        // add mode goes straight to the owner's companies.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!editId.equals("")) {
                    loadUserDetails(editId);
                } else {
                    loadCompanies(userId, "");
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigation explicitly starts the list screen, then the call falls through to the
            // superclass.
            Intent newActivity = new Intent(getBaseContext(), MUser.class);
            startActivity(newActivity);
            overridePendingTransition(R.anim.right_out, R.anim.right_in);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onOptionChanged(String companyId, String companyName, String status) {
        // Ids not in the list are ignored. Otherwise the entry at that position is replaced with a
        // new option carrying the reported selection.
        int index = findCompanyIndex(companyId, companies);
        if (index != -1) {
            CompanyOption item = new CompanyOption();
            item.setId(companyId);
            item.setName(companyName);
            item.setSelected(status);

            companies.set(index, item);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the queue only if a submit created it; pending requests are then not delivered to
        // this destroyed activity.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Starts the list screen instead of calling super, matching the up button.
        Intent newActivity = new Intent(getBaseContext(), MUser.class);
        startActivity(newActivity);
        overridePendingTransition(R.anim.right_out, R.anim.right_in);
    }
}
