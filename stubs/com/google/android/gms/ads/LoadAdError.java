// Stand-in for the Google Mobile Ads LoadAdError: a() code, b() domain, c() message.
package com.google.android.gms.ads;

public class LoadAdError {
    private final int code;
    private final String domain;
    private final String message;

    public LoadAdError(int code, String domain, String message) {
        this.code = code;
        this.domain = domain;
        this.message = message;
    }

    /** What every load gets here: no ad service runs. */
    public static LoadAdError noFill() {
        return new LoadAdError(3, "com.google.android.gms.ads", "No fill.");
    }

    public int a() {
        return code;
    }

    public String b() {
        return domain;
    }

    public String c() {
        return message;
    }

    @Override
    public String toString() {
        return "LoadAdError{code=" + code + ", domain=" + domain + ", message=" + message + "}";
    }
}
