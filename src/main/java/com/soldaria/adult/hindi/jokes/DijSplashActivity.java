/*
 * Runs the app's opening screen: it starts the ad SDKs, fills a three-column grid with other apps
 * fetched from a server, and opens each app's store page on tap. loadDeveloperApps downloads and
 * parses the list on a worker thread while a progress dialog shows. It then appends the result to
 * albums, the same list the AlbumAdapter reads, on the main thread. When launched with a message
 * extra, the screen shows a dialog that can share the text, or download the linked image in
 * ShareImageTask and pass the bytes to shareGif. Until the ad settings have been saved once, each
 * launch also runs loadAdConfig in the background.
 */
package com.soldaria.adult.hindi.jokes;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawableTransformation;
import com.soldaria.adult.hindi.jokes.dijact.DijScrollActivity;
import com.soldaria.adult.hindi.jokes.dijalbum.AlbumItem;
import com.soldaria.adult.hindi.jokes.dijother.AppHelper;
import com.soldaria.adult.hindi.jokes.dijother.HttpFetcher;
import com.soldaria.adult.hindi.jokes.dijother.ItemClickListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DijSplashActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    AppHelper helper = new AppHelper();
    /**
     * Created in onCreate before loadDeveloperApps shows it; both the loader thread and onDestroy
     * dismiss it.
     */
    ProgressDialog progressDialog;
    HttpFetcher fetcher;

    private AlbumAdapter adapter;
    /**
     * Handed to the adapter as is, so rows appear only after items are added here and
     * notifyDataSetChanged runs; the item click handler indexes this same list by grid position.
     */
    private ArrayList<AlbumItem> albums = new ArrayList<AlbumItem>();

    /**
     * Receives the activity's pause, resume, save and restore callbacks below.
     */
    private StartAppAd adSession = new StartAppAd(this);
    private InterstitialAd interstitialAd;

    /**
     * Loads url into the dialog's centre image with Glide and keeps the progress bar visible until
     * the load succeeds or fails.
     */
    private void loadImageInto(final View view, String url) {

        final ImageView imageView = (ImageView) view.findViewById(R.id.imageViewCenter);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        Glide.with(this)
                .load(url)
                .crossFade(1000)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model,
                            Target<GlideDrawable> target,
                            boolean isFromMemoryCache, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        // Returning false lets Glide still put the image into the view; true would
                        // mean the listener had handled it.
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model,
                            Target<GlideDrawable> target,
                            boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        // Returning false here lets the error drawable set below be shown.
                        return false;
                    }
                })
                .error(android.R.drawable.ic_menu_report_image)
                .thumbnail(0.5f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * Builds a dialog that back and outside taps cannot dismiss, so the user must pick a button.
     * The text share button is always present, while the image share button and the preview appear
     * only when url is non-empty.
     */
    private void showShareDialog(String title, final String message, final String url) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);

        builder.setPositiveButton("Share Message", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT,
                        "https://play.google.com/store/apps/developer?id=Example+Developer");
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share_gif_using)));
            }
        });

        if (!TextUtils.isEmpty(url)) {
            builder.setNeutralButton("Share Image", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Without a network connection this button just closes the dialog and nothing
                    // is downloaded.
                    if (helper.isNetworkAvailable(DijSplashActivity.this)) {
                        try {
                            new ShareImageTask(DijSplashActivity.this).execute(url);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        builder.setNegativeButton("No Thanks", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        final AlertDialog dialog = builder.create();
        final View view = getLayoutInflater().inflate(R.layout.notification_message_dialog, null);

        dialog.setView(view);

        // Loading starts on show, after setView has placed the inflated view in the dialog.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (!TextUtils.isEmpty(url)) {
                    loadImageInto(view, url);
                }
            }
        });

        dialog.show();
    }

    /**
     * Reads the message and url extras that the messaging service puts on its notification intent.
     * When a launch has no extras, getExtras() returns null; the resulting exception is caught and
     * no dialog appears. An empty message also shows nothing.
     */
    private void showIntentMessage() {

        final Bundle bundle = getIntent().getExtras();

        try {
            if (!TextUtils.isEmpty(getIntent().getExtras().getString("message"))) {
                final String message = bundle.getString("message");
                String url = null;
                // url stays null when absent, which showShareDialog treats as having no image.
                if (bundle.containsKey("url")) {
                    url = bundle.getString("url");
                }
                showShareDialog(getString(R.string.app_name), message, url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes imageBytes to a new file in the public Downloads folder named by the current time in
     * milliseconds, such as 12345.gif. It then offers the file through a share chooser limited to
     * one fixed package, with a line of text and a link added. Nothing happens without a network
     * connection, and any write or launch failure is printed and dropped.
     */
    public void shareGif(byte[] imageBytes) {

        if (helper.isNetworkAvailable(DijSplashActivity.this)) {

            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    System.currentTimeMillis() + ".gif");

            try {
                FileOutputStream outputStream = new FileOutputStream(file);
                try {
                    outputStream.write(imageBytes);
                    outputStream.flush();
                } finally {
                    // Closed in finally so a failed write does not leave the file handle open.
                    outputStream.close();
                }

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("*/*");
                share.putExtra(Intent.EXTRA_SUBJECT, "");
                share.setPackage("com.whatsapp");
                share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_gif_using).concat("\n\n").concat(
                        "https://play.google.com/store/apps/developer?id=Example+Developer"));
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                startActivity(Intent.createChooser(share, getString(R.string.share_gif_using)));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads the image at a url on a background thread and then, on the main thread, hands the
     * bytes to shareGif; the Context passed in is used for every Glide call.
     */
    private class ShareImageTask extends AsyncTask<String, Void, byte[]> {

        private final Context context;

        public ShareImageTask(Context appContext) {
            this.context = appContext;
        }

        protected void shareBytes(byte[] result) {

            // null means both download attempts failed, so nothing is shared.
            if (result != null) {
                shareGif(result);
            }
        }

        /**
         * Only params[0] is used. Returns null when both attempts throw.
         */
        protected byte[] downloadImage(String... params) {
            // Exceute asynchronously

            String url = params[0];
            byte[] data = null;

            // Integer.MIN_VALUE for both sizes is Glide's original-size marker, so the image is
            // not scaled. get() blocks until the load ends, which is why this must run off the
            // main thread.
            try {
                // Try the raw GIF bytes first, fall back to a PNG of the first frame
                return Glide.with(this.context)
                        .load(url)
                        .asGif()
                        .toBytes()
                        .transform(new GifDrawableTransformation(new CenterCrop(this.context), Glide.get(this.context).getBitmapPool()))
                        .into(Integer.MIN_VALUE, Integer.MIN_VALUE)
                        .get();
            } catch (Exception e) {
                // Reached when the GIF load throws, for example when the url points to a still
                // image.
                try {
                    final Bitmap bitmap = Glide.with(this.context)
                            .load(url)
                            .asBitmap()
                            .into(Integer.MIN_VALUE, Integer.MIN_VALUE)
                            .get();
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value of 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

                    data = stream.toByteArray();
                } catch (Exception ex) {
                    Log.w("SHARE", "Sharing failed", e);
                    ex.printStackTrace();
                }
            }
            return data;
        }

        @Override
        protected byte[] doInBackground(String... params) {
            // Runs on a worker thread, so the blocking Glide get() calls are allowed here.
            return downloadImage(params);
        }

        @Override
        protected void onPostExecute(byte[] result) {
            // Runs on the main thread after doInBackground returns, so shareGif starts its
            // activity from there.
            shareBytes(result);
        }
    }

    /**
     * Fetches the ad settings in the background. The response holds a settings array, and its
     * first entry holds a nested init object. That object supplies six values, each saved under a
     * key named by the same string resource. The flag that stops onCreate from calling this again
     * is written only after all six saves. A network or parse failure before that point leaves the
     * flag unset, so the next launch tries again.
     */
    public void loadAdConfig() {

        Thread background = new Thread() {

            public void run() {
                try {
                    fetcher = new HttpFetcher();

                    JSONObject jsonObject = new JSONObject(
                            fetcher.fetch(helper.getBaseUrl(getBaseContext())
                                    .concat(getString(R.string.local_service))));

                    JSONArray jsonArray = new JSONArray(
                            jsonObject.getString(getString(R.string.action_settings)));
                    // Only the first element of the array is read; an empty array throws and ends
                    // the attempt.
                    JSONObject jsonObj = jsonArray.getJSONObject(0);

                    jsonObject = new JSONObject(jsonObj.getString(getString(R.string.action_fb_init)));

                    helper.saveConfig(getBaseContext(), getString(R.string.gallery_screen_banner),
                            jsonObject.getString(getString(R.string.gallery_screen_banner)));
                    helper.saveConfig(getBaseContext(), getString(R.string.gallery_screen_interstitial),
                            jsonObject.getString(getString(R.string.gallery_screen_interstitial)));

                    helper.saveConfig(getBaseContext(), getString(R.string.message_screen_banner),
                            jsonObject.getString(getString(R.string.message_screen_banner)));
                    helper.saveConfig(getBaseContext(), getString(R.string.message_screen_interstitial),
                            jsonObject.getString(getString(R.string.message_screen_interstitial)));

                    helper.saveConfig(getBaseContext(), getString(R.string.frame_screen_banner),
                            jsonObject.getString(getString(R.string.frame_screen_banner)));
                    helper.saveConfig(getBaseContext(), getString(R.string.frame_screen_interstitial),
                            jsonObject.getString(getString(R.string.frame_screen_interstitial)));

                    helper.saveFlag(getBaseContext(), getString(R.string.fb_init), true);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        background.start();
    }

    /**
     * Shows the progress dialog and loads the developer app list on a worker thread. A non-empty
     * reply from the base URL gives at most its first six entries, while an empty reply switches
     * to the alternate URL and keeps every entry. Each item gets its array index as id, so ten
     * entries from the base URL become six items with ids 0 to 5.
     */
    public void loadDeveloperApps() {

        Thread background = new Thread() {

            public void run() {
                // Parsed here, joined to albums on the main thread below.
                final ArrayList<AlbumItem> loaded = new ArrayList<AlbumItem>();

                try {
                    fetcher = new HttpFetcher();
                    String data = fetcher.fetch(helper.getBaseUrl(getBaseContext())
                            .concat(getString(R.string.developer_apps)));

                    // Only an empty or null reply switches to the alternate URL; a reply that
                    // fails to parse goes to the catch below instead.
                    if (TextUtils.isEmpty(data)) {

                        JSONObject jsonObject = new JSONObject(
                                fetcher.fetch(helper.getAlternateBaseUrl(getBaseContext())
                                        .concat(getString(R.string.developer_apps))));

                        JSONArray jsonArray = new JSONArray(
                                jsonObject.getString(getString(R.string.action_settings)));

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObj = jsonArray.getJSONObject(i);

                            AlbumItem a = new AlbumItem(i,
                                    jsonObj.getString("name"),
                                    jsonObj.getString("numOfInstall"),
                                    jsonObj.getString("thumbnail"),
                                    jsonObj.getString("rating"),
                                    jsonObj.getString("packageName"));

                            loaded.add(a);
                        }
                    } else {

                        JSONObject jsonObject = new JSONObject(data);
                        JSONArray jsonArray = new JSONArray(
                                jsonObject.getString(getString(R.string.action_settings)));

                        for (int i = 0; i < 6 && i < jsonArray.length(); i++) {
                            JSONObject jsonObj = jsonArray.getJSONObject(i);

                            AlbumItem a = new AlbumItem(i,
                                    jsonObj.getString("name"),
                                    jsonObj.getString("numOfInstall"),
                                    jsonObj.getString("thumbnail"),
                                    jsonObj.getString("rating"),
                                    jsonObj.getString("packageName"));

                            loaded.add(a);
                        }
                    }
                } catch (Exception e) {
                    // Entries parsed before a failure stay in loaded, so a bad entry midway still
                    // leaves the earlier ones to show.
                    e.printStackTrace();
                }

                // Reached after success and failure alike, so the dialog is closed either way.
                progressDialog.dismiss();
                DijSplashActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // albums is the adapter's own list, so it is changed only here on the
                            // main thread, directly followed by notifyDataSetChanged.
                            albums.addAll(loaded);
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        background.start();
        progressDialog.show();
    }

    /**
     * Opens DijScrollActivity without finishing this one, which stays on the back stack.
     */
    public void onClickGo(View view) {
        Intent intent = new Intent(DijSplashActivity.this, DijScrollActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The ad SDKs are set up first, before the layout holding the banner view is inflated and
        // the banner is loaded.
        StartAppSDK.init(this, getString(R.string.start_app_id), false);
        StartAppAd.disableSplash();
        MobileAds.initialize(getApplicationContext(), getString(R.string.admob_app_id));

        setContentView(R.layout.activity_dij_splash);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Must exist before loadDeveloperApps, which shows it and later dismisses it.
        progressDialog = helper.createProgressDialog(this);

        AdView mAdView = (AdView) findViewById(R.id.adViewAdMob);
        mAdView.loadAd(new AdRequest.Builder().build());

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        recyclerView.addOnItemTouchListener(new ItemClickListener(getBaseContext(), recyclerView, new ItemClickListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens the store page for the tapped app, built from the package name of the item
                // at that position in albums.
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=".concat(albums.get(position).getPackageName())));
                startActivity(intent);
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        // The adapter is attached before loadDeveloperApps starts, since the loader's main-thread
        // step calls notifyDataSetChanged on it.
        adapter = new AlbumAdapter(this, albums, R.layout.album_small_card);
        // Three columns, so six apps from the base URL fill two rows.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        loadDeveloperApps();
        showIntentMessage();

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_unit));
        helper.registerInterstitial(interstitialAd);

        // The ad settings are fetched only while the fb_init flag is unset; loadAdConfig sets it
        // after saving them.
        if (!helper.isConfigSet(getBaseContext(), getString(R.string.fb_init))) {
            loadAdConfig();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_demo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The home button is consumed without any action.
        if (id == android.R.id.home) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Each lifecycle callback is passed to the StartApp session so its ads follow the
        // activity's state.
        adSession.onPause();
    }

    @Override
    protected void onDestroy() {
        // Closed with the window, so the loader's later dismiss has nothing left to close.
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        adSession.onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        adSession.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        adSession.onSaveInstanceState(outState);
    }
}
