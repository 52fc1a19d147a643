package app.billing.work;

import android.view.View;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.zenrozo.procoding.moderatebilling;

import java.util.List;

import billing.SkuDetailsListener;

public final class SkuDetailsListener3 implements SkuDetailsListener {
    public final moderatebilling activity;

    public SkuDetailsListener3(moderatebilling activity) {
        this.activity = activity;
    }

    @Override
    public final void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetails) {
        SkuDetails item;
        if (result.a == 0 && skuDetails != null) {
            for (final SkuDetails details : skuDetails) {
                item = details;
                String sku = item.c();
                if ("moderate_all".equals(sku)) {
                    this.activity.skuDetails = item;
                    this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            SkuDetailsListener3.this.activity.loadingLayout.setVisibility(View.GONE);
                            SkuDetailsListener3.this.activity.buyButton.setEnabled(true);
                            SkuDetailsListener3.this.activity.titleView.setText(details.d());
                            SkuDetailsListener3.this.activity.descriptionView.setText(details.a());
                            SkuDetailsListener3.this.activity.priceView.setText(details.b());
                        }
                    });
                }
                else if ("full_3000".equals(sku)) {
                    this.activity.strikePrice = item.b();
                }
                else if ("full_course".equals(sku)) {
                    this.activity.offerPrice = item.b();
                }
            }
        }
    }
}
