// Stand-in for the media player library (a renderer, not rebuilt): the player error.
package e.b.a.a;

/** A playback error, reported to the listeners' error method. */
public class i0 extends Exception {
    /** Error type: 0 for a source (loading) error. */
    public final int c;
    /** Index of the renderer that failed, or -1 when none did. */
    public final int e_4;

    /** A source error with the given message. */
    public i0(String message) {
        super(message);
        this.c = 0;
        this.e_4 = -1;
    }
}
