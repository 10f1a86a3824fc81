/*
 * Robolectric tests walk PasscodeLockActivityWithBiomatric through creating, confirming, entering
 * and changing a passcode, the recovery-email prompt, the forgot-passcode mail, back handling and
 * the fingerprint switch. Most tests seed the passCode preference and AppPrefs through given, then
 * open the lock screen from an intent, often the one HomeActivity or the accessibility service
 * started. They tap the on-screen keypad and then idle the main looper so the screen can clear the
 * entry. Biometric hardware is reported absent before each test, so no prompt covers the keypad.
 * The forgot-passcode tests use a local VendorServer over HTTPS or a mail URL that cannot answer,
 * then poll for the alert that results.
 */
package com.dalsafen.lockerforsnapappchat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricManager;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalsafen.lockerforsnapappchat.R;
import com.dalsafen.lockerforsnapappchat.service.AccessibilityServiceHandler4;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import app.helper.AppConfig;
import app.helper.AppPrefs;
import app.helper.LockScreenMode;
import dialog.ConfirmDialog;
import enums.KeyboardButton;
import vendor.VendorServer;

/** The passcode lock screen: create, unlock, change, recovery prompt, forgot passcode, back, biometrics. */
@RunWith(RobolectricTestRunner.class)
public class PasscodeLockTest {
    /**
     * Holds the VendorServer's files, including the mail.txt it writes when a recovery mail
     * arrives.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;

    /**
     * Runs before each test; with canAuthenticate false the screen shows only the keypad, and
     * settingsFingerprintSwitchOffKeepsBiometricPromptAway turns it back on later.
     */
    @Before
    public void noBiometricHardware() {
        app = RuntimeEnvironment.getApplication();
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
    }

