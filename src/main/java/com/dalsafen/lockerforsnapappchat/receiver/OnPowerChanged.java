/*
 * Runs the same check as BootReceiver on each broadcast: the accessibility notification is shown
 * when the service's component is disabled, or when it is enabled but the accessibility service is
 * off.
 */
package com.dalsafen.lockerforsnapappchat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalsafen.lockerforsnapappchat.service.AccessibilityServiceHandler4;

import app.helper.AppHelper;

public class OnPowerChanged extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!AccessibilityServiceHandler4.isComponentEnabled(context)) {
            AppHelper.showAccessibilityNotification(context);
        } else if (!AccessibilityServiceHandler4.isAccessibilityServiceEnabled(context)) {
            AppHelper.showAccessibilityNotification(context);
        }
    }

}
