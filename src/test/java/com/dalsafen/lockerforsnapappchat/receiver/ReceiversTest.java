/*
 * Exercises the app's broadcast receivers, push-message service, debug log service and
 * install-referrer flow in Robolectric. Each test asserts on what they leave behind:
 * notifications, alarms, started activities and services, and preferences. setUp clears the
 * process-wide statics AccessibilityPrefs.instance and AppHelper.reminderIntent, and gives every
 * media source 500 ms of media info so the notification tone can play. Tests that change AppConfig
 * flags or the default uncaught-exception handler put them back in finally blocks.
 */
package com.dalsafen.lockerforsnapappchat.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.accessibility.AccessibilityManager;

import com.dalsafen.lockerforsnapappchat.R;
import com.dalsafen.lockerforsnapappchat.UILApplication;
import com.dalsafen.lockerforsnapappchat.service.AccessibilityServiceHandler4;
import com.dalsafen.lockerforsnapappchat.service.MyFirebaseMessagingService;
import com.dalsafen.lockerforsnapappchat.ui.AccessbilityNotifyBroadcast;
import com.dalsafen.lockerforsnapappchat.ui.PinShowActivity;
import com.dalsafen.lockerforsnapappchat.ui.ShowViewTransparent;
import com.dalsafen.lockerforsnapappchat.ui.SpaceScreensTest;
import com.dalsafen.lockerforsnapappchat.ui.Splash;
import com.dalsafen.lockerforsnapappchat.utils.LogService;
import com.dalsafen.lockerforsnapappchat.utils.WaterReminderReceiver;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import app.helper.AccessibilityPrefs;
import app.helper.AppConfig;
import app.helper.AppHelper;
import app.helper.AppPrefs;
import vendor.VendorServer;

