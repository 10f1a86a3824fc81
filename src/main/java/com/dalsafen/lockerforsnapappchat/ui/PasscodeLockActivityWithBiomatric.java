/*
 * Runs a four-digit PIN screen that creates, confirms or changes a passcode, or checks it to
 * unlock, with fingerprint as an alternative. Keypad taps arrive in onKeyboardClick, build the PIN
 * through setPin, and once four digits are in, handlePinSubmit acts on the current lockType step.
 * The step fields lockType, initialLockType, firstPin and inputLocked are shared state that every
 * path reads and rewrites. Up to API 29 fingerprints go through FingerprintHelper over
 * FingerprintManager; above it, through an androidx BiometricPrompt started from refreshStepText
 * or on first window focus. Success ends in finishUnlock, and three wrong PINs offer a recovery
 * email sent by SendEmailTask.
 */
package com.dalsafen.lockerforsnapappchat.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.core.content.ContextCompat;

import app.helper.AppConfig;
import app.helper.AppHelper;
import app.helper.AppPrefs;
import app.helper.LockScreenMode;
import app.helper.PasscodeStore;
import app.helper.VirusNagDialog;

import model.AppInfo;

import com.lib.managers.AppLockActivityOverLay;
import com.lib.managers.FingerprintHelper;
import com.lib.views.KeyboardView;
import com.lib.views.PinCodeRoundView;
import com.dalsafen.lockerforsnapappchat.R;
import com.dalsafen.lockerforsnapappchat.UILApplication;
import com.dalsafen.lockerforsnapappchat.service.AccessibilityServiceHandler4;

import dialog.ConfirmDialog;
import dialog.DialogStyle;

import enums.KeyboardButton;
import interfaces.KeyboardListener;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.concurrent.Executor;

import javax.net.ssl.HttpsURLConnection;

public class PasscodeLockActivityWithBiomatric extends AppCompatActivity implements KeyboardListener , FingerprintHelper.LockListener {

    /**
     * Holds the forgot-passcode dialog so its own buttons can dismiss it; being static, it is
     * shared by every instance of this activity.
     */
    public static AlertDialog currentDialog = null;

    /**
     * Used both for the number of dots in pinCodeRoundView and by onKeyboardClick, which submits
     * exactly when this many digits have been entered.
     */
    public static final int PASSCODE_LENGTH = 4;
    public TextView stepTextView;
    public LinearLayout keyboardLayout, adHolder;
    public PinCodeRoundView pinCodeRoundView;
    public KeyboardView keyboardView;
    public ImageView threeDotIcon;


    /**
     * The step currently on screen; it moves from CREATE_PASSWORD to CONFIRM_PASSWORD, and from
     * UNLOCK to CREATE_PASSWORD after a password change or a fingerprint recovery.
     */
    public LockScreenMode lockType = LockScreenMode.UNLOCK;

    /**
     * The mode the screen was opened for; it keeps CHANGE_PASSWORD after lockType has been turned
     * into UNLOCK, so completePasscodeStep knows to continue on to a new PIN.
     */
    public LockScreenMode initialLockType;

    public PasscodeStore passcodeStore;
    public TextView titleTextView, descTextView, limitedPeriodTextView;
    public ImageView appIconView;
    public AppInfo installInfo;
    public View adCustomView;
    /**
     * Digits entered so far, from zero to PASSCODE_LENGTH characters.
     */
    public String pinInput = "";
    /**
     * PIN typed in the create step, compared against the confirm step's input.
     */
    public String firstPin = "";
    /**
     * Consecutive failed unlocks; reset on a correct PIN or when it reaches three.
     */
    public int wrongAttempts = 0;
    public Animation shakeAnimation;


    public boolean isLockScreen;
    public boolean isFromSettings, isClearStorage;
    public boolean isFromHomeMenu;
    public FingerprintManager fingerprintManager;
    public FingerprintHelper fingerprintHelper;
    public ImageView fingerprintImageView;
    public TextView fingerprintTextView;
    public ConfirmDialog recoveryDialog;

