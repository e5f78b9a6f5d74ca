/*
 * Wraps the Tapjoy connect singleton for a native caller. Each wrapper forwards to TapjoyConnect
 * and returns 0 at once, and results come back later through this object's notifier callbacks.
 * TapjoyRequestConnect must run first, because every other call goes through
 * getTapjoyConnectInstance, and it also registers this object for video events. Point queries,
 * spends and awards pass this object as the notifier and send the reported totals to matching
 * native callbacks; the ad requests use anonymous notifiers that show the ad once it has loaded.
 */
package com.utils;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.tapjoy.TapjoyAwardPointsNotifier;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyDailyRewardAdNotifier;
import com.tapjoy.TapjoyDisplayAdNotifier;
import com.tapjoy.TapjoyFullScreenAdNotifier;
import com.tapjoy.TapjoyLog;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;
import com.tapjoy.TapjoyVideoNotifier;

public class TapjoyInterface implements TapjoyAwardPointsNotifier, TapjoyNotifier, TapjoySpendPointsNotifier, TapjoyDisplayAdNotifier, TapjoyVideoNotifier {
	private static TapjoyInterface instance = null;

	public static TapjoyInterface getInstance() {
	    if(instance == null)
	      instance = new TapjoyInterface();
	    
	    return instance;
	}
	
	//=================================================================
	//================ Tapjoy Setup ===================================
	//=================================================================
	
	//============ Connect ===========

	public int TapjoyRequestConnect(Context context,String appID,String secretKey)
	{
	    // Registers the video notifier right after connecting, so video events are logged through
	    // this instance.
	    TapjoyConnect.requestTapjoyConnect(context,appID, secretKey);
	    TapjoyConnect.getTapjoyConnectInstance().setVideoNotifier(this);
	    // This and every other wrapper return a constant 0, not a status from Tapjoy.
	    return 0;
	}

	public int TapjoyActionComplete(String actionID)
	{
	    TapjoyConnect.getTapjoyConnectInstance().actionComplete(actionID);
	    return 0;
	}
	
	public int TapjoySetUserID(String userID){
	  TapjoyConnect.getTapjoyConnectInstance().setUserID(userID);
	  return 0;
	}
	
	public int TapjoyShowOffers(){
	  Log.i("tapjoy", "TapjoyShowOffers");
	  TapjoyConnect.getTapjoyConnectInstance().showOffers();
	  return 0;
	}
	
	public int TapjoyShowOffersWithCurrenyID(String currencyID, boolean enableCurrencySelector){
	  TapjoyConnect.getTapjoyConnectInstance().showOffersWithCurrencyID(currencyID, enableCurrencySelector);
	  return 0;
	}
	
	//============ Points ============

	public int TapjoyGetTapPoints()
	{
	    // The result arrives later in getUpdatePoints, which passes the balance to
	    // GetTapPointsCallback.
	    TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
	    return 0;
	}

	public int TapjoySpendTapPoints(int amount)
	{
	    // SpendTapPointsCallback receives the total reported in getSpendPointsResponse, not
	    // amount; failures are ignored.
	    TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(amount, this);
	    return 0;
	}

	public int TapjoyAwardTapPoints(int amount)
	{
	    // AwardTapPointsCallback receives the total reported in getAwardPointsResponse; failures
	    // are ignored.
	    TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(amount, this);
	    return 0;
	}

	//============ Full Page Ads ============

	public int TapjoyShowFullScreenAd()
	{
		Log.i("tapjoy", "TapjoyShowFullScreenAd");
	    // Two-step flow: request the ad, then show it from getFullScreenAdResponse. Error codes
	    // other than 1 to 3 fall through the switch and log nothing.
	    TapjoyConnect.getTapjoyConnectInstance().getFullScreenAd(new TapjoyFullScreenAdNotifier() {
	    
		      @Override
		      public void getFullScreenAdResponseFailed(int error) {
		    	  
		        switch (error)
		        {
		        
		          case 1:
		          Log.e("tapjoy", "No Daily Reward ads available");
		          break;
		        
		          case 2:
		          Log.e("tapjoy", "Daily Reward ad network error.");
		          break;
		        
		          case 3:
		          Log.e("tapjoy", "Daily Reward ad server error");
		          break;
		        }
		      }
		    
		      @Override
		      public void getFullScreenAdResponse() {
		    	  
		    	Log.i("tapjoy", "Displaying Full Screen Ad..");
		        TapjoyConnect.getTapjoyConnectInstance().showFullScreenAd();
		      }
	    
	  		});
	  
	    return 0;
	}
	
	//============ Daily Reward Ads ============

	public int TapjoyShowDailyRewardAd()
	{
	    // Same fetch-then-show flow for the daily reward ad; codes other than 1 to 3 are not
	    // logged.
	    TapjoyConnect.getTapjoyConnectInstance().getDailyRewardAd(new TapjoyDailyRewardAdNotifier() {

	      @Override
	      public void getDailyRewardAdResponseFailed(int error) {

	        switch (error)
	        {

	          case 1:
	          Log.e("tapjoy", "No Daily Reward ads available");
	          break;

	          case 2:
	          Log.e("tapjoy", "Daily Reward ad network error.");
	          break;

	          case 3:
	          Log.e("tapjoy", "Daily Reward ad server error");
	          break;
	        }
	      }

	      @Override
	      public void getDailyRewardAdResponse() {
	        TapjoyConnect.getTapjoyConnectInstance().showDailyRewardAd();
	      }

	    });

	    return 0;
	}
	
	
	//=================================================================
	//=================== Listeners ===================================
	//=================================================================

	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) 
	{
		Log.i("tapjoy", "getUpdatePoints: " + pointTotal);
	  	// Passes on the reported balance and drops currencyName.
	  	GetTapPointsCallback(pointTotal);
	}

	@Override
	public void getUpdatePointsFailed(String error) 
	{
		Log.i("tapjoy", "getUpdatePoints failed: " + error);
	}

	/**
	 * Called directly from the notifier methods, with no change of thread here.
	 */
	public native void GetTapPointsCallback(int points);
	public native void SpendTapPointsCallback(int points);
	public native void AwardTapPointsCallback(int points);

	@Override
	public void getSpendPointsResponse(String currencyName, int pointTotal) 
	{
	    TapjoyLog.i("TAPJOY", "getSpendPointsResponse: " + pointTotal);
	    SpendTapPointsCallback(pointTotal);
	}

	@Override
	public void getSpendPointsResponseFailed(String error) 
	{
	}

	@Override
	public void getDisplayAdResponse(View view) 
	{
	    TapjoyLog.i("TAPJOY", "getDisplayAdResponse");
	}

	@Override
	public void getDisplayAdResponseFailed(String error) 
	{
	}

	@Override
	public void getAwardPointsResponse(String currencyName, int pointTotal) 
	{
	    TapjoyLog.i("TAPJOY", "getAwardPointsResponse: " + pointTotal);
	    AwardTapPointsCallback(pointTotal);
	}

	@Override
	public void getAwardPointsResponseFailed(String error) 
	{
	}
	
	//Video Listeners
	
    @Override
    public void videoStart(){
    	// Video events are only logged; nothing reaches native code.
    	TapjoyLog.i("TAPJOY", "videoStart");
    }   
    
  
    @Override
    public void videoError(int statusCode){

    	TapjoyLog.i("TAPJOY", "videoError:" + statusCode);
    }
    
    
    @Override
    public void videoComplete(){
    	TapjoyLog.i("TAPJOY", "videoComplete");
    }
}
