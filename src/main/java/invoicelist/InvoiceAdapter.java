/*
 * Lists invoices and filters them by a search text; any row whose id is "ads" is shown as an ad
 * instead. invoiceList is what is shown and mArrayList the full list: the filter always searches
 * mArrayList and replaces invoiceList with the result. Rows open the invoice only when the adapter
 * was built with an AttachmentHelper.
 */
package invoicelist;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.talvaza.invoice.R;

import attachment.AttachmentHelper;
import com.talvaza.invoice.sales.invoice.activity.VInvoice;
import invoices.Invoice;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InvoiceAdapter extends RecyclerView.Adapter<InvoiceAdapter.MyViewHolder> implements Filterable {
    /**
     * The shown rows; publishResults replaces this list rather than editing it, so after a search
     * it is no longer the list the caller passed in.
     */
    private List<Invoice> invoiceList;
    /**
     * The full list every search starts from; an empty query shows this very list.
     */
    private List<Invoice> mArrayList;
    private Context mContext;
    private AttachmentHelper attachmentHelper;

    private static final int TYPE_INVOICE = 0;
    private static final int TYPE_AD = 1;

    public InvoiceAdapter(Context mContext, List<Invoice> invoiceList, List<Invoice> mArrayList) {
        this.mContext = mContext;
        this.invoiceList = invoiceList;
        this.mArrayList = mArrayList;
    }

    /**
     * The invoice screen's list: its rows open the invoice (VInvoice) when tapped. attachmentHelper
     * is the screen's handler of activity results.
     */
    public InvoiceAdapter(Context mContext, List<Invoice> invoiceList, List<Invoice> mArrayList, AttachmentHelper attachmentHelper) {
        this(mContext, invoiceList, mArrayList);
        this.attachmentHelper = attachmentHelper;
    }

    /** An Invoice("ads") placeholder is an ad row. */
    @Override
    public int getItemViewType(int position) {
        // The id alone decides the row kind, both here and in onBindViewHolder.
        return "ads".equals(invoiceList.get(position).getId()) ? TYPE_AD : TYPE_INVOICE;
    }

    @Override
    public int getItemCount() {
        return invoiceList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_AD) {
            return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_list_item, parent, false));
        }
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.invoice_list_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Invoice rowItem = invoiceList.get(position);
        // Ad rows are not bound: their layout is the ad item, not the invoice fields.
        if (getItemViewType(position) == TYPE_AD) {
            return;
        }

        // the currency symbol is the part in parentheses
        String invCurrency = "";
        if (rowItem.getCurrency() != null) {
            // Takes the first parenthesized part, matched lazily, and drops the parentheses: "US
            // Dollar ($)" gives "$". No parentheses, or a null currency, leaves the symbol empty.
            Matcher matcher = Pattern.compile("\\(.*?\\)").matcher(rowItem.getCurrency());
            if (matcher.find()) {
                invCurrency = String.valueOf(matcher.group().subSequence(1, matcher.group().length() - 1));
            }
        }
        holder.invNumber.setText(mContext.getString(R.string.inv_row_number, rowItem.getNumber()));
        holder.invClient.setText(rowItem.getClientName());
        holder.invDate.setText(mContext.getString(R.string.inv_row_date, rowItem.getDate()));
        holder.invTotal.setText(mContext.getString(R.string.inv_row_total, invCurrency, rowItem.getTotal()));

        // Only the four-argument constructor sets attachmentHelper, so lists built with three
        // arguments have rows that do nothing on tap.
        if (attachmentHelper != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is stored in the PrefViewInvoice preferences as well as sent in the
                    // intent; apply() writes it to disk asynchronously.
                    mContext.getSharedPreferences("PrefViewInvoice", Context.MODE_PRIVATE).edit()
                            .putString("invoiceId", rowItem.getId()).apply();
                    Intent intent = new Intent(mContext, VInvoice.class);
                    intent.putExtra("invId", rowItem.getId());
                    intent.putExtra("invHeader", rowItem.getHeader());
                    mContext.startActivity(intent);
                }
            });
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                // Runs off the main thread. The query is lower-cased once and each field is
                // lower-cased in contains, so "inv-0" matches the number "INV-012"; a row is kept
                // if any of client name, number, date or total holds the query.
                String charString = charSequence.toString().toLowerCase();
                List<Invoice> result;
                if (charString.isEmpty()) {
                    result = mArrayList;
                } else {
                    ArrayList<Invoice> filteredList = new ArrayList<>();

                    for (Invoice invoice : mArrayList) {
                        if (contains(invoice.getClientName(), charString) ||
                                contains(invoice.getNumber(), charString) ||
                                contains(invoice.getDate(), charString) ||
                                contains(invoice.getTotal(), charString)) {

                            filteredList.add(invoice);
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

                // Runs on the main thread; the cast holds because performFiltering only ever
                // stores a List<Invoice>.
                invoiceList = (List<Invoice>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * A null field never matches, so invoices missing a field are still searched on the others.
     */
    private static boolean contains(String value, String lowerCaseQuery) {
        return value != null && value.toLowerCase().contains(lowerCaseQuery);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView invNumber, invClient, invDate, invTotal;

        public MyViewHolder(View view) {
            super(view);
            invNumber = (TextView) view.findViewById(R.id.inv_number);
            invClient = (TextView) view.findViewById(R.id.inv_client);
            invDate = (TextView) view.findViewById(R.id.inv_date);
            invTotal = (TextView) view.findViewById(R.id.inv_total);
        }
    }
}
