/*
 * Base for screens that must ask for the passcode again after being left. onPause and
 * onBackPressed stamp the current time into shared prefs, and onResume opens the passcode screen
 * if more than 500 ms have passed since then. An Appbackup launches it for a result and finishes
 * when it returns OK; other screens start it plainly.
 */
package com.dalsafen.lockerforsnapappchat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import app.helper.AppPrefs;

public abstract class BaseActivity extends AppCompatActivity {
	/**
	 * Request code for passcode lock screen
	 */
	public final int passcodeRequestCode = 201;

	/**
	 * Launches the PasscodeLockActivityWithBiomatric
	 */
	public final void launchPasscodeLock() {

		// Only Appbackup, or a subclass of it, gets the result-based launch and an isClearStorage
		// extra of true.
		final boolean isClearStorage = (this instanceof Appbackup);

		if (isClearStorage) {//launching for result
			startActivityForResult(new Intent(this, PasscodeLockActivityWithBiomatric.class).putExtra("isClearStorage", isClearStorage).setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS),
					passcodeRequestCode);
		} else {//normal launch
			startActivity(new Intent(BaseActivity.this, PasscodeLockActivityWithBiomatric.class).putExtra("isClearStorage", isClearStorage).setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
		}
		this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == passcodeRequestCode && resultCode == RESULT_OK) {
			this.finish();//finish the activity once the passcode screen returns OK
		}
	}

	@Override
	public void onBackPressed() {
		// Records the time but does not call super, so the back key does not close the screen
		// here.
		AppPrefs.setLockTime(System.currentTimeMillis());

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_HOME) {

			moveTaskToBack(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		AppPrefs.setLockTime(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();
		String preference;
		// Example: paused at time T and resumed at T+300 ms gives T+500 < T+300, false, so no
		// lock; resumed at T+2000 ms, it locks. Opening the passcode screen pauses this one, which
		// stamps a new time.
		if (AppPrefs.getLockTime() + 500 < System.currentTimeMillis()) {
			launchPasscodeLock();
			preference = "preference true";
		} else {
			preference = "preference false";
		}

		Log.e(preference, "preference");
	}


}