    public BiometricPrompt biometricPrompt;
    public BiometricPrompt.PromptInfo promptInfo;
    public Executor executor;
    /**
     * True only when refreshStepText opened the biometric prompt to unlock; when false, a
     * successful prompt is treated as recovery and leads to creating a new passcode. It is also
     * passed as the silent flag to canUseFingerprint.
     */
    public boolean useFingerprint;
    /**
     * Ensures the focus-triggered fingerprint prompt is shown at most once per instance.
     */
    public boolean hasAutoPrompted = false;
    /**
     * Set when a full PIN is submitted so later taps cannot submit it again; cleared by
     * resetPinInput's timer or by the next tap once the PIN is shorter.
     */
    public boolean inputLocked = false;
    public ScreenOpenReceiver screenOpenReceiver;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // True only when the intent carries an isLock extra whose value is true.
        isLockScreen = (getIntent() != null) && (getIntent().hasExtra("isLock") && getIntent().getBooleanExtra("isLock", false));
        screenOpenReceiver = new ScreenOpenReceiver();
        // Registered before anything else so another screen's broadcast can close this one at any
        // time; paired with the unregister in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(screenOpenReceiver, new IntentFilter("com.dalsafen.applocker.action.ACTION_ACTIVITY_SCREEN_OPEN"));

        setContentView(R.layout.activity_pin_code);
        // May be null when no lock_type extra is sent; the check below then falls back to UNLOCK.
        lockType = (LockScreenMode) getIntent().getSerializableExtra("lock_type");
        isFromSettings = getIntent().hasExtra("isFromSettings") ? getIntent().getBooleanExtra("isFromSettings", false) : false;
        isClearStorage = getIntent().getBooleanExtra("isClearStorage", false);
        isFromHomeMenu = getIntent().getBooleanExtra("isFromHomeSideMemuBar", false);
        if (lockType == null) lockType = LockScreenMode.UNLOCK;

        initialLockType = lockType;
        // Changing the password starts by verifying the old PIN like an unlock. For example,
        // opened with CHANGE_PASSWORD, lockType becomes UNLOCK while initialLockType stays
        // CHANGE_PASSWORD; a correct PIN then sends completePasscodeStep on to CREATE_PASSWORD.
        lockType = (lockType == LockScreenMode.CHANGE_PASSWORD) ? LockScreenMode.UNLOCK : lockType;

        passcodeStore = new PasscodeStore(this);

        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
        keyboardLayout = findViewById(R.id.keyboardLayout);
        stepTextView = findViewById(R.id.pin_code_step_textview);
        adHolder = findViewById(R.id.ad_holder);
        keyboardView = findViewById(R.id.pin_code_keyboard_view);
        threeDotIcon = (ImageView) findViewById(R.id.three_dot_icon);
        fingerprintTextView = findViewById(R.id.pin_code_fingerprint_textview);
        appIconView = findViewById(R.id.app_icon);
        descTextView = findViewById(R.id.desc);
        titleTextView = findViewById(R.id.title);
        limitedPeriodTextView = findViewById(R.id.tv_limited_period);
        adCustomView = findViewById(R.id.adCustomView);

        // Sent with isActivity set to true, which this class's own ScreenOpenReceiver ignores, so
        // this instance does not close itself.
        if (isLockScreen)
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.dalsafen.applocker.action.ACTION_ACTIVITY_SCREEN_OPEN").putExtra("isActivity", true));
        threeDotIcon.setVisibility(View.VISIBLE);
        keyboardView.setKeyboardButtonClickedListener(this);

        pinCodeRoundView = findViewById(R.id.pin_code_round_view);
        pinCodeRoundView.setPinLength(PASSCODE_LENGTH);

        // With no saved passcode, or when opened from settings, the screen always creates a new
        // passcode, overriding whatever mode was requested.
        if (!passcodeStore.hasPasscode() || this.isFromSettings) {
            initialLockType = LockScreenMode.CREATE_PASSWORD;
            lockType = LockScreenMode.CREATE_PASSWORD;
        }

