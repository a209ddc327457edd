package com.facebook.ads;

// Stand-in for Facebook Audience Network's AdSize: only the banner sizes the app names.
public enum AdSize {
    BANNER_HEIGHT_50,
    BANNER_HEIGHT_90
}
