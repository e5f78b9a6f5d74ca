/*
 * Runs the share helper inside a running game activity and inspects what it starts, using
 * Robolectric's record of started activities. Each share is expected as a chooser that wraps an
 * ACTION_SEND intent. The attached file is read back through the app's FileProvider authority and
 * checked: a JPEG of the named image, a JPEG of the GL surface taken on the GL thread, or the
 * bytes given to SendEmail.
 */
package com.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.fenlania.offroadlegendsfree.OffroadLegends;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ShareInterfaceTest {
    private OffroadLegends game;
    private final ShareInterface share = ShareInterface.getInstance();

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(OffroadLegends.class).setup().get();
        // Drops the activities started while the game set itself up, so sharedIntent sees only
        // what the test's own sends start.
        shadowOf(game).clearNextStartedActivities();
        // FileProvider keeps the files folder of the first test that used it
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    private Intent sharedIntent() {
        // Takes the oldest started activity not yet taken, so successive calls pair with
        // successive shares in order.
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    private byte[] read(Uri uri) throws Exception {
        assertEquals("com.fenlania.offroadlegendsfree.fileprovider", uri.getAuthority());
        // Opening the URI through the content resolver proves it leads to a readable file, not
        // only that it has the right form.
        try (InputStream in = game.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void sendsTextOrAnImage() throws Exception {
        assertTrue(share.IsAvailable());
        share.Send("Beat my time", "", "");
        Intent text = sharedIntent();
        assertEquals("text/plain", text.getType());
        assertEquals("Beat my time", text.getStringExtra(Intent.EXTRA_TEXT));

        share.Send("Look", "share.png", "");
        Intent image = sharedIntent();
        assertEquals("image/jpeg", image.getType());
        assertEquals("Look", image.getStringExtra(Intent.EXTRA_TEXT));
        // This is an exact comparison: the intent must carry the read grant and no other flag.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, image.getFlags());
        byte[] jpeg = read(image.getParcelableExtra(Intent.EXTRA_STREAM));
        // decodeByteArray gives null for bytes that are not an image, so this checks both that a
        // JPEG was written and that it is 16 pixels wide.
        assertEquals(16, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
    }

    @Test
    public void sendsAScreenshotOfTheGLSurface() throws Exception {
        CountDownLatch sent = new CountDownLatch(1);
        Cocos2dxActivity.getActivity().runOnGLThread(() -> {
            share.Send("Look", "screenshot", "");
            sent.countDown();
        });
        assertTrue(sent.await(5, TimeUnit.SECONDS));
        byte[] jpeg = read(sharedIntent().getParcelableExtra(Intent.EXTRA_STREAM));
        Bitmap screenshot = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertTrue(game.getGLSurfaceWidth() > 0);
        assertEquals(game.getGLSurfaceWidth(), screenshot.getWidth());
        assertEquals(game.getGLSurfaceHeight(), screenshot.getHeight());
        int pixel = screenshot.getPixel(1, 1);
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) > 100 && Color.blue(pixel) < 50);
    }

    @Test
    public void sendEmailAttachesTheSaveData() throws Exception {
        share.SendEmail("a@b.c", "Bug", "Body", new byte[] {1, 2, 3});
        Intent mail = sharedIntent();
        assertArrayEquals(new String[] {"a@b.c"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Bug", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Body", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, mail.getFlags());
        // The attachment must come back byte for byte as given, here the three bytes 1, 2, 3.
        assertArrayEquals(new byte[] {1, 2, 3}, read(mail.getParcelableExtra(Intent.EXTRA_STREAM)));
    }
}
