// Stand-in for the media player library (a renderer, not rebuilt): the playback parameters.
package e.b.a.a;

/** Playback parameters; only used as a listener parameter type. */
public class y0 {
}
