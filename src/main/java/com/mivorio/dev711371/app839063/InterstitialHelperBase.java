package com.mivorio.dev711371.app839063;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * An interstitial network. AdLoader asks the helpers in order of getPriority(); a helper reports
 * its shown ad's close, or a failed load, through notifyAdClosed()/notifyAdFailedToLoad(). While
 * an ad shows, audio that plays is paused: the pause receiver keeps the item AudioService
 * reports as paused, for the helper to play again when the ad closes.
 */
public abstract class InterstitialHelperBase {

    /** The screen the ad was shown over, while it shows. */
    static Context activeContext;
    static boolean audioServiceExists;
    /** Set while AudioService's answer to PAUSE_IF_PLAYING is awaited. */
    static boolean awaitingAudioPause;
    static AudioItem pausedAudioItem;
    static LocalBroadcastManager broadcastManager;

    /**
     * One static instance, so unregisterPauseReceiver removes the same object that
     * registerPauseReceiver added.
     */
    private static final BroadcastReceiver pauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the first PAUSED broadcast after a pause request is kept. Later pauses cannot
            // replace the item to play again.
            if (awaitingAudioPause) {
                awaitingAudioPause = false;
                // Null when the broadcast carries no item.
                pausedAudioItem = intent.getParcelableExtra(AudioService.EXTRA_AUDIO_ITEM);
            }
        }
    };

    protected abstract boolean loadAd(Activity activity);

    protected abstract boolean isEnabled();

    protected abstract boolean showAd(Activity activity);

    protected abstract int getPriority();

    protected abstract boolean isLoaded();

    protected abstract void reset();

    /**
     * The network's key in AppInitializer.adNetworkEnabled; a helper with no network has "none".
     */
    public String getNetworkName() {
        return "none";
    }

    /** The shown ad has closed: the task waiting for it runs, and the next ad loads. */
    void notifyAdClosed() {
        // The waiting task runs before ad loading resumes.
        AdLoader.runPendingTask();
        AdLoader.resume();
    }

    /** No ad could be had: a task waiting for one runs without it. */
    void notifyAdFailedToLoad() {
        AdLoader.runPendingTask();
    }

    static void registerPauseReceiver() {
        // The filter holds CATEGORY_DEFAULT so that it matches broadcasts sent with that category.
        IntentFilter filter = new IntentFilter(AudioService.BROADCAST_PAUSED);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // broadcastManager must be set before this is called.
        broadcastManager.registerReceiver(pauseReceiver, filter);
    }

    static void unregisterPauseReceiver() {
        // Must follow registerPauseReceiver.
        broadcastManager.unregisterReceiver(pauseReceiver);
    }
}
