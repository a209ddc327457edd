/*
 * Downloads a JSON story list on a worker thread, shows it as cards in a RecyclerView, and opens
 * the detail screen when a card is tapped, with banner and interstitial ads around it. onCreate
 * attaches the adapter to the items list before loadStories runs, so the worker only has to append
 * parsed stories on the UI thread and notify the adapter. The same parsed stories go into items,
 * which the adapter draws, and into stories, which the click handler reads, so a tapped adapter
 * position indexes both lists. The displayMode read from the response decides whether a tap hands
 * the story over through saved preferences or through intent extras.
 */
package com.soldaria.adult.hindi.jokes.dijstory;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.soldaria.adult.hindi.jokes.R;
import com.soldaria.adult.hindi.jokes.dijother.AppHelper;
import com.soldaria.adult.hindi.jokes.dijother.HttpFetcher;
import com.soldaria.adult.hindi.jokes.dijother.ItemClickListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DijStoryActivity extends AppCompatActivity {
    AppHelper helper = new AppHelper();
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private InterstitialAd interstitialAd;
    /**
     * Passed to StoryAdapter by reference; it must hold only Story objects, in the same order as
     * stories, because the adapter casts each entry and taps index stories by the same position.
     */
    private List<Object> items = new ArrayList<>();
    private ArrayList<Story> stories = new ArrayList<>();
    ProgressDialog progressDialog;
    HttpFetcher fetcher;
    private StartAppAd startAppAd = new StartAppAd(this);
    /**
     * Stays 0 unless the first body entry of the response has the contains_album key; the click
     * handler takes the preference path only for 1 and the extras path for every other value.
     */
    private int displayMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobileAds.initialize(getApplicationContext(), getString(R.string.admob_app_id));
        setContentView(R.layout.activity_dij_mid);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Shown by loadStories and dismissed by its worker or by onDestroy.
        progressDialog = helper.createProgressDialog(this);

        //add ads
        AdView adView = (AdView) findViewById(R.id.adViewAdMob);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_unit));
        helper.loadInterstitialAd(interstitialAd);

        recyclerView = (RecyclerView) findViewById(R.id.listRecyclerView);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getBaseContext());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter keeps this items list itself, so loadStories can fill it later and only
        // needs notifyDataSetChanged to redraw.
        adapter = new StoryAdapter(DijStoryActivity.this, items, R.layout.cardview_dij_story);
        recyclerView.setAdapter(adapter);

        // Started after the adapter field is set, so the UI-thread step of the loader always has
        // an adapter to notify.
        loadStories();

        recyclerView.addOnItemTouchListener(new ItemClickListener(DijStoryActivity.this, recyclerView, new ItemClickListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Mode 1 stores the tapped story's title, tag and content file as preferences and
                // sends no extras, so the detail screen finds no arrayList extra and downloads its
                // own list.
                if (displayMode == 1) {
                    helper.savePreference(getBaseContext(), "title", stories.get(position).getTitle());
                    helper.savePreference(getBaseContext(), "messageTag", stories.get(position).getTag());
                    helper.savePreference(getBaseContext(), "messages", stories.get(position).getContentFile());

                    Intent storyIntent = new Intent(DijStoryActivity.this, DijStoryDetailActivity.class);
                    helper.showInterstitial(DijStoryActivity.this, interstitialAd, storyIntent);
                } else {
                    // Any other mode sends the whole list plus the tapped index, and stores the
                    // app name as the title that the detail screen shows above the story.
                    Intent storyIntent = new Intent(DijStoryActivity.this, DijStoryDetailActivity.class);
                    helper.savePreference(getBaseContext(), "title", getString(R.string.app_name));
                    storyIntent.putExtra("arrayList", stories);
                    storyIntent.putExtra("position", position);
                    helper.showInterstitial(DijStoryActivity.this, interstitialAd, storyIntent);
                }
            }

            @Override
            public void onLongClick(View v, int position) {

            }
        }));
    }


    /**
     * Parses on a worker thread: the response's string under the action_settings resource key is
     * parsed again as an array, its first entry may set displayMode from contains_album, and that
     * entry's action_items string gives one Story per element. story_title is required and the
     * other three fields default to an empty string. An exception stops parsing but keeps the
     * stories already added, so if element 3 lacks story_title, elements 0 to 2 still appear.
     */
    public void loadStories() {
        final Thread t = new Thread() {
            @Override
            public void run() {
                // Parsed here, joined to both lists on the UI thread below.
                final ArrayList<Story> loaded = new ArrayList<>();
                try {
                    fetcher = new HttpFetcher();
                    JSONObject jobjRes = new JSONObject(fetcher.download(helper.getStoryListUrl(DijStoryActivity.this)));
                    JSONArray body = new JSONArray(jobjRes.getString(getString(R.string.action_settings)));
                    if (body.getJSONObject(0).has(getString(R.string.contains_album))) {
                        displayMode = body.getJSONObject(0).getInt(getString(R.string.contains_album));
                    }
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
                        loaded.add(story);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after both success and failure, before the lists are touched.
                progressDialog.dismiss();
                //must run on ui thread
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // Both lists get the same stories in the same order, which keeps
                            // adapter positions equal to stories indexes.
                            items.addAll(loaded);
                            stories.addAll(loaded);
                            adapter.notifyDataSetChanged();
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_demo, menu);
        return true;
    }


    /**
     * The Up button acts as back and consumes the event; other items go to the default handling.
     */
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
        // StartAppAd state goes into the same bundle after the activity's own state, and
        // onRestoreInstanceState reads it back before the activity's state.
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
    }

    @Override
    public void onPause() {
        super.onPause();
        startAppAd.onPause();
    }

    @Override
    protected void onDestroy() {
        // Closed with the window, so the loader's later dismiss has nothing left to close.
        progressDialog.dismiss();
        super.onDestroy();
    }


}
