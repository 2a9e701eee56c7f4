package util;

import android.content.Context;
import android.database.Cursor;

import com.talvaza.invoice.database.InvoiceDb;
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

    /**
     * The country (c_addr_country) of a stored company, newer (DatabaseHelper) or else older
     * (InvoiceDb), or "" when it is unknown.
     */
    public static String getCountry(Context context, String companyId) {
        String country = "";
        Cursor cursor = new DatabaseHelper(context).getCompanyById(companyId);
        if (!cursor.moveToFirst()) {
            cursor.close();
            cursor = new InvoiceDb(context).getCompanyDetailsByComId(companyId);
        }
        if (cursor.moveToFirst()) {
            String value = cursor.getString(cursor.getColumnIndex("c_addr_country"));
            if (value != null) {
                country = value;
            }
        }
        cursor.close();
        return country;
    }

    /** The current year as "yyyy". */
    public static String getCurrentYear() {
        return new java.text.SimpleDateFormat("yyyy", java.util.Locale.US).format(new java.util.Date());
    }

    /**
     * An amount with two decimals and no grouping or currency sign ("1234.50"), so callers can
     * parse it back with Float.parseFloat / Double.valueOf.
     */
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
     * A document number as shown: prefix, number and suffix, the non-empty ones joined by the
     * separator ("INV", "-", "7", "" gives "INV-7"). date is the document's date.
     */
    public static String formatDocumentNumber(String number, String date, String prefix, String separator, String suffix) {
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{prefix, number, suffix}) {
            if (part != null && !part.isEmpty()) {
                if (text.length() > 0 && separator != null) {
                    text.append(separator);
                }
                text.append(part);
            }
        }
        return text.toString();
    }

    /** The text without the characters that separate the fields of a prodDetails payload (~ | { ,). */
    public static String escapeText(String text) {
        return text == null ? "" : text.replaceAll("[~|{,]", " ").trim();
    }

    /** A date text from one pattern to another; the text as it is when it does not parse. */
    public static String convertDateFormat(String fromPattern, String toPattern, String date) {
        try {
            java.text.SimpleDateFormat from = new java.text.SimpleDateFormat(fromPattern, java.util.Locale.US);
            from.setLenient(false);
            return new java.text.SimpleDateFormat(toPattern, java.util.Locale.US).format(from.parse(date));
        } catch (java.text.ParseException e) {
            return date;
        }
    }

    /** A date as the server or the form sends it (dd/MM/yyyy) in the stored form yyyy-MM-dd. */
    public static String convertServerDate(String date) {
        return convertDateFormat("dd/MM/yyyy", "yyyy-MM-dd", date);
    }

    /** The company's tax mode (c_tax_type: "prd" per item or "doc" per document), "prd" when unset. */
    public static String companySettings(Context context, String companyId) {
        String taxType = "prd";
        Cursor cursor = new DatabaseHelper(context).getCompanyById(companyId);
        if (cursor.moveToFirst()) {
            String value = cursor.getString(cursor.getColumnIndex("c_tax_type"));
            if (value != null && !value.isEmpty()) {
                taxType = value;
            }
        }
        cursor.close();
        return taxType;
    }

    /** The sum of price x quantity of the lines; a line whose numbers do not parse counts 0. */
    public static double itemsTotal(java.util.List<invoiceitem.InvoiceItem> items) {
        double total = 0;
        for (invoiceitem.InvoiceItem item : items) {
            try {
                total += Double.parseDouble(item.getPrice().replaceAll("[^.0-9]", ""))
                        * Double.parseDouble(item.getQuantity().replaceAll("[^.0-9]", ""));
            } catch (NumberFormatException e) {
                // counts 0
            }
        }
        return total;
    }

    /** A payment date as the server answers it (dd/MM/yyyy) in the stored form yyyy-MM-dd. */
    public static String formatDate(String date) {
        return convertServerDate(date);
    }

    /** The text inside the first parentheses of a currency label ("USD ($) - U.S. dollar" -> "$"), else "". */
    public static String currencySymbol(String currency) {
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("\\((.*?)\\)").matcher(currency == null ? "" : currency);
        return matcher.find() ? matcher.group(1) : "";
    }

    /** The first letter of each word of a name ("Asha Rao" -> "AR"); "" for a blank name. */
    public static String getInitials(String name) {
        StringBuilder initials = new StringBuilder();
        for (String word : name.trim().split("\\s+")) {
            if (!word.isEmpty()) {
                initials.append(word.charAt(0));
            }
        }
        return initials.toString();
    }

    /** The currency label (c_currency, e.g. "USD ($) - U.S. dollar") of a stored company; "" when unset. */
    public static String getCurrency(DatabaseHelper db, String companyId) {
        String currency = "";
        Cursor cursor = db.getCompanyById(companyId);
        if (cursor.moveToFirst()) {
            String value = cursor.getString(cursor.getColumnIndex("c_currency"));
            if (value != null) {
                currency = value;
            }
        }
        cursor.close();
        return currency;
    }

    /** Today as yyyy-MM-dd, the stored date form. */
    public static String getCurrentDate() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date());
    }

    /** A total as shown in the reports: formatAmount. */
    public static String formatTotal(double amount) {
        return formatAmount(amount);
    }

    /** The rows a query answers, each as the text of its first column (a row's id for SELECT *). */
    public static java.util.List<String> queryRecords(Context context, String query) {
        java.util.List<String> rows = new java.util.ArrayList<>();
        Cursor cursor = new DatabaseHelper(context).getWritableDatabase().rawQuery(query, null);
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(0));
        }
        cursor.close();
        return rows;
    }
}
