/*
 * Static getters and setters over the application's shared preferences, each reached through
 * UILApplication.getInstance().getPrefs(), so every call needs the application instance to exist.
 * They cover recovery email and password state, version strings, nag and first-run flags, chat
 * lock state, the last accessed app, a rate-app interval, lock time and the locked package. Every
 * setter uses apply, so a change is visible to readers at once but written to disk asynchronously.
 * Most key names come from AppConfig; the inline literals must be spelled identically in the
 * matching getter and setter.
 */
package app.helper;

import com.dalsafen.lockerforsnapappchat.UILApplication;

public class AppPrefs
{
	/**
	 * The RecoveryEmail key is repeated in getRecoveryEmail; both must change together.
	 */
	public static void setRecoveryEmail(String value)
	{
		UILApplication.getInstance()
				.getPrefs()
				.edit()
				.putString(
						"RecoveryEmail",
						value).apply();
	}

	/**
	 * Empty when no email has been saved.
	 */
	public static String getRecoveryEmail()
	{
		return UILApplication.getInstance()
				.getPrefs()
				.getString(
						"RecoveryEmail",
						"");
	}

	public static void setRecoveryEmailSkipped(boolean value)
	{
		UILApplication.getInstance()
				.getPrefs()
				.edit()
				.putBoolean(
						"RecoveryEmailSkipped",
						value).apply();
	}

	/**
	 * False until setRecoveryEmailSkipped(true) has been stored.
	 */
	public static boolean isRecoveryEmailSkipped()
	{
		return UILApplication.getInstance()
				.getPrefs()
				.getBoolean(
						"RecoveryEmailSkipped",
						false);
	}

	/**
	 * Only ever stores true; no method in this class clears the flag.
	 */
	public static void setPasswordSet()
	{
		UILApplication.getInstance()
				.getPrefs()
				.edit()
				.putBoolean(
						AppConfig.isPasswordSetKey,
						true).apply();
	}

	/**
	 * False until setPasswordSet has run once.
	 */
	public static boolean isPasswordSet()
	{
		return UILApplication.getInstance()
				.getPrefs()
				.getBoolean(
						AppConfig.isPasswordSetKey,
						false);
	}

	public static void setVersionCode(String value)
	{
		UILApplication.getInstance()
				.getPrefs()
				.edit()
				.putString(
						AppConfig.versionCodeKey,
						value).apply();
	}

	public static String getVersionCode()
	{
		return UILApplication.getInstance()
				.getPrefs()
				.getString(
						AppConfig.versionCodeKey,
						"");
	}
	
	public static void setAppVersion(String value)
	{
		UILApplication.getInstance()
				.getPrefs()
				.edit()
				.putString(
						AppConfig.appVersionKey,
						value).apply();
	}

	public static String getAppVersion()
	{
		return UILApplication.getInstance()
				.getPrefs()
				.getString(
						AppConfig.appVersionKey,
						"");
	}

	public static void setLastText(String value)
	{
		UILApplication.getInstance()
				.getPrefs()
				.edit()
				.putString(
						AppConfig.lastTextKey,
						value).apply();
	}

	/**
	 * The InstallReferrer key is repeated in setInstallReferrer; false until true is stored.
	 */
	public static boolean isInstallReferrer()
	{
		return UILApplication.getInstance()
				.getPrefs()
				.getBoolean(
						"InstallReferrer",
						false);
	}

	public static void setInstallReferrer(boolean value)
	{
		UILApplication.getInstance()
				.getPrefs()
				.edit()
				.putBoolean(
						"InstallReferrer",
						value).apply();
	}

	public static void setShowNag(boolean value)
	{
		UILApplication.getInstance()
				.getPrefs()
				.edit()
				.putBoolean(
						AppConfig.showNagKey,
						value).apply();
	}