        try {
            // The legacy fingerprint path applies only up to API 29; any exception is just logged
            // so the PIN pad still works.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                if (AppConfig.debugEnabled)
                    Toast.makeText(this, "Lfsc OS 9 lock comes", Toast.LENGTH_SHORT).show();
                initFingerprint();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (AppConfig.debugEnabled)
            System.out.println("Mira LFSC_ Step 2 Inside fingure_auth = " + UILApplication.getInstance().getDefaultPrefs().getBoolean("fingure_auth", true));
        // Sets the step label and, above API 29 in UNLOCK mode, may open the biometric prompt
        // straight away.
        refreshStepText();

        threeDotIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showPopupMenu();

            }
        });

        try {

            initAds();
        } catch (Exception e) {
            e.printStackTrace();

        }


        // Hides the fingerprint UI and opens the store listing for installInfo's package; any
        // failure is only logged.
        findViewById(R.id.install).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    setFingerprintVisibility(View.GONE);
                    VirusNagDialog.openPlayStore(PasscodeLockActivityWithBiomatric.this, installInfo.getPackageName(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override

    public void onResume() {


        super.onResume();

    }

    @Override
    public void onStop() {
        super.onStop();

        // Finishing on stop means the screen is never left in the back stack; showing it again
        // needs a fresh launch and a new instance.
        finish();
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(screenOpenReceiver);
        super.onDestroy();
    }

    public class ScreenOpenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action is handled; the filter registered in onCreate admits no other.
            if (intent.getAction().equals("com.dalsafen.applocker.action.ACTION_ACTIVITY_SCREEN_OPEN")) {
                boolean isActivity = intent.getBooleanExtra("isActivity", false);
                // Another lock screen was opened, so this one closes
                if (!isActivity) {
                    // A broadcast without isActivity (default false) marks the lock as no longer
                    // active before closing.
                    UILApplication.getInstance().lockEnabled = false;
                    PasscodeLockActivityWithBiomatric.this.finish();
                }
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only where refreshStepText chose fingerprint unlock; otherwise the prompt would run in recovery mode
        if (hasFocus && lockType == LockScreenMode.UNLOCK && useFingerprint && !hasAutoPrompted) {
            // Set after the first prompt so later focus gains, such as when a dialog closes, do
            // not reopen it.
            showFingerprintPrompt();
            hasAutoPrompted = true;
        }
    }

    /**
     * Completes a successful unlock or passcode setup. If no recovery email is stored and it was
     * never skipped, it shows the recovery dialog and returns early without stamping the lock
     * time. Otherwise it hides fingerprint UI, records the unlock time, and for a lock screen
     * clears lockEnabled and broadcasts that the lock closed with isUnlock true.
     */
    public final void finishUnlock() {
        if (!AppPrefs.isRecoveryEmailSkipped() && AppPrefs.getRecoveryEmail().isEmpty()) {
            showRecoveryDialog();
            return;
        }
        setFingerprintVisibility(View.GONE);
        AppPrefs.setLockTime(System.currentTimeMillis());
        if (isLockScreen) {
            UILApplication.getInstance().lockEnabled = false;
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.dalsafen.applocker.action.ACTION_LOCK_SCREEN_CLOSED").putExtra("isUnlock", true));
        }
        // A lock screen not raised by the accessibility service also closes every activity below
        // it in the task via finishAffinity.
        if (isLockScreen && !AccessibilityServiceHandler4.lockTriggered) {
            finish();
            finishAffinity();
        }
        finish();
    }

    /**
     * Runs after a correct PIN in UNLOCK mode. For a password change it switches to
     * CREATE_PASSWORD and refreshes the label so a new PIN is typed; otherwise it saves the same,
     * already correct PIN again and finishes. resetPinInput only posts a delayed clear, so
     * finishUnlock runs before the digits are wiped.
     */
    public final void completePasscodeStep() {
        if (initialLockType == LockScreenMode.CHANGE_PASSWORD) {
            lockType = LockScreenMode.CREATE_PASSWORD;
            setFingerprintVisibility(View.GONE);
            resetPinInput(true);
        } else {
            savePasscode();
            resetPinInput(false);
            finishUnlock();
        }
    }

    /**
     * Called only from onKeyboardClick, with pinInput holding exactly PASSCODE_LENGTH digits.
     */
    public void handlePinSubmit() {
        switch (lockType) {
            case CREATE_PASSWORD:
                firstPin = pinInput;
                lockType = LockScreenMode.CONFIRM_PASSWORD;
                // lockType is CONFIRM_PASSWORD here, so this always hides the fingerprint UI.
                setFingerprintVisibility(lockType == LockScreenMode.UNLOCK ? View.VISIBLE : View.GONE);
                resetPinInput(true);
                break;
            case CONFIRM_PASSWORD:
                // On a mismatch the screen stays in the confirm step with firstPin kept, so only
                // the confirmation has to be retyped.
                if (firstPin.equals(pinInput)) {
                    savePasscode();
                    resetPinInput(false);
                    // The toast text depends on initialLockType, so a change flow that went
                    // through CREATE_PASSWORD still reports a changed passcode.
                    AppHelper.showToast(this, getString(
                            initialLockType == LockScreenMode.CHANGE_PASSWORD ? R.string.passcode_changed : R.string.passcode_set
                    ));
                    finishUnlock();
                } else {
                    keyboardLayout.startAnimation(shakeAnimation);
                    resetPinInput(false);
                }
                break;
            case UNLOCK:
                if (isPinCorrect()) {
                    wrongAttempts = 0;
                    completePasscodeStep();
                } else {
                    wrongAttempts++;
                    keyboardLayout.startAnimation(shakeAnimation);
                    resetPinInput(false);
                    // Example: three failures in a row show the forgot-passcode dialog and reset
                    // the counter to zero, so the next three failures show it again.
                    if (wrongAttempts >= 3) {
                        wrongAttempts = 0;
                        showForgotPasscodeDialog();
                    }
                }
                break;
        }
    }

    /**
     * Sets the step label for the current lockType, and for UNLOCK may also start biometric
     * unlock.
     */
    public final void refreshStepText() {
        switch (lockType) {
            case CREATE_PASSWORD:
                threeDotIcon.setVisibility(View.GONE);
                stepTextView.setText(getString(R.string.create_passcode));
                break;
            case CONFIRM_PASSWORD:
                threeDotIcon.setVisibility(View.GONE);
                stepTextView.setText(getString(R.string.confirm_passcode));
                break;
            case UNLOCK:
                // Printed on every unlock refresh, unlike the other debug output guarded by
                // AppConfig.debugEnabled.
                System.out.println("Mira LFSC_ Step 1 Inside updateText = ");
                if (AppConfig.debugEnabled)
                    threeDotIcon.setVisibility(View.VISIBLE);

                stepTextView.setText(getString(R.string.pin_code_step_unlock));

                // Above API 29 BiometricPrompt replaces the legacy helper; when opened from the
                // home menu useFingerprint stays false and no prompt is opened here.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    Log.e("Preferenceside", String.valueOf(isFromHomeMenu));
                    if (!isFromHomeMenu) {
                        useFingerprint = true;

                        if (AppConfig.debugEnabled)
                            System.out.println("Mira LFSC_ Step 2.1 Inside fingure_auth = " + UILApplication.getInstance().getDefaultPrefs().getBoolean("fingure_auth", true));
                        if (UILApplication.getInstance().getDefaultPrefs().getBoolean("fingure_auth", true)) {
                            Log.e("Preferenceside", String.valueOf(isFromHomeMenu));
                            // Clearing the prompt makes showFingerprintPrompt build a new
                            // BiometricPrompt and callback on each refresh.
                            biometricPrompt = null;
                            showFingerprintPrompt();
                        }

                    }
                }


                break;
        }
    }

    /**
     * Binds the fingerprint views and, up to API 29, builds a FingerprintHelper that reports to
     * this activity as its LockListener, so onAuthenticated leads to finishUnlock. Above API 29
     * the views stay hidden and fingerprintManager stays null, which turns
     * setFingerprintVisibility into a no-op.
     */
    public void initFingerprint() {

        try {
            fingerprintImageView =
                    findViewById(R.id.pin_code_fingerprint_imageview);
            fingerprintImageView.setImageResource(R.drawable.fingerprint);
            fingerprintTextView =
                    findViewById(R.id.pin_code_fingerprint_textview);
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                fingerprintManager =
                        (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
                fingerprintHelper = new FingerprintHelper.Builder(fingerprintManager)
                        .build(fingerprintImageView, fingerprintTextView, this);
                // Fingerprint UI and listening are wanted only in UNLOCK mode.
                setFingerprintVisibility(lockType == LockScreenMode.UNLOCK ? View.VISIBLE : View.GONE);

            } else {
                fingerprintImageView.setVisibility(View.GONE);
                fingerprintTextView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void resetPinInput(boolean refreshStep) {  // Clear the entered digits after a short delay
        // The 300 ms delay leaves the full dots and shake visible before clearing; the inner timer
        // keeps inputLocked set for a further shake duration.
        new Handler().postDelayed(() -> {
            setPin("");

            // Accept input again once the shake animation has finished
            new Handler().postDelayed(() -> {
                inputLocked = false;
            }, shakeAnimation.getDuration());

            // Refresh step text
            if (refreshStep) {

                if (AppConfig.debugEnabled)
                    System.out.println("Mira LFSC_ Step 2.2 Inside fingure_auth = " + UILApplication.getInstance().getDefaultPrefs().getBoolean("fingure_auth", true));

                // Refreshing may reopen the biometric prompt when the new step is UNLOCK above API
                // 29.
                refreshStepText();
            }

        }, 300);  // delay for retry
    }

    /**
     * Compares the typed digits against the stored passcode through PasscodeStore.
     */
    public final boolean isPinCorrect() {
        return passcodeStore.checkPasscode(pinInput);
    }

    public final void savePasscode() {
        passcodeStore.savePasscode(pinInput);
    }

    /**
     * Keeps the filled dots in step with pinInput's length, so the round view and the field never
     * disagree.
     */
    public final void setPin(String pin) {
        pinInput = pin;
        pinCodeRoundView.refresh(pin.length());
    }

    /**
     * Sends the user to the launcher and closes this screen instead of revealing whatever is
     * underneath.
     */
    public final void goHome() {
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        startActivity(homeIntent);
        finish();
    }

    @Override
    public void onKeyboardClick(KeyboardButton key) {
        // Digits are edited only while fewer than four are entered, so taps on a full PIN are
        // ignored until reset. Example: "12" plus 5 gives "125"; clear then gives "12", and clear
        // on "" stays "".
        if (pinInput.length() < PASSCODE_LENGTH) {
            inputLocked = false;
            // A key counts as clear when its value equals BUTTON_CLEAR's value; any other key's
            // value is appended.
            String newPin = key.getValue() == KeyboardButton.BUTTON_CLEAR.getValue()
                    ? (pinInput.isEmpty() ? "" : pinInput.substring(0, pinInput.length() - 1))
                    : pinInput + key.getValue();

            setPin(newPin);
        }

        // Submits once per full PIN; inputLocked stops a later tap from submitting the same four
        // digits again while they are still shown.
        if (pinInput.length() == PASSCODE_LENGTH && !inputLocked) {
            inputLocked = true;
            handlePinSubmit();
        }
    }

    @Override
    public void onAuthenticated() {
        finishUnlock();
    }

    @Override
    public void onInputChanged() {

    }

    @Override
    public void onFingerprintError() {

    }

    /**
     * Checked in order: a lock screen goes home; clear-storage mode returns RESULT_OK; the confirm
     * step falls back to the create step; a cancelled password change or a settings launch stamps
     * the lock time and closes normally; a plain unlock goes home.
     */
    @Override
    public void onBackPressed() {
        if (isLockScreen) {
            goHome();
        } else if (isClearStorage) {
            setFingerprintVisibility(View.GONE);
            setResult(RESULT_OK, new Intent());
            finish();
        } else if (lockType == LockScreenMode.CONFIRM_PASSWORD) {
            // Going back from confirm restarts creation; firstPin is simply overwritten at the
            // next create submit.
            lockType = LockScreenMode.CREATE_PASSWORD;
            setFingerprintVisibility(lockType == LockScreenMode.UNLOCK ? View.VISIBLE : View.GONE);
            resetPinInput(true);
        } else if (initialLockType == LockScreenMode.CHANGE_PASSWORD) {
            setFingerprintVisibility(View.GONE);
            AppPrefs.setLockTime(System.currentTimeMillis());
            super.onBackPressed();
        } else {

            setFingerprintVisibility(View.GONE);

            if (isFromSettings) {
                AppPrefs.setLockTime(System.currentTimeMillis());
                super.onBackPressed();
            } else {
                goHome();
            }

        }


    }



    /**
     * Acts only on the legacy path, since fingerprintManager is set only up to API 29. Listening
     * starts only when VISIBLE is asked for, the fingure_auth preference is on, hardware is
     * detected and the helper reports it is available; every other case stops listening and hides
     * both views, as does a SecurityException.
     */
    @TargetApi(23)
    public void setFingerprintVisibility(int visibility) {
        if (fingerprintManager == null) return;

        try {


            if (AppConfig.debugEnabled)
                System.out.println("Mira LFSC_ Step 3 Inside fingure_auth = " + UILApplication.getInstance().getDefaultPrefs().getBoolean("fingure_auth", true));
            if (visibility == View.VISIBLE && UILApplication.getInstance().getDefaultPrefs().getBoolean("fingure_auth", true)) {
                if (visibility == View.VISIBLE && fingerprintManager.isHardwareDetected() && fingerprintHelper.isAvailable()) {
                    fingerprintImageView.setVisibility(View.VISIBLE);
                    fingerprintTextView.setVisibility(View.VISIBLE);
                    fingerprintHelper.startListening();
                } else {
                    fingerprintHelper.stopListening();
                    fingerprintImageView.setVisibility(View.GONE);
                    fingerprintTextView.setVisibility(View.GONE);
                }
            } else {
                fingerprintHelper.stopListening();
                fingerprintImageView.setVisibility(View.GONE);
                fingerprintTextView.setVisibility(View.GONE);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            fingerprintImageView.setVisibility(View.GONE);
            fingerprintTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the user to set a recovery email before finishing; the early return stops a second copy
     * opening while one is already showing.
     */
    public final void showRecoveryDialog() {
        if (recoveryDialog != null && recoveryDialog.isShowing()) return;

        Resources res = getResources();

        String eMailTitle = res.getString(R.string.passocoderecoveryemail);
        String setupText = res.getString(R.string.setup);
        ConfirmDialog.RecoveryDialogBuilder builder = new ConfirmDialog.RecoveryDialogBuilder(this, eMailTitle, setupText);
        String message = res.getString(R.string.recoveryemailmsg);
        builder.setMessage(message);
        builder.setNegativeText(res.getString(R.string.skip));
        builder.setCancelable(false);
        builder.setTypeface(Typeface.SANS_SERIF);
        builder.setPositiveColor(res.getColor(R.color.light_blue_500));
        builder.setNegativeColor(res.getColor(R.color.light_blue_500));
        builder.setBoldTitle(false);
        builder.setTitleAlignment(DialogStyle.TextAlignment.CENTER);
        builder.setMessageAlignment(DialogStyle.TextAlignment.CENTER);
        builder.setShowDivider(false);
        recoveryDialog = builder.build();
        // Neither a back press nor an outside tap can close it, so one of the two buttons has to
        // be chosen.
        recoveryDialog.setCancelable(false);
        recoveryDialog.setCanceledOnTouchOutside(false);
        recoveryDialog.setCanceledOnTouchOutside(false);
        recoveryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        recoveryDialog.setListener(new ConfirmDialog.RecoveryDialogListener() {
            @Override
            public void onPositive() {
                // Setting up opens PasswordActivity with a fade, stamps the lock time and closes
                // this screen.
                setFingerprintVisibility(View.GONE);
                AppPrefs.setRecoveryEmailSkipped(true);
                startActivity(new Intent(PasscodeLockActivityWithBiomatric.this, PasswordActivity.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                AppPrefs.setLockTime(System.currentTimeMillis());
                finish();
                if (recoveryDialog != null) recoveryDialog.dismiss();
            }

            @Override
            public void onNegative() {
                AppPrefs.setRecoveryEmailSkipped(true);
                // Skipping stamps a time one second ahead, then after a 150 ms delay opens
                // HomeActivity and restamps with the current time before finishing.
                AppPrefs.setLockTime(System.currentTimeMillis() + 1000);
                recoveryDialog.dismiss();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(PasscodeLockActivityWithBiomatric.this, HomeActivity.class));
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                        AppPrefs.setLockTime(System.currentTimeMillis());
                        finish();
                    }
                }, 150);
            }
        });

        // Marked as skipped as soon as it is shown, so finishUnlock will not show it again even if
        // neither button is pressed.
        AppPrefs.setRecoveryEmailSkipped(true);
        recoveryDialog.show();
    }



    /**
     * Maps BiometricManager's status to a yes or no; unless silent, the missing-hardware,
     * unavailable and none-enrolled cases also show an alert. Any other status returns false with
     * no alert.
     */
    public final boolean canUseFingerprint(boolean silent) {
        BiometricManager biometricManager = BiometricManager.from(this);
        switch (biometricManager.canAuthenticate()) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                return true;

            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                if (!silent) {
                    showAlert("", getString(R.string.fingerprint_error_hw_not_available), false);
                }
                return false;

            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                if (!silent) {
                    showAlert("", getString(R.string.fingerprint_error_hw_not_available), false);
                }
                return false;

            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                if (!silent) {
                    showAlert("", getString(R.string.fingerprint_error_no_fingerprints), false);
                }
                return false;

            default:
                return false;
        }
    }

    public final void showFingerprintPrompt() {
        // useFingerprint doubles as the silent flag: in unlock mode a missing fingerprint fails
        // quietly, while in recovery mode the user sees why.
        if (!canUseFingerprint(useFingerprint)) return;

        boolean isAuthEnabled = UILApplication.getInstance()
                .getDefaultPrefs()
                .getBoolean("fingure_auth", true);

        if (!isAuthEnabled) return;

        // Built once and reused until refreshStepText clears it; callbacks run on the main
        // executor so they can update views directly.
        if (biometricPrompt == null) {
            executor = ContextCompat.getMainExecutor(this);
            biometricPrompt = new BiometricPrompt(PasscodeLockActivityWithBiomatric.this, executor, new BiometricPrompt.AuthenticationCallback() {
                @SuppressLint("RestrictedApi")
                @Override
                public void onAuthenticationError(int errCode, @NonNull CharSequence errString) {
                    super.onAuthenticationError(errCode, errString);

                    Log.e("Preferenceside", String.valueOf(errCode));
                    Toast.makeText(PasscodeLockActivityWithBiomatric.this, "error " + errCode, Toast.LENGTH_SHORT).show();
                    // A permanent lockout shows the system message below the pad, plus a dialog
                    // only in recovery mode; any other error, including a cancel, hides that text
                    // and leaves the PIN pad in use.
                    if (errCode == BiometricPrompt.ERROR_LOCKOUT_PERMANENT) {
                        fingerprintTextView.setText(errString);
                        fingerprintTextView.setVisibility(View.VISIBLE);
                        if (!useFingerprint) {
                            showErrorDialog(errString.toString());
                        }
                    } else {
                        fingerprintTextView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAuthenticationFailed() {

                    super.onAuthenticationFailed();
                    Toast.makeText(getApplicationContext(), "Authentication failed", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);
                    // In unlock mode a match completes the unlock; otherwise it starts the
                    // passcode-creation flow.
                    if (useFingerprint) {
                        finishUnlock();
                    } else {
                        // Fingerprint was used to recover: let the user set a new passcode
                        lockType = initialLockType = LockScreenMode.CREATE_PASSWORD;
                        fingerprintTextView.setVisibility(View.GONE);
                        resetPinInput(true);
                    }
                }
            });

            // BiometricPrompt requires negative button text when device credentials are not
            // allowed, and it is set here.
            promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle(getString(R.string.fingerprint_auth))
                    .setSubtitle(getString(R.string.auth_recover_pass))
                    .setNegativeButtonText(getString(R.string.cancel))
                    .build();
        }

        biometricPrompt.authenticate(promptInfo);
    }

    /**
     * Shows a non-cancelable alert with a single OK; failures while building or showing it are
     * only logged.
     */
    public final void showErrorDialog(String message) {

        try {

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
            dialogBuilder.setMessage(message);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog b = dialogBuilder.create();
            b.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Offers to email the passcode recovery; the dialog is stored in currentDialog so its OK and
     * cancel handlers can dismiss it.
     */
    public void showForgotPasscodeDialog() {
        Resources res = getResources();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.send_email_dialog, null);
        builder.setView(dialogView);
        builder.setCancelable(false); // Prevent dismissing by outside tap or back press

        FrameLayout adContainer = dialogView.findViewById(R.id.id_FrameLayout_adp);
        TextView messageText = dialogView.findViewById(R.id.titleMessage);
        TextView titleText = dialogView.findViewById(R.id.title);
        TextView okBtn = dialogView.findViewById(R.id.txtOk);
        TextView cancelBtn = dialogView.findViewById(R.id.txtCancel);

        titleText.setText(res.getString(R.string.activity_dialog_title));
        messageText.setText(res.getString(R.string.activity_dialog_content));

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentDialog != null) {
                    currentDialog.dismiss();
                }
                // Dismisses first, then starts the request, so the progress dialog is not stacked
                // under this one.
                sendRecoveryEmail(PasscodeLockActivityWithBiomatric.this);
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentDialog != null) {
                    currentDialog.dismiss();
                }
            }
        });

        currentDialog = builder.create();
        currentDialog.show();
    }


    public final void initAds() {
    }

    /**
     * Stops with a message when there is no network or no stored recovery email. Otherwise it
     * builds the request URL from the email and the saved passCode preference through AppHelper
     * and runs SendEmailTask with no overlay, so results appear through this activity's
     * showMessage.
     */
    public void sendRecoveryEmail(Context aContext) {
        Log.e("sendEmail", "sendEmail");
        if (!AppHelper.isNetworkAvailable(aContext)) {
            showMessage(aContext, aContext.getResources().getString(R.string.internet_error));
            return;
        }

        String recoveryMail = AppPrefs.getRecoveryEmail();
        if (TextUtils.isEmpty(recoveryMail)) {
            showMessage(aContext, aContext.getResources().getString(R.string.unable_to_send));
            return;
        }

        String password = UILApplication.getInstance().getDefaultPrefs().getString("passCode", "");
        String sendRecoveryEmailUrl = AppHelper.buildEmailUrl(aContext, recoveryMail, password);

        new SendEmailTask(aContext, recoveryMail, null).execute(sendRecoveryEmailUrl);
    }

    /**
     * Shows a non-cancelable alert on the given context with a single Ok button that only
     * dismisses it.
     */
    public void showMessage(Context aContext, String aMessage) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(aContext, android.R.style.Theme_Material_Light_Dialog_Alert);
        dialogBuilder.setMessage(aMessage);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        AlertDialog b = dialogBuilder.create();
        b.show();
    }

    /**
     * Anchored to the three-dot icon; any menu item opens the forgot-passcode dialog.
     */
    public final void showPopupMenu() {
        PopupMenu popupMenu = new PopupMenu(this, threeDotIcon);

        popupMenu.getMenuInflater().inflate(R.menu.forgot_pass_menu, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showForgotPasscodeDialog();
                return true;
            }
        });

        popupMenu.show();
    }

    /**
     * With forceCancel the alert is cancelable, offers yes and cancel, and yes retries the
     * fingerprint prompt; without it there is a single OK and it cannot be dismissed by back or
     * outside tap.
     */
    public final void showAlert(String title, String message, final boolean forceCancel) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        dialogBuilder.setTitle(title);

        dialogBuilder.setMessage(message);
        dialogBuilder.setCancelable(forceCancel);

        final String okTxt = getString(forceCancel ? R.string.yes : R.string.ok);
        dialogBuilder.setPositiveButton(okTxt, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                if (forceCancel) {
                    showFingerprintPrompt();
                }
            }
        });
        if (forceCancel) {
            dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
        }

        AlertDialog b = dialogBuilder.create();
        b.show();
    }

    /**
     * Sends the recovery request off the main thread: onPreExecute shows a progress dialog,
     * doInBackground reads the HTTPS response body into a string, and onPostExecute dismisses the
     * dialog and reports success when the body contains "success".
     */
    public class SendEmailTask extends AsyncTask<String, String, String>{

        public Context context;
        public ProgressDialog progressDialog;
        public String email;
        public AppLockActivityOverLay overlay;

        public SendEmailTask(Context aContext, String aEmail, AppLockActivityOverLay appServiceOverLay) {
            context = aContext;
            email = aEmail;
            overlay = appServiceOverLay;
            progressDialog = new ProgressDialog(context, R.style.StyledDialog);
            // Outside this activity the dialog has to be shown as an overlay window
            if (!(context instanceof PasscodeLockActivityWithBiomatric)) {
                progressDialog.getWindow().setType(AppHelper.overlayWindowType());
            }
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setMessage(context.getString(R.string.please_wait));
            progressDialog.setCancelable(false);
        }

        @Override
        public String doInBackground(String... params) {
            HttpsURLConnection httpsURLConnection = null;
            StringBuilder builder = new StringBuilder();

            try {

                // params[0] is the request URL; any failure returns whatever was read so far,
                // often an empty string, which onPostExecute treats as a failure.
                URL url = new URL(params[0]);

                Log.e("url", "sending recovery email request");
                httpsURLConnection = (HttpsURLConnection) url.openConnection();
                InputStream in = httpsURLConnection.getInputStream();

                InputStreamReader isw = new InputStreamReader(in);

                // Reads one character at a time until the stream returns -1, appending each to the
                // result.
                int data = isw.read();
                while (data != -1) {
                    char current = (char) data;
                    data = isw.read();
                    System.out.print(current);
                    builder.append(current);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (httpsURLConnection != null) {
                    // Disconnects in finally so the connection is released on both success and
                    // failure.
                    httpsURLConnection.disconnect();
                }
            }

            return builder.toString();

        }

        @Override
        public void onPostExecute(String aResult) {
            super.onPostExecute(aResult);

            try {
                if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Nothing is shown over an activity that is already finishing.
                if (context instanceof PasscodeLockActivityWithBiomatric && ((PasscodeLockActivityWithBiomatric) context).isFinishing())
                    return;
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Example: a body containing "success" gives the success text followed by the
                // email address; an empty body gives the generic failure text.
                String message = (aResult.toString().contains("success")) ? (context.getResources().getString(R.string.email_txt_sucess) + " " + email) : context.getResources().getString(R.string.went_univer);
                if (overlay != null) overlay.showMessage(context, message);
                else showMessage(context, message);
            } catch (Exception e) {
                try {
                    // If building or showing the result fails, a generic failure message is tried
                    // instead, through the same overlay or dialog route.
                    if (overlay != null)
                        overlay.showMessage(context, context.getResources().getString(R.string.went_univer));
                    else
                        showMessage(context, context.getResources().getString(R.string.went_univer));
                } catch (Resources.NotFoundException ex) {
                    ex.printStackTrace();
                }
                e.printStackTrace();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Shows the progress dialog on the main thread before the background request starts.
            if (progressDialog != null && !progressDialog.isShowing())
                progressDialog.show();
        }
    }
}
