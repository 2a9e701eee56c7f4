/*
 * Shows the signed-in user's profile, read from the "App_Session" shared preferences, with the
 * name, phone and email fields locked for reading. It also draws an initials avatar and gates the
 * web panel controls on an active subscription. A toggle reveals a change-password card. Its
 * button checks the two password fields and, if they match, updatePassword posts the new password
 * through a Volley queue. That queue is created on first use and stopped in onDestroy. The back
 * key and the action bar home button both start Dashboard instead of simply finishing.
 */
package com.talvaza.invoice.profile;

import com.talvaza.invoice.helper.AppUrl;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v7.widget.CardView;

import avatar.LetterDrawable;

import android.support.v7.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talvaza.invoice.R;
import com.talvaza.invoice.dashboard.activity.Dashboard;
import com.talvaza.invoice.subscription.activity.Subscription;

import util.AppUtils;
import util.ToastHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.talvaza.invoice.other.JSONParserVolley;

public class UProfile extends AppCompatActivity {

    Button cancelButton, saveButton;
    TextView changePasswordButton;
    ProgressBar changePasswordProgress;
    EditText nameField, phoneField, emailField, newPasswordField, confirmPasswordField;
    ImageView profileImage, editIcon;
    CardView passwordCard, webPanelCard;
    LinearLayout webPanelLayout;
    ImageButton webPanelButton1, webPanelButton2;

    /**
     * Filled once in onCreate from shared preferences; each key that is missing falls back to ""
     * rather than null, so later isEmpty and matches calls have a string to work on.
     */
    String userId = "", userName = "", userEmail = "", userMobile = "", userSubId = "", userSubStatus = "";

    /**
     * Created lazily by updatePassword and shared by every later request; onDestroy stops it and
     * clears the reference.
     */
    private RequestQueue requestQueue;

    @Override
    public void onBackPressed() {
        // Starts Dashboard with a slide transition and does not call super, so this activity is
        // not finished by the back key.
        startActivity(new Intent(this.getBaseContext(), Dashboard.class));
        overridePendingTransition(R.anim.right_out, R.anim.right_in);
    }

