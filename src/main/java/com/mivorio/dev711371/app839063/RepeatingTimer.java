/*
 * Runs a task repeatedly on the main thread until it is stopped.
 */
package com.mivorio.dev711371.app839063;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread every half second from start() until stop().
 */
public class RepeatingTimer {

    private static final long INTERVAL_MILLIS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable task;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (running) {
                task.run();
                // Reposting after the task runs means each interval is counted from the end of the
                // previous run.
                handler.postDelayed(this, INTERVAL_MILLIS);
            }
        }
    };

    public RepeatingTimer(Runnable task) {
        this.task = task;
    }

    public void start() {
        // The guard keeps a second start() from launching a second chain of ticks.
        if (!running) {
            running = true;
            // The first run comes after one interval, not at once.
            handler.postDelayed(tick, INTERVAL_MILLIS);
        }
    }

    public void stop() {
        // Clearing the flag also ends the chain when stop() is called from inside the task itself.
        running = false;
        handler.removeCallbacks(tick);
    }
}
