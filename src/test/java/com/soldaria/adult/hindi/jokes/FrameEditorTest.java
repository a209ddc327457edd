/*
 * Drives the frame editor under Robolectric with native graphics. editorIntent taps the gallery's
 * first card and takes the intent it starts; open builds DijFrameActivity from it and waits for
 * the picture; navigate clicks a bottom-navigation item. Results are read from pixels drawn out of
 * views, from the layers stacked on the canvas FrameLayout, from the intents and permission
 * requests the shadows record, and from the dialogs shown. Two tests use reflection to give the
 * frame-card fragment an AppHelper that blocks on a latch, which controls when its next page can
 * arrive. editor and canvas are set only by open, so each test calls open first.
 */
package com.soldaria.adult.hindi.jokes;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaria.adult.hindi.jokes.dijframe.CardSelectionFragment;
import com.soldaria.adult.hindi.jokes.dijframe.DijFrameActivity;
import com.soldaria.adult.hindi.jokes.dijframe.DijGalleryActivity;
import com.soldaria.adult.hindi.jokes.dijframe.TextLayout;
import com.soldaria.adult.hindi.jokes.dijframe.ZoomImageView;
import com.soldaria.adult.hindi.jokes.dijother.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The frame editor, reached by tapping the gallery's first card, with the content stand-in running. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FrameEditorTest {

    /**
     * Files the content server serves; the tests read the same files from disk to compare pixels.
     */
    private static final String IMAGES = "stubs/content-server/content/images/";
    private final Application app = RuntimeEnvironment.getApplication();
    private DijFrameActivity editor;
    private FrameLayout canvas;

    private static Intent editorIntent() throws Exception {
        DijGalleryActivity gallery = GalleryTest.openGallery();
        RecyclerView list = gallery.findViewById(R.id.listRecyclerView);
        GalleryTest.tap(list, list.findViewHolderForAdapterPosition(0).itemView);
        // The gallery starts the editor on the tap, and the recorded intent is reused to build the
        // editor on its own.
        return shadowOf(gallery).getNextStartedActivity();
    }

    private void open(Intent intent) throws Exception {
        editor = Robolectric.buildActivity(DijFrameActivity.class, intent).setup().get();
        canvas = editor.findViewById(R.id.canvasView);
        // The settle gives the chosen picture time to load before any pixel is compared.
        ContentServers.settle(1500);
    }

    private void navigate(int item) throws Exception {
        editor.findViewById(item).performClick();
        // 300 ms of looper turns lets the fragment transaction and layout behind the item finish.
        ContentServers.settle(300);
    }

    private View lastLayer() {
        // New layers are added on top, so the newest is the canvas's last child.
        return canvas.getChildAt(canvas.getChildCount() - 1);
    }

    private RecyclerView listIn(int container) {
        // Each card or sticker container holds its fragment's RecyclerView as its first child.
        return (RecyclerView) ((ViewGroup) editor.findViewById(container)).getChildAt(0);
    }

    private static View custom(Dialog dialog, int id) {
        return ((ViewGroup) dialog.findViewById(id)).getChildAt(0);
    }

    private static Bitmap draw(View view) {
        // The view must already be laid out; a width or height of 0 would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Read as bytes: BitmapFactory.decodeFile needs --add-opens java.base/java.io in the test JVM. */
    private static Bitmap image(String path) throws Exception {
        byte[] bytes = Files.readAllBytes(Paths.get(path));
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** Whether the centre picture shows the frame image file (compared at the frame's top edge). */
    private void assertCentreShows(String file) throws Exception {
        ImageView centre = editor.findViewById(R.id.imageViewCenter);
        // The frame is taken to be square across the view's width and centred vertically, so its
        // top edge sits at (height − width) / 2; for example, a 720 × 1000 view gives 140, and the
        // pixel 4 rows lower in the middle column is compared.
        int edge = draw(centre).getPixel(centre.getWidth() / 2, (centre.getHeight() - centre.getWidth()) / 2 + 4);
        assertEquals(image(IMAGES + file).getPixel(60, 2), edge);
    }

    @Test
    public void showsTheChosenPicture() throws Exception {
        open(editorIntent());
        assertCentreShows("f01.png");
    }

    @Test
    public void framesListTheGalleryPicturesLoadMoreOnScrollAndPickingOneShowsIt() throws Exception {
        open(editorIntent());
        navigate(R.id.navigation_frame);
        RecyclerView cards = listIn(R.id.frameCardContainer);
        // The first page holds 8 cards; scrolling to position 7, the last one, fetches the next
        // page and brings the count to 10.
        assertEquals(8, cards.getAdapter().getItemCount());
        cards.scrollToPosition(7);
        ContentServers.settle(1500);
        assertEquals(10, cards.getAdapter().getItemCount());
        cards.scrollToPosition(9);
        ContentServers.settle(300);
        cards.findViewHolderForAdapterPosition(9).itemView.performClick();
        ContentServers.settle(1500);
        // Picking a card closes the card list and puts that card's picture in the centre.
        assertEquals(View.GONE, editor.findViewById(R.id.frameCardContainer).getVisibility());
        assertCentreShows("f10.png");
    }

    /** Shows the frame cards and scrolls them to the end; their next page waits for the latch. */
    private RecyclerView scrollFramesWithPageHeld(final CountDownLatch held) throws Exception {
        navigate(R.id.navigation_frame);
        // The private settingsHelper of the card fragment is swapped for one whose getFeedUrl
        // waits on the latch, so the next page's fetch stalls until the test releases it.
        Field helper = CardSelectionFragment.class.getDeclaredField("settingsHelper");
        helper.setAccessible(true);
        helper.set(editor.getSupportFragmentManager().findFragmentById(R.id.frameCardContainer), new AppHelper() {
            @Override
            public String getFeedUrl(Context context) {
                try {
                    held.await();
                } catch (InterruptedException e) {
                    // getFeedUrl cannot throw a checked exception, so an interrupt is rethrown
                    // unchecked.
                    throw new IllegalStateException(e);
                }
                return super.getFeedUrl(context);
            }
        });
        RecyclerView cards = listIn(R.id.frameCardContainer);
        cards.scrollToPosition(7);
        // getFeedUrl must be reached off the main thread, or this settle would block on the latch
        // and never return.
        ContentServers.settle(300);
        return cards;
    }

    @Test
    public void aFramesPageJoinsTheCardsOnTheMainThreadOnly() throws Exception {
        open(editorIntent());
        CountDownLatch held = new CountDownLatch(1);
        RecyclerView cards = scrollFramesWithPageHeld(held);
        // After the release, the thread sleeps without turning the looper, so the page is fetched
        // but anything it posts to the main thread cannot run yet.
        held.countDown();
        // The loader finishes while the main looper stands still.
        Thread.sleep(1500);
        // Still 8 while the looper stands still, so the new cards are not joined from the loader
        // thread.
        assertEquals(8, cards.getAdapter().getItemCount());
        ContentServers.settle(300);
        assertEquals(10, cards.getAdapter().getItemCount());
    }

    @Test
    public void closingTheFramesWhileAPageLoadsLeavesTheAppRunning() throws Exception {
        open(editorIntent());
        CountDownLatch held = new CountDownLatch(1);
        scrollFramesWithPageHeld(held);
        // A second click on the frames item closes the card list while its page is still held.
        navigate(R.id.navigation_frame);
        final List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // The old handler is saved and restored in finally, so later tests keep their normal crash
        // handling.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Any exception on any thread, including the loader finishing after the cards were closed,
        // is collected instead of being lost.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            held.countDown();
            Thread.sleep(1500);
            ContentServers.settle(300);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    @Test
    public void stickersListTheStickerFeedAndPickingOneAddsALayer() throws Exception {
        open(editorIntent());
        navigate(R.id.navigation_sticker);
        RecyclerView stickers = listIn(R.id.frameStickerContainer);
        // The sticker feed lists three stickers; picking the third adds a ZoomImageView whose
        // bitmap must match s3.png pixel for pixel.
        assertEquals(3, stickers.getAdapter().getItemCount());
        stickers.findViewHolderForAdapterPosition(2).itemView.performClick();
        Bitmap sticker = ((ZoomImageView) lastLayer()).getImageBitmap();
        assertTrue(sticker.sameAs(image(IMAGES + "s3.png")));
    }

    @Test
    public void cameraRollAndCameraAddAPhotoLayerFromTheirResult() throws Exception {
        // Granting on the application shadow lets the permission checks pass without a request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open(editorIntent());
        // The content resolver's query answers with a cursor whose column 0 holds a file path, so
        // the picked content address resolves to g01.png on disk.
        shadowOf(app.getContentResolver()).setCursor(new BaseCursor() {
            public boolean moveToFirst() { return true; }
            public int getColumnIndexOrThrow(String column) { return 0; }
            public String getString(int column) { return IMAGES + "g01.png"; }
            public void close() { }
        });
        navigate(R.id.navigation_camera_roll);
        Intent pick = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick result comes back with RESULT_OK and a content address, which the editor turns
        // into a new photo layer.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/photo/1")));
        assertEquals(96, ((ZoomImageView) lastLayer()).getImageBitmap().getWidth());
        navigate(R.id.navigation_camera);
        Intent capture = shadowOf(editor).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Bitmap photo = Bitmap.createBitmap(12, 12, Bitmap.Config.ARGB_8888);
        // The camera result carries its bitmap in the "data" extra, and that same bitmap object
        // becomes the new layer.
        shadowOf(editor).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertEquals(photo, ((ZoomImageView) lastLayer()).getImageBitmap());
        // Each of the two results added one layer, bringing the canvas to three children.
        assertEquals(3, canvas.getChildCount());
    }

    @Test
    public void textAddsATextLayerWhoseFontAndColourChangeFromItsControls() throws Exception {
        open(editorIntent());
        navigate(R.id.navigation_text_field);
        // The text input is a support DialogFragment tagged "fragment_text_dialog".
        Dialog input = ((DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("fragment_text_dialog")).getDialog();
        ((EditText) input.findViewById(R.id.input_message)).setText("Hello");
        // The positive button adds a TextLayout whose first child shows the entered text.
        input.findViewById(R.id.buttonPositive).performClick();
        TextLayout layer = (TextLayout) lastLayer();
        TextView text = (TextView) layer.getChildAt(0);
        assertEquals("Hello", text.getText().toString());
        int colour = text.getCurrentTextColor();
        // Clicking the layer's colour control must change the text colour.
        layer.getImageViewColor().performClick();
        assertNotEquals(colour, text.getCurrentTextColor());
        layer.getImageViewFont().performClick();
        ContentServers.settle(300);
        // The font dialog lives in the framework fragment manager as a platform DialogFragment,
        // not in the support one.
        Dialog fonts = ((android.app.DialogFragment) editor.getFragmentManager().findFragmentByTag("fragment_font_dialog")).getDialog();
        Typeface typeface = text.getTypeface();
        ((RecyclerView) custom(fonts, android.R.id.custom)).getChildAt(1).performClick();
        // Picking the second font changes the typeface and closes the dialog.
        assertNotEquals(typeface, text.getTypeface());
        assertFalse(fonts.isShowing());
    }

    @Test
    public void aLayerMovesWhenDragged() throws Exception {
        open(editorIntent());
        // onTextEntered adds a text layer directly, skipping the input dialog.
        editor.onTextEntered("Drag");
        View layer = lastLayer();
        float x = layer.getX(), y = layer.getY();
        long now = SystemClock.uptimeMillis();
        // The events use coordinates local to the layer; moving from (10, 10) to (40, 60) is a
        // drag of (30, 50), which must shift the layer's x and y by the same amounts.
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 40, 60, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 40, 60, 0));
        assertEquals(x + 30, layer.getX(), 0.01);
        assertEquals(y + 50, layer.getY(), 0.01);
    }

    @Test
    public void shareSavesTheCanvasWithoutControlsAsAPngAndYesSharesIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open(editorIntent());
        editor.onTextEntered("Saved");
        ContentServers.settle(100);
        TextLayout layer = (TextLayout) lastLayer();
        View control = layer.getImageViewColor();
        // The centre of the colour control in canvas coordinates; on screen that spot is not
        // white.
        int x = (int) layer.getX() + control.getWidth() / 2, y = (int) layer.getY() + control.getHeight() / 2;
        assertNotEquals(Color.WHITE, draw(canvas).getPixel(x, y));
        // Storage is already granted, so share saves at once and then shows the confirmation
        // dialog.
        editor.onClickShare(null);
        ContentServers.settle(1500);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        ImageView preview = (ImageView) custom(confirm, R.id.custom);
        // The preview's drawable is as wide as the canvas, so the canvas is saved at full size.
        assertEquals(canvas.getWidth(), preview.getDrawable().getIntrinsicWidth());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ContentServers.settle(100);
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        // The chooser wraps a send intent whose EXTRA_STREAM points at the saved file.
        Uri saved = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        File file = new File(saved.getPath());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), file.getParentFile());
        assertTrue(file.getName().endsWith(".png"));
        // The same spot is white in the saved file, so the layer controls are left out of the
        // image.
        assertEquals(Color.WHITE, image(file.getPath()).getPixel(x, y));
    }

    /** Granting request 123 resumes what waited for it: the save, the camera roll, the camera. */
    @Test
    public void grantedPermissionResumesTheActionThatAskedForIt() throws Exception {
        open(editorIntent());
        String[] both = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        editor.onClickShare(null);
        ContentServers.settle(300);
        // Without a grant, share requests a single permission instead of saving.
        assertEquals(1, shadowOf(editor).getLastRequestedPermission().requestedPermissions.length);
        // Clears any recorded starts, so the assertion below sees only what the grant callback
        // starts.
        shadowOf(editor).clearNextStartedActivities();
        shadowOf(app).grantPermissions(both);
        // Delivering request 123 as granted resumes the save; the save shows its confirmation
        // dialog and starts nothing.
        editor.onRequestPermissionsResult(123, both, granted);
        ContentServers.settle(1500);
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // Denying both makes the camera roll ask for permission instead of opening the picker.
        shadowOf(app).denyPermissions(both);
        navigate(R.id.navigation_camera_roll);
        assertNull(shadowOf(editor).getNextStartedActivity());
        shadowOf(app).grantPermissions(both);
        editor.onRequestPermissionsResult(123, both, granted);
        assertEquals(Intent.ACTION_PICK, shadowOf(editor).getNextStartedActivity().getAction());

        shadowOf(app).denyPermissions(both);
        navigate(R.id.navigation_camera);
        assertNull(shadowOf(editor).getNextStartedActivity());
        shadowOf(app).grantPermissions(both);
        editor.onRequestPermissionsResult(123, both, granted);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(editor).getNextStartedActivity().getAction());
    }

    /** Landscape shows the frame cards beside the canvas and drops the frames item; no sticker source drops stickers. */
    @Test
    @Config(qualifiers = "+land")
    public void landscapeShowsHorizontalCardsAndItemsFollowTheSources() throws Exception {
        // The intent is taken first and the sticker source is emptied afterwards, so only the
        // editor reads the empty value.
        Intent intent = editorIntent();
        new AppHelper().savePreference(app, "sticker", "");
        open(intent);
        BottomNavigationView navigation = editor.findViewById(R.id.navigation);
        assertNull(navigation.getMenu().findItem(R.id.navigation_frame));
        assertNull(navigation.getMenu().findItem(R.id.navigation_sticker));
        // In landscape, the horizontal card container holds the first page of 8 frame cards.
        assertEquals(8, listIn(R.id.frameHorizontalCardContainer).getAdapter().getItemCount());
    }
}
