/*
 * Shows one stored expense as a read-only page and lets the user export it as a PDF. onCreate
 * reads the expense id and header from the launching intent and looks up the views. It then calls
 * loadExpense, which fills the header fields from the expense row and passes that row's id to
 * loadItems. loadItems sums the item amounts and passes the sum to displayItems, which binds the
 * item list and shows or hides the total row. The fields keep the loaded row's values so that
 * later steps and the export click handler can reuse them. Back and the home button both start
 * MExpense.
 */
package com.talvaza.invoice.expense.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.talvaza.invoice.R;

import android.support.v7.app.AppCompatActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import database.DatabaseHelper;
import imageloader.ImageLoader;
import model.ExpenseAdapter;
import model.ExpenseItem;
import model.ExpenseItemRecord;
import pdf.PdfGenerator;
import util.ActivityTitleHelper;
import util.AppUtils;
import util.ToastHelper;

public class VExpense extends AppCompatActivity {
    /**
     * expId and expHeader stay empty unless the launching intent carries both extras. prefix,
     * separator and suffix stay empty when the row's matching column is null.
     */
    String expId = "", expHeader = ""; Double total = 0.0;String userId = "", userMuId = "", prefix="", separator="", suffix="";
    List<ExpenseItem> items; ExpenseAdapter adapter;DatabaseHelper db;ImageLoader imageLoader;
    ImageView expImage ; TextView expHeaderText, expNumText, expDateText, expNoteText, totalPriceText, exportPdfText; LinearLayout totalLayout;RecyclerView itemRecyclerView;  RecyclerView.LayoutManager layoutManager;
    private byte[] imageBytes = null; String rowId ="", comId="", header="",  num= "" , date="", currency="", note="";
    /**
     * Only the first row of the cursor is read. If no row is found, the fields keep their earlier
     * values, which are empty strings on the first call, and loadItems is called with an empty row
     * id.
     */
    private void loadExpense(String eId){
        Cursor cursor = db.getExpense(eId);
        if (cursor != null && cursor.getCount() > 0){
            cursor.moveToNext();
            rowId=cursor.getString(cursor.getColumnIndex("id"));
            cursor.getString(cursor.getColumnIndex("m_u_id"));
            comId=cursor.getString(cursor.getColumnIndex("com_id"));
            // A null or zero-length blob counts as no stored image, so the fallback loader below
            // is used instead of decoding.
            if (cursor.getBlob(cursor.getColumnIndex("exp_image"))==null || cursor.getBlob(cursor.getColumnIndex("exp_image")).length==0){
                imageBytes =null;
            }else {
                // The receipt is the row's own exp_image (manage_exp has no bp_image column).
                imageBytes=cursor.getBlob(cursor.getColumnIndex("exp_image"));
            }
            header= cursor.getString(cursor.getColumnIndex("exp_header"));
            num=cursor.getString(cursor.getColumnIndex("exp_num"));
            date=cursor.getString(cursor.getColumnIndex("exp_date"));
            cursor.getString(cursor.getColumnIndex("exp_date_format"));
            cursor.getString(cursor.getColumnIndex("exp_t_amount"));
            currency=cursor.getString(cursor.getColumnIndex("exp_currency"));
            note=cursor.getString(cursor.getColumnIndex("exp_note"));
            if (cursor.getString(cursor.getColumnIndex("exp_prefix"))!=null) {
                prefix = cursor.getString(cursor.getColumnIndex("exp_prefix"));
            }
            if (cursor.getString(cursor.getColumnIndex("exp_seperator"))!=null){
                separator=cursor.getString(cursor.getColumnIndex("exp_seperator"));
            }
            if (cursor.getString(cursor.getColumnIndex("exp_suffix"))!=null){
                suffix=cursor.getString(cursor.getColumnIndex("exp_suffix"));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        // The company id is set before any image load, so the loader already has it when loadImage
        // runs on the fallback path.
        imageLoader.setCompanyId(comId);
        if (imageBytes !=null){
            expImage.setVisibility(View.VISIBLE);
            Bitmap bitmap1 = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            expImage.setImageBitmap(bitmap1);
        }else {
            imageLoader.loadImage(eId, expImage);
        }
        if(!header.isEmpty()){
            expHeaderText.setText(header);
        }
        if(!num.isEmpty()){
            // The shown number is built from the raw number together with the date, prefix,
            // separator and suffix, not from the number alone.
            expNumText.setText(AppUtils.formatDocumentNumber(num, date, prefix, separator, suffix));
        }
        if(!date.isEmpty()){
            expDateText.setText(date);
        }
        if(note != null && !note.isEmpty()){
            expNoteText.setVisibility(View.VISIBLE);
            expNoteText.setText(getString(R.string.pro_notes) + " : " + note);
        }
        currency= AppUtils.currencySymbol(currency);
        // Items are looked up by the row's id column, not by the id passed into this method.
        loadItems(rowId);
    }
    private void loadItems(String id){
        // total and items are reset on each call, so a reload does not add onto an earlier sum or
        // list.
        total=0.0;
        items = new ArrayList<>();
        SQLiteDatabase db2 = this.db.getWritableDatabase();
        Cursor itemCursor = db2.rawQuery("SELECT * FROM exp_item WHERE exp_id = ?", new String[]{String.valueOf(id)});
        // The raw query only checks that at least one item row exists for this expense; the items
        // themselves come from db.getExpenseItems.
        if (itemCursor !=null && itemCursor.getCount() > 0){
            List<ExpenseItemRecord> itemList = new ArrayList<>(db.getExpenseItems(id));
            for (int i=0; i<itemList.size(); i++){
                ExpenseItemRecord itemRecord = itemList.get(i);
                // Every character other than digits and dots is stripped before parsing. For
                // example, "$1,250.50" becomes "1250.50" and adds 1250.5, and "-5" becomes "5" and
                // adds 5. An amount that strips to empty is not added.
                if (!itemRecord.getAmount().replaceAll("[^.0-9]", "").isEmpty()) {
                    // A stripped value with more than one dot, such as "1.2.3", fails to parse and
                    // is left out of the total, but the item is still added to the list below.
                    try {
                        total = total + Double.parseDouble(itemRecord.getAmount().replaceAll("[^.0-9]", ""));
                    } catch (NumberFormatException e) {
                    }
                }
                items.add(new ExpenseItem(itemRecord.getName(), itemRecord.getDetail(), itemRecord.getRate(), itemRecord.getAmount()));
            }
        }
        if (itemCursor != null) {
            itemCursor.close();
        }
        displayItems(total);
    }
    private void displayItems(Double exTAmount){
        adapter = new ExpenseAdapter(VExpense.this, items);
        itemRecyclerView.setAdapter(adapter);
        // A total of exactly zero hides the total row, for example when every amount is empty or
        // fails to parse.
        if (exTAmount != 0.0){
            totalLayout.setVisibility(View.VISIBLE);
            totalPriceText.setText("" +AppUtils.formatAmount(exTAmount));
        }else {
            totalLayout.setVisibility(View.GONE);
        }
    }
    @Override
    public void onBackPressed() {
        // Back starts MExpense with a slide animation instead of taking the default back action;
        // this activity is not finished here.
        startActivity(new Intent(VExpense.this, MExpense.class));
        overridePendingTransition(R.anim.right_out, R.anim.right_in);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_view_expense);
        // Allow file:// URIs to be handed to other apps
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try{
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // The VM policy is then replaced by one built from an empty builder, which enables no VM
        // checks.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("expId") && getIntent().getExtras().containsKey("expHeader") ){
            expId = getIntent().getStringExtra("expId");
            expHeader = getIntent().getStringExtra("expHeader");
        }
        String title = getString(R.string.pro_ieqbpp_view) + " " + expHeader;
        getSupportActionBar().setTitle(title);
        ActivityTitleHelper.applyTitleFont(this, title,
                view -> view.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/app_font.otf"))
        );
        // The user id and MU id default to empty strings when they are not stored; both feed the
        // export permission check below.
        SharedPreferences app_prefs = getSharedPreferences("App_Session", Context.MODE_PRIVATE);
        userId=app_prefs.getString("user_Id", "");
        userMuId = app_prefs.getString("user_MUId", "");
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.rel_main);
        db = new DatabaseHelper(this);
        imageLoader = new ImageLoader(VExpense.this);
        expImage=(ImageView) findViewById(R.id.exp_image);
        expHeaderText=(TextView) findViewById(R.id.exp_header);
        expNumText=(TextView) findViewById(R.id.exp_num) ;
        expDateText=(TextView) findViewById(R.id.exp_date) ;
        expNoteText=(TextView) findViewById(R.id.exp_note) ;
        totalLayout=(LinearLayout) findViewById(R.id.lin_total);
        totalPriceText=(TextView)findViewById(R.id.total_price);
        exportPdfText=findViewById(R.id.export_pdf);
        itemRecyclerView=(RecyclerView) findViewById(R.id.item_recycler_view);
        itemRecyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        itemRecyclerView.setLayoutManager(layoutManager);
        // This runs only after every view has been looked up, because loadExpense writes into
        // them.
        loadExpense(expId);
        exportPdfText.setOnClickListener(view -> {
            // The expense export permission is checked only when the session's user id differs from
            // its MU id; equal ids always export.
            if (!userMuId.equals(userId)) {
                if (db.checkPermission(userId, "expense", "export") == 0) {
                    ToastHelper.makeToast(VExpense.this, getString(R.string.pro_expex_pmsg), ToastHelper.DEFAULT_DURATION, 2).show();
                    return;
                }
            }
            // This makes sure a folder named after the expense header exists under the app's
            // external files directory before generation starts. With an empty header, the path
            // ends at the app-name folder.
            String dir_path = getExternalFilesDir(null) + "/" + getString(R.string.pro_app_name) + "/" + expHeader;
            File dir = new File(dir_path);
            if (!dir.isDirectory()) {
                dir.mkdirs();
            }
            // The dialog cannot be cancelled, so it stays up until the worker thread dismisses it
            // after generation.
            ProgressDialog progressDialog = ProgressDialog.show(VExpense.this, getString(R.string.pro_basic)+" "+getString(R.string.pro_format),getString(R.string.pro_sf_pdf_msg), false, false);
            Runnable progressRunnable = new Runnable() {
                @Override
                public void run() {
                    PdfGenerator pdfGenrate = new PdfGenerator(VExpense.this);
                    pdfGenrate.generate(expId);
                    progressDialog.dismiss();
                }
            };
            // PDF generation runs on a new thread, so the UI thread stays free to show the
            // progress dialog.
            Thread thread = new Thread(progressRunnable);
            thread.start();
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is handled. After starting MExpense, the call still falls through
        // to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                startActivity(new Intent(this, MExpense.class));
                overridePendingTransition(R.anim.right_out, R.anim.right_in);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
