/*
 * Lists estimate and quotation records from manage_eq for the selected company, either all of them
 * or those of one client chosen in a spinner, and exports the shown list as a PDF or Excel
 * quotation report. onCreate reads the session and company ids, prepares the report folders and
 * fills the spinner through populateSpinner, whose selection listener calls loadEquotations to
 * rebuild items and the list's adapter. Both export buttons check the user's report permission
 * unless user_Id matches user_MUId, then run their exporter on a background thread behind a
 * progress dialog; an empty items list gives a no-data toast instead.
 */
package com.talvaza.invoice.report.eq;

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

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.report.activity.MReport;
import com.itextpdf.text.DocumentException;

import android.support.v7.app.AppCompatActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import database.DatabaseHelper;
import exporter.ExcelReportExporter;
import exporter.PdfReportExporter;
import model.Vendor;
import billreport.EquotationItem;
import billreport.EquotationReportAdapter;
import util.ActivityTitleHelper;
import util.ToastHelper;

public class EQReport extends AppCompatActivity {

    DatabaseHelper dbHelper;
    PdfReportExporter pdfExporter;
    ExcelReportExporter excelExporter;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private EquotationReportAdapter adapter;

    Spinner spinner;
    /**
     * Parallel lists: spinner position i maps to spinnerIds.get(i) and spinnerNames.get(i), with
     * index 0 reserved for the all-clients entry.
     */
    ArrayList<String> spinnerIds, spinnerNames;

