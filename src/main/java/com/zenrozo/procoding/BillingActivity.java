/*
 * Every plan screen builds its client through connectBilling. After setup it queries the screen's
 * in-app skus and sends the reply to the given listener. A purchase that arrives with state
 * purchased starts the subclass's recorder thread and is then consumed, so the same sku can be
 * bought again. The subclass must set prefs and save tempkeystring before it launches a purchase,
 * since the recorders read both.
 */
package com.zenrozo.procoding;

import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Arrays;
import java.util.List;

/**
 * What the plan screens (adfree, adfreelang, extrabilling, moderatebilling) share: the billing
 * client, a bought purchase handed to the screen's own purchase helper and then consumed, and the
 * query of the screen's skus once billing is set up.
 */
public abstract class BillingActivity extends AppCompatActivity {

    //BILLING
    public BillingClient billingClient;
    /**
     * Left unset here; each subclass assigns it in onCreate before connecting billing.
     */
    public SharedPreferences prefs;

    public PurchasesUpdatedListener purchaseListener = new PurchasesUpdatedListener() {
        @Override
        public final void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            // Code 0 is the billing library's OK; only then is the purchase list read.
            if (billingResult.getResponseCode() == 0 && list != null) {
                for (Purchase purchase : list) {
                    // State 1 is purchased; pending purchases (state 2) are neither recorded nor
                    // consumed here.
                    if (purchase.getPurchaseState() == 1) {
                        // The recorder starts before the consume, and each purchase in the list
                        // gets its own thread.
                        newPurchaseRecorder(purchase).start();
                        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                        billingClient.consumeAsync(consumeParams, new NoopConsumeListener());
                    }
                }
            } else if (billingResult.getResponseCode() == 1) {
                Toast.makeText(BillingActivity.this, getString(R.string.canceled), Toast.LENGTH_LONG).show();
            }
        }
    };

    // The thread that unlocks the plan being bought (tempkeystring) and reports the order.
    public abstract Thread newPurchaseRecorder(Purchase purchase);

    // Connects to billing, then asks for the details of skus, which listener receives.
    public final void connectBilling(final SkuDetailsResponseListener listener, String... skus) {
        // Built up front so the setup callback can reuse the same query.
        final SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(Arrays.asList(skus)).setType(BillingClient.SkuType.INAPP).build();
        // Each call builds a new client and replaces the field.
        billingClient = BillingClient.newBuilder(this).setListener(purchaseListener).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public final void onBillingSetupFinished(BillingResult billingResult) {
                // The sku query is sent only after a successful setup; a failed setup leaves the
                // listener uncalled.
                if (billingResult.getResponseCode() == 0) {
                    billingClient.querySkuDetailsAsync(params, listener);
                }
            }

            @Override
            public final void onBillingServiceDisconnected() {
                // A lost connection shows the slow-connection toast and does not reconnect.
                Toast.makeText(BillingActivity.this, getString(R.string.slowconn), Toast.LENGTH_LONG).show();
            }
        });
    }
}
