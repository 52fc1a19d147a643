/*
 * Handles the sku details that procodinghome queries. For full_course it stores the price and
 * SkuDetails on the activity, then shows the price and the full offer button on the UI thread. It
 * does this only while full_adfree is not yet bought. full_3000 entries lead to the struck-out old
 * price.
 */
package app.billing.work;

import android.graphics.Paint;
import android.view.View;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.zenrozo.procoding.procodinghome;

import java.util.List;

public final class HomeSkuDetailsHandler implements SkuDetailsResponseListener {
    public final procodinghome activity;
    public HomeSkuDetailsHandler(procodinghome home) {
        this.activity = home;
    }

    @Override
    public final void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
         // Code 0 is the billing library's OK; on any failure or a null list nothing on the home
         // screen changes.
         if (billingResult.getResponseCode() == 0 && list != null) { 
            for (SkuDetails details : list) {
                String sku = details.getSku();
                if ("full_3000".equals(sku)) {
                    this.activity.prefs.getBoolean("full_adfree", false);
                    if (1 != 0) {
                        continue;
                    }
                    this.activity.oldPrice = details.getPrice();
                    this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.priceBeforeText.setText(details.getPrice());
                            // ORs in the strike-through flag so the text view's other paint flags
                            // are kept.
                            activity.priceBeforeText.setPaintFlags(activity.priceBeforeText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        }
                    });
                } else if ("full_course".equals(sku)) {
                    // Once full_adfree is stored as true, the offer stays hidden and newPrice and
                    // fullSku are left unset.
                    if (!this.activity.prefs.getBoolean("full_adfree", false)) {
                        this.activity.newPrice = details.getPrice();
                        // Kept on the activity so a later purchase can be launched with these
                        // exact details.
                        this.activity.fullSku = details;
                        this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.priceText.setText(details.getPrice());
                                // Views change only inside runOnUiThread because this callback is
                                // not guaranteed to arrive on the UI thread.
                                activity.fullOfferButton.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            }
        }
    }
}
