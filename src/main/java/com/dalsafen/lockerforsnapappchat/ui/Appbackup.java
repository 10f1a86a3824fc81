/*
 * Backs the manage-space screen, which shows the app's cache size and whole data size and lets the
 * user clear either. On create it measures both folders on worker threads and posts the sizes back
 * to the UI thread, disabling rows that are empty. Clearing runs in ClearDataTask behind a modal
 * progress dialog. Clearing the cache refreshes the shown size. Clearing user data comes after a
 * confirm dialog and a one-second delay; it asks the system to wipe the app, falls back to
 * deleting preferences and files itself if that call throws, then finishes the screen. Being an
 * Appbackup makes BaseActivity launch the passcode lock for a result.
 */
package com.dalsafen.lockerforsnapappchat.ui;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.dalsafen.lockerforsnapappchat.R;
import com.dalsafen.lockerforsnapappchat.UILApplication;

import app.helper.FileUtils;

import java.io.File;

public class Appbackup extends BaseActivity {

    public LinearLayout clearDataLayout, clearCacheLayout;

    public TextView clearDataText, clearCacheText;

    public ProgressDialog progressDialog;

    /**
     * These static accessors take the instance explicitly; the inner classes and listeners below
     * reach the dialog and views through them.
     */
    public static void openClearDataConfirm(Appbackup appbackup) {
        appbackup.showClearDataDialog();
    }

    public static ProgressDialog getProgressDialog(Appbackup appbackup) {
        return appbackup.progressDialog;
    }

    public static LinearLayout getClearCacheLayout(Appbackup appbackup) {
        return appbackup.clearCacheLayout;
    }

    public static TextView getClearCacheText(Appbackup appbackup) {
        return appbackup.clearCacheText;
    }

    public static LinearLayout getClearDataLayout(Appbackup appbackup) {
        return appbackup.clearDataLayout;
    }

    public static TextView getClearDataText(Appbackup appbackup) {
        return appbackup.clearDataText;
    }

