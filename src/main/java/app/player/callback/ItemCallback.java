package app.player.callback;

import app.player.BasePlayer;

public interface ItemCallback {

  void onItem(BasePlayer player);
}
