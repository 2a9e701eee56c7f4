/*
 * Keeps a list of NewInvItem objects as a single JSON string under one key in a private
 * SharedPreferences file. storeInvoiceData serializes the whole list with Gson and overwrites that
 * string. loadAllInvoiceData turns the string back into a mutable ArrayList, or returns null when
 * nothing has been stored yet. Adding, updating and removing each load the full list, change it in
 * memory and store it again, so positions are indexes into the stored list.
 */
package com.talvaza.invoice.invoicemgmt.invoicenew.temp;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvaza.invoice.invoicemgmt.invoicenew.adapter.NewInvItem;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NewInvItemPreference {
    public static final String PREFS_NAME = "ManageInvoiceData";
    public static final String DATA = "new_inv_data";

    public void storeInvoiceData(Context context, List<NewInvItem> localNewInvItem) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();

        String json = gson.toJson(localNewInvItem);
        editor.putString(DATA, json);
        // commit writes synchronously, so a load made right after this call already sees the new
        // list.
        editor.commit();
    }

    public ArrayList<NewInvItem> loadAllInvoiceData(Context c) {
        List list;
        SharedPreferences sharedPreferences = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences.contains(DATA)) {
            String jsonString = sharedPreferences.getString(DATA, null);

            Gson gson = new Gson();
            NewInvItem[] favoriteItems = gson.fromJson(jsonString, NewInvItem[].class);
            // Arrays.asList returns a fixed-size view of the array, and copying it into an
            // ArrayList lets callers add and remove entries.
            list = Arrays.asList(favoriteItems);
            list = new ArrayList<NewInvItem>(list);

            return (ArrayList<NewInvItem>) list;
        } else {
            // Callers get null rather than an empty list when the key is absent, so each of them
            // checks for null.
            return null;
        }
    }

    public void addInvoiceData(Context context, NewInvItem localNewInvItem) {
        List<NewInvItem> favorites = loadAllInvoiceData(context);
        if (favorites == null)
            favorites = new ArrayList<NewInvItem>();
        favorites.add(localNewInvItem);
        storeInvoiceData(context, favorites);
    }

    public void updateInvoiceData(Context context, NewInvItem localNewInvItem, int position) {
        List<NewInvItem> favorites = loadAllInvoiceData(context);
        if (favorites == null)
            favorites = new ArrayList<NewInvItem>();
        // The position must lie within 0..size-1 of the stored list; with nothing stored the list
        // is empty, so set throws IndexOutOfBoundsException.
        favorites.set(position, localNewInvItem);
        storeInvoiceData(context, favorites);
    }

    public void removeInvoiceData(Context context, int position) {
        ArrayList<NewInvItem> favorites = loadAllInvoiceData(context);
        if (favorites != null) {
            // This is remove(int), which drops by index. When nothing is stored, the call does
            // nothing and nothing is written.
            favorites.remove(position);
            storeInvoiceData(context, favorites);
        }
    }
}
