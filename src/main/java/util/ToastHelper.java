package util;

import android.content.Context;
import android.widget.Toast;

/**
 * The screens' message toast. The type (0 plain, 1 success, 2 warning, 3 error) is the caller's
 * kind of message; the toast shows the text alike for every type.
 */
public class ToastHelper {

    /** How long a message stays: every caller passes this. */
    public static final int DEFAULT_DURATION = Toast.LENGTH_LONG;

    public static Toast makeToast(Context context, String message, int duration, int type) {
        return Toast.makeText(context, message, duration);
    }
}
