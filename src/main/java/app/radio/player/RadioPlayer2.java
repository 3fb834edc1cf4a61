package app.radio.player;

import android.content.Context;
import android.os.AsyncTask;

import app.player.BasePlayer;
import app.player.PlayerStatus;
import app.player.callback.ItemCallback;
import app.player.callback.ItemClickListener;
import app.player.callback.ItemUpdateListener;
import app.player.callback.Marker;
import app.player.callback.ProgressListener;
import app.player.callback.TrackListener;
import app.player.model.Song;
import app.player.model.Track;
import app.player.parse.MetadataFetcher;

/**
 * Holds one BasePlayer at a time; every new play tears down the previous player before creating a
 * fresh RadioPlayer, so listeners are stored here and reapplied to each new instance.
 */
public class RadioPlayer2 {
    public final Context context;

    public int stationId;

    public BasePlayer player;

    public Track station;
    public MetadataFetchTask metadataTask;

    public ItemCallback statusListener;
    public ItemClickListener bufferListener;
    public TrackListener trackListener;
    public ProgressListener sessionListener;
    public ItemUpdateListener audioFocusListener;
    public Marker metadataListener;

    public RadioPlayer2(Context context, int i) {
        this.context = context;
        this.stationId = i;
    }

    public static String fetchNowPlaying(RadioPlayer2 radioPlayer, String str) {
        return radioPlayer.buildUrl(str);
    }

    public static TrackListener getTrackListener(RadioPlayer2 radioPlayer) {
        return radioPlayer.trackListener;
    }

    /**
     * An empty or null argument is replaced by the now-playing XML address for stationId; an
     * unknown station id returns an empty string without fetching. A non-empty argument is fetched
     * as given.
     */
    public final String buildUrl(String str) {
        String str3 = "";
        if (str == null) {
            str = str3;
        }
        // equalsIgnoreCase against "" only matches the empty string, so this branch runs just when
        // no address was passed in.
        if (str.equalsIgnoreCase(str3)) {
            switch (this.stationId) {
                case 11:
                    str = "https://radiocomercial.iol.pt/nowplaying.xml";
                    break;
                case 15:
                    str = "https://cidade.iol.pt/nowplaying.xml";
                    break;
                case 30:
                    str = "https://m80.iol.pt/nowplaying.xml";
                    break;
                case 31:
                    str = "https://vodafone.fm/nowplaying.xml";
                    break;
                case 32:
                    str = "https://smoothfm.iol.pt/nowplaying.xml";
                    break;
                case 33:
                    str = "https://m80.iol.pt/nowplaying_m80_60.xml";
                    break;
                case 34:
                    str = "https://m80.iol.pt/nowplaying_m80_70.xml";
                    break;
                case 35:
                    str = "https://m80.iol.pt/nowplaying_m80_80.xml";
                    break;
                case 36:
                    str = "https://m80.iol.pt/nowplaying_m80_90.xml";
                    break;
                case 37:
                    str = "https://smoothfm.iol.pt/nowplaying_smooth_blues.xml";
                    break;
                case 38:
                    str = "https://smoothfm.iol.pt/nowplaying_smooth_bossa.xml";
                    break;
                case 39:
                    str = "https://m80.iol.pt/nowplaying_m80_indie.xml";
                    break;
                case 40:
                    str = "https://m80.iol.pt/nowplaying_m80_dance.xml";
                    break;
                case 41:
                    str = "https://m80.iol.pt/nowplaying_m80_pop.xml";
                    break;
                case 42:
                    str = "https://m80.iol.pt/nowplaying_m80_nacional.xml";
                    break;
                case 43:
                    str = "https://m80.iol.pt/nowplaying_m80_rock.xml";
                    break;
                case 44:
                    str = "https://m80.iol.pt/nowplaying_m80_soul.xml";
                    break;
                case 47:
                    str = "https://m80.iol.pt/nowplaying_m80_ballads.xml";
                    break;
                case 53:
                    str = "https://radiocomercial.iol.pt/nowplaying_rc_dance.xml";
                    break;
                case 54:
                    str = "https://radiocomercial.iol.pt/nowplaying_rc_latina.xml";
                    break;
                case 55:
                    str = "https://radiocomercial.iol.pt/nowplaying_rc_rock.xml";
                    break;
                case 56:
                    str = "https://smoothfm.iol.pt/nowplaying_smooth_soul.xml";
                    break;
                case 57:
                    str = "https://radiocomercial.iol.pt/nowplaying_rc_hit.xml";
                    break;
                case 58:
                    str = "https://radiocomercial.iol.pt/nowplaying_rc_funk.xml";
                    break;
                case 59:
                    str = "https://cidade.iol.pt/nowplaying_cidade_hiphop.xml";
                    break;
                case 63:
                    str = "https://smoothfm.iol.pt/nowplaying_smooth_vocal_jazz.xml";
                    break;
                case 64:
                    str = "https://radiocomercial.iol.pt/nowplaying_rc_portuguesa.xml";
                    break;
                case 65:
                    str = "https://radiocomercial.iol.pt/nowplaying_rc_soft.xml";
                    break;
                case 67:
                    str = "https://smoothfm.iol.pt/nowplaying_smooth_jazz.xml";
                    break;
                case 68:
                    str = "https://radiocomercial.iol.pt/nowplaying_rc_best_2000.xml";
                    break;
                case 69:
                    str = "https://radiocomercial.iol.pt/nowplaying_rc_best_90.xml";
                    break;
                case 70:
                    str = "https://radiocomercial.iol.pt/nowplaying_rc_natal.xml";
                    break;
                case 71:
                    str = "https://smoothfm.iol.pt/nowplaying_smooth_classical_jazz.xml";
                    break;
                case 72:
                    str = "https://smoothfm.iol.pt/nowplaying_smooth_cool.xml";
                    break;
                case 73:
                    str = "https://radiocomercial.iol.pt/nowplaying_rc_brasil.xml";
                    break;
                case 75:
                    str = "https://m80.iol.pt/nowplaying_m80_disco.xml";
                    break;
                case 76:
                    str = "https://radiocomercial.iol.pt/nowplaying_rc_kids.xml";
                    break;
                case 78:
                    str = "https://cidade.iol.pt/nowplaying_cidade_latino.xml";
                    break;
                default:
                    return str3;
            }
        }
        // May return null; the repair below is skipped in that case and null is passed through to
        // the caller.
        String fetchUrl = MetadataFetcher.fetchUrl(str);
        // Repair ordinal indicators whose UTF-8 bytes were decoded as Latin-1
        return fetchUrl != null ? fetchUrl.replace("\u00c2\u00aa", "\u00aa").replace("\u00c2\u00ba", "\u00ba") : fetchUrl;
    }

