/*
 * Downloads a URL on a background thread and hands the bytes, or null on failure, to native code
 * on the Cocos2d-x GL thread. download starts the worker, which reads the whole body into memory
 * and reports through onFileDownloadedCb. That method posts the call to onFileDownloadFinished
 * with runOnGLThread.
 */
package com.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.cocos2dx.lib.Cocos2dxActivity;

public class HttpGet {
    private static HttpGet _instance = null;

    private boolean mIsDebugMode = false;        //  set to false for release version
    public static HttpGet getInstance() {
        if(_instance == null)
            _instance = new HttpGet();

        return _instance;
    }
    /**
     * Implemented in native code; data is null when the download failed or the link was null.
     */
    public native void onFileDownloadFinished(int id, byte[] data);

    public void download(final int _id, final String _link) {
        _log("id = " + _id + " link = " + _link);
        // A null link fails at once, and the failure still reaches native code through the
        // GL-thread callback.
        if(_link == null) {
            onFileDownloadedCb(_id, null);
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                URL url;

                BufferedInputStream in = null;

                ByteArrayOutputStream bos = null;
                // set when no output buffer is left: none was created, or reading failed
                boolean hasError = false;
                try {
                    url = new URL(_link);

                    {
                        // This first connection only logs the content length, which is -1 when the
                        // server does not send one; openStream then fetches the body over a second
                        // connection.
                        URLConnection conn = url.openConnection();
                        int lenghtOfFile = conn.getContentLength();
                        if (lenghtOfFile < 0)
                            _log("Could not get the size");
                        else
                            _log("size: " + lenghtOfFile);
                    }

                    in = new BufferedInputStream(url.openStream());

                    bos = new ByteArrayOutputStream();
                    byte[] buf = new byte[1024];
                    int n = 0;
                    // Reads chunks of up to 1024 bytes until read returns -1 at the end of the
                    // stream.
                    while (-1 != (n = in.read(buf, 0, 1024))) {
                        bos.write(buf, 0, n);
                    }
                } catch (MalformedURLException ex) {
                    _log("MalformedURLException ex - " + ex.toString());
                } catch (IOException ex) {
                    _log("IOException ex2 - " + ex.toString());
                    // Dropping the partial buffer makes the finally block report failure instead
                    // of passing on truncated data.
                    bos = null;
                } finally {
                    try {
                        if(in != null)
                            in.close();
                    } catch (IOException ex) {
                        _log("IOException ex3 - " + ex.toString());
                    }
                    try {
                        // On success the callback gets the full body, even if closing the input
                        // stream above failed.
                        if (bos != null) {
                            onFileDownloadedCb(_id, bos.toByteArray());
                            bos.close();
                        }
                        else
                            hasError = true;
                    } catch (IOException ex) {
                        _log("IOException ex4 - " + ex.toString());
                    }
                }

                // Reached when the URL was malformed, or opening or reading the stream failed.
                if(hasError)
                    onFileDownloadedCb(_id, null);
            }
        }).start();

    }

    private void onFileDownloadedCb(final int _id, final byte[] _data) {
        _log("onFileDownloadedCb id= " + _id + "  size= " + ((_data == null) ? 0 : _data.length));
        // Without a running Cocos2dxActivity the result is dropped, and native code is never
        // called.
        if(Cocos2dxActivity.getActivity() == null)
            return;
        Cocos2dxActivity.getActivity().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onFileDownloadFinished(_id, _data);
            }
        });
    }

    private void _log(String _str) {
        if(mIsDebugMode)
            Log.i("game", "HttpGet - " + _str);
    }
}
