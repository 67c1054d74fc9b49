package com.mivorio.dev711371.app839063;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Puts ads into the screens: a banner is asked of each view ad helper in turn. The app holds no
 * banner network, so the ad layouts stay empty. Interstitials are asked of the interstitial
 * helpers in order of AdPriority, and shown before an episode opens.
 */
public final class AdLoader {

    private static List<ViewAdHelperBase> viewAdHelpers;
    private static List<InterstitialHelperBase> interstitialHelpers;
    /** The screens open now (MivorioActivity adds and removes them); the last opened is last. */
    static List<MivorioActivity> screens;
    /** The task waiting for the shown interstitial to close. */
    private static Runnable pendingTask;

    static void initialize(Context context) {
        // Asked in this order; the first ready helper that shows a banner ends the search.
        viewAdHelpers = Arrays.asList(new NoOpBannerAdHelper(), new NoOpNativeAdHelper(),
                new NoOpPopupAdHelper(), new NoOpRewardedAdHelper());
        interstitialHelpers = new ArrayList<>(Arrays.asList(
                new AdMobInterstitialHelper(context.getString(R.string.admob_interstitial_unit_id)),
                new NoOpInterstitialHelper(), new NoOpFullscreenAdHelper(), new NoOpVideoAdHelper()));
        Collections.sort(interstitialHelpers, new Comparator<InterstitialHelperBase>() {
            @Override
            public int compare(InterstitialHelperBase a, InterstitialHelperBase b) {
                // Descending, so ADMOB (1) comes before NONE (0); Collections.sort is stable, so
                // equal priorities keep the order listed above.
                return b.getPriority() - a.getPriority();
            }
        });
        screens = new ArrayList<>();
        // An interstitial loads for a screen, so ads are ready once the app's start is done, on
        // the main thread's next turn: the first interstitial loads for the screen open then, and
        // the open screens load their ads again.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                resume();
                // Loops over a copy, so screens opened or closed meanwhile cannot break the loop.
                for (MivorioActivity screen : new ArrayList<>(screens)) {
                    screen.onDelayedAdLoad();
                }
            }
        });
    }

    /**
     * No consent is ever asked in the app, so it has none: ads are asked for non-personalized.
     */
    static boolean isPersonalizedAdsAllowed() {
        return false;
    }

    static void loadAd(Activity activity, LinearLayout adLayout, AdConfig.AdPlacementType placement,
                       boolean suppressAdMob) {
        // Does nothing before initialize or while ads are paused.
        if (adLayout == null || viewAdHelpers == null || AdController.paused) {
            return;
        }
        for (ViewAdHelperBase helper : viewAdHelpers) {
            if (helper.isReady() && helper.showInGroup(activity, adLayout, placement.ordinal())) {
                return;
            }
        }
    }

    /**
     * Ads come back after the app was away: unless an interstitial is loaded, the first enabled
     * helper loads one for the screen opened last.
     */
    static void resume() {
        // With no screen open there is nothing to load for.
        if (screens.isEmpty()) {
            return;
        }
        for (InterstitialHelperBase helper : interstitialHelpers) {
            if (helper.isLoaded()) {
                return;
            }
        }
        for (InterstitialHelperBase helper : interstitialHelpers) {
            if (helper.isEnabled()) {
                // The last screen in the list is the one opened last.
                helper.loadAd(screens.get(screens.size() - 1));
                return;
            }
        }
    }

    /**
     * Ads stop while the app is away: the loaded interstitials are dropped.
     */
    static void pause() {
        for (InterstitialHelperBase helper : interstitialHelpers) {
            helper.reset();
        }
    }

    /**
     * Shows the first loaded interstitial of an enabled helper and runs the task when it closes;
     * with none to show, the task runs at once.
     */
    static void runWithAd(Activity activity, EpisodeLaunchTask task) {
        // Stored before any helper shows, so runPendingTask can run it once the ad closes.
        pendingTask = task;
        for (InterstitialHelperBase helper : interstitialHelpers) {
            if (helper.showAd(activity)) {
                return;
            }
        }
        runPendingTask();
    }

    static void runPendingTask() {
        // Cleared before it runs, so a task runs at most once, even if runPendingTask is called
        // again from inside it.
        Runnable task = pendingTask;
        pendingTask = null;
        if (task != null) {
            task.run();
        }
    }
}
