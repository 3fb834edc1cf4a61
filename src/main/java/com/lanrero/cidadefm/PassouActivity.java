/*
 * Shows a station's program log for today and yesterday in one list. onCreate picks the station
 * name and logo from the RADIO_ID extra and starts two LoadTasks, one per day. Each task fetches
 * its day in the background and stores the list in todayItems or yesterdayItems on the UI thread.
 * Once both lists are non-null, they are merged into mergedItems, bound to a ScheduleAdapter and
 * sorted with DateComparator. The loading flag stops a swipe from starting a new pair while one
 * runs, and onDestroy cancels both tasks.
 */
package com.lanrero.cidadefm;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.audio.focus.NetworkUtils;
import app.player.state.DateComparator;
import app.schedule.net.ScheduleParser;
import app.schedule.ui.Program;
import app.schedule.ui.ScheduleAdapter;

import com.gemius.sdk.audience.AudienceEvent;
import com.gemius.sdk.audience.BaseEvent;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.xmlpull.v1.XmlPullParserException;

public class PassouActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    public ScheduleAdapter adapter;

    public String stationName;
    /**
     * This default matches the 15 branch in onCreate, which selects the "Cidade" station.
     */
    public int radioId = 15;
    public ListView listView;

    /**
     * A null day list means that day's load has not finished, and the merge waits until both lists
     * are set.
     */
    public ArrayList<Program> todayItems;
    public ArrayList<Program> yesterdayItems;
    public ArrayList<Program> mergedItems;
    /**
     * True while a pair of loads runs; onRefresh ignores swipes while it is set.
     */
    public boolean loading;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Kept so that onDestroy can cancel the tasks and a task can tell, by identity, which day it
     * loaded.
     */
    public AsyncTask todayTask;
    public AsyncTask yesterdayTask;
    public FirebaseAnalytics analytics;

    public class LoadTask extends AsyncTask<Integer, Integer, Integer> {

        /**
         * Holds the fetched list from doInBackground until onPostExecute stores it.
         */
        public ArrayList<Program> items;

        public void onPreExecute() {
            super.onPreExecute();
            PassouActivity.this.setLoading(true);
            // A load started from onCreate has no spinner yet, so it is switched on here; a swipe
            // has already shown it.
            if (!PassouActivity.this.getSwipeRefresh().isRefreshing()) {
                PassouActivity.this.getSwipeRefresh().setRefreshing(true);
            }
        }

        // day 0 loads today's list, any other value loads yesterday's
        public Integer doInBackground(Integer... day) {
            // Result codes: -1 offline, 1 today loaded, 2 yesterday loaded, -99 nothing fetched,
            // -3 fetch or parse failure.
            if (!NetworkUtils.isOnline(PassouActivity.this.getApplicationContext())) {
                return -1;
            }

            ScheduleParser schedule = new ScheduleParser(this);
            SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date now = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(now);
            // Calendar.add rolls over month and year ends, so the first of a month yields the last
            // day of the previous month.
            calendar.add(Calendar.DATE, -1);
            Date yesterday = calendar.getTime();
            // Both days are formatted as year-month-day strings and sent, with the station name,
            // to fetchLog.
            String todayString = dayFormat.format(now);
            String yesterdayString = dayFormat.format(yesterday);

            try {
                if (day[0] == 0) {
                    items = schedule.fetchLog(PassouActivity.this.getStationName(), todayString);
                    // A null list and an empty list both map to -99, so the day still counts as
                    // finished.
                    if (items != null && items.size() != 0) {
                        return 1;
                    } else {
                        return -99;
                    }
                } else {
                    items = schedule.fetchLog(PassouActivity.this.getStationName(), yesterdayString);
                    if (items != null && items.size() != 0) {
                        return 2;
                    } else {
                        return -99;
                    }
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Reached only when fetching or parsing threw.
            return -3;
        }

        public void onPostExecute(Integer responseCode) {
            switch (responseCode) {
                case -99:
                    // An empty day merges as an empty list
                    PassouActivity.this.setLoading(true);
                    // The task compares itself with the current todayTask field to learn which day
                    // it fetched.
                    if (this == PassouActivity.this.todayTask)
                        PassouActivity.this.setTodayItems(new ArrayList<Program>());
                    else
                        PassouActivity.this.setYesterdayItems(new ArrayList<Program>());
                    break;
                case -3:
                case -1:
                    // The failing day's list stays null, so the merge below does not run for this
                    // pair.
                    Toast.makeText(PassouActivity.this, "Não foi possível estabelecer uma ligação de dados!", Toast.LENGTH_SHORT).show();
                    // A failed load ends the spinner so that a swipe can try again
                    PassouActivity.this.setLoading(false);
                    PassouActivity.this.getSwipeRefresh().setRefreshing(false);
                    break;
                case 1:
                    if (items != null) {
                        PassouActivity.this.setTodayItems(items);
                    }
                    break;
                case 2:
                    if (items != null) {
                        PassouActivity.this.setYesterdayItems(items);
                    }
                    break;
            }

            // The first complete pair creates the adapter. Later pairs refill the same mergedItems
            // list in place, so the adapter only needs notifyDataSetChanged.
            if (PassouActivity.this.getMergedItems() != null) {
                if (PassouActivity.this.getTodayItems() != null && PassouActivity.this.getYesterdayItems() != null) {
                    // Clearing first keeps a refresh from appending to the old contents.
                    // mergedItems is the earlier todayItems object, not one of the new lists, so
                    // this does not empty them.
                    PassouActivity.this.getMergedItems().clear();
                    PassouActivity.this.getMergedItems().addAll(PassouActivity.this.getTodayItems());
                    PassouActivity.this.getMergedItems().addAll(PassouActivity.this.getYesterdayItems());
                    PassouActivity.this.getAdapter().notifyDataSetChanged();

                }
            } else {
                if (PassouActivity.this.getTodayItems() != null && PassouActivity.this.getYesterdayItems() != null) {
                    // The merged list is the today list itself, so todayItems also ends up holding
                    // yesterday's entries. For example, with 5 items today and 3 yesterday, both
                    // references see 8 items.
                    PassouActivity.this.setMergedItems(PassouActivity.this.getTodayItems());
                    PassouActivity.this.getMergedItems().addAll(PassouActivity.this.getYesterdayItems());
                    // The adapter gets the application context, this activity, the merged list and
                    // the radio id.
                    PassouActivity.this.setAdapter(new ScheduleAdapter(PassouActivity.this.getApplicationContext(), PassouActivity.this, PassouActivity.this.getMergedItems(), PassouActivity.this.getRadioId()));
                    PassouActivity.this.getListView().setAdapter(PassouActivity.this.getAdapter());
                }
            }

            // The refresh spinner and the loading flag stay on until both day lists are merged.
            if (PassouActivity.this.getTodayItems() != null && PassouActivity.this.getYesterdayItems() != null) {
                PassouActivity.this.setLoading(false);
                PassouActivity.this.getSwipeRefresh().setRefreshing(false);
                // Sorts in place the same list the adapter holds.
                Collections.sort(PassouActivity.this.getMergedItems(), new DateComparator());
            }
        }

        /**
         * A cancelled task runs this instead of onPostExecute. It clears the flag and the spinner
         * so that a later refresh is not blocked.
         */
        public void onCancelled() {
            super.onCancelled();
            PassouActivity.this.setLoading(false);
            PassouActivity.this.getSwipeRefresh().setRefreshing(false);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analytics = FirebaseAnalytics.getInstance(this);

        loading = false;
        setContentView(R.layout.activity_passou);
        this.listView = (ListView) findViewById(R.id.passouListView);

        // A missing RADIO_ID falls back to 15.
        radioId = getIntent().getExtras().getInt("RADIO_ID", 15);

        ImageView logo = (ImageView) findViewById(R.id.topLogo);
        // An id other than these three leaves stationName null and the logo as laid out.
        switch (radioId) {
            case 59:
                stationName = "Cidade-HipHop";
                logo.setImageResource(R.drawable.logo_hiphop);
                break;
            case 78:
                stationName = "Cidade-Latino";
                logo.setImageResource(R.drawable.logo_latino);
                break;
            case 15:
                stationName = "Cidade";
                logo.setImageResource(R.drawable.logo_fm);
                break;
        }

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        this.swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        todayItems = null;
        yesterdayItems = null;

        // Argument 0 loads today and 1 loads yesterday.
        todayTask = new LoadTask().execute(0);
        yesterdayTask = new LoadTask().execute(1);

        trackPageView("Passou");
    }

    public void onClickCloseButton(View view) {
        finish();
    }

    public void onDestroy() {
        super.onDestroy();
        if (todayTask != null) {
            // cancel(true) may interrupt a running fetch.
            todayTask.cancel(true);
        }
        if (yesterdayTask != null) {
            yesterdayTask.cancel(true);
        }
    }

    @Override
    public void onRefresh() {
        // Setting loading here, before the tasks' onPreExecute, blocks a second swipe at once.
        // Nulling both lists makes the merge wait for the new pair.
        if (!loading) {
            loading = true;
            todayItems = null;
            yesterdayItems = null;
            todayTask = new LoadTask().execute(0);
            yesterdayTask = new LoadTask().execute(1);
            trackPageView("Passou");
        }
    }

    private String getStationName() {
        return stationName;
    }

    private int getRadioId() {
        return radioId;
    }

    private ListView getListView() {
        return listView;
    }

    private boolean setLoading(boolean loading) {
        this.loading = loading;
        return this.loading;
    }

    private SwipeRefreshLayout getSwipeRefresh() {
        return swipeRefresh;
    }

    private ArrayList<Program> getTodayItems() {
        return todayItems;
    }

    private ArrayList<Program> setTodayItems(ArrayList<Program> todayItems) {
        this.todayItems = todayItems;
        return this.todayItems;
    }

    private ArrayList<Program> getYesterdayItems() {
        return yesterdayItems;
    }

    private ArrayList<Program> setYesterdayItems(ArrayList<Program> yesterdayItems) {
        this.yesterdayItems = yesterdayItems;
        return this.yesterdayItems;
    }

    private ArrayList<Program> getMergedItems() {
        return mergedItems;
    }

    private ArrayList<Program> setMergedItems(ArrayList<Program> mergedItems) {
        this.mergedItems = mergedItems;
        return this.mergedItems;
    }

    private ScheduleAdapter getAdapter() {
        return adapter;
    }

    private ScheduleAdapter setAdapter(ScheduleAdapter adapter) {
        this.adapter = adapter;
        return this.adapter;
    }

    /**
     * Logs a Firebase "Pageview" event with Title and Url both set to the page name. Only when
     * GOOGLE_ANALYTICS_EXISTS is true does it also send an audience full page view, with gA set to
     * "AppAndroid/" plus the name.
     */
    public void trackPageView(String pageName) {
        Bundle bundle = new Bundle();
        bundle.putString("Title", pageName);
        bundle.putString("Url", pageName);
        analytics.logEvent("Pageview", bundle);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // SplashScreen stores this flag from its Play services check; it reads as false if it was
        // never written.
        boolean hasGoogleAnalytics = settings.getBoolean("GOOGLE_ANALYTICS_EXISTS", false);
        if (hasGoogleAnalytics) {
            AudienceEvent event = new AudienceEvent(getApplicationContext());
            event.setEventType(BaseEvent.EventType.FULL_PAGEVIEW);
            String comment = "AppAndroid/" + pageName;
            event.addExtraParameter("gA", comment);
            event.sendEvent();
        }
    }
}
