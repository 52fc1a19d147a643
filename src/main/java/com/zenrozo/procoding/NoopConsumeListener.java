/*
 * handlePurchase and the purchase check in onResume pass this to consumeAsync, so nothing depends
 * on whether consuming succeeded.
 */
package com.zenrozo.procoding;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

public final class NoopConsumeListener implements ConsumeResponseListener {
    @Override
    public final void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        // The consume result is ignored
    }
}
