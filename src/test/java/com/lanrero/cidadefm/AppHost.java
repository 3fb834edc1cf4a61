package com.lanrero.cidadefm;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lanrero.cidadefm.services.PlayerService;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * What Android does between the app's parts, which Robolectric leaves to the caller: runs the
 * PlayerService intents that the app starts and stops, while the main looper runs.
 */
public class AppHost {

    public ServiceController<PlayerService> service;

    /** Hands every started or stopped PlayerService intent on to the service. */
    public void deliver() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(PlayerService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 1);
        }
        while (app.getNextStoppedService() != null) {
            if (service != null) {
                service.destroy();
                service = null;
            }
        }
    }

    /** Runs the main looper and the services until the condition holds, for ten seconds at most. */
    public boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            deliver();
            shadowOf(Looper.getMainLooper()).idle();
            deliver();
            if (condition.getAsBoolean())
                return true;
            Thread.sleep(50);
        }
        return false;
    }

    public PlayerService player() {
        return service.get();
    }
}
