/*
 * Stand-in for the ad SDK, which the package registry doesn't serve. It shows no ads. Only the
 * members the app calls are here.
 */
package com.appodeal.ads;

/**
 * Events of the interstitial ad type. The stand-in only ever reports onInterstitialFailedToLoad.
 */
public interface InterstitialCallbacks {

    void onInterstitialLoaded(boolean isPrecache);

    void onInterstitialFailedToLoad();

    void onInterstitialShown();

    void onInterstitialClicked();

    void onInterstitialClosed();
}
