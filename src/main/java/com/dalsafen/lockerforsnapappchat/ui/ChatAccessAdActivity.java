/*
 * Shows a screen that names a private chat, shows a bottom banner ad and a native ad, and has a
 * button that closes the app's task. onCreate sets the layout and toolbar, then initViews binds
 * the views and starts the banner, then loadNativeAd requests a native ad. When that ad loads, its
 * callback inflates an ad view, populateNativeAdView fills it, and it replaces the placeholder's
 * contents. The nativeAd field holds the ad on screen and is destroyed when replaced or when the
 * activity is destroyed. The refresh button stays disabled while a request is pending.
 */
package com.dalsafen.lockerforsnapappchat.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.dalsafen.lockerforsnapappchat.R;

import java.util.Locale;

public class ChatAccessAdActivity extends AppCompatActivity {
    public Button continueButton;
    /**
     * Static, so one value is shared by every instance of this activity and persists between them;
     * initViews reads it once to fill the chat name label.
     */
    public static String chatName = "" ;
    public TextView chatNameWithText;
    public TextView chatNameTxt;
    public Toolbar toolbar;


    public AdView adView;
    public CheckBox startMutedCheckBox;
    public NativeAd nativeAd;
    public Button refreshButton;
    public TextView videoStatusText;
    public View adCustomView;

    public RelativeLayout bottomBannerLayout;

    /**
     * Binds every view used later, so it must run before loadNativeAd, which reads refreshButton,
     * startMutedCheckBox and videoStatusText.
     */
    public final void initViews() {
        adView = findViewById(R.id.banner_bottom);
        // The banner request is sent as soon as the view is found, with a default request and no
        // listener.
        adView.loadAd(new AdRequest.Builder().build());
        bottomBannerLayout = findViewById(R.id.bottom_banner_lay);
        adCustomView = findViewById(R.id.adCustomView);

        chatNameWithText = findViewById(R.id.chatNameWithText);
        chatNameTxt = findViewById(R.id.chatNametxt);
        continueButton = findViewById(R.id.continueBtn);
        refreshButton = findViewById(R.id.btn_refresh);
        startMutedCheckBox = findViewById(R.id.cb_start_muted);
        videoStatusText = findViewById(R.id.tv_video_status);

        // Each tap starts a new native ad request, and loadNativeAd disables this button until
        // that request succeeds or fails.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNativeAd();
            }
        });


        chatNameWithText.setText(getResources().getString(R.string.private_chat));

        // A null name shows the fixed text Unknown, while an empty string is shown as it is.
        if (chatName != null) {
            chatNameTxt.setText(String.valueOf(chatName));
        } else {
            chatNameTxt.setText("Unknown");
        }

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish closes this screen, and finishAffinity also closes the activities below
                // it in the same task.
                finish();
                finishAffinity();
            }
        });

    }

    /**
     * Registers each asset view of the inflated layout with the NativeAdView, copies the ad's
     * assets into them, then attaches the ad. Headline and media are always set, and each optional
     * asset's view is hidden when the ad lacks it.
     */
    public final void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {

        adView.setMediaView(adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());


        // INVISIBLE keeps an empty view's space so the layout does not shift; only the icon uses
        // GONE and gives its space up.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Called after the asset views are registered and filled, so the ad is attached to a
        // complete view.
        adView.setNativeAd(nativeAd);

        // The controller exists only when there is media content, and the next check tests that
        // same condition before using it.
        VideoController vc = nativeAd.getMediaContent() != null ? nativeAd.getMediaContent().getVideoController() : null;


        if (nativeAd.getMediaContent() != null && nativeAd.getMediaContent().hasVideoContent()) {

            // For a video ad, the status text changes and refresh is enabled when playback ends.
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    refreshButton.setEnabled(true);
                    videoStatusText.setText("Video status: Video playback has ended.");
                    super.onVideoEnd();
                }
            });
        } else {
            // Without video there is nothing to wait for, so the status is set and refresh is
            // enabled at once.
            videoStatusText.setText("Video status: Ad does not contain a video asset.");
            refreshButton.setEnabled(true);
        }

    }

    /**
     * Builds and sends one native ad request for the ad unit id in resources; the result arrives
     * later through the loaded listener or the ad listener.
     */
    public final void loadNativeAd() {
        // Stops a second request from starting while this one is pending; both callbacks turn the
        // button back on.
        refreshButton.setEnabled(false);

        AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.native_ad_id));

        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd ad) {
                refreshButton.setEnabled(true);
                // If the activity is ending or being recreated, the new ad is released instead of
                // shown, since its views are about to go away.
                if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                    ad.destroy();
                    return;
                }

                // The previous ad is released before the field is overwritten, so only one ad is
                // held at a time.
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                nativeAd = ad;

                FrameLayout frameLayout = findViewById(R.id.fl_adplaceholder);
                // Inflate a layout and add it to the parent ViewGroup.
                NativeAdView adView =
                        (NativeAdView) getLayoutInflater().inflate(R.layout.native_ad_custom, frameLayout, false);

                populateNativeAdView(ad, adView);
                // Clearing the placeholder first keeps exactly one ad view in it after each
                // refresh.
                frameLayout.removeAllViews();
                frameLayout.addView(adView);

            }
        });

        // The muted choice is read when the request is built, so a change to the checkbox affects
        // only the next request.
        VideoOptions videoOptions =
                new VideoOptions.Builder().setStartMuted(startMutedCheckBox.isChecked()).build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        builder.withNativeAdOptions(adOptions);

        builder
                .withAdListener(
                        new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                // The error's domain, code and message are formatted with the
                                // default locale and shown in a short toast.
                                refreshButton.setEnabled(true);
                                String error =
                                        String.format(
                                                Locale.getDefault(),
                                                "domain: %s, code: %d, message: %s",
                                                loadAdError.getDomain(),
                                                loadAdError.getCode(),
                                                loadAdError.getMessage());
                                Toast.makeText(
                                        ChatAccessAdActivity.this,
                                        "Failed to load native ad with error " + error,
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }
                        })
                .build()
                .loadAd(new AdRequest.Builder().build());
        // Runs right after the request is sent, so the status is empty until populateNativeAdView
        // handles the loaded ad.
        videoStatusText.setText("");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_chat_access_ad);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        initViews();


        // The first native ad request is made on every creation, including recreation after a
        // configuration change.
        loadNativeAd();
    }

    @Override
    public void onDestroy() {
        // Releases the ad still held, so it does not outlive the activity.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }
}
