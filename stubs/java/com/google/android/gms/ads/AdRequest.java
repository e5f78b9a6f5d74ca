/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest (ad service, not rebuilt here). It carries
 * nothing: no ad is fetched.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
