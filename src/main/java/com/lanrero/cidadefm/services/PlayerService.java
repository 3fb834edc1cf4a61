/*
 * Runs a background Android service that plays either a live HLS radio station or a single audio
 * file through RadioPlayer2, driven by the intent extras passed to onStartCommand. Player
 * callbacks for status, title, progress, completion and errors are forwarded into the shared
 * PlayerState singleton. While playing, the service holds a foreground notification with id 10,
 * built in showNotification. Later text or cover changes go through updateNotification, which also
 * gets cover images from ImageReadyNotifier through the Observer hook. The active flag and the
 * observer registration are toggled together on status changes, and a repeating timer sends
 * analytics page views every five minutes while a stream plays.
 */
package com.lanrero.cidadefm.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.gemius.sdk.audience.AudienceEvent;
import com.gemius.sdk.audience.BaseEvent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanrero.cidadefm.MainActivity;
import com.lanrero.cidadefm.R;

import d.f.e.i;

import app.player.BasePlayer;
import app.player.PlayerStatus;
import app.player.callback.CompletionListener;
import app.player.callback.ErrorListener;
import app.player.callback.StatusListener;
import app.player.callback.ProgressListener;
import app.player.callback.TrackListener;
import app.player.model.NowPlaying;
import app.player.model.Song;
import app.player.parse.MetadataFetcher;
import app.player.state.PlayerState;
import app.radio.player.RadioPlayer2;
import app.audio.focus.ImageLoader;
import app.audio.focus.ImageReadyNotifier;
import app.audio.focus.NetworkUtils;
import app.audio.focus.RepeatingTimer;

import java.util.Observable;
import java.util.Observer;

public class PlayerService extends Service implements CompletionListener, ErrorListener, StatusListener, Observer, TrackListener, ProgressListener {

    /**
     * Shared singleton holding status, stream mode and now-playing data; the callbacks below write
     * their results into it.
     */
    public final PlayerState playerManager = PlayerState.getInstance();
    public final ImageReadyNotifier imageReadyNotifier = ImageReadyNotifier.getInstance();
    /**
     * Created once in onCreate; every playback command in onStartCommand goes to this instance.
     */
    public RadioPlayer2 streamPlayer;
    public NotificationManager notificationManager;
    public RemoteViews notificationView;
    /**
     * Null until showNotification first runs, and updateNotification returns early while it is
     * null, so a text or cover update that arrives before any playing status is dropped.
     */
    public i.d_2 notificationBuilder;
    /**
     * Last cover applied, reused when an update carries text only.
     */
    public Bitmap albumImage;
    /**
     * Last text line shown, reused when an update carries only a cover.
     */
    public String nowPlayingLine;
    /**
     * Gate for updateNotification; cleared on completion, errors and every non-playing status, and
     * set again when a playing status arrives.
     */
    public boolean active = true;
    /**
     * Station id embedded in the stream URL and used to pick the placeholder cover: 15 selects the
     * FM placeholder, any other value the hip hop one.
     */
    public int radioId = 15;
    public FirebaseAnalytics analytics;
    public RepeatingTimer refreshTimer;

