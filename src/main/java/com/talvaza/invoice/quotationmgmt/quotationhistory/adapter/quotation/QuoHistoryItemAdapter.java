/*
 * Shows the quotation history as a filterable RecyclerView list and runs each row's actions: view,
 * edit, convert to invoice, duplicate, export or share as PDF, and delete. Tapping a row opens
 * ViewQuotation, and the row's action button opens a popup whose handlers clear the
 * SharedPreferences files the target screen reads before starting that screen. Duplicating reads
 * the quotation and its products from the local database and posts them to the server; on success
 * it stores the returned record and copied products locally and reopens ManageQuotation.
 * Converting copies the products into NewInvItemPreference, derives tax rates from the stored tax
 * totals and the product subtotal, writes them to the invoice preferences and opens NewInvoice.
 * These steps pass data through shared fields (selectedItem, the stHisQuo values,
 * stHisQuoProdDetails, subtTPrice, and the dialog, database and exporter), which onBindViewHolder
 * and actionInvoiceDialog set, so every action assumes a row has already been bound.
 */
package com.talvaza.invoice.quotationmgmt.quotationhistory.adapter.quotation;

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
import com.talvaza.invoice.invoicemgmt.invoicehistory.activity.NewInvoice;
import com.talvaza.invoice.invoicemgmt.invoicenew.adapter.NewInvItem;
import com.talvaza.invoice.invoicemgmt.invoicenew.temp.NewInvItemPreference;
import com.talvaza.invoice.invoicemgmt.invoicepaymentrecord.adapter.InvPaymentItem;
import com.talvaza.invoice.other.JSONParserVolley;
import com.talvaza.invoice.quotationmgmt.generatequotation.ExportPdf;
import com.talvaza.invoice.quotationmgmt.quotationhistory.activity.ManageQuotation;
import com.talvaza.invoice.quotationmgmt.quotationhistory.activity.UpdateQuotation;
import com.talvaza.invoice.quotationmgmt.quotationhistory.activity.ViewQuotation;
import com.talvaza.invoice.quotationmgmt.quotationhistory.adapter.product.QuoProductItem;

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
 * Binds QuoHistoryTempItem rows to R.layout.quo_history_menu views. The Context given to the
 * constructor must be an Activity, because binding casts it and several actions call
 * overridePendingTransition on it.
 */
public class QuoHistoryItemAdapter extends RecyclerView.Adapter<QuoHistoryItemAdapter.MyViewHolder> implements Filterable {

    private Context mContext;
    /**
     * Rows currently displayed. getItemCount and every bind read this list, and publishResults
     * replaces it with each filter result.
     */
    private List<QuoHistoryTempItem> invHistoryList;
    /**
     * Full, unfiltered source that getFilter searches. An empty query puts this same list object
     * back on display.
     */
    private List<QuoHistoryTempItem> mArrayList;
    /**
     * Progress dialog used by the network calls. It is recreated on every bind, so the instance
     * from the most recent bind is the one that is shown and dismissed.
     */
    SpotsDialog progressDialog;
    Activity activity;
    InvoiceDb invoiceDb;
    /**
     * Currency symbol cut out of a row's currency text and used in that row's Total line. If a
     * row's text has no parenthesised part, the field keeps whatever an earlier bind set.
     */
    String invCurrency;
    Double invAmt = 0.0;
    List<InvPaymentItem> invPaymentArrayList;
    Double tinvPayment = 0.0;
    NewInvItemPreference newInvItemPreference;
    /**
     * Product subtotal for the convert-to-invoice path. cQtoIprdDetails resets it at the start of
     * each call, and cQtoIDetails divides the tax totals by it.
     */
    Double subtTPrice;

    /**
     * Values returned by the server for a duplicated quotation, which are copied into the new
     * local history row.
     */
    String stQuoId, stCompanyId, stClientId,stQuoSrNum,stQuoPoSoNum,stQuoDate,stQuoExpireson,stTGst_1,
            stTGst_2,stTGst_3,stTotalAmount,stInvCurrency,stNote ;

    //FOR QUOTATION

    String stHisQuoComId,stHisQuoCliId,stHisQuoHeader,stHisQuoSrNumber,stHisQuoPOSONum,stHisQuoDate,stHisQuoExpiresOn,
            stHisQuoGst_1,stHisQuoGst_2,stHisQuoGst_3,stHisQuoTGst_1,stHisQuoTGst_2,stHisQuoTGst_3,stHisQuoTotalAmnt,
            stHisQuoCurrency,stHisQuoProdDetails ,stHisQuoNote;
    /**
     * Item that the popup's actions work on. It is set each time the popup opens.
     */
    QuoHistoryTempItem selectedItem;
    /**
     * Tax names from the server response. They start empty and are overwritten only on a
     * successful duplicate.
     */
    String stGst_1 = "", stGst_2 = "", stGst_3 = "";
    private ExportPdf exportPdf;
    String storagePath;
    File sdnStorageDir;

    /**
     * Both lists are stored by reference, so the lists the caller passes stay linked to what the
     * adapter shows and filters.
     */
    public QuoHistoryItemAdapter(Context context, List<QuoHistoryTempItem> invHistoryList, List<QuoHistoryTempItem> mArrayList) {
        this.mContext = context;
        this.invHistoryList = invHistoryList;
        this.mArrayList = mArrayList;
        // Starts empty so that the prodDetails parameter always holds a string.
        stHisQuoProdDetails = "";
    }

