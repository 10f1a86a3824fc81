package app.ads.loader;

/**
 * Told by the sender when an ad request fails.
 */
public interface AdLoadCallback {

    void onAdFailedToLoad(String reason);
}
