/*
 * Shows a list of sticker strings in a RecyclerView, loading each through Glide with a spinner
 * until the load ends. A tap passes the sticker and its position to the listener. The framework
 * callbacks only cast and delegate to createStickerViewHolder and bindViewHolder. Each string is
 * handed to Glide's load unchanged, so it must be something Glide can resolve, such as a URL or
 * file path.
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
import com.soldaria.adult.hindi.jokes.R;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that shows sticker images and passes the selected one to the
 * specified {@link ImageListFragment.OnImageSelectedListener}.
 */
public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<String> stickers;
    /**
     * May be null, in which case taps on a sticker do nothing.
     */
    private final ImageListFragment.OnImageSelectedListener listener;
    private final Context context;

    public StickerAdapter(Context context, List<String> items, ImageListFragment.OnImageSelectedListener listener) {
        this.context = context;
        this.stickers = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createStickerViewHolder(parent, viewType);
    }

    public StickerViewHolder createStickerViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the list itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_stickerselection, parent, false);
        return new StickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates StickerViewHolder instances.
        bindViewHolder(
                (StickerViewHolder) holder,
                position
        );
    }

    public void bindViewHolder(final StickerViewHolder holder, int position) {
        // Kept on the holder so the click handler sends the sticker bound at tap time, even after
        // the holder is recycled.
        holder.sticker = stickers.get(position);
        // Made visible on every bind since a previous load on this recycled holder may have hidden
        // it.
        holder.progressBar.setVisibility(View.VISIBLE);
        // Loads with a 1000 ms cross-fade and a half-size preview first, caches both source and
        // result on disk, and shows the platform report icon on failure.
        Glide.with(context)
                .load(holder.sticker)
                .crossFade(1000)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);

                        // Returning false lets Glide go on to set the drawable into the image
                        // view.
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // Hidden on failure too so the spinner stops; Glide then shows the error
                        // drawable.
                        holder.progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .error(android.R.drawable.ic_menu_report_image)
                .thumbnail(0.5f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.imageView);


        // getAdapterPosition can return RecyclerView.NO_POSITION (-1) if the item was removed or
        // the data changed before layout caught up.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener) {
                    // Passes the sticker string together with holder.getAdapterPosition(), read at click time.
                    listener.onImageSelected(holder.sticker,holder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * Caches the cell's views; sticker is the string last bound to this cell.
     */
    public class StickerViewHolder extends RecyclerView.ViewHolder {
        public final View root;
        public final ImageView imageView;
        public final ProgressBar progressBar;
        public String sticker;

        public StickerViewHolder(View view) {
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
