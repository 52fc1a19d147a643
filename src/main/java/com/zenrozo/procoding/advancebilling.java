/*
 * Specialises moderatebilling's plan screen for the advanced plan by overriding its hooks. These
 * hooks supply the layout, the plan name, the price source and the helper objects it creates for
 * sku replies, purchase recording and the leaving offer. The full-course price handed back is
 * whatever discountPrice holds, which is null until it is written.
 */
package com.zenrozo.procoding;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetailsResponseListener;

import app.billing.work.AdvancePurchaseThread;
import app.billing.work.AdvanceSkuListener;
import app.billing.work.OpenAdFreeAdvanceListener;

/**
 * The advanced plan of the current course (opened by a locked chapter): moderatebilling's screen on
 * its own layout; buy it (unlocks "<course>advanceadfree") or refer friends; leaving offers all the
 * courses. It runs its own helpers, and AdvanceSkuListener writes the full-course price to discountPrice.
 */
public class advancebilling extends moderatebilling {

    /**
     * Public so a separate listener class can store the price here; fullCoursePrice only reads it
     * back.
     */
    public String discountPrice;

    @Override
    public int planLayout() {
        return R.layout.activity_advancebilling;
    }

    @Override
    public String planName() {
        return "advance";
    }

    @Override
    public String fullCoursePrice() {
        return discountPrice;
    }

    @Override
    public SkuDetailsResponseListener newSkuListener() {
        return new AdvanceSkuListener(this);
    }

    @Override
    public Thread newPurchaseRecorder(Purchase purchase) {
        // A new recorder per purchase, returned unstarted; starting it is left to the caller.
        return new AdvancePurchaseThread(this, purchase);
    }

    @Override
    public View.OnClickListener newOfferListener(AlertDialog dialog) {
        return new OpenAdFreeAdvanceListener(this, dialog);
    }
}
