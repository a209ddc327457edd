/*
 * Shows Joke thumbnails as cards in a RecyclerView, each with a one-based counter and three
 * buttons: a heart, WhatsApp and share. The heart stores the joke as a bookmark and plays an
 * animation. Both share buttons start a GifShareTask, which shows the shared progress dialog and
 * fetches the image bytes through Glide off the main thread. saveAndShare then writes those bytes
 * to the public Downloads folder and opens a share chooser. The whatsAppOnly field carries the
 * choice between the two shares from the click to saveAndShare. The items list is typed as Object:
 * view type 8 casts an entry to an ad view, any other type casts it to Joke.
 */
package com.soldaria.adult.hindi.jokes.dijframe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawableTransformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.soldaria.adult.hindi.jokes.BookmarkDbHelper;
import com.soldaria.adult.hindi.jokes.Joke;
import com.soldaria.adult.hindi.jokes.R;
import com.soldaria.adult.hindi.jokes.dijother.AppHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Shared by every instance; these interpolators keep no per-animation state, so one of each
     * serves all animations.
     */
    private static final Interpolator accelerateInterpolator = new AccelerateInterpolator();
    private static final Interpolator overshootInterpolator = new OvershootInterpolator();
    private final Context context;
    private final List<Object> items;
    private final BookmarkDbHelper favourites;
    /**
     * One dialog per adapter, reused by every share task: shown when a task is constructed and
     * hidden when its bytes arrive.
     */
    private ProgressDialog progressDialog;
    AppHelper utils = new AppHelper();
    /**
     * Set only by shareToWhatsApp and read by saveAndShare to restrict the share intent to the
     * WhatsApp package.
     */
    private boolean whatsAppOnly = false;

    public GalleryAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
        // The bookmark helper lives as long as the adapter and backs both the heart tint at bind
        // time and addFavourite.
        favourites = new BookmarkDbHelper(context);
        progressDialog = utils.createProgressDialog(this.context);
    }

    /**
     * A joke counts as a favourite when a bookmark has the same thumbnail, so the thumbnail string
     * is the duplicate key. A repeat tap shows a message instead of inserting again, and the heart
     * animates either way. Any exception from the bookmark store is caught and only printed.
     */
    private void addFavourite(View view, final Joke joke) {
        try {
            if (favourites.countByThumbnail(joke.getThumbnail()) > 0) {
                utils.showMessage(context, "Already Favourite");
                animateFavourite((ImageView) view);
            } else {
                favourites.insertBookmark(joke);
                animateFavourite((ImageView) view);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Spins the heart a full turn in 300 ms, then shrinks it from double size to normal on both
     * axes together over 350 ms with an overshoot, about 650 ms in all.
     */
    private void animateFavourite(final ImageView view) {
        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f);
        rotationAnim.setDuration(300);
        rotationAnim.setInterpolator(accelerateInterpolator);

        ObjectAnimator bounceAnimX = ObjectAnimator.ofFloat(view, "scaleX", 2, 1f);
        bounceAnimX.setDuration(350);
        bounceAnimX.setInterpolator(overshootInterpolator);

        ObjectAnimator bounceAnimY = ObjectAnimator.ofFloat(view, "scaleY", 2, 1f);
        bounceAnimY.setDuration(350);
        bounceAnimY.setInterpolator(overshootInterpolator);
        // we want to change the color when the second animation starts
        bounceAnimY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setColorFilter(
                        ContextCompat.getColor(context, R.color.colorAccent));
            }
        });

        // Registers the rotation alone; the next line chains both scale animators to start
        // together once it ends.
        animatorSet.play(rotationAnim);
        animatorSet.play(bounceAnimX).with(bounceAnimY).after(rotationAnim);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

            }
        });

        animatorSet.start();
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // Type 8 inflates an ad container; any other type inflates a gallery card.
        switch (viewType) {
            case 8:
                View adView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.native_express_ad_container, parent, false);
                viewHolder = new AdViewHolder(adView);
                break;
            default:
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cardview_dij_gallery, parent, false);
                viewHolder = new ItemViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 8:
                try {
                    AdViewHolder adViewHolder = (AdViewHolder) holder;
                    com.google.android.gms.ads.NativeExpressAdView adView = (com.google.android.gms.ads.NativeExpressAdView) items.get(position);
                    ViewGroup adCardView = (ViewGroup) adViewHolder.itemView;

                    adCardView.removeAllViews();
                    // An Android view can have only one parent, so the ad view is detached from
                    // any earlier container before being added here.
                    if (adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                    adCardView.addView(adView);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            default:
                final ItemViewHolder itemHolder = (ItemViewHolder) holder;
                final Joke joke = (Joke) items.get(position);

                // Reset on every bind because the holder may be recycled from another position
                // where these were changed.
                itemHolder.imageView.setVisibility(View.VISIBLE);
                itemHolder.progressBar.setVisibility(View.VISIBLE);
                // Same load settings as the other adapters: 1000 ms cross-fade, half-size preview,
                // full disk caching and an error icon. Both callbacks hide the spinner and return
                // false so Glide still sets the result.
                Glide.with(context)
                        .load(joke.getThumbnail())
                        .crossFade(1000)
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                itemHolder.progressBar.setVisibility(View.GONE);

                                return false;
                            }

                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                itemHolder.progressBar.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .error(android.R.drawable.ic_menu_report_image)
                        .thumbnail(0.5f)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(itemHolder.imageView);
                // The counter is one-based: position 0 shows 1, position 9 shows 10.
                itemHolder.counterView.setText(String.valueOf(position + 1));
                try {
                    // Tints the heart with the accent colour when the thumbnail is already
                    // bookmarked, otherwise with the overlay colour. This lookup runs during
                    // binding, and if it throws, the tint left from the previous bind stays.
                    if (favourites.countByThumbnail(joke.getThumbnail()) > 0) {
                        itemHolder.heartView.setColorFilter(
                                ContextCompat.getColor(context, R.color.colorAccent));
                    } else {
                        itemHolder.heartView.setColorFilter(
                                ContextCompat.getColor(context, R.color.black_overlay));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The joke rides on the view's tag and is read back on click, so each button acts
                // on the item bound when it is tapped.
                itemHolder.heartView.setTag(joke);
                itemHolder.heartView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Joke image = (Joke) view.getTag();
                        addFavourite(view, image);
                    }
                });

                itemHolder.whatsAppView.setTag(joke);
                itemHolder.whatsAppView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Joke image = (Joke) view.getTag();
                        shareToWhatsApp(image);
                    }
                });

                itemHolder.shareView.setTag(joke);
                itemHolder.shareView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Joke image = (Joke) view.getTag();
                        share(image);
                    }
                });
                break;
        }
    }

    /**
     * Sets the flag before the task starts, since saveAndShare reads it only after the download
     * completes.
     */
    public void shareToWhatsApp(Joke joke) {
        try {
            whatsAppOnly = true;
            new GifShareTask(context).execute(joke.getThumbnail());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Leaves whatsAppOnly unchanged, so the intent carries no package restriction of its own.
     */
    public void share(Joke joke) {
        try {
            new GifShareTask(context).execute(joke.getThumbnail());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the card's views, looked up once per inflated layout.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        private final ProgressBar progressBar;
        private TextView titleView;
        private TextView counterView;
        private ImageView imageView;
        private ImageView heartView;
        private ImageView whatsAppView;
        private ImageView shareView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.textViewTitle);
            counterView = (TextView) itemView.findViewById(R.id.textViewCounter);
            imageView = (ImageView) itemView.findViewById(R.id.imageViewCard);
            heartView = (ImageView) itemView.findViewById(R.id.imageViewHeart);
            whatsAppView = (ImageView) itemView.findViewById(R.id.imageViewWhatsApp);
            shareView = (ImageView) itemView.findViewById(R.id.imageViewSend);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }

    /**
     * Wraps the ad container view; binding replaces its children with the ad held at that
     * position.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {

        AdViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Downloads on AsyncTask's background thread and finishes on the main thread. Its constructor
     * shows the shared progress dialog, so the task must be built on the main thread.
     */
    private class GifShareTask extends AsyncTask<String, Void, byte[]> {
        private final Context context;

        public GifShareTask(Context context) {
            this.context = context;
            progressDialog.show();
        }

        @Override
        protected byte[] doInBackground(final String... params) {
            // Only the first URL in params is used.
            return downloadGif(params);
        }

        @Override
        protected void onPostExecute(byte[] bytes) {
            onBytesReady(bytes);
        }

        protected void onBytesReady(byte[] bytes) {
            // Hidden before anything else, so the dialog closes even when the download returned
            // null.
            progressDialog.hide();
            if (bytes != null) {
                saveAndShare(bytes);
            }
            // Cleared after every attempt, also when the download failed or storage was refused,
            // so a later plain share is not limited to WhatsApp.
            whatsAppOnly = false;
        }

        /**
         * Tries the URL as an animated GIF first. If that throws, it loads the image as a bitmap
         * instead; the quality of 100 is ignored because PNG is lossless. Returns null when both
         * attempts fail. The blocking get() calls are allowed here only because this runs off the
         * main thread.
         */
        protected byte[] downloadGif(final String... params) {
            final String url = params[0];
            byte[] gifData = null;
            try {
                // Integer.MIN_VALUE requests the original size
                gifData = Glide.with(context)
                        .load(url)
                        .asGif()
                        .toBytes()
                        .transform(new GifDrawableTransformation(new CenterCrop(context), Glide.get(context).getBitmapPool()))
                        .into(Integer.MIN_VALUE, Integer.MIN_VALUE)
                        .get();
            } catch (Exception ex) {
                try {
                    // Falls back to a PNG of the still image
                    Bitmap bitmap = Glide.with(context)
                            .load(url)
                            .asBitmap()
                            .into(Integer.MIN_VALUE, Integer.MIN_VALUE)
                            .get();
                    ByteArrayOutputStream bs = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bs);
                    gifData = bs.toByteArray();

                } catch (Exception ex2) {
                    Log.w("SHARE", "Sharing failed", ex);
                    ex2.printStackTrace();
                }
            }
            return gifData;
        }
    }

    /**
     * Does nothing when the storage permission check fails. Otherwise it writes the bytes to a
     * file in the public Downloads folder, named from System.currentTimeMillis() with a .gif
     * suffix. The stream is closed in finally even if the write throws. The share intent is built
     * only after a successful write; an IOException skips it and is only printed.
     */
    public void saveAndShare(byte[] bytes) {
        if (utils.checkStoragePermission(context)) {
            File storagePath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS);
            File tempFile = new File(storagePath, System.currentTimeMillis() + ".gif");
            try {
                FileOutputStream outputStream = new FileOutputStream(tempFile);
                try {
                    outputStream.write(bytes);
                    outputStream.flush();
                } finally {
                    outputStream.close();
                }
                Intent share = new Intent(Intent.ACTION_SEND);
                // The wildcard type leaves the content type open, since the bytes may be GIF data
                // or the PNG fallback.
                share.setType("*/*");
                if (whatsAppOnly) {
                    // Restricts the intent to the WhatsApp package when the WhatsApp button
                    // started this share.
                    share.setPackage("com.whatsapp");
                }
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(tempFile));
                context.startActivity(Intent.createChooser(share, context.getString(R.string.share_gif_using)));
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // Reset here after a permitted attempt; the reset in onBytesReady also covers the case
            // where the permission check fails.
            whatsAppOnly = false;
        }
    }

}
