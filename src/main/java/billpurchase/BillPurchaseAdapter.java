/*
 * Shows purchase bills in a RecyclerView, mixing in ad rows marked by the id "ads", and opens a
 * bill's view or edit screen from its row. Two lists are kept: bills is what the rows show and
 * allBills is what every search scans. The filter replaces bills with its matches and calls
 * notifyDataSetChanged, while allBills is never changed here. Both screens receive the same two
 * extras.
 */
package billpurchase;

import android.content.Context;
import android.content.Intent;
import android.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.talvaza.invoice.R;
import com.talvaza.invoice.purchase.billpurmgmt.activity.NUBillPurchase;
import com.talvaza.invoice.purchase.billpurmgmt.activity.VBillPurchase;

import java.util.ArrayList;
import java.util.List;

import bill.BillDueItem;
import util.AppUtils;

/**
 * The purchase bill list. Tapping a bill opens it (VBillPurchase); its menu edits it
 * (NUBillPurchase). An "ads" item is an ad row. The search matches vendor, number, date and total.
 */
public class BillPurchaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    private static final int TYPE_AD = 0;
    private static final int TYPE_BILL = 1;

    private Context mContext;
    /**
     * Rows on screen; starts as the caller's list and is swapped for each filter result.
     */
    private List<BillDueItem> bills;
    /**
     * Search source; filtering always starts from it, so clearing the query brings every bill
     * back.
     */
    private List<BillDueItem> allBills;

    public BillPurchaseAdapter(Context mContext, List<BillDueItem> bills, List<BillDueItem> allBills) {
        this.mContext = mContext;
        this.bills = bills;
        this.allBills = allBills;
    }

    @Override
    public int getItemCount() {
        return bills.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Row kind is chosen from the id alone: an id of "ads" gives an ad row, anything else a
        // bill row, a null id included.
        return "ads".equals(bills.get(position).getId()) ? TYPE_AD : TYPE_BILL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_AD) {
            return new AdHolder(inflater.inflate(R.layout.ad_list_item, parent, false));
        }
        return new BillHolder(inflater.inflate(R.layout.purchase_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A new ad request is built each time the row is bound, so scrolling an ad row back into
        // view loads it again.
        if (holder instanceof AdHolder) {
            ((AdHolder) holder).adView.loadAd(new AdRequest.Builder().build());
            return;
        }
        final BillDueItem bill = bills.get(position);
        BillHolder row = (BillHolder) holder;
        String symbol = AppUtils.currencySymbol(bill.getCurrency());
        row.number.setText(bill.getHeader() + " " + bill.getNumber());
        row.vendor.setText(bill.getVendorName());
        row.date.setText(bill.getDate());
        // Built as symbol, total, the amount-due label, symbol and amount; with symbol "$", total
        // "120" and amount "45" the row reads "$ 120  ", the label text, then " $ 45".
        row.total.setText(symbol + " " + bill.getTotal() + "  " + mContext.getString(R.string.pro_amount_due) + " " + symbol + " " + bill.getAmount());
        row.itemView.setOnClickListener(v -> open(VBillPurchase.class, bill));
        row.menu.setOnClickListener(v -> {
            PopupMenu popup = new PopupMenu(mContext, row.menu);
            // The menu has one entry, so the click handler below does not check which item was
            // chosen.
            popup.getMenu().add(0, 1, 0, R.string.pro_action_edit);
            popup.setOnMenuItemClickListener(item -> {
                open(NUBillPurchase.class, bill);
                return true;
            });
            popup.show();
        });
    }

    private void open(Class<?> screen, BillDueItem bill) {
        Intent intent = new Intent(mContext, screen);
        // The bill id and its header are the only extras, for both the view and the edit screen.
        intent.putExtra("bpId", bill.getId());
        intent.putExtra("bpHeader", bill.getHeader());
        mContext.startActivity(intent);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String query = charSequence.toString().toLowerCase();
                List<BillDueItem> found = new ArrayList<>();
                for (BillDueItem bill : allBills) {
                    // An empty query keeps every entry, ad rows included; any other query drops ad
                    // rows and keeps a bill when vendor, number, date or total contains it,
                    // ignoring case. For example, query "ac" matches vendor "Acme".
                    if (query.isEmpty() || (!"ads".equals(bill.getId()) && (contains(bill.getVendorName(), query)
                            || contains(bill.getNumber(), query) || contains(bill.getDate(), query)
                            || contains(bill.getTotal(), query)))) {
                        found.add(bill);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence charSequence, FilterResults results) {
                // Replaces the shown list with the filter's new list; allBills is left as it was.
                bills = (List<BillDueItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    private static boolean contains(String value, String query) {
        // Null fields never match; both sides are lowercased, the query already in
        // performFiltering.
        return value != null && value.toLowerCase().contains(query);
    }

    static class AdHolder extends RecyclerView.ViewHolder {
        AdView adView;

        AdHolder(View view) {
            super(view);
            adView = view.findViewById(R.id.adView);
        }
    }

    static class BillHolder extends RecyclerView.ViewHolder {
        TextView number, vendor, date, total, menu;

        BillHolder(View view) {
            super(view);
            number = view.findViewById(R.id.doc_number);
            vendor = view.findViewById(R.id.doc_vendor);
            date = view.findViewById(R.id.doc_date);
            total = view.findViewById(R.id.doc_total);
            menu = view.findViewById(R.id.doc_menu);
        }
    }
}
