/*
 * Runs one end-to-end session with AppHost delivering the service intents, reads results only from
 * views and NotificationManager, and stops the shared server in a finally block whatever happens.
 */
package com.lanrero.cidadefm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.PlayerStatus;
import app.player.state.PlayerState;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: the station stand-in serves stubs/station/sample, the app is launched as its
 * launcher would, the main screen's play control is tapped once, and what the main screen and the
 * notification then show is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        // Overrides the temporary folder the AppHost constructor assigned, so the server serves
        // the sample folder.
        AppHost.server.root = new File("stubs/station/sample");
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
            // Advances the main looper two seconds so the splash's queued work has run before its
            // next started activity is read and built.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();

            main.findViewById(R.id.btnPlay).performClick();
            // The result of await is not checked, so printing follows once the condition holds or
            // ten seconds pass.
            host.await(() -> PlayerState.getInstance().getStatus() == PlayerStatus.PlayerPlayingStream
                    && PlayerState.getInstance().getCurrent() != null);

            System.out.println("== Main screen");
            print(main.getWindow().getDecorView());
            // Looks up notification id 10; if none was posted, "(none)" is printed.
            Notification notification = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10);
            System.out.println("== Notification");
            System.out.println(notification == null ? "(none)" : notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        } finally {
            AppHost.server.stop();
        }
    }

    /**
     * Buttons are TextViews, so the play control's label prints too; visibility is checked only on
     * text views, so children of hidden groups still print.
     */
    public static void print(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
        }
    }
}
