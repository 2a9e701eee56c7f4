package faq;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvaza.invoice.R;

import java.util.List;

/**
 * The questions; tapping one shows or hides its answer.
 */
public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.FaqHolder> {

    private final List<FaqItem> faqs;

    public FaqAdapter(List<FaqItem> faqs) {
        this.faqs = faqs;
    }

    @Override
    public int getItemCount() {
        return faqs.size();
    }

    @Override
    public FaqHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FaqHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.faq_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final FaqHolder holder, int position) {
        FaqItem item = faqs.get(position);
        holder.question.setText(item.getQuestion());
        holder.answer.setText(item.getAnswer());
        holder.answer.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(v ->
                holder.answer.setVisibility(holder.answer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
    }

    static class FaqHolder extends RecyclerView.ViewHolder {
        final TextView question, answer;

        FaqHolder(View view) {
            super(view);
            question = view.findViewById(R.id.faq_question);
            answer = view.findViewById(R.id.faq_answer);
        }
    }
}
