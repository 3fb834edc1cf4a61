/*
 * Callback interface with one method receiving the BasePlayer concerned.
 */
package app.player.callback;

import app.player.BasePlayer;

public interface CompletionListener {

  void onCompletion(BasePlayer player);
}
