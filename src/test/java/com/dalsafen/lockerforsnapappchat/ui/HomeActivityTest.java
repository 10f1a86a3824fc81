/*
 * Checks HomeActivity's own behavior: drawer navigation and titles, the back key, the dialogs
 * shown on resume about the accessibility service, auto-start and battery whitelisting, and the
 * promo card shown in place of the bottom banner. startHome runs the lifecycle by hand, so each
 * test can change shadow system services before resume. It also stamps the lock time, so resume
 * does not open the passcode screen. Static and singleton state (AccessibilityPrefs.instance,
 * HomeActivity.permissionPending) is cleared before each test, because it outlives a single
 * activity. The tests then inspect the latest alert dialog, the toasts and the activities started.
 */
package com.dalsafen.lockerforsnapappchat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalsafen.lockerforsnapappchat.R;
import com.dalsafen.lockerforsnapappchat.UILApplication;
import com.dalsafen.lockerforsnapappchat.service.AccessibilityServiceHandler4;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import app.helper.AccessibilityPrefs;
import app.helper.AppConfig;
import app.helper.AppPrefs;
import app.helper.LockScreenMode;

/** The drawer and back key, the permission dialogs on resume, the banner's promo card. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private UILApplication app;
    private HomeActivity home;
    /**
     * Kept in a field so tests can pause and resume the same activity to check that a dialog is
     * not shown again.
     */
    private ActivityController<HomeActivity> controller;

    @Before
    public void setUp() {
        app = (UILApplication) RuntimeEnvironment.getApplication();
        // Drops the cached singleton, so preferences set by an earlier test are not reused.
        AccessibilityPrefs.instance = null;
        HomeActivity.permissionPending = false;
    }

    /** Starts HomeActivity as Splash does; the lock time is stamped just before resume (no passcode screen). */
    private HomeActivity startHome(Consumer<HomeActivity> beforeResume) {
        controller = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class))
                .create().start().postCreate(null);
        // Runs before resume, because the permission dialogs are chosen during resume.
        if (beforeResume != null) beforeResume.accept(controller.get());
        AppPrefs.setLockTime(System.currentTimeMillis());
        home = controller.resume().visible().get();
        // One second of looper time lets the delayed dialogs and fragment work run.
        idle(1000);
        return home;
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private Intent lastStarted() {
        Intent last = null;
        // Drains every started intent and returns the last one, or null if none was started. This
        // also clears the queue for later checks.
        for (Intent i; (i = shadowOf(home).getNextStartedActivity()) != null; ) last = i;
        return last;
    }

    private String title() {
        return home.getSupportActionBar().getTitle().toString();
    }

    private Object content() {
        return home.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static AlertDialog latest() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The accessibility service runs; enabled: it is also on in the accessibility settings. */
    private static void accessibilityRunning(HomeActivity a, boolean enabled) {
        ComponentName cn = new ComponentName(a, AccessibilityServiceHandler4.class);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = cn;
        // Lists the service as running in the shadow ActivityManager, independent of whether it is
        // enabled in settings.
        shadowOf(a.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        if (enabled) {
            AccessibilityManager am = a.getSystemService(AccessibilityManager.class);
            AccessibilityServiceInfo info = new AccessibilityServiceInfo();
            ReflectionHelpers.callInstanceMethod(info, "setComponentName",
                    ReflectionHelpers.ClassParameter.from(ComponentName.class, cn));
            shadowOf(am).setEnabled(true);
            shadowOf(am).setEnabledAccessibilityServiceList(Collections.singletonList(info));
        }
    }

    private void tapDrawer(int index) {
        // Passes a null row view and relies on the item index alone; 400 ms covers the drawer's
        // delayed selection.
        home.drawerList.performItemClick(null, index, index);
        idle(400);
    }

    @Test
    public void drawerItemsOpenTheirScreensAndTitleFollows() {
        startHome(null);
        String[] names = home.getResources().getStringArray(R.array.name_array);
        // Discards intents started during startup.
        lastStarted();

        tapDrawer(1);
        assertTrue(content() instanceof SettingFragment);
        assertEquals(names[1], title());
        tapDrawer(2);
        assertTrue(content() instanceof AboutFrament);
        assertEquals(names[2], title());
        tapDrawer(5);
        assertTrue(content() instanceof Feedback);
        assertEquals(names[5], title());
        // Row 0 shows HomeFragment but titles it with the app name rather than names[0].
        tapDrawer(0);
        assertTrue(content() instanceof HomeFragment);
        assertEquals(home.getString(R.string.app_name), title());

        tapDrawer(3);
        Intent share = lastStarted();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        assertTrue(HomeActivity.permissionPending);
        tapDrawer(4);
        assertEquals("http://play.google.com/store/apps/details?id=" + app.getPackageName(), lastStarted().getDataString());
        assertEquals(names[4], title());
        tapDrawer(7);
        assertEquals(AppConfig.privacyPolicyUrl, lastStarted().getDataString());

        long before = System.currentTimeMillis();
        tapDrawer(6);
        Intent lock = lastStarted();
        assertEquals(PasscodeLockActivityWithBiomatric.class.getName(), lock.getComponent().getClassName());
        assertEquals(LockScreenMode.CHANGE_PASSWORD, lock.getSerializableExtra("lock_type"));
        assertTrue(lock.getBooleanExtra("isFromHomeSideMemuBar", false));
        // Opening change-password stamps the lock time at least two seconds ahead.
        assertTrue(AppPrefs.getLockTime() >= before + 2000);
        assertEquals(names[6], title());

        // On a manufacturer without special handling, row 8 shows the accessibility guide dialog
        // and leaves the title unchanged.
        tapDrawer(8);
        View guide = shadowOf(latest()).getView();
        assertEquals(home.getString(R.string.lock_app), ((TextView) guide.findViewById(R.id.tv_message)).getText().toString());
        assertEquals(names[6], title());
    }

    @Test
    public void whitelistItemOnMotorolaAsksForBatteryWhitelistUnlessAlreadyExempt() {
        // This manufacturer makes row 8 show a battery-optimisation dialog instead of the
        // accessibility guide.
        ShadowBuild.setManufacturer("motorola");
        startHome(null);
        tapDrawer(8);
        assertEquals(home.getString(R.string.battery_optimisation), shadowOf(latest()).getMessage().toString());

        shadowOf(home.getSystemService(android.os.PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        tapDrawer(8);
        assertEquals(home.getString(R.string.already_whitelisted), shadowOf(latest()).getMessage().toString());
    }

    @Test
    public void backClosesDrawerThenDoubleBackAtHomeExits() {
        startHome(null);
        home.drawerLayout.openDrawer(Gravity.START, false);
        home.onBackPressed();
        idle(1000);
        // The drawer animates closed, so a scroll step is forced to let it finish.
        home.drawerLayout.computeScroll();
        idle(10);
        assertFalse(home.drawerLayout.isDrawerOpen(Gravity.START));
        // Closing the drawer uses up the first back press without the exit toast.
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        home.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // After 2.6 seconds the first press no longer counts, so the next one only shows the toast
        // again. The press after that falls inside the window and finishes the activity.
        idle(2600);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void backFromAnotherScreenReturnsHome() {
        startHome(null);
        tapDrawer(2);
        home.onBackPressed();
        idle(1000);
        assertTrue(content() instanceof HomeFragment);
        // Going back home leaves exactly one back-stack entry.
        assertEquals(1, home.getFragmentManager().getBackStackEntryCount());
        assertEquals(home.getString(R.string.app_name), title());
    }

    @Test
    public void accessibilityNotRunningAsksWithCheckboxThenOpensSettings() {
        startHome(null);
        // Clears the startup intents, so lastStarted below returns the settings intent.
        lastStarted();
        AlertDialog dialog = latest();
        CheckBox box = dialog.findViewById(R.id.checkbox);
        assertEquals(View.VISIBLE, box.getVisibility());

        // OK is refused while the checkbox is unticked, and the dialog stays open.
        dialog.findViewById(R.id.txtOk).performClick();
        assertEquals("Please Tap to accept Accessibility Permission", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        box.setChecked(true);
        dialog.findViewById(R.id.txtOk).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(HomeActivity.permissionPending);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, lastStarted().getAction());
    }

    @Test
    public void runningButNotEnabledServiceAlsoGetsTheCheckboxDialog() {
        // Running is not enough: the service must also be enabled for the checkbox dialog to be
        // skipped.
        startHome(a -> accessibilityRunning(a, false));
        assertEquals(View.VISIBLE, latest().findViewById(R.id.checkbox).getVisibility());
    }

    @Test
    public void firstRunOnRestrictiveOemAsksForAutoStartOnce() {
        ShadowBuild.setManufacturer("Xiaomi");
        startHome(a -> accessibilityRunning(a, true));
        AlertDialog prompt = latest();
        assertEquals(Html.fromHtml(home.getString(R.string.auto_start_permission)).toString(),
                shadowOf(prompt).getMessage().toString());

        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertFalse(prompt.isShowing());
        // Confirming clears the first-run flag, so the auto-start prompt is not raised again.
        assertFalse(AppPrefs.isFirst());
        controller.pause();
        AppPrefs.setLockTime(System.currentTimeMillis());
        controller.resume();
        idle(1000);
        // No new dialog appears on the next resume; the latest dialog is still the one answered.
        assertSame(prompt, latest());
    }

    @Test
    public void accessibilityGuideGivePermissionStopsTheGuide() {
        startHome(a -> {
            accessibilityRunning(a, true);
            // Recording the service as turned off once makes resume show the guide dialog.
            AccessibilityPrefs.getInstance(a).setAccessibilityOff(1);
        });
        AlertDialog guide = latest();
        assertEquals(home.getString(R.string.lock_app),
                ((TextView) guide.findViewById(R.id.tv_message)).getText().toString());

        guide.findViewById(R.id.give_permission).performClick();
        assertFalse(guide.isShowing());
        // Tapping give permission records a count of 1 for the button, which keeps the guide from
        // showing on later resumes.
        assertEquals(1, AccessibilityPrefs.getInstance(home).getAccessibilityButtonOff());
        controller.pause();
        AppPrefs.setLockTime(System.currentTimeMillis());
        controller.resume();
        idle(1000);
        assertSame(guide, latest());
    }

    @Test
    public void noFillBannerShowsFirstMissingFamilyAppAndInstallOpensItsStorePage() {
        // With the first family package installed, the card picks the next entry that is not
        // installed, index 1.
        install(UILApplication.packageNames[0]);
        startHome(null);
        lastStarted();

        // The banner is hidden and the promo card shown in its place.
        assertEquals(View.GONE, home.findViewById(R.id.banner_bottom).getVisibility());
        assertEquals(View.VISIBLE, home.adCustomView.getVisibility());
        assertEquals(UILApplication.appNames[1], ((TextView) home.findViewById(R.id.title)).getText().toString());
        assertEquals(UILApplication.descriptions[1], ((TextView) home.findViewById(R.id.desc)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_limited_period).getVisibility());

        home.findViewById(R.id.install).performClick();
        // The store link carries further query parameters after the package id, so only its prefix
        // is checked.
        assertTrue(lastStarted().getDataString().startsWith(
                "https://play.google.com/store/apps/details?id=" + UILApplication.packageNames[1] + "&"));
    }

    @Test
    public void promoCardHidesWhenEveryFamilyAppIsInstalled() {
        // The app's own package is already installed, so it is skipped.
        for (String pkg : UILApplication.packageNames) if (!pkg.equals(app.getPackageName())) install(pkg);
        startHome(null);
        assertEquals(View.GONE, home.adCustomView.getVisibility());
    }
}
