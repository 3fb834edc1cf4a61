// Stand-in for Google Mobile Ads' AdSize. Ads are a service that is not rebuilt; this is a plain
// stand-in.
package com.google.android.gms.ads;

/**
 * Size of a banner.
 */
public final class AdSize {
    /** A banner as wide as the screen. */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
