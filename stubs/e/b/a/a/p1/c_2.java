// Stand-in for the media player library (a renderer, not rebuilt): the analytics listener.
package e.b.a.a.p1;

import android.view.Surface;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroupArray;

import e.b.a.a.a2.j;
import e.b.a.a.i0;
import e.b.a.a.r1.d_2;
import e.b.a.a.y0;

/**
 * Listens to player events. Calls arrive on the main looper. This stand-in only makes N (playback
 * state), S (volume), Y (error) and I (a live segment's ID3 text frames); the rest are declared for
 * the listener to implement.
 */
public interface c_2 {

    /** The time of an event; carries nothing here. */
    class a {
    }

    /** Audio underrun. */
    void A(a eventTime, int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs);

    /** Bandwidth estimate. */
    void a(a eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate);

    /** Surface size changed. */
    void b(a eventTime, int width, int height);

    /** Video size changed. */
    void c(a eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

    /** First frame rendered. */
    void B(a eventTime, Surface surface);

    /** Decoder enabled. */
    void F(a eventTime, int trackType, d_2 decoderCounters);

    /** Decoder disabled. */
    void J(a eventTime, int trackType, d_2 decoderCounters);

    /** Volume changed. */
    void S(a eventTime, float volume);

    /** DRM keys loaded. */
    void P(a eventTime);

    /** DRM session manager error. */
    void q(a eventTime, Exception error);

    /** DRM keys restored. */
    void t(a eventTime);

    /** DRM keys removed. */
    void X(a eventTime);

    /** DRM session acquired. */
    void L(a eventTime);

    /** DRM session released. */
    void r(a eventTime);

    /** Audio session id set. */
    void V(a eventTime, int audioSessionId);

    /** Seek started. */
    void x(a eventTime);

    /** Position discontinuity. */
    void p(a eventTime, int reason);

    /** Seek processed. */
    void l(a eventTime);

    /** Timeline changed. */
    void s(a eventTime, int reason);

    /** Tracks changed. */
    void U(a eventTime, TrackGroupArray trackGroups, j trackSelections);

    /** Loading started or stopped. */
    void z(a eventTime, boolean isLoading);

    /** Playback failed, for example when the source could not be loaded. */
    void Y(a eventTime, i0 error);

    /** Metadata (such as ID3 frames) arrived. */
    void I(a eventTime, Metadata metadata);

    /** Video frames dropped. */
    void h(a eventTime, int droppedFrames, long elapsedMs);

    /** Playback state changed: 1 idle, 2 buffering, 3 ready, 4 ended. */
    void N(a eventTime, int state);

    /** Playback parameters changed. */
    void w(a eventTime, y0 playbackParameters);

    /** Decoder initialized. */
    void o(a eventTime, int trackType, String decoderName, long initializationDurationMs);

    /** Decoder input format changed. */
    void j(a eventTime, int trackType, Format format);
}
