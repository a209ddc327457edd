/*
 * Shows one story at a time, with next and previous buttons that wrap around the list, plus AdMob
 * banner and interstitial ads and a Facebook interstitial started by a local broadcast. The list
 * comes either from the intent extras together with a start position or, when the list screen sent
 * none, from a download in loadStories that starts at position 0. showStory sets the title at once
 * and then either sets the description or, when the content file ends in .txt or .html, downloads
 * that file with StoryLoaderTask. loadStories and StoryLoaderTask share one progress dialog, each
 * showing it and dismissing it when done.
 */
package com.soldaria.adult.hindi.jokes.dijstory;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.soldaria.adult.hindi.jokes.R;
import com.soldaria.adult.hindi.jokes.dijother.AppHelper;
import com.soldaria.adult.hindi.jokes.dijother.HttpFetcher;
import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DijStoryDetailActivity extends AppCompatActivity {
    TextView titleView, descView, storyTitleView;
    FloatingActionButton nextButton, prevButton;
    private com.google.android.gms.ads.InterstitialAd interstitialAd;
    /**
     * Null until the extras are read or loadStories replaces it; the button handlers and showStory
     * rely on their try blocks while it is still null or empty.
     */
    ArrayList<Story> stories;
    private HttpFetcher fetcher;
    AppHelper helper = new AppHelper();
    /**
     * Index of the shown story; with a non-empty list the buttons keep it between 0 and
     * stories.size() - 1.
     */
    int position = 0;
    ProgressDialog progressDialog;
    private StartAppAd startAppAd = new StartAppAd(this);
    private BroadcastReceiver receiver;
    private InterstitialAd facebookAd;
    private NestedScrollView scrollView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobileAds.initialize(getApplicationContext(), getString(R.string.admob_app_id));
        setContentView(R.layout.activity_dij_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        progressDialog = helper.createProgressDialog(this);
        //add ads
        AdRequest adRequest = new AdRequest.Builder().build();

        //add ads
        AdView adView = (AdView) findViewById(R.id.adViewAdMob);
        adView.loadAd(adRequest);

        interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_unit));
        helper.loadInterstitialAd(interstitialAd);

        titleView = (TextView) findViewById(R.id.textViewTitle);
        storyTitleView = (TextView) findViewById(R.id.textViewStoryTitle);
        scrollView = (NestedScrollView) findViewById(R.id.nestedScrollView);
        // The list screen stores this preference before starting this activity: the tapped story's
        // title in mode 1 and the app name otherwise.
        storyTitleView.setText(helper.getPreference(getBaseContext(), "title"));
        descView = (TextView) findViewById(R.id.textViewDesc);

        Bundle extras = getIntent().getExtras();
        if (getIntent().hasExtra("arrayList")) {
            stories = extras.getParcelableArrayList("arrayList");
            // getInt gives 0 when the key is absent, so the first story is shown.
            position = extras.getInt("position");
            showStory(position);
        } else {
            loadStories();
        }

        // Created here, before onResume registers it; each dijService broadcast received while the
        // screen is resumed loads a new Facebook interstitial.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showFacebookAd();
            }
        };

        nextButton = (FloatingActionButton) findViewById(R.id.fabRight);
        prevButton = (FloatingActionButton) findViewById(R.id.fabLeft);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Wraps at the end: with 5 stories, position 4 goes to 0.
                    if (position < stories.size() - 1) {
                        position += 1;
                    } else {
                        position = 0;
                    }

                    showStory(position);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Wraps at the start: with 5 stories, position 0 goes to 4. With an empty list
                    // this gives -1, whose lookup fails inside showStory's catch, and the next
                    // press of the other button resets it to 0.
                    if (position > 0) {
                        position -= 1;
                    } else {
                        position = stories.size() - 1;
                    }
                    showStory(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * The title is set before the description, so it shows while a file download runs. A .txt or
     * .html content file is fetched from the URL that helper.getFileUrl builds; any other story
     * shows its formatted description at once. On any exception, such as an index outside the
     * list, the error is printed and the views keep their text.
     */
    private void showStory(int pos) {
        try {
            Story story = stories.get(pos);
            titleView.setText(story.getTitle());

            if (story.getContentFile().endsWith(".txt") || story.getContentFile().endsWith(".html")) {
                new StoryLoaderTask().execute(helper.getFileUrl(this, story.getContentFile()));
            } else {
                descView.setText(helper.formatText(story.getDescription()));
            }
            // Runs right after the download starts, so the scroll does not wait for the downloaded
            // text.
            scrollToTop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scrollToTop() {
        //scroll to top
        scrollView.post(new Runnable() {
            public void run() {
                scrollView.fullScroll(View.FOCUS_UP);
            }
        });
    }


    /**
     * Starts by replacing stories with a new empty list and fills it on a background thread.
     * Unlike the list screen, it never reads contains_album. When it is done, position (0 at this
     * point) is shown on the UI thread. If the download failed, that lookup fails inside
     * showStory's catch and the download error is shown.
     */
    public void loadStories() {
        Thread t = new Thread() {
            @Override
            public void run() {
                try {

                    stories = new ArrayList<>();
                    fetcher = new HttpFetcher();
                    JSONObject jobjRes = new JSONObject(fetcher.download(helper.getStoryDetailListUrl(DijStoryDetailActivity.this)));
                    JSONArray body = new JSONArray(jobjRes.getString(getString(R.string.action_settings)));
                    JSONArray items = new JSONArray(body.getJSONObject(0).getString(getString(R.string.action_items)));

                    //load the stories
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject jobjCurrent = items.getJSONObject(i);
                        Story story = new Story(i,
                                jobjCurrent.getString("story_title"),
                                jobjCurrent.has("story_desc") ? jobjCurrent.getString("story_desc") : "",
                                jobjCurrent.has("story_moral") ? jobjCurrent.getString("story_moral") : "",
                                jobjCurrent.has("story_tag") ? jobjCurrent.getString("story_tag") : ""
                        );

                        // Adds through the field, so the UI-thread showStory below reads this same
                        // list.
                        DijStoryDetailActivity.this.stories.add(story);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Closed before showStory runs, whether or not the download worked.
                progressDialog.dismiss();
                //must run on ui thread
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            showStory(position);
                            if (stories.isEmpty()) {
                                descView.setText("Error in downloading. Please try again.");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        t.start();
        progressDialog.show();

    }

    /**
     * Any earlier Facebook ad is destroyed before a new one replaces it, so only one ad object is
     * held at a time. The placement id is read from a preference whose key is the
     * message_screen_interstitial resource string. The ad is shown as soon as it loads, and on a
     * load error the AdMob interstitial is passed to helper.showInterstitial with a null intent.
     */
    public void showFacebookAd() {
        if (facebookAd != null)
            facebookAd.destroy();
        facebookAd = new InterstitialAd(this, helper.getPreference(this, getString(R.string.message_screen_interstitial)));
        facebookAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, com.facebook.ads.AdError adError) {
                helper.showInterstitial(getBaseContext(), interstitialAd, null);
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                facebookAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        facebookAd.loadAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_demo, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean retVal = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }

        return retVal;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        startAppAd.onSaveInstanceState(outState);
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
        // Registered here and removed in onPause, so broadcasts start ads only while this screen
        // is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("dijService"));
    }

    @Override
    public void onPause() {
        super.onPause();
        startAppAd.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy() {
        // The Facebook ad is released before the dialog is closed and the activity is destroyed.
        if (facebookAd != null)
            facebookAd.destroy();
        progressDialog.dismiss();
        super.onDestroy();
    }


    /**
     * Downloads one story file off the UI thread: onPreExecute shows the shared dialog,
     * doInBackground fetches only urls[0], and onPostExecute closes the dialog on the UI thread
     * and fills the description.
     */
    private class StoryLoaderTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        // Do the long-running work in here
        protected String doInBackground(String... urls) {
            try {
                // Download the story text from the URL
                return new HttpFetcher().download(urls[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A failed download returns null, which onPostExecute treats the same as empty text.
            return null;
        }

        @Override
        protected void onPostExecute(String storyText) {
            super.onPostExecute(storyText);
            progressDialog.dismiss();
            // TextUtils.isEmpty is true for both null and "", so a failed or empty download shows
            // the error message instead of a blank description.
            if (TextUtils.isEmpty(storyText)) {
                descView.setText("Error in downloading. Please try again.");
            } else {
                descView.setText(helper.formatText(storyText));
            }
        }
    }

}
