/*
 * Tests the lock overlay that the accessibility service puts up, running under Robolectric. setUp
 * enables the lock with passcode "1234" and a zero lock time, then creates the service and calls
 * onServiceConnected and createOverlay in that order. It then finds the overlay's root view among
 * the views the shadow window manager recorded. Each test shows the overlay and taps the PIN
 * keyboard through AppLockScreensTest.type, then checks visibility, AppPrefs values, dialogs,
 * alert messages and started intents. The fields app, service, root and t0 are shared by every
 * test.
 */
package com.lib.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalsafen.lockerforsnapappchat.R;
import com.dalsafen.lockerforsnapappchat.UILApplication;
import com.dalsafen.lockerforsnapappchat.service.AccessibilityServiceHandler4;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import app.helper.AppConfig;
import app.helper.AppPrefs;
import dialog.ConfirmDialog;
import lock.LockManager;
import vendor.VendorServer;

/** The lock overlay as the accessibility service builds it (createOverlay). */
@RunWith(RobolectricTestRunner.class)
public class LockOverlayTest {
    /**
     * Gives each test a fresh directory; the mail test passes it to the vendor server and reads
     * mail.txt back from it.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private UILApplication app;
    private AccessibilityServiceHandler4 service;
    private View root;
    /**
     * Time taken before the overlay exists; it is the lower bound for the lock-time stamp and the
     * rate-prompt due time.
     */
    private long t0;

    @Before
    public void setUp() {
        app = (UILApplication) RuntimeEnvironment.getApplication();
        LockManager.getInstance().enableLock(app, null);
        // commit() writes synchronously, so the passcode is stored before the service is created.
        app.getDefaultPrefs().edit().putString("passCode", "1234").commit();
        // With the lock time at 0, the unlock test's check that it is at least t0 can only pass if
        // unlocking stamps it again.
        AppPrefs.setLockTime(0);
        t0 = System.currentTimeMillis();
        // create() only runs onCreate, so onServiceConnected is called by hand before the overlay
        // is built.
        service = Robolectric.buildService(AccessibilityServiceHandler4.class).create().get();
        service.onServiceConnected();
        service.createOverlay();
        root = overlayRoot(service);
    }

    /** The view the overlay added to the window manager. */
    public static View overlayRoot(Context service) {
        // Robolectric's window manager shadow keeps every view added through addView.
        ShadowWindowManagerImpl wm = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        View found = null;
        // The last added view that holds the PIN keyboard wins; the result is null when none does.
        for (View v : wm.getViews()) {
            if (v.findViewById(R.id.pin_code_keyboard_view) != null) {
                found = v;
            }
        }
        return found;
    }

    /**
     * Shows the overlay, then types each code in the given order.
     */
    private void showAndType(String... codes) {
        service.lockOverlay.setOverlayVisibility(View.VISIBLE);
        for (String code : codes) {
            AppLockScreensTest.type(root, code);
        }
    }

    /**
     * Gives null instead of throwing when awaitAlert finds no alert.
     */
    private String lastMessage() throws InterruptedException {
        AlertDialog alert = AppLockScreensTest.awaitAlert();
        return alert == null ? null : shadowOf(alert).getMessage().toString();
    }

    @Test
    public void rightCodeHidesOverlayStampsLockTimeAndSchedulesRatePrompt() {
        service.lockOverlay.setOverlayVisibility(View.VISIBLE);
        assertEquals(View.VISIBLE, root.getVisibility());
        assertEquals(app.getString(R.string.pin_code_step_unlock),
                ((TextView) root.findViewById(R.id.pin_code_step_textview)).getText().toString());
        AppLockScreensTest.type(root, "1234");

        assertEquals(View.GONE, root.getVisibility());
        // The lock time was reset to 0 in setUp, so this shows unlocking stamped it again.
        assertTrue(AppPrefs.getLockTime() >= t0);
        // First unlock: the prompt is due a day later and not shown now.
        assertTrue(AppPrefs.getRateAppIntervalMs() >= t0 + 86400000L);
        // No activity is started, so the prompt was not opened on this unlock.
        assertNull(shadowOf(service).getNextStartedActivity());
    }

