/*
 * Checks AppHelper and HttpFetcher directly against the Robolectric application and a plain
 * activity. Settings saved through one method read back through each getter, and a failed fetch or
 * download gives an empty string. showInterstitial either starts the intent at once or waits for
 * the ad's close callback. The permission checks either answer true or request with code 123.
 * LoadedAd replaces a real interstitial so the loaded branch runs and the test can fire onAdClosed
 * itself.
 */
package com.soldaria.adult.hindi.jokes;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.soldaria.adult.hindi.jokes.dijact.DijScrollActivity;
import com.soldaria.adult.hindi.jokes.dijother.AppHelper;
import com.soldaria.adult.hindi.jokes.dijother.HttpFetcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules of AppHelper and HttpFetcher the screens rest on: the settings they read back, the
 * empty reply on a failed request, the interstitial path and the permission answers.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final AppHelper helper = new AppHelper();
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh activity and permission
     * grants do not carry over.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** An interstitial that is loaded; show() only records that it was called. */
    private static class LoadedAd extends InterstitialAd {
        /**
         * Holds the listener showInterstitial installs, so the test can call onAdClosed in place
         * of a real ad closing.
         */
        AdListener listener;
        boolean shown;

        LoadedAd(Context context) {
            super(context);
        }

        @Override
        public boolean isLoaded() {
            // Always reporting loaded sends showInterstitial down the show-and-wait path.
            return true;
        }

        @Override
        public void setAdListener(AdListener adListener) {
            // The listener is kept here and not passed to the real ad, so only the test decides
            // when the ad closes.
            listener = adListener;
        }

        @Override
        public void show() {
            shown = true;
        }
    }

    @Test
    public void screensReadBackTheSettingsTheHomeScreenAndTheStartScreenSaved() {
        // As the home screen saves a tapped category: its source under "messages".
        helper.savePreference(app, "messages", helper.getMessageMap(app).get("key1"));
        // The "key1" entry of getMessageMap is this feed address; once saved under "messages" it
        // is what every list getter below returns.
        String feed = "http://localhost:8765/feeds/gallery?start-index=";
        assertEquals(feed, helper.getFeedUrl(app));
        assertEquals(feed, helper.getMessages(app));
        assertEquals(feed, helper.getStoryListUrl(app));
        assertEquals(feed, helper.getStoryDetailListUrl(app));
        // getFileUrl puts a relative path after the server base, so stories/files/a.txt becomes a
        // full address on port 8765.
        assertEquals("http://localhost:8765/stories/files/a.txt", helper.getFileUrl(app, "stories/files/a.txt"));

        // As the start screen saves an ad id: every reading name gives it back.
        helper.saveConfig(app, "gallery_screen_banner", "id1");
        // A value saved through saveConfig must come back unchanged from each of the four reading
        // methods.
        assertEquals("id1", helper.getPreference(app, "gallery_screen_banner"));
        assertEquals("id1", helper.getStoredValue(app, "gallery_screen_banner"));
        assertEquals("id1", helper.getStoredString(app, "gallery_screen_banner"));
        assertEquals("id1", helper.readSetting(app, "gallery_screen_banner"));
    }

    @Test
    public void aFailedRequestGivesAnEmptyReply() throws Exception {
        // The server must be running so that the missing file gets a real error reply rather than
        // a refused connection.
        ContentServers.start();
        assertEquals("", new HttpFetcher().fetch("http://localhost:8765/no-such-file.json"));
        int port;
        // Binding port 0 gets a free port from the system, and closing the socket at once leaves
        // nothing listening there, so the download below meets a refused connection.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        assertEquals("", new HttpFetcher().download("http://localhost:" + port + "/apps.json"));
    }

    @Test
    public void showInterstitialStartsTheIntentAtOnceOrWhenTheAdClosesAndANullIntentNothing() {
        // getNextStartedActivity removes the intent it returns, so each assertion sees only what
        // was started since the previous one.
        ShadowActivity started = shadowOf(activity);
        Intent home = new Intent(activity, DijScrollActivity.class);
        // A new InterstitialAd is not loaded, so the intent must start immediately.
        helper.showInterstitial(activity, new InterstitialAd(activity), home);
        assertEquals(home, started.getNextStartedActivity());
        helper.showInterstitial(activity, new InterstitialAd(activity), null);
        // A null intent with an unloaded ad starts nothing; the assertion also confirms the
        // earlier intent was already taken.
        assertNull(started.getNextStartedActivity());

        LoadedAd ad = new LoadedAd(activity);
        helper.showInterstitial(activity, ad, home);
        assertTrue(ad.shown);
        // With a loaded ad, show is called and the intent is held back until the ad closes.
        assertNull(started.getNextStartedActivity());
        ad.listener.onAdClosed();
        assertEquals(home, started.getNextStartedActivity());

        ad = new LoadedAd(activity);
        helper.showInterstitial(activity, ad, null);
        // A loaded ad with a null intent still installs a listener, but closing it starts nothing.
        ad.listener.onAdClosed();
        assertNull(started.getNextStartedActivity());
    }

    @Test
    public void permissionsAreAnsweredTrueWhenGrantedElseRequestedWithCode123() {
        // With nothing granted, the check answers false and asks for the permission with request
        // code 123.
        assertFalse(helper.checkStoragePermission(activity));
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(activity).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(helper.hasStoragePermission(activity));
        // Storage alone is not enough for hasPermissions; it asks again with code 123, and CAMERA
        // comes first in that request.
        assertFalse(helper.hasPermissions(activity));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(123, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(helper.hasPermissions(activity));
    }
}
