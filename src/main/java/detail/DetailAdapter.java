package detail;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvaza.invoice.R;

import java.util.List;

/**
 * Label/value lines. View type 1 marks a line that takes the whole width of a two-column grid: a
 * value longer than 30 characters.
 */
public class DetailAdapter extends RecyclerView.Adapter<DetailAdapter.DetailHolder> {

    private final List<DetailItem> details;
    private final String style;

    public DetailAdapter(List<DetailItem> details, String style) {
        this.details = details;
        this.style = style;
    }

    @Override
    public int getItemViewType(int position) {
        String value = details.get(position).getValue();
        return value != null && value.length() > 30 ? 1 : 0;
    }

    @Override
    public DetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DetailHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_doc_line, parent, false));
    }

    @Override
    public void onBindViewHolder(DetailHolder holder, int position) {
        DetailItem detail = details.get(position);
        holder.title.setText(detail.getLabel());
        holder.value.setText(detail.getValue());
        holder.delete.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return details.size();
    }

    static class DetailHolder extends RecyclerView.ViewHolder {
        final TextView title, value;
        final View delete;

        DetailHolder(View view) {
            super(view);
            title = view.findViewById(R.id.row_title);
            value = view.findViewById(R.id.row_value);
            delete = view.findViewById(R.id.row_delete);
        }
    }
}
