/*
 * Lists the bill/purchase records for the selected company and lets the user narrow them to one
 * vendor or export them to PDF or Excel. In onCreate, the user ids come from App_Session and the
 * company id comes from SelectedCompany, and the output folders are created. loadParties then
 * fills the vendor spinner with an "All" entry plus the company's vendors. Selecting a spinner
 * entry calls loadBills, which replaces billItems and the adapter. The export buttons read
 * whatever billItems holds at that moment. They run the exporter on a background thread behind a
 * progress dialog, but only after a permission check that is skipped when userMuId equals userId.
 */
package com.talvaza.invoice.report.bill;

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

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.report.activity.MReport;
import com.itextpdf.text.DocumentException;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import billreport.EquotationItem;
import billreport.EquotationReportAdapter;
import database.DatabaseHelper;
import exporter.ExcelReportExporter;
import exporter.PdfReportExporter;
import model.Vendor;
import util.ActivityTitleHelper;
import util.ToastHelper;

public class BPReport extends AppCompatActivity {
    private RecyclerView.LayoutManager layoutManager;
    DatabaseHelper database;
    /**
     * companyId scopes every query. selectedPartyId and selectedPartyName are set only by the
     * spinner listener, and the Excel export passes selectedPartyName on as the party label.
     */
    String companyId = "", selectedPartyId = "", selectedPartyName = "", userId = "", userMuId = "";
    Spinner partySpinner;
    /**
     * Parallel lists: the name at index i belongs to the id at index i. Index 0 is always the
     * "0"/All entry added in loadParties.
     */
    ArrayList<String> partyIds, partyNames;
    PdfReportExporter pdfExporter;
    ExcelReportExporter excelExporter;
    private EquotationReportAdapter billAdapter;
    /**
     * loadBills replaces this field with a new list rather than clearing the old one. The export
     * runnables read the field when they run, so they see the latest selection.
     */
    private List<EquotationItem> billItems;
    private RecyclerView billList;

