/*
 * Turns a dialog into a blank loading layout, then 2.5 seconds later shows whichever interstitial
 * the learning page has ready and closes the dialog. The ad objects are fields of the page. This
 * runnable reads them and clears the one it uses, so loading them is left to the page.
 */
package app.billing.work;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.zenrozo.procoding.learningpage;

// Shows the loading layout, then the ad after a delay, then closes the dialog.
public final class AdDelayRunnable implements Runnable {
    public final learningpage page;
    public final TextView titleText;
    public final ImageView image;
    public final ConstraintLayout layout;
    public final AlertDialog dialog;

    public AdDelayRunnable(learningpage page, TextView titleText, ImageView image, ConstraintLayout layout, AlertDialog dialog) {
        this.page = page;
        this.titleText = titleText;
        this.image = image;
        this.layout = layout;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        // Clearing the title and image before showing the layout leaves only the loading view
        // visible during the wait.
        this.titleText.setText("");
        this.image.setImageBitmap(null);
        this.layout.setVisibility(View.VISIBLE);
        // The wait is posted on the layout, so the ad is shown and the dialog cancelled on the
        // main thread.
        this.layout.postDelayed(new Runnable() {
            @Override
            public final void run() {
                // Use the interstitial if it is ready, otherwise the other ad.
                if (AdDelayRunnable.this.page.interstitialAd == null || !AdDelayRunnable.this.page.interstitialAd.isAdLoaded() || AdDelayRunnable.this.page.interstitialAd.isAdInvalidated()) {
                    InterstitialAd admobInterstitial = AdDelayRunnable.this.page.admobInterstitial;
                    if (admobInterstitial != null) {
                        admobInterstitial.show(AdDelayRunnable.this.page);
                        // Clearing the reference keeps this AdMob interstitial, which can be shown
                        // only once, from being shown again on a later run.
                        AdDelayRunnable.this.page.admobInterstitial = null;
                    }
                }
                else {
                    AdDelayRunnable.this.page.interstitialAd.show();
                }
                // The dialog is cancelled in every branch, even when neither ad was available and
                // nothing was shown.
                AdDelayRunnable.this.dialog.cancel();
            }
        }, 2500L);
    }
}
