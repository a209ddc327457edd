/*
 * Seeds the bookmark database, then opens the favourites screen with the intent the drawer's
 * bookmark item produces, and checks its tabbed pages. Each tab keyN is a fragment whose "param1"
 * argument is that tag. A page shows one text joke with an "i of n" counter, and fabRight and
 * fabLeft step through the jokes. fabShare opens a menu where fab_1 deletes the joke and fab_2 and
 * fab_3 send it through a chooser. The helpers tab and shows read a page only after open has
 * created the activity.
 */
package com.soldaria.adult.hindi.jokes;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.soldaria.adult.hindi.jokes.favourites.DijFavActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FavouritesTest {

    /** Saves favourites as the text-jokes screen does: the title, the category tag, no image, 1. */
    private static void save(String tag, String... titles) {
        for (String title : titles) {
            // Each title becomes its own row; the id 0 is replaced by the database's own id on
            // insert.
            new BookmarkDbHelper(RuntimeEnvironment.getApplication()).insertBookmark(new Joke(0, title, tag, null, 1));
        }
    }

    private static DijFavActivity open() throws Exception {
        return Robolectric.buildActivity(DijFavActivity.class,
                HomeScreenTest.tap(HomeScreenTest.home(), R.id.nav_bookmark)).setup().get();
    }

    /** Shows tab keyN and returns its page. */
    private static View tab(DijFavActivity favourites, int n) throws Exception {
        ((ViewPager) favourites.findViewById(R.id.viewpager)).setCurrentItem(n - 1, false);
        // A short settle lets the pager create and lay out the page fragment before it is searched
        // for.
        ContentServers.settle(100);
        for (Fragment page : favourites.getSupportFragmentManager().getFragments()) {
            // Pages are matched by their tag argument rather than by fragment order, since the
            // fragment manager also holds neighbouring pages.
            if (("key" + n).equals(page.getArguments().getString("param1"))) {
                return page.getView();
            }
        }
        throw new AssertionError("no tab key" + n);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static void shows(View page, String counter, String joke) {
        assertEquals(counter, text(page, R.id.textViewCounter));
        assertEquals(joke, text(page, R.id.textViewMessage));
    }

    @Test
    public void drawerFavouritesListEachCategorysTextFavouritesInItsOwnTab() throws Exception {
        save("key2", "Joke A", "Joke B");
        save("key4", "Joke D");
        // An image bookmark tagged key1 must not show in the text tabs, which is why tab 1 below
        // shows the empty notice.
        new BookmarkDbHelper(RuntimeEnvironment.getApplication()).insertBookmark(new Joke(0, "gallery", "key1", "http://x/images/g01.png", 2));
        DijFavActivity favourites = open();

        assertEquals(4, ((TabLayout) favourites.findViewById(R.id.tabs)).getTabCount());
        assertEquals(favourites.getString(R.string.alert_favourite_availability), text(tab(favourites, 1), R.id.textViewMessage));
        // Key2 holds two jokes, and the page starts on the first one saved.
        shows(tab(favourites, 2), "1 of 2", "Joke A");
        shows(tab(favourites, 4), "1 of 1", "Joke D");
    }

    @Test
    public void nextWrapsToTheFirstAndPreviousStopsAtTheFirst() throws Exception {
        save("key2", "Joke A", "Joke B");
        View page = tab(open(), 2);
        page.findViewById(R.id.fabRight).performClick();
        shows(page, "2 of 2", "Joke B");
        // Next from the last joke wraps back to the first.
        page.findViewById(R.id.fabRight).performClick();
        shows(page, "1 of 2", "Joke A");
        // Previous at the first joke stays there and does not wrap.
        page.findViewById(R.id.fabLeft).performClick();
        shows(page, "1 of 2", "Joke A");
    }

    @Test
    public void deleteRemovesTheShownJokeAndShowsTheOneAfterItOrTheFirstOrTheNotice() throws Exception {
        save("key2", "Joke A", "Joke B", "Joke C");
        DijFavActivity favourites = open();
        View page = tab(favourites, 2);
        // The share button opens the menu that holds fab_1, so it is clicked before each delete.
        page.findViewById(R.id.fabShare).performClick();
        page.findViewById(R.id.fab_1).performClick();
        // Deleting A, the first of three, leaves B first of the remaining two, so the page shows
        // "1 of 2" with B.
        shows(page, "1 of 2", "Joke B");

        // After stepping to C and deleting it, there is no joke after it, so the page returns to
        // the first, B, now the only one left.
        page.findViewById(R.id.fabRight).performClick();
        page.findViewById(R.id.fabShare).performClick();
        page.findViewById(R.id.fab_1).performClick();
        shows(page, "1 of 1", "Joke B");

        page.findViewById(R.id.fabShare).performClick();
        page.findViewById(R.id.fab_1).performClick();
        // Deleting the last joke leaves the empty-list notice in the message view.
        assertEquals(favourites.getString(R.string.alert_favourite_availability), text(page, R.id.textViewMessage));
    }

    @Test
    public void whatsAppAndShareSendTheJokeWithTheStoreLink() throws Exception {
        save("key2", "Joke A");
        DijFavActivity favourites = open();
        View page = tab(favourites, 2);
        // The sent text is the joke, three line breaks, then the developer's store link.
        String sent = "Joke A\n\n\nhttps://play.google.com/store/apps/developer?id=Example+Developer";
        for (int button : new int[]{R.id.fab_2, R.id.fab_3}) {
            page.findViewById(R.id.fabShare).performClick();
            page.findViewById(button).performClick();
            Intent chooser = shadowOf(favourites).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(sent, send.getStringExtra(Intent.EXTRA_TEXT));
            // The fab_2 send intent is limited to one package, while fab_3 names none, so the
            // chooser can offer any app.
            assertEquals(button == R.id.fab_2 ? "com.whatsapp" : null, send.getPackage());
        }
    }
}
