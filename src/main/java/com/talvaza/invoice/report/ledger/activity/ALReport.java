/*
 * Builds an account ledger for one client of the selected company and shows it in a RecyclerView.
 * The user picks a client, and the activity loads that client's name, tax number and address into
 * four header lines. It then collects an opening balance, the range's invoice and payment rows and
 * a closing balance from DatabaseHelper, and sorts them. The client fields and ledgerRowList are
 * shared state: the PDF and Excel export buttons read them later on background threads. Until
 * onClientSelected runs, clientId is empty and only the select-client panel is visible; date
 * changes rebuild the ledger through refreshLedger.
 */
package com.talvaza.invoice.report.ledger.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import a6.LedgerAdapter;
import a6.LedgerRow;

import client.ClientPicker;
import b6.ClientSelectListener;

import com.talvaza.invoice.R;
import com.talvaza.invoice.report.activity.MReport;
import com.itextpdf.text.DocumentException;

import android.support.v7.app.AppCompatActivity;

import attachment.AttachmentHelper;
import j4.DatePickedListener;

import util.ActivityTitleHelper;
import util.AppUtils;
import util.ToastHelper;

import exporter.ExcelReportExporter;
import exporter.PdfReportExporter;

import database.DatabaseHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Acts as the listener for both the client picker and the date picker, so selection and date
 * callbacks land back in this activity.
 */
public class ALReport extends AppCompatActivity implements ClientSelectListener, DatePickedListener {

    NestedScrollView svAlReport;
    DatabaseHelper db;
    AttachmentHelper datePicker;
    LinearLayout companyList;
    TextView fromDate;
    TextView toDate;

    TextView displayClientName;

    ProgressBar progressClientName;
    LinearLayout listClientName;
    LedgerAdapter ledgerAdapter;


    /**
     * Read from the "App_Session" preferences in onCreate; the export buttons compare userId with
     * userMUID to decide whether a permission check is needed.
     */
    String userId = "";
    String userMUID = "";
    /**
     * companyId comes from the "SelectedCompany" preferences, while clientId stays empty until a
     * client is chosen in onClientSelected.
     */
    String companyId = "";
    String clientId = "";

    RecyclerView recyclerView;
    private List<LedgerRow> ledgerRowList;
    private RecyclerView.LayoutManager layoutManager;

    TextView vClientLine1;
    TextView vClientLine2;
    TextView vClientLine3;
    TextView vClientLine4;

    ClientPicker clientPicker;
    /**
     * Dates are stored and queried as yyyy-MM-dd but shown to the user as dd-MMM-yyyy, so every
     * value read from a date view is converted before it reaches the database.
     */
    String storageDateFormat = "yyyy-MM-dd";
    String displayDateFormat = "dd-MMM-yyyy";

    /**
     * Both hold display-format strings. fromDateFormat is reset to the client's first invoice date
     * on selection and later serves as the lower bound for the opening-balance totals.
     */
    String toDateFormat = "";
    String fromDateFormat = "";

    PdfReportExporter pdfReportExport;
    ExcelReportExporter excelReportExport;

    /**
     * Composite header strings built by loadClientDetails and passed to both exporters along with
     * cName and cTaxId.
     */
    String clientName = "";
    String clientAddLine1 = "";
    String clientAddLine2 = "";

    String cName = "";
    String cTaxId = "";
    String cFname = "";
    String cLname = "";
    String cAddressLine1 = "";
    String cAddressLine2 = "";
    String cLocality = "";
    String cCity = "";
    String cZipcode = "";
    String cCountry = "";
    String cState = "";

