// Plain stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.AdRequest.
// It never shows an ad: a request carries nothing and is never sent.
package com.google.android.gms.ads;

public class AdRequest {

    protected AdRequest(Builder builder) {
    }

    public static class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
