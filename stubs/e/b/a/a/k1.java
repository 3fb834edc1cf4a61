// Stand-in for the media player library (a renderer, not rebuilt): the player.
package e.b.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import e.b.a.a.p1.c_2;
import e.b.a.a.y1.d0;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Header;

/**
 * Plays one source without decoding it. Preparing loads the source over HTTP(S) on a background
 * thread (a file also gives its duration from its MPEG audio header and byte length); then, while
 * ready and playing, the position follows SystemClock.elapsedRealtime(). Every listener call is
 * posted to the main looper.
 */
public class k1 {
    /** The duration of a live stream, or of a source not loaded yet. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private static final int IDLE = 1;
    private static final int BUFFERING = 2;
    private static final int READY = 3;
    private static final int ENDED = 4;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<c_2> listeners = new CopyOnWriteArrayList<>();
    private final Runnable ender = () -> {
        freeze();
        state = ENDED;
        report(ENDED);
    };

    private d0 source;
    private boolean playWhenReady;
    private int state = IDLE;
    private boolean loaded;
    private long durationMs = TIME_UNSET;
    /** The position at baseTime; it advances from there only while ticking. */
    private long basePosition;
    private long baseTime;
    private boolean ticking;
    /** Bumped to cancel a load or re-buffer in flight, whose result is then ignored. */
    private int generation;
    private boolean released;

    /** Builds the player. */
    public static final class b {
        /** The context is not needed by this stand-in. */
        public b(Context context) {
        }

        public k1 u() {
            return new k1();
        }
    }

    /** Sets play-when-ready: true plays once ready, false pauses. */
    public void k0(boolean playWhenReady) {
        freeze();
        this.playWhenReady = playWhenReady;
        resume();
    }

    public boolean W() {
        return playWhenReady;
    }

    public void Q(c_2 listener) {
        listeners.add(listener);
    }

    public void e0(c_2 listener) {
        listeners.remove(listener);
    }

    /** Sets the source, from position 0. The next c0() loads it. */
    public void j0(d0 source) {
        freeze();
        generation++;
        this.source = source;
        loaded = false;
        durationMs = TIME_UNSET;
        basePosition = 0;
        resume();
    }

    /** Prepares: reports buffering, loads the source, then reports ready or an error. */
    public void c0() {
        if (released || source == null) {
            return;
        }
        freeze();
        final int g = ++generation;
        final d0 src = source;
        loaded = false;
        durationMs = TIME_UNSET;
        state = BUFFERING;
        report(BUFFERING);
        Thread loader = new Thread(() -> {
            try {
                long duration = load(src);
                handler.post(() -> onLoaded(g, duration, null));
            } catch (i0 e) {
                handler.post(() -> onLoaded(g, TIME_UNSET, e));
            }
        }, "k1-loader");
        loader.setDaemon(true);
        loader.start();
    }

    /** Retries after an error: prepares again, keeping the position. */
    public void g0() {
        c0();
    }

    /** Seeks to positionMs. A loaded source re-buffers there: buffering, then ready. */
    public void k(long positionMs) {
        freeze();
        basePosition = Math.max(0, positionMs);
        if (!loaded) {
            resume();
            return;
        }
        final int g = ++generation;
        state = BUFFERING;
        report(BUFFERING);
        handler.post(() -> onLoaded(g, durationMs, null));
    }

    /** Stops: cancels any load and reports idle. reset also clears the position and duration. */
    public void n0(boolean reset) {
        freeze();
        generation++;
        loaded = false;
        if (reset) {
            basePosition = 0;
            durationMs = TIME_UNSET;
        }
        state = IDLE;
        report(IDLE);
    }

    /** Releases the player; no listener is called after this. */
    public void d0() {
        released = true;
        freeze();
        generation++;
        state = IDLE;
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    /** Sets the volume (0 to 1); listeners are told of the change. */
    public void m0(float volume) {
        dispatch(listener -> listener.S(new c_2.a(), volume));
    }

    /** The duration in ms, or TIME_UNSET for a live stream or a source not loaded. */
    public long V() {
        return durationMs;
    }

    /** The position in ms, never past a known duration. */
    public long getCurrentPosition() {
        long position = ticking ? basePosition + SystemClock.elapsedRealtime() - baseTime : basePosition;
        return durationMs != TIME_UNSET && position > durationMs ? durationMs : position;
    }

    /** The buffered position: a loaded file's duration, otherwise the position. */
    public long U() {
        return loaded && durationMs != TIME_UNSET ? durationMs : getCurrentPosition();
    }

    /** The playback state: 1 idle, 2 buffering, 3 ready, 4 ended. */
    public int Y() {
        return state;
    }

    /** Loads src (off the main thread) and returns its duration, TIME_UNSET for a live stream. */
    private static long load(d0 src) throws i0 {
        HttpURLConnection connection = null;
        try {
            connection = src.dataSource.open(src.uri);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new i0("Response code: " + code);
            }
            if (src.live) {
                return TIME_UNSET;
            }
            int length = connection.getContentLength();
            Header header = new Bitstream(connection.getInputStream()).readFrame();
            if (header == null || length <= 0) {
                throw new i0("No MPEG audio header or length: " + src.uri);
            }
            return (long) header.total_ms(length);
        } catch (IOException | BitstreamException | RuntimeException e) {
            throw new i0(e.getMessage() != null ? e.getMessage() : e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** On the main looper: ends a load or re-buffer of generation g, unless it was cancelled. */
    private void onLoaded(int g, long duration, i0 error) {
        if (g != generation || released) {
            return;
        }
        if (error != null) {
            state = IDLE;
            report(IDLE);
            dispatch(listener -> listener.Y(new c_2.a(), error));
            return;
        }
        loaded = true;
        durationMs = duration;
        state = READY;
        resume();
        report(READY);
    }

    /** Stops the clock at the current position and cancels the pending end. */
    private void freeze() {
        basePosition = getCurrentPosition();
        ticking = false;
        handler.removeCallbacks(ender);
    }

    /** Starts the clock when ready and playing, and schedules the end of a file. */
    private void resume() {
        if (state != READY || !playWhenReady || released) {
            return;
        }
        baseTime = SystemClock.elapsedRealtime();
        ticking = true;
        if (durationMs != TIME_UNSET) {
            handler.postDelayed(ender, Math.max(0, durationMs - basePosition));
        }
    }

    private void report(int newState) {
        dispatch(listener -> listener.N(new c_2.a(), newState));
    }

    /** Posts call for every listener to the main looper; dropped if the player is released by then. */
    private void dispatch(Consumer<c_2> call) {
        handler.post(() -> {
            if (!released) {
                for (c_2 listener : listeners) {
                    call.accept(listener);
                }
            }
        });
    }
}
