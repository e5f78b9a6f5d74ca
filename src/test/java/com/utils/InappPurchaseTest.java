package com.utils;

import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.fenlania.offroadlegendsfree.OffroadLegends;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class InappPurchaseTest {
    @Before
    public void startGame() {
        Robolectric.buildActivity(OffroadLegends.class).setup();
    }

    private static boolean logged(String text) {
        // True when any message logged under the tag "game" contains the text as a substring, so
        // other words around it do not matter.
        return ShadowLog.getLogsForTag("game").stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void billingClientIsConnected() {
        assertTrue(InappPurchase.getInstance().mBillingClient.isReady());
        assertTrue(logged("InappPurchase - billing setup finished: 0"));
    }

    @Test
    public void purchaseSignedWithAnotherKeyIsRefused() throws Exception {
        KeyPair otherKey = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String data = "{\"productId\":\"coins_1000\",\"purchaseState\":0}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(otherKey.getPrivate());
        signer.update(data.getBytes());
        // NO_WRAP keeps the Base64 signature on one line, with no line breaks inside it.
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);

        // Play Billing's answer to a finished purchase flow, handed to the listener that InappPurchase registered.
        BillingResult ok = ReflectionHelpers.callConstructor(BillingResult.class,
                ClassParameter.from(int.class, BillingClient.BillingResponseCode.OK), ClassParameter.from(String.class, ""));
        InappPurchase.getInstance().onPurchasesUpdated(ok, Collections.singletonList(new Purchase(data, signature)));
        assertTrue(logged("InappPurchase - purchase refused"));
    }
}