    @Test
    public void firstRunFromHomeCreatesPasscode() {
        // The lock time is one second in the past, so HomeActivity starts the lock screen; no
        // passcode is stored, so it opens in create mode.
        HomeActivity home = homeWithLockDue();
        PasscodeLockActivityWithBiomatric pl = open(shadowOf(home).getNextStartedActivity());
        assertEquals(pl.getString(R.string.create_passcode), step(pl));
        type(pl, "1234");
        assertEquals(pl.getString(R.string.confirm_passcode), step(pl));
        // A mismatched confirmation shakes the keypad and stores nothing.
        assertTrue("mismatch shakes", type(pl, "9999"));
        assertFalse(prefs().contains("passCode"));
        // After the mismatch the screen still waits for the confirmation, so one more 1234 saves
        // it.
        type(pl, "1234");
        assertEquals("1234", prefs().getString("passCode", null));
        assertEquals(pl.getString(R.string.passcode_set), ShadowToast.getTextOfLatestToast());
        // given is not called here, so the skipped flag is unset and the recovery prompt follows.
        assertTrue("goes on to the recovery prompt", ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
    }

    @Test
    public void unlockFromHomeStampsLockTimeAndCloses() {
        // given marks the recovery prompt as skipped, so a correct code just closes the screen.
        given("1234", "");
        PasscodeLockActivityWithBiomatric pl = open(shadowOf(homeWithLockDue()).getNextStartedActivity());
        assertEquals(pl.getString(R.string.pin_code_step_unlock), step(pl));
        long before = System.currentTimeMillis();
        assertFalse(type(pl, "1234"));
        assertTrue(pl.isFinishing());
        // Unlocking stamps the lock time with the current time or later.
        assertTrue(AppPrefs.getLockTime() >= before);
    }

    @Test
    public void unlockFromAccessibilityServiceBroadcastsClosed() {
        given("1234", "");
        final List<Intent> closed = new ArrayList<>();
        // Collects every lock-screen-closed broadcast so the test can require exactly one.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                closed.add(intent);
            }
        }, new IntentFilter("com.dalsafen.applocker.action.ACTION_LOCK_SCREEN_CLOSED"));
        AccessibilityServiceHandler4 service = Robolectric.buildService(AccessibilityServiceHandler4.class).create().get();
        // The package name is set first so that showLockScreen acts for the chat-app package; the
        // started intent is then read from the application.
        service.packageName = AppConfig.snapchatPackageName;
        service.showLockScreen();
        PasscodeLockActivityWithBiomatric pl = open(shadowOf(app).getNextStartedActivity());
        type(pl, "1234");
        assertEquals(1, closed.size());
        // The close broadcast marks an unlock through the isUnlock extra.
        assertTrue(closed.get(0).getBooleanExtra("isUnlock", false));
        assertTrue(pl.isFinishing());
    }

    @Test
    public void wrongCodeShakesAndThirdOpensForgotDialogWhichNeedsNetwork() {
        given("1234", "me@example.com");
        PasscodeLockActivityWithBiomatric pl = open(new Intent(app, PasscodeLockActivityWithBiomatric.class));
        // Of three wrong codes in a row, the first shakes, the second shows no dialog, and the
        // third opens the forgot-passcode dialog while the screen stays open.
        assertTrue("wrong code shakes", type(pl, "1111"));
        type(pl, "2222");
        assertNull(ShadowDialog.getLatestDialog());
        type(pl, "3333");
        assertFalse(pl.isFinishing());
        AlertDialog forgot = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(pl.getString(R.string.activity_dialog_title), ((TextView) forgot.findViewById(R.id.title)).getText().toString());
        // With no active network, OK on the dialog shows the internet error instead of sending.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        forgot.findViewById(R.id.txtOk).performClick();
        assertEquals(pl.getString(R.string.internet_error), awaitMessage());
    }

    @Test
    public void changePasscodeFromDrawer() {
        given("1234", "");
        // A lock time five seconds ahead keeps HomeActivity from starting the lock screen during
        // setup.
        AppPrefs.setLockTime(System.currentTimeMillis() + 5000);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Clears anything started during setup, so the next intent is the one from the drawer.
        shadowOf(home).clearNextStartedActivities();
        // Drawer position 6 starts the change flow, which first asks for the current code.
        home.drawerList.performItemClick(null, 6, 6);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        PasscodeLockActivityWithBiomatric pl = open(shadowOf(home).getNextStartedActivity());
        assertEquals(pl.getString(R.string.pin_code_step_unlock), step(pl));
        type(pl, "1234");
        // After the current code the screen moves to create, and the new code must be typed twice
        // before it replaces 1234.
        assertEquals(pl.getString(R.string.create_passcode), step(pl));
        type(pl, "5678");
        type(pl, "5678");
        assertEquals(pl.getString(R.string.passcode_changed), ShadowToast.getTextOfLatestToast());
        assertEquals("5678", prefs().getString("passCode", null));
        assertTrue(pl.isFinishing());
    }

    @Test
    public void recoveryPromptSetupOpensPasswordScreenSkipOpensHome() {
        // Written directly rather than through given, because each pass resets the skipped flag
        // itself.
        prefs().edit().putString("passCode", "1234").commit();
        // The positive button leads to PasswordActivity and the negative one to HomeActivity;
        // either way the prompt is marked skipped and the screen finishes.
        for (int button : new int[] {R.id.confirm_dialog_positive, R.id.confirm_dialog_negative}) {
            AppPrefs.setRecoveryEmailSkipped(false);
            PasscodeLockActivityWithBiomatric pl = open(new Intent(app, PasscodeLockActivityWithBiomatric.class));
            type(pl, "1234");
            ShadowDialog.getLatestDialog().findViewById(button).performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Class<?> next = button == R.id.confirm_dialog_positive ? PasswordActivity.class : HomeActivity.class;
            assertEquals(next.getName(), shadowOf(pl).getNextStartedActivity().getComponent().getClassName());
            assertTrue(AppPrefs.isRecoveryEmailSkipped());
            assertTrue(pl.isFinishing());
        }
    }

    @Test
    public void forgotFromMenuMailsPasscodeThroughVendorServer() throws Exception {
        given("1234", "me@example.com");
        // The server stores the mail it receives under the temporary folder.
        VendorServer server = VendorServer.start(0, 0, tmp.getRoot());
        String url = AppConfig.recoveryEmailUrl;
        try {
            // The recovery URL and the default HTTPS socket factory are swapped so the request
            // reaches the local server; finally restores the URL.
            AppConfig.recoveryEmailUrl = server.recoveryEmailUrl;
            HttpsURLConnection.setDefaultSSLSocketFactory(VendorServer.clientContext().getSocketFactory());
            PasscodeLockActivityWithBiomatric pl = open(new Intent(app, PasscodeLockActivityWithBiomatric.class));
            forgot(pl);
            // The success text ends with the recovery address after one space.
            assertEquals(pl.getString(R.string.email_txt_sucess) + " me@example.com", awaitMessage());
            String mail = new String(Files.readAllBytes(new File(tmp.getRoot(), "mail.txt").toPath()));
            // The stored mail must carry both the address and the passcode.
            assertTrue(mail, mail.contains("me@example.com") && mail.contains("1234"));
        } finally {
            AppConfig.recoveryEmailUrl = url;
            server.stop();
        }
    }

    @Test
    public void forgotWithoutRecoveryEmailOrServerAnswerShowsErrors() throws Exception {
        given("1234", "");
        PasscodeLockActivityWithBiomatric pl = open(new Intent(app, PasscodeLockActivityWithBiomatric.class));
        forgot(pl);
        // With an empty recovery email the unable-to-send message shows.
        assertEquals(pl.getString(R.string.unable_to_send), awaitMessage());
        AppPrefs.setRecoveryEmail("me@example.com");
        String url = AppConfig.recoveryEmailUrl;
        // A loopback address on port 1 makes the request fail, so the generic error is expected.
        AppConfig.recoveryEmailUrl = "https://127.0.0.1:1/mail?email=";
        try {
            forgot(pl);
            assertEquals(pl.getString(R.string.went_univer), awaitMessage());
        } finally {
            AppConfig.recoveryEmailUrl = url;
        }
    }

    @Test
    public void backDependsOnTheScreen() {
        given("1234", "");
        // With isLock, back goes to the launcher and finishes.
        PasscodeLockActivityWithBiomatric lock = open(new Intent(app, PasscodeLockActivityWithBiomatric.class).putExtra("isLock", true));
        lock.onBackPressed();
        assertTrue(shadowOf(lock).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(lock.isFinishing());

        // With isClearStorage, back hands RESULT_OK to the caller and finishes.
        PasscodeLockActivityWithBiomatric backup = open(new Intent(app, PasscodeLockActivityWithBiomatric.class).putExtra("isClearStorage", true));
        backup.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(backup).getResultCode());
        assertTrue(backup.isFinishing());

        // From settings the screen starts on create, so 4321 moves it to confirm; back then
        // returns to create without finishing.
        PasscodeLockActivityWithBiomatric settings = open(new Intent(app, PasscodeLockActivityWithBiomatric.class).putExtra("isFromSettings", true));
        type(settings, "4321");
        settings.onBackPressed();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(settings.getString(R.string.create_passcode), step(settings));
        assertFalse(settings.isFinishing());
        // Zeroed so the next assertion proves that back stamped a new time.
        AppPrefs.setLockTime(0);
        // Back on the create step finishes and stamps the lock time.
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        assertTrue(AppPrefs.getLockTime() > 0);

        AppPrefs.setLockTime(0);
        // In change mode back finishes at once and also stamps the lock time.
        PasscodeLockActivityWithBiomatric change = open(new Intent(app, PasscodeLockActivityWithBiomatric.class).putExtra("lock_type", LockScreenMode.CHANGE_PASSWORD));
        change.onBackPressed();
        assertTrue(change.isFinishing());
        assertTrue(AppPrefs.getLockTime() > 0);

        // With no extras, back goes to the launcher as in the isLock case.
        PasscodeLockActivityWithBiomatric unlock = open(new Intent(app, PasscodeLockActivityWithBiomatric.class));
        unlock.onBackPressed();
        assertTrue(shadowOf(unlock).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void changeFromHomeMenuGetsNoFingerprintPromptOrAlertOnFocusAndPasscodeStillWorks() {
        given("1234", "");
        ActivityController<PasscodeLockActivityWithBiomatric> c = Robolectric.buildActivity(PasscodeLockActivityWithBiomatric.class,
                new Intent(app, PasscodeLockActivityWithBiomatric.class).putExtra("lock_type", LockScreenMode.CHANGE_PASSWORD)
                        .putExtra("isFromHomeSideMemuBar", true)).setup();
        // Window focus is delivered explicitly before checking that no dialog shows; the change
        // flow must then accept 1234 and move on to create.
        c.windowFocusChanged(true);
        assertTrue("no recovery-mode prompt's hardware alert", ShadowDialog.getShownDialogs().isEmpty());
        type(c.get(), "1234");
        assertEquals(app.getString(R.string.create_passcode), step(c.get()));
    }

    @Test
    public void destroyedLockScreenNoLongerReactsToScreenOpenBroadcast() {
        given("1234", "");
        // The broadcast is sent after pause and destroy, and the synchronous send delivers it at
        // once, so isFinishing can be checked right away.
        ActivityController<PasscodeLockActivityWithBiomatric> c = Robolectric.buildActivity(PasscodeLockActivityWithBiomatric.class).setup().pause().destroy();
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("com.dalsafen.applocker.action.ACTION_ACTIVITY_SCREEN_OPEN"));
        assertFalse(c.get().isFinishing());
    }

    @Test
    public void settingsFingerprintSwitchOffKeepsBiometricPromptAway() {
        given("1234", "");
        AppPrefs.setLockTime(System.currentTimeMillis() + 5000);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Drawer position 1 opens SettingFragment within a second of looper time.
        home.drawerList.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(home.getFragmentManager().findFragmentById(R.id.content_frame) instanceof SettingFragment);
        // Without a sensor the fingure_auth switch is stored as false, and the default of true
        // makes a missing key fail.
        assertFalse("no fingerprint sensor: the switch stores off", prefs().getBoolean("fingure_auth", true));
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        // The hardware now reports ready, yet no prompt fragment is added, because the stored
        // switch is off.
        PasscodeLockActivityWithBiomatric pl = open(new Intent(app, PasscodeLockActivityWithBiomatric.class));
        assertTrue("no biometric prompt", pl.getSupportFragmentManager().getFragments().isEmpty());
    }

    /**
     * Stores the passcode and the recovery email, empty when there is none, and marks the prompt
     * skipped so a correct code closes the screen.
     */
    private void given(String passcode, String recoveryEmail) {
        prefs().edit().putString("passCode", passcode).commit();
        AppPrefs.setRecoveryEmail(recoveryEmail);
        AppPrefs.setRecoveryEmailSkipped(true);
    }

    private HomeActivity homeWithLockDue() {
        // One second in the past, so the lock is due while HomeActivity sets up.
        AppPrefs.setLockTime(System.currentTimeMillis() - 1000);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private static PasscodeLockActivityWithBiomatric open(Intent intent) {
        // Fails early when the intent targets another activity.
        assertEquals(PasscodeLockActivityWithBiomatric.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PasscodeLockActivityWithBiomatric.class, intent).setup().get();
    }

    private static String step(Activity a) {
        return ((TextView) a.findViewById(R.id.pin_code_step_textview)).getText().toString();
    }

    /** Taps the keys of the keypad, then lets the screen clear the entry; true when the keypad shook. */
    private static boolean type(Activity a, String code) {
        for (char digit : code.toCharArray()) {
            // digit - '0' turns a character into its key value, so only the characters 0 to 9 map
            // to keys.
            key((ViewGroup) a.findViewById(R.id.pin_code_keyboard_view), digit - '0').performClick();
        }
        // The shake is read before the idle, which lets the screen clear the entry.
        boolean shook = a.findViewById(R.id.keyboardLayout).getAnimation() != null;
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return shook;
    }

    private static View key(ViewGroup group, int value) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            // Searches depth-first for the view tagged with the KeyboardButton of that value, and
            // returns null when none matches.
            if (v.getTag() instanceof KeyboardButton && ((KeyboardButton) v.getTag()).getValue() == value) return v;
            View found = v instanceof ViewGroup ? key((ViewGroup) v, value) : null;
            if (found != null) return found;
        }
        return null;
    }

    /** Three-dot icon → its menu item → OK on the send-email dialog. */
    private static void forgot(Activity a) {
        a.findViewById(R.id.three_dot_icon).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called directly with the first menu item, the one this helper uses as
        // forgot passcode.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txtOk).performClick();
    }

    /** The message of the next plain alert, waiting up to 10 s for the mail task. */
    private static String awaitMessage() {
        // 200 tries of 50 ms give the 10 s limit; each pass idles the looper so results posted by
        // the mail task can run.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // Progress dialogs are skipped, because one may show while the mail task runs.
            if (d != null && !(d instanceof ProgressDialog)) return String.valueOf(shadowOf(d).getMessage());
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // fail throws, so null is never returned.
        fail("no message");
        return null;
    }
}
