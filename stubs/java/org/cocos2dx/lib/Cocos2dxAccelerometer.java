/*
 * Stand-in for the cocos2d-x engine's accelerometer, which feeds the sensor to the GL surface.
 * No sensor is read here; it only keeps the surface that it is given.
 */
package org.cocos2dx.lib;

public class Cocos2dxAccelerometer {
    private Cocos2dxGLSurfaceView mGLSurfaceView;

    public void setGLSurfaceView(Cocos2dxGLSurfaceView view) {
        mGLSurfaceView = view;
    }
}
