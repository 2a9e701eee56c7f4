// Stand-in for SpotsDialog (dmax.dialog): a plain "Loading..." progress dialog (spinner and text)
// that the app shows and dismisses around its work.
package dmax.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ProgressBar;

public class SpotsDialog extends AlertDialog {

    public SpotsDialog(Context context) {
        super(context);
        init(context);
    }

    public SpotsDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    private void init(Context context) {
        setMessage("Loading...");
        setView(new ProgressBar(context));
    }
}
