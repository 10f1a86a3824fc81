/*
 * Handles a broadcast that checks whether the app's accessibility service is running and, if it is
 * not, warns the user. On each miss it writes an accessibility-off value derived from a stored
 * button setting, then posts a high-priority notification that opens HomeActivity, records when it
 * fired and plays the default notification sound. Android 8 and above go through a notification
 * channel, while older versions use the compat builder. Both paths share one notification id, so a
 * repeated warning replaces the previous one instead of stacking.
 */
package com.dalsafen.lockerforsnapappchat.ui;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;

import com.dalsafen.lockerforsnapappchat.R;
import com.dalsafen.lockerforsnapappchat.service.AccessibilityServiceHandler4;

import app.helper.AccessibilityPrefs;
import app.helper.AppConfig;

public class AccessbilityNotifyBroadcast extends BroadcastReceiver {

    /**
     * Scans the running-service list for an entry whose class name equals the given class's name.
     * Integer.MAX_VALUE as the limit keeps the list from being cut short before a match.
     */
    public boolean isServiceRunning(Class<?> serviceClass, Context ctx) {
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fixed id for every warning posted here; reusing it makes notify update the existing
     * notification rather than add another.
     */
    public int notificationId = 3658;
    public AccessibilityPrefs prefs;

    @Override
    public void onReceive(Context context, Intent intent) {
        prefs = AccessibilityPrefs.getInstance(context);
        // MAIN action plus LAUNCHER category make tapping the notification start HomeActivity as a
        // launcher entry.
        Intent i = new Intent(context, HomeActivity.class);
        i.setAction(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        // Below Android 12 the pending intent fires once and updates any matching one. From
        // Android 12 on, the flags are replaced by FLAG_MUTABLE alone, since that version requires
        // an explicit mutability flag.
        int flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT;
        int currentVersion = Build.VERSION.SDK_INT;
        if (currentVersion >= Build.VERSION_CODES.S) {//android 12 and above
            flags = PendingIntent.FLAG_MUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, flags);

        Bitmap bm = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.app_icon);
        // When the service is found running, nothing below happens: the stored value,
        // notification, timestamp and sound all depend on it being absent.
        if (!isServiceRunning(AccessibilityServiceHandler4.class, context)) {
            // show notification

            if (prefs.getAccessibilityButtonOff() == 0) {
                // Writes 1 when getAccessibilityButtonOff reads 0, and writes 0 for any other
                // stored value.
                prefs.setAccessibilityOff(1);
            } else {
                prefs.setAccessibilityOff(0);
            }


            if (currentVersion >= Build.VERSION_CODES.O) {

                // Create a NotificationChannel
                NotificationChannel notificationChannel = new NotificationChannel("WaterReminder",
                        context.getString(R.string.app_name),
                        NotificationManager.IMPORTANCE_HIGH);
                // On Android 8 and above, the channel's IMPORTANCE_HIGH, not the priority field
                // set further down, decides how prominently this shows.
                Notification.Builder notification = new Notification.Builder(context, "WaterReminder")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(bm)
                        .setContentTitle("Accessbility service is off!")
                        .setContentText(context.getResources().getString(R.string.accessibility_service_des))
                        .setStyle(new Notification.BigTextStyle()
                                .bigText(context.getResources().getString(R.string.message_accessbility_restart)))
                        .setContentIntent(pendingIntent);

                // Auto-cancel removes the notification once the user taps it.
                notification.setAutoCancel(true);

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Registered before notify, which needs the channel to exist. Creating a channel
                // again with the same id does not duplicate it, so this can run on every
                // broadcast.
                notificationManager.createNotificationChannel(notificationChannel);

                Notification notificationCompat = notification.build();
                // Priority and the vibrate and sound defaults are set on the built Notification.
                // Defaults is OR-ed so bits already set are kept.
                notificationCompat.priority = Notification.PRIORITY_MAX;
                notificationCompat.defaults |= Notification.DEFAULT_VIBRATE;
                notificationCompat.defaults |= Notification.DEFAULT_SOUND;
                notificationManager.notify(notificationId, notificationCompat);

                AppConfig.log("Log service onnotification_triggered" + System.currentTimeMillis());
                prefs.setTriggeredTime(System.currentTimeMillis());
                // Plays the default notification tone directly, on top of any sound the
                // notification itself makes.
                RingtoneManager.getRingtone(context,
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).play();


            } else {

                // Path for versions before Android 8: the single-argument compat builder takes no
                // channel id, and no channel is created.
                androidx.core.app.NotificationCompat.Builder builder = new
                        androidx.core.app.NotificationCompat.Builder(context)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(bm)
                        .setContentIntent(pendingIntent)
                        .setContentTitle("Accessbility service is off!")
                        .setContentText(context.getResources().getString(R.string.accessibility_service_des))
                        .setStyle(new androidx.core.app.NotificationCompat.BigTextStyle()
                                .bigText(context.getResources().getString(R.string.message_accessbility_restart)));

                builder.setAutoCancel(true);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Notification notificationCompat = builder.build();

                notificationCompat.priority = Notification.PRIORITY_MAX;
                notificationCompat.defaults |= Notification.DEFAULT_VIBRATE;
                notificationCompat.defaults |= Notification.DEFAULT_SOUND;
                notificationManager.notify(notificationId, notificationCompat);
                AppConfig.log("Log service onnotification_triggered" + System.currentTimeMillis());
                prefs.setTriggeredTime(System.currentTimeMillis());
                RingtoneManager.getRingtone(context,
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).play();
            }
        }

    }
}
