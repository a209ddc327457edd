package com.soldaria.adult.hindi.jokes.dijother;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.soldaria.adult.hindi.jokes.BitmapCache;

/**
 * The application object. It holds the one Volley request queue and image loader the album
 * grids share.
 */
public class DijController extends Application {
    private static DijController instance;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static synchronized DijController getInstance() {
        return instance;
    }

    /**
     * Both the queue and the loader are made on the first call and reused after.
     */
    public ImageLoader getImageLoader() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        if (imageLoader == null) {
            imageLoader = new ImageLoader(requestQueue, new BitmapCache());
        }
        return imageLoader;
    }
}
