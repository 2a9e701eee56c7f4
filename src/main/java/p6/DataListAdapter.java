/*
 * Binds DataItem rows into trash_data_item views in a RecyclerView, one row per item, with each
 * text set as given.
 */
package p6;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvaza.invoice.R;

import java.util.List;

/**
 * The trash list: one trash_data_item row per DataItem.
 */
public class DataListAdapter extends RecyclerView.Adapter<DataListAdapter.ViewHolder> {

    private final Context context;
    /**
     * Kept as given, not copied; the owner must notify the adapter after changing it.
     */
    private final List<DataItem> items;

    public DataListAdapter(Context context, List<DataItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the constructor's context and attaches to parent only for layout params;
        // RecyclerView adds the view itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.trash_data_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Every field is set on every bind, so a reused holder shows no text from its previous
        // item.
        DataItem item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.number.setText(item.getNumber());
        holder.date.setText(item.getDate());
        holder.amount.setText(item.getAmount());
        holder.type.setText(item.getType());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title, number, date, amount, type;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.trash_title);
            number = view.findViewById(R.id.trash_number);
            date = view.findViewById(R.id.trash_date);
            amount = view.findViewById(R.id.trash_amount);
            type = view.findViewById(R.id.trash_type);
        }
    }
}
