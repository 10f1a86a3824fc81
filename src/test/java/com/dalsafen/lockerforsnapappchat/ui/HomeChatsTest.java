/*
 * Robolectric tests drive HomeActivity against chats stored under the Selected_Chat key, then
 * check the list rows, the lock boxes, the toasts, the add-chat share intent and the
 * select-and-remove flow. Each test seeds storage or the package manager first and only then calls
 * startHome, because the activity reads them while it starts. setUp resets static state, since
 * static fields keep their values from one test to the next. Helpers lay out the ListView by hand
 * so its rows exist, and they drain the queue of started intents to read the most recent one.
 */
package com.dalsafen.lockerforsnapappchat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsafen.lockerforsnapappchat.R;
import com.dalsafen.lockerforsnapappchat.UILApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import app.helper.AccessibilityPrefs;
import app.helper.AppConfig;
import app.helper.AppHelper;
import app.helper.AppPrefs;
import model.ChatItem;

/** The home list of locked chats, its lock boxes, the add-chat button and chat removal. */
@RunWith(RobolectricTestRunner.class)
public class HomeChatsTest {
    /**
     * The Robolectric application, used as the Context for storage and for the package manager.
     */
    private UILApplication app;
    /**
     * Set by startHome; v and row read views from it, so neither may be called before startHome.
     */
    private HomeActivity home;

    @Before
    public void setUp() {
        app = (UILApplication) RuntimeEnvironment.getApplication();
        // Cleared because statics outlive a test; addChatOpensChatAppShareScreenInChatAccessMode,
        // for one, sets chatReturnPending to true.
        AccessibilityPrefs.instance = null;
        AppConfig.chatReturnPending = false;
    }

    /** Starts HomeActivity as Splash does; the lock time is stamped just before resume (no passcode screen). */
    private HomeActivity startHome() {
        // The lifecycle is split so the stamp lands after postCreate and just before resume;
        // idle(1000) then runs anything the activity posted with a delay of up to one second.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class)).create().start().postCreate(null);
        AppPrefs.setLockTime(System.currentTimeMillis());
        home = c.resume().visible().get();
        idle(1000);
        return home;
    }

