package app.billing.work;

import com.android.billingclient.api.Purchase;
import com.zenrozo.procoding.adfreeextra;

public final class AdFreePurchaseThread extends Thread {
    public final adfreeextra activity;
    public final Purchase purchase;

    public AdFreePurchaseThread(adfreeextra activity, Purchase purchase) {
        this.activity = activity;
        this.purchase = purchase;
    }
}
