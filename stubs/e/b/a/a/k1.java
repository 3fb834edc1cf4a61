// Stand-in for the media player library (a renderer, not rebuilt): the player.
package e.b.a.a;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame;

import e.b.a.a.b2.v;
import e.b.a.a.p1.c_2;
import e.b.a.a.y1.d0;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Header;

/**
 * Plays one source without decoding it. Preparing loads the source over HTTP(S) on a background
 * thread (a file also gives its duration from its MPEG audio header and byte length); then, while
 * ready and playing, the position follows SystemClock.elapsedRealtime(). A live source is an HLS
 * playlist: its media segments are loaded in order, and each that begins with an ID3v2 tag gives
 * its text frames as metadata; while ready and playing, the playlist is loaded again every target
 * duration for the segments not read before. Every listener call is posted to the main looper.
 */
public class k1 {
    /** The duration of a live stream, or of a source not loaded yet. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private static final int IDLE = 1;
    private static final int BUFFERING = 2;
    private static final int READY = 3;
    private static final int ENDED = 4;
    /** ID3 text encodings by their byte: ISO-8859-1, UTF-16 with BOM, UTF-16BE, UTF-8. */
    private static final Charset[] TEXT_ENCODINGS = {StandardCharsets.ISO_8859_1, StandardCharsets.UTF_16,
            StandardCharsets.UTF_16BE, StandardCharsets.UTF_8};

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<c_2> listeners = new CopyOnWriteArrayList<>();
    private final Runnable ender = () -> {
        freeze();
        state = ENDED;
        report(ENDED);
    };
    private final Runnable reloader = () -> fetch(this.generation, this.source, true);

