/*
 * Binds khata lines into cards in one of two modes, chosen by whether a listener was given. With a
 * listener, each card shows quantity x price and their product as the amount, and taps go to the
 * listener. Without one, it shows the entry's own amount and a payin or payout label. In both
 * modes dates are converted from yyyy-MM-dd to dd MMM yyyy.
 */
package khata;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvaza.invoice.R;

import java.util.List;

import r6.KhataListener;
import util.AppUtils;

/**
 * The lines of a khata. With a listener the lines are udhar khata lines (item, quantity x price,
 * amount, date) and a tap on a card asks the listener for its options; without one they are khata
 * book lines (what, date, amount, "payin"/"payout").
 */
public class KhataAdapter extends RecyclerView.Adapter<KhataAdapter.EntryHolder> {

    private final Context context;
    private final List<KhataEntry> entries;
    /**
     * Null selects the khata book mode; the field is final, so the mode cannot change once the
     * adapter exists.
     */
    private final KhataListener listener;

    public KhataAdapter(Context context, List<KhataEntry> entries) {
        this(context, entries, null);
    }

    public KhataAdapter(Context context, List<KhataEntry> entries, KhataListener listener) {
        this.context = context;
        this.entries = entries;
        this.listener = listener;
    }

    @Override
    public EntryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EntryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_khata_entry, parent, false));
    }

    @Override
    public void onBindViewHolder(EntryHolder holder, int position) {
        final KhataEntry entry = entries.get(position);
        holder.title.setText(entry.getDescription());
        holder.date.setText(AppUtils.convertDateFormat("yyyy-MM-dd", "dd MMM yyyy", entry.getDate()));
        if (listener != null) {
            holder.detail.setText(entry.getQuantity() + " x " + entry.getPrice());
            // The amount is computed, not stored: quantity "3" and price "40" show 120, formatted
            // by AppUtils.
            holder.amount.setText(AppUtils.formatAmount(number(entry.getQuantity()) * number(entry.getPrice())));
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onEntryOptions(entry, holder.card);
                }
            });
        } else {
            // Any type other than "payin", "" included, shows the payout label.
            holder.detail.setText(entry.getType().equals("payin") ? R.string.kb_payin : R.string.kb_payout);
            holder.amount.setText(AppUtils.formatAmount(number(entry.getAmount())));
        }
    }

    private static double number(String text) {
        // Null reads as 0, as do text with no digits and unparseable text such as "1.2.3"; signs
        // and commas are dropped, so "-1,200" reads as 1200.
        String digits = text == null ? "" : text.replaceAll("[^.0-9]", "");
        try {
            return digits.isEmpty() ? 0 : Double.parseDouble(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    static class EntryHolder extends RecyclerView.ViewHolder {
        final CardView card;
        final TextView title, detail, amount, date;

        EntryHolder(View view) {
            super(view);
            // The cast needs row_khata_entry to have a CardView as its root; udhar taps are
            // attached to that card.
            card = (CardView) view;
            title = view.findViewById(R.id.kh_title);
            detail = view.findViewById(R.id.kh_detail);
            amount = view.findViewById(R.id.kh_amount);
            date = view.findViewById(R.id.kh_date);
        }
    }
}
