/*
 * Tests the passcode screens built on AppLockActivity, PinShowActivity opened from a push
 * notification, PasscodeShowActivity and ChangePassword in its change, disable and default modes,
 * by typing on the on-screen keypad and checking step text, the stored passcode, AppPrefs flags,
 * dialogs and started activities. setUp points the LockManager singleton at the fresh application,
 * stores passcode 1234 and zeroes the lock time, keeping t0 as the lower bound for timestamps. The
 * public type and awaitAlert helpers are shared with other test classes, RateUsDialogTest among
 * them.
 */
package com.lib.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalsafen.lockerforsnapappchat.R;
import com.dalsafen.lockerforsnapappchat.UILApplication;
import com.dalsafen.lockerforsnapappchat.service.MyFirebaseMessagingService;
import com.dalsafen.lockerforsnapappchat.ui.ChangePassword;
import com.dalsafen.lockerforsnapappchat.ui.HomeActivity;
import com.dalsafen.lockerforsnapappchat.ui.PasscodeShowActivity;
import com.dalsafen.lockerforsnapappchat.ui.PasswordActivity;
import com.dalsafen.lockerforsnapappchat.ui.PinShowActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import app.helper.AppConfig;
import app.helper.AppPrefs;
import dialog.ConfirmDialog;
import enums.KeyboardButton;
import lock.LockManager;
import vendor.VendorServer;

