/*
 * Shows Joke cards handed in through the arguments Bundle in a vertical RecyclerView, opens it at
 * a given position, and appends more entries from a remote feed when the user reaches the end.
 * onAttach takes the host as the item listener, and onCreate unpacks the list and sets the paging
 * counter. onCreateView then wires the adapter and a scroll listener that starts loadPage(). The
 * scroll listener and the loader thread share page, canLoadMore and maxSeenPosition, while new
 * entries reach items only inside runOnUiThread.
 */
package com.soldaria.adult.hindi.jokes.dijframe;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldaria.adult.hindi.jokes.Joke;
import com.soldaria.adult.hindi.jokes.R;
import com.soldaria.adult.hindi.jokes.dijother.AppHelper;
import com.soldaria.adult.hindi.jokes.dijother.HttpFetcher;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardSelectionFragment extends Fragment {
    private int startPosition=1;
    private OnItemInteractionListener listener;
    private RecyclerView.Adapter adapter;
    private LinearLayoutManager layoutManager;
    AppHelper settingsHelper= new AppHelper();
    /**
     * Feed index of the last requested page; each scroll-triggered load adds 8 first, and a failed
     * load subtracts it again.
     */
    int page = 1;
    boolean canLoadMore = true;
    /**
     * Highest item count that has armed a load; a failed load lowers it by one so the same count
     * arms a retry.
     */
    private int maxSeenPosition = 0;
    HttpFetcher feedDecoder;
    ArrayList<Joke> items;

    /**
     * The position and list travel in the arguments Bundle and are read back in onCreate().
     */
    public static CardSelectionFragment newInstance(int position, ArrayList<Joke> arrayList) {
        CardSelectionFragment cardSelectionFragment = new CardSelectionFragment();
        Bundle args = new Bundle();
        args.putInt("array-position", position);
        args.putParcelableArrayList("array-list", arrayList);
        cardSelectionFragment.setArguments(args);
        return cardSelectionFragment;
    }

    /**
     * Fetches the page starting at startIndex on a new thread, turns each entry's content "src"
     * into a Joke, and appends the results to items on the UI thread.
     */
    private void loadPage(final int startIndex) {
        // Kept for the whole load: the fragment may be detached before the page arrives.
        final Activity activity = getActivity();
        new Thread() {
            public void run() {
                // Parsed here, joined to items on the UI thread below.
                final ArrayList<Joke> loaded = new ArrayList<>();
                try {
                    feedDecoder = new HttpFetcher();
                    // The response is wrapped in brackets so it can be parsed as a JSON array
                    JSONArray jsonArray = new JSONArray("[" + feedDecoder.fetch(settingsHelper.getFeedUrl(activity).concat(String.valueOf(startIndex))) + "]");
                    JSONObject feedObject = new JSONObject(jsonArray.getJSONObject(0).getString("feed"));
                    JSONArray entryArray = new JSONArray(feedObject.getString("entry"));
                    for (int i = 0; i < entryArray.length(); i++) {
                        JSONObject contentObject = new JSONObject(entryArray.getJSONObject(i).getString("content"));
                        // Every entry gets the tag stored under "messageTag" and the same last
                        // argument 2, and i restarts at 0 on each page.
                        Joke localJoke = new Joke(i, null, settingsHelper.getStoredString(activity, "messageTag"), contentObject.getString("src"), 2);
                        loaded.add(localJoke);
                    }
                } catch (Exception localException) {
                    localException.printStackTrace();
                    // A failed page is asked for again on the next scroll to the end.
                    page = page - 8;
                    // Example: with 16 items, a failed load drops maxSeenPosition from 16 to 15,
                    // so the next scroll sees 16 above it and arms the same index again.
                    maxSeenPosition = maxSeenPosition - 1;
                }
                // Runs after a failure too, appending whatever was parsed before the error,
                // possibly nothing.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            items.addAll(loaded);
                            adapter.notifyDataSetChanged();
                            return;
                        } catch (Exception localException) {
                            localException.printStackTrace();
                        }
                    }
                });
            }
        }.start();
    }

    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        View localView = paramLayoutInflater.inflate(R.layout.fragment_cardselection_list, paramViewGroup, false);
        if ((localView instanceof RecyclerView)) {
            Context localContext = localView.getContext();
            RecyclerView localRecyclerView = (RecyclerView) localView;
            this.layoutManager = new LinearLayoutManager(localContext, 1, false);
            localRecyclerView.setLayoutManager(this.layoutManager);
            this.adapter = new CardSelectionAdapter(getActivity(), this.items, this.listener);
            localRecyclerView.setAdapter(this.adapter);
            // Only positions above 1 are passed to scrollToPosition(); anything else, including the default,
            // passes 1.
            if (startPosition >1)
            localRecyclerView.scrollToPosition(startPosition);
            else
                localRecyclerView.scrollToPosition(1);
            // Requests the next page of the feed once the end of the list comes into view
            localRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                public void onScrollStateChanged(RecyclerView paramRecyclerView, int paramAnonymousInt) {
                    super.onScrollStateChanged(paramRecyclerView, paramAnonymousInt);
                }

                // A count above maxSeenPosition arms a load; an armed load fires once firstVisible
                // >= total - visible, that is, when the last item is on screen. Example: 16 items,
                // 4 visible and first visible 12 gives 12 <= 12, so page goes from 9 to 17.
                public void onScrolled(RecyclerView paramRecyclerView, int paramAnonymousInt1, int paramAnonymousInt2) {
                    super.onScrolled(paramRecyclerView, paramAnonymousInt1, paramAnonymousInt2);
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    if ((canLoadMore) && (totalItemCount > maxSeenPosition)) {
                        canLoadMore = false;
                        maxSeenPosition = totalItemCount;
                    }
                    if ((!canLoadMore) && (totalItemCount - visibleItemCount <= firstVisibleItem)) {
                        page = (8 + page);
                        loadPage(page);
                        // Set back at once, so nothing more loads until getItemCount() passes
                        // maxSeenPosition again.
                        canLoadMore = true;
                    }
                }
            });
        }
        return localView;
    }

    /**
     * Runs before onCreateView, so the listener exists when the adapter is built; a host without
     * OnItemInteractionListener fails here.
     */
    public void onAttach(Context paramContext) {
        super.onAttach(paramContext);
        if ((paramContext instanceof OnItemInteractionListener)) {
            this.listener = ((OnItemInteractionListener) paramContext);
            return;
        }
        throw new RuntimeException(paramContext.toString() + " must implement OnListFragmentInteractionListener");
    }

    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        if (getArguments() != null) {
            startPosition = getArguments().getInt("array-position");
            items = getArguments().getParcelableArrayList("array-list");
            if (items != null) {
                // Paging continues after the list: with 16 items supplied, the first scroll
                // request asks for index 17.
                page = items.size() - 7;
            }
        } else {
            // Without arguments the list starts empty and page stays 1, so the first scroll
            // requests index 9.
            items = new ArrayList<>();
        }
    }

    /**
     * Drops the host reference once the fragment leaves its activity.
     */
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    /**
     * Callback the host activity must implement to receive the Joke a user picks.
     */
    public static abstract interface OnItemInteractionListener {
        public abstract void onItemSelected(Joke paramJoke);
    }

}
