package items;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import invoiceitem.InvoiceItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The draft lines of the document being written: one JSON array under "inv_item" in the MInvItem
 * preferences. Every change rewrites the whole array with commit(), so a load right after sees it.
 */
public class InvoiceItemStore {
    public static final String PREFS_NAME = "MInvItem";
    public static final String DATA = "inv_item";

    public void save(Context context, List<InvoiceItem> items) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(DATA, new Gson().toJson(items));
        editor.commit();
    }

    /** The stored lines in order; an empty list when none are stored. */
    public List<InvoiceItem> load(Context context) {
        String json = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(DATA, "");
        if (json.isEmpty()) {
            return new ArrayList<InvoiceItem>();
        }
        return new ArrayList<InvoiceItem>(Arrays.asList(new Gson().fromJson(json, InvoiceItem[].class)));
    }

    public void add(Context context, InvoiceItem item) {
        List<InvoiceItem> items = load(context);
        items.add(item);
        save(context, items);
    }


}