    private void updatePassword(String id, String password) {
        // Hides the button while the request runs so it cannot be pressed again; both listeners
        // below restore it and hide the progress bar.
        changePasswordButton.setVisibility(View.GONE);
        changePasswordProgress.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                AppUrl.Base_Url + AppUrl.Api + AppUrl.Update_Password_Api,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        changePasswordButton.setVisibility(View.VISIBLE);
                        changePasswordProgress.setVisibility(View.GONE);
                        JSONObject object = new JSONParserVolley(response).JSONParseVolley();
                        try {
                            // Success is only when "error" is the string "false"; any other value,
                            // or a missing "error", falls to the "msg" branch. A reply with
                            // neither key shows no toast.
                            if ((object.has("error")) && (object.getString("error").equals("false"))) {
                                ToastHelper.makeToast(UProfile.this, object.getString("msg"), ToastHelper.DEFAULT_DURATION, 1)
                                        .show();
                            } else if (object.has("msg")) {
                                ToastHelper.makeToast(UProfile.this, object.getString("msg"), ToastHelper.DEFAULT_DURATION, 3)
                                        .show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                changePasswordButton.setVisibility(View.VISIBLE);
                changePasswordProgress.setVisibility(View.GONE);
                // Reached on a network failure, a timeout or an HTTP error status; the server's
                // message is not read, and a fixed string resource is shown instead.
                ToastHelper.makeToast(UProfile.this, getString(R.string.pro_conn_data), ToastHelper.DEFAULT_DURATION, 2)
                        .show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as form-encoded POST fields "id" and "password".
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("id", id);
                parameters.put("password", password);
                return parameters;
            }
        };
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                // The timeout is in milliseconds, so each attempt may take up to 50 seconds.
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                // Rethrowing at once makes Volley stop after the first failed attempt and report
                // it to the error listener above.
                throw error;
            }
        });
        // The queue is built once and reused for later password changes within this activity.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(stringRequest);
    }

    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        // With nothing focused there is no window token to hide the keyboard from, so the call is
        // skipped.
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_user_profile);

        SharedPreferences session = this.getSharedPreferences("App_Session", MODE_PRIVATE);

        userId = session.getString("user_Id", "");
        userName = session.getString("user_Name", "");
        userEmail = session.getString("user_Email", "");
        userMobile = session.getString("user_Mobile", "");
        userSubId = session.getString("user_Sub_Id", "");
        userSubStatus = session.getString("user_Sub_Status", "");

        // The action bar title shows the stored name; an empty name gives an empty title.
        getSupportActionBar().setTitle(userName);

        RelativeLayout relativeLayout = findViewById(R.id.main_relative);

        webPanelCard = findViewById(R.id.card_web_panel);
        webPanelLayout = findViewById(R.id.ln_web_panel);
        webPanelButton1 = findViewById(R.id.ib_web_panel_1);
        webPanelButton2 = findViewById(R.id.ib_web_panel_2);
        // The web panel card starts hidden; nothing in onCreate makes it visible again.
        webPanelCard.setVisibility(View.GONE);

        TextView changePwd_label = findViewById(R.id.tv_changePassword);
        passwordCard = findViewById(R.id.cv4);//Password CARD
        // The password card stays hidden until the change-password row toggles it, and its fields
        // stay disabled until then.
        passwordCard.setVisibility(View.GONE);
        profileImage = findViewById(R.id.userimg);
        nameField = findViewById(R.id.et_name);//Name Field
        nameField.setEnabled(false);
        phoneField = findViewById(R.id.ed_c_no);//Phone Field
        phoneField.setEnabled(false);
        emailField = findViewById(R.id.et_email);//Email Field
        emailField.setEnabled(false);
        cancelButton = findViewById(R.id.btn_cancle);//Cancel Button
        changePasswordButton = findViewById(R.id.btn_changepwd);//Change Pwd Button
        changePasswordProgress = findViewById(R.id.pbar_changepwd);//Change Pwd Progress Bar
        saveButton = findViewById(R.id.btn_save);//Save Button
        // Editing is off at start: the save button is hidden and the profile fields are disabled.
        saveButton.setVisibility(View.GONE);
        newPasswordField = findViewById(R.id.et_newpwd);//New Password Field
        newPasswordField.setEnabled(false);
        confirmPasswordField = findViewById(R.id.et_cnfpwd);//Confirm Password Field
        confirmPasswordField.setEnabled(false);
        editIcon = findViewById(R.id.iv_edit);//Edit Button

        // Static Data
        nameField.setText(userName);
        // Validating email format
        if (userEmail.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9._-]+.[a-z]+")) {
            emailField.setText(userEmail);
        }
        if (!(userMobile.replaceAll("[^0-9]", "").isEmpty())) {//Digits of the MOBILE NUMBER
            // Only digits are kept, so "+91 98-76" shows as "919876"; a value with no digits
            // leaves the field empty.
            phoneField.setText(userMobile.replaceAll("[^0-9]", ""));
        }

        //User Profile Image Name Wise
        String userIconName = "";
        if (!userName.isEmpty()) {
            // Initials come from the upper-cased name; with an empty name the avatar is drawn with
            // no letters.
            userIconName = AppUtils.getInitials(userName.toUpperCase());
        }
        int color = Color.parseColor("#FFA726");
        // The initials are drawn in black bold 80-size text on a rectangle filled with the fixed
        // colour above.
        LetterDrawable drawable = LetterDrawable.builder()
                .beginConfig()
                .textColor(Color.BLACK)
                .useFont(Typeface.DEFAULT)
                .fontSize(80)
                .bold()
                .toUpperCase()
                .endConfig()
                .buildRect(userIconName, color);
        profileImage.setImageDrawable(drawable);

        //Web Panel Button-1
        webPanelButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-empty result from getActiveSubscription for the stored subscription id and
                // status opens the web panel in an external viewer. An empty result shows a toast
                // and opens Subscription with a bottom-up transition.
                if (!(AppUtils.getActiveSubscription(userSubId, userSubStatus).isEmpty())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"));
                    startActivity(intent);
                } else {
                    ToastHelper.makeToast(UProfile.this, getString(R.string.pro_prf_up_msg), ToastHelper.DEFAULT_DURATION, 2)
                            .show();
                    startActivity(new Intent(UProfile.this.getBaseContext(),
                            Subscription.class));
                    overridePendingTransition(R.anim.bottom_up_2, R.anim.bottom_up_1);
                }
            }
        });

        //Web Panel Button-2
        webPanelButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same subscription check and outcomes as the first web panel button.
                if (!(AppUtils.getActiveSubscription(userSubId, userSubStatus).isEmpty())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"));
                    startActivity(intent);
                } else {
                    ToastHelper.makeToast(UProfile.this, getString(R.string.pro_prf_up_msg), ToastHelper.DEFAULT_DURATION, 2)
                            .show();
                    startActivity(new Intent(UProfile.this.getBaseContext(),
                            Subscription.class));
                    overridePendingTransition(R.anim.bottom_up_2, R.anim.bottom_up_1);
                }
            }
        });

        //Web Panel Layout
        webPanelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the panel row itself behaves exactly like either panel button.
                if (!(AppUtils.getActiveSubscription(userSubId, userSubStatus).isEmpty())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"));
                    startActivity(intent);
                } else {
                    ToastHelper.makeToast(UProfile.this, getString(R.string.pro_prf_up_msg), ToastHelper.DEFAULT_DURATION, 2)
                            .show();
                    startActivity(new Intent(UProfile.this.getBaseContext(),
                            Subscription.class));
                    overridePendingTransition(R.anim.bottom_up_2, R.anim.bottom_up_1);
                }
            }
        });

        //Cancel Button Pressed
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the password card and locks its fields; any text already typed is kept
                // for the next time the card opens.
                passwordCard.setVisibility(View.GONE);
                newPasswordField.setEnabled(false);
                confirmPasswordField.setEnabled(false);
            }
        });

        //Password Change Button
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String passwordNew = newPasswordField.getText().toString();
                String passwordConfirm = confirmPasswordField.getText().toString();
                // Checks run in order: empty new password, then empty confirmation, then an exact
                // match. For example "abc" and "abd" reach the mismatch toast and refocus the
                // confirmation field. Nothing is trimmed, so " abc" and "abc" also count as
                // different.
                if (passwordNew.equals("")) {//Empty New Password
                    hideKeyboard();
                    ToastHelper.makeToast(UProfile.this, getString(R.string.pro_prf_en_pwd), ToastHelper.DEFAULT_DURATION, 3)
                            .show();
                    newPasswordField.setCursorVisible(true);
                    newPasswordField.requestFocus();
                } else if (passwordConfirm.equals("")) {//Empty Confirm password
                    hideKeyboard();
                    ToastHelper.makeToast(UProfile.this, getString(R.string.pro_prf_c_pwd), ToastHelper.DEFAULT_DURATION, 3)
                            .show();
                    confirmPasswordField.setCursorVisible(true);
                    confirmPasswordField.requestFocus();
                } else if (passwordNew.equals(passwordConfirm)) {//New Password,Confirm Password are Same
                    hideKeyboard();
                    // Only this branch reaches the server, and only with both fields non-empty and
                    // equal.
                    updatePassword(userId, passwordNew);
                } else {
                    hideKeyboard();
                    ToastHelper.makeToast(UProfile.this, getString(R.string.pro_prf_pwd_msg), ToastHelper.DEFAULT_DURATION, 3)
                            .show();
                    confirmPasswordField.setCursorVisible(true);
                    confirmPasswordField.requestFocus();
                }
            }
        });

