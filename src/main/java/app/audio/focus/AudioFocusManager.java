package app.audio.focus;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.os.Build;

import app.player.callback.PlaybackControl;

/**
 * Asks the system for audio focus with an AudioFocusConfig, gives it back, and makes the listener
 * that lets focus changes drive a player.
 */
public class AudioFocusManager {

    /**
     * Volume used while another app only asks us to duck.
     */
    public static final float DUCK_VOLUME = 0.2f;

    /**
     * Null only if the system has no audio service; every method below dereferences it without a
     * check.
     */
    public final AudioManager audioManager;

    public AudioFocusManager(Context context) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Returns true only when the focus was granted.
     */
    @SuppressWarnings("deprecation")
    public boolean requestFocus(AudioFocusConfig config) {
        // From API 26 the request is an AudioFocusRequest built from config; older systems take
        // the listener, STREAM_MUSIC and the gain type directly.
        int result = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? audioManager.requestAudioFocus(config.buildFocusRequest())
                : audioManager.requestAudioFocus(config.getFocusChangeListener(), AudioManager.STREAM_MUSIC, config.getFocusGain());
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Must mirror requestFocus. Before API 26, focus is released by listener, so
     * getFocusChangeListener must return the instance that was passed when requesting.
     */
    @SuppressWarnings("deprecation")
    public void abandonFocus(AudioFocusConfig config) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioManager.abandonAudioFocusRequest(config.buildFocusRequest());
        } else {
            audioManager.abandonAudioFocus(config.getFocusChangeListener());
        }
    }

    /**
     * A loss pauses the player; a transient loss pauses it too and, when it was playing, plays it
     * again once the focus comes back. Ducking lowers the volume, and the gain sets it back to full.
     */
    public OnAudioFocusChangeListener createFocusListener(final PlaybackControl player) {
        return new OnAudioFocusChangeListener() {
            // Set only by a transient loss, so a gain restarts only playback that such a loss
            // interrupted.
            public boolean resumeOnGain = false;

            @Override
            public void onAudioFocusChange(int focusChange) {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_LOSS:
                        // A permanent loss clears any pending resume, so a later gain never
                        // restarts playback.
                        resumeOnGain = false;
                        player.pause();
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        // Records whether the player was playing before the pause, so a paused
                        // player stays paused on gain.
                        resumeOnGain = player.isPlaying();
                        player.pause();
                        break;
                    // Ducking neither pauses nor touches resumeOnGain; any focus value not listed
                    // here is ignored.
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        player.setVolume(DUCK_VOLUME);
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN:
                        // Full volume is restored on every gain, whether or not the player was
                        // ducked.
                        player.setVolume(1f);
                        if (resumeOnGain) {
                            resumeOnGain = false;
                            player.play();
                        }
                        break;
                }
            }
        };
    }
}
