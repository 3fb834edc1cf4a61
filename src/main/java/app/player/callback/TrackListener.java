/*
 * Listener that is handed the new title string each time it changes.
 */
package app.player.callback;

import java.util.EventListener;

public interface TrackListener extends EventListener {
    void onTitleChanged(String title);
}
