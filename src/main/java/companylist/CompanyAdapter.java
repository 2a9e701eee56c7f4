/*
 * Renders a company list that may contain ad slots, and marks the company whose id matches
 * companyId in the SelectedCompany preferences. A row tap writes the selection and redraws every
 * row so the mark moves. Edit starts NUCompany with the id in the "cId" extra, and Clear data
 * passes the id to CompanyCallback.clearLocalData. The selection is read from preferences on each
 * bind rather than kept in the adapter, so a change made elsewhere shows on the next redraw.
 */
package companylist;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.master.company.activity.NUCompany;

import callbacks.CompanyCallback;
import company.CompanyItem;

import java.util.List;

/**
 * The company list. Tapping a row selects that company for the other screens (prefs
 * SelectedCompany: companyId, position, companyName); its "Edit" opens the company form and its
 * "Clear data" hands the company to the callback. An "ads" item is an ad row.
 */
public class CompanyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type ids: an item whose id is "ads" gets the ad layout, and every other item gets the
     * company row.
     */
    private static final int TYPE_COMPANY = 0;
    private static final int TYPE_AD = 1;

    private final Context context;
    private final List<CompanyItem> companies;
    private final CompanyCallback callback;

    public CompanyAdapter(Context context, List<CompanyItem> companies, CompanyCallback callback) {
        this.context = context;
        this.companies = companies;
        this.callback = callback;
    }

    @Override
    public int getItemViewType(int position) {
        // The constant comes first, so a null id gives TYPE_COMPANY instead of throwing here.
        return "ads".equals(companies.get(position).getId()) ? TYPE_AD : TYPE_COMPANY;
    }

    @Override
    public int getItemCount() {
        return companies.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_AD) {
            // Ad rows have no fields to bind, so an anonymous holder over the inflated layout is
            // enough, and onBindViewHolder returns early for it.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.ad_list_item, parent, false)) {
            };
        }
        return new CompanyHolder(inflater.inflate(R.layout.company_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof CompanyHolder)) {
            return;
        }
        final CompanyItem item = companies.get(position);
        final CompanyHolder row = (CompanyHolder) holder;
        SharedPreferences selected = context.getSharedPreferences("SelectedCompany", Context.MODE_PRIVATE);
        row.name.setText(item.getName());
        // Only the row whose id equals the stored companyId shows the mark; with nothing stored
        // the default is "", so no row with a non-empty id is marked.
        row.selected.setVisibility(item.getId().equals(selected.getString("companyId", "")) ? View.VISIBLE : View.GONE);

        row.itemView.setOnClickListener(v -> {
            // The stored position is the holder's adapter position read at tap time, not the
            // position it was bound with, and it is saved as a string.
            context.getSharedPreferences("SelectedCompany", Context.MODE_PRIVATE).edit()
                    .putString("companyId", item.getId())
                    .putString("position", String.valueOf(row.getAdapterPosition()))
                    .putString("companyName", item.getName())
                    .apply();
            // Every row must rebind, because both the old and the new selection marks change.
            notifyDataSetChanged();
        });
        row.edit.setOnClickListener(v -> {
            Intent intent = new Intent(context, NUCompany.class);
            intent.putExtra("cId", item.getId());
            context.startActivity(intent);
        });
        // The adapter clears nothing itself; the callback owner decides what happens to the
        // company's local data.
        row.clear.setOnClickListener(v -> callback.clearLocalData(item.getId()));
    }

    /**
     * Holds the four text views of a company row, looked up once per inflated view.
     */
    static class CompanyHolder extends RecyclerView.ViewHolder {
        final TextView name, selected, edit, clear;

        CompanyHolder(View view) {
            super(view);
            name = view.findViewById(R.id.com_name);
            selected = view.findViewById(R.id.com_selected);
            edit = view.findViewById(R.id.com_edit);
            clear = view.findViewById(R.id.com_clear);
        }
    }
}
