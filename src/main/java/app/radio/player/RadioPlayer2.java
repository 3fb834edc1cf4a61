/*
 * Drives one replaceable BasePlayer for radio playback and fetches now-playing XML in the
 * background. play and playStation each stop and release the current player, create a new
 * RadioPlayer, copy the stored listeners onto it with applyListeners, and only then start it. The
 * listener fields outlive each player, so setters both store a listener and forward it to the
 * current player. playStation also starts a MetadataFetchTask, which calls fetchNowPlaying on a
 * worker thread and hands the text to trackListener.onTitleChanged.
 */
package app.radio.player;

import android.content.Context;
import android.os.AsyncTask;

import app.player.BasePlayer;
import app.player.PlayerStatus;
import app.player.callback.CompletionListener;
import app.player.callback.ErrorListener;
import app.player.callback.StatusListener;
import app.player.callback.Marker;
import app.player.callback.ProgressListener;
import app.player.callback.TrackListener;
import app.player.model.Song;
import app.player.model.Track;
import app.player.parse.MetadataFetcher;

public class RadioPlayer2 {
    public final Context context;

    /**
     * Chooses the fallback now-playing address in fetchNowPlaying; playStation overwrites it with
     * the id of each Song with a positive id.
     */
    public int stationId;

    /**
     * Null before the first play or playStation call and again after finalize.
     */
    public BasePlayer player;

    /**
     * Last Song with a positive id accepted by playStation; compared against to skip restarting a
     * station already streaming.
     */
    public Track station;
    /**
     * At most one fetch is tracked; playStation cancels the previous task before replacing it.
     */
    public MetadataFetchTask metadataTask;

    public CompletionListener completionListener;
    public ErrorListener errorListener;
    public TrackListener trackListener;
    public ProgressListener progressListener;
    public StatusListener statusListener;
    /**
     * Applied through setTrackInfo in applyListeners, and only when non-null.
     */
    public Marker metadataListener;

    public RadioPlayer2(Context context, int stationId) {
        this.context = context;
        this.stationId = stationId;
    }

