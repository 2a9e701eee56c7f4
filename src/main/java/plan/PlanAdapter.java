/*
 * Binds a list of Plan objects to cards, one plan_item layout per position. onBindViewHolder takes
 * one of two paths by the plan's id. A null id, the empty slot, hides the card and drops its click
 * handler. Any other id fills the title, price range, validity and features, and wires a click
 * that hands those values to the PlanSelectListener.
 */
package plan;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvaza.invoice.R;

import listener.PlanSelectListener;

import java.util.List;

/**
 * The plan cards. Tapping a filled plan tells the listener its id, title, prices and features; an
 * empty slot (new Plan()) does nothing. renewPlanId is the plan being renewed (the screen's
 * "renew" extra; nothing in the app passes it yet); it changes nothing shown.
 */
public class PlanAdapter extends RecyclerView.Adapter<PlanAdapter.PlanHolder> {

    private final Context context;
    private final List<Plan> plans;
    private final PlanSelectListener listener;
    private final String renewPlanId;

    public PlanAdapter(Context context, List<Plan> plans, PlanSelectListener listener) {
        // The three-argument form passes an empty renew id.
        this(context, plans, listener, "");
    }

    public PlanAdapter(Context context, List<Plan> plans, PlanSelectListener listener, String renewPlanId) {
        this.context = context;
        this.plans = plans;
        this.listener = listener;
        this.renewPlanId = renewPlanId;
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    @Override
    public PlanHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlanHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.plan_item, parent, false));
    }

    @Override
    public void onBindViewHolder(PlanHolder holder, int position) {
        final Plan plan = plans.get(position);
        // A null id marks new Plan(); INVISIBLE rather than GONE keeps the card's space, so the
        // slot still takes its place in the list.
        if (plan.getId() == null) {
            holder.itemView.setVisibility(View.INVISIBLE);
            // Holders are recycled, so a holder last bound to a real plan would otherwise still
            // report that plan when its hidden card is tapped.
            holder.itemView.setOnClickListener(null);
            return;
        }
        // Restored because a recycled holder may have been hidden by an earlier empty slot.
        holder.itemView.setVisibility(View.VISIBLE);
        holder.title.setText(plan.getTitle());
        holder.price.setText(context.getString(R.string.plan_row_price, plan.getMinPrice(), plan.getMaxPrice()));
        holder.validity.setText(context.getString(R.string.plan_row_validity, plan.getValidityNumber(), plan.getValidityUnit()));
        holder.content.setText(plan.getContent());
        // The lambda captures the plan bound at this moment, and rebinding replaces it.
        holder.itemView.setOnClickListener(v -> listener.onPlanSelected(plan.getId(), plan.getTitle(),
                plan.getMinPrice(), plan.getMaxPrice(), plan.getContent()));
    }

    static class PlanHolder extends RecyclerView.ViewHolder {
        final TextView title, price, validity, content;

        PlanHolder(View view) {
            super(view);
            title = view.findViewById(R.id.plan_title);
            price = view.findViewById(R.id.plan_price);
            validity = view.findViewById(R.id.plan_validity);
            content = view.findViewById(R.id.plan_content);
        }
    }
}
