/*
 * Lists khata book parties with formatted balances and filters them by name. parties keeps the
 * full list and shown is what the list draws. Each filter pass builds a new list from parties and
 * swaps it into shown before redrawing. Tapping a row starts DKhataBook with the party's id and
 * name as extras.
 */
package khata;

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
import com.talvaza.invoice.khatabook.activity.DKhataBook;

import java.util.ArrayList;
import java.util.List;

import util.AppUtils;

/**
 * The parties of the khata book with their balances. The filter keeps the parties whose name
 * contains the text (any case); a tap opens the party's account (DKhataBook with cliId, cliName).
 */
public class KhataBookAdapter extends RecyclerView.Adapter<KhataBookAdapter.PartyHolder> implements Filterable {

    private final Context context;
    private final List<KhataBook> parties;
    /**
     * Starts as the very same list as parties; after any filter it is a separate list, so later
     * changes to parties show only after filtering again.
     */
    private List<KhataBook> shown;

    public KhataBookAdapter(Context context, List<KhataBook> parties) {
        this.context = context;
        this.parties = parties;
        this.shown = parties;
    }

    @Override
    public PartyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PartyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_khata_book, parent, false));
    }

    @Override
    public void onBindViewHolder(PartyHolder holder, int position) {
        // Positions index shown, not parties, so a bound row is the filtered party at that place.
        final KhataBook party = shown.get(position);
        holder.name.setText(party.getName());
        holder.balance.setText(AppUtils.formatAmount(party.getBalance()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DKhataBook.class);
                intent.putExtra("cliId", party.getClientId());
                intent.putExtra("cliName", party.getName());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                // Null or blank text becomes "", which every name contains, so clearing the search
                // brings back all parties.
                String query = text == null ? "" : text.toString().trim().toLowerCase();
                List<KhataBook> found = new ArrayList<>();
                for (KhataBook party : parties) {
                    // Each search starts from the full list, so widening the text brings parties
                    // back; String.valueOf turns a null name into "null" and does not throw.
                    if (String.valueOf(party.getName()).toLowerCase().contains(query)) {
                        found.add(party);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence text, FilterResults results) {
                // Filter runs performFiltering off the main thread and this method on it, so shown
                // is replaced only on the thread where the adapter reads it.
                shown = (List<KhataBook>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    static class PartyHolder extends RecyclerView.ViewHolder {
        final TextView name, balance;

        PartyHolder(View view) {
            super(view);
            name = view.findViewById(R.id.kb_name);
            balance = view.findViewById(R.id.kb_balance);
        }
    }
}
