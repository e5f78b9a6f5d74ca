/*
 * Keeps one Google Sign-In client for the games scope and starts the sign-in screen when no
 * account is cached. init must run first. The activity's results must then be passed to
 * onActivityResult, which logs the sign-in outcome and signs out when another screen answers
 * RESULT_RECONNECT_REQUIRED.
 */
package com.utils;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.tasks.Task;

/**
 * Signs the player in to Google Play Games. The sign-in screen answers request code 10001; the
 * Play Games screens (leaderboards, achievements) answer 10002 and 10003.
 */
public class GPlayService {
    private static final int RC_SIGN_IN = 10001;

    private static GPlayService instance = null;

    private Activity mActivity;
    private GLSurfaceView mGLSurfaceView;
    private GoogleSignInClient mSignInClient;

    public static GPlayService getInstance() {
        if(instance == null)
            instance = new GPlayService();

        return instance;
    }

    /**
     * A cached account from an earlier session skips the sign-in screen. Otherwise the answer
     * comes back through onActivityResult with RC_SIGN_IN.
     */
    public void init(Activity activity, GLSurfaceView glSurfaceView) {
        mActivity = activity;
        mGLSurfaceView = glSurfaceView;
        mSignInClient = GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if(account != null)
            Log.i("game", "GPlayService - signed in: " + account.getDisplayName());
        else {
            Log.i("game", "GPlayService - signing in");
            mActivity.startActivityForResult(mSignInClient.getSignInIntent(), RC_SIGN_IN);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RC_SIGN_IN is read as a sign-in result. Any other request code matters only when
        // its result is RESULT_RECONNECT_REQUIRED, which signs out; all other answers are ignored.
        if(requestCode == RC_SIGN_IN) {
            // The task is read at once, with no listener. A cancelled or empty answer leaves it
            // unsuccessful, which is only logged with resultCode, and no retry is started.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            if(task.isSuccessful())
                Log.i("game", "GPlayService - signed in: " + task.getResult().getDisplayName());
            else
                Log.i("game", "GPlayService - sign-in cancelled or failed: " + resultCode);
        } else if(resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
            // The Play Games screens answer this when the player signed out inside them.
            mSignInClient.signOut();
            Log.i("game", "GPlayService - signed out: reconnect required");
        }
    }
}
