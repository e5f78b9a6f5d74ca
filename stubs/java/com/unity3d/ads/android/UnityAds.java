/*
 * Stand-in for the old Unity Ads SDK (ad service, not rebuilt here). init fetches one placeholder
 * video; show plays it through the listener's callbacks, after which none is ready until the next
 * init.
 */
package com.unity3d.ads.android;

import android.app.Activity;

public class UnityAds {
    private static final String ITEM_KEY = "rewardedVideo";

    private static Activity sActivity;
    private static IUnityAdsListener sListener;
    private static boolean sTestMode = false;
    private static boolean sVideoReady = false;

    public static void init(Activity activity, String gameId, IUnityAdsListener listener) {
        sActivity = activity;
        sListener = listener;
        sVideoReady = true;
        listener.onFetchCompleted();
    }

    public static void setTestMode(boolean testMode) {
        sTestMode = testMode;
    }

    public static void changeActivity(Activity activity) {
        sActivity = activity;
    }

    public static boolean canShow() {
        return sVideoReady;
    }

    public static boolean canShowAds() {
        return sVideoReady;
    }

    public static boolean show() {
        if (!sVideoReady)
            return false;
        sVideoReady = false;
        sListener.onShow();
        sListener.onVideoStarted();
        sListener.onVideoCompleted(ITEM_KEY, false);
        sListener.onHide();
        return true;
    }
}
