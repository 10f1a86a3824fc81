/*
 * Shows the app's data and cache sizes and lets the user clear either one. Two background threads
 * measure the folders with FileUtils.getFolderSize and post the formatted sizes to the views on
 * the UI thread. Clearing runs ClearDataTask, which shows the progress dialog, deletes on a
 * background thread, then dismisses the dialog and finishes the activity. The data target is the
 * parent of the files directory, and clearing it also empties both preference stores.
 */
package com.dalsafen.lockerforsnapappchat.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.dalsafen.lockerforsnapappchat.R;
import com.dalsafen.lockerforsnapappchat.UILApplication;

import app.helper.FileUtils;

import java.io.File;

public class ManageSpaceActivity extends AppCompatActivity {
  public LinearLayout clearCacheLayout, clearDataLayout;
  public TextView clearDataText, clearCacheText;
  public ProgressDialog progressDialog;

  /**
   * Deletes depth-first. It stops at the first child that fails to delete and returns false,
   * leaving that child's remaining siblings and the directory itself in place. A plain file is
   * deleted directly.
   */
  public static boolean deleteRecursively(File dir) {
    if (dir == null || !dir.isDirectory()) {
      return dir.delete();
    }

    for (String n : dir.list())
      if (!deleteRecursively(new File(dir, n)))
        return false;

    return dir.delete();
  }

  /**
   * Deletes everything inside the given directory except the lib folder
   */
  public void clearDirectory(File dir) {
    // Does nothing for a missing directory. Every entry except "lib" is deleted, and failures are
    // ignored.
    if (dir.exists()) {
      String[] children = dir.list();
      for (String s : children) {
        if (!s.equals("lib")) {
          File newFile = new File(dir, s);
          deleteRecursively(newFile);

          String message = "**************** File /data/data/APP_PACKAGE/" + s + " DELETED *******************";
        }
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_manage_space);
    try {
      // Any exception in this block skips the rest of the setup, so later views get no listeners.
      ActionBar actionBar = getSupportActionBar();
      actionBar.setDisplayHomeAsUpEnabled(true);

      actionBar.setTitle(getResources().getString(R.string.app_name));
      progressDialog = new ProgressDialog(this);
      progressDialog.setCancelable(false);
      progressDialog.setCanceledOnTouchOutside(false);

      clearDataLayout = (LinearLayout) findViewById(R.id.ll_clear_data);
      clearCacheLayout = (LinearLayout) findViewById(R.id.ll_clear_cache);

      clearDataText = (TextView) findViewById(R.id.clear_data);
      clearCacheText = (TextView) findViewById(R.id.clear_cache);

      // Started after findViewById, because their UI callbacks read these fields.
      new DataSizeThread().start();
      new CacheSizeThread().start();

      clearDataLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Log.e("click", " cardview_clear_data clicked");
          getProgressDialog(ManageSpaceActivity.this).setMessage("Clearing data...");
          new ClearDataTask()
              .execute(getFilesDir().getParentFile());
        }
      });
      // The cache listener sits on the text, while the data listener sits on the whole row.
      clearCacheText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Log.e("click", " clear_cache clicked");
          // Only the message is set here; onPreExecute shows the dialog.
          getProgressDialog(ManageSpaceActivity.this).setMessage("Clearing cache...");
          new ClearDataTask()
              .execute(getCacheDir());
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The Home key sends the task to the back instead of finishing the activity.
    if (keyCode == KeyEvent.KEYCODE_HOME) {
      moveTaskToBack(true);
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = true;
    switch (item.getItemId()) {
      // The Up arrow finishes the activity; any other item goes to the superclass.
      case android.R.id.home:
        finish();
        break;
      default:
        handled = super.onOptionsItemSelected(item);
    }

    return handled;
  }

  /**
   * Calculates cache size of the app
   */
  public class CacheSizeThread extends Thread {

    @Override
    public void run() {
      // Measured off the UI thread, because walking the folder can take time.
      long cacheSize = FileUtils.getFolderSize(getCacheDir());
      String cache = Formatter.formatFileSize(ManageSpaceActivity.this, cacheSize);
      Log.e("cache data", "cache data " + cacheSize);
      // The row and its clickable text are disabled when the measured size is 0. Views are set on the UI thread.
      runOnUiThread(() -> {
        getCacheLayout(ManageSpaceActivity.this).setEnabled(cacheSize > 0);
        getCacheText(ManageSpaceActivity.this).setEnabled(cacheSize > 0);
        getCacheText(ManageSpaceActivity.this).setText(getString(R.string.cache_size_label) + " " + cache);
      });
    }
  }

  /**
   * Calculate app data
   */
  public class DataSizeThread extends Thread {

    @Override
    public void run() {
      long dataSize = FileUtils.getFolderSize(getFilesDir().getParentFile());
      String data = Formatter.formatFileSize(ManageSpaceActivity.this, dataSize);
      Log.e("app data", "app data " + dataSize);
      runOnUiThread(() -> {
        // Only the row is disabled on a zero size, and the row carries the data click listener.
        getDataLayout(ManageSpaceActivity.this).setEnabled(dataSize > 0);
        getDataText(ManageSpaceActivity.this).setText(getString(R.string.data_size_label) + " " + data);
      });
    }
  }

  /**
   * Static accessors used by the inner thread and task classes.
   */
  public static ProgressDialog getProgressDialog(ManageSpaceActivity manageSpaceActivity) {
    return manageSpaceActivity.progressDialog;
  }

  public static LinearLayout getCacheLayout(ManageSpaceActivity manageSpaceActivity) {
    return manageSpaceActivity.clearCacheLayout;
  }

  public static TextView getCacheText(ManageSpaceActivity manageSpaceActivity) {
    return manageSpaceActivity.clearCacheText;
  }

  public static LinearLayout getDataLayout(ManageSpaceActivity manageSpaceActivity) {
    return manageSpaceActivity.clearDataLayout;
  }

  public static TextView getDataText(ManageSpaceActivity manageSpaceActivity) {
    return manageSpaceActivity.clearDataText;
  }

  /**
   * Deletes the given directory; for the data directory it also clears the shared preferences
   */
  public class ClearDataTask extends AsyncTask<File, Void, Void> {

    /**
     * Both preference stores are cleared for the data target only, not for the cache. clearDirectory
     * spares "lib", then FileUtils.deleteFile runs on the same directory.
     */
    @Override
    public Void doInBackground(File... params) {
      // Compares File paths, so only the exact getCacheDir() path counts as the cache target.
      if (!params[0].equals(getCacheDir())) {
        UILApplication.getInstance().getPrefs().edit().clear().apply();
        UILApplication.getInstance().getDefaultPrefs().edit().clear().apply();
      }
      clearDirectory(params[0]);
      FileUtils.deleteFile(params[0]);

      return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
      super.onPostExecute(aVoid);
      // Dismisses the dialog only if it is showing, then finishes the activity whether the
      // deletion succeeded or not.
      if (getProgressDialog(ManageSpaceActivity.this).isShowing())
        getProgressDialog(ManageSpaceActivity.this).dismiss();
      overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
      finish();
    }

    @Override
    public void onPreExecute() {
      super.onPreExecute();
      // Shows the dialog before the background deletion starts.
      if (!getProgressDialog(ManageSpaceActivity.this).isShowing())
        getProgressDialog(ManageSpaceActivity.this).show();
    }
  }
}