    private static void idle(long ms) {
        // Advances the paused main looper by ms, running every task due within that window.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * Builds an unsaved item; color is an index into the random_colors array, as
     * homeListShowsSavedChatsWithInitialAndLockBox checks.
     */
    private static ChatItem chat(String name, int color, boolean locked) {
        ChatItem item = new ChatItem();
        item.setName(name);
        item.setColorIndex(color);
        item.setLocked(locked);
        return item;
    }

    private void saveChats(ChatItem... items) throws Exception {
        ArrayList<ChatItem> list = new ArrayList<>();
        for (ChatItem i : items) list.add(i);
        // Uses the same Selected_Chat key that loadSelectedChats reads in savedChats, so the list
        // must be written before startHome.
        AppHelper.saveObject(app, "Selected_Chat", list);
    }

    private List<ChatItem> savedChats() {
        // Reloads from storage on each call, so assertions see what the activity persisted rather
        // than the adapter's list.
        return AppHelper.loadSelectedChats(app);
    }

    private View v(int id) {
        return home.findViewById(id);
    }

    private View row(int position) {
        ListView list = (ListView) v(R.id.listView);
        // ListView creates child views only during layout, and nothing lays it out here, so a
        // fixed 480 by 1600 pass is forced before reading a row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        // getChildAt counts from the first visible row, so the adapter position is shifted by it.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private Intent lastStarted() {
        Intent last = null;
        // Drains the started-intent queue and keeps the last one; the drain also lets tests
        // discard intents from startup before a click.
        for (Intent i; (i = shadowOf(home).getNextStartedActivity()) != null; ) last = i;
        return last;
    }

    private void installChatApp(String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = AppConfig.snapchatPackageName;
        info.versionName = versionName;
        // The long version code is the name with every non-digit removed: 10.60.51 gives 106051,
        // 10.60.50-beta gives 106050 and 10.59.100 gives 1059100.
        info.setLongVersionCode(Long.parseLong(versionName.replaceAll("\\D", "")));
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void homeListShowsSavedChatsWithInitialAndLockBox() throws Exception {
        // The expected initials are A and B, so the initial is upper-cased and the leading # of
        // #bob is skipped.
        saveChats(chat("alice", 2, true), chat("#bob", 5, false));
        startHome();

        assertEquals(View.GONE, v(R.id.textView_not_apps).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.listView).getVisibility());
        // With at least one saved chat both warning banners show;
        // noSavedChatsShowsEmptyTextAndNoWarnings checks the opposite.
        assertEquals(View.VISIBLE, v(R.id.tv_refreshaccessbility).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.tv_snapchatupdate).getVisibility());
        int[] colors = home.getResources().getIntArray(R.array.random_colors);
        String[][] expected = {{"alice", "A"}, {"#bob", "B"}};
        int[] colorIdx = {2, 5};
        for (int i = 0; i < 2; i++) {
            View r = row(i);
            assertEquals(expected[i][0], ((TextView) r.findViewById(R.id.textView_name)).getText().toString());
            TextView initial = r.findViewById(R.id.apphabet_text);
            assertEquals(expected[i][1], initial.getText().toString());
            // The circle behind the initial is tinted with random_colors[colorIndex], so row 0
            // uses index 2 and row 1 uses index 5.
            assertEquals(colors[colorIdx[i]], shadowOf((GradientDrawable) initial.getBackground()).getLastSetColor());
            // Only alice was saved locked, so only row 0 has its box ticked.
            assertEquals(i == 0, ((CheckBox) r.findViewById(R.id.lock)).isChecked());
        }
        // The action bar keeps the app name rather than showing a chat name.
        assertEquals(home.getString(R.string.app_name), home.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void noSavedChatsShowsEmptyTextAndNoWarnings() {
        startHome();
        assertEquals(View.VISIBLE, v(R.id.textView_not_apps).getVisibility());
        assertEquals(View.GONE, v(R.id.listView).getVisibility());
        assertEquals(View.GONE, v(R.id.tv_refreshaccessbility).getVisibility());
        assertEquals(View.GONE, v(R.id.tv_snapchatupdate).getVisibility());
    }

    @Test
    public void lockBoxFlipsLockToastsAndSavesClearingStoredNameOnlyForThatChat() throws Exception {
        saveChats(chat("alice", 0, false), chat("bob", 1, true));
        // bob is stored as the locked name so the test can see which click clears it.
        AppPrefs.setLockedPackageName("bob");
        startHome();

        // Locking alice must leave the stored name alone, because that name is bob.
        row(0).findViewById(R.id.lock).performClick();
        assertEquals("Locked successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(savedChats().get(0).isLocked());
        assertEquals("bob", AppPrefs.getLockedPackageName());

        // Unlocking bob, whose name is stored, persists the unlock and also empties the stored
        // name.
        row(1).findViewById(R.id.lock).performClick();
        assertEquals("Unlocked successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(savedChats().get(1).isLocked());
        assertEquals("", AppPrefs.getLockedPackageName());
        // The row is fetched again after the click, so its box reflects the list as laid out after
        // the save.
        assertFalse(((CheckBox) row(1).findViewById(R.id.lock)).isChecked());
    }

    @Test
    public void addChatOpensChatAppShareScreenInChatAccessMode() {
        // 10.60.51 is the lowest version in this file that shares; 10.60.50 is refused in
        // addChatWithChatAppAtOrBelowDefaultPinOrLetteredVersionDoesNotShare.
        installChatApp("10.60.51");
        startHome();
        // Empties the queue so that the next lastStarted returns only what the click started.
        lastStarted();

        long before = System.currentTimeMillis();
        v(R.id.fab).performClick();

        Intent send = lastStarted();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("*/*", send.getType());
        assertEquals("com.snapchat.android", send.getPackage());
        assertTrue(AppPrefs.isChatAccess());
        assertTrue(AppConfig.chatReturnPending);
        long lockTime = AppPrefs.getLockTime();
        // The stamp is about one second ahead: it must be at least before + 1000 and at most now +
        // 1000, so a plain stamp of now would fail.
        assertTrue(lockTime >= before + 1000 && lockTime <= System.currentTimeMillis() + 1000);

        // Reinstalling with a higher major version must still share; the lastStarted call above
        // already drained the queue.
        installChatApp("11.1.0");
        v(R.id.fab).performClick();
        assertEquals(Intent.ACTION_SEND, lastStarted().getAction());
    }

    @Test
    public void addChatWithoutChatAppShowsNotInstalledDialog() {
        startHome();
        // No package is installed here, so the click shows the not-installed dialog and leaves
        // chat access off.
        v(R.id.fab).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.not_installed_title), shadowOf(dialog).getTitle().toString());
        assertEquals(home.getString(R.string.not_installed), shadowOf(dialog).getMessage().toString());
        assertFalse(AppPrefs.isChatAccess());
    }

    @Test
    public void addChatWithChatAppAtOrBelowDefaultPinOrLetteredVersionDoesNotShare() {
        // This is one step below 10.60.51, which shares in the test above.
        installChatApp("10.60.50");
        startHome();
        lastStarted();
        v(R.id.fab).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.new_snapchat_available), shadowOf(dialog).getMessage().toString());
        assertFalse(AppPrefs.isChatAccess());
        // The positive button opens the store page for the chat package; idle(10) runs the start
        // once it is posted.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals("market://details?id=" + AppConfig.snapchatPackageName, lastStarted().getData().toString());

        // Each pass reinstalls the package under another name: 10.59.100 is refused even though
        // its digit code, 1059100, exceeds the 106051 of 10.60.51, and a lettered suffix is
        // refused as well.
        for (String version : new String[] {"10.59.100", "10.60.50-beta"}) {
            installChatApp(version);
            v(R.id.fab).performClick();
            assertFalse(version, AppPrefs.isChatAccess());
        }
    }

