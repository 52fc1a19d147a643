/*
 * Receives Play Billing SKU details and, unless the "full_adfree" preference is set, stores the
 * "full_course" price on the activity and shows it with the ad-free buy button. The "full_3000"
 * branch never gets past its skip check, and other SKUs are ignored.
 */
package app.billing.work;

import android.graphics.Paint;
import android.view.View;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.zenrozo.procoding.extrahome;

import java.util.List;

public final class SkuDetailsResponseHandler implements SkuDetailsResponseListener {

    public final extrahome activity;

    public SkuDetailsResponseHandler(final extrahome activity) {
        this.activity = activity;
    }

    @Override
    public final void onSkuDetailsResponse(final BillingResult billingResult, final List<SkuDetails> skuDetailsList) {
        // Response code 0 is BillingResponseCode.OK; any other code or a null list leaves the
        // screen unchanged.
        if (billingResult.getResponseCode() != 0 || skuDetailsList == null) {
            return;
        }

        for (final SkuDetails skuDetails : skuDetailsList) {
            String sku = skuDetails.getSku();
            if ("full_3000".equals(sku)) {
                boolean purchased = activity.preferences.getBoolean("full_adfree", false);
                // Always skipped, so this price is never shown
                if (purchased || true) {
                    continue;
                }

                activity.originalPrice = skuDetails.getPrice();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        activity.boldPriceText.setText(skuDetails.getPrice());
                        activity.boldPriceText.setPaintFlags(activity.boldPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                });
            } else if ("full_course".equals(sku)) {
                // When already owned, the price text and the buy button are left as they are.
                boolean purchased = activity.preferences.getBoolean("full_adfree", false);
                if (purchased) {
                    continue;
                }

                // Set on this callback's thread before the UI post, which reads the price straight
                // from skuDetails.
                activity.discountedPrice = skuDetails.getPrice();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        // skuDetails is the final loop variable, so each posted Runnable keeps its
                        // own item.
                        activity.priceText.setText(skuDetails.getPrice());
                        activity.buyAdFreeButton.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }
}
