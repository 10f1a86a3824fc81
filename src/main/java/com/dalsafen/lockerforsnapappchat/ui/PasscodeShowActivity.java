/*
 * Handles the result of a PIN entry by overriding the callbacks of AppLockActivity: onPinSuccess,
 * onPinFailure and showForgotDialog. The boolean "flag" intent extra picks the mode. When it is
 * false, which is also the default, this is the lock screen itself: a success may first ask for a
 * recovery e-mail, and Back sends the whole task to the background. When it is true, a success
 * only marks the password as set, and Back simply finishes. The recovery-email dialog is kept in a
 * field so a second request while it is visible does nothing. Both of its buttons leave through
 * startActivityAndFinish.
 */
package com.dalsafen.lockerforsnapappchat.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;

import com.lib.managers.AppLockActivity;
import com.dalsafen.lockerforsnapappchat.R;
import com.dalsafen.lockerforsnapappchat.UILApplication;

import app.helper.AppHelper;
import app.helper.AppPrefs;

import dialog.ConfirmDialog;
import dialog.DialogStyle;

public class PasscodeShowActivity extends AppLockActivity {
    /**
     * The last recovery-email dialog built; null until showRecoveryEmailDialog first runs, and
     * checked there so a visible dialog is not stacked with a new one.
     */
    public ConfirmDialog recoveryDialog;

    @Override
    public void onResume() {
        // Registers this activity with the application object before super.onResume(), the
        // opposite order from PasswordActivity.
        UILApplication.getInstance().setActivity(this);
        super.onResume();
    }

    @Override
    public void onPinSuccess(int attempts) {
        // A missing extra reads as false, so a plain launch runs in lock-screen mode.
        boolean flag = getIntent().getBooleanExtra("flag", false);
        // The lock time is refreshed on every success, whichever branch follows.
        AppPrefs.setLockTime(System.currentTimeMillis());
        if (!flag) {
            if (!AppPrefs.isPasswordSet()) {
                AppPrefs.setPasswordSet();
            }
            // Finishes only when the user has already skipped the recovery e-mail or has one
            // stored. For example, with skipped false and no stored address, the dialog is shown
            // and this activity stays open beneath it.
            if (AppPrefs.isRecoveryEmailSkipped() || !AppPrefs.getRecoveryEmail().isEmpty()) {
                finish();
            } else {
                showRecoveryEmailDialog();
                return;
            }
        } else {
            // In this mode the activity is left open; only the password-set marker is written.
            if (!AppPrefs.isPasswordSet()) {
                AppPrefs.setPasswordSet();
            }
        }
    }

    @Override
    public void showForgotDialog() {
        // Builds a new non-cancellable dialog on each call; only the positive button acts, handing
        // off to AppHelper.sendFeedbackEmail, while the negative listener does nothing.
        Resources res = this.getResources();
        ConfirmDialog.RecoveryDialogBuilder builder =
                new ConfirmDialog.RecoveryDialogBuilder(this, res.getString(R.string.activity_dialog_title), res.getString(R.string.activity_dialog_accept));
        builder.setMessage(res.getString(R.string.activity_dialog_content));
        builder.setNegativeText(res.getString(R.string.activity_dialog_decline));
        builder.setCancelable(false);
        builder.setTypeface(Typeface.SANS_SERIF);
        builder.setPositiveColor(res.getColor(R.color.light_blue_500));
        builder.setNegativeColor(res.getColor(R.color.light_blue_500));
        builder.setShowCloseButton(false);
        builder.setTitleAlignment(DialogStyle.TextAlignment.CENTER);
        builder.setButtonAlignment(DialogStyle.TextAlignment.CENTER);
        builder.setShowIcon(false);
        ConfirmDialog emailDialog = builder.build();
        emailDialog.setCanceledOnTouchOutside(false);
        // Replaces the window background with a transparent one so that only the dialog's own
        // content is drawn.
        emailDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        emailDialog.setListener(new ConfirmDialog.RecoveryDialogListener() {
            @Override
            public void onPositive() {
                AppHelper.sendFeedbackEmail(PasscodeShowActivity.this);
            }

            @Override
            public void onNegative(

            ) {
            }
        });
        emailDialog.show();
    }

    /**
     * Fades into the next screen and finishes, so this lock screen does not stay in the back
     * stack; overridePendingTransition has to follow startActivity to apply to that transition.
     */
    public final void startActivityAndFinish(final Intent intent) {
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    public final void showRecoveryEmailDialog() {
        // Returns early while the previous dialog is still visible, so repeated successes do not
        // pile up dialogs.
        if ((recoveryDialog != null) && recoveryDialog.isShowing()) {
            return;
        }
        Resources res = this.getResources();
        ConfirmDialog.RecoveryDialogBuilder builder =
                new ConfirmDialog.RecoveryDialogBuilder(this, res.getString(R.string.passocoderecoveryemail), res.getString(R.string.setup));
        builder.setMessage(res.getString(R.string.recoveryemailmsg));
        builder.setNegativeText(res.getString(R.string.skip));
        builder.setCancelable(false);
        builder.setTypeface(Typeface.SANS_SERIF);
        builder.setPositiveColor(res.getColor(R.color.light_blue_500));
        builder.setNegativeColor(res.getColor(R.color.light_blue_500));
        builder.setShowCloseButton(false);
        builder.setTitleAlignment(DialogStyle.TextAlignment.CENTER);
        builder.setButtonAlignment(DialogStyle.TextAlignment.CENTER);
        builder.setShowIcon(false);
        recoveryDialog = builder.build();
        recoveryDialog.setCancelable(false);
        recoveryDialog.setCanceledOnTouchOutside(false);
        recoveryDialog.setCanceledOnTouchOutside(false);
        recoveryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Both buttons set the skipped flag, so onPinSuccess will not ask again. Setup goes to
        // PasswordActivity; skip also refreshes the lock time and dismisses the dialog before
        // opening HomeActivity.
        recoveryDialog.setListener(new ConfirmDialog.RecoveryDialogListener() {
            @Override
            public void onPositive() {
                AppPrefs.setRecoveryEmailSkipped(true);
                launchActivity(PasscodeShowActivity.this, new Intent(PasscodeShowActivity.this, PasswordActivity.class));
            }

            @Override
            public void onNegative() {
                AppPrefs.setRecoveryEmailSkipped(true);
                AppPrefs.setLockTime(System.currentTimeMillis());
                recoveryDialog.dismiss();
                launchActivity(PasscodeShowActivity.this, new Intent(PasscodeShowActivity.this, HomeActivity.class));
            }
        });
        recoveryDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Without the flag the lock screen cannot be backed out of: it stamps the lock time and
        // moves the task to the background instead.
        boolean flag = getIntent().getBooleanExtra("flag", false);
        if (!flag) {
            AppPrefs.setLockTime(System.currentTimeMillis());
            moveTaskToBack(true);
        } else {
            finish();
        }
    }

    /**
     * A wrong PIN triggers nothing in this class.
     */
    @Override
    public void onPinFailure(int attempts) {
    }

    @Override
    public int getContentView() {
        return super.getContentView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // If HOME reaches this method, it is consumed by backgrounding the task; every other key
        // falls through to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                moveTaskToBack(true);
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Static entry used by the dialog listeners to reach startActivityAndFinish on the given
     * instance.
     */
    public static void launchActivity(PasscodeShowActivity passcodeShowActivity, Intent intent) {
        passcodeShowActivity.startActivityAndFinish(intent);

    }
}
