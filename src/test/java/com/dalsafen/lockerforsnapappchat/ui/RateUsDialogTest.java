/*
 * Covers the rating prompt from both ends: the accessibility service starting RateUsDialog after a
 * correct passcode on its lock overlay once the rate interval is due, and the dialog's three
 * buttons rewriting the rate-interval and lock-time prefs. setUp zeroes the lock time and records
 * t0, the lower bound for every timestamp the code writes. The rate and already-rated buttons both
 * leave the interval at -1.
 */
package com.dalsafen.lockerforsnapappchat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.dalsafen.lockerforsnapappchat.R;
import com.dalsafen.lockerforsnapappchat.UILApplication;
import com.dalsafen.lockerforsnapappchat.service.AccessibilityServiceHandler4;
import com.lib.managers.AppLockScreensTest;
import com.lib.managers.LockOverlayTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.helper.AppPrefs;
import lock.LockManager;

/** The rating prompt the accessibility service opens after an unlock once it is due. */
@RunWith(RobolectricTestRunner.class)
public class RateUsDialogTest {
    private UILApplication app;
    private long t0;

    @Before
    public void setUp() {
        app = (UILApplication) RuntimeEnvironment.getApplication();
        // Zeroed so each lock-time check can pass only if the dialog wrote a fresh timestamp.
        AppPrefs.setLockTime(0);
        t0 = System.currentTimeMillis();
    }

    private RateUsDialog open() {
        return Robolectric.buildActivity(RateUsDialog.class, new Intent()).setup().get();
    }

    @Test
    public void dueUnlockOpensPromptAndRateNowOpensStore() {
        // LockManager is a process-wide singleton, so it is pointed at this test's application
        // before the service starts.
        LockManager.getInstance().enableLock(app, null);
        app.getDefaultPrefs().edit().putString("passCode", "1234").commit();
        // An interval of 1 ms lies in the past, so the next unlock finds the prompt due.
        AppPrefs.setRateAppIntervalMs(1);
        AccessibilityServiceHandler4 service = Robolectric.buildService(AccessibilityServiceHandler4.class).create().get();
        service.onServiceConnected();
        // The overlay is built and made visible, then typing the stored passcode on its keypad
        // performs the unlock that triggers the prompt.
        service.createOverlay();
        service.lockOverlay.setOverlayVisibility(View.VISIBLE);
        AppLockScreensTest.type(LockOverlayTest.overlayRoot(service), "1234");

        Intent prompt = shadowOf(service).getNextStartedActivity();
        assertEquals(RateUsDialog.class.getName(), prompt.getComponent().getClassName());
        assertTrue((prompt.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Launching the prompt pushes the next due time to at least t0 plus 777600000 ms.
        assertTrue(AppPrefs.getRateAppIntervalMs() >= t0 + 777600000L);

        RateUsDialog rate = Robolectric.buildActivity(RateUsDialog.class, prompt).setup().get();
        rate.findViewById(R.id.btn_rate_us).performClick();
        Intent store = shadowOf(rate).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), store.getData());
        assertEquals(-1, AppPrefs.getRateAppIntervalMs());
        assertTrue(rate.isFinishing());
    }

    @Test
    public void rateNowWithoutStoreAppFallsBackToWebPage() {
        // With checkActivities(true) a start whose intent nothing resolves throws, so the market:
        // URI fails and the dialog falls back to the web URL, which the fake browser below
        // resolves.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + app.getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);

        RateUsDialog rate = open();
        rate.findViewById(R.id.btn_rate_us).performClick();
        assertEquals(web.getData(), shadowOf(rate).getNextStartedActivity().getData());
        assertEquals(-1, AppPrefs.getRateAppIntervalMs());
    }

    @Test
    public void alreadyRatedStopsPromptsAndRemindLaterOnlyStampsLockTime() {
        // A positive interval tells the buttons apart: remind-later leaves it at 5, already-rated
        // sets it to -1.
        AppPrefs.setRateAppIntervalMs(5);
        RateUsDialog later = open();
        later.findViewById(R.id.btn_remind_later).performClick();
        assertEquals(5, AppPrefs.getRateAppIntervalMs());
        // Both buttons stamp the lock time at least 200 ms past t0 before finishing.
        assertTrue(AppPrefs.getLockTime() >= t0 + 200);
        assertTrue(later.isFinishing());

        AppPrefs.setLockTime(0);
        RateUsDialog already = open();
        already.findViewById(R.id.btn_alreadygive).performClick();
        assertEquals(-1, AppPrefs.getRateAppIntervalMs());
        assertTrue(AppPrefs.getLockTime() >= t0 + 200);
        assertTrue(already.isFinishing());
    }
}
