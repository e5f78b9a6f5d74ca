/*
 * Checks with Robolectric that starting the game activity places the banner above the GL surface,
 * and that the activity's pause, resume and destroy reach the banner. The banner's state is read
 * from its background colour and compared with the colours AdView defines.
 */
package com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenlania.offroadlegendsfree.OffroadLegends;
import com.google.android.gms.ads.AdView;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdmobTest {
    /**
     * Throws ClassCastException if the background is not a plain colour drawable.
     */
    private static int color(AdView banner) {
        return ((ColorDrawable) banner.getBackground()).getColor();
    }

    @Test
    public void bannerShowsOverTheSurfaceAndFollowsTheActivity() {
        ActivityController<OffroadLegends> controller = Robolectric.buildActivity(OffroadLegends.class).setup();
        FrameLayout frame = (FrameLayout) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(frame.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        AdView banner = (AdView) frame.getChildAt(1);
        // The unit id is the banner id the activity passes to Admob.Init.
        assertEquals("YOUR_ADMOB_BANNER_ID", banner.getAdUnitId());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals("Ad", banner.getText().toString());
        assertEquals(AdView.COLOR_SHOWING, color(banner));

        // Each lifecycle step must be forwarded by the activity to Admob's onPause, onResume and
        // onDestroy for the colour to change.
        controller.pause();
        assertEquals(AdView.COLOR_PAUSED, color(banner));
        controller.resume();
        assertEquals(AdView.COLOR_SHOWING, color(banner));
        controller.pause().stop().destroy();
        assertEquals(Color.TRANSPARENT, color(banner));
    }
}
