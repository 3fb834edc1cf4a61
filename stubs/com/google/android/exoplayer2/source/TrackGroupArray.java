// Stand-in for the media player library (a renderer, not rebuilt): the track groups of a source.
package com.google.android.exoplayer2.source;

/** Track groups; only used as a listener parameter type. */
public class TrackGroupArray {
}
