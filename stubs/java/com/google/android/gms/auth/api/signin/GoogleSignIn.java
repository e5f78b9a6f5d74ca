/*
 * Stand-in for the Play Games sign-in (sign-in service, not rebuilt here). The signed-in account
 * is the one that the last sign-in answer named, as AccountManager.KEY_ACCOUNT_NAME; there is
 * none until an answer names one.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    private static GoogleSignInAccount sAccount = null;

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return sAccount;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = (data == null) ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (name != null)
            sAccount = new GoogleSignInAccount(name);
        return new Task<GoogleSignInAccount>((name == null) ? null : sAccount);
    }

    static void signOut() {
        sAccount = null;
    }
}
