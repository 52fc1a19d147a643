package app.billing.work;

import android.view.View;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.zenrozo.procoding.procodinghome;

import java.util.List;

public final class SkuDetailsHandler3 implements SkuDetailsResponseListener {
    public final procodinghome activity;
    public SkuDetailsHandler3(procodinghome home) {
        this.activity = home;
    }

    @Override
    public final void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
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
                            SkuDetailsHandler3.this.activity.priceBeforeText.setText(details.getPrice());
                            SkuDetailsHandler3.this.activity.priceBeforeText.setPaintFlags(SkuDetailsHandler3.this.activity.priceBeforeText.getPaintFlags() | 16);
                        }
                    });
                } else if ("full_course".equals(sku)) {
                    if (!this.activity.prefs.getBoolean("full_adfree", false)) {
                        this.activity.newPrice = details.getPrice();
                        this.activity.fullSku = details;
                        this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SkuDetailsHandler3.this.activity.priceText.setText(details.getPrice());
                                SkuDetailsHandler3.this.activity.fullOfferButton.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            }
        }
    }
}