    /**
     * Returning null means the service can only be started with intents, not bound.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.analytics = FirebaseAnalytics.getInstance(this);

        // Sends a page view every five minutes while a stream is playing
        this.refreshTimer = new RepeatingTimer(new Runnable() {
            @Override
            public void run() {
                sendPageView("RefreshCall");
            }
        }, 1000 * 60 * 5, false);

        // Registering this service for all five listener types routes every player event back into
        // the callbacks below.
        this.streamPlayer = new RadioPlayer2(this, 11);
        streamPlayer.setCompletionListener(this);
        streamPlayer.setErrorListener(this);
        streamPlayer.setStatusListener(this);
        streamPlayer.setTrackListener(this);
        streamPlayer.setProgressListener(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Together with active starting as true, cover images can refresh the notification as soon
        // as one has been built.
        this.imageReadyNotifier.addObserver(this);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onDestroy() {
        super.onDestroy();
        this.refreshTimer.stop();

        try {

            // When a file was playing or starting, or a stream was paused, PlayerState is also
            // told notifyRecovered; every branch ends with status NoPlayer.
            if ((playerManager.getStatus() == PlayerStatus.PlayerPlayingFile || playerManager.getStatus() == PlayerStatus.PlayerStartingFile ||
                    playerManager.getStatus() == PlayerStatus.PlayerPausedStream)) {
                playerManager.setStatus(PlayerStatus.NoPlayer);
                playerManager.notifyRecovered();
            } else {
                playerManager.setStatus(PlayerStatus.NoPlayer);
            }

            active = false;
            imageReadyNotifier.deleteObserver(this);
            if (streamPlayer != null) {
                streamPlayer.finalize();
            }
            playerManager.setStatus(PlayerStatus.NoPlayer);
            stopForeground(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {

            if (intent.hasExtra("HLS_STREAM")) {
                // Falls back to 15 if the extra holds no int value.
                radioId = intent.getIntExtra("HLS_STREAM", 15);

                if (NetworkUtils.isOnline(getApplicationContext())) {

                    // Replacing a file that is playing or starting also triggers notifyRecovered;
                    // either way the status becomes PlayerStartingStream.
                    if (playerManager.getStatus() == PlayerStatus.PlayerPlayingFile || playerManager.getStatus() == PlayerStatus.PlayerStartingFile) {
                        playerManager.setStatus(PlayerStatus.PlayerStartingStream);
                        playerManager.notifyRecovered();
                    } else {
                        playerManager.setStatus(PlayerStatus.PlayerStartingStream);
                    }

                    // Stream mode is read by onCompletion and onError to choose between loading and
                    // stopped or paused.
                    playerManager.setStreamMode(true);
                    // The URL embeds radioId, so radioId 15 yields a query of
                    // radio=15&type=HLS&source=APP.
                    Song stream = new Song(radioId, null, null,
                            "https://radio.example/radiostream.aspx?radio=" + radioId + "&type=HLS&source=APP", null, null, null);
                    streamPlayer.playStation(stream);

                    // The timer is started only here; the other playback commands stop it.
                    this.refreshTimer.start();

                } else {
                    playerManager.notifyConnectionError();
                    // When offline, START_NOT_STICKY is returned instead of START_STICKY.
                    return START_NOT_STICKY;
                }
                return START_STICKY;
            }

            if (intent.hasExtra("MP3_FILE")) {
                this.refreshTimer.stop();

                if (NetworkUtils.isOnline(getApplicationContext())) {

                    // Playing or starting a file both lead to notifyRecovered, and all three
                    // branches set PlayerStartingFile.
                    if (playerManager.getStatus() == PlayerStatus.PlayerPlayingFile) {
                        playerManager.setStatus(PlayerStatus.PlayerStartingFile);
                        playerManager.notifyRecovered();
                    } else if (playerManager.getStatus() == PlayerStatus.PlayerStartingFile) {
                        playerManager.setStatus(PlayerStatus.PlayerStartingFile);
                        playerManager.notifyRecovered();
                    } else {
                        playerManager.setStatus(PlayerStatus.PlayerStartingFile);
                    }

                    playerManager.setStreamMode(false);
                    streamPlayer.play(intent.getStringExtra("MP3_FILE"));

                    // Now-playing data is set only when a title is given; artist and cover are
                    // used only if both extras are present, otherwise the title goes with blank
                    // fields.
                    if (intent.hasExtra("MP3_FILE_TITLE")) {
                        if (intent.hasExtra("MP3_FILE_ARTIST") && intent.hasExtra("MP3_ALBUM_IMAGE")) {
                            playerManager.setCurrent(new NowPlaying(intent.getStringExtra("MP3_FILE_TITLE"), "", intent.getStringExtra("MP3_FILE_ARTIST"), intent.getStringExtra("MP3_ALBUM_IMAGE"), "", "", "", null, "",
                                    "", true, 0, ""));
                        } else {
                            playerManager.setCurrent(new NowPlaying(intent.getStringExtra("MP3_FILE_TITLE"), "", "", "", "", "", "", null, "",
                                    "", true, 0, ""));
                        }
                    }
                } else {
                    playerManager.notifyConnectionError();
                    return START_NOT_STICKY;
                }
                return START_STICKY;
            }

            // Pause and unpause only reach the player when it exists; both stop the page-view
            // timer.
            if (intent.hasExtra("PAUSE_STREAM")) {
                this.refreshTimer.stop();
                if (streamPlayer != null) {
                    streamPlayer.pause();
                    return START_STICKY;
                } else {
                    onDestroy();
                    return START_STICKY;
                }
            }

            if (intent.hasExtra("UNPAUSE_STREAM")) {
                this.refreshTimer.stop();
                if (streamPlayer != null) {
                    streamPlayer.resume();
                    return START_STICKY;
                } else {
                    onDestroy();
                    return START_STICKY;
                }
            }

            // Picks a placeholder cover by radioId: when NO_SONG_COVER is absent, or equals "true"
            // in any case, a placeholder is decoded; any other value leaves it null, so
            // updateNotification keeps the last cover. With radioId 15 and NO_SONG_COVER "TRUE"
            // the cover is nocover_fm.
            if (intent.hasExtra("NEW_PLAYER_INFO")) {
                Bitmap nowPlayingImage = null;

                if (intent.hasExtra("NO_SONG_COVER")) {

                    if (intent.getStringExtra("NO_SONG_COVER").equalsIgnoreCase("true")) {

                        if (radioId == 15)
                            nowPlayingImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.nocover_fm);

                        else nowPlayingImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.nocover_hiphop);
                    }
                }
                else if (radioId == 15)
                    nowPlayingImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.nocover_fm);

                else nowPlayingImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.nocover_hiphop);

                // The text goes through updateNotification, which drops it when no notification
                // has been built or active is false.
                updateNotification(intent.getStringExtra("NEW_PLAYER_INFO"), nowPlayingImage);
                return START_STICKY;
            }

            // Seeking does not return early and ends at the final START_STICKY below.
            if (intent.hasExtra("PLAYER_SEEK")) {
                this.refreshTimer.stop();
                // If the extra is missing, the seek goes to 0.
                streamPlayer.seekTo(intent.getIntExtra("PLAYER_SEEK", 0));
            }
        }
        return START_STICKY;
    }

    @Override
    public void onStatusChanged(BasePlayer basePlayer, PlayerStatus playerStatus) {
        if (playerStatus == PlayerStatus.PlayerPausedStream || playerStatus == PlayerStatus.NoPlayer || playerStatus == PlayerStatus.PlayerError || playerStatus == PlayerStatus.PlayerStartingStream || playerStatus == PlayerStatus.PlayerStartingFile) {
            active = false;
            imageReadyNotifier.deleteObserver(this);
            stopForeground(true);
        } else if (playerStatus == PlayerStatus.PlayerPlayingStream || playerStatus == PlayerStatus.PlayerPlayingFile) {

            // Music with an artist shows "artist - title", so artist "A" and title "B" give "A -
            // B"; music without an artist shows only the title, anything else a fixed line.
            if (playerManager.getCurrent() != null && playerManager.getCurrent().isMusic()) {
                if (!playerManager.getCurrent().getArtist().equals("")) {
                    showNotification(playerManager.getCurrent().getArtist() + " - " + playerManager.getCurrent().getTitle());
                } else {
                    showNotification(playerManager.getCurrent().getTitle());
                }
            } else {
                showNotification("Só se quiseres");
            }

            active = true;
            // Observable.addObserver ignores an observer already registered, so repeated playing
            // statuses do not register this service twice.
            imageReadyNotifier.addObserver(this);
        }
        playerManager.setStatus(playerStatus);
    }

    @Override
    public void onTitleChanged(String title) {
        // Empty or null titles are ignored so the current entry is kept; ampersands are escaped
        // before parsing, turning "A & B" into "A &amp; B".
        if (title != null && !title.equals("")) {
            playerManager.setCurrent(MetadataFetcher.parseNowPlaying(title.replace("&", "&amp;")));
        }
    }

    @Override
    public void onCompletion(BasePlayer basePlayer) {
        // Performs the same teardown as a non-playing status; in stream mode the end is reported
        // as loading, for a file as stopped.
        this.refreshTimer.stop();
        active = false;
        stopForeground(true);
        imageReadyNotifier.deleteObserver(this);
        if (playerManager.isStreamMode())
            playerManager.notifyLoading();

        else
            playerManager.notifyStopped();
    }

    @Override
    public boolean onError(BasePlayer basePlayer, int type, int rendererIndex) {
        // Returns false on every path. A lost connection is reported before the stream/file
        // distinction; otherwise streams report loading and files report paused.
        this.refreshTimer.stop();
        active = false;
        stopForeground(true);
        imageReadyNotifier.deleteObserver(this);

        if (!NetworkUtils.isOnline(this)) {
            playerManager.notifyConnectionError();
            return false;
        }

        if (playerManager.isStreamMode())
            playerManager.notifyLoading();

        else
            playerManager.notifyPaused();

        return false;
    }

    @Override
    public void update(Observable observable, Object o) {

        // Reacts only when the sender's class is exactly ImageReadyNotifier; o.toString() is the
        // cache key and the bitmap is sent as a cover-only update with null text. If the cache
        // gives null, updateNotification falls back to the last cover. Below Jelly Bean nothing
        // happens.
        if (observable.getClass() == ImageReadyNotifier.class) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                updateNotification(null, ImageLoader.INSTANCE.getCachedBitmap(o.toString()));
            }
        }
    }

    // Updates the status bar notification
    @SuppressWarnings("deprecation")
    public final void updateNotification(String nowPlaying, Bitmap albumImageNow) {

        // Both arguments may be null: null text keeps nowPlayingLine, and a null cover keeps
        // albumImage.
        if (active == false || notificationBuilder == null) {
            return;
        }

        // A fresh RemoteViews is created on each call, so the stop button's intent must be
        // attached again here.
        notificationView = new RemoteViews(getPackageName(), R.layout.notificationview);
        Intent quitIntent = new Intent(getApplicationContext(), MainActivity.class);
        quitIntent.putExtra("DO", "STOP");
        // Request code 1 keeps the stop intent apart from the content intent, which uses 0 in
        // showNotification; FLAG_UPDATE_CURRENT replaces the extras of an existing matching
        // PendingIntent.
        PendingIntent quitPendingIntent = PendingIntent.getActivity(getApplicationContext(), 1, quitIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationView.setOnClickPendingIntent(R.id.btn_notif_stop, quitPendingIntent);
        notificationBuilder.h(notificationView);


        // The last line is remembered so that cover-only updates keep showing it, as albumImage
        // keeps the last cover for text-only updates.
        if (nowPlaying != null) {

            nowPlayingLine = nowPlaying;
            notificationBuilder.j(nowPlaying);
            notificationBuilder.u(System.currentTimeMillis());
        }
        notificationView.setTextViewText(R.id.tv_notif_artist_name, nowPlayingLine);

        Bitmap scaledBitmap;

        if (albumImageNow != null) {

            albumImage = albumImageNow;
            // New and remembered covers alike are scaled to 100 by 100 pixels before use.
            scaledBitmap = Bitmap.createScaledBitmap(albumImageNow, 100, 100, true);
            notificationBuilder.n(scaledBitmap);
            notificationView.setImageViewBitmap(R.id.iv_notif_album_image, scaledBitmap);

        } else if (albumImage != null) {

            scaledBitmap = Bitmap.createScaledBitmap(albumImage, 100, 100, true);
            notificationBuilder.n(scaledBitmap);
            notificationView.setImageViewBitmap(R.id.iv_notif_album_image, scaledBitmap);

        }

        // Using id 10, the same as startForeground, replaces the foreground notification instead
        // of adding a second one.
        notificationManager.notify(10, notificationBuilder.b());
    }

    /**
     * Builds a new builder on every call and puts the service in the foreground with id 10; this
     * is where notificationBuilder first becomes non-null. On Android O and later a low-importance
     * channel, named by the app name plus "2", without vibration, lights or badge, is registered
     * before the builder is made. No cover is set here; the remembered albumImage only returns
     * with the next updateNotification call.
     */
    @SuppressWarnings("deprecation")
    public final void showNotification(String currentNow) {

        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(getApplicationContext(), MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getString(R.string.app_name)+"2";
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "Cidade", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableVibration(false);
            notificationChannel.enableLights(false);
            notificationChannel.setShowBadge(false);
            notificationChannel.setDescription("Cidade Notifications");
            notificationManager.createNotificationChannel(notificationChannel);
            notificationBuilder = new i.d_2(this, channelId);

            notificationBuilder.k("Cidade");
            notificationBuilder.u(System.currentTimeMillis());
            notificationBuilder.s(currentNow);
            notificationBuilder.j(currentNow);
            notificationBuilder.i(pendingIntent);
            notificationBuilder.t(null);
            notificationBuilder.q(R.drawable.icon_notification);
        } else {

            notificationBuilder = new i.d_2(getApplicationContext());
            notificationBuilder.k("Cidade");
            notificationBuilder.s(currentNow);
            notificationBuilder.j(currentNow);
            notificationBuilder.i(pendingIntent);
            notificationBuilder.q(R.drawable.icon_notification);
        }

        notificationView = new RemoteViews(getPackageName(), R.layout.notificationview);
        // Resetting the remembered line makes later cover-only updates show this text.
        nowPlayingLine = currentNow;
        notificationView.setTextViewText(R.id.tv_notif_artist_name, currentNow);

        Intent quitIntent = new Intent(getApplicationContext(), MainActivity.class);
        quitIntent.putExtra("DO", "STOP");
        PendingIntent quitPendingIntent = PendingIntent.getActivity(getApplicationContext(), 1, quitIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationView.setOnClickPendingIntent(R.id.btn_notif_stop, quitPendingIntent);

        notificationBuilder.h(notificationView);
        Notification note = notificationBuilder.b();
        startForeground(10, note);
    }

    /**
     * Logs a Firebase "Pageview" event with the name as both title and URL. An audience
     * FULL_PAGEVIEW event is sent only when the GOOGLE_ANALYTICS_EXISTS preference is true, which
     * defaults to false; the timer's "RefreshCall" becomes "AppAndroid/RefreshCall".
     */
    public void sendPageView(String pageName) {

        Bundle bundle = new Bundle();
        bundle.putString("Title", pageName);
        bundle.putString("Url", pageName);
        analytics.logEvent("Pageview", bundle);

        boolean exists = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("GOOGLE_ANALYTICS_EXISTS", false);

        if (exists) {
            AudienceEvent event = new AudienceEvent(getApplicationContext());
            event.setEventType(BaseEvent.EventType.FULL_PAGEVIEW);
            event.addExtraParameter("gA", "AppAndroid/" + pageName);
            event.sendEvent();
        }

    }

    @Override
    public void onProgress(int positionMs, int durationMs) {
        playerManager.notifyProgress(positionMs, durationMs);
    }
}
