/*
 * Robolectric tests of Play Games sign-in through the game activity, which hands its activity
 * results to GPlayService. The signed-in player is read from GoogleSignIn's cached account, so
 * sign-in state carries over between activities, and a test that signs in must sign out again.
 */
package com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.fenlania.offroadlegendsfree.OffroadLegends;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.GamesActivityResultCodes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class GPlayServiceTest {
    /**
     * Result data naming the account Racer, fed back as the sign-in screen's answer.
     */
    private static final Intent ACCOUNT = new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "Racer");

    /**
     * Returns the cached account's display name, or null when signed out.
     */
    private static String player(Activity game) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(game);
        return account == null ? null : account.getDisplayName();
    }

    @Test
    public void signInScreenSignsThePlayerIn() {
        OffroadLegends game = Robolectric.buildActivity(OffroadLegends.class).setup().get();
        // With no cached account, the first start launches the sign-in screen with request code
        // 10001.
        IntentForResult signIn = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(10001, signIn.requestCode);
        shadowOf(game).receiveResult(signIn.intent, Activity.RESULT_OK, ACCOUNT);
        assertEquals("Racer", player(game));

        // A second start finds the cached account and launches nothing.
        OffroadLegends next = Robolectric.buildActivity(OffroadLegends.class).setup().get();
        assertNull(shadowOf(next).getNextStartedActivityForResult());
        assertEquals("Racer", player(next));
        // signs out again for the other tests, which start signed out
        next.onActivityResult(10002, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
        assertNull(player(next));
    }

    @Test
    public void answersOfTheSignInAndPlayGamesScreens() {
        OffroadLegends game = Robolectric.buildActivity(OffroadLegends.class).setup().get();
        // A cancelled answer with no data leaves the player signed out.
        game.onActivityResult(10001, Activity.RESULT_CANCELED, null);
        assertNull(player(game));
        game.onActivityResult(10001, Activity.RESULT_OK, ACCOUNT);
        assertEquals("Racer", player(game));
        game.onActivityResult(10004, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
        // A Play Games screen answering OK changes nothing; only RESULT_RECONNECT_REQUIRED signs
        // out.
        game.onActivityResult(10003, Activity.RESULT_OK, null);
        assertEquals("Racer", player(game));
        game.onActivityResult(10003, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
        assertNull(player(game));
    }
}
