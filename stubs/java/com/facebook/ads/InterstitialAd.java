// Plain stand-in for the Facebook Audience Network class com.facebook.ads.InterstitialAd.
// It never shows an ad: it is never loaded.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context, String placementId) {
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
