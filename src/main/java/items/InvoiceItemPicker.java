/*
 * Shows the line dialog of a document screen, where tapping a stored product copies its name, code
 * and price into the form. For expense screens (source "NExp") Save hands only the name and price
 * back to the listener. Other screens add the line to InvoiceItemStore, and its tax to TaxStore
 * when a tax name and rate are both given. A name that matches no stored product is posted to the
 * register endpoint first, and the line is added only after a success answer.
 */
package items;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import invoiceitem.InvoiceItem;
import product.Product;
import taxes.TaxStore;
import taxitem.TaxItem;
import util.AppUtils;
import util.ItemListener;
import util.ToastHelper;

/**
 * The item dialog of the document screens: pick one of the company's products or type a new item,
 * with price, quantity and one tax of the line. The line goes into the draft (InvoiceItemStore,
 * its tax into TaxStore) under the next position id. A name that is no stored product is first
 * posted to the product register endpoint, as the product screen does, and the answer stored in
 * manage_product.
 */
public class InvoiceItemPicker {

    private final Activity activity;
    private final ItemListener listener;
    private final String source;
    /**
     * Shared by every picker and built once, on first use in queue(), from the application
     * context.
     */
    private static RequestQueue requestQueue;

    public InvoiceItemPicker(Activity activity, ItemListener listener, String source) {
        this.activity = activity;
        this.listener = listener;
        this.source = source;
    }

    public void showItemDialog(final String companyId, Button addButton, RelativeLayout root) {
        View layout = View.inflate(activity, R.layout.dialog_pick_item, null);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(layout).create();

        final EditText name = layout.findViewById(R.id.item_name);
        final EditText code = layout.findViewById(R.id.item_code);
        final EditText unit = layout.findViewById(R.id.item_unit);
        final EditText price = layout.findViewById(R.id.item_price);
        final EditText quantity = layout.findViewById(R.id.item_quantity);
        final EditText taxName = layout.findViewById(R.id.item_tax_name);
        final EditText taxRate = layout.findViewById(R.id.item_tax_rate);

        // Read once when the dialog opens; the list taps and the name match on Save both use this
        // snapshot.
        final List<Product> products = new DatabaseHelper(activity).getProductsByCompany(companyId);
        List<String> names = new ArrayList<>();
        for (Product product : products) {
            names.add(product.getName());
        }
        ListView list = layout.findViewById(R.id.product_list);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes products directly because names was built from it in the same
                // order; unit, quantity and tax fields are left as typed.
                Product product = products.get(position);
                name.setText(product.getName());
                code.setText(product.getCode());
                price.setText(product.getPrice());
            }
        });

        layout.findViewById(R.id.item_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String itemName = name.getText().toString().trim();
                // The check runs on the trimmed name, so a name of only spaces is refused too and
                // the dialog stays open.
                if (itemName.isEmpty()) {
                    ToastHelper.makeToast(activity, activity.getString(R.string.pick_name_needed), ToastHelper.DEFAULT_DURATION, 2).show();
                    return;
                }
                if ("NExp".equals(source)) {
                    // An expense line is kept by the expense screen itself: name, description, amount.
                    listener.addItemWithDetails(itemName, "", price.getText().toString().trim());
                    dialog.dismiss();
                    return;
                }
                // Fixed order read by addLine and getParams: 0 name, 1 code, 2 unit, 3 price, 4
                // quantity, 5 tax name, 6 tax rate.
                final String[] line = {itemName, code.getText().toString().trim(), unit.getText().toString().trim(),
                        price.getText().toString().trim(), quantity.getText().toString().trim(),
                        taxName.getText().toString().trim(), taxRate.getText().toString().trim()};
                for (Product product : products) {
                    // The stored name is trimmed and case is ignored, so a stored "Pen " and a
                    // typed "pen" count as the same product and no request is sent.
                    if (product.getName().trim().equalsIgnoreCase(itemName)) {
                        addLine(line);
                        dialog.dismiss();
                        return;
                    }
                }
                // The response handler dismisses the dialog, not this method, so a failed request
                // leaves the form filled.
                registerProduct(companyId, line, dialog);
            }
        });
        dialog.show();
    }



    /** line: name, code, unit, price, quantity, tax name, tax rate. */
    private void addLine(String[] line) {
        InvoiceItemStore store = new InvoiceItemStore();
        // Position ids count up from the number of stored draft lines: with three lines stored,
        // the new one gets "4".
        String itemId = String.valueOf(store.load(activity).size() + 1);
        store.add(activity, new InvoiceItem(itemId, line[0], line[1], line[2], line[3], line[4], line[6], source));
        // The InvoiceItem receives the rate either way, but a tax line is written only when both
        // the tax name and the rate are non-empty.
        if (!line[5].isEmpty() && !line[6].isEmpty()) {
            // Tax on the whole line: price 50, quantity 2 and rate 18 give 50 * 2 * 18 / 100 =
            // 18.0, stored under the line's itemId.
            double amount = number(line[3]) * number(line[4]) * number(line[6]) / 100;
            new TaxStore().add(activity, new TaxItem(itemId, line[0], line[5], line[6], AppUtils.formatAmount(amount)));
        }
        listener.onItemSaved();
    }

    private static double number(String text) {
        // Keeps only digits and dots, so "1,250.50" reads as 1250.5 and "-5" as 5. "1.2.3" fails
        // to parse and counts as 0, as does text with no digits.
        String digits = text.replaceAll("[^.0-9]", "");
        try {
            return digits.isEmpty() ? 0 : Double.parseDouble(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static synchronized RequestQueue queue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    private void registerProduct(final String companyId, final String[] line, final AlertDialog dialog) {
        // Read before the request is built, so getParams needs no context; "" when App_Session has
        // no user_MUId.
        final String muId = activity.getSharedPreferences("App_Session", Context.MODE_PRIVATE).getString("user_MUId", "");
        StringRequest request = new StringRequest(Request.Method.POST, AppUrl.Base_Url + AppUrl.Api + AppUrl.Register_Product_Api,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject answer = new JSONParserVolley(response).JSONParseVolley();
                        try {
                            // Success only when "error" is the text "false"; the local product is
                            // built from the server's answer, not from the form.
                            if (answer.has("error") && answer.getString("error").equals("false")) {
                                new DatabaseHelper(activity).addProduct(new Product(answer.getString("mu_id"),
                                        answer.getString("c_id"), answer.getString("id"), answer.getString("p_code"),
                                        answer.getString("p_name"), answer.getString("p_description"),
                                        answer.getString("p_quantity"), answer.getString("p_price")));
                                addLine(line);
                                dialog.dismiss();
                            } else {
                                ToastHelper.makeToast(activity, answer.optString("msg"), ToastHelper.DEFAULT_DURATION, 3).show();
                            }
                        } catch (JSONException e) {
                            // A field missing from a success answer fails before addProduct runs,
                            // so no product is saved, no line is added and the dialog stays open.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastHelper.makeToast(activity, activity.getString(R.string.conn_data), ToastHelper.DEFAULT_DURATION, 3).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these form-encoded in the POST body; p_description is always empty.
                Map<String, String> params = new HashMap<>();
                params.put("mu_id", muId);
                params.put("c_id", companyId);
                params.put("p_code", line[1]);
                params.put("p_name", line[0]);
                params.put("p_description", "");
                params.put("p_quantity", line[4]);
                params.put("p_price", line[3]);
                return params;
            }
        };
        queue(activity).add(request);
    }
}
