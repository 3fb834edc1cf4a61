// Stand-in for Google Mobile Ads' AdListener. Ads are a service that is not rebuilt; this is a
// plain stand-in.
package com.google.android.gms.ads;

/**
 * Receives ad events, on the main thread. Every method does nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    /** errorCode is one of the AdRequest.ERROR_CODE_ constants. */
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClicked() {
    }
}
