// Stand-in for androidx.media's AudioAttributesCompat: wraps the platform AudioAttributes.
package androidx.media;

import android.media.AudioAttributes;

/**
 * Audio attributes, kept as a platform AudioAttributes.
 */
public class AudioAttributesCompat {
    private final AudioAttributes attributes;

    AudioAttributesCompat(AudioAttributes attributes) {
        this.attributes = attributes;
    }

    /** Returns the wrapped android.media.AudioAttributes. */
    public Object unwrap() {
        return attributes;
    }

    /**
     * Builder: c sets the usage, b the content type, a builds.
     */
    public static class a {
        private final AudioAttributes.Builder builder = new AudioAttributes.Builder();

        public a c(int usage) {
            builder.setUsage(usage);
            return this;
        }

        public a b(int contentType) {
            builder.setContentType(contentType);
            return this;
        }

        public AudioAttributesCompat a() {
            return new AudioAttributesCompat(builder.build());
        }
    }
}
