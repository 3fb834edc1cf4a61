package app.radio.player;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Surface;

import androidx.media.AudioAttributesCompat;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;

import e.b.a.a.a2.j;
import e.b.a.a.b2.v;
import e.b.a.a.i0;
import e.b.a.a.k1;
import e.b.a.a.p0;
import e.b.a.a.y0;
import e.b.a.a.y1.d0;
import e.b.a.a.y1.t;
import app.player.BasePlayer;
import app.player.PlayerStatus;
import app.player.callback.CompletionListener;
import app.player.callback.ErrorListener;
import app.player.callback.StatusListener;
import app.player.callback.Marker;
import app.player.callback.PlaybackControl;
import app.player.callback.ProgressListener;
import app.player.callback.TrackListener;
import app.player.model.Song;
import app.player.model.Track;
import app.audio.focus.AudioFocusConfig;
import app.audio.focus.AudioFocusManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The public PlaybackControl entry points all lead into playChannel, playUrl, pausePlayback,
 * resumePlayback and stopPlayback, and the latest status is read back through getStatus.
 */
public class RadioPlayer extends BasePlayer implements PlaybackControl {

    /**
     * Both locks are created lazily in acquireWakeLocks and are not reference counted, so a single
     * release in releaseWakeLocks frees each one however many plays acquired it.
     */
    public PowerManager.WakeLock wakeLock;
    /**
     * Assigned only in initPlayer and set to null by releasePlayer; pause, play, stop, isPlaying,
     * updateProgress and onPostExecute check for null, while the other methods use it directly.
     */
    public k1 player;
    public Context appContext;
    public AudioFocusManager audioFocusManager;
    public AudioFocusConfig audioFocusRequest;
    public WifiManager.WifiLock wifiLock = null;
    /**
     * Holds the last URL given to playUrl and is cleared by playChannel; retries and resumes
     * replay it when channelId is not positive.
     */
    public String streamUrl;

    /**
     * Counts the silent retries made within the current calendar minute; Y allows at most 5 before
     * it stops playback and reports the error.
     */
    public int retryCount;
    /**
     * Starts at the epoch, so the minute of the first error never matches it and the counter is
     * reset; every non-system play sets it back to the epoch.
     */
    public Date lastErrorTime;
    public AnalyticsEventListener playerListener;
    public ErrorListener errorListener;

    public ProgressListener progressListener;
    public StatusListener statusListener;
    public TrackListener trackListener;
    public CompletionListener completionListener;
    /**
     * A positive value means channel mode, playUrl sets it to -1, and the initial 0 is treated by
     * Y and resumePlayback as no channel.
     */
    public int channelId;
    /**
     * Both start at -1, so the first updateProgress call that reads a non-negative duration and
     * position always passes them to the listener.
     */
    public long duration = -1;
    public long position = -1;
    /**
     * -1 means no pending seek; N applies any other value once, when a file becomes ready.
     */
    public int resumePosition = -1;

    /**
     * Holds the last ID3 title, so a repeat of the same title sends no second callback.
     */
    public String nowPlaying = null;
    public boolean playing = false;
    /**
     * Together with previewMode, picks the Stream, Preview or File family of statuses in N and
     * pausePlayback; streamMode also decides whether Y replays the whole stream or calls g0.
     */
    public boolean streamMode;
    public boolean previewMode;
    public PlayerStatus state;

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so title and
     * progress callbacks run on that thread, and constructing on a thread with no Looper throws.
     */
    public Handler mainHandler = new Handler();
    /**
     * Holds the newest lookup: onPostExecute plays only while this field still refers to its own
     * task, and playUrl and stopPlayback set it to null to drop a pending result.
     */
    public PlaylistLoadTask playlistTask;

    public RadioPlayer(Context context) {
        super(context);
        this.state = PlayerStatus.NoPlayer;
        this.retryCount = 0;
        // With the epoch as the start, the first error seen in Y resets the retry counter.
        this.lastErrorTime = new Date(0);
        appContext = context;
        this.playerListener = new AnalyticsEventListener();
        new WeakHandler(this);
        this.streamMode = false;
        this.previewMode = false;
        this.audioFocusManager = new AudioFocusManager(context);

        // The attributes built from USAGE_MEDIA and CONTENT_TYPE_MUSIC go into one focus request,
        // and every requestFocus and abandonFocus call reuses that request, so its focus listener
        // stays the one bound to this player.
        AudioAttributesCompat.a attributesBuilder = new AudioAttributesCompat.a();
        attributesBuilder.c(AudioAttributes.USAGE_MEDIA);
        attributesBuilder.b(AudioAttributes.CONTENT_TYPE_MUSIC);
        AudioAttributesCompat audioAttributes = attributesBuilder.a();
        AudioFocusConfig.Builder focusBuilder = new AudioFocusConfig.Builder(AudioManager.AUDIOFOCUS_GAIN);
        focusBuilder.setFocusChangeListener(this.audioFocusManager.createFocusListener(this));
        focusBuilder.setAttributes(audioAttributes);
        this.audioFocusRequest = focusBuilder.build();
        // Runs last because it hands the already created playerListener to the new player.
        initPlayer();
    }

