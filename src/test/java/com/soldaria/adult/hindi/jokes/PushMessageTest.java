/*
 * Hands MyFirebaseMessagingService a RemoteMessage with a notification and a data map. The tests
 * then follow the posted notification's content intent into DijSplashActivity and check the dialog
 * it shows and what its buttons share. push returns every notification the NotificationManager
 * holds, so open takes the first one. The test that expects none cancels the earlier ones first.
 * shareImage creates the public Downloads directory before its click, then reads the offered file
 * back so the leading bytes show GIF or PNG.
 */
package com.soldaria.adult.hindi.jokes;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push messages: the notification MyFirebaseMessagingService posts, the start screen's share
 * dialog it opens, and the token refresh.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PushMessageTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * open sets this field, and shareImage and the chooser checks read it, so both must come after
     * open.
     */
    private DijSplashActivity activity;

    @Before
    public void serve() throws Exception {
        ContentServers.start();
    }

    /** Hands a message with a notification and the given data to the service; returns what it posted. */
    private List<Notification> push(Map<String, String> data) {
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(
                new RemoteMessage("sender", data, new RemoteMessage.Notification("Title", "Body")));
        // This returns every notification still posted, not only the one this call added.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Pushes message and url (if any), opens the notification and returns the dialog the start screen shows. */
    private AlertDialog open(String message, String url) throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("message", message);
        if (url != null) {
            data.put("url", url);
        }
        // The saved intent of the first notification's content intent is the intent the splash
        // screen is built from.
        Intent intent = shadowOf(push(data).get(0).contentIntent).getSavedIntent();
        assertEquals(DijSplashActivity.class.getName(), intent.getComponent().getClassName());
        activity = Robolectric.buildActivity(DijSplashActivity.class, intent).setup().get();
        // A wait of 2000 is given for the dialog, and for its preview when a URL was sent.
        ContentServers.settle(2000);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps Share Image and returns the bytes of the file the chooser offers. */
    private byte[] shareImage(AlertDialog dialog) throws Exception {
        // The Downloads directory is created up front. mkdirs simply returns false if it already
        // exists.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // A wait of 3000 is given for the image download and the file write.
        ContentServers.settle(3000);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        File file = new File(stream.getPath());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), file.getParentFile());
        return Files.readAllBytes(file.toPath());
    }

    @Test
    public void notificationOpensShareDialogThatSharesMessageAndGif() throws Exception {
        AlertDialog dialog = open("A joke", "http://localhost:8765/images/g11.gif");
        assertEquals("A joke", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertTrue(((ImageView) dialog.findViewById(R.id.imageViewCenter)).getDrawable() != null);
        assertEquals("No Thanks", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        assertEquals("Share Message", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The main looper is idled so the work posted by the click runs before the chooser is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("A joke", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        assertEquals("Share Image", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        // The first four bytes of the written file must be the GIF signature.
        assertEquals("GIF8", new String(shareImage(dialog), 0, 4, "US-ASCII"));
    }

    @Test
    public void anImageThatIsNoGifIsSharedAsPng() throws Exception {
        byte[] bytes = shareImage(open("A joke", "http://localhost:8765/images/g01.png"));
        // Byte 0 is skipped; bytes 1 to 3 of a PNG signature read "PNG".
        assertEquals("PNG", new String(bytes, 1, 3, "US-ASCII"));
    }

    @Test
    public void withoutUrlNoShareImageNorPreviewAndWithoutDataNothingIsPosted() throws Exception {
        AlertDialog dialog = open("A joke", null);
        // With no URL the Share Image button is GONE and the dialog has no preview image.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        assertNull(((ImageView) dialog.findViewById(R.id.imageViewCenter)).getDrawable());

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        assertTrue(push(new HashMap<String, String>()).isEmpty());
    }

    @Test
    public void tokenRefreshLogsTheToken() {
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MyFirebaseIIDService");
        // Only the last log line under the service's tag is compared, so earlier lines under that
        // tag do not matter.
        assertEquals("Refreshed token: " + FirebaseInstanceId.getInstance().getToken(), logs.get(logs.size() - 1).msg);
    }
}
