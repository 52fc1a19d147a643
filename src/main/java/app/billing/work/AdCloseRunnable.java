/*
 * Covers the screen with a cleared overlay, then after 2.5 seconds shows whichever interstitial ad
 * is ready and closes the dialog. The activity's ad fields are read when the delayed step runs,
 * not when this runnable is built, so an ad that finishes loading during the delay is still used.
 */
package app.billing.work;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.appcompat.app.AlertDialog;

import com.zenrozo.procoding.learningpage2;

public final class AdCloseRunnable implements Runnable {

    public final learningpage2 activity;
    public final TextView textView;
    public final ImageView imageView;
    public final ConstraintLayout layout;
    public final AlertDialog dialog;

    public AdCloseRunnable(learningpage2 activity, TextView tv, ImageView iv, ConstraintLayout cl, AlertDialog dialog) {
        this.activity = activity;
        textView = tv;
        imageView = iv;
        layout = cl;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        textView.setText("");
        imageView.setImageBitmap(null);
        layout.setVisibility(View.VISIBLE);
        layout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The first ad source is used only when it is loaded and not invalidated;
                // otherwise the second is tried, and if neither exists the dialog still closes.
                if ((activity.interstitialAd != null && activity.interstitialAd.isAdLoaded() && !activity.interstitialAd.isAdInvalidated())) {
                    activity.interstitialAd.show();
                } else if (activity.admobInterstitial != null) {
                    // The reference is cleared after showing, so later checks on this activity
                    // treat the ad as gone.
                    activity.admobInterstitial.show(activity);
                    activity.admobInterstitial = null;
                }
                dialog.cancel();
            }
        }, 2500);
    }
}
