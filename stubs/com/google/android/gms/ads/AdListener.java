package com.google.android.gms.ads;

/**
 * Stand-in for AdListener of Google's ads SDK, which can't be had here: what an ad reports to the
 * app. Each report does nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
