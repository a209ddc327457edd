/*
 * Drives the image jokes screen, reached through the home screen's "key1" button. The tests check
 * its "N of M" counter, the centre image, the favourites store, and the files and chooser intents
 * its share menu produces. The helpers chain together: click presses views in order with a pause
 * after each, and share opens the share menu and waits for a chooser. head reads the first four
 * bytes of the offered file, which tells a GIF from a PNG. Where a result can be observed, the
 * tests wait on that condition through ContentServers.waitFor rather than a fixed time.
 */
package com.soldaria.adult.hindi.jokes;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaria.adult.hindi.jokes.dijact.DijImgActivity;
import com.soldaria.adult.hindi.jokes.dijact.DijScrollActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The image jokes screen, reached from the home screen's gallery button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ImageJokesTest {

    /** Taps the gallery button on the home screen and opens the screen it starts. */
    private static Activity open() throws Exception {
        Activity home = Robolectric.buildActivity(DijScrollActivity.class).setup().get();
        // The key1 click saves the gallery feed into the preferences before the screen that reads
        // them is built.
        home.getWindow().getDecorView().findViewWithTag("key1").performClick();
        ContentServers.start();
        Activity a = Robolectric.buildActivity(DijImgActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // A non-empty counter is the sign that the first page has been shown.
        ContentServers.waitFor(() -> !counter(a).isEmpty());
        return a;
    }

    /** Clicks each view in turn, letting the screen settle after each. */
    static void click(Activity a, int... ids) throws Exception {
        for (int id : ids) {
            a.findViewById(id).performClick();
            // The 300 pause after each click lets the screen update before the next view is
            // pressed.
            ContentServers.settle(300);
        }
    }

    private static String counter(Activity a) {
        return ((TextView) a.findViewById(R.id.textViewCounter)).getText().toString();
    }

    /** Taps a share button and returns the intent offered in the chooser (waiting up to 10 s). */
    private static Intent share(Activity a, int button) throws Exception {
        // fabShare opens the share menu. The second id then picks an entry from that menu.
        click(a, R.id.fabShare, button);
        // peek is used while waiting so the intent is not consumed. The get below then takes it.
        ContentServers.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static byte[] head(Intent shared) throws Exception {
        byte[] bytes = Files.readAllBytes(Paths.get(((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()));
        // Only the first four bytes, the file signature, are kept. The read fails if the file is
        // shorter than that.
        return new byte[]{bytes[0], bytes[1], bytes[2], bytes[3]};
    }

    @Test
    public void showsTheFirstImageOfTheFeed() throws Exception {
        Activity a = open();
        assertEquals("1 of 8", counter(a));
        ContentServers.waitFor(() -> ((ImageView) a.findViewById(R.id.imageViewCenter)).getDrawable() != null);
        assertNotNull(((ImageView) a.findViewById(R.id.imageViewCenter)).getDrawable());
    }

    @Test
    public void theSecondToLastItemFetchesTheNextPageNextWrapsPreviousStops() throws Exception {
        Activity a = open();
        // Going back from the first item leaves it in place, so previous stops at the first item.
        click(a, R.id.fabLeft);
        assertEquals("1 of 8", counter(a));
        click(a, R.id.fabRight, R.id.fabRight, R.id.fabRight, R.id.fabRight, R.id.fabRight);
        assertEquals("6 of 8", counter(a));
        // Moving onto item 7, the second to last of 8, fetches the next page, which raises the
        // total from 8 to 11.
        click(a, R.id.fabRight);
        ContentServers.waitFor(() -> counter(a).equals("7 of 11"));
        assertEquals("7 of 11", counter(a));
        // Five more steps from item 7 go through 8, 9, 10 and 11, and the fifth wraps round to 1.
        click(a, R.id.fabRight, R.id.fabRight, R.id.fabRight, R.id.fabRight, R.id.fabRight);
        assertEquals("1 of 11", counter(a));
    }

    @Test
    public void favouriteSavesTheImageOnce() throws Exception {
        Activity a = open();
        click(a, R.id.fabShare, R.id.fab_1);
        // No toast after the first save shows that nothing was stored before it.
        assertNull(ShadowToast.getTextOfLatestToast());
        click(a, R.id.fabShare, R.id.fab_1);
        assertEquals("Already Favourite", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new BookmarkDbHelper(a).countByThumbnail("http://localhost:8765/images/g01.png"));
    }

    @Test
    public void sharesWriteGifBytesForAGifElsePngAndWhatsappLimitsTheChooser() throws Exception {
        Activity a = open();
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Two steps right land on item 3, which the GIF check below expects to be a GIF.
        click(a, R.id.fabRight, R.id.fabRight);
        Intent whatsapp = share(a, R.id.fab_2);
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals("GIF8", new String(head(whatsapp), "ISO-8859-1"));
        // One step left lands on item 2, which is shared as a PNG.
        click(a, R.id.fabLeft);
        Intent other = share(a, R.id.fab_3);
        assertNull(other.getPackage());
        // ISO-8859-1 maps byte 0x89 to U+0089, so the first PNG byte can be compared as a
        // character.
        assertEquals("\u0089PNG", new String(head(other), "ISO-8859-1"));
    }

    @Test
    public void aShareAfterWhatsappAskedForStorageIsNotLimitedToWhatsapp() throws Exception {
        Activity a = open();
        click(a, R.id.fabShare, R.id.fab_2);
        // The test waits until the permission request has been made, and checks that the started
        // intent is not a chooser.
        ContentServers.waitFor(() -> shadowOf(a).getLastRequestedPermission() != null);
        assertNotEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // After storage is granted, a plain share must offer every app.
        assertNull(share(a, R.id.fab_3).getPackage());
    }

    @Test
    public void aShareAfterAWhatsappShareWhoseImageFailedIsNotLimitedToWhatsapp() throws Exception {
        Activity a = open();
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The screen's private items field is read by reflection, so renaming that field breaks
        // this test.
        Field items = DijImgActivity.class.getDeclaredField("items");
        items.setAccessible(true);
        // Item 0 is the one shown after open.
        Joke shown = ((List<Joke>) items.get(a)).get(0);
        String image = shown.getThumbnail();
        // The shown item's image is pointed at a URL whose download fails. It is put back before
        // the second share.
        shown.setThumbnail("http://localhost:8765/images/none.png");
        click(a, R.id.fabShare, R.id.fab_2);
        ContentServers.settle(1500);
        assertNull(shadowOf(a).getNextStartedActivity());
        shown.setThumbnail(image);
        assertNull(share(a, R.id.fab_3).getPackage());
    }

    @Test
    public void aFeedWithNoItemsShowsTheErrorText() throws Exception {
        Activity home = Robolectric.buildActivity(DijScrollActivity.class).setup().get();
        home.getWindow().getDecorView().findViewWithTag("key1").performClick();
        // The preference is written after the click, because the key1 click itself saves the
        // gallery feed under "messages" and would overwrite an earlier value.
        PreferenceManager.getDefaultSharedPreferences(home).edit().putString("messages", "feeds/none?start-index=").commit();
        ContentServers.start();
        Activity a = Robolectric.buildActivity(DijImgActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The wait ends once the error text becomes visible.
        ContentServers.waitFor(() -> a.findViewById(R.id.textViewError).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.textViewError).getVisibility());
    }
}