/** Reminder, boot/power and notification receivers, push messages, the debug log service and the install referrer. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    /**
     * Id under which the boot and power receivers post their notice and which NotificationReceiver
     * cancels.
     */
    private static final int NOTICE_ID = android.R.attr.id;
    /**
     * A fresh directory for each test; the tracking server in the referrer test writes install.txt
     * there.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private UILApplication app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        app = (UILApplication) RuntimeEnvironment.getApplication();
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
        // Process-wide statics start empty in a fresh process.
        AccessibilityPrefs.instance = null;
        AppHelper.reminderIntent = null;
        // The device's default notification tone can be played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @Test
    public void splashArmsTheReminderWhichNotifiesWhileTheServiceIsOffAndReArmsItself() {
        // Saved and restored in finally, so any default handler set while Splash starts or the
        // reminder fires does not outlast this test.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        try {
            long start = System.currentTimeMillis();
            Robolectric.buildActivity(Splash.class, launchIntent()).setup();
            ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
            // Splash arms the reminder 20 minutes (20 × 60000 ms) ahead; the one-minute tolerance
            // absorbs the time spent setting up the activity.
            assertTrue(Math.abs(alarm.triggerAtTime - start - 20 * 60000L) < 60000);
            // The alarm's PendingIntent holds the broadcast the receiver would get, so passing it
            // straight to onReceive replaces waiting for the alarm.
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            assertEquals("sytweak.accessbility", fired.getAction());
            assertEquals(WaterReminderReceiver.class.getName(), fired.getComponent().getClassName());

            new WaterReminderReceiver().onReceive(app, fired);

            // No accessibility service is listed as running, so the receiver posts its notice
            // under id 3658 on the WaterReminder channel.
            Notification notice = notifications.getNotification(3658);
            assertEquals("WaterReminder", notice.getChannelId());
            assertEquals("Accessbility service is off!", notice.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(app.getString(R.string.message_accessbility_restart), notice.extras.getString(Notification.EXTRA_TEXT));
            // The receiver records the off state as 1 and stamps triggeredtime with the current
            // time, which cannot be earlier than the test's start.
            assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("AccessbilityOff", -1));
            assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getLong("triggeredtime", 0) >= start);
            // Firing re-arms the alarm one hour (3600000 ms) past the start, a longer interval
            // than the first 20 minutes.
            assertTrue(Math.abs(alarms.getNextScheduledAlarm().triggerAtTime - start - 3600000L) < 60000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void notifyBroadcastPostsOnlyWhileTheServiceIsNotRunning() {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, AccessibilityServiceHandler4.class);
        // Listing AccessibilityServiceHandler4 among the running services counts as the service
        // being on, and then the receiver posts nothing.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        new AccessbilityNotifyBroadcast().onReceive(app, new Intent(app, AccessbilityNotifyBroadcast.class));
        assertNull(notifications.getNotification(3658));

        // An empty list makes the service count as off.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.emptyList());
        // Preset to 1 so the last assertion shows the receiver resets the flag to 0 when it posts.
        AccessibilityPrefs.getInstance(app).setAccessibilityButtonOff(1);
        new AccessbilityNotifyBroadcast().onReceive(app, new Intent(app, AccessbilityNotifyBroadcast.class));
        Notification notice = notifications.getNotification(3658);
        assertEquals("Accessbility service is off!", notice.extras.getString(Notification.EXTRA_TITLE));
        // This receiver's text is the service description, not the restart message the reminder
        // uses.
        assertEquals(app.getString(R.string.accessibility_service_des), notice.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("AccessbilityOff", -1));
    }

    @Test
    public void bootWithTheServiceOffPostsTheNoticeWhoseAllowOpensSettingsAndDenyCancels() {
        // Nothing marks the accessibility service enabled, so boot posts the notice, and its
        // channel must already exist, as checked next.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        Notification notice = notifications.getNotification(NOTICE_ID);
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(notice.getChannelId()));
        assertEquals("Accessibility service is off!", notice.extras.getString(Notification.EXTRA_TITLE));
        // Action 0 is Allow and action 1 is Deny; their PendingIntents carry the broadcasts
        // NotificationReceiver handles.
        assertEquals(app.getString(R.string.allow), notice.actions[0].title.toString());
        assertEquals(app.getString(R.string.deny), notice.actions[1].title.toString());

        // Allow cancels the notice, opens the system accessibility settings at once, and starts
        // ShowViewTransparent only after a delay.
        new NotificationReceiver().onReceive(app, shadowOf(notice.actions[0].actionIntent).getSavedIntent());
        assertNull(notifications.getNotification(NOTICE_ID));
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // 700 ms of looper time covers that delay before the transparent screen is started.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        assertEquals(ShowViewTransparent.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Boot again to re-post the notice, then press Deny: it only cancels and starts nothing.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        new NotificationReceiver().onReceive(app, shadowOf(notifications.getNotification(NOTICE_ID).actions[1].actionIntent).getSavedIntent());
        assertNull(notifications.getNotification(NOTICE_ID));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void powerChangeNotifiesWhileTheComponentIsDisabledOrTheServiceOff() {
        ComponentName component = new ComponentName(app, AccessibilityServiceHandler4.class);
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.setComponentName(component);
        AccessibilityManager accessibility = app.getSystemService(AccessibilityManager.class);
        // An enabled manager that lists the service's component counts as the service being on, so
        // a power change posts nothing.
        shadowOf(accessibility).setEnabled(true);
        shadowOf(accessibility).setEnabledAccessibilityServiceList(Collections.singletonList(info));
        new OnPowerChanged().onReceive(app, new Intent(Intent.ACTION_POWER_CONNECTED));
        assertNull(notifications.getNotification(NOTICE_ID));

        // Disabling the component in the package manager is enough to post the notice, even though
        // the accessibility list still names it.
        app.getPackageManager().setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        new OnPowerChanged().onReceive(app, new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertNotNull(notifications.getNotification(NOTICE_ID));

        // Cleared before the third case so its assertion can only see a new post.
        AppHelper.cancelNotification(app);
        app.getPackageManager().setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
        // The component is enabled again, but accessibility is off as a whole, so the notice is
        // posted once more.
        shadowOf(accessibility).setEnabled(false);
        new OnPowerChanged().onReceive(app, new Intent(Intent.ACTION_POWER_CONNECTED));
        assertNotNull(notifications.getNotification(NOTICE_ID));
    }

    @Test
    public void pushMessagePostsANotificationThatOpensPinShowWithThePicture() throws Exception {
        // The picture host refuses the connection: the notification is still posted, without the picture.
        String picture = "http://127.0.0.1:1/offer.png";
        // Built and created through Robolectric so the service has a context for posting
        // notifications.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // A message with a title, a body and a picture URL in its data map.
        service.onMessageReceived(new RemoteMessage("sender", "New offer", "Tap to see it", Collections.singletonMap("picture", picture)));

        // Push notices go under id 0 on the channel named by the notification_channel_id string,
        // which exists by the time the notice is posted.
        Notification notice = notifications.getNotification(0);
        assertEquals(app.getString(R.string.notification_channel_id), notice.getChannelId());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(notice.getChannelId()));
        assertEquals("New offer", notice.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tap to see it", notice.extras.getString(Notification.EXTRA_TEXT));
        // The failed download leaves the big picture unset, but the notice is still posted.
        assertNull(notice.extras.get(Notification.EXTRA_PICTURE));

        // Sending the content intent opens PinShowActivity with the picture URL in the "picture"
        // extra.
        notice.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(PinShowActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(picture, opened.getStringExtra("picture"));

        // A data-only message, with another picture.
        service.onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("picture", picture + "?2")));
        // Posted again under id 0, replacing the first notice; its intent carries the new URL, so
        // the picture is read from the data map even without a title or body.
        notifications.getNotification(0).contentIntent.send();
        assertEquals(picture + "?2", shadowOf(app).getNextStartedActivity().getStringExtra("picture"));
    }

    @Test
    public void debugLaunchStartsTheLogServiceWhichCreatesTodaysLogFile() throws Exception {
        // Debug mode makes Splash start LogService; it is reset in finally so other tests launch
        // Splash without it.
        AppConfig.debugEnabled = true;
        try {
            Robolectric.buildActivity(Splash.class, launchIntent()).setup();
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(LogService.class.getName(), started.getComponent().getClassName());

            LogService service = Robolectric.buildService(LogService.class, started).create().startCommand(0, 1).get();
            // The log file name uses the local date in yyyy-MM-dd form inside the service's log
            // path, and the file exists as soon as the start command has run.
            File log = new File(service.getLogPath(), "logcat-" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".log");
            assertTrue(log.exists());
            // The dumper runs "logcat"; this host has no logcat program, so it ends at once having written nothing.
            service.mLogDumper.join(10000);
            assertFalse(service.mLogDumper.isAlive());
            assertEquals(0, log.length());

            // A start command once the dumper has ended starts a new one.
            LogService.LogDumper ended = service.mLogDumper;
            // Start id 2 on the same service, after the first dumper has stopped.
            service.onStartCommand(started, 0, 2);
            assertNotSame(ended, service.mLogDumper);
            // The new dumper is joined too, so no thread from this test keeps running after it.
            service.mLogDumper.join(10000);
        } finally {
            AppConfig.debugEnabled = false;
        }
    }

    @Test
    public void firstLaunchSendsThePlayStoreReferrerWithTheAdIdToTracking() throws Exception {
        // A local server that writes the tracking request's query to install.txt under the
        // temporary folder, which is read back below.
        VendorServer server = VendorServer.start(0, 0, tmp.getRoot());
        try {
            AppConfig.installTrackingUrl = server.installTrackingUrl;
            // Makes every HttpsURLConnection in this process trust the local server's certificate.
            HttpsURLConnection.setDefaultSSLSocketFactory(VendorServer.clientContext().getSocketFactory());
            playStoreWithReferrer("utm_source=google-play&utm_medium=organic");
            Robolectric.buildActivity(Splash.class, launchIntent()).setup();
            // Runs the work Splash posted; the referrer report finishes asynchronously, so the
            // test then polls until AppPrefs.isInstallReferrer is true.
            ShadowLooper.idleMainLooper();
            SpaceScreensTest.waitFor(AppPrefs::isInstallReferrer);
            String query = new String(Files.readAllBytes(new File(tmp.getRoot(), "install.txt").toPath()), "UTF-8");
            // Expected query: the fixed productId, the referrer's parameters unchanged, an ad id
            // of 36 hexadecimal digits and dashes, and a closing newline.
            assertTrue(query, query.matches("productId=57&utm_source=google-play&utm_medium=organic&.*&ad_id=[0-9a-f-]{36}&.*\n"));
        } finally {
            server.stop();
        }
        // The first launch also stores the installed version name, which getVersionCode reads
        // back.
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName, AppPrefs.getVersionCode());
    }

    /** The Play Store (8.3.73 or later) and its referrer service, which the referrer client binds to. */
    private void playStoreWithReferrer(String referrer) {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.versionCode = 80837300;
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.installPackage(store);
        ComponentName service = new ComponentName(store.packageName, "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        packages.addServiceIfNotPresent(service);
        // The intent filter lets the referrer client resolve the service by its bind action before
        // binding to it.
        packages.addIntentFilterForService(service, new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        // Binding to that component returns this stub, whose c method answers each request with a
        // bundle holding install_referrer.
        shadowOf(app).setComponentNameAndServiceForBindService(service, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                Bundle details = new Bundle();
                details.putString("install_referrer", referrer);
                return details;
            }
        });
    }

    private Intent launchIntent() {
        // The same intent the launcher sends, so Splash starts as it does on a real launch.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }
}
