/*
 * Keeps one shared instance that builds the banner, adds it to the given frame layout and passes
 * the activity's pause, resume and destroy on to it. Init stores its arguments at once on the
 * calling thread but posts the view work to the UI thread. Until that runs, mAdView stays null,
 * and the lifecycle methods check for this and do nothing. The instance is static, so a second
 * Init replaces the stored activity and ids.
 */
package com.utils;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Shows the banner ad at the bottom of the frame layout, over the GL surface. Nothing shows an
 * interstitial or a rewarded ad, so their unit ids are only kept.
 */
public class Admob {
    private static Admob instance = null;
    private final boolean mDebugMode = false;

    private Activity mActivity;
    private GLSurfaceView mGLSurfaceView;
    private AdView mAdView;
    private String mInterstitialId;
    private String mRewardedId;

    /**
     * Created on the first call; later calls return the same object for the rest of the process.
     */
    public static Admob getInstance() {
        if(instance == null)
            instance = new Admob();

        return instance;
    }

    public void Init(Activity activity, GLSurfaceView glSurfaceView, final FrameLayout frameLayout, final String bannerId, String interstitialId, String rewardedId) {
        mActivity = activity;
        mGLSurfaceView = glSurfaceView;
        mInterstitialId = interstitialId;
        mRewardedId = rewardedId;
        _log("Init banner=" + bannerId);

        // Creating and adding a view must happen on the UI thread. runOnUiThread runs this at once
        // when already there and otherwise queues it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdView = new AdView(mActivity);
                mAdView.setAdSize(AdSize.BANNER);
                mAdView.setAdUnitId(bannerId);
                // WRAP_CONTENT with BOTTOM | CENTER_HORIZONTAL centres the banner on the bottom
                // edge. A FrameLayout draws later children on top, so the banner, added after the
                // surface, sits above it.
                frameLayout.addView(mAdView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
                mAdView.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    /**
     * The view is null before Init, and after it until the posted runnable has run.
     */
    public void onPause() {
        if(mAdView != null)
            mAdView.pause();
    }

    public void onResume() {
        if(mAdView != null)
            mAdView.resume();
    }

    public void onDestroy() {
        if(mAdView != null)
            mAdView.destroy();
    }

    /**
     * Writes under the tag "game" only when mDebugMode is true.
     */
    private void _log(String str) {
        if(mDebugMode)
            Log.i("game", "Admob - " + str);
    }
}
