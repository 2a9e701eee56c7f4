/*
 * Binds each CompanyOption to a check box whose state comes from the option's "1"/"0" flag, and
 * forwards every toggle to CompanyOptionListener with the option's id and name. The adapter never
 * writes the flag back to the option, so the listener owns that state, and a rebind shows whatever
 * the option currently holds.
 */
package companyoption;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.talvaza.invoice.R;

import java.util.List;

/**
 * The companies of the user form, one check box each; a tick or untick is told to the listener
 * ("1" ticked, "0" not).
 */
public class CompanyOptionAdapter extends RecyclerView.Adapter<CompanyOptionAdapter.OptionHolder> {

    private final Context context;
    private final List<CompanyOption> options;
    private final CompanyOptionListener listener;

    public CompanyOptionAdapter(Context context, List<CompanyOption> options, CompanyOptionListener listener) {
        this.context = context;
        this.options = options;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    @Override
    public OptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OptionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.company_option_item, parent, false));
    }

    @Override
    public void onBindViewHolder(OptionHolder holder, int position) {
        final CompanyOption option = options.get(position);
        // The old listener is removed before setChecked, because a recycled check box would
        // otherwise report the programmatic change as a toggle of the option it was bound to
        // before.
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setText(option.getName());
        // Anything other than exactly "1", null included, shows unticked.
        holder.check.setChecked("1".equals(option.isSelected()));
        holder.check.setOnCheckedChangeListener((button, checked) ->
                listener.onOptionChanged(option.getId(), option.getName(), checked ? "1" : "0"));
    }

    static class OptionHolder extends RecyclerView.ViewHolder {
        final CheckBox check;

        OptionHolder(View view) {
            super(view);
            check = view.findViewById(R.id.chk_company);
        }
    }
}
