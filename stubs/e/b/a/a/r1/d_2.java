// Stand-in for the media player library (a renderer, not rebuilt): the decoder counters.
package e.b.a.a.r1;

/** Decoder counters; only used as a listener parameter type. */
public class d_2 {
}
