// Plain stand-in for the Google Mobile Ads SDK interface
// com.google.android.gms.ads.initialization.InitializationStatus. It never shows an ad.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
