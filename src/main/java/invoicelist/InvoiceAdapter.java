package invoicelist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.talvaza.invoice.R;

import invoices.Invoice;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InvoiceAdapter extends RecyclerView.Adapter<InvoiceAdapter.MyViewHolder> implements Filterable {
    private List<Invoice> invoiceList;
    private List<Invoice> mArrayList;
    private Context mContext;

    public InvoiceAdapter(Context mContext, List<Invoice> invoiceList, List<Invoice> mArrayList) {
        this.mContext = mContext;
        this.invoiceList = invoiceList;
        this.mArrayList = mArrayList;
    }

    @Override
    public int getItemCount() {
        return invoiceList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.invoice_list_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Invoice rowItem = invoiceList.get(position);

        // the currency symbol is the part in parentheses
        String invCurrency = "";
        if (rowItem.getCurrency() != null) {
            Matcher matcher = Pattern.compile("\\(.*?\\)").matcher(rowItem.getCurrency());
            if (matcher.find()) {
                invCurrency = String.valueOf(matcher.group().subSequence(1, matcher.group().length() - 1));
            }
        }
        holder.invNumber.setText(mContext.getString(R.string.inv_row_number, rowItem.getNumber()));
        holder.invClient.setText(rowItem.getClientName());
        holder.invDate.setText(mContext.getString(R.string.inv_row_date, rowItem.getDate()));
        holder.invTotal.setText(mContext.getString(R.string.inv_row_total, invCurrency, rowItem.getTotal()));
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                String charString = charSequence.toString().toLowerCase();
                if (charString.isEmpty()) {
                    invoiceList = mArrayList;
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

                    invoiceList = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = invoiceList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

                invoiceList = (List<Invoice>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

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