	/**
	 * Defaults to false, so the nag stays off until it is explicitly enabled.
	 */
	public static boolean isShowNag()
	{
		return UILApplication.getInstance()
				.getPrefs()
				.getBoolean(
						AppConfig.showNagKey,
						false);
	}

	public static void setFirst(boolean value)
	{
		UILApplication.getInstance()
				.getPrefs()
				.edit()
				.putBoolean(
						AppConfig.isFirstKey,
						value).apply();
	}

	/**
	 * Defaults to true, so a fresh install reports a first run until setFirst(false) is stored.
	 */
	public static boolean isFirst()
	{
		return UILApplication.getInstance()
				.getPrefs()
				.getBoolean(
						AppConfig.isFirstKey,
						true);
	}

	public static void setChatAccess(boolean value)
	{
		UILApplication.getInstance()
				.getPrefs()
				.edit()
				.putBoolean(
						AppConfig.isChatAccessKey,
						value).apply();
	}

	/**
	 * False until setChatAccess(true) has been stored.
	 */
	public static boolean isChatAccess()
	{
		return UILApplication.getInstance()
				.getPrefs()
				.getBoolean(
						AppConfig.isChatAccessKey,
						false);
	}

	public static void setChatLocked(boolean value)
	{
		UILApplication.getInstance()
				.getPrefs()
				.edit()
				.putBoolean(
						AppConfig.isChatLockedKey,
						value).apply();
	}

	/**
	 * Reports unlocked (false) until setChatLocked(true) has been stored.
	 */
	public static boolean isChatLocked()
	{
		return UILApplication.getInstance()
				.getPrefs()
				.getBoolean(
						AppConfig.isChatLockedKey,
						false);
	}

	public static void setSecondLastAccessPackage(String value)
	{
		UILApplication.getInstance()
				.getPrefs()
				.edit()
				.putString(
						AppConfig.secondLastAccessPackageKey,
						value).apply();
	}

	public static void setLastAccessPackage(String value)
	{
		UILApplication.getInstance()
				.getPrefs()
				.edit()
				.putString(
						AppConfig.lastAccessPackageKey,
						value).apply();
	}

	/**
	 * Empty when no package has been recorded.
	 */
	public static String getLastAccessPackage()
	{
		return UILApplication.getInstance()
				.getPrefs()
				.getString(
						AppConfig.lastAccessPackageKey,
						"");
	}

	public static void setLastAccessClass(String value)
	{
		UILApplication.getInstance()
				.getPrefs()
				.edit()
				.putString(
						AppConfig.lastAccessClassKey,
						value).apply();
	}

	/**
	 * Stored in milliseconds; 0 when never set.
	 */
	public static long getRateAppIntervalMs()
	{
		return UILApplication.getInstance()
				.getPrefs()
				.getLong(
						AppConfig.rateAppIntervalKey,
						0);
	}

	public static void setRateAppIntervalMs(long value)
	{
		UILApplication.getInstance()
				.getPrefs()
				.edit()
				.putLong(
						AppConfig.rateAppIntervalKey,
						value).apply();
	}

	public static void setLockTime(long value)
	{
		UILApplication.getInstance().getPrefs()
				.edit()
				.putLong(
						AppConfig.lockTimeKey,
						value).apply();
	}

	/**
	 * With no stored value the current time is returned, so any elapsed-time check against an
	 * unset lock time starts at zero.
	 */
	public static long getLockTime()
	{
		return UILApplication.getInstance()
				.getPrefs()
				.getLong(
						AppConfig.lockTimeKey,
						System.currentTimeMillis());
	}

	public static void setLockedPackageName(String value)
	{
		UILApplication.getInstance()
				.getPrefs()
				.edit()
				.putString(
						AppConfig.lockedPackageNameKey,
						value).apply();
	}

	/**
	 * Empty when no package has been stored.
	 */
	public static String getLockedPackageName()
	{
		return UILApplication.getInstance()
				.getPrefs()
				.getString(
						AppConfig.lockedPackageNameKey,
						"");
	}
}
