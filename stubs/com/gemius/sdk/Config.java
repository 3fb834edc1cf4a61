// Stand-in for the Gemius SDK's Config. Gemius audience measurement is not rebuilt; this is a
// plain stand-in that only keeps the settings.
package com.gemius.sdk;

/**
 * Global SDK settings.
 */
public class Config {
    private static String appName;
    private static String appVersion;
    private static boolean loggingEnabled;

    public static void setAppInfo(String name, String version) {
        appName = name;
        appVersion = version;
    }

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }
}
