package com.soldaria.adult.hindi.jokes;

import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.BindException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

import static org.junit.Assert.assertEquals;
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
            primary = serve(R.string.primary_url);
        }
        if (alternate == null) {
            alternate = serve(R.string.secondary_url);
        }
    }

    /** A port that another run's stand-in already serves (same content) is left to it. */
    private static ContentServer serve(int setting) throws Exception {
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(setting)).getPort();
        try {
            return ContentServer.start(port, Paths.get("stubs/content-server/content"));
        } catch (BindException e) {
            return null;
        }
    }

    /**
     * For a screen that was only created: lets its loader finish while the main looper stands
     * still and checks that the list is still empty, then brings the screen up and returns the
     * list's size once the main thread has run.
     */
    public static int countJoinedOnTheMainThread(ActivityController<?> screen, RecyclerView list) throws InterruptedException {
        Thread.sleep(1500);
        assertEquals(0, list.getAdapter().getItemCount());
        screen.start().resume().visible();
        settle(500);
        return list.getAdapter().getItemCount();
    }

    /** Turns the main looper until done holds (at most 10 s). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            settle(100);
        }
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
