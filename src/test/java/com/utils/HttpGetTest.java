/*
 * Tests HttpGet.download against a local HTTP server. The outcome is read from the lines
 * NativeOutput captures, which record the native callback made on the GL thread. Each download
 * must end in one onFileDownloadFinished call carrying its id and either the byte count or null.
 */
package com.utils;

import static org.junit.Assert.assertTrue;

import com.fenlania.offroadlegendsfree.OffroadLegends;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class HttpGetTest {
    @Before
    public void startGame() {
        // Sets up the game activity before each test, and the downloads below run with it in
        // place.
        Robolectric.buildActivity(OffroadLegends.class).setup();
    }

    /** Serves the handler at a local link, downloads it under the id and awaits the native call. */
    private static void assertDownloadGives(HttpHandler handler, int id, String data) throws Exception {
        // Port 0 takes a free port on the loopback address; the URL below reads that port back
        // from the server.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/track", handler);
        server.start();
        // try-with-resources closes NativeOutput, and finally stops the server at once, even when
        // the assertion fails.
        try (NativeOutput out = new NativeOutput()) {
            HttpGet.getInstance().download(id, "http://localhost:" + server.getAddress().getPort() + "/track");
            // Data appears as byte[n] for n bytes received, or as null.
            assertTrue(out.awaitLine("GLThread: libgame: HttpGet.onFileDownloadFinished(" + id + ", " + data + ")"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void downloadHandsTheBytesToNativeCodeOnTheGLThread() throws Exception {
        // "track data" is 10 bytes, so the callback for id 7 shows byte[10].
        byte[] page = "track data".getBytes();
        assertDownloadGives(exchange -> {
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        }, 7, "byte[10]");
    }

    @Test
    public void connectionDroppedMidwayGivesNullData() throws Exception {
        assertDownloadGives(exchange -> {
            // A length of 0 makes the server send the body in chunks. Throwing after the first
            // chunk ends the exchange early, and the partial body must give null rather than the 5
            // bytes sent.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("track".getBytes());
            exchange.getResponseBody().flush();
            throw new IOException("connection dropped");
        }, 5, "null");
    }

    @Test
    public void missingOrBadLinkGivesNullData() throws Exception {
        try (NativeOutput out = new NativeOutput()) {
            // A null link and text that is not a URL both finish with null data.
            HttpGet.getInstance().download(3, null);
            assertTrue(out.awaitLine("GLThread: libgame: HttpGet.onFileDownloadFinished(3, null)"));
            HttpGet.getInstance().download(4, "no link");
            assertTrue(out.awaitLine("GLThread: libgame: HttpGet.onFileDownloadFinished(4, null)"));
        }
    }
}
