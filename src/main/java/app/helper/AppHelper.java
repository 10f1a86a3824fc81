/*
 * Static helpers for an app-lock screen: modal alerts, passcode recovery by email, permission and
 * settings screens, a status notification, reminder alarms, file-based object storage and
 * install-referrer reporting. Recovery runs through sendFeedbackEmail or sendFeedbackFromOverlay.
 * Each checks connectivity and the saved recovery address, builds a URL with buildEmailUrl, and
 * runs EmailSendTask, which reports back through showAlert or the overlay. State is shared through
 * public static fields. reminderIntent and alarmManager are filled lazily by initReminderAlarm on
 * the first rescheduleReminder call. opListener gates usageAccessListener and is cleared by
 * stopUsageWatch. Network work runs in AsyncTask subclasses, so their constructors and callbacks
 * belong on the main thread.
 */
package app.helper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.lib.managers.AppLockActivity;
import com.lib.managers.AppLockActivityOverLay;
import com.dalsafen.lockerforsnapappchat.R;
import com.dalsafen.lockerforsnapappchat.UILApplication;
import com.dalsafen.lockerforsnapappchat.receiver.NotificationReceiver;
import com.dalsafen.lockerforsnapappchat.service.AccessibilityServiceHandler4;
import com.dalsafen.lockerforsnapappchat.ui.HomeActivity;
import com.dalsafen.lockerforsnapappchat.ui.ShowViewTransparent;
import com.dalsafen.lockerforsnapappchat.utils.WaterReminderReceiver;

import model.ChatItem;
import util.AppInfoProvider;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Holds only static members, so the public static fields below are shared by every caller in the
 * process.
 */
public class AppHelper {

    /**
     * Broadcast built by initReminderAlarm; stays null until the first rescheduleReminder call,
     * which checks it to build it lazily.
     */
    public static PendingIntent reminderIntent;
    /**
     * Assigned in the same call as reminderIntent, so it is non-null whenever reminderIntent is.
     */
    public static AlarmManager alarmManager;

    /**
     * Watcher registered with AppOpsManager; usageAccessListener ignores callbacks while it is
     * null, and stopUsageWatch unregisters it and resets it to null.
     */
    public static AppOpsManager.OnOpChangedListener opListener;


