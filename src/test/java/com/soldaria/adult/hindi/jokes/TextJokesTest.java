package com.soldaria.adult.hindi.jokes;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.soldaria.adult.hindi.jokes.dijact.DijMsgActivity;
import com.soldaria.adult.hindi.jokes.dijact.DijScrollActivity;
import com.soldaria.adult.hindi.jokes.favourites.DijFavActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The text jokes screen, reached from the home screen's category buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TextJokesTest {

    private static final String FIRST = "Teacher: Why are you late?\nStudent: The sign said \"School ahead, go slow\".";
    private static final String LINK = "\n\n\nhttps://play.google.com/store/apps/developer?id=Sample+Developer";

    /** Taps the category button with this tag on the home screen and opens the screen it starts. */
    private static Activity open(String tag) throws Exception {
        Activity home = Robolectric.buildActivity(DijScrollActivity.class).setup().get();
        home.getWindow().getDecorView().findViewWithTag(tag).performClick();
        ContentServers.start();
        return loaded(Robolectric.buildActivity(DijMsgActivity.class, shadowOf(home).getNextStartedActivity()).setup().get());
    }

    /** Turns the looper until the screen shows a joke (at most 10 s). */
    private static Activity loaded(Activity a) throws Exception {
        ContentServers.waitFor(() -> !text(a, R.id.textViewCounter).isEmpty());
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int saved(Activity a, String tag) {
        return PreferenceManager.getDefaultSharedPreferences(a).getInt(tag, -1);
    }

    @Test
    public void showsTheFirstJokeOfTheTappedCategory() throws Exception {
        Activity a = open("key2");
        assertEquals("1 of 6", text(a, R.id.textViewCounter));
        assertEquals(FIRST, text(a, R.id.textViewMessage));
    }

    @Test
    public void nextWrapsPreviousStopsAndEachMoveIsSaved() throws Exception {
        Activity a = open("key4");
        ImageJokesTest.click(a, R.id.fabLeft);
        assertEquals("1 of 6", text(a, R.id.textViewCounter));
        assertEquals(0, saved(a, "key4"));
        ImageJokesTest.click(a, R.id.fabRight, R.id.fabRight);
        assertEquals("3 of 6", text(a, R.id.textViewCounter));
        assertEquals(2, saved(a, "key4"));
        for (int i = 2; i < 6; i++) {
            ImageJokesTest.click(a, R.id.fabRight);
        }
        assertEquals("1 of 6", text(a, R.id.textViewCounter));
        assertEquals(0, saved(a, "key4"));
    }

    @Test
    public void favouriteIsSavedOnceAndShowsInItsCategoryTab() throws Exception {
        Activity a = open("key4");
        ImageJokesTest.click(a, R.id.fabRight, R.id.fabShare, R.id.fab_1);
        assertNull(ShadowToast.getTextOfLatestToast());
        String joke = text(a, R.id.textViewMessage);
        ImageJokesTest.click(a, R.id.fabShare, R.id.fab_1);
        assertEquals("Already Favourite", ShadowToast.getTextOfLatestToast());

        shadowOf(a).clickMenuItem(R.id.action_favourite);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(DijFavActivity.class.getName(), intent.getComponent().getClassName());
        Activity favourites = Robolectric.buildActivity(DijFavActivity.class, intent).setup().get();
        ViewPager pager = favourites.findViewById(R.id.viewpager);
        pager.setCurrentItem(3);
        ContentServers.settle(200);
        assertEquals(joke, ((TextView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(3).getView().findViewById(R.id.textViewMessage)).getText().toString());
        assertEquals(1, new BookmarkDbHelper(a).getTextBookmarksByDesc("key4").size());
    }

    @Test
    public void whatsappAndShareSendTheJokeWithTheStoreLink() throws Exception {
        Activity a = open("key2");
        ImageJokesTest.click(a, R.id.fabShare, R.id.fab_2);
        Intent whatsapp = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals(FIRST + LINK, whatsapp.getStringExtra(Intent.EXTRA_TEXT));
        ImageJokesTest.click(a, R.id.fabShare, R.id.fab_3);
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertNull(share.getPackage());
        assertEquals(FIRST + LINK, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aPassedListShowsFromItsPositionWithoutAFetch() throws Exception {
        Activity home = Robolectric.buildActivity(DijScrollActivity.class).setup().get();
        home.getWindow().getDecorView().findViewWithTag("key2").performClick();
        ArrayList<Joke> list = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            list.add(new Joke(i, "joke " + i, "key2", null, 1));
        }
        Intent intent = shadowOf(home).getNextStartedActivity().putExtra("arrayList", list).putExtra("position", 2);
        Activity a = loaded(Robolectric.buildActivity(DijMsgActivity.class, intent).setup().get());
        assertEquals("3 of 3", text(a, R.id.textViewCounter));
        assertEquals("joke 2", text(a, R.id.textViewMessage));
        assertEquals(2, saved(a, "key2"));
    }
}
