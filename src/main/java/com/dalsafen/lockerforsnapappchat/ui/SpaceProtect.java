/*
 * A PIN lock screen built on AppLockActivity. A correct PIN opens Appbackup with a fade and closes
 * this screen, and a wrong one triggers nothing here. Back either stores the lock time and sends
 * the whole task to the background, or just finishes, depending on the launching intent's "flag"
 * extra. Every pause finishes the screen, so it has to be launched again to reappear.
 */
package com.dalsafen.lockerforsnapappchat.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.KeyEvent;

import com.lib.managers.AppLockActivity;
import com.dalsafen.lockerforsnapappchat.R;
import com.dalsafen.lockerforsnapappchat.UILApplication;

import dialog.ConfirmDialog;
import dialog.DialogStyle;
import app.helper.AppHelper;
import app.helper.AppPrefs;

public class SpaceProtect extends AppLockActivity
{
    public boolean dialogShown = false;

    public SpaceProtect()
    {
    }

    public void onPinFailure(int attempts)
    {
    }

    public void onPinSuccess(int attempts)
    {
        // Appbackup is started before finish() so the fade runs from this screen into the next
        // one.
        startActivity(new Intent(this, Appbackup.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    public void showForgotDialog()
    {
        Resources resources = getResources();
        // The dialog is not cancelable and ignores touches outside it, so only its two buttons
        // close it.
        ConfirmDialog.RecoveryDialogBuilder builder = new ConfirmDialog.RecoveryDialogBuilder(this, resources.getString(R.string.activity_dialog_title), resources.getString(R.string.activity_dialog_accept));
        builder.setMessage(resources.getString(R.string.activity_dialog_content));
        builder.setNegativeText(resources.getString(R.string.activity_dialog_decline));
        builder.setCancelable(false);
        builder.setTypeface(Typeface.SANS_SERIF);
        builder.setPositiveColor(resources.getColor(R.color.light_blue_500));
        builder.setNegativeColor(resources.getColor(R.color.light_blue_500));
        builder.setShowIcon(false);
        builder.setTitleAlignment(DialogStyle.TextAlignment.CENTER);
        builder.setMessageAlignment(DialogStyle.TextAlignment.CENTER);
        builder.setAnimationEnabled(false);
        ConfirmDialog confirmdialog = builder.build();
        confirmdialog.setCanceledOnTouchOutside(false);
        // A transparent window background means only the dialog's own layout is visible.
        confirmdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        confirmdialog.setListener(new ConfirmDialog.RecoveryDialogListener() {

            public void onPositive()
            {
                // Accepting opens a feedback email with this activity as the context; declining
                // just closes the dialog.
                AppHelper.sendFeedbackEmail(SpaceProtect.this);
            }

            public void onNegative()
            {
            }
        });
        confirmdialog.show();
    }

    public int getContentView()
    {
        return super.getContentView();
    }

    public void onBackPressed()
    {
        Log.e("onback", (new StringBuilder()).append("onback ").append(getIntent().getBooleanExtra("flag", false)).toString());
        // A missing extra reads as false, so a plain launch takes the first branch. There the lock
        // time is stamped and the task is hidden rather than finished. With the flag set, finish()
        // returns to whatever launched this screen.
        if(!getIntent().getBooleanExtra("flag", false))
        {
            AppPrefs.setLockTime(System.currentTimeMillis());
            moveTaskToBack(true);
        } else
        {
            finish();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The Home key moves the task back and consumes the event. Every other key goes to the
        // default handling.
        if(keyCode == KeyEvent.KEYCODE_HOME)
        {
            moveTaskToBack(true);
            return true;
        } else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void onPause()
    {
        super.onPause();
        // Finishing on every pause means Home, a call or any other way of leaving closes the lock
        // screen instead of leaving it behind.
        finish();
    }

    public void onResume()
    {
        super.onResume();
        // Each resume registers this screen as the current activity with the application
        // singleton.
        UILApplication.getInstance().setActivity(this);
    }
}
