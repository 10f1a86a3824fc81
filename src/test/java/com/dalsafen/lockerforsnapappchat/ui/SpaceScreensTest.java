/*
 * Tests the manage-space flow that the system Settings entry opens: SpaceManager, the manifest's
 * manage-space activity, forwards to the SpaceProtect passcode screen, whose success opens
 * Appbackup, the storage screen with cache and data sizes and clear actions. ManageSpaceActivity
 * is tested as its own screen with the same size labels but finishes after either clear. The
 * passcode lives in the default prefs under "passCode", the recovery address in AppPrefs, and the
 * forgot-passcode mail goes to a local VendorServer that writes mail.txt into the temporary
 * folder. The helpers at the end type on the keypad, read the latest dialogs and poll for work
 * done off the main thread.
 */
package com.dalsafen.lockerforsnapappchat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsafen.lockerforsnapappchat.R;
import com.dalsafen.lockerforsnapappchat.UILApplication;
import com.lib.views.KeyboardView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import app.helper.AppConfig;
import app.helper.AppPrefs;
import enums.KeyboardButton;
import lock.LockManager;
import vendor.VendorServer;

/** Manage-space entry, its passcode gate, the storage screen and ManageSpaceActivity. */
@RunWith(RobolectricTestRunner.class)
public class SpaceScreensTest {
    /**
     * Receives the mail file VendorServer writes and is deleted after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private UILApplication app;

    @Before
    public void setUp() {
        app = (UILApplication) RuntimeEnvironment.getApplication();
        // One lock per process in the app; each test has a fresh application.
        LockManager.getInstance().enableLock(app, SpaceProtect.class);
    }

    @Test
    public void manageSpaceEntryOpensCreateStepInNewTaskThenCreatedCodeOpensStorage() throws Exception {
        // Read from the manifest so the test checks the entry Settings actually launches, then
        // built through Class.forName below.
        String entry = app.getApplicationInfo().manageSpaceActivityName;
        assertEquals(SpaceManager.class.getName(), entry);
        Activity manager = Robolectric.buildActivity(Class.forName(entry).asSubclass(Activity.class)).setup().get();
        Intent protect = shadowOf(manager).getNextStartedActivity();
        assertTrue(manager.isFinishing());
        assertEquals(SpaceProtect.class.getName(), protect.getComponent().getClassName());
        // With no passcode stored SpaceManager sends type 0, which opens the create step; the next
        // test shows a stored code sends no type and gets the unlock step.
        assertEquals(0, protect.getIntExtra("type", -1));
        int task = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking requires both task flags while ignoring any others.
        assertEquals(task, protect.getFlags() & task);

        SpaceProtect sp = Robolectric.buildActivity(SpaceProtect.class, protect).setup().get();
        // The 4 fills the code-length placeholder in the step strings.
        assertEquals(sp.getString(R.string.pin_code_step_create, 4), stepText(sp));
        type(sp, "2580");
        assertEquals(sp.getString(R.string.pin_code_step_enable_confirm, 4), stepText(sp));
        // A second matching entry saves the code and opens Appbackup; a first entry only moves to
        // the confirm step.
        type(sp, "2580");
        assertEquals("2580", app.getDefaultPrefs().getString("passCode", null));
        assertEquals(Appbackup.class.getName(), shadowOf(sp).getNextStartedActivity().getComponent().getClassName());
        assertTrue(sp.isFinishing());
    }

    @Test
    public void storedPasscodeSendsNoTypeSoProtectAsksForIt() {
        app.getDefaultPrefs().edit().putString("passCode", "1234").commit();
        SpaceManager manager = Robolectric.buildActivity(SpaceManager.class).setup().get();
        Intent protect = shadowOf(manager).getNextStartedActivity();
        assertFalse(protect.hasExtra("type"));
        SpaceProtect sp = Robolectric.buildActivity(SpaceProtect.class, protect).setup().get();
        assertEquals(sp.getString(R.string.pin_code_step_unlock), stepText(sp));
    }

    @Test
    public void rightCodeOpensStorageScreenAndFinishes() {
        SpaceProtect sp = startProtect("1234", false);
        type(sp, "1234");
        assertEquals(Appbackup.class.getName(), shadowOf(sp).getNextStartedActivity().getComponent().getClassName());
        assertTrue(sp.isFinishing());
    }

    @Test
    public void wrongCodesShowForgotAndAcceptMailsPasscodeToRecoveryAddress() throws Exception {
        AppPrefs.setRecoveryEmail("me@example.com");
        SpaceProtect sp = startProtect("1234", false);
        TextView forgot = sp.findViewById(R.id.pin_code_forgot_textview);
        // Three wrong codes reveal the forgot link, start nothing and leave the screen open.
        for (int i = 0; i < 3; i++) {
            type(sp, "9999");
        }
        assertNull(shadowOf(sp).getNextStartedActivity());
        assertFalse(sp.isFinishing());
        assertEquals(View.VISIBLE, forgot.getVisibility());

        VendorServer server = VendorServer.start(0, 0, tmp.getRoot());
        try {
            // The recovery URL is pointed at the local server and the default HTTPS socket factory
            // trusts its client context, so the mail request reaches it.
            AppConfig.recoveryEmailUrl = server.recoveryEmailUrl;
            HttpsURLConnection.setDefaultSSLSocketFactory(VendorServer.clientContext().getSocketFactory());
            forgot.performClick();
            Dialog confirm = ShadowDialog.getLatestDialog();
            assertEquals(sp.getString(R.string.activity_dialog_title),
                    ((TextView) confirm.findViewById(R.id.confirm_dialog_title)).getText().toString());
            confirm.findViewById(R.id.confirm_dialog_positive).performClick();
            String sent = sp.getString(R.string.email_txt_sucess) + " me@example.com";
            // The send runs off the main thread, so waitFor idles and polls until the success
            // alert names the recovery address.
            waitFor(() -> sent.equals(alertMessage()));
        } finally {
            // Stopped in finally so a failed assertion still shuts the server down.
            server.stop();
        }
        String mail = new String(Files.readAllBytes(new File(tmp.getRoot(), "mail.txt").toPath()));
        assertTrue(mail, mail.contains("To: me@example.com") && mail.contains("Your passcode is 1234"));
    }

    @Test
    public void forgotDeclineSendsNothingAndAcceptNeedsNetworkAndRecoveryAddress() {
        SpaceProtect sp = startProtect("1234", false);
        TextView forgot = sp.findViewById(R.id.pin_code_forgot_textview);
        forgot.performClick();
        // Declining closes the confirm dialog without any alert being shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_negative).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        forgot.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_positive).performClick();
        // Accepting with no recovery email stored reports unable_to_send.
        assertEquals(sp.getString(R.string.unable_to_send), alertMessage());

        AppPrefs.setRecoveryEmail("me@example.com");
        // A null active network fails the connectivity check, so even with an address set the
        // accept shows internet_error.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        forgot.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_positive).performClick();
        assertEquals(sp.getString(R.string.internet_error), alertMessage());
    }

    @Test
    public void backStampsLockTimeAndMovesTaskBackUnlessFlagSetThenFinishes() {
        SpaceProtect sp = startProtect("1234", false);
        long before = System.currentTimeMillis();
        // Without the flag extra, back stamps the lock time and moves the task back but keeps the
        // activity; with the flag it finishes and the task stays put.
        sp.onBackPressed();
        assertTrue(AppPrefs.getLockTime() >= before);
        assertTrue(shadowOf(sp).isTaskMovedToBack());
        assertFalse(sp.isFinishing());

        SpaceProtect flagged = startProtect("1234", true);
        flagged.onBackPressed();
        assertTrue(flagged.isFinishing());
        assertFalse(shadowOf(flagged).isTaskMovedToBack());
    }

    @Test
    public void storageScreenShowsSizesAndAsksPasscodeWhenResumedLater() throws Exception {
        write(new File(app.getCacheDir(), "thumbs.bin"), 2000);
        write(new File(app.getFilesDir(), "chats.dat"), 5000);
        ActivityController<Appbackup> controller = Robolectric.buildActivity(Appbackup.class, new Intent(app, Appbackup.class)).setup();
        Appbackup ab = controller.get();
        TextView cache = ab.findViewById(R.id.clear_cache);
        TextView data = ab.findViewById(R.id.clear_data);
        // Sizes are measured in the background and appended to the labels, so the wait ends once
        // both texts grow past their bare labels.
        waitFor(() -> cache.getText().length() > ab.getString(R.string.cache_size_label).length()
                && data.getText().length() > ab.getString(R.string.data_size_label).length());
        assertEquals(ab.getString(R.string.cache_size_label) + " " + Formatter.formatFileSize(ab, 2000), cache.getText().toString());
        // The expected data size totals every regular file under the app's data directory, the
        // parent of filesDir, so it counts the cache file and prefs files as well as chats.dat.
        long dataSize = Files.walk(app.getFilesDir().getParentFile().toPath()).filter(Files::isRegularFile).mapToLong(p -> p.toFile().length()).sum();
        assertEquals(ab.getString(R.string.data_size_label) + " " + Formatter.formatFileSize(ab, dataSize), data.getText().toString());
        assertTrue(ab.findViewById(R.id.ll_clear_data).isEnabled());
        // Right after setup the storage screen must not ask for the passcode again.
        assertNull("no relock right after the passcode screen", shadowOf(ab).getNextStartedActivity());

        controller.pause().stop();
        // A 600 ms real-time gap between stop and resume is enough for the screen to start the
        // passcode screen for a result on resume, with isClearStorage set; RESULT_OK back from it
        // finishes the storage screen.
        Thread.sleep(600);
        controller.restart().resume();
        ShadowActivity.IntentForResult relock = shadowOf(ab).getNextStartedActivityForResult();
        assertEquals(PasscodeLockActivityWithBiomatric.class.getName(), relock.intent.getComponent().getClassName());
        assertTrue(relock.intent.getBooleanExtra("isClearStorage", false));
        shadowOf(ab).receiveResult(relock.intent, Activity.RESULT_OK, null);
        assertTrue(ab.isFinishing());
    }

    @Test
    public void storageScreenBackOnlyStampsLockTime() {
        Appbackup ab = Robolectric.buildActivity(Appbackup.class).setup().get();
        long before = System.currentTimeMillis();
        ab.onBackPressed();
        // Back on the storage screen only stamps the lock time; the screen stays open.
        assertFalse(ab.isFinishing());
        assertTrue(AppPrefs.getLockTime() >= before);
    }

    @Test
    public void storageScreenClearDataAsksThenWipesAndFinishes() throws Exception {
        Appbackup ab = Robolectric.buildActivity(Appbackup.class).setup().get();
        ab.findViewById(R.id.ll_clear_data).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ab.getString(R.string.del_confirm_title), shadowOf(confirm).getTitle().toString());
        assertEquals(ab.getString(R.string.del_confirm_msg), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The wipe is posted with a 1 s delay: idling without advancing the clock leaves it
        // pending, advancing the looper 1 s runs it.
        ShadowLooper.idleMainLooper();
        assertFalse("the wipe waits 1 s", ab.isFinishing());
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        waitFor(ab::isFinishing);
        // The wipe goes through ActivityManager's clear-user-data call, which the shadow records,
        // and the progress dialog is dismissed afterwards.
        assertTrue(shadowOf(app.getSystemService(ActivityManager.class)).isApplicationUserDataCleared());
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Clearing data...", String.valueOf(shadowOf(progress).getMessage()));
        assertFalse(progress.isShowing());
    }

    @Test
    public void storageScreenClearCacheEmptiesCacheAndMeasuresAgain() throws Exception {
        File thumb = new File(app.getCacheDir(), "thumbs.bin");
        write(thumb, 2000);
        Appbackup ab = Robolectric.buildActivity(Appbackup.class).setup().get();
        TextView cache = ab.findViewById(R.id.clear_cache);
        String full = ab.getString(R.string.cache_size_label) + " " + Formatter.formatFileSize(ab, 2000);
        // The first measurement must land before the click, so the later zero-size text can only
        // come from re-measuring.
        waitFor(() -> full.contentEquals(cache.getText()));
        cache.performClick();
        // progressMessage also asserts the dialog is still showing at this moment.
        assertEquals("Clearing cache...", progressMessage());
        String empty = ab.getString(R.string.cache_size_label) + " " + Formatter.formatFileSize(ab, 0);
        waitFor(() -> empty.contentEquals(cache.getText()));
        assertFalse(thumb.exists());
        // After clearing, the cache row is disabled and the storage screen stays open.
        assertFalse(ab.findViewById(R.id.ll_clear_cache).isEnabled());
        assertFalse(ab.isFinishing());
    }

    @Test
    public void manageSpaceShowsSizesAndClearCacheWithProgressThenFinishes() throws Exception {
        File thumb = new File(app.getCacheDir(), "thumbs.bin");
        write(thumb, 3000);
        app.getDefaultPrefs().edit().putString("passCode", "1234").commit();
        ManageSpaceActivity ms = Robolectric.buildActivity(ManageSpaceActivity.class).setup().get();
        TextView cache = ms.findViewById(R.id.clear_cache);
        TextView data = ms.findViewById(R.id.clear_data);
        String full = ms.getString(R.string.cache_size_label) + " " + Formatter.formatFileSize(ms, 3000);
        waitFor(() -> full.contentEquals(cache.getText()) && data.getText().length() > ms.getString(R.string.data_size_label).length());
        assertTrue(ms.findViewById(R.id.ll_clear_data).isEnabled());

        cache.performClick();
        assertEquals("Clearing cache...", progressMessage());
        // Unlike Appbackup, ManageSpaceActivity finishes after clearing the cache, and the default
        // prefs keep the passcode.
        waitFor(ms::isFinishing);
        assertFalse(thumb.exists());
        assertEquals("the cache action keeps the settings", "1234", app.getDefaultPrefs().getString("passCode", null));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void manageSpaceClearDataDeletesFilesAndPrefsThenFinishes() throws Exception {
        File chats = new File(app.getFilesDir(), "chats.dat");
        write(chats, 100);
        AppPrefs.setRecoveryEmail("me@example.com");
        app.getDefaultPrefs().edit().putString("passCode", "1234").commit();
        ManageSpaceActivity ms = Robolectric.buildActivity(ManageSpaceActivity.class).setup().get();
        ms.findViewById(R.id.ll_clear_data).performClick();
        assertEquals("Clearing data...", progressMessage());
        waitFor(ms::isFinishing);
        assertFalse(chats.exists());
        // Clear data empties both the AppPrefs store and the default prefs, and deletes files
        // under filesDir.
        assertTrue(app.getPrefs().getAll().isEmpty());
        assertFalse(app.getDefaultPrefs().contains("passCode"));
    }

    /** As Settings' manage-space button does: SpaceManager starts SpaceProtect (flag false); flag true only by hand. */
    private SpaceProtect startProtect(String passcode, boolean flag) {
        // Saved first, so SpaceManager sends no type extra and SpaceProtect opens at the unlock
        // step.
        app.getDefaultPrefs().edit().putString("passCode", passcode).commit();
        Intent intent = shadowOf(Robolectric.buildActivity(SpaceManager.class).setup().get()).getNextStartedActivity();
        return Robolectric.buildActivity(SpaceProtect.class, flag ? intent.putExtra("flag", true) : intent).setup().get();
    }

