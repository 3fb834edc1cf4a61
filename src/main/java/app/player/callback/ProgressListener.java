/*
 * Callback that receives a playback position and a total duration, both in milliseconds.
 */
package app.player.callback;

public interface ProgressListener {

  void onProgress(int positionMs, int durationMs);
}
