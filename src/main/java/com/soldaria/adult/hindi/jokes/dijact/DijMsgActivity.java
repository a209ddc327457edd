/*
 * Shows a list of text jokes one card at a time, with previous and next buttons, a small
 * speed-dial menu for bookmarking and sharing, and banner and interstitial ads. The list either
 * arrives in the launching intent's extras or is fetched as JSON on a worker thread by
 * loadMessages, which then calls showMessage. showMessage reads the current entry on another
 * worker thread and posts the text and counter back to the UI thread, showing progressDialog
 * meanwhile. The fields jokes, position and currentMessage are shared by these threads and the
 * click handlers. expandFabMenu and collapseFabMenu add and remove the same margin offsets, and
 * fabMenuOpen keeps them paired. A local broadcast received between onResume and onPause starts a
 * new Facebook interstitial load.
 */
package com.soldaria.adult.hindi.jokes.dijact;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaria.adult.hindi.jokes.BookmarkDbHelper;
import com.soldaria.adult.hindi.jokes.Joke;
import com.soldaria.adult.hindi.jokes.R;
import com.soldaria.adult.hindi.jokes.favourites.DijFavActivity;
import com.soldaria.adult.hindi.jokes.dijother.AppHelper;
import com.soldaria.adult.hindi.jokes.dijother.HttpFetcher;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DijMsgActivity extends AppCompatActivity {

    /**
     * AdMob interstitial, loaded in onCreate. It is the fallback when the Facebook interstitial
     * fails, and it is passed to appHelper.showInterstitial before the favourites screen opens.
     */
    private InterstitialAd interstitialAd;

    /**
     * Jokes being browsed. loadMessages replaces the whole list on a worker thread, or onCreate
     * takes it from the intent extras; everything else indexes it by position.
     */
    ArrayList<Joke> jokes;

    private com.facebook.ads.AdView facebookBanner;
    private com.facebook.ads.InterstitialAd facebookInterstitial;

    ProgressDialog progressDialog;
    HttpFetcher jsonFileReader;

    /**
     * Bookmark store. Before each insert, countByTitle checks whether the message text is already
     * stored.
     */
    BookmarkDbHelper favouriteDao = new BookmarkDbHelper(this);
    AppHelper appHelper = new AppHelper();

    CardView cardView;
    TextView messageText, counterText;
    /**
     * Written by the showMessage worker thread and read by its UI-thread runnable. If the lookup
     * fails, it keeps the previous message.
     */
    String currentMessage;

    FloatingActionButton fabLeft, fabRight, fabShare, fabFavourite, fabWhatsapp, fabShareOther;
    Animation fab1HideAnimation, fab1ShowAnimation, fab2HideAnimation, fab2ShowAnimation, fab3HideAnimation, fab3ShowAnimation;

    private BroadcastReceiver adReceiver;

    /**
     * Index into jokes of the card on screen. After each move it is saved to preferences under the
     * current messageTag value.
     */
    int position = 0;
    /**
     * True while the three action buttons are spread out. The toggle and navigation handlers check
     * it so that margin offsets are added and removed in pairs.
     */
    private boolean fabMenuOpen = false;

    /**
     * Receives this activity's pause, resume, save and restore callbacks, forwarded below.
     */
    private StartAppAd startAppAd = new StartAppAd(this);

    private static final Interpolator accelerateInterpolator = new AccelerateInterpolator();
    private static final Interpolator overshootInterpolator = new OvershootInterpolator();

    /**
     * Draws attention to a view by spinning it one full turn in 300 ms. It then shrinks the view
     * from double size back to normal over 350 ms with an overshoot; both scale animators run
     * together, after the rotation.
     */
    private void animateView(View view) {
        android.animation.AnimatorSet set = new android.animation.AnimatorSet();

        android.animation.ObjectAnimator rotation = android.animation.ObjectAnimator.ofFloat(view, "rotation", 0f, 360f);
        rotation.setDuration(300);
        rotation.setInterpolator(accelerateInterpolator);

        android.animation.ObjectAnimator scaleOutX = android.animation.ObjectAnimator.ofFloat(view, "scaleX", 2f, 1f);
        scaleOutX.setDuration(350);
        scaleOutX.setInterpolator(overshootInterpolator);

        android.animation.ObjectAnimator scaleOutY = android.animation.ObjectAnimator.ofFloat(view, "scaleY", 2f, 1f);
        scaleOutY.setDuration(350);
        scaleOutY.setInterpolator(overshootInterpolator);
        scaleOutY.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(android.animation.Animator animation) {

            }
        });

        set.play(rotation);
        set.play(scaleOutX).with(scaleOutY).after(rotation);

        set.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {

            }
        });

        set.start();
    }

    /**
     * Loads the entry at the given index off the main thread, then sets the card text and counter
     * on the UI thread. The dialog is shown after the thread starts. The thread dismisses it once
     * the lookup finishes, before the UI update runs.
     */
    private void showMessage(final int position) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // An out-of-range index, such as any index on an empty list, is caught and
                    // printed; currentMessage then keeps its earlier value.
                    currentMessage = jokes.get(position).getMessage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On an empty list the update is skipped and the card text stays as it
                        // was.
                        if (jokes.size() > 0) {
                            updateCounter(position);
                            messageText.setText(currentMessage);
                        }
                    }
                });
            }
        }.start();
        progressDialog.show();
    }

    private void updateCounter(int position) {
        // Shows a one-based count: position 0 of 25 jokes reads "1 of 25".
        counterText.setText((position + 1) + " of " + jokes.size());
    }

    /**
     * Spreads the three action buttons out from their resting spot by raising each one's right and
     * bottom margins by multiples of its own size. It then plays each button's show animation and
     * makes it clickable. Example: for a 56 px favourite button, 56*1.7 = 95.2, truncated to 95
     * px, is added to the right margin, and 56*0.25 = 14 px to the bottom margin. The offsets are
     * added to the current margins, so two calls without collapseFabMenu in between push the
     * buttons twice as far.
     */
    private void expandFabMenu() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) fabFavourite.getLayoutParams();
        layoutParams.rightMargin += (int) (fabFavourite.getWidth() * 1.7);
        layoutParams.bottomMargin += (int) (fabFavourite.getHeight() * 0.25);
        fabFavourite.setLayoutParams(layoutParams);
        fabFavourite.startAnimation(fab1ShowAnimation);
        fabFavourite.setClickable(true);

        layoutParams = (FrameLayout.LayoutParams) fabWhatsapp.getLayoutParams();
        layoutParams.rightMargin += (int) (fabWhatsapp.getWidth() * 1.5);
        layoutParams.bottomMargin += (int) (fabWhatsapp.getHeight() * 1.5);
        fabWhatsapp.setLayoutParams(layoutParams);
        fabWhatsapp.startAnimation(fab2ShowAnimation);
        fabWhatsapp.setClickable(true);

        layoutParams = (FrameLayout.LayoutParams) fabShareOther.getLayoutParams();
        layoutParams.rightMargin += (int) (fabShareOther.getWidth() * 0.25);
        layoutParams.bottomMargin += (int) (fabShareOther.getHeight() * 1.7);
        fabShareOther.setLayoutParams(layoutParams);
        fabShareOther.startAnimation(fab3ShowAnimation);
        fabShareOther.setClickable(true);
    }

    /**
     * Reverses expandFabMenu by subtracting the same size multiples, then plays the hide
     * animations and makes the buttons unclickable. The widths and heights are read again here, so
     * a button returns exactly to its resting margins only if its size has not changed since the
     * expand.
     */
    private void collapseFabMenu() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) fabFavourite.getLayoutParams();
        layoutParams.rightMargin -= (int) (fabFavourite.getWidth() * 1.7);
        layoutParams.bottomMargin -= (int) (fabFavourite.getHeight() * 0.25);
        fabFavourite.setLayoutParams(layoutParams);
        fabFavourite.startAnimation(fab1HideAnimation);
        fabFavourite.setClickable(false);

        layoutParams = (FrameLayout.LayoutParams) fabWhatsapp.getLayoutParams();
        layoutParams.rightMargin -= (int) (fabWhatsapp.getWidth() * 1.5);
        layoutParams.bottomMargin -= (int) (fabWhatsapp.getHeight() * 1.5);
        fabWhatsapp.setLayoutParams(layoutParams);
        fabWhatsapp.startAnimation(fab2HideAnimation);
        fabWhatsapp.setClickable(false);

        layoutParams = (FrameLayout.LayoutParams) fabShareOther.getLayoutParams();
        layoutParams.rightMargin -= (int) (fabShareOther.getWidth() * 0.25);
        layoutParams.bottomMargin -= (int) (fabShareOther.getHeight() * 1.7);
        fabShareOther.setLayoutParams(layoutParams);
        fabShareOther.startAnimation(fab3HideAnimation);
        fabShareOther.setClickable(false);
    }

    /**
     * Creates a fresh Facebook interstitial and shows it as soon as it loads. Its placement ID is
     * read from preferences under the key held in the message_screen_interstitial string resource.
     * Any previous instance is destroyed before being replaced, so repeated broadcasts leave only
     * one live instance.
     */
    public void loadInterstitialAd() {
        String placementId = appHelper.getPreference(this, getString(R.string.message_screen_interstitial));
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
        }
        facebookInterstitial = new com.facebook.ads.InterstitialAd(this, placementId);

        facebookInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // On a Facebook load error, the AdMob interstitial goes to
                // appHelper.showInterstitial with null where other callers pass the screen to open
                // next.
                appHelper.showInterstitial(getBaseContext(), interstitialAd, null);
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
     * Fetches the joke list on a worker thread. HttpFetcher.fetch gets text for the source
     * returned by appHelper.getMessages, and that text is parsed as a JSON object whose array sits
     * under the key held in the action_settings string resource. Each element's "item" string
     * becomes a Joke, numbered by its array index and tagged with the stored messageTag
     * preference. Any failure is printed and leaves jokes empty or partly filled; showMessage then
     * runs on the UI thread for the current position.
     */
    public void loadMessages() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // A new list is assigned before the fetch, so jokes is not null even if
                    // fetching or parsing fails.
                    jokes = new ArrayList<>();

                    jsonFileReader = new HttpFetcher();
                    JSONObject jsonObject = new JSONObject(jsonFileReader.fetch(appHelper.getMessages(DijMsgActivity.this)));
                    JSONArray jsonArray = new JSONArray(jsonObject.getString(getString(R.string.action_settings)));

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        jokes.add(new Joke(i, object.getString("item"), appHelper.getPreference(DijMsgActivity.this.getBaseContext(), "messageTag"), null, 1));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Dismissed here before showMessage shows the same dialog again for its own
                // lookup.
                progressDialog.dismiss();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            showMessage(position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }.start();
        progressDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialises AdMob with the app ID before any AdMob banner or interstitial below is
        // loaded.
        MobileAds.initialize(getApplicationContext(), getString(R.string.admob_app_id));
        setContentView(R.layout.activity_dij_msg);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        progressDialog = appHelper.createProgressDialog(this);

        AdView mAdView = findViewById(R.id.adViewAdMob);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // A Facebook 50dp banner is added in code to adViewContainer, next to the AdMob banner
        // from the layout. Its placement ID comes from preferences under the key in the
        // message_screen_banner string resource.
        RelativeLayout adContainer = findViewById(R.id.adViewContainer);
        String placementId = appHelper.getPreference(this, getString(R.string.message_screen_banner));
        facebookBanner = new com.facebook.ads.AdView(this, placementId, AdSize.BANNER_HEIGHT_50);
        adContainer.addView(facebookBanner);
        facebookBanner.loadAd();

        cardView = findViewById(R.id.card_view);
        messageText = findViewById(R.id.textViewMessage);
        counterText = findViewById(R.id.textViewCounter);

        fabRight = findViewById(R.id.fabRight);
        fabLeft = findViewById(R.id.fabLeft);

        fabFavourite = findViewById(R.id.fab_1);
        fabWhatsapp = findViewById(R.id.fab_2);
        fabShareOther = findViewById(R.id.fab_3);

        // Show and hide animations for each action button; expandFabMenu and collapseFabMenu play
        // them.
        fab1ShowAnimation = AnimationUtils.loadAnimation(getApplication(), R.anim.fab1_show);
        fab1HideAnimation = AnimationUtils.loadAnimation(getApplication(), R.anim.fab1_hide);
        fab2ShowAnimation = AnimationUtils.loadAnimation(getApplication(), R.anim.fab2_show);
        fab2HideAnimation = AnimationUtils.loadAnimation(getApplication(), R.anim.fab2_hide);
        fab3ShowAnimation = AnimationUtils.loadAnimation(getApplication(), R.anim.fab3_show);
        fab3HideAnimation = AnimationUtils.loadAnimation(getApplication(), R.anim.fab3_hide);

        fabShare = findViewById(R.id.fabShare);
        // Toggles the speed-dial menu, flipping fabMenuOpen with each expand or collapse.
        fabShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!fabMenuOpen) {
                    expandFabMenu();
                    fabMenuOpen = true;
                } else {
                    collapseFabMenu();
                    fabMenuOpen = false;
                }
            }
        });

        fabRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An open menu is closed first, so its margin offsets are removed before the card
                // changes.
                if (fabMenuOpen) {
                    collapseFabMenu();
                    fabMenuOpen = false;
                }
                Animation swipe = AnimationUtils.loadAnimation(DijMsgActivity.this.getBaseContext(), R.anim.swipe_up_right);
                cardView.startAnimation(swipe);
                try {
                    // Wraps past the last entry to the first: with 3 jokes, position 2 becomes 0.
                    // On an empty list, size-1 is -1, so position becomes 0 and showMessage finds
                    // nothing to show.
                    if (position < (jokes.size() - 1)) {
                        position++;
                    } else {
                        position = 0;
                    }
                    showMessage(position);
                    // Saves the new position under the current messageTag preference value.
                    appHelper.savePosition(getBaseContext(), appHelper.getPreference(getBaseContext(), "messageTag"), position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        fabLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fabMenuOpen) {
                    collapseFabMenu();
                    fabMenuOpen = false;
                }
                Animation swipe = AnimationUtils.loadAnimation(DijMsgActivity.this.getBaseContext(), R.anim.swipe_up_left);
                cardView.startAnimation(swipe);
                try {
                    // Stops at the first entry instead of wrapping: at position 0 it stays 0, and
                    // the same message is shown again.
                    if (position > 0) {
                        position--;
                    } else {
                        position = 0;
                    }
                    showMessage(position);
                    appHelper.savePosition(getBaseContext(), appHelper.getPreference(getBaseContext(), "messageTag"), position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        fabFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the menu and clears fabMenuOpen before acting, as the other two action
                // buttons also do.
                collapseFabMenu();
                fabMenuOpen = false;

                try {
                    // A message already stored, matched by its text, only produces a toast.
                    // Otherwise the toolbar's favourite icon is animated and the joke is inserted.
                    if (favouriteDao.countByTitle(jokes.get(position).getMessage()) > 0) {
                        appHelper.showToast(getBaseContext(), "Already Favourite");
                    } else {
                        View menuItemView = toolbar.findViewById(R.id.action_favourite);
                        animateView(menuItemView);
                        favouriteDao.insertBookmark(jokes.get(position));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        fabWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseFabMenu();
                fabMenuOpen = false;
                try {
                    // Sends the joke text as plain text through a chooser, followed by three line
                    // breaks and a store link, with setPackage limiting it to one app. An empty
                    // message sends nothing.
                    if (!TextUtils.isEmpty(jokes.get(position).getMessage())) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.setPackage("com.whatsapp");
                        intent.putExtra(Intent.EXTRA_SUBJECT, "");
                        intent.putExtra(Intent.EXTRA_TEXT, jokes.get(position).getMessage().concat("\n\n\n").concat("https://play.google.com/store/apps/developer?id=Sample+Developer"));
                        startActivity(Intent.createChooser(intent, "Share via"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        fabShareOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseFabMenu();
                fabMenuOpen = false;
                try {
                    // Sends the same text as the fabWhatsapp share, but without setPackage, so any
                    // app that accepts plain text can receive it.
                    if (!TextUtils.isEmpty(jokes.get(position).getMessage())) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_SUBJECT, "");
                        intent.putExtra(Intent.EXTRA_TEXT, jokes.get(position).getMessage().concat("\n\n\n").concat("https://play.google.com/store/apps/developer?id=Sample+Developer"));
                        startActivity(Intent.createChooser(intent, "Share using"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Admob Interstitial Ad Load on Activity Start
        interstitialAd = new InterstitialAd(this);
        // Loaded now so it is ready for the favourites menu item and for the Facebook error
        // fallback.
        interstitialAd.setAdUnitId(getString(R.string.interstitial_unit));
        appHelper.loadInterstitial(interstitialAd);

        Bundle bundle = getIntent().getExtras();
        try {
            // A caller that already has the list passes it with a start position, and no network
            // fetch is made. Otherwise loadMessages fetches the list and then shows the current
            // position, which is 0 at this point.
            if (getIntent().hasExtra("arrayList")) {
                jokes = bundle.getParcelableArrayList("arrayList");
                position = bundle.getInt("position");

                showMessage(position);
                appHelper.savePosition(getBaseContext(), appHelper.getPreference(getBaseContext(), "messageTag"), position);
            } else {
                loadMessages();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the list is reset to empty, so later size checks have a list to read.
            jokes = new ArrayList<>();
        }

        // Each broadcast starts a new Facebook interstitial load. The receiver is registered only
        // between onResume and onPause.
        adReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadInterstitialAd();
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_favourite, menu);
        return true;
    }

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

        // Up navigation behaves like Back. The favourite item builds a DijFavActivity intent and
        // passes it, with the AdMob interstitial, to appHelper.showInterstitial.
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_favourite) {
            Intent intent = new Intent(getBaseContext(), DijFavActivity.class);
            appHelper.showInterstitial(this, interstitialAd, intent);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // StartApp gets the same pause, resume and state callbacks as the activity.
        startAppAd.onPause();

        // Pairs with the registration in onResume, so the ad broadcast is not received while the
        // screen is paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(adReceiver);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        startAppAd.onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        startAppAd.onResume();

        // Listens for local broadcasts with the action "dijService".
        LocalBroadcastManager.getInstance(this).registerReceiver(adReceiver, new IntentFilter("dijService"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        startAppAd.onSaveInstanceState(outState);
    }

}
