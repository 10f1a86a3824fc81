/*
 * Drives AccessibilityServiceHandler4 with window-content-changed events and checks when it starts
 * the passcode lock screen, saves chats or opens home. fire sets the service's active-window root,
 * either a FrameLayout of TextViews or a given tree. It then passes an event with a package, class
 * and optional text to onAccessibilityEvent. snap does the same for the chat app's package. Chats
 * are seeded through AppHelper.saveSelectedChats, and launcher events placed between chat events
 * mark a fresh entry into the chat app, after which a chat or the app can lock again.
 */
package com.dalsafen.lockerforsnapappchat.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.dalsafen.lockerforsnapappchat.UILApplication;
import com.dalsafen.lockerforsnapappchat.ui.HomeActivity;
import com.dalsafen.lockerforsnapappchat.ui.PasscodeLockActivityWithBiomatric;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.helper.AppConfig;
import app.helper.AppHelper;
import app.helper.AppPrefs;
import model.ChatItem;

/** The accessibility service as the system drives it: created, connected, then fed window events of the chat app. */
@RunWith(RobolectricTestRunner.class)
public class AccessibilityServiceTest {
    /**
     * Package of the chat app whose windows the service watches.
     */
    private static final String SNAP = "com.snapchat.android";
    private static final String FRAME = "android.widget.FrameLayout";
    private static final String LAUNCHER = "com.android.launcher3";
    private UILApplication app;

    @Before
    public void setUp() {
        app = (UILApplication) RuntimeEnvironment.getApplication();
        // These statics carry over between tests in one process; with launchHomeOnConnect false,
        // connect() starts no HomeActivity unless a test arms it, as the last test does through
        // openAccessibilitySettings.
        AccessibilityServiceHandler4.launchHomeOnConnect = false;
        AccessibilityServiceHandler4.callStatus = "";
    }

