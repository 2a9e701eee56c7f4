package export;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.talvaza.invoice.R;

/**
 * Lets the user choose one of the four PDF formats (Basic, Business, Pro, Advanced) for a document;
 * the choice goes to the listener with the document's id.
 */
public class FormatChooser {

    private final Activity activity;
    private final FormatSelectionListener listener;

    public FormatChooser(Activity activity, FormatSelectionListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** documentType names the document ("invoice"). */
    public void show(View anchor, final String documentId, String documentType) {
        final String[] formats = {activity.getString(R.string.pro_basic), activity.getString(R.string.pro_business),
                activity.getString(R.string.pro_pro), activity.getString(R.string.pro_advanced)};
        new AlertDialog.Builder(activity).setTitle(R.string.pro_format)
                .setItems(formats, (dialog, which) -> listener.onFormatSelected(formats[which], documentId))
                .create().show();
    }
}
