// Stand-in for the Google Mobile Ads native AdLoader (f_2) and its Builder (a_2): a load reports "no fill" to the AdListener.
package i4;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public class f_2 {
    private final AdListener adListener;

    private f_2(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Load: no ad service runs here, so the listener gets "no fill" on the main looper. */
    public void a(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.e(LoadAdError.noFill());
                }
            }
        });
    }

    public static class a_2 {
        private AdListener adListener;

        public a_2(Context context, String adUnitId) {
        }

        /** Native-ad loaded listener: never called, no ad ever loads. */
        public a_2 b(y4.a_2.c_2 listener) {
            return this;
        }

        public a_2 c(AdListener listener) {
            adListener = listener;
            return this;
        }

        /** Native-ad options: nothing to apply them to. */
        public a_2 d(y4.b_2 options) {
            return this;
        }

        public f_2 a() {
            return new f_2(adListener);
        }
    }
}
