/*
 * Opens each screen reached from HomeActivity's navigation drawer and checks what it shows and
 * which intents it starts. Covered are the version-check dialog, settings, about, feedback, share,
 * rate and privacy policy. Helpers tap a drawer row by index and drain the main looper and pending
 * fragment transactions, then read the content fragment, the action-bar title, toasts, snackbars
 * or the next started activity. Static state that tests change (AppConfig.feedbackUrl,
 * HomeActivity.permissionPending) is saved or reset around each test. The feedback tests also use
 * a real local server or a closed port, and wait in real time for the background request to
 * finish.
 */
package com.dalsafen.lockerforsnapappchat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.view.accessibility.AccessibilityManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalsafen.lockerforsnapappchat.R;
import com.dalsafen.lockerforsnapappchat.UILApplication;
import com.dalsafen.lockerforsnapappchat.service.AccessibilityServiceHandler4;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.helper.AppConfig;
import vendor.VendorServer;

/** Drawer screens of HomeActivity, each opened by tapping its drawer row. */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {
    /**
     * Receives the files the local feedback server writes; JUnit deletes it after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private UILApplication app;
    private String feedbackUrl;
    /**
     * Set only by the feedback success test; tearDown stops it if present.
     */
    private VendorServer server;

    @Before
    public void setUp() {
        app = (UILApplication) RuntimeEnvironment.getApplication();
        // AppConfig.feedbackUrl is static and later tests overwrite it, so its value is saved here
        // and restored in tearDown.
        feedbackUrl = AppConfig.feedbackUrl;
        HomeActivity.permissionPending = false;
    }

    @After
    public void tearDown() {
        AppConfig.feedbackUrl = feedbackUrl;
        HomeActivity.permissionPending = false;
        if (server != null) server.stop();
    }

    private HomeActivity startHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        // Lets delayed startup work run before the test acts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Clears activities started during startup, so started() returns only those the test
        // itself triggers.
        shadowOf(app).clearNextStartedActivities();
        return home;
    }

    /** Taps drawer row {@code row} and waits out selectDrawerItem's 300 ms delay. */
    private Fragment tapDrawer(HomeActivity home, int row) {
        // Builds the real row view from the adapter and passes it to the click, as a tap on the
        // row would.
        home.drawerList.performItemClick(home.drawerList.getAdapter().getView(row, null, home.drawerList), row, row);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Fragment commits run asynchronously, so they are forced here before the content frame is
        // read.
        home.getFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        return home.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    private String title(HomeActivity home) {
        return String.valueOf(home.getSupportActionBar().getTitle());
    }

    private Intent started() {
        // Pops the oldest started-activity intent not yet read, or null if none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    private void click(PreferenceFragment fragment, String key) {
        // Calls the preference's own click handling, including any listener or intent it has.
        fragment.findPreference(key).performClick(fragment.getPreferenceScreen());
    }

    /** Taps Submit; the text of the snackbar then on screen. */
    private String snackbar(HomeActivity home) {
        home.findViewById(R.id.submit).performClick();
        // Mid-way through a short snackbar: the previous one is gone, this one not yet timed out.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return snackText(home);
    }

    private String snackText(HomeActivity home) {
        // The snackbar's text view is found from the decor view; this returns null when no
        // snackbar is showing.
        TextView text = home.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /**
     * Polls up to 200 times, idling 50 ms of looper time and sleeping 50 ms of real time, so
     * roughly ten seconds at most. This lets a background network thread finish and post its
     * result to the main looper. It returns quietly on timeout and leaves the failure to the
     * assert that follows.
     */
    private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    @Test
    public void versionCheckNewerOnlineVersionOpensUpdateDialogWhoseUpdateOpensOwnStorePage() {
        HomeActivity home = startHome();
        // The task's URL is fixed to the real store page (unreachable here): its result step gets the version.
        home.new VersionCheckTask().onPostExecute("1.1");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.youAreNotUpdatedTitle), shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The update button opens the store through a market URI carrying the app's own package
        // name.
        assertEquals("market://details?id=" + app.getPackageName(), started().getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void versionCheckSameOlderUnreadableVersionOrFailedFetchShowsNoDialog() {
        HomeActivity home = startHome();
        int shown = ShadowDialog.getShownDialogs().size();
        // The installed version is "1.0", so an equal version, an older one ("0.9.9"), a
        // non-numeric text and a null fetch result must each leave the dialog count unchanged.
        home.new VersionCheckTask().onPostExecute("1.0");
        home.new VersionCheckTask().onPostExecute("0.9.9");
        home.new VersionCheckTask().onPostExecute("Varies with device");
        home.new VersionCheckTask().onPostExecute(null);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void settingsWithoutFingerprintHardwareDisablesSwitchAndRecoveryEmailOpensPasswordScreen() {
        HomeActivity home = startHome();
        // Row 1 of the drawer is Settings.
        SettingFragment settings = (SettingFragment) tapDrawer(home, 1);
        assertEquals("Settings", title(home));
        SwitchPreference finger = (SwitchPreference) settings.findPreference("fingure_auth");
        // No fingerprint feature is present by default, so the switch is both unchecked and
        // disabled, and a toast says so.
        assertFalse(finger.isChecked());
        assertFalse(finger.isEnabled());
        assertEquals(home.getString(R.string.fingerprint_not_support), ShadowToast.getTextOfLatestToast());
        assertNull("auto start only on restrictive OEMs", settings.findPreference("auto_start"));
        assertFalse(((SwitchPreference) settings.findPreference("app_lock_permission")).isChecked());
        assertEquals(home.getString(R.string.taptosetemail), settings.findPreference("recovery_email").getSummary());

        click(settings, "recovery_email");
        Intent intent = started();
        assertEquals(PasswordActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("isEmailChange", false));
    }

    @Test
    public void settingsOnRestrictiveOemWithFingerprintAndAccessibilityOn() {
        // Reporting a manufacturer the app treats as restrictive makes the auto-start preference
        // appear.
        ShadowBuild.setManufacturer("Xiaomi");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ((ShadowFingerprintManager) Shadow.extract(app.getSystemService(FingerprintManager.class))).setIsHardwareDetected(true);
        AccessibilityServiceInfo service = new AccessibilityServiceInfo();
        // AccessibilityServiceInfo's setComponentName is not public, so it is called by reflection
        // to name the app's own service.
        ReflectionHelpers.callInstanceMethod(service, "setComponentName",
                ReflectionHelpers.ClassParameter.from(ComponentName.class, new ComponentName(app, AccessibilityServiceHandler4.class)));
        AccessibilityManager accessibility = app.getSystemService(AccessibilityManager.class);
        shadowOf(accessibility).setEnabled(true);
        shadowOf(accessibility).setEnabledAccessibilityServiceList(Collections.singletonList(service));
        ComponentName autoStart = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        // Registers the manufacturer's auto-start screen, so an intent for that component resolves
        // and can be started.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(autoStart);

        HomeActivity home = startHome();
        SettingFragment settings = (SettingFragment) tapDrawer(home, 1);
        SwitchPreference finger = (SwitchPreference) settings.findPreference("fingure_auth");
        assertTrue(finger.isEnabled() && finger.isChecked());
        click(settings, "auto_start");
        assertEquals(autoStart, started().getComponent());

        SwitchPreference accessibilitySwitch = (SwitchPreference) settings.findPreference("app_lock_permission");
        assertTrue(accessibilitySwitch.isChecked());
        click(settings, "app_lock_permission");
        // Tapping the switch does not flip it; it stays on and sends the user to the system
        // accessibility settings.
        assertTrue("toggle rejected", accessibilitySwitch.isChecked());
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, started().getAction());
    }

    @Test
    public void aboutShowsVersionAndCopyrightYearAndOpensItsLinks() {
        HomeActivity home = startHome();
        assertTrue(tapDrawer(home, 2) instanceof AboutFrament);
        assertEquals("About", title(home));
        // The version text is the version name with a " : " prefix.
        assertEquals(" : 1.0", ((TextView) home.findViewById(R.id.app_version)).getText().toString());
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        assertEquals(home.getString(R.string.copyright, year), ((TextView) home.findViewById(R.id.copyright)).getText().toString());

        home.findViewById(R.id.url).performClick();
        assertEquals(AppConfig.productFeaturesUrl, started().getDataString());
        home.findViewById(R.id.rate_me).performClick();
        assertEquals("http://play.google.com/store/apps/details?id=" + app.getPackageName(), started().getDataString());
    }

    @Test
    public void feedbackIsPostedToVendorThenThanksAndBackHome() throws Exception {
        // Starts a local feedback server that writes each received request as a file in the
        // temporary folder; the app is pointed at it.
        server = VendorServer.start(0, 0, tmp.getRoot());
        AppConfig.feedbackUrl = server.feedbackUrl;
        HomeActivity home = startHome();
        assertTrue(tapDrawer(home, 5) instanceof Feedback);
        assertEquals("Feedback", title(home));

        ((TextView) home.findViewById(R.id.email_edit)).setText("user@example.com");
        RecyclerView reasons = home.findViewById(R.id.recyclerview);
        // Ticks reasons at adapter positions 1 and 3, which map to the strings second and fourth.
        for (int position : new int[] {1, 3}) {
            ((CheckBox) reasons.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.reason_check)).performClick();
        }
        ((TextView) home.findViewById(R.id.other_edit)).setText("Works well");
        home.findViewById(R.id.submit).performClick();
        // The upload runs off the main thread, so the test waits until the success toast appears.
        waitFor(() -> home.getString(R.string.feedback_success).equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(home.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        File[] sent = tmp.getRoot().listFiles((dir, name) -> name.startsWith("feedback-"));
        assertEquals(1, sent.length);
        String body = new String(Files.readAllBytes(sent[0].toPath()), "UTF-8");
        // The body joins each checked reason and the "other" text with " \n ". With the reasons
        // above, that gives second + " \n " + fourth + " \n Works well".
        assertTrue(body, body.contains(home.getString(R.string.second) + " \n " + home.getString(R.string.fourth) + " \n Works well"));
        assertTrue(body, body.contains("user@example.com"));
        // After a delay, the app returns to the home fragment and resets the title to the app
        // name.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        home.getFragmentManager().executePendingTransactions();
        assertTrue(home.getFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);
        assertEquals(home.getString(R.string.app_name), title(home));
    }

    @Test
    public void feedbackEmailReasonNetworkAndSendErrorsShowTheirSnackbars() throws Exception {
        HomeActivity home = startHome();
        tapDrawer(home, 5);
        TextView email = home.findViewById(R.id.email_edit);
        // Validation order is empty email, then malformed email ("user@example" has no dot in its
        // domain), then no reason given.
        assertEquals(home.getString(R.string.error_empty_email), snackbar(home));
        email.setText("user@example");
        assertEquals(home.getString(R.string.error_invalid_email), snackbar(home));
        email.setText("user@example.com");
        assertEquals(home.getString(R.string.empty_reason), snackbar(home));

        ((TextView) home.findViewById(R.id.other_edit)).setText("Works well");
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the network check fail before any request is sent.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(home.getString(R.string.no_network_available), snackbar(home));

        shadowOf(cm).setActiveNetworkInfo(online);
        // Binding and then closing a socket yields a loopback port with nothing listening, so the
        // upload fails with a connection error.
        try (ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            AppConfig.feedbackUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/feedback";
        }
        home.findViewById(R.id.submit).performClick();
        String error = home.getString(R.string.feedback_error);
        // The failure is reported from the background request, so the test waits for the error
        // snackbar.
        waitFor(() -> error.equals(snackText(home)));
        assertEquals(error, snackText(home));
    }

    @Test
    public void shareRateAndPrivacyItemsStartTheIntentsTheCodeBuilds() {
        HomeActivity home = startHome();
        // Rows 3, 4 and 7 start intents and do not replace the content fragment.
        tapDrawer(home, 3);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Locker For SnapApp Chat", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(home.getString(R.string.sharing_content) + " http://play.google.com/store/apps/details?id=" + app.getPackageName(),
                share.getStringExtra(Intent.EXTRA_TEXT));
        // Sharing sets the static permissionPending flag before the chooser opens.
        assertTrue(HomeActivity.permissionPending);

        tapDrawer(home, 4);
        Intent rate = started();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=" + app.getPackageName(), rate.getDataString());
        tapDrawer(home, 7);
        assertEquals(AppConfig.privacyPolicyUrl, started().getDataString());
    }
}
