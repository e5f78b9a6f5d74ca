/*
 * Wraps the Unity Ads SDK as a lazily created singleton. init records the activity, GL view and
 * app ID, and it starts the SDK only when a network connection is active; reInit retries with
 * those saved values. showRewardedVideoAd hops to the UI thread and shows a cached ad, or reports
 * failure at once. Completion results flow from the listener through onDidShowRewardedVideoAdCb
 * onto the GL thread, then into native code. init must run before showing ads, because it supplies
 * the activity.
 */
package com.utils;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

public class UnityAdsInterface {
	private static UnityAdsInterface mInstance = null;

	public Activity mActivity = null;
	
	boolean mTestMode = false;
	boolean mDebugMode = false;

	private boolean mInited = false;
	private String mAppID = "";
	
	private GLSurfaceView mGLSurfaceView;

	/**
	 * Of the SDK events, only video completion reaches the game; the rest are just logged.
	 */
	private final IUnityAdsListener adsListener = new IUnityAdsListener() {
		@Override
		public void onShow() {
			_log("onShow");
		}
		@Override
		public void onHide() {
			_log("onHide");
		}
		@Override
		public void onVideoStarted() {
			_log("onVideoStarted");
		}
		@Override
		public void onFetchCompleted() {
			_log("onFetchCompleted");
		}
		@Override
		public void onFetchFailed() {
			_log("onFetchFailed");
		}
		
		/** Reward or RewardedVideo CB */
		@Override
		public void onVideoCompleted(String itemKey, boolean skipped) {
			_log("onVideoCompleted - " + skipped);
			// A skipped video maps to reward 0 and a full view to 1. For example, skipped=false
			// gives 1.
			onDidShowRewardedVideoAdCb((true == skipped) ? 0 : 1);
		}		
    };
		  
    public static UnityAdsInterface getInstance(){
    	if (null == mInstance) {
    		mInstance = new UnityAdsInterface();
		}
    	
    	return mInstance;
    }
    
    public boolean isInited() {
		return this.mInited;
	}
	
	/**
	 * Starts the SDK again with the activity and app ID saved by init. It does nothing while
	 * offline.
	 */
	public void reInit() {
		if(DeviceAndSystem.getInstance().isActiveNetworkConnection()) {
			try {
				mInited = true;
				UnityAds.init(mActivity, mAppID, adsListener);
				UnityAds.setTestMode(this.mTestMode);
			}
			catch (Exception e) {
				_log("reinit - exception - " + e.toString());
			}
		}
	}

    private void _log(String msg) {
		// Output appears only in debug mode, under the tag "game".
		if (this.mDebugMode) {
			Log.i("game", "UnityAds - " + msg);
		}
	}
    /**
     * Values are stored even when offline, so reInit can reuse them later. Test mode is applied
     * right after the SDK starts.
     */
    public void init(Activity act, GLSurfaceView glView, final String appID) {
    	this._log("init - " + appID);
    	this.mActivity = act;
    	mGLSurfaceView = glView;
    	mAppID = appID;
    	
    	if(DeviceAndSystem.getInstance().isActiveNetworkConnection()) {    	
	    	this.mInited = true;

	    	try {
	    		UnityAds.init(act, appID, adsListener);
	    		UnityAds.setTestMode(this.mTestMode);
	    	}
	    	catch (Exception e) {
				_log("init - exception - " + e.toString());
			}
    	}
    }
    
	public void onResume(){
		_log("unity(java) - onResume - ");
		try {
			UnityAds.changeActivity(this.mActivity);
		} catch (Exception e) {
			_log("onResume - exception - " + e.toString());
		}
	}
	    
    public void showRewardedVideoAd(){
    	_log("showRewardedVideoAd - 0");
    	// The SDK show call runs on the UI thread, and mActivity must already be set by init.
    	mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					_log("showRewardedVideoAd(java) - 1");
					if (hasCachedRewardedVideoAd()){
						UnityAds.show();
					}
					else {
						// With no ready ad, reward 0 is sent straight away instead of waiting for
						// a listener event.
						onDidShowRewardedVideoAdCb(0);
					}
				}
				catch (Exception exp)
				{
					_log("showRewardedVideoAd - exp: " + exp.toString());
				}				
			}
		});    	
    }

    public boolean hasCachedRewardedVideoAd() {        
        // Both SDK readiness checks must pass before an ad counts as available.
        boolean bRet = (UnityAds.canShow() && UnityAds.canShowAds());
        _log("hasCachedRewardedVideoAd - " + bRet);
        return bRet;
    }    
    
    private boolean mCanShowInterstitial = true;
    
    private void onDidShowRewardedVideoAdCb(final int res) {
    	_log("onDidShowRewardedVideoAdCb - " + res) ;
    	// The result is queued onto the GL render thread. Without a GL view, the result never
    	// reaches native code.
    	if(mGLSurfaceView != null){
        	mGLSurfaceView.queueEvent(new Runnable() {		
    			@Override
    			public void run() {
    				onVideoAdFinished(res);
    			}
    		});
    	}
    }
    /**
     * Implemented in the native library. It receives 1 for a completed video, and 0 for a skipped
     * video or when no ad was available.
     */
    public native void onVideoAdFinished(int reward);    
}
