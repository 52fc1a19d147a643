/*
 * Configures extrabilling for language courses by overriding its four hooks. It uses its own
 * layout, the sku kind "language" and PurchaseSaveThread as the recorder, and it shows no offer on
 * leaving, so back simply closes the screen.
 */
package com.zenrozo.procoding;

import com.android.billingclient.api.Purchase;

import app.billing.work.PurchaseSaveThread;

/**
 * The current language course: extrabilling's screen on its own layout, with the language skus
 * (half price once "<course>_half" is earned); buy it (unlocks "<course>_full") or refer friends.
 * Leaving just closes it.
 */
public class langbilling extends extrabilling {

    @Override
    public int planLayout() {
        return R.layout.activity_langbilling;
    }

    @Override
    public String skuKind() {
        return "language";
    }

    @Override
    public Thread newPurchaseRecorder(Purchase purchase) {
        return new PurchaseSaveThread(this, purchase);
    }

    @Override
    public boolean offersAllCourses() {
        return false;
    }
}
