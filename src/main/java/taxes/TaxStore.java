package taxes;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import taxitem.TaxItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The draft line taxes of the document being written: one JSON array under "inv_tax" in the
 * MInvTax preferences, each tax tied to its line by the line's position id. Written with commit().
 */
public class TaxStore {
    public static final String PREFS_NAME = "MInvTax";
    public static final String DATA = "inv_tax";

    public void save(Context context, List<TaxItem> taxes) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(DATA, new Gson().toJson(taxes));
        editor.commit();
    }

    /** The stored taxes in order; an empty list when none are stored. */
    public List<TaxItem> load(Context context) {
        String json = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(DATA, "");
        if (json.isEmpty()) {
            return new ArrayList<TaxItem>();
        }
        return new ArrayList<TaxItem>(Arrays.asList(new Gson().fromJson(json, TaxItem[].class)));
    }

    public void add(Context context, TaxItem tax) {
        List<TaxItem> taxes = load(context);
        taxes.add(tax);
        save(context, taxes);
    }


}