    /**
     * Blocks on the network, so it runs inside MetadataFetchTask rather than the main thread. A
     * non-empty url is fetched as given, whatever stationId is; null and empty both fall back to
     * the table below.
     */
    public final String fetchNowPlaying(String url) {
        if (url == null) {
            url = "";
        }
        if (url.equalsIgnoreCase("")) {
            // Example: with an empty url, stationId 30 selects its case address, while 12 or 45
            // hit default and return "" with no request made.
            switch (this.stationId) {
                case 11:
                    url = "https://radiocomercial.iol.pt/nowplaying.xml";
                    break;
                case 15:
                    url = "https://cidade.iol.pt/nowplaying.xml";
                    break;
                case 30:
                    url = "https://m80.iol.pt/nowplaying.xml";
                    break;
                case 31:
                    url = "https://vodafone.fm/nowplaying.xml";
                    break;
                case 32:
                    url = "https://smoothfm.iol.pt/nowplaying.xml";
                    break;
                case 33:
                    url = "https://m80.iol.pt/nowplaying_m80_60.xml";
                    break;
                case 34:
                    url = "https://m80.iol.pt/nowplaying_m80_70.xml";
                    break;
                case 35:
                    url = "https://m80.iol.pt/nowplaying_m80_80.xml";
                    break;
                case 36:
                    url = "https://m80.iol.pt/nowplaying_m80_90.xml";
                    break;
                case 37:
                    url = "https://smoothfm.iol.pt/nowplaying_smooth_blues.xml";
                    break;
                case 38:
                    url = "https://smoothfm.iol.pt/nowplaying_smooth_bossa.xml";
                    break;
                case 39:
                    url = "https://m80.iol.pt/nowplaying_m80_indie.xml";
                    break;
                case 40:
                    url = "https://m80.iol.pt/nowplaying_m80_dance.xml";
                    break;
                case 41:
                    url = "https://m80.iol.pt/nowplaying_m80_pop.xml";
                    break;
                case 42:
                    url = "https://m80.iol.pt/nowplaying_m80_nacional.xml";
                    break;
                case 43:
                    url = "https://m80.iol.pt/nowplaying_m80_rock.xml";
                    break;
                case 44:
                    url = "https://m80.iol.pt/nowplaying_m80_soul.xml";
                    break;
                case 47:
                    url = "https://m80.iol.pt/nowplaying_m80_ballads.xml";
                    break;
                case 53:
                    url = "https://radiocomercial.iol.pt/nowplaying_rc_dance.xml";
                    break;
                case 54:
                    url = "https://radiocomercial.iol.pt/nowplaying_rc_latina.xml";
                    break;
                case 55:
                    url = "https://radiocomercial.iol.pt/nowplaying_rc_rock.xml";
                    break;
                case 56:
                    url = "https://smoothfm.iol.pt/nowplaying_smooth_soul.xml";
                    break;
                case 57:
                    url = "https://radiocomercial.iol.pt/nowplaying_rc_hit.xml";
                    break;
                case 58:
                    url = "https://radiocomercial.iol.pt/nowplaying_rc_funk.xml";
                    break;
                case 59:
                    url = "https://cidade.iol.pt/nowplaying_cidade_hiphop.xml";
                    break;
                case 63:
                    url = "https://smoothfm.iol.pt/nowplaying_smooth_vocal_jazz.xml";
                    break;
                case 64:
                    url = "https://radiocomercial.iol.pt/nowplaying_rc_portuguesa.xml";
                    break;
                case 65:
                    url = "https://radiocomercial.iol.pt/nowplaying_rc_soft.xml";
                    break;
                case 67:
                    url = "https://smoothfm.iol.pt/nowplaying_smooth_jazz.xml";
                    break;
                case 68:
                    url = "https://radiocomercial.iol.pt/nowplaying_rc_best_2000.xml";
                    break;
                case 69:
                    url = "https://radiocomercial.iol.pt/nowplaying_rc_best_90.xml";
                    break;
                case 70:
                    url = "https://radiocomercial.iol.pt/nowplaying_rc_natal.xml";
                    break;
                case 71:
                    url = "https://smoothfm.iol.pt/nowplaying_smooth_classical_jazz.xml";
                    break;
                case 72:
                    url = "https://smoothfm.iol.pt/nowplaying_smooth_cool.xml";
                    break;
                case 73:
                    url = "https://radiocomercial.iol.pt/nowplaying_rc_brasil.xml";
                    break;
                case 75:
                    url = "https://m80.iol.pt/nowplaying_m80_disco.xml";
                    break;
                case 76:
                    url = "https://radiocomercial.iol.pt/nowplaying_rc_kids.xml";
                    break;
                case 78:
                    url = "https://cidade.iol.pt/nowplaying_cidade_latino.xml";
                    break;
                default:
                    // Returns "" rather than null, so onPostExecute still passes an empty title to
                    // the listener.
                    return "";
            }
        }
        // A null fetch result is returned unchanged, and onPostExecute then skips the listener.
        String xml = MetadataFetcher.fetchUrl(url);
        // Repair ordinal indicators whose UTF-8 bytes were decoded as Latin-1
        return xml != null ? xml.replace("\u00c2\u00aa", "\u00aa").replace("\u00c2\u00ba", "\u00ba") : xml;
    }

    /**
     * No-op when no player exists.
     */
    public void pause() {
        BasePlayer basePlayer = this.player;
        if (basePlayer != null) {
            basePlayer.pausePlayback();
        }
    }

    /**
     * Plays an arbitrary source string on a new RadioPlayer with the stored listeners, through
     * setSource and not playTrack.
     */
    public void play(String url){
        if(player != null){
            // Stops the old player before releasing it.
            stopPlayback(false);
            player.finalize();
        }

        // Unlike playStation, station, stationId and the metadata task are left as they were.
        BasePlayer radioPlayer = new RadioPlayer(this.context);
        this.player = radioPlayer;
        // Listeners go on before setSource so the new player reports from its first event.
        applyListeners();

        this.player.setSource(url);
    }

