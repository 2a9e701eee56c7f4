/*
 * Shows each locally stored invoice as a row with its number, client, amount due, total and date,
 * and opens a popup of invoice actions from each row's button. Amount due comes from summing the
 * invoice's local payment records into a shared field just before the row text is set. Duplicating
 * reads the invoice back from the local database, derives the next number, posts it with its
 * products to the server, then stores the reply and copies the products locally. Deleting posts
 * first and removes local rows only after the server agrees. Fields carry state between steps,
 * including the popup's row and the request body values.
 */
package com.talvaza.invoice.invoicemgmt.invoicehistory.adapter.invoice;

import com.talvaza.invoice.helper.AppUrl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talvaza.invoice.R;
import com.talvaza.invoice.database.InvoiceDb;
import com.talvaza.invoice.invoicemgmt.generateinvoice.ExportPdf;
import com.talvaza.invoice.invoicemgmt.invoicehistory.activity.ManageInvoice;
import com.talvaza.invoice.invoicemgmt.invoicehistory.activity.UpdateInvoice;
import com.talvaza.invoice.invoicemgmt.invoicehistory.activity.ViewInvoice;
import com.talvaza.invoice.invoicemgmt.invoicehistory.adapter.product.InvProductItem;
import com.talvaza.invoice.invoicemgmt.invoicepaymentrecord.activity.RecordPayment;
import com.talvaza.invoice.invoicemgmt.invoicepaymentrecord.adapter.InvPaymentItem;
import com.talvaza.invoice.other.JSONParserVolley;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two lists are kept: invHistoryList is what the RecyclerView shows, and mArrayList is the full
 * set the search filter scans, so filtering swaps the first and never edits the second.
 */
public class InvHistoryItemAdapter extends RecyclerView.Adapter<InvHistoryItemAdapter.MyViewHolder> implements Filterable {
    /**
     * Re-created on every bind, so the popup and network callbacks use the instance from the most
     * recent bind.
     */
    InvoiceDb invoiceDb;
    /**
     * Replaced on every bind; it is shown while a duplicate or delete request is in flight and
     * dismissed in both the success and error callbacks.
     */
    SpotsDialog progressDialog;
    /**
     * The row whose popup was opened last; every popup listener reads it at click time rather than
     * capturing its own row.
     */
    InvHistoryTempItem selectedRowItem;
    List<InvPaymentItem> invPaymentArrayList;
    /**
     * Cast from mContext on each bind, so the adapter only works when it is built with an Activity
     * as its context; otherwise the cast throws ClassCastException.
     */
    Activity activity;
    private List<InvHistoryTempItem> invHistoryList;
    /**
     * Handed back unchanged by the filter when the query is empty, which restores the full list.
     */
    private List<InvHistoryTempItem> mArrayList;
    private Context mContext;

    /**
     * Both lists are stored as given, with no copy made here, so the caller's list objects are the
     * ones shown and searched.
     */
    public InvHistoryItemAdapter(Context mContext, List<InvHistoryTempItem> invHistoryList,List<InvHistoryTempItem> mArrayList) {
        this.mContext = mContext;
        this.invHistoryList = invHistoryList;
        this.mArrayList = mArrayList;
    }

