/*
 * Turns incoming Firebase Cloud Messaging messages that carry a notification payload into system
 * notifications that open Dashboard when tapped. onMessageReceived passes such messages to
 * showNotification. showNotification gets the NotificationManager, registers the channel on
 * Android 8.0 and later, and then builds one of two layouts. A message with an image URL gets a
 * big-picture layout whose bitmap downloadBitmap fetches synchronously; any other message gets a
 * plain text layout. Each notification is posted under a random id.
 */
package com.talvaza.invoice.pnotif;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import android.support.v4.app.NotificationCompat;

import com.talvaza.invoice.R;
import com.talvaza.invoice.dashboard.activity.Dashboard;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class NotifyService extends FirebaseMessagingService {
    /**
     * The same id is given to the NotificationChannel and to both builders, so the values must
     * match for notifications to land in the registered channel on Android 8.0+.
     */
    String channelId = "PUSH";
    String channelName = "Go Notification";
    String channelDescription = "Notify Me";

    /**
     * Null until showNotification assigns it, so createNotificationChannel must only run after
     * that assignment.
     */
    NotificationManager notificationManager;

    // Create Notification Channel
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(channelDescription);
            notificationManager.createNotificationChannel(channel);
        }
    }

    // Downloads the image shown in the notification, null if it cannot be loaded
    public static Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        try {
            // Blocking fetch on the calling thread; FirebaseMessagingService delivers messages off
            // the main thread. If decodeStream cannot decode the body it returns null, and that
            // null is returned as is.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
        } catch (IOException e) {
            // the notification is shown without the image
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return bitmap;
    }

    private void showNotification(RemoteMessage message) {
        // Play Notification Sound
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Context context = getApplicationContext();
        // When Click on Notification Open Another Activity
        Intent intent = new Intent(context, Dashboard.class);
        // If Dashboard is already in the task, the activities above it are cleared and the
        // existing instance receives this intent instead of a new one being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Pending Intent to Perform Action On Click
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Must follow the getSystemService assignment above, otherwise notificationManager is
        // still null on the first message.
        createNotificationChannel();
        NotificationCompat.Builder builder = null;
        if (message.getNotification().getImageUrl() != null) {
            // The vibrate pattern alternates wait and buzz lengths in milliseconds: wait 1 s, buzz
            // 1 s, pause 1 s, buzz 1 s, pause 1 s. Priority 1 is NotificationCompat.PRIORITY_HIGH,
            // which devices below API 26 use. bigLargeIcon(null) hides the large icon while the
            // picture is expanded.
            builder = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                    .setContentTitle(message.getNotification().getTitle())
                    .setSound(soundUri)
                    .setContentText(message.getNotification().getBody())
                    .setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(1)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                    .setStyle(new NotificationCompat.BigPictureStyle()
                            .bigPicture(downloadBitmap(message.getNotification().getImageUrl().toString()))
                            .bigLargeIcon(null)
                    );
        } else {
            // In this chain the last setLargeIcon(null) replaces the launcher icon decoded just
            // before it, so the text-only notification has no large icon.
            builder = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(message.getNotification().getTitle())
                    .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                    .setSound(soundUri)
                    .setContentText(message.getNotification().getBody())
                    .setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(1)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                    .setLargeIcon(null);
        }
        // With auto-cancel off, tapping opens Dashboard but leaves the notification in the shade.
        builder.setAutoCancel(false);
        Random random = new Random();
        // nextInt(1001) + 0 gives an id from 0 to 1000. A new id adds a separate entry, while an
        // id that is already shown replaces that entry.
        int m = random.nextInt(1000 - 0 + 1) + 0;
        notificationManager.notify(m, builder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        // Data-only messages have no notification part and produce nothing here.
        if (message.getNotification() != null) {
            showNotification(message);
        }
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
    }
}
