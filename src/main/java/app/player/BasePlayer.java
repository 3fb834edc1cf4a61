/*
 * Abstract contract for a media player tied to an Android Context. A concrete player takes
 * callbacks for track, status, completion, error, progress and marker events. It is driven through
 * setSource or playTrack, then pause, resume, seek and stop, and it reports its state as a
 * PlayerStatus.
 */
package app.player;

import android.content.Context;

import app.player.callback.CompletionListener;
import app.player.callback.ErrorListener;
import app.player.callback.StatusListener;
import app.player.callback.Marker;
import app.player.callback.ProgressListener;
import app.player.callback.TrackListener;
import app.player.model.Track;

public abstract class BasePlayer {

	public Context context;

	public BasePlayer(Context context) {
		this.context = context;
	}

	public abstract void setTrackListener(TrackListener listener);

	public abstract void setStatusListener(StatusListener listener);

	public abstract void setCompletionListener(CompletionListener listener);

	public abstract void setErrorListener(ErrorListener listener);

	public abstract void setProgressListener(ProgressListener listener);

	public abstract void setTrackInfo(Marker listener);

	/**
	 * Varargs lets callers pass no flags or several; what each flag means is up to each subclass.
	 */
	public abstract void stopPlayback(boolean... flags);

	public abstract void setSource(String url);

    public abstract void pausePlayback();

	public abstract void resumePlayback();

	public abstract PlayerStatus getStatus();

	public abstract void playTrack(Track track);

	public abstract void seekTo(int value);

	/**
	 * Redeclaring finalize as abstract forces every concrete player to supply its own teardown.
	 */
	@Override
	public abstract void finalize();
	
}
