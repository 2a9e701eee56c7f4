/*
 * Lists the invoices of the company saved in "SelectedCompany" preferences, filters them by vendor
 * through a spinner, and exports the shown list as PDF or Excel. onCreate reads the session
 * values, creates DatabaseHelper and the exporters, prepares the RecyclerView, and only then calls
 * populateCompanySpinner. A spinner selection calls loadInvoices, which replaces both the invoices
 * list and the adapter. The export handlers read the current invoices field and
 * selectedCompanyName when they run, so they export whatever the latest selection loaded. Each
 * export checks permission, refuses an empty list, and runs on a new thread behind a
 * non-cancelable progress dialog.
 */
package com.talvaza.invoice.report.invoice;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.report.activity.MReport;
import com.itextpdf.text.DocumentException;

import android.support.v7.app.AppCompatActivity;
import util.ActivityTitleHelper;
import util.ToastHelper;
import billreport.EquotationItem;
import billreport.EquotationReportAdapter;
import exporter.ExcelReportExporter;
import exporter.PdfReportExporter;
import database.DatabaseHelper;
import model.Vendor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * IReport displays invoice data in a list and allows filtering by Vendor.
 * It provides functionality to export the displayed data as PDF and Excel files.
 * The activity interacts with the DatabaseHelper to fetch Vendor and invoice information.
 */
public class IReport extends AppCompatActivity {
    DatabaseHelper dbHelper;
    /**
     * Parallel lists: index i in both describes the same spinner entry, and index 0 always holds
     * "0" and the "all" label.
     */
    ArrayList<String> companyIds, companyNames;
    Spinner companySpinner;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private EquotationReportAdapter adapter;
    /**
     * Replaced with a new list on every loadInvoices call; exports read whichever list is current.
     */
    private List<EquotationItem> invoices;
    PdfReportExporter pdfExporter;
    ExcelReportExporter excelExporter;
    /**
     * selectedCompanyName stays "" until the spinner reports a selection.
     */
    String companyId = "", selectedCompanyId = "", selectedCompanyName = "", userId = "", userMuId = "";

