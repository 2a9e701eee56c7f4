package attachment;

import android.app.Activity;

/**
 * Attachments and pickers the newer screens share. Members are added as the screens that call them
 * come into the build.
 */
public class AttachmentHelper {

    private final Activity activity;

    public AttachmentHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Called by the company screen on every open with the session's user id and plan status. What
     * it started is not visible anywhere in the app, so it starts nothing.
     */
    public void start(String userId, String subscriptionStatus) {
    }
}
