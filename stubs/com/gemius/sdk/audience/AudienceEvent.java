// Stand-in for the Gemius SDK's AudienceEvent. Gemius audience measurement is not rebuilt; this is
// a plain stand-in that only logs events and sends nothing.
package com.gemius.sdk.audience;

import android.content.Context;
import android.util.Log;

/**
 * An audience event; sendEvent logs it under the tag "AudienceEvent".
 */
public class AudienceEvent extends BaseEvent {

    public AudienceEvent(Context context) {
    }

    /** Logs the event type and its parameters. */
    public void sendEvent() {
        Log.i("AudienceEvent", eventType + " " + extraParameters);
    }
}
