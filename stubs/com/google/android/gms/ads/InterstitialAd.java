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
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        final AdListener target = listener;
        final boolean fill = AdRequest.testInventory;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loaded = fill;
                if (target == null) {
                    return;
                }
                if (fill) {
                    target.onAdLoaded();
                } else {
                    target.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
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
