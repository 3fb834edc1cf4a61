/*
 * Drives the playlog screen under Robolectric by opening it from the main screen through a
 * station's radio button and the playlog button. Each test feeds today's and yesterday's log
 * documents through an AppHost, then polls host.await until the background load has finished. The
 * record helper builds log entries, pull fakes a swipe-down gesture, and songs reads back the
 * merged list in its displayed order. The checks cover newest-first merging across two days,
 * refresh without duplicates, undated records, a load failure and the offline toast.
 */
package com.lanrero.cidadefm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.schedule.ui.Program;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PassouActivityTest {

    /**
     * Made fresh in setUp for each test. Documents put through it live as files under root, so
     * deleting such a file makes the next load of that address fail.
     */
    AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    /**
     * Builds one NOW_PLAYING_RECORD element with the song inside an MCR element. An empty date
     * yields a record with no time, which the second test relies on.
     */
    static String record(String date, String song) {
        return "<NOW_PLAYING_RECORD><DATE>" + date + "</DATE><MCR><SONG_NAME>" + song + "</SONG_NAME></MCR></NOW_PLAYING_RECORD>";
    }

    /** Opens the playlog from the main screen, for the station chosen there. */
    PassouActivity open(int stationButton) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(stationButton).performClick();
        main.findViewById(R.id.btnPassou).performClick();
        // Under Robolectric the click only records the intent rather than starting anything. The
        // playlog is therefore built from that same intent, so it carries the station the main
        // screen chose.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(PassouActivity.class, intent).setup().get();
    }

    /**
     * Sends down, move and up events at x=10, moving from y=from to y=to over 100 ms. The tests
     * pull from 5 to 600, a 595-pixel drag, after which loading is expected to be true.
     */
    static void pull(View view, float from, float to) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, from, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 10, to, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 10, to, 0));
    }

    /**
     * Reads mergedItems in order and throws if the list is still null, so callers must await a
     * finished load first.
     */
    static List<String> songs(PassouActivity passou) {
        List<String> songs = new ArrayList<>();
        for (Program program : passou.mergedItems)
            songs.add(program.getSong());
        return songs;
    }

    /** Job 12: today's and yesterday's logs merge newest first under the station's logo; a pull refreshes without duplicates; close finishes. */
    @Test
    public void playlogMergesRefreshesAndCloses() throws Exception {
        // Log file names carry the local date, so both days are computed from the clock when the
        // test runs. Yesterday is 86400000 ms, one day, earlier.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        String today = day.format(new Date());
        String yesterday = day.format(new Date(System.currentTimeMillis() - 86400000L));
        // Station 59's logs sit under the Cidade-HipHop_ prefix, while station 15 in the next test
        // uses Cidade_.
        String logs = "radio.example/now_playing_logs/Cidade-HipHop_";
        // Today's records are written oldest first, B at 09:00 then C at 10:00. The expected order
        // C, B, A therefore shows the list is sorted by time rather than kept in file order, with
        // yesterday's A last.
        host.put(logs + today + ".xml", "<NOW_PLAYING_LOG>" + record(today + " 09:00:00", "B") + record(today + " 10:00:00", "C") + "</NOW_PLAYING_LOG>");
        host.put(logs + yesterday + ".xml", "<NOW_PLAYING_LOG>" + record(yesterday + " 22:00:00", "A") + "</NOW_PLAYING_LOG>");

        PassouActivity passou = open(R.id.rbStation59);
        assertEquals(59, passou.radioId);
        // Waits on both the list and the cleared loading flag so the asserts below see a finished
        // load.
        assertTrue(host.await(() -> passou.mergedItems != null && !passou.loading));
        assertEquals(List.of("C", "B", "A"), songs(passou));
        assertEquals(3, passou.listView.getAdapter().getCount());
        ImageView logo = passou.findViewById(R.id.topLogo);
        // The header logo is checked by the resource it was created from: station 59 is expected
        // to show logo_hiphop.
        assertEquals(R.drawable.logo_hiphop, shadowOf(logo.getDrawable()).getCreatedFromResId());
        assertFalse(passou.swipeRefresh.isRefreshing());

        // Today's log gains D at 11:00 while B and C stay. A refresh that appended instead of
        // rebuilding would give more than four items.
        host.put(logs + today + ".xml", "<NOW_PLAYING_LOG>" + record(today + " 09:00:00", "B") + record(today + " 10:00:00", "C")
                + record(today + " 11:00:00", "D") + "</NOW_PLAYING_LOG>");
        pull(passou.swipeRefresh, 5, 600);
        // Loading must already be true right after the pull, before the background load is
        // awaited.
        assertTrue(passou.loading);
        assertTrue(host.await(() -> passou.mergedItems.size() == 4));
        assertEquals(List.of("D", "C", "B", "A"), songs(passou));
        assertFalse(passou.swipeRefresh.isRefreshing());

        ((ViewGroup) logo.getParent()).getChildAt(1).performClick();
        assertTrue(passou.isFinishing());
    }

    /** Job 12: an empty day still merges, a record without a date sorts last with no time, and a failed load ends the spinner. */
    @Test
    public void playlogEmptyDayUndatedAndFailure() throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // Station 15 uses the Cidade_ prefix. Whole relative paths are kept so that yesterday's
        // file can be deleted later.
        String today = "radio.example/now_playing_logs/Cidade_" + day.format(new Date()) + ".xml";
        String yesterday = "radio.example/now_playing_logs/Cidade_" + day.format(new Date(System.currentTimeMillis() - 86400000L)) + ".xml";
        // B has an empty date and C a full one, and B is expected after C.
        host.put(today, "<NOW_PLAYING_LOG>" + record("", "B") + record(day.format(new Date()) + " 10:00:00", "C") + "</NOW_PLAYING_LOG>");
        // An empty log for yesterday must still count as loaded and add nothing to the list.
        host.put(yesterday, "<NOW_PLAYING_LOG></NOW_PLAYING_LOG>");

        PassouActivity passou = open(R.id.rbStation15);
        assertTrue(host.await(() -> passou.mergedItems != null && !passou.loading));
        assertEquals(List.of("C", "B"), songs(passou));
        // Row 1 holds B, and its tvTime text is expected to be empty because the record had no
        // date.
        View row = passou.listView.getAdapter().getView(1, null, passou.listView);
        assertEquals("", ((TextView) row.findViewById(R.id.tvTime)).getText().toString());
        assertFalse(passou.swipeRefresh.isRefreshing());

        // Deleting yesterday's file makes its request fail on the next refresh. The wait then
        // needs both the loading flag cleared and a toast shown, and the spinner must stop.
        new File(host.root, yesterday).delete();
        pull(passou.swipeRefresh, 5, 600);
        assertTrue(host.await(() -> !passou.loading && ShadowToast.getTextOfLatestToast() != null));
        assertFalse(passou.swipeRefresh.isRefreshing());
    }

    /** Job 9: offline, the playlog shows the connection-error toast. */
    @Test
    public void playlogOffline() throws Exception {
        // With no active network, opening the screen shows the connection toast instead of
        // loading, and mergedItems stays null.
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PassouActivity passou = open(R.id.rbStation15);
        assertTrue(host.await(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("Não foi possível estabelecer uma ligação de dados!", ShadowToast.getTextOfLatestToast());
        assertNull(passou.mergedItems);
    }
}