    /**
     * Only delegates when a player exists; calling before any play is a no-op.
     */
    public void stop() {
        BasePlayer basePlayer = this.player;
        if (basePlayer != null) {
            basePlayer.pausePlayback();
        }
    }

    /**
     * Plays an arbitrary source string on a new RadioPlayer, wiring the same listeners as
     * applyListeners except that setListener is not called.
     */
    public void play(String str){
        if(player != null){
            // Clears the muted flags before releasing the old player.
            setMuted(false);
            player.finalize();
        }

        BasePlayer radioPlayer = new RadioPlayer(this.context);
        this.player = radioPlayer;
        if (this.metadataListener != null) {
            radioPlayer.setTrackInfo(this.metadataListener);
        }
        if (this.statusListener != null) {
            this.player.setConnectionInfo(this.statusListener);
        }
        if (this.bufferListener != null) {
            this.player.setBufferInfo(this.bufferListener);
        }
        if (this.trackListener != null) {
            this.player.setErrorInfo(this.trackListener);
        }
        if (this.audioFocusListener != null) {
            this.player.setStreamInfo(this.audioFocusListener);
        }
        if (this.sessionListener != null) {
            this.player.setPlaybackInfo(this.sessionListener);
        }

        this.player.setSource(str);
    }

    /**
     * Only Song tracks are handled; any other Track type is ignored. A Song with id zero or below
     * skips the same-station check and keeps the previous station and stationId.
     */
    public void playStation(Track track) {
        if (track instanceof Song) {
            Song song = (Song) track;
            if (song.getTrackId() > 0) {
                // Already streaming this station: nothing to do
                if (!(this.station == null || this.station.getTrackId() != song.getTrackId() || this.player == null || this.player.getStatus() != PlayerStatus.PlayerPlayingStream)) {
                    return;
                }
                this.station = track;
                this.stationId = song.getTrackId();
            }
            // cancel(false) lets a running fetch finish, but onPostExecute checks isCancelled, so
            // a stale title never reaches the listener.
            if (this.metadataTask != null) {
                this.metadataTask.cancel(false);
            }
            this.metadataTask = new MetadataFetchTask();
            // The artist field is passed as the fetch address; when it is empty, buildUrl falls
            // back to the table keyed by stationId, which was updated above.
            this.metadataTask.execute(new String[]{song.getArtist()});
            if (this.player != null) {
                setMuted(false);
                this.player.finalize();
            }
            // Listeners must be applied before setListener so the new player reports from its
            // first event.
            this.player = new RadioPlayer(this.context);
            applyListeners();
            this.player.setListener(song);
        }
    }

