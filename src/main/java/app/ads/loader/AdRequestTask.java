/*
 * Carries the arguments of one ad load so AdRequestLoader can run it on an executor. run builds an
 * AdRequestSender from them and sends to the stored callback, matching the loader's direct path.
 */
package app.ads.loader;

import adcore.AdRequestSender;

import android.content.Context;

import adrequest.AdRequest;
import adrequest.AdRequestInfo;

public final class AdRequestTask implements Runnable {

    public final Context context;
    public final AdRequestInfo requestInfo;
    public final AdRequest request;
    public final String url;
    public final AdLoadCallback callback;

    @Override
    public final void run() {

        // A null request gives null signals, as in AdRequestLoader.
        AdRequestSender adRequestSender = new AdRequestSender(
                this.context,
                this.requestInfo,
                this.request == null ? null : this.request.getSignals(),
                this.url
        );
        adRequestSender.send(this.callback);
    }

    public AdRequestTask(Context context, AdRequestInfo requestInfo, AdRequest request, String url, AdLoadCallback callback) {
        this.context = context;
        this.requestInfo = requestInfo;
        this.request = request;
        this.url = url;
        this.callback = callback;
    }
}
