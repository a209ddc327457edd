/*
 * Shows four tabs, each holding a FavouritesFragment created with its own key, along with a banner
 * ad, an interstitial shown on local broadcasts, and StartApp lifecycle forwarding. onCreate sets
 * up the toolbar and ads, fills FavPagerAdapter through setupViewPager, then links the TabLayout
 * to the pager so the tab labels come from getPageTitle. The receiver is registered in onResume
 * and removed in onPause, so an interstitial is shown only while this screen is in front.
 */
package com.soldaria.adult.hindi.jokes.favourites;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.soldaria.adult.hindi.jokes.R;
import com.soldaria.adult.hindi.jokes.dijother.AppHelper;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.util.ArrayList;
import java.util.List;

public class DijFavActivity extends AppCompatActivity implements FavouritesFragment.OnFragmentInteractionListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private InterstitialAd interstitialAd;
    private BroadcastReceiver receiver;
    AppHelper adsHelper = new AppHelper();
    private StartAppAd startAppAd = new StartAppAd(this);

    /**
     * The order of the addFragment calls sets the tab order: key1 is the first tab and key4 the
     * last, each paired with its title string.
     */
    private void setupViewPager(ViewPager viewPager) {
        FavPagerAdapter adapter = new FavPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(FavouritesFragment.newInstance("key1"), getString(R.string.menu_text_gallery));
        adapter.addFragment(FavouritesFragment.newInstance("key2"), getString(R.string.menu_text_messages));
        adapter.addFragment(FavouritesFragment.newInstance("key3"), getString(R.string.menu_text_desi_story));
        adapter.addFragment(FavouritesFragment.newInstance("key4"), getString(R.string.menu_text_joshile_jokes));
        viewPager.setAdapter(adapter);
    }

    /**
     * Required by FavouritesFragment.OnFragmentInteractionListener; calls from the fragments have
     * no effect here.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Holds fragments and titles in two parallel lists that addFragment always grows together, so
     * index n in one matches index n in the other; setupViewPager fills them before the pager
     * receives the adapter.
     */
    class FavPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public FavPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when it holds no fragment for that position
            // yet, and it returns the instance created in setupViewPager.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // titles has the same size as fragments, so valid positions are 0 to 3; anything else
            // throws IndexOutOfBoundsException.
            return titles.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Google Admob
        MobileAds.initialize(getApplicationContext(),getString(R.string.admob_app_id));
        setContentView(R.layout.activity_dij_bookmark);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        AdView adView = (AdView) findViewById(R.id.adViewAdMob);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The banner is requested once per onCreate with a default request.
        adView.loadAd(adRequest);

        // Interstitial ad
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_unit));
        // Starts loading the interstitial now so it can be ready when a broadcast asks for it.
        adsHelper.loadInterstitial(interstitialAd);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager reads the titles through getPageTitle, so the pager must already have
        // its adapter, which setupViewPager has just set.
        tabLayout.setupWithViewPager(viewPager);
        // Built in onCreate, which runs before onResume registers it, so registration never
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

    @Override
    public void onResume() {
        // Pairs with onPause: the receiver is registered here and removed there.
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
