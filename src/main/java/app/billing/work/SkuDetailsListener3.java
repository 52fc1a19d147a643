/*
 * Receives product details for the moderate billing screen. A response code of 0 (OK) with a
 * non-null list fills the screen from "moderate_all" and stores the prices of two related products
 * on the activity. Any other result changes nothing, so the loading layout stays visible and the
 * buy button is not enabled here.
 */
package app.billing.work;

import android.view.View;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.zenrozo.procoding.moderatebilling;

import java.util.List;

public final class SkuDetailsListener3 implements SkuDetailsResponseListener {
    public final moderatebilling activity;

    public SkuDetailsListener3(moderatebilling activity) {
        this.activity = activity;
    }

    @Override
    public final void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetails) {
        if (result.getResponseCode() == 0 && skuDetails != null) {
            for (final SkuDetails details : skuDetails) {
                String sku = details.getSku();
                if ("moderate_all".equals(sku)) {
                    // Stored before the UI update, so the details exist by the time the buy button
                    // is enabled.
                    this.activity.skuDetails = details;
                    // The billing callback may arrive off the main thread, so view changes are
                    // posted to the UI thread.
                    this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            SkuDetailsListener3.this.activity.loadingLayout.setVisibility(View.GONE);
                            SkuDetailsListener3.this.activity.buyButton.setEnabled(true);
                            SkuDetailsListener3.this.activity.titleView.setText(details.getTitle());
                            SkuDetailsListener3.this.activity.descriptionView.setText(details.getDescription());
                            SkuDetailsListener3.this.activity.priceView.setText(details.getPrice());
                        }
                    });
                }
                else if ("full_3000".equals(sku)) {
                    // Only the formatted price strings of these two products are kept.
                    this.activity.strikePrice = details.getPrice();
                }
                else if ("full_course".equals(sku)) {
                    this.activity.offerPrice = details.getPrice();
                }
            }
        }
    }
}
