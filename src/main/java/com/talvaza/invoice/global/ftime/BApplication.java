/*
 * Runs once per process: enables multidex before anything else loads, then at startup sets a
 * bundled font through FontOverride for the SERIF name, initialises Firebase, turns on messaging
 * auto-init and subscribes to one topic.
 */
package com.talvaza.invoice.global.ftime;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

public class BApplication extends Application {

    String fontPath;
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Done in attachBaseContext so secondary dex files are available before onCreate runs.
        MultiDex.install(this);
    }



    @Override
	public void onCreate() 
	{
		super.onCreate();
        fontPath = "fonts/app_font.otf";
        FontOverride.setDefaultFont(getApplicationContext(), "SERIF", fontPath);
        FirebaseApp.initializeApp(this);
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        FirebaseMessaging.getInstance().subscribeToTopic("globalinvoice");
    }
}
