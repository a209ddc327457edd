package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Bundle;

// Stand-in for StartApp's StartAppAd: the lifecycle calls do nothing; no ads are served here.
public class StartAppAd {

    public StartAppAd(Context context) {
    }

    public static void disableSplash() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }
}
