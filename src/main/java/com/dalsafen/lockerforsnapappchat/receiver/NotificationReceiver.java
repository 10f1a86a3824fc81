package com.dalsafen.lockerforsnapappchat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.helper.AppConfig;
import app.helper.AppHelper;

/**
 * Handles the two buttons of the "Accessibility service is off" notification. Allow removes it and
 * opens the accessibility settings; Deny only removes it.
 */
public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (AppConfig.actionAllow.equals(action)) {
            AppHelper.cancelNotification(context);
            AppHelper.openAccessibilitySettings(context, false);
        } else if (AppConfig.actionDeny.equals(action)) {
            AppHelper.cancelNotification(context);
        }
    }
}
