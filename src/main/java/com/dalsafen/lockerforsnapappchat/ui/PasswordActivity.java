/*
 * Collects and saves the recovery e-mail address. On a normal launch, the field is prefilled from
 * a device account whose name matches the e-mail pattern. When the activity is started with
 * isEmailChange set to true, as the settings screen does, the stored address is used instead.
 * Saving validates the trimmed text, stores it in AppPrefs, pushes the lock time one second ahead
 * and restarts HomeActivity in a cleared task.
 */
package com.dalsafen.lockerforsnapappchat.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dalsafen.lockerforsnapappchat.R;
import com.dalsafen.lockerforsnapappchat.UILApplication;

import app.helper.AppHelper;
import app.helper.AppPrefs;

import java.util.regex.Pattern;

public class PasswordActivity extends AppCompatActivity {
    public Button done;
    public EditText et_email;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_activity);
        Window window = getWindow();
        // setStatusBarColor only takes effect when the window draws the system bar background, and
        // clearing the translucent flag keeps that colour from being overridden.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        getSupportActionBar().hide();
        et_email = (EditText) findViewById(R.id.et_email);
        done = (Button) findViewById(R.id.btn_save);
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        // Any extra named isEmailChange selects the second branch, even when its value is false;
        // that branch then prefills only if the value is true and an address is stored.
        if (getIntent() == null || !getIntent().hasExtra("isEmailChange")) {
            // Prefill with an e-mail address from the device accounts
            Account[] accounts = AccountManager.get(this).getAccounts();
            // Each matching account overwrites the field, so the last match in the array is what
            // remains; with no match the field stays empty.
            for (Account account : accounts) {
                if (pattern.matcher(account.name).matches()) {
                    String emailId = account.name;
                    et_email.setText(emailId);
                }
            }
        } else {
            if (!AppPrefs.getRecoveryEmail().isEmpty() && getIntent().getBooleanExtra("isEmailChange", false)) {
                et_email.setText(AppPrefs.getRecoveryEmail());
            }
        }
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty check runs before the format check, so text made only of whitespace
                // gets the empty-email error rather than the invalid one.
                try {
                    if (et_email.getText().toString().trim().isEmpty()) {
                        et_email.requestFocus();
                        et_email.setError(getString(R.string.error_empty_email));
                        return;
                    } else if (!AppHelper.isValidEmail(et_email.getText().toString().trim())) {
                        et_email.requestFocus();
                        et_email.setError(getString(R.string.error_invalid_email));
                        return;
                    }
                    View currentFocus = getCurrentFocus();
                    if (currentFocus != null) {
                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                    }
                    // The message depends on the old stored value, which is why the toast is built
                    // before setRecoveryEmail replaces it: no old address means "set", otherwise
                    // "updated".
                    Toast.makeText(PasswordActivity.this, AppPrefs.getRecoveryEmail().isEmpty() ? getResources().getString(R.string.security_email_set) : getResources().getString(R.string.security_email_updated), Toast.LENGTH_SHORT).show();
                    AppPrefs.setRecoveryEmail(et_email.getText().toString().trim());
                    // Lock time is placed one second ahead of now, unlike the lock screens, which
                    // store the current time.
                    AppPrefs.setLockTime(System.currentTimeMillis() + 1000);
                    // NEW_TASK with CLEAR_TASK empties the task first, so Back from HomeActivity
                    // does not come back here or to the settings screen.
                    startActivity(new Intent(PasswordActivity.this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    finish();
                } catch (Resources.NotFoundException er) {
                    er.printStackTrace();
                }
            }
        });

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // If HOME reaches this method, it backgrounds the task instead of using the default
            // handling.
            case KeyEvent.KEYCODE_HOME:
                moveTaskToBack(true);
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        UILApplication.getInstance().setActivity(this);
    }
}
