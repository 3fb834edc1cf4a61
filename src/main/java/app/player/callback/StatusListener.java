/*
 * Callback given a player and a PlayerStatus value, returning nothing.
 */
package app.player.callback;

import app.player.BasePlayer;
import app.player.PlayerStatus;

public interface StatusListener {
    void onStatusChanged(BasePlayer player, PlayerStatus status);
}
