/*
 * Checks NotifyService's handling of push messages by calling onMessageReceived directly on a
 * service built with Robolectric. It then inspects the notifications recorded by the shadow
 * NotificationManager. A message carrying a notification title and body posts exactly one
 * notification, and firing its content intent starts Dashboard. A message with only data keys
 * posts nothing.
 */
package com.talvaza.invoice.pnotif;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.talvaza.invoice.dashboard.activity.Dashboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotifyServiceTest {

    @Test
    public void aPushMessagePostsANotificationThatOpensDashboard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle data = new Bundle();
        // RemoteMessage reads its notification title and body from these gcm.notification keys, so
        // getNotification is non-null for this message.
        data.putString("gcm.notification.title", "Invoice due");
        data.putString("gcm.notification.body", "Invoice 12 is due today");
        // The service is only created, not bound or started; the message is delivered by a direct
        // call.
        NotifyService service = Robolectric.buildService(NotifyService.class).create().get();

        // what the push stand-in's host would do on a message
        service.onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("Invoice due", shadowOf(notification).getContentTitle().toString());
        assertEquals("Invoice 12 is due today", shadowOf(notification).getContentText().toString());

        // Firing the PendingIntent makes Robolectric record the activity start on the
        // application's shadow.
        notification.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Dashboard.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void aDataOnlyMessagePostsNoNotification() {
        Bundle data = new Bundle();
        // With no gcm.notification keys the message has no notification part, only data.
        data.putString("invoice", "12");
        NotifyService service = Robolectric.buildService(NotifyService.class).create().get();

        service.onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }
}
