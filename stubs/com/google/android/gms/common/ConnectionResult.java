// Stand-in for Google Play services' ConnectionResult. Play services are not rebuilt; this is a
// plain stand-in holding the status codes.
package com.google.android.gms.common;

/**
 * Status codes returned by GoogleApiAvailability.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_DISABLED = 3;
    public static final int SERVICE_INVALID = 9;
    public static final int SERVICE_UPDATING = 18;
    public static final int SERVICE_MISSING_PERMISSION = 19;
}
