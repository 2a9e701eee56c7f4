/*
 * Shows the clients of the company stored under companyId in the SelectedCompany preferences as a
 * vertical list, and exports that same list as a PDF or Excel client report. onCreate reads the
 * session and company ids, prepares the report folders, fills the shared clients list through
 * loadReports, and then wires the two export buttons, which both read that list. Each export
 * checks the user's report permission through DatabaseHelper unless user_Id matches user_MUId, and
 * refuses with a toast when the list is empty. Back and the home button both return to MReport
 * with a slide animation.
 */
package com.talvaza.invoice.report.client.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RelativeLayout;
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

import clientreport.ClientReportAdapter;
import database.DatabaseHelper;
import exporter.ExcelReportExporter;
import exporter.PdfReportExporter;
import model.Vendor;
import util.ActivityTitleHelper;
import util.ToastHelper;

public class CReport extends AppCompatActivity {

    DatabaseHelper dbHelper;
    PdfReportExporter pdfExporter;
    ExcelReportExporter excelExporter;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private ClientReportAdapter adapter;

    String companyId = "";
    /**
     * Both ids come from the App_Session preferences; when they are equal, the export buttons skip
     * checkPermission entirely.
     */
    String userId = "", userMUId = "";
    /**
     * Starts empty in onCreate and is replaced only by loadReports when the company has rows in
     * manage_cv; the adapter and both exporters read this list.
     */
    private List<Vendor> clients;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.a_client_report);

        getSupportActionBar().setTitle(getString(R.string.pro_rep_cli));
        ActivityTitleHelper.applyTitleFont(this, getString(R.string.pro_rep_cli), new ActivityTitleHelper.FontCallback() {
            @Override
            public void applyFont(TextView title) {
                Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/app_font.otf");
                title.setTypeface(tf);

            }
        });
        // Creates the report folder and the client report folder inside it, so the exporters find
        // their target directory in place (both exports pass this folder's name, pro_rep_cli_hdr,
        // as their title). The result of mkdirs is not checked.
        String filePath = getExternalFilesDir(null) + "/" + getString(R.string.pro_app_name) + "/" + getString(R.string.pro_report_hdr);
        File dir = new File(filePath);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        String dirPath = getExternalFilesDir(null) + "/" + getString(R.string.pro_app_name) + "/" + getString(R.string.pro_report_hdr) + "/" + getString(R.string.pro_rep_cli_hdr);
        File docsFolder = new File(dirPath);
        if (!docsFolder.isDirectory()) {
            docsFolder.mkdirs();
        }
        RelativeLayout relativeLayout = findViewById(R.id.rel_main);

        dbHelper = new DatabaseHelper(this);

        SharedPreferences session = getSharedPreferences("App_Session", MODE_PRIVATE);
        userId = session.getString("user_Id", "");
        userMUId = session.getString("user_MUId", "");

        SharedPreferences selected = getSharedPreferences("SelectedCompany", MODE_PRIVATE);
        companyId = selected.getString("companyId", "");

        pdfExporter = new PdfReportExporter(this);
        excelExporter = new ExcelReportExporter(this);

        clients = new ArrayList<>();

        recyclerView = findViewById(R.id.c_report);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // loadReports needs companyId, dbHelper and recyclerView, so it runs only after all three
        // are set above.
        loadReports();

        TextView pdf = findViewById(R.id.export_pdf);
        pdf.setOnClickListener(view -> {
            // Only a user whose user_Id differs from user_MUId is checked. A checkPermission result
            // of 0 blocks the export with a toast.
            if (!userMUId.equals(userId)) {
                if (dbHelper.checkPermission(userId, "report", "export as PDF") == 0) {
                    ToastHelper.makeToast(CReport.this, getString(R.string.pro_repex_pdf_pmsg), ToastHelper.DEFAULT_DURATION, 2).show();
                    return;
                }
            }
            // PDF generation runs on a plain background thread while a non-cancelable progress
            // dialog covers the screen; the dialog is dismissed after the export whether it
            // finished or hit one of the two caught exceptions, which are only printed.
            if (clients.size() > 0) {
                final ProgressDialog mDialog = ProgressDialog.show(CReport.this, getString(R.string.pro_rep_cli),
                        getString(R.string.pro_rep_dialog_msg), false, false);

                Runnable runnable = new Runnable() {
                    public void run() {
                        try {
                            pdfExporter.exportClientReport(getString(R.string.pro_rep_cli_hdr), clients);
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
                ToastHelper.makeToast(CReport.this, getString(R.string.pro_w_available_data), ToastHelper.DEFAULT_DURATION, 2).show();
            }
        });

        TextView excel = findViewById(R.id.export_xls);
        excel.setOnClickListener(view -> {
            if (!userMUId.equals(userId)) {
                if (dbHelper.checkPermission(userId, "report", "export as Excel") == 0) {
                    ToastHelper.makeToast(CReport.this, getString(R.string.pro_repex_rxcel_pmsg), ToastHelper.DEFAULT_DURATION, 2).show();
                    return;
                }
            }
            if (clients.size() > 0) {
                // Unlike the PDF path, the Excel export runs directly on the UI thread with no
                // progress dialog.
                excelExporter.exportClientReport(getString(R.string.pro_rep_cli_hdr), clients);
            } else {
                ToastHelper.makeToast(CReport.this, getString(R.string.pro_w_available_data), ToastHelper.DEFAULT_DURATION, 2).show();
            }
        });
    }

    /**
     * Counts the company's rows in manage_cv first and fetches client objects through
     * getCompanyClients only when that count is above zero. With no rows the list keeps the empty
     * list set in onCreate, so the adapter shows nothing and both exports show the no-data toast.
     * The adapter is attached in both cases.
     */
    private void loadReports() {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM manage_cv WHERE com_id = ?", new String[]{companyId});
        int count = cursor.getCount();
        cursor.close();
        if (count > 0) {
            ArrayList<Vendor> al = dbHelper.getCompanyClients(companyId);
            clients = new ArrayList<>(al);
        }
        adapter = new ClientReportAdapter(this, clients);
        recyclerView.setAdapter(adapter);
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