    @Test
    public void selectAllThenConfirmRemovesEveryChat() throws Exception {
        saveChats(chat("alice", 0, false), chat("bob", 1, true));
        AppPrefs.setLockedPackageName("bob");
        startHome();

        // The select item swaps the content frame to ChatLockUnlockFragment within 500 ms of
        // looper time.
        shadowOf(home).clickMenuItem(R.id.select);
        idle(500);
        assertTrue(home.getFragmentManager().findFragmentById(R.id.content_frame) instanceof ChatLockUnlockFragment);
        // Select-all is an action view, so the click goes to its parent view rather than through
        // the menu item.
        home.toolbar.getMenu().findItem(R.id.select_all).getActionView().findViewById(R.id.parent).performClick();
        v(R.id.btn_unlock).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Quantity 2 matches the two saved chats, so the plural text for several chats is
        // expected.
        assertEquals(home.getResources().getQuantityString(R.plurals.delete_confirm_msg, 2),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals("Removed Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(savedChats().isEmpty());
        // Removing the chat whose name is stored also empties the stored locked name.
        assertEquals("", AppPrefs.getLockedPackageName());

        // The switch back to HomeFragment comes within a further second of looper time, and with
        // nothing saved the empty text shows.
        idle(1000);
        assertTrue(home.getFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);
        assertEquals(View.VISIBLE, v(R.id.textView_not_apps).getVisibility());
    }

    @Test
    public void removeNeedsASelectionAndOneRowAsksInSingular() throws Exception {
        saveChats(chat("alice", 0, false), chat("bob", 1, false), chat("carol", 2, false));
        startHome();
        shadowOf(home).clickMenuItem(R.id.select);
        idle(500);

        // Keeps the latest dialog so the test can prove an empty selection opens no new one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        v(R.id.btn_unlock).performClick();
        assertEquals("No chat selected.", ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

        // Ticks only bob, the middle row, so the confirmation uses quantity 1.
        row(1).findViewById(R.id.checkbox).performClick();
        v(R.id.btn_unlock).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getResources().getQuantityString(R.plurals.delete_confirm_msg, 1),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        List<ChatItem> saved = savedChats();
        // Only bob is removed, and the remaining chats keep their order.
        assertEquals(2, saved.size());
        assertEquals("alice", saved.get(0).getName());
        assertEquals("carol", saved.get(1).getName());
    }
}
