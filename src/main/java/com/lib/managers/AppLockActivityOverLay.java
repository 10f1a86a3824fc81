/*
 * Shows a PIN-entry screen as a full-screen window added straight to the WindowManager, used to
 * create, change, disable, confirm or check a passcode kept by LockManager. The constructor
 * inflates the layout, adds it hidden and wires the keypad, and setOverlayVisibility later shows
 * or hides it, resetting the entry and starting ads and fingerprint listening. Key presses go
 * through onKeyboardClick to setPinCode, and once the entry reaches getPinLength, onInputChanged
 * runs checkPinCode, which advances the step and reports to subclasses through onPinSuccess,
 * onPinFailure or onForgotPin. pinCode, oldPinCode, the dot view and lockManager are static, so
 * every instance shares them and the newest instance's views are the ones refreshed. A banner ad
 * shows under the keypad, with a promo card for an uninstalled app as fallback, and opening either
 * closes the overlay after a delay.
 */
package com.lib.managers;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.lib.views.KeyboardView;
import com.lib.views.PinCodeRoundView;
import com.dalsafen.lockerforsnapappchat.R;
import com.dalsafen.lockerforsnapappchat.UILApplication;

import listener.OnPinListener;
import app.helper.AppConfig;
import app.helper.AppHelper;
import app.helper.VirusNagDialog;
import enums.KeyboardButton;
import interfaces.KeyboardListener;
import lock.LockManager;
import model.AppInfo;
import util.AppInfoProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract so subclasses decide what success, failure and the forgot action do; it acts as its own
 * keypad, click and fingerprint listener.
 */
public abstract class AppLockActivityOverLay implements KeyboardListener, View.OnClickListener, FingerprintHelper.LockListener {
    private static final String TAG = AppLockActivityOverLay.class.getSimpleName();
    private static final String ACTION_CANCEL = TAG + ".actionCancelled";
    /**
     * Static, so setPinCode always redraws the dot view of the most recently built overlay.
     */
    private static PinCodeRoundView pinCodeRoundView;
    private static LockManager lockManager;
    /**
     * Digits typed so far; reset to empty in initViews and on every setOverlayVisibility call.
     */
    private static String pinCode;
    /**
     * Holds the first entry of the create step so step 3 can compare the confirmation against it.
     */
    private static String oldPinCode;
    private static boolean pinSuccess = false;
    public boolean promoShown = false;
    protected Context context;
    OnPinListener pinListener;
    // Steps: 0 create, 1 disable, 2 change, 3 enable confirm, 4 unlock
    private int pinCodeStep = 4;
    /**
     * One-based number of the current try: onPinCodeError reports it and then increments, while
     * success, the forgot path and every visibility change set it back to 1.
     */
    private int attempts = 1;
    private boolean shown = false;
    private WindowManager windowManager;
    private AdRequest adRequest;
    /**
     * These four arrays are read index by index in initAppList, bounded by appNames.length, so all
     * of them must keep the same length and order.
     */
    private String[] appNames = {"Photos Recovery", "Duplicate Files Fixer", "Cleaner For Android"};
    private String[] packageNames = {"com.dalsafen.photosrecovery", "com.duplicatefilefixer", "com.dalsafen.cleaner"};
    private int[] appIcons = {R.drawable.pr_icon, R.drawable.dff_app_icon, R.drawable.aso_new_logo};
    private String[] appDescriptions = {"Recover deleted photos quickly.", "Remove duplicate files, recover phone memory in seconds!", "Boost & Optimize your Android."};

    private List<AppInfo> appList;
    private AppInfo currentApp;

    private ImageView appIcon;
    private TextView appTitle;
    private TextView appDesc;
    private TextView limitedPeriodText;
    /**
     * One shared instance, posted by closeOverlay with a delay.
     */
    private FinishRunnable finishRunnable = new FinishRunnable();
    private TextView stepTextView;
    private TextView forgotTextView;
    private KeyboardView keyboardView;
    private ImageView fingerprintImageView;
    private ImageView menuIcon;
    private TextView fingerprintTextView;
    private AdView adView;
    private boolean adLoaded;
    private View rootView;
    private View customAdView;
    private FingerprintManager fingerprintManager;
    private FingerprintHelper fingerprintHelper;
    /**
     * Built with no Looper argument, so it posts to the looper of the thread that constructs the
     * overlay.
     */
    private Handler handler = new Handler();

