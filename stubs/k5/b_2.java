// Stand-in for Play services' availability check (GoogleApiAvailability): g reports 0 = available, so the app goes on to its ad load.
package k5;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class b_2 {
    private static final b_2 instance = new b_2();

    public static b_2 n() {
        return instance;
    }

    public int g(Context context) {
        return 0;
    }

    /** Whether the user can resolve the error: none can here. */
    public boolean j(int resultCode) {
        return false;
    }

    public Dialog k(Activity activity, int resultCode, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage("Google Play services error " + resultCode).create();
    }
}
