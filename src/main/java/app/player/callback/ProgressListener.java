package app.player.callback;

public interface ProgressListener {

  void onProgress(int durationMs, int bufferedDurationMs);
}
