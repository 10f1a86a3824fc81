/*
 * Process-wide static settings: preference key names, service endpoints, request and interval
 * constants, and mutable flags that components share in memory without persisting them, so they
 * reset when the process restarts. A debug switch gates console logging, and a helper reports
 * whether a named service is running.
 */
package app.helper;

import android.app.ActivityManager;
import android.content.Context;

public class AppConfig
{
	public static boolean debugEnabled = false;

	public static int lastErrorCode= 0;

	public static boolean isReady = false;
	public static boolean isTracking = false;
	public static boolean isRegistered = false;
	public static boolean isNotified = false;

	public static int retryCount = 0;

	public static String versionCodeKey = "VersionCode";
	public static String appVersionKey = "AppVersion";
	public static String snapchatVersionName = "";
	public static String logFileName = "";

	public static String lastTextKey = "LastText";
	public static String snapchatVersionThreshold = "10.60.50";

	public static String recoveryEmailUrl = "https://mail.vendor.example/sendy/api_to_send_lockerforsnapappchat.php?email=";

	public static String isPasswordSetKey = "isPasswordSet";

	public static String privacyPolicyUrl = "https://www.vendor.example/privacy-policy";
	public static String feedbackUrl = "https://www.vendor.example/feedback";
	public static String installTrackingUrl = "https://www.tracking.example/InstallTracking.aspx?productId=57&";

	public static int requestCode = 785;

	public static String logDirectory = "LFS/Logs";
	public static String trackPathSuffix = "track.aspx?product_id=1&utm_source=appdownloader&utm_campaign=appdownloader&utm_medium=appdownloader&ipaddress=0";
	/**
	 * Built at class load from the default host plus the suffix; AppListFetchTask later replaces
	 * the host part from its reply while keeping this suffix.
	 */
	public static String trackUrl = "http://track.vendor.example/PushNotificationPortal/"+trackPathSuffix;

	public static String productFeaturesUrl = "http://track.vendor.example/wcfRegisterDeviceRelease/RegisterMobile.svc/ProductFeaturesList";

	public static int pendingCount = 0;

	public static int adRowInterval = 5;

	public static String showNagKey = "ShowNag";

	public static String lockTimeKey = "LockTime";
	public static String lastAccessPackageKey = "LastAccessPackage";
	public static String lastAccessClassKey = "LastAccessClass";
	public static String secondLastAccessPackageKey = "SecondLastAccessPackage";
	public static String isChatAccessKey = "ischatAccess";

	public static String snapchatPackageName = "com.snapchat.android";
	public static String foregroundPackageName = "com.snapchat.android";
	public static String foregroundClassName = "android.widget.FrameLayout";
	public static boolean isAlarmSet = false;

	public static boolean chatReturnPending = false;
	public static boolean lockPending = false;
	public static int selectedCount = 0;
	public static boolean widgetFocused = false;
	public static int permissionRequestState = 0;
	public static boolean resultHandled = false;
	public static int refreshDelay = 0;

	public static String isChatLockedKey = "isChatLocked";

	public static String rateAppIntervalKey = "setRateAppMiliSec";
	public static String lockedPackageNameKey = "LockedPackageName";

	public static String isFirstKey = "isFirst";

	public static String actionAllow = "Action_Allow";
	public static String actionDeny = "Action_Deny";

	/**
	 * Prints only when debugEnabled is true, which it is not by default, so normal runs write
	 * nothing.
	 */
	public static void log(String message)
	{
		if (AppConfig.debugEnabled)
		{
			try
			{
				System.out.println(message);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Surrounds the text with the markers without changing it, e.g. "abc" becomes
	 * "<enc>abc</enc>".
	 */
	public static String wrapEncoded(String str)
	{
		return "<enc>"+str+"</enc>";
	}

	/**
	 * Integer.MAX_VALUE lifts the cap on how many running services are returned; the match is an
	 * exact comparison of fully qualified class names, so a simple class name never matches. On
	 * newer Android versions the list holds only the app's own services.
	 */
	public static boolean isServiceRunning(Context context, String className)
	{
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
		{
			if (className.equals(service.service.getClassName()))
			{
				return true;
			}
		}
		return false;
	}
}
