/*
 * Stand-in for the cocos2d-x engine's Cocos2dxGLSurfaceView. No renderer or EGL context runs
 * here: the events queued for the GL thread run in order on one thread of this view's own, and
 * the surface's GL reads back as one solid colour.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.microedition.khronos.opengles.GL10;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    /** What every pixel of the surface reads back as, in GL's RGBA byte order: opaque orange. */
    public static final byte[] PIXEL_RGBA = {(byte) 255, (byte) 128, 0, (byte) 255};

    private final ExecutorService mGLThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "GLThread");
            thread.setDaemon(true);
            return thread;
        }
    });

    // Only glReadPixels does anything: it fills the buffer with the surface's pixels.
    private final GL10 mGL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, new InvocationHandler() {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            if (method.getName().equals("glReadPixels")) {
                ByteBuffer pixels = (ByteBuffer) args[6];
                for (int i = (Integer) args[2] * (Integer) args[3]; i > 0; i--)
                    pixels.put(PIXEL_RGBA);
                pixels.rewind();
            }
            return null;
        }
    });

    public Cocos2dxGLSurfaceView(Context context, boolean multiSampleEnabled) {
        super(context);
    }

    /** As when a GL thread makes its EGL context, the wrapper gets the surface's GL on that thread. */
    @Override
    public void setGLWrapper(final GLWrapper glWrapper) {
        super.setGLWrapper(glWrapper);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                glWrapper.wrap(mGL);
            }
        });
    }

    @Override
    public void queueEvent(Runnable runnable) {
        mGLThread.execute(runnable);
    }
}
