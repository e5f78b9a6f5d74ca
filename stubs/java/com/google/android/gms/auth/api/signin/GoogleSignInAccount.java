/*
 * Stand-in for a signed-in Play Games account (sign-in service, not rebuilt here).
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String mDisplayName;

    GoogleSignInAccount(String displayName) {
        mDisplayName = displayName;
    }

    public String getDisplayName() {
        return mDisplayName;
    }
}
