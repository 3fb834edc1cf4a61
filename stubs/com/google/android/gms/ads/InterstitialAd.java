// Stand-in for Google Mobile Ads' InterstitialAd. Ads are a service that is not rebuilt; this is a
// plain stand-in that shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Full-screen ad. Each load reports to the listener later, on the main looper: onAdFailedToLoad
 * with ERROR_CODE_NO_FILL, or onAdLoaded when a test has stocked inventory. A loaded ad can be
 * shown once; show then reports onAdClosed, as if the user closed it.
 */
public class InterstitialAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /** No ad unit is asked for, as no ad service is reached. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = false;
        AdRequest.answer(listener, new Runnable() {
            @Override
            public void run() {
                loaded = true;
            }
        });
    }

    /** True once a load has filled, until the ad is shown. */
    public boolean isLoaded() {
        return loaded;
    }

    /** Does nothing unless an ad is loaded. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        final AdListener target = listener;
        // Posts only onAdClosed. Google's ad first reports onAdOpened and closes when the user
        // does.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onAdClosed();
                }
            }
        });
    }
}
