/*
 * Binds a list of Joke objects to card cells in a RecyclerView. Each cell loads the joke's
 * thumbnail through Glide and shows a spinner until the load ends. A tap on the cell hands that
 * joke to the listener given at construction. onCreateViewHolder and onBindViewHolder only cast
 * and delegate to the public createCardViewHolder and bindViewHolder, where the real work is done.
 * The list is held by reference rather than copied, so getItemCount and binding read its current
 * contents.
 */
package com.soldaria.adult.hindi.jokes.dijframe;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.soldaria.adult.hindi.jokes.Joke;
import com.soldaria.adult.hindi.jokes.R;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that shows card images and passes the selected one to the
 * specified {@link CardSelectionFragment.OnItemInteractionListener}.
 */
public class CardSelectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<Joke> items;
    /**
     * May be null, in which case taps on a card are ignored by the check in the click handler.
     */
    private final CardSelectionFragment.OnItemInteractionListener listener;
    private final Context context;

    public CardSelectionAdapter(Context context, List<Joke> items, CardSelectionFragment.OnItemInteractionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCardViewHolder(parent, viewType);
    }

    public CardViewHolder createCardViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView adds the item view to the list
        // itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_cardselection, parent, false);
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates CardViewHolder instances.
        bindViewHolder(
                (CardViewHolder) holder,
                position
        );
    }

    public void bindViewHolder(final CardViewHolder holder, int position) {
        // Kept on the holder so the click handler reads the joke bound at tap time, not one from
        // an earlier bind of this recycled cell.
        holder.joke = items.get(position);
        // Made visible on every bind because a previous load on this recycled holder may have
        // hidden it.
        holder.progressBar.setVisibility(View.VISIBLE);
        // Loads with a 1000 ms cross-fade and a half-size preview first. Both source and result go
        // to the disk cache, and the platform report icon is shown if the load fails.
        Glide.with(context)
                .load(holder.joke.getThumbnail())
                .crossFade(1000)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);

                        // Returning false lets Glide still place the image into the view; true
                        // would mean the listener handled it.
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // Hiding the spinner on failure too keeps it from running forever; Glide
                        // then shows the error drawable.
                        holder.progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .error(android.R.drawable.ic_menu_report_image)
                .thumbnail(0.5f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.imageView);


        // A fresh listener is set on each bind, replacing the one left from the holder's previous
        // item.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener) {
                    listener.onItemSelected(holder.joke);
                }
            }
        });
    }

    /**
     * Caches the cell's views so they are looked up once per inflated layout; joke is the item
     * last bound to this cell.
     */
    public class CardViewHolder extends RecyclerView.ViewHolder {
        public final View root;
        public final ImageView imageView;
        public final ProgressBar progressBar;
        public Joke joke;

        public CardViewHolder(View view) {
            super(view);
            root = view;
            imageView = (ImageView) view.findViewById(R.id.content);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }
}
