package com.zenrozo.procoding;

import com.android.billingclient.api.BillingResult;

import t1.c_2;

public final class NoopConsumeListener implements c_2 {
    @Override
    public final void c(BillingResult billingResult) {
        // The consume result is ignored
    }
}
