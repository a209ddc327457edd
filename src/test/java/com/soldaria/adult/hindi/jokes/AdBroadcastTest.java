/*
 * Opens each screen the home screen can reach, plus a story detail screen, and sends each one a
 * "dijService" local broadcast while it is in front and again after it pauses. True from
 * sendBroadcast shows that a receiver is registered, no started activity shows that the ad path
 * opens no screen, and false after pause shows that the receiver is gone.
 */
package com.soldaria.adult.hindi.jokes;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.soldaria.adult.hindi.jokes.dijact.DijScrollActivity;
import com.soldaria.adult.hindi.jokes.dijstory.DijStoryDetailActivity;
import com.soldaria.adult.hindi.jokes.dijstory.Story;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AdBroadcastTest {

    @Test
    public void dijServiceWhileAScreenIsInFrontRunsItsInterstitialPathWithoutAnError() throws Exception {
        DijScrollActivity home = HomeScreenTest.home();
        ArrayList<Story> stories = new ArrayList<>();
        stories.add(new Story(0, "Title", "A story.", "A moral.", "key3"));
        Intent story = new Intent(home, DijStoryDetailActivity.class).putExtra("arrayList", stories).putExtra("position", 0);
        // Category tags, drawer item ids and one ready story intent; every entry but the intent
        // goes through HomeScreenTest.tap.
        Object[] ways = {"key1", "key2", "key5", R.id.nav_dev_apps, R.id.nav_bookmark, story};

        for (Object way : ways) {
            // The == check compares references, so it picks out only the story intent.
            Intent screen = way == story ? story : HomeScreenTest.tap(home, way);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(HomeScreenTest.screen(screen), screen).setup();
            ContentServers.settle(1000);
            LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(controller.get());
            // The screen's class name labels a failed assertion.
            assertTrue(screen.getComponent().getShortClassName(), broadcasts.sendBroadcast(new Intent("dijService")));
            ContentServers.settle(200);
            assertNull(shadowOf(controller.get()).getNextStartedActivity());
            controller.pause();
            assertFalse(broadcasts.sendBroadcast(new Intent("dijService")));
            controller.stop().destroy();
        }
    }
}
