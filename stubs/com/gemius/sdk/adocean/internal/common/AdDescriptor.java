// Stand-in for the Gemius ad SDK's AdDescriptor. Gemius ads are not rebuilt; this is a plain
// stand-in.
package com.gemius.sdk.adocean.internal.common;

/**
 * Describes one ad through its response.
 */
public class AdDescriptor {
    private final AdResponse response;

    public AdDescriptor(AdResponse response) {
        this.response = response;
    }

    public AdResponse getResponse() {
        return response;
    }
}
