/*
 * Bridges a native game engine to the Scoreloop client. Calls from the engine post their work onto
 * the Android UI thread through the static activity, and results come back as calls to native
 * methods queued onto the GLSurfaceView's render thread. Init must run first: it stores the
 * activity and view that most methods use directly, and registers this object as the score-submit
 * observer. Local best scores live in the "Scoreloop" shared preferences under one key per
 * leaderboard, while leaderboard queries run through ScoresController and the inner observer,
 * which turns results into ScoreInfo arrays. The terms-of-service prompt is allowed only while the
 * network is connected.
 */
package com.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.scoreloop.client.android.core.controller.RequestController;
import com.scoreloop.client.android.core.controller.RequestControllerObserver;
import com.scoreloop.client.android.core.controller.ScoresController;
import com.scoreloop.client.android.core.controller.UserController;
import com.scoreloop.client.android.core.model.Achievement;
import com.scoreloop.client.android.core.model.Continuation;
import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.SearchList;
import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.core.model.User;
import com.scoreloop.client.android.ui.AchievementsScreenActivity;
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;
import com.scoreloop.client.android.ui.OnScoreSubmitObserver;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

import java.util.ArrayList;
import java.util.List;

public class ScoreloopInterface implements OnScoreSubmitObserver {
	private static ScoreloopInterface instance = null;
	/**
	 * Public and static so inner runnables and observers can reach it. It stays null until Init;
	 * askUserToAcceptTermsOfService and onResume check for that, but the other entry points use it
	 * without a check.
	 */
	public static Activity activity = null;
	/**
	 * Render-thread target for the native callbacks; while it is null, the callReceived methods
	 * deliver nothing.
	 */
	private GLSurfaceView mGLSurfaceView;
	/**
	 * Holds the last login returned by GetLoggedInUserID.
	 */
	private String userID = "";

	public static ScoreloopInterface getInstance() {
		if(instance == null)
			instance = new ScoreloopInterface();

		return instance;
	}

    /**
     * Recomputed on each call, so the permission follows the current connectivity. With no active
     * network, getActiveNetworkInfo returns null and the flag becomes false. Needs activity to be
     * set.
     */
    private void setAllowAskUserTOS(){
		
		//Prevent user to ask to accept the terms of service if the app is not connected to network
		ConnectivityManager connManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nInfo = connManager.getActiveNetworkInfo();
	    ScoreloopManagerSingleton.get().setAllowToAskUserToAcceptTermsOfService((nInfo != null && nInfo.isConnected()));    
    }

