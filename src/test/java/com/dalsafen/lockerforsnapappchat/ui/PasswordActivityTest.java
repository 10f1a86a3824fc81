/*
 * Drives PasswordActivity under Robolectric through three recovery-email paths: first-time setup
 * prefilled from a device account, rejection of blank or malformed input, and the change path that
 * prefills the stored address. Each test edits et_email, clicks btn_save, then reads the toast,
 * the field error, AppPrefs and the next started activity.
 */
package com.dalsafen.lockerforsnapappchat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.dalsafen.lockerforsnapappchat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.helper.AppPrefs;

/** The recovery-email screen. */
@RunWith(RobolectricTestRunner.class)
public class PasswordActivityTest {

    @Test
    public void setupFromRecoveryPromptStoresAccountEmailAndOpensHome() {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow AccountManager gets one account of type com.google, and with no recovery
        // email stored the field is expected to show that account's name.
        shadowOf(AccountManager.get(app)).addAccount(new Account("me@example.com", "com.google"));
        PasswordActivity pw = Robolectric.buildActivity(PasswordActivity.class, new Intent(app, PasswordActivity.class)).setup().get();
        EditText field = pw.findViewById(R.id.et_email);
        assertEquals("me@example.com", field.getText().toString());
        // Taken before the click as a lower bound: saving must stamp the lock time at least 1000
        // ms past this moment.
        long before = System.currentTimeMillis();
        pw.findViewById(R.id.btn_save).performClick();
        assertEquals(pw.getString(R.string.security_email_set), ShadowToast.getTextOfLatestToast());
        assertEquals("me@example.com", AppPrefs.getRecoveryEmail());
        assertTrue(AppPrefs.getLockTime() >= before + 1000);
        Intent home = shadowOf(pw).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Masking keeps only the two task flags, so both must be set while any other flags are
        // ignored.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                home.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(pw.isFinishing());
    }

    @Test
    public void emptyOrInvalidEmailShowsErrorOnField() {
        PasswordActivity pw = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        EditText field = pw.findViewById(R.id.et_email);
        // Whitespace alone counts as empty; the second input has no dot after the at sign and gets
        // the invalid-email error instead.
        field.setText("  ");
        pw.findViewById(R.id.btn_save).performClick();
        assertEquals(pw.getString(R.string.error_empty_email), String.valueOf(field.getError()));
        field.setText("me@example");
        pw.findViewById(R.id.btn_save).performClick();
        assertEquals(pw.getString(R.string.error_invalid_email), String.valueOf(field.getError()));
        // An unsaved recovery email reads back as an empty string, so neither failed click stored
        // anything.
        assertEquals("", AppPrefs.getRecoveryEmail());
        assertNull(shadowOf(pw).getNextStartedActivity());
        assertFalse(pw.isFinishing());
    }

    @Test
    public void changeFromSettingsPrefillsStoredEmailAndToastsUpdated() {
        AppPrefs.setRecoveryEmail("old@example.com");
        // The isEmailChange extra makes the screen prefill from AppPrefs instead of the account
        // and toast the "updated" text rather than "set".
        PasswordActivity pw = Robolectric.buildActivity(PasswordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PasswordActivity.class).putExtra("isEmailChange", true)).setup().get();
        EditText field = pw.findViewById(R.id.et_email);
        assertEquals("old@example.com", field.getText().toString());
        // The padding is deliberate: the stored value below must come back trimmed.
        field.setText(" new@example.com ");
        pw.findViewById(R.id.btn_save).performClick();
        assertEquals(pw.getString(R.string.security_email_updated), ShadowToast.getTextOfLatestToast());
        assertEquals("new@example.com", AppPrefs.getRecoveryEmail());
    }
}
