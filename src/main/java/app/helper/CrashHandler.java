/*
 * Handles any uncaught exception on the thread it is installed for by writing the full stack trace
 * to standard error and then ending the whole process with exit status 0.
 */
package app.helper;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler{
	public final Context context;
    public final Class<?> activityClass;

    public CrashHandler(Context context, Class<?> activityClass)
    {
        this.context = context;
        this.activityClass = activityClass;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception)
    {
        StringWriter stackTrace = new StringWriter();
        exception.printStackTrace(new PrintWriter(stackTrace));
        System.err.println(stackTrace);

        System.exit(0);
    }
}
