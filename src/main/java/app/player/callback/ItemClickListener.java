package app.player.callback;

import app.player.BasePlayer;

public interface ItemClickListener {
    boolean onItemClick(BasePlayer player, int position, int viewType);
}
