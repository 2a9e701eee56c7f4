/*
 * Shows the selected company's purchase orders in a list, optionally narrowed to one vendor
 * through a spinner, and exports the loaded rows to PDF or Excel. onCreate reads the session user
 * and the selected company from shared preferences and creates the report folders. It then sets up
 * the list and calls populateSpinner, whose selection listener calls loadPurchaseOrders. The items
 * field is shared state: loadPurchaseOrders replaces it and both export handlers read it, so an
 * export covers whatever the last selection loaded. Exports run on a new thread behind a
 * non-cancelable progress dialog that the thread dismisses.
 */
package com.talvaza.invoice.report.po;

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

public class POReport extends AppCompatActivity {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private EquotationReportAdapter adapter;
    DatabaseHelper db;

    /**
     * Rows currently shown in the list. loadPurchaseOrders replaces this reference rather than
     * mutating the list, and the export handlers read it, so an export sees the most recent load.
     */
    private List<EquotationItem> items;

    PdfReportExporter pdfExporter;
    ExcelReportExporter excelExporter;

    Spinner companySpinner;
    /**
     * Parallel lists: index i in spinnerIds, index i in spinnerNames and spinner position i
     * describe the same entry. Index 0 is always the "all" entry with id "0".
     */
    ArrayList<String> spinnerIds;
    ArrayList<String> spinnerNames;

    /**
     * Read from the SelectedCompany preferences in onCreate; stays "" when nothing is stored.
     */
    String companyId = "";
    String vendorId = "";
    /**
     * Set on each spinner selection and passed to the Excel export. For the "all" entry it holds
     * that entry's display label.
     */
    String vendorName = "";

    /**
     * When user_Id and user_MUId from App_Session are equal, both export handlers skip the
     * permission lookup.
     */
    String userId = "";
    String userMuId = "";

