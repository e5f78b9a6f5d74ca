/*
 * Stand-in for the Play Billing client (billing service, not rebuilt here). It connects at once
 * and answers unpaid: it reports no purchase unless a test's own call to reportPurchases hands it
 * one.
 */
package com.android.billingclient.api;

import android.content.Context;

import java.util.List;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
    }

    public static final class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    private final PurchasesUpdatedListener mListener;
    private boolean mReady = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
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

    /** For tests only: reports these purchases to the listener, as a finished purchase flow would. */
    public void reportPurchases(List<Purchase> purchases) {
        mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), purchases);
    }
}
