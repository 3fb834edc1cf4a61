// Stand-in for the media player library (a renderer, not rebuilt): the media item.
package e.b.a.a;

import android.net.Uri;

/** A media item: the address of what to play. */
public class p0 {
    public final Uri uri;

    private p0(Uri uri) {
        this.uri = uri;
    }

    /** Builds the item for uri. */
    public static p0 b(Uri uri) {
        return new p0(uri);
    }
}
