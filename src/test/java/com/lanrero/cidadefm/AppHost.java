package com.lanrero.cidadefm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.audio.focus.ImageLoader;
import app.audio.focus.ImageReadyNotifier;
import app.player.state.PlayerState;

import com.lanrero.cidadefm.services.PlayerService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import station.StationServer;

/**
 * What Android does between the app's parts, which Robolectric leaves to the caller: runs the
 * PlayerService intents that the app starts and stops while the main looper runs. Tests also lay
 * out the station stand-in's folder through it.
 */
public class AppHost {

    public static StationServer server;
    public final Application app = RuntimeEnvironment.getApplication();
    public final File root;
    public ServiceController<PlayerService> service;

    /** A new, empty folder for the station stand-in, and the app's singletons anew. */
    public AppHost() throws Exception {
        root = Files.createTempDirectory("station").toFile();
        // One server is shared by every test in the process; each host only points it at a new
        // folder.
        if (server == null)
            server = new StationServer(root);
        server.root = root;
        // Clearing the shared instances and the image cache keeps one test's observers and images
        // out of the next.
        PlayerState.instance = null;
        ImageReadyNotifier.instance = null;
        ImageLoader.INSTANCE.cache.clear();
    }

    public File put(String hostAndPath, byte[] body) throws IOException {
        File file = new File(root, hostAndPath);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body);
        return file;
    }

    public File put(String hostAndPath, String body) throws IOException {
        return put(hostAndPath, body.getBytes("UTF-8"));
    }

    /** A live HLS playlist at hostAndPath, its target duration 10 s, with a segment beside it for each body. */
    public void putStream(String hostAndPath, byte[]... segments) throws IOException {
        // There is no #EXT-X-ENDLIST, so players treat the playlist as live.
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:10\n");
        for (int i = 0; i < segments.length; i++) {
            // Replaces the last path part: "h/live/index.m3u8" becomes "h/live/segment0.aac".
            put(hostAndPath.replaceFirst("[^/]*$", "segment" + i + ".aac"), segments[i]);
            playlist.append("#EXTINF:10.0,\nsegment").append(i).append(".aac\n");
        }
        put(hostAndPath, playlist.toString());
    }

    /** A segment that begins with an ID3v2.4 tag holding text in one UTF-8 TIT2 frame. */
    public static byte[] id3(String text) throws IOException {
        // Encoding byte 3 marks the text as UTF-8 in ID3v2.4.
        byte[] value = ("\3" + text).getBytes("UTF-8");
        ByteArrayOutputStream segment = new ByteArrayOutputStream();
        segment.write(new byte[]{'I', 'D', '3', 4, 0, 0});
        // The tag size counts the 10-byte frame header plus the frame body. Example: "Hi" gives a
        // 3-byte body, tag size 13 and a 23-byte segment.
        segment.write(syncsafe(value.length + 10));
        segment.write("TIT2".getBytes("UTF-8"));
        // ID3v2.4 writes frame sizes syncsafe too.
        segment.write(syncsafe(value.length));
        segment.write(new byte[]{0, 0});
        segment.write(value);
        return segment.toByteArray();
    }

    /**
     * Seven bits per byte, highest first; sizes up to 2^28 - 1 fit. Example: 300 gives {0, 0, 2,
     * 44}.
     */
    static byte[] syncsafe(int size) {
        return new byte[]{(byte) (size >> 21 & 0x7F), (byte) (size >> 14 & 0x7F), (byte) (size >> 7 & 0x7F), (byte) (size & 0x7F)};
    }

    /** Hands every started or stopped PlayerService intent on to the service. */
    public void deliver() {
        ShadowApplication shadowApp = shadowOf(app);
        Intent intent;
        // Starts are drained before stops, so a start and a stop queued together create the
        // service and then destroy it.
        while ((intent = shadowApp.getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(PlayerService.class, intent).create();
            }
            // The service is built from its first intent and created once; every intent, including
            // the first, then goes through startCommand.
            service.withIntent(intent).startCommand(0, 1);
        }
        // Destroying and clearing the controller makes the next start create a new service.
        while (shadowApp.getNextStoppedService() != null) {
            if (service != null) {
                service.destroy();
                service = null;
            }
        }
    }

    /** Runs the main looper and the service until the condition holds, for ten seconds at most. */
    public boolean await(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms sleep, about ten seconds. A timeout returns false rather than
        // throwing.
        for (int i = 0; i < 200; i++) {
            deliver();
            // Delivering both before and after idling lets intents posted by looper tasks reach
            // the service in the same round.
            shadowOf(Looper.getMainLooper()).idle();
            deliver();
            if (condition.getAsBoolean())
                return true;
            Thread.sleep(50);
        }
        return false;
    }

    /**
     * Only valid after a start has been delivered; until then service is null.
     */
    public PlayerService player() {
        return service.get();
    }

    /** An MPEG-1 Layer III file of silent 128 kbit/s, 44.1 kHz frames, about ms long. */
    public static byte[] mp3(int ms) {
        // ms * 44100 must fit an int, so ms must stay under about 48,600. Example: 1000 ms gives
        // 38 frames, 15,846 bytes. Under 27 ms gives an empty array.
        int frames = ms * 44100 / 1152 / 1000, size = 417;
        byte[] mp3 = new byte[frames * size];
        for (int i = 0; i < frames; i++) {
            mp3[i * size] = (byte) 0xFF;
            mp3[i * size + 1] = (byte) 0xFB;
            mp3[i * size + 2] = (byte) 0x90;
            mp3[i * size + 3] = (byte) 0x64;
        }
        return mp3;
    }
}
