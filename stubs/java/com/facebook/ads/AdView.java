package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

// Stand-in for Facebook Audience Network's AdView: an empty view; no ads are served here.
public class AdView extends RelativeLayout implements Ad {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    @Override
    public void loadAd() {
    }

    @Override
    public void destroy() {
    }
}
