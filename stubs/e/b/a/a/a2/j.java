// Stand-in for the media player library (a renderer, not rebuilt): the track selections.
package e.b.a.a.a2;

/** Track selections; only used as a listener parameter type. */
public class j {
}
