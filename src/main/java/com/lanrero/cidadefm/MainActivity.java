package com.lanrero.cidadefm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.audio.focus.ImageLoader;
import app.player.PlayerStatus;
import app.player.model.NowPlaying;
import app.player.state.PlayerState;

import com.lanrero.cidadefm.services.PlayerService;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Observable;
import java.util.Observer;

/**
 * The main screen: plays or pauses the chosen station through PlayerService, shows what it plays,
 * and opens the playlog. The notification's stop button reaches it with the extra DO=STOP.
 */
public class MainActivity extends AppCompatActivity implements Observer {

    public final PlayerState playerState = PlayerState.getInstance();
    /**
     * The station sent when no radio button has been checked yet.
     */
    public int radioId = 15;
    /**
     * The station last sent to PlayerService; play and pause act on it only while it is chosen.
     */
    public int playingId = -1;
    public NowPlaying shownItem;
    public TextView statusView;
    public TextView nowPlayingView;
    public Button playButton;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ScheduleAdapter shows its covers through Universal Image Loader, which must be set up
        // once before any row is shown.
        if (!com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited()) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }

        setContentView(R.layout.activity_main);
        statusView = (TextView) findViewById(R.id.tvStatus);
        nowPlayingView = (TextView) findViewById(R.id.tvNowPlaying);
        playButton = (Button) findViewById(R.id.btnPlay);
        RadioGroup stations = (RadioGroup) findViewById(R.id.rgStations);
        stations.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each station button's tag must be a numeric String, or parseInt throws.
                radioId = Integer.parseInt((String) group.findViewById(checkedId).getTag());
            }
        });

        // Views are found first, because showState and update write to them.
        playerState.addObserver(this);
        showState();
        // A STOP extra on the intent that creates the activity is honoured too.
        handleCommand(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls then see this intent, not the one that started the activity.
        setIntent(intent);
        handleCommand(intent);
    }

    public void onDestroy() {
        super.onDestroy();
        playerState.deleteObserver(this);
    }

    public void handleCommand(Intent intent) {
        if ("STOP".equals(intent.getStringExtra("DO"))) {
            stopService(new Intent(this, PlayerService.class));
        }
    }

    public void onClickPlayButton(View view) {
        Intent intent = new Intent(this, PlayerService.class);
        PlayerStatus status = playerState.getStatus();
        // Pause and unpause apply only to the station last sent. Choosing another station always
        // starts it anew.
        if (radioId == playingId && status == PlayerStatus.PlayerPlayingStream) {
            intent.putExtra("PAUSE_STREAM", true);
        } else if (radioId == playingId && status == PlayerStatus.PlayerPausedStream) {
            intent.putExtra("UNPAUSE_STREAM", true);
        } else {
            // Also used when the chosen station is playing a file or is stopped, which restarts
            // the stream.
            intent.putExtra("HLS_STREAM", radioId);
            playingId = radioId;
        }
        startService(intent);
    }

    public void onClickPassouButton(View view) {
        Intent intent = new Intent(this, PassouActivity.class);
        intent.putExtra("RADIO_ID", radioId);
        startActivity(intent);
    }

    /**
     * Observers get PlayerState's int codes, or a message string for a connection error.
     */
    @Override
    public void update(Observable observable, Object data) {
        // Only connection errors arrive as a String, so they show a toast and skip the refresh.
        if (data instanceof String) {
            Toast.makeText(this, (String) data, Toast.LENGTH_SHORT).show();
            return;
        }
        NowPlaying current = playerState.getCurrent();
        PlayerStatus status = playerState.getStatus();
        // A status change to any playing status forces a resend even when the item is unchanged.
        boolean playingNow = data.equals(PlayerState.STATUS)
                && (status == PlayerStatus.PlayerPlayingStream || status == PlayerStatus.PlayerPlayingFile);
        // NowPlaying.equals compares every field and the images, so any change in the item
        // triggers a resend.
        if (current != null && (!current.equals(shownItem) || playingNow)) {
            shownItem = current;
            String albumImage = current.getAlbumImage();
            // The notification takes the new line at once, and the cover when ImageLoader has it;
            // NO_SONG_COVER "false" keeps the last cover until then. Both are sent again each time
            // playback reaches a playing status, as the notification drops them until it plays and
            // is built anew after a pause.
            Intent intent = new Intent(this, PlayerService.class);
            intent.putExtra("NEW_PLAYER_INFO", nowPlayingLine(current));
            // getAlbumImage is never null, since NowPlaying turns null into "". The value is
            // "true" when there is no cover.
            intent.putExtra("NO_SONG_COVER", String.valueOf(albumImage.equals("")));
            startService(intent);
            if (!albumImage.equals("")) {
                // The cover is fetched at 100×100; ImageReadyNotifier reports it under this full
                // URL.
                ImageLoader.INSTANCE.load("http://radio.example/global_aspx/resize.aspx?h=100&w=100&img=/upload/album/" + albumImage);
            }
        }
        showState();
    }

    /**
     * "artist - title", or the title alone when there is no artist, as the notification writes it.
     */
    public static String nowPlayingLine(NowPlaying item) {
        // Example: artist "A", title "T" gives "A - T"; artist "" gives "T".
        return item.getArtist().equals("") ? item.getTitle() : item.getArtist() + " - " + item.getTitle();
    }

    public void showState() {
        PlayerStatus status = playerState.getStatus();
        statusView.setText(status.name());
        NowPlaying current = playerState.getCurrent();
        nowPlayingView.setText(current != null ? nowPlayingLine(current) : "");
        // Only a playing stream shows pause; a playing file still shows play.
        playButton.setText(status == PlayerStatus.PlayerPlayingStream ? R.string.main_pause : R.string.main_play);
    }
}
