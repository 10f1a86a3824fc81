/*
 * On any broadcast it receives, shows the accessibility notification when the service component is
 * disabled or, if enabled, the accessibility service is not turned on.
 */
package com.dalsafen.lockerforsnapappchat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalsafen.lockerforsnapappchat.service.AccessibilityServiceHandler4;

import app.helper.AppHelper;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctx, Intent intent) {
        if (!AccessibilityServiceHandler4.isComponentEnabled(ctx)) {
            AppHelper.showAccessibilityNotification(ctx);
        } else if (!AccessibilityServiceHandler4.isAccessibilityServiceEnabled(ctx)) {
            AppHelper.showAccessibilityNotification(ctx);
        }
    }

}
