/*
 * Drives NewLockService under Robolectric and checks both what its foreground polling writes and
 * how its local receiver reacts to the lock-screen actions. Each toFront call adds a usage event
 * to the shadow UsageStatsManager. The service's polling reads those events and publishes the
 * result in two places: the static NewLockService.foregroundInfo map and the AppConfig statics.
 * The tests then advance the paused main looper and read those statics back. They also send system
 * and local broadcasts to check that polling pauses, resumes and stops.
 */
package com.dalsafen.lockerforsnapappchat.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalsafen.lockerforsnapappchat.UILApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.concurrent.TimeUnit;

import app.helper.AppConfig;

/** NewLockService as the accessibility service starts it (a start command per event with text). */
@RunWith(RobolectricTestRunner.class)
public class NewLockServiceTest {
    /**
     * Prefix joined with a suffix to form each local-broadcast action the service's receiver
     * listens for, such as "MODIFY_APPS".
     */
    private static final String ACTION = "com.dalsafen.applocker.action.";
    private UILApplication app;
    /**
     * Starts five seconds in the past, and each toFront adds 100 ms, so events stay in order and
     * before the current time. For example, the first event is stamped at now minus 4900 ms and
     * the second at now minus 4800 ms.
     */
    private long eventTime = System.currentTimeMillis() - 5000;

    @Before
    public void setUp() {
        app = (UILApplication) RuntimeEnvironment.getApplication();
        // Marks the usage-stats app op as allowed for this app, so the service is permitted to
        // query usage events.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    @Test
    public void startCommandPollsTheForegroundAppExceptWhileTheScreenIsOff() {
        toFront("com.snapchat.android", "com.snap.mushroom.MainActivity");
        // The first start command polls once straight away, so the asserts below need no looper
        // idling.
        ServiceController<NewLockService> controller = Robolectric.buildService(NewLockService.class, new Intent(app, NewLockService.class)).create().startCommand(0, 1);
        assertEquals("com.snapchat.android", NewLockService.foregroundInfo.get("pkg"));
        assertEquals("com.snap.mushroom.MainActivity", NewLockService.foregroundInfo.get("cls"));
        assertEquals("com.snapchat.android", AppConfig.foregroundPackageName);
        assertEquals("com.snap.mushroom.MainActivity", AppConfig.foregroundClassName);

        toFront("com.whatsapp", "com.whatsapp.Main");
        // Half a second of main-looper time is enough for the next poll to pick up the newer
        // event.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("com.whatsapp", AppConfig.foregroundPackageName);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        toFront("com.instagram.android", "com.instagram.Main");
        // While the screen is off, two seconds pass with no poll, so the older package stays in
        // AppConfig.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("com.whatsapp", AppConfig.foregroundPackageName);

        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // Running only the tasks already due is enough: unlocking triggers an immediate poll.
        ShadowLooper.idleMainLooper();
        assertEquals("com.instagram.android", AppConfig.foregroundPackageName);
        controller.startCommand(0, 2);
        assertEquals("com.instagram.android", AppConfig.foregroundPackageName);

        // The app's own screens land in foregroundInfo but leave the last other app in AppConfig.
        toFront(app.getPackageName(), "com.dalsafen.lockerforsnapappchat.ui.HomeActivity");
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(app.getPackageName(), NewLockService.foregroundInfo.get("pkg"));
        assertEquals("com.instagram.android", AppConfig.foregroundPackageName);

        // Staying in one app: its move to the front becomes more than ten seconds old.
        toFront("com.whatsapp", "com.whatsapp.Main");
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // Shifts every stored event 11 seconds back, so the move to the front now lies outside a
        // ten-second window.
        shadowOf(app.getSystemService(UsageStatsManager.class)).simulateTimeChange(-11000);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("com.whatsapp", NewLockService.foregroundInfo.get("pkg"));
        assertEquals("com.whatsapp.Main", AppConfig.foregroundClassName);
    }

    @Test
    public void startsKeepOnePollingChainAndDestroyEndsItAndTheLockActionReceivers() {
        toFront("com.snapchat.android", "com.snap.mushroom.MainActivity");
        ServiceController<NewLockService> controller = Robolectric.buildService(NewLockService.class).create().startCommand(0, 1);
        // Counts the messages pending on the paused main queue, so a second polling chain would
        // show up as extra entries.
        ShadowPausedMessageQueue queue = (ShadowPausedMessageQueue) shadowOf(Looper.getMainLooper().getQueue());
        int pending = queue.internalGetSize();
        controller.startCommand(0, 2).startCommand(0, 3);
        assertEquals(pending, queue.internalGetSize());
        controller.destroy();
        // Polling has stopped after destroy, so this later event never reaches AppConfig.
        toFront("com.whatsapp", "com.whatsapp.Main");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("com.snapchat.android", AppConfig.foregroundPackageName);

        // The receiver is unregistered at destroy, so this broadcast leaves lastLockTime at its
        // initial zero.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(ACTION + "MODIFY_APPS"));
        ShadowLooper.idleMainLooper();
        assertEquals(0, controller.get().lastLockTime);
    }

    @Test
    public void itsLocalReceiverHandlesTheLockScreenActions() {
        NewLockService service = Robolectric.buildService(NewLockService.class).create().startCommand(0, 1).get();
        LocalBroadcastManager local = LocalBroadcastManager.getInstance(app);

        AppConfig.lockPending = false;
        local.sendBroadcast(new Intent(ACTION + "ACTION_LOCK_SCREEN_CLOSED").putExtra("isUnlock", true));
        ShadowLooper.idleMainLooper();
        assertTrue(AppConfig.lockPending);

        AppConfig.lockPending = false;
        local.sendBroadcast(new Intent(ACTION + "ACTION_ACTIVITY_SCREEN_OPEN").putExtra("isActivity", true));
        ShadowLooper.idleMainLooper();
        assertTrue(AppConfig.lockPending);

        local.sendBroadcast(new Intent(ACTION + "ACTION_ACTIVITY_SCREEN_OPEN"));
        ShadowLooper.idleMainLooper();
        // Without the isActivity extra, the same action turns the application's lockEnabled flag
        // off.
        assertFalse(app.lockEnabled);

        long before = System.currentTimeMillis();
        local.sendBroadcast(new Intent(ACTION + "MODIFY_APPS"));
        ShadowLooper.idleMainLooper();
        // MODIFY_APPS stamps lastLockTime at least one second after the moment the broadcast was
        // sent.
        assertTrue(service.lastLockTime >= before + 1000);
    }

    /**
     * Queues one MOVE_TO_FOREGROUND event for the given package and class, stamped 100 ms after
     * the previous one.
     */
    private void toFront(String pkg, String cls) {
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent()
                .setPackage(pkg).setClass(cls).setTimeStamp(eventTime += 100)
                .setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
    }
}