    /**
     * selectedId and selectedName are set on each spinner selection; selectedName is passed to the
     * Excel export, while the PDF export does not use it.
     */
    String companyId = "", selectedId = "", selectedName = "";
    String userId = "", userMUId = "";
    /**
     * Replaced, not cleared, by every loadEquotations call; the export handlers read whichever
     * list is current when they are clicked.
     */
    private List<EquotationItem> items;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.a_est_quo_report);

        getSupportActionBar().setTitle(getString(R.string.pro_rep_eq));
        ActivityTitleHelper.applyTitleFont(this, getString(R.string.pro_rep_eq), new ActivityTitleHelper.FontCallback() {
            @Override
            public void applyFont(TextView title) {
                Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/app_font.otf");
                title.setTypeface(tf);

            }
        });
        String filePath = getExternalFilesDir(null) + "/" + getString(R.string.pro_app_name) + "/" + getString(R.string.pro_report_hdr);
        File dir = new File(filePath);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        String dirPath = getExternalFilesDir(null) + "/" + getString(R.string.pro_app_name) + "/" + getString(R.string.pro_report_hdr) + "/" + getString(R.string.pro_rep_quo_hdr);
        File docsFolder = new File(dirPath);
        if (!docsFolder.isDirectory()) {
            docsFolder.mkdirs();
        }

        SharedPreferences session = getSharedPreferences("App_Session", MODE_PRIVATE);
        userId = session.getString("user_Id", "");
        userMUId = session.getString("user_MUId", "");

        SharedPreferences selected = getSharedPreferences("SelectedCompany", MODE_PRIVATE);
        companyId = selected.getString("companyId", "");

        // populateSpinner queries through dbHelper, so the helper must exist before that call
        // below.
        dbHelper = new DatabaseHelper(this);

        pdfExporter = new PdfReportExporter(this);
        excelExporter = new ExcelReportExporter(this);

        items = new ArrayList<>();

        recyclerView = findViewById(R.id.l_data);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        spinner = findViewById(R.id.c_spinner);
        spinnerIds = new ArrayList<>();
        spinnerNames = new ArrayList<>();
        // The listener is registered inside populateSpinner, and the spinner reports its initial
        // selection of position 0 through onItemSelected, so the company-wide list loads without
        // any user action.
        populateSpinner(companyId);

        TextView pdf = findViewById(R.id.export_pdf);
        pdf.setOnClickListener(view -> {
            // Only a user whose user_Id differs from user_MUId is checked. A checkPermission result
            // of 0 blocks the export with a toast.
            if (!userMUId.equals(userId)) {
                if (dbHelper.checkPermission(userId, "report", "export as PDF") == 0) {
                    ToastHelper.makeToast(EQReport.this, getString(R.string.pro_repex_pdf_pmsg), ToastHelper.DEFAULT_DURATION, 2).show();
                    return;
                }
            }
            if (items.size() > 0) {

                // Held in a local so the background runnable can capture it as an effectively
                // final value.
                String title = getString(R.string.pro_rep_quo_hdr);
                final ProgressDialog mDialog = ProgressDialog.show(EQReport.this, getString(R.string.pro_rep_quo_hdr),
                        getString(R.string.pro_rep_gen_msg), false, false);

                // The dialog is dismissed after the export whether it finished or hit one of the
                // two caught exceptions, which are only printed.
                Runnable runnable = new Runnable() {
                    public void run() {
                        try {
                            pdfExporter.exportQuotationReport(title, items);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (DocumentException e) {
                            e.printStackTrace();
                        }
                        mDialog.dismiss();
                    }
                };
                new Thread(runnable).start();
            } else {
                ToastHelper.makeToast(EQReport.this, getString(R.string.pro_rep_nd),
                        ToastHelper.DEFAULT_DURATION, 0).show();
            }
        });

        TextView excel = findViewById(R.id.export_xls);
        excel.setOnClickListener(view -> {
            if (!userMUId.equals(userId)) {
                if (dbHelper.checkPermission(userId, "report", "export as Excel") == 0) {
                    ToastHelper.makeToast(EQReport.this, getString(R.string.pro_repex_rxcel_pmsg), ToastHelper.DEFAULT_DURATION, 2).show();
                    return;
                }
            }
            if (items.size() > 0) {

                String title = getString(R.string.pro_rep_quo_hdr);

                final ProgressDialog mDialog = ProgressDialog.show(EQReport.this, getString(R.string.pro_rep_quo_hdr),
                        getString(R.string.pro_rep_gen_msg), false, false);

                // The Excel export also runs off the UI thread, and it receives selectedName in
                // addition to the title and items, for example the all label or one client's name.
                Runnable runnable = new Runnable() {
                    public void run() {
                        excelExporter.exportQuotationReport(selectedName, title, items);
                        mDialog.dismiss();
                    }
                };
                new Thread(runnable).start();
            } else {
                ToastHelper.makeToast(EQReport.this, getString(R.string.pro_rep_nd), ToastHelper.DEFAULT_DURATION, 0).show();
            }
        });
    }

    /**
     * Rebuilds both spinner lists from scratch, then fetches clients through getCompanyClients
     * only when manage_cv has rows for the company; otherwise the spinner holds only the all
     * entry. onCreate passes the field itself, so the count (using the parameter) and the fetch
     * (using this.companyId) use the same id.
     */
    private void populateSpinner(String companyId) {
        spinnerIds.clear();
        spinnerNames.clear();
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM manage_cv WHERE com_id = ?", new String[]{companyId});
        int count = cursor.getCount();
        cursor.close();
        List<Vendor> list = count > 0 ?
                new ArrayList<>(dbHelper.getCompanyClients(this.companyId)) : new ArrayList<>();
        // The first entry ("0") stands for all clients of the company
        spinnerIds.add("0");
        spinnerNames.add(getString(R.string.pro_rep_all));
        // Clients are appended in list order, so client k of the list lands at spinner position
        // k+1; for example, with two clients, position 2 selects the second client's id and name.
        for (Vendor mc : list) {
            spinnerIds.add(mc.getId());
            spinnerNames.add(mc.getName());
        }

        ArrayAdapter<String> mAdapter = new ArrayAdapter<>(this, R.layout.d_spinner_item_1, spinnerNames);
        mAdapter.setDropDownViewResource(R.layout.d_spinner_item_1);

        spinner.setAdapter(mAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedId = "";
                selectedId = spinnerIds.get(position);
                selectedName = spinnerNames.get(position);
                // The all entry is recognized by its label, not by the id "0"; it loads by
                // company, while any other entry loads by client id with the company argument left
                // empty.
                if (selectedName.equals(getString(R.string.pro_rep_all))) {
                    loadEquotations(companyId, "");
                } else {
                    loadEquotations("", selectedId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Exactly one branch runs. A non-empty companyId loads the company's quotations through
     * getCompanyQuotations; otherwise a non-empty clientId loads that client's quotations through
     * getClientQuotations. With both empty, nothing is queried and the list stays empty.
     */
    private void loadEquotations(String companyId, String clientId) {
        // Installs an empty list and adapter first, so a selection with no matching rows clears
        // the previous results instead of leaving them on screen.
        items = new ArrayList<>();
        adapter = new EquotationReportAdapter(this, items);
        recyclerView.setAdapter(adapter);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        if (!companyId.isEmpty()) {
            // The count uses this.companyId while getCompanyQuotations gets the parameter; the
            // only caller passes the field, so both name the same company.
            Cursor cursor = database.rawQuery("SELECT * FROM manage_eq WHERE com_id = ?", new String[]{this.companyId});
            int count = cursor.getCount();
            cursor.close();
            if (count > 0) {
                ArrayList<EquotationItem> al = dbHelper.getCompanyQuotations(companyId);
                items = new ArrayList<>(al);
                adapter = new EquotationReportAdapter(this, items);
                recyclerView.setAdapter(adapter);
            }
        } else if (!clientId.isEmpty()) {
            Cursor cursor = database.rawQuery("SELECT * FROM manage_eq WHERE cli_id = ?", new String[]{clientId});
            int count = cursor.getCount();
            cursor.close();
            // Only a client with at least one manage_eq row gets its quotations fetched and a new
            // adapter attached; otherwise the empty adapter set above stays.
            if (count > 0) {
                ArrayList<EquotationItem> al = dbHelper.getClientQuotations(clientId);
                items = new ArrayList<>(al);
                adapter = new EquotationReportAdapter(this, items);
                recyclerView.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Opens MReport with a slide transition instead of calling super, so the default back
        // handling does not run here.
        startActivity(new Intent(this.getBaseContext(), MReport.class));
        overridePendingTransition(R.anim.right_out, R.anim.right_in);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home item opens MReport just like back, yet the item is still passed to super and
        // its result returned.
        if (id == android.R.id.home) {
            startActivity(new Intent(this.getBaseContext(), MReport.class));
            overridePendingTransition(R.anim.right_out, R.anim.right_in);
        }
        return super.onOptionsItemSelected(item);
    }

}
