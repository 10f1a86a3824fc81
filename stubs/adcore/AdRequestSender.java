// Stand-in for the ads SDK's ad request sender; no ad service runs here, so every send reports no fill.
package adcore;

import android.content.Context;
import android.os.Bundle;

import adrequest.AdRequestInfo;

import app.ads.loader.AdLoadCallback;

public class AdRequestSender {

    public AdRequestSender(Context context, AdRequestInfo info, Bundle signals, String url) {
    }

    public void send(AdLoadCallback callback) {
        callback.onAdFailedToLoad("no fill");
    }
}
