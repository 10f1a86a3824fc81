/*
 * Starts an ad request either on ThreadPool.executor through an AdRequestTask or directly on the
 * calling thread. Both paths build the same AdRequestSender and pass the callback to its send
 * method.
 */
package app.ads.loader;

import adcore.AdRequestSender;
import adcore.AdsConfig;
import adcore.FeatureFlags;

import android.content.Context;

import adrequest.AdRequest;
import adrequest.AdRequestInfo;

import adservice.RequestInfoProvider;
import adservice.SettingsService;

import threading.ThreadPool;

public class AdRequestLoader {

    public final RequestInfoProvider info;

    public AdRequestLoader(RequestInfoProvider info) {
        this.info = info;
    }

    public String getName() {
        return info.getName();
    }

    public static void load(Context context, AdRequestInfo requestInfo, AdRequest request, AdLoadCallback callback) {
        // No URL is given, so the sender receives null.
        loadInternal(context, requestInfo, request, null, callback);
    }

    public static void loadInternal(Context context, AdRequestInfo requestInfo, AdRequest request, String url, AdLoadCallback callback) {
        AdsConfig.initialize(context);
        // The background path is taken only when FeatureFlags.adsFlag and the AdsConfig.adSetting
        // setting are both true. Otherwise the send runs on the caller's thread.
        if (FeatureFlags.adsFlag.getValue() && SettingsService.getInstance().get(AdsConfig.adSetting)) {
            ThreadPool.executor.execute(new AdRequestTask(context, requestInfo, request, url, callback));
        } else {
            // A null request yields null signals rather than a NullPointerException.
            new AdRequestSender(
                context,
                requestInfo,
                (request == null) ? null : request.getSignals(),
                url
            ).send(callback);
        }
    }
}