//        Edit Icon Pressed
        editIcon.setVisibility(View.GONE);
        // The icon is hidden just above, so this listener only runs if the icon is shown again. It
        // unlocks name, phone and email, shows the save button, and puts each field's cursor at
        // the end of its text.
        editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passwordCard.setVisibility(View.GONE);
                confirmPasswordField.setEnabled(false);
                newPasswordField.setEnabled(false);
                editIcon.setVisibility(View.GONE);
                saveButton.setVisibility(View.VISIBLE);
                nameField.setEnabled(true);
                phoneField.setEnabled(true);
                emailField.setEnabled(true);
                nameField.setSelection(nameField.getText().length());
                phoneField.setSelection(phoneField.getText().length());
                emailField.setSelection(emailField.getText().length());
                nameField.requestFocus();
                nameField.setCursorVisible(true);
            }
        });

//       Change Password Pressed
        LinearLayout linearLayout = findViewById(R.id.c_pwd);
        // Toggles the password card. Both branches lock the profile fields and hide the edit icon
        // and save button, so profile editing and password changes are never open at the same
        // time. Opening the card also enables both password fields and focuses the new-password
        // field.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                if (passwordCard.getVisibility() == View.VISIBLE) {
                    editIcon.setVisibility(View.GONE);
                    saveButton.setVisibility(View.GONE);
                    nameField.setEnabled(false);
                    emailField.setEnabled(false);
                    phoneField.setEnabled(false);
                    passwordCard.setVisibility(View.GONE);
                    confirmPasswordField.setEnabled(false);
                    newPasswordField.setEnabled(false);
                } else {
                    editIcon.setVisibility(View.GONE);
                    saveButton.setVisibility(View.GONE);
                    nameField.setEnabled(false);
                    emailField.setEnabled(false);
                    phoneField.setEnabled(false);
                    passwordCard.setVisibility(View.VISIBLE);
                    confirmPasswordField.setEnabled(true);
                    newPasswordField.setEnabled(true);
                    newPasswordField.requestFocus();
                    newPasswordField.setCursorVisible(true);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatcher threads and drops the reference before the activity goes
        // away.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home arrow acts like the back key here. The item is still passed to super
        // and its result returned.
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(this.getBaseContext(), Dashboard.class));
            overridePendingTransition(R.anim.right_out, R.anim.right_in);
        }
        return super.onOptionsItemSelected(item);
    }
}