    /**
     * A pinCodeStep of 0 keeps the default 4, so the create step is reached only from step 2 or a
     * failed step 3. initViews must run before initFingerprint, because it creates rootView, which
     * initFingerprint searches for views.
     */
    public AppLockActivityOverLay(Context context, int pinCodeStep, OnPinListener pinListener) {

        Log.e("testerApp", "tester");
        this.context = context;

        this.pinListener = pinListener;

        if (pinCodeStep != 0) {
            this.pinCodeStep = pinCodeStep;
        }

        initAppList();
        initViews();
        initFingerprint();
    }

    // Pin code step actions

    private static void setPinCode(String pinCodeString) {
        pinCode = pinCodeString;

        pinCodeRoundView.refresh(pinCode.length());
    }

    /**
     * The keypad limit, the dot count and the automatic check in onInputChanged all follow this
     * value, so a subclass override changes all three.
     */
    protected int getPinLength() {
        return 4;
    }

    @SuppressLint("StringFormatInvalid")
    protected String getStepText(int pinCodeStep) {
        String pinCodeStepString = null;

        switch (pinCodeStep) {
            case 0:
                pinCodeStepString = context.getString(R.string.pin_code_step_create, getPinLength());
                break;

            case 1:
                pinCodeStepString = context.getString(R.string.pin_code_step_disable, getPinLength());
                break;

            case 2:
                pinCodeStepString = context.getString(R.string.pin_code_step_change, getPinLength());
                break;

            case 3:
                pinCodeStepString = context.getString(R.string.pin_code_step_enable_confirm, getPinLength());
                break;

            case 4:
                pinCodeStepString = context.getString(R.string.pin_code_step_unlock, getPinLength());
                break;
        }
        return pinCodeStepString;
    }


    /**
     * Looks up the framework boolean config_showNavigationBar by name; an id of 0 means it doesn't
     * exist, which yields false. The result is only logged.
     */
    public boolean hasNavBar(Resources resources) {
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    /**
     * Treats any shortfall between the real display size and the usable size as on-screen keys;
     * for example a real height of 2340 against a usable 2214 returns true. It returns false until
     * windowManager has been set in initViews.
     */
    boolean hasSoftKeys() {
        boolean hasSoftwareKeys = false;
        if (windowManager == null)
            return false;
        Display d = windowManager.getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        d.getRealMetrics(realDisplayMetrics);

        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);

        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        hasSoftwareKeys = (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;

        return hasSoftwareKeys;
    }

    // Setup views

    protected void initViews() {
        try {
            adRequest = new AdRequest.Builder()

                    .build();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.activity_pin_code, null);

            // Has to be assigned before hasSoftKeys, which returns false while it is null.
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            boolean hasNavBar = hasNavBar(context.getResources());
            Log.e("hasNavBar", "hasNavBar  " + hasNavBar);

            boolean hasSoftKeys = hasSoftKeys();
            Log.w("hasSoftKeys", "hasSoftKeys  " + hasSoftKeys);

            // With soft keys the window stays focusable, so CustomLayout can receive the back key,
            // and it may extend past the screen edges. Without them it is not focusable, so key
            // events go to the window beneath, and it is laid out within the screen.
            int flag = (hasSoftKeys)
                    ? WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    : WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

            // Full-screen and translucent, with the window type taken from
            // AppHelper.overlayWindowType.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    AppHelper.overlayWindowType(),
                    flag,
                    PixelFormat.TRANSLUCENT
            );


            if (hasSoftKeys) {
                // Wrapper that turns the back key into going to the home screen
                ViewGroup rootLayout = new CustomLayout(this);
                rootLayout.addView(view, new ViewGroup.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT
                ));
                rootView = rootLayout;
            } else {
                rootView = view;
            }

