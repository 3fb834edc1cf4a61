/*
 * Shows a Google AdMob smart banner as an ad renderer. The constructor builds the AdView from the
 * ad unit id in the descriptor's response. It also attaches a listener that turns AdMob load
 * callbacks into the base class's notifyAdLoaded, notifyNoAd and notifyError calls. load() then
 * requests an ad into that same view. The banner never expands and leaves back presses to the
 * caller.
 */
package com.gemius.sdk.adocean.internal.billboard;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.gemius.sdk.adocean.internal.common.AdDescriptor;
import com.gemius.sdk.adocean.internal.renderer.BaseAdRenderer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdMobBannerAdRenderer extends BaseAdRenderer {

    private final AdDescriptor adDescriptor;
    private final AdView adView;

    public AdMobBannerAdRenderer(Context context, AdDescriptor adDescriptor) {
        super(adDescriptor);
        this.adDescriptor = adDescriptor;
        // The view is built once here, so getAdView returns the same view before and after load().
        this.adView = createAdView(context, adDescriptor);
    }

    public AdView createAdView(Context context, AdDescriptor adDescriptor) {
        final String adUnitId = adDescriptor.getResponse().getAdMobAdUnitId();
        // A null or empty id is reported through notifyError, but the view is still built and
        // returned with that id.
        if (TextUtils.isEmpty(adUnitId)) {
            notifyError("Cannot use Google AdMob. Reason: null or empty ad unit id.");
        }
        final AdView adView = new AdView(context);
        // SMART_BANNER makes the banner span the full screen width.
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                notifyAdLoaded();
            }

            public void onAdFailedToLoad(int errorCode) {
                // No fill becomes a no-ad notice rather than an error. Any code outside these four
                // sends no notification at all.
                switch (errorCode) {
                    case AdRequest.ERROR_CODE_NO_FILL:
                        notifyNoAd("Google Ads report no fill");
                        break;
                    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                        notifyError("Internal Google Ads error occurred. Is your ad unit id correct?");
                        break;
                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                        notifyError("No network connection to load Google Ads.");
                        break;
                    case AdRequest.ERROR_CODE_INVALID_REQUEST:
                        notifyError("Invalid request for Google Ads error occurred.");
                        break;
                }
            }

            public void onAdClosed() {
            }

            public void onAdOpened() {
            }

            public void onAdLeftApplication() {
            }

            public void onAdClicked() {
            }
        });
        return adView;
    }

    @Override
    public AdDescriptor getAdDescriptor() {
        return adDescriptor;
    }

    @Override
    public View getAdView() {
        return adView;
    }

    @Override
    public boolean isExpanded() {
        // The banner never expands, which is also why onBackPressed does not consume the back
        // press.
        return false;
    }

    @Override
    public void load() {
        // Each call sends a new request with no extra targeting.
        adView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdVisibilityChanged(boolean visible) {

    }
}