    @Override
    public int getItemCount() {
        // Counts only the filtered list, not mArrayList.
        return invHistoryList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates one row with attachToRoot set to false; RecyclerView attaches the view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.quo_history_menu, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Fails with a ClassCastException if the adapter was built with a non-Activity context.
        activity = (Activity) mContext;
        // The dialog, database helper and PDF exporter are rebuilt on each bind and stored in
        // fields that every row shares, so the popup actions use the ones from the latest bind.
        progressDialog = new SpotsDialog(mContext);
        invoiceDb = new InvoiceDb(mContext);
        exportPdf = new ExportPdf(mContext);

        final QuoHistoryTempItem rowItem = invHistoryList.get(position);

        newInvItemPreference = new NewInvItemPreference();

        // First line reads header#serial; for example, header Quotation and serial 12 give
        // Quotation#12.
        holder.quoHistLine_1.setText(rowItem.getQuoHeader() + "#" + rowItem.getQuoSerilaNum());

        holder.quoHistLine_2.setText(rowItem.getQuoCliName());

        // Lazy match for the first parenthesised part of the currency text. For example, "US
        // Dollar ($)" matches "($)", and subSequence(1, 2) strips the brackets to leave "$".
        Pattern pattern = Pattern.compile("\\(.*?\\)");
        Matcher matcher = pattern.matcher(rowItem.getQuoCurrency());
        if (matcher.find()) {
            invCurrency = String.valueOf(matcher.group().subSequence(1, matcher.group().length() - 1));
        }

        holder.quoHistLine_3.setText("Date: "+rowItem.getQuoDate());
        // Symbol and amount are joined with no space; for example, "$" and "250" give "Total:
        // $250".
        holder.quoHistLine_4.setText("Total: "+invCurrency + rowItem.getQuoTAmt());


        // The popup is built for this row's item. position is the adapter position captured when
        // the row was bound.
        holder.actionQuotation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionInvoiceDialog(mContext, holder.actionQuotation, rowItem, position);
            }
        });


        holder.linView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // ViewQuotation prefers a stored id to the extras, so it is cleared as the
                    // popup's View does. (The previously viewed quotation opened instead.)
                    SharedPreferences.Editor editor = mContext.getSharedPreferences("PrefViewEstQuo", Context.MODE_PRIVATE).edit();
                    editor.clear();
                    // commit writes synchronously, so the cleared file is saved before
                    // ViewQuotation starts.
                    editor.commit();

                    Intent intent = new Intent(mContext, ViewQuotation.class);
                    // The id is passed as a String extra, with the header alongside it.
                    intent.putExtra("quotationId", String.valueOf(rowItem.getQuoId()));
                    intent.putExtra("quotationHeader",rowItem.getQuoHeader());
                    mContext.startActivity(intent);
                    activity.overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
            }
        });
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // The constraint must be non-null, because toString is called on it directly.
                String charString = charSequence.toString();
                List<QuoHistoryTempItem> filteredList;

                if (charString.isEmpty()) {
                    // An empty query shows the whole source list again, using the same object
                    // rather than a copy.
                    filteredList = mArrayList;
                } else {
                    ArrayList<QuoHistoryTempItem> list = new ArrayList<>();
                    // The upper-case and lower-case forms are both compared, which makes the
                    // search case-insensitive; for example, query "ab" matches client name "ABC"
                    // through the upper-case test. Client name, serial, date and total must all be
                    // non-null strings.
                    for (QuoHistoryTempItem row : mArrayList) {

                        // match on client name, serial number, date or total amount
                        if (row.getQuoCliName().toUpperCase().contains(charString.toUpperCase()) || row.getQuoCliName().toLowerCase().contains(charString.toLowerCase())
                                || row.getQuoSerilaNum().toUpperCase().contains(charString.toUpperCase()) || row.getQuoSerilaNum().toLowerCase().contains(charString.toLowerCase())
                                || row.getQuoDate().toUpperCase().contains(charString.toUpperCase()) || row.getQuoDate().toLowerCase().contains(charString.toLowerCase())
                                || row.getQuoTAmt().toUpperCase().contains(charString.toUpperCase()) || row.getQuoTAmt().toLowerCase().contains(charString.toLowerCase())) {
                            // Matching rows keep their order from mArrayList.
                            list.add(row);
                        }
                    }

                    filteredList = list;
                }

                FilterResults filterResults = new FilterResults();
                // Passes the list itself as the result, which publishResults casts back to a list.
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The cast requires the result to be an ArrayList at runtime, and that includes
                // mArrayList when the query is empty.
                invHistoryList = (ArrayList<QuoHistoryTempItem>) results.values;
                // Rebinds every visible row, because the whole displayed list has been swapped.
                notifyDataSetChanged();
            }
        };
    }


    /**
     * Holds the row views that onBindViewHolder fills. Every findViewById id must exist in
     * quo_history_menu, or the field stays null and binding throws.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView quoHistLine_1, quoHistLine_2, quoHistLine_3,quoHistLine_4,quoHistLine_5;
        public ImageButton actionQuotation;
        public LinearLayout linView;

        public MyViewHolder(View view) {
            super(view);

            linView = (LinearLayout) view.findViewById(R.id.lin_view);
            quoHistLine_1 = (TextView) view.findViewById(R.id.quo_hist_line_1);
            quoHistLine_2 = (TextView) view.findViewById(R.id.quo_hist_line_2);
            quoHistLine_3 = (TextView) view.findViewById(R.id.quo_hist_line_3);
            quoHistLine_4 = (TextView) view.findViewById(R.id.quo_hist_line_4);
            actionQuotation = (ImageButton) view.findViewById(R.id.action_quotation);
        }
    }

    /**
     * Builds the action popup below the row's button and wires each action. An action's text row
     * and its icon run identical code, so a change to one must be made to both. The popup is
     * returned after its display has been posted.
     */
    private PopupWindow actionInvoiceDialog(Context context, ImageButton actionImgBtn, QuoHistoryTempItem rowItem, final Integer pos) {

        this.selectedItem = rowItem;
        // selectedItem becomes the entry at pos in the list displayed when the button is tapped,
        // replacing the rowItem assigned just above.
        this.selectedItem = invHistoryList.get(pos);

        final PopupWindow popup = new PopupWindow(context);
        final View layout = View.inflate(context, R.layout.quo_action_popup, null);

        popup.setContentView(layout);
        // Set content width and height
        popup.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        // Full width with height fitted to the content, so the popup spans the screen under the
        // row.
        popup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // Closes the popup window when touch outside of it - when looses focus
        popup.setFocusable(true);
        // The empty BitmapDrawable gives the window a background, which PopupWindow needs on older
        // Android releases to dismiss on an outside touch.
        popup.setBackgroundDrawable(new BitmapDrawable());

        // Screen rectangle of the tapped button; for example, a 48×48 button at (40, 300) gives
        // left 40, top 300, right 88, bottom 348.
        Rect location = locateView(actionImgBtn);

        // The finishing check runs when this runnable runs, and the popup appears 100 ms later.
        // The check is not repeated just before showAtLocation.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Top gravity with a y offset of bottom minus 10 places the popup over
                            // the button's lower edge; for example, a bottom of 348 gives y = 338.
                            popup.showAtLocation(layout, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, location.bottom - 10);
                        }
                    }, 100L);
                }
            }
        });

        LinearLayout linAction = (LinearLayout) layout.findViewById(R.id.lin_action);

        LinearLayout linEditInv = (LinearLayout) layout.findViewById(R.id.lin_edit_quotation);
        LinearLayout linViewInv = (LinearLayout) layout.findViewById(R.id.lin_view_quotation);
        LinearLayout linChngToInvoice = (LinearLayout) layout.findViewById(R.id.lin_chng_invoice);
        LinearLayout linDupInv = (LinearLayout) layout.findViewById(R.id.lin_duplicate_quotation);
        LinearLayout linExpInv = (LinearLayout) layout.findViewById(R.id.lin_export_quotation);
        LinearLayout linShareInv = (LinearLayout) layout.findViewById(R.id.lin_share_quotation);
        LinearLayout linDelInv = (LinearLayout) layout.findViewById(R.id.lin_delete_quotation);

        ImageButton imgBtnEdit = (ImageButton) layout.findViewById(R.id.edit_quotation);
        ImageButton imgBtnView = (ImageButton) layout.findViewById(R.id.view_quotation);
        ImageButton imgBtnChngInv = (ImageButton) layout.findViewById(R.id.chng_invoice);
        ImageButton imgBtnDup = (ImageButton) layout.findViewById(R.id.duplicate_quotation);
        ImageButton imgBtnExport = (ImageButton) layout.findViewById(R.id.export_quotation);
        ImageButton imgBtnShare = (ImageButton) layout.findViewById(R.id.share_quotation);
        ImageButton imgBtnDel = (ImageButton) layout.findViewById(R.id.delete_quotation);


        // Clears every preference file that the update flow reads, then starts UpdateQuotation for
        // a result, using the row position as the request code.
        linEditInv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = mContext.getSharedPreferences("uEstQuoDateFormat", Context.MODE_PRIVATE).edit();
                editor.clear();
                // apply clears these two files in the background, while the later files use commit
                // and are saved before the activity starts.
                editor.apply();

                SharedPreferences.Editor saveandcontinue = mContext.getSharedPreferences("QuoUSaveAndContinue", Context.MODE_PRIVATE).edit();
                saveandcontinue.clear();
                saveandcontinue.apply();

                SharedPreferences.Editor manageinvoicedata = mContext.getSharedPreferences("ManageQuotationData", Context.MODE_PRIVATE).edit();
                manageinvoicedata.clear();
                manageinvoicedata.commit();

                SharedPreferences.Editor prefInvoicePaymentDetails = mContext.getSharedPreferences("PrefQuotationDetails", Context.MODE_PRIVATE).edit();
                prefInvoicePaymentDetails.clear();
                prefInvoicePaymentDetails.commit();

                SharedPreferences.Editor prefInvoiceOnetime = mContext.getSharedPreferences("QuoOneTimeCall", Context.MODE_PRIVATE).edit();
                prefInvoiceOnetime.clear();
                prefInvoiceOnetime.commit();

                SharedPreferences.Editor selectedClient = mContext.getSharedPreferences("QuoUSelectedClient", Context.MODE_PRIVATE).edit();
                selectedClient.clear();
                selectedClient.commit();

                SharedPreferences.Editor invoiceGst = mContext.getSharedPreferences("QuoUQuoGstDetails", Context.MODE_PRIVATE).edit();
                invoiceGst.clear();
                invoiceGst.commit();

                SharedPreferences.Editor gstvisibilty = mContext.getSharedPreferences("QuoUgstVisibilty", Context.MODE_PRIVATE).edit();
                gstvisibilty.clear();
                gstvisibilty.commit();

                Intent intent = new Intent(mContext, UpdateQuotation.class);
                // The item is sent as an extra, so QuoHistoryTempItem is either Serializable or
                // Parcelable.
                intent.putExtra("QuotationDetails", selectedItem);
                ((Activity) mContext).startActivityForResult(intent, pos);
                activity.overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);


            }
        });

        // Repeats the edit steps of the text row above for the icon.
        imgBtnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = mContext.getSharedPreferences("uEstQuoDateFormat", Context.MODE_PRIVATE).edit();
                editor.clear();
                editor.apply();

                SharedPreferences.Editor saveandcontinue = mContext.getSharedPreferences("QuoUSaveAndContinue", Context.MODE_PRIVATE).edit();
                saveandcontinue.clear();
                saveandcontinue.apply();

                SharedPreferences.Editor manageinvoicedata = mContext.getSharedPreferences("ManageQuotationData", Context.MODE_PRIVATE).edit();
                manageinvoicedata.clear();
                manageinvoicedata.commit();

                SharedPreferences.Editor prefInvoicePaymentDetails = mContext.getSharedPreferences("PrefQuotationDetails", Context.MODE_PRIVATE).edit();
                prefInvoicePaymentDetails.clear();
                prefInvoicePaymentDetails.commit();

                SharedPreferences.Editor prefInvoiceOnetime = mContext.getSharedPreferences("QuoOneTimeCall", Context.MODE_PRIVATE).edit();
                prefInvoiceOnetime.clear();
                prefInvoiceOnetime.commit();

                SharedPreferences.Editor selectedClient = mContext.getSharedPreferences("QuoUSelectedClient", Context.MODE_PRIVATE).edit();
                selectedClient.clear();
                selectedClient.commit();

                SharedPreferences.Editor invoiceGst = mContext.getSharedPreferences("QuoUQuoGstDetails", Context.MODE_PRIVATE).edit();
                invoiceGst.clear();
                invoiceGst.commit();

                SharedPreferences.Editor gstvisibilty = mContext.getSharedPreferences("QuoUgstVisibilty", Context.MODE_PRIVATE).edit();
                gstvisibilty.clear();
                gstvisibilty.commit();

                Intent intent = new Intent(mContext, UpdateQuotation.class);
                intent.putExtra("QuotationDetails", selectedItem);
                ((Activity) mContext).startActivityForResult(intent, pos);
                activity.overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);



            }
        });

        // Opens the same screen as tapping the row, with the stored id cleared first.
        linViewInv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SharedPreferences.Editor editor = mContext.getSharedPreferences("PrefViewEstQuo", Context.MODE_PRIVATE).edit();
                editor.clear();
                editor.commit();

                    Intent intent = new Intent(mContext, ViewQuotation.class);
                    intent.putExtra("quotationId", String.valueOf(selectedItem.getQuoId()));
                    intent.putExtra("quotationHeader",selectedItem.getQuoHeader());
                    mContext.startActivity(intent);
                    activity.overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);

            }
        });

        // Repeats the view steps of the text row above for the icon.
        imgBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SharedPreferences.Editor editor = mContext.getSharedPreferences("PrefViewEstQuo", Context.MODE_PRIVATE).edit();
                editor.clear();
                editor.commit();

                    Intent intent = new Intent(mContext, ViewQuotation.class);
                    intent.putExtra("quotationId", String.valueOf(selectedItem.getQuoId()));
                    intent.putExtra("quotationHeader",selectedItem.getQuoHeader());
                    mContext.startActivity(intent);
                    activity.overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);

            }
        });


        // Clears the invoice-side preference files and then fills them from the quotation in
        // cQtoIprdDetails. Because SelectedClient and InvGstDetails are cleared here, only keys
        // for non-empty quotation values are present afterwards.
        linChngToInvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor invoicedate = mContext.getSharedPreferences("InvDateFormat", Context.MODE_PRIVATE).edit();
                invoicedate.clear();
                // apply runs asynchronously, while the files below use commit and are saved before
                // the copy starts.
                invoicedate.apply();

                SharedPreferences.Editor saveandcontinue = mContext.getSharedPreferences("SaveAndContinue", Context.MODE_PRIVATE).edit();
                saveandcontinue.clear();
                saveandcontinue.apply();

                SharedPreferences.Editor manageinvoicedata = mContext.getSharedPreferences("ManageInvoiceData", Context.MODE_PRIVATE).edit();
                manageinvoicedata.clear();
                manageinvoicedata.commit();

                SharedPreferences.Editor selectedClient = mContext.getSharedPreferences("SelectedClient", Context.MODE_PRIVATE).edit();
                selectedClient.clear();
                selectedClient.commit();

                SharedPreferences.Editor gstvisibility = mContext.getSharedPreferences("GstVisibilty", Context.MODE_PRIVATE).edit();
                gstvisibility.clear();
                gstvisibility.commit();

                SharedPreferences.Editor invoiceGst = mContext.getSharedPreferences("InvGstDetails", Context.MODE_PRIVATE).edit();
                invoiceGst.clear();
                invoiceGst.commit();

                // Product copy, subtotal, tax rates and the NewInvoice launch all follow from this
                // call.
                cQtoIprdDetails(String.valueOf(selectedItem.getQuoId()));

            }
        });


        // Repeats the convert steps of the text row above for the icon.
        imgBtnChngInv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor invoicedate = mContext.getSharedPreferences("InvDateFormat", Context.MODE_PRIVATE).edit();
                invoicedate.clear();
                invoicedate.apply();

                SharedPreferences.Editor saveandcontinue = mContext.getSharedPreferences("SaveAndContinue", Context.MODE_PRIVATE).edit();
                saveandcontinue.clear();
                saveandcontinue.apply();

                SharedPreferences.Editor manageinvoicedata = mContext.getSharedPreferences("ManageInvoiceData", Context.MODE_PRIVATE).edit();
                manageinvoicedata.clear();
                manageinvoicedata.commit();

                SharedPreferences.Editor selectedClient = mContext.getSharedPreferences("SelectedClient", Context.MODE_PRIVATE).edit();
                selectedClient.clear();
                selectedClient.commit();

                SharedPreferences.Editor gstvisibility = mContext.getSharedPreferences("GstVisibilty", Context.MODE_PRIVATE).edit();
                gstvisibility.clear();
                gstvisibility.commit();

                SharedPreferences.Editor invoiceGst = mContext.getSharedPreferences("InvGstDetails", Context.MODE_PRIVATE).edit();
                invoiceGst.clear();
                invoiceGst.commit();

                cQtoIprdDetails(String.valueOf(selectedItem.getQuoId()));

            }
        });


        // Duplicates the quotation by reading it locally and posting a copy with the next serial
        // number.
        linDupInv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quotationHistoryDetails(String.valueOf(selectedItem.getQuoId()));
            }
        });

        // Repeats the duplicate step of the text row above for the icon.
        imgBtnDup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quotationHistoryDetails(String.valueOf(selectedItem.getQuoId()));
            }
        });


        // The quotation is deleted on the server first, and the local rows are removed only after
        // a success reply.
        linDelInv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDetails("Quotation", String.valueOf(selectedItem.getQuoId()));
            }
        });

        // Repeats the delete step of the text row above for the icon.
        imgBtnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDetails("Quotation", String.valueOf(selectedItem.getQuoId()));

            }
        });


        // Share runs exactly the same steps as export: it makes the folder if needed and then
        // calls generatePdf.
        linShareInv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The path is the app's external files directory, then the app name, then the
                // quotation header, e.g. <files>/<app name>/Quotation.
                storagePath = mContext.getExternalFilesDir(null) + "/" + mContext.getString(R.string.app_name) + "/" + selectedItem.getQuoHeader();
                sdnStorageDir = new File(storagePath);
                //create storage directories, if they don't exist
                if (!sdnStorageDir.isDirectory()) {
                    // The folder is created only when it is missing, but generatePdf runs in both
                    // branches.
                    sdnStorageDir.mkdirs();
                    exportPdf.generatePdf(String.valueOf(selectedItem.getQuoId()));
                } else {
                    exportPdf.generatePdf(String.valueOf(selectedItem.getQuoId()));
                }

            }
        });

        // Repeats the share steps of the text row above for the icon.
        imgBtnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                storagePath = mContext.getExternalFilesDir(null) + "/" + mContext.getString(R.string.app_name) + "/" + selectedItem.getQuoHeader();
                sdnStorageDir = new File(storagePath);
                //create storage directories, if they don't exist
                if (!sdnStorageDir.isDirectory()) {
                    sdnStorageDir.mkdirs();
                    exportPdf.generatePdf(String.valueOf(selectedItem.getQuoId()));
                } else {
                    exportPdf.generatePdf(String.valueOf(selectedItem.getQuoId()));
                }

            }
        });

        // Export steps, which match share.
        linExpInv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                storagePath = mContext.getExternalFilesDir(null) + "/" + mContext.getString(R.string.app_name) + "/" + selectedItem.getQuoHeader();
                sdnStorageDir = new File(storagePath);
                //create storage directories, if they don't exist
                if (!sdnStorageDir.isDirectory()) {
                    sdnStorageDir.mkdirs();
                    exportPdf.generatePdf(String.valueOf(selectedItem.getQuoId()));
                } else {
                    exportPdf.generatePdf(String.valueOf(selectedItem.getQuoId()));
                }
            }
        });

        // Repeats the export steps of the text row above for the icon.
        imgBtnExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                storagePath = mContext.getExternalFilesDir(null) + "/" + mContext.getString(R.string.app_name) + "/" + selectedItem.getQuoHeader();
                sdnStorageDir = new File(storagePath);
                //create storage directories, if they don't exist
                if (!sdnStorageDir.isDirectory()) {
                    sdnStorageDir.mkdirs();
                    exportPdf.generatePdf(String.valueOf(selectedItem.getQuoId()));
                } else {
                    exportPdf.generatePdf(String.valueOf(selectedItem.getQuoId()));
                }
            }
        });


        return popup;

    }


    /**
     * Reads the quotation's stored row or rows into the stHisQuo fields, replaces the serial with
     * the company's next number, then builds the product list and uploads. Each row the cursor
     * returns starts its own upload.
     */
    private void quotationHistoryDetails(final String mQuotationHistoryId) {

        Cursor cQuotatiopnHistoryDetails = invoiceDb.getQuotationHistoryById(mQuotationHistoryId);
        // A null cursor means nothing happens and no request is sent.
        if (cQuotatiopnHistoryDetails != null) {
            while (cQuotatiopnHistoryDetails.moveToNext()) {

                stHisQuoComId = cQuotatiopnHistoryDetails.getString(cQuotatiopnHistoryDetails.getColumnIndex("com_id"));
                stHisQuoCliId = cQuotatiopnHistoryDetails.getString(cQuotatiopnHistoryDetails.getColumnIndex("cli_id"));
                stHisQuoHeader = cQuotatiopnHistoryDetails.getString(cQuotatiopnHistoryDetails.getColumnIndex("quo_header"));
                stHisQuoSrNumber = cQuotatiopnHistoryDetails.getString(cQuotatiopnHistoryDetails.getColumnIndex("quo_snum"));
                stHisQuoPOSONum = cQuotatiopnHistoryDetails.getString(cQuotatiopnHistoryDetails.getColumnIndex("quo_poso_num"));
                stHisQuoDate = cQuotatiopnHistoryDetails.getString(cQuotatiopnHistoryDetails.getColumnIndex("quo_date"));
                stHisQuoExpiresOn = cQuotatiopnHistoryDetails.getString(cQuotatiopnHistoryDetails.getColumnIndex("quo_payment_expires_on"));
                stHisQuoGst_1 = cQuotatiopnHistoryDetails.getString(cQuotatiopnHistoryDetails.getColumnIndex("quo_gst_1"));
                stHisQuoGst_2 = cQuotatiopnHistoryDetails.getString(cQuotatiopnHistoryDetails.getColumnIndex("quo_gst_2"));
                stHisQuoGst_3 = cQuotatiopnHistoryDetails.getString(cQuotatiopnHistoryDetails.getColumnIndex("quo_gst_3"));
                stHisQuoTGst_1 = cQuotatiopnHistoryDetails.getString(cQuotatiopnHistoryDetails.getColumnIndex("quo_tgst_1"));
                stHisQuoTGst_2 = cQuotatiopnHistoryDetails.getString(cQuotatiopnHistoryDetails.getColumnIndex("quo_tgst_2"));
                stHisQuoTGst_3 = cQuotatiopnHistoryDetails.getString(cQuotatiopnHistoryDetails.getColumnIndex("quo_tgst_3"));
                stHisQuoTotalAmnt = cQuotatiopnHistoryDetails.getString(cQuotatiopnHistoryDetails.getColumnIndex("quo_t_amount"));
                stHisQuoCurrency = cQuotatiopnHistoryDetails.getString(cQuotatiopnHistoryDetails.getColumnIndex("quo_currency"));
                stHisQuoNote = cQuotatiopnHistoryDetails.getString(cQuotatiopnHistoryDetails.getColumnIndex("quo_note"));


                SQLiteDatabase db = invoiceDb.getWritableDatabase();
                Cursor mCount = db.rawQuery("SELECT  * FROM quo_manage_history WHERE com_id = ?",
                        new String[]{String.valueOf(stHisQuoComId)});
                // The last row of the company's quotations, in the order the query returns them,
                // supplies the newest serial. An empty result makes the read below throw.
                mCount.moveToLast();

                // next serial number: last one of the company plus one
                stHisQuoSrNumber = String.valueOf(Long.parseLong(mCount.getString(mCount.getColumnIndex("quo_snum")).replaceAll("[^0-9]", "")) + 1);
                mCount.close();

                // The upload is started from inside the loop, after the fields for this row are
                // set.
                productDetails(mQuotationHistoryId, stHisQuoHeader);

            }
            // The cursor is closed only after every row has been handled.
            cQuotatiopnHistoryDetails.close();
        }

    }


    /**
     * Serialises the quotation's products into stHisQuoProdDetails and starts the upload. The
     * count covers the whole product table, so the upload is skipped only when that table is
     * empty.
     */
    private void productDetails(String quoId, String quoHeader) {

        SQLiteDatabase db = invoiceDb.getWritableDatabase();
        Cursor mCount = db.rawQuery("SELECT count(*) FROM quo_product_history ", null);
        mCount.moveToFirst();
        int count = mCount.getInt(0);
        mCount.close();

        if (count > 0) {

            // Reset so that an earlier duplicate's products are not appended to this one.
            stHisQuoProdDetails = "";
            List<QuoProductItem> mList = new ArrayList<>(invoiceDb.getAllQuotationProduct(quoId));
            for (int i = 0; i < mList.size(); i++) {
                // Each product becomes name,description,quantity,price| ; for example, two
                // products give "Pen,Blue,2,10|Pad,A4,1,5|".
                stHisQuoProdDetails = stHisQuoProdDetails + mList.get(i).getQuoProductName() + "," + mList.get(i).getQuoProductDescription() +
                        "," + mList.get(i).getQuoProductQyantity() + "," + mList.get(i).getQuoProductPrice() + "|";

            }
            // The list is passed along so the same products can be saved locally under the new id
            // once the server replies.
            newQuotationDetails(mList, quoHeader);
        }
    }

    /**
     * Posts the copied quotation to the server. On success it writes the returned record and the
     * products to the local database and opens ManageQuotation.
     */
    private void newQuotationDetails(final List<QuoProductItem> itemArrayList, final String stQuoEstHdr) {

        // Shown until either listener dismisses it.
        progressDialog.show();

        StringRequest postRequest = new StringRequest(Request.Method.POST, AppUrl.Base_Url + AppUrl.Api + AppUrl.New_Quotation_Api, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                // JSONParserVolley turns the response text into a JSONObject before the error flag
                // is read.
                JSONObject jsonObject = new JSONParserVolley(response).JSONParseVolley();

                try {

                    // Success is the string "false" in the error field; any other value takes the
                    // alert branch.
                    if (jsonObject.getString("error").equals("false")) // valid
                    {
                        String msg = jsonObject.getString("msg");

                        // The response uses inv_ keys for the quotation fields. Any missing key
                        // throws JSONException, and the rest of this branch is skipped.
                        stQuoId = jsonObject.getString("id");
                        stCompanyId = jsonObject.getString("comp_id");
                        stClientId = jsonObject.getString("cli_id");
                        stQuoSrNum = jsonObject.getString("inv_no");
                        stQuoPoSoNum = jsonObject.getString("inv_poso_no");
                        stQuoDate = jsonObject.getString("inv_date");
                        stQuoExpireson = jsonObject.getString("inv_payment_due");
                        stGst_1 = jsonObject.getString("inv_gst_1");
                        stGst_2 = jsonObject.getString("inv_gst_2");
                        stGst_3 = jsonObject.getString("inv_gst_3");
                        stTGst_1 = jsonObject.getString("inv_tgst_1");
                        stTGst_2 = jsonObject.getString("inv_tgst_2");
                        stTGst_3 = jsonObject.getString("inv_tgst_3");
                        stTotalAmount = jsonObject.getString("inv_t_amount");
                        stInvCurrency = jsonObject.getString("inv_currency");
                        stNote = jsonObject.getString("inv_note");

                        // The header comes from the local copy, not the response, and the id must
                        // parse as an int.
                        invoiceDb.addQuotationHistoryData(new QuoHistoryItem(Integer.parseInt(stQuoId), stCompanyId, stClientId, stQuoEstHdr,
                                stQuoSrNum, stQuoPoSoNum, stQuoDate, stQuoExpireson, stGst_1, stGst_2, stGst_3, stTGst_1, stTGst_2,
                                stTGst_3, stTotalAmount, stInvCurrency, stNote, "0"));
                        // Saves the products under the server-assigned id, then opens
                        // ManageQuotation.
                        getAllItemOfInvoiceSaveInDatabase(itemArrayList, stQuoId, stCompanyId);

                    } else {
                        String msg = jsonObject.getString("msg");
                        // Shows the server's message in a dialog that cannot be cancelled; Ok only
                        // closes it.
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setCancelable(false);

                        builder.setMessage(msg);
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.create().show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();//dismiss progress dialog
                // A network or HTTP failure shows the R.string.conn_data message.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setCancelable(false);
                builder.setMessage(R.string.conn_data);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.create().show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Volley calls this when it builds the request body, so the stHisQuo values
                // present at that moment are the ones sent.
                Map<String, String> params = new HashMap<>();
                params.put("comp_id", stHisQuoComId);
                params.put("cli_id", stHisQuoCliId);
                // Carries the incremented serial number, not the original one.
                params.put("inv_no", stHisQuoSrNumber);
                params.put("inv_poso_no", stHisQuoPOSONum);
                params.put("inv_date", stHisQuoDate);
                params.put("inv_payment_due", stHisQuoExpiresOn);
                params.put("inv_gst_1", stHisQuoGst_1);
                params.put("inv_gst_2", stHisQuoGst_2);
                params.put("inv_gst_3", stHisQuoGst_3);
                params.put("inv_tgst_1", stHisQuoTGst_1);
                params.put("inv_tgst_2", stHisQuoTGst_2);
                params.put("inv_tgst_3", stHisQuoTGst_3);
                params.put("inv_t_amount", stHisQuoTotalAmnt);
                params.put("inv_currency", stHisQuoCurrency);
                params.put("inv_note", stHisQuoNote);
                // Pipe-separated product list built in productDetails.
                params.put("prodDetails", stHisQuoProdDetails);

                return params;
            }

        };
        // Shared queue, so all requests from every adapter instance go through one Volley queue.
        RequestQueue requestQueue = getRequestQueue();
        requestQueue.add(postRequest);
    }

    /**
     * Static, so it outlives any single adapter or activity.
     */
    private static RequestQueue sRequestQueue;

    private RequestQueue getRequestQueue() {
        if (sRequestQueue == null) {
            // Built from the application context so that the queue does not hold on to an
            // Activity.
            sRequestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        }
        return sRequestQueue;
    }


    //Save all quotation products in local database
    private void getAllItemOfInvoiceSaveInDatabase(List<QuoProductItem> mQuotationProductArrayList, String mQuotationId, String mCompanyId) {

        // Recreates each product under the server-assigned quotation id and company id, keeping
        // name, description, quantity and price, with "0" as the last argument.
        for (QuoProductItem reminderItem : mQuotationProductArrayList) {
            invoiceDb.addQuotationProductData(new QuoProductItem(mQuotationId, mCompanyId, reminderItem.getQuoProductName(),
                    reminderItem.getQuoProductDescription(), reminderItem.getQuoProductQyantity(),
                    reminderItem.getQuoProductPrice(), "0"));
        }

        // Opened once all products are saved.
        mContext.startActivity(new Intent(mContext, ManageQuotation.class));
        activity.overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
    }

    /**
     * Returns the view's on-screen bounds, or null if the view is null or getLocationOnScreen
     * throws a NullPointerException.
     */
    public static Rect locateView(View v) {
        int[] loc_int = new int[2];
        if (v == null) return null;
        try {
            // getLocationOnScreen fills loc_int with x at index 0 and y at index 1, in screen
            // pixels.
            v.getLocationOnScreen(loc_int);
        } catch (NullPointerException npe) {
            return null;
        }
        Rect location = new Rect();
        location.left = loc_int[0];
        location.top = loc_int[1];
        // Right and bottom come from adding the view's width and height to the screen position.
        location.right = location.left + v.getWidth();
        location.bottom = location.top + v.getHeight();
        return location;
    }


    /**
     * Asks the server to delete the row with this id from the named table. After a success reply
     * it removes the local products and history row, then reopens ManageQuotation.
     */
    private void deleteDetails(final String selTable, final String id) {
        progressDialog.show();

        StringRequest postRequest = new StringRequest(Request.Method.POST, AppUrl.Base_Url + AppUrl.Api + AppUrl.Delete_Api, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                JSONObject jsonObject = new JSONParserVolley(response).JSONParseVolley();

                try {

                    // As in the duplicate reply, the string "false" means success.
                    if (jsonObject.getString("error").equals("false")) // valid
                    {
                        String msg = jsonObject.getString("msg");

                        // Products are removed before their quotation. id must parse as an int.
                        invoiceDb.deleteQuotationProductByQuotationId(Integer.parseInt(id));
                        invoiceDb.deleteQuotationHistory(Integer.parseInt(id));

                        // Opens ManageQuotation again so that the deleted quotation no longer
                        // appears.
                        mContext.startActivity(new Intent(mContext, ManageQuotation.class));
                        activity.overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);

                    } else {
                        String msg = jsonObject.getString("msg");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure only the dialog is closed, and the local data stays as it
                // was.
                progressDialog.dismiss();//dismiss progress dialog
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                // selTable chooses the server table; the popup passes "Quotation".
                params.put("selTable", selTable);
                params.put("id", id);

                return params;
            }

        };
        RequestQueue requestQueue = getRequestQueue();
        requestQueue.add(postRequest);
    }


    /**
     * Copies the quotation's products into the new-invoice preference store, sums quantity × price
     * into subtTPrice, then hands off to cQtoIDetails. The count covers the whole product table,
     * so the conversion stops only when that table is empty.
     */
    private void cQtoIprdDetails(String quoId) {

        // Reset so that a previous conversion's subtotal does not carry over.
        subtTPrice = 0.0;
        SQLiteDatabase db = invoiceDb.getWritableDatabase();
        Cursor mCount = db.rawQuery("SELECT count(*) FROM quo_product_history ", null);
        mCount.moveToFirst();
        int count = mCount.getInt(0);
        mCount.close();

        if (count > 0) {

            List<QuoProductItem> mList = new ArrayList<>(invoiceDb.getAllQuotationProduct(quoId));
            for (int i = 0; i < mList.size(); i++) {

                // Every product is added, including those with a blank quantity or price.
                newInvItemPreference.addInvoiceData(mContext, new NewInvItem(mList.get(i).getQuoProductName(),
                        mList.get(i).getQuoProductDescription(), mList.get(i).getQuoProductQyantity(),
                        mList.get(i).getQuoProductPrice()));

                // Blank quantities or prices are left out of the subtotal. Other characters are
                // stripped before parsing; for example, quantity "2" and price "$10.50" add 2 ×
                // 10.5 = 21.0.
                if (!mList.get(i).getQuoProductQyantity().isEmpty() && (!mList.get(i).getQuoProductPrice().isEmpty())) {
                    subtTPrice = subtTPrice + Double.parseDouble(mList.get(i).getQuoProductQyantity().replaceAll("[^.0-9]", "")) *
                            Double.parseDouble(mList.get(i).getQuoProductPrice().replaceAll("[^.0-9]", ""));
                }
            }

            // The subtotal just computed is passed on and is used to turn the tax amounts into
            // rates.
            cQtoIDetails(quoId, subtTPrice);

        }
    }

    /**
     * Writes PO/SO number, tax names and rates, currency and note into InvGstDetails for each
     * quotation row returned, sets the selected client, then opens NewInvoice.
     */
    private void cQtoIDetails(String quoId, Double stSubtTPrice) {    // fills the new invoice preferences from the quotation

        Cursor cQuotationDetails = invoiceDb.getQuotationHistoryById(quoId);
        if (cQuotationDetails != null) {
            while (cQuotationDetails.moveToNext()) {

                stHisQuoComId = cQuotationDetails.getString(cQuotationDetails.getColumnIndex("com_id"));
                stHisQuoCliId = cQuotationDetails.getString(cQuotationDetails.getColumnIndex("cli_id"));
                stHisQuoHeader = cQuotationDetails.getString(cQuotationDetails.getColumnIndex("quo_header"));
                stHisQuoSrNumber = cQuotationDetails.getString(cQuotationDetails.getColumnIndex("quo_snum"));
                stHisQuoPOSONum = cQuotationDetails.getString(cQuotationDetails.getColumnIndex("quo_poso_num"));
                stHisQuoDate = cQuotationDetails.getString(cQuotationDetails.getColumnIndex("quo_date"));
                stHisQuoExpiresOn = cQuotationDetails.getString(cQuotationDetails.getColumnIndex("quo_payment_expires_on"));
                stHisQuoGst_1 = cQuotationDetails.getString(cQuotationDetails.getColumnIndex("quo_gst_1"));
                stHisQuoGst_2 = cQuotationDetails.getString(cQuotationDetails.getColumnIndex("quo_gst_2"));
                stHisQuoGst_3 = cQuotationDetails.getString(cQuotationDetails.getColumnIndex("quo_gst_3"));
                stHisQuoTGst_1 = cQuotationDetails.getString(cQuotationDetails.getColumnIndex("quo_tgst_1"));
                stHisQuoTGst_2 = cQuotationDetails.getString(cQuotationDetails.getColumnIndex("quo_tgst_2"));
                stHisQuoTGst_3 = cQuotationDetails.getString(cQuotationDetails.getColumnIndex("quo_tgst_3"));
                stHisQuoTotalAmnt = cQuotationDetails.getString(cQuotationDetails.getColumnIndex("quo_t_amount"));
                stHisQuoCurrency = cQuotationDetails.getString(cQuotationDetails.getColumnIndex("quo_currency"));
                stHisQuoNote = cQuotationDetails.getString(cQuotationDetails.getColumnIndex("quo_note"));

                // Holds the rate derived for each tax in turn.
                Double getGst = 0.0;

                SharedPreferences.Editor invoiceGst = mContext.getSharedPreferences("InvGstDetails", Context.MODE_PRIVATE).edit();

                // Only non-empty values are written, so keys for blank fields stay absent from the
                // file that was cleared earlier.
                if (!stHisQuoPOSONum.isEmpty()) {
                    invoiceGst.putString("invPoSo", stHisQuoPOSONum);
                }

                if (!stHisQuoTGst_1.isEmpty()) {
                    // The rate is the tax amount as a percentage of the subtotal; for example, a
                    // tax total of 18 on a subtotal of 100 gives 18.0.
                    getGst = Double.parseDouble(stHisQuoTGst_1) * 100 / stSubtTPrice;
                    invoiceGst.putString("gstTax_1", stHisQuoGst_1);
                    invoiceGst.putString("gstTax_Value_1", String.valueOf(getGst));
                }

                if (!stHisQuoTGst_2.isEmpty()) {
                    // subtTPrice holds the same value as stSubtTPrice here, because
                    // cQtoIprdDetails passes that field in.
                    getGst = Double.parseDouble(stHisQuoTGst_2) * 100 / subtTPrice;
                    invoiceGst.putString("gstTax_2", stHisQuoGst_2);
                    invoiceGst.putString("gstTax_Value_2", String.valueOf(getGst));
                }

                if (!stHisQuoTGst_3.isEmpty()) {
                    getGst = Double.parseDouble(stHisQuoTGst_3) * 100 / subtTPrice;
                    invoiceGst.putString("gstTax_3", stHisQuoGst_3);
                    invoiceGst.putString("gstTax_Value_3", String.valueOf(getGst));
                }

                if (!stHisQuoCurrency.isEmpty()) {
                    invoiceGst.putString("invCurrency", stHisQuoCurrency);
                }

                if (!stHisQuoNote.isEmpty()) {
                    invoiceGst.putString("invNote", stHisQuoNote);
                }
                // commit saves the tax details before NewInvoice starts.
                invoiceGst.commit();

                SharedPreferences.Editor saveandcontinue = mContext.getSharedPreferences("SaveAndContinue", Context.MODE_PRIVATE).edit();
                saveandcontinue.clear();
                // Cleared again here with apply, so NewInvoice starts with no save-and-continue
                // data.
                saveandcontinue.apply();

                SharedPreferences.Editor selectedClient = mContext.getSharedPreferences("SelectedClient", Context.MODE_PRIVATE).edit();
                String clientName = "";
                // Looks up the client's name; the last row returned wins, and the name stays empty
                // if no row matches.
                Cursor c = invoiceDb.getSingleClientDetailsById(stHisQuoCliId);
                if (c != null) {
                    while (c.moveToNext()) {
                        clientName = c.getString(c.getColumnIndex("c_name"));
                    }
                    c.close();
                }
                // The client id is stored even when no name was found.
                selectedClient.putString("clientId", stHisQuoCliId);
                selectedClient.putString("clientName", clientName);
                selectedClient.commit();

                // Started once per quotation row returned, after both preference files are
                // written.
                mContext.startActivity(new Intent(mContext, NewInvoice.class));
                activity.overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);

            }
            // Closed after the launch, once every row has been handled.
            cQuotationDetails.close();
        }
    }

    /**
     * Rounds value to the given number of decimal places, half up, using Math.round on value ×
     * 10^places.
     */
    public static double round(double value, int places) {
        // A negative places value throws IllegalArgumentException.
        if (places < 0) throw new IllegalArgumentException();

        // For example, round(1.2367, 2) uses a factor of 100, so 123.67 rounds to 124 and the
        // result is 1.24.
        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }
}
