/*
 * Shows the report menu in a RecyclerView. Each ReportItem's icon and title go into an
 * r_report_type row. Tapping a row passes the item's id through screenOf to pick a report
 * activity, which is then started with a slide animation. The activity and list are kept from
 * construction, and the list is read by position on every bind.
 */
package reportmenu;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.report.bill.BPReport;
import com.talvaza.invoice.report.client.activity.CReport;
import com.talvaza.invoice.report.eq.EQReport;
import com.talvaza.invoice.report.inventory.activity.PIReport;
import com.talvaza.invoice.report.invoice.IReport;
import com.talvaza.invoice.report.ledger.activity.ALReport;
import com.talvaza.invoice.report.pl.activity.PLReport;
import com.talvaza.invoice.report.po.POReport;
import com.talvaza.invoice.report.tax.activity.TReport;

import java.util.List;

/** The report menu: icon and title of each report; a tap opens the report of the item's id. */
public class ReportTypeAdapter extends RecyclerView.Adapter<ReportTypeAdapter.Holder> {

    private final Activity activity;
    private final List<ReportItem> items;

    public ReportTypeAdapter(Activity activity, List<ReportItem> items) {
        this.activity = activity;
        this.items = items;
    }

    /** The screen of a report id, in MReport's order ("1" profit and loss ... "9" tax). */
    private static Class<?> screenOf(String id) {
        // Only the exact texts "1" to "9" match. Any other id, such as "01" or "10", falls to
        // default and gives null. A null id makes the String switch throw NullPointerException.
        switch (id) {
            case "1":
                return PLReport.class;
            case "2":
                return ALReport.class;
            case "3":
                return CReport.class;
            case "4":
                return IReport.class;
            case "5":
                return EQReport.class;
            case "6":
                return BPReport.class;
            case "7":
                return POReport.class;
            case "8":
                return PIReport.class;
            case "9":
                return TReport.class;
            default:
                return null;
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.r_report_type, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // item is final so the click listener captures the entry bound at this position. A later
        // rebind of the holder replaces the listener.
        final ReportItem item = items.get(position);
        holder.icon.setImageResource(item.getIcon());
        holder.title.setText(item.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Class<?> screen = screenOf(item.getId());
                // A null screen (an unknown id) makes the tap do nothing instead of building an
                // Intent for no class.
                if (screen != null) {
                    activity.startActivity(new Intent(activity, screen));
                    // Called right after startActivity so this launch uses left_out/left_in
                    // instead of the default transition.
                    activity.overridePendingTransition(R.anim.left_out, R.anim.left_in);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up report_icon and report_title once per inflated row, so binding only sets the image
     * and text.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.report_icon);
            title = view.findViewById(R.id.report_title);
        }
    }
}
