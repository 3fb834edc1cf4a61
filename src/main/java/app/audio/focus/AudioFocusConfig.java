/*
 * Collects the settings for an audio focus request in final fields and turns them into a platform
 * AudioFocusRequest. Builder holds the same settings in mutable fields, starting from a required
 * focus gain, and build copies them into a new config. buildFocusRequest unwraps the compat
 * attributes and passes the gain, attributes, both flags, and the listener with its handler to the
 * platform builder.
 */
package app.audio.focus;

import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.os.Handler;
import android.os.Looper;

import androidx.media.AudioAttributesCompat;

public class AudioFocusConfig {
    public final int focusGain;
    public final OnAudioFocusChangeListener focusChangeListener;
    public final Handler handler;
    public final AudioAttributesCompat attributes;
    public final boolean willPauseWhenDucked;
    public final boolean acceptsDelayedFocusGain;

    public AudioFocusConfig(int focusGain, OnAudioFocusChangeListener listener,
                      Handler handler, AudioAttributesCompat attributes,
                      boolean willPauseWhenDucked, boolean acceptsDelayedFocusGain) {
        this.focusGain = focusGain;
        this.focusChangeListener = listener;
        this.handler = handler;
        this.attributes = attributes;
        this.willPauseWhenDucked = willPauseWhenDucked;
        this.acceptsDelayedFocusGain = acceptsDelayedFocusGain;
    }

    public boolean isAcceptsDelayedFocusGain() {
        return acceptsDelayedFocusGain;
    }

    public AudioAttributes getAudioAttributes() {
        // unwrap returns the framework object typed as Object, hence the cast; with no attributes
        // set this returns null.
        return this.attributes != null ? (AudioAttributes) this.attributes.unwrap() : null;
    }

    public AudioAttributesCompat getAttributes() {
        return attributes;
    }

    /**
     * The platform builder rejects null attributes and a null listener or handler, so both
     * attributes and a listener must be set on the Builder first.
     */
    public AudioFocusRequest buildFocusRequest() {
        return new AudioFocusRequest.Builder(this.focusGain)
                .setAudioAttributes(getAudioAttributes())
                .setAcceptsDelayedFocusGain(this.acceptsDelayedFocusGain)
                .setWillPauseWhenDucked(this.willPauseWhenDucked)
                .setOnAudioFocusChangeListener(focusChangeListener, handler)
                .build();
    }

    public int getFocusGain() {
        return focusGain;
    }

    public OnAudioFocusChangeListener getFocusChangeListener() {
        return focusChangeListener;
    }

    public boolean isWillPauseWhenDucked() {
        return willPauseWhenDucked;
    }

    public static final class Builder {
        public int focusGain;
        public OnAudioFocusChangeListener focusChangeListener;
        public Handler handler;
        public AudioAttributesCompat attributes;
        public boolean willPauseWhenDucked;
        public boolean acceptsDelayedFocusGain;

        /**
         * Only the gain is required; the other fields stay null or false until their setters run.
         */
        public Builder(int focusGain) {
            this.focusGain = focusGain;
        }

        /**
         * Values are copied now, so later changes to this Builder do not reach configs already
         * built.
         */
        public AudioFocusConfig build() {
            return new AudioFocusConfig(focusGain, focusChangeListener, handler, attributes,
                    willPauseWhenDucked, acceptsDelayedFocusGain);
        }

        public Builder setAttributes(AudioAttributesCompat attributes) {
            this.attributes = attributes;
            return this;
        }

        public Builder setFocusChangeListener(OnAudioFocusChangeListener focusChangeListener) {
            // Binds a new main-looper Handler, so focus changes arrive on the main thread.
            return setListenerAndHandler(focusChangeListener, new Handler(Looper.getMainLooper()));
        }

        /**
         * Replaces listener and handler together; pass another Handler to receive callbacks on a
         * different thread.
         */
        public Builder setListenerAndHandler(OnAudioFocusChangeListener listener, Handler handler) {
            this.focusChangeListener = listener;
            this.handler = handler;
            return this;
        }
    }
}
