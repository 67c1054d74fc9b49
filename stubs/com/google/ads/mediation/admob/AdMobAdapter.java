package com.google.ads.mediation.admob;

/**
 * Stand-in for the AdMob mediation adapter of Google's ads SDK, which can't be had here. The app
 * uses only its class, as the key of the network extras added to an ad request.
 */
public final class AdMobAdapter {
}
