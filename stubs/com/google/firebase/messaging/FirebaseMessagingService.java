// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): the service base class
// that push messages and new tokens are delivered to. There is no push server, so nothing calls
// these callbacks here; their base versions do nothing.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
