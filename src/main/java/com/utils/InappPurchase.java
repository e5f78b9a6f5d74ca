/*
 * Connects Play Billing to this class and judges each purchase it reports by its RSA signature.
 * init builds the client with this object as the purchases listener and starts the connection; the
 * setup and disconnect callbacks only log. onPurchasesUpdated passes each purchase's JSON and
 * signature to verifyPurchase. verifyPurchase rebuilds the public key from the four CODE fields on
 * every call, so they must hold the key before purchases arrive. Accepted and refused purchases
 * are only logged.
 */
package com.utils;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

/**
 * Connects Play Billing and checks each purchase it reports against the app's licence key, which
 * is CODE_1 + CODE_2 + CODE_3 + CODE_4 (base64, X.509).
 */
public class InappPurchase implements PurchasesUpdatedListener {
    /**
     * These are public and mutable. They are joined in order 1 to 4 and base64-decoded at each
     * verification, so a change takes effect on the next purchase.
     */
    public static String CODE_1 = "";
    public static String CODE_2 = "";
    public static String CODE_3 = "";
    public static String CODE_4 = "";

    private static InappPurchase instance = null;
    /**
     * Set by init. It gates only _log; the billing callbacks log regardless.
     */
    private boolean mDebugMode = false;

    private Activity mActivity;
    private GLSurfaceView mGLSurfaceView;
    /**
     * Package-private and null until init.
     */
    BillingClient mBillingClient;

    public static InappPurchase getInstance() {
        if(instance == null)
            instance = new InappPurchase();

        return instance;
    }

    public void init(Activity activity, GLSurfaceView glSurfaceView, boolean debugMode) {
        mActivity = activity;
        mGLSurfaceView = glSurfaceView;
        mDebugMode = debugMode;

        // setListener(this) routes every purchase result to onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(activity).setListener(this).build();
        // This call returns at once. The listener is called later, when setup ends or when the
        // service connection drops.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.i("game", "InappPurchase - billing setup finished: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.i("game", "InappPurchase - billing service disconnected");
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // The response code is only logged. Every purchase in the list is checked whatever the
        // code is.
        _log("onPurchasesUpdated: " + billingResult.getResponseCode());
        // Billing can report no list, for example on an error or a cancel, and then there is
        // nothing to check.
        if(purchases == null)
            return;

        for(Purchase purchase : purchases) {
            if(verifyPurchase(purchase.getOriginalJson(), purchase.getSignature()))
                Log.i("game", "InappPurchase - purchase accepted: " + purchase.getOriginalJson());
            else
                Log.i("game", "InappPurchase - purchase refused: the signature does not verify");
        }
    }

    /** RSA (SHA1withRSA) over the purchase data, as Play Billing signs it. */
    private boolean verifyPurchase(String signedData, String signature) {
        try {
            // Any failure, such as bad base64, a key that is not an X.509 RSA key, or a null or
            // malformed signature, throws and is caught below, so it counts as a refusal.
            byte[] key = Base64.decode(CODE_1 + CODE_2 + CODE_3 + CODE_4, Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            sig.update(signedData.getBytes());
            // The signature arrives base64-encoded and is decoded to the raw bytes that verify
            // expects. verify returns false on a mismatch.
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            _log("verifyPurchase - exp: " + e.toString());
            return false;
        }
    }

    private void _log(String str) {
        if(mDebugMode)
            Log.i("game", "InappPurchase - " + str);
    }
}
