// Stand-in for Firebase's com.google.firebase.FirebaseApp (firebase-common), which is not served here.
// There is no Firebase project and no push server: initializeApp only hands back an app object.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }
}