    /**
     * Deletes depth first because File.delete only removes empty directories. It stops at the
     * first child that fails and returns false, leaving the remaining entries in place. For a
     * plain file it just deletes it and returns that result.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            for (String child : fileOrDirectory.list()) {
                boolean delete = deleteRecursive(new File(fileOrDirectory, child));
                if (!delete) {
                    return false;
                }
            }
        }
        return fileOrDirectory.delete();
    }

    /**
     * Measures the cache folder off the UI thread, because walking a folder can be slow, then
     * posts the result back. The clear-cache row and its clickable text are disabled when the size is 0.
     */
    public void updateCacheSize() {


        new Thread(new Runnable() {
            @Override
            public void run() {
                final long cacheSize = FileUtils.getFolderSize(getCacheDir());
                // Renders the byte count with a unit for the label, e.g. 1536 bytes shows as about
                // 1.5 kB.
                final String cacheSize_string = Formatter.formatFileSize(Appbackup.this, cacheSize);

                Log.e("cache data", "cache data " + cacheSize);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        getClearCacheLayout(Appbackup.this).setEnabled(cacheSize > 0);
                        getClearCacheText(Appbackup.this).setEnabled(cacheSize > 0);
                        getClearCacheText(Appbackup.this).setText(getString(R.string.cache_size_label) + " " + cacheSize_string);
                    }
                });

            }
        }).start();

    }


    /**
     * Walks only the top level of dir and recursively deletes every entry except one named "lib".
     * Deletion results are ignored, so one entry that cannot be removed does not stop the rest.
     * Does nothing if dir does not exist.
     */
    public void deleteAppDataExceptLib(File dir) {

        if (dir.exists()) {
            String[] children = dir.list();
            for (String rmFile : children) {
                if (!rmFile.equals("lib")) {
                    deleteRecursive(new File(dir, rmFile));
                    String str = "**************** File /data/data/APP_PACKAGE/" + rmFile + " DELETED *******************";
                }
            }
        }
    }

    /**
     * Removes the cache directory together with its contents. Exceptions are printed and
     * swallowed, and the size refresh that follows shows whatever is left.
     */
    public void clearCache() {
        try {
            deleteDirectory(getCacheDir());
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Returns false for null or for a path that is neither a directory nor a file, such as a
     * missing one. For a directory it deletes the children first, stops at the first failure, then
     * deletes the directory itself.
     */
    public boolean deleteDirectory(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursive(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }

            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Measures the parent of getFilesDir, the app's private data root, so the figure covers
     * everything under it, cache included.
     */
    public class AppDataSizeThread extends Thread {

        @Override
        public void run() {
            final File appdataDir = getFilesDir().getParentFile();
            final long dataSize = FileUtils.getFolderSize(appdataDir);
            final String dataSize_string = Formatter.formatFileSize(Appbackup.this, dataSize);

            Log.e("app data", "app data " + dataSize);
            // views may only be touched on the UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the row is toggled here; a size of 0 disables it.
                    getClearDataLayout(Appbackup.this).setEnabled(dataSize > 0);
                    getClearDataText(Appbackup.this).setText(getString(R.string.data_size_label) + " " + dataSize_string);
                }
            });
        }

    }

    /**
     * clearUserData picks the job: true wipes all app data, false clears only the cache. The File
     * argument is read only by the fallback of the true case.
     */
    public class ClearDataTask extends AsyncTask<File, Void, Void> {


        public boolean clearUserData;

        public ClearDataTask(boolean clearUserData) {
            this.clearUserData = clearUserData;
        }

        @Override
        public Void doInBackground(File... params) {


            if (clearUserData) {
                // clearApplicationUserData asks the system to wipe all of this app's data, which
                // also stops the app, so onPostExecute may not run on that path.
                try {

                    ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).clearApplicationUserData();
                } catch (Exception e) {
                    // Fallback when the system call throws. It clears both preference stores
                    // (apply writes asynchronously), deletes the data root's entries except lib,
                    // then removes the root through FileUtils.
                    UILApplication.getInstance().getPrefs().edit().clear().apply();
                    UILApplication.getInstance().getDefaultPrefs().edit().clear().apply();
                    deleteAppDataExceptLib(params[0]);
                    FileUtils.deleteFile(params[0]);
                    e.printStackTrace();
                }
            } else {
                clearCache();
            }
            return null;
        }


        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Guarded so a dialog that is already closed is not dismissed again.
            if (getProgressDialog(Appbackup.this).isShowing()) {
                getProgressDialog(Appbackup.this).dismiss();
            }
            if (clearUserData) {
                // After a full wipe the screen closes with a fade. After a cache clear it stays
                // and re-measures, so the label and enabled state match what is left.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            } else {
                updateCacheSize();
            }
        }


        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Callers set the dialog message before execute, so it is already correct when shown
            // here.
            if (!getProgressDialog(Appbackup.this).isShowing()) {
                getProgressDialog(Appbackup.this).show();
            }
        }

    }

    public final void showClearDataDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.del_confirm_title));
        builder.setMessage(getResources().getString(R.string.del_confirm_msg));
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The Handler is created on the UI thread, so the delayed runnable also runs there
                // and may touch the dialog. The task starts about one second after OK.
                Handler mHandler = new Handler();

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("click", " cardview_clear_data clicked");
                        getProgressDialog(Appbackup.this).setMessage("Clearing data...");
                        // Passes the data root, the parent of getFilesDir, which the fallback
                        // delete path works on.
                        new ClearDataTask(true).execute(getFilesDir().getParentFile());
                    }
                }, 1000);
            }
        });
        // The negative button needs no action, because the dialog closes itself on any button.
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_space);

        // Any exception during setup, such as a missing action bar, is printed and skips every
        // later step, including the size threads and click listeners.
        try {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);

            actionBar.setTitle(getResources().getString(R.string.app_name));


            progressDialog = new ProgressDialog(this);
            // Neither back nor an outside touch can close it, so it stays up until onPostExecute
            // dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

            clearDataLayout = (LinearLayout) findViewById(R.id.ll_clear_data);
            clearCacheLayout = (LinearLayout) findViewById(R.id.ll_clear_cache);

            clearDataText = (TextView) findViewById(R.id.clear_data);
            clearCacheText = (TextView) findViewById(R.id.clear_cache);

            // Both sizes are measured at the same time on separate threads, and each label fills
            // in when its thread finishes.
            new AppDataSizeThread().start();
            updateCacheSize();

            clearDataLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("click", " cardview_clear_data clicked");
                    openClearDataConfirm(Appbackup.this);
                }
            });

            // The listener is on the text, not the row, so the cache-size update disabling this
            // text at 0 bytes is what blocks clearing an empty cache.
            clearCacheText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("click", " clear_cache clicked");
                    getProgressDialog(Appbackup.this).setMessage("Clearing cache...");
                    new ClearDataTask(false).execute(getCacheDir());
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // HOME sends the whole task to the back instead of the default key handling.
        if (keyCode == KeyEvent.KEYCODE_HOME) {

            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // The up arrow closes this screen rather than navigating to a parent.
                finish();

                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered with the application after super.onResume, which may already have launched
        // the passcode screen.
        UILApplication.getInstance().setActivity(this);
    }
}
