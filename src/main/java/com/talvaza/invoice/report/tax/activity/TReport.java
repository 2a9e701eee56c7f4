/*
 * Shows the selected company's tax report, switching between input tax ("In") and output tax
 * ("Out") with a radio group, and shows totals for both directions. loadTaxReport fetches the
 * entries and records for one direction and builds one header view per distinct tax name. It
 * passes the same name list to the adapter so the row columns can follow the header order. The
 * totals are computed once in onCreate and do not change with the radio selection. Both export
 * handlers always fetch both directions fresh, whatever is on screen. PDF export runs on a worker
 * thread behind a progress dialog; Excel export runs directly in the click handler.
 */
package com.talvaza.invoice.report.tax.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.report.activity.MReport;
import com.itextpdf.text.DocumentException;

import android.support.v7.app.AppCompatActivity;
import d6.TaxEntry;
import d6.TaxRecord;
import d6.TaxReportAdapter;
import util.ActivityTitleHelper;
import util.AppUtils;
import util.ToastHelper;
import exporter.ExcelReportExporter;
import exporter.PdfReportExporter;
import database.DatabaseHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class TReport extends AppCompatActivity {

    DatabaseHelper db;

    LinearLayout headerLayout;

    RadioGroup directionGroup;

    TextView invoiceLabel, clientLabel, taxInAmount, taxOutAmount, taxBalanceAmount;

    /**
     * Starts as "Out" to match the literal labels set at the end of onCreate. The radio listener
     * only ever sets "In" or "Out".
     */
    String direction = "Out";

    String companyId = "";

    /**
     * Rows passed to the adapter. taxRecords is used only to derive the distinct tax names for the
     * headers.
     */
    private List<TaxEntry> taxEntries;

    String userId = "";
    String userMuId = "";
    private List<TaxRecord> taxRecords;

    private RecyclerView recyclerView;

    private RecyclerView.LayoutManager layoutManager;

    private TaxReportAdapter adapter;

    /**
     * Rebuilds the header row and the list adapter for one direction. Any string other than "In"
     * or "Out" leaves both lists empty, giving no headers and an empty list.
     */
    private void loadTaxReport(String direction) {
        taxEntries = new ArrayList<>();
        taxRecords = new ArrayList<>();

        if (direction.equals("In")) {
            taxEntries = new ArrayList<>(db.getInTaxEntries(companyId));
            taxRecords = new ArrayList<>(db.getInTaxRecords(companyId));
        } else if (direction.equals("Out")) {
            taxEntries = new ArrayList<>(db.getOutTaxEntries(companyId));
            taxRecords = new ArrayList<>(db.getOutTaxRecords(companyId));
        }

        // Old headers are removed first, so switching direction does not append a second set.
        headerLayout.removeAllViews();
        // The order of names comes from HashSet iteration and is unspecified, but the same list
        // drives both the headers and the adapter, so headers and columns use one order.
        List<String> taxNames = new ArrayList<>(distinctTaxNames(taxRecords));

        for (String data : taxNames) {
            LayoutInflater inflater = getLayoutInflater();
            View v = inflater.inflate(R.layout.custom_t_header, null);
            TextView textView = (TextView) v.findViewById(R.id.h_tax);
            headerLayout.addView(v);
            // The header shows a display name looked up per tax, while the adapter receives the
            // raw name.
            textView.setText(db.getTaxDisplayName(data));
        }

        adapter = new TaxReportAdapter(TReport.this, taxEntries, taxNames);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Collects each record's name and removes duplicates through a HashSet. For example, records
     * named A, B, A give two names in unspecified order. An empty list gives an empty result.
     */
    public ArrayList<String> distinctTaxNames(List<TaxRecord> list) {
        List<String> names = new ArrayList<>();

        for (TaxRecord item : list) {
            names.add(item.getName());
        }

        HashSet<String> uniqueNames = new HashSet<>(names);

        return new ArrayList<>(uniqueNames);
    }

    @Override
    public void onBackPressed() {
        // Opens MReport with a slide animation. super is not called, so the back press does not
        // finish this activity.
        startActivity(new Intent(getBaseContext(), MReport.class));
        overridePendingTransition(R.anim.right_out, R.anim.right_in);
    }

    /**
     * The lint suppression covers the hard-coded "Invoice No." and "Client" labels set at the end
     * of onCreate.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_tax_report);

        getSupportActionBar().setTitle(getString(R.string.pro_rep_tax));

        ActivityTitleHelper.applyTitleFont(this, getString(R.string.pro_rep_tax),
                tv -> tv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/app_font.otf"))
        );

        invoiceLabel = findViewById(R.id.t_ibp_no);
        clientLabel = findViewById(R.id.t_cv_name);
        taxInAmount = findViewById(R.id.tax_in_amt);
        taxOutAmount = findViewById(R.id.tax_out_amt);
        taxBalanceAmount = findViewById(R.id.tax_balance_amt);

        db = new DatabaseHelper(this);

        RelativeLayout layout = findViewById(R.id.rel_main);

        headerLayout = findViewById(R.id.lin_tax_header);

        SharedPreferences sharedPrefs = getSharedPreferences("App_Session", MODE_PRIVATE);
        userId = sharedPrefs.getString("user_Id", "");
        userMuId = sharedPrefs.getString("user_MUId", "");

        SharedPreferences sharedPref = getSharedPreferences(
                "SelectedCompany", MODE_PRIVATE);

        companyId = sharedPref.getString("companyId", "");

        // App Folder
        File dir = new File(getExternalFilesDir(null) + "/" + getString(R.string.pro_app_name) + "/" + getString(R.string.pro_report_hdr));
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        // App Folder

        // App Report Folder
        File dir2 = new File(getExternalFilesDir(null) + "/" + getString(R.string.pro_app_name) + "/" + getString(R.string.pro_report_hdr) + "/" + getString(R.string.pro_rep_tax_hdr));
        if (!dir2.isDirectory()) {
            dir2.mkdirs();
        }
        // App Report Folder

        directionGroup = findViewById(R.id.rg_tax);
        // Updates the column labels and the direction for the checked button, then reloads. An
        // unknown id returns before the reload.
        directionGroup.setOnCheckedChangeListener((group, checkedId) -> {

            switch (checkedId) {
                case R.id.rb_tax_in:
                    direction = "In";
                    // For input tax the columns read as bill number and vendor; for output tax
                    // they read as invoice number and client.
                    invoiceLabel.setText(getText(R.string.pro_rep_c_bnum));
                    clientLabel.setText(getString(R.string.pro_ieqbpp_vendor));
                    break;

                case R.id.rb_tax_out:
                    direction = "Out";
                    invoiceLabel.setText(getString(R.string.pro_rep_c_inum));
                    clientLabel.setText(getString(R.string.pro_ieqbpp_client));
                    break;

                default:
                    return;
            }

            loadTaxReport(direction);

        });

        // This must be set before the first loadTaxReport call at the end of onCreate, which sets
        // an adapter on it.
        this.recyclerView = findViewById(R.id.tax_report);
        this.recyclerView.setHasFixedSize(true);

        this.layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        this.recyclerView.setLayoutManager(this.layoutManager);


        // Balance is output tax minus input tax. For example, 150.00 out and 40.00 in show 110.00.
        // The balance is negative when more input tax was recorded.
        double totalTaxOut = db.getTotalTaxOut(companyId);
        double totalTaxIn = db.getTotalTaxIn(companyId);
        double balance = totalTaxOut - totalTaxIn;

        taxInAmount.setText(AppUtils.formatAmount(totalTaxIn));
        taxOutAmount.setText(AppUtils.formatAmount(totalTaxOut));
        taxBalanceAmount.setText(AppUtils.formatAmount(balance));


        // ************** PDF
        TextView export_pdf = findViewById(R.id.export_pdf);
        export_pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast toast = null;

                // When user_MUId equals user_Id the permission lookup is skipped. Otherwise the
                // export needs a non-zero result from checkPermission.
                if (userMuId.equals(userId)) {
                    // load data & generate pdf
                    List<TaxEntry> in = new ArrayList<>(db.getInTaxEntries(companyId));
                    List<TaxRecord> inTaxRecords = new ArrayList<>(db.getInTaxRecords(companyId));
                    List<String> inTaxHeaders = new ArrayList<>(distinctTaxNames(inTaxRecords));
                    List<TaxEntry> out = new ArrayList<>(db.getOutTaxEntries(companyId));
                    List<TaxRecord> outTaxRecords = new ArrayList<>(db.getOutTaxRecords(companyId));
                    List<String> outTaxHeaders = new ArrayList<>(distinctTaxNames(outTaxRecords));

                    // Proceeds if either direction has entries. Headers are derived separately per
                    // direction, so each table in the export gets its own tax columns.
                    if (in.size() > 0 || out.size() > 0) {
                        final String fileN = getString(R.string.pro_rep_tax_hdr);

                        // The dialog cannot be cancelled by the user. The worker thread dismisses
                        // it after the export, including after a caught exception.
                        final ProgressDialog prg = ProgressDialog.show(TReport.this, getString(R.string.pro_rep_tax_hdr), getString(R.string.pro_rep_gen_msg), false, false);
                        Runnable progressRunnable = new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    // A new exporter is created inside the worker thread for each
                                    // export, with no shared exporter field.
                                    PdfReportExporter pdfExporter = new PdfReportExporter(TReport.this);

                                    pdfExporter.exportTaxPdf(fileN, in, inTaxHeaders, out, outTaxHeaders);

                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (DocumentException e) {
                                    e.printStackTrace();
                                }
                                prg.dismiss();

                            }
                        };

                        Thread thread = new Thread(progressRunnable);
                        thread.start();
                        // Returns early because toast is still null on this path. Only the
                        // branches that assign a toast reach toast.show.
                        return;
                    } else {
                        toast = ToastHelper.makeToast(TReport.this, getString(R.string.pro_rep_nd), ToastHelper.DEFAULT_DURATION, 0);
                    }
                } else {
                    // Non-zero means the user may export as PDF. Otherwise a toast of type 2 with
                    // the PDF permission message is shown.
                    if (db.checkPermission(userId, "report", "export as PDF") != 0) {
                        // load data & generate pdf

                        List<TaxEntry> in = new ArrayList<>(db.getInTaxEntries(companyId));
                        List<TaxRecord> inTaxRecords = new ArrayList<>(db.getInTaxRecords(companyId));
                        List<String> inTaxHeaders = new ArrayList<>(distinctTaxNames(inTaxRecords));
                        List<TaxEntry> out = new ArrayList<>(db.getOutTaxEntries(companyId));
                        List<TaxRecord> outTaxRecords = new ArrayList<>(db.getOutTaxRecords(companyId));
                        List<String> outTaxHeaders = new ArrayList<>(distinctTaxNames(outTaxRecords));

                        if (in.size() > 0 || out.size() > 0) {
                            final String fileN = getString(R.string.pro_rep_tax_hdr);

                            final ProgressDialog prg = ProgressDialog.show(TReport.this, getString(R.string.pro_rep_tax_hdr), getString(R.string.pro_rep_gen_msg), false, false);
                            Runnable progressRunnable = new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        PdfReportExporter pdfExporter = new PdfReportExporter(TReport.this);

                                        pdfExporter.exportTaxPdf(fileN, in, inTaxHeaders, out, outTaxHeaders);

                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    } catch (DocumentException e) {
                                        e.printStackTrace();
                                    }
                                    prg.dismiss();

                                }
                            };

                            Thread thread = new Thread(progressRunnable);
                            thread.start();
                            return;
                        } else {
                            toast = ToastHelper.makeToast(TReport.this, getString(R.string.pro_rep_nd), ToastHelper.DEFAULT_DURATION, 0);
                        }
                    } else {
                        // No Permission
                        toast = ToastHelper.makeToast(TReport.this, getString(R.string.pro_repex_pdf_pmsg), ToastHelper.DEFAULT_DURATION, 2);
                    }
                }

                // Reached only from branches that assigned a toast.
                toast.show();
            }
        });
        // ************** PDF


        // ************** XLS
        TextView export_xls = findViewById(R.id.export_xls);
        export_xls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Toast toast = null;

                if (userMuId.equals(userId)) {
                    // load data & generate excel

                    List<TaxEntry> in = new ArrayList<>(db.getInTaxEntries(companyId));
                    List<TaxRecord> inTaxRecords = new ArrayList<>(db.getInTaxRecords(companyId));
                    List<String> inTaxHeaders = new ArrayList<>(distinctTaxNames(inTaxRecords));
                    List<TaxEntry> out = new ArrayList<>(db.getOutTaxEntries(companyId));
                    List<TaxRecord> outTaxRecords = new ArrayList<>(db.getOutTaxRecords(companyId));
                    List<String> outTaxHeaders = new ArrayList<>(distinctTaxNames(outTaxRecords));

                    if (in.size() > 0 || out.size() > 0) {
                        final String fileN = getString(R.string.pro_rep_tax_hdr);

                        // No progress dialog or thread here: the Excel export runs on the click
                        // handler's thread, and the handler returns when it finishes.
                        ExcelReportExporter excelExporter = new ExcelReportExporter(TReport.this);

                        excelExporter.exportTaxExcel(fileN, in, inTaxHeaders, out, outTaxHeaders);
                        return;

                    } else {
                        toast = ToastHelper.makeToast(TReport.this, getString(R.string.pro_rep_nd), ToastHelper.DEFAULT_DURATION, 0);
                    }
                } else {
                    // Uses the "export as Excel" action string, separate from the PDF permission.
                    if (db.checkPermission(userId, "report", "export as Excel") != 0) {
                        // load data & generate excel

                        List<TaxEntry> in = new ArrayList<>(db.getInTaxEntries(companyId));
                        List<TaxRecord> inTaxRecords = new ArrayList<>(db.getInTaxRecords(companyId));
                        List<String> inTaxHeaders = new ArrayList<>(distinctTaxNames(inTaxRecords));
                        List<TaxEntry> out = new ArrayList<>(db.getOutTaxEntries(companyId));
                        List<TaxRecord> outTaxRecords = new ArrayList<>(db.getOutTaxRecords(companyId));
                        List<String> outTaxHeaders = new ArrayList<>(distinctTaxNames(outTaxRecords));

                        if (in.size() > 0 || out.size() > 0) {
                            final String fileN = getString(R.string.pro_rep_tax_hdr);

                            ExcelReportExporter excelExporter = new ExcelReportExporter(TReport.this);

                            excelExporter.exportTaxExcel(fileN, in, inTaxHeaders, out, outTaxHeaders);
                            return;

                        } else {
                            toast = ToastHelper.makeToast(TReport.this, getString(R.string.pro_rep_nd), ToastHelper.DEFAULT_DURATION, 0);
                        }
                    } else {
                        // No Permission
                        toast = ToastHelper.makeToast(TReport.this, getString(R.string.pro_repex_rxcel_pmsg), ToastHelper.DEFAULT_DURATION, 2);
                    }
                }

                // Reached only from branches that assigned a toast.
                toast.show();

            }
        });
        // ************** XLS

        // Load Data
        invoiceLabel.setText("Invoice No.");
        // Literal labels for the default "Out" direction. The radio listener replaces them with
        // string resources on the first change.
        clientLabel.setText("Client");
        // Initial load of output tax. It runs after the listener, the RecyclerView and the totals
        // are set up.
        loadTaxReport(direction);
        // Load Data
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button navigates the same way as back, then defers to the superclass
        // for the return value.
        if (item.getItemId() == android.R.id.home) {

            startActivity(new Intent(getBaseContext(), MReport.class));
            overridePendingTransition(R.anim.right_out, R.anim.right_in);

        }
        return super.onOptionsItemSelected(item);
    }
}
