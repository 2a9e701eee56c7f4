/*
 * Binds a company's payments, each tied to its invoice or bill, into payment_list_item rows. Row
 * taps and delete presses go to the PaymentActionListener; the adapter itself changes no data.
 */
package paymentlist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvaza.invoice.R;

import java.util.List;

import util.AppUtils;

/**
 * A company's payments: document and party, payment date and method, amount. Tapping a row edits
 * the payment, the delete button deletes it (both through the listener).
 */
public class PaymentListAdapter extends RecyclerView.Adapter<PaymentListAdapter.PaymentHolder> {

    private final Context context;
    /**
     * Kept as given; after a delete the owner must update it and notify the adapter.
     */
    private final List<PaymentItem> payments;
    private final PaymentActionListener listener;

    public PaymentListAdapter(Context context, List<PaymentItem> payments, PaymentActionListener listener) {
        this.context = context;
        this.payments = payments;
        this.listener = listener;
    }

    @Override
    public PaymentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PaymentHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(PaymentHolder holder, int position) {
        final PaymentItem payment = payments.get(position);
        // The number is already formatted in PaymentItem, so it is only joined to the header with
        // a space.
        holder.number.setText(payment.getHeader() + " " + payment.getNumber());
        holder.party.setText(payment.getCvName());
        // Shows the payment's own date, not the document's, then the method after two spaces.
        holder.date.setText(payment.getPaymentDate() + "  " + payment.getPaymentMethod());
        holder.amount.setText(AppUtils.currencySymbol(payment.getCurrency()) + " " + payment.getPaymentAmount());
        // The tap passes the whole item, so the listener has document and payment together without
        // another lookup.
        holder.itemView.setOnClickListener(v -> listener.onPaymentClick(payment));
        // Delete passes only the payment's id, not the document's id.
        holder.delete.setOnClickListener(v -> listener.onDeleteClick(payment.getPaymentId()));
    }

    @Override
    public int getItemCount() {
        return payments.size();
    }

    static class PaymentHolder extends RecyclerView.ViewHolder {
        final TextView number, party, date, amount;
        final View delete;

        PaymentHolder(View view) {
            super(view);
            number = view.findViewById(R.id.doc_number);
            party = view.findViewById(R.id.doc_vendor);
            date = view.findViewById(R.id.doc_date);
            amount = view.findViewById(R.id.doc_total);
            delete = view.findViewById(R.id.row_delete);
        }
    }
}
