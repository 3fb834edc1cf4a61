package app.player;

import android.content.Context;

import app.player.callback.ItemCallback;
import app.player.callback.ItemClickListener;
import app.player.callback.ItemUpdateListener;
import app.player.callback.Marker;
import app.player.callback.ProgressListener;
import app.player.callback.TrackListener;
import app.player.model.Track;

/**
 * Common contract for player back ends; subclasses hold listeners, source, volume and status.
 */
public abstract class BasePlayer {

	public Context context;

	public BasePlayer(Context context) {
		this.context = context;
	}

	public abstract void setErrorInfo(TrackListener listener);

	public abstract void setStreamInfo(ItemUpdateListener listener);

	public abstract void setConnectionInfo(ItemCallback listener);

	public abstract void setBufferInfo(ItemClickListener listener);

	public abstract void setPlaybackInfo(ProgressListener listener);

	public abstract void setTrackInfo(Marker listener);

	/**
	 * Takes any number of flags; their meaning is left to each subclass.
	 */
	public abstract void setFlags(boolean... flag);

	public abstract void setSource(String parameter);

    public abstract void pausePlayback();

	public abstract void resumePlayback();

	public abstract PlayerStatus getStatus();

	public abstract void setListener(Track listener);

	public abstract void seekTo(int value);

	/**
	 * Subclasses must override finalize, so cleanup can also run on garbage collection.
	 */
	@Override
	public abstract void finalize();
	
}