    /**
     * Runs on the UI thread. While the stored flag is 0 (first run), it shows the terms prompt and
     * stores 1 so the prompt is not repeated. On later runs it loads the user only if the terms
     * were not rejected. Exceptions are logged and dropped, and the call does nothing before Init.
     */
    public void askUserToAcceptTermsOfService(){
		if(activity == null)
			return;

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				try {
					final SharedPreferences settings = activity.getSharedPreferences("Scoreloop", Context.MODE_PRIVATE);
					int initialized = settings.getInt("initialized", 0);
					
					if(initialized == 0) {
						
					    ScoreloopManagerSingleton.get().askUserToAcceptTermsOfService(activity, null);

						//Mark game as having been initialized, so we do not prompt again
						SharedPreferences.Editor editor = settings.edit();
						editor.putInt("initialized", 1);
						// commit writes synchronously, so the flag is saved before the runnable
						// returns.
						editor.commit();
					} else {
						boolean rejected = ScoreloopManagerSingleton.get().userRejectedTermsOfService(null);
						
						if(!rejected){
							
							// The load reports to UserRequestControllerObserver, whose callbacks
							// do nothing.
							UserController userController = new UserController(ScoreloopManagerSingleton.get().getSession(), new UserRequestControllerObserver());
							userController.loadUser();
						}
					}
				} catch(Exception ex) {
					Log.i("game", "Scoreloop ex - " + ex);
				}
			}
		});
	}
	
	/**
	 * Activity and view are assigned before the try block, so they stay set even if a Scoreloop
	 * call throws and the exception is dropped.
	 */
	public void Init(Activity a, GLSurfaceView view) {
		Log.i("game", "ScoreloopInterface init...");
		activity = a;
		mGLSurfaceView = view;

		try {
			
			setAllowAskUserTOS();
			ScoreloopManagerSingleton.get().setOnScoreSubmitObserver(this);

		    ScoreloopManagerSingleton.get().showWelcomeBackToast(200);

		} catch(Exception ex) {
		}
	}

	/**
	 * Page 0 opens the leaderboards screen and any other value opens the achievements screen. A
	 * screen opens only when the terms continuation reports true; null or false opens nothing.
	 */
	public void LaunchDashboard(final int page) {

		setAllowAskUserTOS();
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ScoreloopManagerSingleton.get().askUserToAcceptTermsOfService(activity, new Continuation<Boolean>() {

					@Override
					public void withValue(Boolean value, Exception error) {
						
						if (value != null && value) 
						{
							if(page == 0)
								activity.startActivity(new Intent(activity, LeaderboardsScreenActivity.class));
							else
								activity.startActivity(new Intent(activity, AchievementsScreenActivity.class));
						}
					}
				});
				
			}
		});

	}

	/**
	 * Saves score as the local best only when it beats the stored value (default 0), then submits
	 * it to Scoreloop either way. Example: with 500 stored under "highscore2", a score of 450 on
	 * leaderboard 2 leaves the stored 500 in place but still submits 450.
	 */
	public void SetHighScore(final int score, final int leaderboard, boolean silently) {
		
		setAllowAskUserTOS();

	    SharedPreferences settings = activity.getSharedPreferences("Scoreloop", Context.MODE_PRIVATE);
	    int highscore = settings.getInt("highscore" + leaderboard, 0);
	    if (score > highscore)
	    {
	        SharedPreferences.Editor editor = settings.edit();
	        editor.putInt("highscore" + leaderboard, score);
	        editor.commit();
	    }
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
		            // A negative leaderboard passes null as the mode instead of an index.
		            if(leaderboard >= 0)
		                ScoreloopManagerSingleton.get().onGamePlayEnded(new Double(score), new Integer(leaderboard));
		            else
		            	ScoreloopManagerSingleton.get().onGamePlayEnded(new Double(score), null);

				} catch(Exception ex) {
					Log.i("game", "Scoreloop::hiscore ex: " + ex);
				}
			}
		});
	}
	
	/**
	 * Float form of SetHighScore. It submits to Scoreloop without updating the local best, so
	 * GetHighScore does not reflect these scores.
	 */
	public void SetHighScoreF(final float score, final int leaderboard, boolean silently) {
		
		setAllowAskUserTOS();
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
		            if(leaderboard >= 0)
		                ScoreloopManagerSingleton.get().onGamePlayEnded(new Double(score), new Integer(leaderboard));
		            else
		            	ScoreloopManagerSingleton.get().onGamePlayEnded(new Double(score), null);

				} catch(Exception ex) {
					Log.i("game", "Scoreloop::hiscore ex: " + ex);
				}
			}
		});
	}

	@Override
	public void onScoreSubmit(int status, Exception error) {
		Log.i("game", "Java onScoreSubmit status:" + status + " exc " + error);
	}

	/**
	 * Returns the local best that SetHighScore saved for this leaderboard, or 0 if none was saved;
	 * needs activity from Init.
	 */
	public int GetHighScore(int leaderboard) {
	    SharedPreferences settings = activity.getSharedPreferences("Scoreloop", Context.MODE_PRIVATE);
	    int score = settings.getInt("highscore" + leaderboard, 0);

	    return score;
	}

	/**
	 * With no connection, the failure callback is queued at once and no request is made. Otherwise
	 * a controller on the UI thread loads count rows of the global list in the given leaderboard
	 * mode. Results arrive through observer type 1. Example: count 10 with no local player needed
	 * loads from rank 1, while count 1 loads the range around the current user.
	 */
	public void GetGlobalHighScore(final int leaderboard, final int count, final boolean needLocalPlayer) {
		
		//Check connectivity
		if(!DeviceAndSystem.getInstance().isActiveNetworkConnection()){
			
 		    callReceivedHighscoreFailed();
 		    
			return;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					ScoresController myScoresController;

					// The plain top-list case uses the one-argument constructor; all other cases
					// pass a null session.
					if(count != 1 && !needLocalPlayer)
						myScoresController = new ScoresController(new myRequestControllerObserver(1));
					else
						myScoresController = new ScoresController(null, new myRequestControllerObserver(1));

				    myScoresController.setSearchList(SearchList.getGlobalScoreSearchList());
			        myScoresController.setMode(leaderboard);
			        myScoresController.setRangeLength(count);

			        // && binds tighter than ||, so this reads (count != 1 && !needLocalPlayer) ||
			        // no session. A missing session therefore falls back to rank 1.
			        if(count != 1 && !needLocalPlayer || Session.getCurrentSession() == null)
			        	myScoresController.loadRangeAtRank(1);
			        else
			        	myScoresController.loadRangeForUser(Session.getCurrentSession().getUser());
				} catch(Exception ex) {
					Log.i("game", "Scoreloop::hiscore ex: " + ex);
				}
			}
		});
	}
	
	/**
	 * Hands the converted scores to native code on the GL thread through queueEvent.
	 */
	private void callReceivedGlobalHighscore(final ScoreInfo[] values) {
		if(mGLSurfaceView != null) {
			mGLSurfaceView.queueEvent(new Runnable() {
				@Override public void run() {
					OnReceivedGlobalHighscore(values);
				}
			});
		}
	}

	/**
	 * Same flow as GetGlobalHighScore, but it queries the buddies search list and reports through
	 * observer type 0, so results reach OnReceivedFriendsHighscore.
	 */
	public void GetFriendsHighScore(final int leaderboard, final int count, final boolean needLocalPlayer) {
		
		//Check connectivity
		if(!DeviceAndSystem.getInstance().isActiveNetworkConnection()){
			
 		    callReceivedHighscoreFailed();
 		    
			return;
		}
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					ScoresController myScoresController;

					if(count != 1 && !needLocalPlayer)
						myScoresController = new ScoresController(new myRequestControllerObserver(0));
					else
						myScoresController = new ScoresController(null, new myRequestControllerObserver(0));

				    myScoresController.setSearchList(SearchList.getBuddiesScoreSearchList());
			        myScoresController.setMode(leaderboard);
			        myScoresController.setRangeLength(count);

			        if(count != 1 && !needLocalPlayer || Session.getCurrentSession() == null)
			        	myScoresController.loadRangeAtRank(1);
			        else
			        	myScoresController.loadRangeForUser(Session.getCurrentSession().getUser());
			        
				} catch(Exception ex) {
					Log.i("game", "Scoreloop::hiscore ex: " + ex);
				}
			}
		});
	}
	
	private void callReceivedFriendsHighscore(final ScoreInfo[] values) {
		if(mGLSurfaceView != null) {
			mGLSurfaceView.queueEvent(new Runnable() {
				@Override public void run() {
					OnReceivedFriendsHighscore(values);
				}
			});
		}
	}
	
	/**
	 * Shared failure path for the offline check, failed requests and delivery exceptions. Like the
	 * success paths, it runs the native callback on the GL thread.
	 */
	private void callReceivedHighscoreFailed() {
		if(mGLSurfaceView != null) {
			mGLSurfaceView.queueEvent(new Runnable() {
				@Override public void run() {
					OnReceivedHighscoreFailed();
				}
			});
		}
	}
	
	/**
	 * Loads achievements first; on success it looks up awardId and awards it by its award
	 * identifier, passing the two true flags to achieveAward unchanged. Any exception from
	 * unboxing success, the lookup or the award call is logged and dropped.
	 */
	void UnlockAchievement(final String awardId) {
		activity.runOnUiThread(new Runnable() {
			@Override public void run() {
				ScoreloopManagerSingleton.get().loadAchievements(new Continuation<Boolean>() {
					@Override
					public void withValue(Boolean success, final Exception error) {

						try {
							if (success) {
								// Kept in a field rather than a local variable, so each call
								// overwrites it.
								_achievement = ScoreloopManagerSingleton.get().getAchievement(awardId);
								
								ScoreloopManagerSingleton.get().achieveAward(_achievement.getAward().getIdentifier(), true, true);
							}
						} catch(Exception ex) {
							Log.i("game", "Scoreloop::ach ex: " + ex);
						}
					}
				});
				
			}
		});
	}
	
	/**
	 * Submits locally stored scores; skipped until Init has stored an activity.
	 */
	public void onResume(){
		
		if(ScoreloopInterface.activity != null)
			submitLocalScore();
	}
	
	/**
	 * Acts only when there is a session with a user. It asks Scoreloop, on the UI thread, to
	 * submit its locally stored scores; the completion runnable does nothing and exceptions are
	 * dropped.
	 */
	public void submitLocalScore(){
		
	    Session session = ScoreloopManagerSingleton.get().getSession();
	    
	    if(session != null){

		    User user = session.getUser();

		    if(user != null){
		
		        activity.runOnUiThread(new Runnable() {
					@Override public void run() {
						try {
							
							ScoreloopManagerSingleton.get().submitLocalScores(new Runnable() {
								
						        public void run() {
						            //Do nothing
						        }
						    });
							
						} catch(Exception ex) {
						}
					}
				});
		    }
	    }
	}

	/**
	 * Implemented in native code; each is invoked only from runnables queued on the GL thread.
	 */
	public native void OnReceivedGlobalHighscore(ScoreInfo[] scores);
	public native void OnReceivedFriendsHighscore(ScoreInfo[] scores);
	public native void OnReceivedHighscoreFailed();

	/**
	 * Type 1 delivers to the global callback and any other value to the friends callback. A failed
	 * request queues the failure callback.
	 */
	public class myRequestControllerObserver implements RequestControllerObserver {
		private int type;

		public myRequestControllerObserver(int _type) {
			type = _type;
		}

		@Override
		public void requestControllerDidFail(RequestController aRequestController, final Exception anException) {
			callReceivedHighscoreFailed();
		}

		@Override
		public void requestControllerDidReceiveResponse(final RequestController aRequestController) {

			// Every controller given this observer in this class is a ScoresController, so the
			// cast holds.
			final ScoresController scoresController = (ScoresController)aRequestController;            
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// Conversion runs on the UI thread, and the result is then queued again onto
					// the GL thread.
					List<Score> retrievedScores = scoresController.getScores();

					// convert scores to ScoreInfo entries
					final ArrayList<ScoreInfo> scores = new ArrayList<ScoreInfo>();
					for(final Score score : retrievedScores)
						scores.add(new ScoreInfo(score.getUser().getLogin(), score.getUser().getDisplayName(), score.getResult().intValue(), score.getRank().intValue()));

					if(type == 1) {
						try {
							callReceivedGlobalHighscore(scores.toArray(new ScoreInfo[scores.size()]));
						} catch(Exception e) {
							callReceivedHighscoreFailed();
							Log.i("game", "OnReceivedGlobalHighscore - exp: "+e.toString());
						}
					}
					else {
						try {
							callReceivedFriendsHighscore(scores.toArray(new ScoreInfo[scores.size()]));
						} catch(Exception e) {
							callReceivedHighscoreFailed();
							Log.i("game", "OnReceivedFriendsHighscore - exp: "+e.toString());
						}
					}
				}
			});

		}
	}

	private Achievement _achievement;

	/**
	 * Returns the session user's login and stores it in userID; "0" means there is no session or
	 * no user.
	 */
	public String GetLoggedInUserID(){
		
	    Session session = ScoreloopManagerSingleton.get().getSession();

	    if(session != null){
	    	
		    User user = session.getUser();
		    
		    if(user != null){
		    
		    	userID = user.getLogin();
		    	return userID;
		    }
	    }
	    
		return "0";
	}
	
	/**
	 * Returns an empty string when there is no session or no user.
	 */
	public String GetLoggedInUserName(){
		
	    Session session = ScoreloopManagerSingleton.get().getSession();

	    if(session != null){
	    	
		    User user = session.getUser();
		    
		    if(user != null){
		    
		    	return user.getDisplayName();
		    }
	    }
	    
		return "";
	}
	
	/**
	 * Receives the loadUser result from askUserToAcceptTermsOfService; both callbacks do nothing.
	 */
	public class UserRequestControllerObserver implements RequestControllerObserver {
		

		@Override
		public void requestControllerDidReceiveResponse(final RequestController aRequestController) {
			
			
		}

		@Override
		public void requestControllerDidFail(final RequestController aRequestController, final Exception anException) {
			
			
		}

	}
}
