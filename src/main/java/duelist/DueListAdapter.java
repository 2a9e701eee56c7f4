/*
 * Lists documents with money still due and opens the matching detail screen when a row is tapped.
 * Each bind reads one BillDueItem and fills in its number, party and date. It also builds one line
 * for the total and the amount due, using the currency symbol from AppUtils, and hides the row's
 * menu. The type given at construction picks the screen and the extra names for every row.
 */
package duelist;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.purchase.billpurmgmt.activity.VBillPurchase;
import com.talvaza.invoice.sales.invoice.activity.VInvoice;

import java.util.List;

import bill.BillDueItem;
import util.AppUtils;

/**
 * Documents with an amount still due: number, party, date, total and amount due. type "INV" lists
 * invoices, "BP" bills; tapping a row opens the document (VInvoice or VBillPurchase).
 */
public class DueListAdapter extends RecyclerView.Adapter<DueListAdapter.DueHolder> {

    private final Context context;
    private final List<BillDueItem> documents;
    /**
     * Compared with "BP" on each tap, so it must not be null; any other value, not only "INV",
     * opens invoices.
     */
    private final String type;

    public DueListAdapter(Context context, List<BillDueItem> documents, String type) {
        this.context = context;
        this.documents = documents;
        this.type = type;
    }

    @Override
    public DueHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DueHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.purchase_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(DueHolder holder, int position) {
        final BillDueItem document = documents.get(position);
        // One symbol serves both amounts, so the total and the amount due are shown in the
        // document's own currency.
        String symbol = AppUtils.currencySymbol(document.getCurrency());
        holder.number.setText(document.getHeader() + " " + document.getNumber());
        holder.party.setText(document.getVendorName());
        holder.date.setText(document.getDate());
        // With symbol "$", total "100" and amount "40", this reads "$ 100  <amount-due label> $
        // 40", with two spaces before the label.
        holder.total.setText(symbol + " " + document.getTotal() + "  " + context.getString(R.string.pro_amount_due) + " " + symbol + " " + document.getAmount());
        // The shared list layout has a menu view that this list does not use.
        holder.menu.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(v -> {
            Intent intent;
            if (type.equals("BP")) {
                intent = new Intent(context, VBillPurchase.class);
                // The two screens get different extra names for the same id and header:
                // "bpId"/"bpHeader" here, "invId"/"invHeader" below.
                intent.putExtra("bpId", document.getId());
                intent.putExtra("bpHeader", document.getHeader());
            } else {
                intent = new Intent(context, VInvoice.class);
                intent.putExtra("invId", document.getId());
                intent.putExtra("invHeader", document.getHeader());
            }
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    static class DueHolder extends RecyclerView.ViewHolder {
        final TextView number, party, date, total, menu;

        DueHolder(View view) {
            super(view);
            number = view.findViewById(R.id.doc_number);
            party = view.findViewById(R.id.doc_vendor);
            date = view.findViewById(R.id.doc_date);
            total = view.findViewById(R.id.doc_total);
            menu = view.findViewById(R.id.doc_menu);
        }
    }
}
