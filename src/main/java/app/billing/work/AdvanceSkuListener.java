/*
 * Receives the sku details that advancebilling queried. For advance_all it keeps the SkuDetails on
 * the activity and fills in the title, description and price on the UI thread. For full_3000 and
 * full_course it only stores their prices as strikePrice and discountPrice.
 */
package app.billing.work;

import android.annotation.SuppressLint;
import android.view.View;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.zenrozo.procoding.advancebilling;

import java.util.List;

@SuppressWarnings({"FieldCanBeLocal", "Convert2lambda"})
public final class AdvanceSkuListener implements SkuDetailsResponseListener {

	public final advancebilling activity;

	public AdvanceSkuListener(advancebilling activity) {
		this.activity = activity;
	}

	@Override
	public final void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
		String skuid, price;
		// Response code 0 is the billing library's OK; any other result, or a null list, leaves
		// the screen in its loading state.
		if (billingResult.getResponseCode() == 0) {
			if (skuDetailsList != null) {
				for (SkuDetails skuDetails : skuDetailsList) {
					skuid = skuDetails.getSku();
					if ("advance_all".equals(skuid)) {
						activity.skuDetails = skuDetails;
						// Final copy so the anonymous Runnable can capture the current loop
						// element.
						final SkuDetails details = skuDetails;
						activity.runOnUiThread(new Runnable() {
							@SuppressLint("SetTextI18n")
							@Override
							public final void run() {
								activity.loadingLayout.setVisibility(View.GONE);
								// The buy button is enabled only once advance_all's details are
								// in, so a purchase always has skuDetails to launch with.
								activity.buyButton.setEnabled(true);
								activity.titleView.setText(details.getTitle());
								activity.descriptionView.setText(details.getDescription());
								activity.priceView.setText(details.getPrice());
							}
						});
					} else {
						// These two prices are only stored here; no view is changed on this path.
						price = skuDetails.getPrice();
						if ("full_3000".equals(skuid)) {
							activity.strikePrice = price;
						} else if ("full_course".equals(skuid)) {
							activity.discountPrice = price;
						}
					}
				}
			}
		}
	}
}