    /**
     * Rebuilds both lists in place because the ArrayAdapter below is built over spinnerNames, then
     * attaches a listener that reloads the list on every selection.
     */
    private void populateSpinner(String com_id) {

        spinnerIds.clear();
        spinnerNames.clear();

        SQLiteDatabase db_services = this.db.getWritableDatabase();
        // This query is used only for its row count. Vendors are fetched only when manage_cv has
        // rows for the company; otherwise the spinner holds just the "all" entry.
        Cursor serCursor = db_services.rawQuery("SELECT * FROM manage_cv WHERE com_id = ?", new String[]{com_id});
        int serR = serCursor.getCount();
        serCursor.close();

        List<Vendor> vendorList;
        if (serR > 0) {
            vendorList = new ArrayList<>(db.getVendors(companyId));
        }
        else
        {
            vendorList = new ArrayList<>();
        }

        // The sentinel goes first so that position 0 means every vendor. For example, two vendors
        // give lists of size 3, with the vendors at positions 1 and 2.
        spinnerIds.add("0");
        spinnerNames.add(getString(R.string.pro_rep_all));

        for (Vendor data : vendorList) {
            spinnerIds.add(data.getId());
            spinnerNames.add(data.getName());
        }

        ArrayAdapter<String> exAdapter;
        exAdapter = new ArrayAdapter<>(POReport.this, R.layout.d_spinner_item_1, spinnerNames);
        exAdapter.setDropDownViewResource(R.layout.d_spinner_item_1);
        companySpinner.setAdapter(exAdapter);

        // A Spinner reports its initial selection to this listener, so position 0 ("all") triggers
        // the first list load; onCreate does not load the list itself.
        companySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                vendorId = "";
                vendorId = spinnerIds.get(position);
                vendorName = spinnerNames.get(position);

                // The branch is chosen by display name, not by id. The "all" entry loads by
                // company with an empty vendor. Any other entry loads by vendor with an empty
                // company, so that branch is not narrowed by company.
                if (vendorName.equals(getString(R.string.pro_rep_all))) {
                    loadPurchaseOrders(companyId, "");
                } else {
                    loadPurchaseOrders("", vendorId);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * Expects one of the two arguments to be non-empty, and companyId wins if both are. If both
     * are empty, the list is left empty.
     */
    private void loadPurchaseOrders(String companyId, String vendorId) {

        // Installs an empty list and adapter first, so a filter that matches no rows shows an
        // empty list instead of the previous results.
        items = new ArrayList<>();
        adapter = new EquotationReportAdapter(this, items);
        recyclerView.setAdapter(adapter);

        SQLiteDatabase db_items = this.db.getWritableDatabase();

        if(!companyId.isEmpty())
        {
            // The count check binds the companyId field, not the parameter, and runs the helper
            // query only when rows exist.
            Cursor cursor = db_items.rawQuery("SELECT * FROM manage_po WHERE com_id = ?", new String[]{this.companyId});
            int NoOfRows = cursor.getCount();
            cursor.close();
            if (NoOfRows > 0) {
                // A new adapter is created each time instead of notifying the old one, because
                // items now points at a new list.
                items = new ArrayList<>(db.getPurchaseOrdersByCompany(companyId));
                adapter = new EquotationReportAdapter(this, items);
                recyclerView.setAdapter(adapter);
            }
        }
        else if(!vendorId.isEmpty())
        {
            Cursor cursor = db_items.rawQuery("SELECT * FROM manage_po WHERE ven_id = ?", new String[]{vendorId});
            int NoOfRows = cursor.getCount();
            cursor.close();
            if (NoOfRows > 0) {
                items = new ArrayList<>(db.getPurchaseOrdersByVendor(vendorId));
                adapter = new EquotationReportAdapter(this, items);
                recyclerView.setAdapter(adapter);
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Opens MReport with a slide animation. super is not called, so the back press does not
        // finish this activity.
        startActivity(new Intent(getBaseContext(), MReport.class));
        overridePendingTransition(R.anim.right_out, R.anim.right_in);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_po_report);

        SharedPreferences sharedPrefs = getSharedPreferences("App_Session", MODE_PRIVATE);
        userId = sharedPrefs.getString("user_Id", "");
        userMuId = sharedPrefs.getString("user_MUId", "");


        getSupportActionBar().setTitle(getString(R.string.pro_rep_po));

        ActivityTitleHelper.applyTitleFont(this, getString(R.string.pro_rep_po),
                tv -> tv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/app_font.otf"))
        );

        // App Folder
        File dir = new File(getExternalFilesDir(null) + "/" + getString(R.string.pro_app_name) + "/" + getString(R.string.pro_report_hdr));
        // mkdirs creates any missing parent folders, and its result is not checked.
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        // App Folder

        // App Report Folder
        File dir2 = new File(getExternalFilesDir(null) + "/" + getString(R.string.pro_app_name) + "/" + getString(R.string.pro_report_hdr) + "/" + getString(R.string.pro_rep_po_hdr));
        if (!dir2.isDirectory()) {
            dir2.mkdirs();
        }
        // App Report Folder

        SharedPreferences sharedPref = getSharedPreferences(
                "SelectedCompany", MODE_PRIVATE);

        companyId = sharedPref.getString("companyId", "");

        db = new DatabaseHelper(this);

        pdfExporter = new PdfReportExporter(this);
        excelExporter = new ExcelReportExporter(this);

        // Starts empty, so the export buttons show the no-data toast until a selection has loaded
        // rows.
        items = new ArrayList<>();

        recyclerView = findViewById(R.id.l_data);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);


        companySpinner = findViewById(R.id.v_spinner);

        spinnerIds = new ArrayList<>();
        spinnerNames = new ArrayList<>();

        // Must run after the RecyclerView and both lists are set up, because populateSpinner fills
        // the lists and its listener sets the list adapter.
        populateSpinner(companyId);


        // ************** PDF
        TextView export_pdf = findViewById(R.id.export_pdf);
        export_pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast toast = null;

                // When user_MUId equals user_Id the permission lookup is skipped. Otherwise a
                // non-zero result from checkPermission allows the export.
                if (userMuId.equals(userId)) {
                    // An export needs at least one loaded row. Otherwise a toast of type 0 with
                    // the no-data message is shown.
                    if (items.size() > 0) {
                        final String fileN = getString(R.string.pro_rep_po_hdr);

                        // The dialog cannot be cancelled by the user. The worker thread dismisses
                        // it after the export, including after a caught FileNotFoundException or
                        // DocumentException.
                        final ProgressDialog prg = ProgressDialog.show(POReport.this, getString(R.string.pro_rep_po_hdr), getString(R.string.pro_rep_gen_msg), false, false);
                        Runnable progressRunnable = new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    pdfExporter.exportPdf(fileN, items);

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
                        // Returns early because toast is still null on this path. Only the paths
                        // that assign a toast reach toast.show.
                        return;
                    } else {
                        toast = ToastHelper.makeToast(POReport.this, getString(R.string.pro_rep_nd), ToastHelper.DEFAULT_DURATION, 0);
                    }
                } else {
                    // A non-zero result for the "report" / "export as PDF" pair allows the export.
                    // Zero leads to the permission toast of type 2.
                    if (db.checkPermission(userId, "report", "export as PDF") != 0) {
                        if (items.size() > 0) {

                            final String fileN = getString(R.string.pro_rep_po_hdr);

                            final ProgressDialog prg = ProgressDialog.show(POReport.this, getString(R.string.pro_rep_po_hdr), getString(R.string.pro_rep_gen_msg), false, false);
                            Runnable progressRunnable = new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        pdfExporter.exportPdf(fileN, items);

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
                            toast = ToastHelper.makeToast(POReport.this, getString(R.string.pro_rep_nd), ToastHelper.DEFAULT_DURATION, 0);
                        }
                    } else {
                        // No Permission
                        toast = ToastHelper.makeToast(POReport.this, getString(R.string.pro_repex_pdf_pmsg), ToastHelper.DEFAULT_DURATION, 2);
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
                    if (items.size() > 0) {
                        final String fileN = getString(R.string.pro_rep_po_hdr);

                        // Same flow as the PDF handler, but exportExcel also receives vendorName,
                        // and the thread catches no checked exceptions.
                        final ProgressDialog prg = ProgressDialog.show(POReport.this, getString(R.string.pro_rep_po_hdr), getString(R.string.pro_rep_gen_msg), false, false);
                        Runnable progressRunnable = new Runnable() {

                            @Override
                            public void run() {

                                excelExporter.exportExcel(vendorName, fileN, items);

                                prg.dismiss();

                            }
                        };

                        Thread thread = new Thread(progressRunnable);
                        thread.start();
                        return;
                    } else {
                        toast = ToastHelper.makeToast(POReport.this, getString(R.string.pro_rep_nd), ToastHelper.DEFAULT_DURATION, 0);
                    }
                } else {
                    // Uses the "export as Excel" action string, separate from the PDF permission.
                    if (db.checkPermission(userId, "report", "export as Excel") != 0) {
                        if (items.size() > 0) {

                            final String fileN = getString(R.string.pro_rep_po_hdr);

                            final ProgressDialog prg = ProgressDialog.show(POReport.this, getString(R.string.pro_rep_po_hdr), getString(R.string.pro_rep_gen_msg), false, false);
                            Runnable progressRunnable = new Runnable() {

                                @Override
                                public void run() {

                                    excelExporter.exportExcel(vendorName, fileN, items);

                                    prg.dismiss();

                                }
                            };

                            Thread thread = new Thread(progressRunnable);
                            thread.start();
                            return;
                        } else {
                            toast = ToastHelper.makeToast(POReport.this, getString(R.string.pro_rep_nd), ToastHelper.DEFAULT_DURATION, 0);
                        }
                    } else {
                        // No Permission
                        toast = ToastHelper.makeToast(POReport.this, getString(R.string.pro_repex_rxcel_pmsg), ToastHelper.DEFAULT_DURATION, 2);
                    }
                }

                toast.show();
            }
        });
        // ************** XLS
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
