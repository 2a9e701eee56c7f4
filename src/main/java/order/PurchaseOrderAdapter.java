/*
 * Shows purchase orders and ad rows in one RecyclerView and searches them. The item's id picks the
 * view type ("ads" gives an ad row), and each order row starts other screens by Intent. getFilter
 * reads the full list and replaces the shown list with its matches.
 */
package order;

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
import com.talvaza.invoice.purchase.posomgmt.activity.NUPOrder;
import com.talvaza.invoice.purchase.posomgmt.activity.VPOrder;

import java.util.ArrayList;
import java.util.List;

import util.AppUtils;

/**
 * The purchase order list. Tapping an order opens it (VPOrder); its menu edits it (NUPOrder) or
 * makes a bill from it (NUBillPurchase with "poId"). An "ads" item is an ad row. The search matches
 * vendor, number, date and total.
 */
public class PurchaseOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    private static final int TYPE_AD = 0;
    private static final int TYPE_ORDER = 1;

    private Context mContext;
    /**
     * The list on screen; the filter replaces it with a new list, so after a search it is no
     * longer the list passed in.
     */
    private List<PurchaseOrder> orders;
    /**
     * The full list the filter always searches, so clearing the query brings every row back.
     */
    private List<PurchaseOrder> allOrders;

    public PurchaseOrderAdapter(Context mContext, List<PurchaseOrder> orders, List<PurchaseOrder> allOrders) {
        this.mContext = mContext;
        this.orders = orders;
        this.allOrders = allOrders;
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Compares the id with "ads" from the constant's side, so a null id counts as an order,
        // not an ad.
        return "ads".equals(orders.get(position).getId()) ? TYPE_AD : TYPE_ORDER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_AD) {
            return new AdHolder(inflater.inflate(R.layout.ad_list_item, parent, false));
        }
        return new OrderHolder(inflater.inflate(R.layout.purchase_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AdHolder) {
            ((AdHolder) holder).adView.loadAd(new AdRequest.Builder().build());
            return;
        }
        final PurchaseOrder order = orders.get(position);
        OrderHolder row = (OrderHolder) holder;
        // The number text is the header, a space, then the number built from number, date, prefix,
        // separator and suffix by AppUtils.
        row.number.setText(order.getHeader() + " " + AppUtils.formatDocumentNumber(order.getNumber(), order.getDate(),
                order.getPrefix(), order.getSeparator(), order.getSuffix()));
        row.vendor.setText(order.getVendorName());
        row.date.setText(order.getDate());
        row.total.setText(AppUtils.currencySymbol(order.getCurrency()) + " " + order.getTotal());
        // Click listeners are set again on every bind because holders are reused for other orders.
        row.itemView.setOnClickListener(v -> open(VPOrder.class, order));
        row.menu.setOnClickListener(v -> {
            PopupMenu popup = new PopupMenu(mContext, row.menu);
            popup.getMenu().add(0, 1, 0, R.string.pro_action_edit);
            popup.getMenu().add(0, 2, 1, R.string.pro_po_to_bill);
            popup.setOnMenuItemClickListener(item -> {
                // Item 1 is edit; any other item (only 2 is added) makes a bill, which passes only
                // poId, while open also passes poHeader.
                if (item.getItemId() == 1) {
                    open(NUPOrder.class, order);
                } else {
                    Intent intent = new Intent(mContext, NUBillPurchase.class);
                    intent.putExtra("poId", order.getId());
                    mContext.startActivity(intent);
                }
                return true;
            });
            popup.show();
        });
    }

    private void open(Class<?> screen, PurchaseOrder order) {
        Intent intent = new Intent(mContext, screen);
        intent.putExtra("poId", order.getId());
        intent.putExtra("poHeader", order.getHeader());
        mContext.startActivity(intent);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // The query is lowercased here and each value in contains, so "ACME" matches
                // vendor "Acme".
                String query = charSequence.toString().toLowerCase();
                List<PurchaseOrder> found = new ArrayList<>();
                for (PurchaseOrder order : allOrders) {
                    // An empty query keeps every item, ads included. Otherwise ads are dropped and
                    // an order stays if any of vendor, number, date or total contains the query,
                    // e.g. "2023" can match by date or total.
                    if (query.isEmpty() || (!"ads".equals(order.getId()) && (contains(order.getVendorName(), query)
                            || contains(order.getNumber(), query) || contains(order.getDate(), query)
                            || contains(order.getTotal(), query)))) {
                        found.add(order);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence charSequence, FilterResults results) {
                // Swaps in the matches and redraws the whole list.
                orders = (List<PurchaseOrder>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    private static boolean contains(String value, String query) {
        // Null values never match, so orders missing a field are skipped, not a crash.
        return value != null && value.toLowerCase().contains(query);
    }

    static class AdHolder extends RecyclerView.ViewHolder {
        AdView adView;

        AdHolder(View view) {
            super(view);
            adView = view.findViewById(R.id.adView);
        }
    }

    static class OrderHolder extends RecyclerView.ViewHolder {
        TextView number, vendor, date, total, menu;

        OrderHolder(View view) {
            super(view);
            number = view.findViewById(R.id.doc_number);
            vendor = view.findViewById(R.id.doc_vendor);
            date = view.findViewById(R.id.doc_date);
            total = view.findViewById(R.id.doc_total);
            menu = view.findViewById(R.id.doc_menu);
        }
    }
}
