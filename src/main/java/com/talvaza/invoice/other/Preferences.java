package com.talvaza.invoice.other;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide settings kept in their own preferences file. Holds the version code the Firebase token
 * was last reset for; -1 until the first start, so the first start resets it once.
 */
public class Preferences {
    private final SharedPreferences prefs;

    private Preferences(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
    }

    public static Preferences getInstance(Context context) {
        return new Preferences(context);
    }

    public int getVersionCode() {
        return prefs.getInt("versionCode", -1);
    }

    public void setVersionCode(int versionCode) {
        prefs.edit().putInt("versionCode", versionCode).apply();
    }
}
