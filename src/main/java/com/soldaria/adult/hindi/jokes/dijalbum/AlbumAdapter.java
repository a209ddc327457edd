/*
 * Binds a list of AlbumItem records to RecyclerView cards, each showing a title, a rating bar, an
 * install count and a network-loaded thumbnail. The RecyclerView calls onCreateViewHolder and
 * onBindViewHolder, which hand off to the typed createAlbumViewHolder and bindViewHolder helpers.
 * The card layout is whichever resource id the caller passes in. The list is kept by reference, so
 * items the owner adds later appear once it calls notifyDataSetChanged.
 */
package com.soldaria.adult.hindi.jokes.dijalbum;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.ImageLoader;
import com.soldaria.adult.hindi.jokes.R;
import com.soldaria.adult.hindi.jokes.dijother.AppHelper;
import com.soldaria.adult.hindi.jokes.dijother.DijController;

import java.util.ArrayList;
import java.util.List;

  public class AlbumAdapter extends RecyclerView.Adapter {

     private Context context;
     private List<AlbumItem> albums;
     /**
      * Layout resource inflated for every card; it must contain the four view ids that
      * AlbumViewHolder looks up.
      */
     private int layoutId;
    AppHelper helper = new AppHelper();


    public AlbumAdapter(Context context, ArrayList<AlbumItem> albums, int id) {
        this.context = context;
        this.albums = albums;
        this.layoutId = id;
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }
    /**
     * Taken from the shared DijController when the adapter is built; bindViewHolder fetches it
     * again if it was null at that point.
     */
    private ImageLoader imageLoader = DijController.getInstance().getImageLoader();

    public AlbumViewHolder createAlbumViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);
        return new AlbumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns an AlbumViewHolder.
        bindViewHolder((AlbumViewHolder) holder, position);
    }

    public void bindViewHolder(AlbumViewHolder holder, int position) {
        AlbumItem album = albums.get(position);
        holder.title.setText(album.getName());
        // The rating arrives as text, so "4.5" becomes 4.5f; text that is not a number makes
        // Float.parseFloat throw NumberFormatException during binding.
        holder.rating.setRating(Float.parseFloat(album.getRating()));
        // An install count of "1000" is shown as "1000+ downloads".
        holder.installCount.setText(album.getNumOfInstall().concat("+ downloads"));

        if(imageLoader == null)
            imageLoader = DijController.getInstance().getImageLoader();
        // The image URL is the secondary base URL, then "images/", then the item's thumbnail name,
        // and the NetworkImageView loads it through the shared loader.
        holder.thumbnail.setImageUrl(helper.getSecondaryUrl(context).concat("images/").concat(album.getThumbnail()),imageLoader);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAlbumViewHolder(parent, viewType);
    }

    /**
     * Looks up the card's views once per inflated layout, so each bind only sets values.
     */
    public class AlbumViewHolder extends RecyclerView.ViewHolder {
        public TextView title, installCount;
        public RatingBar rating;
        public NetworkImageView thumbnail;

        public AlbumViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            installCount = (TextView) view.findViewById(R.id.textViewNoOfInstall);
            thumbnail = (NetworkImageView) view.findViewById(R.id.thumbnail);
            rating = (RatingBar) view.findViewById(R.id.ratingBar);
        }
    }
}
