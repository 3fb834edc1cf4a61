/*
 * Launches the splash activity under Robolectric and checks when it hands over to MainActivity:
 * after a delay, at once, or after an interstitial. setUp clears the PlayerState instance so one
 * test's status does not carry into the next, and tearDown turns test ad inventory off again. The
 * preferences GOOGLE_ANALYTICS_EXISTS and AD_LAST_SEEN_DATE are written by the splash and also set
 * here to steer it. Installing a package named com.google.android.gms makes Play services appear
 * present.
 */
package com.lanrero.cidadefm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import app.player.PlayerStatus;
import app.player.state.PlayerState;

import com.google.android.gms.ads.AdRequest;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    SharedPreferences preferences;

    @Before
    public void setUp() {
        // Clearing the static instance means each test starts with no shared player state.
        PlayerState.instance = null;
        preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        AdRequest.setTestInventory(false);
    }

    SplashScreen launch() {
        return Robolectric.buildActivity(SplashScreen.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    static boolean openedMain(SplashScreen splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Handover means the next started activity is MainActivity and the splash is finishing. A
        // null intent means it has not happened yet.
        return next != null && next.getComponent().getClassName().equals(MainActivity.class.getName()) && splash.isFinishing();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void installPlayServices() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Job 1: with no Play services the splash opens the main screen after its minimum display time. */
    @Test
    public void launchOpensMainScreen() {
        SplashScreen splash = launch();
        // Nothing has started at 500 ms, and by 1500 ms the main screen has opened.
        idle(500);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(1000);
        assertTrue(openedMain(splash));
        // Without Play services the flag is stored as false, and a last-ad time is still recorded.
        assertFalse(preferences.getBoolean("GOOGLE_ANALYTICS_EXISTS", true));
        assertNotEquals(0, preferences.getLong("AD_LAST_SEEN_DATE", 0));
    }

    /** No interstitial while playing or within ten minutes of the last one: the main screen opens at once. */
    @Test
    public void noInterstitialWhilePlayingOrRecentlySeen() {
        // Playing a file skips the interstitial.
        PlayerState.getInstance().status = PlayerStatus.PlayerPlayingFile;
        assertTrue(openedMain(launch()));
        PlayerState.getInstance().status = PlayerStatus.NoPlayer;
        // Nine minutes since the last ad is within ten, so the main screen opens at once. Eleven
        // minutes is past the limit, so the splash holds back.
        preferences.edit().putLong("AD_LAST_SEEN_DATE", System.currentTimeMillis() - 9 * 60000).commit();
        assertTrue(openedMain(launch()));
        preferences.edit().putLong("AD_LAST_SEEN_DATE", System.currentTimeMillis() - 11 * 60000).commit();
        assertFalse(openedMain(launch()));
    }

    /** With Play services an interstitial is asked for: no fill goes on to the main screen; a fill is shown, counted, and its closing opens the main screen. */
    @Test
    public void interstitialWithPlayServices() {
        installPlayServices();
        SplashScreen splash = launch();
        // The flag is stored true on launch once the package is found.
        assertTrue(preferences.getBoolean("GOOGLE_ANALYTICS_EXISTS", false));
        // Without test inventory no ad fills, so the main screen opens after the delay.
        idle(1600);
        assertTrue(openedMain(splash));

        // With a fill and the last-ad time reset to 0, the ad is shown. The first analytics log
        // then mentions Pub, and one audience event is logged.
        AdRequest.setTestInventory(true);
        preferences.edit().putLong("AD_LAST_SEEN_DATE", 0).commit();
        splash = launch();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("Pub"));
        assertEquals(1, ShadowLog.getLogsForTag("AudienceEvent").size());
        // Idling past the display time ends with the main screen opened and the splash finishing.
        idle(1600);
        assertTrue(openedMain(splash));
    }
}