    /**
     * Used by playUrl for files and previews, while buildHlsSource below serves stream URLs; both
     * wrap the Uri with p0.b and pass it to a source factory.
     */
    public final d0 buildProgressiveSource(Uri url) {
        v factory = new v("ua");
        t sourceFactory = new t(factory);
        return sourceFactory.d(p0.b(url));
    }

    public final d0 buildHlsSource(Uri url) {
        v factory = new v();
        HlsMediaSource.Factory sourceFactory = new HlsMediaSource.Factory(factory);
        return sourceFactory.d(p0.b(url));
    }

    /**
     * Sends a GET to a load-balancer address, follows 301, 302 and 303 responses by hand, and
     * returns the body with any "redirect=" text removed. step counts the attempts: an empty body
     * at steps 1 to 3 retries with host fragments in the address swapped, and any other step falls
     * back to a fixed host. The network calls block, so the method is called from
     * PlaylistLoadTask.doInBackground.
     */
    public final String fetchServerRedirect(String address, int step) {
        String result = "";

        URL url;
        HttpURLConnection urlConnection = null;
        try {
            url = new URL(address);

            urlConnection = (HttpURLConnection) url.openConnection();
            // The same headers and timeouts are set again on every redirect hop, because each new
            // connection object starts with default settings.
            urlConnection.setRequestProperty("User-agent", "Apache-HttpClient/Unavailable (Java 1.4)");
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
            urlConnection.setReadTimeout(1000);
            urlConnection.setConnectTimeout(10000);

            // Seeded with 302 so the loop body runs at least once; the loop goes on only while the
            // last status read was a redirect.
            int status = HttpURLConnection.HTTP_MOVED_TEMP;
            while (status == HttpURLConnection.HTTP_MOVED_TEMP || status == HttpURLConnection.HTTP_MOVED_PERM
                    || status == HttpURLConnection.HTTP_SEE_OTHER) {
                // getResponseCode sends the request if the connection is not yet open, so the
                // first hop needs no explicit connect call.
                status = urlConnection.getResponseCode();

                if (status != HttpURLConnection.HTTP_OK && (status == HttpURLConnection.HTTP_MOVED_TEMP
                        || status == HttpURLConnection.HTTP_MOVED_PERM
                        || status == HttpURLConnection.HTTP_SEE_OTHER)) {
                    // address follows the redirect, so the fallback swaps and the error log below
                    // act on the address of the last hop.
                    String newUrl = urlConnection.getHeaderField("Location");
                    address = newUrl;
                    urlConnection.disconnect();

                    // open the new connection again
                    urlConnection = (HttpURLConnection) new URL(newUrl).openConnection();
                    urlConnection.setRequestProperty("User-agent", "Apache-HttpClient/Unavailable (Java 1.4)");
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
                    urlConnection.setReadTimeout(1000);
                    urlConnection.setConnectTimeout(10000);
                    urlConnection.connect();
                } else {
                    // Any status that is not a redirect lands here. For a status of 400 or more
                    // getInputStream throws, the catch logs it and buffer stays empty, so the
                    // fallback chain runs. Lines are joined with no separator, so a body of
                    // "redirect=" followed by a newline and a host becomes one "redirect=host"
                    // string.
                    StringBuilder buffer = new StringBuilder();
                    BufferedInputStream inputStream = null;
                    try {
                        inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        String inputLine;
                        while ((inputLine = reader.readLine()) != null) {
                            buffer.append(inputLine);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        urlConnection.disconnect();
                    }

                    result = buffer.toString();
                }
            }
        } catch (IOException e) {
            Log.e("Exo", "serverUrl - " + address);
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        // Nothing returned: try the next load balancer in the rotation, then fall back to a fixed host
        if (result.isEmpty() && step == 1)
            result = fetchServerRedirect(address.replace("wowza3", "wowza4").replace("wowza7", "wowza8"), 2);
        else if (result.isEmpty() && step == 2)
            result = fetchServerRedirect(address.replace("wowza4", "wowza5").replace("wowza8", "wowza7"), 3);
        else if (result.isEmpty() && step == 3)
            result = fetchServerRedirect(address.replace("wowza5", "wowza6").replace("wowza7", "wowza8"), 4);
        else if (result.isEmpty()) {
            // Step 4, or any step outside 1 to 3, ends the chain: an address containing that
            // fragment gets one fixed host and any other address gets the second, both without the
            // prefix once the replace below runs.
            if (address.contains("wowza8")) {
                result = "redirect=wowza7.radio.example";
            } else {
                result = "redirect=wowza3.radio.example";
            }
        }

        // A body of "redirect=H" returns "H", which PlaylistLoadTask puts in place of the %s in
        // the channel's URL template.
        return result.replace("redirect=", "");
    }

    /**
     * Takes a high-performance Wi-Fi lock and a partial wake lock. Each is created once and set
     * not to be reference counted, and it is acquired only when not already held, so repeated
     * plays never stack acquisitions. The Wi-Fi manager comes from appContext and the power
     * manager from the inherited context field.
     */
    public final void acquireWakeLocks() {
        final WifiManager wifiManager = (WifiManager) this.appContext.getSystemService(Context.WIFI_SERVICE);
        if (this.wifiLock == null) {
            this.wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "Exo");
        }
        this.wifiLock.setReferenceCounted(false);
        if (!this.wifiLock.isHeld()) {
            this.wifiLock.acquire();
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Exo::MyWakelockTag");
        }
        wakeLock.setReferenceCounted(false);
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    /**
     * This is the only place that gives player a value other than null; playerListener has to
     * exist first, since it is handed to the new player here.
     */
    public final void initPlayer() {
        this.player = new k1.b(this.context).u();

        this.player.k0(true);
        this.player.Q(playerListener);
    }

    /**
     * Keeps the RadioPlayer only through a WeakReference, so a queued message does not keep the
     * player reachable; once the player is collected, messages are dropped, and otherwise they are
     * only logged.
     */
    public static class WeakHandler extends Handler {
        public WeakReference<RadioPlayer> playerRef;

        public WeakHandler(RadioPlayer player) {
            this.playerRef = new WeakReference<>(player);
        }

        @Override
        public void handleMessage(Message iMsg) {
            RadioPlayer radioPlayer = playerRef.get();
            if (radioPlayer == null) {
                return;
            }
            Log.d("Exo", "msg: " + iMsg.toString());
        }
    }

    /**
     * Inner rather than static, so its callbacks read and write the outer player's fields. Y
     * (errors), I (metadata) and N (state) change state; all the other callbacks only log.
     */
    public class AnalyticsEventListener implements e.b.a.a.p1.c_2 {
        @Override
        public void A(e.b.a.a.p1.c_2.a eventTime, int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
            Log.d("Exo", "onAudioUnderrun " + bufferSize + " " + bufferSizeMs + " " + elapsedSinceLastFeedMs);
        }

        @Override
        public void a(e.b.a.a.p1.c_2.a eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {
            Log.d("Exo", "onBandwidthEstimate " + totalLoadTimeMs + " " + totalBytesLoaded + " " + bitrateEstimate);
        }

        @Override
        public void b(e.b.a.a.p1.c_2.a eventTime, int width, int height) {
            Log.d("Exo", "onSurfaceSizeChanged " + width + " " + height);
        }

        @Override
        public void c(e.b.a.a.p1.c_2.a eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            Log.d("Exo", "onVideoSizeChanged " + width + " " + height + " " + unappliedRotationDegrees + " " + pixelWidthHeightRatio);
        }

        @Override
        public void B(e.b.a.a.p1.c_2.a eventTime, Surface surface) {
            Log.d("Exo", "onRenderedFirstFrame " + surface);
        }

        @Override
        public void F(e.b.a.a.p1.c_2.a eventTime, int trackType, e.b.a.a.r1.d_2 decoderCounters) {
            Log.d("Exo", "onDecoderEnabled " + trackType + " " + decoderCounters);
        }

        @Override
        public void J(e.b.a.a.p1.c_2.a eventTime, int trackType, e.b.a.a.r1.d_2 decoderCounters) {
            Log.d("Exo", "onDecoderDisabled " + trackType + " " + decoderCounters);
        }

        @Override
        public void S(e.b.a.a.p1.c_2.a eventTime, float volume) {
            Log.d("Exo", "onVolumeChanged " + volume);
        }

        @Override
        public void P(e.b.a.a.p1.c_2.a eventTime) {
            Log.d("Exo", "onDrmKeysLoaded ");
        }

        @Override
        public void q(e.b.a.a.p1.c_2.a eventTime, Exception error) {
            Log.d("Exo", "onDrmSessionManagerError " + error);
        }

        @Override
        public void t(e.b.a.a.p1.c_2.a eventTime) {
            Log.d("Exo", "onDrmKeysRestored ");
        }

        @Override
        public void X(e.b.a.a.p1.c_2.a eventTime) {
            Log.d("Exo", "onDrmKeysRemoved ");
        }

        @Override
        public void L(e.b.a.a.p1.c_2.a eventTime) {
            Log.d("Exo", "onDrmSessionAcquired ");
        }

        @Override
        public void r(e.b.a.a.p1.c_2.a eventTime) {
            Log.d("Exo", "onDrmSessionReleased ");
        }

        @Override
        public void V(e.b.a.a.p1.c_2.a eventTime, int audioSessionId) {
            Log.d("Exo", "onAudioSessionId " + audioSessionId);
        }

        @Override
        public void x(e.b.a.a.p1.c_2.a eventTime) {
            Log.d("Exo", "onSeekStarted");
        }

        @Override
        public void p(e.b.a.a.p1.c_2.a eventTime, int reason) {
            Log.d("Exo", "onPositionDiscontinuity " + reason);
        }

        @Override
        public void l(e.b.a.a.p1.c_2.a eventTime) {
            Log.d("Exo", "onSeekProcessed");
        }

        @Override
        public void s(e.b.a.a.p1.c_2.a eventTime, int reason) {
            Log.d("Exo", "onTimelineChanged " + reason);
        }

        @Override
        public void U(e.b.a.a.p1.c_2.a eventTime, TrackGroupArray trackGroups, j trackSelections) {
            Log.d("Exo", "onTracksChanged " + trackGroups + " " + trackSelections);
        }

        @Override
        public void z(e.b.a.a.p1.c_2.a eventTime, boolean isLoading) {
            Log.d("Exo", "onLoadingChanged " + isLoading);
        }

        /**
         * Error handler. It silently retries up to 5 times per minute, then stops playback and
         * reports to errorListener. A file or preview that answers 404 is reported at once.
         * errorListener must be set by that point, because it is called without a null check.
         */
        @Override
        public void Y(e.b.a.a.p1.c_2.a eventTime, i0 error) {
            Log.d("Exo", "ERROR: ");
            error.printStackTrace();
            // The counter works per calendar minute, not per rolling 60 seconds: errors at
            // 10:00:58 and 10:01:02 fall in different minutes, so the second one resets the count,
            // while five errors between 10:01:00 and 10:01:59 use up the whole budget.
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm");
            String currentTime = df.format(new Date());
            String lastTime = df.format(lastErrorTime);

            // The retry counter is reset once per minute
            if (!currentTime.equals(lastTime)) {
                lastErrorTime = new Date();
                retryCount = 0;
            }

            // Streams retry on any error, but a file or preview whose message contains the 404
            // text goes straight to the report. With retryCount already at 5 in the same minute,
            // the code falls through to stop and report.
            if (retryCount < 5 && (streamMode || !error.getMessage().contains("Response code: 404"))) {
                retryCount++;
                lastErrorTime = new Date();
                // The replay passes isSystem true, so playChannel and playUrl keep the counter and
                // the cap covers the replays. A channel wins when channelId is positive; with
                // neither a channel nor a URL, the player is only stopped.
                if (streamMode) {
                    stopPlayback();
                    if (channelId > 0)
                        playChannel(channelId, true);
                    else if (streamUrl != null)
                        playUrl(streamUrl, true);
                } else {
                    player.g0();
                }
                return;
            }

            // stopPlayback is called without a flag here, so the status stays as last set and the
            // errorListener call is the only sign of failure.
            stopPlayback();

            errorListener.onError(RadioPlayer.this, error.c, error.e_4);
        }

        /**
         * Checks every entry. Each TextInformationFrame whose e_4 differs from nowPlaying replaces
         * it and posts an update, so a repeated title sends nothing. Because notifyTitleChanged
         * reads nowPlaying only when it runs, several frames in one batch may all report the last
         * title.
         */
        @Override
        public void I(e.b.a.a.p1.c_2.a eventTime, Metadata metadata) {
            for (int i = 0; i < metadata.d(); i++) {
                Metadata.Entry entry = metadata.c(i);
                if (entry instanceof TextInformationFrame) {
                    TextInformationFrame frame = (TextInformationFrame) entry;
                    if (nowPlaying == null || !nowPlaying.equals(frame.e_4)) {
                        nowPlaying = frame.e_4;
                        scheduleTitleUpdate();
                    }
                }
            }
        }

        @Override
        public void h(e.b.a.a.p1.c_2.a eventTime, int droppedFrames, long elapsedMs) {
            Log.d("Exo", "onDroppedVideoFrames " + droppedFrames + " " + elapsedMs);
        }

        /**
         * Codes 1 to 4 follow the case comments below. resumePlayback also calls this directly
         * with a null eventTime, which this method never reads.
         */
        @Override
        public void N(e.b.a.a.p1.c_2.a eventTime, int state) {
            String statestr;
            switch (state) {
                case 1: // idle
                    statestr = "ExoPlayer.STATE_IDLE      -";
                    break;
                case 2: // buffering
                    statestr = "ExoPlayer.STATE_BUFFERING -";

                    // The buffering status uses the same order as pausePlayback: stream first,
                    // then preview, then file.
                    setState(streamMode ? PlayerStatus.PlayerBufferingStream : previewMode ? PlayerStatus.PlayerBufferingPreview : PlayerStatus.PlayerBufferingFile);
                    break;
                case 3: // ready
                    statestr = "ExoPlayer.STATE_READY     -";
                    if (player.W()) {
                        playing = true;

                        if (streamMode) {
                            setState(PlayerStatus.PlayerPlayingStream);
                        } else {
                            if (previewMode)
                                setState(PlayerStatus.PlayerPlayingPreview);
                            else {
                                // Resetting to -1 makes later ready callbacks for the same file
                                // skip the seek.
                                if (resumePosition > -1) {
                                    seekTo(resumePosition);
                                    resumePosition = -1;
                                }
                                setState(PlayerStatus.PlayerPlayingFile);
                            }
                            // The progress loop is started only for files and previews; streams
                            // never call updateProgress from here.
                            updateProgress();
                        }
                    }
                    break;
                case 4: // ended
                    statestr = "ExoPlayer.STATE_ENDED     -";
                    // This last call reports the end position; updateProgress schedules no further
                    // run for code 4.
                    updateProgress();
                    playing = false;

                    setState(PlayerStatus.NoPlayer);
                    if (completionListener != null)
                        completionListener.onCompletion(RadioPlayer.this);
                    break;
                default:
                    statestr = "UNKNOWN_STATE             -";
                    break;
            }
            Log.d("Exo", "changed state to " + statestr);

        }

        @Override
        public void w(e.b.a.a.p1.c_2.a eventTime, y0 playbackParameters) {
            Log.d("Exo", "onPlaybackParametersChanged " + playbackParameters);
        }

        @Override
        public void o(e.b.a.a.p1.c_2.a eventTime, int trackType, String decoderName, long initializationDurationMs) {
            Log.d("Exo", "onDecoderInitialized " + trackType + " " + initializationDurationMs);
        }

        @Override
        public void j(e.b.a.a.p1.c_2.a eventTime, int trackType, Format format) {
            Log.d("Exo", "onDecoderInputFormatChanged " + trackType + " " + format);

        }
    }

    /**
     * Every status change passes through here; the status is stored even when no listener is set,
     * so getStatus stays current.
     */
    public final void setState(PlayerStatus state) {
        this.state = state;
        if (this.statusListener != null)
            this.statusListener.onStatusChanged(this, state);

    }

    /**
     * Both a listener and a title are needed, so nothing is sent before the first metadata title
     * arrives.
     */
    public void notifyTitleChanged() {
        if (this.trackListener != null && this.nowPlaying != null)
            this.trackListener.onTitleChanged(nowPlaying);
    }

    /**
     * The post moves the trackListener call onto mainHandler's thread instead of the thread that
     * delivered the metadata.
     */
    public void scheduleTitleUpdate() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyTitleChanged();
            }
        });
    }

    /**
     * Frees the locks first and abandons focus last. The player field becomes null, after which
     * pause, play, stop, isPlaying and updateProgress do nothing.
     */
    public final void releasePlayer() {
        releaseWakeLocks();
        if (this.player != null) {
            this.player.e0(playerListener);
            this.player.d0();
            this.player = null;
        }
        this.audioFocusManager.abandonFocus(audioFocusRequest);
    }

    /**
     * Returns with no status change if there is no focus manager or focus is denied. The channel
     * id picks an HLS path template whose %s is filled with the host found by the lookup, and
     * playback starts in PlaylistLoadTask.onPostExecute, not here. isSystem is true only for
     * replays from Y.
     */
    public void playChannel(int channelId, boolean isSystem) {

        if (this.audioFocusManager == null || !this.audioFocusManager.requestFocus(audioFocusRequest))
            return;

        this.player.k0(true);
        this.acquireWakeLocks();
        this.streamMode = true;
        this.previewMode = false;

        // Any id without its own case, 11 among them, keeps this default template.
        String url = "https://%s/comercial/smil:comercial.smil/playlist.m3u8";

        this.setState(PlayerStatus.PlayerStartingStream);
        this.channelId = channelId;
        // Clearing streamUrl makes Y and resumePlayback replay by channelId.
        this.streamUrl = null;

        switch (channelId) {
            case 47:
                url = "https://%s/m80ballads/m80ballads.stream/playlist.m3u8";
                break;
            case 78:
                url = "https://%s/cidlatina/cidlatina.stream/playlist.m3u8";
                break;
            case 75:
                url = "https://%s/m80disco/m80disco.stream/playlist.m3u8";
                break;
            case 76:
                url = "https://%s/rckids/rckids.stream/playlist.m3u8";
                break;
            case 73:
                url = "https://%s/rcbrasil/rcbrasil.stream/playlist.m3u8";
                break;
            case 72:
                url = "https://%s/smocool/smocool.stream/playlist.m3u8";
                break;
            case 71:
                url = "https://%s/smocjazz/smocjazz.stream/playlist.m3u8";
                break;
            case 70:
                url = "https://%s/rcxmas/rcxmas.stream/playlist.m3u8";
                break;
            case 69:
                url = "https://%s/rcbest90/rcbest90.stream/playlist.m3u8";
                break;
            case 68:
                url = "https://%s/rcbest2000/rcbest2000.stream/playlist.m3u8";
                break;
            case 67:
                url = "https://%s/smojazz/smojazz.stream/playlist.m3u8";
                break;
            case 65:
                url = "https://%s/rcsoft/rcsoft.stream/playlist.m3u8";
                break;
            case 64:
                url = "https://%s/rctuga/rctuga.stream/playlist.m3u8";
                break;
            case 63:
                url = "https://%s/smovocaljazz/smovocaljazz.stream/playlist.m3u8";
                break;
            case 59:
                url = "https://%s/cidhiphop/cidhiphop.stream/playlist.m3u8";
                break;
            case 58:
                url = "https://%s/rcfunk/rcfunk.stream/playlist.m3u8";
                break;
            case 57:
                url = "https://%s/rchit/rchit.stream/playlist.m3u8";
                break;
            case 56:
                url = "https://%s/smoothsoul/smoothsoul.stream/playlist.m3u8";
                break;
            case 55:
                url = "https://%s/rcrock/rcrock.stream/playlist.m3u8";
                break;
            case 54:
                url = "https://%s/rclatina/rclatina.stream/playlist.m3u8";
                break;
            case 53:
                url = "https://%s/rcdance/rcdance.stream/playlist.m3u8";
                break;
            case 44:
                url = "https://%s/m80soul/m80soul.stream/playlist.m3u8";
                break;
            case 43:
                url = "https://%s/m80rock/m80rock.stream/playlist.m3u8";
                break;
            case 42:
                url = "https://%s/m80nacional/m80nacional.stream/playlist.m3u8";
                break;
            case 41:
                url = "https://%s/m80pop/m80pop.stream/playlist.m3u8";
                break;
            case 40:
                url = "https://%s/m80dance/m80dance.stream/playlist.m3u8";
                break;
            case 39:
                url = "https://%s/m80indie/m80indie.stream/playlist.m3u8";
                break;
            case 38:
                url = "https://%s/smobossa/smobossa.stream/playlist.m3u8";
                break;
            case 37:
                url = "https://%s/smoblues/smoblues.stream/playlist.m3u8";
                break;
            case 36:
                url = "https://%s/m8090/m8090.stream/playlist.m3u8";
                break;
            case 35:
                url = "https://%s/m8080/m8080.stream/playlist.m3u8";
                break;
            case 34:
                url = "https://%s/m8070/m8070.stream/playlist.m3u8";
                break;
            case 33:
                url = "https://%s/m8060/m8060.stream/playlist.m3u8";
                break;
            case 32:
                url = "https://%s/smooth/smil:smooth.smil/playlist.m3u8";
                break;
            case 31:
                url = "https://%s/vodafone/smil:vodafone.smil/playlist.m3u8";
                break;
            case 30:
                url = "https://%s/m80/smil:m80.smil/playlist.m3u8";
                break;
            case 15:
                url = "https://%s/cidade/smil:cidade.smil/playlist.m3u8";
                break;
            case 11:
                break;
            default:
                break;
        }

        // A manual play starts a fresh retry budget; system replays from Y keep the count, so the
        // limit of 5 per minute covers the replays too.
        if (!isSystem) {
            this.retryCount = 0;
            this.lastErrorTime = new Date(0);
        }

        // The field is set before execute, so a newer task makes an older one stale. For example,
        // playChannel(40) followed by playChannel(15) before the first lookup ends: the first
        // onPostExecute finds that playlistTask is no longer itself and does nothing, so only 15
        // plays.
        playlistTask = new PlaylistLoadTask();
        // Ids from 33 up use one balancer, and 32 and below, including the default template, use
        // the other; the fallback chain in fetchServerRedirect is built around the host fragments
        // in these two addresses.
        if (channelId > 32)
            playlistTask.execute("https://wowza7.radio.example/loadbalancer", url);
        else
            playlistTask.execute("https://wowza3.radio.example/loadbalancer", url);

    }

    // Resolves the server host through the load balancer, then plays the HLS playlist on it
    public class PlaylistLoadTask extends AsyncTask<String, Void, String> {
        /**
         * Written in doInBackground and read in onPostExecute, which runs after it; afterwards it
         * holds the final URL.
         */
        public String urlTemplate = "";

        /**
         * Expects two parameters, the balancer address and then the template; with fewer, url[1]
         * throws.
         */
        @Override
        public String doInBackground(String... url) {

            urlTemplate = url[1];
            return fetchServerRedirect(url[0], 1);
        }

        /**
         * Runs on the main thread. String.format fills the template's single %s, so a template
         * holding %s and the host "H" yields a URL with H in that place.
         */
        @Override
        public void onPostExecute(String serverUrl) {
            String finalUrl = String.format(urlTemplate, serverUrl);
            Uri uri = Uri.parse(finalUrl);

            urlTemplate = finalUrl;

            // Player may have been released, or another play or a stop may have come, while the
            // host lookup ran, so playback is skipped in those cases.
            if (player != null && playlistTask == this) {
                v dataSourceFactory = new v();
                HlsMediaSource mediaSource = new HlsMediaSource.Factory(dataSourceFactory).d(p0.b(uri));

                player.j0(mediaSource);
                player.c0();
            }
        }

        /**
         * A cancelled lookup releases the whole player, not just this playback, so player is null
         * afterwards.
         */
        @Override
        public void onCancelled() {
            super.onCancelled();
            RadioPlayer.this.releasePlayer();
        }
    }

    /**
     * Leaves channel mode, drops any pending lookup and starts playback at once. A URL that ends
     * with "/playlist.m3u8" or contains "/radiostream.aspx" plays as an HLS stream; any other URL
     * plays as a progressive file, and one containing "/clips/" counts as a preview.
     */
    public void playUrl(String url, boolean isSystem) {
        if (this.audioFocusManager == null || !this.audioFocusManager.requestFocus(audioFocusRequest))
            return;

        this.player.k0(true);
        // -1 tells Y and resumePlayback to replay streamUrl, and tells resumePlayback to check the
        // URL for stream mode.
        this.channelId = -1;
        this.streamUrl = url;
        // Without this, a channel lookup still running could replace this source when it finishes.
        this.playlistTask = null;

        this.acquireWakeLocks();

        d0 source;

        // The checks run on a lowercased copy, so "/Playlist.M3U8" also matches; a URL such as
        // ".../clips/a.mp3" fails both and becomes a preview.
        if (url.toLowerCase().endsWith("/playlist.m3u8") || (url.toLowerCase().contains("/radiostream.aspx"))) {
            this.streamMode = true;
            this.previewMode = false;
            this.setState(PlayerStatus.PlayerStartingStream);
            source = this.buildHlsSource(Uri.parse(url));
        } else {
            this.streamMode = false;
            if (url.toLowerCase().contains("/clips/")) {
                this.previewMode = true;
                this.setState(PlayerStatus.PlayerStartingPreview);
            } else {
                this.previewMode = false;
                this.setState(PlayerStatus.PlayerStartingFile);
            }
            source = this.buildProgressiveSource(Uri.parse(url));
        }
        if (!isSystem) {
            this.retryCount = 0;
            this.lastErrorTime = new Date(0);
        }

        this.player.j0(source);
        this.player.c0();
    }

    /**
     * Copes with locks that were never created: it logs a warning and skips them. A lock is
     * released only while held.
     */
    public final void releaseWakeLocks() {
        if (this.wifiLock == null)
            Log.w("Exo", "#releaseLock mWifiLock was not created previously");

        WifiManager.WifiLock localWifiLock = this.wifiLock;
        if (localWifiLock != null && localWifiLock.isHeld()) {
            this.wifiLock.release();
        }

        if (this.wakeLock == null)
            Log.w("Exo", "#releaseLock wakeLock was not created previously");

        PowerManager.WakeLock localWakeLock = this.wakeLock;
        if (localWakeLock != null && localWakeLock.isHeld()) {
            this.wakeLock.release();
        }
    }

    /**
     * Drives the progress loop. removeCallbacks first keeps at most one pending run. With no
     * player, 0 and 0 are read with code 1, so the listener gets 0/0 if that is a change and the
     * loop stops.
     */
    public final void updateProgress() {
        mainHandler.removeCallbacks(progressRunnable);
        long dur = this.player == null ? 0 : this.player.V();
        long pos = this.player == null ? 0 : this.player.getCurrentPosition();
        long buf = this.player == null ? 0 : this.player.U();
        int state = this.player == null ? 1 : this.player.Y();
        // For example, position 5000 and duration 4800 are reported as 4800 of 4800.
        if (pos > dur)
            pos = dur;
        if (this.duration != dur || this.position != pos) {
            this.position = pos;
            this.duration = dur;
            if (this.progressListener != null)
                this.progressListener.onProgress((int) pos, (int) dur);
        }
        // Schedule an update if necessary (not idle and not ended).
        if (state != 1 && state != 4) {
            long delayMs;
            delayMs = 450;
            // Aligns the next tick to multiples of 450 in the position: at position 1000, 1000 %
            // 450 = 100, so the wait is 350; at 1300 the remainder is 400, giving 50, which is
            // below 200 and becomes 500. The wait therefore always lies from 200 up to 649.
            if (state == 3 && this.player.W()) {
                delayMs = 450 - (pos % 450);
                if (delayMs < 200) {
                    delayMs += 450;
                }
            }

            mainHandler.postDelayed(progressRunnable, delayMs);
        }
    }

    /**
     * True once ready and while play-when-ready is set, so a player that the user paused does not
     * count as playing.
     */
    @Override
    public boolean isPlaying() {
        if (this.player != null) {
            return this.playing && this.player.W();
        } else return false;
    }

    @Override
    public PlayerStatus getStatus() {
        return this.state;
    }

    /**
     * A single shared instance, so the removeCallbacks call in updateProgress finds and cancels
     * the pending run.
     */
    public final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    /**
     * The null check happens only here; pausePlayback itself uses player directly.
     */
    @Override
    public void pause() {
        if (this.player != null)
            this.pausePlayback();
    }

    @Override
    public void play() {
        if (this.player != null)
            this.resumePlayback();
    }


    @Override
    public void stop() {
        if (this.player != null)
            this.stopPlayback();
    }

    /**
     * Focus and locks stay held while paused. The Paused status follows the same stream, preview,
     * file order as N, and seekTo looks for PausedFile and PausedPreview.
     */
    @Override
    public void pausePlayback() {
        this.player.k0(false);
        this.setState(
                this.streamMode ? PlayerStatus.PlayerPausedStream :
                        this.previewMode ? PlayerStatus.PlayerPausedPreview :
                                PlayerStatus.PlayerPausedFile);
    }

    @Override
    public void setSource(String url) {
        this.playUrl(url, false);
    }

    /**
     * A Song with id 40 and an empty title plays channel 40, a Song with a non-empty title plays
     * that title as a URL whatever its id, and id 0 with an empty title, or any Track that is not
     * a Song, does nothing.
     */
    @Override
    public void playTrack(Track track) {
        if (track instanceof Song) {
            Song song = (Song) track;
            // A song with an id and no title is a channel; a title is a URL to play.
            if (song.getTrackId() > 0 && (song.getTitle() == null || song.getTitle().equals("")))
                this.playChannel(song.getTrackId(), false);
            else if (song.getTitle() != null && !song.getTitle().equals("")) {
                this.playUrl(song.getTitle(), false);
            }
        }
    }

    /**
     * Only a paused file or preview is resumed after the seek; a paused stream, or any other
     * status, keeps its status and only seeks.
     */
    @Override
    public void seekTo(int position) {
        this.player.k(position);
        if (this.state == PlayerStatus.PlayerPausedFile || this.state == PlayerStatus.PlayerPausedPreview) {
            this.resumePlayback();
        }
    }

    @Override
    public void setVolume(float volume) {
        this.player.m0(volume);
    }


    @Override
    public void setTrackInfo(Marker listener) {

    }

    /**
     * The setters only store the listener, and each one is read at the next event, so a
     * replacement takes effect at once.
     */
    @Override
    public void setCompletionListener(CompletionListener listener) {
        this.completionListener = listener;
    }

    @Override
    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    @Override
    public void setTrackListener(TrackListener listener) {
        this.trackListener = listener;
    }

    @Override
    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    @Override
    public void setStatusListener(StatusListener listener) {
        this.statusListener = listener;
    }

    /**
     * Stops playback and drops a pending host lookup. It frees the locks and focus but keeps the
     * player instance for reuse. Passing true as the first flag also reports NoPlayer.
     */
    @Override
    public void stopPlayback(boolean... flags) {

        releaseWakeLocks();
        this.playing = false;
        // A lookup still pending now finds playlistTask changed and skips playback in its
        // onPostExecute.
        this.playlistTask = null;

        this.player.n0(true);
        boolean force = false;
        if (flags.length >= 1)
            force = flags[0];
        if (force)
            this.setState(PlayerStatus.NoPlayer);

        // Focus is given up on every stop, so the next play or resume has to request it again,
        // which playChannel, playUrl and resumePlayback all do.
        this.audioFocusManager.abandonFocus(audioFocusRequest);
    }

    /**
     * With the idle code 1, the channel or URL is replayed from scratch with isSystem false, which
     * also resets the retry budget; channelId 0 with no streamUrl plays nothing. Otherwise streams
     * seek to 0 and files continue from their position.
     */
    @Override
    public void resumePlayback() {
        if (this.audioFocusManager == null || !this.audioFocusManager.requestFocus(audioFocusRequest))
            return;

        // A stopped player plays its channel or URL again from the start
        if (this.player.Y() == 1) {
            if (this.channelId > 0)
                this.playChannel(this.channelId, false);
            else if (this.streamUrl != null)
                this.playUrl(this.streamUrl, false);
            return;
        }
        // Streams restart from the live position; plain files resume where they were
        if (this.channelId == -1) {
            // URL mode repeats playUrl's case-insensitive stream tests; channelId 0 is not -1, so
            // it takes the else branch and seeks to 0 as well.
            String url = this.streamUrl;
            if (url != null && (url.toLowerCase().endsWith("/playlist.m3u8") || url.toLowerCase().contains("/radiostream.aspx"))) {
                this.player.k(0L);
            }
        } else {
            this.player.k(0L);
        }
        this.player.k0(true);
        // A file still ready reports no state change, so its playing state is set here
        if (this.player.Y() == 3)
            this.playerListener.N(null, 3);
    }

    /**
     * The garbage collector may call this on its finalizer thread; it releases the player, the
     * locks and the focus request.
     */
    @Override
    public void finalize() {
        releasePlayer();
    }
}
