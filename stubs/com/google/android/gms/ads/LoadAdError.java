// Stand-in for the Google Mobile Ads LoadAdError.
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

    public int getCode() {
        return code;
    }

    public String getDomain() {
        return domain;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "LoadAdError{code=" + code + ", domain=" + domain + ", message=" + message + "}";
    }
}
