/*
 * Builds Android share intents from the activity and helper given to Init, which must run before
 * IsAvailable, Send or SendEmail because each of them reads the stored activity. Send either
 * shares plain text or writes a JPEG to app storage and shares it through a FileProvider URI; the
 * JPEG comes from an asset or from a screenshot of the current GL surface. SendEmail does the same
 * with raw bytes sent as an attachment. The activity and helper are static fields, while the
 * provider id lives on the singleton from getInstance, and failures are logged only when mDebug is
 * true.
 */
package com.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class ShareInterface {
    public static Activity mActivity;
    public static IShareHelper mHelper;
    private static ShareInterface instance = null;
    private static boolean mDebug;
    /**
     * String resource id whose text is passed to FileProvider as the authority; set by Init.
     */
    int mProviderID;

    private static void _log(String s) {
        if (mDebug) {
            Log.i("xgame", "ShareInterface Java - " + s);
        }
    }

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static ShareInterface getInstance() {
        if (instance == null) {
            instance = new ShareInterface();
        }
        return instance;
    }

    public void Init(Activity activity, IShareHelper helper, int theProviderID) {
        mActivity = activity;
        mHelper = helper;
        mProviderID = theProviderID;
    }

    /**
     * Returns false only when the package manager reports the named system feature, true
     * otherwise.
     */
    public boolean IsAvailable() {
        boolean isChromeOS = mActivity.getPackageManager().hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE");

        return !isChromeOS;
    }

    /**
     * An empty imageName shares the message as plain text, "screenshot" captures the GL surface,
     * and any other name is opened from the app's assets. A null imageName throws at the equals
     * check, and that or any other exception is logged and no chooser is shown.
     */
    public void Send(String message, String imageName, String customURL) {
        _log("Send message " + message);
        _log("Send imageName " + imageName);
        _log("Send customURL " + customURL);
        try {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);

            if (imageName.equals("")) {
                // Text only
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, message);
            } else {
                // Text with image
                Bitmap bm = null;

                if (imageName.equals("screenshot")) {
                    bm = takeScreenShot(mActivity, mHelper);
                } else {
                    InputStream asset = mActivity.getAssets().open(imageName);
                    bm = BitmapFactory.decodeStream(asset);
                    asset.close();
                }

                // Every image send reuses this one file. If the bitmap is null or cannot be
                // written, nothing is shared.
                File imagePath = mActivity.getFileStreamPath("screenshot.jpg");

                if (!savePic(bm, imagePath))
                    return;
                _log("imgpath: " + imagePath);

                // The authority must match a declared provider covering this file, or
                // getUriForFile throws and the catch ends the send.
                String theProviderStr = mActivity.getString(mProviderID);
                Uri uri = FileProvider.getUriForFile(mActivity, theProviderStr, imagePath);
                _log("uri: " + uri);

                intent.setType("image/jpeg");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // Gives the receiving app read access to the content URI; without it the target
                // cannot open the image.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
            }

            String shareVia = "Share with";
            mActivity.startActivity(Intent.createChooser(intent, shareVia));
        } catch (Exception e) {
            _log("exception: " + e);
        }
    }

    /**
     * Returns null when there is no current GL or activity, so Send then shares nothing.
     */
    private static Bitmap takeScreenShot(Activity activity, IShareHelper helper) {
        GL10 gl = helper.getCurrentGL();
        if (gl == null || activity == null) {
            return null;
        }

        int w = helper.getGLSurfaceWidth();
        int h = helper.getGLSurfaceHeight();
        _log("Java takeScreenShot - " + w + " " + h);

        // Four bytes per RGBA pixel; for example, an 800x480 surface needs 1,536,000 bytes.
        ByteBuffer pixelBuffer = ByteBuffer.allocateDirect(w * h * 4);
        pixelBuffer.order(ByteOrder.nativeOrder());
        gl.glReadPixels(0, 0, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixelBuffer);

        int pixelsBuffer[] = new int[w * h];
        pixelBuffer.asIntBuffer().get(pixelsBuffer);

        // GL rows are bottom-up, so write them flipped
        Bitmap currentBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        // An offset of w*(h-1) with a stride of -w starts at the last source row and steps back
        // one row per bitmap row. For w=3 and h=2, row 0 reads indices 3..5 and row 1 reads
        // indices 0..2.
        currentBitmap.setPixels(pixelsBuffer, w * (h - 1), -w, 0, 0, w, h);
        // RGB_565 keeps one 16-bit value per pixel, so the pixels are copied into shorts where the
        // channel bits can be edited directly.
        short sBuffer[] = new short[w * h];
        ShortBuffer sb = ShortBuffer.wrap(sBuffer);
        currentBitmap.copyPixelsToBuffer(sb);

        // Swap red and blue channels
        for (int i = 0; i < w * h; ++i) {
            short v = sBuffer[i];
            // Moves the low five bits to the top, moves the top five bits to the bottom and keeps
            // the middle six; for example, 0x001F becomes 0xF800.
            sBuffer[i] = (short) (((v & 0x1f) << 11) | (v & 0x7e0) | ((v & 0xf800) >> 11));
        }
        // copyPixelsToBuffer advanced the position, so without the rewind copyPixelsFromBuffer
        // would start at the end of the buffer.
        sb.rewind();
        currentBitmap.copyPixelsFromBuffer(sb);
        return currentBitmap;
    }

    /**
     * Writes the bitmap as a JPEG at quality 90 and overwrites tofile. Returns false for a null
     * bitmap or an I/O failure so Send can stop.
     */
    private static boolean savePic(Bitmap b, File tofile)    {
        if (b == null) {
            return false;
        }
        try {
            FileOutputStream fos = new FileOutputStream(tofile);
            b.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
            _log("save was succesfull.");
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writes attachmentData to gamesave.dat, overwriting any earlier copy, and attaches that file
     * through the same provider. A null array or any other failure is logged and no chooser opens.
     */
    public void SendEmail(String receipient, String subject, String body, final byte[] attachmentData) {
        _log("SendEmail address:" + receipient);
        _log("SendEmail subject " + subject);
        _log("SendEmail body " + body);
        try {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");

            // EXTRA_EMAIL takes an array, so the single address is wrapped in one.
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{receipient});
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, body);

            File attachmentPath = mActivity.getFileStreamPath("gamesave.dat");
            _log("attachmentpath: " + attachmentPath);

            FileOutputStream fos = new FileOutputStream(attachmentPath);
            fos.write(attachmentData);
            fos.flush();
            fos.close();
            _log("save was succesfull.");

            String theProviderStr = mActivity.getString(mProviderID);
            Uri uri = FileProvider.getUriForFile(mActivity, theProviderStr, attachmentPath);

            _log("uri: " + uri);

            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            String shareVia = "Share Bug Report via e-mail";
            mActivity.startActivity(Intent.createChooser(intent, shareVia));
        } catch (Exception e) {
            _log("exception: " + e);
        }
    }
}
