/*
 * Drives the rating prompt through real activity launches, each of which calls
 * AppRater.appLaunched. Instead of waiting, the tests move the stored first-launch time back.
 */
package com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.fenlania.offroadlegendsfree.OffroadLegends;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {
    private OffroadLegends game;

    /**
     * Builds a new activity for each launch, then idles the main looper so that any dialog posted
     * during the launches has been shown. game keeps the last activity built.
     */
    private void launch(int times) {
        for (int i = 0; i < times; i++)
            game = Robolectric.buildActivity(OffroadLegends.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void threeDaysPass() {
        // Uses the same preference file and key names as AppRater, so they must change together.
        // commit writes synchronously, so the next launch reads the shifted value.
        SharedPreferences prefs = game.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Subtracts 259,200,000 ms, exactly DAYS_UNTIL_PROMPT days. Call it only after a launch
        // has stored a first time.
        prefs.edit().putLong("date_firstlaunch", prefs.getLong("date_firstlaunch", 0) - 3 * 24 * 3600 * 1000L).commit();
    }

    private static boolean prompted() {
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog stays reachable after it is dismissed, so it must also be showing to
        // count.
        return prompt != null && prompt.isShowing();
    }

    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void promptAfterSevenLaunchesAndThreeDaysOpensTheStorePage() {
        // Seven launches reach the launch count, but no time has passed yet.
        launch(7);
        assertFalse(prompted());
        threeDaysPass();
        // The eighth launch, with count 8 and three days on, prompts.
        launch(1);
        assertTrue(prompted());
        assertEquals("Rate Offroad Legends", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        answer(AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.fenlania.offroadlegendsfree", store.getDataString());
        // The rate button set the flag, so no later launch prompts.
        launch(1);
        assertFalse(prompted());
    }

    @Test
    public void laterAsksAgainAndNoThanksNever() {
        launch(1);
        threeDaysPass();
        // Counts 2 to 6 fall short of 7 even though the days have passed.
        launch(5);
        assertFalse(prompted());
        launch(1);
        assertTrue(prompted());
        // Remind me later writes nothing, so launch 8 asks again.
        answer(AlertDialog.BUTTON_NEUTRAL);
        assertFalse(prompted());
        launch(1);
        assertTrue(prompted());
        answer(AlertDialog.BUTTON_NEGATIVE);
        launch(1);
        assertFalse(prompted());
    }
}
