package com.soldaria.adult.hindi.jokes;

import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.time.Duration;

import contentserver.ContentServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: runs the content stand-in on the ports of the app's two server settings, and lets
 * the app's background threads, Volley and Glide finish while the main looper turns.
 */
public class ContentServers {

    private static ContentServer primary;
    private static ContentServer alternate;

    /** Starts both addresses (once per test JVM). */
    public static void start() throws Exception {
        if (primary == null) {
            primary = ContentServer.start(port(R.string.primary_url), Paths.get("stubs/content-server/content"));
        }
        startAlternate();
    }

    /** Starts only the alternate address, and stops the primary one if it runs. */
    public static void startAlternateOnly() throws Exception {
        if (primary != null) {
            primary.stop();
            primary = null;
        }
        startAlternate();
    }

    private static void startAlternate() throws Exception {
        if (alternate == null) {
            alternate = ContentServer.start(port(R.string.secondary_url), Paths.get("stubs/content-server/content"));
        }
    }

    private static int port(int setting) {
        return Uri.parse(RuntimeEnvironment.getApplication().getString(setting)).getPort();
    }

    /** Turns the main looper, moving its clock, for about the given real time. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
