/*
 * Shows a profit and loss report for one financial year running from April to the following March,
 * as three rows: income, expenses, and a profit-or-loss row. Choosing a year in the spinner sets
 * selectedYear and nextYear, relabels the twelve month headers and rebuilds the rows. The radio
 * group switches reportType between paid amounts and document amounts and also rebuilds. The PDF
 * and Excel buttons check an export permission for users whose two session ids differ, then hand
 * the current rows, selectedYear and nextYear to an exporter on a background thread. companyId and
 * both user ids are read from SharedPreferences in onCreate before any of this runs.
 */
package com.talvaza.invoice.report.pl.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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

import util.ActivityTitleHelper;
import util.AppUtils;
import util.ToastHelper;
import database.DatabaseHelper;
import profitloss.ProfitLossAdapter;
import profitloss.ProfitLossRow;
import exporter.ExcelReportExporter;
import exporter.PdfReportExporter;

public class PLReport extends AppCompatActivity {
    DatabaseHelper db;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Holds the rows currently on screen, and the export buttons read it. buildReport replaces it
     * with a new list rather than clearing it, and onCreate starts it empty so an export before
     * the first build shows the no-data toast.
     */
    private List<ProfitLossRow> rows;
    private ProfitLossAdapter reportAdapter;
    PdfReportExporter pdfExporter;
    ExcelReportExporter excelExporter;
    TextView yearText, fromDateText, toDateText;
    Spinner yearSpinner;
    ArrayList<String> yearList;
    TextView janText, febText, marText, aprText, mayText, junText, julText, augText, sepText, octText, novText, decText;
    RadioGroup reportTypeGroup;
    /**
     * The financial year's starting calendar year as a four-digit string, used for April to
     * December. The spinner listener overwrites it with the chosen list entry.
     */
    String selectedYear = AppUtils.getCurrentYear();
    /**
     * The year used for January to March and for the end of the total range. The spinner listener
     * replaces it with selectedYear plus one each time a year is picked.
     */
    String nextYear = AppUtils.getCurrentYear() + "1";
    /**
     * Only "pay" and "doc" produce rows in buildReport. The radio group listener is the only code
     * that changes it after start-up.
     */
    String reportType = "pay";
    /**
     * Start as empty strings and are filled from SharedPreferences in onCreate. companyId scopes
     * every database query in buildReport.
     */
    String companyId = "", userId = "", userMuId = "";

