// Stand-in for Play services' availability check: isGooglePlayServicesAvailable reports 0 = available, so the app goes on to its ad load.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }

    /** Whether the user can resolve the error: none can here. */
    public boolean isUserResolvableError(int resultCode) {
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int resultCode, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage("Google Play services error " + resultCode).create();
    }
}
