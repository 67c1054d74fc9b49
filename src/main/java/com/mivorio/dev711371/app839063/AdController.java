package com.mivorio.dev711371.app839063;

import android.content.Context;

/**
 * Pauses ads while the app is in the background and resumes them when it comes back.
 */
public final class AdController {

    /**
     * While set, AdLoader.loadAd puts no banner into any screen.
     */
    static boolean paused;

    static void resumeAds() {
        paused = false;
        AdLoader.resume();
    }

    static void pauseAds(Context context) {
        paused = true;
        AdLoader.pause();
    }
}
