/*
 * Builds a composite picture: a chosen frame image is shown in the center view, and the user adds
 * a gallery or camera photo, sticker images and text as extra child views of the canvas layout,
 * then saves the canvas as a PNG and may share it. The bottom navigation listener drives the
 * session: it toggles the frame and sticker card fragments, starts picker or camera intents whose
 * results come back through onActivityResult, or opens a text dialog whose callback adds a text
 * view. The frame list and start position come from the launching intent, while sticker URLs are
 * fetched on a worker thread into imageUrls. pendingAction records whether the camera, the gallery
 * or a save should run when permission request 123 is granted. Saving starts from the share click
 * only after a Facebook interstitial is dismissed or fails, with a Google interstitial as the
 * fallback.
 */
package com.soldaria.adult.hindi.jokes.dijframe;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.soldaria.adult.hindi.jokes.Joke;
import com.soldaria.adult.hindi.jokes.R;
import com.soldaria.adult.hindi.jokes.dijother.AppHelper;
import com.soldaria.adult.hindi.jokes.dijother.HttpFetcher;
import com.facebook.ads.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DijFrameActivity extends android.support.v7.app.AppCompatActivity
        implements CardSelectionFragment.OnItemInteractionListener, TextInputDialog.TextEnteredListener, ImageListFragment.OnImageSelectedListener {
    /**
     * Shared busy indicator for feed loading, frame image loading and saving; shown on the UI
     * thread and dismissed from worker threads or Glide callbacks.
     */
    ProgressDialog progressDialog;
    AppHelper helper = new AppHelper();
    ImageView centerImage;
    FrameLayout canvasLayout;
    FrameLayout frameCardLayout;
    FrameLayout stickerCardLayout;
    /**
     * Frame list taken from the intent extra "arrayList"; stays empty when that extra is absent,
     * so the card fragments then get an empty list.
     */
    ArrayList<Joke> frameItems = new ArrayList<>();
    /**
     * Appended to by the feed thread in loadFrameFeed; showStickerCard hands this list to the
     * sticker fragment.
     */
    ArrayList<String> imageUrls = new ArrayList<>();
    HttpFetcher jsonFetcher;
    /**
     * Index into frameItems of the frame now shown; onItemSelected replaces it with the chosen
     * item's position.
     */
    int position = 0;
    /**
     * Feed category appended to the sticker feed URL and passed to the sticker card;
     * onImageSelected overwrites it with the category of the chosen sticker.
     */
    int category = 1;
    private com.google.android.gms.ads.InterstitialAd googleInterstitial;
    private com.facebook.ads.InterstitialAd facebookInterstitial;
    private StartAppAd adLifecycle = new StartAppAd(this);
    /**
     * 0 means gallery, 1 camera and 2 save, as read by onRequestPermissionsResult.
     */
    private int pendingAction = 0;
    /**
     * True while the frame card is shown; the nav handler passes it as the hidden flag, so a
     * second tap on the frame item closes the card.
     */
    private boolean frameVisible = false;
    private boolean stickerVisible = false;
    /**
     * Each of these three holds only the most recently added view of its kind, so
     * saveFrameToGallery hides control items on those latest views alone.
     */
    private ZoomImageView cameraImageView;
    private ZoomImageView frameImageView;
    private TextLayout textStickerView;
    private android.support.design.widget.BottomNavigationView.OnNavigationItemSelectedListener navListener = new android.support.design.widget.BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            boolean result = false;
            Log.d("DijFrameActivity", "onNavigationItemSelected: " + item.getItemId());
            switch (item.getItemId()) {
                case R.id.navigation_sticker:
                    // Closing the other card first means only one card is open at a time.
                    setFrameCardHidden(true);
                    setStickerCardHidden(stickerVisible);
                    result = true;
                    break;
                case R.id.navigation_frame:
                    setStickerCardHidden(true);
                    setFrameCardHidden(frameVisible);
                    result = true;
                    break;
                case R.id.navigation_camera_roll:
                    setFrameCardHidden(true);
                    setStickerCardHidden(true);
                    // Set before the permission check so that a grant arriving later opens the
                    // gallery.
                    pendingAction = 0;
                    // Without permissions nothing opens here; the gallery then opens only when
                    // onRequestPermissionsResult sees request 123 granted with pendingAction 0.
                    if (helper.hasPermissions(DijFrameActivity.this)) {
                        openGallery();
                    }
                    result = true;
                    break;
                case R.id.navigation_camera:
                    setFrameCardHidden(true);
                    setStickerCardHidden(true);
                    // Marks the camera as the action to resume in onRequestPermissionsResult. Any
                    // other value there opens the gallery instead, but 2 saves the frame.
                    pendingAction = 1;
                    if (helper.hasPermissions(DijFrameActivity.this)) {
                        openCamera();
                    }
                    result = true;
                    break;
                case R.id.navigation_text_field:
                    setFrameCardHidden(true);
                    setStickerCardHidden(true);
                    FragmentManager fm = getSupportFragmentManager();
                    // The dialog is titled with the app name; its text returns through
                    // onTextEntered.
                    TextInputDialog dialog = TextInputDialog.newInstance(getString(R.string.app_name));
                    dialog.show(fm, "fragment_text_dialog");
                    result = true;
                    break;
            }
            // True marks the tapped item as selected; an id not handled above returns false.
            return result;
        }
    };

    private com.facebook.ads.AdSize adSize;

    /**
     * Removing the child and re-adding it at index 0 makes the parent draw it beneath every
     * sibling; a child with no parent is left alone.
     */
    public static void sendViewToBack(View child) {
        final ViewGroup parent = (ViewGroup) child.getParent();
        if (null != parent) {
            parent.removeView(child);
            parent.addView(child, 0);
        }
    }

    /**
     * True hides the sticker card and false shows it. The nav handler passes
     * the current stickerVisible value, which toggles the card.
     */
    private void setStickerCardHidden(boolean hidden) {
        if (hidden) {
            hideStickerCard();
        } else {
            showStickerCard();
        }
    }

    /**
     * Like setStickerCardHidden: true hides the frame card and false shows it.
     */
    private void setFrameCardHidden(boolean hidden) {
        if (hidden) {
            hideFrameCard();
        } else {
            showFrameCard();
        }
    }

    public void removeNavigationItem(int resourceId, BottomNavigationView view) {
        view.getMenu().removeItem(resourceId);
    }

    /**
     * Builds the URL from the "sticker" setting through helper.getFileUrl and appends the category
     * digits, so category 1 appends "1". Each feed.entry item's content is a JSON string whose src
     * is added to imageUrls. Any exception stops the loop, keeping the URLs added so far, and the
     * dialog is dismissed either way.
     */
    private void loadFrameFeed(final int category) {
        new Thread() {
            @Override
            public void run() {
                try {
                    jsonFetcher = new HttpFetcher();
                    String jsonResponce = jsonFetcher.fetch(helper.getFileUrl(DijFrameActivity.this, helper.readSetting(DijFrameActivity.this, "sticker")).concat(String.valueOf(category)));
                    // the feed comes back as a single object; wrap it so it parses as an array
                    jsonResponce = "[".concat(jsonResponce).concat("]");
                    JSONArray jsonArray = new JSONArray(jsonResponce);
                    JSONObject rootObject = jsonArray.getJSONObject(0);
                    // feed and entry are read as strings and parsed again as their own JSON
                    // values.
                    JSONObject feedObject = new JSONObject(rootObject.getString("feed"));
                    JSONArray entryArray = new JSONArray(feedObject.getString("entry"));

                    for (int i = 0; i < entryArray.length(); i++) {
                        JSONObject postObject = entryArray.getJSONObject(i);
                        // Each entry's content field is itself JSON text, re-parsed to reach src.
                        JSONObject innerObject = new JSONObject("" + postObject.getString("content"));

                        imageUrls.add(innerObject.getString("src"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }
        }.start();
        // The dialog is shown from the calling thread just after the worker starts.
        progressDialog.show();
    }

    /**
     * popBackStack removes the top back-stack entry, which is the card transaction added by a show
     * method.
     */
    private void hideFrameCard() {
        frameVisible = false;
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack();
        frameCardLayout.setVisibility(View.GONE);
    }

    @SuppressLint("InlinedApi")
    private void showFrameCard() {
        frameVisible = true;
        frameCardLayout.setVisibility(View.VISIBLE);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // A new fragment is built each time from the current position and frameItems, so it
        // reflects the latest selection.
        transaction.replace(R.id.frameCardContainer, CardSelectionFragment.newInstance(position, frameItems));
        // Adding to the back stack lets hideFrameCard's popBackStack, or the back button, remove
        // this card.
        transaction.addToBackStack(null);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    @SuppressLint("InlinedApi")
    private void showHorizontalCards() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.frameHorizontalCardContainer, CardSelectionFragment.newInstance(position, frameItems));
        transaction.commit();
    }

    private void hideStickerCard() {
        stickerVisible = false;
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack();
        stickerCardLayout.setVisibility(View.GONE);
    }

    @SuppressLint("InlinedApi")
    private void showStickerCard() {
        stickerVisible = true;
        stickerCardLayout.setVisibility(View.VISIBLE);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The fragment gets the current category and the shared imageUrls list, which may still be
        // filling from the feed thread.
        transaction.replace(R.id.frameStickerContainer, ImageListFragment.newInstance(category, imageUrls));
        transaction.addToBackStack(null);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    /**
     * ACTION_IMAGE_CAPTURE started without an output URI returns only a small bitmap in the "data"
     * extra, which is placed on the canvas as a new zoom view.
     */
    private void addCameraPhoto(Intent data) {
        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
        cameraImageView = new ZoomImageView(this);
        cameraImageView.setImageBitmap(bitmap);
        canvasLayout.addView(cameraImageView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the gallery picker from openGallery and 100 the camera from openCamera.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                try {
                    // The picked content URI is turned into a file path through the media store
                    // and decoded from that file.
                    String path = getPathFromUri(data.getData());
                    cameraImageView = new ZoomImageView(this);
                    cameraImageView.setImageBitmap(BitmapFactory.decodeFile(path));
                    canvasLayout.addView(cameraImageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 100 && resultCode == RESULT_OK) {
            addCameraPhoto(data);
        }
    }

    private void openGallery() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 101);
    }

    private void openCamera() {
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, 100);
    }

    /**
     * Reads the DATA column of the first row for the URI; returns null when the query yields no
     * rows.
     */
    public String getPathFromUri(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        String picturePath = null;
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            picturePath = cursor.getString(columnIndex);
        }
        cursor.close();
        return picturePath;
    }

    public void saveFrameToGallery(final FrameLayout view) {
        if (cameraImageView != null) {
            // Control items are hidden before the drawing cache is built, so they do not appear in
            // the saved picture.
            cameraImageView.setImageViewControlItemsHidden(true);
            // The photo moves beneath every other canvas child, so the frame and stickers are
            // drawn over it.
            sendViewToBack(cameraImageView);
        }
        if (textStickerView != null) {
            textStickerView.setTextViewControlItemsHidden(true);
        }
        if (frameImageView != null) {
            frameImageView.setImageViewControlItemsHidden(true);
        }
        // Set before the permission check so a grant arriving later runs this save again.
        pendingAction = 2;
        if (helper.hasStoragePermission(this)) {
            // Drawn here on the UI thread; only the file is written on the worker thread.
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            final Bitmap bm = view.getDrawingCache();
            new Thread() {
                @Override
                public void run() {
                    // Named by the current time in milliseconds, so a value of 1234 gives 1234.png
                    // in the public Downloads folder.
                    final File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), System.currentTimeMillis() + ".png");
                    try {
                        FileOutputStream ostream = new FileOutputStream(file);
                        try {
                            // PNG is lossless, so the quality value 90 has no effect on the
                            // output.
                            bm.compress(Bitmap.CompressFormat.PNG, 90, ostream);
                            ostream.flush();
                        } finally {
                            ostream.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Nothing was saved, so there is nothing to preview or share.
                        progressDialog.dismiss();
                        return;
                    } finally {
                        // Runs after both success and failure, so the next save builds a new cache
                        // from the current canvas.
                        view.destroyDrawingCache();
                    }

                    // Reached only after the write succeeded.
                    progressDialog.dismiss();
                    // The preview and confirmation dialog must be built on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ImageView saveView = new ImageView(DijFrameActivity.this);
                            saveView.setImageURI(Uri.fromFile(file));

                            new android.support.v7.app.AlertDialog.Builder(DijFrameActivity.this)
                                    .setIcon(R.mipmap.ic_launcher)
                                    .setTitle(R.string.alert_finish_editing_frame_confirmation)

                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent shareIntent = new android.content.Intent(android.content.Intent.ACTION_SEND);
                                            shareIntent.setType("*/*");
                                            shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(file));
                                            // onActivityResult does not handle request code 104,
                                            // so returning from the chooser changes nothing.
                                            startActivityForResult(android.content.Intent.createChooser(shareIntent, "Share Via"), 104);
                                        }
                                    })
                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).setView(saveView)
                                    .show();
                        }
                    });
                }
            }.start();
            // Shown after the worker starts; the worker dismisses it on both paths.
            progressDialog.show();
        }
    }

    @Override
    public void onItemSelected(Joke joke) {
        // Loads the chosen frame into the center image, stores its position for the next card,
        // then closes the card.
        loadImage(joke.getImageUrl());
        position = joke.getPosition();
        setFrameCardHidden(true);
    }

    /**
     * Shows the progress dialog and loads the URL into centerImage with a one-second cross-fade.
     * Both listener callbacks dismiss the dialog and return false, so Glide still applies the
     * result or the error drawable itself.
     */
    public void loadImage(String url) {
        progressDialog.show();
        Glide.with(this)
                .load(url)
                .crossFade(1000)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        progressDialog.dismiss();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressDialog.dismiss();
                        return false;
                    }
                })
                .error(android.R.drawable.ic_menu_report_image)
                .thumbnail(0.5f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(centerImage);
    }

    @Override
    public void onImageSelected(String url, int category) {
        // Kept so the next sticker card opens with this category.
        this.category = category;
        frameImageView = new ZoomImageView(this);
        // The sticker bitmap comes from helper.loadBitmap called on the UI thread and is added on
        // top of the canvas children.
        frameImageView.setImageBitmap(helper.loadBitmap(url));
        canvasLayout.addView(frameImageView);
        setStickerCardHidden(true);
    }

    @Override
    public void onTextEntered(String inputText) {
        // Every entry adds a new text view; the field keeps only the latest for
        // saveFrameToGallery.
        textStickerView = new TextLayout(this);
        textStickerView.setText(inputText);
        canvasLayout.addView(textStickerView);
    }

    public void showInterstitialAd() {
        // The placement id is read from settings under the key named by the string resource.
        facebookInterstitial = new com.facebook.ads.InterstitialAd(this, helper.readSetting(this, getString(R.string.frame_screen_interstitial)));
        facebookInterstitial.setAdListener(new com.facebook.ads.InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, com.facebook.ads.AdError error) {
                // On an ad error, this falls back to the Google interstitial when
                // googleInterstitial.isLoaded() is true. It saves from that interstitial's callback after
                // reloading it; otherwise it saves immediately.
                if (googleInterstitial.isLoaded()) {
                    googleInterstitial.show();
                    googleInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdClosed() {
                            helper.loadInterstitial(googleInterstitial);
                            saveFrameToGallery(canvasLayout);
                        }
                    });
                } else {
                    saveFrameToGallery(canvasLayout);
                }
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Dismissing the Facebook ad is one of the paths that starts the save.
                saveFrameToGallery(canvasLayout);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The ad is shown as soon as it loads; its dismissal then triggers the save.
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

    public void onClickShare(View view) {
        // Sharing always passes through the ad flow; the save runs only from that flow's
        // callbacks.
        showInterstitialAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, which follows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_dig_frame);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The toolbar is set up as the action bar and then hidden, so the home button is not on
        // screen.
        getSupportActionBar().hide();

        progressDialog = helper.createProgressDialog(this);

        googleInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
        googleInterstitial.setAdUnitId(getString(R.string.interstitial_unit));
        // Loaded early so it may be ready as the fallback when the Facebook interstitial fails.
        helper.loadInterstitial(googleInterstitial);

        centerImage = (ImageView) findViewById(R.id.imageViewCenter);
        frameCardLayout = (FrameLayout) findViewById(R.id.frameCardContainer);
        stickerCardLayout = (FrameLayout) findViewById(R.id.frameStickerContainer);
        canvasLayout = (FrameLayout) findViewById(R.id.canvasView);

        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(navListener);

        Bundle extras = getIntent().getExtras();
        // Without this extra frameItems stays empty and nothing is loaded into the center image.
        if (getIntent().hasExtra("arrayList")) {
            frameItems = extras.getParcelableArrayList("arrayList");
            position = extras.getInt("position");
            loadImage(frameItems.get(position).getImageUrl());
        }

        // Portrait gets the 90-high banner; landscape gets the 50-high banner and a fixed
        // horizontal card list instead of the frame nav item.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            adSize = com.facebook.ads.AdSize.BANNER_HEIGHT_90;
        } else {
            adSize = com.facebook.ads.AdSize.BANNER_HEIGHT_50;
            removeNavigationItem(R.id.navigation_frame, navigation);
            showHorizontalCards();
        }

        RelativeLayout adViewContainer = (RelativeLayout) findViewById(R.id.adViewContainer);
        com.facebook.ads.AdView facebookAdView = new com.facebook.ads.AdView(this, helper.readSetting(this, getString(R.string.frame_screen_banner)), adSize);
        adViewContainer.addView(facebookAdView);
        facebookAdView.loadAd();

        // An empty "sticker" setting removes the sticker item and skips the feed; otherwise the
        // feed loads once for category 1.
        if (TextUtils.isEmpty(helper.readSetting(getBaseContext(), "sticker"))) {
            removeNavigationItem(R.id.navigation_sticker, navigation);
        } else {
            loadFrameFeed(category);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Ad state is restored through StartAppAd along with the activity's own state.
        adLifecycle.onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        adLifecycle.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_demo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar home button behaves like back.
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        adLifecycle.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adLifecycle.onResume();
    }

    @Override
    protected void onDestroy() {
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
        }
        // Closed with the window, so a loader's later dismiss has nothing left to close.
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // 123 is the only request code handled; any other code is ignored.
            case 123: {
                // resume the camera, gallery or save action that was waiting for the permission
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (pendingAction == 1) {
                        openCamera();
                    } else if (pendingAction == 2) {
                        saveFrameToGallery(canvasLayout);
                    } else {
                        openGallery();
                    }
                }
                return;
            }
        }
    }
}
