package com.google.android.gms.ads;

// Stand-in for Google Mobile Ads' AdListener. The stand-in InterstitialAd never calls it.
public abstract class AdListener {

    public void onAdClosed() {
    }
}
