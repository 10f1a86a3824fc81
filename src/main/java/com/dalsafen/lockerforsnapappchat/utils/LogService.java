/*
 * Copies this app process's logcat output into two files named by date, but only while
 * AppConfig.debugEnabled is set. onStartCommand picks a folder with getLogPath, and startLogging
 * stores it in the static logFolder and starts a LogDumper thread. That thread runs a shell logcat
 * pipeline filtered by the process id. It appends every matching line to the main file and the
 * System.out, System.err or Amazon lines to a "_self" file. The service and the dumper share
 * originalPath and originalSelfPath, and onDestroy stops the thread by clearing its flag and
 * killing the logcat process.
 */
package com.dalsafen.lockerforsnapappchat.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Environment;
import android.os.IBinder;

import app.helper.AppConfig;
import app.helper.AppHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogService extends Service {
    /**
     * Set in onCreate, then passed as a string to each new LogDumper, so onCreate must have run
     * before startLogging is called.
     */
    public int mPid;

    /**
     * Static and set only by setLogFolder, which always ends it with "/"; startLogging gives it to
     * each new LogDumper as the folder for its first files.
     */
    public static String logFolder;
    /**
     * Gives file names a day granularity, so all output from one day goes to the same pair of
     * files.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Its output is put in front of every line written to either file.
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH: mm: ss");

    /**
     * Thread that owns the logcat process, its reader and both output streams; run() reads until
     * mRunning is cleared or the stream ends, and its finally block releases all four.
     */
    public class LogDumper extends Thread {

        public Process logcatProcess;
        public BufferedReader mReader = null;
        /**
         * Volatile so that a false written by onDestroy on another thread is seen by the reading
         * loop.
         */
        public volatile boolean mRunning = true;
        public String cmds = null;
        public String mPID;
        public FileOutputStream out = null;
        public FileOutputStream selfLogFileOutputStream = null;
        public String logDir;

        /**
         * Opens today's files in actualPath in append mode, so a restart on the same day adds to
         * the existing content; if opening fails, out stays null and run() skips writes to the
         * main file while it is null.
         */
        public LogDumper(String pid, String actualPath) {
            if (AppConfig.debugEnabled) {
                mPID = pid;
                this.logDir = actualPath;
                try {
                    // Publishes the current main log file name through AppConfig.logFileName.
                    AppConfig.logFileName = "logcat-" + dateFormat.format(new Date()) + ".log";
                    System.out.println("Log Path:" + logDir);
                    originalPath = new File(logDir, "logcat-" + dateFormat.format(new Date()) + ".log");
                    originalSelfPath = new File(logDir, "logcat-" + dateFormat.format(new Date()) + "_self.log");
                    System.out.println("originalPath: " + originalPath.getAbsolutePath());
                    System.out.println("orginalSelfPath: " + originalSelfPath.getAbsolutePath());
                    // The directory must exist before createNewFile can make the files inside it.
                    if (!new File(logDir).exists())
                        new File(logDir).mkdirs();
                    try {
                        if (!originalPath.exists()) {
                            System.out.println("originalPath: " + originalPath.getAbsolutePath());
                            originalPath.createNewFile();
                        }
                    } catch (Exception E) {
                    }
                    try {
                        if(!originalSelfPath.exists()){
                            System.out.println("coming in path create at self service========");
                            System.out.println("orginalSelfPath: " + originalSelfPath.getAbsolutePath());
                            originalSelfPath.createNewFile();

                        }
                    }catch(Exception E){}
                    out = new FileOutputStream(originalPath, true);
                    selfLogFileOutputStream = new FileOutputStream(originalSelfPath,true);
                } catch (FileNotFoundException e) {
                }

                // For pid 1234 this builds: logcat *:e *:i | grep "(1234)", which run() hands to sh.
                cmds = "logcat *:e *:i | grep \"(" + pid + ")\"";
            }
        }

        @Override
        public void run() {
            try {
                System.out.println("run method executed of log dumpper=========");
                // Passed through "sh -c" so the shell handles the pipe into grep; exec alone would
                // pass "|" to logcat as an argument.
                logcatProcess = Runtime.getRuntime().exec(new String[]{"sh", "-c", cmds});
                mReader = new BufferedReader(new InputStreamReader(
                        logcatProcess.getInputStream()), 1024);
                String line = null;
                // readLine blocks, so a cleared flag is only noticed after the next line; stopping
                // without waiting depends on onDestroy destroying the process, which ends the
                // stream with null.
                while (mRunning && (line = mReader.readLine()) != null) {

                    // Checked again after the blocking read, so a line that arrives after stopping
                    // is dropped.
                    if (!mRunning) {
                        break;
                    }
                    if (line.length() == 0) {
                        continue;
                    }

                    // The file names carry the date, so a new day switches to new files.
                    try {
                        if (!new File(logDir).exists())
                            new File(logDir).mkdirs();
                        // From here on the files are placed in getLogDirectory's folder, which can
                        // differ from logDir given to the constructor; logDir is only kept
                        // existing.
                        String currentLogDir = getLogDirectory(LogService.this);
                        originalPath = new File(currentLogDir, "logcat-" + dateFormat.format(new Date()) + ".log");
                        originalSelfPath = new File(currentLogDir, "logcat-" + dateFormat.format(new Date()) + "_self.log");
                    } catch (Exception E) {
                        continue;
                    }

                    try {

                        // A stream is swapped only when its file is missing. For example, after
                        // midnight the new date's name does not exist yet, so the file is created,
                        // the old stream is closed and a new append stream is opened. If the file
                        // exists, the current stream is kept.
                        if (!originalPath.exists()) {
                            originalPath.getParentFile().mkdirs();
                            originalPath.createNewFile();
                            if (out != null) {
                                out.close();
                                out.flush();
                                out = null;
                            }
                            out = new FileOutputStream(originalPath, true);
                        }
                    } catch (Exception E) {
                    }

                    try {

                        // Same day-change handling as above, for the "_self" file and its stream.
                        if (!originalSelfPath.exists()) {
                            originalSelfPath.getParentFile().mkdirs();
                            originalSelfPath.createNewFile();
                            if (selfLogFileOutputStream != null) {
                                selfLogFileOutputStream.close();
                                selfLogFileOutputStream.flush();
                                selfLogFileOutputStream = null;
                            }
                            selfLogFileOutputStream = new FileOutputStream(originalSelfPath, true);
                        }
                    } catch (Exception E) {
                    }


                    try {

                        // A second filter on top of grep. With pid 1234, a line containing
                        // "(1234)" passes. It is then written with the time in front and the app
                        // version after it, passed through AppConfig.wrapEncoded and turned into
                        // bytes.
                        if ((out != null) && line.contains(mPID)) {


                            out.write(AppConfig.wrapEncoded(timeFormat.format(new Date()) + line + "  App Version:" + AppHelper.getAppVersion(getApplicationContext()) + "\n").getBytes());
                            // The self file gets a subset of the lines already written to the main
                            // file.
                            if (line.contains("System.out") || line.contains("System.err")||line.contains("Amazon")) {
                                selfLogFileOutputStream.write(AppConfig.wrapEncoded(timeFormat.format(new Date()) + line + "  App Version:" + AppHelper.getAppVersion(getApplicationContext()) + "\n").getBytes());

                            }

                        }
                    } catch (Exception E) {
                    }


                }

            } catch (IOException e) {
                // An IOException from exec or readLine ends the loop; it is only logged, and the
                // finally block still cleans up.
                if (AppConfig.debugEnabled)
                    AppHelper.logDebug("IPLogServicerun()", "here your log is finish catch ");

            } catch (Resources.NotFoundException e) {
            } finally {
                // Runs however the loop ended and releases the process, the reader and both
                // streams, clearing each reference.
                if (logcatProcess != null) {
                    if (AppConfig.debugEnabled) {
                        AppHelper.logDebug("IPLogServicefinally()", "here your log is finish finally");
                    }
                    logcatProcess.destroy();
                    logcatProcess = null;


                }
                if (mReader != null) {
                    try {
                        mReader.close();
                        mReader = null;
                    } catch (IOException e) {
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                        selfLogFileOutputStream.close();
                    } catch (IOException e) {
                    }
                    out = null;
                    selfLogFileOutputStream = null;
                }
            }

        }


    }

    /**
     * Holds the dumper started by startLogging; it is replaced only after its thread has finished.
     */
    public LogDumper mLogDumper = null;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (AppConfig.debugEnabled)
            AppHelper.logDebug("IPLogServiceonCreate()", "On create of log service==========");
        mPid = android.os.Process.myPid();
        if (AppConfig.debugEnabled)
            AppHelper.logDebug("IPLogServiceonCreate()", "Mpid in oncreate is=======" + mPid);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the dumper: the cleared flag stops its loop, the logcat command is destroyed, and
        // run() then closes the reader and the files.
        if (mLogDumper != null) {
            mLogDumper.mRunning = false;
            Process process = mLogDumper.logcatProcess;
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * Uses external storage plus AppConfig.logDirectory when the storage is mounted, and otherwise
     * the internal files directory plus "Logs". Only onStartCommand uses it.
     */
    public final String getLogPath() {
        String logPath = "";
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            logPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + File.separator
                    + AppConfig.logDirectory;
        } else {
            logPath = getFilesDir().getAbsolutePath() + File.separator
                    + "Logs";
        }
        return logPath;
    }


    /**
     * Returns the directory where all the logs will be written.
     */
    public String getLogDirectory(Context context) {
        // Tries the secondary path, then the primary path; the internal "Logs" folder is used only
        // when both return null.
        String folder = null;

        folder = getSecondaryStoragePath();
        if (folder == null) {
            folder = getPrimaryStoragePath();
        }
        if (folder == null) {
            folder = context.getFilesDir().getAbsolutePath() + File.separator
                    + "Logs";
        }
        return folder;
    }

    /**
     * Reads environment variables in order and keeps only the first entry of a colon-joined list,
     * then appends AppConfig.logDirectory. For example, "/storage/sdcard1:/storage/usb" becomes
     * "/storage/sdcard1", then "/storage/sdcard0", then "/storage/sdcard0/" plus logDirectory.
     * Exceptions are swallowed, and any value reached before one is kept.
     */
    public String getSecondaryStoragePath() {
        String p = null;
        try {
            // Get all storage paths that are concatenated by :
            p = System.getenv("SECONDARY_STORAGE");

            // If above didnt work fallback to this
            if (p == null || p.length() == 0) {
                p = System.getenv("EXTERNAL_SDCARD_STORAGE");
            }

            if (p == null) {
                p = Environment.getExternalStorageDirectory().toString();
            }

            //Some devices lists only here
            if (p == null) {
                p = System.getenv("PHONE_STORAGE");
            }

            if (p == null) {
                p = System.getenv("EXTERNAL_STORAGE2");
            }
            if (p != null) {
                if (p.contains(":")) {
                    p = p.substring(0, p.indexOf(":"));
                }
                if (p.contains("sdcard1")) {
                    p = p.replace("sdcard1", "sdcard0");
                }
            }
        } catch (Exception e) {

        }
        if (p != null) {
            p = p + File.separator + AppConfig.logDirectory;
        }
        return p;
    }

    /**
     * Mirrors the secondary lookup, but renames the other way: "/storage/sdcard0" becomes
     * "/storage/sdcard1" before logDirectory is appended.
     */
    public String getPrimaryStoragePath() {
        String p = null;
        try {
            // Get all storage paths that are concatenated by :
            p = System.getenv("PRIMARY_STORAGE");

            if (p == null) {
                p = Environment.getExternalStorageDirectory().toString();
            }


            if (p != null) {
                if (p.contains(":")) {
                    p = p.substring(0, p.indexOf(":"));
                }
                if (p.contains("sdcard0")) {
                    p = p.replace("sdcard0", "sdcard1");
                }
            }
            if (p == null) {
                p = Environment.getExternalStorageDirectory().toString();
            }
        } catch (Exception e) {
        }
        if (p != null) {
            p = p + File.separator + AppConfig.logDirectory;
        }
        return p;
    }

    /**
     * A dumper that was built but not yet started reports false, as does one whose run() has
     * returned.
     */
    public boolean isDumperAlive() {
        boolean status = false;
        if (mLogDumper != null) {
            if (mLogDumper.isAlive()) {
                status = true;
            }
        }
        return status;
    }

    /**
     * Assigned in the LogDumper constructor and reassigned on every non-empty line in run(); read
     * by the dumper thread.
     */
    public File originalPath;
    public File originalSelfPath;

    /**
     * Creates the folder if needed and throws IllegalArgumentException when the path still is not
     * a directory. Adds a trailing slash, so "/sdcard/Logs" is stored as "/sdcard/Logs/".
     */
    public final void setLogFolder(String path) {
        File file = new File(path);
        if (!file.exists())
            file.mkdirs();
        if (!file.isDirectory()) {
            throw new IllegalArgumentException("The folder path is Not a logcat Directory:" + path);
        } else {
            if (!path.endsWith("/")) {
                path += "/";
            }
            LogService.logFolder = path;
            if (AppConfig.debugEnabled) {
                AppHelper.logDebug("IPLogServicesetFolderPath()", "path logcat is=====" + logFolder);
            }
        }
    }

    /**
     * setLogFolder runs even when debugging is off, so the folder is created either way. A live
     * dumper is left alone. A finished one is replaced, because a Thread cannot be started twice.
     * Any exception, including the one from setLogFolder, is swallowed, and the caller learns
     * nothing.
     */
    public void startLogging(String path) {
        if (AppConfig.debugEnabled)
            AppHelper.logDebug("IPLogServicestart()", "in start method of log service=========");

        if (AppConfig.debugEnabled)
            AppHelper.logDebug("IPLogServicestart()", "Log directory is=========" + path);
        try {
            setLogFolder(path);
            if (!AppConfig.debugEnabled) {
                return;
            }
            if (mLogDumper == null) {
                AppHelper.logDebug("IPLogServicestart()", "Log dumper is null==========");
                mLogDumper = new LogDumper(String.valueOf(mPid), logFolder);
            } else {
                AppHelper.logDebug("IPLogServicestart()", "Log dumper is not null==========");
                AppHelper.logDebug("IPLogServicestart()", "Thread is start=====" + isDumperAlive());
                if (isDumperAlive()) {
                    return;
                } else {
                    mLogDumper = null;
                    mLogDumper = new LogDumper(String.valueOf(mPid), logFolder);
                }
            }
            mLogDumper.start();
        } catch (Exception e) {

        }
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (AppConfig.debugEnabled) {
            AppHelper.logDebug("IPLogServiceonStartCommand()", "On Start commonad of log service is=======");
            String path = getLogPath();
            AppHelper.logDebug("IPLogServiceonStartCommand()", "Path of logcat in service========" + path);
            startLogging(path);
        }
        // START_STICKY asks the system to recreate the service after it is killed; onStartCommand
        // then runs again and restarts logging.
        return START_STICKY;
    }

}
