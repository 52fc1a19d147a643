/*
 * Runs a timed sequence after a fade animation ends. The image appears first. Ad-free users then
 * see the continue button after one second; for everyone else, an interstitial ad is fitted
 * between the completion screen and the button. When an ad is available, the completion views are
 * cleared, an overlay layout covers them, the ad is shown, and the completion message and picture
 * are restored before the button appears. Every step is chained with postDelayed, so each delay
 * counts from the end of the previous step.
 */
package app.billing.work;

import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenrozo.procoding.R;
import com.zenrozo.procoding.learningpage2;
import com.zenrozo.procoding.procodinghome;

public final class FadeAnimationListener implements Animation.AnimationListener {

    public final learningpage2 activity;
    public final ImageView imageView;
    public final ConstraintLayout layout;
    public final TextView textView;
    public final ImageView bitmapView;
    public final ImageView iconView;
    public final Button button;

    public FadeAnimationListener(learningpage2 activity, ImageView iv, ConstraintLayout cl, TextView tv, ImageView biv, ImageView civ, Button b) {
        this.activity = activity;
        imageView = iv;
        layout = cl;
        textView = tv;
        bitmapView = biv;
        iconView = civ;
        button = b;
    }

    public void onAnimationEnd(Animation animation) {
        imageView.setVisibility(View.VISIBLE);
        if (!activity.adFree) {
            layout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 2000 ms after the animation ends; if no ad is ready, the button appears
                    // at once, 2000 ms in total.
                    if ((activity.interstitialAd != null && activity.interstitialAd.isAdLoaded() && !activity.interstitialAd.isAdInvalidated())
                            || activity.admobInterstitial != null) {
                        textView.setText("");
                        bitmapView.setImageBitmap(null);
                        iconView.setVisibility(View.GONE);
                        imageView.setVisibility(View.GONE);
                        layout.setVisibility(View.VISIBLE);
                        layout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Ad readiness is checked again 1500 ms later because the ad state
                                // may have changed in between. If neither ad is ready here,
                                // nothing is shown, but the views are still restored.
                                if ((activity.interstitialAd != null && activity.interstitialAd.isAdLoaded() && !activity.interstitialAd.isAdInvalidated())) {
                                    activity.interstitialAd.show();
                                } else if (activity.admobInterstitial != null) {
                                    activity.admobInterstitial.show(activity);
                                    activity.admobInterstitial = null;
                                }
                                button.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        layout.setVisibility(View.GONE);
                                        // Restores the completion message (the ulearnt string, a
                                        // space, the saved course name and a period) and the
                                        // cached picture. With an ad, this happens 2000 + 1500 +
                                        // 1000 = 4500 ms after the animation ends.
                                        String learnt = activity.getString(R.string.ulearnt) + " " + procodinghome.savedCourse + ".";
                                        textView.setText(learnt);
                                        bitmapView.setImageBitmap(procodinghome.cachedBitmap);
                                        iconView.setVisibility(View.VISIBLE);
                                        imageView.setVisibility(View.VISIBLE);
                                        button.setVisibility(View.VISIBLE);
                                    }
                                }, 1000);
                            }
                        }, 1500);
                    } else {
                        button.setVisibility(View.VISIBLE);
                    }
                }
            }, 2000);
        } else {
            button.postDelayed(new Runnable() {
                @Override
                public void run() {
                    button.setVisibility(View.VISIBLE);
                }
            }, 1000);
        }
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }
}
