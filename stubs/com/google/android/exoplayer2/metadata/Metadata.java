// Stand-in for the media player library (a renderer, not rebuilt): timed metadata.
package com.google.android.exoplayer2.metadata;

/** A list of metadata entries, such as ID3 frames. */
public class Metadata {
    private final Entry[] entries;

    public Metadata(Entry... entries) {
        this.entries = entries;
    }

    /** The number of entries. */
    public int d() {
        return entries.length;
    }

    /** The entry at index. */
    public Entry c(int index) {
        return entries[index];
    }

    /** One metadata entry. */
    public interface Entry {
    }
}
