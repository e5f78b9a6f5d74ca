/*
 * Counts launches and records the first launch time in the private "apprater" preferences, then
 * shows a three-button rating dialog once both thresholds are met. init must run before
 * appLaunched, because both it and the dialog read the stored activity and name. Each appLaunched
 * call increments and saves the count, then posts the dialog to the UI thread if it is due.
 * Choosing to rate or declining sets a flag that makes later calls return at once. Remind me later
 * writes nothing, so the next launch past the thresholds asks again.
 */
package com.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

/**
 * Asks the player to rate the game once it has been launched LAUNCHES_UNTIL_PROMPT times and
 * DAYS_UNTIL_PROMPT days have passed since its first launch, until the player rates it or says no.
 */
public class AppRater {
    private static final String PREFS_NAME = "apprater";
    private static final String KEY_DONT_SHOW_AGAIN = "dontshowagain";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_FIRST_LAUNCH = "date_firstlaunch";
    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 7;

    private static AppRater instance = null;
    private final boolean mDebugMode = false;
    private Activity mActivity;
    private String mAppName;

    /**
     * Created on the first call; later calls return the same object, so init's values persist.
     */
    public static AppRater getInstance() {
        if(instance == null)
            instance = new AppRater();

        return instance;
    }

    public void init(Activity activity, String appName) {
        mActivity = activity;
        mAppName = appName;
    }

    public void appLaunched(final String packageName) {
        SharedPreferences prefs = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns before counting once the flag is set, so the stored count stops changing from
        // then on.
        if(prefs.getBoolean(KEY_DONT_SHOW_AGAIN, false))
            return;

        // Missing keys read as 0. The first launch gives count 1 and firstLaunch 0, which is
        // replaced by the current time and saved, so the first time stays fixed afterwards.
        long launchCount = prefs.getLong(KEY_LAUNCH_COUNT, 0) + 1;
        long firstLaunch = prefs.getLong(KEY_FIRST_LAUNCH, 0);
        if(firstLaunch == 0)
            firstLaunch = System.currentTimeMillis();
        // apply writes in the background. The check below uses the local values, not a reread.
        prefs.edit().putLong(KEY_LAUNCH_COUNT, launchCount).putLong(KEY_FIRST_LAUNCH, firstLaunch).apply();
        _log("appLaunched count=" + launchCount + " first=" + firstLaunch);

        // Both conditions must hold. Three days is 259,200,000 ms, and 24L keeps the product in
        // long arithmetic so larger day counts cannot overflow int (25 days already would). For
        // example, the seventh launch one day after the first fails the time test, while the
        // eighth launch three days on passes with count 8. The count keeps growing past 7, so
        // every later launch qualifies until the flag is set.
        if(launchCount >= LAUNCHES_UNTIL_PROMPT && System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
            // The dialog must be built on the UI thread, which lets appLaunched be called from any
            // thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showRateDialog(packageName);
                }
            });
        }
    }

    private void showRateDialog(final String packageName) {
        new AlertDialog.Builder(mActivity)
                .setTitle("Rate " + mAppName)
                .setMessage("If you enjoy playing " + mAppName + ", please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate " + mAppName, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Set before opening the store, so the prompt stops even if no app can
                        // handle the market link and the exception below is only logged.
                        neverAskAgain();
                        try {
                            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                        } catch (Exception e) {
                            Log.i("game", "AppRater - rate - exp: " + e.toString());
                        }
                    }
                })
                .setNeutralButton("Remind me later", null)
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        neverAskAgain();
                    }
                })
                .show();
    }

    /**
     * Only this flag is written; the count and the first time keep their values.
     */
    private void neverAskAgain() {
        mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).apply();
    }

    private void _log(String str) {
        if(mDebugMode)
            Log.i("game", "AppRater - " + str);
    }
}
