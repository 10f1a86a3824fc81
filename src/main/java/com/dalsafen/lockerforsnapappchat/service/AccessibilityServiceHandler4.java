/*
 * Watches accessibility events to decide when to put a PIN lock in front of the chat app named by
 * AppConfig.snapchatPackageName, and when to lock single saved chats inside it.
 * onAccessibilityEvent hands each event to checkPackageLocked, which reads the event's package,
 * class and text and gathers on-screen texts into stringlistname through the node walkers. It then
 * runs a long chain of checks with early returns that update the needLock, chatScreenEntered and
 * chatLockHandled flags. When a lock is due, showLockScreen either shows the overlay built by
 * createOverlay or starts the passcode activity. State is shared through this service's fields,
 * static fields that carry across events, AppConfig and AppPrefs, whose lock time works as a
 * debounce: a lock shows only when the current time is more than 500 ms past it.
 */
package com.dalsafen.lockerforsnapappchat.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Toast;

import com.lib.managers.AppLockActivityOverLay;
import com.dalsafen.lockerforsnapappchat.R;
import com.dalsafen.lockerforsnapappchat.UILApplication;
import com.dalsafen.lockerforsnapappchat.ui.HomeActivity;
import com.dalsafen.lockerforsnapappchat.ui.PasscodeLockActivityWithBiomatric;
import com.dalsafen.lockerforsnapappchat.ui.RateUsDialog;

import app.helper.AppConfig;
import app.helper.AppHelper;
import app.helper.AppPrefs;
import app.helper.LockScreenMode;

import model.ChatItem;

import listener.OnPinListener;

import java.util.ArrayList;
import java.util.List;

import dialog.ConfirmDialog;
import dialog.DialogStyle;

/**
 * Android delivers events to onAccessibilityEvent on the main thread, so these fields are read and
 * written one event at a time; static fields keep their values across events and across instances.
 */
public class AccessibilityServiceHandler4 extends AccessibilityService {
    /**
     * Null until createOverlay first runs; every caller checks for null and builds it lazily
     * before use.
     */
    public AppLockActivityOverLay lockOverlay;
    /**
     * Set to true on a PIN unlock when the app_lock preference is off, and when a chat is added in
     * chat-access mode.
     */
    public boolean chatAccessGranted;
    public Context context;
    public FingerprintManager fingerprintManager;
    /**
     * Title of the open conversation. It is reset to empty before each findChatName walk, and it
     * stays empty when no TextView title is found.
     */
    public String chatName = "";
    /**
     * Package of the event being handled. showLockScreen reads it, so it must be stored before any
     * lock is shown.
     */
    public String packageName;
    public String className;
    public String lastText = "";
    /**
     * Holds the second text of the last multi-text event, but only when that text is the calling
     * marker. Any multi-text event whose second text differs resets it to empty. Because it is
     * static, call state carries from one event to the next.
     */
    public static String callStatus = "";
    /**
     * Armed when the user leaves the chat app or reaches one of its list screens. A chat lock
     * shows only while it is true, and it is cleared after the lock decision or when in-chat
     * interaction is seen.
     */
    public boolean needLock = true;
    /**
     * Texts gathered by the node walkers for the current event. Each walk appends, so the list is
     * cleared before it is refilled.
     */
    public List<String> stringlistname = new ArrayList();
    /**
     * Later assigned the same list object as stringlistname, not a copy, so from then on both
     * names see every change.
     */
    public List<String> stringLast = new ArrayList();
    public static final String SIMPLE_NAME = AccessibilityServiceHandler4.class.getSimpleName();
    public int defaultState = 1;
    public int alternateState = 2;
    /**
     * When set before the service connects, onServiceConnected opens HomeActivity once and then
     * clears the flag.
     */
    public static boolean launchHomeOnConnect;

    /**
     * Set when a notification event from the chat app is seen, and cleared by a successful PIN
     * unlock.
     */
    public static boolean notificationPending = false;
    /**
     * Set after each app-level lock. The manufacturer-specific launch branch clears it whenever
     * its launch condition does not hold.
     */
    public static boolean lockTriggered = false;
    /**
     * Counts notification events with empty text; it is reset to zero one second after it reaches
     * two.
     */
    public int notificationCount = 0;
    /**
     * Marks that the current visit to a locked chat has already been counted. While it and
     * needLock are both set, later events for that chat return before they can lock again.
     */
    public boolean chatScreenEntered = false;
    /**
     * First collected text, taken as the chat name during a call. It is later compared with
     * chatName so that only that chat passes the call check.
     */
    public String lockedChatName = "";
    /**
     * Set when a call-time chat lock is shown, and consumed within the same event to return before
     * the conversation logic runs.
     */
    public boolean lockTriggeredRecently = false;
    /**
     * Prevents repeated call-time locks; it is cleared whenever the collected texts include the
     * Chat label.
     */
    public boolean chatLockHandled = false;
    /**
     * Holds the home-screen marker once it is announced, so the manufacturer-specific branch can
     * recognise a launch from the home screen. After that branch locks, the marker is replaced by
     * the app label.
     */
    public String homeScreenText = "";
    public boolean debugMode = false;


    /**
     * These static accessors let the anonymous listener classes below reach this instance's
     * fields; each setter returns the value it stored.
     */
    public static Context getContext(AccessibilityServiceHandler4 accessibilityServiceHandler) {
        return accessibilityServiceHandler.context;
    }

    public static boolean setNeedLock(AccessibilityServiceHandler4 accessibilityServiceHandler, boolean needLock) {
        accessibilityServiceHandler.needLock = needLock;
        return needLock;
    }

    public static boolean setChatAccessGranted(AccessibilityServiceHandler4 accessibilityServiceHandler, boolean chatAccessGranted) {
        accessibilityServiceHandler.chatAccessGranted = chatAccessGranted;
        return chatAccessGranted;
    }

    public static boolean isComponentEnabled(Context context) {
        // Only COMPONENT_ENABLED_STATE_DISABLED counts as off, so the default and enabled states
        // both count as enabled. A null context gives false.
        return context != null && context.getPackageManager().getComponentEnabledSetting(new ComponentName(context, AccessibilityServiceHandler4.class)) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }

