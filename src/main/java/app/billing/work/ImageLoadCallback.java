/*
 * Receives the outcome of an interstitial ad load for a learningpage, and the page's
 * admobInterstitial field is where that outcome ends up.
 */
package app.billing.work;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.zenrozo.procoding.learningpage;

/**
 * Failure clears page.admobInterstitial, and success stores the loaded object there.
 */
public final class ImageLoadCallback extends InterstitialAdLoadCallback {
    public final learningpage page;

    public ImageLoadCallback(learningpage page) {
        this.page = page;
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError adError) {
        // Clearing the field means a later check sees no ad rather than one from an earlier load.
        page.admobInterstitial = null;
    }

    @Override
    public final void onAdLoaded(InterstitialAd interstitialAd) {
        page.admobInterstitial = interstitialAd;
    }
}
