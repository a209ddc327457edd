/*
 * Drives the frame gallery through Robolectric. Each test reaches it the way a user would: it
 * clicks the home screen's "key5" button and builds the gallery from the intent that click
 * started. The tests then check the list's cards, the intents the gallery starts and the bookmarks
 * it stores. createGallery stops at create() so one test can take over page loading before the
 * gallery is shown, while openGallery runs the rest of the lifecycle. The card and tap helpers
 * find views by adapter position, and sharedIntent unwraps the chooser the share buttons start.
 */
package com.soldaria.adult.hindi.jokes;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaria.adult.hindi.jokes.dijact.DijScrollActivity;
import com.soldaria.adult.hindi.jokes.dijframe.DijFrameActivity;
import com.soldaria.adult.hindi.jokes.dijframe.DijGalleryActivity;
import com.soldaria.adult.hindi.jokes.dijframe.GalleryAdapter;
import com.soldaria.adult.hindi.jokes.dijother.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The frame gallery, reached by the home screen's frame-gallery button, with the content stand-in running. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GalleryTest {

    /** The gallery that the home screen's frame-gallery button opens, created only. */
    private static ActivityController<DijGalleryActivity> createGallery() throws Exception {
        ContentServers.start();
        DijScrollActivity home = Robolectric.buildActivity(DijScrollActivity.class).setup().get();
        // The search covers the whole decor view. As HomeScreenTest checks, this click saves
        // "key5" and the frames feed into the preferences before the gallery reads them.
        home.getWindow().getDecorView().findViewWithTag("key5").performClick();
        // Robolectric does not launch the started activity. The intent is taken from the shadow so
        // the gallery is built with the same extras the click put on it.
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Only create() runs here. openGallery continues the lifecycle, while
        // aPageJoinsTheCardsOnTheMainThreadOnly hands this still-created controller to
        // ContentServers instead.
        return Robolectric.buildActivity(DijGalleryActivity.class, intent).create();
    }

    /** The home screen's frame-gallery button, then the gallery it opens, loaded. */
    static DijGalleryActivity openGallery() throws Exception {
        // Each remaining step is called by hand because the controller has already run create(),
        // and setup() would run it again.
        DijGalleryActivity gallery = createGallery().start().postCreate(null).resume().visible().topActivityResumed(true).get();
        // 1500 is the wait given for the first page to arrive. firstPageShowsCardsNumberedFromOne
        // expects 8 cards once it has passed.
        ContentServers.settle(1500);
        return gallery;
    }

    private DijGalleryActivity gallery;
    private RecyclerView list;

    /**
     * Every test except aPageJoinsTheCardsOnTheMainThreadOnly calls this first, because card and
     * sharedIntent read the two fields it sets.
     */
    private void open() throws Exception {
        gallery = openGallery();
        list = gallery.findViewById(R.id.listRecyclerView);
    }

    /** A finger's tap (down, up) at the middle of child, sent to the parent as Android would. */
    static void tap(ViewGroup parent, View child) {
        int[] p = new int[2], c = new int[2];
        parent.getLocationInWindow(p);
        child.getLocationInWindow(c);
        // dispatchTouchEvent takes coordinates in the parent's own space, so the child's centre is
        // shifted by the parent's window offset. For example, a parent at (0,100) and a 48x48
        // child at (300,120) give x = 300 + 24 = 324 and y = 120 - 100 + 24 = 44.
        float x = c[0] - p[0] + child.getWidth() / 2f, y = c[1] - p[1] + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event is stamped 50 ms after the down, well under the long-press timeout, so the
        // event reads as a tap.
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private View card(int position, int id) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so a
        // test must scroll there first; scrollingNearTheEndAppendsTheNextPage scrolls to 9 before
        // it reads card 8.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static void grantStorage() {
        // A test must grant this before it clicks a share button.
        // whatsAppRefusedPermissionLeavesALaterShareOpenToAllApps grants it only afterwards, so
        // that the click goes down the permission-request path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private Intent sharedIntent() {
        // This call consumes the intent, so a second call to sharedIntent returns the next one
        // started.
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void firstPageShowsCardsNumberedFromOne() throws Exception {
        open();
        assertEquals(8, list.getAdapter().getItemCount());
        // The counter starts at one: the card at position 0 shows "1".
        assertEquals("1", ((TextView) card(0, R.id.textViewCounter)).getText().toString());
        assertNotNull(((ImageView) card(0, R.id.imageViewCard)).getDrawable());
    }

    @Test
    public void scrollingNearTheEndAppendsTheNextPage() throws Exception {
        open();
        // Scrolling to the last card of the first page asks for the next page, which takes the
        // count from 8 to 10.
        list.scrollToPosition(7);
        ContentServers.settle(1500);
        assertEquals(10, list.getAdapter().getItemCount());
        // Position 9 is laid out here so that card 8 is bound. Its counter reads "9", which shows
        // that numbering runs on across pages.
        list.scrollToPosition(9);
        ContentServers.settle(300);
        assertEquals("9", ((TextView) card(8, R.id.textViewCounter)).getText().toString());
    }

    @Test
    public void aPageJoinsTheCardsOnTheMainThreadOnly() throws Exception {
        ActivityController<DijGalleryActivity> controller = createGallery();
        // The controller has only been through create() at this point. The expected 8 is the size
        // of the first page, the same as in firstPageShowsCardsNumberedFromOne.
        assertEquals(8, ContentServers.countJoinedOnTheMainThread(controller, controller.get().findViewById(R.id.listRecyclerView)));
    }

    @Test
    public void aPageThatFailedToLoadIsAskedForAgainOnTheNextScrollToTheEnd() throws Exception {
        open();
        AppHelper helper = new AppHelper();
        // The current source is kept so it can be put back after the failure has been shown.
        String source = helper.getPreference(gallery, "messages");
        // The feed path is switched to one the next-page request cannot load.
        helper.savePreference(gallery, "messages", "feeds/none?start-index=");
        list.scrollToPosition(7);
        ContentServers.settle(1500);
        // The failed page adds nothing, so the list keeps its first 8 cards.
        assertEquals(8, list.getAdapter().getItemCount());
        helper.savePreference(gallery, "messages", source);
        // The list is scrolled away before returning to 7, so that reaching the end again counts
        // as a new scroll to the end.
        list.scrollToPosition(0);
        ContentServers.settle(300);
        list.scrollToPosition(7);
        ContentServers.settle(1500);
        assertEquals(10, list.getAdapter().getItemCount());
    }

    @Test
    public void heartSavesTheImageOnceAndTakesTheAccentColour() throws Exception {
        open();
        ImageView heart = (ImageView) card(0, R.id.imageViewHeart);
        // The tap goes through the list, as a finger would, so the card's own touch handling sees
        // it too. If both the tap and the click below reach the heart, the second save finds the
        // first, which gives one row and the "Already Favourite" toast.
        tap(list, heart);
        heart.performClick();
        // Idling the main looper for a second lets the work the clicks posted run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The heart takes its own tap: the card's tap does not open the editor too.
        assertNull(shadowOf(gallery).getNextStartedActivity());
        BookmarkDbHelper bookmarks = new BookmarkDbHelper(gallery);
        assertEquals(1, bookmarks.countByThumbnail("http://localhost:8765/images/f01.png"));
        assertEquals("Already Favourite", ShadowToast.getTextOfLatestToast());
        int accent = ContextCompat.getColor(gallery, R.color.colorAccent);
        // PorterDuffColorFilter equality compares both colour and mode, so a filter in the accent
        // colour with any other mode fails.
        assertEquals(new PorterDuffColorFilter(accent, PorterDuff.Mode.SRC_ATOP), heart.getColorFilter());
    }

    @Test
    public void whatsAppAndShareWriteTheImageToDownloadsAndOfferIt() throws Exception {
        grantStorage();
        open();
        // The WhatsApp button narrows the share to the com.whatsapp package. Card 1's send button,
        // clicked next, leaves the package null so every app is offered.
        card(0, R.id.imageViewWhatsApp).performClick();
        ContentServers.settle(1500);
        assertEquals("com.whatsapp", sharedIntent().getPackage());
        card(1, R.id.imageViewSend).performClick();
        ContentServers.settle(1500);
        Intent share = sharedIntent();
        assertNull(share.getPackage());
        File file = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The offered file must sit directly in the public Downloads directory and must not be
        // empty.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), file.getParentFile());
        assertTrue(file.length() > 0);
    }

    @Test
    public void tapOnACardOpensTheFrameEditorWithTheListAndPosition() throws Exception {
        open();
        // The whole item view of position 1 is tapped, not one of its buttons.
        tap(list, list.findViewHolderForAdapterPosition(1).itemView);
        Intent editor = shadowOf(gallery).getNextStartedActivity();
        assertEquals(DijFrameActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(1, editor.getIntExtra("position", -1));
        ArrayList<Joke> items = editor.getParcelableArrayListExtra("arrayList");
        // The full first page goes to the editor together with the tapped position. Item 1's image
        // being f02 shows the list keeps the gallery's order.
        assertEquals(8, items.size());
        assertEquals("http://localhost:8765/images/f02.png", items.get(1).getImageUrl());
    }

    @Test
    public void scrollButtonsMoveToTheEndAndBackToTheTop() throws Exception {
        open();
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        ViewGroup frame = (ViewGroup) list.getParent();
        // The up and down buttons are taken as the second and third children of the list's parent,
        // so this depends on the order of views in the layout.
        View up = frame.getChildAt(1), down = frame.getChildAt(2);
        // The first click arms a button; a finger held on it then scrolls until it lifts.
        down.performClick();
        long now = SystemClock.uptimeMillis();
        // The finger goes down on the armed button and stays there for 1500 before it lifts.
        down.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ContentServers.settle(1500);
        down.dispatchTouchEvent(MotionEvent.obtain(now, now + 1500, MotionEvent.ACTION_UP, 5, 5, 0));
        int reached = layout.findFirstVisibleItemPosition();
        // Anything past position 2 shows that the held button scrolled.
        assertTrue(reached > 2);
        ContentServers.settle(300);
        // The position is unchanged 300 later, which shows scrolling stopped when the finger
        // lifted.
        assertEquals(reached, layout.findFirstVisibleItemPosition());
        up.performClick();
        // The up button is armed by its click and then tapped through the frame, and it has to
        // bring the list back to position 0.
        tap(frame, up);
        ContentServers.settle(300);
        assertEquals(0, layout.findFirstVisibleItemPosition());
    }

    @Test
    public void failedDownloadClosesTheDialogAndOffersNothing() throws Exception {
        grantStorage();
        open();
        ((GalleryAdapter) list.getAdapter()).share(new Joke(0, null, "key5", "http://localhost:8765/images/none.png", 2));
        // The dialog is already showing right after the call, before any wait.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ContentServers.settle(1500);
        // After the failed download the dialog is closed and no share intent was started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(gallery).getNextStartedActivity());
    }

    @Test
    public void whatsAppWhoseDownloadFailedLeavesALaterShareOpenToAllApps() throws Exception {
        grantStorage();
        open();
        ((GalleryAdapter) list.getAdapter()).shareToWhatsApp(new Joke(0, null, "key5", "http://localhost:8765/images/none.png", 2));
        ContentServers.settle(1500);
        // The WhatsApp share whose image failed started nothing.
        assertNull(shadowOf(gallery).getNextStartedActivity());
        card(0, R.id.imageViewSend).performClick();
        ContentServers.settle(1500);
        // The later share from card 0 has no package, so the WhatsApp restriction from the failed
        // attempt did not carry over.
        assertNull(sharedIntent().getPackage());
    }

    @Test
    public void whatsAppRefusedPermissionLeavesALaterShareOpenToAllApps() throws Exception {
        open();
        card(0, R.id.imageViewWhatsApp).performClick();
        ContentServers.settle(1500);
        // Without the grant, the WhatsApp click starts the platform's permission request instead
        // of a chooser.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(gallery).getNextStartedActivity().getAction());
        grantStorage();
        card(0, R.id.imageViewSend).performClick();
        ContentServers.settle(1500);
        assertNull(sharedIntent().getPackage());
    }
}
