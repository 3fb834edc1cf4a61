// Stand-in for Google Mobile Ads' AdView. Ads are a service that is not rebuilt; this is a plain
// stand-in that shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Banner view. Each load reports to the listener later, on the main looper: onAdFailedToLoad with
 * ERROR_CODE_NO_FILL, or onAdLoaded when a test has stocked inventory.
 */
public class AdView extends View {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    /** The stand-in has one size for every banner. */
    public void setAdSize(AdSize adSize) {
    }

    /** No ad unit is asked for, as no ad service is reached. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // Google's AdView throws here when size or unit is unset.
        AdRequest.answer(listener, null);
    }
}
