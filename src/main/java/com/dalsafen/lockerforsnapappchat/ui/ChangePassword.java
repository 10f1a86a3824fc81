/*
 * PIN entry screen built on AppLockActivity. Each successful entry stamps the shared lock time,
 * the same value BaseActivity screens check on resume, and marks the password as set; failures are
 * ignored. Forgot opens a centered recovery dialog that back and outside taps cannot close, and
 * its confirm button starts a feedback e-mail. HOME sends the task to the back, as in
 * BaseActivity, which this class does not extend.
 */
package com.dalsafen.lockerforsnapappchat.ui;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;

import com.lib.managers.AppLockActivity;
import com.dalsafen.lockerforsnapappchat.R;

import app.helper.AppHelper;
import app.helper.AppPrefs;

import dialog.ConfirmDialog;
import dialog.DialogStyle;

public class ChangePassword extends AppLockActivity {
    public boolean dialogShown = false;

    @Override
    public void onPinSuccess(int attempts) {
        // Stamping the lock time here means a BaseActivity screen resuming within 500 ms of this
        // will not ask again.
        AppPrefs.setLockTime(System.currentTimeMillis());
        // Runs for every successful entry whatever the attempt count, so any success marks the
        // password as set.
        AppPrefs.setPasswordSet();
    }

    /**
     * Failures get no handling here, and the attempt count is unused.
     */
    @Override
    public void onPinFailure(final int attempts) {

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shows a confirmation dialog that opens a feedback e-mail on confirm
     */
    @Override
    public void showForgotDialog() {
        final Resources resources = getResources();

        ConfirmDialog.RecoveryDialogBuilder builder = new ConfirmDialog.RecoveryDialogBuilder(
                this,
                resources.getString(R.string.activity_dialog_title),
                resources.getString(R.string.activity_dialog_accept)
        );
        builder.setMessage(resources.getString(R.string.activity_dialog_content));
        builder.setNegativeText(resources.getString(R.string.activity_dialog_decline));
        // Together with setCanceledOnTouchOutside(false) below, only the dialog's two buttons can
        // close it.
        builder.setCancelable(false);
        builder.setTypeface(Typeface.SANS_SERIF);

        builder.setPositiveColor(resources.getColor(R.color.light_blue_500));
        builder.setNegativeColor(resources.getColor(R.color.light_blue_500));
        builder.setShowDivider(false);
        builder.setTitleAlignment(DialogStyle.TextAlignment.CENTER);
        builder.setMessageAlignment(DialogStyle.TextAlignment.CENTER);
        builder.setShowIcon(false);
        ConfirmDialog dialog = builder.build();
        dialog.setCanceledOnTouchOutside(false);
        // A transparent window background leaves only the dialog's own drawn layout visible,
        // without the default window frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setListener(new ConfirmDialog.RecoveryDialogListener() {
            // Declining only closes the dialog.
            @Override
            public void onNegative() {

            }

            @Override
            public void onPositive() {
                AppHelper.sendFeedbackEmail(ChangePassword.this);

            }
        });
        dialog.show();

    }

    @Override
    public int getContentView() {
        return super.getContentView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same HOME handling as BaseActivity, repeated here because this class extends
        // AppLockActivity instead.
        if (keyCode == KeyEvent.KEYCODE_HOME) {

            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
