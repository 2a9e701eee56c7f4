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

    /**
     * The chooser of the expense list's "New": a stockable expense is a purchase bill that adds to
     * stock (NUBillPurchase, extra "expStaus" = "1", the key it reads), a non-stockable one a plain
     * expense (NUExpense).
     */
    public void showStockOptions(String stockable, String nonStockable) {
        final String[] choices = {stockable, nonStockable};
        new android.support.v7.app.AlertDialog.Builder(activity).setItems(choices, (dialog, which) -> {
            android.content.Intent intent = new android.content.Intent();
            if (which == 0) {
                intent.setClassName(activity, "com.talvaza.invoice.purchase.billpurmgmt.activity.NUBillPurchase");
                intent.putExtra("expStaus", "1");
            } else {
                intent.setClass(activity, com.talvaza.invoice.expense.activity.NUExpense.class);
            }
            activity.startActivity(intent);
        }).create().show();
    }
}