    /**
     * Builds the three rows for one financial year running from April of year to March of
     * nextYear. reportType selects paid amounts ("pay") or document amounts ("doc"). Any other
     * value leaves rows empty, so both exports then show the no-data toast.
     */
    private void buildReport(String year, String nextYear, String reportType) {
        double result;
        // A fresh list on every call, so switching year or type never appends to the previous
        // rows.
        rows = new ArrayList<>();
        ProfitLossRow reportRow = null;
        if (reportType.equals("pay")) {
            reportRow = new ProfitLossRow();
            reportRow.setTitle(getString(R.string.pro_dash_pinv));
            // Each monthly cell passes a two-digit month string and a year string to the database.
            // For year "2019", April queries month "04" of "2019".
            reportRow.setApril(AppUtils.formatAmount(db.getMonthlyPaidInvoiceTotal(companyId, "04", year)));
            reportRow.setMay(AppUtils.formatAmount(db.getMonthlyPaidInvoiceTotal(companyId, "05", year)));
            reportRow.setJune(AppUtils.formatAmount(db.getMonthlyPaidInvoiceTotal(companyId, "06", year)));
            reportRow.setJuly(AppUtils.formatAmount(db.getMonthlyPaidInvoiceTotal(companyId, "07", year)));
            reportRow.setAugust(AppUtils.formatAmount(db.getMonthlyPaidInvoiceTotal(companyId, "08", year)));
            reportRow.setSeptember(AppUtils.formatAmount(db.getMonthlyPaidInvoiceTotal(companyId, "09", year)));
            reportRow.setOctober(AppUtils.formatAmount(db.getMonthlyPaidInvoiceTotal(companyId, "10", year)));
            reportRow.setNovember(AppUtils.formatAmount(db.getMonthlyPaidInvoiceTotal(companyId, "11", year)));
            reportRow.setDecember(AppUtils.formatAmount(db.getMonthlyPaidInvoiceTotal(companyId, "12", year)));
            // January to March belong to the following calendar year, so these three months query
            // nextYear while April to December query year. For year = "2019" and nextYear = "2020",
            // March is month "03" of 2020.
            reportRow.setJanuary(AppUtils.formatAmount(db.getMonthlyPaidInvoiceTotal(companyId, "01", nextYear)));
            reportRow.setFebruary(AppUtils.formatAmount(db.getMonthlyPaidInvoiceTotal(companyId, "02", nextYear)));
            reportRow.setMarch(AppUtils.formatAmount(db.getMonthlyPaidInvoiceTotal(companyId, "03", nextYear)));
            // The total covers the whole financial year as one date range. For 2019 that is
            // "2019-04-01" to "2020-03-31", which depends on year and nextYear being four-digit
            // year strings.
            reportRow.setTotal(AppUtils.formatTotal(db.getPaidInvoiceTotal(companyId, year + "-04-01", nextYear + "-03-31")));
            rows.add(reportRow);

            // The expense row repeats the month and year layout of the income row, taking its
            // values from the paid expense queries.
            reportRow = new ProfitLossRow();
            reportRow.setTitle(getString(R.string.pro_rep_pl_be_pay));
            reportRow.setApril(AppUtils.formatAmount(db.getMonthlyPaidExpenseTotal(companyId, "04", year)));
            reportRow.setMay(AppUtils.formatAmount(db.getMonthlyPaidExpenseTotal(companyId, "05", year)));
            reportRow.setJune(AppUtils.formatAmount(db.getMonthlyPaidExpenseTotal(companyId, "06", year)));
            reportRow.setJuly(AppUtils.formatAmount(db.getMonthlyPaidExpenseTotal(companyId, "07", year)));
            reportRow.setAugust(AppUtils.formatAmount(db.getMonthlyPaidExpenseTotal(companyId, "08", year)));
            reportRow.setSeptember(AppUtils.formatAmount(db.getMonthlyPaidExpenseTotal(companyId, "09", year)));
            reportRow.setOctober(AppUtils.formatAmount(db.getMonthlyPaidExpenseTotal(companyId, "10", year)));
            reportRow.setNovember(AppUtils.formatAmount(db.getMonthlyPaidExpenseTotal(companyId, "11", year)));
            reportRow.setDecember(AppUtils.formatAmount(db.getMonthlyPaidExpenseTotal(companyId, "12", year)));
            reportRow.setJanuary(AppUtils.formatAmount(db.getMonthlyPaidExpenseTotal(companyId, "01", nextYear)));
            reportRow.setFebruary(AppUtils.formatAmount(db.getMonthlyPaidExpenseTotal(companyId, "02", nextYear)));
            reportRow.setMarch(AppUtils.formatAmount(db.getMonthlyPaidExpenseTotal(companyId, "03", nextYear)));
            reportRow.setTotal(AppUtils.formatTotal(db.getPaidExpenseTotal(companyId, year + "-04-01", nextYear + "-03-31")));
            rows.add(reportRow);

            // Profit or loss
            double tp = db.getPaidInvoiceTotal(companyId, year + "-04-01", nextYear + "-03-31");
            double pop = db.getPaidExpenseTotal(companyId, year + "-04-01", nextYear + "-03-31");
            // Example: tp = 5000 and pop = 7000 give result = -2000, so the loss string becomes
            // the title. Equal totals give zero and the no-profit-no-loss string.
            result = tp - pop;
            String remarks = "";
            // When result is NaN, none of the three comparisons is true and the title stays empty.
            if (result == 0) {
                remarks = getString(R.string.pro_rep_pl_npnl);
            } else if (result > 0) {
                remarks = getString(R.string.pro_rep_pl_profit);
            } else if (result < 0) {
                remarks = getString(R.string.pro_rep_pl_loss);
            }
            reportRow = new ProfitLossRow();
            reportRow.setTitle(remarks);
            // The monthly cells of the third row come from separate profit queries, not from
            // subtracting the two rows above.
            reportRow.setApril(AppUtils.formatAmount(db.getMonthlyPaidProfit(companyId, "04", year)));
            reportRow.setMay(AppUtils.formatAmount(db.getMonthlyPaidProfit(companyId, "05", year)));
            reportRow.setJune(AppUtils.formatAmount(db.getMonthlyPaidProfit(companyId, "06", year)));
            reportRow.setJuly(AppUtils.formatAmount(db.getMonthlyPaidProfit(companyId, "07", year)));
            reportRow.setAugust(AppUtils.formatAmount(db.getMonthlyPaidProfit(companyId, "08", year)));
            reportRow.setSeptember(AppUtils.formatAmount(db.getMonthlyPaidProfit(companyId, "09", year)));
            reportRow.setOctober(AppUtils.formatAmount(db.getMonthlyPaidProfit(companyId, "10", year)));
            reportRow.setNovember(AppUtils.formatAmount(db.getMonthlyPaidProfit(companyId, "11", year)));
            reportRow.setDecember(AppUtils.formatAmount(db.getMonthlyPaidProfit(companyId, "12", year)));
            reportRow.setJanuary(AppUtils.formatAmount(db.getMonthlyPaidProfit(companyId, "01", nextYear)));
            reportRow.setFebruary(AppUtils.formatAmount(db.getMonthlyPaidProfit(companyId, "02", nextYear)));
            reportRow.setMarch(AppUtils.formatAmount(db.getMonthlyPaidProfit(companyId, "03", nextYear)));
            // result is reused here and now holds the profit query's value, not tp - pop.
            result = db.getPaidProfit(companyId, year + "-04-01", nextYear + "-03-31");
            reportRow.setTotal(AppUtils.formatTotal(result));
            rows.add(reportRow);
        } else if (reportType.equals("doc")) {
            // Same three-row shape as the "pay" branch, but it uses invoice and expense document
            // totals instead of paid totals.
            reportRow = new ProfitLossRow();
            reportRow.setTitle(getString(R.string.pro_dash_inv));
            reportRow.setApril(AppUtils.formatAmount(db.getMonthlyInvoiceTotal(companyId, "04", year)));
            reportRow.setMay(AppUtils.formatAmount(db.getMonthlyInvoiceTotal(companyId, "05", year)));
            reportRow.setJune(AppUtils.formatAmount(db.getMonthlyInvoiceTotal(companyId, "06", year)));
            reportRow.setJuly(AppUtils.formatAmount(db.getMonthlyInvoiceTotal(companyId, "07", year)));
            reportRow.setAugust(AppUtils.formatAmount(db.getMonthlyInvoiceTotal(companyId, "08", year)));
            reportRow.setSeptember(AppUtils.formatAmount(db.getMonthlyInvoiceTotal(companyId, "09", year)));
            reportRow.setOctober(AppUtils.formatAmount(db.getMonthlyInvoiceTotal(companyId, "10", year)));
            reportRow.setNovember(AppUtils.formatAmount(db.getMonthlyInvoiceTotal(companyId, "11", year)));
            reportRow.setDecember(AppUtils.formatAmount(db.getMonthlyInvoiceTotal(companyId, "12", year)));
            reportRow.setJanuary(AppUtils.formatAmount(db.getMonthlyInvoiceTotal(companyId, "01", nextYear)));
            reportRow.setFebruary(AppUtils.formatAmount(db.getMonthlyInvoiceTotal(companyId, "02", nextYear)));
            reportRow.setMarch(AppUtils.formatAmount(db.getMonthlyInvoiceTotal(companyId, "03", nextYear)));
            reportRow.setTotal(AppUtils.formatTotal(db.getInvoiceTotal(companyId, year + "-04-01", nextYear + "-03-31")));
            rows.add(reportRow);

            reportRow = new ProfitLossRow();
            reportRow.setTitle(getString(R.string.pro_rep_pl_be_doc));
            reportRow.setApril(AppUtils.formatAmount(db.getMonthlyExpenseTotal(companyId, "04", year)));
            reportRow.setMay(AppUtils.formatAmount(db.getMonthlyExpenseTotal(companyId, "05", year)));
            reportRow.setJune(AppUtils.formatAmount(db.getMonthlyExpenseTotal(companyId, "06", year)));
            reportRow.setJuly(AppUtils.formatAmount(db.getMonthlyExpenseTotal(companyId, "07", year)));
            reportRow.setAugust(AppUtils.formatAmount(db.getMonthlyExpenseTotal(companyId, "08", year)));
            reportRow.setSeptember(AppUtils.formatAmount(db.getMonthlyExpenseTotal(companyId, "09", year)));
            reportRow.setOctober(AppUtils.formatAmount(db.getMonthlyExpenseTotal(companyId, "10", year)));
            reportRow.setNovember(AppUtils.formatAmount(db.getMonthlyExpenseTotal(companyId, "11", year)));
            reportRow.setDecember(AppUtils.formatAmount(db.getMonthlyExpenseTotal(companyId, "12", year)));
            reportRow.setJanuary(AppUtils.formatAmount(db.getMonthlyExpenseTotal(companyId, "01", nextYear)));
            reportRow.setFebruary(AppUtils.formatAmount(db.getMonthlyExpenseTotal(companyId, "02", nextYear)));
            reportRow.setMarch(AppUtils.formatAmount(db.getMonthlyExpenseTotal(companyId, "03", nextYear)));
            reportRow.setTotal(AppUtils.formatTotal(db.getExpenseTotal(companyId, year + "-04-01", nextYear + "-03-31")));
            rows.add(reportRow);

            // Profit or loss
            double tp = db.getInvoiceTotal(companyId, year + "-04-01", nextYear + "-03-31");
            double pop = db.getExpenseTotal(companyId, year + "-04-01", nextYear + "-03-31");
            result = tp - pop;
            String remarks = "";
            if (result == 0) {
                remarks = getString(R.string.pro_rep_pl_npnl);
            } else if (result > 0) {
                remarks = getString(R.string.pro_rep_pl_profit);
            } else if (result < 0) {
                remarks = getString(R.string.pro_rep_pl_loss);
            }
            reportRow = new ProfitLossRow();
            reportRow.setTitle(remarks);
            reportRow.setApril(AppUtils.formatAmount(db.getMonthlyProfit(companyId, "04", year)));
            reportRow.setMay(AppUtils.formatAmount(db.getMonthlyProfit(companyId, "05", year)));
            reportRow.setJune(AppUtils.formatAmount(db.getMonthlyProfit(companyId, "06", year)));
            reportRow.setJuly(AppUtils.formatAmount(db.getMonthlyProfit(companyId, "07", year)));
            reportRow.setAugust(AppUtils.formatAmount(db.getMonthlyProfit(companyId, "08", year)));
            reportRow.setSeptember(AppUtils.formatAmount(db.getMonthlyProfit(companyId, "09", year)));
            reportRow.setOctober(AppUtils.formatAmount(db.getMonthlyProfit(companyId, "10", year)));
            reportRow.setNovember(AppUtils.formatAmount(db.getMonthlyProfit(companyId, "11", year)));
            reportRow.setDecember(AppUtils.formatAmount(db.getMonthlyProfit(companyId, "12", year)));
            reportRow.setJanuary(AppUtils.formatAmount(db.getMonthlyProfit(companyId, "01", nextYear)));
            reportRow.setFebruary(AppUtils.formatAmount(db.getMonthlyProfit(companyId, "02", nextYear)));
            reportRow.setMarch(AppUtils.formatAmount(db.getMonthlyProfit(companyId, "03", nextYear)));
            result = db.getProfit(companyId, year + "-04-01", nextYear + "-03-31");
            reportRow.setTotal(AppUtils.formatTotal(result));
            rows.add(reportRow);
        }
        // A new adapter is built and set on every call, so the RecyclerView always shows the list
        // created in this call.
        reportAdapter = new ProfitLossAdapter(this, rows);
        recyclerView.setAdapter(reportAdapter);
    }

