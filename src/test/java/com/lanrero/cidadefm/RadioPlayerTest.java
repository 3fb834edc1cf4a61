/*
 * Drives RadioPlayer2 directly, without the service or screens. setUp builds one for station 11
 * and records each status its listener receives, and radio() reaches the inner RadioPlayer to read
 * its status and playlist task. One test checks how the playlist host for stations 15 and 30 is
 * found through load-balancer files served by AppHost, including the fallback and a stop during
 * the lookup. The other plays a plain playlist address and sends audio-focus changes through the
 * listener the player registered with the system AudioManager.
 */
package com.lanrero.cidadefm;

import static app.player.PlayerStatus.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.os.AsyncTask;
import android.os.Looper;

import app.player.PlayerStatus;
import app.player.model.Song;
import app.radio.player.RadioPlayer;
import app.radio.player.RadioPlayer2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RadioPlayerTest {

    AppHost host;
    RadioPlayer2 player;
    final List<PlayerStatus> statuses = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // Built for station 11, but the tests choose their streams through playStation and play.
        player = new RadioPlayer2(host.app, 11);
        player.setStatusListener((basePlayer, status) -> statuses.add(status));
    }

    RadioPlayer radio() {
        return (RadioPlayer) player.player;
    }

    void awaitStatus(PlayerStatus status) throws Exception {
        // Polls the inner player's own status, not the statuses list.
        assertTrue(status.name(), host.await(() -> radio().getStatus() == status));
    }

    /** Job 10: a channel's playlist host comes from the load balancer; with no answer, from the next in the rotation; a stop during the lookup holds. */
    @Test
    public void channelThroughLoadBalancer() throws Exception {
        // The wowza3 balancer answers with a redirect to wowza5, and the playlist is served only
        // there. Reaching PlayerPlayingStream therefore shows the redirected host was used.
        host.put("wowza3.radio.example/loadbalancer", "redirect=wowza5.radio.example");
        host.putStream("wowza5.radio.example/cidade/smil:cidade.smil/playlist.m3u8", PlayerServiceTest.AUDIO);
        player.playStation(new Song(15, null, null, "", null, null, null));
        awaitStatus(PlayerPlayingStream);
        // The playlist task keeps its address in urlTemplate, expected here as https on wowza5
        // with the cidade stream path for station 15.
        assertEquals("https://wowza5.radio.example/cidade/smil:cidade.smil/playlist.m3u8", radio().playlistTask.urlTemplate);

        // With wowza3's answer gone, station 30 must get its host from wowza4, whose redirect
        // points at wowza6 for the m80 stream.
        new File(host.root, "wowza3.radio.example/loadbalancer").delete();
        host.put("wowza4.radio.example/loadbalancer", "redirect=wowza6.radio.example");
        host.putStream("wowza6.radio.example/m80/smil:m80.smil/playlist.m3u8", PlayerServiceTest.AUDIO);
        player.playStation(new Song(30, null, null, new String(), null, null, null));
        awaitStatus(PlayerPlayingStream);
        assertEquals("https://wowza6.radio.example/m80/smil:m80.smil/playlist.m3u8", radio().playlistTask.urlTemplate);

        player.playStation(new Song(15, null, null, "", null, null, null));
        // The task is held before the stop so its finish can still be awaited; Y() is then checked
        // on the inner player.
        RadioPlayer.PlaylistLoadTask lookup = radio().playlistTask;
        radio().stop();
        assertTrue(host.await(() -> lookup.getStatus() == AsyncTask.Status.FINISHED));
        assertEquals(1, radio().player.Y());
    }

    /** Job 11: focus changes from the system drive the player: pause and play again, but not when the user paused; duck and restore, stay paused after a loss; a stopped player plays again. */
    @Test
    public void audioFocusDrivesPlayer() throws Exception {
        host.putStream("radio.example/live/playlist.m3u8", PlayerServiceTest.AUDIO);
        // A plain playlist address is played through play, with no station lookup.
        player.play("https://radio.example/live/playlist.m3u8");
        awaitStatus(PlayerPlayingStream);
        AudioManager audioManager = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
        // The listener is taken from the last focus request the player made.
        OnAudioFocusChangeListener focus = shadowOf(audioManager).getLastAudioFocusRequest().listener;

        // A transient loss pauses at once, and a gain plays again.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(PlayerPausedStream, radio().getStatus());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        awaitStatus(PlayerPlayingStream);

        // After a user pause, a transient loss and a gain must leave the player paused. Idling the
        // looper lets any queued resume run before the check.
        player.pause();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlayerPausedStream, radio().getStatus());
        player.resume();
        awaitStatus(PlayerPlayingStream);

        ShadowLog.clear();
        // Ducking logs volume 0.2 under the Exo tag, the gain restores 1.0, and the status stays
        // playing throughout.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(host.await(() -> ShadowLog.getLogsForTag("Exo").size() >= 2));
        assertEquals("onVolumeChanged 0.2", ShadowLog.getLogsForTag("Exo").get(0).msg);
        assertEquals("onVolumeChanged 1.0", ShadowLog.getLogsForTag("Exo").get(1).msg);
        assertEquals(PlayerPlayingStream, radio().getStatus());

        // After a full loss, a later gain does not resume playback.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlayerPausedStream, radio().getStatus());

        // The inner player can be played directly, stopped, and played again from the stopped
        // state.
        radio().play();
        assertTrue(host.await(() -> radio().isPlaying()));
        radio().stop();
        assertFalse(radio().isPlaying());
        radio().play();
        assertTrue(host.await(() -> radio().isPlaying()));
    }
}
