/*
 * Binds one document's payments into row_doc_line rows (date and method, amount). Taps and delete
 * presses go to the PaymentListener, which does the edit or delete.
 */
package payments;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvaza.invoice.R;

import java.util.List;

/**
 * The payments of a document: date and method, amount. Tapping a row edits it, the delete button
 * deletes it (both through the listener).
 */
public class PaymentAdapter extends RecyclerView.Adapter<PaymentAdapter.PaymentHolder> {

    private final Context context;
    /**
     * Kept as given; the owner updates it and notifies the adapter after an edit or delete.
     */
    private final List<PaymentRow> payments;
    private final PaymentListener listener;

    public PaymentAdapter(Context context, List<PaymentRow> payments, PaymentListener listener) {
        this.context = context;
        this.payments = payments;
        this.listener = listener;
    }

    @Override
    public PaymentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PaymentHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_doc_line, parent, false));
    }

    @Override
    public void onBindViewHolder(PaymentHolder holder, int position) {
        final PaymentRow payment = payments.get(position);
        // Date and method joined by two spaces, e.g. "2024-01-05  Cash".
        holder.title.setText(payment.date() + "  " + payment.method());
        // The amount is shown as stored, with no currency symbol.
        holder.value.setText(payment.amount());
        holder.itemView.setOnClickListener(v -> listener.onEditClicked(payment));
        // Only the payment's id goes to the listener; listeners are set again each bind because
        // holders are reused.
        holder.delete.setOnClickListener(v -> listener.onDeleteClicked(payment.id()));
    }

    @Override
    public int getItemCount() {
        return payments.size();
    }

    static class PaymentHolder extends RecyclerView.ViewHolder {
        final TextView title, value;
        final View delete;

        PaymentHolder(View view) {
            super(view);
            title = view.findViewById(R.id.row_title);
            value = view.findViewById(R.id.row_value);
            delete = view.findViewById(R.id.row_delete);
        }
    }
}
