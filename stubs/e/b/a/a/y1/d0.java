// Stand-in for the media player library (a renderer, not rebuilt): a media source.
package e.b.a.a.y1;

import android.net.Uri;

import e.b.a.a.b2.v;

/** A media source: what the player loads, and how. */
public abstract class d0 {
    public final Uri uri;
    /** Opens the connection to uri. */
    public final v dataSource;
    /** True for a live HLS playlist (no duration, never ends), false for a progressive file. */
    public final boolean live;

    protected d0(Uri uri, v dataSource, boolean live) {
        this.uri = uri;
        this.dataSource = dataSource;
        this.live = live;
    }
}
