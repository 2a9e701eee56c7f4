// Stand-in for Firebase Instance ID (com.google.firebase.iid): there is no push server, so no
// token is ever issued and getToken() returns null.
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** No token was issued, so there is none to drop. */
    public void deleteInstanceId() throws java.io.IOException {
    }

    public String getToken() {
        return null;
    }
}
