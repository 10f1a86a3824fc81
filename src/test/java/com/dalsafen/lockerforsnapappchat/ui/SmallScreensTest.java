/*
 * Exercises three small screens: ChatAccessAdActivity, which shows the chat name from its static
 * chatName field and loads a native ad and a bottom banner; the ShowViewTransparent hint that
 * AppHelper.openAccessibilitySettings starts after the system accessibility settings; and
 * ExampleActivity's layout. No ad request fills here, so the ad tests check the no-fill toast, the
 * refresh button's state and populateNativeAdView with a hand-built NativeAd. tearDown resets the
 * two static fields the tests change.
 */
package com.dalsafen.lockerforsnapappchat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalsafen.lockerforsnapappchat.R;
import com.dalsafen.lockerforsnapappchat.UILApplication;
import com.dalsafen.lockerforsnapappchat.service.AccessibilityServiceHandler4;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import app.helper.AppHelper;

/** The chat-access ad screen, the transparent accessibility hint and ExampleActivity. */
@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {
    /**
     * The exact toast text the activity shows when its native ad request fails with no fill.
     */
    private static final String NO_FILL =
            "Failed to load native ad with error domain: com.google.android.gms.ads, code: 3, message: No fill.";

    @After
    public void tearDown() {
        // Both fields are static and outlive the activity, so a value set by one test would leak
        // into the next.
        ChatAccessAdActivity.chatName = "";
        AccessibilityServiceHandler4.launchHomeOnConnect = false;
    }

    @Test
    public void chatAccessAdShowsChatNoFillReenablesRefreshAndContinueClosesTask() {
        ChatAccessAdActivity.chatName = "Alice";
        UILApplication app = (UILApplication) RuntimeEnvironment.getApplication();
        ChatAccessAdActivity ad = Robolectric.buildActivity(ChatAccessAdActivity.class, new Intent(app, ChatAccessAdActivity.class)).setup().get();
        assertEquals(ad.getString(R.string.app_name), String.valueOf(ad.getSupportActionBar().getTitle()));
        assertEquals(ad.getString(R.string.private_chat), text(ad.findViewById(R.id.chatNameWithText)));
        assertEquals("Alice", text(ad.findViewById(R.id.chatNametxt)));
        Button refresh = ad.findViewById(R.id.btn_refresh);
        // The load started during setup has already failed, and a failure leaves the refresh
        // button enabled again.
        assertEquals(NO_FILL, ShadowToast.getTextOfLatestToast());
        assertTrue(refresh.isEnabled());

        CheckBox muted = ad.findViewById(R.id.cb_start_muted);
        // Start-muted is checked by default; the click must uncheck it before the refresh request
        // is made.
        assertTrue(muted.isChecked());
        muted.performClick();
        assertFalse(muted.isChecked());
        // Clearing the toast record makes the toast checked after idling come from the refresh
        // request, not the setup load.
        ShadowToast.reset();
        refresh.performClick();
        // Refresh disables itself while its request is in flight; idling the looper delivers the
        // failure that enables it again.
        assertFalse(refresh.isEnabled());
        ShadowLooper.idleMainLooper();
        assertEquals(NO_FILL, ShadowToast.getTextOfLatestToast());
        assertTrue(refresh.isEnabled());
        // Nothing is added to the placeholder when no ad loaded.
        assertEquals(0, ((FrameLayout) ad.findViewById(R.id.fl_adplaceholder)).getChildCount());

        ad.findViewById(R.id.continueBtn).performClick();
        assertTrue(ad.isFinishing());
    }

    @Test
    public void chatAccessAdWithoutChatNameShowsUnknown() {
        // A null chatName is shown as "Unknown".
        ChatAccessAdActivity.chatName = null;
        ChatAccessAdActivity ad = Robolectric.buildActivity(ChatAccessAdActivity.class).setup().get();
        assertEquals("Unknown", text(ad.findViewById(R.id.chatNametxt)));
    }

    @Test
    public void chatAccessAdRequestsBannerAndShowsAdWithoutMediaWithItsCallToAction() {
        // Only create() runs, and the listener is swapped in before the main looper idles, so a
        // failure callback it receives shows the banner sent a load request.
        ChatAccessAdActivity ad = Robolectric.buildActivity(ChatAccessAdActivity.class).create().get();
        boolean[] bannerAsked = {false};
        ad.adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                bannerAsked[0] = true;
            }
        });
        ShadowLooper.idleMainLooper();
        assertTrue("bottom banner sent a load request", bannerAsked[0]);

        // A loaded ad with a call to action and no media content (no ad ever loads here).
        NativeAd nativeAd = new NativeAd() {
            public void destroy() { }
            public String getAdvertiser() { return null; }
            public String getBody() { return null; }
            public String getCallToAction() { return "Install"; }
            public String getHeadline() { return "Headline"; }
            public Image getIcon() { return null; }
            public MediaContent getMediaContent() { return null; }
            public String getPrice() { return null; }
            public Double getStarRating() { return null; }
            public String getStore() { return null; }
        };
        NativeAdView view = (NativeAdView) ad.getLayoutInflater().inflate(R.layout.native_ad_custom, null);
        // Because getMediaContent returns null, the video status line reports that the ad has no
        // video asset.
        ad.populateNativeAdView(nativeAd, view);
        assertEquals("Install", text(view.findViewById(R.id.ad_call_to_action)));
        assertEquals("Video status: Ad does not contain a video asset.", text(ad.videoStatusText));
    }

    @Test
    public void accessibilityHintOpensAfterSettingsAndATapClosesIt() {
        UILApplication app = (UILApplication) RuntimeEnvironment.getApplication();
        // The settings intent starts at once while the hint starts later; idling 700 ms of looper
        // time releases the delayed start.
        AppHelper.openAccessibilitySettings(app, false);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        Intent hint = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowViewTransparent.class.getName(), hint.getComponent().getClassName());

        ShowViewTransparent screen = Robolectric.buildActivity(ShowViewTransparent.class, hint).setup().get();
        assertFalse(screen.isFinishing());
        // A tap anywhere on the root layout finishes the hint.
        screen.findViewById(R.id.layout).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void exampleActivityShowsItsLayout() {
        ExampleActivity example = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        ViewGroup content = example.findViewById(android.R.id.content);
        // content holds exactly one child, the root FrameLayout of ExampleActivity's layout.
        assertEquals(1, content.getChildCount());
        assertTrue(content.getChildAt(0) instanceof FrameLayout);
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }
}
