/*
 * Decides at launch whether to show an interstitial ad before opening MainActivity. It goes
 * straight on when the player is playing a stream or file, or when AD_LAST_SEEN_DATE is less than
 * 10 minutes old. Otherwise it stores whether Play services are available as
 * GOOGLE_ANALYTICS_EXISTS. Without Play services it heads to main at once; with them it loads the
 * interstitial, shows it once loaded, and heads to main when the ad closes or fails to load.
 * goToMain stamps AD_LAST_SEEN_DATE and delays the switch by 1500 ms minus elapsedTime.
 */
package com.lanrero.cidadefm;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import app.player.PlayerStatus;
import app.player.state.PlayerState;

import com.gemius.sdk.Config;
import com.gemius.sdk.audience.AudienceConfig;
import com.gemius.sdk.audience.AudienceEvent;
import com.gemius.sdk.audience.BaseEvent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Calendar;
import java.util.Date;

public class SplashScreen extends Activity {

    /**
     * Starts at 1500, so a goToMain call made before any measurement adds no delay.
     */
    public long elapsedTime = 1500;
    public InterstitialAd interstitialAd;
    public FirebaseAnalytics analytics;
    public Date startTime;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analytics = FirebaseAnalytics.getInstance(this);

        final PlayerState playerState = PlayerState.getInstance();
        // The ad is considered only while nothing is playing.
        boolean showInterstitial = playerState.getStatus() != PlayerStatus.PlayerPlayingStream && playerState.getStatus() != PlayerStatus.PlayerPlayingFile;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // 0 means the key was never written, so the 10-minute check is skipped.
        long adLastSeen = preferences.getLong("AD_LAST_SEEN_DATE", 0);
        if (adLastSeen != 0) {
            Date adLastSeenDate = new Date(adLastSeen);
            Calendar nextshow = Calendar.getInstance();
            nextshow.setTime(adLastSeenDate);
            // With a stamp at minute 0, the next show is at minute 10, so a launch at minute 5
            // skips the ad.
            nextshow.add(Calendar.MINUTE, 10);
            Date nextShowDate = nextshow.getTime();
            Date now = new Date();
            if (nextShowDate.after(now)) {
                showInterstitial = false;
            }

        }

        // Returning here, before setContentView, means the splash layout is never shown in this
        // case.
        if (!showInterstitial) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        setContentView(R.layout.activity_splash);

        // Every elapsedTime measurement counts from this point.
        startTime = new Date();

        if (!isPlayServicesAvailable()) {
            SharedPreferences.Editor preferencesEditor = preferences.edit();
            // False turns off the audience events in trackPageView, both here and in
            // PassouActivity.
            preferencesEditor.putBoolean("GOOGLE_ANALYTICS_EXISTS", false);
            preferencesEditor.apply();

            // goToMain waits 1500 ms minus the elapsed time, so 400 ms elapsed gives a 1100 ms
            // delay.
            elapsedTime = new Date().getTime() - startTime.getTime();
            goToMain();

            return;
        } else {
            SharedPreferences.Editor preferencesEditor = preferences.edit();
            preferencesEditor.putBoolean("GOOGLE_ANALYTICS_EXISTS", true);
            preferencesEditor.apply();
        }


        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // elapsedTime here is the value measured just before the ad was shown.
                goToMain();
            }

            public void onAdFailedToLoad(int errorCode) {
                elapsedTime = new Date().getTime() - startTime.getTime();
                goToMain();
            }

            @Override
            public void onAdLoaded() {
                // The ad view is tracked as "Pub" before it is shown.
                trackPageView("Pub");
                showAdIfLoaded();
            }

        });
        AdRequest request = new AdRequest.Builder().build();
        interstitialAd.loadAd(request);
    }

    public void trackPageView(String pageName) {
        Bundle bundle = new Bundle();
        bundle.putString("Title", pageName);
        bundle.putString("Url", pageName);
        analytics.logEvent("Pageview", bundle);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        boolean hasGoogleAnalytics = settings.getBoolean("GOOGLE_ANALYTICS_EXISTS", false);
        if (hasGoogleAnalytics) {
            // The audience SDK is configured again before each event is built.
            Config.setAppInfo("Cidade", "4.2.1");
            Config.setLoggingEnabled(true);
            AudienceConfig.getSingleton().setHitCollectorHost("https://pro.hit.gemius.pl");
            AudienceConfig.getSingleton().setScriptIdentifier("YOUR_GEMIUS_SCRIPT_IDENTIFIER");

            AudienceEvent event = new AudienceEvent(getApplicationContext());
            event.setEventType(BaseEvent.EventType.FULL_PAGEVIEW);
            String comment = "AppAndroid/" + pageName;
            event.addExtraParameter("gA", comment);
            event.sendEvent();
        }
    }

    private void showAdIfLoaded() {
        if (interstitialAd.isLoaded()) {
            // Measured just before show, so the delay after closing is based on the time up to
            // this point.
            elapsedTime = new Date().getTime() - startTime.getTime();
            interstitialAd.show();
        }
    }

    private void goToMain() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();
        // Stamped on every path through goToMain, including failed loads and missing Play
        // services, so each of them restarts the 10-minute window.
        editor.putLong("AD_LAST_SEEN_DATE", new Date().getTime());
        editor.apply();

        long delay = 0;
        // An elapsedTime of 1500 ms or more gives no delay.
        if (elapsedTime < 1500) {
            delay = 1500 - elapsedTime;
        }

        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent main = new Intent(SplashScreen.this, MainActivity.class);
                SplashScreen.this.startActivity(main);
                SplashScreen.this.finish();
            }

        }, delay);
    }

    private boolean isPlayServicesAvailable() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(SplashScreen.this);

        // Only these five results count as unavailable; any other result, success included, counts
        // as available.
        return !(result == ConnectionResult.SERVICE_INVALID ||
                result == ConnectionResult.SERVICE_DISABLED ||
                result == ConnectionResult.SERVICE_MISSING ||
                result == ConnectionResult.SERVICE_MISSING_PERMISSION ||
                result == ConnectionResult.SERVICE_UPDATING);
    }
}