    /**
     * Finds this service in the enabled list by its id, which has the form package/class. The id
     * must begin with the application's package name and end with this class's simple name.
     */
    public static boolean isAccessibilityServiceEnabled(Context context) {
        if (context == null) {
            return false;
        }
        String simpleName = AccessibilityServiceHandler4.class.getSimpleName();
        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (accessibilityManager == null || !accessibilityManager.isEnabled()) {
            return false;
        }
        // FEEDBACK_ALL_MASK sets every feedback bit, so services of all feedback types are listed.
        List<AccessibilityServiceInfo> enabledAccessibilityServiceList = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
        if (enabledAccessibilityServiceList != null) {
            for (AccessibilityServiceInfo serviceInfo : enabledAccessibilityServiceList) {
                String id = serviceInfo.getId();
                // Empty ids are skipped. The package prefix comes from the application instance,
                // not from the context passed in.
                if (!TextUtils.isEmpty(id) && id.startsWith(UILApplication.getInstance().getPackageName()) && id.endsWith(simpleName)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Stores this service as the context for later Toasts and activity starts. When
     * launchHomeOnConnect is set, the lock time is first set to now, so the 500 ms guard holds off
     * a lock right after connecting; HomeActivity then opens after a 600 ms pause.
     */
    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        getServiceInfo();
        this.context = this;
        if (launchHomeOnConnect) {
            AppPrefs.setLockTime(System.currentTimeMillis());
            try {
                // Blocks the calling thread for 600 ms before opening the home screen. An
                // interrupt only prints the trace, and the activity still starts.
                Thread.sleep(600);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(this.context, HomeActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        // Cleared on every connect, whether or not it was set, so the home screen opens at most
        // once per setting of the flag.
        launchHomeOnConnect = false;
    }

    /**
     * Depth-first walk over the children of node. A TextView or EditText child adds its text ("" when
     * it has none) and is not descended into; any other child is searched recursively. Results are
     * appended, so callers clear stringlistname first. A null node adds nothing.
     */
    public final void collectNodeTexts(AccessibilityNodeInfo node) {
        if (node == null) {
            return;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            // Class names are matched with contains, so any class whose name includes the TextView
            // name counts as text too.
            if (!node.getChild(i).getClassName().toString().contains("android.widget.TextView")) {
                if (node.getChild(i).getClassName().toString().contains("android.widget.EditText")) {
                    if (AppConfig.debugEnabled) Log.e("TPTtexttt", "" + node.getChild(i).getText());
                    StringBuilder sb = new StringBuilder();
                    sb.append("");
                    sb.append(node.getChild(i).getText() != null ? node.getChild(i).getText() : "");
                    this.stringlistname.add(sb.toString());
                } else {
                    collectNodeTexts(node.getChild(i));
                }
            } else {
                if (AppConfig.debugEnabled) Log.e("TPText", "" + node.getChild(i).getText());
                StringBuilder sb2 = new StringBuilder();
                sb2.append("");
                sb2.append(node.getChild(i).getText() != null ? node.getChild(i).getText() : "");
                this.stringlistname.add(sb2.toString());
            }
        }
    }

    /**
     * Performs the same walk as collectNodeTexts, with different debug tags, and also appends into
     * stringlistname, so callers clear the list first. checkPackageLocked uses this one on the
     * active window root, while collectNodeTexts reads the event source.
     */
    public final void collectNodeTextsAlt(AccessibilityNodeInfo node) {
        if (node == null) {
            return;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            if (!node.getChild(i).getClassName().toString().contains("android.widget.TextView")) {
                if (node.getChild(i).getClassName().toString().contains("android.widget.EditText")) {
                    if (AppConfig.debugEnabled) Log.e("TPText2", "" + node.getChild(i).getText());
                    StringBuilder sb = new StringBuilder();
                    sb.append("");
                    sb.append(node.getChild(i).getText() != null ? node.getChild(i).getText() : "");
                    this.stringlistname.add(sb.toString());
                } else {
                    collectNodeTextsAlt(node.getChild(i));
                }
            } else {
                if (AppConfig.debugEnabled) Log.e("TPText1", "" + node.getChild(i).getText());
                StringBuilder sb2 = new StringBuilder();
                sb2.append("");
                sb2.append(node.getChild(i).getText() != null ? node.getChild(i).getText() : "");
                this.stringlistname.add(sb2.toString());
            }
        }
    }

    /**
     * Builds the lock overlay. Dismissing it through an ad or install tap sets needLock again; an
     * unlock hides the overlay and may schedule or show the rating prompt.
     */
    public void createOverlay() {
        // A second call replaces the overlay object held in lockOverlay. Each caller in this class
        // calls it only while that field is null.
        this.lockOverlay = new AppLockActivityOverLay(this, 0, new OnPinListener() {
            @Override
            public void onPinDismissed() {
                setNeedLock(AccessibilityServiceHandler4.this, true);
            }
        }) {
            @Override
            public void onPinFailure(int numOfAttempts) {
                Log.e("onPinFailure", "onPinFailure ");
            }

            @Override
            public void onPinSuccess(int unlockMode) {
                Log.e("onPinSuccess", "onPinSuccess " + AppPrefs.getRateAppIntervalMs());
                // Hiding the overlay here lets a later lock make it visible again through
                // showLockScreen.
                AccessibilityServiceHandler4.this.lockOverlay.setOverlayVisibility(View.GONE);
                AccessibilityServiceHandler4.notificationPending = false;

                // With the app_lock preference on, chatAccessGranted is left unchanged.
                if (!UILApplication.getInstance().getDefaultPrefs().getBoolean("app_lock", false)) {
                    AccessibilityServiceHandler4.setChatAccessGranted(AccessibilityServiceHandler4.this, true);
                }
                // Stamping the unlock time as the lock time keeps the 500 ms guard from showing
                // another lock straight after the unlock.
                AppPrefs.setLockTime(System.currentTimeMillis());
                // A rating time of 0 means none is scheduled. The first unlock then schedules one
                // 86400000 ms, 24 hours, ahead and returns without prompting.
                if (AppPrefs.getRateAppIntervalMs() == 0) {
                    AppPrefs.setRateAppIntervalMs(System.currentTimeMillis() + 86400000);
                    return;
                }
                // Once the scheduled time has passed, and unless it is -1, the next prompt is
                // pushed 777600000 ms, nine days, ahead before the rating screen opens. For
                // example, an unlock at time T sets the next due time to T + 777600000.
                if (AppPrefs.getRateAppIntervalMs() < System.currentTimeMillis() && AppPrefs.getRateAppIntervalMs() != -1) {
                    AppPrefs.setRateAppIntervalMs(System.currentTimeMillis() + 777600000);
                    AccessibilityServiceHandler4.this.startActivity(new Intent(AccessibilityServiceHandler4.getContext(AccessibilityServiceHandler4.this), RateUsDialog.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }

            @Override
            public void onForgotPin() {
                Log.e("showForgotDialog", "showForgotDialog ");
                // The recovery dialog cannot be cancelled by the back key or by a touch outside
                // it, so the user must pick one of its two buttons.
                Resources resources = AccessibilityServiceHandler4.getContext(AccessibilityServiceHandler4.this).getResources();
                ConfirmDialog.RecoveryDialogBuilder recoveryDialogBuilder = new ConfirmDialog.RecoveryDialogBuilder(AccessibilityServiceHandler4.getContext(AccessibilityServiceHandler4.this), resources.getString(R.string.activity_dialog_title), resources.getString(R.string.activity_dialog_accept));
                recoveryDialogBuilder.setMessage(resources.getString(R.string.activity_dialog_content));
                recoveryDialogBuilder.setNegativeText(resources.getString(R.string.activity_dialog_decline));
                recoveryDialogBuilder.setCancelable(false);
                recoveryDialogBuilder.setTypeface(Typeface.SANS_SERIF);
                recoveryDialogBuilder.setPositiveColor(resources.getColor(R.color.light_blue_500));
                recoveryDialogBuilder.setNegativeColor(resources.getColor(R.color.light_blue_500));
                recoveryDialogBuilder.setShowIcon(false);
                recoveryDialogBuilder.setTitleAlignment(DialogStyle.TextAlignment.CENTER);
                recoveryDialogBuilder.setMessageAlignment(DialogStyle.TextAlignment.CENTER);
                recoveryDialogBuilder.setAutoDismiss(false);
                ConfirmDialog confirmDialog = recoveryDialogBuilder.build();
                confirmDialog.setCanceledOnTouchOutside(false);
                // A transparent background, so only the dialog's own layout is drawn.
                confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                confirmDialog.setListener(new ConfirmDialog.RecoveryDialogListener() {
                    @Override
                    public void onPositive() {
                        // The positive button sends feedback through the overlay when one exists
                        // and by email otherwise; the negative button does nothing.
                        AppLockActivityOverLay appLockActivityOverLay = AccessibilityServiceHandler4.this.lockOverlay;
                        Context context = AccessibilityServiceHandler4.getContext(AccessibilityServiceHandler4.this);
                        if (appLockActivityOverLay != null) {
                            AppHelper.sendFeedbackFromOverlay(context, AccessibilityServiceHandler4.this.lockOverlay);
                        } else {
                            AppHelper.sendFeedbackEmail(context);
                        }
                    }

                    @Override
                    public void onNegative() {
                    }
                });
                // A service has no activity window token, so the window type is set to the overlay
                // type from AppHelper before show; without it the system would refuse to add the
                // dialog window.
                confirmDialog.getWindow().setType(AppHelper.overlayWindowType());
                confirmDialog.show();
            }
        };
    }


    /**
     * Delegates to the framework. The node walkers and findChatName take their start node from
     * here, and it can be null when no window is active.
     */
    @Override
    public AccessibilityNodeInfo getRootInActiveWindow() {
        return super.getRootInActiveWindow();
    }

    /**
     * Digits are tested with Character.isDigit, so non-ASCII digits count too. For example, "123"
     * gives true, while "12a", "" and null give false.
     */
    public boolean isNumeric(String str) {
        if (str == null || str.length() == 0) {
            return false;
        }
        for (char c : str.toCharArray()) {
            if (!Character.isDigit(c)) {
                return false;
            }
        }
        return true;
    }


    /**
     * Any exception from checkPackageLocked is caught and logged, so a failure on one event does
     * not stop the handling of the next.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        try {
            checkPackageLocked(event);
            if (AppConfig.debugEnabled) {
                Log.e("check lock screen1", "check lock screen1");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("onAccessibilityEventT", e.getMessage());
        }
    }

    /**
     * Decides for each event whether to lock the chat app or a locked chat. The order of the
     * checks matters: early returns skip the later chat logic, and several branches depend on
     * stringlistname and on flags set by earlier branches in the same call.
     */
    public final void checkPackageLocked(AccessibilityEvent event) {
        if (AppConfig.debugEnabled) System.out.println("Alex isPackageLocked STEP 1 " + event);
        if (AppConfig.debugEnabled)
            Log.e("check lock screen", "" + event.toString());

        if (event == null) {
            return;
        }


        // Events without a package name are ignored before packageName is stored, so the fields
        // keep the previous event's values.
        if (event.getPackageName() == null) {
            return;
        }
        if (AppConfig.debugEnabled) Log.e("onAccessibilityEventf", event.toString());

        // Stored in fields because showLockScreen reads packageName and className.
        this.packageName = event.getPackageName().toString();
        this.className = event.getClassName().toString();

        // This local copy shadows the field with the same value; the rest of the method uses both.
        String className = event.getClassName().toString();
        if (AppConfig.debugEnabled) {
            System.out.println("Name->packageName->" + this.packageName);
            System.out.println("Name->className->" + className);
            Log.e("Casey Lane 0 event", event.getText().toString());
        }

        // Remembers that the home screen was announced, as a single text equal to the marker.
        if (event.getText().size() == 1 && event.getText().get(0).equals("System Home Screen")) {
            homeScreenText = event.getText().get(0).toString();
        }

        String MANUFACTURER = Build.MANUFACTURER;

        // The test asks whether the literal contains the lowercased manufacturer, so the
        // manufacturer must be that name or a substring of it. The same form of test is used
        // further down.
        if ("vivo".contains(MANUFACTURER.toLowerCase())) {

            // Locks on a launch from the home screen. This needs app_lock to be on, the home
            // marker to have been seen, and the first text to be the app label on the app's main
            // activity.
            if (UILApplication.getInstance().getDefaultPrefs().getBoolean("app_lock", false) && homeScreenText.equals("System Home Screen") && !event.getText().isEmpty() && event.getText().get(0).equals("Snapchat") && className.equals("com.snap.mushroom.MainActivity") && packageName.equals(AppConfig.snapchatPackageName)) {

                // Debounce: the lock shows only when now is more than 500 ms past the lock time.
                // Storing now + 1000 means the next lock needs at least 1500 ms more; for example,
                // a lock at 10000 stores 11000, and the guard passes again only after 11500.
                if (System.currentTimeMillis() > AppPrefs.getLockTime() + 500) {

                    System.out.println("Alex isPackageLocked STEP 5 ");
                    System.out.println("Alex lock 161");
                    showLockScreen();
                    AppConfig.lockPending = false;
                    AppPrefs.setLockTime(System.currentTimeMillis() + 1000);
                    lockTriggered = true;

                    // Replacing the home marker with the app label stops this branch from firing
                    // again until the home screen is announced once more.
                    homeScreenText = event.getText().get(0).toString();
                    return;
                }
            } else {
                lockTriggered = false;
            }
        }

        // Text of the current event, empty when the event carries none
        String eventText;
        // Only the first text is kept, and any event with text also starts NewLockService.
        if (event.getText() != null && event.getText().size() > 0) {
            System.out.println("Alex isPackageLocked STEP 6 ");
            eventText = "" + String.valueOf(event.getText().get(0));
            startService(new Intent(this, NewLockService.class));
        } else {
            eventText = "";
        }

        // A multi-text event resets callStatus and then stores its second text if that is the
        // calling marker. Single-text events leave the previous status in place.
        if (event.getText() != null) {
            if (event.getText().size() > 1) {
                callStatus = "";
                System.out.println("Alex isPackageLocked STEP 7 ");
                if (event.getText().get(1).equals("Calling ...")) {
                    if (AppConfig.debugEnabled) {
                        Log.e("isVideoCalling", " " + callStatus);
                    }
                    callStatus = "" + String.valueOf(event.getText().get(1));
                    System.out.println("Alex isPackageLocked STEP 8 ");
                }
            }
        }


        // Both the event and AppConfig's foreground package must be the chat app.
        if (packageName.equalsIgnoreCase(AppConfig.snapchatPackageName) &&
                AppConfig.foregroundPackageName.equalsIgnoreCase(AppConfig.snapchatPackageName)) {

            System.out.println("Alex isPackageLocked STEP 9 ");
            if (AppConfig.debugEnabled) {
                System.out.println("Robin Sir Step 0" + AppConfig.foregroundPackageName);
                System.out.println("Robin Sir Step 0 AccessibilityService getBoolean(\"app_lock = " + UILApplication.getInstance().getDefaultPrefs().getBoolean("app_lock", false));
                System.out.println("Robin Sir Step 1 last = " + AppPrefs.getLastAccessPackage());
                System.out.println("Robin Sir Step 2 current = " + packageName);
                System.out.println("Robin Sir Step 1 AccessibilityService getLastAccessPackage = " + !AppPrefs.getLastAccessPackage().equals(packageName));
                System.out.println("Robin Sir Step 2 AccessibilityService className.equals(\"com.snap.mushroom.MainActivity\") = " + className.equals("com.snap.mushroom.MainActivity"));
                System.out.println("Robin Sir Step 3 AccessibilityService (Constants.appLockerPkgName.equalsIgnoreCase(Constants.packageToBeBlocked) = " + AppConfig.foregroundPackageName.equalsIgnoreCase(AppConfig.snapchatPackageName));
                System.out.println("Robin Sir Step 4 AccessibilityService Constants.appLockerClassName.equalsIgnoreCase(\"com.snap.mushroom.MainActivity\")) = " + UILApplication.getInstance().getDefaultPrefs().getBoolean("app_lock", false));
            }

            // Locks on entering the app from elsewhere, which requires the last accessed package
            // to differ from this one. The last and second-last packages shift before the guard is
            // checked, so even a suppressed lock records the entry, and the next chat-app event no
            // longer matches.
            if (UILApplication.getInstance().getDefaultPrefs().getBoolean("app_lock", false) && !AppPrefs.getLastAccessPackage().equals(packageName)) {

                if (AppConfig.debugEnabled)
                    Log.e("stringlistname=>3", "stringlistname=>" + packageName.toString() + "------" + className);

                if (AppConfig.debugEnabled) {

                    System.out.println("Robin Sir Step 5 = " + AppPrefs.getLastAccessPackage());
                }
                AppPrefs.setSecondLastAccessPackage(AppPrefs.getLastAccessPackage());
                AppPrefs.setLastAccessPackage(packageName);


                if (System.currentTimeMillis() > AppPrefs.getLockTime() + 500) {
                    if (AppConfig.debugEnabled) {
                        Log.e("check_pkg_entrance4", "check_pkg_entrance");
                        System.out.println("Step 4 AccessibilityService Inside isPackageLocked");
                        System.out.println("Robin Sir Step 6 = " + AppPrefs.getLastAccessPackage());
                    }

                    System.out.println("Alex lock 227");
                    showLockScreen();
                    System.out.println("Robin Sir Step 7 = " + AppPrefs.getLastAccessPackage());
                    // Clears the pending flag and records the lock, the same bookkeeping as in the
                    // home-launch branch.
                    AppConfig.lockPending = false;
                    AppPrefs.setLockTime(System.currentTimeMillis() + 1000);
                    lockTriggered = true;
                    System.out.println("Step 5 AccessibilityService packageName = " + packageName);
                }

            } else {
                if (AppConfig.debugEnabled) {
                    System.out.println("Robin Sir Step 5 comin g in else");
                }
            }
        }

        Log.e("manufacture->", "manufacture->" + MANUFACTURER);

        // When Build.MANUFACTURER equals this literal, texts come from the event's source node
        // instead of the active window root used further down.
        if (MANUFACTURER.equalsIgnoreCase("Google")) {
            this.stringlistname.clear();
            collectNodeTexts(event.getSource());
        }


        // A launcher activity coming to the front arms needLock, so the next chat entry locks.
        if (packageName.equalsIgnoreCase("com.sec.android.app.launcher") && className.equalsIgnoreCase("com.android.launcher3.infra.activity.Launcher")) {
            needLock = true;
        }

        // Events from this app's own ViewGroup and RelativeLayout stop here and change no further
        // state.
        if (packageName.equals(this.getPackageName()) && (className.equals("android.view.ViewGroup") ||
                className.equals("android.widget.RelativeLayout"))) {
            if (AppConfig.debugEnabled) {
                System.out.println("Condition1->Condition1->");
            }
            return;

        } else if ("vivo".contains(MANUFACTURER.toLowerCase()) && packageName.equalsIgnoreCase(AppConfig.snapchatPackageName)
                && className.equalsIgnoreCase("android.app.Notification")) {
            if (AppConfig.debugEnabled) {
                System.out.println("Notification_found->Notification_found->");
            }
            notificationPending = true;
        }


        // On that manufacturer, texts are gathered from the active window root. Seeing the three
        // tab labels in a list of three or four texts identifies the app's main tab screen and
        // arms needLock.
        if ("vivo".contains(MANUFACTURER.toLowerCase()) && packageName.equalsIgnoreCase(AppConfig.snapchatPackageName)) {

            stringlistname.clear();
            collectNodeTextsAlt(getRootInActiveWindow());


            if (this.stringlistname.contains("Search") && this.stringlistname.contains("Discover") && this.stringlistname.contains("Chat") && (this.stringlistname.size() == 3 || this.stringlistname.size() == 4)) {
                needLock = true;
            }

        }


        // Text input in the chat app is ignored, so typing does not trigger locks or state
        // changes.
        if (packageName.equals("com.snapchat.android") && (className.equals("android.widget.EditText")
                || className.equals("android.inputmethodservice.SoftInputWindow"))) {
            return;
        } else if (packageName.equalsIgnoreCase("com.google.android.googlequicksearchbox") && className.equalsIgnoreCase("android.inputmethodservice.SoftInputWindow") && eventText.isEmpty()) {
            if (AppConfig.debugEnabled) {
                Log.e("check lock screen2", "check lock screen2");
            }


            if (lockOverlay == null) {
                if (AppConfig.debugEnabled) {
                    Log.e("check_pkg_entrance12", "check_pkg_entrance12");
                }
                createOverlay();
            }


            if (AppConfig.debugEnabled) {
                System.out.println("Condition2->Condition2->");
            }
            return;

        } else if (packageName == null || packageName.isEmpty() || packageName.equals("com.sec.android.inputmethod")) {
            if (AppConfig.debugEnabled) {
                System.out.println("Condition3->Condition3->");
            }
            return;
        } else {
            if ((this.packageName.contains(MANUFACTURER) && (this.className.startsWith("android.widget.")
                    || this.className.contains("inputmethodservice") || this.className.contains
                    ("SoftInputWindow"))) || this.className.equals("android.inputmethodservice" +
                    ".SoftInputWindow") || (packageName.equals("com.sec.android.inputmethod") &&
                    className.equals("android.inputmethodservice.SoftInputWindow")) || (packageName
                    .equals("com.google.android.inputmethod.latin") && className.equals
                    ("android.inputmethodservice.SoftInputWindow"))) {

                if (AppConfig.debugEnabled) {
                    System.out.println("Condition4->Condition4->");
                }

            }

            // Because of the short-circuit, non-empty text never touches the count. Tracing empty
            // events: the first makes the count 1 and sets notificationPending. The second makes
            // it 2 and schedules a reset to 0 after 1000 ms without setting the flag. A third
            // event before that reset makes it 3 and sets the flag again.
            if (!"vivo".contains(MANUFACTURER.toLowerCase()) && packageName.equalsIgnoreCase(AppConfig.snapchatPackageName) && className.equalsIgnoreCase("android.app.Notification")) {
                if (AppConfig.debugEnabled) Log.e("Notification_found->", "Notification_found-> tex " + eventText + " event  " + event);
                // Every second empty notification event resets the counter after a second
                if (eventText.equalsIgnoreCase("") && ++notificationCount == 2) {
                    // This Handler binds to the current thread's looper, so the reset runs on the
                    // same thread as event handling.
                    android.os.Handler handler = new android.os.Handler();

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notificationCount = 0;
                        }
                    }, 1000);
                } else {
                    notificationPending = true;
                }
            }

            // Clears widgetFocused for that browser package and for any class outside
            // android.widget.
            if (packageName.equals("com.android.chrome") || !className.startsWith("android.widget.")) {
                AppConfig.widgetFocused = false;
            }

            // Recorded before any of the early returns below.
            AppPrefs.setLastAccessClass(className);
            if (!this.packageName.equals(AppConfig.snapchatPackageName)) {
                if (AppConfig.debugEnabled) {
                    System.out.println("LFSC coming in recent block pkg name = " + packageName);
                }

                if (AppConfig.debugEnabled) {
                    Log.e("check_pkg_entrance5", packageName + "-----" + AppConfig.snapchatPackageName);
                }

                if (lockOverlay == null) {
                    if (AppConfig.debugEnabled) {
                        Log.e("check_pkg_entrance7", "check_pkg_entrance");
                    }
                    createOverlay();
                }

                // Leaving the chat app for the system UI, with the screen on and outside the
                // recents screen, arms needLock. Both cases of "recent" are checked because
                // contains is case-sensitive.
                if ((AppPrefs.getLastAccessPackage().equals(AppConfig.snapchatPackageName)) && this.packageName.equals("com.android.systemui") && !className.contains("recent") && !className.contains("Recent") && AppHelper.isScreenInteractive(context)) {
                    needLock = true;
                    AppConfig.widgetFocused = false;
                    if (AppConfig.debugEnabled) {
                        Log.e("check_pkg_entrance14", "check_pkg_entrance");
                        Log.e("Condition6->", "Condition6->");
                    }
                    return;
                }
            }


            // This is the same check as the block above, and it runs only when that block did not
            // return.
            if (!this.packageName.equals(AppConfig.snapchatPackageName)) {
                if (lockOverlay == null) {
                    createOverlay();
                }
                if ((AppPrefs.getLastAccessPackage().equals(AppConfig.snapchatPackageName)) && this.packageName.equals("com.android.systemui") && !className.contains("recent") && !className.contains("Recent") && AppHelper.isScreenInteractive(context)) {
                    needLock = true;
                    AppConfig.widgetFocused = false;
                    if (AppConfig.debugEnabled) {
                        System.out.println("Condition6->Condition6->");
                    }
                    return;
                }
            }

            // Framework windows, this app's LinearLayout, the package installer and any
            // android.app class end handling here.
            if (this.packageName.equals("android") || (this.packageName.equals(getPackageName()) && className.equals("android.widget.LinearLayout")) || this.packageName.equals("com.google.android.packageinstaller") || className.startsWith("android.app.")) {
                if (AppConfig.debugEnabled) {
                    System.out.println("Condition6->Condition6->");
                }
                return;
            } else if (this.packageName.equals("com.android.systemui") && className.equals("android.app.Dialog")) {
                if (AppConfig.debugEnabled) {
                    Log.e("Condition7->", "Condition7->");
                }
                return;
            } else if ((this.packageName.equals("com.android.systemui") && !className.startsWith("android.widget.")) || this.packageName.equals("com.sec.android.app.") || this.packageName.contains("launcher") || className.contains("Launcher") || className.contains("Recent") || className.contains("recent") || this.packageName.contains("home")) {

                // Setting the lock time 2000 ms in the past lets the 500 ms guard pass on the very
                // next entry: at time N the guard only needs a stored time below N - 500, and N -
                // 2000 is.
                AppPrefs.setLockTime(System.currentTimeMillis() - 2000);
                AppConfig.log("Alex Step 5 recent setSecondLastAccessPackage = " + AppPrefs.getLastAccessPackage());
                AppConfig.log("Alex Step 6 recent setLastAccessPackage = " + packageName);
                AppPrefs.setSecondLastAccessPackage(AppPrefs.getLastAccessPackage());
                // Clearing the last package makes the entry check above see a change on the next
                // chat-app event.
                AppPrefs.setLastAccessPackage("");
                // The overlay was created above for any package other than the chat app, and it is
                // hidden on leaving.
                lockOverlay.setOverlayVisibility(View.GONE);
                needLock = true;
                chatScreenEntered = false;
                AppConfig.widgetFocused = false;
                if (AppConfig.debugEnabled) {
                    Log.e("Condition8->", "Condition8->");
                }
                return;

            } else if (this.packageName.equals("com.snapchat.android")) {

                // Chat-app container events clear the chat-locked flag, and those that carry text
                // also arm needLock.
                if (className.equals("android.widget.FrameLayout") || className.equalsIgnoreCase("android.view.ViewGroup")) {
                    AppPrefs.setChatLocked(false);
                    if (AppConfig.debugEnabled) {
                        System.out.println("IsNeedLockeventText->IsNeedLockeventText->" + eventText);
                    }
                    if (!eventText.equalsIgnoreCase("")) {
                        needLock = true;
                    }

                }
            }


            // A chat marked as locked, followed by a chat-app FrameLayout, shows the
            // already-exists toast once and clears the mark.
            if (AppPrefs.isChatLocked() && this.packageName.equals(AppConfig.snapchatPackageName) && className.equals("android.widget.FrameLayout")) {
                AppPrefs.setChatLocked(false);
                Toast.makeText(context, "Chat Already exist!", Toast.LENGTH_SHORT).show();
                if (AppConfig.debugEnabled) {
                    Log.e("Condition9->", "Condition9->");
                }
                return;

            }

            // On other manufacturers, the texts are gathered here, just before the call and
            // conversation checks that read them.
            if (!"vivo".contains(MANUFACTURER.toLowerCase()) && packageName.equalsIgnoreCase(AppConfig.snapchatPackageName)) {

                stringlistname.clear();
                collectNodeTextsAlt(getRootInActiveWindow());

            }


            String joinedTexts;
            if (this.stringlistname != null) {

                // Seeing the Chat label re-enables the call-time lock.
                for (int i = 0; i < this.stringlistname.size(); i++) {
                    if (this.stringlistname.get(i).equals("Chat")) {
                        this.chatLockHandled = false;
                    }
                }

                this.stringLast = this.stringlistname;
                // A list's toString gives "[a, b]", so removing the brackets leaves "a, b" for the
                // substring test.
                joinedTexts = ((this.stringLast).toString()).replace("[", "").replace("]", "");
                System.out.println("Robin condition_test 10  = " + (joinedTexts.contains("CALL ACTIVE")));
            } else {
                joinedTexts = "";
            }

            // Call-time locking applies when the chat app is current or was last accessed, and a
            // call marker appears in callStatus or in the collected texts.
            if (this.stringlistname != null && ((this.packageName.equals(AppConfig.snapchatPackageName)) || AppPrefs.getLastAccessPackage().equals(AppConfig.snapchatPackageName)) && (callStatus.contains("Calling ...") || callStatus.contains("CALL ACTIVE") || joinedTexts.contains("CALL ACTIVE"))) {


                // Allows only one call-time lock per stay; the flag clears when the Chat label
                // shows.
                if (this.chatLockHandled) {
                    return;
                }


                // With app_lock on, the first collected text is treated as the chat name and
                // matched by substring against saved chats marked locked.
                if (this.stringlistname.size() > 1 && UILApplication.getInstance().getDefaultPrefs().getBoolean("app_lock", false)) {
                    // The assignment stores the first text in lockedChatName even when no saved
                    // chat matches.
                    if (!TextUtils.isEmpty(lockedChatName = (("" + this.stringlistname.get(0))))) {
                        List<ChatItem> savedChats = AppHelper.loadSelectedChats(context);
                        for (int i = 0; i < savedChats.size(); i++) {
                            if (savedChats.get(i).getName().contains(lockedChatName) && savedChats.get(i).isLocked()) {
                                AppPrefs.setLockedPackageName(lockedChatName);
                                AppPrefs.setChatLocked(true);
                                // The lock is shown only when needLock is set, the guard has
                                // passed and the chat app is in front; the loop stops after the
                                // first match either way.
                                if (needLock && System.currentTimeMillis() > AppPrefs.getLockTime() + 500 && this.packageName.equalsIgnoreCase(AppConfig.snapchatPackageName)) {
                                    lockTriggeredRecently = true;
                                    chatLockHandled = true;

                                    System.out.println("Alex lock 720");
                                    showLockScreen();
                                    AppPrefs.setLockTime(System.currentTimeMillis() + 1000);
                                }
                                break;
                            }
                        }
                    }
                } else if (this.packageName.equalsIgnoreCase(AppConfig.snapchatPackageName) && this.stringlistname.size() > 1) {
                    List<ChatItem> savedChats = AppHelper.loadSelectedChats(context);
                    for (int i = 0; i < savedChats.size(); i++) {
                        for (int j = 0; j < this.stringlistname.size(); j++) {
                            if (savedChats.get(i).getName().contains(this.stringlistname.get(j)) && savedChats.get(i).isLocked()) {
                                AppPrefs.setLockedPackageName(savedChats.get(i).getName());
                                AppPrefs.setChatLocked(true);
                                // With needLock off or the guard not yet passed, the match is
                                // recorded but no lock is shown.
                                if (!this.needLock || System.currentTimeMillis() <= AppPrefs.getLockTime() + 500) {
                                    break;
                                }
                                this.lockTriggeredRecently = true;
                                this.chatLockHandled = true;

                                System.out.println("Alex lock 747");
                                showLockScreen();
                                AppPrefs.setLockTime(System.currentTimeMillis() + 2000);
                                break;
                            }
                        }
                    }
                }
            }

            // A call-time lock just shown ends this event and skips the conversation logic below.
            if (this.lockTriggeredRecently) {
                this.lockTriggeredRecently = false;
                return;
            }

            if (AppConfig.debugEnabled) {
                System.out.println("stringlistname=>stringlistname=>" + this.stringlistname.toString());
            }


            if (AppConfig.debugEnabled) {
                System.out.println("Alex Debug Step 3 Event Name = " + this.stringlistname.toString());
            }
            // Seeing the chat list or the return-to-call banner means the user is outside a
            // conversation, so both per-visit flags reset.
            if (!this.stringlistname.isEmpty() && (this.stringlistname.get(0).equals("Chat") || this.stringlistname.contains("Chat") || this.stringlistname.get(0).equals("TAP TO RETURN TO CALL") || (this.stringlistname.size() > 1 && this.stringlistname.get(1).equals("TAP TO RETURN TO CALL")))) {
                this.chatScreenEntered = false;
                this.chatLockHandled = false;
            }
            if (AppConfig.debugEnabled) {
                System.out.println("Alex Debug Step 3.1 Event Name = " + this.stringlistname.toString());
            }

            // These texts mark an open conversation or a related screen; only then is the chat
            // name looked up and the saved list consulted.
            if (this.stringlistname.contains("Send chat") || this.stringlistname.contains("Send Chat") || this.stringlistname.contains("Send a Chat") || this.stringlistname.contains("Send a chat") || this.stringlistname.contains("TODAY") || this.stringlistname.contains("24 Hours After Viewing") ||
                    this.stringlistname.contains("After Viewing") ||
                    this.stringlistname.contains("Search") && this.stringlistname.contains("Send chat") ||
                    this.stringlistname.contains("Send Chat") || this.stringlistname.contains("Discover")) {
                if (AppConfig.debugEnabled) Log.e("stringlistname=>1", "stringlistname=>" + this.stringlistname.toString());
                if (AppConfig.debugEnabled) Log.e("stringlistname=>size", "" + this.stringlistname.size());

                if (AppConfig.debugEnabled) {
                    System.out.println("Alex Debug Step 3.2 Event Name = " + this.stringlistname.toString());
                }
                chatName = "";
                if (this.packageName.equals(AppConfig.snapchatPackageName)) {
                    // findChatName leaves the first TextView title of the active window in
                    // chatName.
                    findChatName(getRootInActiveWindow());
                }
                Log.e("condi appled by me->", "app_lock->");
                List<ChatItem> savedChats = AppHelper.loadSelectedChats(this);
                ChatItem chatItem = new ChatItem();
                if (AppConfig.debugEnabled) {
                    System.out.println("Alex Debug Step 3.3 Event Name = " + this.stringlistname.toString());
                }
                // Without a title nothing can be matched, so the event ends here.
                if (TextUtils.isEmpty(chatName)) {
                    return;
                } else {
                    chatItem.setName(chatName);
                }

                if (AppConfig.debugEnabled) {
                    System.out.println("Alex Debug Step 3.4 Event Name = " + this.stringlistname.toString());
                }
                if (AppConfig.debugEnabled) {
                    Log.e("stringlistname=>2", "stringlistname=>" + chatName.toString());
                }
                if (AppConfig.debugEnabled) {
                    System.out.println("Alex Debug Step 3.5 Event Name = " + this.stringlistname.toString());
                }

                // Names that belong to this app's own screens, or to the chat tab, go through
                // unchanged, except that blank names become "Chat".
                if ((chatName.equalsIgnoreCase("SC Chat Locker") || chatName.equalsIgnoreCase("Locker For SnapApp Chat") || chatName.equalsIgnoreCase("") || chatName.equalsIgnoreCase("Having trouble in locking chats? Tap Refresh") || chatName.equalsIgnoreCase(" ") || chatName.equalsIgnoreCase("Chat"))) {

                    if (chatName.equalsIgnoreCase(" ") || chatName.equalsIgnoreCase("")) {
                        chatName = "Chat";
                    }


                    if (isNumeric(chatName)) {
                        return;
                    }
                }

                if (AppConfig.debugEnabled) {
                    System.out.println("Alex Debug Step 3.6 Event Name = " + this.stringlistname.toString());
                }

                // Chat-access mode adds the current chat to the saved list instead of locking it.
                if (AppPrefs.isChatAccess()) {
                    if (AppConfig.debugEnabled) {
                        System.out.println("Alex Debug Step 4 Inside getIsChatAccess()");
                    }
                    if (AppConfig.debugEnabled) Log.e("chat_step_1", "step_1");
                    chatItem.setHidden(false);
                    chatAccessGranted = true;
                    AppConfig.chatReturnPending = true;
                    if (AppConfig.debugEnabled) Log.e("chat_step_2", "step_2");


                    // contains relies on ChatItem.equals to find an existing entry.
                    if (!savedChats.contains(chatItem)) {
                        if (AppConfig.debugEnabled) {
                            System.out.println("Alex Debug Step 5 Inside getIsChatAccess()");
                        }

                        if (AppConfig.debugEnabled) Log.e("chat_step_3", "step_3");
                        chatItem.setLocked(true);
                        chatItem.setSelected(false);
                        chatItem.setColorIndex(AppHelper.randomDigit());
                        // New chats go to the front of the list and are saved as locked.
                        savedChats.add(0, chatItem);
                        if (AppConfig.debugEnabled) Log.e("chat_step_4", "step_4" + savedChats);

                        AppHelper.saveSelectedChats(context, savedChats);
                        if (AppConfig.debugEnabled) Log.e("chat_step_5", "step_3");
                        if (AppConfig.debugEnabled) {
                            Log.e("chat_step_6", "step_3");
                        }
                        AppConfig.refreshDelay = 50000;
                        if (AppConfig.debugEnabled) Log.e("chat_step_7", "step_3");

                        if (AppConfig.debugEnabled) {
                            System.out.println("Alex Debug Step 6 CHAT ADD SUCCESS");
                        }

                        // The toast is posted 200 ms later on the current thread's looper.
                        new android.os.Handler().postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getContext(AccessibilityServiceHandler4.this), "Chat/Group added successfully.",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                },
                                200);


                        if (AppConfig.debugEnabled) Log.e("chat_step_8", "step_3");
                    } else {
                        if (AppConfig.debugEnabled) {
                            System.out.println("Alex Debug Step 7 CHAT EXIST");
                        }
                        if (AppConfig.debugEnabled) Log.e("chat_step_9", "step_3");
                        new android.os.Handler().postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getContext(AccessibilityServiceHandler4.this), "Already exist.",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                },
                                200);
                    }
                    if (AppConfig.debugEnabled) Log.e("chat_step_10", "step_2");
                    // The mode is switched off both before and after HomeActivity is opened.
                    AppPrefs.setChatAccess(false);
                    if (AppConfig.debugEnabled) Log.e("chat_step_11", "step_3");
                    // Pushing the lock time 1000 ms ahead stops a lock from showing while the user
                    // is sent home.
                    AppPrefs.setLockTime(System.currentTimeMillis() + 1000);
                    if (AppConfig.debugEnabled) Log.e("chat_step_12", "step_4");
                    Intent intent = new Intent(context, HomeActivity.class);
                    if (AppConfig.debugEnabled) Log.e("chat_step_13", "step_5");
                    try {
                        if (AppConfig.debugEnabled) {
                            System.out.println("Alex Debug Step 8");
                        }
                        if (AppConfig.debugEnabled) Log.e("chat_step_14", "step_6");
                        // REORDER_TO_FRONT brings an existing HomeActivity forward. The fallback
                        // uses NEW_TASK only.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        if (AppConfig.debugEnabled) {
                            System.out.println("Alex Debug Step 9 Exception ");
                        }
                        if (AppConfig.debugEnabled)
                            Log.e("chat_step_15", e.getMessage());
                        e.printStackTrace();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                    if (AppConfig.debugEnabled) Log.e("chat_step_16", "step_8");
                    AppPrefs.setChatAccess(false);
                } else {

                    if (AppConfig.debugEnabled) {
                        System.out.println("Alex Debug Step 10");
                    }
                    // In lock mode, the current chat is looked up in the saved list and locked if
                    // it is marked.
                    chatItem.setHidden(true);
                    if (AppConfig.debugEnabled) {
                        Log.e("isVideoCalling", chatName + " --- " + lockedChatName + " ---- " + callStatus);
                    }
                    // During a recorded call, only the chat named lockedChatName goes on; other
                    // chat names in the chat app return here.
                    if (!(chatName.equalsIgnoreCase(lockedChatName) || callStatus.equals("")) && this.packageName.equals(AppConfig.snapchatPackageName)) {
                        return;
                    }

                    // indexOf uses ChatItem.equals to find the saved entry, and only an entry
                    // marked locked goes on.
                    int savedIndex = savedChats.indexOf(chatItem);
                    if (savedIndex >= 0 && savedChats.get(savedIndex).isLocked()) {
                        // Here the event's first text is stored as the locked name, while the call
                        // branches store a chat name.
                        AppPrefs.setLockedPackageName(eventText);
                        AppPrefs.setChatLocked(true);

                        if (AppConfig.debugEnabled) {
                            System.out.println("IsNeedLock->IsNeedLock->" + needLock);
                        }

                        if (AppConfig.debugEnabled) {
                            Log.e("check_pkg_entrance10", "check_pkg_entrance" + needLock);
                            Log.e("check_pkg_entrance10", "check_pkg_entrance" + chatScreenEntered);
                            Log.e("check_pkg_entrance10", "check_pkg_entrance" + packageName);
                            Log.e("check_pkg_entrance10", "check_pkg_entrance" + className);
                        }


                        if (this.packageName.equals("com.snapchat.android") && className.equals("android.widget.FrameLayout") && needLock && chatScreenEntered) {
                            return;
                        }

                        // Once this visit has been counted while needLock is set, later events
                        // from the same chat do not lock again.
                        if (needLock && chatScreenEntered) {
                            return;
                        }


                        // The first ViewGroup event of a visit only counts the visit and returns,
                        // so the lock comes on a later event.
                        if (this.packageName.equals("com.snapchat.android") && className.equals("android.view.ViewGroup") && needLock && !chatScreenEntered) {
                            chatScreenEntered = true;
                            return;
                        }


                        // Entering through the main or landing activity, a text field, or a system
                        // UI FrameLayout arms needLock and counts the visit, once per visit.
                        if (this.packageName.equals("com.snapchat.android") && (className.equals("com.snap.mushroom.MainActivity") || className.equalsIgnoreCase("com.snapchat.android.LandingPageActivity") || className.equalsIgnoreCase("android.widget.EditText"))) {

                            if (AppConfig.debugEnabled) {
                                Log.e("check_pkg_entranceaa", "check_pkg_entrance" + packageName);
                            }

                            if (!chatScreenEntered) {
                                needLock = true;
                                chatScreenEntered = true;
                            }

                        } else if (className.equals("android.widget.FrameLayout") && packageName.equals("com.android.systemui")) {
                            if (AppConfig.debugEnabled) {
                                Log.e("check_pkg_entranceaaa", "check_pkg_entrance" + packageName + "-----" + chatScreenEntered);
                            }

                            if (!chatScreenEntered) {
                                needLock = true;
                                chatScreenEntered = true;
                            }

                        } else if (packageName.equals("com.snapchat.android") && className.equals("android.widget.FrameLayout")) {
                            if (AppConfig.debugEnabled)
                                Log.e("check_pkg_entranceaaaaa", "check_pkg_entrance" + packageName + "------" + chatScreenEntered);
                            if (!chatScreenEntered) {
                                needLock = true;
                                chatScreenEntered = true;
                            }

                        }


                        // These states, including the reaction and menu labels below, mean the
                        // user is already working inside the chat. needLock is cleared, so no lock
                        // shows, and the event ends.
                        if (this.packageName.equals("com.snapchat.android") && className.equals("com.google.android.googlequicksearchbox")) {
                            needLock = false;
                            chatScreenEntered = true;
                            return;
                        } else if (this.packageName.equals("com.google.android.googlequicksearchbox") && className.equals("android.widget.FrameLayout")) {
                            needLock = false;
                            chatScreenEntered = true;
                            return;
                        } else if (this.packageName.equals("com.snapchat.android") && className.equals("androidx.recyclerview.widget.RecyclerView")) {
                            needLock = false;
                            chatScreenEntered = true;
                            return;
                        } else if (stringlistname.contains("Hi") || stringlistname.contains("Love") || stringlistname.contains("Haha") || stringlistname.contains("Sad") || stringlistname.contains("Yay") || stringlistname.contains("More") || stringlistname.contains("Export") || stringlistname.contains("Send") ||

                                stringlistname.contains("Delete Chat?")
                        ) {
                            needLock = false;
                            chatScreenEntered = true;
                            return;
                        }

                        // Shows the lock when needLock is armed, the guard has passed and the chat
                        // app is current.
                        if (needLock && (System.currentTimeMillis() > AppPrefs.getLockTime() + 500) && this.packageName.equalsIgnoreCase(AppConfig.snapchatPackageName)) {
                            System.out.println("Alex lock 995");
                            showLockScreen();

                            AppPrefs.setLockTime(System.currentTimeMillis() + 1000);
                        }
                        // needLock is cleared whether or not the lock showed, so the next lock
                        // needs it to be armed again.
                        needLock = false;

                    } else {
                        if (AppConfig.debugEnabled) {
                            Log.e("check_pkg_entrance11", chatItem.toString());
                        }

                        // A chat that is not saved, or not marked locked, clears the chat-locked
                        // flag.
                        AppPrefs.setChatLocked(false);
                    }

                }
            }

            if (MANUFACTURER.equalsIgnoreCase("Google") && !this.packageName.equals("com.android.chrome") && className.startsWith("android.widget.")) {
                Log.e("Condition5->", "Condition5->");
            }
        }
    }

    /**
     * Depth-first search for the first TextView with non-null text, which is stored in chatName.
     * The caller clears chatName first, because a non-empty value stops the walk at once. A
     * TextView with empty text leaves chatName empty and ends only the current level's loop, so
     * the caller's loop keeps searching. A null child is passed down and returns at once.
     */
    public void findChatName(AccessibilityNodeInfo parent) {
        if (parent == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            AccessibilityNodeInfo node = parent.getChild(i);
            if (AppConfig.debugEnabled) Log.e("node", "node  " + node);
            if (TextUtils.isEmpty(chatName) && node != null && node.getClassName() != null && node.getClassName().toString().equals("android.widget.TextView") && node.getText() != null) {
                try {
                    chatName = node.getText().toString();

                    if (AppConfig.debugEnabled) {
                        Toast.makeText(context, "Lfsc" + chatName, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            } else if (!TextUtils.isEmpty(chatName)) {
                return;
            } else {
                findChatName(node);
            }
        }
    }


    /**
     * Locks only while the current event comes from the chat app and returns otherwise, which is
     * why packageName must be stored before the call.
     */
    public final void showLockScreen() {

        if (AppConfig.debugEnabled) {
            System.out.println("Robin Sir Step 8 = " + this.packageName);
            Log.e("condition->", "->lockvisible");
            if (AppConfig.debugEnabled) {
                Toast.makeText(context, "Lfsc Package_NAME->" + packageName + "cLASS_NAME->" + className, Toast.LENGTH_SHORT).show();
            }
        }


        if (!this.packageName.equalsIgnoreCase(AppConfig.snapchatPackageName)) {
            return;
        }

        // Builds the overlay on demand, the first time a lock needs it.
        if (lockOverlay == null) {
            if (AppConfig.debugEnabled) {
                Log.e("check_pkg_entrance13", "check_pkg_entrance13");
                System.out.println("Robin Sir Step 9 = " + AppPrefs.getLastAccessPackage());
            }
            createOverlay();
        }


        if (AppConfig.debugEnabled) {
            Log.e("condition->", "ischataccess->lockvisible");
            System.out.println("Robin Sir Step 10 = " + packageName);
        }

        // Up to Android 10 the overlay is shown; above it the lock activity is started
        if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q)) {
            this.lockOverlay.setOverlayVisibility(View.VISIBLE);
            if (AppConfig.debugEnabled) Log.e("accessbilityShow Q", "Acreee");
        } else {
            if (AppConfig.debugEnabled) {
                System.out.println("Robin Sir Step 11 = " + AppPrefs.getLastAccessPackage());
                Log.e("accessbilityShow Q abv", "Acreee");
            }
            // From Android 11 on, the passcode activity is started in its own task and kept out of
            // recents, with extras asking for unlock mode; a failed start is only logged.
            Intent intent = new Intent(getApplicationContext(),
                    PasscodeLockActivityWithBiomatric.class);
            intent.putExtra("isClearStorage", false);
            intent.putExtra("isLock", true);
            intent.putExtra("lock_type", LockScreenMode.UNLOCK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            try {
                startActivity(intent);
            } catch (Exception e) {
                Log.e("accessbilityShow E ", e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Looks up the fingerprint service by its name string and keeps the manager in a field.
        this.fingerprintManager = (FingerprintManager) getSystemService("fingerprint");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When the service is destroyed while disabled in the package manager or in accessibility
        // settings, a notification is posted through AppHelper.
        if (!isComponentEnabled(this) || !isAccessibilityServiceEnabled(this)) {
            AppHelper.showAccessibilityNotification(this);
        }
    }


    @Override
    public void onInterrupt() {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return Service.START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Removing the app's task triggers the same disabled check and notification as onDestroy.
        if (!isComponentEnabled(this) || !isAccessibilityServiceEnabled(this)) {
            AppHelper.showAccessibilityNotification(this);
        }
    }
}
