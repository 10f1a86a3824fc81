package app.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The passcode, kept in plain text in the default preferences under "passCode": the recovery mail
 * sends that value.
 */
public class PasscodeStore {
    private static final String KEY = "passCode";

    private final SharedPreferences prefs;

    public PasscodeStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean hasPasscode() {
        return prefs.getString(KEY, null) != null;
    }

    public boolean checkPasscode(String passcode) {
        String saved = prefs.getString(KEY, null);
        return saved != null && saved.equals(passcode);
    }

    /** Stores the passcode; null removes it. */
    public void savePasscode(String passcode) {
        prefs.edit().putString(KEY, passcode).apply();
    }
}
