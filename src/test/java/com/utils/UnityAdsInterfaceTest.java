package com.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenlania.offroadlegendsfree.OffroadLegends;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UnityAdsInterfaceTest {
    @Test
    public void rewardedVideoAnswerReachesNativeCode() throws Exception {
        Robolectric.buildActivity(OffroadLegends.class).setup();
        assertTrue(UnityAdsInterface.getInstance().isInited());
        assertTrue(UnityAdsInterface.getInstance().hasCachedRewardedVideoAd());
        try (NativeOutput out = new NativeOutput()) {
            UnityAdsInterface.getInstance().showRewardedVideoAd();
            // The GLThread prefix shows the answer reached native code on the GL thread; awaitLine
            // polls every 50 ms up to 100 times, so it waits five seconds at most.
            assertTrue(out.awaitLine("GLThread: libgame: UnityAdsInterface.onVideoAdFinished(1)"));
            assertFalse(UnityAdsInterface.getInstance().hasCachedRewardedVideoAd());
            UnityAdsInterface.getInstance().showRewardedVideoAd();
            assertTrue(out.awaitLine("GLThread: libgame: UnityAdsInterface.onVideoAdFinished(0)"));
        }
    }

    @Test
    public void initNeedsANetworkAndReInitStartsItLater() {
        // as in a new process: earlier tests have inited the helper
        ReflectionHelpers.setStaticField(UnityAdsInterface.class, "mInstance", null);
        ActivityController<OffroadLegends> controller = Robolectric.buildActivity(OffroadLegends.class);
        ConnectivityManager connectivity = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network must be gone before setup, since the helper's first init is expected to run
        // during setup.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        controller.setup();
        assertFalse(UnityAdsInterface.getInstance().isInited());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // With a connected Wi-Fi network now reported, reInit is expected to init the helper and
        // have a video ready.
        UnityAdsInterface.getInstance().reInit();
        assertTrue(UnityAdsInterface.getInstance().isInited());
        assertTrue(UnityAdsInterface.getInstance().hasCachedRewardedVideoAd());
    }
}
