package app.audio.focus;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main looper every period until stopped.
 */
public class RepeatingTimer {

    public final Runnable task;
    public final long periodMs;
    /**
     * True runs the task at once on start; false makes the first run one period after start.
     */
    public final boolean runOnStart;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read and written without locking, so start and stop belong on the main thread.
     */
    public boolean running = false;

    public final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Reposting before the task runs spaces the starts of runs one period apart, and lets
            // a task that calls stop() remove the run just queued.
            handler.postDelayed(this, periodMs);
            task.run();
        }
    };

    public RepeatingTimer(Runnable task, long periodMs, boolean runOnStart) {
        this.task = task;
        this.periodMs = periodMs;
        this.runOnStart = runOnStart;
    }

    /**
     * Starting a running timer keeps its one schedule.
     */
    public void start() {
        // Without this guard, a second start would queue a second tick and double the rate.
        if (running)
            return;
        running = true;
        if (runOnStart)
            handler.post(tick);
        else
            handler.postDelayed(tick, periodMs);
    }

    public void stop() {
        running = false;
        // Removes any pending tick; a later start schedules from scratch.
        handler.removeCallbacks(tick);
    }
}
