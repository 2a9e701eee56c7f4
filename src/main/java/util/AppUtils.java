package util;

import android.content.Context;
import android.database.Cursor;

import database.DatabaseHelper;

/**
 * Small helpers the newer screens share.
 */
public class AppUtils {

    /** user_Sub_Status of a plan that is paid and running (the status a successful payment reports). */
    public static final String PLAN_ACTIVE = "success";

    /** The most companies one user may keep. */
    public static final int COMPANY_LIMIT = 10;

    /**
     * The active paid plan of the session (App_Session user_Sub_Id / user_Sub_Status), or "" when
     * there is none: no plan stored, the free plan, or a status other than PLAN_ACTIVE.
     */
    public static String getActiveSubscription(String subscriptionId, String subscriptionStatus) {
        if (subscriptionId == null || subscriptionId.isEmpty() || subscriptionId.equals("free")) {
            return "";
        }
        if (!PLAN_ACTIVE.equalsIgnoreCase(subscriptionStatus)) {
            return "";
        }
        return subscriptionId;
    }

    /**
     * How many companies the user may keep. The app holds no per-plan numbers, so this is one
     * limit for all; without a paid plan the company screen already stops at the first company.
     */
    public static int getCompanyLimit(String subscriptionId, String subscriptionStatus) {
        return COMPANY_LIMIT;
    }

    /** The country (c_addr_country) of a stored company, or "" when it is unknown. */
    public static String getCountry(Context context, String companyId) {
        String country = "";
        Cursor cursor = new DatabaseHelper(context).getCompanyById(companyId);
        if (cursor.moveToFirst()) {
            String value = cursor.getString(cursor.getColumnIndex("c_addr_country"));
            if (value != null) {
                country = value;
            }
        }
        cursor.close();
        return country;
    }

    /** An amount as plain text with two decimals and no grouping, e.g. 1180 -> "1180.00". */
    public static String formatAmount(double amount) {
        return String.format(java.util.Locale.US, "%.2f", amount);
    }

    /** formatAmount of a numeric text; "" when it holds no number. */
    public static String formatAmountText(String amount) {
        try {
            return formatAmount(Double.parseDouble(amount.trim()));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /** The value with the given number of decimals, e.g. (18.0, 1) -> "18.0". */
    public static String formatDecimal(double value, int decimals) {
        return String.format(java.util.Locale.US, "%." + decimals + "f", value);
    }
}
