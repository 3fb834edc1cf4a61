/*
 * Callback given the player, an int type and renderer index.
 */
package app.player.callback;

import app.player.BasePlayer;

public interface ErrorListener {
    boolean onError(BasePlayer player, int type, int rendererIndex);
}
