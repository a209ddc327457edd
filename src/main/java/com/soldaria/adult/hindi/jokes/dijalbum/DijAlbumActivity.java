/*
 * Shows a two-column grid of app listings read from a remote JSON feed and opens an item's store
 * page when it is tapped. onCreate wires up the toolbar, ads, touch listener and adapter around
 * the albums list, then calls loadAlbums, which fills that same list off the UI thread and tells
 * the adapter to redraw. A local broadcast receiver, registered in onResume and removed in
 * onPause, shows the interstitial ad whenever a "dijService" broadcast arrives while the screen is
 * in front. StartApp ad state follows the activity's pause, resume, save and restore callbacks.
 */
package com.soldaria.adult.hindi.jokes.dijalbum;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.DefaultItemAnimator;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.soldaria.adult.hindi.jokes.R;
import com.soldaria.adult.hindi.jokes.dijother.AppHelper;
import com.soldaria.adult.hindi.jokes.dijother.HttpFetcher;
import com.soldaria.adult.hindi.jokes.dijother.ItemClickListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DijAlbumActivity extends AppCompatActivity {
    /**
     * Replaced with a new HttpFetcher on each loadAlbums run.
     */
    HttpFetcher fetcher;
    /**
     * Must exist before loadAlbums runs, because that method shows it and its worker dismisses it.
     */
    ProgressDialog progressDialog;
    RecyclerView recyclerView;
    AppHelper adsHelper = new AppHelper();
    private BroadcastReceiver receiver;
    private InterstitialAd interstitialAd;
    private AlbumAdapter adapter;
    /**
     * The same list object is handed to the adapter, and loadAlbums changes it only on the UI
     * thread.
     */
    private ArrayList<AlbumItem> albums = new ArrayList<>();
    private StartAppAd startAppAd = new StartAppAd(this);

    /**
     * Fetches and parses the feed on a worker thread, then fills albums and calls the adapter on
     * the UI thread. The dialog is shown right after the thread starts and is dismissed after
     * parsing, whether or not it succeeded.
     */
    public void loadAlbums() {
        new Thread(){
            public void run(){
                // Parsed here, joined to albums on the UI thread below.
                final ArrayList<AlbumItem> loaded = new ArrayList<>();
                try {

                    fetcher = new HttpFetcher();
                    String response = null;
                    response = fetcher.fetch(adsHelper.getPrimaryUrl(getBaseContext()).concat(getString(R.string.developer_apps)));
                    // TextUtils.isEmpty treats both a null and an empty response as missing.
                    if (TextUtils.isEmpty(response)) {
                        // Primary source gave nothing, fall back to the secondary one
                        String check = fetcher.fetch(adsHelper.getSecondaryUrl(getBaseContext()).concat(getString(R.string.developer_apps)));
                        // If the secondary fetch also yields nothing usable, parsing throws here
                        // and the catch leaves loaded empty, so the grid stays blank.
                        JSONObject jsonObject = new JSONObject(check);
                        // The array is read as text under the key named by the action_settings
                        // string resource and then parsed a second time into a JSONArray.
                        JSONArray jsonArray = new JSONArray(jsonObject.getString(getString(R.string.action_settings)));
                        // Every entry from the secondary feed is kept, while the primary branch
                        // below stops at six.
                        for (int i=0; i<jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            // Each entry needs all five fields; a missing one makes getString
                            // throw, and the items added before it still stay in loaded.
                            loaded.add(new AlbumItem(i, object.getString("name"), object.getString("numOfInstall"), object.getString("thumbnail"), object.getString("rating"), object.getString("packageName")));
                        }
                    } else {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = new JSONArray(jsonObject.getString(getString(R.string.action_settings)));
                        // At most six entries are kept: a primary array of ten yields indexes 0 to
                        // 5.
                        for (int i=0; i<6 && i<jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            loaded.add(new AlbumItem(i, object.getString("name"), object.getString("numOfInstall"), object.getString("thumbnail"), object.getString("rating"), object.getString("packageName")));
                        }
                    }
                } catch (Exception e) {
                    // Errors are only printed; whatever loaded holds at this point is still passed
                    // on below.
                    e.printStackTrace();
                }
                progressDialog.dismiss();
                // The list and adapter are touched only here, on the UI thread, where RecyclerView
                // expects its data changes.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // albums is appended to, not replaced, so each further call to
                            // loadAlbums adds its entries after the existing ones.
                            albums.addAll(loaded);
                            adapter.notifyDataSetChanged();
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
        setContentView(R.layout.activity_dij_album);
        MobileAds.initialize(getApplicationContext(), getString(R.string.admob_app_id));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Created before loadAlbums is called further down, since that method uses it right away.
        progressDialog =  adsHelper.createProgressDialog(this);
        // Interstitial ad
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_unit));
        // Starts loading the interstitial now so it can be ready when a broadcast asks for it.
        adsHelper.loadInterstitial(interstitialAd);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // our ClickListener
        recyclerView.addOnItemTouchListener(new ItemClickListener(getBaseContext(), recyclerView,
                new ItemClickListener.ClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // position indexes albums directly, which lines up with the grid because
                        // the adapter holds the same list; the store details URL is built from
                        // that item's package name and opened by whatever app handles ACTION_VIEW.
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=".concat(albums.get(position).getPackageName())));
                        startActivity(intent);
                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                }));
        // Adapter Initilisation
        adapter = new AlbumAdapter(this, albums, R.layout.album_card);
        // Two columns, so six primary entries fill three rows.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is set before loadAlbums runs, because the worker's UI-thread callback calls
        // adapter.notifyDataSetChanged.
        recyclerView.setAdapter(adapter);

        // Call Parsing
        loadAlbums();

        // Built in onCreate, which always runs before onResume registers it, so registration never
        // receives null.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                adsHelper.showInterstitial(getBaseContext(), interstitialAd, null);
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_demo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's home arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Closed with the window, so the loader's later dismiss has nothing left to close.
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        startAppAd.onPause();
        // Unregister the receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The ad SDK restores its state before the activity's own restore.
        startAppAd.onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Pairs with onPause: the receiver is registered here and removed there, so
     * broadcast-triggered interstitials appear only while this screen is in the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        startAppAd.onResume();
        // Register the receiver for "dijService" broadcasts.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("dijService"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The ad SDK saves its state after the activity's own state has been written.
        startAppAd.onSaveInstanceState(outState);
    }
}
