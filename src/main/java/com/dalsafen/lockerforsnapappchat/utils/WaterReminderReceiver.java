/*
 * Handles a repeating broadcast. It checks whether AccessibilityServiceHandler4 is among the
 * running services. If it is not, it flips a flag in AccessibilityPrefs, posts a high-priority
 * notification that opens HomeActivity, records when that happened and plays the default
 * notification sound. In every case it then schedules the next broadcast one hour later through
 * AppInfoProvider.scheduleReminder, so the check repeats each hour.
 */
package com.dalsafen.lockerforsnapappchat.utils;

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
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dalsafen.lockerforsnapappchat.R;
import com.dalsafen.lockerforsnapappchat.service.AccessibilityServiceHandler4;
import com.dalsafen.lockerforsnapappchat.ui.HomeActivity;

import app.helper.AccessibilityPrefs;
import app.helper.AppConfig;
import app.helper.CrashHandler;

import util.AppInfoProvider;

public class WaterReminderReceiver extends BroadcastReceiver {
    /**
     * A fixed id, so each new notification replaces the previous one instead of adding another.
     */
    public int notificationId = 3658;
    public AccessibilityPrefs prefs;

    /**
     * Matches by fully qualified class name against every running-service entry that
     * ActivityManager reports.
     */
    public boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public final void rescheduleLogService(Context context){
        AppConfig.log("Log service onUpdation methof called from WaterReminderReceiver");
        // 3600000 ms is 60 minutes, so the next broadcast is due one hour after this one.
        AppInfoProvider.scheduleReminder(context,System.currentTimeMillis()+ 3600000L);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("service is working->","service is working->on_receive");
        // Installs the CrashHandler as the process default each time a broadcast arrives.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context, HomeActivity.class));

        int icon = R.mipmap.ic_launcher;
        prefs=AccessibilityPrefs.getInstance(context);

        // Pop intent
        Intent launchIntent = new Intent(context, HomeActivity.class);
        launchIntent.setAction(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // On Android 12 (S) and later these flags are replaced by FLAG_MUTABLE alone, since that
        // release requires each PendingIntent to state its mutability.
        int flag = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_MUTABLE;
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent,flag);
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.app_icon);

        if(!isServiceRunning(AccessibilityServiceHandler4.class, context)) {
            // Accessibility service is not running: notify the user and play a sound
            if(prefs.getAccessibilityButtonOff()==0){
                prefs.setAccessibilityOff(1);
            }else{
                prefs.setAccessibilityOff(0);
            }


            // From Android 8 (O) on, a notification must name a channel that exists, so the
            // channel is created before notify; creating it again with the same id is allowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelID = "WaterReminder";
                CharSequence channelName = context.getString(R.string.app_name);
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel(channelID, channelName, importance);

                Notification.Builder builder = new Notification.Builder(context, channelID);
                builder.setSmallIcon(icon).setLargeIcon(largeIcon)
                        .setContentTitle("Accessbility service is off!")
                        .setContentText(context.getResources().getString(R.string.message_accessbility_restart))
                        .setStyle(new Notification.BigTextStyle().bigText(context.getResources().getString(R.string.message_accessbility_restart)))
                        .setContentIntent(pendingIntent);
                builder.setAutoCancel(true);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(notificationChannel);

                Notification notice = builder.build();
                // Priority and defaults are set directly on the built Notification; from Android 8
                // on, the channel's importance decides how it is shown.
                notice.priority = Notification.PRIORITY_MAX;
                notice.defaults = notice.defaults | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND;
                notificationManager.notify(notificationId, notice);
                AppConfig.log("Log service onnotification_triggered" + System.currentTimeMillis());
                prefs.setTriggeredTime(System.currentTimeMillis());
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(context, notification);
                // Plays the default notification sound explicitly, on top of the DEFAULT_SOUND
                // flag set on the notification.
                r.play();
            }else {
                // Before Android 8 no channel exists, so the compat builder is created from the
                // context alone.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context).
                        setSmallIcon(icon).
                        setLargeIcon(largeIcon)
                        .setContentTitle("Accessbility service is off!")
                        .setContentText(context.getResources().getString(R.string.message_accessbility_restart))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(context.getResources().getString(R.string.message_accessbility_restart)))
                        .setContentIntent(pendingIntent);
                builder.setAutoCancel(true);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                Notification notice = builder.build();
                notice.priority = Notification.PRIORITY_MAX;
                notice.defaults = notice.defaults | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND;
                notificationManager.notify(notificationId, notice);

                AppConfig.log("Log service onnotification_triggered" + System.currentTimeMillis());
                prefs.setTriggeredTime(System.currentTimeMillis());
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(context, notification);
                r.play();
            }
        }
        // Runs whether or not a notification was posted, which keeps the hourly schedule going.
        rescheduleLogService(context);
    }


}
