// Stand-in for the media player library (a renderer, not rebuilt): the HLS media source.
package com.google.android.exoplayer2.source.hls;

import e.b.a.a.b2.v;
import e.b.a.a.p0;
import e.b.a.a.y1.d0;

/** A live HLS stream: its playlist URL must answer 200 with an HLS playlist; it has no duration and never ends. */
public class HlsMediaSource extends d0 {

    HlsMediaSource(p0 item, v dataSource) {
        // Every playlist is live here, unlike ExoPlayer's source.
        super(item.uri, dataSource, true);
    }

    /** Builds HLS sources. */
    public static class Factory {
        private final v dataSource;

        public Factory(v dataSource) {
            this.dataSource = dataSource;
        }

        /** The HLS source for item. */
        public HlsMediaSource d(p0 item) {
            return new HlsMediaSource(item, dataSource);
        }
    }
}
