/*
 * Holds one shared set of alarm flags and a tag, and caches the system AlarmManager per process.
 */
package app.helper;

import android.app.AlarmManager;
import android.content.Context;

public class AlarmHelper
{
	public boolean scheduled = false;
	public boolean enabled = false;
	public String pendingTag = "";

	public AlarmManager alarmManager;

	public static AlarmHelper instance;

	public static AlarmHelper getInstance()
	{
		if(instance == null)
		{
			instance = new AlarmHelper();
		}
		
		return instance;
	}

	/**
	 * Only the first context passed is used for the lookup; later calls return the cached manager.
	 */
	public AlarmManager getAlarmManager(Context context)
	{
		if (alarmManager == null)
		{
			alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		}

		return alarmManager;
	}
}