    /**
     * Passes every check straight to the platform's default HttpsURLConnection verifier, so using
     * it adds or drops no host-name rule.
     */
    public final static HostnameVerifier defaultHostnameVerifier = new HostnameVerifier() {

        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    /**
     * Method to send the feedback email if the user may forgot his code.
     *
     * @param context The context.
     */
    public static void sendFeedbackEmail(Context context) {

        // Connectivity is checked first so that no task or progress dialog starts offline.
        if(!isNetworkAvailable(context)){

            showAlert(context, context.getResources().getString(R.string.internet_error));
            return;
        }

        String recoveryEmail = AppPrefs.getRecoveryEmail();

        // Without a saved recovery address there is nothing to send to, so it stops with an alert.
        if(TextUtils.isEmpty(recoveryEmail)){
            showAlert(context, context.getResources().getString(R.string.unable_to_send));
            return;
        }

        // Yields "" when no passcode is stored; buildEmailUrl then returns null, new URL fails
        // inside the task, and the user sees the generic error text.
        String password = UILApplication.getInstance().getDefaultPrefs().getString("passCode","");

        // Create the sending email task
        new EmailSendTask(context, recoveryEmail,null).execute(buildEmailUrl(context, recoveryEmail, password));
    }





    public  static AlertDialog alertDialog=null;

    /**
     * Shows a message with one Ok button that only dismisses it; setCancelable(false) keeps back
     * presses and outside taps from closing it.
     */
    public static void showAlert(Context context, String message) {

        AlertDialog.Builder alert = new AlertDialog.Builder(context,android.R.style.Theme_Material_Light_Dialog_Alert);
        alert.setMessage(message);
        alert.setCancelable(false);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();


            }
        });
        alert.create().show();
    }

    /**
     * Same dialog as showAlert, except that Ok also opens the battery-optimization settings once
     * the dialog is dismissed.
     */
    public static void showBatteryOptimizationAlert(Context context, String message) {

        AlertDialog.Builder alert = new AlertDialog.Builder(context,android.R.style.Theme_Material_Light_Dialog_Alert);
        alert.setMessage(message);
        alert.setCancelable(false);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                openBatterySettings(context);
            }
        });
        alert.create().show();
    }

    /**
     * Returns PowerManager.isInteractive, which is true while the screen is on and can take input;
     * the result is logged on every call.
     */
    public static boolean isScreenInteractive(Context c){
        PowerManager powerManager = (PowerManager) c.getSystemService(Context.POWER_SERVICE);
        boolean isPowerOn =powerManager.isInteractive();

        Log.e("isPowerOn()","isPowerOn()  " +isPowerOn);

        return isPowerOn;
    }

    /**
     * Follows the same steps as sendFeedbackEmail, but errors appear in the overlay's own message
     * view. The overlay is passed to the task, so its result appears there too.
     */
    public static void sendFeedbackFromOverlay( final Context context, final AppLockActivityOverLay activityOverLay) {
        if (!isNetworkAvailable( context)) {

            activityOverLay.showMessage(context, context.getResources().getString(R.string.internet_error));
            return;
        }

        String recoveryEmail = AppPrefs.getRecoveryEmail();

        if (TextUtils.isEmpty(recoveryEmail)) {
            activityOverLay.showMessage(context, context.getResources().getString(R.string.unable_to_send));
            return;
        }

        String password = UILApplication.getInstance().getDefaultPrefs().getString("passCode", "");

        // Create the sending email task
        new EmailSendTask(context, recoveryEmail,activityOverLay).execute(buildEmailUrl(context, recoveryEmail, password));
    }

    /**
     * isSupported always returns true, so this reduces to the inverse of hasUsageStatsPermission.
     */
    public static boolean shouldRequestUsageAccess(Context context) {
        return isSupported() && !hasUsageStatsPermission(context);
    }


    /**
     * Logs at error level only when AppConfig.debugEnabled is set; any exception thrown while
     * logging is printed and swallowed.
     */
    public static void logDebug(String tag,String message){
            if(AppConfig.debugEnabled){
                try {
                    Log.e(tag,message);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
    }

    /**
     * Matches lowercase substrings of the manufacturer name; openAutoStartSettings branches on the
     * same names.
     */
    public static boolean isRestrictiveOem() {
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        return manufacturer.contains("oppo") || manufacturer.contains("vivo") || manufacturer.contains("xiaomi") ||
                manufacturer.contains("letv");
    }


    /**
     * Returns the first ASCII letter or digit upper-cased as a one-character string, skipping
     * anything else. For example, "  9lives" gives "9" and "-abc" gives "A". Returns "" when none
     * is found; a null text throws.
     */
    public static String firstLetterUpper(String text) {
        for(int i = 0;i < text.length();i++){
            if(!(text.charAt(i) >= '0' && text.charAt(i) <= '9' || text.charAt(i) >= 'A' && text.charAt(i)
                    <= 'Z' || text.charAt(i) >= 'a' && text.charAt(i) <= 'z')){
                continue;
            }
            return (text.charAt(i)+"").toUpperCase();
        }
        return "";
    }

    /**
     * "0.0" is returned only when the package lookup fails; a found version name is trimmed.
     */
    public static String getAppVersion(Context context){
        String versionName = "0.0";
        PackageManager pkgManager = context.getPackageManager();
        try {
            versionName = pkgManager.getPackageInfo(context.getPackageName(), 0).versionName;
            versionName = versionName.trim();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * True when at least one activity matches under MATCH_DEFAULT_ONLY, which lets callers test an
     * intent before startActivity and avoid ActivityNotFoundException.
     */
    public static boolean canResolveIntent(Context context, Intent intent){
        return context.getPackageManager().queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }


    /**
     * Starts ACTION_VIEW for the parsed URL without first checking that any app handles it.
     */
    public static final void openUrl(Context context,String url) {
        Intent i = new Intent("android.intent.action.VIEW");
        i.setData(Uri.parse(url));
        context.startActivity(i);
    }




    /**
     * Concatenates the lines with their line breaks dropped, so "a\nb" becomes "ab". A read error
     * is printed and the text read so far is returned; the reader, and with it the stream, is
     * closed in every case.
     */
    public static String readStreamToString(InputStream in){
        StringBuffer stringBuffer = new StringBuffer();
        BufferedReader bufferedReader = null;
        try
        {
            bufferedReader = new BufferedReader(new InputStreamReader(in));
            String line = null;
            while((line = bufferedReader.readLine()) != null)
            {
                stringBuffer.append(line);
            }
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(bufferedReader != null)
            {
                try
                {
                    bufferedReader.close();
                }catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Runs one HTTPS GET for the recovery URL off the main thread, with a progress dialog shown
     * around it. It then reports success or failure through the overlay if one was given, or
     * through showAlert otherwise.
     */
    public static class EmailSendTask extends AsyncTask<String, String, String> {

        public ProgressDialog progressDialog;
        /**
         * Still used in onPostExecute for resources and dialogs, so it must outlive the request.
         */
        public Context context;
        public String email;
        /**
         * Null on the plain-dialog path; non-null sends all result messages to the lock overlay
         * instead.
         */
        public AppLockActivityOverLay overLay;

        public EmailSendTask(Context context,String email,AppLockActivityOverLay overLay){

            this.context = context;
            this.email = email;
            this.overLay = overLay;

            progressDialog  = new ProgressDialog(context, R.style.StyledDialog);
            // Outside AppLockActivity the dialog is raised as an application overlay window so it
            // can appear without an activity window; that window type needs the
            // draw-over-other-apps permission.
            if(!(context instanceof AppLockActivity)){
                progressDialog.getWindow().setType(overlayWindowType());
            }

            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            progressDialog.setMessage(context.getString(R.string.please_wait));
            // Cancel only closes the dialog; the request keeps running and onPostExecute still
            // shows its message.
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            progressDialog.dismiss();
                        }
                    });
            // Back presses cannot close it, leaving Cancel or completion as the only ways out.
            progressDialog.setCancelable(false);

        }
        @Override
        public String doInBackground(String... urls) {

            StringBuilder stringBuilder = new StringBuilder();
            HttpsURLConnection urlConnection = null;
            try {
                URL url = new URL(urls[0]);

                urlConnection = (HttpsURLConnection) url.openConnection();

                InputStream in = urlConnection.getInputStream();

                InputStreamReader isw = new InputStreamReader(in);


                // Reads one character at a time until read() returns -1 at end of stream, echoing
                // each character to standard output.
                int data = isw.read();
                while (data != -1) {
                    char current = (char) data;
                    data = isw.read();
                    System.out.print(current);
                    stringBuilder.append(current);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            return stringBuilder.toString();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Guards against showing the same dialog twice.
            if (progressDialog != null && !progressDialog.isShowing()) {

                progressDialog.show();
            }

        }

        @Override
        public void onPostExecute(String response) {
            super.onPostExecute(response);

            // Dismisses before building the message so the result dialog is not stacked under the
            // progress dialog.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            try {
                String feedbackTxt;

                // Success means the body contains "success" anywhere; any other body, including ""
                // from a failed request, gives the generic error text.
                if (response.toString().contains("success")) {

                    feedbackTxt = context.getResources().getString(R.string.email_txt_sucess)+" "+email;
                } else {

                    feedbackTxt = context.getResources().getString(R.string.went_univer);
                }

                if(overLay != null){
                    overLay.showMessage(context, feedbackTxt);

                }else{

                    showAlert(context, feedbackTxt);
                }

            } catch (Exception ex) {

                // Any failure while building or showing the message falls back to the generic
                // error text through the same channel.
                if(overLay != null){
                    overLay.showMessage(context, context.getResources().getString(R.string.went_univer));

                }else{

                    showAlert(context, context.getResources().getString(R.string.went_univer));
                }
                ex.printStackTrace();
            }

        }
    }

    public static void showToast(Context mContext,String message){
        Toast.makeText(mContext,message,Toast.LENGTH_SHORT).show();
    }


    /**
     * Shows a toast and returns null when either value is empty. Otherwise it appends the email
     * and passcode as query values to AppConfig.recoveryEmailUrl.
     */
    public static String buildEmailUrl(Context context, String email, String password) {
        String emailUrl = null;
        if (email.equals("") || password.equals("")) {
            Toast.makeText(context, context.getResources().getString(R.string.send_email),
                    Toast.LENGTH_SHORT).show();
        }
        else{
            emailUrl = AppConfig.recoveryEmailUrl+ email +"&passowrd="+password;
        }
        return emailUrl;
    }

    /**
     * Opens the system list of battery-optimization exemptions; this settings action exists from
     * API 23, hence the annotation.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void openBatterySettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
    }



    /**
     * Opens the accessibility settings in a fresh task, then sets
     * AccessibilityServiceHandler4.launchHomeOnConnect to true for the service to read.
     */
    public static void openAccessibilitySettings(Context context,boolean isUserCrashed) {

        // Unless isUserCrashed, ShowViewTransparent starts 700 ms after the settings launch. new
        // Handler() binds to the calling thread's looper, so the calling thread must have one.
        if(!isUserCrashed){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    context.startActivity(new Intent(context, ShowViewTransparent.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }, 700);
        }
        // CLEAR_TASK combined with NEW_TASK clears any existing task of the settings activity
        // before it starts.
        context.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_SINGLE_TOP));

        AccessibilityServiceHandler4.launchHomeOnConnect = true;

    }

    /**
     * Posts an ongoing notification that is not cancelled on tap. Its Allow and Deny actions
     * broadcast AppConfig.actionAllow and AppConfig.actionDeny to NotificationReceiver.
     */
    public static void showAccessibilityNotification(Context mContext) {

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mContext);
        Intent AppInfoIntent = new Intent(mContext, HomeActivity.class);
        AppInfoIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        Intent yesReceive = new Intent();
        yesReceive.setAction(AppConfig.actionAllow);

        yesReceive.setClass(mContext,NotificationReceiver.class);
        PendingIntent pendingIntentYes;
        // From API 31 every PendingIntent must declare its mutability, hence FLAG_MUTABLE there.
        // Both broadcasts use request code 0, and they stay distinct only because their actions
        // differ.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntentYes = PendingIntent.getBroadcast(mContext, 0, yesReceive, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntentYes = PendingIntent.getBroadcast(mContext, 0, yesReceive, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Intent noReceive = new Intent();
        noReceive.setAction(AppConfig.actionDeny);
        noReceive.setClass(mContext,NotificationReceiver.class);
        PendingIntent pendingIntentNo;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntentNo = PendingIntent.getBroadcast(mContext, 0, noReceive, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntentNo = PendingIntent.getBroadcast(mContext, 0, noReceive, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(mContext,"my_channel_01");
        nBuilder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Accessibility service is off!")
                .setContentText(mContext.getResources().getString(R.string.accessibility_service_des))
                .addAction(android.R.drawable.ic_menu_always_landscape_portrait, "" + mContext.getResources().getString(R.string.allow), pendingIntentYes)
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, "" + mContext.getResources().getString(R.string.deny), pendingIntentNo)
                .setChannelId("my_channel_01")
                .setAutoCancel(false)
                .setOngoing(true);
        Notification foregroundNote = nBuilder.build();
        // The channel is created before notify because on API 26 and above a notification posted
        // to a channel that does not exist is not shown.
        notificationManager.createNotificationChannel(new NotificationChannelCompat.Builder("my_channel_01", NotificationManagerCompat.IMPORTANCE_HIGH).setName(mContext.getString(R.string.app_name)).build());
        // Uses android.R.attr.id as a fixed notification id; cancelNotification cancels the same
        // id, so the two must change together.
        notificationManager.notify(android.R.attr.id, foregroundNote);

    }
    public static void cancelNotification(Context mContext) {
        NotificationManagerCompat.from(mContext.getApplicationContext()).cancel(android.R.attr.id);
    }

    /**
     * Matches running services by fully qualified class name. On newer Android versions
     * getRunningServices reports only the caller's own services, which still covers this app's
     * services.
     */
    public static boolean isServiceRunning(Context context,Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().equals(serviceClass.getName())) {
                return true;
            }
        }
        return false;
    }





    /**
     * Window type given to dialogs shown outside an activity, as EmailSendTask does.
     */
    public static int overlayWindowType() {
        return (WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
    }

    /**
     * Counts as granted only when the mode is exactly MODE_ALLOWED; MODE_DEFAULT, MODE_IGNORED and
     * MODE_ERRORED all return false.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean hasUsageStatsPermission(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), context.getPackageName());
        boolean granted = mode == AppOpsManager.MODE_ALLOWED;
        return granted;
    }

    // Brings the home screen back once usage access or overlay permission changes for this app
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static final AppOpsManager.OnOpChangedListener usageAccessListener =
            new AppOpsManager.OnOpChangedListener() {
                @Override
                public void onOpChanged(String op, String packageName) {
                    // Acts only while a watch is registered. Because stopUsageWatch below clears
                    // opListener, HomeActivity is brought forward at most once per registration.
                    if (getUsageListener() == null) {
                        return;
                    }

                    // A null package name is treated as a match for this app.
                    if (packageName ==null || UILApplication.getInstance().getPackageName().equals(packageName)) {
                        if (AppOpsManager.OPSTR_GET_USAGE_STATS.equals(op) ||
                                AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW.equals(op)) {
                            Intent i = new Intent(UILApplication.getInstance(),HomeActivity.class);
                            // NEW_TASK is needed because the application context, not an activity,
                            // starts it; REORDER_TO_FRONT reuses an existing HomeActivity instance
                            // instead of stacking a new one.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            UILApplication.getInstance().startActivity(i);
                            stopUsageWatch(UILApplication.getInstance());
                        }
                    }
                }
            };


    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void stopUsageWatch(Context context) {
        try {
            if (opListener == null) {
                return;
            }

            AppOpsManager mgr = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);

            mgr.stopWatchingMode(opListener);


            // Clearing the field is what makes usageAccessListener ignore any later callbacks.
            opListener = null;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true on every device, so callers never take the unsupported branch.
     */
    public static boolean isSupported() {

        return true;

    }

    /**
     * True when an active network exists and is connected or connecting; no active network gives
     * false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }

        return false;
    }

    /**
     * Returns 0 to 5 inclusive.
     */
    public static int randomDigit(){

        Random random = new Random();
       return random.nextInt(6 - 0) + 0;
    }


    /**
     * Scales a double in [0, 1) by 1234567 and truncates it, giving 0 to 1234566.
     */
    public static long randomNumber() {

        Random rand = new Random();

        long randomNo = (long) (rand.nextDouble() * 1234567);
        return randomNo;
    }


    public static AppOpsManager.OnOpChangedListener getUsageListener() {
        return opListener;
    }

    /**
     * Targets 20 minutes from now; called at 10:05:00, it triggers at 10:25:00. The formatted time
     * string is discarded.
     */
    public static void scheduleWaterReminder(Context context) {

        Calendar calendar = Calendar.getInstance();

        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        Date date = new Date();
        timeFormat.format(date);
        int minute = 20;
        calendar.add(Calendar.MINUTE, minute);
        System.out.println("Time here in update water reboot= " + calendar.getTime());
        long triggerTime = calendar.getTimeInMillis();

        rescheduleReminder(context, triggerTime);
    }

    /**
     * Opens the device maker's auto-start screen when one resolves. Three maker names get their
     * own candidate lists below; any other maker goes through the two-name branch and otherwise
     * nothing opens.
     */
    public static void openAutoStartSettings(Context context) {
        String manufacturer = Build.MANUFACTURER.toLowerCase();

        // For other makers the intent gets a component only when one of two names matches, and it
        // is started only if canResolveIntent finds a handler.
        if (!manufacturer.contains("oppo") && !manufacturer.contains("vivo") && !manufacturer.contains("xiaomi")) {
            Intent intent = new Intent();
            if (manufacturer.contains("letv")) {
                intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
            } else if (manufacturer.contains("honor")) {
                intent.setComponent(new ComponentName("com.huawei.systemmanager",
                        "com.huawei.systemmanager.optimize.process.ProtectActivity"));
            }
            if (canResolveIntent(context, intent)) {
                context.startActivity(intent);
            }
            return;
        }

        // Candidates are tried in order and the first that resolves is started; if none resolve
        // the method returns quietly. Exceptions during the launch are printed.
        try {
            if (manufacturer.contains("oppo")) {
                Intent intent = new Intent();
                intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity");
                if (!canResolveIntent(context, intent)) {
                    intent = new Intent();
                    intent.setClassName("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity");
                    if (!canResolveIntent(context, intent)) {
                        intent = new Intent();
                        intent.setClassName("com.coloros.safecenter",
                                "com.coloros.safecenter.startupapp.StartupAppListActivity");
                        if (!canResolveIntent(context, intent)) {
                            return;
                        }
                    }
                }
                context.startActivity(intent);
            } else if (manufacturer.contains("vivo")) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));

                if (!canResolveIntent(context, intent)) {
                    intent = new Intent();
                    intent.setComponent(new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"));
                    if (!canResolveIntent(context, intent)) {
                        intent = new Intent();
                        intent.setClassName("com.iqoo.secure",
                                "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager");
                        if (!canResolveIntent(context, intent)) {
                            return;
                        }
                    }
                }
                context.startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                if (canResolveIntent(context, intent)) {
                    context.startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the broadcast to WaterReminderReceiver with a fixed action and AppConfig.requestCode,
     * and caches it together with the AlarmManager in the static fields.
     */
    public static void initReminderAlarm(Context context) {

        Intent i = new Intent(context, WaterReminderReceiver.class);
        i.setAction("sytweak.accessbility");
        reminderIntent = PendingIntent.getBroadcast(context, AppConfig.requestCode, i, PendingIntent.FLAG_MUTABLE);

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }



    /**
     * Cancels any alarm matching reminderIntent by action, component and request code, then hands
     * the new time to AppInfoProvider.scheduleReminder. A failure while cancelling is printed and
     * does not stop scheduling.
     */
    public static void rescheduleReminder(final Context context,long reminderTime) {

        try {

            if (reminderIntent == null)
                initReminderAlarm(context);

            alarmManager.cancel(reminderIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }
        AppInfoProvider.scheduleReminder(context, reminderTime);

    }


    /**
     * Writes object with Java serialization into a private app file named key, replacing earlier
     * content; a non-Serializable object makes writeObject throw NotSerializableException.
     */
    public static void saveObject(Context context,String key,Object object) throws IOException {
        FileOutputStream fos = context.openFileOutput(key, Context.MODE_PRIVATE);
        ObjectOutputStream oos = new ObjectOutputStream(fos);
        oos.writeObject(object);
        oos.close();
    }

    /**
     * Reads back the first object written under the same key; with no file for that key it throws
     * FileNotFoundException, an IOException.
     */
    public static Object loadObject(String key,Context context) throws IOException, ClassNotFoundException {
        FileInputStream fis = context.openFileInput(key);
        ObjectInputStream ois = new ObjectInputStream(fis);
        Object simpleClass = ois.readObject();
        ois.close();

        return simpleClass;
    }

    /**
     * Compares two dotted version names part by part as numbers, a missing part counting as 0:
     * "1.10" is above "1.9" and "1.2" equals "1.2.0". A part that is not a number throws
     * NumberFormatException.
     */
    public static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Parts are parsed as long. For "2.0.1" against "2", index 0 compares 2 with 2, index
            // 1 compares 0 with the padded 0, and index 2 compares 1 with 0 and returns a positive
            // value.
            int c = Long.compare(i < x.length ? Long.parseLong(x[i]) : 0, i < y.length ? Long.parseLong(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    /**
     * Never returns null. A missing file, a read error or a stored object that is not a List all
     * end in the catch and yield an empty list; element types are not checked.
     */
    public static List<ChatItem> loadSelectedChats(Context context){
        List<ChatItem> chatItems = null;

        try {

            chatItems =  (List<ChatItem>) AppHelper.loadObject("Selected_Chat",context);

        } catch (Throwable e) {
            e.printStackTrace();
        }finally {
            if (chatItems == null)
                chatItems = new ArrayList<>();
        }

        return chatItems;
    }

    /**
     * Writes under the "Selected_Chat" key that loadSelectedChats reads; any failure is only
     * printed, so the caller cannot tell whether the save succeeded.
     */
    public static void saveSelectedChats(Context context,List<ChatItem> chatItems){
        try {

            saveObject(context,"Selected_Chat",chatItems);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens a share chooser whose text is the sharing string followed by a store link built from
     * this app's package name.
     */
    public static void shareApp(Context context) {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");

        // Add data to the intent, the receiving app will decide
        // what to do with it.
        share.putExtra(Intent.EXTRA_SUBJECT, "Locker For SnapApp Chat");

        share.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.sharing_content) + " http://play.google.com/store/apps/details?id=" + context.getPackageName());

        context.startActivity(Intent.createChooser(share, "Share"));
    }

    /**
     * Connects to the install referrer service asynchronously. Only an OK setup result leads to
     * reading the details, and a later disconnection is ignored.
     */
    public static void initInstallReferrer(final Context context) {
        try {
            final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();
            referrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                        handleReferrer(context, referrerClient);
                    }
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards straight to processReferrer.
     */
    public static void handleReferrer(final Context context,final InstallReferrerClient referrerClient){

        processReferrer(context,referrerClient);
    }

    /**
     * A null client returns at once. Otherwise it reads the referrer, starts InstallTrackingTask
     * only for a non-empty value, then ends the connection.
     */
    public static void processReferrer(final Context context,  final InstallReferrerClient referrerClient) {

        if(referrerClient == null)
            return;

        try {
            ReferrerDetails response = referrerClient.getInstallReferrer();
            Log.e("referrer","referrer  "+response.getInstallReferrer() +" play store params "+response.getGooglePlayInstantParam());

            String referrer = response.getInstallReferrer();

            if(referrer != null && !TextUtils.isEmpty(referrer))
            new InstallTrackingTask(context).execute(referrer);

            // End the connection
            referrerClient.endConnection();

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the install in a single HTTPS GET to AppConfig.installTrackingUrl, carrying the
     * referrer and device details. Because AppPrefs.setInstallReferrer(true) sits in finally, the
     * install is marked reported whatever the outcome.
     */
    public static class InstallTrackingTask extends AsyncTask<String,Void,Void>{

        public Context context;
        public InstallTrackingTask(Context context){
            this.context = context;
        }

        @Override
        public Void doInBackground(String... params) {

            AdvertisingIdClient.Info mAdInfo = null;


            try {
                // Runs on the background thread, where this blocking call is allowed; failures
                // leave mAdInfo null.
                mAdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            } catch (GooglePlayServicesNotAvailableException | IOException e) {
                e.printStackTrace();
            }catch (Exception e){

                e.printStackTrace();
            }

            HttpsURLConnection conn = null;
            try {

                // When the advertising id could not be fetched, mAdInfo is null and this throws,
                // so the request is skipped while finally still marks the referrer.
                String adId = mAdInfo.getId();

                String deviceManufacturer = android.os.Build.MANUFACTURER;

                // Only spaces are escaped, each to %20; a model "X 10" becomes "X%2010".
                String webPage = (AppConfig.installTrackingUrl+params[0]+ "&device_name=" + android.os.Build.MODEL + "&os_version=" + Build.VERSION.RELEASE + "&random_number=" + randomNumber() + "&ad_id=" + adId
                        + "&device_type=" + deviceManufacturer).replaceAll(" ", "%20");

                URL u = new URL(webPage);
                conn = (HttpsURLConnection) u.openConnection();
                // Redirects are not followed, so only a direct 200 response is read, and its body
                // is only logged.
                conn.setInstanceFollowRedirects(false);
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    String response = readStreamToString(conn.getInputStream());

                    Log.e("response",response);
                }
            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                if (conn != null) {
                    conn.disconnect();
                }

                AppPrefs.setInstallReferrer(true);
            }

            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }
    }

    /**
     * Returns true only when the availability code is 0, the success code. For an error the user
     * can fix, it first shows the library's resolution dialog on the activity; every non-success
     * code returns false.
     */
    public static boolean checkPlayServices(Activity activity) {
        int PLAY_SERVICES_RESOLUTION_REQUEST = 2404;
        final int resultCode;
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        resultCode = googleAPI.isGooglePlayServicesAvailable(activity);
        if (resultCode != 0) {
            if (googleAPI.isUserResolvableError(resultCode)) {
                googleAPI.getErrorDialog(activity, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }
    public static final boolean isValidEmail(String target) {
        try {

            boolean isEmail = false;
            try {

                if (target.startsWith(".")) {
                    return false;
                }
                isEmail = Pattern.compile("^(?!.*\\.{2})(?!.*\\.@)[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$",
                        Pattern.CASE_INSENSITIVE).matcher(target).matches();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return isEmail;
        } catch (Throwable throwable) {

            throw throwable;
        }
    }

    /**
     * When no view has focus, a new View is created and its window token is passed instead; any
     * error is only printed.
     */
    public static void hideKeyboard(Activity activity) {

        try {
            InputMethodManager inputManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            View currentFocus = activity.getCurrentFocus();
            if (currentFocus == null) {
                currentFocus = new View(activity);
            }
            inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }



}