    @Override
    public void onBackPressed() {
        startActivity(new Intent(getBaseContext(), MReport.class));
        overridePendingTransition(com.talvaza.invoice.R.anim.right_out, com.talvaza.invoice.R.anim.right_in);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_bill_report);
        getSupportActionBar().setTitle(getString(R.string.pro_rep_bp));
        ActivityTitleHelper.applyTitleFont(this, getString(R.string.pro_rep_bp), textView -> textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/app_font.otf")));
        String reportPath = getExternalFilesDir(null) + "/" + getString(R.string.pro_app_name) + "/" + getString(R.string.pro_report_hdr);
        File reportDir = new File(reportPath);
        if (!reportDir.isDirectory()) {
            reportDir.mkdirs();
        }
        // Nested under reportPath, for example <files>/<app>/<report>/<bill header>. Creating it
        // here lets the exporters write into it without checking first.
        String invoiceDirPath = getExternalFilesDir(null) + "/" + getString(R.string.pro_app_name) + "/" + getString(R.string.pro_report_hdr) + "/" + getString(R.string.pro_rep_bill_hdr);
        File invoiceDir = new File(invoiceDirPath);
        if (!invoiceDir.isDirectory()) {
            invoiceDir.mkdirs();
        }
        // Two different preference files are read: App_Session for the user ids and
        // SelectedCompany for the company whose data is shown.
        SharedPreferences pragmaPrefs = getSharedPreferences("App_Session",
                MODE_PRIVATE);
        userId = pragmaPrefs.getString("user_Id", "");
        userMuId = pragmaPrefs.getString("user_MUId", "");
        SharedPreferences prefs = getSharedPreferences("SelectedCompany",
                MODE_PRIVATE);
        companyId = prefs.getString("companyId", "");
        database = new DatabaseHelper(this);
        pdfExporter = new PdfReportExporter(this);
        excelExporter = new ExcelReportExporter(this);
        billItems = new ArrayList<EquotationItem>();
        billList = (RecyclerView) findViewById(R.id.l_data);
        billList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        billList.setLayoutManager(layoutManager);
        partySpinner = (Spinner) findViewById(R.id.v_spinner);
        partyIds = new ArrayList<String>();
        partyNames = new ArrayList<String>();
        // Must run after partyIds, partyNames and partySpinner are created, because it clears
        // those lists and attaches the adapter and listener to the spinner.
        loadParties(companyId);
        TextView exportPDFIcon = findViewById(R.id.export_pdf);
        exportPDFIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toast toast = null;
                int userPmissions = 0;
                // When userMuId and userId are equal, checkPermission is never called and export
                // is allowed. Otherwise a non-zero result from checkPermission grants it.
                if (!userMuId.equals(userId)) {
                    // check permissions
                    userPmissions = database.checkPermission(userId, "report", "export as PDF");
                }
                if (userMuId.equals(userId) || userPmissions != 0) {
                    // An empty list shows the "no data" toast with type 0, while a denied
                    // permission shows a toast with type 2. Either toast is shown once at the end
                    // of the handler.
                    if (billItems.size() > 0) {
                        final String title = getString(R.string.pro_rep_bill_hdr);
                        // The last two arguments make the dialog determinate and not cancelable,
                        // so it stays up until the worker thread dismisses it.
                        final ProgressDialog progressDialog = ProgressDialog.show(BPReport.this,
                                getString(R.string.pro_rep_bill_hdr), getString(R.string.pro_rep_gen_msg), false, false);
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                // Both export exceptions are only printed. Because dismiss follows
                                // the try block, the dialog closes whether or not the PDF was
                                // written.
                                try {
                                    pdfExporter.exportPdf(title, billItems);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (DocumentException e) {
                                    e.printStackTrace();
                                }
                                progressDialog.dismiss();
                            }
                        };
                        // Runs the export on a plain thread so the UI thread is not blocked while
                        // the file is generated.
                        new Thread(runnable).start();
                    } else {
                        toast = ToastHelper.makeToast(BPReport.this, getString(R.string.pro_rep_nd), ToastHelper.DEFAULT_DURATION, 0);
                    }
                } else {
                    toast = ToastHelper.makeToast(BPReport.this, getString(R.string.pro_repex_pdf_pmsg), ToastHelper.DEFAULT_DURATION, 2);
                }
                if (toast != null) {
                    toast.show();
                }
            }
        });
        TextView exportExls = findViewById(R.id.export_xls);
        exportExls.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toast toast = null;
                int userPmissions = 0;
                if (!userMuId.equals(userId)) {
                    // check permissions
                    userPmissions = database.checkPermission(userId, "report", "export as Excel");
                }
                if (userMuId.equals(userId) || userPmissions != 0) {
                    if (billItems.size() > 0) {
                        final String title = getString(R.string.pro_rep_bill_hdr);
                        final ProgressDialog progressDialog = ProgressDialog.show(BPReport.this,
                                getString(R.string.pro_rep_bill_hdr), getString(R.string.pro_rep_gen_msg), false, false);
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                // selectedPartyName is either the "All" label or the chosen
                                // vendor's name, so the Excel output records which filter was
                                // active.
                                excelExporter.exportExcel(selectedPartyName, title, billItems);
                                progressDialog.dismiss();
                            }
                        };
                        new Thread(runnable).start();
                    } else {
                        toast = ToastHelper.makeToast(BPReport.this, getString(R.string.pro_rep_nd), ToastHelper.DEFAULT_DURATION, 0);
                    }
                } else {
                    toast = ToastHelper.makeToast(BPReport.this, getString(R.string.pro_repex_rxcel_pmsg), ToastHelper.DEFAULT_DURATION, 2);
                }
                if (toast != null) {
                    toast.show();
                }
            }
        });
    }

    private void loadBills(String companyId, String partyId) {
        // Resets the list and adapter first, so the screen shows an empty list when the chosen
        // filter matches no rows or both arguments are empty.
        billItems = new ArrayList<EquotationItem>();
        billAdapter = new EquotationReportAdapter(BPReport.this, billItems);
        billList.setAdapter(billAdapter);
        SQLiteDatabase db = database.getWritableDatabase();
        int checkDataRows = 0;
        // A non-empty companyId takes precedence and loads every bill of the company. A partyId is
        // used only when companyId is empty, which is how the spinner requests a single vendor.
        if (!companyId.isEmpty()) {
            // The rows are counted first, and the DatabaseHelper fetch runs only when the count is
            // above zero. Note that the query binds the field this.companyId rather than the
            // parameter.
            Cursor cursor = db.rawQuery("SELECT * FROM manage_bp WHERE com_id = ?", new String[]{this.companyId});
            checkDataRows = cursor.getCount();
            cursor.close();
            if (checkDataRows > 0) {
                // The result is copied into a new ArrayList and wrapped in a fresh adapter,
                // replacing the empty one set at the top.
                billItems = new ArrayList<EquotationItem>(database.getBillsByCompany(companyId));
                billAdapter = new EquotationReportAdapter(BPReport.this, billItems);
                billList.setAdapter(billAdapter);
            }
        } else if (!partyId.isEmpty()) {
            Cursor cursor = db.rawQuery("SELECT * FROM manage_bp WHERE ven_id = ?", new String[]{partyId});
            checkDataRows = cursor.getCount();
            cursor.close();
            if (checkDataRows > 0) {
                billItems = new ArrayList<EquotationItem>(database.getBillsByVendor(partyId));
                billAdapter = new EquotationReportAdapter(BPReport.this, billItems);
                billList.setAdapter(billAdapter);
            }
        }
    }

    private void loadParties(String companyId) {
        // The lists are cleared so that a repeated call does not add the vendors twice.
        partyIds.clear();
        partyNames.clear();
        SQLiteDatabase db = database.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM manage_cv WHERE com_id = ?", new String[]{companyId});
        int checkDataRows = cursor.getCount();
        cursor.close();
        List<Vendor> parties = new ArrayList<>();
        if (checkDataRows > 0) {
            // Vendors are fetched only if manage_cv has rows for the company; otherwise only the
            // All entry is added.
            parties = new ArrayList<>(database.getVendors(this.companyId));
        }
        // Sentinel entry at position 0; its id "0" is never passed to loadBills, because the All
        // entry is detected by its label.
        partyIds.add("0");
        partyNames.add(getString(R.string.pro_rep_all));
        for (Vendor party : parties) {
            partyIds.add(party.getId());
            partyNames.add(party.getName());
        }
        // The same item layout is used for the closed spinner and for its drop-down rows.
        ArrayAdapter<String> partyAdapter = new ArrayAdapter<>(BPReport.this, R.layout.d_spinner_item_1, partyNames);
        partyAdapter.setDropDownViewResource(R.layout.d_spinner_item_1);
        partySpinner.setAdapter(partyAdapter);
        partySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                selectedPartyId = "";
                selectedPartyId = partyIds.get(pos);
                selectedPartyName = partyNames.get(pos);
                // The All entry is recognised by its label, so any entry with exactly that name
                // loads the company-wide list. For example, choosing position 2 takes
                // partyIds.get(2), the second vendor's id, and calls loadBills("", thatId).
                if (selectedPartyName.equals(getString(R.string.pro_rep_all))) {
                    loadBills(BPReport.this.companyId, "");
                } else {
                    loadBills("", selectedPartyId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id;
        id = item.getItemId();
        // The Up arrow returns to the report menu, MReport, with the same animation as Back.
        if (id == android.R.id.home) {
            startActivity(new Intent(getBaseContext(), MReport.class));
            overridePendingTransition(com.talvaza.invoice.R.anim.right_out, com.talvaza.invoice.R.anim.right_in);
        }
        return super.onOptionsItemSelected(item);
    }

}
