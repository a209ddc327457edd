package com.startapp.android.publish.adsCommon;

import android.content.Context;

// Stand-in for StartApp's StartAppSDK: initialising does nothing; no ads are served here.
public class StartAppSDK {

    public static void init(Context context, String appId, boolean returnAdsEnabled) {
    }
}
