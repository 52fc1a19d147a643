package app.billing.work;

import android.graphics.Paint;
import android.view.View;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.zenrozo.procoding.langhome;

import java.util.List;

import billing.SkuDetailsCallback;

public final class SkuDetailsListener implements SkuDetailsCallback {
    public final langhome activity;

    public SkuDetailsListener(langhome activity){
        this.activity=activity;
    }
    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        if (billingResult.a == 0 && skuDetailsList != null) {
            for (final SkuDetails skuDetails : skuDetailsList) {
                String sku = skuDetails.c();
                if ("full_3000".equals(sku)) {
                    boolean adStatus = activity.prefs.getBoolean("full_adfree", false);
                    if (!adStatus) {
                        activity.priceString = skuDetails.b();
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                activity.priceBaseText.setText(skuDetails.b());
                                activity.priceBaseText.setPaintFlags(activity.priceBaseText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            }
                        });
                    }
                } else if ("full_course".equals(sku)) {
                    boolean adStatus = activity.prefs.getBoolean("full_adfree", false);
                    if (!adStatus) {
                        activity.discountPriceString = skuDetails.b();
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                activity.priceText.setText(skuDetails.b());
                                activity.adFreeButton.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            }
        }
    }
}
