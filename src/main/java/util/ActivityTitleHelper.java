package util;

import android.app.Activity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Puts the screen title into the action bar as a TextView of its own, so the caller can style it
 * (the screens set their font on it).
 */
public class ActivityTitleHelper {

    /** Receives the title view once it is in the action bar. */
    public interface FontCallback {
        void applyFont(TextView title);
    }

    /**
     * Shows title as the action bar's custom view and hands that view to callback. A screen
     * without a support action bar is left as it is.
     */
    public static void applyTitleFont(Activity activity, String title, FontCallback callback) {
        if (!(activity instanceof AppCompatActivity)) {
            return;
        }
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextSize(20);
        titleView.setTextColor(0xFFFFFFFF);
        titleView.setSingleLine(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(titleView);
        if (callback != null) {
            callback.applyFont(titleView);
        }
    }
}
