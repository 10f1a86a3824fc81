package lock;

import android.content.Context;
import android.preference.PreferenceManager;

import app.helper.PasscodeStore;

/**
 * The passcode lock. It keeps the passcode in {@link PasscodeStore}, so every lock screen accepts
 * the same code.
 */
public class AppLock {
    private final Context context;
    private final PasscodeStore passcodeStore;
    private boolean active = true;

    AppLock(Context context) {
        this.context = context.getApplicationContext();
        this.passcodeStore = new PasscodeStore(this.context);
    }

    /** False when the caller shows the lock screen itself. */
    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isForgotPinEnabled() {
        return true;
    }

    public boolean checkPasscode(String passcode) {
        return passcodeStore.checkPasscode(passcode);
    }

    /** Stores the passcode; null clears it. */
    public void setPasscode(String passcode) {
        passcodeStore.savePasscode(passcode);
    }

    /** The settings screen's fingerprint switch (on unless turned off). */
    public boolean isFingerprintEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("fingure_auth", true);
    }
}