    /**
     * Fills yearList, binds it to the spinner, selects selectedYear and installs the listener that
     * drives every year change. It needs yearSpinner to be found before it runs, which onCreate
     * does.
     */
    private void setupYearSpinner() {
        yearList = new ArrayList<>();
        // The selectable years run from 2018 up to the current year. selectedYear defaults to the
        // current year and is looked up in this list.
        yearList.add("2018");
        yearList.add("2019");
        yearList.add("2020");
        yearList.add("2021");
        // Adds each year after 2021 up to the current year. For a current year of 2024 it adds
        // "2022", "2023" and "2024". For 2021 or earlier the loop does not run.
        for (int y = 2022; y <= Integer.parseInt(AppUtils.getCurrentYear()); y++) {
            yearList.add(String.valueOf(y));
        }

        ArrayAdapter<String> yearAdapter;
        // The first layout draws the closed spinner and the second draws each row in the
        // drop-down.
        yearAdapter = new ArrayAdapter<>(this, R.layout.d_spinner_item_1, yearList);
        yearAdapter.setDropDownViewResource(R.layout.s_spinner_item_1);
        yearSpinner.setAdapter(yearAdapter);
        // At this point selectedYear still holds the current year, which the list contains for any
        // current year from 2018 on.
        yearSpinner.setSelection(yearList.indexOf(selectedYear));
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                // The chosen entry becomes selectedYear, and nextYear is parsed and incremented.
                // "2019" gives 2020, stored as "2020".
                selectedYear = yearList.get(position);
                int i = Integer.parseInt(selectedYear) + 1;
                nextYear = i + "";

                // The date range labels follow the same April 1 to March 31 span that buildReport
                // queries.
                fromDateText.setText("01 April " + selectedYear);
                toDateText.setText("31 March " + nextYear);

                // The April to December headers get the last two digits of selectedYear and
                // January to March those of nextYear. For 2019, April reads "-19" and January
                // reads "-20" after the month string.
                aprText.setText(getString(R.string.pro_rep_pl_mnt_4) + "-" + lastTwoChars(selectedYear));//Apr
                mayText.setText(getString(R.string.pro_rep_pl_mnt_5) + "-" + lastTwoChars(selectedYear));//May
                junText.setText(getString(R.string.pro_rep_pl_mnt_6) + "-" + lastTwoChars(selectedYear));//Jun
                julText.setText(getString(R.string.pro_rep_pl_mnt_7) + "-" + lastTwoChars(selectedYear));//Jul
                augText.setText(getString(R.string.pro_rep_pl_mnt_8) + "-" + lastTwoChars(selectedYear));//Aug
                sepText.setText(getString(R.string.pro_rep_pl_mnt_9) + "-" + lastTwoChars(selectedYear));//Sept
                octText.setText(getString(R.string.pro_rep_pl_mnt_10) + "-" + lastTwoChars(selectedYear));//Oct
                novText.setText(getString(R.string.pro_rep_pl_mnt_11) + "-" + lastTwoChars(selectedYear));//Nov
                decText.setText(getString(R.string.pro_rep_pl_mnt_12) + "-" + lastTwoChars(selectedYear));//Dec

                janText.setText(getString(R.string.pro_rep_pl_mnt_1) + "-" + lastTwoChars(nextYear));//Jan
                febText.setText(getString(R.string.pro_rep_pl_mnt_2) + "-" + lastTwoChars(nextYear));//Feb
                marText.setText(getString(R.string.pro_rep_pl_mnt_3) + "-" + lastTwoChars(nextYear));//Mar

                // Shows the span as "2019-2020".
                yearText.setText(selectedYear + "-" + nextYear);
                // Rebuilds with the current reportType, so changing the year keeps the paid or
                // document choice.
                buildReport(selectedYear, nextYear, reportType);

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Returns the last two characters, so "2019" gives "19". Strings of two or fewer characters,
     * such as "7", come back unchanged.
     */
    public String lastTwoChars(String s) {
        return (s.length() > 2) ? s.substring(s.length() - 2) : s;
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(getBaseContext(), MReport.class);
        startActivity(i);
        overridePendingTransition(R.anim.right_out, R.anim.right_in);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_profit_loss_report);
            /*
                Actionbar configuration
            */
        getSupportActionBar().setTitle(getString(R.string.pro_rep_pl));

        // The callback loads the font file from assets and applies it to the title view that
        // ActivityTitleHelper passes in.
        ActivityTitleHelper.applyTitleFont(this, getString(R.string.pro_rep_pl), new ActivityTitleHelper.FontCallback() {
            @Override
            public void applyFont(TextView titleTextView) {
                Typeface tf = Typeface.createFromAsset(PLReport.this.getAssets(), "fonts/app_font.otf");
                titleTextView.setTypeface(tf);
            }
        });
        // Builds the report folder path under the app-specific external files directory from
        // string resources, and creates it when it is not already a directory.
        String reportsPath = getExternalFilesDir(null) + "/" + getString(R.string.pro_app_name) + "/" + getString(R.string.pro_report_hdr);
        File reps_folder = new File(reportsPath);
        if (!reps_folder.isDirectory()) {
            reps_folder.mkdirs();
        }
        // The profit and loss subfolder sits one level below the report folder. mkdirs creates any
        // missing parent folders as well.
        String profitLossPath = getExternalFilesDir(null) + "/" + getString(R.string.pro_app_name) + "/" + getString(R.string.pro_report_hdr) + "/" + getString(R.string.pro_rep_pl);
        reps_folder = new File(profitLossPath);
        if (!reps_folder.isDirectory()) {
            reps_folder.mkdirs();
        }
        // Missing keys give empty strings. Two empty user ids compare equal, so the export
        // permission check is skipped.
        SharedPreferences session = getSharedPreferences("App_Session", MODE_PRIVATE);
        userId = session.getString("user_Id", "");
        userMuId = session.getString("user_MUId", "");
        SharedPreferences activeCompany = getSharedPreferences("SelectedCompany", MODE_PRIVATE);
        companyId = activeCompany.getString("companyId", "");
        db = new DatabaseHelper(this);
        pdfExporter = new PdfReportExporter(this);
        excelExporter = new ExcelReportExporter(this);
        rows = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.pl_report);
        // Lists the report rows vertically and not reversed.
        layoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        yearText = (TextView) findViewById(R.id.tv_year);
        yearSpinner = findViewById(R.id.pl_year_spinner);
        fromDateText = (TextView) findViewById(R.id.f_date);
        toDateText = (TextView) findViewById(R.id.t_date);


