/*
 * Lists feed entries in a vertical RecyclerView, loading the first page behind a progress dialog
 * and further pages as the user scrolls to the end, and opens DijFrameActivity at the tapped
 * position. Each page is parsed on a worker thread and appended on the UI thread to two lists:
 * items backs the GalleryAdapter, and galleryItems is the Joke list sent with a click. A banner ad
 * is loaded, and each "dijService" local broadcast received while the activity is resumed asks
 * settingsHelper to show an interstitial. onScrollDown and onScrollUp attach touch handlers to a
 * given view that glide toward the end or jump to the top.
 */
package com.soldaria.adult.hindi.jokes.dijframe;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.soldaria.adult.hindi.jokes.Joke;
import com.soldaria.adult.hindi.jokes.R;
import com.soldaria.adult.hindi.jokes.dijother.AppHelper;
import com.soldaria.adult.hindi.jokes.dijother.HttpFetcher;
import com.soldaria.adult.hindi.jokes.dijother.ItemClickListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DijGalleryActivity extends AppCompatActivity
{
  private BroadcastReceiver dataReceiver;
  private InterstitialAd interstitialAd;
  ProgressDialog progressDialog;
  AppHelper settingsHelper= new AppHelper();
  /**
   * Backs the adapter; it holds the same entries as galleryItems in the same order, since both are
   * appended together.
   */
  private List<Object> items = new ArrayList();
  /**
   * Joke-typed copy of the loaded entries, passed whole to DijFrameActivity so that click
   * positions index into it.
   */
  private ArrayList<Joke> galleryItems = new ArrayList();
  HttpFetcher feedDecoder;
  /**
   * Feed index of the last requested page: 1 for the first load, then 9, 17 and so on.
   */
  int page = 1;
  /**
   * Cleared when a load is armed and set again once it has started.
   */
  boolean canLoadMore = true;
  /**
   * Only ever increases, so a load is armed at most once for each new highest value from getItemCount().
   */
  private int maxSeenPosition = 0;
  int previousItemCount = 0;
  private LinearLayoutManager layoutManager;
  private RecyclerView recyclerView;
  private RecyclerView.Adapter adapter;

  /**
   * Receives the lifecycle and state callbacks below so its ads follow the activity.
   */
  private StartAppAd adsHelper = new StartAppAd(this);

  /**
   * Distance from the raw touch point to the dragged view's position, set on ACTION_DOWN and
   * reused on each ACTION_MOVE.
   */
  float touchOffsetX;
  float touchOffsetY;

  /**
   * Fetches one feed page on a background thread and appends its entries to both lists.
   * firstLoad is true only for the first load, which is the only one that shows the progress
   * dialog.
   */
  private void loadPage(final int startIndex, final boolean firstLoad)
  {
    new Thread()
    {
      public void run()
      {
        // Parsed here, joined to both lists on the UI thread below.
        final ArrayList<Joke> loaded = new ArrayList<Joke>();
        try
        {
          DijGalleryActivity.this.feedDecoder = new HttpFetcher();
          // The response is wrapped in brackets so it can be parsed as a JSON array
          JSONArray jsonArray = new JSONArray("[" + DijGalleryActivity.this.feedDecoder.fetch(DijGalleryActivity.this.settingsHelper.getFeedUrl(DijGalleryActivity.this).concat(String.valueOf(startIndex))) + "]");
          JSONObject feedObject = new JSONObject(jsonArray.getJSONObject(0).getString("feed"));
          JSONArray entryArray = new JSONArray(feedObject.getString("entry"));
          for (int i = 0; i < entryArray.length(); i++)
          {
            JSONObject contentObject = new JSONObject(entryArray.getJSONObject(i).getString("content"));
            // Each Joke takes the stored "messageTag" value and the last argument 2; only "src"
            // varies, and i restarts at 0 per page.
            Joke localJoke = new Joke(i, null, DijGalleryActivity.this.settingsHelper.getStoredString(DijGalleryActivity.this.getBaseContext(), "messageTag"), contentObject.getString("src"), 2);
            loaded.add(localJoke);
          }
        }
        catch (Exception localException)
        {
          // Any exception ends parsing; entries read before it stay in loaded and are still
          // appended below.
          localException.printStackTrace();
          // A failed later page is asked for again on the next scroll to the end.
          if (!firstLoad)
          {
            DijGalleryActivity.this.page = (DijGalleryActivity.this.page - 8);
            // Example: if a load armed at 8 items fails, page goes from 9 back to 1 and
            // maxSeenPosition from 8 to 7, so the next scroll rearms and requests index 9 again; a
            // failed first load changes neither.
            DijGalleryActivity.this.maxSeenPosition = (DijGalleryActivity.this.maxSeenPosition - 1);
          }
        }
        // The first load closes its dialog whether or not it succeeded.
        if (firstLoad)
          DijGalleryActivity.this.progressDialog.dismiss();
        DijGalleryActivity.this.runOnUiThread(new Runnable()
        {
          public void run()
          {
            try
            {
              DijGalleryActivity.this.items.addAll(loaded);
              DijGalleryActivity.this.galleryItems.addAll(loaded);
              DijGalleryActivity.this.adapter.notifyDataSetChanged();
              return;
            }
            catch (Exception localException)
            {
              localException.printStackTrace();
            }
          }
        });
      }
    }
    .start();
    // Only the first load shows the dialog, which stays up until the worker finishes.
    if (firstLoad)
      this.progressDialog.show();
  }

  /**
   * Sets up ads, the toolbar, the list and the listeners, then starts the first load; the adapter
   * and layoutManager must exist before loadPage and the scroll listener use them.
   */
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    // The Mobile Ads SDK is initialised before the banner and interstitial below request ads.
    MobileAds.initialize(getApplicationContext(), getString(R.string.admob_app_id));
    setContentView(R.layout.activity_dij_gallery);
    Toolbar localToolbar = (Toolbar)findViewById(R.id.toolbar);
    setSupportActionBar(localToolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);
    this.progressDialog = this.settingsHelper.createProgressDialog(this);
    ((AdView)findViewById(R.id.adViewAdMob)).loadAd(new AdRequest.Builder().build());
    this.interstitialAd = new InterstitialAd(this);
    this.interstitialAd.setAdUnitId(getString(R.string.interstitial_unit));
    this.settingsHelper.loadInterstitial(this.interstitialAd);
    // The receiver is registered only between onResume and onPause.
    this.dataReceiver = new BroadcastReceiver()
    {
      public void onReceive(Context paramContext, Intent paramIntent)
      {
        DijGalleryActivity.this.settingsHelper.showInterstitial(DijGalleryActivity.this.getBaseContext(), DijGalleryActivity.this.interstitialAd, null);
      }
    };
    this.recyclerView = ((RecyclerView)findViewById(R.id.listRecyclerView));
    this.recyclerView.setHasFixedSize(true);
    this.layoutManager = new LinearLayoutManager(getBaseContext());
    this.recyclerView.setLayoutManager(this.layoutManager);
    this.adapter = new GalleryAdapter(this, this.items);
    this.recyclerView.setAdapter(this.adapter);
    // A tap opens DijFrameActivity with the full Joke list and the tapped position under request
    // code 100; long presses do nothing.
    this.recyclerView.addOnItemTouchListener(new ItemClickListener(getBaseContext(), this.recyclerView, new ItemClickListener.ClickListener()
    {
      public void onClick(View paramView, int paramInt)
      {
        Intent localIntent = new Intent(DijGalleryActivity.this, DijFrameActivity.class);
        localIntent.putExtra("arrayList", DijGalleryActivity.this.galleryItems);
        localIntent.putExtra("position", paramInt);
        DijGalleryActivity.this.startActivityForResult(localIntent, 100);
      }

      public void onLongClick(View paramView, int paramInt)
      {
      }
    }));
    // Requests the next page of the feed once the end of the list comes into view
    this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
    {
      public void onScrollStateChanged(RecyclerView paramRecyclerView, int paramInt)
      {
        super.onScrollStateChanged(paramRecyclerView, paramInt);
      }

      public void onScrolled(RecyclerView paramRecyclerView, int paramInt1, int paramInt2)
      {
        super.onScrolled(paramRecyclerView, paramInt1, paramInt2);
        int visibleItemCount = DijGalleryActivity.this.layoutManager.getChildCount();
        int totalItemCount = DijGalleryActivity.this.layoutManager.getItemCount();
        int firstVisibleItem = DijGalleryActivity.this.layoutManager.findFirstVisibleItemPosition();
        // Step one: a new highest value from getItemCount() arms a load by clearing canLoadMore.
        if ((DijGalleryActivity.this.canLoadMore) && (totalItemCount > DijGalleryActivity.this.maxSeenPosition))
        {
          DijGalleryActivity.this.canLoadMore = false;
          DijGalleryActivity.this.maxSeenPosition = totalItemCount;
        }
        // Step two: an armed load fires once the last item is on screen. Example: 9 items, 5
        // visible and first visible 4 gives 9 - 5 <= 4, so page goes from 1 to 9 and index 9 is
        // requested.
        if ((!DijGalleryActivity.this.canLoadMore) && (totalItemCount - visibleItemCount <= firstVisibleItem))
        {
          DijGalleryActivity.this.previousItemCount = DijGalleryActivity.this.items.size();
          DijGalleryActivity.this.page = (8 + DijGalleryActivity.this.page);
          DijGalleryActivity.this.loadPage(DijGalleryActivity.this.page, false);
          // Re-enabled at once, so the next load waits for getItemCount() to pass maxSeenPosition
          // again.
          DijGalleryActivity.this.canLoadMore = true;
        }
      }
    });
    // Called last, after the adapter and the scroll listener are in place.
    loadPage(this.page, true);
  }

  public boolean onCreateOptionsMenu(Menu paramMenu)
  {
    getMenuInflater().inflate(R.menu.menu_demo, paramMenu);
    return true;
  }

  public boolean onOptionsItemSelected(MenuItem paramMenuItem)
  {
    boolean bool;
    // The toolbar's up arrow acts like the back button.
    if (paramMenuItem.getItemId() == android.R.id.home)
    {
      onBackPressed();
      bool = true;
    }
    else
    {
      bool = super.onOptionsItemSelected(paramMenuItem);
    }
    return bool;
  }

  public void onPause()
  {
    super.onPause();
    this.adsHelper.onPause();
    // Paired with the registration in onResume, so broadcasts trigger interstitials only while the
    // screen is in front.
    LocalBroadcastManager.getInstance(this).unregisterReceiver(this.dataReceiver);
  }

  protected void onDestroy()
  {
    // Closed with the window, so the loader's later dismiss has nothing left to close.
    this.progressDialog.dismiss();
    super.onDestroy();
  }

  protected void onRestoreInstanceState(Bundle paramBundle)
  {
    this.adsHelper.onRestoreInstanceState(paramBundle);
    super.onRestoreInstanceState(paramBundle);
  }

  public void onResume()
  {
    super.onResume();
    this.adsHelper.onResume();
    LocalBroadcastManager.getInstance(this).registerReceiver(this.dataReceiver, new IntentFilter("dijService"));
  }

  protected void onSaveInstanceState(Bundle paramBundle)
  {
    super.onSaveInstanceState(paramBundle);
    this.adsHelper.onSaveInstanceState(paramBundle);
  }

  /**
   * Makes target a draggable control: pressing starts a smooth scroll toward the adapter's item
   * count, dragging moves target with the finger using the stored offset, and releasing stops the
   * scroll. The listener replaces any earlier one and takes effect on the next touch.
   */
  public void onScrollDown(final View target)
  {
    target.setOnTouchListener(new View.OnTouchListener()
    {
      public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
      {
        switch (paramMotionEvent.getAction())
        {
        case MotionEvent.ACTION_DOWN:
          DijGalleryActivity.this.layoutManager.smoothScrollToPosition(DijGalleryActivity.this.recyclerView, null, DijGalleryActivity.this.recyclerView.getAdapter().getItemCount());
          DijGalleryActivity.this.touchOffsetX = (target.getX() - paramMotionEvent.getRawX());
          DijGalleryActivity.this.touchOffsetY = (target.getY() - paramMotionEvent.getRawY());
          break;
        case MotionEvent.ACTION_UP:
          DijGalleryActivity.this.recyclerView.stopScroll();
          break;
        case MotionEvent.ACTION_MOVE:
          // Below API 14 the view does not follow the finger, though the event is still consumed.
          if (Build.VERSION.SDK_INT >= 14)
            target.animate().x(paramMotionEvent.getRawX() + DijGalleryActivity.this.touchOffsetX).y(paramMotionEvent.getRawY() + DijGalleryActivity.this.touchOffsetY).setDuration(0L).start();
          break;
        // Other actions, such as ACTION_CANCEL, are left unconsumed.
        default:
          return false;
        }
        return true;
      }
    });
  }

  /**
   * Sets a touch handler that jumps to the first item on press and stops any scroll on release; it
   * replaces any earlier listener on the view.
   */
  public void onScrollUp(View paramView)
  {
    paramView.setOnTouchListener(new View.OnTouchListener()
    {
      public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
      {
        if (paramMotionEvent.getAction() == MotionEvent.ACTION_DOWN)
          DijGalleryActivity.this.recyclerView.scrollToPosition(0);
        // Any action other than ACTION_UP returns here as consumed, and ACTION_UP falls through to
        // stopScroll().
        while (paramMotionEvent.getAction() != MotionEvent.ACTION_UP)
          return true;
        DijGalleryActivity.this.recyclerView.stopScroll();
        return true;
      }
    });
  }
}
