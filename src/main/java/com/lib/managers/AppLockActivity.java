/*
 * Drives a four-digit passcode screen. KeyboardView reports each key, the digits so far are
 * mirrored in the PinCodeRoundView dots, and when four are entered checkPinCode acts on the
 * current step against the lock held by LockManager. On the unlock step a FingerprintHelper also
 * listens while the activity is resumed, and a match counts as a correct entry. attempts counts
 * tries since the last success, is passed to the subclass hooks, and after three failed unlocks
 * can reveal the forgot link.
 */
package com.lib.managers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalsafen.lockerforsnapappchat.R;
import com.lib.views.KeyboardView;
import com.lib.views.PinCodeRoundView;

import enums.KeyboardButton;
import interfaces.KeyboardListener;
import lock.LockManager;

/**
 * Activity twin of {@link AppLockActivityOverLay}: the same passcode screen and step machine in an
 * Activity. The int extra "type" picks the first step (0 create, 1 disable, 2 change, 4 unlock,
 * the default); create goes on to 3 confirm. Subclasses react in onPinSuccess / onPinFailure /
 * showForgotDialog; the activity never finishes itself.
 */
public abstract class AppLockActivity extends AppCompatActivity implements KeyboardListener, View.OnClickListener, FingerprintHelper.LockListener {
    private static final String TAG = AppLockActivity.class.getSimpleName();
    private static final int PIN_LENGTH = 4;

    private LockManager lockManager;
    /**
     * Digits entered so far, never longer than PIN_LENGTH.
     */
    private String pinCode = "";
    /**
     * First entry of the create step, held so step 3 can compare the second entry with it.
     */
    private String oldPinCode = "";
    // Steps: 0 create, 1 disable, 2 change, 3 enable confirm, 4 unlock
    private int pinCodeStep = 4;
    /**
     * Number of the current try, starting at 1; reset to 1 on success and whenever the forgot
     * dialog is opened.
     */
    private int attempts = 1;

    private TextView stepTextView;
    private TextView forgotTextView;
    private PinCodeRoundView pinCodeRoundView;
    private KeyboardView keyboardView;
    private ImageView menuIcon;
    private ImageView fingerprintImageView;
    private TextView fingerprintTextView;
    private FingerprintManager fingerprintManager;
    private FingerprintHelper fingerprintHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        // A missing extra gives 4, the unlock step.
        pinCodeStep = getIntent().getIntExtra("type", 4);

        lockManager = LockManager.getInstance();
        // Registers a lock bound to this activity's class when none exists yet; checkPinCode and
        // updateFingerprint call methods on getLock() without a null check.
        if (lockManager.getLock() == null) {
            lockManager.enableLock(this, getClass());
        }

