/*
 * Drives the expense list with two kinds of row and a text filter. The adapter keeps the full list
 * given at construction and a separate shown list. Both start as the same object, and filtering
 * swaps in a new shown list without touching the full one. The view type follows each item's id:
 * ad rows get a plain holder and skip binding. Expense rows get click handlers that start a screen
 * with the expense's id and header.
 */
package expenselist;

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
import com.talvaza.invoice.expense.activity.NUExpense;
import com.talvaza.invoice.expense.activity.VExpense;

import java.util.ArrayList;
import java.util.List;

/**
 * The expense list. Tapping an expense opens it (VExpense); its edit button opens the form on it
 * (NUExpense); both with extras "expId" and "expHeader". An "ads" item is an ad row. The filter
 * keeps the expenses whose header, number, date or total holds the typed text.
 */
public class ExpenseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private static final int TYPE_EXPENSE = 0;
    private static final int TYPE_AD = 1;

    private final Context context;
    /**
     * Never reassigned; the filter always searches this source list, so an earlier filter never
     * narrows a later one.
     */
    private final List<Expense> allExpenses;
    /**
     * Holds what the rows show: the full list at first, then the filter's newest result.
     */
    private List<Expense> expenses;

    public ExpenseAdapter(Context context, List<Expense> expenses) {
        this.context = context;
        this.allExpenses = expenses;
        this.expenses = expenses;
    }

    @Override
    public int getItemViewType(int position) {
        return "ads".equals(expenses.get(position).getId()) ? TYPE_AD : TYPE_EXPENSE;
    }

    @Override
    public int getItemCount() {
        return expenses.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_AD) {
            // ViewHolder is abstract, so an empty anonymous subclass wraps the ad layout.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.ad_list_item, parent, false)) {
            };
        }
        return new ExpenseHolder(inflater.inflate(R.layout.expense_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Ad rows have nothing to fill in.
        if (!(holder instanceof ExpenseHolder)) {
            return;
        }
        final Expense item = expenses.get(position);
        ExpenseHolder row = (ExpenseHolder) holder;
        row.number.setText(item.getNumber());
        row.header.setText(item.getHeader());
        row.date.setText(item.getDate());
        // The total and the currency go in as format arguments of the string resource, in that
        // order.
        row.total.setText(context.getString(R.string.exp_row_total, item.getTotal(), item.getCurrency()));
        row.itemView.setOnClickListener(v -> open(VExpense.class, item));
        row.edit.setOnClickListener(v -> open(NUExpense.class, item));
    }

    private void open(Class<?> screen, Expense item) {
        Intent intent = new Intent(context, screen);
        intent.putExtra("expId", item.getId());
        intent.putExtra("expHeader", item.getHeader());
        context.startActivity(intent);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // The query and each field are both lowercased, which makes the match
                // case-insensitive.
                String query = charSequence.toString().toLowerCase();
                List<Expense> found = new ArrayList<>();
                for (Expense expense : allExpenses) {
                    // An empty query keeps every item, ads included, which restores the full list;
                    // any other query drops ad rows. For example, the query "Fu" becomes "fu", and
                    // an expense with header "Fuel" is kept.
                    if (query.isEmpty() || (!"ads".equals(expense.getId())
                            && (contains(expense.getHeader(), query) || contains(expense.getNumber(), query)
                            || contains(expense.getDate(), query) || contains(expense.getTotal(), query)))) {
                        found.add(expense);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence charSequence, FilterResults results) {
                // Filter calls this on the UI thread after performFiltering, so the shown rows
                // change only here, when the list is swapped and the adapter notified.
                expenses = (List<Expense>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    private static boolean contains(String value, String lowerCaseQuery) {
        // A null field counts as no match instead of throwing.
        return value != null && value.toLowerCase().contains(lowerCaseQuery);
    }

    static class ExpenseHolder extends RecyclerView.ViewHolder {
        final TextView number, header, date, total;
        final View edit;

        ExpenseHolder(View view) {
            super(view);
            number = view.findViewById(R.id.exp_row_number);
            header = view.findViewById(R.id.exp_row_header);
            date = view.findViewById(R.id.exp_row_date);
            total = view.findViewById(R.id.exp_row_total);
            edit = view.findViewById(R.id.exp_row_edit);
        }
    }
}
