package app.billing.work;

import android.annotation.SuppressLint;
import android.view.View;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.zenrozo.procoding.advancebilling;

import java.util.List;

@SuppressWarnings({"FieldCanBeLocal", "Convert2lambda"})
public final class SkuDetailsListener2 implements t1.h_2 {

	public final advancebilling activity;

	public SkuDetailsListener2(advancebilling activity) {
		this.activity = activity;
	}

	@Override
	public final void a(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
		String skuid, priceid;
		if (billingResult.a == 0) {
			if (skuDetailsList != null) {
				for (SkuDetails skuDetails : skuDetailsList) {
					skuid = skuDetails.c();
					if ("advance_all".equals(skuid)) {
						activity.skuDetails = skuDetails;
						final SkuDetails details = skuDetails;
						activity.runOnUiThread(new Runnable() {
							@SuppressLint("SetTextI18n")
							@Override
							public final void run() {
								activity.loadingLayout.setVisibility(View.GONE);
								activity.buyButton.setEnabled(true);
								activity.titleView.setText(details.d());
								activity.descriptionView.setText(details.a());
								activity.priceView.setText(details.b());
							}
						});
					} else {
						priceid = skuDetails.b();
						if ("full_3000".equals(skuid)) {
							activity.strikePrice = priceid;
						} else if ("full_course".equals(skuid)) {
							activity.discountPrice = priceid;
						}
					}
				}
			}
		}
	}
}
