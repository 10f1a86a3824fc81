/*
 * Wraps FingerprintManager authentication for a lock screen. startListening opens a session with a
 * new CancellationSignal, the framework answers through the AuthenticationCallback overrides, and
 * a match or a failed read is passed on to the LockListener. stopListening cancels the session and
 * marks the cancellation as its own, so the error callback it causes is ignored. Instances come
 * from Builder, which supplies the manager.
 */
package com.lib.managers;

import android.annotation.TargetApi;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsafen.lockerforsnapappchat.R;

/**
 * Listens to the fingerprint sensor for a lock screen. The status text shows the system's help and
 * error messages and goes back to its own text when listening starts again; the icon turns to an
 * alert icon on a failed read.
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintHelper extends FingerprintManager.AuthenticationCallback {
    private final FingerprintManager fingerprintManager;
    private final ImageView icon;
    private final TextView statusText;
    /**
     * The status text as set when this helper is built, put back at each startListening to replace
     * any earlier message.
     */
    private final CharSequence hintText;
    private final LockListener listener;
    /**
     * Null when no session is open; set by startListening and cleared when a session ends.
     */
    private CancellationSignal cancellationSignal;
    /**
     * True between this helper's own cancel and the next start, so the resulting error is not
     * shown.
     */
    private boolean selfCancelled;

    private FingerprintHelper(FingerprintManager fingerprintManager, ImageView icon, TextView statusText, LockListener listener) {
        this.fingerprintManager = fingerprintManager;
        this.icon = icon;
        this.statusText = statusText;
        this.hintText = statusText.getText();
        this.listener = listener;
    }

    public boolean isAvailable() {
        return fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints();
    }

    public void startListening() {
        if (!isAvailable()) {
            return;
        }
        // A new signal every time, since a cancelled signal stays cancelled.
        cancellationSignal = new CancellationSignal();
        selfCancelled = false;
        icon.setImageResource(R.drawable.fingerprint);
        statusText.setText(hintText);
        // No crypto object, no flags and no handler are passed; results come back through the
        // overrides below.
        fingerprintManager.authenticate(null, cancellationSignal, 0, this, null);
    }

    public void stopListening() {
        if (cancellationSignal != null) {
            // Set before cancel so the error callback that the cancel triggers is skipped.
            selfCancelled = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // The session is over, so a later stopListening has nothing to cancel.
        cancellationSignal = null;
        listener.onAuthenticated();
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        // The error caused by stopListening is ignored, so pausing the screen shows no message.
        if (selfCancelled) {
            return;
        }
        // An error ends the session; listening resumes only after another startListening.
        cancellationSignal = null;
        showError(errString);
        listener.onFingerprintError();
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        // Help messages are shown while the session goes on.
        showError(helpString);
    }

    @Override
    public void onAuthenticationFailed() {
        // A rejected finger only changes the icon and keeps the status text; the session stays
        // open for another try.
        icon.setImageResource(android.R.drawable.ic_dialog_alert);
        listener.onFingerprintError();
    }

    private void showError(CharSequence message) {
        icon.setImageResource(android.R.drawable.ic_dialog_alert);
        statusText.setText(message);
    }

    /**
     * Implemented by the lock screen to hear of matches and failed reads.
     */
    public interface LockListener {
        void onAuthenticated();

        void onFingerprintError();
    }

    /**
     * Holds the manager until the views and listener are known.
     */
    public static class Builder {
        private final FingerprintManager fingerprintManager;

        public Builder(FingerprintManager fingerprintManager) {
            this.fingerprintManager = fingerprintManager;
        }

        public FingerprintHelper build(ImageView icon, TextView statusText, LockListener listener) {
            return new FingerprintHelper(fingerprintManager, icon, statusText, listener);
        }
    }
}
