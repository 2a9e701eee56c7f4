// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.FirebaseMessaging, which is not
// served here. There is no push server: the calls are accepted and do nothing.
package com.google.firebase.messaging;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public void setAutoInitEnabled(boolean enable) {
    }

    public void subscribeToTopic(String topic) {
    }
}