/** The passcode screens built on AppLockActivity: ChangePassword, PinShowActivity, PasscodeShowActivity. */
@RunWith(RobolectricTestRunner.class)
public class AppLockScreensTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private UILApplication app;
    private long t0;

    @Before
    public void setUp() {
        app = (UILApplication) RuntimeEnvironment.getApplication();
        // LockManager is a process-wide singleton; give it this test's application.
        LockManager.getInstance().enableLock(app, null);
        app.getDefaultPrefs().edit().putString("passCode", "1234").commit();
        AppPrefs.setLockTime(0);
        t0 = System.currentTimeMillis();
    }

    public static void type(View root, String code) {
        View keyboard = root.findViewById(R.id.pin_code_keyboard_view);
        for (char c : code.toCharArray()) {
            // Each digit indexes KeyboardButton.values() by its offset from '0', so the first ten
            // constants must be the digits in order; findViewWithTag then finds the key tagged
            // with that constant.
            keyboard.findViewWithTag(KeyboardButton.values()[c - '0']).performClick();
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View root(Activity a) {
        // The decor view is passed so type can reach the keypad; other callers pass an overlay
        // root instead.
        return a.getWindow().getDecorView();
    }

    @Test
    public void pushTapOpensPinShowAndRightCodeLeadsToRecoveryPromptThenSetup() {
        MyFirebaseMessagingService fms = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // A message with an empty data map still posts a notification; its contentIntent is
        // unwrapped through the shadow PendingIntent to launch PinShowActivity as a tap would.
        fms.onMessageReceived(new RemoteMessage("sender", "Title", "Body", new HashMap<String, String>()));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        Intent tap = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();

        PinShowActivity pin = Robolectric.buildActivity(PinShowActivity.class, tap).setup().get();
        assertEquals(app.getString(R.string.pin_code_step_unlock), text(pin, R.id.pin_code_step_textview));
        type(root(pin), "1234");

        // A correct code stamps the lock time and marks a password as set.
        assertTrue(AppPrefs.getLockTime() >= t0);
        assertTrue(AppPrefs.isPasswordSet());
        // With no recovery email stored, the screen stays open under a prompt whose positive
        // button opens PasswordActivity, records the email as skipped and finishes.
        ConfirmDialog prompt = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.passocoderecoveryemail),
                ((TextView) prompt.findViewById(R.id.confirm_dialog_title)).getText().toString());
        assertFalse(pin.isFinishing());
        prompt.findViewById(R.id.confirm_dialog_positive).performClick();
        assertEquals(PasswordActivity.class.getName(), shadowOf(pin).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppPrefs.isRecoveryEmailSkipped());
        assertTrue(pin.isFinishing());
    }

    @Test
    public void pinShowWithRecoveryEmailGoesHomeAndBackFollowsFlag() {
        AppPrefs.setRecoveryEmail("a@b.co");
        PinShowActivity pin = Robolectric.buildActivity(PinShowActivity.class, new Intent()).setup().get();
        type(root(pin), "1234");
        // With a recovery email stored, the correct code goes straight to HomeActivity and
        // finishes.
        assertEquals(HomeActivity.class.getName(), shadowOf(pin).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pin.isFinishing());

        // "flag" absent: back stamps the lock time and only moves the task back.
        PinShowActivity noFlag = Robolectric.buildActivity(PinShowActivity.class, new Intent()).setup().get();
        // Reset after the unlock so the check below sees back's own stamp.
        AppPrefs.setLockTime(0);
        noFlag.onBackPressed();
        assertTrue(AppPrefs.getLockTime() >= t0);
        assertFalse(noFlag.isFinishing());

        PinShowActivity flagged = Robolectric.buildActivity(PinShowActivity.class, new Intent().putExtra("flag", true)).setup().get();
        flagged.onBackPressed();
        assertTrue(flagged.isFinishing());
    }

    @Test
    public void passcodeShowFinishesWhenEmailSkippedElseStaysUnderPrompt() {
        PasscodeShowActivity open = Robolectric.buildActivity(PasscodeShowActivity.class, new Intent()).setup().get();
        type(root(open), "1234");
        // Without the skipped flag the prompt stays over the open screen; once skipped, the
        // correct code just finishes it and starts nothing.
        assertTrue(((ConfirmDialog) ShadowDialog.getLatestDialog()).isShowing());
        assertFalse(open.isFinishing());

        AppPrefs.setRecoveryEmailSkipped(true);
        PasscodeShowActivity done = Robolectric.buildActivity(PasscodeShowActivity.class, new Intent()).setup().get();
        type(root(done), "1234");
        assertTrue(done.isFinishing());
        assertNull(shadowOf(done).getNextStartedActivity());
    }

    @Test
    public void changeTypeChecksCurrentCodeThenCreatesAndConfirmsNewOne() {
        // type 2 selects change mode: a wrong current code leaves the step unchanged and no
        // password marked set, the right one moves to create, a mismatched confirm returns to
        // create, and a matching pair saves.
        ChangePassword cp = Robolectric.buildActivity(ChangePassword.class, new Intent().putExtra("type", 2)).setup().get();
        assertEquals(app.getString(R.string.pin_code_step_change, 4), text(cp, R.id.pin_code_step_textview));
        type(root(cp), "9999");
        assertEquals(app.getString(R.string.pin_code_step_change, 4), text(cp, R.id.pin_code_step_textview));
        assertFalse(AppPrefs.isPasswordSet());

        type(root(cp), "1234");
        assertTrue(AppPrefs.getLockTime() >= t0);
        assertTrue(AppPrefs.isPasswordSet());
        assertEquals(app.getString(R.string.pin_code_step_create, 4), text(cp, R.id.pin_code_step_textview));
        type(root(cp), "5678");
        assertEquals(app.getString(R.string.pin_code_step_enable_confirm, 4), text(cp, R.id.pin_code_step_textview));
        type(root(cp), "5679");
        assertEquals(app.getString(R.string.pin_code_step_create, 4), text(cp, R.id.pin_code_step_textview));
        type(root(cp), "5678");
        type(root(cp), "5678");
        assertEquals("5678", app.getDefaultPrefs().getString("passCode", null));
        // Saving the new code leaves ChangePassword open.
        assertFalse(cp.isFinishing());
    }

    @Test
    public void disableTypeRemovesPasscode() {
        // type 1 selects disable mode, where the correct code removes passCode from the default
        // prefs.
        ChangePassword cp = Robolectric.buildActivity(ChangePassword.class, new Intent().putExtra("type", 1)).setup().get();
        assertEquals(app.getString(R.string.pin_code_step_disable, 4), text(cp, R.id.pin_code_step_textview));
        type(root(cp), "1234");
        assertNull(app.getDefaultPrefs().getString("passCode", null));
    }

    @Test
    public void thirdWrongCodeShowsForgotLinkWhichMailsPasscode() throws Exception {
        VendorServer server = VendorServer.start(0, 0, tmp.getRoot());
        try {
            AppConfig.recoveryEmailUrl = server.recoveryEmailUrl;
            HttpsURLConnection.setDefaultSSLSocketFactory(VendorServer.clientContext().getSocketFactory());
            AppPrefs.setRecoveryEmail("a@b.co");
            ChangePassword cp = Robolectric.buildActivity(ChangePassword.class, new Intent()).setup().get();
            View forgot = cp.findViewById(R.id.pin_code_forgot_textview);
            type(root(cp), "1111");
            type(root(cp), "1111");
            // The forgot link stays hidden after two wrong codes and appears on the third.
            assertEquals(View.GONE, forgot.getVisibility());
            type(root(cp), "1111");
            assertEquals(View.VISIBLE, forgot.getVisibility());

            forgot.performClick();
            ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
            assertEquals(app.getString(R.string.activity_dialog_title),
                    ((TextView) dialog.findViewById(R.id.confirm_dialog_title)).getText().toString());
            dialog.findViewById(R.id.confirm_dialog_positive).performClick();

            File mail = new File(tmp.getRoot(), "mail.txt");
            // The mail is sent in the background, so the result alert is awaited rather than read
            // at once.
            AlertDialog answer = awaitAlert();
            assertEquals(app.getString(R.string.email_txt_sucess) + " a@b.co", shadowOf(answer).getMessage().toString());
            String sent = new String(Files.readAllBytes(mail.toPath()), "UTF-8");
            // The server writes the received mail to mail.txt, which must name the recipient and
            // the stored passcode.
            assertTrue(sent.contains("To: a@b.co") && sent.contains("Your passcode is 1234"));
        } finally {
            server.stop();
        }
    }

    public static AlertDialog awaitAlert() throws InterruptedException {
        // ProgressDialog is an AlertDialog, so the loop keeps waiting while the latest is missing
        // or is only the progress dialog; after about 10 s it returns whatever is latest, possibly
        // null or a progress dialog.
        for (int i = 0; i < 200 && (ShadowAlertDialog.getLatestAlertDialog() == null
                || ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
