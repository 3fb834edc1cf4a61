/*
 * Shared observable holder of playback state: the current NowPlaying item, a PlayerStatus and a
 * stream-mode flag, reached through a lazily created singleton. Each notifying method calls
 * setChanged and then notifyObservers with an int code from the constants at the bottom. Observers
 * therefore tell events apart by that argument.
 */
package app.player.state;

import java.util.Observable;

import app.player.PlayerStatus;
import app.player.model.NowPlaying;

/**
 * Holds the current player state.
 */
public class PlayerState extends Observable {
	public NowPlaying current;
	public PlayerStatus status = PlayerStatus.NoPlayer;
	public boolean streamMode = true;
	public static PlayerState instance;

	public PlayerState() {
	}

	/**
	 * Synchronized so that two threads making the first call together cannot each create an
	 * instance.
	 */
	public static synchronized PlayerState getInstance() {
		if (instance == null) {
			instance = new PlayerState();
		}

		return instance;
	}

	public NowPlaying getCurrent() {
		return current;
	}

	public boolean isStreamMode() {
		return streamMode;
	}

	public PlayerStatus getStatus() {
		return status;
	}

	/**
	 * Unlike the other setters this notifies nobody, so observers learn of a mode change only by
	 * reading it.
	 */
	public void setStreamMode(boolean streamMode) {
		this.streamMode = streamMode;
	}

	public void setCurrent(NowPlaying current) {
		this.current = current;
		setChanged();
		notifyObservers(STREAMINFO);
	}

	public void notifyProgress(int positionMs, int durationMs) {
		setChanged();
		notifyObservers(PROGRESS);
	}

	public void setStatus(PlayerStatus status) {
		// Setting the same status again returns early, so observers get STATUS only on a real
		// transition.
		if (status == this.status)
			return;
		this.status = status;
		setChanged();
		notifyObservers(STATUS);
	}

	public void notifyStopped() {
		setChanged();
		notifyObservers(STOP);
	}

	public void notifyPaused() {
		setChanged();
		notifyObservers(PAUSE);
	}

	public void notifyRecovered() {
		setChanged();
		notifyObservers(RECOVERED);
	}

	public void notifyConnectionError() {
		setChanged();
		// This event passes a String message instead of an Integer code, so observers must check
		// the argument's type before comparing it with the constants.
		notifyObservers("Não foi possível estabelecer uma ligação de dados!");
	}

	public void notifyLoading() {
		setChanged();
		notifyObservers(LOADING);
	}

	public static final int STATUS = 10;
	public static final int STREAMINFO = 30;
	public static final int PROGRESS = 40;
	public static final int STOP = 50;
	public static final int PAUSE = 80;
	public static final int RECOVERED = 110;
	public static final int LOADING = 100;
}