    /**
     * Releases the player and interrupts the metadata task; player is nulled so later calls to
     * stop, setMuted and release become no-ops.
     */
    @Override
    public void finalize() {
        try {
            super.finalize();
        } catch (Throwable th) {
            th.printStackTrace();
        }
        if (this.player != null) {
            this.player.finalize();
        }
        if (this.metadataTask != null) {
            this.metadataTask.cancel(true);
        }
        this.player = null;
    }

    /**
     * Unlike the other methods this has no null check and throws if no player has been created
     * yet.
     */
    public void setVolume(int i) {
        this.player.seekTo(i);
    }

    /**
     * Each listener setter stores the value for future players and also applies it to the current
     * player when one exists.
     */
    public void setStatusListener(ItemCallback statusListener2) {
        this.statusListener = statusListener2;
        if (this.player != null) {
            this.player.setConnectionInfo(statusListener2);
        }
    }

    public void setBufferListener(ItemClickListener bufferListener2) {
        this.bufferListener = bufferListener2;
        if (this.player != null) {
            this.player.setBufferInfo(bufferListener2);
        }
    }

    public void setTrackListener(TrackListener trackListener2) {
        this.trackListener = trackListener2;
        if (this.player != null) {
            this.player.setErrorInfo(trackListener2);
        }
    }

    public void setSessionListener(ProgressListener sessionListener2) {
        this.sessionListener = sessionListener2;
        if (this.player != null) {
            this.player.setPlaybackInfo(sessionListener2);
        }
    }

    public void setAudioFocusListener(ItemUpdateListener audioFocusListener2) {
        this.audioFocusListener = audioFocusListener2;
        if (this.player != null) {
            this.player.setStreamInfo(audioFocusListener2);
        }
    }

    /**
     * Requires player to be non-null. Only non-null listeners are applied, so a listener cleared
     * to null keeps whatever the new player had by default.
     */
    public final void applyListeners() {
        if (this.metadataListener != null) {
            this.player.setTrackInfo(this.metadataListener);
        }
        if (this.statusListener != null) {
            this.player.setConnectionInfo(this.statusListener);
        }
        if (this.bufferListener != null) {
            this.player.setBufferInfo(this.bufferListener);
        }
        if (this.trackListener != null) {
            this.player.setErrorInfo(this.trackListener);
        }
        if (this.audioFocusListener != null) {
            this.player.setStreamInfo(this.audioFocusListener);
        }
        if (this.sessionListener != null) {
            this.player.setPlaybackInfo(this.sessionListener);
        }
    }

    /**
     * With no arguments an empty array is forwarded, which is what the teardown paths pass before
     * finalizing a player.
     */
    public void setMuted(boolean... zArr) {
        if (this.player != null) {
            this.player.setFlags(zArr);
        }
    }

    public void release() {
        if (this.player != null) {
            this.player.resumePlayback();
        }
    }

    /**
     * Fetches now-playing text off the main thread and delivers it to trackListener on the main
     * thread.
     */
    public class MetadataFetchTask extends AsyncTask<String, Void, String> {
        public MetadataFetchTask() {
        }

        @Override
        public String doInBackground(String... strArr) {
            // Only the first argument is used; execute must be given at least one element.
            return RadioPlayer2.fetchNowPlaying(RadioPlayer2.this, strArr[0]);
        }

        @Override
        public void onPostExecute(String str) {
            super.onPostExecute(str);
            // Null results, a missing listener, or cancellation all suppress the callback.
            if (!(str == null || RadioPlayer2.this.trackListener == null || isCancelled())) {
                RadioPlayer2.this.trackListener.onTitleChanged(str);
            }
        }
    }

}