            // A view that isn't attached throws on removal; both calls swallow their exceptions,
            // so setup continues either way.
            try {
                windowManager.removeViewImmediate(rootView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                windowManager.addView(rootView, params);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Added hidden; setOverlayVisibility is what makes it visible.
            rootView.setVisibility(View.GONE);
            lockManager = LockManager.getInstance();
            pinCode = "";
            oldPinCode = "";
            // Has to precede the next line, since initLockManager is what creates a lock when
            // getLock returns null.
            initLockManager();
            lockManager.getLock().setActive(false);
            stepTextView = (TextView) rootView.findViewById(R.id.pin_code_step_textview);
            // Reassigns the static dot view, replacing the one from any earlier instance.
            pinCodeRoundView = (PinCodeRoundView) rootView.findViewById(R.id.pin_code_round_view);

            pinCodeRoundView.setPinLength(getPinLength());

            forgotTextView = (TextView) rootView.findViewById(R.id.pin_code_forgot_textview);

            forgotTextView.setOnClickListener(this);
            keyboardView = (KeyboardView) rootView.findViewById(R.id.pin_code_keyboard_view);
            menuIcon = (ImageView) rootView.findViewById(R.id.three_dot_icon);
            keyboardView.setKeyboardButtonClickedListener(this);
            // The menu with the forgot option is shown only in the unlock step.
            if (pinCodeStep == 4) {
                menuIcon.setVisibility(View.VISIBLE);
            }
            forgotTextView.setText(getForgotText());

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // A top margin equal to the status bar height keeps the icon below the status bar,
            // since the window may be laid out over it.
            layoutParams.setMargins(0, AppInfoProvider.getStatusBarHeight(context), 0, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            menuIcon.setLayoutParams(layoutParams);
            menuIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.BaseAppTheme);
                    PopupMenu popup = new PopupMenu(ctw, menuIcon, Gravity.RIGHT);
                    popup.getMenuInflater()
                            .inflate(R.menu.forgot_pass_menu,
                                    popup.getMenu());
                    // Any menu item runs the same steps as the forgot link in onClick.
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            attempts = 1;
                            forgotTextView.setVisibility(View.GONE);
                            onForgotPin();
                            return true;
                        }
                    });
                    popup.show();
                }
            });
            // The promo card that stands in when the banner fails to load.
            customAdView = rootView.findViewById(R.id.adCustomView);

            appIcon = (ImageView) customAdView.findViewById(R.id.app_icon);

            appDesc = (TextView) customAdView.findViewById(R.id.desc);
            limitedPeriodText = (TextView) customAdView.findViewById(R.id.tv_limited_period);
            appTitle = (TextView) customAdView.findViewById(R.id.title);
            rootView.findViewById(R.id.install).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Opens the store page for the app chosen by the latest showPromoApp call,
                    // then hides through closeOverlay.
                    VirusNagDialog.openPlayStore(context, currentApp.getPackageName(), true);

                    closeOverlay();

                }
            });

            // Sets the first prompt from the step chosen in the constructor.
            updateStepText();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fingerprint is set up only for the unlock step; in every other step fingerprintManager stays
     * null, which makes updateFingerprint return at once.
     */
    protected void initFingerprint() {

        fingerprintImageView = (ImageView) rootView.findViewById(R.id.pin_code_fingerprint_imageview);
        fingerprintImageView.setImageResource(R.drawable.fingerprint);

        fingerprintTextView = (TextView) rootView.findViewById(R.id.pin_code_fingerprint_textview);

        if (pinCodeStep == 4) {
            fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            fingerprintHelper = new FingerprintHelper.Builder(fingerprintManager).build(fingerprintImageView, fingerprintTextView, this);
            updateFingerprint(View.VISIBLE);
        } else {
            fingerprintImageView.setVisibility(View.GONE);
            fingerprintTextView.setVisibility(View.GONE);

        }
    }

    /**
     * Each call looks the banner up again, starts a request and installs a new listener. A loaded
     * banner replaces the promo card, a failure fills the card through showPromoApp, and opening
     * or clicking the ad closes the overlay.
     */
    private void loadBannerAd() {

        adView = (AdView) rootView.findViewById(R.id.banner_bottom);
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();

                closeOverlay();
            }

            @Override
            public void onAdClosed() {
                // Clearing adLoaded makes the next setOverlayVisibility(VISIBLE) load again rather
                // than resume.
                adView.setVisibility(View.GONE);
                adLoaded = false;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                if (AppConfig.debugEnabled)
                    Toast.makeText(context, "Error_Code->" + error, Toast.LENGTH_SHORT).show();
                adView.setVisibility(View.GONE);
                customAdView.setVisibility(View.VISIBLE);
                showPromoApp();
                adLoaded = false;
            }

            @Override
            public void onAdLoaded() {

                adView.setVisibility(View.VISIBLE);
                customAdView.setVisibility(View.GONE);
                adLoaded = true;
            }
        });

        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeOverlay();
            }
        });
    }

    /**
     * Fills the card from the first promo entry whose package is not installed, and hides the card
     * when getNotInstalledApp finds none.
     */
    private void showPromoApp() {

        customAdView.setVisibility(View.VISIBLE);
        currentApp = getNotInstalledApp(context);

        if (currentApp != null) {
            appTitle.setText(currentApp.getAppName());
            appDesc.setText(currentApp.getDescription());
            String appName = currentApp.getAppName();
            // These two entries hide the limited-period label; every other entry shows it.
            if (appName.equalsIgnoreCase("Duplicate Files Fixer") || appName.equalsIgnoreCase("Cleaner For Android")) {
                limitedPeriodText.setVisibility(View.GONE);
            } else {
                limitedPeriodText.setVisibility(View.VISIBLE);
            }
            appIcon.setImageResource(currentApp.getIconId());
            customAdView.setVisibility(View.VISIBLE);
        } else
            customAdView.setVisibility(View.GONE);


    }


    /**
     * Reports the attempt number, then increments it. Example: the first wrong PIN calls
     * onPinFailure(1) and leaves attempts at 2, and the third reports 3 and leaves 4, so from then
     * on in the unlock step the forgot link appears if the lock allows it.
     */
    protected void onPinCodeError() {
        if (AppConfig.debugEnabled)
            Toast.makeText(context, "Lfsc onPinCodeError", Toast.LENGTH_SHORT).show();
        onPinFailure(attempts++);
        if (attempts > 3 && pinCodeStep == 4) {
            forgotTextView.setVisibility(!lockManager.getLock().isForgotPinEnabled() ? View.GONE : View.VISIBLE);
        } else {
            forgotTextView.setVisibility(View.GONE);
        }

        // Clears the entry so the next try starts empty, then shakes the keypad.
        setPinCode("");

        Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
        keyboardView.startAnimation(shake);
    }

    /**
     * Runs when the entry is full and moves between steps. Only steps 1, 2 and 4 compare against
     * the stored passcode; step 0 just keeps the entry, and step 3 compares it with that kept
     * entry.
     */
    protected void checkPinCode() {
        switch (pinCodeStep) {
            case 0:
                // Nothing is checked or reported here; the entry is kept and the screen moves to
                // confirmation.
                oldPinCode = pinCode;
                setPinCode("");
                pinCodeStep = 3;
                updateStepText();
                break;

            case 1:
                if (lockManager.getLock().checkPasscode(pinCode)) {
                    // A correct PIN in the disable step clears the stored passcode before success
                    // is reported.
                    lockManager.getLock().setPasscode(null);
                    onPinCodeSuccess();
                } else {
                    onPinCodeError();
                }
                break;

            case 2:
                if (lockManager.getLock().checkPasscode(pinCode)) {
                    // A correct current PIN moves to the create step, and success is reported at
                    // this point as well as after the new PIN is confirmed.
                    pinCodeStep = 0;
                    updateStepText();
                    setPinCode("");
                    onPinCodeSuccess();
                } else {
                    onPinCodeError();
                }
                break;

            case 3:
                if (pinCode.equals(oldPinCode)) {
                    lockManager.getLock().setPasscode(pinCode);
                    onPinCodeSuccess();
                } else {
                    // A mismatched confirmation discards the first entry, restarts at the create
                    // step and counts as an error.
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
     * Reports how many tries it took, then resets; for example a correct PIN on the second try
     * reports 2.
     */
    protected void onPinCodeSuccess() {
        if (AppConfig.debugEnabled)
            Toast.makeText(context, "Lfsc onPinCodeSuccess", Toast.LENGTH_SHORT).show();
        pinSuccess = true;

        onPinSuccess(attempts);

        attempts = 1;
    }

    protected abstract void onPinFailure(int numberOfFails);

    protected abstract void onPinSuccess(int attempts);

    protected void updateStepText() {
        stepTextView.setText(getStepText(pinCodeStep));
    }

    /**
     * Used for both showing and hiding: each call hides the forgot link, clears the entry, resets
     * attempts and starts or stops fingerprint listening. When showing, loadBannerAd runs first;
     * if no banner has loaded yet, it runs once more and the method returns, otherwise the banner
     * is resumed and made visible.
     */
    public void setOverlayVisibility(int visibility) {
        try {

            Log.e("Visibility", "Visibility  " + visibility);
            forgotTextView.setVisibility(View.GONE);
            rootView.setVisibility(visibility);
            fingerprintImageView.setImageResource(R.drawable.fingerprint);
            updateFingerprint(visibility);
            setPinCode("");
            attempts = 1;
            // Rebuilds the promo list only when it is missing or empty, so entries are not added
            // twice.
            if (appList == null || appList.size() == 0) {
                initAppList();
            }
            if (visibility == View.VISIBLE) {
                loadBannerAd();
            }
            if (visibility == View.VISIBLE && (adView == null || !adLoaded)) {
                loadBannerAd();
                return;
            }
            if (visibility == View.VISIBLE) {
                adView.resume();
                adView.setVisibility(View.VISIBLE);
            }
            if (adView != null && visibility == View.VISIBLE && !adLoaded) {
                adView.resume();
                loadBannerAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void updateFingerprint(int visibility) {
        if (fingerprintManager == null) {
            return;
        }
        try {

            if (AppConfig.debugEnabled)
                System.out.println("Tester LFSC_ Step 4 Inside fingure_auth = " + UILApplication.getInstance().getDefaultPrefs().getBoolean("fingure_auth", true));
            if (UILApplication.getInstance().getDefaultPrefs().getBoolean("fingure_auth", true) &&
                    visibility == View.VISIBLE && fingerprintManager.isHardwareDetected() &&
                    fingerprintHelper.isAvailable() && lockManager != null && lockManager.getLock().isFingerprintEnabled()) {
                fingerprintImageView.setVisibility(View.VISIBLE);
                fingerprintTextView.setVisibility(View.VISIBLE);
                fingerprintHelper.startListening();
            } else {
                fingerprintImageView.setVisibility(View.GONE);
                fingerprintTextView.setVisibility(View.GONE);
                if (fingerprintManager.isHardwareDetected() && fingerprintHelper.isAvailable() && lockManager != null) {
                    fingerprintHelper.stopListening();
                }
            }
        } catch (SecurityException e) {
            Log.e(TAG, e.toString());
            fingerprintImageView.setVisibility(View.GONE);
            fingerprintTextView.setVisibility(View.GONE);
        }
    }

    protected abstract void onForgotPin();

    /**
     * Gives the dialog the same window type as the overlay, so it is shown from this non-activity
     * context like the overlay itself.
     */
    public void showMessage(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        Dialog alertDialog = builder.create();
        alertDialog.getWindow().setType(AppHelper.overlayWindowType());

        alertDialog.show();
    }

    /**
     * Notifies the listener at once but hides only 2000 ms later through finishRunnable; each call
     * posts again, so the runnable can run more than once.
     */
    private void closeOverlay() {
        if (pinListener != null) {
            pinListener.onPinDismissed();
        }

        handler.postDelayed(finishRunnable, 2000);
    }


    // Pin keyboard


    @Override
    public void onInputChanged() {
        // Checks only at exactly full length; onKeyboardClick never grows the entry past
        // getPinLength, so the check runs once for each completed entry.
        if (pinCode.length() == getPinLength()) {
            checkPinCode();
        }
    }

    @Override
    public void onFingerprintError() {
        Log.e(TAG, "Fingerprint READ ERROR!!!");
    }

    @Override
    public void onKeyboardClick(KeyboardButton button) {
        // Once the entry is full every key is ignored, clear included, until something resets
        // pinCode.
        if (pinCode.length() < getPinLength()) {
            int value = button.getValue();

            String pinCodeString;

            if (value == KeyboardButton.BUTTON_CLEAR.getValue()) {
                // Clear drops the last digit and does nothing on an empty entry.
                pinCodeString = (!pinCode.isEmpty()) ? pinCode.substring(0, pinCode.length() - 1) : "";
            } else {
                // Appends the button's integer value; for example entry "12" plus the button
                // valued 3 gives "123".
                pinCodeString = pinCode + value;
            }
            setPinCode(pinCodeString);
        }
    }


    // Listeners

    @Override
    public void onClick(View v) {
        // Registered in this file only on the forgot link; it resets attempts and hides the link
        // before the subclass acts.
        attempts = 1;
        forgotTextView.setVisibility(View.GONE);
        onForgotPin();
    }

    @Override
    public void onAuthenticated() {
        Log.e(TAG, "Fingerprint READ!!!");
        if (AppConfig.debugEnabled)
            Toast.makeText(context, "lfsc onAuthenticated()", Toast.LENGTH_SHORT).show();
        onPinCodeSuccess();
        setOverlayVisibility(View.GONE);
    }

    // UI dynamic setup


    public boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns the first uninstalled entry in list order, or null when every entry is installed.
     */
    public AppInfo getNotInstalledApp(Context context) {
        if (appList == null || appList.size() == 0) {
            initAppList();
        }
        for (int i = 0; i < appList.size(); i++) {
            boolean isAppInstalled = isAppInstalled(context, appList.get(i).getPackageName());
            if (!isAppInstalled)
                return appList.get(i);
        }
        return null;
    }

    /**
     * Passes getOverlayClass(), the runtime subclass by default; any exception is only logged.
     */
    private void initLockManager() {


        try {

            if (lockManager.getLock() == null) {
                lockManager.enableLock(context, getOverlayClass());
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Appends one AppInfo per array index; callers invoke it only when the list is null or empty,
     * which keeps a single copy of each entry.
     */
    protected void initAppList() {
        if (appList == null) {
            appList = new ArrayList<>();
        }
        for (int i = 0; i < appNames.length; i++) {
            AppInfo appInfo = new AppInfo();
            appInfo.setAppName(appNames[i]);
            appInfo.setPackageName(packageNames[i]);
            appInfo.setIconId(appIcons[i]);
            appInfo.setDescription(appDescriptions[i]);
            appList.add(appInfo);
        }
    }

    /**
     * Subclasses can override this to hand LockManager a different class.
     */
    protected Class<? extends AppLockActivityOverLay> getOverlayClass() {
        return getClass();
    }

    protected String getForgotText() {
        return context.getString(R.string.pin_code_forgot_text);
    }

    /**
     * Finishes the application's current activity, if one is set, then hides the overlay.
     */
    private class FinishRunnable implements Runnable {
        @Override
        public void run() {
            if (UILApplication.getInstance().activity != null) {
                UILApplication.getInstance().activity.finish();
            }
            setOverlayVisibility(View.GONE);
        }
    }


    /**
     * Used only when soft keys are present, the one case where the window is focusable and
     * receives key events. A back press launches the home screen instead of being passed on.
     */
    private class CustomLayout extends LinearLayout {

        private AppLockActivityOverLay activity;

        public CustomLayout(AppLockActivityOverLay activity) {
            super(activity.context);
            this.activity = activity;
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {

            if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
                // Only the first down event starts tracking, so holding the key does not restart
                // it, and returning true consumes the press.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    KeyEvent.DispatcherState caller = this.getKeyDispatcherState();
                    if (caller != null) {
                        caller.startTracking(event, this);
                    }
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    KeyEvent.DispatcherState caller = this.getKeyDispatcherState();
                    if (caller != null) {
                        caller.handleUpEvent(event);
                    }
                    // Only a tracked, uncancelled press goes home, so an up event without its
                    // matching down falls through to the default handling.
                    if (event.isTracking() && !event.isCanceled()) {
                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(startMain);
                        return true;
                    }
                }
            }
            return super.dispatchKeyEvent(event);
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {

            // Orientation changes are only logged; the overlay is not laid out again here.
            Log.w("newConfig", "newConfig  " + newConfig.orientation);
        }

    }

}
