// Plain stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.AdView.
// It never shows an ad: it is an empty view that layouts can name.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public final class AdView extends BaseAdView {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
