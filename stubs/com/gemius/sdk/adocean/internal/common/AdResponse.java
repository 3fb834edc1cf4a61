// Stand-in for the Gemius ad SDK's ad response. Gemius ads are not rebuilt; this is a plain
// stand-in.
package com.gemius.sdk.adocean.internal.common;

/**
 * The server's answer for one ad slot; here only its AdMob ad unit id.
 */
public class AdResponse {
    private final String adMobAdUnitId;

    public AdResponse(String adMobAdUnitId) {
        this.adMobAdUnitId = adMobAdUnitId;
    }

    public String getAdMobAdUnitId() {
        return adMobAdUnitId;
    }
}
