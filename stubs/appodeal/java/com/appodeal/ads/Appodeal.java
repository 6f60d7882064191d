/*
 * Stand-in for the ad SDK, which the package registry doesn't serve. It shows no ads. Only the
 * members the app calls are here.
 */
package com.appodeal.ads;

import android.app.Activity;

/**
 * Has no ads: setup calls do nothing, caching always fails and show never shows anything.
 */
public class Appodeal {

    /**
     * Set and read from any thread, so it is volatile.
     */
    private static volatile InterstitialCallbacks interstitialCallbacks;

    public static void setTesting(boolean testing) {
    }

    public static void setAutoCache(int adTypes, boolean autoCache) {
    }

    public static void initialize(Activity activity, String appKey, int adTypes) {
    }

    /**
     * Reports a failed load, on the calling thread, to the callbacks registered at the time of the
     * call. Without registered callbacks nothing is reported.
     */
    public static void cache(Activity activity, int adTypes) {
        InterstitialCallbacks callbacks = interstitialCallbacks;
        if (callbacks != null) callbacks.onInterstitialFailedToLoad();
    }

    /**
     * Null removes the callbacks.
     */
    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
        interstitialCallbacks = callbacks;
    }

    /**
     * Shows nothing.
     *
     * @return always false, since no ad is ever loaded
     */
    public static boolean show(Activity activity, int adTypes) {
        return false;
    }
}
