/*
 * Robolectric tests of the game's launcher activity and of its application's crash handler. The
 * first test finds the launcher class through the package manager's launch intent and runs it to
 * resumed. It checks the view tree, window flags, orientation and the static activity references
 * the helpers hold, then drives the activity to destroyed. The second test installs a recording
 * default handler, lets the application wrap it, and throws on a fresh thread to see what arrives.
 */
package com.fenlania.offroadlegendsfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.utils.DeviceAndSystem;
import com.utils.ShareInterface;
import com.utils.UnityAdsInterface;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class OffroadLegendsTest {
    /**
     * Masking with this and comparing against it checks that all three flags are set while
     * ignoring any other bits.
     */
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    /** The README's start command runs this: the launcher activity through its whole life. */
    @Test
    public void launcherActivityStartsAndStops() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Resolving the class from the manifest makes the test follow whichever activity is
        // declared as launcher. The cast to the game activity below then fails if it is a
        // different class.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, post-create and resume, then makes the activity visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        OffroadLegends game = (OffroadLegends) controller.get();

        // The content view's first child is the game's frame layout, holding the GL surface first
        // and the banner second.
        FrameLayout frame = (FrameLayout) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(frame.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertTrue(frame.getChildAt(1) instanceof AdView);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.getRequestedOrientation());
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(IMMERSIVE, game.getWindow().getDecorView().getSystemUiVisibility() & IMMERSIVE);
        assertSame(game, Cocos2dxActivity.getActivity());
        assertSame(game, DeviceAndSystem.activity);
        assertSame(game, ShareInterface.mHelper);
        assertTrue(UnityAdsInterface.getInstance().isInited());

        // Clears the immersive flags, as the system does when the bars are shown; regaining focus
        // must set them again.
        game.getWindow().getDecorView().setSystemUiVisibility(0);
        game.onWindowFocusChanged(true);
        assertEquals(IMMERSIVE, game.getWindow().getDecorView().getSystemUiVisibility() & IMMERSIVE);

        // Destroy must clear the activity reference that Cocos2dxActivity keeps.
        controller.pause().stop().destroy();
        assertNull(Cocos2dxActivity.getActivity());
    }

    @Test
    public void uncaughtExceptionReachesThePreviousHandlerWithTheFingerprint() throws Exception {
        AtomicReference<Throwable> reported = new AtomicReference<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Installed before onCreate so that the application's handler finds it as the previous
        // one.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> reported.set(ex));
        try {
            // Built directly, without being attached to a context, only to run its onCreate.
            new OffroadLegendsApplication().onCreate();
            RuntimeException crash = new RuntimeException("crash");
            // The new thread has no handler of its own, so its uncaught exception goes to the
            // default handler.
            Thread thread = new Thread(() -> { throw crash; });
            thread.start();
            thread.join();

            // The original exception arrives wrapped in an Error whose message carries the build
            // fingerprint and whose cause is the original.
            assertTrue(reported.get() instanceof Error);
            assertEquals("Fingerprint: " + Build.FINGERPRINT, reported.get().getMessage());
            assertSame(crash, reported.get().getCause());
        } finally {
            // Restores the handler so that later tests in the same process are unaffected.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
