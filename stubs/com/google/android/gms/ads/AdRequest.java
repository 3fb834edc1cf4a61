// Stand-in for Google Mobile Ads' AdRequest. Ads are a service that is not rebuilt; this is a
// plain stand-in with no ad inventory.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * A request for an ad. Loads end in ERROR_CODE_NO_FILL unless a test has called
 * setTestInventory(true).
 */
public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    static boolean testInventory;

    AdRequest() {
    }

    /** For tests only: true makes later loads fill; the default, false, makes them fail. */
    public static void setTestInventory(boolean fill) {
        testInventory = fill;
    }

    /**
     * Posts a load's outcome to the main looper: onFill (if any) and then onAdLoaded when a test has stocked
     * inventory, else onAdFailedToLoad(ERROR_CODE_NO_FILL).
     */
    static void answer(final AdListener listener, final Runnable onFill) {
        final boolean fill = testInventory;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fill && onFill != null) {
                    onFill.run();
                }
                if (listener == null) {
                    return;
                }
                if (fill) {
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** Builds a request; it has no options. */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
