/*
 * Main screen with a navigation drawer that sends taps to the content screens and to share, rate
 * and more-apps links. Content buttons in the layout carry a tag. Their click handlers store that
 * tag as the messageTag preference and the matching entry of the messages map as the messages
 * preference. They then hand the target screen's intent to appHelper.showInterstitial together
 * with the AdMob interstitial loaded in onCreate. DijMsgActivity reads messageTag from
 * preferences, so the saves come before the launch.
 */
package com.soldaria.adult.hindi.jokes.dijact;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import com.soldaria.adult.hindi.jokes.R;
import com.soldaria.adult.hindi.jokes.dijalbum.DijAlbumActivity;
import com.soldaria.adult.hindi.jokes.favourites.DijFavActivity;
import com.soldaria.adult.hindi.jokes.dijframe.DijGalleryActivity;
import com.soldaria.adult.hindi.jokes.dijother.AppHelper;
import com.soldaria.adult.hindi.jokes.dijother.LogoutHelper;
import com.soldaria.adult.hindi.jokes.dijstory.DijStoryActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.util.HashMap;

public class DijScrollActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Map from category tag to its data source, loaded once in onCreate from
     * appHelper.getMessageMap; each content button's tag is looked up in it.
     */
    HashMap<String, String> messages;
    AppHelper appHelper = new AppHelper();
    private InterstitialAd interstitialAd;

    DrawerLayout drawerLayout;

    private StartAppAd startAppAd = new StartAppAd(this);

    /**
     * Used by both navigation views. None of the five handlers called here reads its View
     * argument, so the value of getActionView is unused. The drawer is closed after any item,
     * including items that match no case.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        switch (id) {
            case R.id.nav_dev_apps:
                onClickAlbumActivity(item.getActionView());
                break;
            case R.id.nav_share:
                onShareAppClick(item.getActionView());
                break;
            case R.id.nav_rateus:
                onRateUsClick(item.getActionView());
                break;
            case R.id.nav_send:
                onMoreAppsClick(item.getActionView());
                break;
            case R.id.nav_bookmark:
                onClickDijFavourite(item.getActionView());
                break;
            // Logout is handed to LogoutHelper, bound to this activity.
            case R.id.nav_log_out:
                (new LogoutHelper(this)).logout();
                break;
            default:
                break;
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Back never leaves this screen: it opens the drawer when it is closed and closes it when it
     * is open.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    public void onClickAlbumActivity(View view) {
        Intent intent = new Intent(getBaseContext(), DijAlbumActivity.class);
        appHelper.showInterstitial(this, interstitialAd, intent);
    }

    public void onClickDijFavourite(View view) {
        Intent intent = new Intent(getBaseContext(), DijFavActivity.class);
        appHelper.showInterstitial(this, interstitialAd, intent);
    }

    /**
     * Besides the category, this stores the map's "sticker1" entry and tag when the map has that
     * key, then opens DijGalleryActivity. If the view's tag is not in the map, null is passed to
     * savePreference as the messages value.
     */
    public void onClickDijFrameGallery(View view) {
        appHelper.savePreference(getBaseContext(), "messageTag", view.getTag().toString());
        appHelper.savePreference(getBaseContext(), "messages", messages.get(view.getTag().toString()));
        if (messages.containsKey("sticker1")) {
            appHelper.savePreference(getBaseContext(), "stickerTag", "sticker1");
            appHelper.savePreference(getBaseContext(), "sticker", messages.get("sticker1"));
        }
        Intent intent = new Intent(getBaseContext(), DijGalleryActivity.class);
        appHelper.showInterstitial(this, interstitialAd, intent);
    }

    public void onClickDijGallery(View view) {
        appHelper.savePreference(getBaseContext(), "messageTag", view.getTag().toString());
        appHelper.savePreference(getBaseContext(), "messages", messages.get(view.getTag().toString()));
        Intent intent = new Intent(getBaseContext(), DijImgActivity.class);
        appHelper.showInterstitial(this, interstitialAd, intent);
    }

    public void onClickDijMessages(View view) {
        appHelper.savePreference(getBaseContext(), "messageTag", view.getTag().toString());
        appHelper.savePreference(getBaseContext(), "messages", messages.get(view.getTag().toString()));
        Intent intent = new Intent(getBaseContext(), DijMsgActivity.class);
        appHelper.showInterstitial(this, interstitialAd, intent);
    }

    public void onClickDijStory(View view) {
        appHelper.savePreference(getBaseContext(), "messageTag", view.getTag().toString());
        appHelper.savePreference(getBaseContext(), "messages", messages.get(view.getTag().toString()));
        Intent intent = new Intent(this, DijStoryActivity.class);
        appHelper.showInterstitial(this, interstitialAd, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // AdMob is initialised before the banner and interstitial below are loaded.
        MobileAds.initialize(getApplicationContext(), getString(R.string.admob_app_id));
        setContentView(R.layout.activity_drawer_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        AdView mAdView = findViewById(R.id.adViewAdMob);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Admob Interstitial Ad Load on Activity Start
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_unit));
        appHelper.loadInterstitial(interstitialAd);

        // Unchecked cast: if getMessageMap returns anything other than a HashMap, this line throws
        // ClassCastException.
        messages = (HashMap<String, String>) appHelper.getMessageMap(this);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Links the toolbar's drawer icon to the drawer; syncState sets the icon to match whether
        // the drawer is open now.
        android.support.v7.app.ActionBarDrawerToggle mDrawerToggle = new android.support.v7.app.ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The bottom navigation view also uses this activity as its listener, so its items go
        // through the same switch.
        navigationView = (NavigationView) findViewById(R.id.navigation_drawer_bottom);
        navigationView.setNavigationItemSelectedListener(this);
    }

    /**
     * Opens the developer's store listing in whatever app handles the VIEW intent.
     */
    public void onMoreAppsClick(View view) {
        Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Developer"));
        startActivity(viewIntent);
    }

    @Override
    public void onPause() {
        super.onPause();

        startAppAd.onPause();
    }

    /**
     * Builds the store page link from this app's own package name.
     */
    public void onRateUsClick(View view) {
        String appPackageName = getApplicationContext().getPackageName();
        Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
        startActivity(viewIntent);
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
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        startAppAd.onSaveInstanceState(outState);
    }

    /**
     * Shares a store link to this app, built from its package name, with the developer_title
     * string as the subject.
     */
    public void onShareAppClick(View view) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);

        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.developer_title));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());

        startActivity(Intent.createChooser(sharingIntent, "Tell your friends via"));
    }

}
