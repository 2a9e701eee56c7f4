package report;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

/**
 * The payment screen's report of a subscription's payment status. The app keeps no plan state of
 * its own (the session's user_Sub_Id/user_Sub_Status come from the back end), so a report changes
 * no plan here: it tells the status and opens the screen named at construction.
 */
public class SubscriptionReporter {

    private final Activity activity;
    private final String nextActivity;

    public SubscriptionReporter(Activity activity, String nextActivity) {
        this.activity = activity;
        this.nextActivity = nextActivity;
    }

    public void sendStatus(String id, String txnId, String status, String planId, String userId, String endDate,
                           String payMode, String coupon, String price, String finalAmount) {
        Toast.makeText(activity, status, Toast.LENGTH_LONG).show();
        try {
            activity.startActivity(new Intent(activity, Class.forName(nextActivity)));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
