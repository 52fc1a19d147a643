// Plain stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.LoadAdError.
// It never shows an ad: it is only the error handed to a failed load.
package com.google.android.gms.ads;

public final class LoadAdError {

    private final int code;
    private final String message;
    private final String domain;

    public LoadAdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }
}
