/*
 * Registers one lifecycle callback on the application. Only the resume event does anything: it
 * logs the type and title of a resumed MivorioActivity. Any other kind of activity is passed over,
 * and every other event is left empty.
 */
package com.mivorio.dev711371.app839063;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the analytics service, which is not available: it logs each screen's type and
 * title when the screen is shown.
 */
public final class AnalyticsStarter {

    static final String TAG = "Analytics";

    /**
     * Each call adds another callback, so calling this twice would log every resumed screen twice.
     */
    static void start(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // A screen is resumed again each time it comes back to the front, so the same
                // screen can be logged many times in one visit to the app.
                if (activity instanceof MivorioActivity) {
                    MivorioActivity screen = (MivorioActivity) activity;
                    Log.i(TAG, screen.getActivityTypeForAnalytics() + ": " + screen.getActivityTitleForAnalytics());
                }
            }

            // The interface declares every one of these methods, so the unused events still need
            // empty bodies.
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
