/*
 * Keeps a record of which app is in the foreground and listens for lock actions. onStartCommand
 * stores the service as appContext, starts a chain of status checks on the main-thread handler and
 * registers two receivers. Each check calls fetchForegroundInfo, which writes the result into the
 * shared static map and, unless the app is this one, into AppConfig's foreground fields. Local
 * lock broadcasts update AppConfig.lockPending, lastLockTime and UILApplication's lockEnabled, and
 * onDestroy removes the receivers, the pending check and the background thread.
 */
package com.dalsafen.lockerforsnapappchat.service;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.dalsafen.lockerforsnapappchat.UILApplication;

import app.helper.AppConfig;
import app.helper.AppHelper;

import model.ChatItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Polls the foreground app every 500 ms and records it in foregroundInfo and AppConfig. Screen-off
 * stops the polling and unlocking the device starts it again.
 */
public class NewLockService
        extends Service {
    /**
     * One shared static map, cleared and refilled with keys "pkg" and "cls" on each lookup that
     * finds an app. Both lookups return this same instance, so a held reference changes on the
     * next poll.
     */
    public static HashMap<String, String> foregroundInfo 
    = new HashMap<String, String>();

    /**
     * Created while the service is constructed, so it uses the main thread's looper; statusChecker
     * and both receivers therefore run on one thread and never overlap.
     */
    public Handler handler = new Handler();
    public List<ChatItem> chatList = new ArrayList<>();
    /**
     * Static and set only in onStartCommand; the static lookups receive it as their Context, and
     * it keeps pointing at the last started instance.
     */
    public static Context appContext;
    public HandlerThread handlerThread;
    public ServiceHandler serviceHandler;

    public ScreenReceiver screenReceiver;
    public LockActionReceiver lockActionReceiver;
    public String lastPackage = "";
    public String tag = getClass().getSimpleName();
    /**
     * Time in ms that MODIFY_APPS pushes one second ahead; the other lock actions that reach the
     * final else reset it to 0.
     */
    public long lastLockTime = 0;

    /**
     * Forwards the new orientation as an int extra in a normal, not local, broadcast with action
     * ACTION_ORIENTATION_CHANGE.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        System.out.println("Step 12 Inside onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);
        Intent orientationIntent = new Intent("ACTION_ORIENTATION_CHANGE");
        orientationIntent.putExtra("orientation", newConfig.orientation);
        sendBroadcast(orientationIntent);
    }

    public final int notificationCount = 2;
    public final int retryLimit = 3;

    /**
     * Returning null means clients cannot bind; the service only runs when started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Step 2 OnCreate() of Service 
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("TAG", "onCreate chatList.size() : " + chatList.size());
        AppConfig.log("Step_2 lockservice");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Log.e(tag, "onClick: 29 or above");
                chatList.clear();
            } else {
                Log.e(tag, "onClick: 29 below");
                // onCreate runs before onStartCommand, so on the first start appContext is still
                // null here or holds an earlier instance; any exception from this check is caught
                // below.
                if (AppHelper.isServiceRunning(appContext, NewLockService.class)) {
                    chatList.clear();
                    Log.e(tag, "onClick listdata.size() : " + chatList.size());
                }
            }
        } 
        catch (Exception e) {
            if (AppConfig.debugEnabled) {
                Log.e(tag, "onClick Exception : " + e.getMessage());
            }
        }

        // The background thread and its ServiceHandler are separate from handler, which drives the
        // status checks on the main thread.
        startHandlerThread();
    }

    public void startHandlerThread() {
        handlerThread = new HandlerThread("ServiceThread");
        handlerThread.start();
        serviceHandler = new ServiceHandler(handlerThread);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("Step 11 Inside onStartCommand()");
        Log.e(tag, "Devon Inside onStartCommand ");
        // Must be set before startChecking, because the first check runs right away and passes
        // appContext to the lookup.
        appContext = this;
        if (AppConfig.debugEnabled)
            Log.e("check_lock_screen_coming_4", "service -> ");
        startChecking();
        registerReceivers();

        // START_STICKY asks the system to restart the service after it is killed, which calls
        // onStartCommand again and restarts the checks and receivers.
        return START_STICKY;
    }

    public final void registerReceivers() {

        // Each start registers a new screen receiver, so the old one is removed first to keep only
        // one live.
        unregisterScreenReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction("com.dalsafen.applocker.action.MODIFY_APPS");
        filter.addAction("com.dalsafen.applocker.action.ACTION_ACTIVITY_SCREEN_OPEN");
        filter.addAction("com.dalsafen.applocker.action.ACTION_LOCK_SCREEN_CLOSED");
        filter.addAction("com.dalsafen.applocker.action.ACTION_LOCK_UNLOCK_SUCCESS");
        filter.addAction("ACTION_FINGERPRINT_NOT_WORKING");
        // The previous start's lock receiver is removed too, so only one stays registered.
        LocalBroadcastManager.getInstance(NewLockService.this).unregisterReceiver(lockActionReceiver);
        lockActionReceiver = new LockActionReceiver();
        // Registered through LocalBroadcastManager, so it only receives intents sent to that
        // manager inside this process, including any that use the system action name above.
        LocalBroadcastManager.getInstance(NewLockService.this)
                .registerReceiver(lockActionReceiver, filter);


        // The package filter is built but never registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            IntentFilter packageFilter = new IntentFilter();
            packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            packageFilter.addDataScheme("package");
        }




        IntentFilter screenIntentFilter = new IntentFilter();

        screenIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenIntentFilter.addAction(Intent.ACTION_USER_PRESENT);

        screenReceiver = new ScreenReceiver();
        // Screen on and off broadcasts reach only receivers registered at runtime, which is why
        // this one is registered in code.
        registerReceiver(screenReceiver, screenIntentFilter);


    }

    /**
     * Starts the periodic foreground-app check.
     */
    public void startChecking() {
        if (AppConfig.debugEnabled){
            Log.e("check_lock_screen_coming_5", "service -> ");
        }
        runStatusNow();
    }

    /**
     * Runs the status checker at once; it then reschedules itself.
     */
    public void runStatusNow() {

        if (AppConfig.debugEnabled){
            Log.e("check_lock_screen_coming_6", "service -> ");
        }

        // Runs once on the caller's thread, and each run posts the next. A pending run is removed
        // first, so repeated calls keep a single 500 ms chain.
        handler.removeCallbacks(statusChecker);
        statusChecker.run();
    }

    public final void triggerLock(String pkg, final int mode) {
        // Only raises the global flag; whoever reads AppConfig.lockPending acts on it.
        AppConfig.lockPending = true;
    }

    /**
     * Posts its next run in finally, so the 500 ms chain is scheduled again even when
     * checkAppStatus throws.
     */
    public Runnable statusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                System.out.println("Step 15 Inside mStatusChecker = new Runnable()");
                if (AppConfig.debugEnabled) {
                    Log.e("check_lock_screen_coming_7", "service -> ");
                }

                checkAppStatus();
            } 
            finally {
                handler.postDelayed(statusChecker, 500);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cleanup steps share one try block, so an exception in any step skips the rest and is
        // only printed.
        try {
            Log.e("Service destroyed", "Service destroyed");

            unregisterScreenReceiver();
            LocalBroadcastManager.getInstance(NewLockService.this).unregisterReceiver(lockActionReceiver);
            stopStatusChecks();
            handlerThread.quit();

            stopForeground(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * unregisterReceiver throws if the receiver is not registered; the null check only covers the
     * case where none was ever created, because the field is not reset after removal.
     */
    public final void unregisterScreenReceiver() {
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }
    }

    /**
     * Lock-screen-closed, and activity-screen-open with isActivity true, raise
     * AppConfig.lockPending; MODIFY_APPS moves lastLockTime; every other action in the filter
     * resets lastLockTime to 0.
     */
    public class LockActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.dalsafen.applocker.action.ACTION_LOCK_SCREEN_CLOSED")) {
                triggerLock(lastPackage, 8);
            } 
            else if (intent.getAction().equals("com.dalsafen.applocker.action.MODIFY_APPS")) {
                // Only moves the time once it has passed, so repeats within a second keep the
                // first deadline. Example: at 5000 ms with lastLockTime 0 it becomes 6000; a
                // broadcast at 5500 leaves it at 6000, and one at 6200 sets 7200.
                if (lastLockTime < System.currentTimeMillis()) {
                    lastLockTime = System.currentTimeMillis() + 1000;
                }
            } 
            else if (intent.getAction().equals("com.dalsafen.applocker.action.ACTION_ACTIVITY_SCREEN_OPEN")) {
                if (intent.getBooleanExtra("isActivity", false)) {
                    triggerLock(lastPackage, 8);
                } 
                else if (serviceHandler != null) {
                    // serviceHandler is set in onCreate, so once the service is created this
                    // branch always turns lockEnabled off; getInstance() is non-null because the
                    // Application's onCreate runs before any service is created.
                    UILApplication.getInstance().lockEnabled = false;
                }
            } 
            else {
                lastLockTime = 0;
            }
        }
    }


    /**
     * Processes messages on handlerThread's looper rather than on the main thread.
     */
    public class ServiceHandler extends Handler {
        public ServiceHandler(HandlerThread handlerThread) {
            super(handlerThread.getLooper());
        }

        @Override
        public void handleMessage(Message message) {
            // On API 29 and lower every message is dropped here; above it, what == 2 is only
            // logged and the base Handler.handleMessage does nothing further.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                return;
            }
            if (message.what == 2) {
                Log.e(tag, "Devon_Inside_handleMessage");
                System.out.println("Step 11 inside handleMessage");
            }
            super.handleMessage(message);
        }
    }


    /**
     * Looks up the current foreground app. */
    public final void checkAppStatus() {
        // The returned map is discarded; the result is read from foregroundInfo and AppConfig,
        // which the lookup updates.
        Log.e(tag, "Devon Inside checkAppStatus ");
        AppConfig.log("Step_4 checkappstatus");

        if (AppConfig.debugEnabled) {
            Log.e("check_lock_screen_coming_8", "service -> ");
        }

        fetchForegroundInfo(appContext);

    }


    /**
     * Picks the foreground-app lookup that fits the device's API level. */
    public static HashMap<String, String> fetchForegroundInfo(Context ctx) {
        // Returns null when getForegroundApp finds usage access still needs to be requested,
        // otherwise the shared foregroundInfo map; which lookup runs depends only on
        // AppHelper.isSupported().
        System.out.println("Step 1 inside isAppIsInBackground ");

        HashMap<String, String> appInfo;
        if (AppHelper.isSupported()) {
            System.out.println("Step 2 NewLockService inside Util.postLollipop() ");

            if (AppConfig.debugEnabled)
                Log.e("check_lock_screen_coming_9", "service -> ");

            appInfo = getForegroundApp(ctx);


        } else {
            System.out.println("Step 3 NewLockService else Util.postLollipop() ");

            if (AppConfig.debugEnabled) {
                Log.e("check_lock_screen_coming_9.1", "service -> ");
            }

            appInfo = getForegroundAppPre(ctx);
        }
        return appInfo;
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static HashMap<String, String> getForegroundApp(Context ctx) {
        System.out.println("Step 8 inside getForegroundApp()");
        if (AppConfig.debugEnabled) {
            Log.e("check_lock_screen_coming_10", "prmi -> " + AppHelper.shouldRequestUsageAccess(ctx));
        }

        // Without usage access no events can be read, so it returns null and leaves foregroundInfo
        // and AppConfig as they were.
        if (AppHelper.shouldRequestUsageAccess(ctx)) {
            AppConfig.log("Step 8.1 inside getForegroundApp needsUsageStatsPermission");

            return null;
        }

        if (AppConfig.debugEnabled) {
            Log.e("check_lock_screen_coming_11", "service -> ");
        }

        UsageStatsManager mUsageStatsManager = (UsageStatsManager) ctx.getSystemService(Context.USAGE_STATS_SERVICE);

        AppConfig.log("Step 8.2 inside getForegroundApp mUsageStatsManager");

        if (AppConfig.debugEnabled) {
            Log.e("check_lock_screen_coming_12", "" + mUsageStatsManager.toString());
        }
        long time = System.currentTimeMillis();
        // Looks only at the last 10 seconds. If no app moved to the foreground in that window, the
        // app found by an earlier poll is still in front and foregroundInfo and AppConfig are kept.
        UsageEvents usageEvents = mUsageStatsManager.queryEvents(time - (10 * 1000), time);
        // One Event object is reused; each getNextEvent call overwrites its fields.
        UsageEvents.Event usageEvent = new UsageEvents.Event();
        AppConfig.log("Step 8.3 inside getForegroundApp usageEvents = " + usageEvent);

        if (AppConfig.debugEnabled) {
            Log.e("check_lock_screen_coming_13", "service -> ");
        }

        String packageName = "";
        String className = "";

        // Keeps the last MOVE_TO_FOREGROUND event read: if an event for app A is read before one
        // for app B, B is recorded.
        while (usageEvents.hasNextEvent()) {


            if (AppConfig.debugEnabled) {
                Log.e("check_lock_screen_coming_14", "service -> ");
            }

            AppConfig.log("Step 8.4 inside getForegroundApp usageEvents.hasNextEvent()");

            usageEvents.getNextEvent(usageEvent);

            if (usageEvent.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {

                if (AppConfig.debugEnabled) {
                    Log.e("check_lock_screen_coming_15", usageEvent.getPackageName() + " -> service -> ");
                }

                packageName = usageEvent.getPackageName();
                className = usageEvent.getClassName();
            }
        }
        if (packageName.isEmpty()) {
            return foregroundInfo;
        }
        foregroundInfo.clear();
        foregroundInfo.put("pkg", packageName);
        foregroundInfo.put("cls", className);

        AppConfig.log("Step 8.5 inside getForegroundApp After hashMap.put ");

        Log.e("check_pkg_name_0", packageName + "- ---- " + className);

        AppConfig.log("Devon Step_5.1 PackageName " + packageName);
        AppConfig.log("Devon Step_5.2 className Devon Step_5.2 className " + className);

        // The map records this app when it is in front, but AppConfig keeps the last other app.
        // Example: app X is in front, then this app's screen opens; foregroundInfo's pkg becomes
        // this package while AppConfig.foregroundPackageName stays X.
        if (!packageName.equalsIgnoreCase("com.dalsafen.lockerforsnapappchat")) {

            AppConfig.foregroundPackageName = packageName;
            AppConfig.foregroundClassName = className;
        }
        System.out.println("Step 9 NewLockService getForegroundApp() pkg =  " + packageName);
        System.out.println("Step 10  NewLockService getForegroundApp() className =  " + className);

        return foregroundInfo;
    }


    public static HashMap<String, String> getForegroundAppPre(Context ctx) {

        PackageInfo foregroundAppPackageInfo = null;

        System.out.println("Step 4 NewLockService inside getForegroundAppPre ");

        // getRunningTasks(1) returns at most the top task; get(0) throws if the list is empty.
        String foregroundTaskPackageName = 
        ((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity.getPackageName();

        PackageManager pm = ctx.getPackageManager();

        try {
            // If the package is not found, pkg and cls stay empty strings, the map is filled with
            // them, and AppConfig records an empty package because "" does not match this app's
            // name.
            foregroundAppPackageInfo = pm.getPackageInfo(foregroundTaskPackageName, 0);
            System.out.println("Step 5 foregroundAppPackageInfo.packageName =  " + foregroundAppPackageInfo.packageName);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            System.out.println("Step 5.1 NameNotFoundException -> " + e.getMessage());
        }

        String pkg = "";
        String cls = "";

        if (foregroundAppPackageInfo != null) {
            pkg = foregroundAppPackageInfo.applicationInfo.packageName;
            // ApplicationInfo.className is the package's Application class name, which may be
            // null, not the foreground activity that the usage-event lookup records.
            cls = foregroundAppPackageInfo.applicationInfo.className;
        }

        AppConfig.log("Step_5 backgroundPre -> ");

        // Unlike getForegroundApp, this path clears and refills the map on every poll.
        foregroundInfo.clear();
        foregroundInfo.put("pkg", pkg);
        foregroundInfo.put("cls", cls);

        AppConfig.log("Devon Pre Step_5.1 PackageName " + pkg);
        AppConfig.log("Devon Pre Step_5.2 className " + cls);

        if (!pkg.equalsIgnoreCase("com.dalsafen.lockerforsnapappchat")) {
            AppConfig.foregroundPackageName = pkg;
            AppConfig.foregroundClassName = cls;
        }

        System.out.println("Step 6  NewLockService getForegroundAppPre pkg =  " + pkg);
        System.out.println("Step 7 NewLockService getForegroundAppPre className =  " + cls);

        return foregroundInfo;
    }


    public class ScreenReceiver
            extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("Step 14 Inside ScreenReceiver() extends BroadcastReceiver");
            // SCREEN_OFF stops polling and USER_PRESENT (the device unlocked) starts it again.
            // SCREEN_ON does nothing here.
            if (!intent.getAction().equals(Intent.ACTION_SCREEN_ON)
                    && !intent.getAction().equals(Intent.ACTION_USER_PRESENT)
                    && intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                stopStatusChecks();
            } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                // Runs a check at once on unlock instead of waiting, and restarts the 500 ms
                // chain.
                runStatusNow();
            }
        }
    }

    /**
     * Removes only runs still queued; since the receivers and the checker share the main thread,
     * no run is in progress when they call this, so the chain ends.
     */
    public void stopStatusChecks() {
        handler.removeCallbacks(statusChecker);
    }

    /**
     * Only calls super, so removing the app's task from recents does not stop the service here.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }
}
