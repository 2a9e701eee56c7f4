/*
 * Lists the users that belong to the master user stored in the session and lets the signed-in user
 * open the form for adding one. On entry, onCreate asks the presenter to fetch users when the
 * local count is zero; otherwise it calls loadUsers at once. loadUsers reads the local tables on a
 * worker thread and builds the adapter on the UI thread. When there is no active subscription, it
 * mixes in ad rows. The presenter callbacks onEmpty, onError and showMessage all end in the same
 * loadUsers call. The session ids read in onCreate feed the query, the ad decisions and the
 * permission check in the menu.
 */
package com.talvaza.invoice.master.user.activity;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.dashboard.activity.Dashboard;
import com.google.android.gms.ads.AdView;
import android.support.design.widget.Snackbar;

import android.support.v7.app.AppCompatActivity;

import userlist.UserAdapter;
import userlist.UserItem;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import util.ActivityTitleHelper;
import util.AppUtils;
import util.ToastHelper;

import imageloader.ImageLoader;
import presenter.UserView;

import database.DatabaseHelper;

import sync.DataSyncTask;

import java.util.ArrayList;
import java.util.List;

public class MUser extends AppCompatActivity implements UserView {

    /**
     * Session values read in onCreate. userMUId is the master user's id and userId is the
     * signed-in user's id; the two are equal when the master user is signed in.
     */
    String userId = "", companyId = "";
    String userMUId = "", userSubId = "", userSubStatus = "";
    RelativeLayout mainLayout;
    RecyclerView userList;
    RecyclerView.LayoutManager layoutManager;
    List<UserItem> users;
    UserAdapter adapter;
    LinearLayout emptyLayout;
    ProgressBar progressBar;
    /**
     * Acts as the presenter: it is built with this activity as both context and UserView, and
     * fetchUsers only delegates to it.
     */
    ImageLoader presenter;
    DatabaseHelper db;

