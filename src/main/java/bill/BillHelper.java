package bill;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.CardView;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.talvaza.invoice.R;
import com.talvaza.invoice.sales.invoice.activity.VInvoice;

import database.DatabaseHelper;
import khata.KhataEntry;
import util.AppUtils;

/**
 * Udhar khata actions: the options of one entry (share it as text, or delete it through the
 * listener), and opening the bill already made for a client over a date range.
 */
public class BillHelper {

    private final Activity activity;
    private final ShareListener listener;

    public BillHelper(Activity activity, ShareListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** A popup on the entry's card: share the entry, or delete it (onDeleteRequested). */
    public void share(CardView anchor, String companyId, String muId, final KhataEntry entry, String userId) {
        PopupMenu popup = new PopupMenu(activity, anchor);
        popup.getMenu().add(0, 1, 0, R.string.uk_share);
        popup.getMenu().add(0, 2, 1, R.string.uk_delete);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 1) {
                    Intent send = new Intent(Intent.ACTION_SEND);
                    send.setType("text/plain");
                    send.putExtra(Intent.EXTRA_TEXT, AppUtils.convertDateFormat("yyyy-MM-dd", "dd MMM yyyy", entry.getDate())
                            + ": " + entry.getDescription() + " " + entry.getQuantity() + " x " + entry.getPrice());
                    activity.startActivity(Intent.createChooser(send, activity.getString(R.string.uk_share)));
                } else {
                    listener.onDeleteRequested(entry.getId());
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Opens (VInvoice) the client's bill whose date range (inv_from_date..inv_to_date, yyyy-MM-dd)
     * shares a day with from..to; nothing when there is none.
     */
    public void generateBill(String from, String to, String clientId) {
        DatabaseHelper dbHelper = new DatabaseHelper(activity);
        Cursor cursor = dbHelper.getWritableDatabase().rawQuery(
                "SELECT id, inv_header FROM manage_invoice WHERE cli_id = ? AND inv_from_date <= ? AND inv_to_date >= ?"
                        + " ORDER BY inv_from_date",
                new String[]{clientId, to, from});
        if (cursor.moveToFirst()) {
            Intent intent = new Intent(activity, VInvoice.class);
            intent.putExtra("invId", cursor.getString(0));
            intent.putExtra("invHeader", cursor.getString(1));
            activity.startActivity(intent);
        }
        cursor.close();
        dbHelper.close();
    }
}
