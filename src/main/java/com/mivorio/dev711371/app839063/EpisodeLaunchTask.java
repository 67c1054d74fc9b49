/*
 * Holds an activity and an intent and, when run, starts that intent from that activity, so the
 * launch can be deferred as a Runnable.
 */
package com.mivorio.dev711371.app839063;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens an episode screen; AdLoader runs it.
 */
public class EpisodeLaunchTask implements Runnable {

    private final Activity activity;
    private final Intent intent;

    public EpisodeLaunchTask(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        activity.startActivity(intent);
    }
}
