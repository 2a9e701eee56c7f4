package com.talvaza.invoice.global.ftime;

import android.app.Application;
import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;

public class BApplication extends Application {

    String fontPath;
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        x0.a_2.l(this);
    }



    @Override
	public void onCreate() 
	{
		super.onCreate();
        // Graph loads this same asset path for its title text, so a new font file must be renamed
        // in both places.
        fontPath = "fonts/app_font.otf";
        FontOverride.setDefaultFont(getApplicationContext(), "SERIF", fontPath);
        com.google.firebase.a_2.n(this);
        FirebaseMessaging.f().s(true);
        FirebaseMessaging.f().w("globalinvoice");
    }
}
