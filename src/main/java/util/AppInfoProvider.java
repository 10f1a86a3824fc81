package util;

import android.app.AlarmManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.dalsafen.lockerforsnapappchat.UILApplication;

import app.helper.AppHelper;
import model.AppInfo;

/**
 * Static helpers around the promoted apps, the reminder alarm and the status bar.
 */
public class AppInfoProvider {

    /**
     * The first app of UILApplication.appList that is not installed (the list is filled first when
     * empty), or null when all are installed.
     */
    public static AppInfo getAppInfo(Context context) {
        if (UILApplication.appList.isEmpty()) {
            UILApplication.getInstance().initAppList();
        }
        for (AppInfo appInfo : UILApplication.appList) {
            if (!isAppInstalled(context, appInfo.getPackageName())) {
                return appInfo;
            }
        }
        return null;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Keeps the locked flag per package in the default preferences, keyed by the package name. */
    public static void setAppLocked(Context context, String packageName, boolean locked) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(packageName, locked).apply();
    }

    /** Arms the reminder alarm (AppHelper.reminderIntent) at the given wall-clock time. */
    public static void scheduleReminder(Context context, long triggerAtMillis) {
        if (AppHelper.reminderIntent == null) {
            AppHelper.initReminderAlarm(context);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, AppHelper.reminderIntent);
    }

    /** The status bar height in pixels, 0 when the platform has no such dimension. */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}
