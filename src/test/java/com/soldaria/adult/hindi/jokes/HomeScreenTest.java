/*
 * Checks the home screen's routing. Category buttons, found by tag, and drawer items, found by
 * menu id, each start a screen or an outside intent. The category buttons also write the
 * preferences that the next screen reads. home, tap and screen are static so other tests can reuse
 * them: tap returns whatever the click started, and screen resolves the intent's target class.
 * Because no frames are drawn, the back-button test steps the drawer's animation by hand.
 */
package com.soldaria.adult.hindi.jokes;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.soldaria.adult.hindi.jokes.dijact.DijImgActivity;
import com.soldaria.adult.hindi.jokes.dijact.DijMsgActivity;
import com.soldaria.adult.hindi.jokes.dijact.DijScrollActivity;
import com.soldaria.adult.hindi.jokes.dijalbum.DijAlbumActivity;
import com.soldaria.adult.hindi.jokes.dijframe.DijGalleryActivity;
import com.soldaria.adult.hindi.jokes.dijother.AppHelper;
import com.soldaria.adult.hindi.jokes.dijstory.DijStoryActivity;
import com.soldaria.adult.hindi.jokes.favourites.DijFavActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeScreenTest {

    static DijScrollActivity home() throws Exception {
        ContentServers.start();
        return Robolectric.buildActivity(DijScrollActivity.class).setup().get();
    }

    /** Taps a home-screen item (a category button's tag or a drawer item's id) and returns the intent it starts. */
    static Intent tap(DijScrollActivity home, Object item) {
        // A String is taken as a category button's tag and an Integer as a drawer menu id. Any
        // other type would fail the Integer cast.
        if (item instanceof String) {
            home.findViewById(R.id.drawer_layout).findViewWithTag(item).performClick();
        } else {
            // The log-out item is found in the bottom navigation drawer, and every other id in the
            // main one.
            NavigationView drawer = home.findViewById((Integer) item == R.id.nav_log_out ? R.id.navigation_drawer_bottom : R.id.nav_view);
            drawer.getMenu().performIdentifierAction((Integer) item, 0);
        }
        // Robolectric returns null here when nothing was started. The log-out tap ignores the
        // result.
        return shadowOf(home).getNextStartedActivity();
    }

    static Class<? extends Activity> screen(Intent intent) throws Exception {
        // asSubclass throws ClassCastException if the started component is not an Activity.
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }

    @Test
    public void goOpensHomeWhereEachCategorySavesItsTagAndSourceAndOpensItsScreen() throws Exception {
        ContentServers.start();
        DijSplashActivity start = Robolectric.buildActivity(DijSplashActivity.class).setup().get();
        // The splash screen is given time to settle before its Go button is searched for.
        ContentServers.settle(1500);
        ArrayList<View> go = new ArrayList<>();
        // Go is found by its visible text, not by id. The first match is the one clicked.
        start.getWindow().getDecorView().findViewsWithText(go, start.getString(R.string.go), View.FIND_VIEWS_WITH_TEXT);
        go.get(0).performClick();
        // Home is built from the intent the Go click started.
        DijScrollActivity home = Robolectric.buildActivity(DijScrollActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();

        // Each row holds a button tag, the feed path that tap must save under "messages", and the
        // screen class it must open.
        Object[][] categories = {
                {"key1", "feeds/gallery?start-index=", DijImgActivity.class},
                {"key2", "jokes/messages.json", DijMsgActivity.class},
                {"key3", "stories/desi.json", DijStoryActivity.class},
                {"key4", "jokes/joshile.json", DijMsgActivity.class},
                {"key5", "feeds/frames?start-index=", DijGalleryActivity.class}};
        AppHelper settings = new AppHelper();
        for (Object[] category : categories) {
            assertEquals(category[2], screen(tap(home, category[0])));
            // Both preferences are checked straight after each tap, since every category tap
            // overwrites the same two keys.
            assertEquals(category[0], settings.getPreference(home, "messageTag"));
            assertEquals(category[1], settings.getPreference(home, "messages"));
        }
        // The sticker preferences are checked only once, after all five categories have been
        // tapped.
        assertEquals("sticker1", settings.getPreference(home, "stickerTag"));
        assertEquals("feeds/stickers?start-index=", settings.getPreference(home, "sticker"));
    }

    @Test
    public void drawerOpensAlbumAndFavouritesSharesRatesAndLogsOut() throws Exception {
        DijScrollActivity home = home();
        String storePage = "https://play.google.com/store/apps/details?id=com.soldaria.adult.hindi.jokes";
        assertEquals(DijAlbumActivity.class, screen(tap(home, R.id.nav_dev_apps)));
        assertEquals(DijFavActivity.class, screen(tap(home, R.id.nav_bookmark)));

        Intent chooser = tap(home, R.id.nav_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share item wraps a text intent whose text is the app's store page.
        assertEquals(storePage, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        Intent rate = tap(home, R.id.nav_rateus);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(storePage, rate.getDataString());
        Intent more = tap(home, R.id.nav_send);
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        // Only the developer-page prefix is checked, not the id after it.
        assertTrue(more.getDataString().startsWith("https://play.google.com/store/apps/developer?id="));

        // The activity is checked as not finishing before log out, so the finish can only come
        // from that item.
        assertFalse(home.isFinishing());
        tap(home, R.id.nav_log_out);
        assertTrue(home.isFinishing());
    }

    @Test
    public void backOpensTheClosedDrawerAndClosesTheOpenOne() throws Exception {
        DijScrollActivity home = home();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // The first back press opens the closed drawer, and the second closes it again without
        // finishing the activity.
        home.onBackPressed();
        frames(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        home.onBackPressed();
        frames(drawer);
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));
        assertFalse(home.isFinishing());
    }

    /** Robolectric draws no frames: run the drawer's per-frame scroll step as each drawn frame would. */
    private static void frames(DrawerLayout drawer) throws Exception {
        // 80 rounds are run, each computing one scroll step and then settling for 10.
        for (int i = 0; i < 80; i++) {
            drawer.computeScroll();
            ContentServers.settle(10);
        }
    }
}
