/*
 * Wraps the app's default shared preferences behind one lazily created shared instance, covering a
 * water-reminder flag, two accessibility-off counters and a triggered time. Setters write
 * synchronously with commit, so each value is on disk when the call returns.
 */
package app.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AccessibilityPrefs
{
	public SharedPreferences prefs;
	public static AccessibilityPrefs instance;
	public int defaultDelay = 30;

	public AccessibilityPrefs(Context context)
	{
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	/**
	 * Builds the instance on the first call only; later calls ignore their context and return the
	 * same object.
	 */
	public static AccessibilityPrefs getInstance(Context context)
	{
		if(instance == null)
		{
			instance = new AccessibilityPrefs(context);
		}
		
		return instance;
	}

	public boolean isWaterReminderAllowed()
	{
		return prefs.getBoolean("WaterReminderAllow", true);
	}

	public final boolean commitPrefs()
	{
		return prefs.edit().commit();
	}

	public int getAccessibilityOff()
	{
		// The key spelling must match the one setAccessibilityOff writes; 0 when nothing has been
		// stored.
		return prefs.getInt("AccessbilityOff",0);

	}

	public int getAccessibilityButtonOff()
	{
		return prefs.getInt("AccessbilitybuttonOff",0);
	}
	
	public void setAccessibilityOff(int value)
	{
		prefs.edit().putInt("AccessbilityOff", value).commit();
		commitPrefs();
	}
	
	public void setAccessibilityButtonOff(int value)
	{
		prefs.edit().putInt("AccessbilitybuttonOff", value).commit();
	    commitPrefs();
	}
	
	public void setTriggeredTime(long time)
	{
		prefs.edit().putLong("triggeredtime", time).commit();
		commitPrefs();
	}
}