    private d0 source;
    private boolean playWhenReady;
    private int state = IDLE;
    private boolean loaded;
    private long durationMs = TIME_UNSET;
    /** A live playlist's target duration in ms: how often it is loaded again; 0 when it gives none. */
    private long reloadMs;
    /** The segments of the live source read so far. */
    private Set<String> segmentsRead = ConcurrentHashMap.newKeySet();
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
        segmentsRead = ConcurrentHashMap.newKeySet();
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
        loaded = false;
        durationMs = TIME_UNSET;
        state = BUFFERING;
        report(BUFFERING);
        fetch(++generation, source, false);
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
        // Only listeners learn the volume, as nothing is played; ExoPlayer scales its audio
        // output.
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
        // A loaded file counts as wholly buffered; ExoPlayer reports how far it has actually
        // buffered.
        return loaded && durationMs != TIME_UNSET ? durationMs : getCurrentPosition();
    }

    /** The playback state: 1 idle, 2 buffering, 3 ready, 4 ended. */
    public int Y() {
        return state;
    }

    /**
     * What a load found: a file's duration; a live playlist's target duration and its segments not
     * read before, each with its ID3 metadata or null.
     */
    private static final class Loaded {
        long duration = TIME_UNSET;
        long reloadMs;
        final Map<String, Metadata> segments = new LinkedHashMap<>();
    }

    /** Loads src on a background thread, as generation g; the outcome is posted to the main looper. */
    private void fetch(int g, d0 src, boolean reload) {
        final Set<String> read = segmentsRead;
        Thread loader = new Thread(() -> {
            try {
                Loaded result = load(src, read);
                handler.post(() -> onFetched(g, result, null, reload));
            } catch (i0 e) {
                handler.post(() -> onFetched(g, null, e, reload));
            }
        }, "k1-loader");
        loader.setDaemon(true);
        loader.start();
    }

    /** Loads src (off the main thread): a file's duration, or a live playlist's segments not in read. */
    private static Loaded load(d0 src, Set<String> read) throws i0 {
        HttpURLConnection connection = null;
        try {
            connection = open(src.dataSource, src.uri);
            Loaded result = new Loaded();
            if (src.live) {
                String playlist = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                if (!playlist.startsWith("#EXTM3U")) {
                    throw new i0("Not an HLS playlist: " + src.uri);
                }
                URI base = URI.create(src.uri.toString());
                for (String line : playlist.split("\n")) {
                    line = line.trim();
                    if (line.startsWith("#EXT-X-TARGETDURATION:")) {
                        result.reloadMs = Long.parseLong(line.substring(22)) * 1000;
                    } else if (!line.isEmpty() && !line.startsWith("#")) {
                        String segment = base.resolve(line).toString();
                        if (!read.contains(segment)) {
                            result.segments.put(segment, id3(src.dataSource, segment));
                        }
                    }
                }
                return result;
            }
            int length = connection.getContentLength();
            Header header = new Bitstream(connection.getInputStream()).readFrame();
            if (header == null || length <= 0) {
                throw new i0("No MPEG audio header or length: " + src.uri);
            }
            result.duration = (long) header.total_ms(length);
            return result;
        } catch (IOException | BitstreamException | RuntimeException e) {
            throw new i0(e.getMessage() != null ? e.getMessage() : e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Opens uri; any answer but 200 is an error. */
    private static HttpURLConnection open(v dataSource, Uri uri) throws IOException, i0 {
        HttpURLConnection connection = dataSource.open(uri);
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new i0("Response code: " + code);
        }
        return connection;
    }

    /**
     * The ID3v2.3 or v2.4 tag that a segment begins with, a TextInformationFrame for each text
     * frame; null when it begins with none.
     */
    private static Metadata id3(v dataSource, String segment) throws IOException, i0 {
        HttpURLConnection connection = open(dataSource, Uri.parse(segment));
        try (InputStream in = connection.getInputStream()) {
            byte[] header = in.readNBytes(10);
            if (header.length < 10 || !new String(header, 0, 3, StandardCharsets.ISO_8859_1).equals("ID3")
                    || header[3] < 3 || header[3] > 4) {
                return null;
            }
            byte[] tag = in.readNBytes(syncsafe(header, 6));
            List<Metadata.Entry> frames = new ArrayList<>();
            for (int at = 0; at + 10 <= tag.length && tag[at] != 0; ) {
                String id = new String(tag, at, 4, StandardCharsets.ISO_8859_1);
                int size = header[3] == 4 ? syncsafe(tag, at + 4) : ByteBuffer.wrap(tag, at + 4, 4).getInt();
                at += 10;
                if (size <= 0 || at + size > tag.length) {
                    break;
                }
                if (id.startsWith("T")) {
                    // Values end with a null; TXXX's value follows its description.
                    String text = new String(tag, at + 1, size - 1, TEXT_ENCODINGS[tag[at]]);
                    String[] values = text.replace("\uFEFF", "").split("\0");
                    int index = id.equals("TXXX") ? 1 : 0;
                    frames.add(new TextInformationFrame(index < values.length ? values[index] : ""));
                }
                at += size;
            }
            return new Metadata(frames.toArray(new Metadata.Entry[0]));
        } finally {
            connection.disconnect();
        }
    }

    /** The 28-bit size kept in the four 7-bit bytes at bytes[at]. */
    private static int syncsafe(byte[] bytes, int at) {
        return (bytes[at] & 0x7F) << 21 | (bytes[at + 1] & 0x7F) << 14 | (bytes[at + 2] & 0x7F) << 7 | bytes[at + 3] & 0x7F;
    }

    /**
     * On the main looper: takes a load of generation g, unless it was cancelled or, for a reload,
     * playback stopped meanwhile. An error is reported; a first load makes the player ready, a
     * reload schedules the next; then each new segment's metadata goes to the listeners.
     */
    private void onFetched(int g, Loaded result, i0 error, boolean reload) {
        if (g != generation || released || reload && !ticking) {
            return;
        }
        if (error != null) {
            onLoaded(g, TIME_UNSET, error);
            return;
        }
        reloadMs = result.reloadMs;
        if (reload) {
            scheduleReload();
        } else {
            onLoaded(g, result.duration, null);
        }
        // Each new segment's metadata goes out when the playlist loads; ExoPlayer emits it when
        // playback reaches that segment.
        for (Map.Entry<String, Metadata> segment : result.segments.entrySet()) {
            Metadata metadata = segment.getValue();
            if (segmentsRead.add(segment.getKey()) && metadata != null) {
                dispatch(listener -> listener.I(new c_2.a(), metadata));
            }
        }
    }

    /** Loads the live playlist again after its target duration. */
    private void scheduleReload() {
        handler.removeCallbacks(reloader);
        if (reloadMs > 0) {
            handler.postDelayed(reloader, reloadMs);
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

    /** Stops the clock at the current position and cancels the pending end and reload. */
    private void freeze() {
        basePosition = getCurrentPosition();
        ticking = false;
        handler.removeCallbacks(ender);
        handler.removeCallbacks(reloader);
    }

    /** Starts the clock when ready and playing; schedules a file's end or a live playlist's reload. */
    private void resume() {
        if (state != READY || !playWhenReady || released) {
            return;
        }
        baseTime = SystemClock.elapsedRealtime();
        ticking = true;
        if (durationMs != TIME_UNSET) {
            handler.postDelayed(ender, Math.max(0, durationMs - basePosition));
        } else {
            scheduleReload();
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
