/*
 * Exercises playback end to end: each test builds the main screen, then clicks its controls or
 * starts PlayerService with extras. Progress is followed through the shared PlayerState singleton,
 * whose observer records every notified argument in events and each STATUS change in statuses.
 * AppHost serves the stream, the now-playing XML, covers and MP3 files, and await polls a
 * condition while work runs in the background. Notification 10 is read back from the shadow
 * NotificationManager to check its text, large icon and inflated view. Idling the main looper
 * advances time for the progress, ID3 and analytics checks.
 */
package com.lanrero.cidadefm;

import static app.player.PlayerStatus.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.PlayerStatus;
import app.player.model.NowPlaying;
import app.player.state.PlayerState;
import app.radio.player.RadioPlayer;
import app.radio.player.RadioPlayer2;

import com.lanrero.cidadefm.services.PlayerService;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {

    /** A segment of a live stream, with no ID3 tag. */
    static final byte[] AUDIO = new byte[16];
    /**
     * The station 15 stream address. id3TitlesFromStream replaces its segments to change the song
     * while it plays.
     */
    static final String STREAM_15 = "radio.example/radiostream.aspx?radio=15&type=HLS&source=APP";
    /**
     * Served from radio.example/files/song.mp3 once playFile has put an MP3 there.
     */
    static final String FILE = "https://radio.example/files/song.mp3";
    AppHost host;
    /**
     * PlayerState is a process-wide singleton, so the observer added in setUp also sees every
     * later change.
     */
    PlayerState state;
    /**
     * Holds each status seen on a STATUS notification, in order. Tests compare it with the
     * expected starting, buffering and playing sequence.
     */
    final List<PlayerStatus> statuses = new ArrayList<>();
    /**
     * Holds every argument passed to the observers, such as STATUS, PROGRESS, LOADING, PAUSE or
     * STOP.
     */
    final List<Object> events = new ArrayList<>();
    /**
     * Built in setUp so clickPlay and the stop test's newIntent have a live screen to act on.
     */
    ActivityController<MainActivity> main;

    /**
     * Builds a now-playing document for one song with id 7, marked as music. The image value goes
     * into DB_ALBUM_IMAGE; notificationTextAndCover passes two.jpg, and serves the cover at the
     * resize.aspx address under /upload/album/ at 100 by 100.
     */
    static String nowPlaying(String artist, String title, String image) {
        return "<NowPlaying><Table><DB_SONG_ID>7</DB_SONG_ID><DB_SONG_NAME>" + title + "</DB_SONG_NAME><DB_LEAD_ARTIST_NAME>"
                + artist + "</DB_LEAD_ARTIST_NAME><DB_ALBUM_IMAGE>" + image + "</DB_ALBUM_IMAGE><DB_IS_MUSIC>true</DB_IS_MUSIC></Table></NowPlaying>";
    }

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // The stream and now-playing documents are served before the main screen is built, so the
        // first play finds them.
        host.putStream("radio.example/radiostream.aspx", AUDIO);
        host.put("cidade.iol.pt/nowplaying.xml", nowPlaying("Artist One", "Song One", ""));
        state = PlayerState.getInstance();
        // Registered before the screen starts so the very first status change is captured.
        state.addObserver((o, arg) -> {
            events.add(arg);
            // Only STATUS notifications add to statuses, reading the state's status at the moment
            // it notifies.
            if (arg.equals(PlayerState.STATUS))
                statuses.add(state.getStatus());
        });
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    void clickPlay() {
        main.get().findViewById(R.id.btnPlay).performClick();
    }

    void playStation15() throws Exception {
        clickPlay();
        // Waits for both the playing status and a current now-playing item, so later asserts on
        // the song do not race its arrival.
        assertTrue(host.await(() -> state.getStatus() == PlayerPlayingStream && state.getCurrent() != null));
    }

    void start(Intent intent) {
        // setClass points any intent at the service, so tests pass just the extras the service
        // reads.
        host.app.startService(intent.setClass(host.app, PlayerService.class));
    }

    void awaitStatus(PlayerStatus status) throws Exception {
        assertTrue(status.name(), host.await(() -> state.getStatus() == status));
    }

    RadioPlayer radio() {
        // The cast expects the service's stream wrapper to hold a RadioPlayer.
        return (RadioPlayer) host.player().streamPlayer.player;
    }

    Notification notification() {
        // Null when notification 10 is not posted, which the tests take to mean a paused or
        // stopped player.
        return shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10);
    }

    String notificationText() {
        Notification notification = notification();
        // Returns null when no notification is up, so awaits on the text can poll before it is
        // posted.
        return notification == null ? null : notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    Intent playFile(int ms) throws Exception {
        // AppHost.mp3(ms) gives a file of that playing length. The extras carry its address,
        // title, artist and cover name, so the notification line becomes Artist - Song.
        host.put("radio.example/files/song.mp3", AppHost.mp3(ms));
        return new Intent().putExtra("MP3_FILE", FILE).putExtra("MP3_FILE_TITLE", "Song").putExtra("MP3_FILE_ARTIST", "Artist").putExtra("MP3_ALBUM_IMAGE", "a.jpg");
    }

    /** Notification 10 shows line, both in its text and in its view, with the cover's colour as its large icon and in its view. */
    boolean showsCover(String line, int colour) {
        Notification notification = notification();
        if (notification == null || notification.getLargeIcon() == null || !line.equals(notificationText()))
            return false;
        // The RemoteViews are inflated into a throwaway FrameLayout so the image and artist line
        // can be read as shown.
        View view = notification.contentView.apply(host.app, new FrameLayout(host.app));
        Bitmap image = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.iv_notif_album_image)).getDrawable()).getBitmap();
        // Pixel (50, 50) is sampled from both bitmaps. The bitmaps read here must therefore be
        // larger than the 20x20 cover served, and both must carry its colour.
        return notification.getLargeIcon().getBitmap().getPixel(50, 50) == colour && image.getPixel(50, 50) == colour
                && line.equals(((TextView) view.findViewById(R.id.tv_notif_artist_name)).getText().toString());
    }

    /** Job 2: the play control starts station 15, with its now-playing line and notification. */
    @Test
    public void liveStationPlays() throws Exception {
        playStation15();
        // The sequence is starting, buffering, then playing, with no other status in between.
        assertEquals(Arrays.asList(PlayerStartingStream, PlayerBufferingStream, PlayerPlayingStream), statuses);
        assertEquals("Artist One", state.getCurrent().getArtist());
        assertTrue(host.await(() -> "Artist One - Song One".equals(notificationText())));
        assertEquals("Artist One - Song One", ((TextView) main.get().findViewById(R.id.tvNowPlaying)).getText().toString());
        // stationId 15 confirms that the play control started station 15.
        assertEquals(15, host.player().streamPlayer.stationId);
    }

    /** Job 3: the control pauses the stream, taking the notification down, and plays it again. */
    @Test
    public void pauseAndResume() throws Exception {
        playStation15();
        clickPlay();
        awaitStatus(PlayerPausedStream);
        // While the stream is paused the notification is removed; it is expected back once playing
        // resumes.
        assertNull(notification());
        assertFalse(radio().player.W());
        clickPlay();
        awaitStatus(PlayerPlayingStream);
        assertNotNull(notification());
        assertTrue(radio().player.W());
    }

    /** Job 4: the notification's stop button stops the service and releases the player. */
    @Test
    public void stopFromNotification() throws Exception {
        playStation15();
        RadioPlayer radio = radio();
        RadioPlayer2 streamPlayer = host.player().streamPlayer;
        FrameLayout parent = new FrameLayout(host.app);
        // The stop button in the inflated view fires the notification's intent, which Robolectric
        // records as a started activity carrying DO=STOP.
        notification().contentView.apply(host.app, parent).findViewById(R.id.btn_notif_stop).performClick();
        Intent stop = shadowOf(host.app).getNextStartedActivity();
        assertEquals("STOP", stop.getStringExtra("DO"));
        // Delivering that intent to the main screen stops the service, and the wait ends once
        // AppHost no longer holds one.
        main.newIntent(stop);
        assertTrue(host.await(() -> host.service == null));
        // Both player references were captured before the stop, so these checks see them dropped
        // on the old objects.
        assertNull(radio.player);
        assertNull(streamPlayer.player);
        assertEquals(NoPlayer, state.getStatus());
    }

    /** Job 5: a file plays with its now-playing item, reports progress, and stops at its end. */
    @Test
    public void filePlaysToItsEnd() throws Exception {
        // Plays a 2000 ms file. After 1000 ms of looper time, PROGRESS has fired and the position
        // is at least 900 of a duration of at least 1900.
        start(playFile(2000));
        awaitStatus(PlayerPlayingFile);
        assertEquals(Arrays.asList(PlayerStartingFile, PlayerBufferingFile, PlayerPlayingFile), statuses);
        assertTrue(host.await(() -> "Artist - Song".equals(notificationText())));
        assertEquals("a.jpg", state.getCurrent().getAlbumImage());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(events.contains(PlayerState.PROGRESS));
        assertTrue(radio().position >= 900 && radio().duration >= 1900);
        // 2500 ms in total passes the 2000 ms end. The player has then stopped, STOP is the last
        // event and the notification is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(NoPlayer, state.getStatus());
        assertEquals(PlayerState.STOP, events.get(events.size() - 1));
        assertNull(notification());
    }

    /** Job 6: a seek moves the playing file, and a seek on a paused file plays it again, as unpausing does. */
    @Test
    public void seekInFile() throws Exception {
        // A 10000 ms file leaves room for seeks to 5000 and to 2000.
        start(playFile(10000));
        awaitStatus(PlayerPlayingFile);
        start(new Intent().putExtra("PLAYER_SEEK", 5000));
        // statuses.size() > 3 waits for a status after the three start statuses, so the seek's
        // change has landed before the position is read.
        assertTrue(host.await(() -> statuses.size() > 3 && state.getStatus() == PlayerPlayingFile));
        assertTrue(radio().player.getCurrentPosition() >= 5000);
        start(new Intent().putExtra("PAUSE_STREAM", true));
        awaitStatus(PlayerPausedFile);
        start(new Intent().putExtra("PLAYER_SEEK", 2000));
        awaitStatus(PlayerPlayingFile);
        long position = radio().player.getCurrentPosition();
        // A seek to 2000 on a paused file plays it again. A position under 3000 shows it went back
        // to the seek point, not the earlier 5000.
        assertTrue(position >= 2000 && position < 3000);
        start(new Intent().putExtra("PAUSE_STREAM", true));
        awaitStatus(PlayerPausedFile);
        start(new Intent().putExtra("UNPAUSE_STREAM", true));
        awaitStatus(PlayerPlayingFile);
    }

    /** Job 7: the song's line and cover reach the notification on the first play, the line stays when the cover comes, and both come back after a pause. */
    @Test
    public void notificationTextAndCover() throws Exception {
        // A 20x20 magenta PNG is served at the resized address built from two.jpg, so the pixel
        // check can recognise the cover.
        Bitmap cover = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        cover.eraseColor(Color.MAGENTA);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        cover.compress(Bitmap.CompressFormat.PNG, 100, png);
        host.put("radio.example/global_aspx/resize.aspx?h=100&w=100&img=/upload/album/two.jpg", png.toByteArray());
        host.put("cidade.iol.pt/nowplaying.xml", nowPlaying("Artist Two", "Song Two", "two.jpg"));
        playStation15();
        // Waits until text and cover are both shown. After a pause and replay they must both be
        // shown again.
        assertTrue(host.await(() -> showsCover("Artist Two - Song Two", Color.MAGENTA)));
        clickPlay();
        awaitStatus(PlayerPausedStream);
        clickPlay();
        awaitStatus(PlayerPlayingStream);
        assertTrue(host.await(() -> showsCover("Artist Two - Song Two", Color.MAGENTA)));
    }

    /** Job 8: a stream answering 404 restarts five times within the minute, then reports loading. */
    @Test
    public void streamErrorsRetryThenReport() throws Exception {
        // Deleting the stream file makes every stream request fail.
        new java.io.File(host.root, "radio.example/radiostream.aspx").delete();
        clickPlay();
        assertTrue(host.await(() -> events.contains(PlayerState.LOADING)));
        // Five retries plus the first try give at least six buffering statuses before LOADING is
        // reported.
        assertEquals(5, radio().retryCount);
        assertTrue(Collections.frequency(statuses, PlayerBufferingStream) >= 6);
        assertEquals(1, radio().player.Y());
    }

    /** Job 8: a file answering 500 is retried the same way, then reported as paused; one answering 404 at once. */
    @Test
    public void fileErrorsRetryThenReport() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // A local server on a free port answers 500 to every request and counts how many it gets.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        try {
            start(new Intent().putExtra("MP3_FILE", "http://localhost:" + failing.getAddress().getPort() + "/song.mp3"));
            assertTrue(host.await(() -> events.contains(PlayerState.PAUSE)));
            // At least six requests and a retryCount of 5 match the stream case.
            assertTrue(requests.get() >= 6);
            assertEquals(5, radio().retryCount);
            // Events are cleared so the next wait sees only the PAUSE for the missing file.
            events.clear();
            start(new Intent().putExtra("MP3_FILE", "https://radio.example/files/missing.mp3"));
            assertTrue(host.await(() -> events.contains(PlayerState.PAUSE)));
            // A retryCount of 0 shows the missing file is reported without retries.
            assertEquals(0, radio().retryCount);
        } finally {
            failing.stop(0);
        }
    }

    /** Job 9: offline, the play control gets the connection-error message instead of playing. */
    @Test
    public void offlineReportsConnectionError() throws Exception {
        // With the active network removed, the play control shows the toast, and no stream player
        // is created.
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        clickPlay();
        assertTrue(host.await(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("Não foi possível estabelecer uma ligação de dados!", ShadowToast.getTextOfLatestToast());
        assertEquals(NoPlayer, state.getStatus());
        assertNull(host.player().streamPlayer.player);
    }

    /** Job 13: the stream's ID3 titles reach the now-playing state; a new segment's song shows once the playlist is loaded again. */
    @Test
    public void id3TitlesFromStream() throws Exception {
        // The first segment tags Song One.
        host.putStream(STREAM_15, AppHost.id3(nowPlaying("Artist One", "Song One", "")));
        playStation15();
        // After play starts, the stream gains a second segment tagging R&B Band - Night.
        host.putStream(STREAM_15, AppHost.id3(nowPlaying("Artist One", "Song One", "")), AppHost.id3(nowPlaying("R&B Band", "Night", "")));
        // Ten seconds of looper time lets the playlist load again and the new segment's tag reach
        // both the notification and the now-playing text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(host.await(() -> "R&B Band - Night".equals(notificationText())));
        assertEquals("R&B Band - Night", ((TextView) main.get().findViewById(R.id.tvNowPlaying)).getText().toString());
    }

    /** Job 16: a page view every five minutes while a stream plays; the audience event only when Play services were found. */
    @Test
    public void pageViewsWhileStreaming() throws Exception {
        playStation15();
        // The log is cleared after play starts so that only the periodic calls are counted.
        ShadowLog.clear();
        // After five minutes, one FirebaseAnalytics page view mentioning RefreshCall is logged,
        // and no AudienceEvent, because GOOGLE_ANALYTICS_EXISTS is unset.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(1, ShadowLog.getLogsForTag("FirebaseAnalytics").size());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("RefreshCall"));
        assertEquals(0, ShadowLog.getLogsForTag("AudienceEvent").size());
        // With the flag set, the next five minutes add both a page view and one audience event.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("GOOGLE_ANALYTICS_EXISTS", true).commit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(2, ShadowLog.getLogsForTag("FirebaseAnalytics").size());
        assertEquals(1, ShadowLog.getLogsForTag("AudienceEvent").size());
        clickPlay();
        awaitStatus(PlayerPausedStream);
        // Ten paused minutes add no page view, so the timer stops while the stream is paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals(2, ShadowLog.getLogsForTag("FirebaseAnalytics").size());
    }

    /** The notification is up while playing and down when paused, stopped or starting. */
    @Test
    public void notificationFollowsStatus() throws Exception {
        // The service is created directly and fed status changes, without any player behind it.
        PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
        service.onStatusChanged(null, PlayerPlayingFile);
        // With no current item, the playing-file notification shows this fixed text.
        assertEquals("Só se quiseres", notificationText());
        state.setCurrent(new NowPlaying("Title", "", "", "", "", "", "", null, "", "", true, 0, ""));
        for (PlayerStatus status : new PlayerStatus[]{PlayerPausedStream, NoPlayer, PlayerError, PlayerStartingStream, PlayerStartingFile}) {
            // Each status is preceded by a playing-stream change, so the notification is up before
            // checking that this status takes it down and is written to the state.
            service.onStatusChanged(null, PlayerPlayingStream);
            assertEquals("Title", notificationText());
            service.onStatusChanged(null, status);
            assertNull(status.name(), notification());
            assertEquals(status, state.getStatus());
        }
    }

    /** RadioPlayer2.fetchNowPlaying: an unknown station fetches nothing; a given address is fetched as given. */
    @Test
    public void fetchNowPlaying() throws Exception {
        // The returned text must match the stored body exactly, including its non-ASCII character.
        host.put("radio.example/np.xml", "<a>1ª</a>");
        // Station 99 with an empty address gives an empty string. With an address given, that
        // address is fetched whatever the station.
        assertEquals("", new RadioPlayer2(host.app, 99).fetchNowPlaying(""));
        assertEquals("<a>1ª</a>", new RadioPlayer2(host.app, 99).fetchNowPlaying("https://radio.example/np.xml"));
    }
}
