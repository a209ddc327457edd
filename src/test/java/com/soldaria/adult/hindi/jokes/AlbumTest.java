/*
 * Drives the developer-apps album screen under Robolectric and checks what it lists from the two
 * content server addresses. The first test opens the album with the intent the home drawer's item
 * produces. It checks the two-column grid, the first card's title, rating, install text and
 * thumbnail address, and that a tap on the card starts the store page. The second test swaps the
 * activity's helper before setup so the primary address gives no reply, then checks that the
 * secondary address's list fills the grid. Both tests wait with ContentServers.settle, which turns
 * the main looper while the loads run on other threads.
 */
package com.soldaria.adult.hindi.jokes;

import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.soldaria.adult.hindi.jokes.dijalbum.DijAlbumActivity;
import com.soldaria.adult.hindi.jokes.dijother.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AlbumTest {

    @Test
    public void drawerAlbumShowsSixOfThePrimarysAppsInTwoColumnsAndATapOpensItsStorePage() throws Exception {
        // Built from the intent HomeScreenTest.tap returns for nav_dev_apps, so the album starts
        // exactly as the drawer starts it.
        DijAlbumActivity album = Robolectric.buildActivity(DijAlbumActivity.class,
                HomeScreenTest.tap(HomeScreenTest.home(), R.id.nav_dev_apps)).setup().get();
        // About two seconds of looper turns let the feed and the thumbnail loads post their
        // results.
        ContentServers.settle(2000);

        RecyclerView list = album.findViewById(R.id.recycler_view);
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        View card = list.getChildAt(0);
        assertEquals("Daily Jokes", ((TextView) card.findViewById(R.id.title)).getText().toString());
        assertEquals(4.5f, ((RatingBar) card.findViewById(R.id.ratingBar)).getRating(), 0.01f);
        assertEquals("50000+ downloads", ((TextView) card.findViewById(R.id.textViewNoOfInstall)).getText().toString());
        NetworkImageView thumbnail = card.findViewById(R.id.thumbnail);
        // The requested image address sits in the view's private mUrl field, so it is read by
        // reflection; it must be the secondary server base followed by images/app1.png.
        Field url = NetworkImageView.class.getDeclaredField("mUrl");
        url.setAccessible(true);
        assertEquals(album.getString(R.string.secondary_url) + "images/app1.png", url.get(thumbnail));
        // A drawable is present only once the thumbnail load has finished within the settle above.
        assertNotNull(thumbnail.getDrawable());

        // getLeft and getTop are relative to the RecyclerView, so this is the card's centre in the
        // list's own coordinates, where the touch events below are dispatched.
        float x = card.getLeft() + card.getWidth() / 2f, y = card.getTop() + card.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The down and up land at the same point 50 ms apart, which the list reads as a tap on the
        // card under it.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals("https://play.google.com/store/apps/details?id=com.example.dailyjokes",
                shadowOf(album).getNextStartedActivity().getDataString());
    }

    @Test
    public void withNoReplyFromThePrimaryTheAlbumListsAllOfTheAlternatesApps() throws Exception {
        // Unlike the first test, this one builds the activity directly, so the servers are started
        // here.
        ContentServers.start();
        ActivityController<DijAlbumActivity> controller = Robolectric.buildActivity(DijAlbumActivity.class);
        // The field is replaced on the created but not yet set-up activity, so the load that setup
        // triggers already uses the override.
        Field helper = DijAlbumActivity.class.getDeclaredField("adsHelper");
        helper.setAccessible(true);
        helper.set(controller.get(), new AppHelper() {
            @Override
            public String getPrimaryUrl(Context context) {
                // The primary address points at port 1 on localhost, where the test expects no
                // reply, forcing the album onto the other address.
                return "http://localhost:1/";
            }
        });
        RecyclerView list = controller.setup().get().findViewById(R.id.recycler_view);
        ContentServers.settle(2000);
        assertEquals(7, list.getAdapter().getItemCount());
    }
}