    /**
     * Starts a background thread that reads users owned by userMUId, then builds the adapter and
     * the empty or list state on the UI thread. The second argument is "" when the master user is
     * signed in and the sub-user's own id otherwise, as chosen by every caller here.
     */
    private void loadUsers(final String userMUId, final String userId) {
        // Reset first so that, if the query finds no rows, the UI step sees an empty list and
        // shows the empty layout instead of stale users.
        users = new ArrayList<>();

        progressBar.setVisibility(VISIBLE);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
                // Existence check only: db.getUsers is called just when at least one manage_user
                // row has this m_u_id, otherwise users stays the empty list set above.
                Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM manage_user WHERE m_u_id = ?", new String[]{userMUId});
                if (cursor != null && cursor.getCount() > 0) {
                    users = new ArrayList<>(db.getUsers(userMUId, userId));
                }

                if (cursor != null) {
                    cursor.close();
                }

                // Adapter and visibility changes touch views, so they are posted back to the UI
                // thread after the database work.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The subscription check is the same one onCreate uses to hide the banner
                        // container, so subscribers get neither banner nor in-list ads.
                        if (!AppUtils.getActiveSubscription(userSubId, userSubStatus).isEmpty()) {
                            adapter = new UserAdapter(MUser.this, users);
                        } else {
                            // Insert an ad placeholder before every third user
                            List<UserItem> item = new ArrayList<>();
                            // Example with 7 users: ads go before indices 3 and 6, giving U0 U1 U2
                            // ad U3 U4 U5 ad U6, which is 9 rows. The test i != 0 keeps an ad off
                            // the top, and with no users the list stays empty.
                            for (int i = 0; i < users.size(); i++) {
                                UserItem postItem = users.get(i);
                                if (i % 3 == 0 && i != 0) {
                                    item.add(new UserItem("ads"));
                                }
                                item.add(postItem);
                            }
                            adapter = new UserAdapter(MUser.this, item);
                        }

                        userList.setAdapter(adapter);

                        progressBar.setVisibility(GONE);

                        // The empty state is decided from the real user count, not the adapter
                        // list, which may also hold ad rows.
                        if (users.size() > 0) {
                            userList.setVisibility(VISIBLE);
                            emptyLayout.setVisibility(GONE);
                        } else {
                            userList.setVisibility(GONE);
                            emptyLayout.setVisibility(VISIBLE);
                        }
                    }
                });
            }
        };

        Thread thread = new Thread(runnable);
        thread.start();

    }

    public void fetchUsers() {
        presenter.requestUsers();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_manage_user);

        String subTitle = getString(R.string.pro_user);
        getSupportActionBar().setTitle(subTitle);

        db = new DatabaseHelper(this);
        presenter = new ImageLoader(this, this);

        ActivityTitleHelper.applyTitleFont(this, subTitle, textView -> textView.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/app_font.otf")));

        // The session store supplies the ids and subscription fields; each defaults to "" when
        // absent.
        SharedPreferences sharedPref = getSharedPreferences("App_Session", Context.MODE_PRIVATE);
        userId = sharedPref.getString("user_Id", "");
        userMUId = sharedPref.getString("user_MUId", "");
        userSubId = sharedPref.getString("user_Sub_Id", "");
        userSubStatus = sharedPref.getString("user_Sub_Status", "");

        // The selected company is kept in a separate store; an empty companyId blocks the new-user
        // action in onOptionsItemSelected.
        SharedPreferences sharedPreferences = getSharedPreferences("SelectedCompany", Context.MODE_PRIVATE);
        companyId = sharedPreferences.getString("companyId", "");

        mainLayout = findViewById(R.id.rel_main);
        progressBar = findViewById(R.id.prg_bar);
        emptyLayout = findViewById(R.id.lin_empty);

        userList = (RecyclerView) findViewById(R.id.user_list);
        userList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        userList.setLayoutManager(layoutManager);

        // On this path the presenter fetches the users from the server into manage_user; onEmpty
        // and showMessage (also reached through onError) then load the list from it.
        if (db.getUserCount() == 0) {
            progressBar.setVisibility(VISIBLE);
            userList.setVisibility(GONE);
            fetchUsers();
        } else {
            progressBar.setVisibility(GONE);
            userList.setVisibility(VISIBLE);

            // The master user passes "" as the second argument, and a sub-user passes their own
            // id, the same rule onEmpty and showMessage apply.
            if (!userMUId.equals(userId)) {
                loadUsers(userMUId, userId);
            } else {
                loadUsers(userMUId, "");
            }
        }

        MobileAds.initialize(this, initializationStatus -> {
        });

        // A banner request is made on every create; for subscribers only its container is hidden
        // below.
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        if (!AppUtils.getActiveSubscription(userSubId, userSubStatus).isEmpty()) {
            LinearLayout adContainer = findViewById(R.id.lin_ads);
            adContainer.setVisibility(GONE);
        }

        // Constructed with an empty second argument and not kept; any work it does starts from its
        // constructor.
        new DataSyncTask(this, "");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_new_search, menu);

        // The shared menu layout is reused, with only its search item hidden here; returning true
        // makes the menu show.
        menu.findItem(R.id.menu_search).setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation starts the dashboard explicitly and does not return, but the id cannot
        // also match menu_new.
        if (item.getItemId() == android.R.id.home) {
            Intent newActivity = new Intent(this, Dashboard.class);
            startActivity(newActivity);
            overridePendingTransition(R.anim.right_out, R.anim.right_in);
        }

        if (item.getItemId() == R.id.menu_new) {
            String message;
            // Only a sub-user is checked: a result of 0 for the "user"/"new" permission blocks
            // them. The master user skips the check, and both still need a selected company.
            if (!userMUId.equals(userId) && db.checkPermission(userId, "user", "new") == 0) {
                message = getString(R.string.pro_ua_pmsg);
            } else if (!companyId.isEmpty()) {
                Intent newActivity = new Intent(this, NUUser.class);
                startActivity(newActivity);
                overridePendingTransition(R.anim.bottom_up_2, R.anim.bottom_up_1);

                return true;
            } else {
                message = getString(R.string.pro_uc_pmsg);
            }

            // Reached for both refusal cases, with message set to the permission or the no-company
            // text.
            ToastHelper.makeToast(MUser.this, message, ToastHelper.DEFAULT_DURATION, 2)
                    .show();

        }

        // Every item is reported as handled, so the superclass never sees it.
        return true;
    }


    @Override
    public void onLoading(String tag) {

    }

    @Override
    public void onEmpty(String tag) {
        // An empty fetch result still reloads from the local tables, so the empty layout or any
        // locally stored users are shown.
        loadUsers(userMUId, userMUId.equals(userId) ? "" : userId);
    }

    @Override
    public void onError(String message) {
        showMessage(message);
    }

    @Override
    public void showMessage(String message) {
        // The list is made visible before the reload; loadUsers then shows the progress bar again
        // until its UI step settles the list or empty state.
        progressBar.setVisibility(GONE);
        userList.setVisibility(VISIBLE);
        Snackbar.make(mainLayout, message, Snackbar.LENGTH_SHORT).show();
        // The fetched users are in manage_user now: list them as onCreate does.
        loadUsers(userMUId, userMUId.equals(userId) ? "" : userId);
    }

    @Override
    public void onBackPressed() {
        // Starts the dashboard instead of calling super, so back does not simply finish this
        // activity.
        Intent newActivity = new Intent(getBaseContext(), Dashboard.class);
        startActivity(newActivity);
        overridePendingTransition(R.anim.right_out, R.anim.right_in);
    }
}