    private static String stepText(Activity a) {
        return ((TextView) a.findViewById(R.id.pin_code_step_textview)).getText().toString();
    }

    /** Taps the keypad keys (TextViews tagged with their KeyboardButton) for each digit. */
    private static void type(Activity a, String digits) {
        KeyboardView keyboard = a.findViewById(R.id.pin_code_keyboard_view);
        for (char c : digits.toCharArray()) {
            // Builds the enum name from the digit, so any character other than 0 to 9 makes
            // valueOf throw.
            findKey(keyboard, KeyboardButton.valueOf("BUTTON_" + c)).performClick();
        }
    }

    private static View findKey(View v, KeyboardButton key) {
        // Identity comparison works because each enum constant is a single instance.
        if (v.getTag() == key) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findKey(((ViewGroup) v).getChildAt(i), key);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no view in the subtree carries the tag, which makes the performClick in type
        // throw.
        return null;
    }

    private static String alertMessage() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Null until any AlertDialog has been shown, so waitFor can poll this without throwing.
        return alert == null ? null : String.valueOf(shadowOf(alert).getMessage());
    }

    private static String progressMessage() {
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Asserted on each call, so the caller must read the message while the progress dialog is
        // still up.
        assertTrue(progress.isShowing());
        return String.valueOf(shadowOf(progress).getMessage());
    }

    private static void write(File file, int bytes) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[bytes]);
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of idling the main looper and sleeping 50 ms, about 10 s, letting
        // background work post its results to the main thread.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // Checked once more so a condition first met in the last round still passes.
        assertTrue("timed out", done.getAsBoolean());
    }
}
