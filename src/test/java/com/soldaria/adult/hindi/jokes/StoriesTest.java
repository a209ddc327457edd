package com.soldaria.adult.hindi.jokes;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.soldaria.adult.hindi.jokes.dijact.DijScrollActivity;
import com.soldaria.adult.hindi.jokes.dijother.AppHelper;
import com.soldaria.adult.hindi.jokes.dijstory.DijStoryActivity;
import com.soldaria.adult.hindi.jokes.dijstory.DijStoryDetailActivity;
import com.soldaria.adult.hindi.jokes.dijstory.Story;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Stories: the home screen's story button, the story list (plain and album lists) and the story
 * detail, against the content stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StoriesTest {

    private final AppHelper helper = new AppHelper();

    @Before
    public void serve() throws Exception {
        ContentServers.start();
    }

    private static String text(Activity a, View parent, int id) {
        return ((TextView) (parent == null ? a.findViewById(id) : parent.findViewById(id))).getText().toString();
    }

    private static Intent tap(Activity list, int index) {
        RecyclerView rv = list.findViewById(R.id.listRecyclerView);
        GalleryTest.tap(rv, rv.getChildAt(index));
        return shadowOf(list).getNextStartedActivity();
    }

    private static <T extends Activity> T launch(Class<T> screen, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        ContentServers.settle(1500);
        return activity;
    }

    private static Intent detailOf(Story... stories) {
        Intent intent = new Intent().putExtra("arrayList", new ArrayList<Story>(Arrays.asList(stories)));
        return intent.putExtra("position", 0);
    }

    @Test
    public void storyButtonListsStoriesAndTapOpensDetail() throws Exception {
        DijScrollActivity home = Robolectric.buildActivity(DijScrollActivity.class).setup().get();
        home.findViewById(android.R.id.content).findViewWithTag("key3").performClick();
        assertEquals("key3", helper.getPreference(home, "messageTag"));
        assertEquals("stories/desi.json", helper.getPreference(home, "messages"));
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(DijStoryActivity.class.getName(), started.getComponent().getClassName());

        DijStoryActivity list = launch(DijStoryActivity.class, started);
        // Filled on a background thread that dismisses the dialog and notifies the list on the UI thread.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        RecyclerView rv = list.findViewById(R.id.listRecyclerView);
        assertEquals(3, rv.getAdapter().getItemCount());
        View third = rv.getChildAt(2);
        assertEquals("3", text(list, third, R.id.textViewCounter));
        assertEquals("The Lion and the Mouse", text(list, third, R.id.textViewTitle));
        assertTrue(text(list, third, R.id.textViewDesc).startsWith("A mouse woke a sleeping lion"));

        Intent open = tap(list, 1);
        assertEquals(DijStoryDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("position", -1));
        DijStoryDetailActivity detail = launch(DijStoryDetailActivity.class, open);
        assertEquals(list.getString(R.string.app_name), text(detail, null, R.id.textViewStoryTitle));
        assertEquals("The Honest Woodcutter", text(detail, null, R.id.textViewTitle));
        String desc = text(detail, null, R.id.textViewDesc);
        assertTrue(desc, desc.startsWith("A poor woodcutter dropped his iron axe into a river."));
        assertFalse(desc, desc.contains("<"));
    }

    @Test
    public void storiesJoinTheListOnTheMainThreadOnly() throws Exception {
        helper.savePreference(RuntimeEnvironment.getApplication(), "messages", "stories/desi.json");
        ActivityController<DijStoryActivity> controller = Robolectric.buildActivity(DijStoryActivity.class, new Intent()).create();
        assertEquals(3, ContentServers.countJoinedOnTheMainThread(controller, controller.get().findViewById(R.id.listRecyclerView)));
    }

    @Test
    public void albumTapSavesItsListAndDetailLoadsIt() throws Exception {
        helper.savePreference(RuntimeEnvironment.getApplication(), "messages", "stories/albums.json");
        DijStoryActivity list = launch(DijStoryActivity.class, new Intent());
        Intent open = tap(list, 1);
        assertEquals("More Stories", helper.getPreference(list, "title"));
        assertEquals("key3", helper.getPreference(list, "messageTag"));
        assertEquals("stories/more.json", helper.getPreference(list, "messages"));
        assertFalse(open.hasExtra("arrayList"));

        DijStoryDetailActivity detail = launch(DijStoryDetailActivity.class, open);
        assertEquals("More Stories", text(detail, null, R.id.textViewStoryTitle));
        assertEquals("The Thirsty Pigeon", text(detail, null, R.id.textViewTitle));
        assertTrue(text(detail, null, R.id.textViewDesc).startsWith("A thirsty pigeon flew"));
    }

    @Test
    public void nextAndPreviousWrapAndEachStoryStartsAtTop() throws Exception {
        String tall = new String(new char[150]).replace("\0", "line\n");
        DijStoryDetailActivity detail = launch(DijStoryDetailActivity.class, detailOf(new Story(0, "A", tall, "", ""),
                new Story(1, "B", tall, "", ""), new Story(2, "C", "stories/files/clever-crow.txt", "", "")));
        android.support.v4.widget.NestedScrollView scroll = detail.findViewById(R.id.nestedScrollView);

        detail.findViewById(R.id.fabLeft).performClick();
        ContentServers.settle(1000);
        assertEquals("C", text(detail, null, R.id.textViewTitle));
        assertTrue(text(detail, null, R.id.textViewDesc).contains("bottom.\nIts beak"));

        detail.findViewById(R.id.fabRight).performClick();
        ContentServers.settle(500);
        assertEquals("A", text(detail, null, R.id.textViewTitle));
        scroll.scrollTo(0, 800);
        assertEquals(800, scroll.getScrollY());
        detail.findViewById(R.id.fabRight).performClick();
        // Robolectric draws no frames, so the smooth scroll to the top is stepped as frames would.
        for (int i = 0; i < 50; i++) {
            ContentServers.settle(10);
            scroll.computeScroll();
        }
        assertEquals("B", text(detail, null, R.id.textViewTitle));
        assertEquals(0, scroll.getScrollY());
    }

    @Test
    public void missingStoryListShowsDownloadError() throws Exception {
        helper.savePreference(RuntimeEnvironment.getApplication(), "messages", "stories/missing.json");
        DijStoryDetailActivity detail = launch(DijStoryDetailActivity.class, new Intent());
        assertEquals("Error in downloading. Please try again.", text(detail, null, R.id.textViewDesc));
    }

    @Test
    public void missingStoryFileShowsDownloadError() throws Exception {
        DijStoryDetailActivity detail = launch(DijStoryDetailActivity.class,
                detailOf(new Story(0, "Gone", "stories/files/missing.txt", "", "")));
        assertEquals("Gone", text(detail, null, R.id.textViewTitle));
        assertEquals("Error in downloading. Please try again.", text(detail, null, R.id.textViewDesc));
    }
}
