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

    /**
     * A document's number as shown: prefix, number and suffix joined by the separator, each part
     * only when set ("PO-12-A"); the bare number when none is set. The date is the document's
     * date (dd/MM/yyyy or yyyy-MM-dd); the number parts hold no date part, so it is not used.
     */
    public static String formatDocumentNumber(String number, String date, String prefix, String separator, String suffix) {
        String sep = separator == null ? "" : separator;
        StringBuilder text = new StringBuilder();
        if (prefix != null && !prefix.isEmpty()) {
            text.append(prefix).append(sep);
        }
        text.append(number == null ? "" : number);
        if (suffix != null && !suffix.isEmpty()) {
            text.append(sep).append(suffix);
        }
        return text.toString();
    }

    /**
     * A document date as the local tables keep it (yyyy-MM-dd) from the form's dd/MM/yyyy (the
     * text the screens post and the back end answers); any other text is kept as it is.
     */
    public static String convertDate(String date) {
        if (date != null && date.matches("\\d{1,2}/\\d{1,2}/\\d{4}")) {
            String[] parts = date.split("/");
            return String.format(java.util.Locale.US, "%s-%02d-%02d", parts[2], Integer.parseInt(parts[1]), Integer.parseInt(parts[0]));
        }
        return date;
    }

    /** Text for an item field of prodDetails: "~" and "|" separate the fields and the items there, so they become "-". */
    public static String escapeValue(String value) {
        return value == null ? "" : value.replace("~", "-").replace("|", "-");
    }

    /** The symbol inside the parentheses of a currency text ("US Dollar ($)" gives "$"), or "". */
    public static String currencySymbol(String currency) {
        if (currency != null) {
            java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("\\(.*?\\)").matcher(currency);
            if (matcher.find()) {
                return matcher.group().substring(1, matcher.group().length() - 1);
            }
        }
        return "";
    }

    /** The name of a stored company, the heading of its document settings; "" when it is unknown. */
    public static String getCompanySettings(Context context, String companyId) {
        String name = "";
        Cursor cursor = new DatabaseHelper(context).getCompanyById(companyId);
        if (cursor.moveToFirst() && cursor.getString(cursor.getColumnIndex("c_name")) != null) {
            name = cursor.getString(cursor.getColumnIndex("c_name"));
        }
        cursor.close();
        return name;
    }
}
