/*
 * Stand-in for the Play Billing client (billing service, not rebuilt here). It connects at once
 * and answers unpaid: it reports no purchase.
 */
package com.android.billingclient.api;

import android.content.Context;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
    }

    public static final class Builder {
        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }

    private boolean mReady = false;

    private BillingClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        mReady = true;
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "connected"));
    }

    public boolean isReady() {
        return mReady;
    }
}
