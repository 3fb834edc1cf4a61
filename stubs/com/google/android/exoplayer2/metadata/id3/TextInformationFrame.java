// Stand-in for the media player library (a renderer, not rebuilt): an ID3 text frame.
package com.google.android.exoplayer2.metadata.id3;

import com.google.android.exoplayer2.metadata.Metadata;

/** An ID3 text information frame, such as the title of the song playing. */
public class TextInformationFrame implements Metadata.Entry {
    /** The frame's value. */
    public final String e_4;

    public TextInformationFrame(String value) {
        this.e_4 = value;
    }
}
