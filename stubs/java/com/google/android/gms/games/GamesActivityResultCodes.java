/*
 * Stand-in for the Play Games screens' answer codes (sign-in service, not rebuilt here).
 */
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
    public static final int RESULT_RECONNECT_REQUIRED = 10001;
}
