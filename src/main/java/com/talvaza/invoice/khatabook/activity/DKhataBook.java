/*
 * Activity showing the ledger of one client, chosen by the cliId and cliName intent extras.
 * onCreate builds the database, ledger and sharing helpers, wires the pay-in and pay-out buttons
 * to KhataActions, and calls loadRecords. loadRecords fills the list from DatabaseHelper and
 * appends a computed balance row. The options menu dials or messages the client's phone, deletes
 * the client's ledger rows, or shares a screenshot of the root layout to WhatsApp. Both back and
 * the toolbar home button start MKhataBook instead of finishing this activity.
 */
package com.talvaza.invoice.khatabook.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.talvaza.invoice.R;

import database.DatabaseHelper;
import khata.KhataAdapter;
import khata.KhataEntry;
import khataactions.KhataActions;
import attachment.AttachmentHelper;
import util.AppUtils;
import util.ToastHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DKhataBook extends AppCompatActivity {

    Toolbar toolbar;
    TextView headerText;
    DatabaseHelper dbHelper;
    KhataActions khataHelper;
    AttachmentHelper shareHelper;
    TextView emptyText;
    TextView line1Text;
    TextView generateText;
    TextView receiveText;
    LinearLayout headerLayout;
    String cliId = "", cliName = "";
    String companyId = "";
    private KhataAdapter adapter;
    private List<KhataEntry> entries;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Draws the view into a new ARGB_8888 bitmap of the given size. Bitmap.createBitmap throws on
     * zero or negative sizes, so the view must already be laid out.
     */
    public static Bitmap captureView(View view, int width, int height) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        view.draw(c);
        return bmp;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so this activity is not finished here and stays on the back stack.
        Intent intent = new Intent(getBaseContext(), MKhataBook.class);
        startActivity(intent);
        overridePendingTransition(R.anim.right_out, R.anim.right_in);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_detail_khata_book);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Both extras must be present. Otherwise cliId and cliName stay empty strings and every
        // query runs with "".
        if (getIntent().getExtras() != null &&
                getIntent().getExtras().containsKey("cliId") &&
                getIntent().getExtras().containsKey("cliName")) {
            cliId = getIntent().getStringExtra("cliId");
            cliName = getIntent().getStringExtra("cliName");
        }

        // The toolbar title view exists only after layout. The listener keeps firing until the
        // first child is a TextView, then applies the asset font and removes itself.
        toolbar.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        View view = toolbar.getChildAt(0);
                        if (view != toolbar) {
                            if (view instanceof TextView) {
                                TextView textview = (TextView) view;
                                Typeface titleFont = Typeface.createFromAsset(getAssets(), "fonts/app_font.otf");
                                textview.setTypeface(titleFont);
                                toolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    }
                });

        headerText = findViewById(R.id.tv_header);
        headerText.setText(cliName);
        // Selection lets a marquee-ellipsized TextView scroll long client names.
        headerText.setSelected(true);

        SharedPreferences prefs = getSharedPreferences("App_Session", MODE_PRIVATE);
        String userId = prefs.getString("user_Id", "");
        String userMUId = prefs.getString("user_MUId", "");
        String userSbsId = prefs.getString("user_Sub_Id", "");
        String subStatus = prefs.getString("user_Sub_Status", "");

        dbHelper = new DatabaseHelper(this);
        khataHelper = new KhataActions(this);
        shareHelper = new AttachmentHelper(this);

        SharedPreferences prefs1 = getSharedPreferences("SelectedCompany", MODE_PRIVATE);
        // Selects the company whose currency symbol loadRecords uses for the totals.
        companyId = prefs1.getString("companyId", "");

        line1Text = findViewById(R.id.cv_line_1);
        emptyText = findViewById(R.id.tv_empty);
        headerLayout = findViewById(R.id.ln_header);
        generateText = findViewById(R.id.tv_generate);
        receiveText = findViewById(R.id.tv_receive);

        recyclerView = findViewById(R.id.list_data);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        Button pay, gen;
        pay = findViewById(R.id.btn_pay);
        gen = findViewById(R.id.btn_gen);

        pay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // "payin" and "payout" select the entry direction passed to KhataActions.addEntry.
                khataHelper.addEntry(cliId, "payin", null);
            }
        });

        gen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                khataHelper.addEntry(cliId, "payout", null);
            }
        });

        loadRecords(cliId);

        // The address line is hidden entirely when the client has none.
        if (!dbHelper.getClientLine1(cliId).isEmpty()) {
            line1Text.setText(dbHelper.getClientLine1(cliId));
            line1Text.setVisibility(View.VISIBLE);
        } else {
            line1Text.setText("");
            line1Text.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_mwc, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        // The home arrow behaves like onBackPressed.
        if (menuItem.getItemId() == android.R.id.home) {
            Intent intent = new Intent(getBaseContext(), MKhataBook.class);
            startActivity(intent);
            overridePendingTransition(R.anim.right_out, R.anim.right_in);
        }

        if (menuItem.getItemId() == R.id.menu_call) {
            String mobileNumber = dbHelper.getClientPhone(cliId);

            // A null, empty or "N/A" phone number counts as missing and shows a toast instead.
            if (mobileNumber != null && (!mobileNumber.equals("N/A") && !mobileNumber.isEmpty())) {
                Intent callIntent1 = new Intent();
                callIntent1.setAction(Intent.ACTION_DIAL);
                // ACTION_DIAL opens the dialer with the number filled in, without placing the
                // call.
                callIntent1.setData(Uri.parse("tel: " + mobileNumber));
                this.startActivity(callIntent1);
            } else {
                ToastHelper.makeToast(DKhataBook.this, getString(R.string.pro_cv_fcvnum_blank), ToastHelper.DEFAULT_DURATION, 3).show();
            }
        }

        if (menuItem.getItemId() == R.id.menu_message) {
            String mobileNumber = dbHelper.getClientPhone(cliId);

            if (mobileNumber != null && (!mobileNumber.equals("N/A") && !mobileNumber.isEmpty())) {
                // Restricts the send intent to the default SMS app when one is set. Otherwise any
                // app that handles text/plain may receive it.
                String smsPackage = Telephony.Sms.getDefaultSmsPackage(this);
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "");
                sendIntent.putExtra("address", mobileNumber);
                if (smsPackage != null) {
                    sendIntent.setPackage(smsPackage);
                }
                startActivity(sendIntent);
            } else {
                ToastHelper.makeToast(DKhataBook.this, getString(R.string.pro_cv_fcvnum_blank), ToastHelper.DEFAULT_DURATION, 3).show();
            }
        }

        if (menuItem.getItemId() == R.id.menu_delete) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String dbQuery = "SELECT * FROM " + "manage_khata_book";
            dbQuery = dbQuery + " WHERE ";
            dbQuery = dbQuery + "cli_id = ?";

            // Rows are counted first so that an empty ledger shows a toast instead of calling
            // deleteEntries.
            Cursor cursor = db.rawQuery(dbQuery, new String[]{String.valueOf(cliId)});
            if (cursor != null && cursor.getCount() > 0) {
                khataHelper.deleteEntries(cliId);
            } else {
                Toast.makeText(this, "No Record Foound in Khata Book", Toast.LENGTH_SHORT).show();
            }

            if (cursor != null) cursor.close();
        }

        if (menuItem.getItemId() == R.id.menu_whatsapp) {
            String mobileNumber = dbHelper.getClientPhone(cliId);
            String text = dbHelper.getClientLine1(cliId);
            LinearLayout view = findViewById(R.id.root);
            // The screenshot is taken before the phone check, so it is built even when sharing
            // does not happen.
            Bitmap bitmap = captureView(view, view.getWidth(), view.getHeight());

            if (mobileNumber != null && (!mobileNumber.equals("N/A") && !mobileNumber.isEmpty())) {
                shareHelper.shareToWhatsApp(text, mobileNumber, bitmap);
            } else {
                ToastHelper.makeToast(DKhataBook.this, getString(R.string.pro_cv_fcvnum_blank), ToastHelper.DEFAULT_DURATION, 3).show();
            }
        }

        // super still runs for every item, including those handled above.
        return super.onOptionsItemSelected(menuItem);
    }

    @SuppressLint("SetTextI18n")
    private void loadRecords(String... strCriteria) {
        entries = new ArrayList<>();

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String query = "SELECT * " + " FROM 'manage_invoice'";
        query = query + " WHERE ";
        query = query + "cli_id = ?";
        Cursor cursor1 = db.rawQuery(query, new String[]{String.valueOf(strCriteria[0])});

        String idS = dbHelper.getInvoiceIds(strCriteria[0]);
        query = "SELECT * " + " FROM 'inv_payment'";
        query = query + " WHERE ";
        // The id list from getInvoiceIds is pasted directly into the IN clause.
        query = query + "inv_id in (" + idS + ")";
        Cursor cursor2 = db.rawQuery(query, null);

        query = "SELECT * " + " FROM 'manage_bp'";
        query = query + " WHERE ";
        query = query + "ven_id = ?";
        Cursor cursor1bp = db.rawQuery(query, new String[]{String.valueOf(strCriteria[0])});

        idS = dbHelper.getBpIds(strCriteria[0]);
        query = "SELECT * " + " FROM 'bp_payment'";
        query = query + " WHERE ";
        query = query + "bp_id in (" + idS + ")";
        Cursor cursor2bp = db.rawQuery(query, null);

        query = "SELECT * " + " FROM 'manage_khata_book'";
        query = query + " WHERE ";
        query = query + "cli_id = ?";
        Cursor cursor3 = db.rawQuery(query, new String[]{String.valueOf(strCriteria[0])});

        // The five cursors are used only in this test and are then closed. The list itself comes
        // from getKhataEntries.
        if (cursor1 != null || cursor2 != null || cursor1bp != null || cursor2bp != null || cursor3 != null ||
                cursor1.getCount() > 0 || cursor2.getCount() > 0 || cursor1bp.getCount() > 0 || cursor2bp.getCount() > 0 || cursor3.getCount() > 0) {
            entries = new ArrayList<>(dbHelper.getKhataEntries(strCriteria[0]));
        }

        if (cursor1 != null) cursor1.close();
        if (cursor2 != null) cursor2.close();
        if (cursor1bp != null) cursor1bp.close();
        if (cursor2bp != null) cursor2bp.close();
        if (cursor3 != null) cursor3.close();

        // With no entries, the header and list are hidden and only the empty message is shown.
        if (entries.isEmpty()) {
            headerLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
            headerLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);

            double total = dbHelper.getTotalGenerated(cliId);
            double receive = dbHelper.getTotalReceived(cliId);
            // Example: 1000 generated and 600 received leave 400 pending. A positive balance is
            // typed "payout", and zero or negative is "payin".
            double pending = total - receive;

            String symbol = AppUtils.getCurrency(dbHelper, companyId);
            generateText.setText(AppUtils.currencySymbol(symbol) + AppUtils.formatAmount(total));
            receiveText.setText(AppUtils.currencySymbol(symbol) + AppUtils.formatAmount(receive));

            String entryType = (pending > 0) ? "payout" : "payin";
            // The regex keeps only digits and dots from formatAmount's output, so any minus sign,
            // currency sign or grouping separator is dropped from the balance row.
            KhataEntry entry = new KhataEntry(AppUtils.formatAmount(pending).replaceAll("[^.0-9]", ""), AppUtils.getCurrentDate(), "remaining", entryType);
            entries.add(entry);
            // Sorting uses KhataEntry's natural order, which places the balance row among the
            // other entries.
            Collections.sort(entries);
        }

        // A new adapter is created on every load rather than the existing one being updated.
        adapter = new KhataAdapter(this, entries);
        recyclerView.setAdapter(adapter);
    }
}
