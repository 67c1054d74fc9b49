package com.mivorio.dev711371.app839063;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import java.util.Arrays;
import java.util.List;

/**
 * Puts ads into the screens: a banner is asked of each view ad helper in turn. The app holds no
 * banner network, so the ad layouts stay empty.
 */
public final class AdLoader {

    private static List<ViewAdHelperBase> viewAdHelpers;

    static void initialize(Context context) {
        viewAdHelpers = Arrays.asList(new NoOpBannerAdHelper(), new NoOpNativeAdHelper(),
                new NoOpPopupAdHelper(), new NoOpRewardedAdHelper());
    }

    static void loadAd(Activity activity, LinearLayout adLayout, AdConfig.AdPlacementType placement,
                       boolean suppressAdMob) {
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
     * Ads come back after the app was away; the app holds no interstitials yet, so there is
     * nothing to resume.
     */
    static void resume() {
    }

    /**
     * Runs the task; with no interstitial to show first, it runs at once.
     */
    static void runWithAd(Activity activity, EpisodeLaunchTask task) {
        task.run();
    }
}
