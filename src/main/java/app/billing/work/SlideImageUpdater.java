/*
 * Hides extrahome2's secondary progress view and shows slideBitmapA in the slide image; it touches
 * views, so it must run on the UI thread.
 */
package app.billing.work;

import android.view.View;

import com.zenrozo.procoding.extrahome2;

public final class SlideImageUpdater implements Runnable {
    public final extrahome2 activity;
    public SlideImageUpdater(extrahome2 extraHome) {
        this.activity = extraHome;
    }

    @Override
    public final void run() {
        this.activity.secondaryProgress.setVisibility(View.GONE);
        // Shows whatever slideBitmapA holds when this runs, so that bitmap has to be set before
        // posting.
        this.activity.slideImage.setImageBitmap(this.activity.slideBitmapA);
    }
}
