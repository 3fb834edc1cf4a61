// Stand-in for the Gemius SDK's BaseEvent. Gemius audience measurement is not rebuilt; this is a
// plain stand-in.
package com.gemius.sdk.audience;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An event's type and extra parameters, in the order they were added.
 */
public abstract class BaseEvent {

    public enum EventType {
        FULL_PAGEVIEW
    }

    protected EventType eventType;
    protected final Map<String, String> extraParameters = new LinkedHashMap<>();

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    public void addExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }
}
