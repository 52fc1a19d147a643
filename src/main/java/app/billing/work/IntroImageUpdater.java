package app.billing.work;

import android.view.View;

import com.zenrozo.procoding.extrahome2;

public final class IntroImageUpdater implements Runnable {
    public final extrahome2 activity;
    public IntroImageUpdater(extrahome2 extraHome) {
        this.activity = extraHome;
    }

    @Override
    public final void run() {
        this.activity.secondaryProgress.setVisibility(View.GONE);
        this.activity.slideImage.setImageBitmap(this.activity.slideBitmapA);
    }
}
