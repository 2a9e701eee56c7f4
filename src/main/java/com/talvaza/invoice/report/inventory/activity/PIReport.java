/*
 * Shows the inventory items of the company saved in the "SelectedCompany" preferences as a
 * vertical list and exports that same list as PDF or Excel. onCreate makes the report folders
 * under the app's external files directory, reads the session values, loads the items once through
 * DatabaseHelper and wires up the two export buttons. Both export handlers share the items list
 * and the user ids read in onCreate. Each handler checks permission first and then refuses an
 * empty list. PDF export runs on a new thread behind a progress dialog, while Excel export runs on
 * the UI thread.
 */
package com.talvaza.invoice.report.inventory.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.report.activity.MReport;
import com.itextpdf.text.DocumentException;

import android.support.v7.app.AppCompatActivity;
import util.ActivityTitleHelper;
import util.ToastHelper;
import exporter.ExcelReportExporter;
import exporter.PdfReportExporter;
import database.DatabaseHelper;
import z5.InventoryAdapter;
import z5.InventoryItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * PIReport displays product inventory data in a list
 * and provides options to export the report as PDF or Excel.
 */
public class PIReport extends AppCompatActivity {
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private InventoryAdapter adapter;
    /**
     * Assigned only in onCreate, so every export covers exactly the rows the list shows.
     */
    private List<InventoryItem> items;
    PdfReportExporter pdfExporter;
    ExcelReportExporter excelExporter;
    DatabaseHelper dbHelper;
    /**
     * Stay "" until onCreate reads the session; the export handlers compare them on each click.
     */
    String userId = "", userMuId = "";
    String companyId;
    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: instead of calling super, it starts MReport with a
        // right-side slide animation.
        Intent in = new Intent(getBaseContext(), MReport.class);
        startActivity(in);
        overridePendingTransition(R.anim.right_out,R.anim.right_in);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_product_inventory_report);
        getSupportActionBar().setTitle(getString(R.string.pro_rep_inventory));
        ActivityTitleHelper.applyTitleFont(PIReport.this, getString(R.string.pro_rep_inventory), new ActivityTitleHelper.FontCallback() {
            @Override
            public void applyFont(TextView textView) {
                Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/app_font.otf");
                textView.setTypeface(typeface);
            }
        });
        // The path is <external files dir>/<app name>/<report header>; the isDirectory check skips
        // mkdirs on later launches once the folder exists.
        final String sub_dir =  getExternalFilesDir(null)+"/"+getString(R.string.pro_app_name)+"/"+getString(R.string.pro_report_hdr);
        final File file_ = new File(sub_dir);
        if (!file_.isDirectory()) {
            file_.mkdirs();
        }
        // mkdirs creates any missing parents, so this nested report folder can be made even if the
        // block above failed to create its parent.
        final String sub_dir_1 =  getExternalFilesDir(null)+"/"+getString(R.string.pro_app_name)+"/"+getString(R.string.pro_report_hdr)+"/"+getString(R.string.pro_rep_inventory);
        final File file_1 = new File(sub_dir_1);
        if (!file_1.isDirectory()) {
            file_1.mkdirs();
        }
        dbHelper = new DatabaseHelper(PIReport.this);
        pdfExporter = new PdfReportExporter(PIReport.this);
        excelExporter = new ExcelReportExporter(PIReport.this);

        // Missing session keys default to "". When both user values are empty they are equal, so
        // the export permission check below is skipped.
        final SharedPreferences user_session = getSharedPreferences("App_Session", MODE_PRIVATE);
        userId = user_session.getString("user_Id","");
        userMuId = user_session.getString("user_MUId","");
        final SharedPreferences shd_session = PIReport.this.getSharedPreferences("SelectedCompany", MODE_PRIVATE);
        // With no company stored this is "", and that empty id is what getInventoryItems receives.
        companyId = shd_session.getString("companyId", "");
        final RelativeLayout rel_main = (RelativeLayout) findViewById(R.id.rel_main);
        recyclerView = (RecyclerView) findViewById(R.id.p_inv_report);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        // Copying into a new ArrayList is what makes the cast on the next line valid, whatever
        // List type getInventoryItems returns.
        items = new ArrayList<>(dbHelper.getInventoryItems(companyId));
        adapter = new InventoryAdapter(PIReport.this,(ArrayList<InventoryItem>)items);
        recyclerView.setAdapter(adapter);
        TextView exp_pdf = (TextView) findViewById(R.id.export_pdf);
        exp_pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a user whose MU id differs from their user id is checked. A permission count
                // of 0 blocks the export and shows a toast.
                if(!userMuId.equals(userId)) {
                    int updated_id = dbHelper.checkPermission(userId,"report","export as PDF");
                    if(updated_id == 0) {
                        ToastHelper.makeToast(PIReport.this,getString(R.string.pro_repex_pdf_pmsg),ToastHelper.DEFAULT_DURATION,2).show();
                        return;
                    }
                }
                // An empty list shows the "no data" toast and opens no dialog.
                if(items.size() > 0) {
                    final String pdf_name = getString(R.string.pro_rep_inventory);
                    // The last two arguments make the dialog determinate-off and non-cancelable,
                    // so the user cannot close it; only run() below dismisses it.
                    final ProgressDialog progressDialog = ProgressDialog.show(PIReport.this, getString(R.string.pro_rep_inventory), getString(R.string.pro_rep_dialog_msg), false, false);
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // The two checked exceptions are printed and execution falls through,
                            // so the dialog is still dismissed after a failed export.
                            try {
                                pdfExporter.exportInventoryPdf(pdf_name, items);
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
                    ToastHelper.makeToast(PIReport.this,getString(R.string.pro_rep_nd),ToastHelper.DEFAULT_DURATION,2).show();
                    return;
                }
            }
        });
        TextView exp_xls = (TextView) findViewById(R.id.export_xls);
        exp_xls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the PDF handler, but checked against the "export as Excel"
                // permission.
                if(!userMuId.equals(userId)) {
                    int updated_id = dbHelper.checkPermission(userId,"report","export as Excel");
                    if(updated_id == 0) {
                        ToastHelper.makeToast(PIReport.this,getString(R.string.pro_repex_rxcel_pmsg), ToastHelper.DEFAULT_DURATION,2).show();
                        return;
                    }
                }
                if(items.size() > 0) {
                    final String p_hdr = getString(R.string.pro_rep_inventory);
                    // Runs synchronously on the UI thread with no progress dialog, passing the
                    // "all" label as the first argument.
                    excelExporter.exportInventoryExcel(getString(R.string.pro_rep_all),p_hdr,items);
                }
                else {
                    ToastHelper.makeToast(PIReport.this,getString(R.string.pro_rep_nd),ToastHelper.DEFAULT_DURATION,2).show();
                }
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow behaves like back; the result of super is still returned after starting
        // MReport.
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
