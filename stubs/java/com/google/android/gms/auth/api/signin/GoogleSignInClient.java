/*
 * Stand-in for the Play Games sign-in client (sign-in service, not rebuilt here).
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public void signOut() {
        GoogleSignIn.signOut();
    }
}