    /**
     * Only Song tracks are handled; any other Track is ignored. A Song with id 0 or less skips the
     * repeat check and leaves station and stationId unchanged, so an empty artist falls back to
     * the previous station's address.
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
            if (this.metadataTask != null) {
                // cancel(false) lets a running fetch finish, but AsyncTask then calls onCancelled
                // instead of onPostExecute, so the old station's title is not delivered.
                this.metadataTask.cancel(false);
            }
            // An AsyncTask instance can execute only once, so each station gets a new task.
            this.metadataTask = new MetadataFetchTask();
            // The artist field is passed as the fetch address; when it is empty, fetchNowPlaying
            // falls back to the table keyed by stationId, which was updated above.
            this.metadataTask.execute(song.getArtist());
            if (this.player != null) {
                stopPlayback(false);
                this.player.finalize();
            }
            // Listeners must be applied before playTrack so the new player reports from its
            // first event.
            this.player = new RadioPlayer(this.context);
            applyListeners();
            this.player.playTrack(song);
        }
    }

    /**
     * Releases the player and interrupts the metadata task; player is nulled so later calls to
     * pause, stopPlayback and resume become no-ops.
     */
    @Override
    public void finalize() {
        try {
            // A failure here is printed and swallowed so the player and task are still released.
            super.finalize();
        } catch (Throwable th) {
            th.printStackTrace();
        }
        if (this.player != null) {
            this.player.finalize();
        }
        if (this.metadataTask != null) {
            // cancel(true) also interrupts the worker thread, unlike the cancel(false) in
            // playStation.
            this.metadataTask.cancel(true);
        }
        this.player = null;
    }

    public void seekTo(int position) {
        // Requires an existing player; before any play call or after finalize this throws
        // NullPointerException.
        this.player.seekTo(position);
    }

    /**
     * Each setter stores the listener for future players and forwards it at once to the current
     * one, if any.
     */
    public void setCompletionListener(CompletionListener listener) {
        this.completionListener = listener;
        if (this.player != null) {
            this.player.setCompletionListener(listener);
        }
    }

    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
        if (this.player != null) {
            this.player.setErrorListener(listener);
        }
    }

    public void setTrackListener(TrackListener listener) {
        this.trackListener = listener;
        if (this.player != null) {
            this.player.setTrackListener(listener);
        }
    }

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
        if (this.player != null) {
            this.player.setProgressListener(listener);
        }
    }

    public void setStatusListener(StatusListener listener) {
        this.statusListener = listener;
        if (this.player != null) {
            this.player.setStatusListener(listener);
        }
    }

    /**
     * Requires a non-null player. Null fields are skipped, so a listener set to null through its
     * setter reaches the current player but is not applied to later ones.
     */
    public final void applyListeners() {
        if (this.metadataListener != null) {
            this.player.setTrackInfo(this.metadataListener);
        }
        if (this.completionListener != null) {
            this.player.setCompletionListener(this.completionListener);
        }
        if (this.errorListener != null) {
            this.player.setErrorListener(this.errorListener);
        }
        if (this.trackListener != null) {
            this.player.setTrackListener(this.trackListener);
        }
        if (this.statusListener != null) {
            this.player.setStatusListener(this.statusListener);
        }
        if (this.progressListener != null) {
            this.player.setProgressListener(this.progressListener);
        }
    }

    /**
     * Flags are forwarded unchanged; play and playStation pass false when tearing down the old
     * player.
     */
    public void stopPlayback(boolean... flags) {
        if (this.player != null) {
            this.player.stopPlayback(flags);
        }
    }

    /**
     * No-op when no player exists.
     */
    public void resume() {
        if (this.player != null) {
            this.player.resumePlayback();
        }
    }

    /**
     * Inner class, so each task holds its RadioPlayer2 and reads stationId and trackListener from
     * it. doInBackground runs on a worker thread and onPostExecute on the main thread.
     */
    public class MetadataFetchTask extends AsyncTask<String, Void, String> {
        public MetadataFetchTask() {
        }

        @Override
        public String doInBackground(String... urls) {
            // execute must get at least one argument; only the first is used.
            return fetchNowPlaying(urls[0]);
        }

        @Override
        public void onPostExecute(String nowPlaying) {
            super.onPostExecute(nowPlaying);
            // Delivers the raw fetched text as the title, skipped when it is null, no listener is
            // set, or the task was cancelled.
            if (!(nowPlaying == null || RadioPlayer2.this.trackListener == null || isCancelled())) {
                RadioPlayer2.this.trackListener.onTitleChanged(nowPlaying);
            }
        }
    }

}
