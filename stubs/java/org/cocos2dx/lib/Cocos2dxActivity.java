/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity: just the members that this project's
 * code uses. The engine itself (the renderer and the game's scenes) lives in the native library.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity sActivity = null;

    protected Cocos2dxGLSurfaceView mGLSurfaceView;
    protected Cocos2dxAccelerometer accelerometer;

    /** The running activity, or null when none is. */
    public static Cocos2dxActivity getActivity() {
        return sActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sActivity = this;
        accelerometer = new Cocos2dxAccelerometer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sActivity == this)
            sActivity = null;
    }

    public void runOnGLThread(Runnable runnable) {
        mGLSurfaceView.queueEvent(runnable);
    }
}
