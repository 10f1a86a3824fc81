package app.ads.loader;

import adcore.AdRequestSender;

import android.content.Context;

import adrequest.AdRequest;
import adrequest.AdRequestInfo;

/**
 * Deferred form of the direct path in AdRequestLoader. The sender is built when run() executes,
 * not when the task is created.
 */
public final class AdRequestTask implements Runnable {

    public final Context context;
    public final AdRequestInfo adRequest;
    public final AdRequest signals;
    public final String url;
    public final AdLoadCallback callback;

    @Override
    public final void run() {

        // A null AdRequest means no signals are sent, the same as the direct path.
        AdRequestSender adRequestSender = new AdRequestSender(
                this.context,
                this.adRequest,
                this.signals == null ? null : this.signals.getSignals(),
                this.url
        );
        adRequestSender.send(this.callback);
    }

    public AdRequestTask(Context context, AdRequestInfo adRequest, AdRequest signals, String url, AdLoadCallback callback) {
        this.context = context;
        this.adRequest = adRequest;
        this.signals = signals;
        this.url = url;
        this.callback = callback;
    }
}
