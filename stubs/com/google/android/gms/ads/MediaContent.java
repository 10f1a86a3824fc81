// Stand-in for the Google Mobile Ads native media content: getVideoController, c() has video.
package com.google.android.gms.ads;

import i4.w_2;

public interface MediaContent {
    w_2 getVideoController();

    boolean c();
}
