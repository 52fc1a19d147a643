// Plain stand-in for the Facebook Audience Network class com.facebook.ads.InterstitialAd.
// It never shows an ad: loadAd loads nothing, so isAdLoaded stays false and show is never reached.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd() {
    }

    public boolean show() {
        return false;
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean isAdInvalidated() {
        return false;
    }

    public void destroy() {
    }
}
