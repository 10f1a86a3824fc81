/*
 * Startup screen. onCreate styles the status bar, logs one analytics event and records version
 * details in AppPrefs. When debugging is on it starts the log service, it schedules the reminder
 * alarm if none is registered, and it prepares the task that opens HomeActivity. That task is
 * posted 2000 ms after every resume and removed on every pause, so leaving early cancels the jump
 * and coming back restarts the full wait. Two separate version records are kept: the version code
 * with the nag flag, and the app version used to reset the rate interval.
 */
package com.dalsafen.lockerforsnapappchat.ui;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalsafen.lockerforsnapappchat.R;
import com.dalsafen.lockerforsnapappchat.UILApplication;
import com.dalsafen.lockerforsnapappchat.utils.LogService;
import com.dalsafen.lockerforsnapappchat.utils.WaterReminderReceiver;

import app.helper.AppConfig;
import app.helper.AppHelper;
import app.helper.AppPrefs;

public class Splash extends AppCompatActivity {
    public Handler handler;
    public FirebaseAnalytics firebaseAnalytics;
    public final int delayMillis = 2000;
    public Runnable navigateTask;
    public boolean isNavigate = false;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        UILApplication.getInstance().initAppList();
        Window w = getWindow();
        // setStatusBarColor takes effect only when system bar backgrounds are drawn and
        // translucent status is cleared, hence these two flag changes first.
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        try {
            // Asks for dark status bar icons; the catch keeps a failure here from stopping
            // startup.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler = new Handler();
        /**
         * Firebase analytics
         */
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "716");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "LockerForSnapChatApp");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);


        // While no install referrer is recorded, this is treated as a first run: the referrer
        // lookup starts and the current version name is stored with the nag off. Later runs go
        // through updateStoredVersion instead.
        if (!AppPrefs.isInstallReferrer()) {
            AppHelper.initInstallReferrer(this);
            try {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                AppPrefs.setVersionCode(packageInfo.versionName);
                AppPrefs.setShowNag(false);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        } else {
            updateStoredVersion();
        }


        if (AppConfig.debugEnabled) {
            if (!AppConfig.isServiceRunning(this, "utils.LogService")) {
                Intent logServiceIntent = new Intent(this, LogService.class);
                startService(logServiceIntent);
            }
        }

        // With FLAG_NO_CREATE the lookup returns null when no matching broadcast PendingIntent
        // exists. The reminder is therefore scheduled only if none is registered yet, and an
        // existing one is left untouched.
        if (!(PendingIntent.getBroadcast(this, AppConfig.requestCode, new Intent(this, WaterReminderReceiver.class).setAction("sytweak.accessbility"), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE) != null)) {
            try {
                if (AppHelper.reminderIntent == null) {
                    AppHelper.initReminderAlarm(this);
                }

                // Any alarm on the reminder intent is cancelled before scheduling, so the reminder
                // is not set twice. An exception here still lets the scheduling below run.
                AppHelper.alarmManager.cancel(AppHelper.reminderIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            AppHelper.scheduleWaterReminder(this);
        }

        String versionCode = "";
        PackageInfo pinfo = null;
        try {
            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionName = pinfo.versionName;

        // The dotted name is kept and compared part by part, e.g. "1.3" is above "1.2.4".
        if (versionName != null) versionCode = versionName.trim();

        // An empty stored version can not be compared as a number, and a name that is not a
        // dotted number leaves the stored one as it is.
        try {
            if (TextUtils.isEmpty(AppPrefs.getAppVersion())) {
                AppPrefs.setAppVersion(versionCode);
            } else if (AppHelper.compareVersions(versionCode, AppPrefs.getAppVersion()) > 0) {
                AppPrefs.setAppVersion(versionCode);
                AppPrefs.setRateAppIntervalMs(0L);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // onCreate runs before the first onResume, so the task exists by the time onResume posts
        // it.
        navigateTask = new NavigateToHomeTask();
        getSupportActionBar().hide();
    }
    /**
     * Keeps the stored version code in step with the installed version name and sets the nag flag.
     * If nothing is stored, the current name is saved and the nag is turned on. Otherwise a
     * case-insensitive mismatch saves the new name and turns the nag on, and a match turns it off.
     * For example, stored "2.0" with "2.1" installed becomes "2.1" with the nag on. A failed
     * package lookup leaves both values as they were.
     */
    public final void updateStoredVersion() {
        String versionCode = AppPrefs.getVersionCode();
        if (versionCode.equals("")) {
            try {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                versionCode = packageInfo.versionName;
                AppPrefs.setVersionCode(versionCode);
                AppPrefs.setShowNag(true);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            PackageInfo packageInfo = null;
            try {
                packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                String updatedVersionCode = packageInfo.versionName;
                if (!versionCode.equalsIgnoreCase(updatedVersionCode)) {
                    AppPrefs.setVersionCode(updatedVersionCode);
                    AppPrefs.setShowNag(true);
                } else {
                    AppPrefs.setShowNag(false);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Home is consumed and only hides the task; every other key keeps its default handling.
        if (keyCode != KeyEvent.KEYCODE_HOME) {
            return super.onKeyDown(keyCode, keyEvent);
        }
        moveTaskToBack(true);
        return true;
    }


    @Override
    public void onPause() {
        super.onPause();

        if (handler != null && navigateTask != null) {
            // Dropping the pending task stops HomeActivity from opening while the splash is not in
            // front.
            handler.removeCallbacks(navigateTask);
        }
    }

    public void onResume() {
        super.onResume();
        if (handler != null && navigateTask != null) {
            handler.postDelayed(navigateTask, delayMillis);
        }
        UILApplication.getInstance().setActivity(this);
        AppConfig.log("Step_1 Splsh");
    }

    public class NavigateToHomeTask implements Runnable {
        public void run() {
            // Stores the lock time as now minus 500 ms, then opens HomeActivity. finish() removes
            // the splash so Back cannot return to it.
            AppPrefs.setLockTime(System.currentTimeMillis() - 500);
            Intent intent = new Intent(Splash.this, HomeActivity.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }
    }
}
