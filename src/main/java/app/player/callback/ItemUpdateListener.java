package app.player.callback;

import app.player.BasePlayer;
import app.player.PlayerStatus;

public interface ItemUpdateListener {
    void onItemUpdated(BasePlayer player, PlayerStatus status);
}