        // The spinner listener writes to the month TextViews, which are looked up only after this
        // call. Those lookups must stay in onCreate so the views are assigned before the listener
        // updates them.
        setupYearSpinner();
        aprText = findViewById(R.id.tv_content_4);
        mayText = findViewById(R.id.tv_content_5);
        junText = findViewById(R.id.tv_content_6);
        julText = findViewById(R.id.tv_content_7);
        augText = findViewById(R.id.tv_content_8);
        sepText = findViewById(R.id.tv_content_9);
        octText = findViewById(R.id.tv_content_10);
        novText = findViewById(R.id.tv_content_11);
        decText = findViewById(R.id.tv_content_12);

        janText = findViewById(R.id.tv_content_1);
        febText = findViewById(R.id.tv_content_2);
        marText = findViewById(R.id.tv_content_3);

        reportTypeGroup = findViewById(R.id.rg_pl);
        // Exports the current rows to PDF, after an optional permission check and the no-data
        // check.
        final TextView pdf = (TextView) findViewById(R.id.export_pdf);
        pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast toast;
                // The permission lookup runs only when the session's two ids differ. A result of 0
                // means no permission: it shows the denial toast and stops before any export.
                if (!userMuId.equals(userId)) {
                    if (db.checkPermission(userId, "report", "export as PDF") == 0) {
                        toast = ToastHelper.makeToast(PLReport.this, getString(R.string.pro_repex_pdf_pmsg), ToastHelper.DEFAULT_DURATION, 2);
                        toast.show();
                        return;
                    }
                }
                // rows is empty before the first build, or after a build whose reportType was
                // neither "pay" nor "doc". In that case only the no-data toast is shown.
                if (rows.size() > 0) {
                    final String reportTitle = getString(R.string.pro_rep_pl);
                    // The progress dialog is not cancelable, so it stays up until the worker
                    // thread dismisses it.
                    final ProgressDialog progressDialog = ProgressDialog.show(PLReport.this, getString(R.string.pro_rep_pl), getString(R.string.pro_rep_gen_msg), false, false);
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The worker reads selectedYear, nextYear and rows from the fields
                                // when it runs, not at the moment of the click.
                                pdfExporter.exportProfitLoss(reportTitle, selectedYear, nextYear, rows);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (DocumentException e) {
                                e.printStackTrace();
                            }
                            // Sits after both catch blocks, so the dialog is dismissed whether the
                            // PDF export completes or throws one of the two caught exceptions.
                            progressDialog.dismiss();
                        }
                    };
                    Thread thread = new Thread(runnable);
                    thread.start();
                } else {
                    toast = ToastHelper.makeToast(PLReport.this, getString(R.string.pro_rep_nd), ToastHelper.DEFAULT_DURATION, 0);
                    toast.show();
                }
            }
        });
        // Same flow as the PDF button, but it checks the "export as Excel" permission, shows its
        // own denial message and calls the Excel exporter.
        final TextView xls = (TextView) findViewById(R.id.export_xls);
        xls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast toast;
                if (!userMuId.equals(userId)) {
                    if (db.checkPermission(userId, "report", "export as Excel") == 0) {
                        toast = ToastHelper.makeToast(PLReport.this, getString(R.string.pro_repex_rxcel_pmsg), ToastHelper.DEFAULT_DURATION, 2);
                        toast.show();
                        return;
                    }
                }
                if (rows.size() > 0) {
                    final String reportTitle = getString(R.string.pro_rep_pl);
                    final ProgressDialog progressDialog = ProgressDialog.show(PLReport.this, getString(R.string.pro_rep_pl), getString(R.string.pro_rep_gen_msg), false, false);
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // Uses the same field values as the PDF worker.
                            excelExporter.exportProfitLoss(reportTitle, selectedYear, nextYear, rows);
                            progressDialog.dismiss();
                        }
                    };
                    Thread thread = new Thread(runnable);
                    thread.start();
                } else {
                    toast = ToastHelper.makeToast(PLReport.this, getString(R.string.pro_rep_nd), ToastHelper.DEFAULT_DURATION, 0);
                    toast.show();
                }
            }
        });
        // Each recognised radio button sets reportType and rebuilds the rows for the current
        // selectedYear and nextYear.
        reportTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_pl_doc: {
                        reportType = "doc";
                        buildReport(selectedYear, nextYear, reportType);
                        break;
                    }
                    case R.id.rb_pl_pay: {
                        reportType = "pay";
                        buildReport(selectedYear, nextYear, reportType);
                        break;
                    }
                    // Any other checked id resets reportType to "pay" without rebuilding, so the
                    // rows on screen stay as they were until the next year or type change.
                    default:
                        reportType = "pay";
                        break;
                }
            }

        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button behaves like back: it opens MReport with the same transition, and then
        // the call falls through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            Intent i = new Intent(getBaseContext(), MReport.class);
            startActivity(i);
            overridePendingTransition(R.anim.right_out, R.anim.right_in);
        }
        return super.onOptionsItemSelected(item);
    }

}
