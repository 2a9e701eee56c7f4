package com.talvaza.invoice.notification;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

/**
 * Started by MainActivity when the app's version code changes: drops the Firebase instance id on a
 * worker thread, so a new token is issued (and MainActivity uploads it as changed on its next
 * start), then announces "registrationComplete", on which MainActivity subscribes to the "global"
 * topic.
 */
public class DeleteTokenService extends IntentService {

    public DeleteTokenService() {
        super("DeleteTokenService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            FirebaseInstanceId.getInstance().deleteInstanceId();
            FirebaseInstanceId.getInstance().getToken();
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("registrationComplete"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