    @Test
    public void thirdWrongCodeShowsForgotLinkWhichMailsPasscodeThroughOverlay() throws Exception {
        // stop() sits in finally so the server closes even when an assertion fails.
        VendorServer server = VendorServer.start(0, 0, tmp.getRoot());
        try {
            AppConfig.recoveryEmailUrl = server.recoveryEmailUrl;
            // HttpsURLConnection now uses the socket factory from the server's client context, so
            // the recovery request can reach the local HTTPS server.
            HttpsURLConnection.setDefaultSSLSocketFactory(VendorServer.clientContext().getSocketFactory());
            AppPrefs.setRecoveryEmail("a@b.co");
            View forgot = root.findViewById(R.id.pin_code_forgot_textview);
            showAndType("1111", "2222");
            // Two wrong codes still leave the forgot link hidden; the third one reveals it while
            // the overlay stays up.
            assertEquals(View.GONE, forgot.getVisibility());
            AppLockScreensTest.type(root, "3333");
            assertEquals(View.VISIBLE, forgot.getVisibility());
            assertEquals(View.VISIBLE, root.getVisibility());

            forgot.performClick();
            ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
            // The dialog opens from a service, so it must be an overlay window and not an activity
            // window.
            assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, dialog.getWindow().getAttributes().type);
            dialog.findViewById(R.id.confirm_dialog_positive).performClick();

            // The expected message is the success string, a space, then the recovery address.
            assertEquals(app.getString(R.string.email_txt_sucess) + " a@b.co", lastMessage());
            String sent = new String(Files.readAllBytes(new File(tmp.getRoot(), "mail.txt").toPath()), "UTF-8");
            assertTrue(sent.contains("To: a@b.co") && sent.contains("Your passcode is 1234"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void forgotWithoutNetworkOrRecoveryEmailSaysWhy() throws Exception {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The current network is saved here and cleared on the next line, so the first send runs
        // offline.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // performClick runs the listener even though the link is still GONE.
        root.findViewById(R.id.pin_code_forgot_textview).performClick();
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.confirm_dialog_positive).performClick();
        assertEquals(app.getString(R.string.internet_error), lastMessage());

        // The forgot dialog stays open (no auto-dismiss): send again once online.
        shadowOf(cm).setActiveNetworkInfo(online);
        dialog.findViewById(R.id.confirm_dialog_positive).performClick();
        // Back online, with no recovery email set in this test, the same open dialog now reports
        // unable_to_send.
        assertEquals(app.getString(R.string.unable_to_send), lastMessage());
    }

    @Test
    public void noFillShowsFirstNotInstalledFamilyAppAndInstallOpensItsStorePage() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.dalsafen.photosrecovery";
        // Marks one family app as installed, so the card has to show another one, expected to be
        // Duplicate Files Fixer.
        shadowOf(app.getPackageManager()).installPackage(installed);

        service.lockOverlay.setOverlayVisibility(View.VISIBLE);
        // The ad stubs post "no fill" on the main looper, so the fallback card only appears after
        // idling it.
        ShadowLooper.idleMainLooper();
        View card = root.findViewById(R.id.adCustomView);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.banner_bottom).getVisibility());
        assertEquals("Duplicate Files Fixer", ((TextView) card.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, card.findViewById(R.id.tv_limited_period).getVisibility());

        root.findViewById(R.id.install).performClick();
        Intent store = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link carries the package id and then more query parameters after "&".
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details?id=com.duplicatefilefixer&"));
        // The activity is started from a service context, which needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The main looper is advanced two seconds before checking that the overlay is gone.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.GONE, root.getVisibility());
    }
}
