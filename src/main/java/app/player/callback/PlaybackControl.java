/*
 * Contract for play, stop, pause, setting volume and asking whether playback is running.
 */
package app.player.callback;

public interface PlaybackControl {

	public void play();

	public void stop();

	public void pause();

	public void setVolume(float f);

	public boolean isPlaying();
	
}
