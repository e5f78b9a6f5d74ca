package com.utils;

import javax.microedition.khronos.opengles.GL10;

/**
 * What ShareInterface needs of the GL surface to take a screenshot.
 */
public interface IShareHelper {
    GL10 getCurrentGL();
    int getGLSurfaceWidth();
    int getGLSurfaceHeight();
}
