// Stand-in for the Google Mobile Ads NativeAd (y4.a_2), its Image (b_2) and its loaded listener (c_2); never instantiated here.
package y4;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.MediaContent;

public abstract class a_2 {
    /** Destroy. */
    public abstract void a();

    /** Advertiser. */
    public abstract String b();

    /** Body. */
    public abstract String c();

    /** Call to action. */
    public abstract String d();

    /** Headline. */
    public abstract String e();

    /** Icon. */
    public abstract b_2 f();

    public abstract MediaContent g();

    /** Price. */
    public abstract String h();

    /** Star rating. */
    public abstract Double j();

    /** Store. */
    public abstract String k();

    public abstract static class b_2 {
        public abstract Drawable a();
    }

    public interface c_2 {
        void a(a_2 ad);
    }
}
