package app.billing.work;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.zenrozo.procoding.learningpage;

/**
 * Failure clears page2.adLoader, and success stores the loaded object there.
 */
public final class ImageLoadCallback extends InterstitialAdLoadCallback {
    public final learningpage page2;

    public ImageLoadCallback(learningpage page) {
        this.page2 = page;
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError adError) {
        page2.adLoader = null;
    }

    @Override
    public final void onAdLoaded(InterstitialAd obj) {
        InterstitialAd loadedAd = (InterstitialAd) obj;
        page2.adLoader = loadedAd;
    }
}
