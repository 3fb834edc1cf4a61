// Stand-in for the Gemius SDK's AudienceConfig. Gemius audience measurement is not rebuilt; this is
// a plain stand-in that only keeps the settings.
package com.gemius.sdk.audience;

/**
 * Audience settings, shared through one instance.
 */
public class AudienceConfig {
    private static final AudienceConfig SINGLETON = new AudienceConfig();
    private String hitCollectorHost;
    private String scriptIdentifier;

    public static AudienceConfig getSingleton() {
        return SINGLETON;
    }

    public void setHitCollectorHost(String host) {
        this.hitCollectorHost = host;
    }

    public void setScriptIdentifier(String identifier) {
        this.scriptIdentifier = identifier;
    }
}
