// Plain stand-in for the Facebook Audience Network class com.facebook.ads.AudienceNetworkAds.
// It never shows an ad: initialize does nothing.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {

    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
    }
}
