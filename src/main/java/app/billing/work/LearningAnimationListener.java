/*
 * Handles the end of the learning page's closing animation. It reveals an icon, and unless the
 * page is ad-free, it then shows a loading layout, an interstitial ad and finally a summary of
 * what was learnt along with the finish button. Steps are chained with postDelayed on views, so
 * each runs on the main thread after the previous one. The summary uses procodinghome.savedCourse
 * and cachedBitmap, which ChapterClickListener set when the chapter was opened. The ad fields
 * belong to the page, which loads them.
 */
package app.billing.work;

import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.zenrozo.procoding.R;
import com.zenrozo.procoding.learningpage;
import com.zenrozo.procoding.procodinghome;

import strings.KeyBuilder;

public final class LearningAnimationListener implements Animation.AnimationListener {
    public final learningpage page;
    public final ImageView icon;
    public final ConstraintLayout layout;
    public final TextView title;
    public final ImageView thumbnail;
    public final ImageView badge;
    public final Button button;

    public LearningAnimationListener(learningpage page, ImageView icon, ConstraintLayout layout, TextView title, ImageView thumbnail, ImageView badge, Button button) {
        this.page = page;
        this.icon = icon;
        this.layout = layout;
        this.title = title;
        this.thumbnail = thumbnail;
        this.badge = badge;
        this.button = button;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        this.icon.setVisibility(View.VISIBLE);
        Runnable completionRunnable = new Runnable() {
            @Override
            public final void run() {
                // Checked after the first 2000 ms. With neither ad ready, only the button is
                // revealed, and the loading layout and summary are skipped.
                if (LearningAnimationListener.this.page.interstitialAd == null || !LearningAnimationListener.this.page.interstitialAd.isAdLoaded() || LearningAnimationListener.this.page.interstitialAd.isAdInvalidated()) {
                    if (LearningAnimationListener.this.page.admobInterstitial == null) {
                        LearningAnimationListener.this.button.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                // Title, thumbnail, badge and icon are cleared so that only the loading layout
                // shows during the 1500 ms before the ad.
                LearningAnimationListener.this.title.setText("");
                LearningAnimationListener.this.thumbnail.setImageBitmap(null);
                LearningAnimationListener.this.badge.setVisibility(View.GONE);
                LearningAnimationListener.this.icon.setVisibility(View.GONE);
                LearningAnimationListener.this.layout.setVisibility(View.VISIBLE);
                LearningAnimationListener.this.layout.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        // The ads are checked again because their state may have changed during
                        // the delay. If neither is ready now, no ad is shown, but the summary
                        // still follows.
                        if (LearningAnimationListener.this.page.interstitialAd == null || !LearningAnimationListener.this.page.interstitialAd.isAdLoaded() || LearningAnimationListener.this.page.interstitialAd.isAdInvalidated()) {
                            InterstitialAd admobInterstitial = LearningAnimationListener.this.page.admobInterstitial;
                            if (admobInterstitial != null) {
                                admobInterstitial.show(LearningAnimationListener.this.page);
                                // Clearing the reference keeps the same AdMob interstitial from
                                // being shown twice.
                                LearningAnimationListener.this.page.admobInterstitial = null;
                            }
                        } else {
                            LearningAnimationListener.this.page.interstitialAd.show();
                        }
                        LearningAnimationListener.this.button.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                LearningAnimationListener.this.layout.setVisibility(View.GONE);
                                // Builds the summary from the ulearnt string, a space, the course
                                // title and a full stop. On this path the button appears 2000 +
                                // 1500 + 1000 = 4500 ms after the animation ends.
                                String text = KeyBuilder.concat(new StringBuilder().append(LearningAnimationListener.this.page.getString(R.string.ulearnt)).append(" "), procodinghome.savedCourse, ".");
                                LearningAnimationListener.this.title.setText(text);
                                LearningAnimationListener.this.thumbnail.setImageBitmap(procodinghome.cachedBitmap);
                                LearningAnimationListener.this.badge.setVisibility(View.VISIBLE);
                                LearningAnimationListener.this.icon.setVisibility(View.VISIBLE);
                                LearningAnimationListener.this.button.setVisibility(View.VISIBLE);
                            }
                        }, 1000L);
                    }
                }, 1500L);
            }
        };
        long delay = 2000L;
        View target = this.layout;
        // Ad-free pages replace the whole flow with one 1000 ms wait that only shows the button,
        // so they never get the summary text.
        if (this.page.adFree) {
            target = this.button;
            delay = 1000L;
            completionRunnable = new Runnable() {
                @Override
                public final void run() {
                    LearningAnimationListener.this.button.setVisibility(View.VISIBLE);
                }
            };
        }
        target.postDelayed(completionRunnable, delay);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
