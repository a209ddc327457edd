package com.soldaria.adult.hindi.jokes.favourites;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.b.m;
import android.support.v4.b.r;
import android.support.v4.b.v;
import android.support.v4.c.l;
import android.support.v4.view.ViewPager;
import android.support.v7.app.e;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.soldaria.adult.hindi.jokes.R;
import com.soldaria.adult.hindi.jokes.dijother.AppHelper;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.g;
import com.google.android.gms.ads.h;
import com.startapp.android.publish.adsCommon.d_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabbed favourites screen with four FavouritesFragment pages, each created with its own key, plus
 * a banner and an interstitial.
 */
public class DijFavActivity extends e implements FavouritesFragment.OnFragmentInteractionListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private g interstitialAd;
    private BroadcastReceiver receiver;
    AppHelper adsHelper = new AppHelper();
    private d_2 startAppAd = new d_2(this);

    /**
     * Tabs appear in insertion order, and each key is paired with the title added alongside it.
     * For example, "key1" is the first tab, with the gallery title.
     */
    private void setupViewPager(ViewPager viewPager) {
        FavPagerAdapter adapter = new FavPagerAdapter(e());
        adapter.addFragment(FavouritesFragment.newInstance("key1"), getString(R.string.menu_text_gallery));
        adapter.addFragment(FavouritesFragment.newInstance("key2"), getString(R.string.menu_text_messages));
        adapter.addFragment(FavouritesFragment.newInstance("key3"), getString(R.string.menu_text_desi_story));
        adapter.addFragment(FavouritesFragment.newInstance("key4"), getString(R.string.menu_text_joshile_jokes));
        viewPager.setAdapter(adapter);
    }

    /**
     * Left empty, so interaction callbacks from the fragments have no effect here.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Fragments and titles are kept in two parallel lists. addFragment is the only place either
     * list grows, so both always have the same length and the same position refers to the same
     * page.
     */
    class FavPagerAdapter extends v {
        private final List<m> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public FavPagerAdapter(r manager) {
            super(manager);
        }

        @Override
        public m a(int position) {
            return fragments.get(position);
        }

        @Override
        public int b() {
            return fragments.size();
        }

        @Override
        public CharSequence c(int position) {
            return titles.get(position);
        }

        public void addFragment(m fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Google Admob
        h.a(getApplicationContext(),getString(R.string.admob_app_id));
        setContentView(R.layout.activity_dij_bookmark);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        a(toolbar);

        f().a(true);
        f().d(true);

        AdView adView = (AdView) findViewById(R.id.adViewAdMob);
        c_2 adRequest = new c_2.a().a();
        adView.a(adRequest);

        // Interstitial ad
        interstitialAd = new g(this);
        interstitialAd.a(getString(R.string.interstitial_unit));
        adsHelper.loadInterstitial(interstitialAd);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Created here but registered only in onResume and unregistered in onPause, so the
        // interstitial is shown only while this screen is in front.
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

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Unregistering here matches the registration in onResume, so each registration is removed
     * once before the next one.
     */
    @Override
    public void onPause() {
        super.onPause();
        startAppAd.p();
        // Unregister the receiver
        l.a(this).a(receiver);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        startAppAd.b(savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        startAppAd.h();
        // Register the receiver for "dijService" broadcasts.
        l.a(this).a(receiver, new IntentFilter("dijService"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        startAppAd.a(outState);
    }
}