    @Test
    public void chatAccessModeSavesTheOpenChatLockedAtTheTopAndOpensHome() {
        // Bob is saved first, so the list holds one chat before Alice is added.
        saveChats("Bob");
        // In chat-access mode, the next chat window seen is added to the list instead of being
        // locked.
        AppPrefs.setChatAccess(true);
        AccessibilityServiceHandler4 service = connect();

        // The event text and first TextView name the chat; "Send a chat" is the input field's
        // text, which shows a chat is open.
        snap(service, FRAME, "Alice", "Alice", "Send a chat");

        List<ChatItem> saved = AppHelper.loadSelectedChats(app);
        // Alice goes in at index 0, ahead of Bob, already locked, and the mode turns itself off.
        assertEquals(2, saved.size());
        assertEquals("Alice", saved.get(0).getName());
        assertTrue(saved.get(0).isLocked());
        assertFalse(AppPrefs.isChatAccess());
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Exactly these two flags are set; NEW_TASK is needed because a service, not an activity,
        // starts HomeActivity.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, home.getFlags());
        // The toast is shown after a delay, so 300 ms of looper time runs first.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals("Chat/Group added successfully.", ShadowToast.getTextOfLatestToast());

        // Adding the same name again only toasts "Already exist." and leaves two chats, but it
        // still ends the mode.
        AppPrefs.setChatAccess(true);
        snap(service, FRAME, "Alice", "Alice", "Send a chat");
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals("Already exist.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, AppHelper.loadSelectedChats(app).size());
        assertFalse(AppPrefs.isChatAccess());
    }

    @Test
    public void openingALockedChatStartsTheLockActivityButAnUnlockedOneDoesNot() {
        saveChats("Alice");
        List<ChatItem> chats = AppHelper.loadSelectedChats(app);
        ChatItem unlocked = new ChatItem();
        unlocked.setName("Bob"); // its lock box unticked in the home list
        chats.add(unlocked);
        // Bob is saved without setLocked, so only Alice is locked.
        AppHelper.saveSelectedChats(app, chats);
        AccessibilityServiceHandler4 service = connect();

        // A launcher event first, so each chat is opened as a fresh entry.
        fire(service, LAUNCHER, LAUNCHER + ".Launcher", "Home", "Home", "Apps");
        snap(service, FRAME, "Bob", "Bob", "Send a chat");
        assertNull(shadowOf(app).getNextStartedActivity());

        fire(service, LAUNCHER, LAUNCHER + ".Launcher", "Home", "Home", "Apps");
        snap(service, FRAME, "Alice", "Alice", "Send a chat");
        assertLockStarted();
    }

    @Test
    public void inChatTextsClearTheLockAndTheLockTimeGuardHoldsItBack() throws Exception {
        saveChats("Alice");
        AccessibilityServiceHandler4 service = connect();

        // The reaction bar shows the chat is already open past the lock: no lock, now or on the next event.
        snap(service, FRAME, "Alice", "Alice", "Send a chat", "Haha");
        // Same chat again without the reaction bar; it still does not lock.
        snap(service, FRAME, "Alice", "Alice", "Send a chat");
        assertNull(shadowOf(app).getNextStartedActivity());

        // Back through the chat list ("Chat"), within 500 ms of the stored lock time: held back.
        AppPrefs.setLockTime(System.currentTimeMillis());
        snap(service, FRAME, "Alice", "Alice", "Send a chat", "Chat");
        assertNull(shadowOf(app).getNextStartedActivity());
        // Sleeping 520 ms takes the stored lock time past the 500 ms guard, so the same event now
        // locks.
        Thread.sleep(520);
        snap(service, FRAME, "Alice", "Alice", "Send a chat", "Chat");
        assertLockStarted();
    }

    @Test
    public void chatNamesAreFoundPastTextlessViewsAndInNestedTitles() {
        saveChats("Alice");
        AccessibilityServiceHandler4 service = connect();
        fire(service, LAUNCHER, LAUNCHER + ".Launcher", "Home", "Home", "Apps");
        // A text view without text comes before the name.
        snap(service, FRAME, "Alice", null, "Alice", "Send a chat");
        assertLockStarted();

        // The name sits in a nested title bar, followed by the input field's text.
        fire(service, LAUNCHER, LAUNCHER + ".Launcher", "Home", "Home", "Apps");
        // A hand-built tree: the name sits only inside the ViewGroup bar, so the lookup has to
        // descend into it, and the input field's text follows as a direct child of the root.
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain(), bar = AccessibilityNodeInfo.obtain();
        bar.setClassName("android.view.ViewGroup");
        shadowOf(bar).addChild(textView("Alice"));
        shadowOf(root).addChild(bar);
        shadowOf(root).addChild(textView("Send a chat"));
        fire(service, SNAP, FRAME, "Alice", root);
        assertLockStarted();
    }

    @Test
    public void eventsWithFewTextsOrNoSourceAreHandledOnEveryMaker() {
        saveChats("Alice");
        AccessibilityServiceHandler4 service = connect();
        // A window that shows a single text so far.
        snap(service, FRAME, "Alice", "Alice");
        // With a single text, the service returns before it would log under this tag.
        assertTrue(ShadowLog.getLogsForTag("onAccessibilityEventT").isEmpty());

        // Google devices read the texts from the event's source node, which this event lacks.
        ShadowBuild.setManufacturer("Google");
        // A launcher event resets the entry before the Google-device case.
        fire(service, LAUNCHER, LAUNCHER + ".Launcher", "Home", "Home", "Apps");
        snap(service, FRAME, "Alice", "Alice", "Send a chat");
        assertLockStarted();

        // vivo with app lock on, after the home screen: the chat app's first event carries no text.
        ShadowBuild.setManufacturer("vivo");
        // commit() writes the preference synchronously, so it is in place before the next event.
        app.getDefaultPrefs().edit().putBoolean("app_lock", true).commit();
        // Marks the chat app as the foreground package, so its textless event counts as entering
        // the app.
        AppConfig.foregroundPackageName = SNAP;
        fire(service, LAUNCHER, LAUNCHER + ".Launcher", "System Home Screen");
        // A null text gives an event with no text at all, yet the lock starts.
        fire(service, SNAP, "com.snap.mushroom.MainActivity", null);
        assertLockStarted();
    }

    @Test
    public void aCallInAnotherAppLeavesTheLockedChatToLockOnReturn() {
        saveChats("Alice");
        app.getDefaultPrefs().edit().putBoolean("app_lock", true).commit();
        AccessibilityServiceHandler4 service = connect();
        fire(service, LAUNCHER, LAUNCHER + ".Launcher", "Home", "Home", "Apps");
        // Records the chat app as the last package used, as it would be before the call.
        AppPrefs.setLastAccessPackage(SNAP);
        snap(service, FRAME, "Alice", "Alice", "Chat");
        // A call comes in and its screen, in another app, names the locked chat.
        AccessibilityServiceHandler4.callStatus = "Calling ...";
        // While callStatus is set, a dialer event naming the locked chat starts nothing.
        fire(service, "com.google.android.dialer", "com.android.incallui.InCallActivity", "Alice");
        assertNull(shadowOf(app).getNextStartedActivity());

        // Back in the chat with the call shown as active, the lock starts.
        snap(service, FRAME, "Alice", "Alice", "CALL ACTIVE");
        assertLockStarted();
    }

    @Test
    public void appLockLocksOncePerEntryIntoTheChatApp() {
        app.getDefaultPrefs().edit().putBoolean("app_lock", true).commit();
        // NewLockService, which the service starts for every event with text, has seen the chat app come to the front.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // A move to the foreground one second ago, readable once usage access is allowed for this
        // app's uid.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent()
                .setPackage(SNAP).setClass("com.snap.mushroom.MainActivity").setTimeStamp(System.currentTimeMillis() - 1000)
                .setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        AccessibilityServiceHandler4 service = connect();
        fire(service, LAUNCHER, LAUNCHER + ".Launcher", "Home", "Home", "Apps");
        // The launcher event carries text, so it starts NewLockService; running its start command
        // lets it read that usage event.
        Intent lockService = shadowOf(app).getNextStartedService();
        assertEquals(NewLockService.class.getName(), lockService.getComponent().getClassName());
        Robolectric.buildService(NewLockService.class, lockService).create().startCommand(0, 1);

        // The first chat-app event after entering the app locks it.
        fire(service, SNAP, "com.snap.mushroom.MainActivity", "Snapchat", "Camera", "Stories");
        assertLockStarted();
        // A later event in the same visit locks nothing.
        fire(service, SNAP, FRAME, "Stories", "Camera", "Stories");
        assertNull(shadowOf(app).getNextStartedActivity());

        // Leaving to the launcher and coming back counts as a new entry, so it locks again.
        fire(service, LAUNCHER, LAUNCHER + ".Launcher", "Home", "Home", "Apps");
        fire(service, SNAP, "com.snap.mushroom.MainActivity", "Snapchat", "Camera", "Stories");
        assertLockStarted();
    }

    @Test
    public void connectingAfterTheAppOpenedAccessibilitySettingsOpensHomeOnce() {
        // The true argument arms one home launch for when the service next connects.
        AppHelper.openAccessibilitySettings(app, true);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        connect();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // A second connect opens nothing, because the home launch has already been used.
        connect();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private void assertLockStarted() {
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(PasscodeLockActivityWithBiomatric.class.getName(), lock.getComponent().getClassName());
        assertTrue(lock.getBooleanExtra("isLock", false));
        // Also checks that no second activity was started, so one event gives exactly one lock
        // screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private void saveChats(String name) {
        ChatItem chat = new ChatItem();
        chat.setName(name);
        // Every seeded chat is locked; tests add unlocked ones by hand.
        chat.setLocked(true);
        List<ChatItem> chats = new ArrayList<>();
        chats.add(chat);
        AppHelper.saveSelectedChats(app, chats);
    }

    /** Created and bound by the system once the user turns it on; binding ends in onServiceConnected. */
    private static AccessibilityServiceHandler4 connect() {
        AccessibilityServiceHandler4 service = Robolectric.buildService(AccessibilityServiceHandler4.class).create().get();
        service.onServiceConnected();
        return service;
    }

    /**
     * Shorthand for an event from the chat app: text is the event's own text, and window lists the
     * TextViews on screen.
     */
    private static void snap(AccessibilityServiceHandler4 service, String cls, String text, String... window) {
        fire(service, SNAP, cls, text, window);
    }

    /** One event from pkg/cls carrying text, with the active window showing TextViews with the given texts. */
    private static void fire(AccessibilityServiceHandler4 service, String pkg, String cls, String text, String... window) {
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        root.setClassName(FRAME);
        for (String t : window) {
            shadowOf(root).addChild(textView(t));
        }
        fire(service, pkg, cls, text, root);
    }

    /** The same with the given window tree; a null text gives an event without text. */
    private static void fire(AccessibilityServiceHandler4 service, String pkg, String cls, String text, AccessibilityNodeInfo root) {
        // The service reads the window through getRootInActiveWindow, so the root must be set
        // before the event is delivered.
        shadowOf(service).setRootInActiveWindow(root);
        // Every event has this type; only the package, class and text vary between calls.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
        event.setPackageName(pkg);
        event.setClassName(cls);
        if (text != null) {
            event.getText().add(text);
        }
        service.onAccessibilityEvent(event);
    }

    private static AccessibilityNodeInfo textView(String text) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setClassName("android.widget.TextView");
        node.setText(text);
        return node;
    }
}
