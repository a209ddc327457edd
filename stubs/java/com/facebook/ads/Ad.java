package com.facebook.ads;

// Stand-in for Facebook Audience Network's Ad interface.
public interface Ad {

    void loadAd();

    void destroy();
}
