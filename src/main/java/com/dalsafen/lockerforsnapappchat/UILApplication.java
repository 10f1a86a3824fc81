/*
 * Holds process-wide state for the app: a static self-reference set in onCreate, a lock flag, the
 * last activity passed to setActivity, and a fixed catalog of apps. The catalog is kept as four
 * index-aligned arrays, and initAppList turns them into AppInfo objects in the static appList. Two
 * separate preference files are reachable, the default one and the one named by prefName, and
 * MultiDex is installed as the base context is attached.
 */
package com.dalsafen.lockerforsnapappchat;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import model.AppItem;
import model.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class UILApplication extends MultiDexApplication {

    /**
     * Stays null until onCreate runs, so getInstance returns null if called earlier.
     */
    public static UILApplication instance;
    public ArrayList<AppItem> items = new ArrayList<>();

    /**
     * File name used by getPrefs; changing it points reads at a different, initially empty file.
     */
    public String prefName = "app_pref";
    /**
     * Starts true; NewLockService sets it to false when it receives the activity-screen-open
     * action without the isActivity extra.
     */
    public boolean lockEnabled = true;
    public Activity activity;


    public static synchronized UILApplication getInstance() {
        return instance;
    }

    /**
     * Entry i of appNames, packageNames, iconIds and descriptions together describe one app, so an
     * entry added to one array must go at the same index in the other three.
     */
    public static String[] appNames = {"Duplicate Files Fixer and Remover", "Smart Phone Cleaner", "Locker for Insta Social App", "Photos Recovery", "Locker for snapchat", "Duplicate Photos Fixer Pro", "AppLock", "Kids Math App", "ABCD Drawing App", "Social Fever", "Private Browser Care", "Photos Cleaner", "Check Data Usage", "Duplicate Contacts Fixer"};
    public static String[] packageNames = {"com.duplicatefilefixer", "com.dalsafen.cleaner", "com.dalsafen.lockerforinstagram", "com.dalsafen.photosrecovery", "com.dalsafen.lockerforsnapappchat", "com.dalsafen.duplicatephotosfixer", "com.dalsafen.applocker", "com.dalsafen.kidsnumbergame", "com.dalsafen.abcddrawing", "com.dalsafen.social_fever", "com.dalsafen.privatebrowsercare", "com.dalsafen.photoscleaner", "com.dalsafen.checkdatausage", "com.dalsafen.duplicatecontactfixer"};

    public static int[] iconIds = {R.drawable.dff_app_icon, R.drawable.sac_icon, R.drawable.insta_locker_icon, R.drawable.pr_icon, R.drawable.scl_icon, R.drawable.dpf_icon, R.drawable.app_locker_icon, R.drawable.kidsmaths_icon, R.drawable.abc_icon, R.drawable.sf_icon, R.drawable.pbc_icon, R.drawable.pc_icon, R.drawable.cdu_icon,R.drawable.dcf_icon};

    public static String[] descriptions = {"Delete Needless Duplicates To Recover Tons Of Space!.", "Secure your data and boost performance with just one tap", "Keep Private Chats Locked & Secured!", "Recover Deleted Pictures From Your Phone!", "Hiding & Locking Snapchat Chats Was Never This Easy!", "Free Up More Space", "Lock Apps with Secure Passcode and Pattern!", "Fun Way to Learn Calculations", "Draw, Create and learn the alphabet", "Track and Control Phone Addiction", "Hide your browsing history!", "Recover valuable storage space!", "Monitor Internet Data Usage", "Get an organized phonebook by removing duplicate contacts"};

    public static List<AppInfo> appList = new ArrayList<>();

    /**
     * Iterates over appNames.length, so each other array must be at least as long; it appends
     * without clearing, so a second call adds every entry again.
     */
    public void initAppList() {
        for (int i = 0; i < appNames.length; i++) {
            AppInfo appInfo = new AppInfo();
            appInfo.setAppName(appNames[i]);
            appInfo.setPackageName(packageNames[i]);
            appInfo.setIconId(iconIds[i]);
            appInfo.setDescription(descriptions[i]);

            appList.add(appInfo);
        }

    }


    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super so the base context is attached before MultiDex loads the extra dex
        // files.
        MultiDex.install(this);
    }

    /**
     * Opens the default preference file, which is separate from the prefName file.
     */
    public SharedPreferences getDefaultPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    public SharedPreferences getPrefs() {
        return getSharedPreferences(prefName, MODE_PRIVATE);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

    }
}
