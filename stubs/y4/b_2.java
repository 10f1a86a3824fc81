// Stand-in for the Google Mobile Ads NativeAdOptions (y4.b_2) and its Builder (a_2: h video options, a build).
package y4;

import i4.x_2;

public class b_2 {
    private final x_2 videoOptions;

    private b_2(x_2 videoOptions) {
        this.videoOptions = videoOptions;
    }

    public static class a_2 {
        private x_2 videoOptions;

        public a_2 h(x_2 videoOptions) {
            this.videoOptions = videoOptions;
            return this;
        }

        public b_2 a() {
            return new b_2(videoOptions);
        }
    }
}
