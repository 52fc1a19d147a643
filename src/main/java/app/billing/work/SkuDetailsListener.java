/*
 * Receives price details from the billing library and fills langhome's price views. The
 * "full_3000" price is the base price, shown struck through, and the "full_course" price is the
 * price shown as current, which also reveals the ad-free button. Both are skipped when the
 * "full_adfree" preference is already true, which leaves the price views untouched.
 */
package app.billing.work;

import android.graphics.Paint;
import android.view.View;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.zenrozo.procoding.langhome;

import java.util.List;

public final class SkuDetailsListener implements SkuDetailsResponseListener {
    public final langhome activity;

    public SkuDetailsListener(langhome activity){
        this.activity=activity;
    }
    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        // 0 is the billing library's OK response code; any other code, or a null list, leaves the
        // screen unchanged.
        if (billingResult.getResponseCode() == 0 && skuDetailsList != null) {
            for (final SkuDetails skuDetails : skuDetailsList) {
                String sku = skuDetails.getSku();
                if ("full_3000".equals(sku)) {
                    boolean adStatus = activity.prefs.getBoolean("full_adfree", false);
                    if (!adStatus) {
                        // The price string is stored on the activity from the callback thread,
                        // while the view update itself is posted to the UI thread.
                        activity.priceString = skuDetails.getPrice();
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                activity.priceBaseText.setText(skuDetails.getPrice());
                                // The OR adds strike-through and keeps the text's existing paint
                                // flags.
                                activity.priceBaseText.setPaintFlags(activity.priceBaseText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            }
                        });
                    }
                } else if ("full_course".equals(sku)) {
                    boolean adStatus = activity.prefs.getBoolean("full_adfree", false);
                    if (!adStatus) {
                        // This price is kept separately from the full_3000 price in priceString,
                        // so the screen holds both values.
                        activity.discountPriceString = skuDetails.getPrice();
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                activity.priceText.setText(skuDetails.getPrice());
                                activity.adFreeButton.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            }
        }
    }
}
