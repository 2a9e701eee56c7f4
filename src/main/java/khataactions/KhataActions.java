package khataactions;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.talvaza.invoice.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import database.DatabaseHelper;
import khata.KhataEntry;
import util.AppUtils;
import util.ToastHelper;

/**
 * Writes a party's khata book (manage_khata_book) from its account screen: a new "payin" or
 * "payout" entry, or deleting all of the party's entries. After a change the screen opens again
 * with the same intent, so it shows the new account.
 */
public class KhataActions {

    private final Activity activity;

    public KhataActions(Activity activity) {
        this.activity = activity;
    }

    /**
     * Asks the amount, the date (dd/MM/yyyy, today by default) and a note of a new entry of type
     * ("payin" or "payout") for the party clientId. entry is null for a new entry (no caller passes
     * another).
     */
    public void addEntry(final String clientId, final String type, KhataEntry entry) {
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        final EditText amount = new EditText(activity);
        amount.setHint(R.string.kb_amount);
        amount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        final EditText date = new EditText(activity);
        date.setHint(R.string.kb_date);
        date.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date()));
        final EditText note = new EditText(activity);
        note.setHint(R.string.kb_note);
        form.addView(amount);
        form.addView(date);
        form.addView(note);
        new AlertDialog.Builder(activity)
                .setTitle(type.equals("payin") ? R.string.kb_payin : R.string.kb_payout)
                .setView(form)
                .setPositiveButton(R.string.kb_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String value = amount.getText().toString().replaceAll("[^.0-9]", "");
                        if (value.isEmpty()) {
                            ToastHelper.makeToast(activity, activity.getString(R.string.kb_amount_needed), ToastHelper.DEFAULT_DURATION, 2).show();
                            return;
                        }
                        String companyId = activity.getSharedPreferences("SelectedCompany", Activity.MODE_PRIVATE).getString("companyId", "");
                        new DatabaseHelper(activity).addKhataBookEntry(companyId, clientId, value,
                                AppUtils.formatDate(date.getText().toString().trim()), type, note.getText().toString().trim());
                        reopen();
                    }
                })
                .setNegativeButton(R.string.kb_cancel, null)
                .create().show();
    }

    /** Asks, then deletes every khata book entry of the party clientId. */
    public void deleteEntries(final String clientId) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.kb_delete_all)
                .setPositiveButton(R.string.uk_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new DatabaseHelper(activity).deleteKhataBookEntries(clientId);
                        reopen();
                    }
                })
                .setNegativeButton(R.string.kb_cancel, null)
                .create().show();
    }

    private void reopen() {
        Intent intent = activity.getIntent();
        activity.finish();
        activity.startActivity(intent);
    }
}
