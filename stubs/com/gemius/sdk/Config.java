// Stand-in for the Gemius SDK's Config. Gemius audience measurement is not rebuilt; this is a
// plain stand-in: it sends nothing, so it keeps no settings.
package com.gemius.sdk;

/**
 * Global SDK settings.
 */
public class Config {

    public static void setAppInfo(String name, String version) {
    }

    public static void setLoggingEnabled(boolean enabled) {
    }
}
