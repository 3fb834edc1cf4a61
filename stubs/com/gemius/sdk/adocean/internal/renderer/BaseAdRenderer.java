// Stand-in for the Gemius ad SDK's BaseAdRenderer. Gemius ads are not rebuilt; this is a plain
// stand-in whose notify methods only log.
package com.gemius.sdk.adocean.internal.renderer;

import android.util.Log;
import android.view.View;

import com.gemius.sdk.adocean.internal.common.AdDescriptor;

/**
 * Base of the ad renderers. Subclasses report load outcomes through the notify methods, which log
 * them under the tag "BaseAdRenderer".
 */
public abstract class BaseAdRenderer {
    private static final String TAG = "BaseAdRenderer";

    /** Subclasses keep the descriptor and return it from getAdDescriptor. */
    public BaseAdRenderer(AdDescriptor adDescriptor) {
    }

    protected void notifyError(String message) {
        Log.e(TAG, "Ad error: " + message);
    }

    protected void notifyNoAd(String message) {
        Log.i(TAG, "No ad: " + message);
    }

    protected void notifyAdLoaded() {
        Log.i(TAG, "Ad loaded");
    }

    public abstract AdDescriptor getAdDescriptor();

    public abstract View getAdView();

    public abstract boolean isExpanded();

    public abstract void load();

    public abstract boolean onBackPressed();

    public abstract void onAdClosed();

    public abstract void onAdVisibilityChanged(boolean visible);
}
