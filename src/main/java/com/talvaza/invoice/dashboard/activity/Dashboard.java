/*
 * Shows the selected company's invoice list on the home screen and opens the app's other screens
 * from the options menu. onCreate reads the company id from the "SelectedCompany" preferences and
 * binds the views. It wires the search box so that every finished edit starts a new search with
 * the box's text, then starts one search with an empty query. Each search shows the progress bar
 * on the UI thread before handing the query to a background thread. The menu handler maps each
 * item id to a screen class, and for the four MMData entries also to an "event" extra.
 */
package com.talvaza.invoice.dashboard.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import com.talvaza.invoice.R;
import com.talvaza.invoice.expense.activity.MExpense;
import com.talvaza.invoice.master.company.activity.MCompany;
import com.talvaza.invoice.master.product.activity.MProduct;
import com.talvaza.invoice.sales.invoice.activity.MInvoice;
import com.talvaza.invoice.master.user.activity.MUser;
import com.talvaza.invoice.graph.activity.Graph;
import com.talvaza.invoice.profile.UProfile;
import com.talvaza.invoice.trash.activity.TrashData;
import database.DatabaseHelper;
import invoicelist.InvoiceAdapter;
import invoices.Invoice;
import java.util.ArrayList;
import java.util.List;
import com.talvaza.invoice.purchase.billpurmgmt.activity.MBillPurchase;
import com.talvaza.invoice.purchase.posomgmt.activity.MPOrder;
import com.talvaza.invoice.khatabook.activity.MKhataBook;
import com.talvaza.invoice.udharkhata.activity.BGenerate;
import com.talvaza.invoice.udharkhata.activity.NKhata;
import com.talvaza.invoice.udharkhata.activity.UKhata;
import com.talvaza.invoice.report.activity.MReport;
import com.talvaza.invoice.dashboard.mdata.activity.MMData;

/**
 * Home screen: the selected company's invoices, searched by a date fragment typed in the search box.
 * The search runs as InvoiceSearchTask -> LoadInvoicesTask -> UpdateListRunnable on these fields.
 */
public class Dashboard extends AppCompatActivity {
    DatabaseHelper dbHelper;
    /**
     * Empty until onCreate reads it, and it stays empty when no company has been stored, because
     * the preference lookup defaults to "".
     */
    String companyId = "";
    List<Invoice> invoices = new ArrayList<>();
    InvoiceAdapter adapter;
    RecyclerView recyclerView;
    View loadMoreView, emptyView, progressBar;
    EditText searchInvoice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_dashboard);

        dbHelper = new DatabaseHelper(this);

        // Private preferences file "SelectedCompany", key "companyId"; whichever screen picks a
        // company must write it there for this list to follow it.
        SharedPreferences companyPreferences = getSharedPreferences("SelectedCompany", MODE_PRIVATE);
        companyId = companyPreferences.getString("companyId", "");

        searchInvoice = findViewById(R.id.search_invoice);
        progressBar = findViewById(R.id.prg_bar);
        emptyView = findViewById(R.id.empty_view);
        loadMoreView = findViewById(R.id.load_more);
        recyclerView = findViewById(R.id.inv_list);
        // A RecyclerView lays out no rows until it has a layout manager, so this must be set
        // before any adapter results arrive.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Only afterTextChanged acts, so each keystroke starts its own search; typing "1/0" starts
        // three threads, for "1", "1/" and "1/0".
        searchInvoice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The Editable is copied to a String here, so later edits to the box do not change
                // the query already handed to the thread.
                searchInvoices(s.toString());
            }
        });

        // the list opens with all of the company's invoices
        searchInvoices("");
    }

    /**
     * Runs on the UI thread: the progress bar must be made visible here, because views cannot be
     * touched from the worker thread started below.
     */
    private void searchInvoices(String query) {
        progressBar.setVisibility(View.VISIBLE);
        // A fresh thread per call, given the activity and the query by value; earlier searches
        // keep running alongside it.
        new Thread(new InvoiceSearchTask(this, query)).start();
    }

    /* The screens reached from here, one menu entry each. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the inflated menu be shown.
        getMenuInflater().inflate(R.menu.menu_dashboard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays null for any item id not matched below, which sends the click on to the
        // superclass.
        Class<?> screen = null;
        String event = null;
        if (item.getItemId() == R.id.dash_company) {
            screen = MCompany.class;
        } else if (item.getItemId() == R.id.dash_product) {
            screen = MProduct.class;
        } else if (item.getItemId() == R.id.dash_user) {
            screen = MUser.class;
        } else if (item.getItemId() == R.id.dash_invoice) {
            screen = MInvoice.class;
        } else if (item.getItemId() == R.id.dash_graph) {
            screen = Graph.class;
        } else if (item.getItemId() == R.id.dash_profile) {
            screen = UProfile.class;
        } else if (item.getItemId() == R.id.dash_trash) {
            screen = TrashData.class;
        } else if (item.getItemId() == R.id.dash_expense) {
            screen = MExpense.class;
        } else if (item.getItemId() == R.id.dash_po) {
            screen = MPOrder.class;
        } else if (item.getItemId() == R.id.dash_bp) {
            screen = MBillPurchase.class;
        } else if (item.getItemId() == R.id.dash_uk_new) {
            screen = NKhata.class;
        } else if (item.getItemId() == R.id.dash_uk) {
            screen = UKhata.class;
        } else if (item.getItemId() == R.id.dash_uk_bill) {
            screen = BGenerate.class;
        } else if (item.getItemId() == R.id.dash_khata_book) {
            screen = MKhataBook.class;
        } else if (item.getItemId() == R.id.dash_report) {
            screen = MReport.class;
        } else if (item.getItemId() == R.id.dash_pinv) {
            // The four payment and deleted entries all open MMData, and only the "event" extra
            // tells that screen which mode to show; e.g. dash_dbill sends "dbill".
            screen = MMData.class;
            event = "ipayment";
        } else if (item.getItemId() == R.id.dash_pbill) {
            screen = MMData.class;
            event = "bpayment";
        } else if (item.getItemId() == R.id.dash_dinv) {
            screen = MMData.class;
            event = "dinvoice";
        } else if (item.getItemId() == R.id.dash_dbill) {
            screen = MMData.class;
            event = "dbill";
        }
        // With no screen matched, the superclass handles the item, for example the action bar's
        // home button.
        if (screen != null) {
            Intent intent = new Intent(this, screen);
            if (event != null) {
                intent.putExtra("event", event);
            }
            startActivity(intent);
            // The transition must be set right after startActivity so that it applies to this
            // launch.
            overridePendingTransition(R.anim.left_out, R.anim.left_in);
            // True marks the click as consumed so no other handler acts on it.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
