/*
 * Feeds a list of AlbumItem entries to a RecyclerView, showing each item's name and a thumbnail
 * fetched over the network through the shared Volley image loader. onCreateViewHolder inflates the
 * layout chosen at construction. onBindViewHolder casts the holder back and fills it from the list
 * entry at that position. The list is kept as passed in, so when a caller adds to that same list
 * and then calls notifyDataSetChanged, the new rows appear.
 */
package com.soldaria.adult.hindi.jokes;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.soldaria.adult.hindi.jokes.dijalbum.AlbumItem;
import com.soldaria.adult.hindi.jokes.dijother.AppHelper;
import com.soldaria.adult.hindi.jokes.dijother.DijController;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter {

    AppHelper helper = new AppHelper();
    private Context context;
    private List<AlbumItem> albums;
    private ImageLoader imageLoader = DijController.getInstance().getImageLoader();
    private int layoutId;

    public AlbumAdapter(Context context, ArrayList<AlbumItem> albums, int layoutId) {
        this.context = context;
        this.albums = albums;
        this.layoutId = layoutId;
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    public AlbumViewHolder createAlbumHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);

        return new AlbumViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindAlbum((AlbumViewHolder) holder, position);
    }

    public void bindAlbum(AlbumViewHolder holder, int position) {

        AlbumItem album = albums.get(position);
        holder.title.setText(album.getName());

        // The loader is fetched again at bind time in case the controller returned none when this
        // adapter was built.
        if (imageLoader == null) {
            imageLoader = DijController.getInstance().getImageLoader();
        }

        // The URL is the alternate base URL, then images/, then the thumbnail name, so a thumbnail
        // named a.png is requested from that base followed by images/a.png.
        holder.thumbnail.setImageUrl(helper.getAlternateBaseUrl(context).concat("images/").concat(album.getThumbnail()), imageLoader);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAlbumHolder(parent, viewType);
    }

    public class AlbumViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public NetworkImageView thumbnail;

        public AlbumViewHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.title);
            thumbnail = (NetworkImageView) view.findViewById(R.id.thumbnail);

        }
    }
}
