// Stand-in for the media player library (a renderer, not rebuilt): a track format.
package com.google.android.exoplayer2;

/** A track format; only used as a listener parameter type. */
public class Format {
}
