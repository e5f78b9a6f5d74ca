/*
 * Stand-in for a Play Billing purchase (billing service, not rebuilt here): its data as signed,
 * and the signature.
 */
package com.android.billingclient.api;

public class Purchase {
    private final String mOriginalJson;
    private final String mSignature;

    public Purchase(String jsonPurchaseInfo, String signature) {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
