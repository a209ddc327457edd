/*
 * Runs an image-browsing screen that pages through pictures listed in a remote JSON feed and lets
 * the user favourite or share the current one. loadFeedPage fetches and parses a feed page on a
 * worker thread, then appends the results to items on the UI thread. showItem draws
 * items[currentIndex] with Glide. The next and previous buttons move currentIndex, and moving next
 * onto the second-to-last item requests another page. A toggle button expands or collapses three
 * mini buttons: favourite stores the item in BookmarkDbHelper, while the two share buttons run
 * ShareImageTask, which ends in shareGif. Banner and interstitial ads are created in onCreate, and
 * an interstitial is also loaded when a "dijService" local broadcast arrives while the screen is
 * resumed.
 */
package com.soldaria.adult.hindi.jokes.dijact;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawableTransformation;
import com.bumptech.glide.request.RequestListener;
import com.soldaria.adult.hindi.jokes.BookmarkDbHelper;
import com.soldaria.adult.hindi.jokes.Joke;
import com.soldaria.adult.hindi.jokes.R;
import com.soldaria.adult.hindi.jokes.favourites.DijFavActivity;
import com.soldaria.adult.hindi.jokes.dijother.AppHelper;
import com.soldaria.adult.hindi.jokes.dijother.HttpFetcher;
import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DijImgActivity extends AppCompatActivity {
    /**
     * Used only by the favourite button, which checks for an existing row by image URL before
     * inserting.
     */
    BookmarkDbHelper favourites = new BookmarkDbHelper(this);
    ProgressDialog progressDialog;
    FloatingActionButton nextButton;
    FloatingActionButton previousButton;
    FloatingActionButton favouriteButton;
    FloatingActionButton whatsappButton;
    FloatingActionButton shareButton;
    TextView counterText;
    TextView errorText;
    CardView cardView;
    ImageView centerImage;
    Animation favouriteShowAnimation;
    Animation favouriteHideAnimation;
    Animation whatsappShowAnimation;
    Animation whatsappHideAnimation;
    Animation shareShowAnimation;
    Animation shareHideAnimation;
    /**
     * Opens and closes the three mini buttons; fabMenuOpen records which state they are in.
     */
    FloatingActionButton toggleButton;
    AppHelper helper = new AppHelper();
    HttpFetcher fetcher;
    String feedTitle;
    /**
     * Grows by appending each loaded page; it is only changed on the UI thread, where currentIndex
     * indexes into it.
     */
    ArrayList<Joke> items = new ArrayList<Joke>();
    private BroadcastReceiver receiver;
    int currentIndex = 0;
    /**
     * Must match whether the mini buttons' margins are currently expanded, because expand and
     * collapse add and subtract the same offsets; every handler that collapses also clears it.
     */
    private boolean fabMenuOpen = false;
    /**
     * Set only by the WhatsApp button; shareGif reads it to restrict the share intent, and it is
     * cleared after each share attempt.
     */
    boolean shareToWhatsapp = false;
    private InterstitialAd interstitialAd;
    private com.facebook.ads.InterstitialAd facebookInterstitial;
    private com.facebook.ads.AdView facebookBanner;
    /**
     * Appended as text to the feed URL; it starts at 1 and grows by 8 on each extra load, giving
     * 1, 9, 17 and so on.
     */
    int pageNumber = 1;

    /**
     * Plays a 300 ms rotation and then a 350 ms shrink from double size to normal on both axes,
     * about 650 ms in total.
     */
    private void spinView(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator rotation = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f);
        rotation.setDuration(300);
        rotation.setInterpolator(accelerateInterpolator);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 2f, 1f);
        scaleX.setDuration(350);
        scaleX.setInterpolator(overshootInterpolator);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 2f, 1f);
        scaleY.setDuration(350);
        scaleY.setInterpolator(overshootInterpolator);
        scaleY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
        });
        animatorSet.play(rotation);
        // after(rotation) holds both scale animators until the rotation ends, and with(scaleY)
        // keeps the two axes in step.
        animatorSet.play(scaleX).with(scaleY).after(rotation);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        animatorSet.start();
    }

    /**
     * The dialog is shown on the calling thread just after the worker starts; the worker dismisses
     * it when the fetch ends, whether or not it succeeded.
     */
    private void loadFeedPage(final int page) {
        Thread t = new Thread() {
            @Override
            public void run() {
                // Parsed here, joined to items on the UI thread below.
                final ArrayList<Joke> loaded = new ArrayList<Joke>();
                try {
                    fetcher = new HttpFetcher();
                    // For page 9, the request URL is the stored feed URL followed by the
                    // characters "9".
                    String response = fetcher.fetch(helper.getFeedUrl(DijImgActivity.this).concat(String.valueOf(page)));
                    // Wraps the body in brackets so it parses as an array whose element 0 is the
                    // response object. The parse then follows feed.title.$t for the title and
                    // feed.entry[*].content.src for each image URL.
                    response = "["+response+"]";
                    JSONArray jsonArray = new JSONArray(response);
                    JSONObject jsonObject = new JSONObject(jsonArray.getJSONObject(0).getString("feed"));
                    JSONObject titleObject = new JSONObject(jsonObject.getString("title"));
                    // feedTitle is a field, so each page load overwrites it with that page's
                    // title.
                    feedTitle = titleObject.getString("$t");
                    JSONArray array = new JSONArray(jsonObject.getString("entry"));
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);

                        JSONObject contentObject = new JSONObject(object.getString("content"));
                        // The first argument is the loop index, so it restarts from 0 on every
                        // page, not from the position in items.
                        loaded.add(new Joke(i, feedTitle, helper.getStoredValue(getBaseContext(), "messageTag"), contentObject.getString("src"), 2));
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                progressDialog.dismiss();

                // Items are appended on the UI thread so the button handlers, which read items
                // there, never see it change mid-handler.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            items.addAll(loaded);
                            // Redraws the current index. The first load therefore shows item 0; a
                            // later page only updates the counter total and reloads the same
                            // image.
                            showItem(currentIndex);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

            }
        };

        t.start();

        progressDialog.show();
    }

    /**
     * With an empty list it only reveals the error text. Otherwise it updates the counter, shows
     * the spinner, and has Glide load the item's URL into centerImage: a half-size thumbnail
     * first, then the full image with a 1000 ms cross-fade, cached on disk. Callers keep index
     * within items.
     */
    private void showItem(int index) {
        if (items.size() > 0) {
            errorText.setVisibility(View.GONE);
            updateCounter(index);
            final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);
            Glide.with(this).load(items.get(index).getImageUrl())
                    .crossFade(1000).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    // Returning false leaves Glide to put the drawable into centerImage itself;
                    // the listener only hides the spinner.
                    return false;
                }

                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    // Returning false here also lets Glide show the error drawable set below.
                    return false;
                }
            }).error(android.R.drawable.ic_menu_report_image).thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.ALL).into(centerImage);
        } else {
            errorText.setVisibility(View.VISIBLE);
        }
    }

    private void updateCounter(int index) {
        // index + 1 is added as an int before the string concatenation, so index 0 with 5 items
        // gives "1 of 5".
        counterText.setText(index + 1 + " of " + items.size());
    }

    /**
     * Shared by every spinView call; they hold no per-view state.
     */
    private static final Interpolator accelerateInterpolator =
            new AccelerateInterpolator();
    private static final Interpolator overshootInterpolator =
            new OvershootInterpolator();

    /**
     * Moves each mini button outward by multiples of its own current size, fanning them in an arc.
     * For a 56 px favourite button, rightMargin grows by 95 (56 × 1.7 = 95.2, truncated) and
     * bottomMargin by 14. collapseFabMenu subtracts the same products, so the button sizes must
     * not change between the two calls.
     */
    private void expandFabMenu() {
        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) favouriteButton.getLayoutParams();
        layoutParams.rightMargin += (int) (favouriteButton.getWidth() * 1.7);
        layoutParams.bottomMargin += (int) (favouriteButton.getHeight() * 0.25);
        favouriteButton.setLayoutParams(layoutParams);
        favouriteButton.startAnimation(favouriteShowAnimation);
        // Hidden buttons are unclickable until expanded, so taps only reach them while the menu is
        // open.
        favouriteButton.setClickable(true);

        // Whatsappfabs
        layoutParams =
                (FrameLayout.LayoutParams) whatsappButton.getLayoutParams();
        layoutParams.rightMargin += (int) (whatsappButton.getWidth() * 1.5);
        layoutParams.bottomMargin += (int) (whatsappButton.getHeight() * 1.5);
        whatsappButton.setLayoutParams(layoutParams);
        whatsappButton.startAnimation(whatsappShowAnimation);
        whatsappButton.setClickable(true);

        // Sharefab
        layoutParams =
                (FrameLayout.LayoutParams) shareButton.getLayoutParams();
        layoutParams.rightMargin += (int) (shareButton.getWidth() * 0.25);
        layoutParams.bottomMargin += (int) (shareButton.getHeight() * 1.7);
        shareButton.setLayoutParams(layoutParams);
        shareButton.startAnimation(shareShowAnimation);
        shareButton.setClickable(true);
    }

    /**
     * Exact inverse of expandFabMenu. Calling it when the menu is not open would push the margins
     * past their resting values, which is why every caller checks or resets fabMenuOpen.
     */
    private void collapseFabMenu() {
        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) favouriteButton.getLayoutParams();
        layoutParams.rightMargin -= (int) (favouriteButton.getWidth() * 1.7);
        layoutParams.bottomMargin -= (int) (favouriteButton.getHeight() * 0.25);
        favouriteButton.setLayoutParams(layoutParams);
        favouriteButton.startAnimation(favouriteHideAnimation);
        favouriteButton.setClickable(false);


        layoutParams =
                (FrameLayout.LayoutParams) whatsappButton.getLayoutParams();
        layoutParams.rightMargin -= (int) (whatsappButton.getWidth() * 1.5);
        layoutParams.bottomMargin -= (int) (whatsappButton.getHeight() * 1.5);
        whatsappButton.setLayoutParams(layoutParams);
        whatsappButton.startAnimation(whatsappHideAnimation);
        whatsappButton.setClickable(false);

        layoutParams =
                (FrameLayout.LayoutParams) shareButton.getLayoutParams();
        layoutParams.rightMargin -= (int) (shareButton.getWidth() * 0.25);
        layoutParams.bottomMargin -= (int) (shareButton.getHeight() * 1.7);
        shareButton.setLayoutParams(layoutParams);
        shareButton.startAnimation(shareHideAnimation);
        shareButton.setClickable(false);
    }

    /**
     * Fetches the image bytes off the main thread and shares them on it. If bytes are null,
     * nothing is shared. shareToWhatsapp is cleared either way.
     */
    private class ShareImageTask extends AsyncTask<String, Void, byte[]> {
        /**
         * Used for both Glide requests; the activity passes itself.
         */
        private final Context context;

        public ShareImageTask(Context context) {
            this.context = context;
        }

        /**
         * Runs on the UI thread through onPostExecute, so shareGif can start an activity and touch
         * shareToWhatsapp there.
         */
        protected void shareBytes(byte[] bytes) {

            if (bytes != null) {
                shareGif(bytes);
            }
            shareToWhatsapp = false;
        }

        /**
         * Tries GIF bytes first, center-cropped at original size (Glide treats Integer.MIN_VALUE
         * as "original"). If that throws, it decodes a bitmap and encodes it as PNG; PNG ignores
         * the quality of 100. get() blocks, which is why this runs in doInBackground.
         */
        protected byte[] fetchImageBytes(String... s) {
            String url = s[0];

            byte[] bytes;
            // Fetch the image as GIF bytes
            try {

                bytes = Glide.with(context)
                        .load(url)
                        .asGif()
                        .toBytes()
                        .transform(new GifDrawableTransformation(
                                new CenterCrop(context), Glide.get(context).getBitmapPool()))
                        .into(Integer.MIN_VALUE, Integer.MIN_VALUE)
                        .get();

            } catch (Exception e) {
                try {

                    // fall back to the bitmap, encoded as PNG
                    Bitmap b = Glide.with(context)
                            .load(url)
                            .asBitmap()
                            .into(Integer.MIN_VALUE, Integer.MIN_VALUE)
                            .get();
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    b.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    bytes = stream.toByteArray();

                } catch (Exception ex) {
                    Log.w("SHARE", "Sharing failed", e);
                    ex.printStackTrace();
                    // A null result makes shareBytes skip sharing and only clear the flag.
                    bytes = null;
                }

            }
            return bytes;
        }

        @Override
        protected byte[] doInBackground(String... params) {
            return fetchImageBytes(params);
        }

        @Override
        protected void onPostExecute(byte[] bytes) {
            shareBytes(bytes);
        }
    }

    /**
     * Does nothing without storage permission. Otherwise it writes the bytes to the public
     * Downloads folder under a millisecond-timestamp name, then opens a chooser with the file URI
     * as EXTRA_STREAM.
     */
    public void shareGif(byte[] bytes) {
        if (helper.checkStoragePermission(this)) {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), System.currentTimeMillis() + ".gif");
            try {
                FileOutputStream outputStream = new FileOutputStream(file);
                try {
                    outputStream.write(bytes);
                    outputStream.flush();
                } finally {
                    // Closing in finally releases the file even when write or flush throws.
                    outputStream.close();
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("*/*");
                if (shareToWhatsapp) {
                    shareIntent.setPackage("com.whatsapp");
                }
                shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(file));
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_gif_using)));
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Clears the flag here too, so the next plain share is not restricted to one package.
            shareToWhatsapp = false;
        }
    }

    /**
     * Destroys any previous instance before creating one from the stored placement id, so at most
     * one is held. It shows as soon as it loads; on an error it falls back to the AdMob
     * interstitial, passing no intent.
     */
    public void loadInterstitialAd() {
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
        }
        facebookInterstitial = new com.facebook.ads.InterstitialAd(this, helper.getStoredValue(this, getString(R.string.gallery_screen_interstitial)));
        facebookInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, com.facebook.ads.AdError error) {
                helper.showInterstitial(getBaseContext(), interstitialAd, null);
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                facebookInterstitial.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        facebookInterstitial.loadAd();
    }

    /**
     * progressDialog must exist before loadFeedPage calls show, and the mini button animations
     * must be loaded before any click can expand the menu.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobileAds.initialize(getApplicationContext(), getString(R.string.admob_app_id));
        setContentView(R.layout.activity_dig_img);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        progressDialog = helper.createProgressDialog(this);
        AdView adView = (AdView) findViewById(R.id.adViewAdMob);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.adViewContainer);
        facebookBanner = new com.facebook.ads.AdView(this, helper.getStoredValue(this, getString(R.string.gallery_screen_banner)), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        adContainer.addView(facebookBanner);
        facebookBanner.loadAd();

        centerImage = (ImageView) findViewById(R.id.imageViewCenter);
        counterText = (TextView) findViewById(R.id.textViewCounter);
        errorText = (TextView) findViewById(R.id.textViewError);
        cardView = (CardView) findViewById(R.id.card_view);
        nextButton = (FloatingActionButton) findViewById(R.id.fabRight);
        previousButton = (FloatingActionButton) findViewById(R.id.fabLeft);
        favouriteButton = (FloatingActionButton) findViewById(R.id.fab_1);
        whatsappButton = (FloatingActionButton) findViewById(R.id.fab_2);
        shareButton = (FloatingActionButton) findViewById(R.id.fab_3);
        favouriteShowAnimation = AnimationUtils.loadAnimation(getApplication(), R.anim.fab1_show);
        favouriteHideAnimation = AnimationUtils.loadAnimation(getApplication(), R.anim.fab1_hide);
        whatsappShowAnimation = AnimationUtils.loadAnimation(getApplication(), R.anim.fab2_show);
        whatsappHideAnimation = AnimationUtils.loadAnimation(getApplication(), R.anim.fab2_hide);
        shareShowAnimation = AnimationUtils.loadAnimation(getApplication(), R.anim.fab3_show);
        shareHideAnimation = AnimationUtils.loadAnimation(getApplication(), R.anim.fab3_hide);
        toggleButton = (FloatingActionButton) findViewById(R.id.fabShare);
        // Loads page 1; the first item appears when the worker's UI runnable runs.
        loadFeedPage(pageNumber);
        toggleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggling keeps expand and collapse strictly alternating, so the margin offsets
                // cancel out.
                if (!fabMenuOpen) {
                    expandFabMenu();
                    fabMenuOpen = true;
                } else {
                    collapseFabMenu();
                    fabMenuOpen = false;
                }
            }


        });
        favouriteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                collapseFabMenu();
                fabMenuOpen = false;
                try {
                    // A URL already stored once is reported instead of inserted again, so
                    // favourites hold no duplicate images.
                    if (favourites.countByThumbnail(items.get(currentIndex).getImageUrl()) > 0) {
                        helper.showToast(getBaseContext(), "Already Favourite");
                    } else {
                        favourites.insertBookmark(items.get(currentIndex));
                        // Spins the toolbar's favourite action icon to confirm the insert.
                        View view = toolbar.findViewById(R.id.action_favourite);
                        spinView(view);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        });
        whatsappButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                collapseFabMenu();
                fabMenuOpen = false;
                try {
                    // Set before the task starts, because shareGif reads it only after the
                    // background fetch finishes.
                    shareToWhatsapp = true;
                    new ShareImageTask(DijImgActivity.this).execute(items.get(currentIndex).getImageUrl());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        });
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                collapseFabMenu();
                fabMenuOpen = false;
                try {
                    // Leaves shareToWhatsapp false, so the chooser lists every app that accepts
                    // the intent.
                    new ShareImageTask(DijImgActivity.this).execute(items.get(currentIndex).getImageUrl());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        });

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (fabMenuOpen) {
                    collapseFabMenu();
                    fabMenuOpen = false;
                }
                Animation textAnimation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.swipe_up_right);
                cardView.startAnimation(textAnimation);
                try {
                    // With 10 items, stepping from 7 to 8 reaches size - 2 and requests pageNumber
                    // 9, while the last item wraps back to 0. With an empty list, 0 < -1 fails,
                    // currentIndex stays 0, and showItem shows the error text.
                    if (currentIndex < (items.size() - 1)) {
                        currentIndex++;
                        if(currentIndex==items.size()-2){
                            pageNumber=pageNumber+8;
                            loadFeedPage(pageNumber);
                        }
                    } else {
                        currentIndex = 0;
                    }

                    showItem(currentIndex);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        });

        previousButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (fabMenuOpen) {
                    collapseFabMenu();
                    fabMenuOpen = false;
                }
                Animation textAnimation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.swipe_up_left);
                cardView.startAnimation(textAnimation);
                try {
                    // Stops at the first item instead of wrapping.
                    if (currentIndex > 0) {
                        currentIndex--;
                    } else {
                        currentIndex = 0;
                    }

                    showItem(currentIndex);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        });
        // Loaded here and used both as the fallback when the Facebook interstitial errors and
        // before opening the favourites screen.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_unit));
        helper.loadInterstitial(interstitialAd);
        // Reacts to any "dijService" local broadcast by loading a Facebook interstitial. It is
        // registered only between onResume and onPause.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadInterstitialAd();
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_favourite, menu);
        return true;
    }

    /**
     * Releases both Facebook ad objects created by this screen.
     */
    @Override
    protected void onDestroy() {
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
        }
        if (facebookBanner != null) {
            facebookBanner.destroy();
        }
        // Closed with the window, so a loader's later dismiss has nothing left to close.
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Hands the favourites-screen intent to helper.showInterstitial together with the AdMob
        // ad, without starting the activity here.
        if (id == R.id.action_favourite) {
            Intent intent = new Intent(this.getBaseContext(), DijFavActivity.class);
            helper.showInterstitial(this, interstitialAd, intent);
            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        startAppAd.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * Created at construction with this activity; the pause, resume, save and restore callbacks
     * forward to it.
     */
    private StartAppAd startAppAd = new StartAppAd(this);

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores state before super, while onSaveInstanceState saves it after super.
        startAppAd.onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        startAppAd.onResume();
        // The action string must equal the one the broadcaster sends, or loadInterstitialAd never
        // runs.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("dijService")
        );
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        startAppAd.onSaveInstanceState(outState);
    }
}