    @Override
    public int getItemCount() {
        // Counts the current, possibly filtered, list, so the count follows the last published
        // filter result.
        return invHistoryList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false lets the layout's params apply
        // while leaving attachment to the RecyclerView.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.invoice_history_menu, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // These four shared fields are rebuilt for each row bound; later clicks on any row use
        // whichever instances the latest bind created.
        activity = (Activity) mContext;
        progressDialog = new SpotsDialog(mContext);
        invoiceDb = new InvoiceDb(mContext);
        exportPdf=new ExportPdf(mContext);

        final InvHistoryTempItem rowItem = invHistoryList.get(position);

        // Must run before the amount due is computed, because it resets and refills the shared
        // tinvPayment field for this row; skipping it would subtract another row's payments.
        InvoicePayAmountDetails(String.valueOf(rowItem.getInvId()));
        // A row stored with an empty total counts it as 0, as ViewInvoice does.
        double totalAmt = rowItem.getInvTAmt().isEmpty() ? 0 : Double.valueOf(rowItem.getInvTAmt());
        // For example a total of "150" with payments of "$50" and "25.5" gives tinvPayment 75.5
        // and an amount due of 74.5.
        invAmt=(totalAmt-tinvPayment);


        holder.invHistLine_1.setText("Invoice#"+rowItem.getInvNum());
        holder.invHistLine_2.setText(rowItem.getInvCliName());
        // the currency symbol is the part in parentheses
        Pattern pattern = Pattern.compile("\\(.*?\\)");
        // The non-greedy pattern takes the first bracketed group only; for "US Dollar ($)" the
        // match is "($)" and trimming one character from each end leaves "$".
        Matcher matcher = pattern.matcher(rowItem.getInvCurrency());
        // Reset per row because invCurrency is a shared field; a currency without parentheses then
        // shows amounts with no symbol instead of the previous row's symbol.
        invCurrency = "";
        if (matcher.find())
        {
            invCurrency=String.valueOf(matcher.group().subSequence(1, matcher.group().length() - 1));
        }
        // round returns a double, so 74.456 shows as 74.46 but 74.5 shows as "74.5" with no
        // trailing zero.
        holder.invHistLine_3.setText("Amount Due: "+invCurrency+round(invAmt,2));
        holder.invHistLine_4.setText("Total: "+invCurrency+round(totalAmt,2));
        holder.invHistLine_5.setText("Date: "+rowItem.getInvDate());

        // The listener keeps this bind's holder and position; the position is used both to pick
        // the popup's row and as the request code for editing.
        holder.actionInvoice.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // The returned PopupWindow is not kept; the popup owns its own dismissal once
                    // shown.
                    actionInvoiceDialog(mContext,holder.actionInvoice,rowItem,position);
                }
            });

        holder.linView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                        // ViewInvoice prefers a stored id to the extra, so it is cleared as the
                        // popup's View does (the previously viewed invoice opened instead).
                        SharedPreferences.Editor manageInv = mContext.getSharedPreferences("PrefViewInvoice", Context.MODE_PRIVATE).edit();
                        manageInv.clear();
                        manageInv.commit();
                        // The invoice id travels as a String extra, the same form the popup's View
                        // action sends.
                        Intent intent = new Intent(mContext, ViewInvoice.class);
                        intent.putExtra("invoiceId",String.valueOf(rowItem.getInvId()));
                        mContext.startActivity(intent);
                        activity.overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);

                }
            });
    }


    @Override
    public Filter getFilter() {
        // A new Filter is built on each call; it only reads mArrayList, so concurrent filters
        // don't change the source list.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                // An empty query returns the full list itself rather than a copy.
                String charString = charSequence.toString();
                List<InvHistoryTempItem> resultList;
                if (charString.isEmpty()) {
                    resultList = mArrayList;
                } else {
                    ArrayList<InvHistoryTempItem> filteredList = new ArrayList<>();

                    for (InvHistoryTempItem androidVersion : mArrayList) {

                        // A row matches when the query appears in the client name, invoice number,
                        // date or total text, compared in both upper and lower case; for example
                        // the query "inv" matches the number "INV-12". Each of these four getters
                        // must return non-null text, since the case conversion is called on it.
                        if (androidVersion.getInvCliName().toUpperCase().contains(charString.toUpperCase()) ||
                                androidVersion.getInvCliName().toLowerCase().contains(charString.toLowerCase()) ||
                                androidVersion.getInvNum().toUpperCase().contains(charString.toUpperCase()) ||
                                androidVersion.getInvNum().toLowerCase().contains(charString.toLowerCase()) ||
                                androidVersion.getInvDate().toUpperCase().contains(charString.toUpperCase()) ||
                                androidVersion.getInvDate().toLowerCase().contains(charString.toLowerCase()) ||
                                androidVersion.getInvTAmt().toUpperCase().contains(charString.toUpperCase()) ||
                                androidVersion.getInvTAmt().toLowerCase().contains(charString.toLowerCase())) {

                            filteredList.add(androidVersion);
                        }
                    }

                    resultList = filteredList;
                }

                // The count field is left unset; publishResults only reads values.
                FilterResults filterResults = new FilterResults();
                filterResults.values = resultList;
                return filterResults;

            }
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

                // Runs on the UI thread and replaces the shown list. The cast needs mArrayList to
                // be an ArrayList, because an empty query passes it through as is.
                invHistoryList = (ArrayList<InvHistoryTempItem>) filterResults.values;
                // A full refresh is needed because the whole list object has changed, not
                // individual items.
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Looks up each row view once so binding only sets text and listeners.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView invHistLine_1, invHistLine_2, invHistLine_3,invHistLine_4,invHistLine_5;
        public LinearLayout linView;
        public ImageButton actionInvoice;

        public MyViewHolder(View view) {
            super(view);
            linView= (LinearLayout) view.findViewById(R.id.lin_view);
            invHistLine_1 = (TextView) view.findViewById(R.id.inv_hist_line_1);
            invHistLine_2 = (TextView) view.findViewById(R.id.inv_hist_line_2);
            invHistLine_3 =  (TextView) view.findViewById(R.id.inv_hist_line_3);
            invHistLine_4 =  (TextView) view.findViewById(R.id.inv_hist_line_4);
            invHistLine_5 =  (TextView) view.findViewById(R.id.inv_hist_line_5);
            actionInvoice = (ImageButton) view.findViewById(R.id.action_invoice);
        }
    }

    /*===========================get invoice payment details================*/
    String invCurrency;
    /**
     * Shared by every row: tinvPayment is filled by InvoicePayAmountDetails and read right after
     * in onBindViewHolder, and invAmt holds the last row's amount due.
     */
    Double invAmt=0.0,tinvPayment=0.0;
    /**
     * Sums the payments recorded for one invoice into tinvPayment; the result is 0 when no payment
     * exists.
     */
    private void InvoicePayAmountDetails(String inveoiceId) {
        tinvPayment=0.0;
        // Counts rows across the whole payment table, not just this invoice; when the table is
        // empty no per-invoice query is made and the sum stays 0.
        Cursor InvPaymentCursor = invoiceDb.getWritableDatabase().rawQuery("SELECT count(*) FROM inv_payment_history ", null);
        InvPaymentCursor.moveToFirst();
        int invPaymentId = InvPaymentCursor.getInt(0);
        InvPaymentCursor.close();
        if (invPaymentId > 0) {
            invPaymentArrayList = new ArrayList<>(invoiceDb.getAllInvoicePaymentDetails(inveoiceId));
            for (InvPaymentItem invPaymentItem : invPaymentArrayList) {
                // Every character except digits and dots is removed before parsing, so "$1,250.00"
                // becomes "1250.00" and adds 1250.0; an amount with no digits left becomes an
                // empty string, which parseDouble rejects with NumberFormatException.
                tinvPayment=tinvPayment+Double.parseDouble(invPaymentItem.getInvPaymentAmount().replaceAll("[^.0-9]",""));
            }
        }

    }

    /**
     * Built in each bind with the current context; share and export both call generatePdf on it.
     */
    private ExportPdf exportPdf;
    String storagePath;
    File sdnStorageDir;
    /**
     * Builds and shows the action popup for one row and wires its seven actions. selectedRowItem
     * ends up as the item at pos in the list currently shown, so after a filter change pos must
     * still index that list.
     */
    private PopupWindow actionInvoiceDialog(Context context, ImageButton anchorView, InvHistoryTempItem rowItem, final Integer pos) {
        selectedRowItem=rowItem;
        selectedRowItem=invHistoryList.get(pos);
        final PopupWindow popupWindow = new PopupWindow(context);

        // inflate your layout or dynamically add view
        final View v = View.inflate(context, R.layout.inv_action_popup, null);
        popupWindow.setContentView(v);

        // Full width, height of its content; being focusable lets it take input so the back key
        // can dismiss it.
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // Screen rectangle of the action button; locateView returns null for a null anchor, so the
        // anchor must be given.
        final Rect location = locateView(anchorView);
        // The popup is posted to the UI thread and shown 100 ms later; the finishing check avoids
        // adding a window to an activity that is closing.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    final Handler handler = new Handler();

                    handler.postDelayed(new Runnable() {
                        public void run() {
                            // Centered horizontally, with its top 10 pixels above the button's
                            // bottom edge: for a button whose bottom is at 480, the popup starts
                            // at y 470 and overlaps the button slightly.
                            popupWindow.showAtLocation(v, Gravity.TOP | Gravity.CENTER, 0, location.bottom - 10);
                        }

                    }, 100);

                }
            }
        });


        // Each action has both a layout row and an image button, and every pair gets the same
        // listener body, so a tap on either part of a row behaves the same.
        LinearLayout linAction = (LinearLayout) v.findViewById(R.id.lin_action);
        LinearLayout linEditInvoice = (LinearLayout) v.findViewById(R.id.lin_edit_invoice);
        LinearLayout linViewInvoice = (LinearLayout) v.findViewById(R.id.lin_view_invoice);
        LinearLayout linDuplicateInvoice = (LinearLayout) v.findViewById(R.id.lin_duplicate_invoice);
        LinearLayout linExportInvoice = (LinearLayout) v.findViewById(R.id.lin_export_invoice);
        LinearLayout linShareInvoice = (LinearLayout) v.findViewById(R.id.lin_share_invoice);
        LinearLayout linRecordPayment = (LinearLayout) v.findViewById(R.id.lin_record_payment);
        LinearLayout linDeleteInvoice = (LinearLayout) v.findViewById(R.id.lin_delete_invoice);

        ImageButton editInvoice = (ImageButton) v.findViewById(R.id.edit_invoice);
        ImageButton viewInvoice = (ImageButton) v.findViewById(R.id.view_invoice);
        ImageButton duplicateInvoice = (ImageButton) v.findViewById(R.id.duplicate_invoice);
        ImageButton exportInvoice = (ImageButton) v.findViewById(R.id.export_invoice);
        ImageButton shareInvoice = (ImageButton) v.findViewById(R.id.share_invoice);
        ImageButton recordPayment = (ImageButton) v.findViewById(R.id.record_payment);
        ImageButton deleteInvoice = (ImageButton) v.findViewById(R.id.delete_invoice);

        /*=========Edit Invoice==============*/

        linEditInvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clear stored invoice editing state
                SharedPreferences.Editor uInvDate = mContext.getSharedPreferences("uInvDateFormat", Context.MODE_PRIVATE).edit();
                uInvDate.clear();
                // apply writes in the background while commit writes before returning; both update
                // the in-memory preferences at once, so UpdateInvoice sees all eight files cleared
                // either way.
                uInvDate.apply();

                SharedPreferences.Editor uSaveAndContinue = mContext.getSharedPreferences("SaveAndContinue", Context.MODE_PRIVATE).edit();
                uSaveAndContinue.clear();
                uSaveAndContinue.apply();

                SharedPreferences.Editor UManageInvoice = mContext.getSharedPreferences("ManageInvoiceData", Context.MODE_PRIVATE).edit();
                UManageInvoice.clear();
                UManageInvoice.commit();

                SharedPreferences.Editor PrefInv = mContext.getSharedPreferences("PrefInvoiceDetails", Context.MODE_PRIVATE).edit();
                PrefInv.clear();
                PrefInv.commit();

                SharedPreferences.Editor PrefOneTimeClick = mContext.getSharedPreferences("oneTimeCall", Context.MODE_PRIVATE).edit();
                PrefOneTimeClick.clear();
                PrefOneTimeClick.commit();

                SharedPreferences.Editor USelectedClient = mContext.getSharedPreferences("USelectedClient", Context.MODE_PRIVATE).edit();
                USelectedClient.clear();
                USelectedClient.commit();

                SharedPreferences.Editor UInvGstDetails = mContext.getSharedPreferences("InvGstDetails", Context.MODE_PRIVATE).edit();
                UInvGstDetails.clear();
                UInvGstDetails.commit();

                SharedPreferences.Editor UGstVisibility = mContext.getSharedPreferences("UgstVisibilty", Context.MODE_PRIVATE).edit();
                UGstVisibility.clear();
                UGstVisibility.commit();
                // Started for a result with the row position as request code, so the calling
                // activity's onActivityResult can tell which row was edited; passing the item as
                // an extra requires it to be Serializable or Parcelable.
                Intent intent = new Intent(mContext, UpdateInvoice.class);
                intent.putExtra("InvoiceDetails", selectedRowItem);
                ((Activity) mContext).startActivityForResult(intent, pos);
                activity.overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
            }
        });
        // Same clearing and launch as the layout row above, so a change to one body must be made
        // to both.
        editInvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clear stored invoice editing state
                SharedPreferences.Editor uInvDate = mContext.getSharedPreferences("uInvDateFormat", Context.MODE_PRIVATE).edit();
                uInvDate.clear();
                uInvDate.apply();

                SharedPreferences.Editor uSaveAndContinue = mContext.getSharedPreferences("SaveAndContinue", Context.MODE_PRIVATE).edit();
                uSaveAndContinue.clear();
                uSaveAndContinue.apply();

                SharedPreferences.Editor UManageInvoice = mContext.getSharedPreferences("ManageInvoiceData", Context.MODE_PRIVATE).edit();
                UManageInvoice.clear();
                UManageInvoice.commit();

                SharedPreferences.Editor PrefInv = mContext.getSharedPreferences("PrefInvoiceDetails", Context.MODE_PRIVATE).edit();
                PrefInv.clear();
                PrefInv.commit();

                SharedPreferences.Editor PrefOneTimeClick = mContext.getSharedPreferences("oneTimeCall", Context.MODE_PRIVATE).edit();
                PrefOneTimeClick.clear();
                PrefOneTimeClick.commit();

                SharedPreferences.Editor USelectedClient = mContext.getSharedPreferences("USelectedClient", Context.MODE_PRIVATE).edit();
                USelectedClient.clear();
                USelectedClient.commit();

                SharedPreferences.Editor UInvGstDetails = mContext.getSharedPreferences("InvGstDetails", Context.MODE_PRIVATE).edit();
                UInvGstDetails.clear();
                UInvGstDetails.commit();

                SharedPreferences.Editor UGstVisibility = mContext.getSharedPreferences("UgstVisibilty", Context.MODE_PRIVATE).edit();
                UGstVisibility.clear();
                UGstVisibility.commit();
                Intent intent = new Intent(mContext, UpdateInvoice.class);
                intent.putExtra("InvoiceDetails", selectedRowItem);
                ((Activity) mContext).startActivityForResult(intent, pos);
                activity.overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
            }
        });

        /*=========View Invoice==============*/

        linViewInvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing this file before launch keeps ViewInvoice from showing an invoice
                // viewed earlier.
                SharedPreferences.Editor manageInv = mContext.getSharedPreferences("PrefViewInvoice", Context.MODE_PRIVATE).edit();
                manageInv.clear();
                manageInv.commit();
                Intent intent = new Intent(mContext, ViewInvoice.class);
                intent.putExtra("invoiceId",String.valueOf(selectedRowItem.getInvId()));
                mContext.startActivity(intent);
                activity.overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);

            }
        });
        viewInvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor manageInv = mContext.getSharedPreferences("PrefViewInvoice", Context.MODE_PRIVATE).edit();
                manageInv.clear();
                manageInv.commit();
                Intent intent = new Intent(mContext, ViewInvoice.class);
                intent.putExtra("invoiceId",String.valueOf(selectedRowItem.getInvId()));
                mContext.startActivity(intent);
                activity.overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);

            }
        });

        /*============Duplicate Invoice==============*/
        linDuplicateInvoice.setOnClickListener(new View.OnClickListener() {
            // Starts the duplicate chain: invoiceHistoryDetails reads the invoice, productDetails
            // builds the product text, newInvoiceDetails posts it, and
            // getAllItemOfInvoiceSaveInDatabase copies products on success.
            @Override
            public void onClick(View v) {
                invoiceHistoryDetails(String.valueOf(selectedRowItem.getInvId()));
            }
        });
        duplicateInvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invoiceHistoryDetails(String.valueOf(selectedRowItem.getInvId()));
            }
        });

        /*============Delete Invoice==============*/
        linDeleteInvoice.setOnClickListener(new View.OnClickListener() {
            // Deletes at once with no confirmation dialog; the "Invoice" value tells the server
            // which table the id refers to.
            @Override
            public void onClick(View v) {
                deleteDetails("Invoice",String.valueOf(selectedRowItem.getInvId()));
            }
        });
        deleteInvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDetails("Invoice",String.valueOf(selectedRowItem.getInvId()));
            }
        });

        /*=========Record Payment==============*/

        linRecordPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RecordPayment gets the raw total text and the full currency text, parentheses
                // included, not the rounded or trimmed values the row shows.
                Intent intent = new Intent(mContext, RecordPayment.class);
                intent.putExtra("invoiceId",String.valueOf(selectedRowItem.getInvId()));
                intent.putExtra("invoiceComId",String.valueOf(selectedRowItem.getInvComId()));
                intent.putExtra("invoiceTAmt",selectedRowItem.getInvTAmt());
                intent.putExtra("invoiceCurrency",selectedRowItem.getInvCurrency());
                mContext.startActivity(intent);
                activity.overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
            }
        });
        recordPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RecordPayment.class);
                intent.putExtra("invoiceId",String.valueOf(selectedRowItem.getInvId()));
                intent.putExtra("invoiceComId",String.valueOf(selectedRowItem.getInvComId()));
                intent.putExtra("invoiceTAmt",selectedRowItem.getInvTAmt());
                intent.putExtra("invoiceCurrency",selectedRowItem.getInvCurrency());
                mContext.startActivity(intent);
                activity.overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
            }
        });
         /*============Share Invoice==============*/
        linShareInvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The folder is built from the app's external files directory, the app name and
                // the invoice header string, giving a path of the form <external files dir>/<app
                // name>/<header>.
                storagePath = mContext.getExternalFilesDir(null) + "/" + mContext.getString(R.string.app_name) +
                        "/" + mContext.getString(R.string.hdr_invc);
                sdnStorageDir = new File(storagePath);

                // mkdirs also creates missing parent folders; both branches then generate the PDF,
                // so generation always runs after the folder is ensured.
                if (!sdnStorageDir.isDirectory()) {
                    sdnStorageDir.mkdirs();
                    exportPdf.generatePdf(String.valueOf(selectedRowItem.getInvId()));
                } else {
                    exportPdf.generatePdf(String.valueOf(selectedRowItem.getInvId()));
                }
            }
        });
        // Share and export run the same code here; any difference between them must come from
        // generatePdf or later.
        shareInvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storagePath = mContext.getExternalFilesDir(null) + "/" + mContext.getString(R.string.app_name) +
                        "/" + mContext.getString(R.string.hdr_invc);
                sdnStorageDir = new File(storagePath);

                if (!sdnStorageDir.isDirectory()) {
                    sdnStorageDir.mkdirs();
                    exportPdf.generatePdf(String.valueOf(selectedRowItem.getInvId()));
                } else {
                    exportPdf.generatePdf(String.valueOf(selectedRowItem.getInvId()));
                }
            }
        });
         /*============Export Invoice==============*/
        linExportInvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storagePath = mContext.getExternalFilesDir(null) + "/" + mContext.getString(R.string.app_name) +
                        "/" + mContext.getString(R.string.hdr_invc);
                sdnStorageDir = new File(storagePath);

                if (!sdnStorageDir.isDirectory()) {
                    sdnStorageDir.mkdirs();
                    exportPdf.generatePdf(String.valueOf(selectedRowItem.getInvId()));
                } else {
                    exportPdf.generatePdf(String.valueOf(selectedRowItem.getInvId()));
                }
            }
        });
        exportInvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storagePath = mContext.getExternalFilesDir(null) + "/" + mContext.getString(R.string.app_name) +
                        "/" + mContext.getString(R.string.hdr_invc);
                sdnStorageDir = new File(storagePath);

                if (!sdnStorageDir.isDirectory()) {
                    sdnStorageDir.mkdirs();
                    exportPdf.generatePdf(String.valueOf(selectedRowItem.getInvId()));
                } else {
                    exportPdf.generatePdf(String.valueOf(selectedRowItem.getInvId()));
                }
            }
        });
        // Returned for callers that want to keep it; the row click discards it.
        return popupWindow;
    }
    /*===========get Invoice History Details============*/
    String stHisInvComId, stHisInvCliId, stHisInvNum, stHisInvPOSONum, stHisInvDate, stHisInvPymDueDate, stHisInvGst_1, stHisInvGst_2, stHisInvGst_3, stHisInvTGst_1, stHisInvTGst_2, stHisInvTGst_3, stHisInvTotalAmnt, stHisInvCurrency, stHisInvNote;

    /**
     * Reads one invoice's stored fields into the stHis* fields, which newInvoiceDetails later
     * reads inside getParams when Volley builds the body, so they hold whatever the latest
     * duplicate stored at send time. For each row the cursor returns, the next invoice number is
     * derived and the product step runs.
     */
    private void invoiceHistoryDetails(String invoiceId) {
        Cursor invHistoryCursor = invoiceDb.getInvoiceHistoryById(invoiceId);
        if (invHistoryCursor != null) {
            while (invHistoryCursor.moveToNext()) {

                stHisInvComId = invHistoryCursor.getString(invHistoryCursor.getColumnIndex("com_id"));
                stHisInvCliId = invHistoryCursor.getString(invHistoryCursor.getColumnIndex("cli_id"));
                stHisInvPOSONum = invHistoryCursor.getString(invHistoryCursor.getColumnIndex("inv_poso_num"));
                stHisInvDate = invHistoryCursor.getString(invHistoryCursor.getColumnIndex("inv_date"));
                stHisInvPymDueDate = invHistoryCursor.getString(invHistoryCursor.getColumnIndex("inv_payment_due_date"));
                stHisInvGst_1 = invHistoryCursor.getString(invHistoryCursor.getColumnIndex("inv_gst_1"));
                stHisInvGst_2 = invHistoryCursor.getString(invHistoryCursor.getColumnIndex("inv_gst_2"));
                stHisInvGst_3 = invHistoryCursor.getString(invHistoryCursor.getColumnIndex("inv_gst_3"));
                stHisInvTGst_1 = invHistoryCursor.getString(invHistoryCursor.getColumnIndex("inv_tgst_1"));
                stHisInvTGst_2 = invHistoryCursor.getString(invHistoryCursor.getColumnIndex("inv_tgst_2"));
                stHisInvTGst_3 = invHistoryCursor.getString(invHistoryCursor.getColumnIndex("inv_tgst_3"));
                stHisInvTotalAmnt = invHistoryCursor.getString(invHistoryCursor.getColumnIndex("inv_t_amount"));
                stHisInvCurrency = invHistoryCursor.getString(invHistoryCursor.getColumnIndex("inv_currency"));
                stHisInvNote = invHistoryCursor.getString(invHistoryCursor.getColumnIndex("inv_note"));

                // the new invoice number follows the company's last invoice number
                SQLiteDatabase sqLiteDatabase = invoiceDb.getWritableDatabase();
                // Every invoice of the same company, taken in query order without ORDER BY; the
                // last row returned supplies the number to follow.
                Cursor cursor = sqLiteDatabase.rawQuery("SELECT  * FROM inv_manage_history WHERE com_id = ?", new String[]{stHisInvComId});
                cursor.moveToLast();
                // Non-digits are stripped and the rest is parsed as a long and increased by one:
                // "INV-0042" becomes 42 and then "43", so any prefix and leading zeros are
                // dropped.
                stHisInvNum=String.valueOf(Long.parseLong(cursor.getString(cursor
                        .getColumnIndex("inv_num")).replaceAll("[^0-9]",""))+1);
                cursor.close();

                SQLiteDatabase invHistorySqLiteDatabase = invoiceDb.getWritableDatabase();
                Cursor invHistoryCursorId = invHistorySqLiteDatabase.rawQuery("SELECT  * FROM " + "inv_manage_history", null);
                invHistoryCursorId.moveToLast();
                String lastInvId = String.valueOf(invHistoryCursorId.getInt(0));
                invHistoryCursorId.close();
                productDetails(invoiceId,lastInvId);
            }
            // Closed only when the cursor is non-null, after all rows are processed.
            invHistoryCursor.close();
        }
    }


    /**
     * stHisInvProdDetails is rebuilt per duplicate and sent as prodDetails; the stInv* fields and
     * stGst_* fields receive the server's reply.
     */
    String stHisInvProdDetails="",stInvId, stCompanyId, stClientId, stInvNum, stInvPoSoNum, stInvDate, stInvPymntDueDate, stGst_1 = "", stGst_2 = "", stGst_3 = "", stTGst_1, stTGst_2, stTGst_3, stTotalAmount, stInvCurrency, stNote;
    /**
     * Builds the product text for one invoice and then posts the duplicate. If the product table
     * has no rows at all nothing is sent; if other invoices have products but this one has none,
     * the request still goes out with an empty product string.
     */
    private void productDetails(String invoiceId,String stHisInvId) {
        Cursor invProductCursor = invoiceDb.getWritableDatabase().rawQuery("SELECT count(*) FROM inv_product_history ", null);
        invProductCursor.moveToFirst();
        int invProductId = invProductCursor.getInt(0);
        invProductCursor.close();
        if (invProductId > 0) {
            List<InvProductItem> invProductArrayList = new ArrayList<>(invoiceDb.getAllInvoiceProduct(invoiceId));
            stHisInvProdDetails="";
            for (InvProductItem invProductItem : invProductArrayList) {
                // Each product adds "name,description,quantity,price|", so two products give text
                // like "Pen,Blue,2,10|Pad,A4,1,55|".
                stHisInvProdDetails=stHisInvProdDetails+invProductItem.getInvProductName()+","+invProductItem.getInvProductDescription()+","+
                        invProductItem.getInvProductQyantity()+","+invProductItem.getInvProductPrice()+"|";
            }
            newInvoiceDetails(invProductArrayList);

        }

    }

    /**
     * Posts the duplicate as form fields and shows the progress dialog until a reply or error
     * arrives; Volley delivers both callbacks on the main thread, so the UI can be touched there.
     */
    private void newInvoiceDetails(final List<InvProductItem> invProductArrayList) {
        progressDialog.show();
        StringRequest strNewInvoice = new StringRequest(Request.Method.POST, AppUrl.Base_Url + AppUrl.Api + AppUrl.New_Invoice_Api,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        JSONParserVolley parser = new JSONParserVolley(response);
                        JSONObject jsonObject = parser.JSONParseVolley();
                        try {
                            // The server marks success with the text "false" in error; any other
                            // value, including a missing reply message, takes the alert branch.
                            if (jsonObject.getString("error").equals("false")) {
                                String msg = jsonObject.getString("msg");
                                stInvId = jsonObject.getString("id");
                                stCompanyId = jsonObject.getString("comp_id");
                                stClientId = jsonObject.getString("cli_id");
                                stInvNum = jsonObject.getString("inv_no");
                                stInvPoSoNum = jsonObject.getString("inv_poso_no");
                                stInvDate = jsonObject.getString("inv_date");
                                stInvPymntDueDate = jsonObject.getString("inv_payment_due");
                                stGst_1 = jsonObject.getString("inv_gst_1");
                                stGst_2 = jsonObject.getString("inv_gst_2");
                                stGst_3 = jsonObject.getString("inv_gst_3");
                                stTGst_1 = jsonObject.getString("inv_tgst_1");
                                stTGst_2 = jsonObject.getString("inv_tgst_2");
                                stTGst_3 = jsonObject.getString("inv_tgst_3");
                                stTotalAmount = jsonObject.getString("inv_t_amount");
                                stInvCurrency = jsonObject.getString("inv_currency");
                                stNote = jsonObject.getString("inv_note");

                                // The local copy uses the id and values the server returned, not
                                // the ones sent, so the local row matches the server record.
                                invoiceDb.addInvoiceHistoryData(new InvHistoryItem(Integer.parseInt(stInvId), stCompanyId, stClientId, stInvNum, stInvPoSoNum, stInvDate, stInvPymntDueDate,
                                        stGst_1, stGst_2, stGst_3, stTGst_1, stTGst_2, stTGst_3, stTotalAmount, stInvCurrency, stNote,"0"));

                                // Products are copied only after the invoice row is stored, under
                                // the new invoice id and company id from the reply.
                                getAllItemOfInvoiceSaveInDatabase(invProductArrayList, stInvId, stCompanyId);

                            } else {

                                String msg = jsonObject.getString("msg");
                                // The server's message is shown in a dialog that cannot be
                                // cancelled by touching outside; Ok just closes it.
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setCancelable(false);
                                builder.setMessage(msg);
                                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        } catch (JSONException e) {
                            // Parse failures are only logged; the progress dialog was already
                            // dismissed before parsing.
                            e.printStackTrace();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any network or HTTP failure ends here and shows the generic connection
                        // message.
                        progressDialog.dismiss();
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setCancelable(false);
                        builder.setMessage(R.string.conn_data);
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Values come from the stHis* fields as they are when Volley builds the body, plus
                // the derived invoice number and the flattened product text.
                Map<String, String> params = new HashMap<String, String>();
                params.put("comp_id", stHisInvComId);
                params.put("cli_id", stHisInvCliId);
                params.put("inv_no", stHisInvNum);
                params.put("inv_poso_no", stHisInvPOSONum);
                params.put("inv_date", stHisInvDate);
                params.put("inv_payment_due", stHisInvPymDueDate);
                params.put("inv_gst_1", stHisInvGst_1);
                params.put("inv_gst_2", stHisInvGst_2);
                params.put("inv_gst_3", stHisInvGst_3);
                params.put("inv_tgst_1", stHisInvTGst_1);
                params.put("inv_tgst_2", stHisInvTGst_2);
                params.put("inv_tgst_3", stHisInvTGst_3);
                params.put("inv_t_amount", stHisInvTotalAmnt);
                params.put("inv_currency", stHisInvCurrency);
                params.put("inv_note", stHisInvNote);
                params.put("prodDetails", stHisInvProdDetails);
                return params;
            }
        };
        RequestQueue queue = getRequestQueue();
        queue.add(strNewInvoice);
    }

    /**
     * Static so every adapter shares one queue; it is created from the application context so it
     * does not keep an activity alive.
     */
    private static RequestQueue requestQueue;

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Stores each product again under the new invoice and company ids with a fixed "0" last value.
     * Only a non-empty list leads to ManageInvoice; with no products the user stays on this
     * screen.
     */
    private void getAllItemOfInvoiceSaveInDatabase(List<InvProductItem> invProductArrayList, String stInvId, String stCompanyId) {
        for (InvProductItem invProductItem : invProductArrayList) {
            invoiceDb.addInvoiceProductData(new InvProductItem(stInvId, stCompanyId, invProductItem.getInvProductName(), invProductItem.getInvProductDescription(), invProductItem.getInvProductQyantity()
                    , invProductItem.getInvProductPrice(),"0"));
        }
        if (!invProductArrayList.isEmpty()) {
            mContext.startActivity(new Intent(mContext, ManageInvoice.class));
            activity.overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
        }
    }

    //    Method for popup
    public static Rect locateView(View v) {
        // Returns the view's bounds in screen coordinates, or null for a null view or a failed
        // lookup. For a 48 by 48 view at (40, 300) the result is left 40, top 300, right 88,
        // bottom 348.
        int[] loc_int = new int[2];
        if (v == null) return null;
        try {
            v.getLocationOnScreen(loc_int);
        } catch (NullPointerException npe) {
            return null;
        }
        Rect location = new Rect();
        location.left = loc_int[0];
        location.top = loc_int[1];
        location.right = location.left + v.getWidth();
        location.bottom = location.top + v.getHeight();
        return location;
    }

    //    Method of Delete
    private void deleteDetails(final String selTable, final String id) {
        // Deletes on the server first and touches local data only after a success reply; a failure
        // leaves every local row in place and shows a dialog.
        progressDialog.show();
        StringRequest strDelete = new StringRequest(Request.Method.POST, AppUrl.Base_Url + AppUrl.Api + AppUrl.Delete_Api,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        JSONParserVolley parser = new JSONParserVolley(response);
                        JSONObject jsonObject = parser.JSONParseVolley();
                        try {
                            if (jsonObject.getString("error").equals("false")) {
                                String msg = jsonObject.getString("msg");
                                // Products and payments are removed before the invoice row that
                                // they belong to; the id must be numeric text or parseInt throws.
                                invoiceDb.deleteInvoiceProductByInvoiceId(Integer.parseInt(id));
                                invoiceDb.deleteInvoicePaymentByInvoiceId(Integer.parseInt(id));
                                invoiceDb.deleteInvoiceHistory(Integer.parseInt(id));
                                // ManageInvoice is started again so the list is rebuilt without
                                // the deleted invoice.
                                mContext.startActivity(new Intent(mContext, ManageInvoice.class));
                                activity.overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                            } else {
                                String msg = jsonObject.getString("msg");
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setCancelable(false);
                                builder.setMessage(msg);
                                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setCancelable(false);
                        builder.setMessage(R.string.conn_data);
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The server takes the table name and the id as plain form fields.
                params.put("selTable", selTable);
                params.put("id", id);
                return params;
            }
        };
        RequestQueue queue = getRequestQueue();
        queue.add(strDelete);
    }

    /*=======Round figure value==============*/
    public static double round(double value, int places) {
        // Negative places are rejected; with places 2 the factor is 100.
        if (places < 0) throw new IllegalArgumentException();
        long factor = (long) Math.pow(10, places);
        value = value * factor;
        // Math.round rounds halves toward positive infinity, so 74.456 becomes 7445.6, then 7446,
        // then 74.46, while -2.5 becomes -2. Values beyond the long range after scaling are
        // clamped to Long.MIN_VALUE or Long.MAX_VALUE.
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

}
