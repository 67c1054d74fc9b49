package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for InterstitialAd of Google's ads SDK, which can't be had here; there is no ad server.
 * An ad loads at once and reports onAdLoaded. show() reports onAdOpened, and the ad, shown once,
 * closes by itself SHOW_MILLIS later on the main thread and reports onAdClosed.
 */
public final class InterstitialAd {

    /** How long a shown ad stays up before it closes. */
    public static final long SHOW_MILLIS = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return false;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (adListener != null) {
            adListener.onAdOpened();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adListener.onAdClosed();
                }
            }, SHOW_MILLIS);
        }
    }
}
