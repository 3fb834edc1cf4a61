package app.audio.focus;

import android.util.Log;

/**
 * Logging for the player classes, and the reading of the now-playing XML's yes/no fields.
 */
public class PlayerLogger {

    public static final String TAG = "Player";

    /**
     * Writes the message to the Android log at the given priority.
     */
    public static void log(String message, int priority) {
        // priority is an android.util.Log level such as Log.DEBUG.
        Log.println(priority, TAG, message);
    }

    /**
     * "true" in any case, or "1", is true; anything else, null and "" included, is false.
     */
    public static Boolean parseBool(String value) {
        // Never returns null; "yes" and " true" read as false.
        return value != null && (value.equalsIgnoreCase("true") || value.equals("1"));
    }
}
