package com.soldaria.adult.hindi.jokes;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaria.adult.hindi.jokes.dijact.DijScrollActivity;
import com.soldaria.adult.hindi.jokes.dijother.AppHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import contentserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start screen (the launcher activity) and the ad settings it fetches, against the content
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreenTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final AppHelper helper = new AppHelper();

    @Before
    public void serve() throws Exception {
        ContentServers.start();
    }

    /** Launches the start screen as the launcher does; a non-null primary replaces its primary address. */
    private DijSplashActivity launch(final String primary) throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<DijSplashActivity> controller = Robolectric.buildActivity(DijSplashActivity.class, launch);
        if (primary != null) {
            controller.get().helper = new AppHelper() {
                @Override
                public String getBaseUrl(Context context) {
                    return primary;
                }
            };
        }
        DijSplashActivity activity = controller.setup().get();
        ContentServers.settle(2000);
        return activity;
    }

    /** An address on this machine that nothing listens on. */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void showsSixAppsTapOpensStorePageAndGoOpensHome() throws Exception {
        DijSplashActivity activity = launch(null);
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(6, grid.getAdapter().getItemCount());
        View card = grid.getChildAt(4);
        assertEquals("Sticker Box", ((TextView) card.findViewById(R.id.title)).getText().toString());
        assertNotNull(((ImageView) card.findViewById(R.id.thumbnail)).getDrawable());

        float x = card.getX() + card.getWidth() / 2f, y = card.getY() + card.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.stickerbox", store.getDataString());

        ((ViewGroup) grid.getParent()).getChildAt(2).performClick();
        assertEquals(DijScrollActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theAppsJoinTheGridOnTheMainThreadOnly() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<DijSplashActivity> controller = Robolectric.buildActivity(DijSplashActivity.class, launch).create();
        assertEquals(6, ContentServers.countJoinedOnTheMainThread(controller, controller.get().findViewById(R.id.recycler_view)));
    }

    @Test
    public void emptyPrimaryReplyShowsEveryAppOfTheAlternate() throws Exception {
        DijSplashActivity activity = launch("http://localhost:" + freePort() + "/");
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        assertEquals(7, grid.getAdapter().getItemCount());
    }

    @Test
    public void adSettingsAreFetchedAndSavedOnlyOnTheFirstStart() throws Exception {
        launch(null);
        assertTrue(helper.isConfigSet(app, "fb_init"));
        assertEquals("000000000000000_1000000000000001", helper.getPreference(app, "gallery_screen_banner"));
        assertEquals("000000000000000_1000000000000006", helper.getPreference(app, "frame_screen_interstitial"));

        helper.savePreference(app, "gallery_screen_banner", null);
        launch(null);
        assertEquals("", helper.getPreference(app, "gallery_screen_banner"));
    }

    @Test
    public void aReplyLackingAKeySavesNoFlagSoTheNextStartFetchesAgain() throws Exception {
        Path content = Files.createTempDirectory("content");
        String ids = new String(Files.readAllBytes(Paths.get("stubs/content-server/content/ad_ids.json")), "UTF-8");
        Files.write(content.resolve("ad_ids.json"), ids.replace("frame_screen_interstitial", "other").getBytes("UTF-8"));
        int port = freePort();
        ContentServer lacking = ContentServer.start(port, content);
        try {
            launch("http://localhost:" + port + "/");
        } finally {
            lacking.stop();
        }
        assertFalse(helper.isConfigSet(app, "fb_init"));

        launch(null);
        assertTrue(helper.isConfigSet(app, "fb_init"));
    }
}
