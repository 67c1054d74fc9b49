/*
 * Installs MultiDex, counts started activities to tell when the app enters or leaves the
 * foreground, keeps static handles to its resources and context, and at startup calls
 * AppInitializer, AdLoader and AnalyticsStarter and sets up the rating prompt with launch
 * bookkeeping. Foreground changes go to the static foregroundListener, and only when something has
 * assigned it.
 */
package com.mivorio.dev711371.app839063;

import app.rate.prompt.AppRateDialog;
import app.rate.prompt.RatePreferences;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import java.util.Date;

public class MivorioApplication extends AirBopApplication {

    /**
     * Assigned in onCreate, so the static getters return null before the application is created.
     */
    private static Resources resources;
    private static Context appContext;
    /**
     * Number of activities currently between onStart and onStop across the whole app.
     */
    public int activityStartCount = 0;

    public static Resources getAppResources() {
        return resources;
    }

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed here, before onCreate, so classes in secondary dex files
        // can be loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Only the 0 to 1 step reports foreground; switching between activities keeps the
                // count above 0 because the next activity starts before the previous one stops.
                activityStartCount++;
                if (activityStartCount == 1) {
                    if (foregroundListener != null) {
                        foregroundListener.onForegroundChanged(true);
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityStartCount--;
                // Reaching 0 means no activity is started, so the app is reported as in the
                // background.
                if (activityStartCount == 0) {
                    if (foregroundListener != null) {
                        foregroundListener.onForegroundChanged(false);
                    }
                }
            }
        });

        resources = getResources();
        appContext = getApplicationContext();

        AppInitializer.initialize();

        AdLoader.initialize(this);

        // App Rate
        AppRateDialog appRate = AppRateDialog.getInstance(this);
        appRate.minLaunchesUntilPrompt = 4;
        appRate.actionsUntilNextPrompt = 0;
        appRate.daysUntilPrompt = 2;
        appRate.dialogOptions.messageResId = R.string.rate_popup_text;
        // Record the install date on the first launch
        if (appRate.context.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).getLong("android_rate_install_date", 0L) == 0L) {
            SharedPreferences.Editor editor = RatePreferences.getEditor(appRate.context);
            editor.putLong("android_rate_install_date", new Date().getTime());
            editor.apply();
        }
        // onCreate runs once per process, so the launch counter rises by one for each process
        // start.
        int launchTimes = RatePreferences.getLaunchTimes(appRate.context) + 1;
        SharedPreferences.Editor launchEditor = RatePreferences.getEditor(appRate.context);
        launchEditor.putInt("android_rate_launch_times", launchTimes);
        launchEditor.apply();

        AnalyticsStarter.start(this);
    }

    public static interface ForegroundListener {
        void onForegroundChanged(boolean state);
    }

    public static ForegroundListener foregroundListener;

    /**
     * Static and separate from the lifecycle callbacks above, which notify foregroundListener
     * rather than calling this.
     */
    static void notifyForegroundChanged(boolean state) {
        if (state) {
            AdController.resumeAds();
        } else {
            AdController.pauseAds(appContext);
        }
    }
}
