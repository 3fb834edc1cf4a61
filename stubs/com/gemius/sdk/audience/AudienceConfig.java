// Stand-in for the Gemius SDK's AudienceConfig. Gemius audience measurement is not rebuilt; this is
// a plain stand-in: it sends nothing, so it keeps no settings.
package com.gemius.sdk.audience;

/**
 * Audience settings, shared through one instance.
 */
public class AudienceConfig {
    private static final AudienceConfig SINGLETON = new AudienceConfig();

    public static AudienceConfig getSingleton() {
        return SINGLETON;
    }

    public void setHitCollectorHost(String host) {
    }

    public void setScriptIdentifier(String identifier) {
    }
}