    /**
     * Clears and rebuilds both spinner lists, then attaches a new adapter and selection listener.
     * Vendors are loaded only when manage_cv has at least one row for loginCompanyId; the load
     * itself uses the companyId field. With no rows the spinner holds only the "all" entry.
     * Example: two vendors give ids ["0", v1, v2] and names ["all", name1, name2].
     */
    private void populateCompanySpinner(String loginCompanyId) {
        companyIds.clear();
        companyNames.clear();
        List<Vendor> combinedList = new ArrayList<>();

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String query_user = "SELECT * FROM manage_cv WHERE com_id = ?";
        Cursor cursor_user = db.rawQuery(query_user, new String[]{loginCompanyId});
        int count = cursor_user.getCount();
        cursor_user.close();
        if(count > 0) {
            combinedList = new ArrayList<>(dbHelper.getVendors(companyId));
        }
        // The sentinel entry sits at position 0, so the spinner's initial selection loads the
        // whole company.
        companyIds.add("0");
        companyNames.add(getString(R.string.pro_rep_all));
        for (Vendor companyInfo : combinedList) {
            companyIds.add(companyInfo.getId());
            companyNames.add(companyInfo.getName());
        }
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, R.layout.d_spinner_item_1, companyNames);
        spinnerAdapter.setDropDownViewResource(R.layout.d_spinner_item_1);
        companySpinner.setAdapter(spinnerAdapter);
        // Set a listener for spinner selection
        companySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedCompanyId = "";
                selectedCompanyId = companyIds.get(position);
                selectedCompanyName = companyNames.get(position);
                // The choice is made by display name. Any entry whose name equals the "all" label
                // loads by company; every other entry loads by vendor id matched against cli_id.
                if(selectedCompanyName.equals(getString(R.string.pro_rep_all))){
                    loadInvoices(companyId,"");
                } else {
                    loadInvoices("",selectedCompanyId);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
    /**
     * Takes exactly one non-empty filter. Company wins when both are non-empty. A fresh empty
     * adapter is installed first, so when neither argument is set or the count is zero the list
     * shows nothing and exports report no data. The count query binds the companyId field, while
     * getInvoicesByCompany receives the parameter; the call sites pass the field, so both hold the
     * same value.
     */
    private void loadInvoices(String companyId,String companyBdmId) {
        invoices = new ArrayList<>();
        adapter = new EquotationReportAdapter(IReport.this, invoices);
        recyclerView.setAdapter(adapter);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if(!companyId.isEmpty()) {
            String query_user = "SELECT * FROM manage_invoice WHERE com_id = ?";
            Cursor cursor_user = db.rawQuery(query_user, new String[]{this.companyId});
            int count = cursor_user.getCount();
            cursor_user.close();
            // The count only decides whether to call getInvoicesByCompany; its rows are not used.
            if(count > 0) {
                invoices = new ArrayList<>(dbHelper.getInvoicesByCompany(companyId));
                adapter = new EquotationReportAdapter(IReport.this, invoices);
                recyclerView.setAdapter(adapter);
            }
        } else if(!companyBdmId.isEmpty()) {
            String query_user = "SELECT * FROM manage_invoice WHERE cli_id = ?";
            Cursor cursor_user = db.rawQuery(query_user, new String[]{companyBdmId});
            int count = cursor_user.getCount();
            cursor_user.close();
            // Same pattern for the vendor filter: rows with this cli_id gate the
            // getInvoicesByCustomer load.
            if(count > 0) {
                invoices = new ArrayList<>(dbHelper.getInvoicesByCustomer(companyBdmId));
                adapter = new EquotationReportAdapter(IReport.this, invoices);
                recyclerView.setAdapter(adapter);
            }
        }
    }

    /**
     * Starts MReport with a slide animation instead of running the default back handling.
     */
    @Override
    public void onBackPressed() {
        Intent in = new Intent(getBaseContext(), MReport.class);
        startActivity(in);
        overridePendingTransition(R.anim.right_out,R.anim.right_in);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_invoice_report);
        getSupportActionBar().setTitle(getString(R.string.pro_rep_inv));
        ActivityTitleHelper.applyTitleFont(IReport.this, getString(R.string.pro_rep_inv), new ActivityTitleHelper.FontCallback() {
            @Override
            public void applyFont(TextView textView) {
                Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/app_font.otf");
                textView.setTypeface(typeface);
            }
        });

        final String sub_dir =  getExternalFilesDir(null)+"/"+getString(R.string.pro_app_name)+"/"+getString(R.string.pro_report_hdr);
        final File file_ = new File(sub_dir);
        if (!file_.isDirectory()) {
            file_.mkdirs();
        }
        // mkdirs also creates missing parents, so this invoice report folder can be made even if
        // the parent block failed.
        final String sub_dir_1 =  getExternalFilesDir(null)+"/"+getString(R.string.pro_app_name)+"/"+getString(R.string.pro_report_hdr)+"/"+getString(R.string.pro_rep_inv_hdr);
        final File file_1 = new File(sub_dir_1);
        if (!file_1.isDirectory()) {
            file_1.mkdirs();
        }

        // Missing session keys default to "". Equal values, including both empty, skip the export
        // permission check.
        final SharedPreferences user_session = getSharedPreferences("App_Session", MODE_PRIVATE);
        userId = user_session.getString("user_Id","");
        userMuId = user_session.getString("user_MUId","");
        final SharedPreferences shd_session = getSharedPreferences("SelectedCompany", MODE_PRIVATE);
        // A missing key yields "", and that value is passed on to both the manage_cv and
        // manage_invoice lookups.
        companyId = shd_session.getString("companyId", "");
        dbHelper = new DatabaseHelper(IReport.this);
        pdfExporter = new PdfReportExporter(IReport.this);
        excelExporter = new ExcelReportExporter(IReport.this);
        // Starts empty so an export click before any load gets the "no data" toast.
        invoices = new ArrayList<>();
        // Initialize RecyclerView
        recyclerView = (RecyclerView) findViewById(R.id.l_data);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getBaseContext(),LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        // Initialize Spinner
        companySpinner = findViewById(R.id.c_spinner);
        companyIds = new ArrayList<>();
        companyNames = new ArrayList<>();
        // Must run after dbHelper, recyclerView and both lists exist, because the selection
        // callback uses all of them through loadInvoices.
        populateCompanySpinner(companyId);
        TextView exp_pdf = (TextView) findViewById(R.id.export_pdf);
        exp_pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a user whose MU id differs from their user id is checked. A permission count
                // of 0 stops the export with a toast.
                if(!userMuId.equals(userId)) {
                    int updated_id = dbHelper.checkPermission(userId,"report","export as PDF");
                    if(updated_id == 0) {
                        ToastHelper.makeToast(IReport.this,getString(R.string.pro_repex_pdf_pmsg),ToastHelper.DEFAULT_DURATION,2).show();
                        return;
                    }
                }
                // Checks the list loaded by the latest selection, not the full company list.
                if(invoices.size() > 0) {
                    final String pdf_name = getString(R.string.pro_rep_inv_hdr);
                    // Non-cancelable; run() dismisses it after the export, even after one of the
                    // caught exceptions.
                    final ProgressDialog progressDialog = ProgressDialog.show(IReport.this, getString(R.string.pro_rep_inv_hdr), getString(R.string.pro_rep_gen_msg), false, false);
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                pdfExporter.exportInvoicesPdf(pdf_name, invoices);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (DocumentException e) {
                                e.printStackTrace();
                            }
                            progressDialog.dismiss();
                        }
                    };
                    new Thread(runnable).start();
                }
                else {
                    ToastHelper.makeToast(IReport.this,getString(R.string.pro_rep_nd),ToastHelper.DEFAULT_DURATION,Toast.LENGTH_SHORT).show();
                }
            }
        });
        TextView exp_xls = (TextView) findViewById(R.id.export_xls);
        exp_xls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!userMuId.equals(userId)) {
                    int updated_id = dbHelper.checkPermission(userId,"report","export as Excel");
                    if(updated_id == 0) {
                        ToastHelper.makeToast(IReport.this,getString(R.string.pro_repex_rxcel_pmsg),ToastHelper.DEFAULT_DURATION,2).show();
                        return;
                    }
                }
                // Same size check as PDF; the Excel export also runs off the UI thread.
                if(invoices.size() > 0) {
                    final String excel_name = getString(R.string.pro_rep_inv_hdr);
                    final ProgressDialog progressDialog = ProgressDialog.show(IReport.this, getString(R.string.pro_rep_inv_hdr), getString(R.string.pro_rep_gen_msg), false, false);
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // selectedCompanyName is either the "all" label or the chosen vendor
                            // name, so the file reflects the active filter.
                            excelExporter.exportInvoicesExcel(selectedCompanyName,excel_name,invoices);
                            progressDialog.dismiss();
                        }
                    };
                    new Thread(runnable).start();
                }
                else {
                    ToastHelper.makeToast(IReport.this,getString(R.string.pro_rep_nd),ToastHelper.DEFAULT_DURATION,Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow repeats the back navigation, then still returns the result of super.
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent in = new Intent(getBaseContext(), MReport.class);
                startActivity(in);
                overridePendingTransition(R.anim.right_out,R.anim.right_in);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
