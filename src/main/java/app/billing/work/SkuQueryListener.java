package app.billing.work;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.zenrozo.procoding.adfreeextra;

import java.util.List;

public final class SkuQueryListener implements SkuDetailsResponseListener {
    public final adfreeextra activity;

    public SkuQueryListener(adfreeextra activity) {
        this.activity = activity;
    }

    @Override
    public final void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
    }
}
