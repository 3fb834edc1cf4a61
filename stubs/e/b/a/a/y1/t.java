// Stand-in for the media player library (a renderer, not rebuilt): the progressive media source factory.
package e.b.a.a.y1;

import e.b.a.a.b2.v;
import e.b.a.a.p0;

/** Builds sources for progressive files (a single MPEG audio file). */
public class t {
    private final v dataSource;

    public t(v dataSource) {
        this.dataSource = dataSource;
    }

    /** The progressive source for item. */
    public d0 d(p0 item) {
        // Holds the uri without loading anything, unlike ExoPlayer's progressive source.
        return new d0(item.uri, dataSource, false) {
        };
    }
}