        stepTextView = (TextView) findViewById(R.id.pin_code_step_textview);
        pinCodeRoundView = (PinCodeRoundView) findViewById(R.id.pin_code_round_view);
        // One dot per digit, so refresh(pinCode.length()) fills a dot for each entered digit.
        pinCodeRoundView.setPinLength(PIN_LENGTH);
        forgotTextView = (TextView) findViewById(R.id.pin_code_forgot_textview);
        forgotTextView.setOnClickListener(this);
        forgotTextView.setText(getString(R.string.pin_code_forgot_text));
        keyboardView = (KeyboardView) findViewById(R.id.pin_code_keyboard_view);
        keyboardView.setKeyboardButtonClickedListener(this);
        menuIcon = (ImageView) findViewById(R.id.three_dot_icon);
        // The overflow icon is made visible only on the unlock step; its one action does what the
        // forgot link does: reset attempts, hide the link and open the forgot dialog.
        if (pinCodeStep == 4) {
            menuIcon.setVisibility(View.VISIBLE);
        }
        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(AppLockActivity.this, menuIcon);
                popup.getMenuInflater().inflate(R.menu.forgot_pass_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        attempts = 1;
                        forgotTextView.setVisibility(View.GONE);
                        showForgotDialog();
                        return true;
                    }
                });
                popup.show();
            }
        });

        fingerprintImageView = (ImageView) findViewById(R.id.pin_code_fingerprint_imageview);
        fingerprintImageView.setImageResource(R.drawable.fingerprint);
        fingerprintTextView = (TextView) findViewById(R.id.pin_code_fingerprint_textview);
        // Only the unlock step gets a fingerprint manager; on the other steps it stays null, which
        // makes updateFingerprint return at once.
        if (pinCodeStep == 4) {
            fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
            fingerprintHelper = new FingerprintHelper.Builder(fingerprintManager).build(fingerprintImageView, fingerprintTextView, this);
        } else {
            fingerprintImageView.setVisibility(View.GONE);
            fingerprintTextView.setVisibility(View.GONE);
        }

        updateStepText();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listening starts on each resume and stops on each pause, so the sensor is only in use
        // while the screen is in front.
        updateFingerprint(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        updateFingerprint(View.GONE);
    }

    public int getContentView() {
        return R.layout.activity_pin_code;
    }

    public abstract void onPinSuccess(int attempts);

    public abstract void onPinFailure(int attempts);

    public abstract void showForgotDialog();

    private void setPinCode(String pinCodeString) {
        pinCode = pinCodeString;
        pinCodeRoundView.refresh(pinCode.length());
    }

    @SuppressLint("StringFormatInvalid")
    private String getStepText(int pinCodeStep) {
        switch (pinCodeStep) {
            case 0:
                return getString(R.string.pin_code_step_create, PIN_LENGTH);
            case 1:
                return getString(R.string.pin_code_step_disable, PIN_LENGTH);
            case 2:
                return getString(R.string.pin_code_step_change, PIN_LENGTH);
            case 3:
                return getString(R.string.pin_code_step_enable_confirm, PIN_LENGTH);
            default:
                return getString(R.string.pin_code_step_unlock, PIN_LENGTH);
        }
    }

    private void updateStepText() {
        stepTextView.setText(getStepText(pinCodeStep));
    }

    private void updateFingerprint(int visibility) {
        if (fingerprintManager == null) {
            return;
        }
        try {
            // All four checks must pass; otherwise the views are hidden and stopListening runs,
            // which does nothing when no session is open.
            if (visibility == View.VISIBLE && fingerprintManager.isHardwareDetected()
                    && fingerprintHelper.isAvailable() && lockManager.getLock().isFingerprintEnabled()) {
                fingerprintImageView.setVisibility(View.VISIBLE);
                fingerprintTextView.setVisibility(View.VISIBLE);
                fingerprintHelper.startListening();
            } else {
                fingerprintImageView.setVisibility(View.GONE);
                fingerprintTextView.setVisibility(View.GONE);
                fingerprintHelper.stopListening();
            }
        } catch (SecurityException e) {
            // A SecurityException from the fingerprint calls hides the fingerprint views and
            // leaves only the keypad.
            Log.e(TAG, e.toString());
            fingerprintImageView.setVisibility(View.GONE);
            fingerprintTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Called only once pinCode holds PIN_LENGTH digits.
     */
    private void checkPinCode() {
        switch (pinCodeStep) {
            // First create entry: kept in oldPinCode, cleared and followed by the confirm step,
            // with no callback, so 1234 then waits for 1234 again.
            case 0:
                oldPinCode = pinCode;
                setPinCode("");
                pinCodeStep = 3;
                updateStepText();
                break;

            case 1:
                // Disabling needs the current passcode, then clears it.
                if (lockManager.getLock().checkPasscode(pinCode)) {
                    lockManager.getLock().setPasscode(null);
                    onPinCodeSuccess();
                } else {
                    onPinCodeError();
                }
                break;

            // Once the old passcode matches, the screen moves to the create step and the subclass
            // is told of success, while the new passcode is still to be entered.
            case 2:
                if (lockManager.getLock().checkPasscode(pinCode)) {
                    pinCodeStep = 0;
                    updateStepText();
                    setPinCode("");
                    onPinCodeSuccess();
                } else {
                    onPinCodeError();
                }
                break;

            case 3:
                // A mismatched confirmation throws away the first entry and starts the create step
                // again.
                if (pinCode.equals(oldPinCode)) {
                    lockManager.getLock().setPasscode(pinCode);
                    onPinCodeSuccess();
                } else {
                    oldPinCode = "";
                    setPinCode("");
                    pinCodeStep = 0;
                    updateStepText();
                    onPinCodeError();
                }
                break;

            case 4:
                if (lockManager.getLock().checkPasscode(pinCode)) {
                    onPinCodeSuccess();
                } else {
                    onPinCodeError();
                }
                break;
        }
    }

    /**
     * The hook gets the count of the try that succeeded: two wrong entries then a right one give
     * onPinFailure(1), onPinFailure(2), onPinSuccess(3).
     */
    private void onPinCodeSuccess() {
        onPinSuccess(attempts);
        attempts = 1;
    }

    private void onPinCodeError() {
        // Passes the current count, then increments it; the third failure passes 3 and leaves
        // attempts at 4, so the check below is true from then on.
        onPinFailure(attempts++);
        if (attempts > 3 && pinCodeStep == 4) {
            // The link is shown only on the unlock step and only when the lock allows forgotten
            // passcodes.
            forgotTextView.setVisibility(!lockManager.getLock().isForgotPinEnabled() ? View.GONE : View.VISIBLE);
        } else {
            forgotTextView.setVisibility(View.GONE);
        }

        // Clearing the input is needed, since onKeyboardClick ignores all keys while four digits
        // are held.
        setPinCode("");

        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        keyboardView.startAnimation(shake);
    }

    // Pin keyboard

    @Override
    public void onKeyboardClick(KeyboardButton button) {
        // With four digits held every key, clear included, is ignored.
        if (pinCode.length() < PIN_LENGTH) {
            int value = button.getValue();
            if (value == KeyboardButton.BUTTON_CLEAR.getValue()) {
                // Clear drops the last digit; on empty input it leaves it empty.
                setPinCode(!pinCode.isEmpty() ? pinCode.substring(0, pinCode.length() - 1) : "");
            } else {
                setPinCode(pinCode + value);
            }
        }
    }

    @Override
    public void onInputChanged() {
        // KeyboardView calls this after every key, clear included; the check runs only at full
        // length.
        if (pinCode.length() == PIN_LENGTH) {
            checkPinCode();
        }
    }

    // Forgot text

    @Override
    public void onClick(View v) {
        // The forgot link starts a fresh count and hides itself before the subclass shows its
        // dialog.
        attempts = 1;
        forgotTextView.setVisibility(View.GONE);
        showForgotDialog();
    }

    // Fingerprint

    @Override
    public void onAuthenticated() {
        // A fingerprint match is handled like a correct passcode and passes the current count.
        onPinCodeSuccess();
    }

    @Override
    public void onFingerprintError() {
        // Failed reads are only logged; they do not change attempts or the forgot link.
        Log.e(TAG, "Fingerprint read error");
    }
}
