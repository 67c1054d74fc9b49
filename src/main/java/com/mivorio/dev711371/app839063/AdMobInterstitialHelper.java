/*
 * Requests and shows AdMob interstitial ads through the InterstitialHelperBase framework, and
 * pauses app audio while an ad is on screen. loadAd builds a request with test-device ids and,
 * when personalized ads are not allowed, the non-personalized flag, then starts an asynchronous
 * load. Its listener clears interstitialAd on failure or close and reports back to the base class.
 * showAd displays an ad only after the load has finished, asks AudioService to pause, and records
 * that in static fields of the base class; onAdClosed reads those fields to resume playback and
 * then clears them. Calling showAd before a load completes returns false and shows nothing.
 */
package com.mivorio.dev711371.app839063;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AdMobInterstitialHelper extends InterstitialHelperBase {
    /**
     * Ad unit given to each new InterstitialAd; set once, in the constructor.
     */
    String adUnitId;
    /**
     * Null before the first load and after a failed load, a close or reset; isLoaded and the
     * isLoading guard in loadAd both read it.
     */
    InterstitialAd interstitialAd;

    public AdMobInterstitialHelper(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Adds each id in list order and returns the same builder it was given. A null builder or an
     * empty list passes through unchanged, but testDevices itself must be non-null because isEmpty
     * is called on it.
     */
    private static AdRequest.Builder addTestDevices(AdRequest.Builder builder, List<String> testDevices) {
        if (builder != null && !testDevices.isEmpty()) {
            for (int i = 0; i < testDevices.size(); i++) {
                builder.addTestDevice(testDevices.get(i));
            }
        }
        return builder;
    }

    @Override
    public final String getNetworkName() {
        // Same key that isEnabled looks up in the adNetworkEnabled map.
        return "admob";
    }

    @Override
    protected final boolean loadAd(Activity activity) {
        // A request starts only with a non-null activity, the network enabled and no load already
        // in progress; a loaded but unshown ad is replaced by a new one. The method returns true
        // on every path, so the result does not tell whether a request went out.
        if (!(activity == null || !isEnabled() || (this.interstitialAd != null && this.interstitialAd.isLoading()))) {
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            adRequestBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
            adRequestBuilder = addTestDevices(adRequestBuilder, Arrays.asList(new String[]{"C3A07D917FB812C0D983BB0E8D5D9AF5", "54ECB63777CA3A9837821C6F65597541", "39AC1E0681DF6192A1296E1C7D59C841", "EE6ADD045A3DB3B101625D6445959A80", "62D023E4E59CB4BA182D1FE9D285D0E5", "227AC149C3E11155016989EEA03C7765", "40D0E80D3564CD8BAB1502DD480FCC84", "E478379C828DDE4B9ED70FA2DF3EA108", "C51A0605F37ACDBBE2B50644DF698F1B"}));
            String testDeviceIds = "";
            if (!testDeviceIds.isEmpty()) {
                List testDevices = new ArrayList();
                if (!testDeviceIds.isEmpty()) {
                    // Ids are comma-separated, and the pattern also removes whitespace around each
                    // comma, so "a , b" gives "a" and "b".
                    testDevices = Arrays.asList(testDeviceIds.split("\\s*,\\s*"));
                }
                adRequestBuilder = addTestDevices(adRequestBuilder, testDevices);
            }
            // Without consent, request non-personalized ads
            if (!AdLoader.isPersonalizedAdsAllowed()) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            }
            AdRequest adRequest = adRequestBuilder.build();
            // The application context is used so the ad object holds no reference to the activity.
            this.interstitialAd = new InterstitialAd(activity.getApplicationContext());
            this.interstitialAd.setAdUnitId(this.adUnitId);
            this.interstitialAd.setAdListener(new AdListener() {
                @Override
                public final void onAdClosed() {
                    // Cleared so isLoaded turns false and the next loadAd creates a new ad object.
                    AdMobInterstitialHelper.this.interstitialAd = null;
                    Context activeContext = InterstitialHelperBase.activeContext;
                    // Resume audio that was paused for the ad
                    if (!(activeContext == null || !InterstitialHelperBase.audioServiceExists)) {
                        InterstitialHelperBase.unregisterPauseReceiver();
                        // Resuming runs only if showAd found the audio service, and the pause
                        // receiver is removed first. A recorded paused item is sent back with
                        // PLAY_IF_PAUSED and then cleared; with no item, no pause arrived, so the
                        // wait flag is dropped.
                        if (InterstitialHelperBase.pausedAudioItem != null) {
                            Intent startIntent = new Intent("com.mivorio.dev711371.app839063.audio.action.PLAY_IF_PAUSED", null, activeContext, AudioService.class);
                            startIntent.putExtra("com.mivorio.dev711371.app839063.extra.AUDIO_ITEM", InterstitialHelperBase.pausedAudioItem);
                            activeContext.startService(startIntent);
                            InterstitialHelperBase.pausedAudioItem = null;
                        } else {
                            InterstitialHelperBase.awaitingAudioPause = false;
                        }
                    }
                    // Cleared on every close, even when no audio handling ran, so the next showAd
                    // starts from empty shared state.
                    InterstitialHelperBase.activeContext = null;
                    AdMobInterstitialHelper.this.notifyAdClosed();
                }

                @Override
                public final void onAdFailedToLoad(int errorCode) {
                    "${mivorio.ads.interstitial.mivorio.admob.pool.id}".equals(AdMobInterstitialHelper.this.adUnitId);
                    // Dropping the failed ad lets the isLoading guard pass on the next loadAd;
                    // notifyAdFailedToLoad then hands control back to the base class.
                    AdMobInterstitialHelper.this.interstitialAd = null;
                    AdMobInterstitialHelper.this.notifyAdFailedToLoad();
                }

                @Override
                public final void onAdLoaded() {
                    "${mivorio.ads.interstitial.mivorio.admob.pool.id}".equals(AdMobInterstitialHelper.this.adUnitId);
                }

                @Override
                public final void onAdOpened() {
                    "${mivorio.ads.interstitial.mivorio.admob.pool.id}".equals(AdMobInterstitialHelper.this.adUnitId);
                }
            });
            // The load finishes asynchronously; its outcome arrives through the listener above,
            // not through this method's return value.
            this.interstitialAd.loadAd(adRequest);
        }
        return true;
    }

    @Override
    protected final boolean isEnabled() {
        Boolean isEnabledObj = AppInitializer.getInstance().adNetworkEnabled.get("admob");
        // A missing entry counts as enabled: no "admob" key gives true, and Boolean.FALSE gives
        // false.
        return isEnabledObj == null ? true : isEnabledObj.booleanValue();
    }

    @Override
    protected final boolean showAd(Activity activity) {
        if (isEnabled()) {
            StringBuilder sb = new StringBuilder("showInterstitial - AdMob unitID");
            sb.append(adUnitId);
            // Nothing is shown, and false is returned, unless the network is enabled and the load
            // has finished.
            if (this.interstitialAd != null && this.interstitialAd.isLoaded()) {
                // Pause playing audio while the ad is shown
                broadcastManager = LocalBroadcastManager.getInstance(activity);
                activeContext = activity;
                registerPauseReceiver();
                awaitingAudioPause = true;
                // startService returns null when AudioService cannot be found, and that decides
                // audioServiceExists. The receiver and wait flag are set before this request goes
                // out.
                audioServiceExists = activity.startService(new Intent("com.mivorio.dev711371.app839063.audio.action.PAUSE_IF_PLAYING", null, activity, AudioService.class)) != null;
                StringBuilder sb2 = new StringBuilder("Audio service exists: ");
                sb2.append(audioServiceExists);
                // Without the service no PAUSED broadcast can arrive, so the shared state is
                // rolled back and the ad is shown without audio handling.
                if (!audioServiceExists) {
                    Log.e("InterstitialHelperBase", "No audio service, so no point listening for PAUSED broadcast!");
                    activeContext = null;
                    awaitingAudioPause = false;
                    unregisterPauseReceiver();
                }
                // True means show was called; the close is reported later through onAdClosed.
                this.interstitialAd.show();
                return true;
            }
        }
        return false;
    }

    @Override
    protected final int getPriority() {
        return AdPriority.ADMOB;
    }

    @Override
    protected final boolean isLoaded() {
        return this.interstitialAd != null && this.interstitialAd.isLoaded();
    }

    @Override
    protected final void reset() {
        // Dropping the reference makes isLoaded false and lets the next loadAd start a new
        // request.
        if (this.interstitialAd != null) {
            this.interstitialAd = null;
        }
    }
}