    /**
     * Returns the storage-format date one day before d, and Calendar rolls the change over month
     * and year ends. If d cannot be parsed, the stack trace is printed and d itself is returned
     * unchanged.
     */
    private String previousDay (String d){
        SimpleDateFormat df = new SimpleDateFormat(storageDateFormat);
        String newDate = d;

        try {
            Date dt = df.parse(newDate);
            Calendar c = Calendar.getInstance();
            c.setTime(dt);
            c.add(Calendar.DATE, -1);
            newDate = df.format(c.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newDate;
    }

    /**
     * Every field is cleared first, so a client with no matching row ends up with empty header
     * lines instead of keeping the previous client's values.
     */
    private void loadClientDetails(String clientId){

        clientName = "";
        clientAddLine1 = "";
        clientAddLine2 = "";

        cName = "";
        cTaxId = "";
        cFname = "";
        cLname = "";
        cAddressLine1 = "";
        cAddressLine2 = "";
        cLocality = "";
        cCity = "";
        cZipcode = "";
        cCountry = "";
        cState = "";

        // Only the first row of the cursor is read, even if getClient returns several.
        Cursor cVendorDetails = db.getClient(clientId);

        if (cVendorDetails != null && cVendorDetails.getCount() > 0) {

            // Moves the cursor from before the first row onto the first row; without this step the
            // getString calls below would have no row to read.
            cVendorDetails.moveToNext();

            cTaxId = cVendorDetails.getString(cVendorDetails.getColumnIndex("c_gst_tax_num"));
            cName = cVendorDetails.getString(cVendorDetails.getColumnIndex("c_name"));
            cVendorDetails.getString(cVendorDetails.getColumnIndex("c_email"));
            cVendorDetails.getString(cVendorDetails.getColumnIndex("c_phone"));
            cVendorDetails.getString(cVendorDetails.getColumnIndex("c_mobile"));
            cFname = cVendorDetails.getString(cVendorDetails.getColumnIndex("c_fname"));
            cLname = cVendorDetails.getString(cVendorDetails.getColumnIndex("c_lname"));
            cAddressLine1 = cVendorDetails.getString(cVendorDetails.getColumnIndex("c_addr_line_1"));
            cAddressLine2 = cVendorDetails.getString(cVendorDetails.getColumnIndex("c_addr_ine_2"));
            cLocality = cVendorDetails.getString(cVendorDetails.getColumnIndex("c_addr_locality"));
            cCity = cVendorDetails.getString(cVendorDetails.getColumnIndex("c_addr_city"));
            cZipcode = cVendorDetails.getString(cVendorDetails.getColumnIndex("c_addr_zipcode"));
            cCountry = cVendorDetails.getString(cVendorDetails.getColumnIndex("c_addr_country"));
            cState = cVendorDetails.getString(cVendorDetails.getColumnIndex("c_addr_state"));
            cVendorDetails.getString(cVendorDetails.getColumnIndex("c_website"));

        }

        // The cursor is closed whether or not it had rows, as long as it is not null.
        if (cVendorDetails != null) {
            cVendorDetails.close();
        }


        // Builds "First Last" from the parts that are present. With only a last name the result
        // starts with a space, for example " Last".
        if (!cFname.isEmpty())
            clientName = clientName + cFname;

        if (!cLname.isEmpty())
            clientName = clientName + " " + cLname;


        if (!cAddressLine1.isEmpty())
            clientAddLine1 = clientAddLine1 + cAddressLine1;

        if (!cAddressLine2.isEmpty())
            clientAddLine1 = clientAddLine1 + ", " + cAddressLine2;

        if (!cLocality.isEmpty())
            clientAddLine1 = clientAddLine1 + ", " + cLocality;

        // Second line format is "City, State - Zip". For example "X", "Y" and "123" give "X, Y -
        // 123".
        if (!cCity.isEmpty())
            clientAddLine2 = clientAddLine2 + cCity;

        if (!cState.isEmpty())
            clientAddLine2 = clientAddLine2 + ", " + cState;

        if (!cZipcode.isEmpty())
            clientAddLine2 = clientAddLine2 + " - " + cZipcode;

        // set name:

        if (!cName.isEmpty()) {
            vClientLine1.setText(cName);
            vClientLine1.setVisibility(View.VISIBLE);
        } else {
            vClientLine1.setText("");
            vClientLine1.setVisibility(View.GONE);
        }


        // The digits-only copy only decides whether the tax line is shown; the visible text uses
        // the raw cTaxId. A tax id containing no digits at all therefore hides the line.
        String filteredTaxId = cTaxId.replaceAll("[^0-9]", "");

        if (filteredTaxId.isEmpty()) {
            vClientLine2.setText("");
            vClientLine2.setVisibility(View.GONE);
        } else {

            // With an empty country, vClientLine2 shows the generic tax label.
            if (!cCountry.isEmpty()) {
                // Countries whose name is "ind" or starts with "india" in any case get the GST
                // label; all others get the generic tax label.
                if (cCountry.toLowerCase().matches("ind(ia.*)?")) {
                    vClientLine2.setVisibility(View.VISIBLE);
                    vClientLine2.setText(getString(R.string.pro_common_gst) + " " + cTaxId);

                } else {
                    vClientLine2.setVisibility(View.VISIBLE);
                    vClientLine2.setText(getString(R.string.pro_common_tax) + " " + cTaxId);
                }
            } else {
                vClientLine2.setVisibility(View.VISIBLE);
                vClientLine2.setText(getString(R.string.pro_common_tax) + " " + cTaxId);
            }
        }


        // Each address line view is hidden with GONE when its text is empty, so the lines below
        // move up instead of leaving a gap.
        if (!clientAddLine1.isEmpty()) {
            vClientLine3.setText(clientAddLine1);
            vClientLine3.setVisibility(View.VISIBLE);
        } else {
            vClientLine3.setText("");
            vClientLine3.setVisibility(View.GONE);

        }

        if (!clientAddLine2.isEmpty()) {
            vClientLine4.setText(clientAddLine2);
            vClientLine4.setVisibility(View.VISIBLE);
        } else {
            vClientLine4.setText("");
            vClientLine4.setVisibility(View.GONE);

        }

    }


    /**
     * Swaps the report area for a prompt panel whose button opens the client picker, the same way
     * tapping the client name does. It is called once at the end of onCreate, after all views are
     * bound.
     */
    private void showNoClientState() {
        companyList.setVisibility(View.VISIBLE);
        svAlReport.setVisibility(View.GONE);
        ImageView dialog_icon = findViewById(R.id.d_icon);
        TextView vDialogTitle = findViewById(R.id.d_alert);
        TextView vDialogMessage = findViewById(R.id.d_msg);
        Button dialog_action = findViewById(R.id.d_action);

        dialog_icon.setImageResource(R.drawable.u_cli_ven);
        vDialogTitle.setText(getString(R.string.pro_rep_sclient));
        vDialogMessage.setText(getString(R.string.pro_rep_sc_msg));
        dialog_action.setText(getString(R.string.pro_rep_sclient));


        dialog_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The name view is disabled while the picker loads so a second pick cannot start.
                // onClientSelected turns it back on.
                companyList.setVisibility(View.GONE);
                displayClientName.setVisibility(View.INVISIBLE);
                progressClientName.setVisibility(View.VISIBLE);
                displayClientName.setText("Select Client");
                svAlReport.setVisibility(View.GONE);

                displayClientName.setEnabled(false);
                clientPicker.pickClient(listClientName, displayClientName, progressClientName, companyId);

            }
        });

    }

    /**
     * fDate and tDate must be in storage format. The method replaces ledgerRowList and the adapter
     * on each call, so earlier rows never pile up.
     */
    private void loadLedger(String companyId, String clientId, String fDate, String tDate) {

        // vfDate is the client's first invoice date (or today, the default set in onCreate) in
        // storage format. It marks where the opening-balance totals start.
        String vfDate = AppUtils.convertDateFormat(displayDateFormat, storageDateFormat, fromDateFormat);           // it is default as converted format

        ledgerRowList = new ArrayList<LedgerRow>();
        Double vPreDebit = 0.0;
        Double vPreCredit = 0.0;
        Double vOpeningAmzBal = 0.0;

        // When the range starts exactly at vfDate, the opening totals cover only the single day
        // before fDate. Otherwise they run from vfDate through the day before fDate. Example:
        // debits 1500 and credits 400 in that span give an opening balance of 1100, marked "Dr".
        if (vfDate.equals(fDate)) {
            vPreDebit = db.getDebitTotal(companyId, clientId, previousDay(fDate), previousDay(fDate));
            vPreCredit = db.getCreditTotal(companyId, clientId, previousDay(fDate), previousDay(fDate));
            vOpeningAmzBal = vPreDebit - vPreCredit;
        } else {
            vPreDebit = db.getDebitTotal(companyId, clientId, vfDate, previousDay(fDate));
            vPreCredit = db.getCreditTotal(companyId, clientId, vfDate, previousDay(fDate));
            vOpeningAmzBal = vPreDebit - vPreCredit;
        }

        LedgerRow openingRow = new LedgerRow();
        openingRow.setDate(fDate);
        openingRow.setParticulars("Opening Balance");
        openingRow.setVoucherType("");
        openingRow.setVoucherNo("");


        // The sign of the balance picks the label. Positive goes to the debit column as "Dr",
        // negative to the credit column as "Cr", and zero leaves the type blank with a formatted
        // zero in the debit column.
        if (vOpeningAmzBal > 0.0) {
            openingRow.setType("Dr");
            openingRow.setDebit(AppUtils.formatAmount(vOpeningAmzBal));
            openingRow.setCredit("");

        } else if (vOpeningAmzBal < 0.0) {
            openingRow.setType("Cr");
            openingRow.setDebit("");
            openingRow.setCredit(AppUtils.formatAmount(vOpeningAmzBal));
        } else {
            openingRow.setType("");
            openingRow.setDebit(AppUtils.formatAmount(vOpeningAmzBal));
            openingRow.setCredit("");
        }

        ledgerRowList.add(openingRow);


        // Add invoice row to ledger

        SQLiteDatabase dbS = db.getWritableDatabase();

        String qSelectInvList = "";
        qSelectInvList += "SELECT *";
        qSelectInvList += " FROM ";
        qSelectInvList += "'manage_invoice'";
        qSelectInvList += " WHERE ";
        qSelectInvList += "inv_date";
        qSelectInvList += " BETWEEN ";
        qSelectInvList += "?";
        qSelectInvList += " AND ";
        qSelectInvList += "?";
        qSelectInvList += " AND ";
        qSelectInvList += "com_id = ";
        qSelectInvList += "?";
        qSelectInvList += " AND ";
        qSelectInvList += "cli_id = ";
        qSelectInvList += "?";

        // The four arguments match the four placeholders in order: range start, range end,
        // company, client. The cursor is used only to check whether any invoices exist before
        // asking getInvoiceRows for the rows.
        Cursor cInvList = dbS.rawQuery(qSelectInvList, new String[]{
                String.valueOf(fDate), String.valueOf(tDate), String.valueOf(companyId), String.valueOf(clientId)});

        if (cInvList != null && cInvList.getCount() > 0) {

            ledgerRowList.addAll(db.getInvoiceRows(companyId, clientId, fDate, tDate));

        }

        // Closed whether or not any rows were found.
        if (cInvList != null) {
            cInvList.close();
        }


        // Add payment row to ledger

        String invIds = db.getInvoiceIds(clientId);

        String qSelectPayList = "";
        qSelectPayList += "SELECT *";
        qSelectPayList += " FROM ";
        qSelectPayList += "'inv_payment'";
        qSelectPayList += " WHERE ";
        qSelectPayList += "inv_p_date";
        qSelectPayList += " BETWEEN ";
        qSelectPayList += "?";
        qSelectPayList += " AND ";
        qSelectPayList += "?";
        qSelectPayList += " AND ";
        qSelectPayList += "com_id = ";
        qSelectPayList += "?";
        qSelectPayList += " AND ";
        qSelectPayList += "inv_id in (" + invIds + ")";


        // Only three placeholders remain here because the invoice ids are already part of the SQL
        // text.
        Cursor cPayList = dbS.rawQuery(qSelectPayList, new String[]{
                String.valueOf(fDate), String.valueOf(tDate), String.valueOf(companyId)});


        if (cPayList != null && cPayList.getCount() > 0) {

            ledgerRowList.addAll(db.getPaymentRows(companyId, clientId, fDate, tDate));

        }

        // Closed on every path where the cursor is non-null, just like the invoice cursor.
        if (cPayList != null) {
            cPayList.close();
        }


        // Add closing balance row: the opening balance carried forward plus the range's debits
        // less its credits (a client with 1000 Dr opening and no movement closes at 1000 Dr).

        Double vDebitAmzBal = db.getDebitTotal(companyId, clientId, fDate, tDate);
        Double vCreditAmzBal = db.getCreditTotal(companyId, clientId, fDate, tDate);
        Double vClosingAmzBal = vOpeningAmzBal + vDebitAmzBal - vCreditAmzBal;

        LedgerRow closingRow = new LedgerRow();
        closingRow.setDate(tDate);
        closingRow.setParticulars("Closing Balance");
        closingRow.setVoucherType("");
        closingRow.setVoucherNo("");

        // The Dr/Cr label again follows the sign of the closing balance, and a zero balance gets a
        // blank type.
        if (vClosingAmzBal > 0.0) {
            closingRow.setType("Dr");
            closingRow.setDebit("");
            closingRow.setCredit(AppUtils.formatAmount(vClosingAmzBal));

        } else if (vClosingAmzBal < 0.0) {
            closingRow.setType("Cr");
            closingRow.setDebit(AppUtils.formatAmount(vClosingAmzBal));
            closingRow.setCredit("");
        } else {
            closingRow.setType("");
            closingRow.setDebit("");
            closingRow.setCredit(AppUtils.formatAmount(vClosingAmzBal));
        }

        ledgerRowList.add(closingRow);

        // Rows are ordered by LedgerRow's own comparison, so the opening and closing rows take
        // their places by that ordering rather than by the order they were added.
        Collections.sort(ledgerRowList);

        // A new adapter replaces the previous one on every rebuild instead of the old one being
        // notified of changes.
        ledgerAdapter = new LedgerAdapter(this, ledgerRowList);
        recyclerView.setAdapter(ledgerAdapter);

    }

    /**
     * Rebuilds the ledger from the dates currently shown in the two date views, converting each
     * from display format to storage format before the query.
     */
    @Override
    public void refreshLedger() {
        String sDate = fromDate.getText().toString().trim();

        sDate = AppUtils.convertDateFormat(displayDateFormat, storageDateFormat, sDate);      // it is default as converted format

        String eDate = toDate.getText().toString().trim();
        eDate = AppUtils.convertDateFormat(displayDateFormat, storageDateFormat, eDate);      // it is default as converted format

        loadLedger(companyId, clientId, sDate, eDate);
    }

    /**
     * clientId is assigned before loadClientDetails and getFirstInvoiceDate run, because both read
     * it.
     */
    @Override
    public void onClientSelected(String clientID, String clientNAME) {
        displayClientName.setText(clientNAME);
        clientId = clientID;
        displayClientName.setEnabled(true);
        loadClientDetails(clientId);
        companyList.setVisibility(View.GONE);
        svAlReport.setVisibility(View.VISIBLE);

        // Resets the start of the range to the client's first invoice date. If the conversion
        // returns an empty string, the from-date view keeps its previous text.
        fromDateFormat = AppUtils.convertDateFormat(storageDateFormat, displayDateFormat, db.getFirstInvoiceDate(companyId, clientId));

        if (!fromDateFormat.isEmpty()) {
            fromDate.setText(fromDateFormat);
        }

        // Runs after the from date is set, so the first ledger shown starts at the client's first
        // invoice.
        refreshLedger();

    }

    /**
     * Opens the report menu screen with a right-slide transition instead of taking the default
     * back action.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getBaseContext(), MReport.class);
        startActivity(intent);
        overridePendingTransition(R.anim.right_out, R.anim.right_in);
    }


    /**
     * Binds views and exporters and wires all click handlers. It finishes in the no-client state,
     * so no ledger is built until a client is picked.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_al_report);

//        Tool Bar
        getSupportActionBar().setTitle(getString(R.string.pro_rep_aledger));
        Activity activity = this;
        String title = getString(R.string.pro_rep_aledger);

        ActivityTitleHelper.applyTitleFont(
                activity,
                title,
                new ActivityTitleHelper.FontCallback() {
                    @Override
                    public void applyFont(TextView titleView) {
                        // The title font is loaded from the app's assets and applied through the
                        // title helper's callback.
                        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/app_font.otf");
                        titleView.setTypeface(tf);
                    }
                }
        );

        // Creates the app's reports folder under the external files directory; mkdirs also creates
        // any missing parent folders.
        String dir = getExternalFilesDir(null) + "/" +
                getString(R.string.pro_app_name) + "/" +
                getString(R.string.pro_report_hdr);

        File folder = new File(dir);
        if (!folder.isDirectory()) {
            folder.mkdirs();
        }


        // Creates a subfolder for this report type inside the reports folder created just above.
        dir = getExternalFilesDir(null) + "/" +
                getString(R.string.pro_app_name) + "/" +
                getString(R.string.pro_report_hdr) + "/" +
                getString(R.string.pro_rep_al_hdr);

        folder = new File(dir);
        if (!folder.isDirectory()) {
            folder.mkdirs();
        }


        SharedPreferences preferences = getSharedPreferences("App_Session", MODE_PRIVATE);
        userId = preferences.getString("user_Id", "");
        userMUID = preferences.getString("user_MUId", "");

        // An empty companyId is the default when no company has been saved.
        SharedPreferences sharedPreferences_company = getSharedPreferences("SelectedCompany", MODE_PRIVATE);
        companyId = sharedPreferences_company.getString("companyId", "");

        svAlReport = findViewById(R.id.nested_scroll_view);

        db = new DatabaseHelper(this);
        pdfReportExport = new PdfReportExporter(this);
        excelReportExport = new ExcelReportExporter(this);
        datePicker = new AttachmentHelper(this, this);

        clientPicker = new ClientPicker(this, this);

        companyList = findViewById(R.id.l_company);
        fromDate = findViewById(R.id.f_date);
        toDate = findViewById(R.id.t_date);

        // Both date views start at today, which is also the from date used if a client has no
        // first invoice date.
        String todayDate = new SimpleDateFormat(displayDateFormat).format(new Date());

        toDateFormat = todayDate;
        toDate.setText(toDateFormat);

        fromDateFormat = todayDate;
        fromDate.setText(fromDateFormat);

        listClientName = findViewById(R.id.lin_cli_ven);
        progressClientName = findViewById(R.id.p_cli_ven);
        displayClientName = findViewById(R.id.s_cli_ven);
        vClientLine1 = findViewById(R.id.cv_line_1);
        vClientLine2 = findViewById(R.id.cv_line_2);
        vClientLine3 = findViewById(R.id.cv_line_3);
        vClientLine4 = findViewById(R.id.cv_line_4);


        // Starts empty so that pressing an export button before any ledger is loaded shows the
        // no-data toast.
        ledgerRowList = new ArrayList<>();

        recyclerView = (RecyclerView) findViewById(R.id.al_report);
        // The RecyclerView is set up with a vertical LinearLayoutManager.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);


        TextView export_pdf = (TextView) findViewById(R.id.export_pdf);

        displayClientName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayClientName.setVisibility(View.INVISIBLE);
                progressClientName.setVisibility(View.VISIBLE);
                displayClientName.setText("Select Client");
                svAlReport.setVisibility(View.GONE);

                displayClientName.setEnabled(false);
                clientPicker.pickClient(listClientName, displayClientName, progressClientName, companyId);
            }
        });

        // The from-date picker is given the stored first-invoice date string as its fourth
        // argument.
        fromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePicker.showDatePicker(fromDate, toDate, displayDateFormat, fromDateFormat, "");
            }
        });


        // The to-date picker is given the current from-date text, along with a different last
        // argument.
        toDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePicker.showDatePicker(fromDate, toDate, displayDateFormat, fromDate.getText().toString().trim(), "rowan");
            }
        });


        export_pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Toast toastMessage;

                // The permission check runs only when userId differs from userMUID. A
                // checkPermission result of 0 shows a toast and stops the export.
                if (!userMUID.equals(userId)) {

                    if (db.checkPermission(userId, "report", "export as PDF") == 0) {
                        toastMessage = ToastHelper.makeToast(ALReport.this,
                                getString(R.string.pro_repex_pdf_pmsg),
                                ToastHelper.DEFAULT_DURATION,
                                2);

                        toastMessage.show();
                        return;
                    }
                }


                // After any loadLedger call the list holds at least the opening and closing rows,
                // so the no-data toast appears only before a client has been loaded.
                if (ledgerRowList.size() > 0) {

                    String title = getString(R.string.pro_rep_al_hdr);
                    // The dialog is created non-indeterminate and non-cancelable, so it stays
                    // until the export thread dismisses it.
                    ProgressDialog dialog = ProgressDialog.show(
                            ALReport.this,
                            getString(R.string.pro_rep_al_hdr),
                            getString(R.string.pro_rep_gen_msg),
                            false,
                            false);

                    // The PDF is written on a new thread using the shared client fields and row
                    // list as they are when the thread runs. Both caught exception types are only
                    // logged, and the dialog is dismissed afterwards either way.
                    Runnable pdf = new Runnable() {
                        @Override
                        public void run() {


                            try {
                                pdfReportExport.exportPdf(
                                        title,
                                        cName,
                                        cTaxId,
                                        clientAddLine1,
                                        clientAddLine2,
                                        fromDate.getText().toString(),
                                        toDate.getText().toString(),
                                        ledgerRowList);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (DocumentException e) {
                                e.printStackTrace();
                            }
                            dialog.dismiss();
                        }
                    };

                    new Thread(pdf).start();


                } else {

                    toastMessage = ToastHelper.makeToast(ALReport.this,
                            getString(R.string.pro_rep_nd),
                            ToastHelper.DEFAULT_DURATION,
                            0);

                    toastMessage.show();

                }


            }
        });

        TextView export_xls = (TextView) findViewById(R.id.export_xls);

        export_xls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Toast toastMessage;

                // Same permission rule as the PDF export, checked against the Excel permission
                // name.
                if (!userMUID.equals(userId)) {

                    if (db.checkPermission(userId, "report", "export as Excel") == 0) {
                        toastMessage = ToastHelper.makeToast(ALReport.this,
                                getString(R.string.pro_repex_rxcel_pmsg),
                                ToastHelper.DEFAULT_DURATION,
                                2);

                        toastMessage.show();
                        return;
                    }
                }


                if (ledgerRowList.size() > 0) {

                    String title = getString(R.string.pro_rep_al_hdr);
                    ProgressDialog dialog = ProgressDialog.show(
                            ALReport.this,
                            getString(R.string.pro_rep_al_hdr),
                            getString(R.string.pro_rep_gen_msg),
                            false,
                            false);

                    // The Excel export runs on its own thread with the same arguments as the PDF
                    // export. No exceptions are caught here before the dialog is dismissed.
                    Runnable xls = new Runnable() {
                        @Override
                        public void run() {
                            excelReportExport.exportExcel(
                                    title,
                                    cName,
                                    cTaxId,
                                    clientAddLine1,
                                    clientAddLine2,
                                    fromDate.getText().toString(),
                                    toDate.getText().toString(),
                                    ledgerRowList);

                            dialog.dismiss();
                        }
                    };

                    new Thread(xls).start();

                } else {

                    toastMessage = ToastHelper.makeToast(ALReport.this,
                            getString(R.string.pro_rep_nd),
                            ToastHelper.DEFAULT_DURATION,
                            0);

                    toastMessage.show();

                }


            }
        });

        showNoClientState();

    }

    /**
     * The toolbar home button opens the report menu with the same transition as the back key, and
     * the event is still passed on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(getBaseContext(), MReport.class);
                startActivity(intent);
                overridePendingTransition(R.anim.right_out, R.anim.right_in);
                break;
        }
        return super.onOptionsItemSelected(menuItem);

    }

}
