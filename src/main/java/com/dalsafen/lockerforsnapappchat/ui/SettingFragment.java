/*
 * Preference screen, built from R.xml.settings, that keeps several entries in step with device and
 * app state. updatePreferences runs after the view is created and again on each resume. It rereads
 * fingerprint hardware support, the stored recovery e-mail, the OEM check for the auto-start entry
 * and the accessibility service state. While resumed, the fragment listens for shared-preference
 * changes so list preferences show their chosen entry as summary, and it unregisters in onPause.
 * Click handlers that open another screen first set permissionPending on the host, which must
 * therefore be a HomeActivity.
 */
package com.dalsafen.lockerforsnapappchat.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dalsafen.lockerforsnapappchat.R;
import com.dalsafen.lockerforsnapappchat.service.AccessibilityServiceHandler4;

import app.helper.AppHelper;
import app.helper.AppPrefs;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

public class SettingFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    public Handler handler;

    public SettingFragment() {
        handler = new Handler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Drops every item already in the host's menu, so this screen shows none of them.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updatePreferences();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without this call, onCreateOptionsMenu is not invoked for the fragment.
        setHasOptionsMenu(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // findPreference returns null for keys that are not on this screen; the instanceof test
        // then fails, so such keys are ignored.
        Preference pref = findPreference(key);
        if (pref instanceof ListPreference) {
            ListPreference listPref = (ListPreference) pref;
            // getEntry gives the human-readable label of the stored value, not the raw value.
            pref.setSummary(listPref.getEntry());
        }
    }

    public final void updatePreferences() {
        // The XML must define these keys with these preference types, or the casts and later calls
        // fail.
        SwitchPreference switchPreference = (SwitchPreference) findPreference("fingure_auth");
        PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("category");
        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(getActivity());
        if (fingerprintManager.isHardwareDetected()) {
            fingerprintManager.hasEnrolledFingerprints();

        } else {
            // When fingerprintManager.isHardwareDetected() is false, the switch is forced off and disabled. The toast repeats on
            // every resume.
            switchPreference.setChecked(false);
            switchPreference.setEnabled(false);
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.fingerprint_not_support), Toast.LENGTH_SHORT).show();
        }
        Preference recoveryemail = findPreference("recovery_email");
        recoveryemail.setEnabled(true);
        // Shows the stored address, or a prompt to set one when none is stored.
        recoveryemail.setSummary(TextUtils.isEmpty(AppPrefs.getRecoveryEmail()) ? getResources().getString(R.string.taptosetemail) : AppPrefs.getRecoveryEmail());
        // Returning false from these click listeners lets the default preference click handling
        // run as well.
        recoveryemail.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ((HomeActivity) getActivity()).permissionPending = true;
                // isEmailChange set to true makes PasswordActivity prefill the stored address.
                startActivity(new Intent(getActivity(), PasswordActivity.class).putExtra("isEmailChange", true));
                return false;
            }
        });
        Preference autoStartPref = findPreference("auto_start");
        // The auto-start entry is removed unless AppHelper reports a restrictive OEM. On a later
        // resume, findPreference no longer finds it, so both blocks are skipped.
        if (autoStartPref != null && preferenceCategory != null && !AppHelper.isRestrictiveOem()) {
            preferenceCategory.removePreference(autoStartPref);
        }
        if (autoStartPref != null) {
            autoStartPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    ((HomeActivity) getActivity()).permissionPending = true;
                    AppHelper.openAutoStartSettings(getActivity());
                    return false;
                }
            });
        }

        SwitchPreference accessibilityPermision = (SwitchPreference) findPreference("app_lock_permission");
        // Checked only when both the component and the accessibility service are enabled.
        accessibilityPermision.setChecked(AccessibilityServiceHandler4.isComponentEnabled(getActivity()) && AccessibilityServiceHandler4.isAccessibilityServiceEnabled(getActivity()));
        accessibilityPermision.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                AppHelper.openAccessibilitySettings(getActivity(), AccessibilityServiceHandler4.isAccessibilityServiceEnabled(getActivity()));

                // Returning false rejects the toggle, so the switch changes only when
                // updatePreferences rereads the real state after the user returns from system
                // settings.
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs before updatePreferences, so the title is set even if the refresh throws.
        getActivity().setTitle("Settings");
        updatePreferences();
        // Registered only while resumed and paired with the unregister call in onPause.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
}
