/*
 * Replaces learningpage's factory methods so that each helper built is one constructed with this
 * activity, and reports isRightHand as false. Everything else is inherited, so any change to the
 * shared lesson flow belongs in learningpage.
 */
package com.zenrozo.procoding;

import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.billing.work.AdCloseRunnable;
import app.billing.work.FadeAnimationListener;
import app.billing.work.FinishActivityClickListener;
import app.billing.work.RateDialogClickListener;
import app.billing.work.RateDialogClickListener2;
import app.billing.work.SaveNoteClickListener;
import app.billing.work.SlideLoaderThread;

/**
 * Left-hand twin of learningpage, opened while "isright" is false. The same lesson viewer on a
 * mirrored layout; it runs its own helpers, its settings screen is settings2, and its hand button
 * goes back to learningpage.
 */
public class learningpage2 extends learningpage {

    @Override
    public boolean isRightHand() {
        return false;
    }

    /**
     * Returns a new thread each call, without starting it here.
     */
    @Override
    public Thread newSlideLoader() {
        return new SlideLoaderThread(this);
    }

    /**
     * The listener gets both the note field to read and the dialog it belongs to.
     */
    @Override
    public View.OnClickListener newNoteSaver(EditText note, AlertDialog dialog) {
        return new SaveNoteClickListener(this, note, dialog);
    }

    /**
     * The runnable receives the ad's views and dialog so it can act on them once it runs.
     */
    @Override
    public Runnable newAdDelay(TextView text, ImageView image, ConstraintLayout layout, AlertDialog dialog) {
        return new AdCloseRunnable(this, text, image, layout, dialog);
    }

    @Override
    public View.OnClickListener newFinisher() {
        return new FinishActivityClickListener(this);
    }

    @Override
    public Animation.AnimationListener newChapterAnimation(ImageView icon, ConstraintLayout layout, TextView text, ImageView image, ImageView badge, Button button) {
        return new FadeAnimationListener(this, icon, layout, text, image, badge, button);
    }

    /**
     * Two rate listeners are built on the same dialog, one for each of its choices.
     */
    @Override
    public View.OnClickListener newRateListener(AlertDialog dialog) {
        return new RateDialogClickListener(this, dialog);
    }

    @Override
    public View.OnClickListener newRateAltListener(AlertDialog dialog) {
        return new RateDialogClickListener2(this, dialog);
    }
}
