/*
 * Lets a document screen choose a client in two ways: showClientDialog opens a dialog listing the
 * company's stored clients plus a form for a new one, and pickClient fills an inline list for the
 * second constructor's listener. Saving the form posts the fields with Volley. A success answer is
 * written to the local client table from the server's own values, the dialog closes and the new id
 * goes to the ItemListener. Failure answers and network errors show a toast and leave the dialog
 * open.
 */
package client;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talvaza.invoice.R;
import com.talvaza.invoice.helper.AppUrl;
import com.talvaza.invoice.other.JSONParserVolley;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import database.DatabaseHelper;
import model.Vendor;
import util.ItemListener;
import util.ToastHelper;

/**
 * The client dialog of the document screens: pick one of the company's clients, or add a new one.
 * A new client is posted to the client register endpoint as the older invoice screen does, the
 * server's answer is stored in manage_cv, and that client is picked.
 */
public class ClientPicker {

    private final Activity activity;
    private final ItemListener listener;
    /**
     * Static and made on first use, so every picker shares one queue; it is built from the
     * application context so it does not hold on to the activity that created it.
     */
    private static RequestQueue requestQueue;

    public ClientPicker(Activity activity, ItemListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Opens the dialog for company companyId; country prefills the new client's country. The
     * layouts are the caller's blocks; the caller switches them in onClientSelected.
     */
    public void showClientDialog(String currentName, final String companyId, String country, LinearLayout shown,
                                 LinearLayout addBlock, LinearLayout detailBlock, RelativeLayout root) {
        View layout = View.inflate(activity, R.layout.dialog_pick_client, null);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(layout).create();

        // Clients and names are filled in the same order, so a tapped list position indexes
        // straight back into clients.
        final List<Vendor> clients = new DatabaseHelper(activity).getVendors(companyId);
        List<String> names = new ArrayList<>();
        for (Vendor client : clients) {
            names.add(client.getName());
        }
        ListView list = layout.findViewById(R.id.client_list);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closes the dialog before handing the id on; the listener gets only the id, not
                // the name.
                dialog.dismiss();
                listener.onClientSelected(clients.get(position).getId());
            }
        });

        final EditText name = layout.findViewById(R.id.new_client_name);
        final EditText taxNo = layout.findViewById(R.id.new_client_tax_no);
        final EditText email = layout.findViewById(R.id.new_client_email);
        final EditText mobile = layout.findViewById(R.id.new_client_mobile);
        final EditText address = layout.findViewById(R.id.new_client_address);
        final EditText city = layout.findViewById(R.id.new_client_city);
        final EditText countryField = layout.findViewById(R.id.new_client_country);
        // Country starts with the caller's value but can be edited before saving.
        countryField.setText(country);
        layout.findViewById(R.id.new_client_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or whitespace-only name stops here with a toast and sends nothing; every
                // other field may be empty.
                if (name.getText().toString().trim().isEmpty()) {
                    ToastHelper.makeToast(activity, activity.getString(R.string.pick_name_needed), ToastHelper.DEFAULT_DURATION, 2).show();
                    return;
                }
                Map<String, String> params = new HashMap<>();
                // The user id comes from the "App_Session" preferences and is sent as an empty
                // string when none is stored.
                params.put("mu_id", activity.getSharedPreferences("App_Session", Context.MODE_PRIVATE).getString("user_MUId", ""));
                params.put("c_id", companyId);
                params.put("c_name", name.getText().toString().trim());
                params.put("c_taxid", taxNo.getText().toString().trim());
                params.put("c_email", email.getText().toString().trim());
                // Fields the form does not ask for are still posted, as empty strings, so the
                // request always carries the same keys.
                params.put("c_phone", "");
                params.put("c_mobile", mobile.getText().toString().trim());
                params.put("c_fname", "");
                params.put("c_lname", "");
                params.put("c_addr_line_1", address.getText().toString().trim());
                params.put("c_addr_line_2", "");
                params.put("c_addr_locality", "");
                params.put("c_addr_city", city.getText().toString().trim());
                params.put("c_addr_zip", "");
                params.put("c_addr_country", countryField.getText().toString().trim());
                params.put("c_addr_state", "");
                params.put("c_website", "");
                // The dialog is passed on so it is closed only after the server accepts the
                // client.
                addClient(params, dialog);
            }
        });
        dialog.show();
    }


    /** Posts the new client; on success stores the answer in manage_cv and picks it. */
    private void addClient(final Map<String, String> params, final AlertDialog dialog) {
        StringRequest request = new StringRequest(Request.Method.POST, AppUrl.Base_Url + AppUrl.Api + AppUrl.Register_Client_Api,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The body is parsed before any check; the row stored below is built from
                        // this answer, not from the typed fields, so it holds whatever values the
                        // server echoed.
                        JSONObject answer = new JSONParserVolley(response).JSONParseVolley();
                        try {
                            // Success needs "error" present and equal to "false", and a message
                            // other than the already-added one; that message takes the else branch
                            // and is shown as a toast with the dialog still open.
                            if (answer.has("error") && answer.getString("error").equals("false")
                                    && !answer.optString("msg").equals("Sorry ! Already added!")) {
                                ContentValues values = new ContentValues();
                                // getString throws when the answer has no id, which skips storing,
                                // closing and the callback and only prints the stack trace; the
                                // other keys use optString, giving "" when missing.
                                values.put("id", answer.getString("id"));
                                values.put("m_u_id", answer.optString("mu_id"));
                                values.put("com_id", answer.optString("c_id"));
                                // Some answer keys are renamed for the table: c_taxid goes into
                                // c_gst_tax_num and c_addr_zip into c_addr_zipcode.
                                values.put("c_gst_tax_num", answer.optString("c_taxid"));
                                values.put("c_name", answer.optString("c_name"));
                                values.put("c_email", answer.optString("c_email"));
                                values.put("c_phone", answer.optString("c_phone"));
                                values.put("c_mobile", answer.optString("c_mobile"));
                                values.put("c_fname", answer.optString("c_fname"));
                                values.put("c_lname", answer.optString("c_lname"));
                                values.put("c_addr_line_1", answer.optString("c_addr_line_1"));
                                values.put("c_addr_ine_2", answer.optString("c_addr_line_2"));
                                values.put("c_addr_locality", answer.optString("c_addr_locality"));
                                values.put("c_addr_city", answer.optString("c_addr_city"));
                                values.put("c_addr_zipcode", answer.optString("c_addr_zip"));
                                values.put("c_addr_country", answer.optString("c_addr_country"));
                                values.put("c_addr_state", answer.optString("c_addr_state"));
                                values.put("c_website", answer.optString("c_website"));
                                new DatabaseHelper(activity).addClient(values);
                                dialog.dismiss();
                                // The id handed on is the server's, the same one just stored as
                                // the row id.
                                listener.onClientSelected(answer.getString("id"));
                            } else {
                                // optString yields an empty message if the answer has none.
                                ToastHelper.makeToast(activity, answer.optString("msg"), ToastHelper.DEFAULT_DURATION, 3).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures reach here; the dialog stays open with its values, so
                // the user can save again.
                ToastHelper.makeToast(activity, activity.getString(R.string.conn_data), ToastHelper.DEFAULT_DURATION, 3).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(activity.getApplicationContext());
        }
        requestQueue.add(request);
    }

    /**
     * Set only by the second constructor; pickClient calls it.
     */
    private b6.ClientSelectListener selectListener;

    /** The ledger's inline client list: pickClient calls back selectListener. */
    public ClientPicker(Activity activity, b6.ClientSelectListener selectListener) {
        // The ItemListener stays null for a picker made this way; only selectListener is set.
        this(activity, (ItemListener) null);
        this.selectListener = selectListener;
    }

    /**
     * Lists the company's clients in list, one row each, while progress shows. A tap hides the
     * list, shows shown again and hands the client to the listener.
     */
    public void pickClient(final LinearLayout list, final android.widget.TextView shown,
                           android.widget.ProgressBar progress, String companyId) {
        // Clearing first means calling again rebuilds the list instead of appending duplicate
        // rows.
        list.removeAllViews();
        // Clients are read from the database on the calling thread, so the list is complete before
        // progress is hidden below; with no clients the list is shown empty.
        for (final Vendor client : new DatabaseHelper(activity).getVendors(companyId)) {
            android.widget.TextView row = (android.widget.TextView) View.inflate(activity, android.R.layout.simple_list_item_1, null);
            row.setText(client.getName());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the list and shows the shown view again before passing both id and
                    // name to selectListener.
                    list.setVisibility(View.GONE);
                    shown.setVisibility(View.VISIBLE);
                    selectListener.onClientSelected(client.getId(), client.getName());
                }
            });
            list.addView(row);
        }
        progress.setVisibility(View.GONE);
        list.setVisibility(View.VISIBLE);
    }
}
