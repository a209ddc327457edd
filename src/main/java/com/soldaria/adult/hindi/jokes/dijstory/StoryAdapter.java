package com.soldaria.adult.hindi.jokes.dijstory;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldaria.adult.hindi.jokes.R;
import com.soldaria.adult.hindi.jokes.dijother.AppHelper;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.List;

/**
 * Binds the shared items list to cards. getItemViewType(int) always returns 0, so binding always takes the story
 * branch, and every entry must be a Story or the cast throws.
 */
public class StoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Object> items;
    private int layoutId;
    private Context context;
    private AppHelper helper = new AppHelper();

    // Provide a suitable constructor (depends on the kind of dataset)
    public StoryAdapter(Context ctx, List<Object> myDataset, int layoutId) {
        this.context = ctx;
        // The caller's list is kept by reference, so items it adds later are counted by getItemCount().
        this.items = myDataset;
        this.layoutId = layoutId;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 1:
                try {
                    AdViewHolder adViewholder = (AdViewHolder) holder;
                    NativeExpressAdView adView = (NativeExpressAdView) items.get(position);
                    ViewGroup adCardView = (ViewGroup) adViewholder.itemView;
                    // An Android view can have only one parent, so the ad view is detached from
                    // any earlier container before it is added here.
                    adCardView.removeAllViews();
                    if (adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                    adCardView.addView(adView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                // Get element from your dataset at this position and replace the contents of the view
                // with that element
                StoryViewHolder storyViewHolder = (StoryViewHolder) holder;
                Story story = (Story) items.get(position);
                storyViewHolder.titleView.setText(story.getTitle());
                storyViewHolder.descView.setText(helper.formatText(story.getDescription()));
                // One-based counter: position 0 shows "1".
                storyViewHolder.counterView.setText(String.valueOf(position + 1));
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        View v;
        switch (viewType) {
            case 1:
                //inflating admob expressBanner ads view
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.native_express_ad_container, parent, false);
                vh = new AdViewHolder(v);
                return vh;

            default:
                // create a new view
                v = LayoutInflater.from(parent.getContext())
                        .inflate(layoutId, parent, false);
                vh = new StoryViewHolder(v);
                return vh;

        }
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {
        AdViewHolder(View v) {
            super(v);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every row is a story row. Returning 1 would route binding to the ad branch.
        return 0;
    }

    public class StoryViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView, descView, counterView;

        public StoryViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.textViewTitle);
            descView = (TextView) v.findViewById(R.id.textViewDesc);
            counterView = (TextView) v.findViewById(R.id.textViewCounter);
        }
    }

}
