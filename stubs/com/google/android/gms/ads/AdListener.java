// Stand-in for the Google Mobile Ads AdListener: i loaded, e(LoadAdError) failed, o opened, d closed; all empty.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void i() {
    }

    public void e(LoadAdError error) {
    }

    public void o() {
    }

    public void d() {
    }
}
