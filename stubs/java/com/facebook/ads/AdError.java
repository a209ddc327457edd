package com.facebook.ads;

// Stand-in for Facebook Audience Network's AdError: carries nothing; the stand-in
// InterstitialAd reports one for every load.
public class AdError {
}
