/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification. The title and
 * body come from the notification payload, while the data map's "picture" value is passed to
 * PinShowActivity, which opens on tap, and is also downloaded for a big-picture style. On Android
 * 8.0 and later the channel named by notification_channel_id is created before posting, and every
 * message is posted under id 0, so a new one replaces the one shown before.
 */
package com.dalsafen.lockerforsnapappchat.service;

import androidx.core.app.NotificationCompat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dalsafen.lockerforsnapappchat.R;
import com.dalsafen.lockerforsnapappchat.ui.PinShowActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Counts per service instance from 0 and is pre-incremented, so the first notification shows 1
     * as its number and the next 2, as long as the same instance handles them.
     */
    public int notificationCounter = 0;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        RemoteMessage.Notification notification = message.getNotification();
        Map<String, String> data = message.getData();
        message.getFrom();

        showNotification(notification, data);
    }

    /**
     * data must not be null. Its optional "picture" value goes to PinShowActivity as an extra and
     * is also loaded as the big picture. notification is null for a data-only message, which is
     * shown without title and text.
     */
    public final void showNotification(RemoteMessage.Notification notification, Map<String, String> data) {
        String title = notification != null ? notification.getTitle() : null;
        String body = notification != null ? notification.getBody() : null;

        Bundle bundle = new Bundle();
        String picture = data.get("picture");
        bundle.putString("picture", picture);

        Intent intent = new Intent(this, PinShowActivity.class);
        intent.putExtras(bundle);

        // From API 31 a PendingIntent must state its mutability, so FLAG_MUTABLE is used there.
        // Older versions use one-shot. Both use update-current, which replaces the extras of an
        // earlier intent with request code 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT
        );


        // The channel id here must match the channel created below, or on Android 8.0 and later
        // the notification is not shown.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getString(R.string.notification_channel_id))
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent)
                .setContentInfo("Hello")
                .setLargeIcon(BitmapFactory
                        .decodeResource(this.getResources(),
                                R.drawable.app_icon))

                .setColor(getColor(R.color.colorAccent))
                .setLights(Color.RED, 1000, 300)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setNumber(++notificationCounter)
                .setSmallIcon(R.drawable.ic_launcher);


        try {
            picture = data.get("picture");

            // A missing or empty picture skips the download and posts a plain notification.
            if (picture != null && !"".equals(picture)) {
                URL url = new URL(picture);
                Bitmap bigPicture;
                // The stream is closed by try-with-resources; if the data cannot be decoded,
                // decodeStream yields null and the big picture is left empty.
                try (InputStream in = url.openConnection().getInputStream()) {
                    bigPicture = BitmapFactory.decodeStream(in);
                }
                builder.setStyle(new NotificationCompat.BigPictureStyle()
                        .bigPicture(bigPicture)/*Notification with Image*/
                        .setSummaryText(body));
            }

        } catch (IOException e) {
            // A malformed URL or a failed download lands here too, since both are IOExceptions;
            // the notification is still posted, just without the big picture.
            e.printStackTrace();
        }


        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists keeps its importance, so repeating this on each
        // message does not reset settings the user changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel(
                    getString(R.string.notification_channel_id),
                    "FCM",
                    NotificationManager.IMPORTANCE_DEFAULT
            );

            notificationChannel.setDescription("Firebase Cloud Messaging");
            notificationChannel.setShowBadge(true);
            notificationChannel.canShowBadge();
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});

            notificationManager.createNotificationChannel(notificationChannel);
        }


        // Posted only after the channel exists, since on Android 8.0 and later a notification
        // needs its channel first.
        notificationManager.notify(0, builder.build());
    }
}
