/*
 * Stand-in for the old Unity Ads SDK's listener (ad service, not rebuilt here): the callbacks
 * that UnityAdsInterface takes.
 */
package com.unity3d.ads.android;

public interface IUnityAdsListener {
    void onHide();
    void onShow();
    void onVideoStarted();
    void onVideoCompleted(String itemKey, boolean skipped);
    void onFetchCompleted();
    void onFetchFailed();
}
