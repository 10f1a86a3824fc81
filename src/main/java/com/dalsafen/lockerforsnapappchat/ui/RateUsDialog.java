/*
 * Dialog-styled activity that asks the user to rate the app; each of its three buttons finishes
 * it. "Rate now" and "already rated" both set the rate interval in AppPrefs to -1. "Rate now" also
 * opens the app's store page, falling back to a web page when nothing handles the market scheme.
 * Back is ignored, and any stop records the lock time and finishes the activity.
 */
package com.dalsafen.lockerforsnapappchat.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.dalsafen.lockerforsnapappchat.R;
import com.dalsafen.lockerforsnapappchat.UILApplication;

import app.helper.AppPrefs;

public class RateUsDialog extends AppCompatActivity {

    /**
     * Back is swallowed, so the dialog closes only through its buttons or by being stopped.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Let touches outside the dialog window reach the windows behind it
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        // Touches outside the window are then reported to this activity as ACTION_OUTSIDE, which
        // onTouchEvent handles.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        setContentView(R.layout.rate_app);
        Button remindlator, alreadygive, ratenow;
        ratenow = (Button) findViewById(R.id.btn_rate_us);
        alreadygive = (Button) findViewById(R.id.btn_alreadygive);
        remindlator = (Button) findViewById(R.id.btn_remind_later);
        // Set after setContentView so the window spans the full width and takes its height from
        // the content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        ratenow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppPrefs.setRateAppIntervalMs(-1);
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                // NEW_DOCUMENT with MULTIPLE_TASK opens the store in a task of its own, and
                // NO_HISTORY drops it once the user leaves it.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                    finish();
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                    finish();
                }
            }
        });
        alreadygive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppPrefs.setRateAppIntervalMs(-1);
                // Lock time is set 200 ms past the current time before closing.
                AppPrefs.setLockTime(System.currentTimeMillis() + 200);
                finish();
            }
        });
        remindlator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves the rate interval untouched, so only the lock time changes.
                AppPrefs.setLockTime(System.currentTimeMillis() + 200);
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        UILApplication.getInstance().setActivity(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs on any stop, including the store opening on top or the user leaving, so the dialog
        // is closed rather than kept in the background.
        AppPrefs.setLockTime(System.currentTimeMillis());
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside touches return false and are not consumed here.
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {

            return false;
        }

        return super.onTouchEvent(event);
    }

}
