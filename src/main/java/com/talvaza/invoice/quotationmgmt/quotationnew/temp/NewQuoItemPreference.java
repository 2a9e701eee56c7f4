/*
 * Keeps the quotation item list as one Gson JSON array under "new_quo_data" in the private
 * preferences file "ManageQuotationData". Each change loads and parses the whole array, edits it
 * in memory, then serialises the whole list and commits it back. Nothing is cached between calls.
 */
package com.talvaza.invoice.quotationmgmt.quotationnew.temp;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvaza.invoice.quotationmgmt.quotationnew.adapter.NewQuoItem;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NewQuoItemPreference {

    public static final String PREFS_NAME = "ManageQuotationData";
    public static final String DATA = "new_quo_data";

    public NewQuoItemPreference() {
        super();
    }

// Store quotation data in shared preferences
    public void storeQuotationData(Context context, List<NewQuoItem> newQuoItem) {

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        Gson gson = new Gson();
        String jsonFavorites = gson.toJson(newQuoItem);

        editor.putString(DATA, jsonFavorites);

        // commit blocks until the array is written, and its boolean success result is ignored.
        editor.commit();
    }

// Load all quotation data from shared preferences
    public ArrayList<NewQuoItem> loadAllQuotationData(Context context) {

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        List<NewQuoItem> d;

        // Returns null rather than an empty list when nothing was ever stored. The add and update
        // methods turn that null into an empty list.
        if (settings.contains(DATA)) {
            String jsonFavorites = settings.getString(DATA, null);
            Gson gson = new Gson();
            NewQuoItem[] favoriteItems = gson.fromJson(jsonFavorites, NewQuoItem[].class);

            d = Arrays.asList(favoriteItems);
            // Arrays.asList gives a fixed-size list, so this copy is what lets add and remove work
            // later and makes the ArrayList cast on return valid.
            d = new ArrayList<NewQuoItem>(d);
        } else
            return null;

        return (ArrayList<NewQuoItem>) d;
    }

// Add quotation data to shared preferences
    public void addQuotationData(Context context, NewQuoItem newQuoItem) {

        List<NewQuoItem> data = loadAllQuotationData(context);

        if (data == null) data = new ArrayList<>();

        data.add(newQuoItem);

        storeQuotationData(context, data);
    }

// Update quotation item in shared preferences
    public void updateQuotationData(Context context, NewQuoItem newQuoItem, int position) {

        List<NewQuoItem> data = loadAllQuotationData(context);

        if (data == null) data = new ArrayList<>();

        // position must be a valid index into the stored list. set replaces that one item and does
        // not shift the others.
        data.set(position, newQuoItem);

        storeQuotationData(context, data);
    }

// Delete quotation item from adapter/shared preferences
    public void removeQuotationData(Context context, int position) {

        ArrayList<NewQuoItem> data = loadAllQuotationData(context);

        if (data != null) {

            // On an ArrayList, remove(int) removes by index and shifts every later item down one,
            // so positions held elsewhere move.
            data.remove(position);
            storeQuotationData(context, data);
        }
    }
}
