/*
 * Walks the app's first launch in Robolectric. The launcher intent opens Splash, which arms an
 * alarm and, once the main looper has idled two seconds, starts HomeActivity. HomeActivity in turn
 * starts the passcode screen at its create step. Each activity is built from the intent the
 * previous one started, and show prints its class and one detail to standard output.
 */
package com.dalsafen.lockerforsnapappchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dalsafen.lockerforsnapappchat.ui.HomeActivity;
import com.dalsafen.lockerforsnapappchat.ui.PasscodeLockActivityWithBiomatric;
import com.dalsafen.lockerforsnapappchat.ui.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


/** Starts the app as the launcher does and prints each screen that opens (the README's start command). */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensSplashThenHomeThenCreatePasscode() {
        UILApplication app = (UILApplication) RuntimeEnvironment.getApplication();
        // Resolved from the manifest's launcher entry; a null result means no launcher activity is
        // declared, which fails the next assertion.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);

        Splash splash = Robolectric.buildActivity(Splash.class, launch).setup().get();
        show(splash, "activity_splash");
        assertNotNull("reminder alarm armed", shadowOf(app.getSystemService(android.app.AlarmManager.class)).peekNextScheduledAlarm());

        // Advancing the main looper two seconds lets the delayed work Splash posted run, which is
        // what starts HomeActivity.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // For the home screen, the printed detail is its action bar title.
        show(homeActivity, String.valueOf(homeActivity.getSupportActionBar().getTitle()));

        // HomeActivity starts the lock screen during setup by itself, with no user input.
        Intent lock = shadowOf(homeActivity).getNextStartedActivity();
        assertEquals(PasscodeLockActivityWithBiomatric.class.getName(), lock.getComponent().getClassName());
        PasscodeLockActivityWithBiomatric pin = Robolectric.buildActivity(PasscodeLockActivityWithBiomatric.class, lock).setup().get();
        String step = ((TextView) pin.findViewById(R.id.pin_code_step_textview)).getText().toString();
        show(pin, step);
        // With no passcode set in this test app, the step label must be the create-passcode
        // string.
        assertEquals(pin.getString(R.string.create_passcode), step);
    }

    private static void show(Activity activity, String what) {
        // Output only; nothing is asserted here.
        System.out.println("Screen opened: " + activity.getClass().getSimpleName() + " — " + what);
    }
}
